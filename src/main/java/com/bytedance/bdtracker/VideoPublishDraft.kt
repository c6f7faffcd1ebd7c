/*
 * Keeps a publish job's fixed inputs (selection, template, optional music path) together with
 * mutable slots that later steps fill in.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import java.io.File

class VideoPublishDraft(
    val selectParam: PhotoSelectedPram,
    val template: PhotoMovieTemplate,
    val bgmPath: String?
) {
    var videoItem: VideoUpItem? = null
    var picBlog: PicBlogEntity? = null
    var outputFile: File? = null


    val photoFiles: ArrayList<File> = ArrayList()
    var outputPath: String? = null
    var transformedPhotos: List<String>? = null
    val imageIds = arrayListOf<String>()

    /**
     * With a private setter, other code edits these options in place instead of replacing them;
     * saveToLocal is set only at construction.
     */
    var options = PublishOptions()
        private set

    class PublishOptions(
        val saveToLocal: Boolean = true,
        var isSelf: Boolean = false,
        var title: String = "",
        var agreementPost: Boolean = false,
        var authAllWork: Boolean = false
    )
}
