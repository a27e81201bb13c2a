/*
 * Shows a list of ChannelModel entries as RecyclerView rows, each with the channel name and a
 * ripple effect. The caller fills the public listData and may set an ItemClickListener.
 * onCreateViewHolder inflates a row and attaches a click handler that reports the row's current
 * adapter position. onBindViewHolder passes the entry at a position to MyViewHolder.display.
 */
package com.ralnotro.hub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ralnotro.hub.R;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelChannelAdapter extends RecyclerView.Adapter<ChannelChannelAdapter.MyViewHolder> {
    private Context mContext = null;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; after changing it, the caller
     * must notify the adapter before rows reflect the new data.
     */
    public List<ChannelModel> listData = new ArrayList<>();
    /**
     * While null, row clicks are ignored.
     */
    private ItemClickListener clickListener = null;

    public ChannelChannelAdapter(Context context){
        this.mContext = context;
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.display(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_channel_channel, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);
        // Attached once per created holder rather than per bind, so a recycled row reports the
        // position it holds at click time, not the one it was first bound to; during a removal
        // animation getAdapterPosition can yield -1, which is passed on as is.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private MaterialRippleLayout ripple;
        private ChannelModel currData;

        public MyViewHolder(View view){
            super(view);
            name = view.findViewById(R.id.name);
            ripple = view.findViewById(R.id.ripple);
        }

        /**
         * Ripple settings are reapplied on every bind, so a reused row always ends up with the
         * same look.
         */
        public void display(ChannelModel model){
            currData = model;
            name.setText(model.getName());

            ripple.setRippleColor(Constant.colorlistOverlay);
            ripple.setRippleHover(true);
            ripple.setRippleOverlay(true);
        }
    }
}
