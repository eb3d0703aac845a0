package jp.co.velralio.advop.remotesupport.machine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager.OptimSupportState;

/**
 * エネルギーセーブ復帰機能によるリモート制御の制限.
 * <p>
 * エネルギーセーブ復帰機能利用時 本アプリでのリモート支援中 又は 遠隔制御中はブロードキャストへ拒否結果を返し、エネルギーセーブ復帰機能を拒否する。
 */
public class EnergySaveReceiver extends BroadcastReceiver {
	private static final String TAG = EnergySaveReceiver.class.getSimpleName();

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		OptimSupportState supportState = OptimalRemoteManager.getInstance().getSupportState();

		// Each query is answered on only one platform range: PANEL_STATE_ASK when SDK_INT is above
		// 10, POWER_MODE_ASK when it is 10 or below.
		if (Broadcasts.PANEL_STATE_ASK.ACTION.equals(action)) {
			// A missing PANEL_STATE reads as 0, which is never refused; only states 1 and 2 are
			// checked.
			int state = intent.getIntExtra(Broadcasts.PANEL_STATE_ASK.KEY_PANEL_STATE, 0);
			Logger.i(TAG, "onRcv " + action + " state:" + state);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && (state == Broadcasts.PANEL_STATE_ASK.VAL_PANEL_STATE_OFF
					|| state == Broadcasts.PANEL_STATE_ASK.VAL_PANEL_STATE_SLEEP)) {
				if (supportState == OptimSupportState.REMOTE_SUPPORTING
						|| supportState == OptimSupportState.REMOTE_CONTROLLED) {
					Logger.i(TAG, "onRcv " + "PANEL_STATE_ASK refused");
					Bundle bundle = getResultExtras(true);
					String name = context.getPackageName();
					bundle.putString(Broadcasts.PANEL_STATE_ASK.RESPONCE_APPLI_NAME, name);
					// Aborting the ordered broadcast is the refusal: later receivers are skipped,
					// and the result extras name this package as the refusing app.
					abortBroadcast();
				}
			}
		} else if (Broadcasts.POWER_MODE_ASK.ACTION.equals(action)) {
			int power = intent.getIntExtra(Broadcasts.POWER_MODE_ASK.KEY_POWER_MODE, -1);
			Logger.i(TAG, "onRcv " + action + " power:" + power);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				// A missing POWER_MODE reads as -1, which is below 3, so it is never refused.
				if (power >= Broadcasts.POWER_MODE_ASK.VAL_POWER_MODE_SILENT) {
					if (supportState == OptimSupportState.REMOTE_SUPPORTING
							|| supportState == OptimSupportState.REMOTE_CONTROLLED) {
						Logger.i(TAG, "onRcv " + "POWER_MODE_ASK refused");
						Bundle bundle = getResultExtras(true);
						String name = context.getPackageName();
						bundle.putString(Broadcasts.POWER_MODE_ASK.RESPONCE_APPLI_NAME, name);
						abortBroadcast();
					}
				}
			}
		}
	}
}
