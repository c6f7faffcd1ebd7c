/*
 * Holds a list of Data entries, each with effects and a type, but reads type and effects from the
 * first entry only. checkValued replaces a null list with an empty one and always returns true, so
 * getType and getEffects still throw on an empty list.
 */
package com.ss.android.ugc.effectmanager.effect.model.net;

import com.ss.android.ugc.effectmanager.common.model.BaseNetResponse;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FetchFavoriteListResponse extends BaseNetResponse {
    private List<Data> data = new ArrayList<>();

    static class Data implements Serializable {
        private List<Effect> effects = new ArrayList<>();
        private String type;

        private Data() {
        }
    }

    public String getType() {
        return data.get(0).type;
    }

    public List<Effect> getEffects() {
        return data.get(0).effects;
    }

    public boolean checkValued() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return true;
    }
}
