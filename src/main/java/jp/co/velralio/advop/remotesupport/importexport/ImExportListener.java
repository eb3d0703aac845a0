/*
 * Defines the callbacks that ImExportManager's receiver calls for each request broadcast from the
 * import/export service, with the response types it turns into answer broadcasts. For the
 * exportable, export and importable requests, the fields of a non-null response are copied into
 * the answer. A null response is answered as "no match". For import and the two finished notices,
 * the return value is not used.
 */
package jp.co.velralio.advop.remotesupport.importexport;

/**
 * 設定インポート／エクスポートサービスからの要求を受けるリスナー.
 * <p>
 * ImExportManager に登録され、サービスからの要求ごとに呼ばれる。null を返した要求には該当なしを応答する。
 */
public interface ImExportListener {

    /**
     * Parsed from the request's "target" extra by name; the manager passes null when that extra is
     * absent.
     */
    enum ImExportTarget {
        SERVICE, USER, CC, NONE
    }

    /**
     * The manager passes UNDEFINED when the "item" extra is absent.
     */
    enum ImExportItem {
        CC, NONRESOURCE, RESOURCE, UNDEFINED
    }

    class ModuleID {
        private final String mModuleId;
        private final int mPreferenceId;

        public ModuleID(String moduleId, int preferenceId) {
            mModuleId = moduleId;
            mPreferenceId = preferenceId;
        }

        public String getStringValue() {
            // Joins the two parts with a colon, e.g. "remotesupport" and 806 give
            // "remotesupport:806".
            return mModuleId + ":" + mPreferenceId;
        }
    }

    /**
     * Has no fields; only whether it is null reaches the answer, as its "exist" extra.
     */
    class DefinitionResponse {
    }

    /**
     * When non-null, mId must be set, because the manager calls getStringValue on it to fill the
     * answer.
     */
    class ExportableResponse {
        public ModuleID mId;
        public boolean ready;
        public int numItems;
    }

    class ExportResponse {
        public ModuleID mId;
        public boolean ready;
        public int numItems;
    }

    /**
     * Has no item count; the manager answers with numItems 0.
     */
    class ImportableResponse {
        public ModuleID mId;
        public boolean ready;
    }

    class ImportResponse {
    }

    DefinitionResponse onReceiveDefinitionRequest();

    ExportableResponse onReceiveExportableRequest(ImExportTarget target, boolean isNeedSecret,
            boolean isNeedUnique, ImExportItem item);

    ExportResponse onReceiveExportRequest(ImExportTarget target, boolean isNeedSecret,
            boolean isNeedUnique, ImExportItem item);

    void onReceiveExportFinished();

    ImportableResponse onReceiveImportableRequest(boolean isNeedSecret, boolean isNeedUnique,
            ImExportItem item);

    /**
     * The manager ignores the return value; results go out through ImExportManager.sendExportItem
     * and sendImportResponse.
     */
    ImportResponse onReceiveImportRequest(String filePath, boolean isNeedSecret,
            boolean isNeedUnique, ImExportItem item);

    void onReceiveImportFinished();
}
