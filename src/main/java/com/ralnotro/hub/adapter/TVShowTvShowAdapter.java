/*
 * Shows TV shows as RecyclerView rows with only title and time, with no thumbnail and no network
 * calls. The caller fills the public listData and may set an ItemClickListener. onCreateViewHolder
 * inflates the row and wires a click handler that reports the row's current adapter position.
 * onBindViewHolder passes the entry to MyViewHolder.display, which sets the two texts.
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
import com.ralnotro.hub.model.TVShowModel;

import java.util.ArrayList;
import java.util.List;

public class TVShowTvShowAdapter extends RecyclerView.Adapter<TVShowTvShowAdapter.MyViewHolder>{
    private Context mContext = null;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; after changes the caller must
     * notify the adapter.
     */
    public List<TVShowModel> listData = new ArrayList<>();
    /**
     * While null, row clicks do nothing.
     */
    private ItemClickListener clickListener = null;

    public TVShowTvShowAdapter(Context context){
        this.mContext = context;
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
                .inflate(R.layout.list_tv_show_tv_show, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);
        // Wired once per created holder; the position is read at click time, so it stays right
        // after recycling and can be -1 during a removal.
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

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView time;
        private MaterialRippleLayout ripple;
        private TVShowModel currData;

        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.tvTitle);
            time = view.findViewById(R.id.tvTime);
            ripple = view.findViewById(R.id.ripple);

            // Ripple is configured once per holder here rather than on each bind, because display
            // never changes it.
            ripple.setRippleColor(Constant.colorlistOverlay);
            ripple.setRippleHover(true);
            ripple.setRippleOverlay(true);
        }

        /**
         * Only the texts change per bind; currData keeps the model but is not read elsewhere in
         * this class.
         */
        public void display(TVShowModel model){
            currData = model;
            title.setText(model.getTitle());
            time.setText(model.getTime());
        }
    }
}
