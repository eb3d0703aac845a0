package jp.co.velralio.advop.remotesupport.machine.smartsdk;

import android.net.Uri;
import android.net.Uri.Builder;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.DeviceInfo;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo.HttpReqestResult;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Cheetah SDK Client java class.
 */
public class SmartSdkClient extends WebClient {
	private static final String TAG = SmartSdkClient.class.getSimpleName();

	private final Gson mGson = new Gson();

	/**
	 * APIタイムアウト(単位：ミリ秒).
	 */
	private final int TIMEOUT_MILLISECOND = 60000; // 60秒

	/**
	 * Instantiates a new smart sdk client.
	 *
	 * @param productId
	 *            the product id
	 */
	public SmartSdkClient(String productId) {
		super(productId);
	}

	/**
	 * The Interface CATS_RESET_TIMER.
	 */
	public interface CATS_RESET_TIMER {
		/**
		 * The Constant path.
		 */
		public final String path = "/service/systeminfo/system/reset_timer_req";

		/**
		 * The Constant queryTarget.
		 */
		public final String queryTarget = "target";

		/**
		 * The Constant GW_SYS_AUTO_LOGOUT_TIMER_RESET.
		 */
		public final int GW_SYS_AUTO_LOGOUT_TIMER_RESET = 0x01;

		/**
		 * The Constant GW_SYS_AUTO_RESET_TIMER_RESET.
		 */
		public final int GW_SYS_AUTO_RESET_TIMER_RESET = 0x02;

		/**
		 * The Constant GW_SYS_SLEEP_TIMER_RESET.
		 */
		public final int GW_SYS_SLEEP_TIMER_RESET = 0x04;
	}

	/**
	 * The Interface CATS_APP_OFFLINE.
	 */
	public interface CATS_APP_OFFLINE {
		/**
		 * The Constant path.
		 */
		public final String path = "/service/systeminfo/system/do_apl_offline2";

		/**
		 * The Constant queryMode.
		 */
		public final String queryMode = "mode";

		/**
		 * The Constant queryScControl.
		 */
		public final String queryScControl = "sc_control";

		/**
		 * The Constant querySubMode.
		 */
		public final String querySubMode = "sub_mode";

		/**
		 * The Constant EX_OFFLINE.
		 */
		public final String EX_OFFLINE = "ex_offline";

		/**
		 * The Constant GO_ON.
		 */
		public final String GO_ON = "go_on";

		/**
		 * The Constant ONLINE.
		 */
		public final String ONLINE = "online";

		/**
		 * The Constant SUB_NOMODE.
		 */
		public final String SUB_NOMODE = "0";

		/**
		 * The Constant SUB_REBOOT.
		 */
		public final String SUB_REBOOT = "1";

		/**
		 * The Constant SC_TRUE.
		 */
		public final String SC_TRUE = "true";

		/**
		 * The Constant SC_FALSE.
		 */
		public final String SC_FALSE = "false";
	}

	/**
	 * The Interface DEVICEINFO.
	 */
	public interface DEVICEINFO {
		/**
		 * The Constant path.
		 */
		public final String path = "/rws/property/deviceInfo";
	}

