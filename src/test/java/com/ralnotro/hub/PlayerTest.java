/*
 * Checks the video player on a channel detail screen and on Home: the loading spinner, play and
 * pause with the chronometer, automatic hiding of the controls, full screen and leaving it, and
 * pausing when the activity pauses. Both tests share three helpers: prepare fires the VideoView's
 * prepared listener by hand, assertChronometerResumes steps the main looper through play and
 * pause, and assertPausesAndOneTapResumes drives the ActivityController through pause and resume.
 * Time moves only through idleFor on the main looper, so SystemClock.elapsedRealtime and delayed
 * hides advance together.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The player of the detail screens (VideoPlayerActivity) and of Home (VideoPlayerFragment). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void host() throws Exception {
        Host.prepare();
    }

    @Test
    public void activityPlayerPlaysPausesGoesFullScreenAndPausesOnPause() {
        ActivityController<ChannelDetailActivity> controller = Robolectric.buildActivity(ChannelDetailActivity.class,
                Host.channelIntent(2, "Channel Two")).setup();
        Activity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoView);
        Chronometer clock = activity.findViewById(R.id.videoTime);
        // The progress spinner shows until the video reports it is prepared.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressVideo).getVisibility());

        // Robolectric's VideoView never prepares on its own, so the listener is called by hand.
        prepare(video);
        assertEquals(View.GONE, activity.findViewById(R.id.progressVideo).getVisibility());
        // Playback starts as soon as the video is prepared.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertChronometerResumes(activity, video, clock);

        // Full screen on the detail screen turns to landscape, hides the content under the video
        // and the toolbar, and shows the exit button.
        activity.findViewById(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.contentButtomVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFullScreenExit).getVisibility());
        // Back in full screen returns to portrait instead of closing the screen.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentButtomVideo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertFalse(activity.isFinishing());

        assertPausesAndOneTapResumes(controller, activity, video);
        // Out of full screen, back closes the detail screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homePlayerPlaysPausesGoesFullScreenAndPausesOnPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoView);
        Chronometer clock = activity.findViewById(R.id.videoTime);

        prepare(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertChronometerResumes(activity, video, clock);

        activity.findViewById(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigation).getVisibility());
        // Full screen on Home shows a back control, and its btnBack returns to portrait with the
        // bottom navigation shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoControllerBack).getVisibility());
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNavigation).getVisibility());

        activity.findViewById(R.id.btnFullScreen).performClick();
        // The system back also leaves full screen on Home without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentButtomVideo).getVisibility());
        assertFalse(activity.isFinishing());

        assertPausesAndOneTapResumes(controller, activity, video);
    }

    private static void prepare(VideoView video) {
        // The player argument is null, so the prepared handler must not rely on it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(getMainLooper()).idle();
    }

    /** Leaving the screen pauses the video; back on it, one tap on play plays again. */
    private static void assertPausesAndOneTapResumes(ActivityController<?> controller, Activity activity, VideoView video) {
        // After resume the video stays paused until one btnPlay tap.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        controller.resume();
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /** Plays 30 s, pauses 60 s, plays again: the clock goes on from 0:30; playing, the controls hide after 5 s. */
    private static void assertChronometerResumes(Activity activity, VideoView video, Chronometer clock) {
        View controller = activity.findViewById(R.id.videoController);
        // Thirty seconds of play is long past the hide delay, so the controls are gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, controller.getVisibility());

        // btnPlay toggles: while playing, a tap pauses.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Tapping the frame shows the controls, and ten seconds later they are still shown because
        // the video is paused.
        activity.findViewById(R.id.frameVideo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, controller.getVisibility());

        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Traced: play starts at t, pauses at t+30 s, resumes at t+100 s, so the base must be t+70
        // s and the elapsed time 30 000 ms, give or take 100 ms.
        assertEquals(30_000, SystemClock.elapsedRealtime() - clock.getBase(), 100);
    }
}
