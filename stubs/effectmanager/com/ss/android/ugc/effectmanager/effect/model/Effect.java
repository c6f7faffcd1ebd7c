// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: the classes that the
// app's effect pieces use.
package com.ss.android.ugc.effectmanager.effect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.ugc.effectmanager.common.model.UrlModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable effect with only the fields the app reads, written and read back in one fixed
 * order; a null icon is written as an empty URL list and read back as null.
 */
public class Effect implements Parcelable {
    private String id;
    private String effect_id;
    private String extra;
    private String unzipPath;
    private String name;
    private UrlModel icon_url;
    private List<String> tags;

    public Effect() {
    }

    protected Effect(Parcel in) {
        id = in.readString();
        effect_id = in.readString();
        extra = in.readString();
        unzipPath = in.readString();
        name = in.readString();
        List<String> urls = new ArrayList<>();
        in.readStringList(urls);
        icon_url = urls.isEmpty() ? null : new UrlModel(urls);
        tags = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    public String getEffectId() {
        return effect_id;
    }

    public String getExtra() {
        return extra;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public String getName() {
        return name;
    }

    public UrlModel getIconUrl() {
        return icon_url;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(effect_id);
        dest.writeString(extra);
        dest.writeString(unzipPath);
        dest.writeString(name);
        dest.writeStringList(icon_url == null ? new ArrayList<String>() : icon_url.getUrlList());
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