	/**
	 * Reset timer.
	 *
	 * @param target
	 *            the target
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String resetTimer(int target) throws IOException {
		// URL設定
		Builder uriBuilder = createCatsUriBuilder();
		uriBuilder.path(CATS_RESET_TIMER.path);
		// target is a bit mask of the CATS_RESET_TIMER flags, sent as a decimal number: 0x01 |
		// 0x02 becomes target=3.
		uriBuilder.appendQueryParameter(CATS_RESET_TIMER.queryTarget, String.valueOf(target));

		HttpURLConnection con = openCheetahConnection(uriBuilder, false);

		int resp;
		StringBuilder buf = new StringBuilder();
		// Sent without logging; SystemResetLock calls this every 5 seconds while it is held.
		resp = reqPutRequest(eHTTP_LOG.NO_LOG, con, buf, null, null);

		// Every status is handled alike and the body is returned regardless, so the return value
		// does not tell success from a 400 or 403.
		switch (resp) {
		// HTTPレスポンス200 : 成功
		case HttpURLConnection.HTTP_OK:
			break;

		// HTTPレスポンス400 : 不正なパラメータ
			// HTTPレスポンス403 : デバイスがリセットタイマーを許可しない状態で
			// リセットが要求された（認証済みでもlockoutされている状態）
		case HttpURLConnection.HTTP_BAD_REQUEST:
		case HttpURLConnection.HTTP_FORBIDDEN:
		default:
			break;

		}

		return buf.toString();
	}

	/**
	 * Request offline.
	 *
	 * @param mode
	 *            the mode
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String requestOffline(String mode) throws IOException {
		// URL設定
		Builder uriBuilder = createCatsUriBuilder();
		uriBuilder.path(CATS_APP_OFFLINE.path);
		// Only mode varies; sc_control is always false and sub_mode is always "0" here.
		uriBuilder.appendQueryParameter(CATS_APP_OFFLINE.queryMode, mode);
		uriBuilder.appendQueryParameter(CATS_APP_OFFLINE.queryScControl, CATS_APP_OFFLINE.SC_FALSE);
		uriBuilder.appendQueryParameter(CATS_APP_OFFLINE.querySubMode, CATS_APP_OFFLINE.SUB_NOMODE);

		HttpURLConnection con = openCheetahConnection(uriBuilder, false);

		int resp;
		StringBuilder buf = new StringBuilder();
		resp = reqPutRequest(eHTTP_LOG.DETAIL, con, buf, null, null);

		// As with resetTimer, the status is not reported, and callers get only the body.
		switch (resp) {
		// HTTPレスポンス200 : 成功
		case HttpURLConnection.HTTP_OK:
			break;

		// HTTPレスポンス400 : 不正なパラメータ
		case HttpURLConnection.HTTP_BAD_REQUEST:
			break;

		default:
			break;

		}

		return buf.toString();
	}

	/**
	 * 本体情報を取得します.
	 *
	 * @return 本体情報（取得できなかった場合は{@code null}）
	 */
	public DeviceInfo getDeviceInfo() throws IOException {
		DeviceInfo info = null;

		// URL設定
		Builder uriBuilder = createUriBuilder();
		// Built from createUriBuilder, unlike the CATS requests above.
		uriBuilder.path(DEVICEINFO.path);

		// HTTP接続
		HttpURLConnection con = openCheetahConnection(uriBuilder, false);

		int resp;
		StringBuilder buf = new StringBuilder();
		String json = null;

		// 応答として本体情報のJSONデータを返すAPIを呼び出して本体情報を取得
		resp = reqGetRequest(eHTTP_LOG.DETAIL, con, buf, null);

		// HTTPステータスコードで処理分け
		switch (resp) {
		// 200系の応答時にはVOオブジェクトを作成
		case HttpURLConnection.HTTP_OK:
		// Any of 200, 201 or 202 parses the body, and other codes return null. An empty body also
		// yields null from Gson, and malformed JSON throws Gson's unchecked JsonSyntaxException,
		// not IOException.
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_ACCEPTED:
			json = buf.toString();
			info = mGson.fromJson(json, DeviceInfo.class);
			break;

		// 失敗した場合はnullを返す
		default:
			break;
		}

		return info;
	}

	/**
	 *
	 * 中継サーバーへのHTTP接続要求.
	 *
	 * @return HttpReqestResult
	 *
	 */
	public HttpReqestResult requestHttpToRelayServer() {
		ToRelayServerInfo toRelayServerInfo = ToRelayServerInfo.getInstance();
		Builder uriBuilder = createRelayServerUriBuilder();
		String path = toRelayServerInfo.createPathToRelayServer();
		HttpReqestResult httpReqestResult;

		// A null path ends with FAILURE before any network access.
		if (path != null) {
			DefaultHttpClient httpclient = null;
			try {
				uriBuilder.path(path);
				httpclient = new DefaultHttpClient();
				HttpParams httpParams = httpclient.getParams();
				// Connect and read timeouts are both 60000 ms, so each phase can block the caller
				// for up to a minute.
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISECOND);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISECOND);
				final HttpGet httpGet = new HttpGet(uriBuilder.toString());
				HttpResponse response = httpclient.execute(httpGet);

				// Only 200 is SUCCESS. 400, 500 and 503 are FAILURE; any other status gives RETRY.
				switch (response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					Logger.i(TAG, "URL : " + uriBuilder.toString() + " StatusCode = "
							+ response.getStatusLine().getStatusCode() + " ," + "HTTP_OK");
					httpReqestResult = HttpReqestResult.SUCCESS;
					break;
				case HttpStatus.SC_BAD_REQUEST:
					Logger.i(TAG, "URL : " + uriBuilder.toString() + " StatusCode = "
							+ response.getStatusLine().getStatusCode() + " ," + "HTTP_BAD_REQUEST");
					httpReqestResult = HttpReqestResult.FAILURE;
					break;
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
					Logger.i(TAG, "URL : " + uriBuilder.toString() + " StatusCode = "
							+ response.getStatusLine().getStatusCode() + " ," + "HTTP_UNAVAILABLE");
					httpReqestResult = HttpReqestResult.FAILURE;
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					Logger.i(TAG, "URL : " + uriBuilder.toString() + " StatusCode = "
							+ response.getStatusLine().getStatusCode() + " ," + "HTTP_INTERNAL_ERROR");
					httpReqestResult = HttpReqestResult.FAILURE;
					break;
				default:
					Logger.i(TAG,
							"URL : " + uriBuilder.toString() + " StatusCode = "
									+ response.getStatusLine().getStatusCode());
					httpReqestResult = HttpReqestResult.RETRY;
					break;
				}
			} catch (IOException ioe) {
				Logger.e(TAG, "URL : " + uriBuilder.toString() + " IOException Occured : " + ioe);
				// Network errors, timeouts included, give RETRY rather than FAILURE.
				httpReqestResult = HttpReqestResult.RETRY;
			} finally {
				// Each call builds its own client, and its connections are released here whatever
				// the outcome.
				httpclient.getConnectionManager().shutdown();
			}
		} else {
			Logger.e(TAG, "path is null. check some device infomation");
			httpReqestResult = HttpReqestResult.FAILURE;
		}
		return httpReqestResult;
	}

}
