/*
 * Answers an availability query broadcast. onReceive logs the package named in the extras, or
 * warns when there are no extras, then queues BannerControl's sendRemoteAssistAvailability on the
 * main looper. The reply is queued either way.
 */
package jp.co.velralio.advop.remotesupport.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.co.velralio.advop.remotesupport.domain.BannerControl;

public class CamelInfoReqestReceiver extends BroadcastReceiver {
    private static final String TAG = CamelInfoReqestReceiver.class.getSimpleName();

    /**
     * Bound to the main looper, so the reply runs on the main thread instead of inline within
     * onReceive.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            String pkg = intent.getExtras()
                .getString(ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK.KEY_PACKAGE);
            Logger.i(TAG, "OnRcv ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK Package:" + pkg);
        } else {
            Logger.w(TAG, "OnRcv ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK Bundle:null");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerControl.getInstance().sendRemoteAssistAvailability();
            }
        });
    }

    /**
     * This interface is package-private. onReceive reads its key but never checks the intent's
     * action.
     */
    interface ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK {
        String ACTION
            = "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK";
        String KEY_PACKAGE = "PACKAGE";
    }
}
