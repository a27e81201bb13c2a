/*
 * Drives the TV show tab of Home and the detail screen it opens: picking a channel in the spinner
 * and a date in the picker loads a schedule list or an empty text, and tapping a row starts
 * TVShowDetailActivity with a stream URL built from the show's start and end. The setup method
 * opens the tab and keeps the spinner, list and empty view in fields that every test uses. select
 * and pickDate each idle the main looper after their change, and waits for loading go through
 * Host.idleUntil. Expected URLs are built with stamp, which parses in the JVM's default time zone.
 */
package com.ralnotro.hub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.ralnotro.hub.model.ChannelModel;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The TV show tab (channel, date, schedule) and the show detail screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class TVShowTest {
    /**
     * Set by openTVShowTab before every test.
     */
    private MainActivity main;
    private Spinner channels;
    private RecyclerView shows;
    private View empty;

    @Before
    public void openTVShowTab() throws Exception {
        Host.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches Home to the TV show tab, and idling lets that tab's views appear before they
        // are looked up.
        main.selectButtomNavMenu("TVShow");
        shadowOf(getMainLooper()).idle();
        channels = main.findViewById(R.id.spChannel);
        shows = main.findViewById(R.id.rTvShow);
        empty = main.findViewById(R.id.emptyTvShow);
    }

    @Test
    public void listsTheScheduleOfThePickedChannelAndDate() throws Exception {
        // Four spinner entries, the first being the Select Channel prompt, and the list stays
        // hidden until a channel is chosen.
        assertEquals(4, channels.getAdapter().getCount());
        assertEquals("Select Channel", ((TextView) channels.getSelectedView()).getText().toString());
        assertEquals(View.GONE, shows.getVisibility());

        // previous gives a Wednesday strictly before today, so the date is never today or later.
        LocalDate wednesday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.WEDNESDAY));
        pickDate(wednesday);
        select(2);
        assertTrue(Host.idleUntil(() -> shows.getVisibility() == View.VISIBLE));
        // The date field uses the MMM dd, yyyy pattern; java.sql.Date.valueOf turns the LocalDate
        // into a Date for the formatter.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(java.sql.Date.valueOf(wednesday)),
                ((EditText) main.findViewById(R.id.etDate)).getText().toString());
        assertEquals(3, shows.getAdapter().getItemCount());
        assertEquals("Football Live", Host.text(shows, 1, R.id.tvTitle));

        Host.tapRow(shows, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TVShowDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The URL carries channel 2 with start and end stamps, here 15:00 to 20:30 on that
        // Wednesday.
        assertEquals("http://api.example/media-api/archive/2.m3u8?start=" + stamp(wednesday + " 15:00")
                + "&end=" + stamp(wednesday + " 20:30"), ((ChannelModel) intent.getParcelableExtra("channel")).getStreamUrl());
        assertEquals("Channel Two", intent.getStringExtra("channelName"));
        // inputDate is the ISO yyyy-MM-dd form that LocalDate.toString gives.
        assertEquals(wednesday.toString(), intent.getStringExtra("inputDate"));
    }

    @Test
    public void aDayWithoutShowsShowsTheEmptyText() throws Exception {
        // The channel is set before the date, the reverse of the first test, so either order must
        // reload the list.
        select(3);
        pickDate(LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.SATURDAY)));
        assertTrue(Host.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, shows.getVisibility());
    }

    @Test
    public void selectChannelSelectsNothing() throws Exception {
        select(1);
        assertTrue(Host.idleUntil(() -> shows.getVisibility() == View.VISIBLE));
        // Going back to the prompt after a load hides the list and leaves no progress spinner
        // showing.
        select(0);
        assertEquals(View.GONE, shows.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressTvShow).getVisibility());
    }

    @Test
    public void theLastShowOfTheDayEndsThirtyMinutesLaterPastMidnight() throws Exception {
        select(1);
        assertTrue(Host.idleUntil(() -> shows.getVisibility() == View.VISIBLE));
        // No date is picked, so the schedule is today's, and the last show's end stamp must fall
        // at 00:10 on the next day.
        String end = "&end=" + stamp(LocalDate.now().plusDays(1) + " 00:10");
        int last = shows.getAdapter().getItemCount() - 1;
        // Scrolling then idling lays out the last row before it is read and tapped.
        shows.scrollToPosition(last);
        shadowOf(getMainLooper()).idle();
        assertEquals("Q&A Tonight", Host.text(shows, last, R.id.tvTitle));
        Host.tapRow(shows, last);
        assertTrue(((ChannelModel) shadowOf(main).getNextStartedActivity().getParcelableExtra("channel")).getStreamUrl().endsWith(end));

        shows.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        Host.tapRow(shows, 0);
        // Opens the detail screen for the first show to check its list of the other shows.
        TVShowDetailActivity detail = Robolectric.buildActivity(TVShowDetailActivity.class,
                Host.delivered(shadowOf(main).getNextStartedActivity())).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView others = detail.findViewById(R.id.rTvShow);
        // The detail list leaves out the show being played, here row 0, so the day's last show
        // sits at last - 1.
        others.scrollToPosition(last - 1);
        shadowOf(getMainLooper()).idle();
        Host.tapRow(others, last - 1);
        shadowOf(getMainLooper()).idle();
        // Tapping a show in the detail list replaces the video URI, which must carry the same
        // next-day end.
        assertTrue(shadowOf((VideoView) detail.findViewById(R.id.videoView)).getVideoURIString().endsWith(end));
    }

    @Test
    public void theDatePickerOffersNoFutureDates() {
        main.findViewById(R.id.etDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date is no later than now.
        assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
    }

    @Test
    public void detailPlaysTheShowListsTheOthersAndReplaysATappedOne() throws Exception {
        LocalDate wednesday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.WEDNESDAY));
        pickDate(wednesday);
        select(2);
        assertTrue(Host.idleUntil(() -> shows.getVisibility() == View.VISIBLE));
        Host.tapRow(shows, 0);
        TVShowDetailActivity detail = Robolectric.buildActivity(TVShowDetailActivity.class,
                Host.delivered(shadowOf(main).getNextStartedActivity())).setup().get();
        shadowOf(getMainLooper()).idle();

        VideoView video = detail.findViewById(R.id.videoView);
        RecyclerView others = detail.findViewById(R.id.rTvShow);
        // The first row, Sport Today, plays from 07:00 to 15:00.
        assertEquals("http://api.example/media-api/archive/2.m3u8?start=" + stamp(wednesday + " 07:00")
                + "&end=" + stamp(wednesday + " 15:00"), shadowOf(video).getVideoURIString());
        assertEquals("Sport Today", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Channel Two", ((TextView) detail.findViewById(R.id.tvCahnnel)).getText().toString());
        // Three shows minus the one playing leaves two.
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("Football Live", Host.text(others, 0, R.id.tvTitle));

        // After a replay, the title becomes the tapped show and the list holds the other two in
        // schedule order.
        Host.tapRow(others, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("http://api.example/media-api/archive/2.m3u8?start=" + stamp(wednesday + " 15:00")
                + "&end=" + stamp(wednesday + " 20:30"), shadowOf(video).getVideoURIString());
        assertEquals("Football Live", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("Sport Today", Host.text(others, 0, R.id.tvTitle));
        assertEquals("Match Highlights", Host.text(others, 1, R.id.tvTitle));
    }

    private void select(int position) {
        channels.setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private void pickDate(LocalDate date) {
        main.findViewById(R.id.etDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month value is reduced by one.
        dialog.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button hands the picked date to the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String stamp(String dateTime) throws Exception {
        // Appends four zero digits to the millisecond value as text, which multiplies it by ten
        // thousand: 1000 ms becomes 10000000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime() + "0000";
    }
}
