/*
 * Handles a tap on a single pose. It marks that pose as the only selected one across all
 * categories, sets the cover side from the pose direction and starts two Glide loads. The
 * portrait-box image goes into sayCheeseIcon and, through the nested listener, into the fragment's
 * cachedBitmap. The origin image goes to CoverLoadListener, which stores latestBitmap and the
 * cover region. The photo-saving step later reads all three.
 */
package com.ss.android.evvidex.publish.camera

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.bdtracker.PoseCoverTransformation
import com.ss.android.glide.GlideApp
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import com.ss.android.evvidex.publish.camera.pose.PoseDetail
import com.ss.android.evvidex.publish.camera.pose.PoseListAdapter
import platform.util.action.Action3

internal class PoseDetailClickAction(
    val fragment: CameraFragment,
    private val category: PoseCategoryEntry,
    private val recyclerView: RecyclerView,
    private val adapter: PoseListAdapter,
    private val poses: ArrayList<PoseDetail>) : Action3<Any?, Any?, Any?>{

    override fun action(pose: Any?, position: Any?, view: Any?) = onPoseDetailClick(pose as PoseDetail, position as Int, view as View)

    fun onPoseDetailClick(poseDetail: PoseDetail, adapterPosition: Int, view: View) {
        // Nothing changes, not even the selection, unless both target image views exist.
        val cameraCoverImg = fragment.sayCheeseIcon ?: return
        val poseUseCover = fragment.poseUseCover ?: return
        fragment.poseModel.poseMap.values.forEach { list -> list.forEach{ item -> item.selected = false } }
        poseDetail.selected = true
        fragment.poseSelected = true
        fragment.scrollToVisible(recyclerView, adapterPosition, view, 1)
        // Any direction other than "R", including null, aligns the cover left. This must be set
        // before the loads, because CoverLoadListener reads alignLeft when the origin image
        // arrives.
        fragment.alignLeft = poseDetail.direction != "R"

        GlideApp.with(fragment)
                .asBitmap()
                .load(poseDetail.portraitboxUrl)
                .dontTransform()
                .listener(PoseCoverRequestListener(cameraCoverImg, this, poseDetail, adapterPosition, view))
                .into(cameraCoverImg)

        // The origin image goes into poseUseCover with fragment.coverLoadListener as its listener.
        GlideApp.with(fragment)
                .asBitmap()
                .load(poseDetail.originUrl)
                .transform(PoseCoverTransformation())
                .listener(fragment.coverLoadListener)
                .into(poseUseCover)
        fragment.updateViewVisibility()
        adapter.notifyDataSetChanged()

        // Logs the 1-based category index and the 0-based index within poses, so the third pose of
        // the second category logs "2-2"; a pose missing from poses gives -1.
        LogFacade.cameraPoseClickAction(fragment.userId,
                "position",
                "${fragment.poseModel.categories!!.indexOf(category) + 1}-${poses.indexOf(poseDetail)}")
    }

    /**
     * Keeps cachedBitmap in step with the portrait-box load: the loaded bitmap on success and null
     * on failure, so a box from an earlier pose is not carried over. Returning false lets Glide
     * continue its normal target handling.
     */
    class PoseCoverRequestListener(private val coverView: ImageView,
                                   private val action: PoseDetailClickAction,
                                   private val poseDetail: PoseDetail,
                                   private val adapterPosition: Int,
                                   private val itemView: View)
        : RequestListener<Bitmap> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            action.fragment.cachedBitmap = null
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            action.fragment.cachedBitmap = resource
            return false
        }
    }
}
