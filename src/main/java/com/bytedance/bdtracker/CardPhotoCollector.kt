/*
 * Turns the result array of a zip of downloads into a ShareCardPayload for the given model. Each
 * element is cast to a Tuple2 of image URL and local path, and the pair is stored in the payload's
 * photos map, keyed by URL.
 */
package com.bytedance.bdtracker

import com.bytedance.bdtracker.ShareCardGenerator.ShareCardPayload
import com.ss.android.evvidex.publish.model.ShareCardModel

import platform.util.tuple.Tuple2

import rx.functions.Func1

internal class CardPhotoCollector(private val model: ShareCardModel) : Func1<Array<Any?>, ShareCardPayload> {

    override fun call(tupleArray: Array<Any?>): ShareCardPayload {
        return collectPhotos(tupleArray)
    }

    private fun collectPhotos(array: Array<Any?>): ShareCardPayload {
        val shareCardPayload = ShareCardPayload(model)
        val photos = shareCardPayload.photos
        array.forEach {
            // An element that is not a Tuple2 throws a ClassCastException; a repeated URL keeps
            // only the last path put for it.
            @Suppress("UNCHECKED_CAST")
            val tuple = it as Tuple2<String, String>
            photos.put(tuple.first, tuple.second)
        }
        return shareCardPayload
    }
}
