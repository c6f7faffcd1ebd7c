/*
 * Builds request parameters for feed, tag, event, score and post endpoints and sends each request
 * through HttpAgent, passing the caller's handler along unchanged. Paged calls copy a Pager's
 * fields into the parameter map. A loadmore flag chooses between the caller's pager and a fresh
 * one. URL templates from Urls get an id or an encoded name filled in with String.format. The
 * class keeps no state, so its methods can be called in any order.
 */
package com.bytedance.bdtracker;

import android.text.TextUtils;

import com.ss.android.evvidex.common.entity.DeleBlogResultEntity;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.entity.FeedListResult;
import com.ss.android.evvidex.common.model.entity.TagBlogListResult;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.feed.model.AchievementResultModel;
import com.ss.android.evvidex.feed.model.EventDetailRusultModel;
import com.ss.android.evvidex.feed.model.ScoreResultModel;
import com.ss.android.evvidex.feed.model.TagPostListResultModel;
import com.ss.android.evvidex.topic.model.EmptyResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.HttpAgent;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.FailedResult;

public class ApiRequests {
    /**
     * In loadmore mode the caller's pager supplies the paging fields, and a non-empty
     * needRecommendTagId is sent under post_id. In refresh mode a new pager replaces the caller's
     * and that id is dropped. A non-empty needRecommendPostId goes out as top_post_id in both
     * modes.
     */
    public static void loadRecommendFeeds(Pager pager, boolean loadmore, String needRecommendTagId, String needRecommendPostId, @NotNull FeedListResponseHandler<FeedListResult> responseHandler) {
        Map<String, String> params = new HashMap<>();
        if (loadmore) {
            pager.addToMap(params);
            params.put("type", "loadmore");

            if (!TextUtils.isEmpty(needRecommendTagId)) {
                params.put("post_id", needRecommendTagId);
            }
        } else {
            // A fresh pager means a refresh never carries over the caller's paging state.
            Pager.newPager().addToMap(params);
            params.put("type", "refresh");
        }

        if (!TextUtils.isEmpty(needRecommendPostId)) {
            params.put("top_post_id", needRecommendPostId);
        }

        HttpAgent.get(Urls.TC_ACTIVITY_GET_RECOMMEND, params, responseHandler);
    }

    public static void loadNewFeeds(Pager pager, boolean loadmore, @NotNull final JsonResponseHandler<FeedListResult> responseHandler) {
        Map<String, String> params = new HashMap<>();
        if (loadmore) {
            pager.addToMap(params);
            params.put("type", "loadmore");
        } else {
            // This is the same split as the recommend feed but without any post ids, and here the
            // refresh pager comes from the constructor.
            new Pager().addToMap(params);
            params.put("type", "refresh");
        }

        HttpAgent.get(Urls.TC_TOPIC_GET_NEW_FEEDS, params, responseHandler);
    }

    public static void deletePost(@NotNull String postId, @NotNull final JsonResponseHandler<DeleBlogResultEntity> responseHandler) {
        // The post id is formatted into the URL template and no parameters are sent.
        HttpAgent.delete(String.format(Urls.TC_USER_DELTE_POST_DELETE, postId), null, responseHandler);
    }

    public static void getEventDetail(String eventId, String tagName, @NotNull final JsonResponseHandler<EventDetailRusultModel> responseHandler) {
        try {
            String url = Urls.TC_EVENT_GET_DETAIL;
            Map<String, String> params = new HashMap<>();

            // With no event id the lookup goes by name: tagName is URL-encoded as UTF-8 before it
            // fills the path, so a space becomes a plus sign, and type=name goes with it. An event
            // id is used unencoded, with type=id.
            if (TextUtils.isEmpty(eventId)) {
                params.put("type", "name");
                url = String.format(url, URLEncoder.encode(tagName, "UTF-8"));
            } else {
                params.put("type", "id");
                url = String.format(url, eventId);
            }
            HttpAgent.get(url, params, responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void getTagPosts(Pager pager, String tagId, String type, @NotNull JsonResponseHandler<TagBlogListResult> responseHandler) {
        Map<String, String> params = new HashMap<>();
        pager.addToMap(params);

        // tag_type is always id because tagId fills the URL template, and type is sent unchanged
        // as the order parameter.
        params.put("tag_type", "id");
        params.put("order", type);
        HttpAgent.get(String.format(Urls.TC_TAG_GET_POSTS, tagId), params, responseHandler);
    }

    public static void closeBanner(String bannerId, @NotNull SimpleJsonResponseHandler responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bannerId);

        HttpAgent.get(Urls.TC_GET_BANNER_CLOSE, params, responseHandler);
    }

    public static void getScore(JsonResponseHandler<ScoreResultModel> responseHandler) {
        // This and the three score calls below send no parameters, so a null map is passed; they
        // differ only in URL and handler type.
        HttpAgent.get(Urls.TC_SHOW_SCORE, null, responseHandler);
    }

    public static void shareAchievement(JsonResponseHandler<AchievementResultModel> responseHandler) {
        HttpAgent.get(Urls.TC_SHARE_ACHIEVEMENT, null, responseHandler);
    }

    public static void cancelScore(SimpleJsonResponseHandler responseHandler) {
        HttpAgent.get(Urls.TC_CANCEL_SCORE, null, responseHandler);
    }

    public static void submitScoreFeedback(SimpleJsonResponseHandler responseHandler) {
        HttpAgent.get(Urls.TC_SCORE_FEEDBACK, null, responseHandler);
    }

    /**
     * count is always 20. The type argument is sent under post_id and postId under top_post_id,
     * each only when non-empty, so empty values leave their keys out instead of sending blanks.
     */
    public static void getDiscoverTagPosts(Pager pager, String tagId, String postId, String type, @NotNull JsonResponseHandler<TagPostListResultModel> responseHandler) {
        Map<String, String> params = new HashMap<>();
        pager.addToMap(params);
        String url = String.format(Urls.TC_TAG_GET_DISCOVER_CATEGORY, tagId);

        if (!TextUtils.isEmpty(type)) {
            params.put("post_id", type);
        }
        params.put("count", "20");

        if (!TextUtils.isEmpty(postId)) {
            params.put("top_post_id", postId);
        }
        HttpAgent.get(url, params, responseHandler);
    }

    /**
     * Sends a dislike and ignores success; the inline handler ties the request to the given page
     * lifecycle, which may be null.
     */
    public static void dislikePost(String postId, final PageLifecycle pageLifecycle) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        HttpAgent.get(Urls.TC_POST_DISLIKE, params, new JsonResponseHandler<EmptyResult>() {
            @Override
            public void success(@NotNull EmptyResult data) {
            }

            @Override
            @Nullable
            public PageLifecycle lifecycle() {
                return pageLifecycle;
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                super.failed(result);
                // The flag is set only after super.failed has run, so the default failure handling
                // still sees the result first.
                result.setIsHandled(true);
            }
        });
    }
}
