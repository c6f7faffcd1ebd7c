/*
 * Runs a camera page: a fragment that builds a CameraView sized to the screen, opens and releases
 * it as the page is shown, paused or hidden, takes a photo, shows it as a preview and passes the
 * selected photos on to the next screen. Pose categories are loaded over HTTP into a shared
 * PoseModel, and each category's poses are fetched once and cached by category id. Helper listener
 * and callback classes change shared internal fields such as useCamera, poseSelected,
 * photoModeEnabled, poseCategoryHidden and selectParam, then call updateViewVisibility, which sets
 * every control's visibility from those fields. Camera construction and teardown are posted to the
 * container view, and releaseCamera clears cameraView so that the next setupCamera builds a new
 * one.
 */
package com.ss.android.evvidex.publish.camera

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.OrientationSensorListener
import com.bytedance.bdtracker.PhotoSaveTask
import com.bytedance.bdtracker.FilterLookupManager
import com.bytedance.bdtracker.GpuImageAdjuster
import com.ss.android.evvidex.R
import com.ss.android.evvidex.camera.AspectRatio
import com.ss.android.evvidex.camera.CameraView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.BaseBackPressedInterface
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.publish.camera.pose.PoseCategoriesResult
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryAdapter
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import com.ss.android.evvidex.publish.camera.pose.PoseDetailResult
import com.ss.android.evvidex.publish.camera.pose.PoseModel
import com.ss.android.evvidex.publish.camera.pose.PoseSmoothScrollLayoutManager
import com.ss.android.evvidex.publish.controller.FilterPhotoPagerActivity
import com.ss.android.evvidex.publish.controller.PhotoEditPublishActivity
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

@PageName("page_camera")
class CameraFragment : BaseFragment(), BaseBackPressedInterface {

    /**
     * Factory that stores the selection parameter before the fragment is attached, so that photos
     * added later go into the caller's PhotoSelectedPram rather than into a new one.
     */
    companion object factory {
        fun createFragment(selectParam: PhotoSelectedPram?): CameraFragment {
            val fragment = CameraFragment()
            fragment.setSelectParam(selectParam)
            return fragment
        }
    }

    /** 合拍模式对应的设置值 */
    private val photoModeMerge = "1"

