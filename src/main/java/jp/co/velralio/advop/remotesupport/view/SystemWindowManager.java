/*
 * Keeps one shared full-screen overlay window, a FrameLayout root into which callers add and
 * remove their own views. The window is attached when the first child is added and detached when
 * the last child is removed, while hideAll() and showAll() detach and reattach it with its
 * children left in place. mDispStat records which of three states the window is in, and the public
 * methods are synchronized on the single instance so these checks and window calls don't
 * interleave.
 */
package jp.co.velralio.advop.remotesupport.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import jp.co.velralio.advop.remotesupport.common.Buzzer;
import jp.co.velralio.advop.remotesupport.common.Logger;

public class SystemWindowManager {
	/** The constant TAG. */
	private static final String TAG = SystemWindowManager.class
			.getSimpleName();
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static SystemWindowManager instance = null;
	
	/** The Window サービス */
	private WindowManager mWindowService;
	
	/** The View for System Window */
	private ViewGroup mRoot;
	
	/** WindowManager.LayoutParams. */
	WindowManager.LayoutParams mLayoutParams;
	
	/** The Application Context */
	private Context mContext;
	
	/** 状態. */
	private eDISP_STAT mDispStat = eDISP_STAT.NOT_DISPLAYED;

	private enum eDISP_STAT {
		/** 表示無し */
		NOT_DISPLAYED,
		/** 表示中 */
		DISPLAYED,
		/** 非表示 */
		HIDE,
	}

	public static synchronized SystemWindowManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is stored, so the singleton does not keep an Activity
			// alive.
			instance = new SystemWindowManager(context.getApplicationContext());
		}

		return instance;
	}

	private SystemWindowManager(Context context) {
		mContext = context;
		mWindowService = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mLayoutParams = new WindowManager.LayoutParams(LayoutParams.TYPE_SYSTEM_OVERLAY);
		mLayoutParams.width = LayoutParams.MATCH_PARENT;
		mLayoutParams.height = LayoutParams.MATCH_PARENT;
		mLayoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		// The window takes the key focus: Back and Menu key-downs are consumed with a buzzer. All
		// other keys and all key-ups are left unhandled.
		mRoot = new FrameLayout(mContext) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				int keyCode = event.getKeyCode();
				Logger.d(TAG, "dispatchKeyEvent. keyCode = " + keyCode);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
						Buzzer.onBuzzer(Buzzer.BUZZER_NACK);
						return true;
					default:
						return false;
					}
				}
				return false;
			}
		};
	}

	/**
	 * ビューを追加<br/>
 	 *
	 * @param view ビューオブジェクト
	 */
	public synchronized void addView(View view) {
		// A null view, or one already in the root, is ignored, so repeated adds neither duplicate
		// the child nor attach the window twice.
		if ((view != null) && (mRoot.indexOfChild(view) < 0)) {
			// While hidden the root already has children, so a new view joins them and appears on
			// showAll().
			if (mRoot.getChildCount() == 0) {
				mWindowService.addView(mRoot, mLayoutParams);
				mRoot.addView(view);
				setDispStat(eDISP_STAT.DISPLAYED);
			} else {
				mRoot.addView(view);
			}
		}
	}

	/**
	 * ビュー削除<br/>
	 *
	 * @param view ビューオブジェクト
	 */
	public synchronized void removeView(View view) {
		if ((view != null) && (mRoot.indexOfChild(view) >= 0)) {
			mRoot.removeView(view);
			// When the last child leaves, the window closes and returns to NOT_DISPLAYED; a later
			// addView attaches it again.
			if (mRoot.getChildCount() == 0) {
                closeSystemWindow();
            }
		}
	}

	/**
	 * ビュー表示<br/>
	*/
	public synchronized void showAll() {
		// Only a hidden window is reattached; in the other states this does nothing, so the same
		// root is never added twice.
		if (mDispStat == eDISP_STAT.HIDE) {
			mWindowService.addView(mRoot, mLayoutParams);
			setDispStat(eDISP_STAT.DISPLAYED);
		}
	}

	/**
	 * ビュー非表示<br/>
	 */
	public synchronized void hideAll() {
		// Children stay in the root, so showAll() restores the same views.
		if (mDispStat == eDISP_STAT.DISPLAYED) {
			mWindowService.removeView(mRoot);
			setDispStat(eDISP_STAT.HIDE);
		}
	}

	private void closeSystemWindow() {
		// If the last view is removed while hidden, the root is not attached and removeView
		// throws; the finally block still sets NOT_DISPLAYED, so the next addView attaches afresh.
		try {
			mWindowService.removeView(mRoot);
		} catch (IllegalArgumentException e) {
			// 登録されていないとIllegalArgumentExceptionがでる。だが特に問題ない
		} finally {
			setDispStat(eDISP_STAT.NOT_DISPLAYED);
		}
	}

	private void setDispStat(eDISP_STAT st) {
		Logger.i(TAG, "setDispStat " + mDispStat + " >>>> " + st);
		mDispStat = st;
	}

}
