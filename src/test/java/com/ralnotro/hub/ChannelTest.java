/*
 * Checks the Channel tab list and ChannelDetailActivity against replies served through the proxy
 * that Host sets up. The @Before method opens the tab, checks that there are three channels and
 * taps the first row, keeping the intent that the tap started. One test starts the detail screen
 * with no extras. Another replays the kept intent through a Parcel with Host.delivered, as the
 * system would, and then switches channels by tapping.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Channel tab and the channel detail screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The intent that the tap on the first row started; it is set only once openChannelTab has
     * run.
     */
    private Intent detailIntent;

    @Before
    public void openChannelTab() throws Exception {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectButtomNavMenu("Channel");
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.listChannel);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Channel Three", Host.text(list, 2, R.id.name));
        Host.tapRow(list, 0);
        // getNextStartedActivity hands back the intent without starting the activity, so the tests
        // build ChannelDetailActivity themselves.
        detailIntent = shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void channelTabOpensTheTappedChannelsDetail() {
        assertEquals(ChannelDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
    }

    @Test
    public void detailOpenedWithoutAChannelStaysOpenAndEmpty() {
        // Built without any extras: the screen must neither finish nor set an adapter on its list.
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class).setup().get();
        assertFalse(detail.isFinishing());
        assertNull(((RecyclerView) detail.findViewById(R.id.listChannel)).getAdapter());
    }

    @Test
    public void detailPlaysTheChannelListsTheOthersAndSwitchesOnTap() {
        // Marshalling the intent means the ChannelModel extra is unparcelled as on a device, not
        // handed over as the same object.
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, Host.delivered(detailIntent)).setup().get();
        shadowOf(getMainLooper()).idle();
        VideoView video = detail.findViewById(R.id.videoView);
        RecyclerView others = detail.findViewById(R.id.listChannel);
        assertEquals("http://api.example/media-api/live/1.m3u8", shadowOf(video).getVideoURIString());
        assertEquals("TVRI Nasional", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("TVRI Nasional", ((TextView) detail.findViewById(R.id.toolbarTitleVideo)).getText().toString());
        // The list of other channels leaves out the one playing: three channels give two rows.
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("Channel Two", Host.text(others, 0, R.id.name));

        // Tapping row 1 (Channel Three) swaps it with the playing channel. The list becomes the
        // first channel and then Channel Two, still two rows, and the player moves to stream 3.
        Host.tapRow(others, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("http://api.example/media-api/live/3.m3u8", shadowOf(video).getVideoURIString());
        assertEquals("Channel Three", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("TVRI Nasional", Host.text(others, 0, R.id.name));
        assertEquals("Channel Two", Host.text(others, 1, R.id.name));

        // After the swap, row 1 holds Channel Two, so this tap plays stream 2.
        Host.tapRow(others, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("http://api.example/media-api/live/2.m3u8", shadowOf(video).getVideoURIString());
    }
}
