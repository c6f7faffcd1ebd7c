/*
 * Builds flat key-value request maps for checking, creating and editing picture posts, and for
 * fetching post history, user cards, sensitive-word results and the publish-open call, then passes
 * each map and the caller's handler to HttpAgent. The three write paths, checkPostParams, editPost
 * and createPost, encode the same fields: indexed keys such as images[n][img_id], groups[k] and
 * tags[i]. In tags[i], user-selected event tags come first and blog.tags continue the same index.
 * Those three methods also write an empty list back onto the entity when its userSelectEventTags
 * is null. prepareHistoryItems and measurePostCards send nothing: they fill each PostCard's
 * mItemList from its images and then hand the whole list to AppData for grouping.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.entity.BaseEntity
import com.ss.android.evvidex.common.entity.EditBlogResultEntity
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.publish.model.CreateBlogResultModel
import com.ss.android.evvidex.publish.model.HistoryBlogResultModel
import com.ss.android.evvidex.publish.model.ShareCardModel
import okhttp3.Call
import platform.android.util.ToastUtils
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

object BlogApi {

    // 检测发动态，编辑动态
    @JvmStatic
    fun checkPostParams(isEdit: Boolean, blog: PicBlogEntity, handler: SimpleJsonResponseHandler) {
        val url: String
        val bodyMap = ArrayMap<String, String>()
        // Both branches use the same URL; an edit adds post_id and sets source to edit, while a
        // new post sets source to publish.
        if (isEdit) {
            url = Urls.TC_USER_POST_CHECK_PARAMS
            bodyMap["source"] = "edit"
            bodyMap["post_id"] = blog.post_id
        } else {
            url = Urls.TC_USER_POST_CHECK_PARAMS
            bodyMap["source"] = "publish"
        }
        bodyMap["site_id"] = AccountManager.instance().userId
        // music_id is sent only when nonzero, so 0 means no music is attached.
        if (blog.musicId != 0) {
            bodyMap["music_id"] = blog.musicId.toString()
        }
        bodyMap["type"] = blog.type
        // A null title becomes an empty string, so the title key is always present.
        bodyMap["title"] = blog.title ?: ""
        bodyMap["content"] = blog.description

        // The empty list is stored on blog itself, so the caller's entity no longer holds null
        // after this call.
        if (blog.userSelectEventTags == null) {
            blog.userSelectEventTags = ArrayList()
        }

        val userSelectEventTags = blog.userSelectEventTags!!
        val eventTagStart = 0
        val eventTagEnd = userSelectEventTags!!.size
        for (i in eventTagStart until eventTagEnd) {
            bodyMap["tags[$i]"] = userSelectEventTags!![i]
        }

        // blog.tags continue the index after the event tags: with 2 event tags and 3 tags, keys
        // tags[0..1] hold event tags and tags[2..4] hold blog.tags[0..2], since j - tagStart maps
        // 2 to 0.
        val tagStart = eventTagEnd
        val tagEnd = userSelectEventTags!!.size + blog.tags.size
        var j = tagStart

        while (j < tagEnd) {
            bodyMap["tags[$j]"] = blog.tags[j - tagStart]
            j++
        }

        // Only one event id is sent, always as events[0]. This check skips only an empty string,
        // while editPost and createPost use TextUtils.isEmpty, which also skips null.
        if (blog.eventId != "") {
            bodyMap["events[0]"] = blog.eventId
        }
        if (blog.groups != null) {
            val groupCount = blog.groups.size
            for (k in 0 until groupCount) {
                bodyMap["groups[$k]"] = blog.groups[k]
            }
        }
        HttpAgent.put(url, bodyMap, handler)
    }

    @JvmStatic
    fun getHistoryPicPosts(pager: Pager, handler: JsonResponseHandler<HistoryBlogResultModel>) {
        val url: String = Urls.TC_HISTORY_PIC_POST

        val bodyMap = HashMap<String, String>()
        // The pager adds its own paging keys to the map, and the page size is fixed at 20.
        pager.addToMap(bodyMap)
        bodyMap["count"] = "20"
        HttpAgent.get(url, bodyMap, handler)
    }

    @JvmStatic
    fun getHistoryFilterPicPosts(pager: Pager, handler: JsonResponseHandler<HistoryBlogResultModel>) {
        // Same request shape as getHistoryPicPosts, sent to the filtered-history URL.
        val url: String = Urls.TC_HISTORY_FILTER_PIC_POST
        val bodyMap = HashMap<String, String>()
        pager.addToMap(bodyMap)
        bodyMap["count"] = "20"
        HttpAgent.get(url, bodyMap, handler)
    }

    @JvmStatic
    fun prepareHistoryItems(historyBlogResultModel: HistoryBlogResultModel?) {
        // A null model or a null postList leaves everything unchanged. Otherwise each card gets
        // its image rows, and then the model's item list is set from the whole post list.
        if (null != historyBlogResultModel) {
            if (historyBlogResultModel!!.postList != null) {
                val limit = historyBlogResultModel!!.postList.size
                var i = 0

                while (i < limit) {
                    val postCard = historyBlogResultModel!!.postList[i]
                    postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                    i++
                }

                // This runs after the loop, so every card already has mItemList set when the list
                // is passed to AppData.
                historyBlogResultModel!!.setItemsList(AppData.inst().getPostCardListForMeasurePost(historyBlogResultModel!!.postList))
            }
        }
    }

    @JvmStatic
    fun measurePostCards(postList: List<PostCard>?): List<List<PostCard>> {
        // Does the same work as prepareHistoryItems but returns the result instead of storing it;
        // a null or empty list returns a new empty list.
        if (null != postList && !postList!!.isEmpty()) {
            val limit = postList!!.size
            var i = 0

            while (i < limit) {
                val postCard = postList!![i]
                postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                i++
            }

            return AppData.inst().getPostCardListForMeasurePost(postList)
        } else {
            return ArrayList()
        }
    }

    @JvmStatic
    fun editPost(mPicBlogEntity: PicBlogEntity, selectPhotoList: List<PhotoUpImageItem>, handler: JsonResponseHandler<EditBlogResultEntity>) {
        val bodyMap = HashMap<String, String>()
        bodyMap["site_id"] = AccountManager.instance().userId
        bodyMap["type"] = mPicBlogEntity.type
        bodyMap["title"] = mPicBlogEntity.title
        if (mPicBlogEntity.musicId != 0) {
            bodyMap["music_id"] = mPicBlogEntity.musicId.toString()
        }
        bodyMap["content"] = mPicBlogEntity.description

        // imageCount counts only the images actually written, so the keys stay contiguous: three
        // photos whose second has a null fileUploadId, on a multi-photo post, give images[0] and
        // images[1].
        var imageCount = 0
        val limit = selectPhotoList.size

        for (index in 0 until limit) {
            val imgId = selectPhotoList[index].fileUploadId
            // For any type other than multi-photo, a null upload id is still sent as an empty
            // string.
            if (imgId == null && "multi-photo" == mPicBlogEntity.type) {
                continue
            }
            // Keys use a running count of the images sent, as in createPost.
            bodyMap["images[$imageCount][img_id]"] = imgId ?: ""
            val description = selectPhotoList[index].description
            if (description != null && !TextUtils.isEmpty(description)) {
                bodyMap["images[$imageCount][description]"] = description
            }
            imageCount++
        }
        // When a multi-photo post has no image left, a toast is shown and the method returns
        // without a request, so the handler is never called and the tag fields are not touched.
        if (imageCount == 0 && "multi-photo" == mPicBlogEntity.type) {
            ToastUtils.show("图片为空，请重新上传！", 1000)
            return
        }
        if (mPicBlogEntity.userSelectEventTags == null) {
            mPicBlogEntity.userSelectEventTags = ArrayList()
        }

        val userSelectEventTags = mPicBlogEntity.userSelectEventTags!!
        val eventTagStart = 0
        val eventTagEnd = userSelectEventTags!!.size
        for (i in eventTagStart until eventTagEnd) {
            bodyMap["tags[$i]"] = userSelectEventTags!![i]
        }

        val tagStart = eventTagEnd
        val tagEnd = userSelectEventTags!!.size + mPicBlogEntity.tags.size
        for (j in tagStart until tagEnd) {
            bodyMap["tags[$j]"] = mPicBlogEntity.tags[j - tagStart]
        }

        if (!TextUtils.isEmpty(mPicBlogEntity.eventId)) {
            bodyMap["events[0]"] = mPicBlogEntity.eventId
        }
        if (mPicBlogEntity.groups != null) {
            val groupCount = mPicBlogEntity.groups.size
            for (k in 0 until groupCount) {
                bodyMap["groups[$k]"] = mPicBlogEntity.groups[k]
            }
        }
        // post_id is substituted into the URL pattern, and the edit is sent with PATCH.
        val url = String.format(Urls.TC_USER_EDIT_POST, mPicBlogEntity.post_id)
        HttpAgent.patch(url, bodyMap, handler)
    }

    @JvmStatic
    fun getUserCards(userId: String, handler: JsonResponseHandler<ShareCardModel>) {
        val url = Urls.CARDS_USER
        // userId is filled into the URL pattern, and the request carries an empty parameter map.
        val fullUrl = String.format(url, userId)
        HttpAgent.get(fullUrl, ArrayMap<String, String>(), handler)
    }

    @JvmStatic
    fun createPost(
        userId: String,
        mBlogEntity: PicBlogEntity,
        mSelectedPhotoList: List<PhotoUpImageItem>,
        handler: JsonResponseHandler<CreateBlogResultModel>
    ): Int {
        // LinkedHashMap keeps the keys in the order they are added below.
        val bodyMap = LinkedHashMap<String, String>()
        bodyMap["site_id"] = userId
        bodyMap["type"] = mBlogEntity.type
        bodyMap["title"] = mBlogEntity.title
        bodyMap["content"] = mBlogEntity.description
        bodyMap["sync_to_toutiao"] = mBlogEntity.syncToToutiao.toString()
        // is_self is sent only together with music_id.
        if (mBlogEntity.musicId != 0) {
            bodyMap["music_id"] = mBlogEntity.musicId.toString()
            bodyMap["is_self"] = mBlogEntity.isSelf.toString()
        }

        val limit = mSelectedPhotoList.size
        var changCountIndex = 0
        // First pass: only TYPE_NORMAL items become images[n]. On a multi-photo post, items with
        // an empty id are skipped; for other types an empty id is sent as an empty string.
        for (index in 0 until limit) {
            val photoUpImageItem = mSelectedPhotoList[index]
            if (photoUpImageItem.type != PhotoUpImageItem.TYPE_NORMAL) {
                continue
            }
            val imgId = photoUpImageItem.fileUploadId
            if (!TextUtils.isEmpty(imgId) || "multi-photo" != mBlogEntity.type) {
                bodyMap["images[" + changCountIndex + "][img_id]"] = imgId ?: ""
                val description = photoUpImageItem.description
                if (description != null && !TextUtils.isEmpty(description)) {
                    bodyMap["images[$changCountIndex][description]"] = description
                }
                changCountIndex++
            }
        }
        // 发布tcc 背景
        var backgroundCountIndex = 0
        // Second pass: TYPE_TCC_BG items go to bg_imgs with their own counter starting at 0, a
        // null id is sent as an empty string, and each one is logged.
        for (index in 0 until limit) {
            val photoUpImageItem = mSelectedPhotoList[index]
            if (photoUpImageItem.type == PhotoUpImageItem.TYPE_TCC_BG) {
                val imgId = photoUpImageItem.fileUploadId
                bodyMap["bg_imgs[$backgroundCountIndex]"] = imgId ?: ""
                LogcatUtils.e("bg_imgs[" + backgroundCountIndex + "] " + photoUpImageItem.filePath + " " + photoUpImageItem.fileUploadId + " " + photoUpImageItem.fileId)
                backgroundCountIndex++
            }
        }
        // 发布tcc 水印
        backgroundCountIndex = 0
        for (index in 0 until limit) {
            val photoUpImageItem = mSelectedPhotoList[index]
            if (photoUpImageItem.type == PhotoUpImageItem.TYPE_TCC_WATER_MARK) {
                val imgId = photoUpImageItem.fileUploadId
                bodyMap["wt_imgs[$backgroundCountIndex]"] = imgId ?: ""
                LogcatUtils.e("wt_imgs[" + backgroundCountIndex + "] " + photoUpImageItem.filePath + "  " + photoUpImageItem.fileUploadId + " " + photoUpImageItem.fileId)
                backgroundCountIndex++
            }
        }
        if (mBlogEntity.userSelectEventTags == null) {
            mBlogEntity.userSelectEventTags = ArrayList()
        }

        val userSelectEventTags = mBlogEntity.userSelectEventTags!!
        val eventTagStart = 0
        val eventTagEnd = userSelectEventTags!!.size
        for (i in eventTagStart until eventTagEnd) {
            bodyMap["tags[$i]"] = userSelectEventTags!![i]
        }

        val tagStart = eventTagEnd
        val tagEnd = userSelectEventTags!!.size + mBlogEntity.tags.size
        for (j in tagStart until tagEnd) {
            bodyMap["tags[$j]"] = mBlogEntity.tags[j - tagStart]
        }

        // Unlike checkPostParams, this check skips both null and empty eventId.
        if (!TextUtils.isEmpty(mBlogEntity.eventId)) {
            bodyMap["events[0]"] = mBlogEntity.eventId
        }
        if (mBlogEntity.groups != null) {
            val groupCount = mBlogEntity.groups.size
            for (k in 0 until groupCount) {
                bodyMap["groups[$k]"] = mBlogEntity.groups[k]
            }
        }
        HttpAgent.post(Urls.TC_USER_POST_POST, bodyMap, handler)
        // 1 is returned on every path; the body never returns any other value.
        return 1

    }

    /**
     * 敏感词过滤
     */
    @JvmStatic
    fun checkSensitiveWord(word: String, handler: JsonResponseHandler<BaseEntity>): Call? {
        val url = Urls.TC_SENSITIVE_FILTER
        val bodyMap = HashMap<String, String>()
        bodyMap["word"] = word
        return HttpAgent.get(url, bodyMap, handler)
    }

    @JvmStatic
    fun openPublish() {
        val url = Urls.TC_OPEN_PUBLISH
        val bodyMap = HashMap<String, String>()
        val jsonResponseHandler = object : JsonResponseHandler<BaseEntity>() {
            override fun success(data: BaseEntity) {
                handleResult(data)
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                // The default failure handling runs first, and then the result is marked as
                // handled.
                result.setIsHandled(true)
            }

            private fun handleResult(data: BaseEntity) {}
        }

        HttpAgent.put(url, bodyMap, jsonResponseHandler)


    }
}
