/*
 * Drives the Rate us, Feedback and About us activities under Robolectric and checks what each
 * click starts, finishes or shows. Each test builds a fresh activity with setup, clicks views,
 * then takes started intents from the activity shadow one at a time, in the order they were
 * started, so the order of getNextStartedActivity calls matters. The submit helper fills the three
 * feedback fields, clicks, idles the main looper and returns the latest toast.
 * assertDrawerAndSearch runs the same toolbar and drawer checks for the three screens, using a
 * table that pairs each menu item with the activity it should open.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Rate us, Feedback and About us screens with their drawer and toolbar. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Host.prepare runs before every test, so each test starts from the same Host state.
     */
    @Before
    public void host() throws Exception {
        Host.prepare();
    }

    @Test
    public void rateOpensThankYouAndTheStorePageThenCloses() {
        // The store intent is read before the thank-you intent because the shadow returns started
        // intents in start order; swapping the two reads would fail both assertions.
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.sumbit).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralnotro.hub", store.getDataString());
        Intent thanks = shadowOf(rate).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        // Submitting a rating also closes the rate screen.
        assertTrue(rate.isFinishing());
        // Builds the thank-you screen from the intent the rate screen sent, passed through
        // Host.delivered, which checks that the screen can start from it.
        Robolectric.buildActivity(ThankYouActivity.class, Host.delivered(thanks)).setup();
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() {
        // The device has a browser but no store app.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The filter matches VIEW intents with http data in the default category, so only the web
        // address resolves and the market scheme finds no activity.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // being recorded, which forces the code onto its web fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.sumbit).performClick();
        // The first recorded start is the web page, so the unresolvable store intent was never
        // recorded.
        assertEquals("http://play.google.com/store/apps/details?id=com.ralnotro.hub",
                shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void noThanksCloses() {
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.noThanks).performClick();
        // No thanks closes the screen without starting anything, so the queue is empty and the
        // next read is null.
        assertTrue(rate.isFinishing());
        assertNull(shadowOf(rate).getNextStartedActivity());
    }

    @Test
    public void feedbackNamesTheFirstEmptyFieldAndSendsNothing() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Fields are checked in the order name, email, feedback, and the first empty one is
        // reported: here email is also empty, yet the name message comes first; in the next call,
        // email beats the empty feedback.
        assertEquals("Full Name required", submit(feedback, "", "", "Nice"));
        assertEquals("Email required", submit(feedback, "Ana", "", ""));
        assertEquals("Feedback required", submit(feedback, "Ana", "ana@example.org", ""));
        // After three refused submits the screen stays open and nothing was started.
        assertFalse(feedback.isFinishing());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    public void fullFeedbackIsPostedAndThanked() throws Exception {
        // The log is deleted first so the later read sees only this submit's line.
        Path log = Paths.get("target", "feedback.log");
        Files.deleteIfExists(log);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        submit(feedback, "Ana", "ana@example.org", "Great schedule");
        // The post completes asynchronously, so the looper is stepped until some recorded hit
        // carries the Send Feedback event.
        assertTrue(Host.idleUntil(() -> Host.hits().stream().anyMatch(hit -> hit.contains("ea=Send Feedback"))));
        // The logged line joins name, email and feedback with pipes and ends with a newline.
        assertEquals("Ana|ana@example.org|Great schedule\n", new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
        assertTrue(feedback.isFinishing());
        assertEquals(ThankYouActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusalFromTheServerShowsItsMessage() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An email of three spaces does not trigger the local Email required message, so the
        // request goes out and the server's refusal text is shown as the toast.
        submit(feedback, "Ana", "   ", "Great schedule");
        assertTrue(Host.idleUntil(() -> "The field email is required".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aboutUsDrawerAndSearch() {
        // Arguments are the screen, its own checked item, then what Rate, Feedback and About
        // should open; null means the item only closes the screen.
        assertDrawerAndSearch(AboutUsActivity.class, R.id.about_us, RateUsActivity.class, FeedBackActivity.class, null);
    }

    @Test
    public void feedbackDrawerAndSearch() {
        // On Feedback its own item opens nothing, while About opens AboutUsActivity.
        assertDrawerAndSearch(FeedBackActivity.class, R.id.nav_feedback, RateUsActivity.class, null, AboutUsActivity.class);
    }

    @Test
    public void rateUsDrawerAndSearch() {
        // On Rate us every item opens an activity, its own Rate item included.
        assertDrawerAndSearch(RateUsActivity.class, R.id.nav_rate, RateUsActivity.class, FeedBackActivity.class, AboutUsActivity.class);
    }

    /**
     * Returns the latest toast text, so a click that shows no toast returns the text left by an
     * earlier one.
     */
    private static String submit(Activity feedback, String name, String email, String text) {
        ((EditText) feedback.findViewById(R.id.etFullName)).setText(name);
        ((EditText) feedback.findViewById(R.id.etEmail)).setText(email);
        ((EditText) feedback.findViewById(R.id.etFeedBack)).setText(text);
        feedback.findViewById(R.id.sumbit).performClick();
        // Idling runs work the click posted to the main looper before the toast is read.
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each drawer item from a fresh screen: Home closes it, the others replace it, Share opens a chooser. */
    private static void assertDrawerAndSearch(Class<? extends Activity> screen, int own, Class<?> rate, Class<?> feedback, Class<?> about) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The screen's own menu item must already be checked when it opens.
        assertTrue(drawer.getMenu().findItem(own).isChecked());
        // Tapping search swaps the default toolbar layout for the search layout; cancel swaps it
        // back.
        activity.findViewById(R.id.toolbarSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarSearchtLayout).getVisibility());
        activity.findViewById(R.id.toolbarbtnCancelSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarDefaultLayout).getVisibility());

        // Share starts a chooser and leaves the screen open, so the same activity can be reused
        // for the search and share checks.
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // The two arrays are parallel: item i should open opens[i], and Home, mapped to null, only
        // closes the screen.
        int[] items = {R.id.nav_home, R.id.nav_rate, R.id.nav_feedback, R.id.about_us};
        Class<?>[] opens = {null, rate, feedback, about};
        for (int i = 0; i < items.length; i++) {
            // The screen's own item is left out when it opens nothing, since it is not expected to
            // close the screen.
            if (items[i] == own && opens[i] == null) {
                continue;
            }
            // A fresh activity is built for each item because the previous one is already
            // finishing.
            activity = Robolectric.buildActivity(screen).setup().get();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Class names are compared with null standing for nothing started, so for Home both
            // sides must be null.
            assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
    }
}
