package com.ralnotro.hub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.TVShowModel;
import com.squareup.picasso.PicassoProvider;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.StandInServer;

/**
 * The host's part, as Android and the network would do it: the stand-in server as the JVM's HTTP
 * proxy, the install-time permissions, analytics dry run and Picasso's provider.
 */
final class Host {
    static StandInServer server;

    private Host() {
    }

    static void prepare() throws IOException {
        // The server starts once per JVM. Later calls only repeat the grants and settings below
        // for each test.
        if (server == null) {
            // Port 0 lets the system pick a free port, and the proxy properties below point at it.
            server = new StandInServer(0, Paths.get("stubs"), Paths.get("target", "feedback.log"));
            // Plain HTTP from HttpURLConnection goes through this proxy, so hosts such as
            // api.example need no DNS.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // A dry run logs hits under the GAv4 tag instead of sending them; hits() reads that log.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        // Picasso takes its context from this provider, so it is set up before any thumbnail
        // loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Steps the paused main looper until the condition holds, for at most ten seconds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms idle: ten seconds of looper time. The sleeps add up to about ten
        // more seconds of wall time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives background network threads time to post their replies.
            Thread.sleep(10);
        }
        return false;
    }

    /** The intent as the system hands it to the started activity: marshalled through a Parcel. */
    static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the read would start after the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unmarshalled later using this loader, so the app's Parcelables can be read.
        received.setExtrasClassLoader(Host.class.getClassLoader());
        return received;
    }

    /** What a channel row hands to ChannelDetailActivity. */
    static Intent channelIntent(long id, String name) {
        ChannelModel channel = new ChannelModel();
        channel.setId(id);
        channel.setName(name);
        channel.setStreamUrl("http://api.example/media-api/live/" + id + ".m3u8");
        return new Intent().putExtra("channel", channel);
    }

    /** What a schedule row hands to TVShowDetailActivity: Sport Today on Channel Two, alone in its list. */
    static Intent showIntent() {
        TVShowModel show = new TVShowModel();
        show.setId(1);
        show.setTime("07:00");
        show.setTitle("Sport Today");
        ChannelModel stream = new ChannelModel();
        stream.setName("Sport Today");
        stream.setStreamUrl("http://api.example/media-api/archive/2.m3u8?start=1&end=2");
        stream.setStreamTVShowUrl("http://api.example/media-api/archive/2.m3u8?start=startV&end=endV");
        ArrayList<TVShowModel> list = new ArrayList<>();
        list.add(show);
        return new Intent().putExtra("channel", stream).putExtra("channelName", "Channel Two")
                .putExtra("inputDate", "2026-12-09").putExtra("tvShow", show).putParcelableArrayListExtra("listTVshow", list);
    }

    /** Taps a list row the way a finger does: the ripple layout hands the click to its child. */
    static void tapRow(RecyclerView list, int position) {
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    /** The text of a view in a shown list row. */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The analytics hits the dry run logged so far. */
    static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.contains("Would have sent hit")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }
}
