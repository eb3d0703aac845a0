/*
 * Shows the service settings screen for the keys in Preferences and reacts to changes. Toggling
 * availability updates the SP_OFF restriction at once and posts an availability broadcast to the
 * main thread. Changing the boot method posts a summary refresh followed by the same broadcast.
 * Posting defers that work until the listener has returned true and the preference framework has
 * saved the new value.
 */
package jp.co.velralio.advop.remotesupport;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.BannerControl;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;

public class ServiceSettingActivity extends PreferenceActivity {
    private static final String TAG = ServiceSettingActivity.class.getSimpleName();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private CheckBoxPreference mServiceAvailability;

    private ListPreference mBootMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        addPreferencesFromResource(R.xml.preferences_service);

        // Initialize CheckBoxPreference for Service availability
        mServiceAvailability = (CheckBoxPreference)
                findPreference(Preferences.SERVICE_AVAILABILITY.KEY);
        mServiceAvailability
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A CheckBoxPreference delivers a Boolean. True lifts SP_OFF and false
                        // adds it, the same mapping the application applies at startup.
                        boolean val = (Boolean) newValue;
                        Logger.i(TAG, "onPreferenceChange SERVICE_AVAILABILITY val:" + val);
                        if (val) {
                            ServiceRestriction.SP_OFF.remove();
                        } else {
                            ServiceRestriction.SP_OFF.add();
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                BannerControl.getInstance()
                                        .sendRemoteAssistAvailability();
                            }
                        });
                        // Returning true accepts the change and lets the framework persist it.
                        return true;
                    }

                });

        // Initialize ListPreference for boot method
        mBootMethod = (ListPreference) findPreference(Preferences.BOOT_METHOD.KEY);
        mBootMethod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i(TAG, "onPreferenceChange BOOT_METHOD val:" + newValue);
                // The summary is not built from newValue but re-read from the stored preference,
                // so it has to run after the change is saved.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // update ListPreference(Boot method) and show selected item value.
                        updateBootMethodSummary();
                        BannerControl.getInstance()
                            .sendRemoteAssistAvailability();
                    }
                });
                return true;
            }

        });
        // Sets the summary once for the stored value when the screen opens.
        updateBootMethodSummary();
    }

    private void updateBootMethodSummary() {
        if (mBootMethod != null) {
            // parseInt throws NumberFormatException if the stored string is not a decimal integer.
            int BootMethodValue = Integer
                    .parseInt(Preferences.BOOT_METHOD.getValue(String.class));
            switch (BootMethodValue) {
            case BannerControl.BOOT_METHOD_BANNER:
                mBootMethod.setSummary(R.string.camelr_ce_set_method_strings_val_banner);
                break;
            case BannerControl.BOOT_METHOD_ECO_KEY:
                mBootMethod.setSummary(R.string.camelr_ce_set_method_strings_val_eco);
                break;
            // Any stored number other than the banner or eco-key value closes the screen.
            default:
                finish();
                break;
            }
        }
    }
}
