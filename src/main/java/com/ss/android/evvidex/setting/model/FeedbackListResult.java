/*
 * Gson fills data from the response's data array. It stays null when the key is missing, so
 * readers must check it.
 */
package com.ss.android.evvidex.setting.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The feedback messages; each id grows with newer messages.
 */
@KeepClassAndMembers
public class FeedbackListResult {
    @SerializedName("data")
    @Nullable
    public ArrayList<Item> data = null;

    @KeepClassAndMembers
    public static class Item {
        /**
         * Only the id is mapped, and Gson drops the other fields of each message.
         */
        @SerializedName("id")
        public long id;
    }
}
