/*
 * Gson model of the page settings a web page sends through the bridge's config call. The int flags
 * default to -1, outside the 0/1 values noted beside them, so a flag the JSON leaves out can be
 * told apart from one set to 0.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    @SerializedName("status_bar")
    public int status_bar = -1; //状态栏 0=黑色，1=白色

    @SerializedName("no_head")
    public int no_head = -1; //是否需要头   0=有，1=没有

    @SerializedName("title")
    public String title = ""; //标题

    @SerializedName("no_more")
    public int no_more = -1; //更多 0=有更多按钮，1=没有更多按钮

    @SerializedName("gesture_disable")
    public boolean gestureDisable = false; //是否禁止手势侧滑

    @SerializedName("auto_play")
    public boolean autoPlay = false;//自动播放

    @SerializedName("more")
    public MoreInfo moreInfo = null;

    /**
     * Settings for the header's extra button, read from the "more" object.
     */
    public class MoreInfo {
        @SerializedName("type")
        public String type = ""; //more：图标，text：文字

        @SerializedName("more")
        public String more = ""; //图标类型

        @SerializedName("value")
        public String value = ""; //图标事件
        @SerializedName("color")
        public String color = "#0"; //图标颜色
    }
}
