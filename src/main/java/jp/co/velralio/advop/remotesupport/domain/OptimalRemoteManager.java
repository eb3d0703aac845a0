/*
 * Holds the remote application's support state as a singleton and reacts to each reported
 * transition. setSupportState() maps the integer code to OptimSupportState. Depending on the
 * previous and new states, it shows the reboot-needed dialog, starts or stops the one-hour
 * disconnect alarm, requests certification data and toggles SystemResetLock.UNDER_REMOTE_SUPPORT.
 * The alarm later calls onDisconnectAlarm(), which sets ServiceRestriction.CONNECTED_TOO_LONG
 * unless the state is IDLE, and ServiceRestriction changes come back through notifyIsRestricted().
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.content.Context;

import jp.co.velralio.advop.remotesupport.RemoteSupportApplication;
import jp.co.velralio.advop.remotesupport.RemoteSupportService;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.CertificationStatus;
import jp.co.velralio.advop.remotesupport.machine.SystemResetLock;
import jp.co.velralio.advop.remotesupport.view.SystemDialog;

/**
 * Optimal Remoteアプリケーションの管理を行う。
 *
 */
public class OptimalRemoteManager {

	private static final String TAG = OptimalRemoteManager.class.getSimpleName();

	public enum OptimSupportState {
		IDLE(0),
		RELAYSERVER_CONNECTED(1),
		REMOTE_SUPPORTING(2),
		REMOTE_CONTROLLED(3);

		private static final String TAG = OptimSupportState.class.getSimpleName();

		private int mState;

		private OptimSupportState(int val) {
			mState = val;
		}

		/**
		 * Looks up the state linearly by code; an unknown code such as 4 throws RuntimeException.
		 */
		public static OptimSupportState fromInt(int val) {
			for (OptimSupportState state : values()) {
				if (state.mState == val) {
					return state;
				}
			}

			throw new RuntimeException("Invalid support state! val:" + val);
		}
	}

	private static OptimalRemoteManager sInstance = new OptimalRemoteManager();
	private OptimSupportState mSupportState;

	public static OptimalRemoteManager getInstance() {
		return sInstance;
	}

	private OptimalRemoteManager() {
		mSupportState = OptimSupportState.IDLE;
	}

	public void setSupportState(Context c, int state) {
		OptimSupportState prevState = mSupportState; // 保存

		// Converting before assigning means an invalid code throws while the previous state is
		// still in place.
		OptimSupportState newState = OptimSupportState.fromInt(state);
		Logger.i(TAG, "setSupportState " + mSupportState + "(" + mSupportState.mState + ") >>>> "
				+ newState + "(" + newState.mState + ")");
		mSupportState = newState;

		switch (mSupportState) {
		case IDLE:
		case RELAYSERVER_CONNECTED:
			// For example, going from REMOTE_SUPPORTING to IDLE while a UI mask is on shows the
			// reboot-needed dialog, but IDLE to IDLE or any move to RELAYSERVER_CONNECTED does
			// not.
			if (prevState != OptimSupportState.IDLE && mSupportState == OptimSupportState.IDLE && UiMasking.eMaskReason.isMaskOn()) {
				Logger.i(TAG, "setSupportState !!!REBOOT NEEDED!!!");
				SystemDialog.TYPE_REBOOT_NEEDED.show();
			}

			// The alarm is stopped only when leaving an active session, whereas the reset lock is
			// released on entering either of the two non-session states.
			if (prevState == OptimSupportState.REMOTE_SUPPORTING || prevState == OptimSupportState.REMOTE_CONTROLLED) {
				DisconnectAlarmManager.getInstance().stopAlarm(c);
			}
			SystemResetLock.UNDER_REMOTE_SUPPORT.remove();
			break;
		case REMOTE_SUPPORTING:
		case REMOTE_CONTROLLED:
			CertificationStatus.getInstance().sendRequestCerSetting(RemoteSupportApplication.getContext());
			CertificationStatus.getInstance().sendRequestCerState(RemoteSupportApplication.getContext());

			// Starting the alarm only from IDLE or RELAYSERVER_CONNECTED keeps a switch between
			// SUPPORTING and CONTROLLED from restarting the one-hour window.
			if (prevState == OptimSupportState.IDLE || prevState == OptimSupportState.RELAYSERVER_CONNECTED) {
				DisconnectAlarmManager.getInstance().setAlarm(c);
			}
			SystemResetLock.UNDER_REMOTE_SUPPORT.add();
			break;
		default:
			throw new RuntimeException("setSupportState invalid state:" + mSupportState);
		}
	}

	public OptimSupportState getSupportState() {
		return mSupportState;
	}

	/**
	 * アプリの起動処理。現状は起動を行わない。
	 */
	public void bootOptimalRemoteApplication() {
		RemoteSupportApplication.getContext();

		return;
	}

	/**
	 * Reports availability as the inverse of ServiceRestriction.isRestricted(), and sends nothing
	 * when no service instance exists.
	 */
	public void notifyIsRestricted() {
		final RemoteSupportService s = RemoteSupportService.getInstance();
		if (s != null) {
			s.notifyRemoteServiceAvailability(!ServiceRestriction.isRestricted(), "");
		}
	}

	public void onDisconnectAlarm() {
		Logger.i(TAG, "onDisconnectAlarm state:" + mSupportState);
		switch (mSupportState) {
		case IDLE:
			// do nothing
			break;
		case RELAYSERVER_CONNECTED:
		case REMOTE_SUPPORTING:
		case REMOTE_CONTROLLED:
			// CONNECTED_TOO_LONG clears itself 5000 ms later, so this produces a short restriction
			// that ends on its own.
			ServiceRestriction.CONNECTED_TOO_LONG.add();
			break;
		default:
			throw new RuntimeException("onDisconnectAlarm invalid state:" + mSupportState);
		}
	}

}
