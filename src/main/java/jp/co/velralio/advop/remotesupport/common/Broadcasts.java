/*
 * Collects the Intent action strings this program broadcasts or listens for, with one nested
 * interface per action. Each interface holds ACTION plus the extra keys and values that go with
 * it. Every field is implicitly public static final and a compile-time constant, so callers
 * compile the value in and must be rebuilt when one changes. Ask and result pairs repeat the same
 * keys and values, and those must stay equal.
 */
package jp.co.velralio.advop.remotesupport.common;

public interface Broadcasts {

    /*
     IntentのAction定義。
     本クラス内の各インタフェースにAction ，Action に関連するExtraKey,VAL_**   を定義する
     */
    public interface DEBUG_EXECUTE_COMMAND {
        /**
         * Actions use several package prefixes (remotesupport, legacyappmanager, legacy, auth,
         * monitorservice). The full string, not just its suffix, must match what the other side
         * registers for.
         */
        String ACTION = "jp.co.velralio.advop.remotesupport.DEBUG_EXECUTE_COMMAND";

        /**
         * Only this debug action defines an extra key; the other two debug actions carry none.
         */
        String KEY_COMMAND = "command";
    }

    public interface DEBUG_BOOT_LEGACYUI {
        String ACTION = "jp.co.velralio.advop.remotesupport.DEBUG_BOOT_LEGACYUI";
    }

    public interface DEBUG_SP_MODE_INFO {
        String ACTION = "jp.co.velralio.advop.remotesupport.DEBUG_SP_MODE_INFO";
    }

    /**
     * LegacyUI Activity起動Broadcast
     */
    public interface ACTION_START_ACTIVITY {
    	String ACTION = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
    	/**
    	 * Unlike the short keys elsewhere in this interface set, this extra key is fully
    	 * qualified, so it must be copied exactly.
    	 */
    	String KEY_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";
    }
    
    public interface DISP_USER_TOOL_INFO{
        String ACTION = "jp.co.velralio.advop.legacy.DISP_USER_TOOL_INFO";

        /**
         * KEY_DISP takes the string "on" or "off". DISP_STOP_INFO and DISP_SP_INFO reuse the same
         * key and values, so only the action tells the three apart.
         */
        String KEY_DISP = "disp";
        String VAL_DISP_ON = "on";
        String VAL_DISP_OFF = "off";
    }
    
    public interface DISP_STOP_INFO {
        String ACTION = "jp.co.velralio.advop.legacy.DISP_STOP_INFO";
        String KEY_DISP = "disp";
        String VAL_DISP_ON = "on";
        String VAL_DISP_OFF = "off";
    }
    
    public interface DISP_SP_INFO {
        String ACTION = "jp.co.velralio.advop.legacy.DISP_SP_INFO";

        String KEY_DISP = "disp";
        String VAL_DISP_ON = "on";
        String VAL_DISP_OFF = "off";
    }
    
    public interface CHANGE_SP_MODE_ACTION {
        String ACTION = "jp.co.velralio.advop.legacy.CHANGE_SP_MODE_ACTION";

        /**
         * KEY_KIND carries an int (0 or 1), unlike the string-valued DISP keys.
         */
        String KEY_KIND = "kind";
        int VAL_KIND_SERVICE = 0;
        int VAL_KIND_DESIGNER = 1;
    }

    /**
     * SP mode information changed broadcast.
     */
    public interface SP_MODE_INFO_CHANGED {
        String ACTION = "jp.co.velralio.advop.auth.SP_MODE_INFO_CHANGED";
    }

    /**
     * GET SP mode information
     */
    public interface GET_SP_MODE_INFO {
        String ACTION = "jp.co.velralio.advop.auth.GET_SP_MODE_INFO";

        String KEY_PROTECTED = "sp_mode_protect";
        String KEY_CODE_SERVICE = "keycode_set_service";
        String KEY_CODE_DESIGNER = "keycode_set_designer";
        String KEY_IS_INIT= "init";

        /**
         * Only KEY_PROTECTED has value constants, 0x00 and 0x01; the two KEY_CODE keys and
         * KEY_IS_INIT have none here.
         */
        int VAL_PROTECTED_NOT_PROTECTED = 0x00;
        int VAL_PROTECTED_PROTECTED = 0x01;
    }

    /**
     * Login Logout SP mode
     */
    public interface SP_MODE_LOGIN {
        String ACTION = "jp.co.velralio.advop.auth.SP_MODE_LOGIN";

        String KEY_KEYCODE = "key_code";
    }

    public interface SP_MODE_LOGIN_RESULT {
        String ACTION = "jp.co.velralio.advop.auth.SP_MODE_LOGIN_RESULT";
        /**
         * SP_MODE_LOGIN_RESULT and SP_MODE_LOGOUT_RESULT both use the extra "result". A receiver
         * listening for either must check the action to know which operation the result belongs
         * to.
         */
        String KEY_RESULT = "result";
    }

    /**
     * Asks for the SP-mode setting; the answer is CHANGE_SP_MODE_ACTION.
     */
    public interface GET_SP_MODE_SETTING {
        String ACTION = "jp.co.velralio.advop.legacy.GET_SP_MODE_SETTING";
    }

