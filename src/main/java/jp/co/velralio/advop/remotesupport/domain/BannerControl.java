/*
 * Bridges the remote-support plugin and the CAMEL layer through broadcasts. For outgoing messages,
 * sendRemoteAssistAvailability() reads the stored boot method and service-availability preferences
 * and broadcasts them with a fixed boot time of 5000. For incoming messages, BannerControlReceiver
 * handles the boot request. It checks SP_OFF, then ServiceRestriction, then BootRestriction, and
 * either shows the unavailable dialog, sounds a NACK buzzer, or sounds an ACK and asks for the
 * remote application's main activity to be started through another broadcast. BannerControl itself
 * holds no state and is created eagerly as a singleton.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.advop.remotesupport.RemoteSupportApplication;
import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Buzzer;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;
import jp.co.velralio.advop.remotesupport.view.SystemDialog;

/**
 * 起動バナー出力時によるアプリOptimal Remoteの起動制御を行う
 * 
 */
public class BannerControl
{
    /**
     * Sent unchanged as the KEY_TIME extra on every availability broadcast.
     */
    public static final long TIME_TO_BOOT_REMOTE_ASSIST = 5000L;

    private static final String TAG = BannerControl.class.getSimpleName();

    private static BannerControl sInstance = new BannerControl();

    public static BannerControl getInstance( )
    {
        return sInstance;
    }

    private BannerControl( )
    {
    }

    /**
     * These are the values of the BOOT_METHOD preference. UNKNOWN is reported as available=false,
     * with the method replaced by BOOT_METHOD_BANNER's value 0.
     */
    public static final int BOOT_METHOD_BANNER = 0;
    public static final int BOOT_METHOD_ECO_KEY = 1;
    public static final int BOOT_METHOD_UNKNOWN = -1;

    /**
     * CAMELレイヤーに起動更新を通知
     */
    // ACTION_REMOTE_ASSISTANT_AVAILABILITYの通知
    private void sendRemoteAssistAvailability(boolean available, long timeToBoot, int method, boolean functionEnable)
    {
    	Logger.i(TAG,"send sendRemoteAssistAvailability available?:" + available + " method:" + method + " time:" + timeToBoot
    			+ " functionEnable:" + functionEnable);
        Context c = RemoteSupportApplication.getContext();

        // The extra keys come from the ACTION_REMOTE_ASSISTANT_AVAILABILITY contract below, and
        // the broadcast is sent through the application context.
        Intent intent = new Intent(BannerControlReceiver.ACTION_REMOTE_ASSISTANT_AVAILABILITY.ACTION);
        intent.putExtra(BannerControlReceiver.ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_TIME, timeToBoot);
        intent.putExtra(BannerControlReceiver.ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_AVAILABILITY, available);
        intent.putExtra(BannerControlReceiver.ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_METHOD, method);
        intent.putExtra(BannerControlReceiver.ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_FUNCTION_ENABLE, functionEnable);

        c.sendBroadcast(intent);
    }

