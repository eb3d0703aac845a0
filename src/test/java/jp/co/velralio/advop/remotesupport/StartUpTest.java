package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up with a machine sold outside Japan: banner boot, available, relay registration due. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    static final List<String> requests = requests();
    static HttpServer machine;

    @BeforeClass
    public static void startMachine() throws Exception {
        machine = machine(54080, "{\"deviceDescription\":{\"vendorName\":\"VELRALIO\","
                + "\"modelName\":\"PANEL C300\",\"serialNumber\":\"E1\",\"destination\":\"europe\"}}",
                requests);
    }

    @AfterClass
    public static void stopMachine() {
        machine.stop(0);
    }

    @Test
    public void deviceInfoSetsBannerBootAndAvailability() {
        assertFalse(sent(Broadcasts.GET_SP_MODE_INFO.ACTION).isEmpty());
        await("the destination", 15000, () -> "europe".equals(Preferences.DEST.getValueAsString()));
        assertTrue(requests.contains("GET /rws/property/deviceInfo"));
        assertEquals("0", Preferences.BOOT_METHOD.getValue(String.class));
        assertTrue(Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class));
        assertFalse(ServiceRestriction.isRestricted());

        await("the availability", 5000, () -> !sent(
                "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY").isEmpty());
        Intent availability = sent("jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY").get(0);
        assertTrue(availability.getBooleanExtra("AVAILABILITY", false));
        assertEquals(0, availability.getIntExtra("BOOT_METHOD", -1));

        // the relay registration is started once the poll ends, 10 s after the answer
        await("the relay registration", 15000,
                () -> ToRelayServerInfo.getInstance().getStartUpServiceAvailavility());
        assertEquals("/camel/lang/en_US/region/eu/brand/VELRALIO/model/PANEL_C300/sn/E1",
                ToRelayServerInfo.getInstance().createPathToRelayServer());
    }
}
