/*
 * Runs a local photo and video picker page built on a three-column grid and a bottom confirm bar.
 * parseArgs reads the selection parameter and page type from the arguments, seeds
 * MediaSelectionManager with earlier picks (cut to the template maximum) and picks the mode. Taps
 * in the grid toggle items through the selection manager, whose listener updates the confirm bar
 * and refreshes adapter rows. The draggable bar reports removals and replacement lists back into
 * the same manager. photoMode copies the current selection into selectedParam and opens the next
 * screen based on page type, template and origin, while a WeakHandler shows and hides a guide
 * overlay and a tip view.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FilterLookupManager
import com.bytedance.bdtracker.GpuImageAdjuster
import com.bytedance.bdtracker.MediaSelectionManager
import com.bytedance.bdtracker.MediaValidator
import com.bytedance.bdtracker.PhotoThumbnailManager
import com.bytedance.bdtracker.SkyAnimationResManager
import com.bytedance.bdtracker.StatusCallback
import com.bytedance.bdtracker.WaterColorConfig
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.AnimUtil
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.common.view.GridDividerItemDecoration
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.publish.beat.BeatTemplatePreviewActivity
import com.ss.android.evvidex.publish.model.LocalPhotoListAdapter
import com.ss.android.evvidex.publish.pick.PhotoPublishDraggableBar

import java.io.File

import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.util.action.Action0

import rx.functions.Action1

/**
 * 本地相册列表页
 */
@PageName("page_photo_select")
open class LocalPhotoStartFragment : BaseLocalPhotoFragment(), StatusCallback, WeakHandler.IHandler {
    /**
     * These lazies resolve their views on first read, so they should only be read once the
     * fragment view exists.
     */
    private val rootLayoutLazy: Lazy<RelativeLayout?> = bind(R.id.root_view_local_photo_fragment)
    private val simpleConfirmContainerLazy: Lazy<View?> = bind(R.id.local_start_fl_confirm_button_group)
    private val simpleConfirmBtnLazy: Lazy<View?> = bind(R.id.local_start_tv_confirm_button_large)
    private val draggableGapLazy: Lazy<View?> = bind(R.id.local_photo_start_v_bottom_gap)
    /**
     * Kotlin lazy caches the first result, null included, so a first read before the view exists
     * keeps null for good; a successful read also sets confirmAction to photoMode just once.
     */
    private val draggableConfirmLazy: Lazy<PhotoPublishDraggableBar?> =
        lazy { view?.findViewById<PhotoPublishDraggableBar>(R.id.local_start_ll_draggable_confirm)?.apply {
            this.confirmAction = Action0 {
                photoMode()
            }
        } }

    /**
     * Also restored in parseArgs when the page_type argument is missing or empty.
     */
    private var pageType: String = "CommonPostEntry"

    private lateinit var recyclerView: RecyclerView
    private lateinit var photoListAdapter: LocalPhotoListAdapter
    private var contentLayout: RelativeLayout? = null
    private var guideView: View? = null
    private var movieTemplate: PhotoMovieTemplate? = null
    private var hideFakeBar: Boolean = false
    /**
     * Holds the selected photos, the selected video, the maximum count and canSelectMore; the
     * adapter and the draggable bar read and change this same instance.
     */
    protected val selectionManager = MediaSelectionManager()

    /**
     * Set as the manager's listener in onViewReady, so every toggle, replacement or removal made
     * through the manager ends up here.
     */
    private val selectionListener = object : MediaSelectionManager.SelectionListener {
        override fun onSelectionChanged(
            visibilityChanged: Boolean,
            selectedMedias: ArrayList<MediaItem>,
            canSelectMore: Boolean,
            changeType: Int,
            innerStart: Int,
            innerEnd: Int
        ) {
            // The bar is updated first, then the grid, using a range taken from the selection as
            // it is after the change.
            updateConfirmBar(changeType, innerStart, innerEnd)
            notifyItemsChanged(visibilityChanged, canSelectMore, computeVisibleRange())
        }
    }

