// Stand-in for the machine's own web API at gw.machine.address, a device that can't be had here.
// Port 54080 answers GET /rws/property/deviceInfo with the device description it is given; port
// 18305 takes PUT /service/systeminfo/system/reset_timer_req and .../do_apl_offline2. Each request
// it takes is printed on one line.
// Usage: java stubs/MachineApiStub.java [device.json | destination [vendor model serial]]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MachineApiStub {
    static String deviceInfo;

    public static void main(String[] args) throws IOException {
        if (args.length == 1 && args[0].endsWith(".json")) {
            deviceInfo = Files.readString(Path.of(args[0]));
        } else {
            String dest = args.length > 0 ? args[0] : "north_america";
            String vendor = args.length > 1 ? args[1] : "VELRALIO";
            String model = args.length > 2 ? args[2] : "PANEL C300";
            String serial = args.length > 3 ? args[3] : "E123456789";
            deviceInfo = "{\"deviceDescription\":{\"vendorName\":\"" + vendor + "\",\"modelName\":\""
                    + model + "\",\"serialNumber\":\"" + serial + "\",\"destination\":\"" + dest + "\"}}";
        }
        HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 54080), 0);
        info.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())
                    && "/rws/property/deviceInfo".equals(exchange.getRequestURI().getPath())) {
                answer(exchange, 200, deviceInfo);
            } else {
                answer(exchange, 404, "");
            }
        });
        HttpServer system = HttpServer.create(new InetSocketAddress("127.0.0.1", 18305), 0);
        system.createContext("/service/systeminfo/system/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean known = path.endsWith("/reset_timer_req") || path.endsWith("/do_apl_offline2");
            boolean put = "PUT".equals(exchange.getRequestMethod());
            answer(exchange, known && put ? 200 : 400, "");
        });
        info.start();
        system.start();
        System.out.println("[machine] serving " + deviceInfo);
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        System.out.println("[machine] " + exchange.getRequestMethod() + " :"
                + exchange.getLocalAddress().getPort() + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
