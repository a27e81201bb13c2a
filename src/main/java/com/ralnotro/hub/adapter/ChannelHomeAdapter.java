/*
 * Shows channels as RecyclerView rows with a name and a rounded thumbnail fetched per row from a
 * server. On bind, the holder sets the name, tags the icon with the bound model, shows a
 * placeholder image and calls setIcon. setIcon requests the thumbnail address for the encoded
 * channel name and parses the reply as a ResponseModel. It loads the image only if the icon's tag
 * is still that same model. Clicks go to an optional ItemClickListener with the row's current
 * adapter position.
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
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelHomeAdapter extends RecyclerView.Adapter<ChannelHomeAdapter.MyViewHolder>{
    private Context mContext;
    /**
     * Public and read directly by getItemCount and onBindViewHolder; the caller fills it and must
     * notify the adapter after changing it.
     */
    public List<ChannelModel> listData = new ArrayList<>();
    private ItemClickListener clickListener = null;

    public ChannelHomeAdapter(Context context){
        mContext = context;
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

    //to get thumbnail
    private void setIcon(final ImageView icon, final ChannelModel currData) {

        // The name is encoded, so names with spaces or reserved characters reach the server
        // unchanged.
        new VolleyRequest(mContext, Constant.API_THUMB_CHANNEL + Uri.encode(currData.getName()),
                Request.Method.GET, null, new VolleyRequestListener<String>() {
            // A reply counts only when success is true and the data is non-empty; that data is
            // then turned into the image address. A reply with success false shows the server's
            // message as a toast and leaves the placeholder in place.
            @Override
            public void onSuccess(String response) {

                // Malformed JSON, a null model or null data throws inside this block, and the
                // exception is swallowed, so the row keeps its placeholder image.
                try {
                    Gson gson = new Gson();
                    ResponseModel model = gson.fromJson(response, ResponseModel.class);
                    // Stays empty unless a usable address arrives, and the check below skips
                    // loading when it is empty.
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

                    // The response arrives asynchronously; if the holder has been bound to
                    // another channel meanwhile, the image is not for this row.
                    if(!image.equals("") && icon.getTag(R.id.icon) == currData){
                        // DiskCacheStrategy.NONE keeps nothing on disk, so a thumbnail missing
                        // from the memory cache is downloaded again. RoundedCorners(15) rounds the
                        // corners after the center crop.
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

            // Network errors are ignored; the placeholder set in display stays.
            @Override
            public void onFailure(Exception error) {

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_channel_home, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);
        // Set once per holder, so the position comes from getAdapterPosition at click time and
        // stays right after recycling or data changes.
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

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private MaterialRippleLayout ripple;
        /**
         * Holds the last bound model; the icon tag, not this field, decides whether a late reply
         * is applied.
         */
        private ChannelModel currData;
        private ImageView icon;

        MyViewHolder(View view){
            super(view);
            name = view.findViewById(R.id.name);
            icon = view.findViewById(R.id.icon);
            ripple = view.findViewById(R.id.ripple);
        }

        void display(ChannelModel model){
            currData = model;
            name.setText(model.getName());
            // The identity check in onSuccess relies on this tag. For example, a row is bound to
            // channel A and then recycled for B before A's reply arrives. The tag is now B, A !=
            // B, so A's thumbnail is dropped.
            icon.setTag(R.id.icon, model);

            // Clears any thumbnail left from the row's previous channel while the new request is
            // pending.
            Glide.with(mContext)
                    .load(R.mipmap.ic_empty_image)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .transforms(new CenterCrop(), new RoundedCorners(15)))
                    .into(icon);

            // Starts a new request on every bind, including when scrolling brings the same channel
            // back.
            setIcon(icon,currData);

            ripple.setRippleColor(Constant.colorlistOverlay);
            ripple.setRippleHover(true);
            ripple.setRippleOverlay(true);
        }
    }

}
