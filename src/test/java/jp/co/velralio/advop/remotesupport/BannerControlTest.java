/*
 * Tests the banner-facing broadcasts by driving the app through Panel's send and sent helpers
 * under Robolectric: availability questions and their answer extras, the delayed availability
 * after boot completed, the debug backlight, and boot requests. Boot requests either start the
 * client through the legacy app manager or are refused with a buzz log, a dialog or nothing,
 * depending on the restrictions. Each test starts from the state set in available().
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** The banner's side: availability queries, boot completed and boot requests. */
@RunWith(RobolectricTestRunner.class)
public class BannerControlTest {
    /**
     * Action names of the peers' broadcasts, matched literally against what the app sends.
     */
    static final String AVAILABILITY = "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY";
    static final String BOOT = "jp.co.velralio.advop.camelsl.ACTION_BOOT_REMOTE_ASSISTANT";
    static final String START = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";

    @Before
    public void available() {
        // Every test starts with boot method "1", the service available and the SP_OFF restriction
        // cleared.
        Preferences.BOOT_METHOD.setValue(String.class, "1");
        Preferences.SERVICE_AVAILABILITY.setValue(Boolean.class, true);
        ServiceRestriction.SP_OFF.remove();
    }

    @Test
    public void availabilityQueryIsAnswered() {
        send("jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK", "PACKAGE", "banner");
        Intent answer = sent(AVAILABILITY).get(0);
        // The answer carries a 5000 ms boot time and boot method 1, parsed from the preference
        // string "1".
        assertEquals(5000L, answer.getLongExtra("TIME_TO_BOOT_REMOTE_ASSIST", 0));
        assertTrue(answer.getBooleanExtra("AVAILABILITY", false));
        assertEquals(1, answer.getIntExtra("BOOT_METHOD", -1));
        assertTrue(answer.getBooleanExtra("FUNCTION_ENABLE", false));

        // an unknown boot method is sent as banner, unavailable
        Preferences.BOOT_METHOD.setValue(String.class, "-1");
        send("jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY_ASK");
        answer = sent(AVAILABILITY).get(1);
        assertFalse(answer.getBooleanExtra("AVAILABILITY", true));
        assertEquals(0, answer.getIntExtra("BOOT_METHOD", -1));
    }

    @Test
    public void bootCompletedSendsAvailabilityTenSecondsLater() {
        send(Intent.ACTION_BOOT_COMPLETED);
        // The looper clock runs 9 seconds with no answer sent; one more second brings exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(sent(AVAILABILITY).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, sent(AVAILABILITY).size());
    }

    @Test
    public void debugBacklightWakesTheScreen() {
        send("jp.co.velralio.advop.remotesupport.DEBUG_BACKLIGHT_ON");
        // The debug action takes a wake lock that is still held right after the broadcast.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Ten more seconds of looper time bring one availability broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, sent(AVAILABILITY).size());
    }

    @Test
    public void bootRequestStartsTheClient() {
        send(BOOT, "PACKAGE", "banner");
        // A successful boot request logs "onBz(107)", counted through ShadowLog.
        assertTrue(logged("onBz(107)"));
        List<Intent> starts = sent(START);
        assertEquals(1, starts.size());
        // The start broadcast carries the client's Intent under KEY_INTENT; it needs a component
        // and FLAG_ACTIVITY_NEW_TASK.
        Intent client = starts.get(0).getParcelableExtra(Broadcasts.ACTION_START_ACTIVITY.KEY_INTENT);
        assertNotNull(client.getComponent());
        assertTrue((client.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void serviceOffShowsTheUnavailableDialog() {
        // With SP_OFF set, the boot request starts nothing and opens a window with the confirm
        // button.
        ServiceRestriction.SP_OFF.add();
        send(BOOT);
        assertTrue(sent(START).isEmpty());
        assertTrue(shows(R.id.bt_confirm));
        View button = windows().get(0).findViewById(R.id.bt_confirm);
        // The text view must be drawn at or above the button.
        assertTrue(windows().get(0).findViewById(R.id.bt_text).getZ() >= button.getZ());
        button.performClick();
        // Runs the work the click posted before the window list is checked.
        idle();
        assertTrue(logged("onBz(107)"));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void restrictionsOnlyBuzzNack() {
        // the panel is shutting down: service restricted
        send(Broadcasts.ADVOP_SHUTDOWN_READY.ACTION, "ANS", true);
        send(BOOT);
        send(Broadcasts.ADVOP_SHUTDOWN_READY.ACTION, "ANS", false);
        // the legacy UI shows the all-jobs-stop screen: boot restricted
        send(Broadcasts.DISP_STOP_INFO.ACTION, "disp", "on");
        send(BOOT);
        send(Broadcasts.DISP_STOP_INFO.ACTION, "disp", "off");
        // Each of the two refused boot requests logs "onBz(108)" once and shows no dialog.
        assertEquals(2, count("onBz(108)"));
        assertTrue(sent(START).isEmpty());
        assertFalse(shows(R.id.bt_confirm));

        // With both restrictions cleared, the same request starts the client.
        send(BOOT);
        assertEquals(1, sent(START).size());
    }

    @Test
    public void panelInSpModeRestrictsTheBoot() {
        // Logging in with kind service restricts boot, as does switching the kind to designer
        // while still logged in; only a successful logout lets the next boot request through.
        send(Broadcasts.CHANGE_SP_MODE_ACTION.ACTION, "kind", Broadcasts.CHANGE_SP_MODE_ACTION.VAL_KIND_SERVICE);
        send(Broadcasts.SP_MODE_LOGIN_RESULT.ACTION, "result", true);
        send(BOOT);
        assertEquals(1, count("onBz(108)"));
        send(Broadcasts.CHANGE_SP_MODE_ACTION.ACTION, "kind", Broadcasts.CHANGE_SP_MODE_ACTION.VAL_KIND_DESIGNER);
        send(BOOT);
        assertEquals(2, count("onBz(108)"));
        assertTrue(sent(START).isEmpty());

        send(Broadcasts.SP_MODE_LOGOUT_RESULT.ACTION, "result", true);
        send(BOOT);
        assertEquals(1, sent(START).size());
    }
}
