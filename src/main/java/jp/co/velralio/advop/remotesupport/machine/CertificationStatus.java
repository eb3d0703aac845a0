/*
 * Tracks the panel's SP mode kind and login state from broadcasts, and lets other code ask whether
 * the panel is logged in as service or as designer. CertificationReceiver writes both fields under
 * the singleton's lock. The synchronized getters read them under that same lock, so a reader never
 * sees a half-applied broadcast. The two send methods only broadcast queries; the state changes
 * only when the receiver handles a broadcast.
 */
package jp.co.velralio.advop.remotesupport.machine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Logger;

/**
 * パネルのSPモード認証状態.
 * <p>
 * SPモードの設定（サービス／設計者）とログイン状態をパネル側からのブロードキャストで保持する。
 */
public class CertificationStatus {
	private static final String TAG = CertificationStatus.class.getSimpleName();

	private static CertificationStatus sInstance = new CertificationStatus();

	/**
	 * -1 until a CHANGE_SP_MODE_ACTION broadcast carries a kind.
	 */
	private int mKind = -1;

	private boolean mLoggedIn = false;

	public static CertificationStatus getInstance() {
		return sInstance;
	}

	private CertificationStatus() {
	}

	/**
	 * Both the login flag and the kind must match; a logged-in panel with kind -1 reports false
	 * here and in isPanelDesigner.
	 */
	public synchronized boolean isPanelService() {
		return mLoggedIn && mKind == Broadcasts.CHANGE_SP_MODE_ACTION.VAL_KIND_SERVICE;
	}

	public synchronized boolean isPanelDesigner() {
		return mLoggedIn && mKind == Broadcasts.CHANGE_SP_MODE_ACTION.VAL_KIND_DESIGNER;
	}

	/**
	 * SPモード設定を問い合わせる
	 */
	public void sendRequestCerSetting(Context context) {
		Logger.i(TAG, "sendRequestCerSetting");
		context.sendBroadcast(new Intent(Broadcasts.GET_SP_MODE_SETTING.ACTION));
	}

	/**
	 * SPモードのログイン状態を問い合わせる
	 */
	public void sendRequestCerState(Context context) {
		Logger.i(TAG, "sendRequestCerState");
		context.sendBroadcast(new Intent(Broadcasts.GET_SP_MODE_STATE.ACTION));
	}

	public static class CertificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Locks the same monitor as the synchronized instance methods.
			synchronized (sInstance) {
				if (Broadcasts.CHANGE_SP_MODE_ACTION.ACTION.equals(action)) {
					// A broadcast without the kind extra sets it back to -1.
					sInstance.mKind = intent.getIntExtra(Broadcasts.CHANGE_SP_MODE_ACTION.KEY_KIND, -1);
				} else if (Broadcasts.SP_MODE_LOGIN_RESULT.ACTION.equals(action)) {
					// Only a true result changes the state: a false login result leaves mLoggedIn
					// as it was.
					if (intent.getBooleanExtra(Broadcasts.SP_MODE_LOGIN_RESULT.KEY_RESULT, false)) {
						sInstance.mLoggedIn = true;
					}
				} else if (Broadcasts.SP_MODE_LOGOUT_RESULT.ACTION.equals(action)) {
					// Likewise, a logout with result false keeps mLoggedIn true; only a true
					// result clears it.
					if (intent.getBooleanExtra(Broadcasts.SP_MODE_LOGOUT_RESULT.KEY_RESULT, false)) {
						sInstance.mLoggedIn = false;
					}
				}
				Logger.i(TAG, "onReceive " + action + " kind:" + sInstance.mKind + " loggedIn:"
						+ sInstance.mLoggedIn);
			}
		}
	}
}
