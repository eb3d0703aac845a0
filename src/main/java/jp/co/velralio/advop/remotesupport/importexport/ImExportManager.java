/*
 * Bridges the settings import/export service and the one registered listener.
 * ImExportRequestReceiver parses each request broadcast's extras, dispatches on the action to the
 * matching listener method and, for the definition, exportable, export and importable requests,
 * broadcasts an answer whose action is the request's plus "_ANS". Import and the finished notices
 * get no answer here. The listener reports their results later through the two static send
 * methods. The nested interfaces hold the action names and extra keys on both sides.
 */
package jp.co.velralio.advop.remotesupport.importexport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.importexport.ImExportListener.ImExportItem;
import jp.co.velralio.advop.remotesupport.importexport.ImExportListener.ImExportTarget;
import jp.co.velralio.advop.remotesupport.importexport.ImExportListener.ModuleID;

/**
 * 設定インポート／エクスポートサービスとの仲介.
 * <p>
 * サービスからの要求ブロードキャストを登録されたリスナーへ渡し、その応答をブロードキャストで返す。
 */
public class ImExportManager {
    private static final String TAG = ImExportManager.class.getSimpleName();

    /**
     * Shared by every receiver instance; while null, requests are dropped without any answer.
     */
    private static ImExportListener sListener = null;

    /**
     * Replaces any earlier listener; passing null stops all answers.
     */
    public static void setEventListener(ImExportListener listener) {
        sListener = listener;
    }

    /**
     * エクスポートしたファイルをサービスへ通知する
     */
    public static void sendExportItem(Context context, ModuleID mId, String exportFile,
            String resultFile) {
        // mId must be non-null, since its string form is always put in the extras.
        Intent intent = new Intent(EXPORT_ITEM_RES.ACTION);
        intent.putExtra(EXPORT_ITEM_RES.KEY_MODULE_ID, mId.getStringValue());
        intent.putExtra(EXPORT_ITEM_RES.KEY_EXPORT_FILE, exportFile);
        intent.putExtra(EXPORT_ITEM_RES.KEY_RESULT_FILE, resultFile);
        Logger.d(TAG, "sendExportItem " + intent.getExtras());
        context.sendBroadcast(intent);
    }

    /**
     * インポート結果をサービスへ通知する
     */
    public static void sendImportResponse(Context context, ModuleID mId, String resultFile,
            int count) {
        Intent intent = new Intent(IMPORT_RES.ACTION);
        intent.putExtra(IMPORT_RES.KEY_MODULE_ID, mId.getStringValue());
        intent.putExtra(IMPORT_RES.KEY_RESULT_FILE, resultFile);
        intent.putExtra(IMPORT_RES.KEY_COUNT, count);
        Logger.d(TAG, "sendImportResponse " + intent.getExtras());
        context.sendBroadcast(intent);
    }

    public static class ImExportRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read once into a local, so a setEventListener call during this request cannot swap
            // the listener halfway through.
            ImExportListener l = sListener;
            Logger.i(TAG, "onReceive " + action + " " + intent.getExtras());
            // No listener means no broadcast at all, unlike a null response, which is answered
            // with exist false.
            if (l == null) {
                return;
            }
            // An absent extra leaves null; an unknown name makes valueOf throw
            // IllegalArgumentException, and no answer is sent.
            ImExportTarget target = null;
            if (intent.getStringExtra(REQUEST.KEY_TARGET) != null) {
                target = ImExportTarget.valueOf(intent.getStringExtra(REQUEST.KEY_TARGET));
            }
            ImExportItem item = ImExportItem.UNDEFINED;
            if (intent.getStringExtra(REQUEST.KEY_ITEM) != null) {
                item = ImExportItem.valueOf(intent.getStringExtra(REQUEST.KEY_ITEM));
            }
            // Missing flags default to false.
            boolean secret = intent.getBooleanExtra(REQUEST.KEY_SECRET, false);
            boolean unique = intent.getBooleanExtra(REQUEST.KEY_UNIQUE, false);

