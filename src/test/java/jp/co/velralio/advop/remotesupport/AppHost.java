package jp.co.velralio.advop.remotesupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host for stubs/start-app.sh, not a test: the Application from the manifest and
 * RemoteSupportService are created, and the main looper runs in step with the clock for
 * host.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws InterruptedException {
        Robolectric.setupService(RemoteSupportService.class);
        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 90) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
