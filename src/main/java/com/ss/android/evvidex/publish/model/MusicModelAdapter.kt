package com.ss.android.evvidex.publish.model

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.publish.view.MusicModelViewHolder
import platform.http.PageLifecycle

class MusicModelAdapter(
    private val pageLifecycle: PageLifecycle,
    layoutResId: Int
) : BaseQuickAdapter<MusicModel, BaseViewHolder>(
    layoutResId
) {

    override fun convert(helper: BaseViewHolder, item: MusicModel) {
        bindItem(helper as MusicModelViewHolder, item);
    }

    /**
     * Every holder is created here, so it has pageLifecycle before its first bind.
     */
    override fun createBaseViewHolder(view: View): BaseViewHolder {
        return createMusicViewHolder(view)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        stopHolderAnimation(holder as MusicModelViewHolder)
    }

    protected fun bindItem(holder: MusicModelViewHolder?, model: MusicModel?) {
        model?.also {
            holder?.updateWithItem(model)
            holder?.addOnClickListener(R.id.tv_select_music);
            holder?.addOnClickListener(R.id.tv_play_music);
        }
    }

    /**
     * This calls the super method directly. Calling onViewDetachedFromWindow here would go back
     * into the override above and recurse forever.
     */
    fun stopHolderAnimation(holder: MusicModelViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopAnimate(true)
    }

    protected fun createMusicViewHolder(view: View?): MusicModelViewHolder {
        // The layout's holder class must be MusicModelViewHolder, or creation throws
        // ClassCastException.
        var modelViewHolder = super.createBaseViewHolder(view) as MusicModelViewHolder;
        modelViewHolder.pageLifecycle = pageLifecycle
        return modelViewHolder
    }
}
