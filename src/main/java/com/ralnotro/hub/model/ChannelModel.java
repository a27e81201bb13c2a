/*
 * Data holder for a channel, filled from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must write
 * and read the same six fields in the same order, because a Parcel carries no field names.
 */
package com.ralnotro.hub.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelModel implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("tvShowUrl")
    private String tvShowUrl;

    @SerializedName("streamUrl")
    private String streamUrl;

    @SerializedName("streamTVShowUrl")
    private String streamTVShowUrl;

    @SerializedName("icon")
    private String icon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTvShowUrl() {
        return tvShowUrl;
    }

    public void setTvShowUrl(String tvShowUrl) {
        this.tvShowUrl = tvShowUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStreamTVShowUrl() {
        return streamTVShowUrl;
    }

    public void setStreamTVShowUrl(String streamTVShowUrl) {
        this.streamTVShowUrl = streamTVShowUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, name, tvShowUrl, streamUrl, streamTVShowUrl, icon; the Parcel
        // constructor reads the fields back in the same order, so adding a field means changing
        // both.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.tvShowUrl);
        dest.writeString(this.streamUrl);
        dest.writeString(this.streamTVShowUrl);
        dest.writeString(this.icon);
    }

    /**
     * Empty constructor; the fields stay 0 and null until set.
     */
    public ChannelModel() {
    }

    protected ChannelModel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.tvShowUrl = in.readString();
        this.streamUrl = in.readString();
        this.streamTVShowUrl = in.readString();
        this.icon = in.readString();
    }

    /**
     * Used by Android to rebuild ChannelModel objects and arrays from a Parcel.
     */
    public static final Creator<ChannelModel> CREATOR = new Creator<ChannelModel>() {
        @Override
        public ChannelModel createFromParcel(Parcel source) {
            return new ChannelModel(source);
        }

        @Override
        public ChannelModel[] newArray(int size) {
            return new ChannelModel[size];
        }
    };
}