    /** 初始化动作 */
    override fun firstLoad() {
        loadPoses()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sensor manager is taken from the application context and kept, so that onResume and
        // onPause can register and unregister the accelerometer listener which supplies
        // captureOrientation.
        sensorManager = activity?.applicationContext?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        PublishLogHelper.enterShot(pageName)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_camera
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        // The camera container is looked up on the host activity, not on this fragment's view, so
        // it must exist in the activity layout before bindViews runs.
        cameraViewContainer = activity!!.findViewById(R.id.camera_ll_camera_view_container)

        sayCheeseIcon = view.findViewById(R.id.camera_iv_say_cheese)

        // Called with openNow false, this only builds and sizes the CameraView. Opening is left to
        // onResume and setUserVisibleHint, which know whether the page is visible.
        setupCamera(false, false)

        view.findViewById<View>(R.id.camera_iv_take_photo).noDoubleClick { takePhoto() }

        previewImage = view.findViewById(R.id.camera_iv_show_preview)
        previewBackButton = view.findViewById(R.id.camera_iv_preview_back)
        previewBackButton?.noDoubleClick { resetCapture(); LogFacade.cameraPoseClickAction(userId,"other","back")}
        takePhotoMark = view.findViewById(R.id.camera_iv_take_photo_mark)


        flashIcon = view.findViewById(R.id.camera_iv_flash_icon)

        // 闪光灯模式：0 关闭，1 打开，3 自动
        flashIcon?.noDoubleClick {
            val camera = cameraView ?: return@noDoubleClick
            var nextMode = camera.flash
            when (nextMode) {
                3 -> {
                    nextMode = 1
                    flashIcon?.setImageResource(R.drawable.camera_flash_icon_open)
                }
                1 -> {
                    nextMode = 0
                    flashIcon?.setImageResource(R.drawable.camera_flash_icon_close)
                }
                else -> {
                    nextMode = 3
                    flashIcon?.setImageResource(R.drawable.camera_flash_icon_auto)
                }
            }
            flashMode = nextMode
            camera.flash = flashMode
        }

        // 0 后置摄像头，1 前置摄像头
        val facing = cameraView
        if (facing != null) {
            facing.facing = 0
        }

        cameraSwitchButton = view.findViewById(R.id.camera_iv_camera_switch)
        // Flips between back (0) and front (1). Flash and autofocus are applied again after the
        // switch.
        cameraSwitchButton?.noDoubleClick {
            val camera = cameraView
            if (camera != null) {
                camera.facing = if (camera.facing == 1)
                    0
                else
                    1
                camera.flash = flashMode
                camera.setAutoFocus(true)
            }
        }

        poseCategoryList = view.findViewById(R.id.camera_rlv_pose_categories)
        if (poseCategoryList != null) {
            poseCategoryList!!.layoutManager =
                    PoseSmoothScrollLayoutManager(activity).apply { this.orientation = RecyclerView.HORIZONTAL }
            // All three click actions share the list and this fragment. They report back through
            // the internal fields and methods such as switchPoseCategory, scrollToVisible and
            // updateViewVisibility.
            categoryAdapter = PoseCategoryAdapter(poseModel).apply {
                this.clearClickListener = PoseNoneClickAction(poseCategoryList!!, this@CameraFragment)
                this.closeClickListener = PoseOtherClickAction(poseCategoryList!!, this@CameraFragment)
                this.textClickListener = PoseCategoryClickAction(this, poseCategoryList!!, this@CameraFragment)
            }
            poseCategoryList!!.adapter = categoryAdapter
        }
        view.findViewById<View>(R.id.camera_tv_open_pose_category).noDoubleClick {
            poseCategoryHidden = false
            updateViewVisibility()

            LogFacade.cameraPoseClickAction(userId,"other","up")
        }


        poseListGroup = view.findViewById(R.id.camera_ll_pose_list_group)
        poseUseCover = view.findViewById(R.id.camera_iv_pose_use_cover)
        openPoseCategoryButton = view.findViewById(R.id.camera_tv_open_pose_category)


        mergePoseGroup = view.findViewById(R.id.camera_ll_merge_pose_group)
        mergePoseButton = view.findViewById(R.id.camera_tv_merge_pose)
        // The merge and normal buttons only change photoModeEnabled. updateViewVisibility then
        // disables whichever of the two matches the current mode.
        mergePoseButton?.setOnClickListener {
            photoModeEnabled = true
            updateViewVisibility()
        }
        mergePoseNormalButton = view.findViewById(R.id.camera_tv_merge_pose_normal)
        mergePoseNormalButton?.setOnClickListener {
            photoModeEnabled = false
            updateViewVisibility()
        }

        photoModeEnabled = TextUtils.equals(AppSettingManager.instance().photoMode, photoModeMerge)
        updateViewVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            setupCamera(true, false)
        } else {
            releaseCamera()
        }
    }

    /** 拍照完成 */
    internal fun finishShooting(confirmNow: Boolean ) {
        takingPhoto = false

        dismissProgressDelayed()
        if (confirmNow) {
            confirmSelection()
        }
    }

    /**
     * Guards against a second shot while one is still running. The flag is checked and set at the
     * start of takePhoto.
     */
    private var takingPhoto = false
    internal var cachedBitmap: Bitmap? = null
    internal var previewBitmap: Bitmap? = null
    /** 拍照 */
    private fun takePhoto() {
        // If a shot is already running, the tap is ignored and no second progress dialog is shown.
        if (takingPhoto) {
            return
        }
        takingPhoto = true
        mDialogFactory.showProgressDialog("正在生成照片",true)

        // With no capture shown yet, this records the device orientation from the sensor and
        // starts the capture; the result comes back through cameraListener. With a capture already
        // shown, the tap confirms it instead, once storage permissions are granted.
        if (!useCamera) {
            //首次
            LogFacade.cameraPoseClickAction(userId,"other","shot")
            captureOrientation = sensorListener.orientation
            cameraView?.takePicture()
            takingPhoto = false
        } else {
            mPermissionDelegate.checkPermissionOnAllGranted(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                TakePhotoPermissionCallback(this@CameraFragment).invoke(it)
            }
        }
    }

    /**
     * The parameter and its list are created lazily. indexOf uses equals, so an item that is
     * already present is not added twice. A null item still creates the parameter and the list.
     */
    internal fun addSelectedPhoto( item: PhotoUpImageItem ? ){
        if (selectParam == null) {
            selectParam = PhotoSelectedPram()
        }
        if (selectParam!!.selectPhotoList == null) {
            selectParam!!.selectPhotoList = ArrayList<PhotoUpImageItem>()
        }
        item?.let {
            if (selectParam!!.selectPhotoList!!.indexOf(item) < 0) {
                selectParam!!.selectPhotoList!!.add(it)
            }
        }
    }

    internal fun removeSelectedPhoto( item: PhotoUpImageItem? ){
        if( selectParam == null || item == null){
            return
        }
        // Only the first matching entry is removed. A missing list counts as position -1, so
        // nothing happens.
        val pos = selectParam?.selectPhotoList?.indexOf(item) ?: -1
        if( pos >= 0 ){
            selectParam!!.selectPhotoList!!.removeAt( pos )
        }
    }

    /** 重置拍照 */
    private fun resetCapture() {
        // useCamera is cleared before updateViewVisibility so that the live camera controls come
        // back. Both the taken and the selected items are then removed from the selection before
        // their references are dropped.
        useCamera = false
        updateViewVisibility()
        removeSelectedPhoto( selectedPhotoItem )
        removeSelectedPhoto( takenPhotoItem )
        selectParam?.useCamera = false
        takenPhotoItem = null
        selectedPhotoItem = null
        previewBitmap = null
    }

    /**
     * Scrolls a horizontal list when the tapped child sits within 50dp of either screen edge. Near
     * the left edge it scrolls back by offset, with a floor of 0: index 2 with offset 3 goes to
     * position 0. Near the right edge it scrolls forward to index + offset.
     */
    internal fun scrollToVisible(recycle: RecyclerView, index: Int, child: View, offset: Int) {
        val location = IntArray(2)
        child.getLocationOnScreen(location)
        val start = location[0]
        val end = start + child.measuredWidth
        val screenPad = DataTools.dip2px(getActivityContext() as Context, 50f)
        if (start < screenPad) {
            recycle.smoothScrollToPosition(if (index >= offset) index - offset else 0)
        } else {
            if (end > resources.displayMetrics.widthPixels - screenPad) {
                recycle.smoothScrollToPosition(index + offset)
            }
        }
    }

    private fun confirmSelection() {
        val param = selectParam ?: return
        val act = activity ?: return
        // When the selection comes from editing or creating a blog, it is relabelled "photo_add"
        // and handed to the edit screen, and the host activity finishes. Any other source goes
        // through the filter pager or the create flow.
        if(("photo_blog_edit" == param.from )
                || "photo_blog_create" == param.from ){
            param.from = "photo_add"
            startActivity(PhotoEditPublishActivity.launcher.createIntentFromPram(this, param))
            act.finish()
        }else {
            val canUseFilter = GpuImageAdjuster.isGles2Supported(act)
            param.useCamera = true
            // The filter pager is used only when the device supports GLES2 and at least one usable
            // filter is available; otherwise the create-blog or music path runs.
            if (canUseFilter && FilterLookupManager.obtain().hasUsableFilters()) {
                startActivity(FilterPhotoPagerActivity.createIntent(act, param))
            } else {
                IntentUtils.startCreateBlogOrSelectMusicWithEvent(param, this
                        , false, false, false)

            }
        }
    }

    /**
     * The work is posted to the container, so it runs later on the view's message queue, after
     * layout. An existing CameraView is reused and at most opened again. A new one is built only
     * after releaseCamera has cleared the field.
     */
    private fun setupCamera(openNow: Boolean, confirmPermission: Boolean) {
        cameraViewContainer?.post(Runnable {
            if (activity == null) {
               return@Runnable
            }

            if (cameraView != null) {
                if (openNow) {
                    openCamera(confirmPermission)
                }
                return@Runnable
            }
            cameraView = CameraView(activity!!)

            val screenWidth = resources.displayMetrics.widthPixels
            val screenHeight = resources.displayMetrics.heightPixels

            val bottomFixHeight = DataTools.dip2px(getActivityContext() as Context, 100f)

            var aspectRatio = AspectRatio(4, 3)

            previewHeight = 0

            cameraViewContainer?.let {
                // Switches to a square preview when a 4:3 preview would leave 100dp or less below
                // it. Example: 1080x1920 px at density 3 gives 1920 - 1440 = 480 px, which is more
                // than 300 px, so 4:3 is kept.
                if (screenHeight - screenWidth.toFloat() / 3 * 4 <= bottomFixHeight) {
                    aspectRatio = AspectRatio(1, 1)
                }

                val w = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val p = it.layoutParams
                it.addView(cameraView, w)

                p.width = screenWidth
                // The height is width * x / y, so 4:3 gives a preview taller than it is wide: 1080
                // * 4 / 3 = 1440 px. A square ratio makes the height equal to the width.
                previewHeight = (p.width.toFloat() * aspectRatio.x / aspectRatio.y).toInt()
                p.height = previewHeight
                it.layoutParams = p
            }

            cameraView?.also {camera->
                camera.addCallback(cameraListener)
                camera.flash = flashMode
                camera.setAutoFocus(true)
                if (openNow) {
                    openCamera(confirmPermission)
                }

                // The ratio is applied only if the camera reports support for it; otherwise the
                // camera keeps its own ratio while the container keeps the computed size.
                if (camera.supportedAspectRatios.contains(aspectRatio)) {
                    camera.setAspectRatio(aspectRatio)
                }
            }


            confirmGroup = activity!!.findViewById(R.id.camera_ll_confirm_group)
            if (confirmGroup != null) {
                val params = confirmGroup!!.layoutParams
                // The confirm area fills the space below the preview, for example 1920 - 1440 =
                // 480 px.
                params.height = screenHeight - previewHeight
                confirmGroup!!.layoutParams = params
            }

            // Margins are one twelfth of each preview dimension, for example 90 px to the sides
            // and 120 px above and below for a 1080x1440 preview.
            val hPad = (screenWidth / 12)
            val vPad = (previewHeight / 12)

            sayCheeseIcon?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = hPad
                params.rightMargin = hPad
                params.topMargin = vPad
                params.bottomMargin = vPad
            }
        })
    }

    private fun openCamera(confirmPermission: Boolean) {
        val openCameraCallback = OpenCameraPermissionCallback(this)
        // With confirmPermission, the camera opens only if every permission is granted. Otherwise
        // a request is made, and the camera opens only if it is granted.
        if (confirmPermission) {
            // This strict check is used from onResume, where the page is already showing.
            mPermissionDelegate.checkPermissionOnAllGranted(this,
                    arrayOf(Manifest.permission.CAMERA)) { granted -> openCameraCallback.invoke(granted) }
        } else {
            // This path may show the system permission request. It is used when the page becomes
            // visible through setUserVisibleHint.
            mPermissionDelegate.checkAndRequestOnPermission(this,
                    arrayOf(Manifest.permission.CAMERA)) { _, granted, _ -> openCameraCallback.invoke(granted) }
        }
    }

    private fun releaseCamera() {
        // Posted like setupCamera, so it runs after any setup already queued. Clearing cameraView
        // makes the next setupCamera create and size a new view.
        cameraViewContainer?.post {
            cameraView?.stop()
            cameraViewContainer?.removeAllViews()
            cameraView = null;
        }
    }

    private fun updateStartActivityVisibility(){
        (activity as? PhotoPublishStartActivity)?.bottomTabMaskView?.let {
            it.setVisible(useCamera)
        }
    }

    internal fun updateViewVisibility() {

        previewImage?.setVisible(useCamera)
        previewBackButton?.setVisible(useCamera)
        takePhotoMark?.setVisible(useCamera)
        cameraSwitchButton?.setVisible(!useCamera)
        flashIcon?.setVisible(!useCamera)
        // The merge and normal buttons appear only over a capture that has a selected pose.
        // Whichever one matches photoModeEnabled is disabled.
        mergePoseNormalButton?.setVisible(useCamera && poseSelected)
        mergePoseNormalButton?.isEnabled = photoModeEnabled
        mergePoseButton?.setVisible(useCamera && poseSelected)
        mergePoseButton?.isEnabled = !photoModeEnabled

        poseCategoryList?.setVisible(!useCamera && !poseCategoryHidden)
        poseListGroup?.setVisible(!useCamera && !poseCategoryHidden)

        poseUseCover?.let {
            // In merge mode the pose cover follows poseSelected alone, so it stays over a captured
            // photo. In normal mode it is hidden once a photo is shown.
            it.setVisible(if(photoModeEnabled) poseSelected else !useCamera && poseSelected)
            val p = it.layoutParams as RelativeLayout.LayoutParams
            // alignLeft pins the cover to one side and clears the opposite rule; if both rules
            // were set, the cover would stretch across the parent.
            if( alignLeft ){
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                p.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }else{
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            p.bottomMargin = if(useCamera)  DataTools.dip2px(it.context, 15f ) else 0
            it.layoutParams = p
        }
        sayCheeseIcon?.let {
            it.setVisible(if(photoModeEnabled) poseSelected else !useCamera && poseSelected)
        }
        openPoseCategoryButton?.setVisible(!useCamera && poseCategoryHidden)
        updateStartActivityVisibility()
    }

    private fun loadPoses() {
        // Once categories arrive, the first one is marked selected and its poses are loaded, with
        // no extra loading dialog. An empty or null list leaves the pose area unchanged.
        mDialogFactory.showProgressDialog("正在加载",true)
        loadPoseCategories {
            val categories = poseModel.categories
            if (categories != null && categories.size > 0) {
                for (item in categories) {
                    item.selected = false
                }
                categories[0].selected = true
                categoryAdapter?.notifyDataSetChanged()
                switchPoseCategory(categories[0], false)
            }
        }
    }

    private fun loadPoseDetails(id: String, success: () -> Unit) {
        HttpAgent.get(String.format(Urls.TC_POSE_CATEGORY_ALL, id), HashMap<String, String>(), object : JsonResponseHandler<PoseDetailResult>() {
            override fun success(data: PoseDetailResult) {
                handleDetail(data)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@CameraFragment
            }

            private fun handleDetail(data: PoseDetailResult) {
                // The callback runs only when the response carries poses; those poses are cached
                // under the requested id, which switchPoseCategory checks before making another
                // request.
                if (data.poses != null) {
                    poseModel.poseMap.put(id, data.poses!!)
                    success.invoke()
                }
            }

        })
    }

    private fun loadPoseCategories(success: () -> Unit) {
        HttpAgent.get(Urls.TC_POSE_CATEGORIES, HashMap<String, String>(), object : JsonResponseHandler<PoseCategoriesResult>() {
            override fun success(data: PoseCategoriesResult) {

                handleCategories(data)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@CameraFragment
            }

            // The progress dialog shown by loadPoses is scheduled to close here, in postProcess,
            // and not in success.
            override fun postProcess(result: IResult) {
                dismissProgressDelayed()
                super.postProcess(result)
            }

            private fun handleCategories(data: PoseCategoriesResult) {
                poseModel.categories = data.categories
                success.invoke()
            }

        })
    }

    /**
     * An empty id selects nothing and loads nothing. A cached category, or a fragment that is no
     * longer attached, shows the list straight away. Any other category is fetched first, and
     * SwitchPostListCallback continues from there.
     */
    internal fun switchPoseCategory(category: PoseCategoryEntry, showLoading: Boolean) {
        selectedCategoryId = category.id
        if (showLoading) {
            mDialogFactory.showProgressDialog("正在加载",true)
        }
        if (!TextUtils.isEmpty(category.id)) {
            if (poseModel.poseMap.containsKey(category.id) || activity == null) {
                dismissProgressDelayed()
                showSelectedPoseList()
            } else {
                category.id?.let { loadPoseDetails(it, SwitchPostListCallback(this@CameraFragment, category)) }
            }
        }
    }

    internal fun dismissProgressDelayed() {
        // The 300 ms delay is posted on previewImage. If that view is not bound, the dialog is not
        // dismissed by this call.
        previewImage?.postDelayed({ mDialogFactory.dissProgressDialog() }, 300L)
    }

    /**
     * Every pose list view is hidden first, so at most one is visible. If no view has been
     * registered for the selected id, all of them stay hidden.
     */
    internal fun showSelectedPoseList() {
        for (item in this@CameraFragment.poseListViews.entries) {
            item.value.setVisible(false)
        }

        if (poseListViews.containsKey(selectedCategoryId)) {
            val selectedListView: RecyclerView? = this@CameraFragment.poseListViews.get(selectedCategoryId!!)
            if (selectedListView != null) {
                selectedListView.setVisible(true)
                selectedListView.adapter?.notifyDataSetChanged()
            }
        }
    }

    /** 状态栏附近的控件让出状态栏高度 */
    private fun updateStatusBarNeighbors() {
        activity?.let {
            val statusBarHeight = ScreenUtil.getStatusBarHeight(it)
            // Moves a view below the status bar, either through its top margin or through its top
            // padding. A view whose layout params have no margins is left as it is when the margin
            // form is asked for.
            val offsetView = { target: View, useMargin: Boolean ->
                if (useMargin) {
                    val params = target.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null) {
                        params.topMargin = statusBarHeight
                        target.layoutParams = params
                    }
                } else {
                    target.setPadding(target.paddingLeft, statusBarHeight, target.paddingRight, target.paddingBottom)
                }
            }
            if (cameraSwitchButton != null) {
                offsetView(cameraSwitchButton!!, true)
            }
            if (flashIcon != null) {
                offsetView(flashIcon!!, true)
            }
            if (mergePoseGroup != null) {
                offsetView(mergePoseGroup!!, false)
            }
        }
    }

    internal var selectedCategoryId: String? = null
    internal var cameraView: CameraView? = null
    private var cameraViewContainer: LinearLayout? = null
    /**
     * Device orientation at the moment of capture, read from sensorListener just before
     * takePicture.
     */
    internal var captureOrientation: Int = 0
    internal var selectedPhotoItem: PhotoUpImageItem? = null
     internal var takenPhotoItem: PhotoUpImageItem? = null
    private var isFirstLoad = true
    /**
     * Starts in auto (3), matching the flash cycle in bindViews.
     */
    private var flashMode = 3
    internal var sayCheeseIcon: ImageView? = null
    private var flashIcon: ImageView? = null
    private var cameraSwitchButton: View? = null
    private var previewImage: ImageView? = null
    private var previewBackButton: View? = null
    private var takePhotoMark: View? = null
    internal var latestBitmap: Bitmap? = null
    internal var stateCallback: PhotoSaveTask.CoverRegion? = null
    internal var previewHeight: Int = 0
    internal var alignLeft = true
    private var confirmGroup: View? = null
    internal var poseCategoryList: RecyclerView? = null
    internal var categoryAdapter: PoseCategoryAdapter? = null
    /**
     * Whether a pose is currently chosen. It is set outside this file and is read by
     * updateViewVisibility to show the pose cover, the say-cheese icon and the merge buttons.
     */
    internal var poseSelected = false
    internal var poseCategoryHidden = true
    private var openPoseCategoryButton: View? = null
    internal var poseListGroup: ViewGroup? = null
    internal var poseUseCover: ImageView? = null
    /**
     * True while a captured photo is shown instead of the live preview. It switches the controls
     * in updateViewVisibility and makes back presses and the shutter act on the capture.
     */
    private var useCamera = false
    internal var photoModeEnabled = false
    private var mergePoseButton: View? = null
    private var mergePoseNormalButton: View? = null
    private var mergePoseGroup: View? = null
    internal var selectParam: PhotoSelectedPram? = null
    private var sensorManager: SensorManager? = null

    internal var poseModel = PoseModel()

    private val sensorListener = OrientationSensorListener()

    /**
     * Pose list views keyed by category id. showSelectedPoseList toggles them, and entries are
     * added outside this file.
     */
    internal val poseListViews = HashMap<String, RecyclerView>()
    /**
     * Stays empty unless an account is logged in at onResume; it is passed to the click logs.
     */
    internal var userId = ""

    private val cameraListener = CameraStateListener(this)
    internal val coverLoadListener = CoverLoadListener(this)

    override fun onResume() {
        super.onResume()

        updateStatusBarNeighbors()
        // The user id is refreshed on each resume, so a login made on another page is picked up.
        if (AccountManager.instance().isLogin()) {
            userId = AccountManager.instance().userId
        }
        sensorManager?.let {
            it.registerListener(sensorListener,it.getDefaultSensor( Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
        // The camera is opened on resume only if this page is the visible one, using the strict
        // permission check.
        if (isVisibleToUser()) {
            setupCamera(true, true)
        }
    }

    override fun onPause() {
        super.onPause()

        // The camera and the sensor listener are both released on pause, so nothing holds the
        // camera while the page is in the background.
        releaseCamera()

        sensorManager?.let {
            it.unregisterListener(sensorListener)
        }
    }

    override fun onBackPressed(): Boolean {
        // While a capture is shown, back discards it and stays on the page; otherwise the event is
        // passed on.
        if (useCamera) {
            resetCapture()
            return true
        }
        return false
    }

    internal fun showPreviewBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        try {
            val cameraWidth = cameraView?.width ?: bitmap.width
            if (cameraWidth <= 0) {
                previewImage?.setImageBitmap(bitmap)
                return
            }
            // Integer division gives a whole-number downscale factor. A 3000 px bitmap in a 1080
            // px view gives 2, so the bitmap is scaled to 1500 px wide. A factor of 1 or less
            // shows the bitmap unscaled.
            val ratio = bitmap.width / cameraWidth;
            if ( ratio <= 1) {
                previewImage?.setImageBitmap(bitmap)
                return
            }
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width/ratio, bitmap.height/ratio, true)
            previewImage?.setImageBitmap(scaledBitmap)
        }catch (th: Throwable) {
            LogcatUtils.logException(th)
            previewImage?.setImageBitmap(bitmap)
        }
    }

    fun setUseCamera(useCamera: Boolean) {
        this.useCamera = useCamera;
    }

    fun isUseCamera(): Boolean {
        return useCamera;
    }

    fun setSelectParam(selectParam: PhotoSelectedPram?) {
        this.selectParam = selectParam;
    }
}
