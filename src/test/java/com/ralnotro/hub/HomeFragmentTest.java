/*
 * Starts MainActivity on its Home tab and checks the channel strip, the player, today's schedule
 * and the thumbnails, with replies coming through Host's proxy. The NATIVE graphics mode lets
 * centre draw an ImageView into a real bitmap and read its middle pixel, which tells a loaded
 * thumbnail apart from PLACEHOLDER. start waits until the schedule list has rows and records
 * today's date. The tests then tap rows, scroll, or put in their own adapters to reach the cases
 * they check.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;
import com.android.volley.NetworkDispatcher;
import com.ralnotro.hub.adapter.ChannelHomeAdapter;
import com.ralnotro.hub.adapter.TVShowHomeAdapter;
import com.ralnotro.hub.fragment.ChannelFragment;
import com.ralnotro.hub.fragment.TVShowFragment;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.TVShowModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Home tab's channel strip, player and today's schedule, and where taps lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    /**
     * The pixel value an icon shows while it has no thumbnail. The thumbnail tests wait for the
     * centre pixel to leave this value, or to keep it.
     */
    private static final int PLACEHOLDER = 0xFFCFD8DC;
    private MainActivity activity;
    private RecyclerView channels;
    private RecyclerView shows;
    /**
     * Today's date as yyyy-MM-dd. It builds the expected archive timestamps and is compared with
     * the inputDate extra.
     */
    private String today;

    @Before
    public void start() throws Exception {
        Host.prepare();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        channels = activity.findViewById(R.id.listChannel);
        shows = activity.findViewById(R.id.rTvShow);
        // The schedule only arrives with a network reply, so the list has no children until the
        // looper has handled that reply.
        assertTrue(Host.idleUntil(() -> shows.getChildCount() > 0));
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void showsChannelsWithThumbnailsPlaysTheFirstAndListsTodaysSchedule() throws Exception {
        assertEquals("TVRI Nasional", Host.text(channels, 0, R.id.name));
        assertEquals("Channel Two", Host.text(channels, 1, R.id.name));
        assertEquals("Channel Three", Host.text(channels, 2, R.id.name));
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals("http://api.example/media-api/live/1.m3u8", shadowOf(video).getVideoURIString());

        assertEquals("Morning News", Host.text(shows, 0, R.id.tvTitle));
        assertEquals("06:00", Host.text(shows, 0, R.id.tvTime));
        assertEquals("TVRI Nasional", Host.text(shows, 0, R.id.tvTVri));
        // The schedule's close-down entry has no title and is dropped.
        for (TVShowModel show : ((TVShowHomeAdapter) shows.getAdapter()).listData) {
            assertNotEquals("23:55", show.getTime());
        }

        // findViewHolderForAdapterPosition only returns rows that are laid out, and row 0 of each
        // list is on screen after start.
        ImageView channelIcon = row(channels, 0).findViewById(R.id.icon);
        ImageView showIcon = row(shows, 0).findViewById(R.id.icon);
        // Thumbnails load asynchronously, so the test waits until the centre pixels of both icons
        // differ from PLACEHOLDER.
        assertTrue(Host.idleUntil(() -> centre(channelIcon) != PLACEHOLDER && centre(showIcon) != PLACEHOLDER));
        // One request queue serves every request: its four network threads and no more.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);
    }

    @Test
    public void aShowWhoseTitleHasReservedCharactersGetsItsThumbnail() throws Exception {
        int last = shows.getAdapter().getItemCount() - 1;
        // Scrolling brings the last row into view so that its holder exists, and idle lets the
        // layout pass bind it.
        shows.scrollToPosition(last);
        shadowOf(getMainLooper()).idle();
        // The ampersand in this title is the reserved character the test name refers to. Even so,
        // its icon must leave PLACEHOLDER.
        assertEquals("Q&A Tonight", Host.text(shows, last, R.id.tvTitle));
        ImageView icon = row(shows, last).findViewById(R.id.icon);
        assertTrue(Host.idleUntil(() -> centre(icon) != PLACEHOLDER));
    }

    @Test
    public void allButtonsSwitchToTheChannelAndTVShowTabs() {
        // Each "all" button switches tabs through a fragment transaction, which idle runs before
        // getVisibleFragment is read.
        activity.findViewById(R.id.btnAllChannel).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getVisibleFragment() instanceof ChannelFragment);

        // Home is selected again because the second button sits on the Home tab.
        activity.selectButtomNavMenu("Home");
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnAllTvShow).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getVisibleFragment() instanceof TVShowFragment);
    }

    @Test
    public void tappingAChannelOpensItsDetail() {
        Host.tapRow(channels, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The channel travels as a ChannelModel Parcelable under the key "channel".
        assertEquals("Channel Two", ((ChannelModel) intent.getParcelableExtra("channel")).getName());
    }

    @Test
    public void tappingAShowOpensItsArchiveFromItsStartToTheNextShow() throws Exception {
        // The first show starts at 06:00. Its archive span must run up to the start of the next
        // show, 08:00, as the assertion below expects.
        Host.tapRow(shows, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVShowDetailActivity.class.getName(), intent.getComponent().getClassName());
        ChannelModel show = intent.getParcelableExtra("channel");
        assertEquals("Morning News", show.getName());
        // Both bounds are built by stamp: the local epoch milliseconds of today at 06:00 and at
        // 08:00, each followed by "0000".
        assertEquals("http://api.example/media-api/archive/1.m3u8?start=" + stamp(today + " 06:00")
                + "&end=" + stamp(today + " 08:00"), show.getStreamUrl());
        assertEquals("TVRI Nasional", intent.getStringExtra("channelName"));
        assertEquals(today, intent.getStringExtra("inputDate"));
        assertEquals("Morning News", ((TVShowModel) intent.getParcelableExtra("tvShow")).getTitle());
        // The whole schedule is sent along with the chosen show, so the list's size equals the
        // adapter's count.
        assertEquals(shows.getAdapter().getItemCount(), intent.getParcelableArrayListExtra("listTVshow").size());
    }

    @Test
    public void theLastShowOfTheDayLastsThirtyMinutes() throws Exception {
        // The last show has no following show, so its end time has to come from a fixed length.
        int last = shows.getAdapter().getItemCount() - 1;
        shows.scrollToPosition(last);
        shadowOf(getMainLooper()).idle();
        String start = Host.text(shows, last, R.id.tvTime);
        Host.tapRow(shows, last);
        ChannelModel show = shadowOf(activity).getNextStartedActivity().getParcelableExtra("channel");
        long startMs = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(today + " " + start).getTime();
        // The end is the start plus 30 * 60 * 1000 = 1,800,000 ms, with "0000" appended. A start
        // of S ms gives a url that ends in "&end=" followed by S + 1800000 and four zeros.
        assertTrue(show.getStreamUrl().endsWith("&end=" + (startMs + 30 * 60 * 1000) + "0000"));
    }

    @Test
    public void aRefusedThumbnailShowsTheServersMessage() throws Exception {
        // Only the name is set. The test waits for the server's message about this name to appear
        // as a toast.
        ChannelModel unknown = new ChannelModel();
        unknown.setName("Off Air");
        ChannelHomeAdapter adapter = new ChannelHomeAdapter(activity);
        adapter.listData = new ArrayList<>(Collections.singletonList(unknown));
        // Setting a new adapter binds row 0 to this channel again, which starts its thumbnail
        // request.
        channels.setAdapter(adapter);
        shadowOf(getMainLooper()).idle();
        assertTrue(Host.idleUntil(() -> "No thumbnail for this name".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Binds each list to a name that has a thumbnail, then binds the same row again to one
     * without, before the first reply is handled. The late reply must not paint the earlier
     * thumbnail into the reused icon.
     */
    @Test
    public void aRowBoundAgainBeforeItsThumbnailArrivesKeepsThePlaceholder() throws Exception {
        ChannelModel channel = new ChannelModel();
        channel.setName("Channel Two");
        ChannelHomeAdapter channelAdapter = new ChannelHomeAdapter(activity);
        channelAdapter.listData = new ArrayList<>(Collections.singletonList(channel));
        TVShowModel show = new TVShowModel();
        show.setTitle("Morning News");
        TVShowHomeAdapter showAdapter = new TVShowHomeAdapter(activity);
        showAdapter.listData = new ArrayList<>(Collections.singletonList(show));
        channels.setAdapter(channelAdapter);
        shows.setAdapter(showAdapter);
        // layOut binds the rows now, so the requests for Channel Two and Morning News go out
        // before any looper step handles their replies.
        layOut(channels, shows);

        // Before either reply is handled, each row is bound again, to a name without a thumbnail.
        ChannelModel offAir = new ChannelModel();
        offAir.setName("Off Air");
        channelAdapter.listData.set(0, offAir);
        channelAdapter.notifyDataSetChanged();
        TVShowModel noShow = new TVShowModel();
        noShow.setTitle("Off Air");
        showAdapter.listData.set(0, noShow);
        showAdapter.notifyDataSetChanged();
        // This second layout binds the same holders to the Off Air entries while the first replies
        // are still pending.
        layOut(channels, shows);
        ImageView channelIcon = row(channels, 0).findViewById(R.id.icon);
        ImageView showIcon = row(shows, 0).findViewById(R.id.icon);
        // Waits for the refusal toast of the second binding while both icons still show
        // PLACEHOLDER.
        assertTrue(Host.idleUntil(() -> "No thumbnail for this name".equals(ShadowToast.getTextOfLatestToast())
                && centre(channelIcon) == PLACEHOLDER && centre(showIcon) == PLACEHOLDER));
        // assertFalse passes only when idleUntil runs out its full ten seconds. So for that whole
        // time neither icon may change, and this check takes that long.
        assertFalse(Host.idleUntil(() -> centre(channelIcon) != PLACEHOLDER || centre(showIcon) != PLACEHOLDER));
    }

    /** Lays the lists out at once, as the next frame would, so that their rows are bound now. */
    private static void layOut(View... views) {
        for (View view : views) {
            // EXACTLY specs at the current size keep the bounds unchanged while still making the
            // RecyclerView bind its rows.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /** startV/endV: the show's epoch milliseconds with "0000" appended. */
    private static String stamp(String dateTime) throws Exception {
        // For example, today at 06:00 parses to the local epoch value M, and the method returns
        // the digits of M followed by four zeros.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime() + "0000";
    }

    private static View row(RecyclerView list, int position) {
        // Throws a NullPointerException if the row is not laid out, so callers scroll and idle
        // first when needed.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int centre(ImageView view) {
        // Uses the view's laid-out size; a zero width or height would make createBitmap throw, so
        // the row must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
