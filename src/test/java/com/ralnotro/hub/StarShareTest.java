/*
 * Checks that the star buttons store favourites through Preferences, keyed by the channel name on
 * Home and by the show title followed by the channel name on a show, and that sharing loads the
 * video's picture and starts a chooser with an image stream. Each sharing test grants the storage
 * permissions up front, except the one that checks the permission request. Success goes through
 * assertShared, which steps the looper until an activity starts while forcing garbage collections;
 * failures wait for the share-failure toast.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.ralnotro.hub.helpers.Preferences;
import com.ralnotro.hub.model.ChannelModel;
import com.squareup.picasso.Picasso;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The star buttons and sharing the video's picture. */
@RunWith(RobolectricTestRunner.class)
public class StarShareTest {
    /**
     * Both storage permissions, with write at index 1, where the requested permissions are
     * compared.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void host() throws Exception {
        Host.prepare();
        // Each share loads the picture anew, as on a fresh start, not from Picasso's memory.
        Picasso.get().invalidate("http://api.example/media-api/images/tvri-nasional.png");
    }

    @Test
    public void homeStarTogglesTheChannelsFavourite() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap flips the stored flag and the background drawable together.
        activity.findViewById(R.id.btnStar).performClick();
        assertTrue(Preferences.getVideoStar(activity, "TVRI Nasional"));
        assertEquals(R.drawable.ic_star_full, icon(activity, R.id.btnStar));
        activity.findViewById(R.id.btnStar).performClick();
        assertFalse(Preferences.getVideoStar(activity, "TVRI Nasional"));
        assertEquals(R.drawable.ic_star_border, icon(activity, R.id.btnStar));
    }

    @Test
    public void showStarIsKeptPerShowAndChannelAndBothIconsFollow() {
        Activity activity = showDetail();
        // The toolbar star stores under the show title plus channel name, leaving the channel's
        // own key unset, and the bottom star icon follows.
        activity.findViewById(R.id.toolbarStar).performClick();
        assertTrue(Preferences.getVideoStar(activity, "Sport Today Channel Two"));
        assertFalse(Preferences.getVideoStar(activity, "Channel Two"));
        assertEquals(R.drawable.ic_star_full, icon(activity, R.id.btnStar));

        // A second detail screen reads the stored flag on start, and its bottom star clears the
        // same key the toolbar star set.
        Activity again = showDetail();
        assertEquals(R.drawable.ic_star_full, icon(again, R.id.toolbarStar));
        again.findViewById(R.id.btnStar).performClick();
        assertFalse(Preferences.getVideoStar(activity, "Sport Today Channel Two"));
        assertEquals(R.drawable.ic_star_border, icon(again, R.id.toolbarStar));
    }

    @Test
    public void detailSharesThePictureOfTheChannel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity activity = channelDetail("TVRI Nasional");
        activity.findViewById(R.id.btnShare).performClick();
        assertShared(activity);
    }

    @Test
    public void detailSharesThePictureOfAShowWithReservedCharactersInItsTitle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ChannelModel show = new ChannelModel();
        // The title holds an ampersand and the stream URL a query string, so whatever the share
        // builds from them must cope with reserved characters.
        show.setName("Q&A Tonight");
        show.setStreamUrl("http://api.example/media-api/archive/1.m3u8?start=1&end=2");
        Activity activity = Robolectric.buildActivity(TVShowDetailActivity.class,
                new Intent().putExtra("channel", show).putExtra("channelName", "TVRI Nasional")).setup().get();
        activity.findViewById(R.id.btnShare).performClick();
        assertShared(activity);
    }

    @Test
    public void leavingHomeBeforeThePictureArrivesShowsTheShareFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnShare).performClick();
        // Switching the Home tab right after the share tap, before the picture arrives, must end
        // in the failure toast.
        activity.selectButtomNavMenu("Channel");
        assertTrue(Host.idleUntil(() -> "Share Image failed, please try again later".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void homeAsksForStoragePermissionThenSharesThePicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnShare).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permissions the share first requests them.
        assertEquals(STORAGE[1], request.requestedPermissions[1]);
        // Drops whatever the tap started, so assertShared sees only the start after the grant.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The result is delivered by hand with both permissions granted, and the share carries on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertShared(activity);
    }

    @Test
    public void aRefusedThumbnailShowsTheShareFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // This channel's thumbnail is refused, so no chooser starts and only the toast appears.
        Activity activity = channelDetail("Off Air");
        activity.findViewById(R.id.btnShare).performClick();
        assertTrue(Host.idleUntil(() -> "Share Image failed, please try again later".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertShared(Activity activity) throws InterruptedException {
        // One-element arrays let the lambda record the started intent and count its steps.
        Intent[] started = new Intent[1];
        // The collector runs while the picture loads: the share must not hang on a weak reference.
        int[] step = {0};
        assertTrue(Host.idleUntil(() -> {
            // A collection is forced on steps 0, 5, 10 and so on while the looper is stepped.
            if (step[0]++ % 5 == 0) {
                System.gc();
            }
            // The intent is stored inside the condition so the assertions below can read it.
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser wraps the share intent under EXTRA_INTENT, with an image type and a stream
        // Uri.
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static int icon(Activity activity, int id) {
        // Returns the drawable resource the view's background was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Activity channelDetail(String name) {
        return Robolectric.buildActivity(ChannelDetailActivity.class, Host.channelIntent(1, name)).setup().get();
    }

    private static Activity showDetail() {
        Activity activity = Robolectric.buildActivity(TVShowDetailActivity.class, Host.showIntent()).setup().get();
        // Idling lets work posted during setup finish before the screen is checked.
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
