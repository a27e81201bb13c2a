/*
 * Plays a channel passed in the launching intent and lists every other channel read from the
 * channel.json asset below the player. Tapping a listed channel plays it in place and rebuilds the
 * list without it, creating a new adapter and reattaching the click handler each time. The player
 * itself comes from the VideoPlayerActivity superclass.
 */
package com.ralnotro.hub;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnotro.hub.adapter.ChannelChannelAdapter;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.model.ChannelModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChannelDetailActivity extends VideoPlayerActivity {
    private TextView tvTitle;
    private RecyclerView rChannel;
    private ProgressBar progressChannel;
    private ChannelChannelAdapter channelAdapter;
    /**
     * Also the list handed to the adapter as its data, so a clicked position indexes the same
     * channels shown on screen.
     */
    private List<ChannelModel> listChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        initFindViewById();
        Bundle bundle = getIntent().getExtras();
        // Without a "channel" extra nothing is played and the list is not built, so no listener
        // is attached either.
        if(bundle != null){
            ChannelModel channel = bundle.getParcelable("channel");
            if(channel != null){
                initVideo(channel);
                initLisChannel(channel);
                setClickListener();
            }
        }
    }

    //findviewbyid detail channel
    private void initFindViewById(){
        tvTitle           = findViewById(R.id.tvTitle);
        rChannel          = findViewById(R.id.listChannel);
        progressChannel   = findViewById(R.id.progressChannel);
    }

    //Video channel
    private void initVideo(ChannelModel channel) {
        initVIdeo(channel,"");
        tvTitle.setText(channel.getName());
        showTollbarVideo(channel.getName());
    }

    //Daftar channel selain channel yang sedang diputar
    private void initLisChannel(ChannelModel channel) {
        listChannel = new ArrayList<ChannelModel>();
        progressChannel.setVisibility(View.VISIBLE);
        try {
            Gson gson = new Gson();
            Type listChannelType = new TypeToken<ArrayList<ChannelModel>>() {}.getType();
            listChannel = gson.fromJson(Helpers.loadJSONFromAsset(this,"channel.json"), listChannelType);
            // A null or empty parse result skips filtering and is handed to the adapter unchanged.
            if(listChannel != null && listChannel.size() > 0){
                boolean flag = false;
                // The for-each keeps iterating the parsed list even after listChannel is
                // reassigned on the first pass, so the field ends up as a fresh list of each
                // channel whose id differs from the playing one; for example ids 1, 2, 3 with
                // channel 2 playing leave 1 and 3.
                for(ChannelModel myChannel :listChannel){
                    if(!flag){
                        listChannel =  new ArrayList<ChannelModel>();
                        flag = true;
                    }
                    if(myChannel.getId() != channel.getId()){
                        listChannel.add(myChannel);
                    }
                }
            }
        }catch (Exception e){
            // A read or parse error is only reported; the adapter is still built from whatever
            // listChannel holds at that point.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        channelAdapter = new ChannelChannelAdapter(getApplicationContext());
        channelAdapter.listData = listChannel ;
        channelAdapter.notifyDataSetChanged();

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rChannel.setLayoutManager(llm);
        rChannel.setAdapter(channelAdapter);
        rChannel.setNestedScrollingEnabled(false);
        progressChannel.setVisibility(View.GONE);
    }

    //Mengklik daftar channel
    private void setClickListener(){
        // Called again after each replay because initLisChannel replaces channelAdapter, and the
        // new adapter has no listener until this runs.
        channelAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final ChannelModel channel = listChannel.get(position);
                if(channel!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initVideo(channel);
                            initLisChannel(channel);
                            setClickListener();
                        }
                    });
                }
            }
        });
    }
}
