/*
 * Shows TV shows as RecyclerView rows with title, time, a fixed "TVRI Nasional" label and a
 * rounded thumbnail fetched per row from a server. On bind, the holder fills the texts, tags the
 * icon with the bound model, sets a placeholder and calls setIcon. setIcon requests the thumbnail
 * address for the encoded title. It loads the result only if the icon still carries the same
 * model. The caller fills the public listData. Clicks reach an optional ItemClickListener with the
 * row's current adapter position.
 */
package com.ralnotro.hub.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralnotro.hub.R;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.fragment.event.ItemClickListener;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ResponseModel;
import com.ralnotro.hub.model.TVShowModel;

import java.util.ArrayList;
import java.util.List;

public class TVShowHomeAdapter extends RecyclerView.Adapter<TVShowHomeAdapter.MyViewHolder>{
    private Context mContext = null;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; changes need an adapter
     * notify call before they show.
     */
    public List<TVShowModel> listData = new ArrayList<>();
    private ItemClickListener clickListener = null;

    public TVShowHomeAdapter(Context context){
        this.mContext = context;
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //to get thumbnail
    private void setIcon(final ImageView icon, final TVShowModel currData) {

        // The title is encoded, so titles with spaces or reserved characters reach the server
        // unchanged.
        new VolleyRequest(mContext, Constant.API_THUMB_TV_SHOW + Uri.encode(currData.getTitle()),
                Request.Method.GET, null, new VolleyRequestListener<String>() {
            // The reply is parsed as a ResponseModel. Only success true with non-empty data yields
            // an image address. Success false shows the server message as a toast and keeps the
            // placeholder.
            @Override
            public void onSuccess(String response) {

                // Any exception here, such as malformed JSON or a null model or data, is swallowed
                // and leaves the placeholder image.
                try {
                    Gson gson = new Gson();
                    ResponseModel model = gson.fromJson(response, ResponseModel.class);
                    // Stays empty when no usable address arrives, so the load below is skipped.
                    String image = "";
                    if(model.isSuccess())
                    {
                        if(!model.getData().equals("")){
                            image = String.valueOf(model.getData());
                        }
                    }
                    else{
                        Toast.makeText(mContext,model.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    // The callback can come after the holder is rebound to another show; such a
                    // late response is not for this row.
                    if(!image.equals("") && icon.getTag(R.id.icon) == currData){
                        // No disk cache is used, so a thumbnail evicted from memory is fetched
                        // again. RoundedCorners(15) is applied after CenterCrop.
                        Glide.with(mContext)
                                .load(image)
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .transforms(new CenterCrop(), new RoundedCorners(15)))
                                .into(icon);
                    }
                } catch (Exception e) {
                }
            }

            // Network errors are ignored and the placeholder remains.
            @Override
            public void onFailure(Exception error) {

            }
        });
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
                .inflate(R.layout.list_tv_show_home, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);
        // Added once per holder; getAdapterPosition is read at click time, so recycled rows report
        // their current position.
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
        private TextView title;
        private TextView time;
        private TextView tvTVri;
        private MaterialRippleLayout ripple;
        /**
         * Last bound model; whether a late reply applies is decided by the icon tag, not by this
         * field.
         */
        private TVShowModel currData;
        private ImageView icon;

        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.tvTitle);
            time = view.findViewById(R.id.tvTime);
            tvTVri = view.findViewById(R.id.tvTVri);
            ripple = view.findViewById(R.id.ripple);
            icon = view.findViewById(R.id.icon);
        }

        public void display(TVShowModel model){
            currData = model;
            title.setText(model.getTitle());
            // Compared by identity in onSuccess. If a row bound to show A is rebound to show B
            // before A's reply returns, the tag is B. The check fails and A's image is not drawn
            // here.
            icon.setTag(R.id.icon, model);
            // The label is the same literal for every row, whatever the model holds.
            tvTVri.setText("TVRI Nasional");
            time.setText(model.getTime());

            ripple.setRippleColor(Constant.colorlistOverlay);
            ripple.setRippleHover(true);
            ripple.setRippleOverlay(true);

            // Replaces any thumbnail from the row's previous show while the new request is
            // pending; it must run before setIcon so that a fast reply is not overwritten.
            Glide.with(mContext)
                    .load(R.mipmap.ic_empty_image)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .transforms(new CenterCrop(), new RoundedCorners(15)))
                    .into(icon);

            // Issues one request per bind, so scrolling a show back into view fetches its
            // thumbnail again.
            setIcon(icon,currData);
        }
    }

}
