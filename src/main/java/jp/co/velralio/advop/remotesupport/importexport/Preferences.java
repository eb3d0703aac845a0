/*
 * Defines a fixed set of app settings, each tying a SharedPreferences key to a value type,
 * import/export metadata and a default value. Each constant gets the default shared preferences
 * from the application context when it is built, and writes its default if the key is absent, so
 * the application context must exist before this enum is first used. Typed getters and setters
 * check the requested class against the declared one. The string forms format and parse values for
 * import/export. Static helpers pick constants by target, item type and secrecy, or find one by
 * its numeric preference id.
 */
package jp.co.velralio.advop.remotesupport.importexport;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.remotesupport.RemoteSupportApplication;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.BannerControl;

public enum Preferences {
    SERVICE_AVAILABILITY("remotesupport_service_availability", Boolean.class,
            new ImportExportInfo(ImExportListener.ImExportTarget.SERVICE, false,
                    ImExportListener.ImExportItem.NONRESOURCE, 80600001), false),
    BOOT_METHOD("remotesupport_boot_method", String.class,
            new ImportExportInfo(ImExportListener.ImExportTarget.SERVICE, false,
                    ImExportListener.ImExportItem.NONRESOURCE, 80600002), String.valueOf(BannerControl.BOOT_METHOD_UNKNOWN)),
    DEST("remoteoperation_destination", String.class,
            new ImportExportInfo(ImExportListener.ImExportTarget.NONE, false,
                    ImExportListener.ImExportItem.UNDEFINED, 80600003), "unknown");

    /**
     * The constant's name is appended, giving tags such as "Preferences:DEST", so log lines show
     * which setting was touched.
     */
    private final String TAG = Preferences.class.getSimpleName() + ":" + this;
    public final String KEY;
    public final Class<?> clazz;
    public final ImportExportInfo impExpInfo;
    public final Object defaultValue;
    public final SharedPreferences pref;

    Preferences(String key, Class<?> clazz, ImportExportInfo impExpInfo, Object defaultValue) {
        this.KEY = key;
        this.clazz = clazz;
        this.impExpInfo = impExpInfo;
        this.defaultValue = defaultValue;
        // Every constant reads and writes the same default preferences file, so keys must differ
        // between constants.
        pref = PreferenceManager.getDefaultSharedPreferences(RemoteSupportApplication
                .getContext());
        // Set the default value when it is not set.
        if (!pref.contains(key) && null != defaultValue) {
            // This call runs inside the constructor, so it depends on KEY, clazz and pref being
            // assigned above it. Moving the pref assignment below this block would leave setValue
            // writing through a null pref.
            if (clazz == Boolean.class) setValue(Boolean.class, (Boolean) defaultValue);
            else if (clazz == Integer.class) setValue(Integer.class, (Integer) defaultValue);
            else if (clazz == String.class) setValue(String.class, (String) defaultValue);
        }
    }

    /**
     * The requested class must equal the declared class exactly, or InvalidParameterException is
     * thrown. For example, BOOT_METHOD.getValue(String.class) returns the stored string, or the
     * default when the key is missing. The finally block logs even when the call throws, and then
     * shows null.
     */
    public <T> T getValue(Class<T> cls) {
        T ret = null;
        try {
            if (cls.equals(clazz)) {
                if (clazz == Boolean.class) {
                    ret = (T) (Boolean) pref.getBoolean(KEY, (Boolean) defaultValue);
                } else if (clazz == Integer.class) {
                    ret = (T) (Integer) pref.getInt(KEY, (Integer) defaultValue);
                } else if (clazz == String.class) {
                    ret = (T) pref.getString(KEY, (String) defaultValue);
                } else {
                    // Unexpected class type. Illegal implementation.
                    throw new InvalidParameterException();
                }
            } else {
                // Unexpected class type. Illegal implementation.
                throw new InvalidParameterException();
            }
        } finally {
            Logger.i(TAG, "getValue ret:" + ret);
        }
        return ret;
    }

    /**
     * The same exact-class check as getValue applies. commit() writes synchronously, so a
     * following read sees the new value.
     */
    public <T> void setValue(Class<T> cls, T value) {
        Logger.i(TAG, "setValue val:" + value);
        if (cls.equals(clazz)) {
            if (clazz == Boolean.class) {
                pref.edit().putBoolean(KEY, (Boolean) value).commit();
            } else if (clazz == Integer.class) {
                pref.edit().putInt(KEY, (Integer) value).commit();
            } else if (clazz == String.class) {
                pref.edit().putString(KEY, (String) value).commit();
            } else {
                // Unexpected class type. Illegal implementation.
                throw new InvalidParameterException();
            }
        } else {
            // Unexpected class type. Illegal implementation.
            throw new InvalidParameterException();
        }
    }

