/*
 * Tracks the reasons the plugin may not be booted, with one enum constant per reason. Plain
 * constants hold a flag that add() and remove() toggle. The two CHEETAH constants instead derive
 * their state from CertificationStatus and throw if a caller tries to set them. isRestricted() ORs
 * every constant's isOccurred() and logs each value, and BannerControlReceiver uses the result to
 * refuse a boot with a NACK buzzer.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.os.Handler;
import android.os.Looper;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.CertificationStatus;

/**
 * プラグインが起動不可状態を制限する機能
 *
 */
public enum BootRestriction {
	SCREEN_SPMODE,
	SCREEN_ALL_JOBSTOP,
	/**
	 * State mirrors CertificationStatus.isPanelService(), and calling add or remove on this
	 * constant throws RuntimeException.
	 */
	SCREEN_CHEETAH_SPMODE {
		@Override
		public synchronized void add() {
			throw new RuntimeException("[SCREEN_CHEETAH_SPMODE] can not control directly");
		}

		@Override
		public synchronized void remove() {
			throw new RuntimeException("[SCREEN_CHEETAH_SPMODE] can not control directly");
		}

		@Override
		protected boolean isOccurred() {
			return CertificationStatus.getInstance().isPanelService();
		}
	},
	SCREEN_USER_TOOL,
	SCREEN_CHEETAH_DESIGNER {
		@Override
		public synchronized void add() {
			throw new RuntimeException("[SCREEN_CHEETAH_DESIGNER] can not control directly");
		}

		@Override
		public synchronized void remove() {
			throw new RuntimeException("[SCREEN_CHEETAH_DESIGNER] can not control directly");
		}

		@Override
		protected boolean isOccurred() {
			return CertificationStatus.getInstance().isPanelDesigner();
		}
	};
	private static final String TAG = BootRestriction.class.getSimpleName();

	/**
	 * Each constant has its own flag, which starts false and is ignored by the CHEETAH constants.
	 */
	protected boolean mOccurred = false;
	protected static Handler sHandler = new Handler(Looper.getMainLooper());

	public synchronized void add() {
		if (!mOccurred) {
			mOccurred = true;
		}
	}

	public synchronized void remove() {
		if (mOccurred) {
			mOccurred = false;
		}
	}

	protected boolean isOccurred() {
		return mOccurred;
	}

	public static synchronized boolean isRestricted() {
		boolean restricted = false;
		String logStr = "";
		// There is no early exit, so every reason is evaluated and listed in the log, e.g.
		// "SCREEN_SPMODE[false] SCREEN_ALL_JOBSTOP[true] ...". A single true entry makes the
		// result true.
		for (BootRestriction reason : BootRestriction.values()) {
			logStr += reason + "[" + reason.isOccurred() + "] ";
			if (reason.isOccurred()) {
				restricted = true;
			}
		}

		Logger.i(TAG, "isRestricted:" + restricted + " " + logStr);
		return restricted;
	}
}
