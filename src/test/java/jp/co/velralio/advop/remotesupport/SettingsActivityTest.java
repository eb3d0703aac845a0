/*
 * Opens the settings activity with the boot method stored as "0", then works its availability
 * checkbox and boot method list the way a user would. Each change is checked in three places: the
 * restriction state, the stored preference and the availability broadcasts. The broadcasts are
 * read in the order they were sent: enable, then the method change, then disable.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: the availability box and the boot method list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Action of the broadcast the settings screen sends on each availability or boot method
     * change.
     */
    static final String AVAILABILITY = "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY";

    /** As the list's dialog does on a choice: the listener, then the new value. */
    static void choose(ListPreference list, String value) {
        // If the listener returns false, the list keeps its old value.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    @Test
    public void settingsChangeAvailabilityAndBootMethod() {
        Preferences.BOOT_METHOD.setValue(String.class, "0");
        ServiceSettingActivity activity = Robolectric.setupActivity(ServiceSettingActivity.class);
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(Preferences.SERVICE_AVAILABILITY.KEY);
        ListPreference list = (ListPreference) activity.findPreference(Preferences.BOOT_METHOD.KEY);
        // The stored "0" is summarised as the banner method.
        assertEquals(activity.getString(R.string.camelr_ce_set_method_strings_val_banner), list.getSummary());
        // Before the first click the service counts as restricted.
        assertTrue(ServiceRestriction.isRestricted());

        // The first click checks the box: the restriction is lifted, availability is stored as
        // true, and one broadcast goes out with FUNCTION_ENABLE true.
        box.performClick(activity.getPreferenceScreen());
        idle();
        assertFalse(ServiceRestriction.isRestricted());
        assertTrue(Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class));
        assertEquals(1, sent(AVAILABILITY).size());
        assertTrue(sent(AVAILABILITY).get(0).getBooleanExtra("FUNCTION_ENABLE", false));

        choose(list, "1");
        idle();
        assertEquals(activity.getString(R.string.camelr_ce_set_method_strings_val_eco), list.getSummary());
        // The method change sends a second broadcast, with BOOT_METHOD 1.
        assertEquals(1, sent(AVAILABILITY).get(1).getIntExtra("BOOT_METHOD", -1));

        box.performClick(activity.getPreferenceScreen());
        idle();
        assertTrue(ServiceRestriction.isRestricted());
        // The third broadcast comes from unchecking; the default of true makes a missing extra
        // fail the assert.
        assertFalse(sent(AVAILABILITY).get(2).getBooleanExtra("FUNCTION_ENABLE", true));

        // an unknown method closes the screen
        choose(list, "7");
        idle();
        assertTrue(activity.isFinishing());
    }
}
