/*
 * Plays a channel taken from the intent extras and lists the day's other shows below it. Tapping a
 * listed show fills the channel's time-shift URL template, whose placeholders startV and endV
 * become the show's start and end timestamps, plays that stream, and rebuilds the list without the
 * tapped show. The full day's list, the date and the template are passed on each time, so later
 * taps can still compute ends and URLs.
 */
package com.ralnotro.hub;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotro.hub.adapter.TVShowTvShowAdapter;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.TVShowModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TVShowDetailActivity extends VideoPlayerActivity {
    private TextView tvTitle, tvCahnnel;
    private String channelName;
    private RecyclerView rTvShow;
    private ProgressBar progressTvShow;
    private TVShowTvShowAdapter tvShowAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvshow_detail);
        initFindViewById();
        // Extras read are channel, channelName, listTVshow, tvShow and inputDate. Each step runs
        // only when its own extras are present; the click listener needs all of them plus the
        // adapter that initListTVShow builds.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            ChannelModel channelModel = bundle.getParcelable("channel");

            channelName = Helpers.limitLengString(bundle.getString("channelName"));
            if(channelModel != null && channelName != null) {
                initVideo(channelModel);
            }
            if(channelName != null) {
                tvCahnnel.setText(channelName);
            }

            List<TVShowModel> listData = bundle.getParcelableArrayList("listTVshow");
            TVShowModel tvShowModel = bundle.getParcelable("tvShow");
            if(listData != null && tvShowModel != null) {
                initListTVShow(listData, tvShowModel);
            }

            String inputDate = bundle.getString("inputDate");

            if(listData != null && tvShowModel != null && inputDate != null && channelModel != null) {
                initListener(inputDate, listData, channelModel);
            }
        }
    }

    private void initFindViewById() {
        tvTitle = findViewById(R.id.tvTitle);
        tvCahnnel = findViewById(R.id.tvCahnnel);
        rTvShow = findViewById(R.id.rTvShow);
        progressTvShow = findViewById(R.id.progressTvShow);
    }

    private void initVideo(ChannelModel channelModel) {
        // The player and the toolbar both get the model's name; for a tapped show this is the show
        // title.
        initVIdeo(channelModel, channelName);
        tvTitle.setText(channelModel.getName());
        showTollbarVideo(channelModel.getName());
    }

    /**
     * The adapter shows a copy of listData without the current show. listData itself keeps the
     * whole day, which the click listener needs for each show's end.
     */
    private void initListTVShow(List<TVShowModel> listData, TVShowModel tvShowModel) {
        rTvShow.setVisibility(View.GONE);
        progressTvShow.setVisibility(View.VISIBLE);
        try {
            tvShowAdapter = new TVShowTvShowAdapter(getApplicationContext());
            tvShowAdapter.listData = new ArrayList<TVShowModel>(listData);
            // remove drops the first entry equal to the current show; if none matches, the whole
            // day is listed.
            tvShowAdapter.listData.remove(tvShowModel);
            // This is called on the UI thread, so runOnUiThread runs the block at once, after the
            // adapter's list is already set.
            runOnUiThread(new Runnable() {
                public void run() {
                    tvShowAdapter.notifyDataSetChanged();
                    progressTvShow.setVisibility(View.GONE);
                    rTvShow.setVisibility(View.VISIBLE);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            rTvShow.setLayoutManager(layoutManager);
            rTvShow.setAdapter(tvShowAdapter);
            rTvShow.setNestedScrollingEnabled(false);
        } catch(Exception e) {
            // Any exception while building the list is shown as a short toast instead of stopping
            // the screen.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void initListener(final String inputDate, final List<TVShowModel> listTVShow, final ChannelModel channelModel) {
        tvShowAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's list, without the current show; a show's slot
                // ends at the start of the next show of the whole day.
                TVShowModel tvShowModel = tvShowAdapter.listData.get(position);
                if(tvShowModel != null) {
                    String startV = tvShowModel.getTime();
                    String endV = null;
                    // indexOf finds the show in the full day; if it is absent, -1 + 1 gives 0 and
                    // the first show's time becomes the end. Example: with 5 shows, index 2 ends
                    // at index 3's time, while index 4 gives next 5, equal to size, so the 30
                    // minute branch runs.
                    int next = listTVShow.indexOf(tvShowModel) + 1;
                    if(next < listTVShow.size()) {
                        endV = inputDate + " " + listTVShow.get(next).getTime();
                    } else {
                        // No following show: assume a 30 minute slot
                        Calendar cal = Calendar.getInstance();
                        // The date is added too, so a last show at 23:45 ends at 00:15 on the
                        // next day.
                        cal.setTime(Helpers.parseDate(Constant.tvShowDateFormat, inputDate + " " + startV));
                        cal.add(Calendar.MINUTE, 30);

                        endV = Helpers.formatDate(Constant.tvShowDateFormat, cal.getTime());
                    }
                    // Both ends are passed through formatTimeStamp with tvShowDateFormat before
                    // they replace the placeholders in the template.
                    startV = Helpers.formatTimeStamp(Constant.tvShowDateFormat, inputDate + " " + startV);
                    endV = Helpers.formatTimeStamp(Constant.tvShowDateFormat, endV);
                    String url = channelModel.getStreamTVShowUrl().replace("startV", startV).replace("endV", endV);

                    ChannelModel showChannelModel = new ChannelModel();

                    showChannelModel.setName(tvShowModel.getTitle());
                    showChannelModel.setStreamUrl(url);
                    // The new model keeps the unfilled template rather than the filled URL, so the
                    // next tap still finds startV and endV to replace.
                    showChannelModel.setStreamTVShowUrl(channelModel.getStreamTVShowUrl());
                    
                    initVideo(showChannelModel);
                    // Rebuilding lists the day without the tapped show in a new adapter, so the
                    // listener must be attached again on the next line.
                    initListTVShow(listTVShow, tvShowModel);
                    initListener(inputDate, listTVShow, showChannelModel);
                }
            }
        });
    }
}
