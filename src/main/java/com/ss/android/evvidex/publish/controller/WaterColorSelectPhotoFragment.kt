/*
 * Shows a full-screen, three-column grid of device photos and passes back the one the user picks.
 * The photo buckets come from the host's SelectListener, which arrives through
 * onReceiveDialogListener. The fragment first shows any buckets the listener already holds. Once
 * read-storage permission is granted, it registers itself as the buckets callback so that later
 * loads arrive in onBucketsLoaded. A tap is accepted only for a jpg, jpeg, webp or png mime type
 * whose dimension ratio lies between one third and three; the dialog then closes and the item goes
 * to onImageSelected.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.PhotoAlbumHelper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.entity.MediaBucket
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.view.GridDividerItemDecoration
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.publish.model.DynamicCloudPhotoSelectAdapter

import android.content.DialogInterface

import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils

import rx.functions.Action1

@PageName("water_color_select_photo")
class WaterColorSelectPhotoFragment : BaseDialogFragment(), PhotoAlbumHelper.BucketsCallback {

    /**
     * This is the host-side contract: the host supplies the buckets it already holds, takes this
     * fragment as the loading callback and receives the chosen item.
     */
    interface SelectListener : BaseDialogListener {
        fun bindCallback(callback: PhotoAlbumHelper.BucketsCallback)
        fun onImageSelected(item: PhotoUpImageItem)
        fun getMediaBuckets(): List<MediaBucket>?
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DynamicCloudPhotoSelectAdapter
    /**
     * Assigned only in onReceiveDialogListener, and only when the received listener is a
     * SelectListener.
     */
    var listener: SelectListener? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dynamic_cloud_select_photo, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_cancel)?.noDoubleClick(Action1 { dismissAllowingStateLoss() })
        // Falls back to the application context when the fragment is not attached to an activity.
        val layoutManager = GridLayoutManager(activity?: EvviDexApplication.instance(), 3)
        val dimen = HeaderUtils.dp2px(EvviDexApplication.instance(), 1f)
        recyclerView.addItemDecoration(GridDividerItemDecoration(dimen, dimen, resources.getColor(R.color.sezhi_1)))
        recyclerView.layoutManager = layoutManager
        adapter = DynamicCloudPhotoSelectAdapter(this)
        recyclerView.setHasFixedSize(true)
        // The checks run in order: a missing item or unsupported mime type first, then the size
        // ratio. A failure shows a centered toast and leaves the dialog open.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = this@WaterColorSelectPhotoFragment.adapter.getItem(position)
            val mimeType = item?.mimeType
            if (item == null || mimeType == null
                || !(mimeType.contains("jpg") || mimeType.contains("jpeg") || mimeType.contains("webp") || mimeType.contains("png"))) {
                ToastUtils.showCenter("图片格式不符合要求，换一张吧～")
                return@setOnItemChildClickListener
            }
            if (!isImageSizeValid(item.filePath ?: "")) {
                ToastUtils.showCenter("图片大小比例超出限制，换一张吧～")
                return@setOnItemChildClickListener
            }
            // The dialog starts closing before the listener receives the item.
            dismissAllowingStateLoss()
            listener?.onImageSelected(item)
        }
        recyclerView.adapter = adapter
    }

    override fun onBucketsLoaded(buckets: List<MediaBucket>?) {
        // A null or empty list, a detached fragment or an invalid view is ignored, so a late
        // callback after teardown changes nothing.
        if (buckets == null || activity == null || !isViewValid() || buckets.isEmpty()) {
            return
        }
        // Only the first bucket's media list is shown in the grid.
        val mediaList = buckets[0].mediaList
        if (mediaList != null) {
            adapter.setNewData(MediaBucket.getPhotoUpImageList(mediaList))
        }
    }

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        super.onReceiveDialogListener(listener)
        if (listener is SelectListener) {
            this.listener = listener
            // Shows the buckets the host already holds right away, so the grid is filled while the
            // permission check is still pending.
            onBucketsLoaded(listener.getMediaBuckets())
            startLoad()
        }
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            tryShowAnim(it, true, null)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        view?.let {
            tryShowAnim(it, false, null)
        }
        // Exceptions from the superclass dismissal are logged and not rethrown.
        try {
            super.onDismiss(dialog)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    private fun startLoad() {
        listener?.let {
            // If permission is denied, no callback is bound, so the grid keeps only the buckets
            // that were cached when the listener arrived.
            mPermissionDelegate.checkAndRequestOnAllGranted(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { granted ->
                if (granted) {
                    it.bindCallback(this@WaterColorSelectPhotoFragment)
                }
            }
        }
    }

    private fun isImageSizeValid(path: String): Boolean {
        // A size that cannot be read, or one with fewer than two dimensions, counts as valid.
        val imageSize = ImageUtils.getImageSize(path, false) ?: return true
        val size = imageSize.size
        if (size < 2) {
            return true
        }
        val ratio = imageSize[0].toFloat() / imageSize[1]
        // For example, 4000 by 1000 gives a ratio of 4, which is above 3, so the photo is
        // rejected; 1000 by 2500 gives 0.4, which is within range, so it is accepted.
        return !(ratio > 3f || ratio < 1f / 3)
    }
}