    /**
     * Asks for the SP-mode login state; the answer is SP_MODE_LOGIN_RESULT or
     * SP_MODE_LOGOUT_RESULT.
     */
    public interface GET_SP_MODE_STATE {
        String ACTION = "jp.co.velralio.advop.auth.GET_SP_MODE_STATE";
    }

    public interface SP_MODE_LOGOUT {
        String ACTION = "jp.co.velralio.advop.auth.SP_MODE_LOGOUT";
    }

    public interface SP_MODE_LOGOUT_RESULT {
        String ACTION = "jp.co.velralio.advop.auth.SP_MODE_LOGOUT_RESULT";

        String KEY_RESULT = "result";
    }

    /**
     * アプリケーションマネージャからのパネルON/OFF/SLEEP問い合わせ(Register)
     */
    public interface PANEL_STATE_ASK {
        String ACTION = "jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK";

        /**
         * The constant's name and value are the same string, spelled as shown. Extras are looked
         * up by exact key, so the spelling must not change.
         */
        String RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
        String KEY_PANEL_STATE = "PANEL_STATE";

        /**
         * PANEL_STATE_RESULT defines the same values 0, 1 and 2. Changing one set without the
         * other would make replies misread.
         */
        int VAL_PANEL_STATE_ON = 0;
        int VAL_PANEL_STATE_OFF = 1;
        int VAL_PANEL_STATE_SLEEP = 2;
    }
    /**
     * アプリケーションマネージャからのパネルON/OFF/SLEEP問い合わせ(Send)の回答
     */
    public interface PANEL_STATE_RESULT {
        String ACTION = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";

        String KEY_PANEL_STATE = "PANEL_STATE";

        int VAL_PANEL_STATE_ON = 0;
        int VAL_PANEL_STATE_OFF = 1;
        int VAL_PANEL_STATE_SLEEP = 2;
    }

    /**
     * アプリケーションマネージャからの省エネ問い合わせ(Register)
     */
    public interface POWER_MODE_ASK {
        String ACTION = "jp.co.velralio.advop.monitorservice.POWER_MODE_ASK";

        String RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
        String KEY_POWER_MODE = "POWER_MODE";

        /**
         * These values are 0, 3, 4 and 5, with no 1 or 2, and they are not declared in numeric
         * order. Compare against the constants rather than treating the value as an index or
         * range.
         */
        int VAL_POWER_MODE_READY = 0;
        int VAL_POWER_MODE_ENGINE_OFF = 4;
        int VAL_POWER_MODE_SILENT = 3;
        int VAL_POWER_MODE_CTL_STR = 5;
    }
    /**
     * アプリケーションマネージャからの省エネ問い合わせ(Send)の回答
     */
    public interface POWER_MODE_RESULT {
        String ACTION = "jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT";
        String KEY_POWER_MODE = "POWER_MODE";

        int VAL_POWER_MODE_READY = 0;
        int VAL_POWER_MODE_ENGINE_OFF = 4;
        int VAL_POWER_MODE_SILENT = 3;
        int VAL_POWER_MODE_CTL_STR = 5;
    }

    /**
     * アプリケーションマネージャ起動時のオフライン問い合わせ(Register)
     */
    public interface APPLI_OFFLINE_ASK {
        String ACTION = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK";

        String RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
        String KEY_MODE = "MODE";

        int VAL_MODE_ONLINE = 0;
        int VAL_MODE_OFFLINE = 1;
        int VAL_MODE_OFFLINE_LIMITED = 2;
        int VAL_MODE_OFFLINE_REBOOT = 3;
    }
    /**
     * アプリケーションマネージャ起動時のオフライン問い合わせ(Register)の回答
     */
    public interface APPLI_OFFLINE_RESULT {
        String ACTION = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
        String KEY_MODE = "MODE";

        int VAL_MODE_ONLINE = 0;
        int VAL_MODE_OFFLINE = 1;
        int VAL_MODE_OFFLINE_LIMITED = 2;
        int VAL_MODE_OFFLINE_REBOOT = 3;
    }

    /**
     * 再起動/復帰パラメータ保存指示(Register,Send)
     */
    public interface SUPPRESS_ASK {
        String ACTION = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
        String KEY_ID = "ID";

        /**
         * IDs are 1 and 4, not consecutive, so compare against the constants.
         */
        int VAL_ID_SUPPRESS_REBOOT = 1;
        int VAL_ID_SUPPRESS_STOP = 4;
    }

    /**
     * 省電力停止の回答(Send)
     */
    public interface ADVOP_SHUTDOWN_READY {
        String ACTION = "jp.co.velralio.advop.monitorservice.ADVOP_SHUTDOWN_READY";
        /**
         * KEY_ANS has no matching VAL constants in this interface.
         */
        String KEY_ANS = "ANS";
    }

    public interface PANEL_WAKEUP {
        /**
         * PANEL_WAKEUP and PANEL_WAKEUP_G2 share the suffix PANEL_WAKEUP_INFO but differ in
         * prefix. They are two separate actions, and a filter must list both to receive both.
         */
        String ACTION = "jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO";
    }

    public interface PANEL_WAKEUP_G2 {
        String ACTION = "jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO";
    }
}
