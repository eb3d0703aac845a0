/*
 * Checks how the service obtains SP-mode codes and uses them. A receiver registered in the test
 * answers the ordered GET_SP_MODE_INFO broadcast by filling its result extras, and the test sends
 * SP_MODE_INFO_CHANGED so the service asks for them. executeCommand then succeeds only with the
 * service code, only in state 3 and only while the legacy UI's activity is on top, and a progress
 * mask stays up during the key taps. The second test checks that the legacy UI's user tool and
 * SP-mode screens restrict the boot only while shown, and that a debug broadcast starts the legacy
 * UI.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Collections;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Constants;
import jp.co.velralio.advop.remotesupport.domain.BootRestriction;
import jp.co.velralio.advop.remotesupport.domain.UiMasking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SP-mode info from auth, the legacy UI's screens and the SP-mode login by key taps. */
@RunWith(RobolectricTestRunner.class)
public class SpModeLoginTest {

    /**
     * Replaces the whole task list with one task whose top activity belongs to pkg, so
     * executeCommand can tell which package is in front.
     */
    static void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".act.LCDActivity");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void serviceCodeLogsInByKeyTapsUnderRemoteControl() throws Exception {
        // auth answers the ordered SP-mode info question: service code "107#"
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultExtras(true) creates the bundle when there is none, so the values reach
                // the sender of the ordered broadcast.
                Bundle answer = getResultExtras(true);
                answer.putBoolean(Broadcasts.GET_SP_MODE_INFO.KEY_IS_INIT, true);
                answer.putInt(Broadcasts.GET_SP_MODE_INFO.KEY_PROTECTED,
                        Broadcasts.GET_SP_MODE_INFO.VAL_PROTECTED_NOT_PROTECTED);
                answer.putByteArray(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_SERVICE, new byte[] {1, 0, 7, 11});
            }
        }, new IntentFilter(Broadcasts.GET_SP_MODE_INFO.ACTION));
        send(Broadcasts.SP_MODE_INFO_CHANGED.ACTION);
        onTop(Constants.PAKCAGE_NAME_LEGACYUI);
        IRemoteSupportService service = bind();

        service.setSupportState(2);
        // In state 2 even the right code is refused.
        assertFalse(service.executeCommand("107#"));

        service.setSupportState(3);
        // In state 3 a wrong code is refused and the service code is accepted.
        assertFalse(service.executeCommand("1234"));
        assertTrue(service.executeCommand("107#"));
        idle();
        assertTrue(shows(android.R.id.progress));
        // After 2 s the mask is still up while the taps go on; it then has up to 10 s to come
        // down.
        Thread.sleep(2000);
        idle();
        assertTrue(shows(android.R.id.progress));
        await("the mask to come down after the taps", 10000, () -> !shows(android.R.id.progress));

        // the legacy form, sent by the debug broadcast
        send(Broadcasts.DEBUG_EXECUTE_COMMAND.ACTION, Broadcasts.DEBUG_EXECUTE_COMMAND.KEY_COMMAND, "r107c");
        // The debug route reports its result only in the log, so the result is read from there.
        assertTrue(logged("executed?:true"));
        await("the mask to come down after the taps", 10000, () -> !shows(android.R.id.progress));

        // the debug broadcast replaces the codes
        send(Broadcasts.DEBUG_SP_MODE_INFO.ACTION, Broadcasts.GET_SP_MODE_INFO.KEY_IS_INIT, true,
                Broadcasts.GET_SP_MODE_INFO.KEY_CODE_SERVICE, "55#");
        // Once the codes are replaced, the old code "107#" is refused.
        assertFalse(service.executeCommand("107#"));

        onTop("jp.co.velralio.advop.other");
        // The new code "55#" is refused as well while another package is on top.
        assertFalse(service.executeCommand("55#"));
        service.setSupportState(0);
    }

    @Test
    public void legacyScreensSetBootRestrictions() {
        // The user tool screen restricts the boot only while it is shown.
        send(Broadcasts.DISP_USER_TOOL_INFO.ACTION, "disp", "on");
        assertTrue(BootRestriction.isRestricted());
        send(Broadcasts.DISP_USER_TOOL_INFO.ACTION, "disp", "off");
        assertFalse(BootRestriction.isRestricted());

        // outside remote control the SP-mode screen restricts the boot but masks nothing
        send(Broadcasts.DISP_SP_INFO.ACTION, "disp", "on");
        assertTrue(BootRestriction.isRestricted());
        assertFalse(UiMasking.eMaskReason.isMaskOn());
        send(Broadcasts.DISP_SP_INFO.ACTION, "disp", "off");
        assertFalse(BootRestriction.isRestricted());

        send(Broadcasts.DEBUG_BOOT_LEGACYUI.ACTION);
        // DEBUG_BOOT_LEGACYUI must start an activity from the legacy package.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("jp.co.velralio.advop.legacy", started.getComponent().getPackageName());
    }
}
