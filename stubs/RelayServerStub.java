// Small working replacement for the relay server at https://relay.gateway.example, which can't be
// had here. It serves TLS on port 443 with the key store it is given, registers each machine that
// GETs /camel/lang/{lang}/region/{region}/brand/{brand}/model/{model}/sn/{sn} (200), refuses any
// other request (400), and prints what it registered.
// Usage: java stubs/RelayServerStub.java KEYSTORE.p12 PASSWORD [PORT]
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RelayServerStub {
    static final Pattern REGISTRATION = Pattern.compile(
            "/camel/lang/([^/]+)/region/([^/]+)/brand/([^/]+)/model/([^/]+)/sn/([^/]+)");

    /** serial number -> the registration last taken for it */
    static final Map<String, String> registered = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Matcher m = REGISTRATION.matcher(exchange.getRequestURI().getPath());
            int status = 400;
            if ("GET".equals(exchange.getRequestMethod()) && m.matches()) {
                String registration = "lang=" + m.group(1) + " region=" + m.group(2) + " brand="
                        + m.group(3) + " model=" + m.group(4) + " sn=" + m.group(5);
                registered.put(m.group(5), registration);
                System.out.println("[relay] registered " + registration + " (" + registered.size()
                        + " machine(s))");
                status = 200;
            } else {
                System.out.println("[relay] refused " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI());
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("[relay] listening on " + port);
    }
}
