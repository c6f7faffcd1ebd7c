/*
 * Flattens a PostCard into Serializable display fields with non-null defaults. Missing strings
 * become empty ones, the post type is reduced to "text" or "photo", and the numeric self flag
 * becomes a Boolean. One factory copies every image and the music name; the other keeps a single
 * image chosen by index.
 */
package com.ss.android.evvidex.publish.model

import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import java.io.Serializable
import kotlin.jvm.JvmStatic

class BasicPostInfo : Serializable {
    var title = ""
    var author = ""
    var authorId = ""
    var avatar = ""
    var postId = ""
    var postContent = ""
    var type = ""
    var images = arrayListOf<ImageEntity>()
    var musicName = ""
    var shares = 0
    var recommend = true

    var isSelf = false
    companion object {

        @JvmStatic
        fun fromPost(post: PostCard):BasicPostInfo {
            var basicPostInfo = BasicPostInfo()
            basicPostInfo.title = post.title ?: ""
            basicPostInfo.author = post.site?.name ?: ""
            basicPostInfo.authorId = post.site?.site_id ?: ""
            basicPostInfo.avatar = post.site?.icon ?: ""
            basicPostInfo.postId = post.post_id ?: ""
            basicPostInfo.postContent = post.content ?: ""
            // Any type other than exactly "text" maps to "photo".
            basicPostInfo.type = if (post.type != "text") "photo" else "text"
            basicPostInfo.shares = post.shares
            basicPostInfo.images.addAll(post.images)
            // The music name is copied only when a music model exists; otherwise it stays empty.
            basicPostInfo.musicName = if (post.musicModel != null) post.musicModel!!.musicName else ""
            basicPostInfo.recommend = post.recommend
            // True only when the post's flag equals 1; any other number gives false.
            basicPostInfo.isSelf = post.isSelf == 1
            return basicPostInfo
        }

        @JvmStatic
        fun fromPostForSinglePic(post: PostCard, index: Int):BasicPostInfo {
            var basicPostInfo = BasicPostInfo()
            basicPostInfo.title = post.title ?: ""
            basicPostInfo.author = post.site?.name ?: ""
            basicPostInfo.authorId = post.site?.site_id ?: ""
            basicPostInfo.avatar = post.site?.icon ?: ""
            basicPostInfo.postId = post.post_id ?: ""
            basicPostInfo.postContent = post.content ?: ""
            basicPostInfo.type = if (post.type != "text") "photo" else "text"
            basicPostInfo.images = arrayListOf()
            // Indexes past the end are clamped to the last image: with 3 images, an index of 5
            // gives currIndex 2.
            val currIndex = if (index >= post.images.size) post.images.size - 1 else index
            basicPostInfo.images.add(post.images[currIndex])
            basicPostInfo.shares = post.shares
            basicPostInfo.recommend = post.recommend
            basicPostInfo.isSelf = post.isSelf == 1
            return basicPostInfo
        }
    }
}