    private val rootLayout: RelativeLayout?
            get() = rootLayoutLazy.value
    private val simpleConfirmContainer: View?
            get() = simpleConfirmContainerLazy.value
    private val simpleConfirmBtn: View?
            get() = simpleConfirmBtnLazy.value
    internal val draggableBottomGap: View?
            get() = draggableGapLazy.value
    private val draggableConfirmContainer: PhotoPublishDraggableBar?
            get() = draggableConfirmLazy.value

    /**
     * Stays 0 until onDone sets it, and onFailed skips the stay-time log while it is still 0.
     */
    private var enterTime: Long = 0L

    /**
     * Created on first use; passing this as the IHandler sends delayed messages to handleMsg.
     */
    private val weakHandlerLazy = lazy { WeakHandler(this) }

    private val weakHandler: WeakHandler
        get() {
            return weakHandlerLazy.value
        }

    /**
     * Copies the selection parameter, page type, movie template and fake_bar flag out of the
     * arguments; nothing changes when the bundle is null.
     */
    override fun parseArgs(paramArguments: Bundle?) {
        super.parseArgs(paramArguments)
        if (paramArguments != null) {
            val param = paramArguments.getSerializable("photo_selected_pram")
            if (param is PhotoSelectedPram) {
                selectedParam = param
            }

            // A missing key and an empty value both fall back to CommonPostEntry below.
            pageType = paramArguments.getString("page_type", "")
            if (pageType.isEmpty()) {
                pageType = "CommonPostEntry"
            }
            // For example, CommonVideoEntry gives 3, and musicPost or CommonPostEntry give 2;
            // photoMode later uses mode to choose the "nothing selected" toast.
            mode = when (pageType) {
                "CommonVideoEntry" -> 3
                "musicPost" -> 2
                "CommonPostEntry" -> 2
                else -> 1
            }
            val paramFixed = selectedParam
            if (paramFixed != null) {
                if (paramFixed.beatTemplate != null) {
                    // Without a beat template, maxPhotoCount keeps whatever value the manager
                    // already has.
                    selectionManager.maxPhotoCount = paramFixed.beatTemplate!!.photoMax.toInt()
                }
                if (selectionManager.maxPhotoCount > 0) {
                    // For example, with photoMax 9 and 12 preselected photos, only the first 9 are
                    // kept; a max of 0 or less means no cap.
                    if (paramFixed.selectPhotoList.size > selectionManager.maxPhotoCount) {
                        paramFixed.selectPhotoList =
                            ArrayList(paramFixed.selectPhotoList.subList(0, selectionManager.maxPhotoCount))
                    }
                }
                // The trimmed list replaces the manager's photos, and the preselected video is set
                // after it.
                selectionManager.replacePhotos(netRelated = true, itemList = paramFixed.selectPhotoList)
                selectionManager.setVideoItem(paramFixed.selectVideo)
            }
            // The safe cast yields null when the parcelable is missing or of another type.
            movieTemplate = paramArguments.getParcelable<Parcelable>("effectl") as? PhotoMovieTemplate
            hideFakeBar = paramArguments.getBoolean("fake_bar", false)
        }
    }

    /**
     * After the base setup, the confirm controls are wired, then the fake status bar is either
     * hidden (fake_bar true) or sized to the real status bar.
     */
    override fun initializeView(view: View, bundle: Bundle?) {
        super.initializeView(view, bundle)
        initConfirmBtnGroup()
        val fakeBar = view.findViewById<View>(R.id.fake_status_bar)
        if (hideFakeBar) {
            fakeBar.setVisible(false)
        } else {
            adjustFakeStatusBar()
        }
    }

