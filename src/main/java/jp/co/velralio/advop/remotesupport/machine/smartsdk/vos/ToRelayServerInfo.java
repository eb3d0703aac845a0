/*
 * Process-wide singleton that collects device attributes (language, destination, vendor, model and
 * serial number) and coordinates one background request to the relay server. Callers fill the
 * attributes through the setters. createPathToRelayServer then turns them into a URL path, mapping
 * destinations to short codes, replacing empty values with ER and truncating values when the URL
 * would be too long. sendHttpRequest starts HttpRequestThread, and the retry counter and the two
 * flags shared with that thread each have their own lock. The attribute fields are read and
 * written without any lock.
 */
package jp.co.velralio.advop.remotesupport.machine.smartsdk.vos;

import static jp.co.velralio.advop.remotesupport.machine.smartsdk.WebClient.RELAY_SERVER_HOST_NAME;
import static jp.co.velralio.advop.remotesupport.machine.smartsdk.WebClient.RELAY_SERVER_SCHEME;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.DeviceInfo.DeviceDescription.DEST;

public class ToRelayServerInfo {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static ToRelayServerInfo sInstance = new ToRelayServerInfo();
    private static final String TAG = ToRelayServerInfo.class.getSimpleName();

    private final String CAMEL = "camel";
    private final String LANGUAGE = "lang";
    private final String DESTINATION = "region";
    private final String VENDERNAME = "brand";
    private final String MODELNAME = "model";
    private final String SERIALNUMBER = "sn";
    private final String SPACE = " ";
    private final String UNDERSCORE = "_";
    private final String ERROR = "ER";

    private final int MAX_BYTE_LANG = 5;
    private final int MAX_BYTE_MODEL = 19;
    private final int MAX_BYTE_VENDER = 16;
    private final int MAX_BYTE_DEST = 2;
    private final int MAX_BYTE_SN = 11;
    /**
     * Limit on the byte length of the full URL, meaning scheme, host and path together.
     */
    private final int MAX_URL_LENGTH = 2000;

    private String mLanguage = null;
    private String mModelName = null;
    private String mVenderName = null;
    private String mDestination = null;
    private String mSerialNumber = null;
    private int mRetryNum = 0;
    /**
     * True when no HttpRequestThread is running. sendHttpRequest clears it before starting a
     * thread, and the thread sets it again when it finishes.
     */
    private boolean mCanThreadRun = true;
    /**
     * Becomes true only after a SUCCESS result, and from then on sendHttpRequest does nothing.
     */
    private boolean mHttpReqested = false;
    private boolean mStartUpServiceAvailavility = false;
    /**
     * Upper bound on requests per thread run while the counter is not reset from outside.
     */
    public static final int RETRY_NUM = 5;
    private final Object mLockRetryNum = new Object();
    private final Object mLockCanThreadRun = new Object();
    private final Object mLockHttpRequested = new Object();

    private ToRelayServerInfo() {
    }

    public static ToRelayServerInfo getInstance() {
        return sInstance;
    }

    public static interface DEST_TO_RELAY_SERVER {
        public static final String DOM = "jp";
        public static final String NA = "na";
        public static final String EU = "eu";
        public static final String CN = "cn";
        public static final String TW = "tw";
        public static final String ASIA = "as";
        public static final String KR = "kr";
    }

    public static enum HttpReqestResult {
        SUCCESS,
        FAILURE,
        RETRY,
    }

    /**
     * HTTPリクエスト送信
     */
    public void sendHttpRequest() {

        // Nothing happens unless the relay request has not yet succeeded and the start-up service
        // has been reported as available.
        if (!getHttpReqested() && getStartUpServiceAvailavility()) {

            if (getCanThreadRun()) {
                Logger.i(TAG, "HTTP RequestThreadStart");
                // Cleared before start() so that a second call during this thread's life takes the
                // else branch instead of starting another thread.
                setCanThreadRun(false);
                HttpRequestThread httprequestthread = new HttpRequestThread();
                httprequestthread.start();
            } else {
                Logger.i(TAG, "Retry count resert");
                // A thread is already running, so resetting its counter gives it up to RETRY_NUM
                // more attempts.
                setRetryNum(0);
            }
        }
    }

    // 拡張URL生成
    public String createPathToRelayServer() {

        // Stays null, and null is returned, when any of the five attributes has not been set.
        String path = null;
        // If condition checks if all informations have got
        if (mLanguage != null && mDestination != null && mModelName != null
                && mVenderName != null && mSerialNumber != null) {

            // For example, language "ja", destination "japan", vendor "", model "Model X" and
            // serial "123" give "/camel/lang/ja/region/jp/brand/ER/model/Model_X/sn/123".
            String lang = convertRelayServerInfo(getLanguage());
            String dest = convertDestination(getDestination());
            String model = convertModelName(getModelName());
            String vender = convertRelayServerInfo(getVenderName());
            String sn = convertRelayServerInfo(getSerialNumber());

            path = "/" + CAMEL + "/" + LANGUAGE + "/" + lang + "/" + DESTINATION
                    + "/" + dest + "/" + VENDERNAME + "/" + vender + "/" + MODELNAME
                    + "/" + model + "/" + SERIALNUMBER + "/" + sn;
            // To check too long URL
            if ((RELAY_SERVER_SCHEME + "://" + RELAY_SERVER_HOST_NAME + path)
                    .getBytes().length > MAX_URL_LENGTH) {

                Logger.e(TAG, "ERROR : Too long URL created");

                // Each converted value is cut to its own byte limit. A 25-byte ASCII model name
                // keeps its first 19 characters, while values already within their limit are kept
                // as they are. The rebuilt path is returned without measuring the URL again.
                lang = truncateWord(lang, MAX_BYTE_LANG);
                model = truncateWord(model, MAX_BYTE_MODEL);
                vender = truncateWord(vender, MAX_BYTE_VENDER);
                dest = truncateWord(dest, MAX_BYTE_DEST);
                sn = truncateWord(sn, MAX_BYTE_SN);

                path = "/" + CAMEL + "/" + LANGUAGE + "/" + lang + "/" + DESTINATION
                        + "/" + dest + "/" + VENDERNAME + "/" + vender + "/" + MODELNAME
                        + "/" + model + "/" + SERIALNUMBER + "/" + sn;
            }
        } else {
            Logger.e(TAG, "Language = " + mLanguage + " Destination = " + mDestination + " VenderName = " + mVenderName
                    + " ModelName = " + mModelName + " SerialNumber = " + mSerialNumber);
        }
        return path;
    }

