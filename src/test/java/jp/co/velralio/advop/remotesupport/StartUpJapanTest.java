/*
 * Runs the application's start-up against a server on port 54080 whose device info gives
 * destination japan. It then checks the settings stored from that answer: boot method "1",
 * availability false and the service restricted. Finally it checks that no relay registration is
 * started once the poll ends, and that the server took a single request.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up with a machine for Japan: eco key boot, unavailable, no relay registration. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJapanTest {
    static final List<String> requests = requests();
    static HttpServer machine;

    @BeforeClass
    public static void startMachine() throws Exception {
        // The destination japan in this device description is what selects the settings asserted
        // below.
        machine = machine(54080, "{\"deviceDescription\":{\"vendorName\":\"VELRALIO\","
                + "\"modelName\":\"PANEL C300\",\"serialNumber\":\"J1\",\"destination\":\"japan\"}}",
                requests);
    }

    @AfterClass
    public static void stopMachine() {
        machine.stop(0);
    }

    @Test
    public void japanSetsEcoKeyAndUnavailable() throws InterruptedException {
        // the availability is sent last, once the destination's settings are stored
        await("the availability", 20000, () -> !sent(
                "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY").isEmpty());
        assertEquals("japan", Preferences.DEST.getValueAsString());
        assertEquals("1", Preferences.BOOT_METHOD.getValue(String.class));
        assertFalse(Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class));
        assertTrue(ServiceRestriction.isRestricted());
        // the poll ends 10 s after the answer; no registration is due then
        Thread.sleep(11000);
        assertFalse(ToRelayServerInfo.getInstance().getStartUpServiceAvailavility());
        // One request in all: nothing further was asked of the machine after its answer.
        assertEquals(1, requests.size());
    }
}
