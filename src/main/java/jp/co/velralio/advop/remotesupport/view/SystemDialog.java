/*
 * Shows one of two full-screen windows above other apps, one per enum constant, each built from
 * the same inflated dialog layout. show() and dismiss() post their work to the main looper, so
 * attaching and detaching run on the UI thread in the order they were called. mRoot doubles as the
 * shown flag, and each constant's onShow and onDismiss hooks fill in the layout and set or clear
 * side effects around the window's lifetime.
 */
package jp.co.velralio.advop.remotesupport.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import jp.co.velralio.advop.remotesupport.R;
import jp.co.velralio.advop.remotesupport.RemoteSupportApplication;
import jp.co.velralio.advop.remotesupport.common.Buzzer;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.UiMasking;
import jp.co.velralio.advop.remotesupport.machine.OfflineLock;

public enum SystemDialog {
	/** サービス停止ダイアログ */
	TYPE_SERVICE_UNAVAILABLE {

		@Override
		protected void onShow(View root) {
			// This constant makes the confirm button and its label visible and gives the button a
			// listener; TYPE_REBOOT_NEEDED sets no listener, so only a dismiss() call from code
			// closes that dialog.
			root.findViewById(R.id.bt_text).setVisibility(View.VISIBLE);
			View button = root.findViewById(R.id.bt_confirm);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ブザー鳴動
					Buzzer.onBuzzer(Buzzer.BUZZER_ACK);
					// Calls the enclosing constant's dismiss(), which only posts the removal, so
					// onDismiss runs and mRoot is cleared on a later main-loop turn, not inside
					// this click.
					dismiss();
				}
			});
			TextView text;
			text = (TextView) root.findViewById(R.id.text_exp1);
			text.setText(R.string.camelr_dlg_serviceunavailable_line1);
			text = (TextView) root.findViewById(R.id.text_exp2);
			text.setText(R.string.camelr_dlg_serviceunavailable_line2);
			text = (TextView) root.findViewById(R.id.text_exp3);
			text.setText(R.string.camelr_dlg_serviceunavailable_line3);
			text = (TextView) root.findViewById(R.id.text_exp4);
			text.setText(R.string.camelr_dlg_serviceunavailable_line4);
		}

		@Override
		protected void onDismiss(View root) {
			// なにもしない
		}
	},

	/** リブートメッセージを表示 */
	TYPE_REBOOT_NEEDED {

		@Override
		protected void onShow(View root) {
			TextView text;
			text = (TextView) root.findViewById(R.id.text_exp1);
			text.setText(R.string.camelr_dlg_rebootneeded_line1);
			text = (TextView) root.findViewById(R.id.text_exp2);
			text.setText(R.string.camelr_dlg_rebootneeded_line2);
			text = (TextView) root.findViewById(R.id.text_exp3);
			text.setText(R.string.camelr_dlg_rebootneeded_line3);
			text = (TextView) root.findViewById(R.id.text_exp4);
			text.setText(R.string.camelr_dlg_rebootneeded_line4);

			// 以下のダイアログを表示中はアプリ画面の表示ロックを解除およびオフライン移行ロックを設定する

			// アプリ画面を表示ロック
			UiMasking.eForcedOpenReason.REBOOT_DIALOG_SHOWN.add();
			// オフライン状態ロック
			OfflineLock.DIALOG_REBOOT_NEEDED.add();
		}

		@Override
		protected void onDismiss(View root) {

			// 以下のダイアログを閉じたので、アプリ画面をロックしなおす
			// アプリのロック解除状態を解除
			UiMasking.eForcedOpenReason.REBOOT_DIALOG_SHOWN
					.remove();
			// オフライン状態解除
			OfflineLock.DIALOG_REBOOT_NEEDED.remove();
		}
	};

	/**
	 * Inflated layout while the dialog is attached, null otherwise; two show() calls in a row add
	 * one window and sound the buzzer once, and dismiss() on a closed dialog does nothing.
	 */
	private View mRoot = null;

	/**
	 * Bound to the main looper, so every window operation happens on the UI thread and posted runs
	 * execute one after another, which keeps the mRoot check and update from interleaving.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Built from the constant's name, so log lines read, for example,
	 * SystemDialog(TYPE_REBOOT_NEEDED).
	 */
	private final String TAG = "SystemDialog(" + this + ")";

	public void show() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					if (mRoot == null) {
						Logger.i(TAG, "show");
						Buzzer.onBuzzer(Buzzer.BUZZER_CAUTION_L1);
						Context c = RemoteSupportApplication.getContext();
						LayoutInflater inf = LayoutInflater.from(c);
						mRoot = inf.inflate(R.layout.dialog, null);
						// onShow runs before addView, so texts and listeners are in place before
						// the window is first drawn.
						onShow(mRoot);
						WindowManager wm = (WindowManager) c
								.getSystemService(Context.WINDOW_SERVICE);
						// TYPE_SYSTEM_ERROR places the window above ordinary app windows, and
						// FLAG_LAYOUT_NO_LIMITS lets it extend past the screen bounds.
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.TYPE_SYSTEM_ERROR);
						layoutParams.width = LayoutParams.MATCH_PARENT;
						layoutParams.height = LayoutParams.MATCH_PARENT;
						layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						layoutParams.y = 40;
						layoutParams.format = PixelFormat.TRANSLUCENT;
						layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
						wm.addView(mRoot, layoutParams);
					}
				}
			}
		});
	}

	public void dismiss() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					if (mRoot != null) {
						Logger.i(TAG, "dismiss");
						Context c = RemoteSupportApplication.getContext();
						WindowManager wm = (WindowManager) c
								.getSystemService(Context.WINDOW_SERVICE);
						// The hook runs while the view is still attached, and mRoot is cleared
						// last so that a show() posted after this call inflates a fresh view.
						onDismiss(mRoot);
						wm.removeView(mRoot);
						mRoot = null;
					}
				}
			}
		});
	}

	protected abstract void onShow(View root);

	protected abstract void onDismiss(View root);

}
