/*
 * Starts MainActivity for each test and checks its opening state, tab switching from the bottom
 * bar and the drawer, and keeping the tab across recreation. It also checks the drawer's screens,
 * its share chooser and the toolbar search toggle. Menu items are fired with
 * performIdentifierAction, and the main looper is idled afterwards so fragment transactions have
 * run before getVisibleFragment is read. Screens opened from the drawer are never started:
 * getNextStartedActivity only returns the intent each tap sent.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import com.ralnotro.hub.fragment.ChannelFragment;
import com.ralnotro.hub.fragment.HomeFragment;
import com.ralnotro.hub.fragment.TVShowFragment;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, the tabs, the drawer and the toolbar search of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private BottomNavigationView bottomBar;
    private NavigationView drawerMenu;

    @Before
    public void start() throws Exception {
        Host.prepare();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets the first fragment transaction finish, so Home is visible at the
        // start of every test.
        shadowOf(getMainLooper()).idle();
        bottomBar = activity.findViewById(R.id.bottomNavigation);
        drawerMenu = activity.findViewById(R.id.nav_view);
    }

    @Test
    public void opensOnHomeTabWithToolbarDrawerAndBottomBar() {
        assertTrue(activity.getVisibleFragment() instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        // Home has to be marked in both menus: the bottom bar's selected item and the drawer's
        // checked item.
        assertEquals(R.id.navigation_buttom_home, bottomBar.getSelectedItemId());
        assertTrue(drawerMenu.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void bottomBarSwitchesTabsAndDrawerHomeComesBack() {
        tapBottom(R.id.navigation_buttom_channel);
        assertTrue(activity.getVisibleFragment() instanceof ChannelFragment);
        tapBottom(R.id.navigation_buttom_tv_show);
        assertTrue(activity.getVisibleFragment() instanceof TVShowFragment);

        // Home in the drawer must also move the bottom bar back to its Home item, not only swap
        // the fragment.
        drawerMenu.getMenu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getVisibleFragment() instanceof HomeFragment);
        assertEquals(R.id.navigation_buttom_home, bottomBar.getSelectedItemId());
    }

    @Test
    public void aRecreatedActivityKeepsTheTabItShowed() {
        // A separate controller is built because recreate needs the ActivityController, and the
        // shared field keeps only the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().selectButtomNavMenu("Channel");
        shadowOf(getMainLooper()).idle();
        // recreate saves state and destroys and rebuilds the activity. Both the fragment and the
        // bottom bar selection must therefore come back from the saved state.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().getVisibleFragment() instanceof ChannelFragment);
        assertEquals(R.id.navigation_buttom_channel,
                ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void drawerOpensTheMenuScreensAndSharesTheApp() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar button starts opening the drawer. slide then runs the animation so that
        // isDrawerOpen reports the state once it has settled.
        activity.findViewById(R.id.toolbarNavigation).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        assertEquals(RateUsActivity.class.getName(), openFromDrawer(R.id.nav_rate).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), openFromDrawer(R.id.nav_feedback).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), openFromDrawer(R.id.about_us).getComponent().getClassName());

        // The share goes out wrapped in a chooser. The inner intent under EXTRA_INTENT carries the
        // plain-text message and the subject.
        Intent chooser = openFromDrawer(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ralnotro Hub", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // No toggle happens here: the drawer must have closed itself after its items were chosen,
        // and this slide lets the closing finish.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void toolbarSearchOpensAndCancels() {
        activity.findViewById(R.id.toolbarSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarSearchtLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarDefaultLayout).getVisibility());
        activity.findViewById(R.id.toolbarbtnCancelSearch).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarSearchtLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarDefaultLayout).getVisibility());
    }

    /** Runs the drawer's slide: each frame's draw pass steps it (no renderer draws here). */
    private static void slide(DrawerLayout drawer) {
        // 50 frames of 20 ms give one simulated second for the drawer to settle, and computeScroll
        // advances it once per frame.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private void tapBottom(int itemId) {
        bottomBar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    private Intent openFromDrawer(int itemId) {
        drawerMenu.getMenu().performIdentifierAction(itemId, 0);
        // getNextStartedActivity also takes the intent off the queue, so each call sees only the
        // intent of its own item.
        return shadowOf(activity).getNextStartedActivity();
    }
}