    /**
     * Truncating too long String
     *
     * @param word String to check
     * @param maxByte Maximum byte
     * @return Truncated String
     */
    private String truncateWord(String word, int maxByte) {
        String truncatedWord = word;
        // Removes one character at a time until the encoded length fits. A value made of
        // three-byte characters with maxByte 5 therefore keeps only one character, because two
        // would take 6 bytes.
        if (word.getBytes().length > maxByte) {
            // cut by characters until the bytes fit, as a character may take several bytes
            while (truncatedWord.getBytes().length > maxByte) {
                truncatedWord = truncatedWord.substring(0, truncatedWord.length() - 1);
            }
            Logger.i(TAG, "Convert" + word + " to " + truncatedWord);
        }
        return truncatedWord;
    }

    // 文字列判定
    private String convertRelayServerInfo(String info) {
        // Only the empty string is replaced with ER; any other value, including one made of
        // spaces, is returned unchanged.
        String strToRelayRerverInfo = info;
        // 文字列が空の場合は、ERに置き換える
        if ("".equals(strToRelayRerverInfo)) {
            strToRelayRerverInfo = ERROR;
            Logger.i(TAG, "Convert" + info + " to " + strToRelayRerverInfo);
        }
        return strToRelayRerverInfo;
    }

    // 仕向け変換
    private String convertDestination(String dest) {
        String strToRelayRerverInfo;
        // Known long names become their short codes; for example "europe" becomes "eu". Any other
        // value, such as "unknown", passes through convertRelayServerInfo, so only an empty
        // destination becomes ER. dest must not be null.
        if (dest.equals(DEST.DOM)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.DOM;
        } else if (dest.equals(DEST.NA)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.NA;
        } else if (dest.equals(DEST.EU)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.EU;
        } else if (dest.equals(DEST.CN)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.CN;
        } else if (dest.equals(DEST.TW)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.TW;
        } else if (dest.equals(DEST.ASIA)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.ASIA;
        } else if (dest.equals(DEST.KR)) {
            strToRelayRerverInfo = DEST_TO_RELAY_SERVER.KR;
        } else {
            strToRelayRerverInfo = convertRelayServerInfo(dest);
        }
        return strToRelayRerverInfo;
    }

    // 機種名変換
    private String convertModelName(String modelName) {
        // An empty model name becomes ER first, and only then are spaces replaced.
        String strToRelayRerverInfo = convertRelayServerInfo(modelName);
        // replace " " with "_" for the URL
        return strToRelayRerverInfo.replace(SPACE, UNDERSCORE);
    }

    /**
     * Language setter
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * Destination setter
     */
    public void setDestination(String destination) {
        mDestination = destination;
    }

    /**
     * Vender name setter
     */
    public void setVenderName(String venderName) {
        mVenderName = venderName;
    }

    /**
     * Model name setter
     */
    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    /**
     * Serial number setter
     */
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public void setStartUpServiceAvailavility(boolean ServiceAvailavility) {
        mStartUpServiceAvailavility = ServiceAvailavility;
    }

    /**
     * Passing true marks that no request thread is running.
     */
    public void setCanThreadRun(boolean threadRunning) {
        synchronized (mLockCanThreadRun) {
            mCanThreadRun = threadRunning;
        }
    }
    public void setRetryNum(int retryCount) {
        synchronized (mLockRetryNum) {
            mRetryNum = retryCount;
        }
    }
    /**
     * The read and the write take the lock separately, so the increment is not a single locked
     * step.
     */
    public void addRetryNum() {
        final int add = getRetryNum() + 1;
        setRetryNum(add);
    }

    public void setmHttpReqested(boolean httpSuccess) {
        synchronized (mLockHttpRequested) {
            mHttpReqested = httpSuccess;
        }
    }

    /**
     * Language getter
     *
     * @return language
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Destination getter
     *
     * @return destination
     */
    public String getDestination() {
        return mDestination;
    }

    /**
     * Vender name getter
     *
     * @return vender name
     */
    public String getVenderName() {
        return mVenderName;
    }

    /**
     * Model name getter
     *
     * @return model name
     */
    public String getModelName() {
        return mModelName;
    }

    /**
     * Serial number getter
     *
     * @return serial number
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Service Availability getter
     *
     * @return Service Availability
     */
    public boolean getStartUpServiceAvailavility() {
        return mStartUpServiceAvailavility;
    }

    public boolean getHttpReqested() {
        synchronized (mLockHttpRequested) {
            return mHttpReqested;
        }
    }
    public boolean getCanThreadRun() {
        synchronized (mLockCanThreadRun) {
            return mCanThreadRun;
        }
    }
    public int getRetryNum() {
        synchronized (mLockRetryNum) {
            return mRetryNum;
        }
    }
}