    /**
     * CommonVideoEntry uses the simple button, shown only while something is selected; every other
     * page type hides it and uses the draggable bar bound to the manager's selected list.
     */
    private fun initConfirmBtnGroup() {
        if (pageType == "CommonVideoEntry") {
            // 直接点击完成就进入处理流程
            simpleConfirmContainer?.setVisible(selectionManager.selectedMediaItems.isNotEmpty())
            simpleConfirmBtn?.setOnClickListener {
                photoMode()
            }
            draggableConfirmContainer?.setVisible(false)
        } else {
            simpleConfirmContainer?.setVisible(false)
            draggableConfirmContainer?.apply {
                val selectedList = selectionManager.selectedMediaItems
                // The bar gets the same cap that parseArgs placed on the manager.
                this.imageMaxCount = selectionManager.maxPhotoCount
                updateConfirmVisibility()
                setConfirmText(selectedList.size, this@LocalPhotoStartFragment.isMusicPostType)
                // The callback reports bar edits: type 0 removes changeCount items starting at
                // oldCount, and type 1 hands a new list plus oldCount to replaceMediaItems; other
                // types are ignored.
                bind(selectedList, this@LocalPhotoStartFragment) { type, extras, oldCount, changeCount ->
                    when (type) {
                        0 -> {
                            // The range is taken before removal, so it still covers the items that
                            // are about to be deselected.
                            val visibleRange = this@LocalPhotoStartFragment.computeVisibleRange()
                            // True when the selection was full before removal; it is passed as
                            // canSelectMore so that notifyItemsChanged redraws everything, because
                            // all rows change from disabled to selectable.
                            val recyclable =
                                selectionManager.selectedMediaItems.size == selectionManager.maxPhotoCount
                            selectionManager.removeRange(oldCount, changeCount)
                            // After a removal the count is below the maximum, so selecting is
                            // allowed again.
                            selectionManager.canSelectMore = true
                            notifyItemsChanged(
                                visibilityChanged = true,
                                recyclable,
                                visibleRange
                            )

                            setConfirmText(selectionManager.selectedMediaItems.size, this@LocalPhotoStartFragment.isMusicPostType)
                            updateConfirmVisibility()
                        }
                        1 -> {
                            // A null or empty list leaves the selection as it is.
                            if (!extras.isNullOrEmpty()) {
                                selectionManager.replaceMediaItems(extras, oldCount)
                                // Passing false here lets notifyItemsChanged use a ranged update
                                // while the manager can still select more, and a full refresh
                                // otherwise.
                                notifyItemsChanged(visibilityChanged = true, canSelectMore = false, visibleRange = computeVisibleRange())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the confirm controls in step with a selection change; changeType 0 inserts, 1 removes
     * and 2 replaces the bar's images, and any other value only refreshes visibility and text.
     */
    private fun updateConfirmBar(changeType: Int, innerStart: Int, innerEnd: Int) {
        if (pageType == "CommonVideoEntry") {
            // 直接点击完成就进入处理流程
            simpleConfirmContainer?.setVisible(selectionManager.selectedMediaItems.isNotEmpty())
        } else {
            // Manager indices count net photos, but the bar indices are shifted down by their
            // number and clamped at 0; for example, with 2 net photos, innerStart 1 and innerEnd 4
            // become 0 and 2.
            val netCount = selectionManager.selectedPhotos.count { it.netPhoto }
            val start = if (innerStart - netCount < 0) 0 else innerStart - netCount
            val end = if (innerEnd - netCount < 0) 0 else innerEnd - netCount
            draggableConfirmContainer?.apply {
                when (changeType) {
                    0 -> {
                        insertImages(selectionManager.selectedMediaItems, start, end)
                    }
                    1 -> {
                        removeImages(start, end)
                    }
                    2 -> {
                        replaceImages(selectionManager.selectedMediaItems)
                    }
                }
                updateConfirmVisibility()
                setConfirmText(selectionManager.selectedMediaItems.size, this@LocalPhotoStartFragment.isMusicPostType)
            }
        }
    }

    /**
     * Shows the bar only while the selection is non-empty. The gap sizing is posted so that it
     * runs after the bar has been laid out and measured; when the bar is hidden, the gap is hidden
     * as well.
     */
    private fun updateConfirmVisibility() {
        draggableConfirmContainer?.apply {
            val list = selectionManager.selectedMediaItems
            val visible = list.isNotEmpty()
            setVisible(visible)
            if (visible) {
                draggableBottomGap?.post(SelectionLayoutRunnable(this, list, this@LocalPhotoStartFragment))
            } else {
                draggableBottomGap?.setVisible(false)
            }
        }
    }

    private val isMusicPostType: Boolean
        get() = (pageType == "musicPost")

    /**
     * Returns the lowest and highest adapter data index among the selected items. For example,
     * selected items at indices 5 and 2 give (2, 5); items not found (index -1) are skipped, and
     * if none are found, start falls back to 0, giving (0, 0).
     */
    private fun computeVisibleRange(): Pair<Int, Int> {
        var start = photoListAdapter.itemCount
        var end = 0
        selectionManager.selectedMediaItems.forEach {
            val index = photoListAdapter.data.indexOf(it)
            if (index >= 0 && start > index) {
                start = index
            }
            if (index > end) {
                end = index
            }
        }
        if (start >= photoListAdapter.itemCount || start < 0) {
            start = 0
        }
        return Pair(start, end)
    }

    /**
     * Scrolls the grid to its last item only when all media have loaded, the list is longer than
     * three rows, the last row is in view and the most recently selected item sits in that last
     * row. For example, with span 3, 30 items and no header the threshold is 27, so a last pick at
     * index 28 with row 27 visible scrolls to position 29. selectedList must not be empty.
     */
    internal fun copyBuckets(selectedList: ArrayList<MediaItem>) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val bottom = layoutManager.findLastVisibleItemPosition()
        if (hasLoadedAll && photoListAdapter.data.size > layoutManager.spanCount * 3
            && bottom >= photoListAdapter.data.size + photoListAdapter.headerLayoutCount - layoutManager.spanCount) {
            val lastSelected = selectedList[selectedList.size - 1]
            // Matching is by fileId; an item that is not found gives -1 and no scroll.
            val lastIndex = photoListAdapter.data.indexOfFirst { lastSelected.fileId == it.fileId }
            if (lastIndex >= photoListAdapter.data.size + photoListAdapter.headerLayoutCount - layoutManager.spanCount) {
                recyclerView.post {
                    val pos = photoListAdapter.headerLayoutCount + photoListAdapter.data.size - 1
                    // The position is checked again inside the post because the adapter may have
                    // changed before it runs.
                    if (pos >= 0 && (recyclerView.adapter?.itemCount ?: 0) > pos) {
                        recyclerView.smoothScrollToPosition(pos)
                    }
                }
            }
        }
    }

    /**
     * Set once the first media list arrives in onSelectedMediaChanged; copyBuckets does nothing
     * until then.
     */
    private var hasLoadedAll: Boolean = false

    /**
     * The listener is set before the adapter is built, so selection changes reach the bar and the
     * grid from the start. The method then sets up the grid and starts the filter refresh, the sky
     * resource download (only when the remote sky list is empty) and the watercolor update check.
     */
    override fun onViewReady(view: View, bundle: Bundle?) {
        super.onViewReady(view, bundle)
        contentLayout = view.findViewById<RelativeLayout>(R.id.content)
        selectionManager.setListener(selectionListener)
        photoListAdapter = LocalPhotoListAdapter(
            this,
            view.context,
            selectionManager
        ).apply { bindAdapterListeners(this) }
        recyclerView = view.findViewById(R.id.rcv_local_album_list)

        val layoutMgr = GridLayoutManager(activity, 3)
        recyclerView.layoutManager = layoutMgr
        val space = HeaderUtils.dp2px(EvviDexApplication.instance(), 4.0f)
        val color = resources.getColor(R.color.sezhi_1)
        recyclerView.addItemDecoration(GridDividerItemDecoration(space, space, color))
        recyclerView.adapter = photoListAdapter

        FilterLookupManager.getInstance().refreshFilters()
        val data = SkyAnimationResManager.instance.loadRemoteData()
        if (data.filterSkyRemoteList.isNullOrEmpty()) {
            SkyAnimationResManager.instance.startDownloadService()
        }
        WaterColorConfig.instance.checkRemoteUpdate()
    }

    /**
     * Item taps are ignored while selectedParam is null; the select frame and its checkbox are
     * handled by the child-click listener below.
     */
    private fun bindAdapterListeners(paramAdapter: LocalPhotoListAdapter) {
        paramAdapter.setOnItemClickListener { adapter, view, position ->
            val model = selectedParam ?: return@setOnItemClickListener
            val photo = photoListAdapter.data[position]
            // A disabled item is passed to the child-click handler as if its select frame had been
            // tapped, so it goes through the toggle path instead of opening a preview.
            if (photo.disabled) {
                adapter.onItemChildClickListener?.onItemChildClick(
                    adapter,
                    view.findViewById(R.id.framelayout_select_pic),
                    position
                )
            } else {
                val pageName = resolvePageName()
                if (photo is VideoUpItem) {
                    val activity = activity
                    val video = photo
                    PublishLogHelper.enterVideoPreview(pageName)
                    if (activity != null) {
                        // The thumbnail is requested whether or not the video is valid, but the
                        // preview only opens for a valid video.
                        val valid = MediaValidator.isValidVideo(video.duration, video.filePath, true)
                        PhotoThumbnailManager.getInstance().requestThumb(video, null)
                        if (valid) {
                            activity.startActivity(PreviewVideoActivity.launcher.createIntent(
                                activity,
                                1,
                                video,
                                model,
                                this@LocalPhotoStartFragment.pageName
                            ))
                        }
                    }
                } else {

                    // The param is synced before launching so the preview starts from the current
                    // picks.
                    model.selectPhotoList = selectionManager.selectedPhotos//重置photolist
                    // The preview gets only the photo items from the grid data, and the index is
                    // looked up in that filtered list, not in the adapter position.
                    val photos = PhotoSelectedPram.getSelectedPhotos(photoListAdapter.data)
                    val index = photos.indexOf(photo)
                    val intent = LocalPhotoPreviewActivity.createIntent(
                        this,
                        index,
                        photos,
                        model
                    )
                    // The preview's result comes back through onActivityResult under
                    // requestCodeSelect.
                    startActivityForResult(intent, requestCodeSelect)
                    activity?.overridePendingTransition(
                        AppUtils.getSlideAnimRes(false),
                        R.anim.out_from_stop
                    )
                    if (pageType == "musicPost") {
                        PublishLogHelper.enterPhotoPreviewBeatVideo(pageName)
                    } else {
                        PublishLogHelper.enterPhotoPreviewCommon(pageName)
                    }
                }
            }
        }
        paramAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view == null) {
                return@setOnItemChildClickListener
            }

            // Only taps on the select frame toggle selection; the manager then calls
            // selectionListener, which refreshes the bar and the grid.
            if (view.id == R.id.framelayout_select_pic) {
                val data: MediaItem? = photoListAdapter.getItem(position)
                if (data == null) {
                    return@setOnItemChildClickListener
                }

                val selectTag = view.findViewById<CheckBox>(R.id.photo_checkbox)
                if (data is PhotoUpImageItem) {
                    selectionManager.togglePhoto(data, selectTag)
                } else if (data is VideoUpItem) {
                    selectionManager.toggleVideo(data, selectTag)
                }
            }
        }
    }

    /**
     * Uses a ranged payload update only when visibility changed, the manager can still select
     * more, the caller's canSelectMore is false and the range is valid with second > first. For
     * example, (2, 5) with 10 items notifies 4 rows from index 2, while (3, 3) or any other case
     * falls back to a full refresh.
     */
    private fun notifyItemsChanged(
        visibilityChanged: Boolean,
        canSelectMore: Boolean,
        visibleRange: Pair<Int, Int>?
    ) {
        if (visibilityChanged && selectionManager.canSelectMore && !canSelectMore) {
            visibleRange?.let {
                if (it.second > it.first && it.first >= 0 && it.second < photoListAdapter.data.size) {
                    return photoListAdapter.notifyItemRangeChanged(it.first, it.second - it.first + 1, "payload_count")
                }
            }
        }
        photoListAdapter.notifyDataSetChanged()
    }

    /**
     * Before showing a new media list, selected photos whose local file is gone are dropped (net
     * photos are kept), then hasLoadedAll is set.
     */
    public override fun onSelectedMediaChanged(list: ArrayList<MediaItem>) {
        if (selectionManager.selectedPhotos.isNotEmpty()) {
            // 删除原来已选的中使用了的但被删除的文件
            val cleaned = selectionManager.selectedPhotos.filter {
                File(it.filePath).exists() || it.netPhoto
            }
            selectionManager.replacePhotos(netRelated = false, itemList = cleaned)
        }
        photoListAdapter.setNewData(list)
        hasLoadedAll = true
    }

    /**
     * Stops with a toast when nothing is selected (text chosen by mode) or when a beat template's
     * minimum is not met. Otherwise it routes photos to the beat preview, the edit or create page,
     * the filter page or the create-blog flow, and routes a video to the video publish page.
     */
    open fun photoMode() {
        val model = selectedParam ?: return
        model.selectPhotoList = selectionManager.selectedPhotos //重置photolist
        model.selectVideo = selectionManager.selectedVideo //重置video

        if (model.selectPhotoList.size <= 0 && model.selectVideo == null) {
            when (mode) {
                3 -> {
                    ToastUtils.show("请选择视频")
                }
                2 -> {
                    ToastUtils.show("请选择图片")
                }
                else -> {
                    ToastUtils.show("请选择图片或视频")
                }
            }
            return
        } else if (model.selectVideo == null && model.beatTemplate != null && model.selectPhotoList.size < model.beatTemplate!!.photoMin) {
            ToastUtils.show(
                getString(
                    R.string.please_select_more_photos,
                    model.beatTemplate!!.photoMin
                )
            )
            return
        }

        if (model.selectVideo == null) { // 选择图片

            // This needs both the musicPost page type and a template taken from the effectl
            // argument.
            if (pageType == "musicPost" && movieTemplate != null) { // 图集卡点
                val template = movieTemplate ?: return
                val intent =
                    BeatTemplatePreviewActivity.createIntent(template, model)
                startActivity(intent)
                PublishLogHelper.enterBeatVideoPreviewVideo(
                    resolvePageName(),
                    model.selectPhotoList.size
                )
            } else if (model.from == "photo_blog_edit") {//编辑页
                // from is rewritten before the intent is built, so the next page sees photo_add,
                // and this activity then finishes.
                model.from = "photo_add"
                startActivity(PhotoEditPublishActivity.launcher.createIntentFromPram(this, model))
                activity?.finish()
                activity?.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
            } else if (model.from == "photo_blog_create") {
                model.from = "photo_add"
                startActivity(PhotoCreatePublishActivity.factory.createIntent(this, model))
                activity?.finish()
                activity?.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
            } else { // 普通上传流程
                // The filter page needs GLES2 support and usable filters; without either, the
                // create-blog or select-music flow is used instead.
                if (GpuImageAdjuster.isGles2Supported(EvviDexAppContext.getContext()) && FilterLookupManager.getInstance()
                        .hasUsableFilters()
                ) {//自定义滤镜
                    PublishLogHelper.enterFilter(pageName, model.selectPhotoList.size, false)
                    startActivity(FilterPhotoPagerActivity.launcher.createIntent(requireActivity(), model))
                } else {
                    //原来流程
                    IntentUtils.startCreateBlogOrSelectMusicWithEvent(
                        model,
                        this,
                        false,
                        null,
                        null
                    )
                }
                activity?.overridePendingTransition(
                    AppUtils.getSlideAnimRes(false),
                    R.anim.out_from_stop
                )
            }
        } else {//选择了视频

            PublishLogHelper.enterVideoRelease(resolvePageName())
            PublishVideoActivity.launcher.launch(activity, pageName, model)

            // After a video launch, this activity finishes only when the page was opened from the
            // edit page.
            if (model.from == "photo_blog_edit") {//编辑页
                activity?.finish()
                activity?.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
            }
        }
    }

    /**
     * Only an OK result from the photo preview is used; the returned photo list replaces the
     * manager's photos, which fires selectionListener and refreshes the bar and the grid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == requestCodeSelect) {
            val selectedParam = data.extras?.getSerializable("photo_selected_pram") as? PhotoSelectedPram
            if (selectedParam != null && selectedParam.selectPhotoList != null) {
                selectionManager.replacePhotos(netRelated = false, itemList = selectedParam.selectPhotoList)
            }
        }
    }

    /**
     * Logs the stay time from enterTime only after onDone has run.
     */
    override fun onFailed(enterFrom: String) {
        if (enterTime == 0L) return
        StayPageLogHelper.stayPageFragment(
            this,
            enterTime,
            enterFrom
        )
    }

    override fun onDone() {
        enterTime = System.currentTimeMillis()
    }

    /**
     * When the selected bucket is the all-videos bucket, logs use page_video_select; otherwise
     * they use the annotated page name.
     */
    private fun resolvePageName(): String {
        return if (selectedBucketName == allVideosName) {
            "page_video_select"
        } else pageName
    }

    /**
     * msgShowGuide inflates the guide once, adds it to the root at the top with a tap-to-hide
     * action, and on later messages only shows it again. msgShowTip animates the tip in and queues
     * msgHideTip after 3000 ms, which animates it out. Each handler returns early when
     * contentLayout or the view is missing.
     */
    override fun handleMsg(msg: Message?) {
        if (msg == null) return
        if (msg.what == msgShowGuide) {
            val content: RelativeLayout = contentLayout ?: return
            val _guide = guideView
            if (_guide == null) {
                guideView = LayoutInflater.from(content.context).inflate(
                    R.layout.layout_guide_left_gesture,
                    content,
                    false
                ) ?: return
                val params =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.bottomMargin =
                    content.context.resources.getDimensionPixelOffset(R.dimen.photo_publish_tab_height)
                rootLayout?.addView(guideView, params)
                guideView?.noDoubleClick(object : Action1<Void?> {
                    override fun call(event: Void?) {
                        (guideView ?: return).visibility = View.GONE
                    }
                })
            } else {
                _guide.visibility = View.VISIBLE
            }
            // The guide and tip shown flags are saved when each is displayed.
            SharedPrefTipUtils.setDynamicCloudGestureHasShow(true)
        } else if (msg.what == msgShowTip) {
            val content: RelativeLayout = contentLayout ?: return
            val v = content.findViewById<View>(R.id.tv_kadian_tip) ?: return
            SharedPrefTipUtils.setKadianTipHasShow(true)
            AnimUtil.animateViewVertical(true, v, 400, null)
            val mgsy = Message.obtain(weakHandler, msgHideTip)
            weakHandler.sendMessageDelayed(mgsy, 3000)
        } else if (msg.what == msgHideTip) {
            val content: RelativeLayout = contentLayout ?: return
            val v = content.findViewById<View>(R.id.tv_kadian_tip) ?: return
            AnimUtil.animateViewVertical(false, v, 400, null)
        }
    }

    /**
     * Only the show messages are removed; a queued msgHideTip still runs.
     */
    override fun onPause() {
        super.onPause()
        removeGuideMessages()
    }

    override fun onResume() {
        super.onResume()
        val window = activity?.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Becoming hidden or inactive cancels pending show messages and hides any guide that is on
     * screen.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser || (!isActive)) {
            removeGuideMessages()
            val _guide = guideView
            if (_guide != null) {
                _guide.visibility = View.GONE
            }
        }
    }

    private fun removeGuideMessages() {
        weakHandler.removeMessages(msgShowGuide)
        weakHandler.removeMessages(msgShowTip)
    }

    /**
     * On API levels above M (23), the fake bar's height is set to the status bar height and the
     * bar is shown; below that it is hidden; nothing happens without an activity or a view.
     */
    private fun adjustFakeStatusBar() {
        if (this.activity == null || this.view == null) {
            return
        }
        val statusBar = this.view!!.findViewById<View>(R.id.fake_status_bar)
        if (statusBar != null && statusBar.layoutParams != null && statusBar.layoutParams is ViewGroup.LayoutParams) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                val layoutParams = statusBar.layoutParams
                layoutParams.height =
                    ScreenUtil.getStatusBarHeight(this.activity!!.applicationContext)
                statusBar.layoutParams = layoutParams
                statusBar.visibility = View.VISIBLE
            } else {
                statusBar.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): LocalPhotoStartFragment {
            return LocalPhotoStartFragment().apply {
                if (args != null) {
                    arguments = args
                }
            }
        }
    }

    /**
     * Links the preview launch in bindAdapterListeners to the check in onActivityResult.
     */
    protected val requestCodeSelect = 6

    /**
     * The what values for handleMsg; the pause and visibility hooks cancel only msgShowGuide and
     * msgShowTip.
     */
    private val msgShowGuide = 100
    private val msgShowTip = 110
    private val msgHideTip = 111
}
