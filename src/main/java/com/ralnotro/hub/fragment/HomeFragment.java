/*
 * Builds the home screen: a player for the first bundled channel, a horizontal strip of all
 * channels from channel.json, and today's schedule for one channel fetched over HTTP. onCreateView
 * runs the steps in a fixed order: it binds the views, loads the channels, starts the player only
 * when at least one channel exists, and then sets up both lists and the click handlers. Schedule
 * entries are parsed from a semicolon-separated text response into TVShowModel rows. Tapping a
 * show builds a time-windowed stream URL from the first channel's template and opens
 * TVShowDetailActivity with the show, the day's list and the date.
 */
package com.ralnotro.hub.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnotro.hub.ChannelDetailActivity;
import com.ralnotro.hub.MainActivity;
import com.ralnotro.hub.R;
import com.ralnotro.hub.TVShowDetailActivity;
import com.ralnotro.hub.adapter.ChannelHomeAdapter;
import com.ralnotro.hub.adapter.TVShowHomeAdapter;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.TVShowModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends VideoPlayerFragment {

    private RecyclerView rChannel, rTvShow;
    private ProgressBar progressTvShow, progressChannel;
    /**
     * Today's date as yyyy-MM-dd, set in initListTvShow. The click handler reuses it to build
     * start and end times, so a click always uses the date the schedule was fetched for.
     */
    private String inputDate;
    private TVShowHomeAdapter tvShowAdapter;
    /**
     * Gets a new ArrayList on each successful response and is shared with the adapter, so click
     * positions index it directly. It is null until the first response arrives.
     */
    private List<TVShowModel> listTVShow;
    /**
     * Starts as an empty list, so the size check in onCreateView still works if the asset load
     * throws.
     */
    private List<ChannelModel> listChannel = new ArrayList<>();
    private ImageButton btnAllChannel, btnAllTvShow;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainActivity) Objects.requireNonNull(getActivity())).showTollbarSearch();

        initFindViewById(root);
        getListChannel();
        // The player gets the first channel only when the asset yielded at least one. That same
        // channel later supplies the stream template for shows.
        if (listChannel.size() > 0) {
            initVIdeo(root, listChannel.get(0));
        }
        initListChannel();
        initListTvShow();
        // Must follow initListTvShow, which creates the tvShowAdapter that this method attaches
        // its click handler to.
        initListener();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initFindViewById(View root) {
        rChannel = root.findViewById(R.id.listChannel);
        rTvShow = root.findViewById(R.id.rTvShow);
        progressTvShow = root.findViewById(R.id.progressTvShow);
        progressChannel = root.findViewById(R.id.progressChannel);
        btnAllChannel = root.findViewById(R.id.btnAllChannel);
        btnAllTvShow = root.findViewById(R.id.btnAllTvShow);
    }

    private void getListChannel() {
        try {
            Type listType = new TypeToken<ArrayList<ChannelModel>>() {
            }.getType();
            // Replaces the field on success. If reading or parsing throws, a toast shows the
            // message and the earlier empty list stays.
            listChannel = new Gson().fromJson(Helpers.loadJSONFromAsset(mContext, "channel.json"), listType);

        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void initListChannel() {
        // The channel list is already loaded, so the progress bar is shown and hidden in one pass.
        progressChannel.setVisibility(View.VISIBLE);
        final ChannelHomeAdapter adapter = new ChannelHomeAdapter(getContext());
        // The adapter shares the listChannel reference, so the click position below indexes the
        // same data.
        adapter.listData = listChannel;
        adapter.notifyDataSetChanged();
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rChannel.setLayoutManager(manager);
        rChannel.setAdapter(adapter);
        progressChannel.setVisibility(View.GONE);

        // Each "see all" button switches MainActivity's bottom navigation by name, one to
        // "Channel" and one to "TVShow".
        btnAllChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Objects.requireNonNull(getActivity())).selectButtomNavMenu("Channel");
            }
        });

        btnAllTvShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Objects.requireNonNull(getActivity())).selectButtomNavMenu("TVShow");
            }
        });

        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChannelModel channel = listChannel.get(position);

                if (channel != null) {
                    Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                    intent.putExtra("channel", channel);
                    startActivity(intent);
                }
            }
        });
    }

    private void initListTvShow() {
        progressTvShow.setVisibility(View.VISIBLE);
        tvShowAdapter = new TVShowHomeAdapter(getContext());

        String url = null;
        try {
            // Today's date in yyyy-MM-dd replaces the dateV placeholder in the tgl= query value.
            // It is also kept in inputDate for the click handler.
            inputDate = Helpers.formatDate("yyyy-MM-dd", Calendar.getInstance().getTime());
            url = Constant.apiHomeChannelNasional.replace("dateV", inputDate);
            // The lines after this call attach the adapter straight away. Rows appear only when
            // onSuccess sets listData and posts the refresh.
            new VolleyRequest(mContext, url, Request.Method.GET, null, new VolleyRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        listTVShow = new ArrayList<>();
                        // Response format: entries separated by ';', each "HH:mm:Title". For
                        // example "06:00:News;06:30:Sport" gives time "06:00" and title "News".
                        // A title keeps any ':' of its own.
                        String[] list = response.split(";");
                        for (int i = 0; i < list.length; i++) {
                            TVShowModel item = new TVShowModel();
                            // Ids count raw entries, so a dropped entry still uses up a number.
                            // For "bad;06:00:News" the one kept item gets id 2.
                            item.setId(i + 1);
                            // The limit of 3 splits only at the first two colons, giving hour,
                            // minute and the rest of the entry as the title.
                            String[] listData = list[i].split(":", 3);
                            String title = "", time = "";
                            for (int j = 0; j < listData.length; j++) {
                                if (j == 0) {
                                    time += listData[j];
                                } else if (j == 1) {
                                    time += ":" + listData[j];
                                } else if (j == 2) {
                                    title = listData[j];
                                }
                            }
                            // Entries without a title are dropped. "06:00" splits into two parts
                            // and leaves the title empty. An empty response yields one blank
                            // entry, so the list ends up empty.
                            if (!title.equals("") && !time.equals("")) {
                                item.setTime(time);
                                item.setTitle(title);
                                listTVShow.add(item);
                            }
                        }
                        tvShowAdapter.listData = listTVShow;
                        // The adapter refresh and the progress-bar change are posted with
                        // runOnUiThread, so they run on the UI thread whichever thread delivers
                        // this callback.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvShowAdapter.notifyDataSetChanged();
                                progressTvShow.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        // On a parse failure the progress bar stays visible.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed request hides the progress bar and shows the error text; the list
                    // stays empty.
                    progressTvShow.setVisibility(View.GONE);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request; the progress bar
            // then stays visible.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rTvShow.setLayoutManager(manager);
        rTvShow.setAdapter(tvShowAdapter);
    }

    private void initListener() {
        tvShowAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TVShowModel tvShow = listTVShow.get(position);
                // The stream template always comes from the first bundled channel, the one the
                // home player shows.
                ChannelModel channelModel = listChannel.get(0);
                if (tvShow != null && channelModel != null) {
                    String date = inputDate;
                    String startTime = tvShow.getTime();
                    String endTime = "";
                    // A show ends where the next list entry starts, on the same date. The last
                    // entry gets start plus 30 minutes instead.
                    if ((position + 1) < listTVShow.size()) {
                        endTime = date + " " + listTVShow.get(position + 1).getTime();
                    } else {
                        Calendar c = Calendar.getInstance();
                        Date dt = Helpers.parseDate(Constant.tvShowDateFormat, date + " " + startTime);
                        c.setTime(dt);
                        // last show of the day: assume it ends 30 minutes after start
                        c.add(Calendar.MINUTE, 30);
                        // Across midnight the date moves on too; for example 23:45 ends at 00:15
                        // of the next day.
                        endTime = Helpers.formatDate(Constant.tvShowDateFormat, c.getTime());
                    }

                    // Each bound becomes the parsed Date's epoch milliseconds with the literal
                    // text 0000 appended. The two values then replace the startV and endV
                    // placeholders in the channel's stream template.
                    String dateStartTime = Helpers.parseDate(Constant.tvShowDateFormat, date + " " + startTime).getTime() + "0000";
                    // endTime parses back cleanly in both branches, because both produce text in
                    // tvShowDateFormat.
                    String dateEndTime = Helpers.parseDate(Constant.tvShowDateFormat, endTime).getTime() + "0000";

                    String urlTvShow = channelModel.getStreamTVShowUrl().replace("startV", dateStartTime).replace("endV", dateEndTime);
                    // A new ChannelModel carries the single show: its name is the show title, its
                    // stream URL the filled-in window, and it also keeps the unfilled template.
                    ChannelModel showChannelModel = new ChannelModel();
                    showChannelModel.setName(tvShow.getTitle());
                    showChannelModel.setStreamUrl(urlTvShow);
                    showChannelModel.setStreamTVShowUrl(channelModel.getStreamTVShowUrl());

                    Intent intent = new Intent(mContext, TVShowDetailActivity.class);
                    intent.putExtra("channel", showChannelModel);
                    intent.putExtra("inputDate", inputDate);
                    intent.putExtra("channelName", channelModel.getName());
                    intent.putExtra("tvShow", tvShow);
                    // The cast holds because listTVShow is only ever assigned a new ArrayList, in
                    // onSuccess.
                    intent.putParcelableArrayListExtra("listTVshow", (ArrayList<? extends Parcelable>) listTVShow);
                    startActivity(intent);
                }
            }
        });
    }
}
