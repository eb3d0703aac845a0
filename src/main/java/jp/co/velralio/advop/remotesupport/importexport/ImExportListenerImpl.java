/*
 * Answers an import/export service's requests for this app's settings. Each request is turned into
 * the list of Preferences that Preferences.getImportExportTargetList selects, and the answer is
 * null when that list is empty. Export runs DoExportResponse in the background: it writes each
 * value into its own file, lists those files in export.csv, writes export_result.csv and passes
 * both paths to ImExportManager. Import runs DoImportResponse, which reads a CSV with the same
 * column layout, loads each matching value from the file its row names, and reports through a
 * broadcast and through ImExportManager with import_result.csv. All files live in the app's files
 * directory, and MODULE_ID, set in the constructor, tags every response.
 */
package jp.co.velralio.advop.remotesupport.importexport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velralio.advop.remotesupport.common.Logger;

/**
 * Holds at most one export task and one import task. A new request of either kind cancels the
 * earlier task of that kind before starting its own.
 */
public class ImExportListenerImpl implements ImExportListener {

    private static final String TAG = ImExportListenerImpl.class.getSimpleName();
    /**
     * Static, yet assigned by each constructor call, so every instance and both inner tasks share
     * the last value read. If the manifest lookup fails, it keeps whatever it held before, which
     * is null on first use.
     */
    private static ImExportListener.ModuleID MODULE_ID;
    /**
     * Sent as the "limitSeconds" extra of the import broadcast in sendImportResponse.
     */
    private static final int LIMIT_SECONDS = 300;
    private static final String IMPORT_ITEM_RES = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";

    private Application application = null;
    private DoExportResponse mDoExportResponse = null;
    private DoImportResponse mDoImportResponse = null;

