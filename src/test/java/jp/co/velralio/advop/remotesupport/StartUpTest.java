package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.SmartSdkClient;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo.HttpReqestResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Start-up with a machine sold outside Japan: banner boot, available, registered at the relay. The
 * test plays the relay with the JDK's TLS, which Robolectric's Conscrypt provider would displace.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartUpTest {
    /**
     * The one path the relay must receive, holding the brand, the model with its space turned into
     * an underscore, and serial E1 from the device info below.
     */
    static final String REGISTRATION = "/camel/lang/en_US/region/eu/brand/VELRALIO/model/PANEL_C300/sn/E1";
    static final List<String> requests = requests();
    static final List<String> registrations = requests();
    static HttpServer machine;
    static HttpsServer relay;
    /**
     * volatile because the relay's handler reads it on a server thread while the test changes it.
     */
    static volatile int relayStatus = 200;

    @BeforeClass
    public static void startMachineAndRelay() throws Exception {
        machine = machine(54080, "{\"deviceDescription\":{\"vendorName\":\"VELRALIO\","
                + "\"modelName\":\"PANEL C300\",\"serialNumber\":\"E1\",\"destination\":\"europe\"}}",
                requests);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/relay-key.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, so the relay presents its own key; the null trust managers
        // and random source fall back to the JDK defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        relay = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        relay.setHttpsConfigurator(new HttpsConfigurator(ssl));
        relay.createContext("/", exchange -> {
            registrations.add(exchange.getRequestURI().getPath());
            // -1 means no response body; relayStatus is read for each request, so a change by the
            // test takes effect on the next call.
            exchange.sendResponseHeaders(relayStatus, -1);
            exchange.close();
        });
        relay.start();
    }

    @AfterClass
    public static void stop() {
        machine.stop(0);
        relay.stop(0);
    }

    @Test
    public void deviceInfoSetsBannerBootAndAvailability() {
        // Start-up itself sends the SP-mode info question.
        assertFalse(sent(Broadcasts.GET_SP_MODE_INFO.ACTION).isEmpty());
        // the availability is sent last, once the destination's settings are stored
        await("the availability", 20000, () -> !sent(
                "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY").isEmpty());
        assertEquals("europe", Preferences.DEST.getValueAsString());
        assertTrue(requests.contains("GET /rws/property/deviceInfo"));
        assertEquals("0", Preferences.BOOT_METHOD.getValue(String.class));
        assertTrue(Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class));
        assertFalse(ServiceRestriction.isRestricted());

        Intent availability = sent("jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY").get(0);
        assertTrue(availability.getBooleanExtra("AVAILABILITY", false));
        // Europe gives the banner boot method 0 and the service available.
        assertEquals(0, availability.getIntExtra("BOOT_METHOD", -1));

        // the relay registration is started once the poll ends, 10 s after the answer
        await("the relay registration", 15000,
                () -> ToRelayServerInfo.getInstance().getStartUpServiceAvailavility());
        // a minute later the machine is registered at the relay server
        await("the relay registration", 90000, () -> ToRelayServerInfo.getInstance().getHttpReqested());
        // Exactly one registration reached the relay, at the expected path.
        assertEquals(Collections.singletonList(REGISTRATION), registrations);

        // the relay's answers: only 200 succeeds, 400 fails for good, others are retried
        SmartSdkClient client = new SmartSdkClient(RemoteSupportApplication.PRODUCT_ID);
        relayStatus = 400;
        assertEquals(HttpReqestResult.FAILURE, client.requestHttpToRelayServer());
        // 404 is one of the other statuses and gives RETRY.
        relayStatus = 404;
        assertEquals(HttpReqestResult.RETRY, client.requestHttpToRelayServer());
        // Set back to 200 last, so the relay answers with success again.
        relayStatus = 200;
        assertEquals(HttpReqestResult.SUCCESS, client.requestHttpToRelayServer());
    }
}
