/*
 * Shows album photos as horizontal pages that snap one at a time and lets the user toggle a
 * selection up to a limit. The model set by newInstance is copied by parseArguments into the start
 * position, the selection, the limit and the album list, and initViews binds these to the adapter.
 * Every selection change goes into selectedPhotoList first and is then pushed to the adapter by
 * syncSelectedList before a redraw. The done button, the back icon and the back key all end in
 * finishSelection, which writes the selection into the PhotoSelectedPram and returns it as a
 * RESULT_OK intent to the host activity.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.MediaValidator
import com.bytedance.bdtracker.PhotoThumbnailManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.publish.model.LocalPhotoPreviewListAdapter
import com.ss.android.evvidex.publish.model.LocalPhotoPreviewPramModel
import platform.android.util.ToastUtils

/**本地图片预览*/
class LocalPhotoPreviewFragment : BackHandledFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var photoListAdapter: LocalPhotoPreviewListAdapter
    /**
     * Index of the page shown first; it comes from the model.
     */
    private var currentPosition: Int = 0
    private var photoSelectedPram: PhotoSelectedPram? = null
    private var previewPramModel: LocalPhotoPreviewPramModel? = null
    private val snapHelper = PagerSnapHelper()
    /**
     * This is the default limit; parseArguments replaces it only with a positive count from the
     * selection parameters.
     */
    private var maxSelectCount = AppSettingConsts.maxUploadImageCount
    private val albumPhotoList: MutableList<PhotoUpImageItem> =  arrayListOf()
    /**选中的图片*/
    val selectedPhotoList: ArrayList<PhotoUpImageItem> = arrayListOf()

    fun setPreviewPramModel(previewPramModel: LocalPhotoPreviewPramModel?) {
        this.previewPramModel = previewPramModel
    }

    override fun getLayoutResId() = R.layout.fragmeng_local_photo_preview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without album photos or selection parameters there is nothing to preview, so the host
        // activity is closed.
        if (albumPhotoList.isEmpty() || photoSelectedPram == null) {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun firstLoad() {

    }

    private fun initViews(view: View) {
        photoListAdapter = LocalPhotoPreviewListAdapter(this).also {
            it.setEnableLoadMore(false)
            it.setOnItemClickListener { _, _, _ -> }
            // Child clicks are dispatched by view id, using the photo at the clicked adapter
            // position.
            it.setOnItemChildClickListener { _, childView, position ->
                childView?.let {
                    photoListAdapter.getItem(position)?.let {photo ->
                        when(childView.id) {
                            R.id.local_preview_cell_tv_done -> {
                                finishSelection(false)
                            }

                            R.id.fl_select_image -> {
                                // Only photos whose file passes MediaValidator can be toggled, and
                                // taps on any other photo are ignored.
                                if (MediaValidator.isValidPhoto((photo).filePath)) {
                                    val checkBoxView =  childView.findViewById<CheckBox?>(R.id.ctv_select_image)
                                    checkBoxView?.let { checkbox ->
                                        selectedPhotoList.firstOrNull { it.fileId == photo.fileId }?.let { item ->
                                            selectedPhotoList.remove(item)
                                        }
                                        if (checkbox.isChecked) {
                                            checkbox.isChecked =false
                                            checkbox.text = ""
                                        } else {
                                            //数量超过需要给出提示
                                            if (selectedPhotoList.size >= maxSelectCount) {
                                                ToastUtils.show(getString(R.string.choose_photo_number_limit, maxSelectCount))
                                                return@let
                                            }
                                            selectedPhotoList.add(photo)
                                            checkbox.isChecked = true
                                            // The checkbox shows the selection order, so a photo
                                            // that becomes the third selected shows "3".
                                            checkbox.text = selectedPhotoList.size.toString()
                                            // Newly selected photos get a thumbnail request with a
                                            // null callback.
                                            PhotoThumbnailManager.getInstance().requestThumb(photo as MediaItem, null)
                                        }

                                        //同步照片选中状态
                                        syncSelectedList()
                                        //重新绘制
                                        photoListAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A horizontal LinearLayoutManager, combined with the PagerSnapHelper, makes each photo a
        // full page.
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_photo_list).also {
            it.layoutManager = LinearLayoutManager(activity).also { lm ->
                lm.orientation = LinearLayoutManager.HORIZONTAL
            }
            it.adapter = photoListAdapter
        }

        snapHelper.attachToRecyclerView(recyclerView)

        // The selection is pushed before the data, so the first bind already reflects it.
        syncSelectedList()
        photoListAdapter.setNewData(albumPhotoList)
        recyclerView.scrollToPosition(currentPosition)
        // The back icon returns the current selection, just like the done button and the back key.
        view.findViewById<View>(R.id.local_preview_iv_back_icon).setOnClickListener {
            finishSelection(false)
        }

        ScreenUtil.updateTitleBarAnimation(activity!!, true)
    }
    private fun syncSelectedList() {
        photoListAdapter.replaceLocalPhotos(selectedPhotoList)
    }

    override fun parseArguments(arguments: Bundle?) {
        // Without a model, nothing changes and the fields keep their defaults, which makes
        // onCreate close the activity.
        previewPramModel?.let { model ->
            this.currentPosition = model.currentPosition

            val photoSelectedPram = model.photoSelectedPram
            this.photoSelectedPram = photoSelectedPram

            // A null selectPhotoList leaves the selection empty; a non-null list replaces it
            // entirely.
            photoSelectedPram.selectPhotoList?.let {
                this.selectedPhotoList.clear()
                this.selectedPhotoList.addAll(it)
            }

            if (photoSelectedPram.maxSelectImageCount > 0) {
                maxSelectCount = photoSelectedPram.maxSelectImageCount
            }

            model.currentAlbumPhotoList.also {
                this.albumPhotoList.clear()
                this.albumPhotoList.addAll(it)
            }
        }
    }

    /**
     * True means the result was delivered and the press is consumed; false lets the host fall back
     * to default back handling.
     */
    override fun onBackPressed() = finishSelection(false)

    /**
     * The dismiss flag is passed to the caller under "dismiss", and every call here passes false.
     */
    private fun finishSelection(dismiss: Boolean): Boolean{
        if (null == photoSelectedPram || null == activity)
            return false
        photoSelectedPram?.selectPhotoList = this.selectedPhotoList

        val intent = Intent()
        // The parameters return under the same key that LocalPhotoAddActivity.createArgsBundle
        // uses to pass them in.
        intent.putExtra("photo_selected_pram", photoSelectedPram)
        intent.putExtra("dismiss", dismiss)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()

        //根据来源选择关闭动画
        if (photoSelectedPram?.from == "photo_blog_edit" ||
                photoSelectedPram?.from == "photo_blog_create"
        ) {
            activity?.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
        } else {
            activity?.overridePendingTransition(this.getCompatInAnimResId(false), R.anim.out_from_stop)
        }
        return true
    }

    companion object {
        /**
         * The model is kept in a field through the setter, not in the arguments bundle, and
         * parseArguments reads it from there.
         */
        fun newInstance(model: LocalPhotoPreviewPramModel): LocalPhotoPreviewFragment {
           return LocalPhotoPreviewFragment().also {
               it.setPreviewPramModel(model)
               // The model is not in the arguments, so the fragment is kept across a
               // configuration change such as a rotation, model and selection with it.
               it.retainInstance = true
           }
        }
    }
}
