/*
 * Test helpers that play the panel's other apps and the machine. send broadcasts a peer's intent
 * and runs the main looper. sent, count and windows read back what the app broadcast, logged and
 * put on screen. await runs the looper in step with the wall clock until a condition holds.
 * machine serves a fixed HTTP body and records each request. bind and Callback act as the remote
 * support client.
 */
package jp.co.velralio.advop.remotesupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the panel's other apps and the machine for the tests. */
final class Panel {
    private Panel() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts an intent as a peer would, with extras given as key, value pairs. */
    static void send(String action, Object... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        app().sendBroadcast(intent);
        // Idles, so every receiver and the tasks it posted have run before the caller checks
        // anything.
        idle();
    }

    /** The broadcasts the app has sent with this action. */
    static List<Intent> sent(String action) {
        // Scans every broadcast the application has sent, in order, keeping those with this exact
        // action.
        List<Intent> list = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                list.add(intent);
            }
        }
        return list;
    }

    static boolean logged(String text) {
        return count(text) > 0;
    }

    static int count(String text) {
        int n = 0;
        // Counts log entries, not occurrences: an entry with the text twice adds one.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper, in step with the clock, until the condition holds. */
    static void await(String what, long millis, BooleanSupplier condition) {
        // The deadline uses the wall clock; each round advances the looper 50 ms and sleeps 50 ms,
        // so background threads and posted delays both move on.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last step posted once the condition holds.
        idle();
    }

    /** The views in the panel's windows. */
    static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Application.WINDOW_SERVICE);
        // Reads the views added through the WindowManager from Robolectric's shadow.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** Whether a window holds a view with this id. */
    static boolean shows(int id) {
        for (View v : windows()) {
            // The view must both be found and be shown.
            if (v.findViewById(id) != null && v.findViewById(id).isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The machine's web API on a port: answers every request with body and records it. */
    static HttpServer machine(int port, String body, List<String> requests) throws IOException {
        // Binds to loopback only; backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, used when body is empty.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static List<String> requests() {
        // Synchronized, because the server's handler threads add to it while the test reads.
        return Collections.synchronizedList(new ArrayList<>());
    }

    /** Binds RemoteSupportService as the remote support client does. */
    static IRemoteSupportService bind() {
        // setupService creates the service; onBind with the interface's name gives the binder,
        // wrapped as the client would use it.
        RemoteSupportService service = Robolectric.setupService(RemoteSupportService.class);
        return IRemoteSupportService.Stub.asInterface(
                service.onBind(new Intent(IRemoteSupportService.class.getName())));
    }

    /** The client's callback: records each availability it hears. */
    static class Callback extends IRemoteSupportServiceCallback.Stub {
        /**
         * Synchronized, since callbacks may arrive on binder threads while the test polls.
         */
        final List<Boolean> heard = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void notifyRemoteServiceAvailability(boolean available, String reason) {
            heard.add(available);
        }

        Boolean last() {
            // null until any availability has been heard.
            return heard.isEmpty() ? null : heard.get(heard.size() - 1);
        }
    }
}
