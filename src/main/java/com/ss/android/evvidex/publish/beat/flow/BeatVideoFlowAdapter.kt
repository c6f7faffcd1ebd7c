/*
 * Binds VideoCard items to BeatVideoFlowViewHolder rows. createViewHolder creates every holder and
 * gives each the surfaceListener set at that moment. A full bind goes through convert to
 * updateView with the page lifecycle. A bind whose first payload is PAYLOADS_UPDATE only calls
 * updateExtraInfo.
 */
package com.ss.android.evvidex.publish.beat.flow

import android.graphics.SurfaceTexture
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.VideoCard
import platform.http.PageLifecycle

class BeatVideoFlowAdapter(private val mLifecycle: PageLifecycle) : BaseQuickAdapter<VideoCard, BaseViewHolder>(R.layout.layout_beat_video_holder_item) {

    companion object {
        const val PAYLOADS_UPDATE=0x0000
    }

    private var surfaceListener:((SurfaceTexture?,Int,Boolean)->Unit)? = null

    override fun convert(helper: BaseViewHolder, item: VideoCard) {
        // The cast assumes every holder comes from createViewHolder.
        bindItem(helper as BeatVideoFlowViewHolder,item)
    }

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        return createViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPayloads(holder as BeatVideoFlowViewHolder, position, payloads)
    }

    /**
     * Holders created before this call keep the listener they were built with, so it must be set
     * before the list is shown.
     */
    fun setSurfaceListener(listener:((SurfaceTexture?,Int,Boolean)->Unit)?){
        surfaceListener = listener
    }

    protected fun bindItem(holder: BeatVideoFlowViewHolder?, item: VideoCard?) {
        if(holder == null){
            return
        }
        item?.let {
            holder.updateView(mLifecycle, it)
        }
    }

    /**
     * A null view gets an empty View, so a holder is always returned.
     */
    protected fun createViewHolder(view: View?): BeatVideoFlowViewHolder {
        return if(view != null){
            BeatVideoFlowViewHolder(view, surfaceListener)
        }else{
            BeatVideoFlowViewHolder(View(mContext), surfaceListener)
        }
    }

    fun bindPayloads(holder:BeatVideoFlowViewHolder , position: Int , payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()){
            // an integer payload refreshes only the extra info of the item
            if (payloads[0]  is Int) {
                val size = data.size
                // Adapter positions count header views, so with one header, position 3 maps to
                // data[2]. Header and footer positions fall outside the range and are ignored.
                val index = position - headerLayoutCount
                if (index in 0 until size) {
                    // Only the first payload is checked, and any other integer does nothing.
                    if (payloads[0] as Int== PAYLOADS_UPDATE){
                        val card = data[index]
                        holder.updateExtraInfo(card as VideoCard)
                    }
                }
            }
        }else{
            // Empty payloads fall back to the normal full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

}
