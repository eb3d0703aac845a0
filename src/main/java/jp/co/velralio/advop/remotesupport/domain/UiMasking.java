/*
 * Covers the whole panel with a mask view while any mask reason is set and no forced-open reason
 * is set, and can force the backlight on for a while. Each reason constant keeps its own flag. Its
 * add and remove set the flag and call update on the singleton, which works out the combined state
 * at once and posts the window change to the main thread. setContext must run before the first
 * reason change or forceLightUp, since both use the stored context.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.velralio.advop.remotesupport.R;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.view.SystemWindowManager;

/**
 * パネルのマスキング制御.
 * <p>
 * マスク要因が1つでも発生中、かつ強制開放要因が無い間はパネル全面をマスク画面で覆う。
 */
public class UiMasking {
	private static final String TAG = UiMasking.class.getSimpleName();

	/**
	 * Timeout of the wake lock taken in forceLightUp, which releases itself after 10000 ms.
	 */
	private static final long LIGHT_UP_MILLIS = 10000L;

	private static UiMasking sInstance = new UiMasking();

	/**
	 * Bound to the main looper, so the mask window is added and removed on the UI thread whichever
	 * thread changed a reason.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Context mContext;

	/**
	 * Non-null exactly while the mask window is attached; read and written only inside the posted
	 * task, under the UiMasking lock.
	 */
	private View mMaskView = null;

	public static UiMasking getInstance() {
		return sInstance;
	}

	private UiMasking() {
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * マスク要因
	 */
	public enum eMaskReason {
		SP_MODE;

		private boolean mOccurred = false;

		public synchronized void add() {
			mOccurred = true;
			sInstance.update();
		}

		public synchronized void remove() {
			mOccurred = false;
			sInstance.update();
		}

		/**
		 * Each remove posts its own update, so this posts one task per constant.
		 */
		public static void removeAll() {
			for (eMaskReason reason : values()) {
				reason.remove();
			}
		}

		public static boolean isMaskOn() {
			for (eMaskReason reason : values()) {
				if (reason.mOccurred) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 強制開放要因（発生中はマスクしない）
	 */
	public enum eForcedOpenReason {
		REBOOT_DIALOG_SHOWN;

		private boolean mOccurred = false;

		public synchronized void add() {
			mOccurred = true;
			sInstance.update();
		}

		public synchronized void remove() {
			mOccurred = false;
			sInstance.update();
		}

		static boolean isForcedOpen() {
			for (eForcedOpenReason reason : values()) {
				if (reason.mOccurred) {
					return true;
				}
			}
			return false;
		}
	}

	private void update() {
		// The state is taken now and captured, and tasks run in post order, so the last change
		// wins. For example, with REBOOT_DIALOG_SHOWN set, SP_MODE.add posts false; a later
		// REBOOT_DIALOG_SHOWN.remove posts true and the mask appears.
		final boolean mask = eMaskReason.isMaskOn() && !eForcedOpenReason.isForcedOpen();
		Logger.i(TAG, "update mask:" + mask);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (UiMasking.this) {
					// The null checks make repeated posts of the same state harmless: two posts of
					// true inflate a single view.
					if (mask && mMaskView == null) {
						mMaskView = LayoutInflater.from(mContext).inflate(R.layout.layout_masking, null);
						SystemWindowManager.getInstance(mContext).addView(mMaskView);
					} else if (!mask && mMaskView != null) {
						SystemWindowManager.getInstance(mContext).removeView(mMaskView);
						mMaskView = null;
					}
				}
			}
		});
	}

	/**
	 * バックライトを強制点灯する
	 */
	public void forceLightUp() {
		Logger.i(TAG, "forceLightUp");
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// The lock is not released by hand here; only the LIGHT_UP_MILLIS timeout releases it.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire(LIGHT_UP_MILLIS);
	}
}