    public void sendRemoteAssistAvailability()
    {
        // The boot method is stored as a string, so parseInt throws NumberFormatException if the
        // preference holds non-numeric text. The first argument (available) depends only on the
        // method, while the SERVICE_AVAILABILITY preference is passed through as functionEnable.
        int method = Integer.parseInt(Preferences.BOOT_METHOD.getValue(String.class));
        boolean isAvailable = Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class);
        if ( method == BOOT_METHOD_UNKNOWN )
        {
        	// For example, a stored "-1" is sent as method 0 with available=false, while a stored
        	// "1" is sent as method 1 with available=true.
        	method = 0;
            sendRemoteAssistAvailability(false, TIME_TO_BOOT_REMOTE_ASSIST, method, isAvailable );
        }
        else
        {
            sendRemoteAssistAvailability(true, TIME_TO_BOOT_REMOTE_ASSIST, method, isAvailable );
        }
    }

    // "jp.co.velralio.advop.camelsl.ACTION_BOOT_REMOTE_ASSISTANT" 受信
    // サービス利用可能状態であれば Optimal Remote アプリを起動する
    // 非サービス利用可能状態であれば警告を出す
    public static class BannerControlReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            if (ACTION_BOOT_REMOTE_ASSISTANT.ACTION.equals(action))
            {
                // All three restriction states are evaluated up front so they can be logged
                // together. available is false only when SP_OFF is set, whereas
                // isServiceRestricted also covers SP_OFF along with the network and
                // connection-time reasons.
                boolean available = !ServiceRestriction.SP_OFF.isOccurred();
                boolean isServiceRestricted = ServiceRestriction.isRestricted();
                boolean isBooRestricted = BootRestriction.isRestricted();
                // The PACKAGE extra is read only for the log. A request without extras leaves pkg
                // null and is handled the same way.
                String pkg = null;
                Bundle bundle = intent.getExtras();
                if ( bundle != null ) {
                    pkg = bundle.getString(ACTION_BOOT_REMOTE_ASSISTANT.KEY_PACKAGE);
                }
                Logger.i( TAG, "onRcv ACTION_BOOT_REMOTE_ASSISTANT available:" + available + " isServiceRestricted:" + isServiceRestricted
                		+ " isBooRestricted:" + isBooRestricted + " Package:" + pkg + " Bundle:" + bundle);
                // The order matters: SP_OFF is tested before the combined service restriction,
                // because isServiceRestricted would also be true in that case and would sound a
                // NACK instead of showing the dialog.
                if ( !available )
                {
                	// サービス利用可能状態でない場合は、サービス利用不可画面を表示する。
                	SystemDialog.TYPE_SERVICE_UNAVAILABLE.show();
                }
                else if (isServiceRestricted)
                {
                	// サービス利用不可状態の場合は、ビープ音を鳴らして終了する
                	Buzzer.onBuzzer( Buzzer.BUZZER_NACK );
                }
                else if (isBooRestricted)
                {
                	// プラグインが起動不可状態の場合、ビープ音を鳴らして終了する
                	Buzzer.onBuzzer( Buzzer.BUZZER_NACK );
                }
                else
                {
                	// サービス利用可状態の場合、プラグインを起動する
                	OptimalRemoteManager.getInstance().getSupportState();
                    // The ACK is sounded before the launch request is broadcast.
                    Buzzer.onBuzzer( Buzzer.BUZZER_ACK );

                    Intent launchIntent = new Intent();
                    launchIntent
                    .setClassName("jp.co.optim.orurcmf", "jp.co.optim.orurcmf.activity.MainControllerActivity");
                    // NEW_TASK is needed because the activity is started from outside any activity
                    // task, and EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    	// The launch intent is not started here. Instead, it is wrapped as the
                    	// KEY_INTENT extra of an ACTION_START_ACTIVITY broadcast sent with the
                    	// receiver's context.
                    	Intent bootIntent = new Intent(Broadcasts.ACTION_START_ACTIVITY.ACTION);
                        bootIntent.putExtra(Broadcasts.ACTION_START_ACTIVITY.KEY_INTENT, launchIntent);

                        context.sendBroadcast(bootIntent);
                }
            }
        }

        /**
         * CAMELから受信する起動要求
         *
         */
        static interface ACTION_BOOT_REMOTE_ASSISTANT {
            /**
             * Defines the incoming request action and its optional extra naming the requesting
             * package.
             */
            public static final String ACTION = "jp.co.velralio.advop.camelsl.ACTION_BOOT_REMOTE_ASSISTANT";
            public static final String KEY_PACKAGE = "PACKAGE";
        }

        // CAMELへ送信するIntentの定義
        static interface ACTION_REMOTE_ASSISTANT_AVAILABILITY {
            /**
             * Defines the outgoing contract; interface fields are implicitly public static final.
             */
            String ACTION = "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY";
            String KEY_TIME = "TIME_TO_BOOT_REMOTE_ASSIST";
            String KEY_AVAILABILITY = "AVAILABILITY";
            String KEY_METHOD = "BOOT_METHOD";
            String KEY_FUNCTION_ENABLE = "FUNCTION_ENABLE";
        }

    }
}
