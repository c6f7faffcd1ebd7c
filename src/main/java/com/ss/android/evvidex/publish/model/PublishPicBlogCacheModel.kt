/*
 * Holds a picture blog entity and its share parameters as a cacheable unit. It converts to and
 * from JSON with the Gson instance supplied by NanoInject.
 */
package com.ss.android.evvidex.publish.model

import com.google.gson.Gson
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import java.io.Serializable
import platform.nanoinject.NanoInject

class PublishPicBlogCacheModel : Serializable {
    var picBlog: PicBlogEntity? = null
    var parameters: PicBlogSharePram? = null

    companion object {
        /**
         * Gson throws JsonSyntaxException when the string is not valid JSON for this shape.
         */
        fun parseJson(jsonString: String): PublishPicBlogCacheModel? {
            return NanoInject.instance().get(Gson::class.java)
                .fromJson(jsonString, PublishPicBlogCacheModel::class.java)
        }
    }
    fun toJson(): String {
        return NanoInject.instance().get(Gson::class.java).toJson(this)
    }
}
