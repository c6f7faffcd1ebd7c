package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.PhotoSelectedPram

class PhotoSelectionState {

    var photoParam: PhotoSelectedPram? = null

    /**
     * Resolved once, when this state is created.
     */
    val dataSource: PhotoMovieTemplateRepository = PhotoMovieService.instance.templateRepository

    /**
     * Whether the selected beat template needs configuring and has a music URL.
     */
    fun hasMusicUrl(): Boolean {
        // True only when the music has a template id, is not configured and has a non-empty URL. A
        // null photoParam gives false.
        if (photoParam.hasUnconfiguredTemplate()) {
            return photoParam?.beatTemplate?.musicModel?.musicUrl.isNullOrEmpty().not()
        }
        return false
    }

    /**
     * Whether the template's music has a template id but is not configured yet.
     */
    private fun PhotoSelectedPram?.hasUnconfiguredTemplate(): Boolean {
        return this?.beatTemplate?.musicModel?.run {
            return@run hasConfiguredTemplate().not() && useTmplId().isNullOrEmpty().not()
        } ?: false
    }
}
