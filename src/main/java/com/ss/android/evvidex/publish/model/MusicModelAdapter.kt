/*
 * Binds MusicModel rows whose holders need the page lifecycle and can run an animation. Holders
 * are created through createMusicViewHolder so each one gets the lifecycle. When a row leaves the
 * window, the default detach handling runs first and then the holder's animation is stopped.
 */
package com.ss.android.evvidex.publish.model

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.publish.view.MusicModelViewHolder
import platform.http.PageLifecycle

class MusicModelAdapter(
    private val pageLifecycle: PageLifecycle,
    layoutResId: Int
) : BaseQuickAdapter<MusicModel, MusicModelViewHolder>(
    layoutResId
) {

    override fun convert(helper: MusicModelViewHolder, item: MusicModel) {
        bindItem(helper, item);
    }

    /**
     * Overriding this routes every holder the base adapter creates through createMusicViewHolder.
     */
    override fun createBaseViewHolder(view: View): MusicModelViewHolder {
        return createMusicViewHolder(view)
    }

    override fun onViewDetachedFromWindow(holder: MusicModelViewHolder) {
        stopHolderAnimation(holder)
    }

    protected fun bindItem(holder: MusicModelViewHolder?, model: MusicModel?) {
        model?.also {
            holder?.updateWithItem(model)
            holder?.addOnClickListener(R.id.tv_select_music);
            holder?.addOnClickListener(R.id.tv_play_music);
        }
    }

    /**
     * The super detach call lives here rather than in onViewDetachedFromWindow, so calling this
     * method runs both steps in the same order.
     */
    fun stopHolderAnimation(holder: MusicModelViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopAnimate(true)
    }

    /**
     * The base adapter builds the holder from the view, and the lifecycle is attached before the
     * holder is returned.
     */
    protected fun createMusicViewHolder(view: View?): MusicModelViewHolder {
        var modelViewHolder = super.createBaseViewHolder(view)
        modelViewHolder.pageLifecycle = pageLifecycle
        return modelViewHolder
    }
}
