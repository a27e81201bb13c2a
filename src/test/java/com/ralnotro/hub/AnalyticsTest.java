/*
 * Drives one app session through every screen that reports analytics, then checks the hits that
 * were logged. Host.prepare puts analytics into dry run, so each hit is only written to the log,
 * and Host.hits reads those lines back. The clicks on the main, drawer, rate, feedback, channel
 * detail and show detail screens come first. The checks follow, each waiting through assertHits
 * while the main looper is stepped, because hits are recorded asynchronously.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen view and event reaches the Tracker of MyApplication.getDefaultTracker(). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void everyScreenViewAndEventReachesTheTracker() throws Exception {
        Host.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnStar).performClick();
        main.findViewById(R.id.btnShare).performClick();
        assertHits("t=event", "ea=Share Picture Channel TVRI Nasional");
        main.selectButtomNavMenu("Channel");
        // idle runs the fragment transaction that the tab switch posts, so the Channel screen view
        // is recorded before the next switch.
        shadowOf(getMainLooper()).idle();
        main.selectButtomNavMenu("TVShow");
        shadowOf(getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);

        Robolectric.buildActivity(AboutUsActivity.class).setup();
        Activity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.sumbit).performClick();
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.etFullName)).setText("Ana");
        ((EditText) feedback.findViewById(R.id.etEmail)).setText("ana@example.org");
        ((EditText) feedback.findViewById(R.id.etFeedBack)).setText("Thanks");
        feedback.findViewById(R.id.sumbit).performClick();

        // Id 2 and the name Channel Two come back in the screen name and the star event that are
        // checked below.
        Activity channelDetail = Robolectric.buildActivity(ChannelDetailActivity.class,
                Host.channelIntent(2, "Channel Two")).setup().get();
        channelDetail.findViewById(R.id.toolbarStar).performClick();
        Activity showDetail = Robolectric.buildActivity(TVShowDetailActivity.class, Host.showIntent()).setup().get();
        showDetail.findViewById(R.id.btnShare).performClick();

        assertHits("t=screenview", "cd=Home,");
        assertHits("t=event", "ea=Add Star TVRI Nasional");
        assertHits("t=screenview", "cd=Channel,");
        assertHits("t=screenview", "cd=TVShow,");
        assertHits("t=event", "ea=Share App");
        assertHits("t=screenview", "cd=About Us");
        assertHits("t=screenview", "cd=Rate Us");
        assertHits("t=event", "ea=Rate Us App");
        assertHits("t=screenview", "cd=Feedback");
        assertHits("t=event", "ea=Send Feedback");
        assertHits("t=screenview", "cd=Channel~Channel Two");
        assertHits("t=event", "ea=Add Star Channel Two");
        // The screen name joins the tab, the channel name and the show title with tildes. Each
        // part comes from Host.showIntent.
        assertHits("t=screenview", "cd=TVShow~Channel Two~Sport Today");
        assertHits("t=event", "ea=Share Picture TVShow Channel Two Sport Today");
    }

    /**
     * All parts must appear in one and the same hit. A hit type found in one hit and a screen name
     * found in another does not pass. The joined parts become the failure message, and the check
     * gives up after the ten-second limit of Host.idleUntil.
     */
    private static void assertHits(String... parts) throws InterruptedException {
        assertTrue(String.join(" ", parts), Host.idleUntil(() -> Host.hits().stream()
                .anyMatch(hit -> java.util.Arrays.stream(parts).allMatch(hit::contains))));
    }
}
