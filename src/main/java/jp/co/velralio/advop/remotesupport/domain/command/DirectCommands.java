/*
 * Runs a command string received from the remote side as an SP mode login attempt and passes
 * through whether one was made.
 */
package jp.co.velralio.advop.remotesupport.domain.command;

import android.content.Context;

/**
 * リモート側から直接実行するコマンド.
 * <p>
 * コマンド文字列はSPモードのキーコードで、レガシーUIへのSPモードログインを実行する。
 */
public class DirectCommands {

	/**
	 * @return コマンドを実行した場合true
	 */
	public static boolean executeCommand(Context context, String command) {
		return SpModeLogin.getInstance().tryServiceLogin(context, command);
	}
}
