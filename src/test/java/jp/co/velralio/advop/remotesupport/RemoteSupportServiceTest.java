/*
 * Drives the bound remote support service through its support states against a server started by
 * machine() on port 18305, whose request lines the tests read from the shared requests list.
 * Before each test, bindAndRegister clears the SP_OFF restriction, binds, registers one Callback
 * and waits for the availability answer, which must be true. The first test follows state 2 (an
 * RTC alarm, SP-mode broadcasts, repeated reset timer requests), state 3, the alarm firing and the
 * return to 0. The second checks the mask raised by the SP-mode screen and the reboot dialog shown
 * when state 0 comes while masked. The server and list live for the whole class, so counts taken
 * from requests are compared with a starting value.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.machine.OfflineLock;
import jp.co.velralio.advop.remotesupport.machine.SystemResetLock;
import jp.co.velralio.advop.remotesupport.view.SystemDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUiAutomation;

/** The remote support client's binder: callbacks, support states, alarm, masking, reboot dialog. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSupportServiceTest {
    /**
     * Exact request line, with method, path and query, that resetTimerRequests counts.
     */
    static final String RESET_TIMER = "PUT /service/systeminfo/system/reset_timer_req?target=3";
    /**
     * Request line that takes the machine offline; the second test waits for it once the reboot
     * dialog shows.
     */
    static final String OFFLINE =
            "PUT /service/systeminfo/system/do_apl_offline2?mode=ex_offline&sc_control=false&sub_mode=0";
    /**
     * Kept across all tests of the class and filled while they run, so reads lock on the list as
     * resetTimerRequests does.
     */
    static final List<String> requests = requests();
    static HttpServer machine;

    IRemoteSupportService service;
    Callback callback = new Callback();

    @BeforeClass
    public static void startMachine() throws Exception {
        machine = machine(18305, "", requests);
    }

    @AfterClass
    public static void stopMachine() {
        machine.stop(0);
    }

    @Before
    public void bindAndRegister() throws Exception {
        // Cleared before binding so the availability asserted below does not depend on an SP_OFF
        // restriction.
        ServiceRestriction.SP_OFF.remove();
        service = bind();
        service.registerCallback(callback);
        // The answer arrives through the registered callback rather than as a return value, hence
        // the wait on callback.last().
        service.getRemoteServiceAvailability();
        await("the availability", 5000, () -> callback.last() != null);
        assertTrue(callback.last());
    }

    /**
     * True when some window whose class is nested in SystemWindowManager holds at least one child
     * view; such a window with no children counts as unmasked.
     */
    static boolean masked() {
        for (View v : windows()) {
            if (v.getClass().getName().startsWith("jp.co.velralio.advop.remotesupport.view.SystemWindowManager$")
                    && ((ViewGroup) v).getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only exact matches of RESET_TIMER; callers compare the result with a count taken
     * earlier, because the list also holds requests from earlier tests.
     */
    static long resetTimerRequests() {
        synchronized (requests) {
            return requests.stream().filter(RESET_TIMER::equals).count();
        }
    }

    @Test
    public void supportStatesDriveAlarmTimersAndCertification() throws Exception {
        long start = resetTimerRequests();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // State 2 must send one SP-mode setting query and one SP-mode state query, and schedule an
        // RTC alarm.
        service.setSupportState(2);
        assertEquals(1, sent(Broadcasts.GET_SP_MODE_SETTING.ACTION).size());
        assertEquals(1, sent(Broadcasts.GET_SP_MODE_STATE.ACTION).size());
        // The alarm is kept so the test can fire it later, after moving to state 3.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 12 s leaves room for two new requests about 5 s apart.
        await("two reset timer requests, 5 s apart", 12000, () -> resetTimerRequests() >= start + 2);

        // State 3 keeps the single alarm instead of adding one, and asks for the SP-mode state
        // again, which makes two such broadcasts in all.
        service.setSupportState(3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, sent(Broadcasts.GET_SP_MODE_STATE.ACTION).size());

        // an unknown state is refused and changes nothing
        assertThrows(RuntimeException.class, () -> service.setSupportState(7));
        // After 7 is refused, the state is still the one set by 3.
        assertEquals(OptimalRemoteManager.OptimSupportState.REMOTE_CONTROLLED,
                OptimalRemoteManager.getInstance().getSupportState());

        // the hour is up: unavailable for 5 s
        alarms.fireAlarm(alarm);
        idle();
        await("unavailable", 5000, () -> Boolean.FALSE.equals(callback.last()));
        // Advancing the main looper's clock by 5 s runs the delayed step that makes the service
        // available again, without a 5 s wait in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("available again", 5000, () -> Boolean.TRUE.equals(callback.last()));

        // State 0 releases the reset lock and cancels the alarm.
        service.setSupportState(0);
        assertFalse(SystemResetLock.isLocked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // a late alarm in IDLE is ignored
        app().sendBroadcast(new android.content.Intent(
                "jp.co.velralio.advop.remotesupport.action.internal.DISCONNECT_ALARM"));
        idle();
        // A DISCONNECT_ALARM intent that arrives in state 0 must not restrict the service.
        assertFalse(ServiceRestriction.isRestricted());

        // an unregistered callback hears no more
        service.unregisterCallback(callback);
        Callback other = new Callback();
        service.registerCallback(other);
        // Taken before the query, so any answer still reaching the old callback would raise the
        // count.
        int heard = callback.heard.size();
        service.getRemoteServiceAvailability();
        await("the other callback", 5000, () -> other.last() != null);
        assertEquals(heard, callback.heard.size());
    }

    @Test
    public void returnToIdleWhileMaskedShowsTheRebootDialog() throws Exception {
        // Outside remote control the SP-mode screen masks nothing, so state 3 comes before the
        // screen opens.
        service.setSupportState(3);
        send(Broadcasts.DISP_SP_INFO.ACTION, "disp", "on");
        assertTrue(masked());
        // the mask takes the panel's Back key with a buzz
        int buzzes = count("onBz(108)");
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(buzzes + 1, count("onBz(108)"));
        send(Broadcasts.DISP_SP_INFO.ACTION, "disp", "off");
        assertFalse(masked());
        // Opened again so that state 0 arrives while the mask is up.
        send(Broadcasts.DISP_SP_INFO.ACTION, "disp", "on");

        // State 0 while masked shows the reboot dialog: text_exp1 is shown, but no confirm button.
        service.setSupportState(0);
        idle();
        assertTrue(shows(R.id.text_exp1));
        assertFalse(shows(R.id.bt_confirm));
        // Looks for the dialog's first text line in every window; if several windows hold it, the
        // last one found wins.
        TextView line1 = null;
        for (View v : windows()) {
            if (v.findViewById(R.id.text_exp1) != null) {
                line1 = v.findViewById(R.id.text_exp1);
            }
        }
        assertEquals(app().getString(R.string.camelr_dlg_rebootneeded_line1), line1.getText().toString());
        // the dialog lifts the mask and keeps the machine offline
        assertFalse(masked());
        assertTrue(OfflineLock.isLocked());
        await("the offline request", 5000, () -> requests.contains(OFFLINE));

        // Dismissing the dialog brings the mask back and releases the offline lock.
        SystemDialog.TYPE_REBOOT_NEEDED.dismiss();
        idle();
        assertFalse(shows(R.id.text_exp1));
        assertTrue(masked());
        assertFalse(OfflineLock.isLocked());

        // the monitor service's suppress request clears every mask and closes the dialog
        service.setSupportState(3);
        service.setSupportState(0);
        idle();
        assertTrue(shows(R.id.text_exp1));
        send(Broadcasts.SUPPRESS_ASK.ACTION, "ID", Broadcasts.SUPPRESS_ASK.VAL_ID_SUPPRESS_REBOOT);
        idle();
        assertFalse(shows(R.id.text_exp1));
        assertFalse(masked());
        // After the suppress request the service stays unavailable until ADVOP_SHUTDOWN_READY
        // arrives with ANS false.
        await("unavailable", 5000, () -> Boolean.FALSE.equals(callback.last()));
        send(Broadcasts.ADVOP_SHUTDOWN_READY.ACTION, "ANS", false);
        await("available again", 5000, () -> Boolean.TRUE.equals(callback.last()));
    }
}
