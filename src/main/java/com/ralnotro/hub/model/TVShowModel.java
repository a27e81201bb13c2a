/*
 * A mutable schedule entry with an id, a time and a title that crosses component boundaries inside
 * a Parcel. writeToParcel and the Parcel constructor must keep the same order, an int and then two
 * strings. CREATOR is what the platform calls to rebuild it. equals and hashCode both use all
 * three fields and treat null strings as equal to each other.
 */
package com.ralnotro.hub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One schedule entry ("HH:mm" time and title), passed between components as a Parcelable. Two
 * shows with the same fields are equal, so a show can be found again in an unparcelled list.
 */
public class TVShowModel implements Parcelable {
    private int id;
    private String time;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TVShowModel)) return false;
        TVShowModel that = (TVShowModel) o;
        return id == that.id && equal(time, that.time) && equal(title, that.title);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Computes 31 * (31 * id + h(time)) + h(title), where a null string counts as 0, so equal
        // shows give equal hashes. For example, id 1 with null time and null title gives 31 * 31 =
        // 961.
        return 31 * (31 * id + (time == null ? 0 : time.hashCode())) + (title == null ? 0 : title.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order. Changing the order on one side only
        // would swap time and title when the show is rebuilt.
        dest.writeInt(this.id);
        dest.writeString(this.time);
        dest.writeString(this.title);
    }

    public TVShowModel() {
    }

    protected TVShowModel(Parcel in) {
        this.id = in.readInt();
        this.time = in.readString();
        this.title = in.readString();
    }

    public static final Creator<TVShowModel> CREATOR = new Creator<TVShowModel>() {
        @Override
        public TVShowModel createFromParcel(Parcel source) {
            return new TVShowModel(source);
        }

        @Override
        public TVShowModel[] newArray(int size) {
            return new TVShowModel[size];
        }
    };
}
