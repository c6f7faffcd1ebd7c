package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.IMusicBg
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * The backgrounds a music film plays over, with its music: taken from a published post's images or
 * from the photos picked for a new one. selectedIndex is the background colour picked for it.
 */
class MusicBackgroundBuilder {
    var musicModel: MusicModel? = null
    var postCard: PostCard? = null
    var selectedPhotos: PhotoSelectedPram? = null
    var bgList: ArrayList<IMusicBg> = ArrayList()
    var selectedIndex = 0

    /** The post's images become the backgrounds, and its music the film's music. */
    fun loadFromPostCard() {
        val card = postCard ?: return
        card.musicModel?.let { musicModel = it }
        bgList = ArrayList(card.images.orEmpty())
    }

    /** The picked photos become the backgrounds; the music stays as set. */
    fun loadFromSelectedPhotos() {
        val param = selectedPhotos ?: return
        bgList = ArrayList(param.selectPhotoList.orEmpty())
    }
}
