/*
 * Shows a full-screen dialog with a three-column grid of photos from the first media bucket and
 * lets the user pick one for the host. The host passes in a PhotoSelectListener through
 * onReceiveDialogListener. The fragment first shows that listener's cached buckets, then, once
 * storage read permission is granted, registers itself as the BucketsCallback so that later loads
 * arrive in onBucketsLoaded. A tapped photo is accepted only if its MIME type names JPEG, WebP or
 * PNG and its width-to-height ratio passes checkAspectRatio; otherwise a toast rejects it. An
 * accepted photo dismisses the dialog and is handed to onPhotoSelected.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.content.DialogInterface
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
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import rx.functions.Action1

@PageName("dynamic_cloud_select_photo")
class DynamicCloudSelectPhotoFragment: BaseDialogFragment(), PhotoAlbumHelper.BucketsCallback{

    private lateinit var mAdapter: DynamicCloudPhotoSelectAdapter

    private lateinit var recyclerView: RecyclerView

    /**
     * Set only when onReceiveDialogListener gets a PhotoSelectListener; stays null for any other
     * listener type.
     */
    var listener: PhotoSelectListener? = null
        private set

    interface PhotoSelectListener: BaseDialogFragment.BaseDialogListener {
        fun getBuckets(): List<MediaBucket>?

        fun attachLoader(loader: PhotoAlbumHelper.BucketsCallback)

        fun onPhotoSelected(item: PhotoUpImageItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dynamic_cloud_select_photo, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivCancel = view.findViewById<ImageView>(R.id.iv_cancel)
        ivCancel?.noDoubleClick(Action1 {
            dismissAllowingStateLoss()
        })
        // A Context for the layout manager, falling back to the application when the fragment has
        // no activity.
        val itemWidth = activity ?: EvviDexApplication.instance()
        val mLayoutManager = GridLayoutManager(itemWidth, 3)
        val dp2px = HeaderUtils.dp2px(EvviDexApplication.instance(), 1f)
        recyclerView.addItemDecoration(GridDividerItemDecoration(dp2px, dp2px, resources.getColor(R.color.sezhi_1)))
        recyclerView.layoutManager = mLayoutManager
        val adapter = DynamicCloudPhotoSelectAdapter(this)
        recyclerView.setHasFixedSize(true)
        adapter.setOnItemChildClickListener { baseQuickAdapter, childView, position ->
            val item = mAdapter.getItem(position)
            val mimeType = item?.mimeType
            // The check is a substring match, so "image/jpeg" passes and "image/gif" is rejected;
            // a missing item or MIME type is rejected too.
            if (item == null || mimeType == null || !(mimeType.contains("jpg") || mimeType.contains("jpeg") || mimeType.contains("webp") || mimeType.contains("png"))) {
                ToastUtils.showCenter("图片格式不符合要求，换一张吧～")
                return@setOnItemChildClickListener
            }
            // A null file path becomes an empty string, and checkAspectRatio accepts any path
            // whose size cannot be read.
            if (!checkAspectRatio(item.filePath ?: "")) {
                ToastUtils.showCenter("图片大小比例超出限制，换一张吧～")
                return@setOnItemChildClickListener
            }
            // The dialog is dismissed before the listener is told, so the host gets the photo
            // after the dismissal has begun.
            dismissAllowingStateLoss()
            listener?.onPhotoSelected(item)
        }
        mAdapter = adapter
        recyclerView.adapter = mAdapter
    }

    /**
     * Ignores results that arrive with no buckets or after the fragment has lost its activity or
     * valid view.
     */
    override fun onBucketsLoaded(list: MutableList<MediaBucket>?) {
        val mediaBuckets = list
        if (mediaBuckets == null || activity == null || !isViewValid || mediaBuckets.isEmpty()) {
            return
        }
        // Only the first bucket is shown, and entries that are not PhotoUpImageItem are dropped
        // before the adapter's data is replaced.
        mediaBuckets[0].mediaList?.also {
            val arrayList = ArrayList<PhotoUpImageItem>()
            for (media in it) {
                if (media is PhotoUpImageItem) {
                    arrayList.add(media)
                }
            }
            mAdapter.setNewData(arrayList)
        }
    }

    override fun onReceiveDialogListener(listener: BaseDialogFragment.BaseDialogListener) {
        super.onReceiveDialogListener(listener)
        if (listener !is PhotoSelectListener) {
            return
        }
        this.listener = listener
        // Cached buckets are shown at once, so the grid is filled before the permission-gated load
        // in startLoad returns anything.
        onBucketsLoaded(listener.getBuckets()?.toMutableList())
        startLoad()
    }

    override fun onStart() {
        super.onStart()
        view?.also {
            tryShowAnim(it, true, null)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        view?.also {
            tryShowAnim(it, false, null)
        }
        // An exception from the base dismiss is logged and not rethrown.
        try {
            super.onDismiss(dialog)
        } catch (th: Throwable) {
            LogcatUtils.logException(th)
        }
    }

    private fun startLoad() {
        val callback = listener ?: return
        // If permission is denied, no loader is attached and the grid keeps only the cached
        // buckets.
        mPermissionDelegate.checkAndRequestOnAllGranted(this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { isGranted ->
            if (isGranted) {
                callback.attachLoader(this@DynamicCloudSelectPhotoFragment)
            }
        }
    }

    // Rejects images whose width/height ratio is above 3 or below 1/3
    private fun checkAspectRatio(path: String): Boolean {
        val size = ImageUtils.getImageSize(path, false)
        if (size != null && size.size >= 2) {
            // For example, a 4000 by 1000 image gives 4.0 and is rejected, while 1000 by 2500
            // gives 0.4 and passes.
            val ratio = (size[0].toFloat()) / (size[1].toFloat())
            if (ratio > 3f || ratio < 1f/3f) {
                return false
            }
        }
        return true
    }
}
