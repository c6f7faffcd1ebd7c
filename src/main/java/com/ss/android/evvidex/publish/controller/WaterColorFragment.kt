/*
 * The picked style lives in selectedModel. firstLoad fills the style list from WaterColorConfig
 * and picks the first entry, and each pick shows that style's thumbnail in the preview. A photo
 * can be requested only once a style is picked, and the picked photo goes to WaterColorProcessor,
 * which writes into an output folder derived from the photo path. The newest painted file there
 * goes to processor.generateVideo. The returned video address is downloaded into the same folder
 * on an IO thread, and the result opens WaterColorDownloadActivity. While the fragment is
 * attached, failed processing, generation or download shows the pic_generate_failed toast.
 */
package com.ss.android.evvidex.publish.controller

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.PhotoAlbumHelper
import com.bytedance.bdtracker.WaterColorConfig
import com.bytedance.bdtracker.WaterColorItem
import com.bytedance.bdtracker.WaterColorProcessor
import com.bytedance.bdtracker.WaterColorResManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.MediaBucket
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.service.download
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.publish.model.WaterColorKindAdapter
import com.ss.android.evvidex.smash.model.WaterColorItemModel
import platform.android.util.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * The water-colour tab of the publish start page: the styles to pick from and a photo picked from
 * the album, painted in the picked style on the device; the host makes its video, and both then
 * open on the download page.
 */
@PageName("page_water_color")
class WaterColorFragment : BaseFragment(), WaterColorSelectPhotoFragment.SelectListener {

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): WaterColorFragment {
            return WaterColorFragment().apply { if (bundle != null) arguments = bundle }
        }
    }

    private val albumHelper = PhotoAlbumHelper()
    private val processor = WaterColorProcessor()
    private lateinit var kindAdapter: WaterColorKindAdapter
    private var previewView: ImageView? = null
    private var selectedModel: WaterColorItemModel? = null

    override fun getLayoutResId(): Int = R.layout.fragment_water_color

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previewView = view.findViewById(R.id.water_color_iv_preview)
        val kindList = view.findViewById<RecyclerView>(R.id.water_color_rv_kinds)
        kindAdapter = WaterColorKindAdapter(this)
        kindList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        kindList.adapter = kindAdapter
        // Picks the style at the clicked position; selectKind ignores positions outside the list.
        kindAdapter.setOnItemChildClickListener { _, _, position -> selectKind(position) }
        view.findViewById<View>(R.id.water_color_tv_select_photo).setOnClickListener {
            // With no style picked, a toast is shown instead of opening the photo picker.
            if (selectedModel == null) {
                ToastUtils.show("请先选择水彩风格")
            } else {
                mDialogFactory.showSelectPicDialog(this)
            }
        }
    }

    override fun firstLoad() {
        val items = WaterColorConfig.instance.getItems().map { WaterColorItem(it) }
        kindAdapter.setNewData(items)
        // An empty config leaves selectedModel null, which keeps the photo picker from opening.
        if (items.isNotEmpty()) selectKind(0)
    }

    private fun selectKind(position: Int) {
        val items = kindAdapter.data
        val item = items.getOrNull(position) ?: return
        // Exactly one model is marked selected, matched by identity.
        items.forEach { it.model.isSelected = it === item }
        kindAdapter.notifyDataSetChanged()
        selectedModel = item.model
        // The preview shows the style's thumbnail, not a rendering of any photo.
        ImageLoaderUtils.displayImage(this, item.model.thumbnail, previewView)
    }

    override fun bindCallback(callback: PhotoAlbumHelper.BucketsCallback) {
        // When the fragment has no activity, setActivity is skipped, but registration and loading
        // still run.
        activity?.let { albumHelper.setActivity(it) }
        albumHelper.registerCallback(this, callback)
        albumHelper.startLoading()
    }

    override fun getMediaBuckets(): List<MediaBucket>? = albumHelper.buckets

    override fun onImageSelected(item: PhotoUpImageItem) {
        // Without a picked style or a file path, the photo is dropped with no message.
        val model = selectedModel ?: return
        val source = item.filePath ?: return
        // The output folder is derived from the source path through hashName.
        val outDir = WaterColorResManager.getOutImagesSubDirPath(WaterColorResManager.hashName(source))
        mDialogFactory.showProgressDialog("正在生成水彩画", false)
        processor.processWaterColor(source, model, outDir) { isSuccess ->
            mDialogFactory.dissProgressDialog()
            // The painted image is the most recently modified file in outDir other than
            // original.jpg, so when earlier runs left files there, the last one written wins; an
            // empty or unreadable folder gives null.
            val painted = File(outDir).listFiles()?.filter { it.isFile && it.name != "original.jpg" }?.maxByOrNull { it.lastModified() }
            // A failed run and a missing painted file both end here; the progress dialog has
            // already been dismissed above.
            if (!isSuccess || painted == null) {
                ToastUtils.show(R.string.pic_generate_failed)
                return@processWaterColor
            }
            makeVideo(source, painted.absolutePath, outDir, model)
        }
    }

    /** The host makes the painting's video; it is fetched into outDir, then both open on the download page. */
    private fun makeVideo(source: String, painted: String, outDir: String, model: WaterColorItemModel) {
        // A second progress dialog covers video generation and the download; the failure branch
        // below or openDownloadPage dismisses it.
        mDialogFactory.showProgressDialog("正在生成水彩画", false)
        processor.generateVideo(this, source, painted, model.id) { isSuccess, result ->
            val url = result?.videoUrl
            // A success without a video address counts as a failure.
            if (!isSuccess || url.isNullOrEmpty()) {
                mDialogFactory.dissProgressDialog()
                ToastUtils.show(R.string.pic_generate_failed)
                return@generateVideo
            }
            // download runs on an IO thread; its result, or null on any error, comes back to
            // openDownloadPage on the main thread.
            Observable.fromCallable { download(url, outDir) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ video -> openDownloadPage(video, painted, model) }, { openDownloadPage(null, painted, model) })
        }
    }

    private fun openDownloadPage(video: String?, painted: String, model: WaterColorItemModel) {
        mDialogFactory.dissProgressDialog()
        // Once the fragment is detached the result is dropped, without a toast.
        val act = activity ?: return
        if (video == null) {
            ToastUtils.show(R.string.pic_generate_failed)
            return
        }
        // The name carries the current time in milliseconds, so each run gets its own name.
        val intent = WaterColorDownloadActivity.createIntent(pageName, video, painted,
            "watercolor_${System.currentTimeMillis()}", model)
        // createIntent takes no context, so the target class is set here against the host
        // activity.
        intent.setClass(act, WaterColorDownloadActivity::class.java)
        startActivity(intent)
    }
}
