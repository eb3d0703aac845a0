/*
 * Plays the monitor service against RemoteSupportService. The first test sends panel-state,
 * power-mode, offline, suppress and shutdown broadcasts and checks ServiceRestriction and the
 * availability a bound client's callback hears. The second sends ordered energy-save questions and
 * checks whether the app lets them through by aborting or not, both through Robolectric's ordered
 * delivery and by calling EnergySaveReceiver directly on its shadow. The support state set in that
 * test is put back to 0 at its end.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.machine.EnergySaveReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

/** The monitor service's side: network restrictions and energy-save refusals. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    @Test
    public void networkRestrictionsReachTheCallbacks() throws Exception {
        // Clears SP_OFF, so only the broadcasts below decide the restriction.
        ServiceRestriction.SP_OFF.remove();
        IRemoteSupportService service = bind();
        Callback callback = new Callback();
        service.registerCallback(callback);

        send(Broadcasts.PANEL_STATE_RESULT.ACTION, "PANEL_STATE", Broadcasts.PANEL_STATE_RESULT.VAL_PANEL_STATE_SLEEP);
        // Callbacks may come through the binder asynchronously, so the test waits for the last
        // value heard.
        await("unavailable", 5000, () -> Boolean.FALSE.equals(callback.last()));
        send(Broadcasts.PANEL_STATE_RESULT.ACTION, "PANEL_STATE", Broadcasts.PANEL_STATE_RESULT.VAL_PANEL_STATE_ON);
        await("available", 5000, () -> Boolean.TRUE.equals(callback.last()));

        // on this SDK the power mode does not restrict, the panel's sleep does
        send(Broadcasts.POWER_MODE_RESULT.ACTION, "POWER_MODE", Broadcasts.POWER_MODE_RESULT.VAL_POWER_MODE_ENGINE_OFF);
        // The engine-off power mode leaves the service unrestricted.
        assertFalse(ServiceRestriction.isRestricted());
        send(Broadcasts.POWER_MODE_RESULT.ACTION, "POWER_MODE", Broadcasts.POWER_MODE_RESULT.VAL_POWER_MODE_READY);

        // an offline reboot lasts until the panel wakes up, from either sender
        send(Broadcasts.APPLI_OFFLINE_RESULT.ACTION, "MODE", Broadcasts.APPLI_OFFLINE_RESULT.VAL_MODE_OFFLINE_REBOOT);
        // The offline reboot restricts; ONLINE alone does not lift it, but either wake-up
        // broadcast does.
        assertTrue(ServiceRestriction.isRestricted());
        send(Broadcasts.APPLI_OFFLINE_RESULT.ACTION, "MODE", Broadcasts.APPLI_OFFLINE_RESULT.VAL_MODE_ONLINE);
        assertTrue(ServiceRestriction.isRestricted());
        send(Broadcasts.PANEL_WAKEUP.ACTION);
        assertFalse(ServiceRestriction.isRestricted());
        send(Broadcasts.APPLI_OFFLINE_RESULT.ACTION, "MODE", Broadcasts.APPLI_OFFLINE_RESULT.VAL_MODE_OFFLINE_REBOOT);
        send(Broadcasts.PANEL_WAKEUP_G2.ACTION);
        assertFalse(ServiceRestriction.isRestricted());

        // only the suppress ids 1 and 4 count; a shutdown answer clears them
        send(Broadcasts.SUPPRESS_ASK.ACTION, "ID", 2);
        // ID 2 leaves the service unrestricted; VAL_ID_SUPPRESS_STOP restricts it until the
        // shutdown answer false.
        assertFalse(ServiceRestriction.isRestricted());
        send(Broadcasts.SUPPRESS_ASK.ACTION, "ID", Broadcasts.SUPPRESS_ASK.VAL_ID_SUPPRESS_STOP);
        assertTrue(ServiceRestriction.isRestricted());
        send(Broadcasts.ADVOP_SHUTDOWN_READY.ACTION, "ANS", false);
        assertFalse(ServiceRestriction.isRestricted());
    }

    /**
     * Set by the final receiver in allowed; reset at each call.
     */
    boolean answered;

    /**
     * Asks an ordered energy-save question as the monitor service does. A refusal aborts the
     * broadcast, and Robolectric then skips the final receiver: true when it was reached.
     */
    boolean allowed(String action, String key, int value) {
        answered = false;
        Intent intent = new Intent(action).putExtra(key, value);
        // The anonymous receiver is passed as the final result receiver.
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                answered = true;
            }
        }, null, 0, null, null);
        // Delivers the ordered broadcast to every receiver before the flag is read.
        idle();
        return answered;
    }

    @Test
    public void energySaveIsRefusedWhileSupporting() throws Exception {
        // While not supporting, panel state 1 is let through.
        assertTrue(allowed(Broadcasts.PANEL_STATE_ASK.ACTION, "PANEL_STATE", 1));

        // Support state 2 makes panel states 1 and 2 refused while state 0 still passes.
        OptimalRemoteManager.getInstance().setSupportState(app(), 2);
        assertFalse(allowed(Broadcasts.PANEL_STATE_ASK.ACTION, "PANEL_STATE", 1));
        assertFalse(allowed(Broadcasts.PANEL_STATE_ASK.ACTION, "PANEL_STATE", 2));
        assertTrue(allowed(Broadcasts.PANEL_STATE_ASK.ACTION, "PANEL_STATE", 0));
        // the power mode question is only answered on SDK 10 and older
        assertTrue(allowed(Broadcasts.POWER_MODE_ASK.ACTION, "POWER_MODE", 4));

        // the refusal names this package in the result extras
        Method create = ShadowBroadcastPendingResult.class.getDeclaredMethod(
                "create", int.class, String.class, Bundle.class, boolean.class);
        create.setAccessible(true);
        EnergySaveReceiver receiver = new EnergySaveReceiver();
        receiver.setPendingResult((BroadcastReceiver.PendingResult) create.invoke(null, 0, null, new Bundle(), true));
        shadowOf(receiver).onReceive(app(),
                new Intent(Broadcasts.PANEL_STATE_ASK.ACTION).putExtra("PANEL_STATE", 1), new AtomicBoolean());
        // The refusal is an abort, and its result extras name this app's package.
        assertTrue(shadowOf(receiver).isBroadcastAborted());
        assertEquals(app().getPackageName(),
                receiver.getResultExtras(false).getString(Broadcasts.PANEL_STATE_ASK.RESPONCE_APPLI_NAME));
        // Puts the support state back to 0.
        OptimalRemoteManager.getInstance().setSupportState(app(), 0);
    }
}
