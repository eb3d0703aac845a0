/*
 * For every broadcast it receives, schedules BannerControl's sendRemoteAssistAvailability on the
 * main looper 10 seconds later. The debug backlight action also forces the light on immediately.
 */
package jp.co.velralio.advop.remotesupport.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.co.velralio.advop.remotesupport.domain.BannerControl;
import jp.co.velralio.advop.remotesupport.domain.UiMasking;

public class ServiceBootReceiver extends BroadcastReceiver {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("jp.co.velralio.advop.remotesupport.DEBUG_BACKLIGHT_ON".equals(action)) {
            UiMasking.getInstance().forceLightUp();
        }
        // Runs for every action, including the debug one. Each receipt queues its own delayed
        // call, so two broadcasts within 10 seconds send two replies.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BannerControl.getInstance().sendRemoteAssistAvailability();
            }
        }, 10000L);
    }
}
