/*
 * Keeps the picked sky model and the picked photo's path as the fragment's state, and re-renders
 * the preview whenever either changes. firstLoad fills the horizontal kind list from
 * SkyAnimationResManager's filtered list and picks the first entry, and a click on an item's child
 * view picks that entry instead. The select-photo button opens a dialog through mDialogFactory and
 * passes this fragment as its PhotoSelectListener. The fragment answers with album buckets from
 * its own PhotoAlbumHelper and takes the picked photo in onPhotoSelected. Each render hands the
 * current path and model to SkyImageHelper and shows the bitmap it calls back with.
 */
package com.ss.android.evvidex.publish.controller

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.PhotoAlbumHelper
import com.bytedance.bdtracker.SkyAnimationItem
import com.bytedance.bdtracker.SkyAnimationResManager
import com.bytedance.bdtracker.SkyImageHelper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.MediaBucket
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.publish.model.DynamicCloudKindAdapter
import com.ss.android.evvidex.smash.model.SkyAnimationModel

/**
 * The "magic sky" tab of the publish start page: the sky animations to pick from, a photo picked
 * from the album, and the photo with the picked sky laid in.
 */
@PageName("page_dynamic_cloud")
class DynamicCloudFragment : BaseFragment(), DynamicCloudSelectPhotoFragment.PhotoSelectListener {

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): DynamicCloudFragment {
            return DynamicCloudFragment().apply { if (bundle != null) arguments = bundle }
        }
    }

    private val albumHelper = PhotoAlbumHelper()
    private val skyHelper = SkyImageHelper()
    private lateinit var kindAdapter: DynamicCloudKindAdapter
    private var previewView: ImageView? = null
    private var selectedModel: SkyAnimationModel? = null
    /**
     * Stays empty until a photo is picked; render passes it as it is, so the render that follows
     * firstLoad uses the empty path.
     */
    private var photoPath = ""

    override fun getLayoutResId(): Int = R.layout.fragment_dynamic_cloud

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previewView = view.findViewById(R.id.dynamic_cloud_iv_preview)
        val kindList = view.findViewById<RecyclerView>(R.id.dynamic_cloud_rv_kinds)
        kindAdapter = DynamicCloudKindAdapter(this)
        kindList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        kindList.adapter = kindAdapter
        // Picks the kind at the clicked position; selectKind ignores positions outside the list.
        kindAdapter.setOnItemChildClickListener { _, _, position -> selectKind(position) }
        view.findViewById<View>(R.id.dynamic_cloud_tv_select_photo).setOnClickListener {
            mDialogFactory.showSelectPicDialog(this)
        }
    }

    override fun firstLoad() {
        // kindAdapter is lateinit and set in onViewCreated, so this must run after the view exists
        // or it throws.
        val items = SkyAnimationResManager.instance.getFilteredList().map { SkyAnimationItem(it) }
        kindAdapter.setNewData(items)
        // An empty list leaves selectedModel null, so render does nothing until a kind exists.
        if (items.isNotEmpty()) selectKind(0)
    }

    /**
     * Marks exactly one model selected, matched by identity, redraws the whole list, then
     * re-renders with the new model and the current photo path; an out-of-range position changes
     * nothing.
     */
    private fun selectKind(position: Int) {
        val items = kindAdapter.data
        val item = items.getOrNull(position) ?: return
        items.forEach { it.model.setSelected(it === item) }
        kindAdapter.notifyDataSetChanged()
        selectedModel = item.model
        render()
    }

    private fun render() {
        val model = selectedModel ?: return
        // A null bitmap from the callback leaves the preview showing whatever it showed before.
        skyHelper.loadSkyAnimation(photoPath, model) { bitmap, _ ->
            if (bitmap != null) previewView?.setImageBitmap(bitmap)
        }
    }

    override fun getBuckets(): List<MediaBucket>? = albumHelper.buckets

    override fun attachLoader(loader: PhotoAlbumHelper.BucketsCallback) {
        // When the fragment has no activity, setActivity is skipped, but registration and loading
        // still run.
        activity?.let { albumHelper.setActivity(it) }
        albumHelper.registerCallback(this, loader)
        albumHelper.startLoading()
    }

    override fun onPhotoSelected(item: PhotoUpImageItem) {
        // A null file path becomes the empty path, and the dialog is dismissed before the
        // re-render with the new photo.
        photoPath = item.filePath ?: ""
        mDialogFactory.dismissSelectPhotoFragment()
        render()
    }
}
