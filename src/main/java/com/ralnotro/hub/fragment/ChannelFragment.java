/*
 * Shows every channel in a vertical RecyclerView, read once from the bundled channel.json asset
 * when the view is created, and opens ChannelDetailActivity for a tapped channel. onCreateView
 * inflates the layout, asks MainActivity to show its search toolbar, binds the views and then
 * fills the list. The views must be bound before initListChannel runs, because it uses both the
 * list and the progress bar.
 */
package com.ralnotro.hub.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnotro.hub.ChannelDetailActivity;
import com.ralnotro.hub.MainActivity;
import com.ralnotro.hub.R;
import com.ralnotro.hub.adapter.ChannelChannelAdapter;
import com.ralnotro.hub.fragment.base.BaseFragment;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.model.ChannelModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChannelFragment extends BaseFragment {
    private RecyclerView rChannel;
    private ProgressBar progressChannel;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(R.layout.fragment_channel, container, false);
        ((MainActivity) Objects.requireNonNull(getActivity())).showTollbarSearch();

        findViewById(root);
        initListChannel();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void findViewById(View root) {
        rChannel = root.findViewById(R.id.listChannel);
        progressChannel = root.findViewById(R.id.progressChannel);
    }

    @SuppressLint("WrongConstant")
    private void initListChannel() {
        List<ChannelModel> listChannel = new ArrayList<>();

        // The asset is read synchronously, so the progress bar is shown and hidden within this one
        // call.
        progressChannel.setVisibility(View.VISIBLE);
        try {
            Type listType = new TypeToken<ArrayList<ChannelModel>>() {
            }.getType();
            // Gson needs the TypeToken to keep the ArrayList<ChannelModel> element type. If
            // reading or parsing throws, a toast shows the message and the list stays the empty
            // list made above, so the screen still builds with no rows.
            listChannel = new Gson().fromJson(Helpers.loadJSONFromAsset(mContext, "channel.json"), listType);

        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        final ChannelChannelAdapter adapter = new ChannelChannelAdapter(getContext());
        adapter.listData = listChannel;
        adapter.notifyDataSetChanged();
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rChannel.setLayoutManager(manager);
        rChannel.setAdapter(adapter);
        rChannel.setNestedScrollingEnabled(false);
        progressChannel.setVisibility(View.GONE);

        // The adapter holds this same list object, so a click position picks the channel that sits
        // on the tapped row.
        final List<ChannelModel> finalListChannel = listChannel;
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChannelModel channel = finalListChannel.get(position);

                if (channel != null) {
                    Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                    // The whole ChannelModel goes to ChannelDetailActivity as the "channel" extra.
                    intent.putExtra("channel", channel);
                    startActivity(intent);
                }
            }
        });
    }
}
