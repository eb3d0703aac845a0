package jp.co.velralio.advop.remotesupport.machine;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.SmartSdkClient;

/**
 * Offline check java class.
 */
public enum OfflineLock {
	/**
	 * DIALOG REBOOT NEEDED.
	 */
	DIALOG_REBOOT_NEEDED;

	private static final String TAG = OfflineLock.class.getSimpleName();

	private static boolean sLocked = false;

	private static ScheduledExecutorService sExecutor = null;

	private static SmartSdkClient sClient = new SmartSdkClient("0");

	private static int sMode = 0;

	boolean mOccurred = false;

	/**
	 * Add.
	 *
	 */
	public synchronized void add() {
		mOccurred = true;
		updateLock();
	}

	/**
	 * Remove.
	 *
	 */
	public synchronized void remove() {
		mOccurred = false;
		updateLock();
	}

	private void updateLock() {
		// The poller is started or stopped only when the combined state flips. Repeated add()
		// calls while locked leave the running schedule untouched.
		boolean prevLock = sLocked;
		sLocked = isLocked();
		if (prevLock != sLocked) {
			controlLock(sLocked);
		}
	}

	/**
	 * Is locked.
	 *
	 * @return true, if is locked
	 */
	public static boolean isLocked() {
		boolean locked = false;
		for (OfflineLock lock : OfflineLock.values()) {
			if (lock.mOccurred) {
				locked = true;
				break;
			}
		}
		return locked;
	}

	private synchronized void controlLock(final boolean isLocked) {
		Logger.i(TAG, "controlLock isLocked:" + isLocked);
		// Any previous poller is stopped first, so at most one runs; shutdownNow interrupts a
		// request in progress.
		if (sExecutor != null) {
			sExecutor.shutdownNow();
			sExecutor = null;
		}
		if (isLocked) {
			sExecutor = Executors.newSingleThreadScheduledExecutor();
			// The first request goes out at once, then 30 seconds after each one finishes.
			// IOException is swallowed so one failed request does not cancel later runs.
			sExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					try {
						String modeStr = SmartSdkClient.CATS_APP_OFFLINE.EX_OFFLINE;
						// sMode is read on every run: 0 sends EX_OFFLINE and any other value sends
						// GO_ON, starting with the next run.
						if (sMode != Broadcasts.APPLI_OFFLINE_RESULT.VAL_MODE_ONLINE) {
							modeStr = SmartSdkClient.CATS_APP_OFFLINE.GO_ON;
						}
						sClient.requestOffline(modeStr);
					} catch (IOException e) {
					}
				}
			}, 0, 30, TimeUnit.SECONDS);
		}
	}

	/**
	 * Set offline mode.
	 *
	 * @param mode
	 *            the new offline mode
	 */
	public static void setOfflineMode(int mode) {
		sMode = mode;
	}
}
