/*
 * An Rx mapping function that loads the video upload entity from VideoDbManager. call delegates to
 * loadUploadEntity, which returns the manager's result as is, possibly null.
 */
package com.ss.android.evvidex.feed.controller

import com.ss.android.evvidex.common.db.VideoDbManager
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import rx.functions.Func1

internal object VideoUploadEntityFetcher : Func1<Long?, VideoUploadEntity?> {
    override fun call(t: Long?): VideoUploadEntity? {
        return loadUploadEntity(t)
    }

    fun loadUploadEntity(t: Long?): VideoUploadEntity? {
        return VideoDbManager.getVideoUploadEntity()
    }
}