    /**
     * Reads the "moduleId" string and the "preferenceId" int from this package's manifest
     * meta-data. A failed package lookup is only logged.
     */
    public ImExportListenerImpl(Application application) {
        this.application = application;
        PackageManager pm = application.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String moduleId = info.metaData.getString("moduleId");
            int preferenceId = info.metaData.getInt("preferenceId");
            Logger.i(TAG, "[DEBUG] app_keyword: " + moduleId + ", preference_id: " + preferenceId);
            MODULE_ID = new ImExportListener.ModuleID(moduleId, preferenceId);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "cannot get AndroidManifest Info");
            e.printStackTrace();
        }
    }

    @Override
    public DefinitionResponse onReceiveDefinitionRequest() {
        return null;
    }

    @Override
    public ExportableResponse onReceiveExportableRequest(ImExportTarget target, boolean isNeedSecret,
            boolean isNeedUnique, ImExportItem item) {
        // Only the count matters here. For example, three matching preferences give ready true and
        // numItems 3, while no match returns null instead of a response with zero items.
        List<Preferences> list = Preferences.getImportExportTargetList(target, isNeedSecret, item);
        Logger.d(TAG, "onReceiveExportableRequest target:" + target + " isNeedSecret:" + isNeedSecret + " isNeedUnique:"
                + isNeedUnique + " item:" + item + " resultNum:" + list.size());
        ExportableResponse instance = null;
        if (list.size() == 0) {
            instance = null;
        } else {
            instance = new ExportableResponse();
            instance.mId = MODULE_ID;
            instance.ready = true;
            instance.numItems = list.size();
            Logger.d(TAG, "onReceiveExportableRequest End size:" + list.size());
        }
        return instance;
    }

    @Override
    public ExportResponse onReceiveExportRequest(ImExportTarget target, boolean isNeedSecret, boolean isNeedUnique,
            ImExportItem item) {
        List<Preferences> list = Preferences.getImportExportTargetList(target, isNeedSecret, item);
        Logger.d(TAG, "onReceiveExportRequest target:" + target + " isNeedSecret:" + isNeedSecret + " isNeedUnique:"
                + isNeedUnique + " item:" + item + " resultNum:" + list.size());
        ExportResponse instance = null;
        if (list.size() == 0) {
            instance = null;
        } else {
            instance = new ExportResponse();
            instance.mId = MODULE_ID;
            instance.ready = true;
            instance.numItems = list.size();
            // ready was set just above, so this branch is always taken when the list is non-empty.
            if (instance.ready) {
                if (mDoExportResponse != null) {
                    // cancel(false) does not interrupt a body that is already running. It only
                    // flags the old task, which is then replaced by the new one.
                    mDoExportResponse.cancel(false);
                }
                mDoExportResponse = new DoExportResponse(list);
                // The response returns at once, before any file is written. Completion is
                // signalled later by ImExportManager.sendExportItem inside the task.
                mDoExportResponse.execute(isNeedSecret);
            }
        }
        return instance;
    }

    @Override
    public void onReceiveExportFinished() {
        Logger.d(TAG, "onReceiveExportFinished");
    }

    @Override
    public ImportableResponse onReceiveImportableRequest(boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
        // Import checks pass a null target, so the selection depends only on the secret flag and
        // the item.
        List<Preferences> list = Preferences.getImportExportTargetList(null, isNeedSecret, item);
        Logger.d(TAG, "onReceiveImportableRequest isNeedSecret:" + isNeedSecret + " isNeedUnique:" + isNeedUnique
                + " item:" + item + " resultNum:" + list.size());
        ImportableResponse instance = null;
        if (list.size() != 0) {
            instance = new ImportableResponse();
            instance.mId = MODULE_ID;
            instance.ready = true;
        }
        return instance;
    }

    @Override
    public ImportResponse onReceiveImportRequest(String filePath, boolean isNeedSecret, boolean isNeedUnique,
            ImExportItem item) {
        List<Preferences> list = Preferences.getImportExportTargetList(null, isNeedSecret, item);
        Logger.d(TAG, "onReceiveImportRequest isNeedSecret:" + isNeedSecret + " isNeedUnique:" + isNeedUnique
                + " item:" + item + " resultNum:" + list.size());
        if (list.size() != 0) {
            if (mDoImportResponse != null) {
                mDoImportResponse.cancel(false);
            }
            mDoImportResponse = new DoImportResponse(list);
            mDoImportResponse.execute(filePath);
        }
        // Always null. The import result reaches the service asynchronously through the broadcast
        // and ImExportManager.sendImportResponse in DoImportResponse.
        return null;
    }

    @Override
    public void onReceiveImportFinished() {
        Logger.d(TAG, "onReceiveImportFinished");
    }

    private class DoImportResponse extends AsyncTask<String, Void, Integer> {
        private static final String IMPORT_RESULT_FILE_NAME = "import_result.csv";
        /**
         * Splits only on commas that have an even number of quotes after them up to the end of the
         * line, that is, commas outside quoted fields.
         */
        private static final String REGEX_CSV_COMMA = ",(?=(([^\"]*\"){2})*[^\"]*$)";
        private static final String REGEX_SURROUND_DOUBLEQUATATION = "^\"|\"$";
        private static final String REGEX_DOUBLEQUOATATION = "\"\"";

        private List<Preferences> mTargetPrefs;

        public DoImportResponse(List<Preferences> list) {
            mTargetPrefs = list;
        }

        @Override
        protected Integer doInBackground(String... params) {
            BufferedReader reader = null;
            FileOutputStream os = null;
            String path = application.getFilesDir().getPath() + "/";
            // Keyed by preference, so if two rows carry the same id, the later row overwrites the
            // earlier one.
            Map<Preferences, String[]> prefMap = new HashMap<Preferences, String[]>();
            List<ImExportResult> resultList = new ArrayList<ImExportResult>();

            try {
                reader =
                        new BufferedReader(new InputStreamReader(new FileInputStream(params[0]), "UTF-8"));
                // Opening this stream empties any earlier import_result.csv. Nothing is written
                // through it; the file is filled later by createImExportResultFile.
                os = application.openFileOutput(IMPORT_RESULT_FILE_NAME,
                        Context.MODE_WORLD_READABLE);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] token = splitLineWithComma(line);
                    int prefid = 0;
                    try {
                        // A first column that is not a number leaves prefid at 0.
                        prefid = Integer.parseInt(token[0]);
                    } catch (NumberFormatException e) {
                        // do nothing
                    }
                    Preferences target = Preferences.fromPreferenceId(prefid);
                    // Rows whose preference was not requested are skipped, even when their id
                    // parses.
                    if (mTargetPrefs.contains(target)) {
                        Logger.i(TAG, "DoImportResponse line:" + line);
                        prefMap.put(target, token);
                    }
                }
                // The broadcast carries the number of matched rows before any value is applied.
                sendImportResponse(prefMap.size());

                for (Map.Entry<Preferences, String[]> e : prefMap.entrySet()) {
                    Preferences pref = e.getKey();
                    String[] token = e.getValue();

                    // データをセット
                    String newData = getStringBinaryData(token[5]);
                    pref.setValueAsString(newData);
                    // Every applied row is recorded with result code 0.
                    ImExportResult result = new ImExportResult(pref.impExpInfo.preferenceId, 0, token[4]);
                    resultList.add(result);
                }
                os.close();
                reader.close();
            } catch (FileNotFoundException e) {
                Logger.e(TAG, e);
            } catch (IOException e) {
                Logger.e(TAG, e);
            } catch (Exception e) {
                Logger.e(TAG, e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            // the result file and the response name only the items that were set, so a failed
            // import reports what it did
            try {
                createImExportResultFile(application.getFilesDir(), IMPORT_RESULT_FILE_NAME, resultList);
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
            // Sent even when reading failed part way. The count is the number of rows actually
            // applied, which can be 0.
            ImExportManager.sendImportResponse(application, MODULE_ID, path + IMPORT_RESULT_FILE_NAME,
                    resultList.size());
            return 0;
        }

        /**
         * Example: the line "5","a,b","x""y" becomes 5, a,b and x"y. Surrounding quotes are
         * removed and doubled quotes collapse to one. Returns null if splitting throws.
         */
        private String[] splitLineWithComma(String line) {
            String[] ret = null;
            try {
                // A limit of -1 keeps trailing empty fields, so a line ending in a comma still
                // yields its last, empty column.
                String[] disassemble = Pattern.compile(REGEX_CSV_COMMA).split(line, -1);
                ret = new String[disassemble.length];
                int i = 0;
                for (String str : disassemble) {
                    str = str.trim();
                    Pattern pattern = Pattern.compile(REGEX_SURROUND_DOUBLEQUATATION);
                    Matcher matcher = pattern.matcher(str);
                    str = matcher.replaceAll("");

                    pattern = Pattern.compile(REGEX_DOUBLEQUOATATION);
                    matcher = pattern.matcher(str);
                    str = matcher.replaceAll("\"");
                    ret[i] = str;
                    i++;
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            return ret;
        }

        /**
         * Reads the whole file one char at a time as UTF-8. Returns null for a null or empty path,
         * for a missing file or for a failed read.
         */
        private String getStringBinaryData(String path) {
            String res = null;
            if (path == null || path.length() == 0) {
                return res;
            }

            BufferedReader input = null;
            try {
                File file = new File(path);
                input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                StringBuffer sb = new StringBuffer();
                int n = -1;

                while ((n = input.read()) != -1) {
                    sb.append((char) n);
                }
                res = sb.toString();
                input.close();
            } catch (FileNotFoundException e) {
                Logger.e(TAG, e);
            } catch (IOException e) {
                Logger.e(TAG, e);
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e1) {
                    }
                }
            }

            return res;
        }

        /**
         * Broadcasts IMPORT_ITEM_RES with the module id string, the time limit and the matched-row
         * count.
         */
        private void sendImportResponse(int successCount) {
            Intent resIntent = new Intent(IMPORT_ITEM_RES);
            resIntent.putExtra("mIdList", MODULE_ID.getStringValue());
            resIntent.putExtra("limitSeconds", LIMIT_SECONDS);
            resIntent.putExtra("totalNum", successCount);

            application.sendBroadcast(resIntent);
            Logger.d(TAG, resIntent.toString());
            Logger.d(TAG, resIntent.getExtras().toString());
        }
    }

    /**
     * One row of a result CSV: the preference id, a result code and the key.
     */
    private static class ImExportResult {
        int id;
        int result;
        String key;

        ImExportResult(int id, int result, String key) {
            this.id = id;
            this.result = result;
            this.key = key;
        }
    }

    private class DoExportResponse extends AsyncTask<Boolean, Void, Integer> {

        private static final String EXPORT_FILE_NAME = "export.csv";
        private static final String EXPORT_RESULT_FILE_NAME = "export_result.csv";

        private final List<Preferences> mTargetPrefs;

        /**
         * Leaves the list null; doInBackground would fail on it at the size() call.
         */
        @SuppressWarnings("unused")
        private DoExportResponse() {
            mTargetPrefs = null;
        }

        public DoExportResponse(List<Preferences> list) {
            mTargetPrefs = list;
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            FileOutputStream os = null;
            String path = application.getFilesDir().getPath() + "/";
            Logger.d(TAG, "DoExportResponse path:" + path + " list:" + mTargetPrefs.size());

            try {
                os = application.openFileOutput(EXPORT_FILE_NAME,
                        Context.MODE_WORLD_READABLE);
                List<ImExportResult> resultList = new ArrayList<ImExportResult>();

                for (Preferences p : mTargetPrefs) {
                    // The key serves both as the CSV key column and as the name of the value file.
                    String keyStr = p.KEY;
                    String fileStr = p.KEY;
                    String data = p.getValueAsString();
                    // secret values are not written to the log
                    Logger.d(TAG, "export p:" + p + " data:" + (p.impExpInfo.isSecret ? "***" : data));

                    // Writes the value to a file named after the key in the files directory; a
                    // null value writes no file.
                    createBinalyData(fileStr, data);
                    ImExportResult result =
                            writeOutPutStream(
                                    p.impExpInfo.preferenceId,
                                    (p.impExpInfo.itemType == ImExportListener.ImExportItem.NONRESOURCE) ? "1" : "0",
                                    keyStr, path + fileStr, p.impExpInfo.isSecret, os);
                    resultList.add(result);
                }
                // Closed only on success; if an exception is thrown, the result file is not
                // written and sendExportItem is not called.
                os.close();

                createImExportResultFile(application.getFilesDir(), EXPORT_RESULT_FILE_NAME, resultList);

                ImExportManager.sendExportItem(application, MODULE_ID, path + EXPORT_FILE_NAME, path
                        + EXPORT_RESULT_FILE_NAME);
            } catch (FileNotFoundException e) {
                Logger.e(TAG, e);
            } catch (IOException e) {
                Logger.e(TAG, e);
            }

            return 0;
        }

        /**
         * Appends one CRLF-terminated quoted row to export.csv in the order id, secret flag,
         * constant "0", binary flag, key, value. For id 12, not secret and a resource item, it
         * writes "12","0","0","0","KEY","<filesDir>/KEY". Here the value is the file path, not the
         * data.
         */
        private ImExportResult writeOutPutStream(int id, String binaly, String key, String value, Boolean isSecret, FileOutputStream out) {
            StringBuffer sb = new StringBuffer();
            if (value == null) {
                value = "";
            }

            sb.append("\"" + Integer.toString(id) + "\",");
            if (isSecret) {
                sb.append("\"1\",");
            } else {
                sb.append("\"0\",");
            }
            sb.append("\"0\",");
            sb.append("\"" + binaly + "\",");
            sb.append("\"" + key + "\",");
            sb.append("\"" + value + "\"\r\n");
            try {
                out.write(sb.toString().getBytes("UTF-8"));
            } catch (IOException e) {
                Logger.e(TAG, e);
            }

            // The result code is 0 even when the write failed and was only logged.
            return new ImExportResult(id, 0, key);
        }

        /**
         * Stores one value as UTF-8 bytes. On a null value it returns early, leaving any earlier
         * file of that name as it was.
         */
        private void createBinalyData(String fileName, String value) {
            if (value == null) {
                return;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream =
                        application.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                byte[] bytes = value.getBytes("UTF-8");
                outputStream.write(bytes);
                outputStream.close();
            } catch (FileNotFoundException e) {
                Logger.e(TAG, e);
            } catch (IOException e) {
                Logger.e(TAG, e);
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Rewrites fileName in the app's files directory with one row per result. An empty list
     * produces an empty file. IOExceptions propagate to the caller after the writer is closed.
     */
    private void createImExportResultFile(File fileDir, String fileName, List<ImExportResult> resultList)
            throws IOException {

        // the import/export service reads the files by their paths; no other app writes them
        final int MODE = Context.MODE_WORLD_READABLE;

        BufferedWriter bw = null;

        try {
            // The outcome is only logged, because openFileOutput writes into the app's own files
            // directory regardless of fileDir.
            if (!fileDir.exists()) {
                if (fileDir.mkdirs()) {
                    Logger.d(TAG, "fileDir created.");
                } else {
                    Logger.d(TAG, "fileDir create is failed.");
                }
            } else {
                Logger.d(TAG, "fileDir is already exists.");
            }

            bw = new BufferedWriter(new OutputStreamWriter(application.openFileOutput(fileName,
                    MODE), "UTF-8"));
            StringBuffer sb = new StringBuffer();

            for (ImExportResult result : resultList) {
                // The buffer is reused, so it must be cleared before each row.
                sb.setLength(0);
                sb.append("\"").append(result.id).append("\",");
                sb.append("\"").append(result.result).append("\",");
                sb.append("\"").append(result.key).append("\"");
                bw.write(sb.toString());
                // newLine uses the system line separator, unlike the explicit CRLF written to
                // export.csv.
                bw.newLine();
            }
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
    }
}
