package com.ralnotro.hub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.PicassoProvider;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The host's part: the stand-in server as the JVM's HTTP proxy, analytics dry run, Picasso's provider. */
final class Host {
    static StandInServer server;

    private Host() {
    }

    static void prepare() throws IOException {
        if (server == null) {
            server = new StandInServer(0, Paths.get("stubs"), Paths.get("target", "feedback.log"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Steps the paused main looper until the condition holds, for at most ten seconds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
