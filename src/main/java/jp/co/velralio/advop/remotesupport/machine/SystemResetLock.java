package jp.co.velralio.advop.remotesupport.machine;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.SmartSdkClient;

/**
 * 本体システムリセットタイマーをリセットする契機.
 * <p>
 * ・UNDER_REMOTE_SUPPORT 発生中は一定の周期で本体へリセットタイマーリセットを依頼する。<br>
 * 解除されるとリセットタイマーの本体リセットを依頼する周期を終了する。
 */
public enum SystemResetLock {
	/**
	 * リモート支援中.
	 */
	UNDER_REMOTE_SUPPORT;

	private static final String TAG = SystemResetLock.class.getSimpleName();

	private static boolean sLocked = false;

	private static ScheduledExecutorService sExecutor = null;

	private static SmartSdkClient sClient = new SmartSdkClient("0");

	boolean mOccurred = false;

	/**
	 * 契機の発生を設定します.
	 * <p>
	 * <ul>
	 * <li>ロック状態が変化した場合、定期リセット依頼を開始・停止する。</li>
	 * </ul>
	 */
	public synchronized void add() {
		mOccurred = true;
		updateLock();
	}

	/**
	 * 契機の発生を解除します.
	 * <p>
	 * <ul>
	 * <li>ロック状態が変化した場合、定期リセット依頼を開始・停止する。</li>
	 * </ul>
	 */
	public synchronized void remove() {
		mOccurred = false;
		updateLock();
	}

	private void updateLock() {
		boolean prevLock = sLocked;
		sLocked = isLocked();
		// Only a change of the combined state starts or stops the schedule; a repeated add() keeps
		// the current one.
		if (prevLock != sLocked) {
			controlLock(sLocked);
		}
	}

	/**
	 * いずれかの契機が発生中かどうかを返します.
	 *
	 * @return 発生中の契機が有る場合true
	 */
	public static boolean isLocked() {
		boolean locked = false;
		for (SystemResetLock lock : SystemResetLock.values()) {
			if (lock.mOccurred) {
				locked = true;
				break;
			}
		}
		return locked;
	}

	private synchronized void controlLock(final boolean isLocked) {
		Logger.i(TAG, "controlLock isLocked:" + isLocked);
		if (sExecutor != null) {
			sExecutor.shutdownNow();
			sExecutor = null;
		}
		if (isLocked) {
			sExecutor = Executors.newSingleThreadScheduledExecutor();
			// While locked, both timers are reset every 5 seconds, with the first run immediately.
			// The target is 0x02 | 0x01 = 3; the sleep timer bit 0x04 is not sent.
			sExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// IOException is swallowed so a failed request does not end the schedule; an
					// unchecked exception would still cancel it.
					try {
						sClient.resetTimer(
								SmartSdkClient.CATS_RESET_TIMER.GW_SYS_AUTO_RESET_TIMER_RESET
										| SmartSdkClient.CATS_RESET_TIMER.GW_SYS_AUTO_LOGOUT_TIMER_RESET);
					} catch (IOException e) {
					}
				}
			}, 0, 5, TimeUnit.SECONDS);
		}
	}
}