    /**
     * Boolean and Integer values are turned into text with String.valueOf, while String values are
     * returned as stored. This gives one textual form for export whatever the type.
     */
    public String getValueAsString() {
        String ret = null;
        try {
            if (clazz == Boolean.class) {
                boolean value = pref.getBoolean(KEY, (Boolean) defaultValue);
                ret = String.valueOf(value);
                return ret;
            } else if (clazz == Integer.class) {
                int value = pref.getInt(KEY, (Integer) defaultValue);
                ret = String.valueOf(value);
                return ret;
            } else if (clazz == String.class) {
                return pref.getString(KEY, (String) defaultValue);
            } else {
                // Unexpected class type. Illegal implementation.
                throw new InvalidParameterException();
            }
        } finally {
            Logger.i(TAG, "getValueAsString clazz:" + clazz.getSimpleName() + " ret:" + ret);
        }
    }

    /**
     * Boolean.parseBoolean gives false for any text other than "true" in any case, so "yes" stores
     * false for SERVICE_AVAILABILITY. Integer.parseInt throws NumberFormatException on non-numeric
     * text before anything is written.
     */
    public void setValueAsString(String value) {
        Logger.i(TAG, "setValueAsString val:"+ value + " clazz:" +clazz.getSimpleName());
        if (clazz == Boolean.class) {
            boolean setValue = Boolean.parseBoolean(value);
            pref.edit().putBoolean(KEY, setValue).commit();
        } else if (clazz == Integer.class) {
            int setValue = Integer.parseInt(value);
            pref.edit().putInt(KEY, setValue).commit();
        } else if (clazz == String.class) {
            pref.edit().putString(KEY, value).commit();
        } else {
            // Unexpected class type. Illegal implementation.
            throw new InvalidParameterException();
        }
    }

    /**
     * Holds the import/export metadata for one setting: its target group, whether it is secret,
     * its item kind, and a numeric id that fromPreferenceId looks up.
     */
    public static class ImportExportInfo {
        public final ImExportListener.ImExportTarget target;
        public final boolean isSecret;
        public final ImExportListener.ImExportItem itemType;
        public final int preferenceId;

        ImportExportInfo(ImExportListener.ImExportTarget target, boolean isSecret,
                ImExportListener.ImExportItem itemType, int preferenceId) {
            this.target = target;
            this.isSecret = isSecret;
            this.itemType = itemType;
            this.preferenceId = preferenceId;
        }
    }

    /**
     * A target of null, or one outside SERVICE/USER/CC (such as NONE), matches every constant.
     * SERVICE, USER and CC need an exact match. An itemType of CC, NONRESOURCE or RESOURCE needs
     * an exact match, while other values such as UNDEFINED match all. Secret entries are added
     * only when isNeedSecreat is true. Example: (SERVICE, false, NONRESOURCE) returns
     * SERVICE_AVAILABILITY and BOOT_METHOD. DEST fails the SERVICE check because its target is
     * NONE.
     */
    public static List<Preferences> getImportExportTargetList(ImExportListener.ImExportTarget target,
            boolean isNeedSecreat, ImExportListener.ImExportItem itemType) {
        List<Preferences> list = new ArrayList<Preferences>();
        for (Preferences pref : Preferences.values()) {
            if (null != pref.impExpInfo) {
                if (null != target) {
                    switch (target) {
                        case SERVICE:
                        case USER:
                        case CC:
                            if (target != pref.impExpInfo.target) {
                                continue;
                            }
                    }
                }
                switch (itemType) {
                    case CC:
                    case NONRESOURCE:
                    case RESOURCE:
                        if (itemType != pref.impExpInfo.itemType) {
                            continue;
                        }
                }
                if (isNeedSecreat || !pref.impExpInfo.isSecret) {
                    list.add(pref);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first constant whose id matches, or null when none does. For example, 80600003
     * gives DEST.
     */
    public static Preferences fromPreferenceId(int preferenceId) {
        for (Preferences pref : Preferences.values()) {
            if (null != pref.impExpInfo
                    && pref.impExpInfo.preferenceId == preferenceId) {
                return pref;
            }
        }

        return null;
    }
}