            // For example, an EXPORTABLE_REQ request is answered on EXPORTABLE_REQ_ANS.
            Intent answer = new Intent(action + ANSWER.SUFFIX);
            Object response;
            if (REQUEST.DEFINITION.equals(action)) {
                response = l.onReceiveDefinitionRequest();
            } else if (REQUEST.EXPORTABLE.equals(action)) {
                ImExportListener.ExportableResponse r =
                        l.onReceiveExportableRequest(target, secret, unique, item);
                if (r != null) {
                    putAnswer(answer, r.mId, r.ready, r.numItems);
                }
                response = r;
            } else if (REQUEST.EXPORT.equals(action)) {
                ImExportListener.ExportResponse r =
                        l.onReceiveExportRequest(target, secret, unique, item);
                if (r != null) {
                    putAnswer(answer, r.mId, r.ready, r.numItems);
                }
                response = r;
            } else if (REQUEST.IMPORTABLE.equals(action)) {
                ImExportListener.ImportableResponse r =
                        l.onReceiveImportableRequest(secret, unique, item);
                if (r != null) {
                    putAnswer(answer, r.mId, r.ready, 0);
                }
                response = r;
            } else if (REQUEST.IMPORT.equals(action)) {
                // 応答は IMPORT_ITEM_RES と IMPORT_RES でリスナーが返す
                l.onReceiveImportRequest(intent.getStringExtra(REQUEST.KEY_FILE_PATH),
                        secret, unique, item);
                return;
            } else if (REQUEST.EXPORT_FINISHED.equals(action)) {
                l.onReceiveExportFinished();
                return;
            } else if (REQUEST.IMPORT_FINISHED.equals(action)) {
                l.onReceiveImportFinished();
                return;
            } else {
                return;
            }
            // exist is true only if the listener returned a response; with false, no module id,
            // ready or numItems extras are put.
            answer.putExtra(ANSWER.KEY_EXIST, response != null);
            context.sendBroadcast(answer);
        }

        private static void putAnswer(Intent answer, ModuleID mId, boolean ready, int numItems) {
            answer.putExtra(ANSWER.KEY_MODULE_ID, mId.getStringValue());
            answer.putExtra(ANSWER.KEY_READY, ready);
            answer.putExtra(ANSWER.KEY_NUM_ITEMS, numItems);
        }
    }

    /**
     * サービスからの要求
     */
    public interface REQUEST {
        String PREFIX = "jp.co.velralio.advop.impexpservice.controllerneed.";
        String DEFINITION = PREFIX + "DEFINITION_REQ";
        String EXPORTABLE = PREFIX + "EXPORTABLE_REQ";
        String EXPORT = PREFIX + "EXPORT_REQ";
        String EXPORT_FINISHED = PREFIX + "EXPORT_FINISHED";
        String IMPORTABLE = PREFIX + "IMPORTABLE_REQ";
        String IMPORT = PREFIX + "IMPORT_REQ";
        String IMPORT_FINISHED = PREFIX + "IMPORT_FINISHED";

        /** ImExportTarget の名前 */
        String KEY_TARGET = "target";
        String KEY_SECRET = "secret";
        String KEY_UNIQUE = "unique";
        /** ImExportItem の名前 */
        String KEY_ITEM = "item";
        String KEY_FILE_PATH = "filePath";
    }

    /**
     * 要求への応答。アクションは要求のアクションに SUFFIX を付けたもの。
     * KEY_EXIST が false の場合は該当なし。
     */
    public interface ANSWER {
        String SUFFIX = "_ANS";
        String KEY_EXIST = "exist";
        String KEY_MODULE_ID = "mId";
        String KEY_READY = "ready";
        String KEY_NUM_ITEMS = "numItems";
    }

    /**
     * エクスポートしたファイルの通知
     */
    public interface EXPORT_ITEM_RES {
        /**
         * Sent by this app although it uses the same prefix as the incoming requests.
         */
        String ACTION = REQUEST.PREFIX + "EXPORT_ITEM_RES";
        String KEY_MODULE_ID = "mId";
        String KEY_EXPORT_FILE = "exportFile";
        String KEY_RESULT_FILE = "resultFile";
    }

    /**
     * インポート結果の通知
     */
    public interface IMPORT_RES {
        String ACTION = REQUEST.PREFIX + "IMPORT_RES";
        String KEY_MODULE_ID = "mId";
        String KEY_RESULT_FILE = "resultFile";
        String KEY_COUNT = "count";
    }
}
