/*
 * Shows the schedule for a channel picked in a spinner on a date picked in a date field, and opens
 * TVShowDetailActivity for a tapped show. The spinner lists a placeholder entry with id 0,
 * followed by the channels from channel.json. Picking an entry or a date fetches the schedule
 * again from the channel's tvShowUrl with the date appended. Selection state lives in
 * selectedChannel, videoUrl and inputDate, which the spinner, date and click handlers all read and
 * write. An empty-state text appears when no row survives parsing.
 */
package com.ralnotro.hub.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnotro.hub.MainActivity;
import com.ralnotro.hub.R;
import com.ralnotro.hub.TVShowDetailActivity;
import com.ralnotro.hub.adapter.ChannelSpinnerAdapter;
import com.ralnotro.hub.adapter.TVShowTvShowAdapter;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.fragment.base.BaseFragment;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.OnDateSetListener;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.TVShowModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TVShowFragment extends BaseFragment {
    private Spinner spChannel;
    /**
     * Index 0 is always the id-0 placeholder, so spinner positions index this list directly.
     */
    private List<ChannelModel> listChannel;
    private RecyclerView rTvShow;
    private ProgressBar progressTvShow;
    /**
     * Gets a new list on each successful response and is handed to the adapter as its listData;
     * clicks index it by position.
     */
    private List<TVShowModel> listTvShow;
    private TVShowTvShowAdapter tvShowAdapter;
    private EditText etDate;
    /**
     * inputDate holds the chosen day in the text form that is appended to the URL and parsed with
     * tvShowDateFormat. videoUrl holds the selected channel's schedule URL prefix, or is empty
     * when the placeholder is picked.
     */
    private String inputDate, videoUrl;
    /**
     * Null while the placeholder is selected, and clicks on shows are ignored then.
     */
    private ChannelModel selectedChannel;
    private TextView emptyTvShow;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(R.layout.fragment_tv_show, container, false);
        ((MainActivity) Objects.requireNonNull(getActivity())).showTollbarSearch();

        initFindViewById(root);
        initSpinner();

        // Created after initSpinner but before initListener, which attaches the click handler to
        // it. initListTvShow, called from the spinner callback, also needs it to exist.
        tvShowAdapter = new TVShowTvShowAdapter(getContext());
        initListener();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initFindViewById(View root) {
        spChannel = root.findViewById(R.id.spChannel);
        progressTvShow = root.findViewById(R.id.progressTvShow);
        rTvShow = root.findViewById(R.id.rTvShow);
        etDate = root.findViewById(R.id.etDate);
        emptyTvShow = root.findViewById(R.id.emptyTvShow);
        // The date field shows today as MMM dd, yyyy for the user, while inputDate keeps the same
        // day as yyyy-MM-dd for the URL and for parsing.
        Date date = Calendar.getInstance().getTime();
        etDate.setText(Helpers.formatDate("MMM dd, yyyy", date));
        inputDate = Helpers.formatDate("yyyy-MM-dd", date);
    }

    private void initSpinner() {
        final ChannelSpinnerAdapter adapter = new ChannelSpinnerAdapter(getContext());
        spChannel.setAdapter(adapter);
        listChannel = new ArrayList<>();
        ChannelModel defaultSelectModel = new ChannelModel();
        // Id 0 marks the placeholder; the selection handler treats id 0 as no channel.
        defaultSelectModel.setId(0L);
        defaultSelectModel.setName("Select Channel");
        listChannel.add(defaultSelectModel);
        try {
            Type listType = new TypeToken<ArrayList<ChannelModel>>() {
            }.getType();
            // requireNonNull turns a null parse result into an exception that is caught below, so
            // addAll is never given null. If anything fails, the list holds only the placeholder.
            listChannel.addAll(Objects.requireNonNull(new Gson().fromJson(Helpers.loadJSONFromAsset(mContext, "channel.json"), listType)));
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        adapter.listData = listChannel;
        adapter.notifyDataSetChanged();

        spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each selection first clears the previous channel, so choosing the placeholder
                // leaves both cleared.
                videoUrl = "";
                selectedChannel = null;
                ChannelModel channel = listChannel.get(position);

                if (channel != null && channel.getId() != 0L) {
                    videoUrl = channel.getTvShowUrl();
                    selectedChannel = channel;
                }

                // The schedule URL is the channel's tvShowUrl with the date string appended
                // directly, so tvShowUrl must end where the date belongs. An empty string takes
                // the branch that sends no request.
                if (inputDate != null && !videoUrl.equals("")) {
                    initListTvShow(videoUrl + inputDate);
                } else {
                    initListTvShow("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initListTvShow(String url) {
        // The list is hidden at the start of every load. It is shown again only when a response
        // yields at least one row.
        rTvShow.setVisibility(View.GONE);
        progressTvShow.setVisibility(View.VISIBLE);
        // Without a URL no request is sent. The progress bar is hidden again, the old rows stay in
        // the adapter, rTvShow stays hidden, and emptyTvShow keeps its last visibility.
        if (!url.equals("")) {
            emptyTvShow.setVisibility(View.GONE);
            try {
                new VolleyRequest(mContext, url, Request.Method.GET, null, new VolleyRequestListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            listTvShow = new ArrayList<>();
                            String[] list = response.split(";");
                            for (int i = 0; i < list.length; i++) {
                                TVShowModel item = new TVShowModel();
                                item.setId(i + 1);
                                // Each ';'-separated entry is split at its first two colons, so
                                // "20:15:Movie: Part 2" gives time "20:15" and title "Movie: Part
                                // 2". Entries with fewer than three parts have no title and are
                                // skipped, though their index still uses up an id.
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
                                if (!title.equals("") && !time.equals("")) {
                                    item.setTime(time);
                                    item.setTitle(title);
                                    listTvShow.add(item);
                                }
                            }
                            tvShowAdapter.listData = listTvShow;
                            // The adapter refresh and the visibility changes go through
                            // runOnUiThread, so they run on the UI thread whichever thread
                            // delivers the callback.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvShowAdapter.notifyDataSetChanged();
                                    progressTvShow.setVisibility(View.GONE);
                                    // Zero parsed rows, including from an empty response, show the
                                    // empty-state text and leave rTvShow hidden.
                                    if (tvShowAdapter.listData.size() > 0) {
                                        emptyTvShow.setVisibility(View.GONE);
                                        rTvShow.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyTvShow.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed request hides the progress bar but leaves rTvShow hidden and
                        // the empty-state text as it was.
                        progressTvShow.setVisibility(View.GONE);
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvShowAdapter.notifyDataSetChanged();
                    progressTvShow.setVisibility(View.GONE);
                }
            });
        }

        // Each call creates a new layout manager and attaches the same adapter to rTvShow again.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rTvShow.setLayoutManager(manager);
        rTvShow.setAdapter(tvShowAdapter);
        rTvShow.setNestedScrollingEnabled(false);
    }


    private void initListener() {

        com.ralnotro.hub.helpers.DatePicker datePicker = new com.ralnotro.hub.helpers.DatePicker(getContext(), etDate);
        datePicker.setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, String date) {
                // The picked date replaces inputDate, and the schedule is reloaded for the current
                // channel. When no channel is selected, the branch that sends no request runs
                // instead.
                inputDate = date;
                if (!videoUrl.equals("")) {
                    initListTvShow(videoUrl + inputDate);
                } else {
                    initListTvShow("");
                }
            }
        });

        tvShowAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Shows can be opened only while a real channel is selected, because its stream
                // template builds the URL.
                if (selectedChannel != null && inputDate != null) {
                    TVShowModel tvShow = listTvShow.get(position);
                    if (tvShow != null) {
                        String startTime = tvShow.getTime();
                        String endTime = "";

                        // The end time is the next show's start time, or start plus 30 minutes for
                        // the last show, on the next day past midnight.
                        if ((position + 1) < listTvShow.size()) {
                            endTime = inputDate + " " + listTvShow.get(position + 1).getTime();
                        } else {
                            Calendar c = Calendar.getInstance();
                            Date dt = Helpers.parseDate(Constant.tvShowDateFormat, inputDate + " " + startTime);
                            c.setTime(dt);
                            // last show of the day: assume it ends 30 minutes after start
                            c.add(Calendar.MINUTE, 30);
                            endTime = Helpers.formatDate(Constant.tvShowDateFormat, c.getTime());
                        }

                        // Both bounds go through Helpers.formatTimeStamp with tvShowDateFormat.
                        // endTime is always in that format, whether it was built from the next
                        // entry or formatted from the calendar.
                        String dateStartTime = Helpers.formatTimeStamp(Constant.tvShowDateFormat, inputDate + " " + startTime);

                        String dateEndTime = Helpers.formatTimeStamp(Constant.tvShowDateFormat, endTime);
                        // The converted bounds fill the startV and endV placeholders of the
                        // channel's stream template.
                        String urlTvShow = selectedChannel.getStreamTVShowUrl().replace("startV", dateStartTime).replace("endV", dateEndTime);
                        // A new ChannelModel carries one show: the title as its name, the filled
                        // URL as its stream URL, and the unfilled template alongside.
                        ChannelModel showChannelModel = new ChannelModel();
                        showChannelModel.setName(tvShow.getTitle());
                        showChannelModel.setStreamUrl(urlTvShow);
                        showChannelModel.setStreamTVShowUrl(selectedChannel.getStreamTVShowUrl());

                        Intent intent = new Intent(mContext, TVShowDetailActivity.class);
                        intent.putExtra("channel", showChannelModel);
                        intent.putExtra("inputDate", inputDate);
                        intent.putExtra("channelName", selectedChannel.getName());
                        intent.putExtra("tvShow", tvShow);
                        // The cast holds because listTvShow is only ever assigned a new ArrayList.
                        intent.putParcelableArrayListExtra("listTVshow", (ArrayList<? extends Parcelable>) listTvShow);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
