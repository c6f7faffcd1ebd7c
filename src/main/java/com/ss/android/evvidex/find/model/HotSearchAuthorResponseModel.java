/*
 * Holds the parsed hot-search author response, whose data field carries one page of author
 * entities with count, page and total pages.
 */
package com.ss.android.evvidex.find.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 热门搜索返回的结果（热门作者）
 */
@KeepClassAndMembers
public class HotSearchAuthorResponseModel implements Serializable {

    public UserListModel data;

    /**
     * 作者列表
     */
    @KeepClassAndMembers
    public static class UserListModel implements Serializable {
        /**
         * Gson fills this from the JSON key user_list; count and page arrive as strings while
         * pages is an int.
         */
        @SerializedName("user_list")
        public ArrayList<SiteEntity> userList;
        public String count; //作者数量
        public String page; //当前的分页
        public int pages; //总页数
    }
}
