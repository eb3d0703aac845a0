/*
 * Hosts the IRemoteSupportService binder for client processes and keeps their callbacks. onBind
 * hands out the binder only when the intent's action is the interface's class name. Registering
 * and unregistering callbacks, and every broadcast to them, are queued on one single-thread
 * executor, so they run in submission order and never overlap. Availability queries, state changes
 * and commands are passed straight to other singletons on the Binder thread that received them.
 * Other code reaches the running service through the static getInstance, which onCreate sets and
 * onDestroy clears.
 */
package jp.co.velralio.advop.remotesupport;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager;
import jp.co.velralio.advop.remotesupport.domain.command.DirectCommands;

public class RemoteSupportService extends Service {
    private static final String TAG = RemoteSupportService.class.getSimpleName();

    /**
     * RemoteCallbackList keys callbacks by their binder and drops a callback whose process dies.
     * It allows only one broadcast at a time, which the single executor and the lock provide.
     */
    private final RemoteCallbackList<IRemoteSupportServiceCallback> mCallbackList =
            new RemoteCallbackList<IRemoteSupportServiceCallback>();

    /**
     * Null before onCreate and again after onDestroy, so callers of getInstance must check for
     * null.
     */
    private static RemoteSupportService sInstance = null;

    final ExecutorService mRemoteExecutor = Executors.newSingleThreadExecutor();

    public static RemoteSupportService getInstance() {
        return sInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (IRemoteSupportService.class.getName().equals(intent.getAction())) {
            return mIRemoteSupportService;
        } else {
            // Any other action, including a null action, returns null, so no binder is handed to
            // that client.
            return null;
        }
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();
        sInstance = this;

        // Run as a foreground service
        startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
        sInstance = null;
        // shutdown lets tasks already queued finish but rejects new ones, so a later submit throws
        // RejectedExecutionException.
        mRemoteExecutor.shutdown();
    }

    private IRemoteSupportService.Stub mIRemoteSupportService = new IRemoteSupportService.Stub() {

        @Override
        public void registerCallback(final IRemoteSupportServiceCallback callback)
                throws RemoteException {
            // One-way calls arrive on Binder threads. Queuing the work keeps each registration
            // ordered relative to broadcasts already submitted.
            mRemoteExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    synchronized (mCallbackList) {
                        mCallbackList.register(callback);
                    }
                }
            });
        }

        @Override
        public void unregisterCallback(final IRemoteSupportServiceCallback callback)
                throws RemoteException {
            // Unregistering also goes through the queue, so a broadcast submitted earlier still
            // reaches this callback.
            mRemoteExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    synchronized (mCallbackList) {
                        mCallbackList.unregister(callback);
                    }
                }
            });
        }

        @Override
        public void getRemoteServiceAvailability() throws RemoteException {
            // Runs on the Binder thread that received the one-way call, and nothing is written
            // back to the client from here.
            OptimalRemoteManager.getInstance().notifyIsRestricted();
        }

        @Override
        public void setSupportState(int state) throws RemoteException {
            OptimalRemoteManager.getInstance()
                    .setSupportState(getApplicationContext(), state);
        }

        @Override
        public boolean executeCommand(String command) throws RemoteException {
            // The only call whose result goes back to the client. The log line masks the command
            // text and records only the outcome.
            boolean result = DirectCommands.executeCommand(
                    getApplicationContext(), command);
            Logger.d(TAG,
                    "executeCommand command:****" + " executed?:"
                            + result);
            return result;
        }

    };

    /**
     * Notifies all registered callbacks of the service availability on the service's executor
     * thread.
     * 
     * @param available whether the service is available; <tt>false</tt> indicates the service is
     *                  NOT AVAILABLE.
     * @param message   the reason passed to the callbacks
     */
    public void notifyRemoteServiceAvailability(final boolean available, final String message) {
        mRemoteExecutor.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mCallbackList) {
                    // beginBroadcast takes a snapshot of the registered callbacks and returns how
                    // many there are. It must be paired with the finishBroadcast after the loop,
                    // or later broadcasts fail.
                    int n = mCallbackList.beginBroadcast();
                    Logger.i(TAG, "notifyRemoteServiceAvailability available:"
                            + available + " reason:" + message);
                    for (int i = 0; i < n; i++) {
                        // A callback whose process died or failed does not stop delivery to the
                        // rest; its exception is printed and the loop moves on.
                        try {
                            mCallbackList.getBroadcastItem(i).notifyRemoteServiceAvailability(
                                    available, message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    mCallbackList.finishBroadcast();
                }
            }
        });
    }

}
