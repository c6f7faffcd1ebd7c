/*
 * Runs the screen that publishes or edits a photo blog. It reads a PhotoSelectedPram from the
 * launching intent and shows its photos in a draggable RecyclerView, with a header holding the
 * title and description fields and a footer holding tags, circles, groups, music and the auth
 * switch. Tags are kept in a RecommendTagManager, circles in CircleDataManager and groups in
 * EventDataManager. Popups opened from the footer report back through the WeakHandler with
 * messages 20003 or 20004, and arg1 picks what to refresh. Two RxJava combineLatest pipelines over
 * BehaviorSubjects decide when the one-time auth tip and circle tip appear. onCreate parses the
 * intent before it builds any view, and finishes the activity when parsing returns false.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.TagFollowEvent
import com.bytedance.bdtracker.AuthRequests
import com.bytedance.bdtracker.CircleListPopup
import com.bytedance.bdtracker.PhotoGroupPopupWindow
import com.bytedance.bdtracker.RecommendTagManager
import com.bytedance.bdtracker.CircleItem
import com.bytedance.bdtracker.CircleDataManager
import com.bytedance.bdtracker.EventDataManager
import com.bytedance.bdtracker.PhotoBlogPublisher
import com.bytedance.common.utility.UIUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.dialog.controller.PopupDialogFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.common.view.DecorationDividerItem
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.common.view.share.BlogLabelPopWindow
import com.ss.android.evvidex.common.view.share.PopWindowContainerView
import com.ss.android.evvidex.photomovie.controller.BaseMusicPlayActivity
import com.ss.android.evvidex.publish.model.PublishPhotoListAdapter
import com.ss.android.evvidex.publish.view.PublishPhotoFooterView
import com.ss.android.evvidex.publish.view.PublishPhotoViewHolder
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList

import platform.android.extension.visible
import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.MiuiUtils
import platform.android.util.ToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action0
import platform.util.action.Action1

/**
 * Subclasses supply isEditMode and may override parseIntent, buildBlogEntity and
 * handlePublishEntity. The activity also receives its own WeakHandler messages and the clicks of
 * the popup container.
 */
abstract class BasePublishActivity : BaseMusicPlayActivity(), WeakHandler.IHandler, PopWindowContainerView.Callback{
    companion object {
    }

    /**
     * Messages land in handleMsg. The popups are given this handler cast to Handler so they can
     * post 20003 or 20004 when they close.
     */
    protected val handler : WeakHandler = WeakHandler(this)
    /**
     * Stays null until parseIntent accepts a parameter. A later intent may merge only its photo
     * list into this object instead of replacing it, so other fields survive onNewIntent.
     */
    var photoParam : PhotoSelectedPram? = null;private set
    /**
     * Holds the names of non-topic events taken from intents, with no duplicates. They are passed
     * to the footer and to the label popup together with the selected tags.
     */
    val eventNames = ArrayList<String>()
    internal var photoAdapter : PublishPhotoListAdapter? = null
    private lateinit var simpleNavigationView : SimpleNavigationView
    private lateinit var mRecyclerView : RecyclerView
    private var headerView : View? = null
    private var titleEdit : EditText? = null
    private var descEdit : EditText? = null
    internal var footerView : PublishPhotoFooterView? = null
    private var popWindowContainer : PopWindowContainerView? = null
    private var blogLabelWindow : BlogLabelPopWindow? = null
    internal var circlesPopWindow : CircleListPopup? = null
    private var groupsPopWindow : PhotoGroupPopupWindow? = null
    /**
     * Set in the reloadEvents callback. Recommended events are shown only when this is true and
     * the screen is not in edit mode.
     */
    private var showRecommendTags = false
    /**
     * Set only when the intent carries eventType "topic". In onCreate it preselects the circle in
     * the footer and becomes tagRepository.currentTag.
     */
    private var topicTag : TagModel? = null
    private val tagManager : RecommendTagManager = RecommendTagManager()
    private var groupRepository: EventDataManager = EventDataManager.getOrCreate()
    private var publishManager : PhotoBlogPublisher = PhotoBlogPublisher.getOrCreate()
    /**
     * Reset and seeded with topicTag at the end of onCreate. CircleDataManager.obtain().reset()
     * runs again in onDestroy.
     */
    internal var tagRepository: CircleDataManager = CircleDataManager.obtain()
    abstract val isEditMode : Boolean
    internal var selectedCircle : TagModel? = null
    /**
     * Becomes true once message 6 finds the circles entry view. After that the scroll listener
     * stops pushing viewShowSubject, so the tip is not triggered again.
     */
    private var groupTipShowing : Boolean = false
    private var photoSubscription : Disposable? = null
    private var groupSubscription : Disposable? = null
    /**
     * photoReadySubject gets true from message 4 and tagReadySubject gets true after recommended
     * tags load. Together they trigger showAuthTipIfNeeded. BehaviorSubjects replay their last
     * value, so the order of arrival does not matter, but nothing fires until both have emitted.
     */
    private val photoReadySubject = BehaviorSubject.create<Boolean>()
    private val tagReadySubject = BehaviorSubject.create<Boolean>()
    /**
     * These four subjects feed the circle tip pipeline: groups exist, the circles entry is
     * visible, no auth tip is open, and the entry has been scrolled into view. The tip needs true,
     * true, false and true. Until all four have emitted once, combineLatest stays silent.
     */
    private val hasGroupSubject = BehaviorSubject.create<Boolean>()
    private val circleVisibleSubject = BehaviorSubject.create<Boolean>()
    private val authTipSubject = BehaviorSubject.create<Boolean>()
    private val viewShowSubject = BehaviorSubject.create<Boolean>()
    /**
     * Callbacks from the music dialog. onMusicSelected only previews a track, while onMusicUsed
     * and onTccMusicPlayed store the choice in photoParam and redraw the footer entry.
     */
    private val musicSelectListener = object : SelectMusicListDialogFragment.MusicSelectListener{
        override fun onMusicUsed(musicModel: MusicModel) {
            photoParam?.musicModel = musicModel
            refreshMusicEntry(musicModel)
        }

        override fun onMusicSelected(currentPlayMusicModel: MusicModel) {
            // A musicId greater than 0 is played as a preview. An id of 0 or below stops playback
            // instead.
            if (currentPlayMusicModel.musicId>0){
                playMusic(currentPlayMusicModel)
            }else{
                stopMusic()
            }
        }

        override fun onTccMusicPlayed(musicModel: MusicModel) {
            //当配乐为透彩使用时，需选择透彩背景、贴片水印
            if (photoParam?.tccBgList.isNullOrEmpty() || photoParam?.tccWaterMarkList.isNullOrEmpty()){
                // Without both a background list and a watermark list, the music is not applied
                // and only a toast is shown.
                ToastUtils.show(R.string.tcc_music_cannot_edit)
            }else{
                photoParam?.musicModel = musicModel
                refreshMusicEntry(musicModel)
            }
        }

        override fun onDismissWithMusic(di: DialogInterface?, model: MusicModel?) {
            // Closing the dialog stops the preview. The stored choice is kept, because it was
            // already written in onMusicUsed.
            stopMusic()
        }

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_base_publish_blog
    }

    override fun necessaryPermissions(): Array<String> {
        return arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * Left empty. All loading is started from onCreate.
     */
    override fun firstLoad() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy. That also covers the early finish below, where onDestroy
        // still runs.
        EventBus.getDefault().register(this)
        if (parseIntent(intent)) {
            // The tag selection is rebuilt from the parameter in this order: the event name, then
            // the filter tag of the first filtered photo, then the tags carried by the intent.
            tagManager.selectedTags.clear()
            // For a topic event, parseIntent has already cleared eventName, so no tag is selected
            // for it here.
            if (!eventNames.isNullOrEmpty()) {
                val name = photoParam?.eventName
                if (!name.isNullOrEmpty()) {
                    tagManager.selectTag(name)
                }
            }
            photoParam?.let {
                val filterTagName = buildFilterTagName(it.selectPhotoList)
                if (!filterTagName.isNullOrEmpty()) {
                    tagManager.selectTag(filterTagName)
                }
                if (it.tagList != null) {
                    for (tag in it.tagList) {
                        // Tags already selected are skipped, so a tag that equals the filter tag
                        // or the event name is not added twice. Null or empty tags are skipped as
                        // well.
                        if (!tagManager.selectedTags.contains(tag)) {
                            if (tag.isNullOrEmpty()) {
                                continue
                            }
                            tagManager.selectTag(tag)
                        }
                    }
                }
            }
            // The views must exist before the footer calls below, and initViews builds the adapter
            // from the photoParam set by parseIntent.
            initViews()
            topicTag?.let {
                footerView?.loadPublishCircles(this, true)
                footerView?.setSelectCircleOrEventModel(it, 1)
            }
            refreshSelectedTags()
            // Starts the async work in this order: tag recommendation first, then the Rx
            // subscriptions, then groups and events. The subjects are BehaviorSubjects, so an
            // emission made before subscribing is still seen.
            loadPhotosAndTags()
            subscribeObservables()
            loadGroupsAndEvents()
        } else {
            finish()
            return
        }
        // After setup, the circle data manager is reset, its current tag is set to the topic and
        // its selected flag is turned on. A private topic circle is removed from its private
        // circle list.
        tagRepository.reset()
        tagRepository.currentTag = topicTag
        tagRepository.selectedFlag = true
        topicTag?.let {
            if (it.isPrivateCircle) {
                tagRepository.privateCircles.remove(it)
            }
        }
    }

    private fun subscribeObservables() {
        photoSubscription = Observable
                .combineLatest<Boolean, Boolean, Boolean>(photoReadySubject, tagReadySubject,
                        BiFunction { photoReady, tagReady -> photoReady && tagReady })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The BiFunction result is not checked here. That works because both subjects
                    // only ever receive true in this class, so every emission means photos and
                    // tags are both ready.
                    showAuthTipIfNeeded()
                }, { it.printStackTrace() })

        groupSubscription = Observable
                .combineLatest<Boolean, Boolean, Boolean, Boolean, Boolean>(hasGroupSubject, circleVisibleSubject, authTipSubject, viewShowSubject,
                        Function4 { hasGroup, eventViewShow, authTipShow, viewShow ->
                            LogcatUtils.v("checkShowGroupUpdated hasGroup:$hasGroup eventViewShow:$eventViewShow authTipShow:$authTipShow viewShow:$viewShow")
                            // Example: hasGroup true, circle entry visible true, auth tip showing
                            // false and entry on screen true give true. Any auth tip still open
                            // blocks the circle tip.
                            return@Function4 hasGroup && eventViewShow && !authTipShow && viewShow })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ b ->
                    LogcatUtils.v("checkShowGroupUpdated $b")
                    if (b) {
                        // shouldShowGroupTip posts message 6, and the tip itself is shown from
                        // handleMsg.
                        shouldShowGroupTip()
                    }
                }, { it.printStackTrace() })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The result is ignored here. An intent without a parameter keeps the current photoParam
        // and still reloads tags and the music entry.
        parseIntent(intent)
        loadPhotosAndTags()
        refreshMusicEntry(photoParam?.musicModel)
    }

    override fun onResume() {
        super.onResume()
        // The auth switch is synced on each resume. If it is visible, message 4 is posted 300 ms
        // later to mark the photos ready. If it is hidden or missing, false goes to authTipSubject
        // so the circle tip pipeline is not held back.
        if (footerView != null && footerView!!.mAuthWorkSwitchView != null) {
            footerView!!.mAuthWorkSwitchView!!.syncAuthStatus()
            if (footerView!!.mAuthWorkSwitchView!!.visible) {
                handler.sendEmptyMessageDelayed(4, 300L)
            } else {
                authTipSubject.onNext(false)
            }
        } else {
            authTipSubject.onNext(false)
        }
    }

    override fun onPause() {
        super.onPause()
        if (footerView != null && footerView!!.mAuthWorkSwitchView != null) {
            // Refreshes the auth switch state when the screen leaves the foreground.
            footerView!!.mAuthWorkSwitchView!!.refreshAuthorized()
        }
    }

    /**
     * isAttachedToWindow is only called from KITKAT onward, and on older APIs the auth tip is
     * marked as not showing. If the auth switch view is null, nothing is emitted, and the circle
     * tip pipeline waits for onResume instead.
     */
    private fun showAuthTipIfNeeded() {
        val view = footerView?.mAuthWorkSwitchView
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow) {
                // The preference defaults to true and is written false right after the dialog
                // opens. The tip therefore appears once per install unless the testing bubble flag
                // is on.
                val shouldShown = TestingEnvManager.isBubbleAlways() || SharedPrefHelper.getInstance().getBoolean("app_show_auth_tips", true)
                authTipSubject.onNext(shouldShown)
                if (shouldShown && !isFinishing) {
                    val tipDialog = mDialogFactory.showPublishAuthBlogGuideDialog(this, view)
                    SharedPrefHelper.getInstance().editor.putBoolean("app_show_auth_tips", false).apply()
                    // When the guide dialog closes, false is emitted so the circle tip can follow.
                    tipDialog?.whenDismiss = {
                        authTipSubject.onNext(false)
                    }
                }
            } else {
                authTipSubject.onNext(false)
            }
        }
    }

    private fun shouldShowGroupTip() : Boolean {
        // Message 6 checks the same condition again when it runs, because the activity may be
        // finishing by then.
        val hasShown = SharedPrefTipUtils.hasGroupUpdatedTipShow()
        return if ((!isFinishing && !SharedPrefTipUtils.hasGroupUpdatedTipShow()) || TestingEnvManager.isBubbleAlways()) {
            handler.sendEmptyMessage(6)
            !hasShown
        } else {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing both pipelines stops late subject emissions, such as a delayed message 4, from
        // reaching a destroyed activity.
        photoSubscription?.dispose()
        groupSubscription?.dispose()
        EventBus.getDefault().unregister(this)
        CircleDataManager.obtain().reset()
    }

    /**
     * Returns false only when neither the intent nor the current state holds a parameter. A new
     * parameter is adopted, or merged into the existing one depending on its from value. Topic
     * events are then turned into topicTag, and other event names go into eventNames.
     */
    open fun parseIntent(intent : Intent?) : Boolean {
        var result = true
        val photoSelectedPram = if (intent != null && intent.extras != null)
            intent.extras!!.getSerializable("photo_selected_pram") as? PhotoSelectedPram
        else
            null
        if (photoSelectedPram != null || photoParam != null) {
            if (photoSelectedPram != null) {
                if (photoParam != null) {
                    // "photo_add" and "photo_edit" replace only the photo list and keep title,
                    // tags and music. Any other from value replaces the whole parameter.
                    if ("photo_add" == photoSelectedPram.from) {
                        photoParam?.selectPhotoList = photoSelectedPram.selectPhotoList
                    } else if ("photo_edit" == photoSelectedPram.from) {
                        //更新修改的照片
                        photoParam?.selectPhotoList = photoSelectedPram.selectPhotoList
                    } else {
                        photoParam = photoSelectedPram
                    }
                    // The adapter is still null on the call from onCreate, because initViews
                    // creates it later.
                    photoAdapter?.setNewData(photoSelectedPram.selectPhotoList)
                } else {
                    photoParam = photoSelectedPram
                }
            }
            photoParam?.apply {
                eventName?.let {
                    // Example: eventType "topic" with eventId "12" and no tagInfoModel gives a
                    // TagModel with id 12. The event fields are then blanked, so buildBlogEntity
                    // does not send the topic again as an event id.
                    if (eventType == "topic") {
                        topicTag = if (tagInfoModel != null)
                            TagModel.genTagModelFromTagInfoModel(tagInfoModel!!)
                        else
                            TagModel().also {
                                // Integer.parseInt throws NumberFormatException unless eventId is
                                // a decimal integer string.
                                it.tagId = if(eventId != null) Integer.parseInt(eventId) else 0
                                it.tagName = eventName
                                it.tagType = eventType
                            }
                        eventName = ""
                        eventType = ""
                        eventId = ""
                    } else if (!eventNames.contains(it)) {
                        eventNames.add(it)
                    }
                }
            }

            // This runs only when the intent's parameter was merged rather than adopted. Kotlin !=
            // uses equals here. If the merged parameter has TCC music and a non-empty background
            // list, its background, watermark and name replace the kept ones.
            if ((photoSelectedPram != photoParam && photoSelectedPram!=null)){
                val tccBg = photoSelectedPram.musicModel?.isTccMusic
                if (tccBg==true&& photoSelectedPram.tccBgList.isNotEmpty()){
                    (photoParam?.tccWaterMarkList)?.clear()
                    photoParam?.tccWaterMarkList?.addAll(photoSelectedPram.tccWaterMarkList)
                    (photoParam?.tccBgList)?.clear()
                    photoParam?.tccBgList?.addAll(photoSelectedPram.tccBgList)
                    photoParam?.evvidexChaoName = photoSelectedPram.evvidexChaoName
                }
            }

        } else {
            result = false
        }
        return result
    }

    private fun initViews() {
        simpleNavigationView = findViewById(R.id.simple_navigation_view)
        simpleNavigationView.rightTextView?.background =
                ContextCompat.getDrawable(this,R.drawable.bg_btn_title)
        simpleNavigationView.setRighitBtn(UIUtils.dip2Px(this,70f).toInt(),UIUtils.dip2Px(this,26f).toInt())
        simpleNavigationView.setRightText("发布")
        // Back hides the keyboard and resets the group repository before finishing, so group
        // selections made here are not kept.
        simpleNavigationView.setLeftOnClickListener {
            hideInputMethod()
            groupRepository.reset()
            finish()
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
        }
        simpleNavigationView.setRightOnClickListener {
            hidKeyBoard(it)
            // Publishing starts only when checkPhotosValid passes. That check may first drop
            // missing photos from the adapter.
            if (checkPhotosValid()) {
                publish()
            }
        }
        mRecyclerView = findViewById(R.id.rv_photo_list)
        val visitRect = Rect()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // After scrolling stops, the circles entry counts as shown when its visible rect
                // lies strictly between the top of the screen and the screen height. Example: top
                // 1200, bottom 1350 on a 1920 px screen emits true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isViewValid && !groupTipShowing) {
                        footerView?.mCirclesEntryView?.let {
                            if ((!isFinishing && !SharedPrefTipUtils.hasGroupUpdatedTipShow()) || TestingEnvManager.isBubbleAlways()) {
                                it.getGlobalVisibleRect(visitRect)
                                if (visitRect.bottom < ScreenUtil.getScreenHeight(it.context) && visitRect.top > 0) {
                                    viewShowSubject.onNext(true)
                                }
                            }
                        }
                    }
                }
            }
        })
        // The same 7 dp divider, in the sezhi_1 color, is drawn between rows and between columns.
        val divide = UIUtils.dip2Px(this, 7f).toInt()
        mRecyclerView.addItemDecoration(DecorationDividerItem(this,RecyclerView.VERTICAL, divide, R.color.sezhi_1))
        mRecyclerView.addItemDecoration(DecorationDividerItem(this,RecyclerView.HORIZONTAL, divide,R.color.sezhi_1))

        // Inflated without a parent, because it is attached to the adapter as a header further
        // down.
        headerView = LayoutInflater.from(this).inflate(R.layout.photo_publish_header, null)
        headerView?.run {
            titleEdit = findViewById(R.id.publish_titile)
            descEdit = findViewById(R.id.publish_desc)
        }
        footerView = PublishPhotoFooterView(this)
        footerView?.run {
            // Footer callbacks follow. The tag ones change tagManager and then redraw both the
            // selected row and the recommended row so the two agree.
            cancelDefaultSyncAction = Action0 {
                circlesPopWindow?.refreshList()
            }
            // The recommended event becomes the selected circle (type 2) through the tag select
            // listener, which turns it into a TagModel.
            selectRecommendEventAction = Action1<EventModel> { event ->
                TagSelectListener(this, this@BasePublishActivity).handleTagSelected(event)
            }
            usedTagClick = Action1<String> { tagName ->
                tagManager.selectTag(tagName)
                refreshSelectedTags()
                refreshRecommendTags()
            }
            selectedTagsClick = Action1<String> { tagName -> /* 从选中的标签地方删除*/
                tagManager.deselectTag(tagName)
                refreshSelectedTags()
                refreshRecommendTags()
            }
            // The label popup is created once and given the handler. Before every show it receives
            // the current tagManager and eventNames.
            usedTagMoreClick = Action0 {
                focusHeader()
                if(blogLabelWindow==null){
                    blogLabelWindow = BlogLabelPopWindow(this@BasePublishActivity, this@BasePublishActivity.handler as Handler)
                }
                blogLabelWindow?.updateTagManagerAndEventTags(this@BasePublishActivity.tagManager,
                        this@BasePublishActivity.eventNames)
                popWindowContainer?.run {
                    setPopupWindowAndAnimation(blogLabelWindow as PopupWindow?)
                    showWindowContainer()
                }
            }

            // The circle popup is created on first use. When it is opened again, it only updates
            // its checked state.
            circlesEntryViewClick = Action0 {focusHeader()
                if (this@BasePublishActivity.circlesPopWindow == null) {
                    this@BasePublishActivity.circlesPopWindow =
                            CircleListPopup(this@BasePublishActivity, this@BasePublishActivity, this@BasePublishActivity.handler as Handler)
                } else {
                    this@BasePublishActivity.circlesPopWindow?.updateCheckedState()
                }
                popWindowContainer?.run {
                    setPopupWindowAndAnimation(this@BasePublishActivity.circlesPopWindow)
                    showWindowContainer()
                }
            }

            // The group popup is created once. Its data is refreshed by syncGroupSelection when a
            // cancel message arrives.
            groupEntryViewClick = Action0 {focusHeader()
                if (this@BasePublishActivity.groupsPopWindow == null) {
                    this@BasePublishActivity.groupsPopWindow =
                            PhotoGroupPopupWindow(this@BasePublishActivity, this@BasePublishActivity, this@BasePublishActivity.handler as Handler)
                }
                popWindowContainer?.run {
                    this.setPopupWindowAndAnimation(this@BasePublishActivity.groupsPopWindow)
                    this.showWindowContainer()
                }
            }
        }

        // Without a photoParam, no adapter is created and the list stays empty. In onCreate,
        // parseIntent has already returned true, so photoParam is set.
        photoParam?.let {
            photoAdapter = PublishPhotoListAdapter(this, it.selectPhotoList)
            footerView?.mAuthWorkSwitchView?.setEventAuthStatus(it.feedsSwitch)
            footerView?.mAuthWorkSwitchView?.pageRefer = this
        }

        photoAdapter?.run {
            addHeaderView(headerView)
            addFooterView(footerView)
            // Drag-to-reorder uses the adapter's drag callback through an ItemTouchHelper. The new
            // order is read back from localPhotos when publishing.
            val itemDragAndSwipeCallback = StickyItemDragAndSwipeCallback(this)
            val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
            itemTouchHelper.attachToRecyclerView(mRecyclerView)
            itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
            this@run.enableDragItem(itemTouchHelper)
            this@BasePublishActivity.mRecyclerView.adapter = this@run
            // An item with neither fileId nor fileUploadId opens the local photo picker with the
            // current photos. Any other item opens the photo editor at its position, together with
            // the TCC lists. Both return to this activity through onNewIntent.
            this@run.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val photoUpImageItem = adapter.getItem(position)
                if (photoUpImageItem is PhotoUpImageItem) {
                    // from tells the next screen whether this is a create or an edit. parseIntent
                    // later uses the value that comes back to decide how to merge.
                    this@BasePublishActivity.photoParam?.from = if(isEditMode) "photo_blog_edit" else "photo_blog_create"
                    val uploadedFileId = photoUpImageItem.fileId
                    val uploadedUUID = photoUpImageItem.fileUploadId
                    if (uploadedFileId.isNullOrEmpty() && uploadedUUID.isNullOrEmpty()) {
                        val pram = this@BasePublishActivity.photoParam
                        if (pram != null) {
                            pram.selectPhotoList = this@BasePublishActivity.photoAdapter?.localPhotos
                            val args = LocalPhotoAddActivity.createArgsBundle(this@BasePublishActivity, pram)
                            startActivity(LocalPhotoAddActivity.createIntent(this@BasePublishActivity, args))
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                            PublishLogHelper.clickAddPhoto(isEditMode)
                        }
                        return@OnItemClickListener
                    }
                    val photoSelectedPram = PhotoSelectedPram()
                    photoSelectedPram.from = this@BasePublishActivity.photoParam?.from
                    photoSelectedPram.position = position
                    photoSelectedPram.selectPhotoList = this@BasePublishActivity.photoAdapter?.localPhotos
                    this@BasePublishActivity.photoParam?.let {
                        photoSelectedPram.tccBgList = it.tccBgList
                        photoSelectedPram.tccWaterMarkList = it.tccWaterMarkList
                        photoSelectedPram.evvidexChaoName = it.evvidexChaoName
                    }
                    IntentUtils.startPhotoEditActivity(this@BasePublishActivity, photoSelectedPram, pageName)
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                }
            }

            // A photo is removed when its close button is tapped. If it is the first photo that
            // uses a filter template, the filter tag is moved to the next such photo.
            this@run.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                if (view?.id == R.id.photo_close) {
                    val pram = this@BasePublishActivity.photoParam
                    val item = pram?.selectPhotoList?.get(position)
                    if (item != null) {
                        if (item.useFilterTemplate()) {
                            val pram = this@BasePublishActivity.photoParam
                            val photos = pram?.selectPhotoList
                            var index : Int? = null
                            if (pram != null && photos != null) {
                                index = -1
                                var i = 0
                                for (photo in photos) {
                                    if (photo.useFilterTemplate()) {
                                        index = i
                                        break
                                    }
                                    i++
                                }
                            }

                            //删除的是首张使用滤镜模板的照片时，更新滤镜标签
                            if ((index == null || index != -1) && index != null && index == position) {
                                val filterName = item.filterModel?.filterName
                                if (!filterName.isNullOrEmpty()) {
                                    this@BasePublishActivity.tagManager.deselectTag("${filterName}滤镜")
                                }
                                removePhotoAt(position)
                                pram?.selectPhotoList?.let { photos ->
                                    val name = buildFilterTagName(photos)
                                    if (!name.isNullOrEmpty()) {
                                        this@BasePublishActivity.tagManager.selectTag(name)
                                    }
                                }
                                refreshSelectedTags()
                            } else {
                                this@BasePublishActivity.removePhotoAt(position)
                            }
                        } else {
                            this@BasePublishActivity.removePhotoAt(position)
                        }
                        // The music entry is redrawn because it receives the photo count.
                        this@BasePublishActivity.refreshMusicEntry(this@BasePublishActivity.photoParam?.musicModel)
                    }
                }
            }
            // The dragged holder is highlighted while it moves, and a photo-change log is sent
            // when it is dropped.
            setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(holder: RecyclerView.ViewHolder?, position: Int) {
                    if (holder is PublishPhotoViewHolder) {
                        holder.selectedItem(true)
                    }
                }
                override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

                override fun onItemDragEnd(holder: RecyclerView.ViewHolder?, position: Int) {
                    if (holder is PublishPhotoViewHolder) {
                        holder.selectedItem(false)
                        PublishLogHelper.clickChangePhoto(isEditMode)
                    }
                }
            })
        }
        // A full-screen overlay is added on top of the layout to host the popups. Its cancel
        // button calls back into onClick.
        popWindowContainer = PopWindowContainerView(this)
        popWindowContainer?.let {
            it.setCallBack(this)
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            window.addContentView(popWindowContainer, layoutParams)
        }

        // Clears the chosen music, and redraws the entry only if a model was set.
        footerView?.cancelMusicAction = Action0 {
            if (photoParam?.musicModel != null) {
                photoParam?.musicModel = null
                refreshMusicEntry(null)
            }
        }

        // Opens the music dialog on the current model. Results arrive through musicSelectListener.
        footerView?.selectMusicAction =  Action0 {
            ButtonClickLogHelper.buttonClick(position = "add_music")
            mDialogFactory.showSelectMusicDialog(true,
                photoParam?.musicModel,musicSelectListener)
        }
        refreshMusicEntry(photoParam?.musicModel)
        // The footer decides the visibility of the private switch from whether music is set and
        // from edit mode.
        footerView?.updatePrivateVisibility(photoParam?.musicModel != null, isEditMode)
    }

    private fun removePhotoAt(position: Int) {
        photoAdapter?.run {
            // Kotlin == compares the list contents. When they match, the photo is removed only
            // through the adapter. Otherwise it is removed from selectPhotoList, and the same item
            // is looked up in the adapter data and removed there if found.
            if (data == photoParam?.selectPhotoList) {
                if (position >= 0) {
                    this@run.remove(position)
                }
            } else {
                val removed = photoParam?.selectPhotoList?.removeAt(position)
                val index = data.indexOf(removed)
                if (index >= 0) {
                    this@run.remove(index)
                }
            }
        }
    }

    private fun refreshMusicEntry(musicModel : MusicModel?) {
        // The photo count comes from the adapter's localPhotos, and it is null while no adapter
        // exists.
        footerView?.setMusic(this , musicModel, photoAdapter?.localPhotos?.size, isEditMode)
    }

    /**
     * A null or empty value leaves the matching field unchanged, so subclasses can fill in only
     * the parts they have.
     */
    fun setTitleAndDesc(title : String?, desc : String?) {
        if (!title.isNullOrEmpty()) {
            titleEdit?.setText(title)
        }
        if (!desc.isNullOrEmpty()) {
            descEdit?.setText(desc)
        }
    }

    private fun setNavRightEnabled(enable : Boolean) {
        // Disabled while recommended tags load. The publisher callback also switches it during
        // publishing.
        simpleNavigationView.rightTextView?.isEnabled = enable
    }

    private fun refreshSelectedTags() {
        footerView?.setSelectedTags(tagManager.selectedTags, eventNames)
    }

    private fun refreshRecommendTags() {
        // At most the first 10 candidates are taken, and deselected ones are filtered out.
        // Example: with 14 candidates, 2 of the first 10 deselected leaves 8. With 6 candidates,
        // all 6 are checked.
        val tagSize = if (tagManager.candidateTags.size >= 10) 10 else tagManager.candidateTags.size
        val commonTags = tagManager.candidateTags.subList(0, tagSize).filter{
            !tagManager.deselectedTags.contains(it)
        }
        footerView?.run {
            setCommonTags(commonTags)
            if (!isEditMode && showRecommendTags) {
                setRecommendEvents(this@BasePublishActivity, tagManager.events)
            } else {
                hideRecommendEvents()
            }
        }
    }

    private fun setGroupEntryVisibility(visibility : Int) {
        // This only feeds the circle tip pipeline and does not change any view.
        hasGroupSubject.onNext(visibility == View.VISIBLE)
    }

    /**
     * Sets the view directly. circleVisibleSubject is then fed from the view's real state after
     * the events load.
     */
    private fun setCirclesEntryVisibility(visible : Int) {
        footerView?.mCirclesEntryView?.visibility = visible
    }

    private fun focusHeader() {
        // Moves focus to the header so the text fields lose focus before a popup opens.
        headerView?.isFocusable = true
        headerView?.isFocusableInTouchMode = true
        headerView?.requestFocus()
    }

    private fun loadPhotosAndTags() {
        // Thumbnail width is a third of the screen width minus the 15 margin. Example: 1080 px
        // minus 45 px gives 345 px.
        val preferWidth = ((ScreenUtil.getScreen_width() - resources.getDimension(R.dimen.text_margin_15)) / 3).toInt()
        photoParam?.let {
            footerView?.showLoadingTags()
            setNavRightEnabled(false)
            // Publishing is disabled until the recommendation callback runs. That callback redraws
            // the tags and marks tags ready for the auth tip.
            tagManager.loadRecommendTags(this, it.selectPhotoList, preferWidth, {
                setNavRightEnabled(true)
                footerView?.hideLoadingTags()
                refreshSelectedTags()
                refreshRecommendTags()
                tagReadySubject.onNext(true)
            })
        }
    }

    private fun loadGroupsAndEvents() {
        // With no groups, the circle tip stays blocked. When the parameter has a siteId, the
        // matching group is pre-checked by comparing siteId as a string, and the choice is
        // committed through updateGroupSelection. Exceptions are printed and otherwise ignored.
        groupRepository.loadMyGroups(this@BasePublishActivity) {
            if (it == null || it.groupList == null || it.groupList!!.isEmpty()) {
                setGroupEntryVisibility(View.GONE)
            } else {
                setGroupEntryVisibility(View.VISIBLE)
                if (!photoParam?.siteId.isNullOrEmpty()) {
                    try {
                        groupRepository.groupList?.run {
                            for (groupModel in groupRepository.groupList!!) {
                                if (photoParam?.siteId != null && groupModel.siteId.toString() == photoParam!!.siteId) {
                                    groupModel.isCurrentSelected = true
                                }
                            }
                        }
                        updateGroupSelection()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Events load only when creating. The circles entry and recommended events appear only
        // when event items exist and the parameter has no eventId. In edit mode,
        // circleVisibleSubject gets false at once.
        if (!isEditMode) {
            groupRepository.reloadEvents(this@BasePublishActivity) {
                if (groupRepository.tagItems.isNullOrEmpty() || photoParam?.eventId.isNullOrEmpty()) {
                    if (groupRepository.tagItems.isNullOrEmpty()) {
                        showRecommendTags = false
                        setCirclesEntryVisibility(View.GONE)
                    } else {
                        showRecommendTags = true
                        setCirclesEntryVisibility(View.VISIBLE)
                    }
                } else {
                    showRecommendTags = false
                    setCirclesEntryVisibility(View.GONE)
                }
                // The actual view state is emitted, so a null footer or null entry also counts as
                // not visible.
                circleVisibleSubject.onNext(footerView?.mCirclesEntryView?.visible == true)

            }
        } else {
            circleVisibleSubject.onNext(false)
        }
    }

    /**
     * 首张使用滤镜模板的照片对应的滤镜标签名，没有则为 null
     */
    private fun buildFilterTagName(photoList : List<PhotoUpImageItem>) : String? {
        var filterItem : PhotoUpImageItem? = null
        val iterator = photoList.iterator()
        while (iterator.hasNext()) {
            val photo = iterator.next()
            if (photo.useFilterTemplate()) {
                filterItem = photo
                break
            }
        }

        val filterName = filterItem?.filterModel?.filterName
        // Example: filterName "X" gives "X滤镜". The close handler deselects this same string, so
        // the two must stay in step.
        return if (!filterName.isNullOrEmpty()) "${filterName}滤镜" else null
    }

    /**
     * The adapter's order is published, so drag reordering is kept. Without a network, a toast is
     * shown and a failure is logged, and nothing is sent.
     */
    fun publish()  {
        val list = photoAdapter?.localPhotos
        if (list != null) {
            photoParam?.selectPhotoList = list
            // isSelf follows the private switch while it is shown: 1 when it is on, 0 when it is
            // off. With the switch hidden, as when editing, the blog keeps its own value.
            if (footerView?.isPrivateEnabled() == true) {
                photoParam?.isSelf = 1
            } else if (footerView?.mPrivateContainer?.visible == true) {
                photoParam?.isSelf = 0
            }
            // Becomes true if at least one photo uses a filter template. It is used only for the
            // release log.
            var usedFilter = false
            for (photo in list) {
                if (photo.useFilterTemplate()) {
                    usedFilter = true
                }
            }
            PublishLogHelper.clickRelease(pageName, list.size, isEditMode, usedFilter,
                    photoParam?.useCamera, photoParam?.from == "bypass_film")
            // The auth switch state is saved before the network check, so it is kept even when
            // publishing stops offline.
            footerView?.mAuthWorkSwitchView?.saveAuthSwitch()
            if (Utils.isConnected(EvviDexApplication.instance())) {
                startPublish()
            } else {
                ToastUtils.show("没有网络连接...")
                PublishLogHelper.checkReleaseParamsFail("no_network")
            }
        }
    }

    internal fun checkPhotosValid() : Boolean {
        var result = false
        photoAdapter?.run {
            val photos = data
            // removeMissingPhotos decides the result. Its callback replaces the adapter data with
            // a mutable copy of the remaining photos. A false result is logged as a photo error.
            result = publishManager.removeMissingPhotos(photos) {
                this.setNewData(it.toMutableList())
            }
        }
        if (!result) {
            PublishLogHelper.checkReleaseParamsFail("photo_error")
        }
        return result
    }

    open fun buildBlogEntity(picParam : PhotoSelectedPram) : PicBlogEntity {
        // Only the description text is read here, and it becomes an empty string when the field is
        // missing. Circles come from the footer, group ids from publishGroupIds and tags from
        // tagManager.
        val desc = descEdit?.text?.toString() ?: ""
        val circles = footerView?.getPublishCircleList() ?: ArrayList()
        val eventId = picParam.eventId
        return publishManager.buildPicBlogEntity(desc, picParam, tagManager.selectedTags, circles, publishGroupIds, eventId)
    }

    private fun startPublish() {
        photoParam?.let {
            val entity = buildBlogEntity(it)
            // The first callback switches the publish button on or off. The second one passes the
            // entity built here to handlePublishEntity.
            publishManager.publishPicBlog(this, isEditMode, entity, {
                setNavRightEnabled(it)
            }, {
                handlePublishEntity(entity)
            })
        }
    }

    private val publishGroupIds : List<String>
        get() {
            // Returns the siteId strings of the groups marked isSelected. The list is empty before
            // the groups load.
            val groupModels = groupRepository.groupList
            val ids = ArrayList<String>()
            if (groupModels != null) {
                for (model in groupModels) {
                    if (model.isSelected) {
                        ids.add(model.siteId.toString())
                    }
                }
            }
            return ids
        }

    open fun handlePublishEntity(entity: PicBlogEntity) {
        // When creating with the sync feature on, the sync flag is set from the footer switch only
        // if getSyncToToutiao returns true. Otherwise the value from building is kept. Edits, or a
        // disabled setting, force 0.
        if (!isEditMode && AppSettingManager.showSyncToToutiaoFun) {
            if (footerView?.getSyncToToutiao() == true) {
                entity.syncToToutiao = if (footerView?.isSyncEnabled() == true) 1 else 0
            }
        } else {
            entity.syncToToutiao = 0
        }

        // Fills the machine-tag counts and then asks for authorization, which happens only for a
        // logged-in account.
        fillMachineTags(entity)

        if (AccountManager.isLogin()) {
            requestAuth()
        }

    }

    /**
     * Example: machine tags a, b and c with entity tags a, c and d give machineTags 3 and
     * checkedMachineTags 2.
     */
    private fun fillMachineTags(entity: PicBlogEntity) {
        val machineTags = tagManager.tags
        var checkedCount = 0
        for (tag in entity.tags) {
            if (machineTags.contains(tag)) {
                checkedCount++
            }
        }
        entity.machineTags = tagManager.tags.size
        entity.checkedMachineTags = checkedCount
    }

    fun getShareParam(): PicBlogSharePram {
        return PicBlogSharePram().apply {
            // Without an auth switch, agreementPost is false.
            agreementPost = footerView?.mAuthWorkSwitchView?.authSwitch ?:false
        }
    }

    private fun requestAuth() {
        // The request runs only when the feeds_switch preference is on and every auth box is
        // checked. It logs the action and then calls fetchPostVolume with an empty list.
        if (AccountManager.instance().preference.getBoolean("feeds_switch", false)) {
            footerView?.mAuthWorkSwitchView?.let {
                if (it.isAllAuthChecked()) {
                    LogFacade.clickPhotoAuthorize(pageName, pageRefer, "all_authorize", "Y")
                    AuthRequests.fetchPostVolume(ArrayList<String>(), object : JsonResponseHandler<AuthBlogResultModel>() {
                        override fun success(data: AuthBlogResultModel) {
                        }
                    })
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The popup container's cancel button is the only id handled here.
        if (v == null) return
        when(v.id){
            R.id.cancel_btn -> popWindowContainer?.dismissWindowContainer()
        }
    }

    internal fun hideInputMethod() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token of the description field is used, and it is null if the header has not been
        // inflated.
        imm.hideSoftInputFromWindow(descEdit?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun onEventMainThread(event: BlogAuthSuccessEvent) {
        // A picCount of 0 or more turns the auth switch on.
        if (event.picCount >= 0 && footerView != null) {
            footerView?.mAuthWorkSwitchView?.authSwitch = true
        }
    }

    fun onEventMainThread(event: TagFollowEvent) {
        val id = event.tagModel.tagId
        // 根据标签id找到关注的标签对应的数据
        var followedItem : CircleItem? = null
        for (i in tagRepository.circleItems) {
            if (i.tagModel.tagId == id) {
                followedItem = i
                break
            }
        }
        // 私有圈子插到第一个分组标题之后，否则插到第二个分组标题之后；标题不存在时先补上标题
        if (followedItem != null) {
            // The item is removed before the title index is searched, so the insert position is
            // measured on the shortened list. Example: a private item with the first title at 0
            // goes in at 1. A non-private item with no second title gets a new title at the end
            // and goes in right after it.
            tagRepository.circleItems.remove(followedItem)
            tagRepository.run {
                var index: Int
                if (event.tagModel.isPrivateCircle) {
                    index = circleItems.indexOfFirst {
                        it.type == CircleItem.keyTitle && it.text == CircleItem.labelFirst
                    }
                    if (index == -1) {
                        index = 0
                        val title = CircleItem(TagModel())
                        title.type = CircleItem.keyTitle
                        title.text = CircleItem.labelFirst
                        circleItems.add(index, title)
                    }
                } else {
                    index = circleItems.indexOfFirst {
                        it.type == CircleItem.keyTitle && it.text == CircleItem.labelSecond
                    }
                    if (index == -1) {
                        val title = CircleItem(TagModel())
                        title.type = CircleItem.keyTitle
                        title.text = CircleItem.labelSecond
                        circleItems.add(title)
                        index = circleItems.size - 1
                    }
                }
                circleItems.add(index + 1, followedItem)
            }
            // Redraws the circle popup, if one exists, with the moved item.
            circlesPopWindow?.refreshList()
        }
    }

    /**
     * Commits what the group popup marked current into isSelected, and shows the icons of the
     * selected groups on the entry.
     */
    private fun updateGroupSelection() {
        val groupModels = groupRepository.groupList
        if (groupModels != null) {
            val icons = ArrayList<String>()
            for (model in groupModels) {
                model.isSelected = model.isCurrentSelected
                if (model.isSelected) {
                    icons.add(model.icon)
                }
            }
            footerView?.setGroupsEntryView(this, icons)
        }
    }

    /**
     * Copies isSelected back onto isCurrentSelected, throwing away the edits made in the popup,
     * and then refreshes it.
     */
    private fun syncGroupSelection() {
        val groupModels = groupRepository.groupList
        if (groupModels != null) {
            for (model in groupModels) {
                model.isCurrentSelected = model.isSelected
            }
        }
        groupsPopWindow?.refreshData()
    }

    override fun handleMsg(msg: Message?) {
        if (msg == null) return
        when (msg.what) {
            // 延时后允许显示授权提示
            4 -> photoReadySubject.onNext(true)

            // 显示圈子更新提示
            6 -> {
                // The condition is checked again because the message may run after the activity
                // starts finishing. groupTipShowing is set only if the entry view exists.
                if (!isFinishing && (!SharedPrefTipUtils.hasGroupUpdatedTipShow() || TestingEnvManager.isBubbleAlways())) {
                    var circlesEntryView : View? = null
                    footerView?.mCirclesEntryView?.run {
                        circlesEntryView = this
                        groupTipShowing = true
                    }
                    circlesEntryView?.let {
                        val context = EvviDexApplication.instance()
                        // The vertical offset is 20 dp, reduced by the navigation bar height when
                        // MiuiUtils reports full screen, and then by another 5 dp. Example:
                        // density 3 with no bar gives 60 minus 15, so 45 px.
                        val top = HeaderUtils.dp2px(context, 20f) +
                                if (MiuiUtils.isFullScreenOpen(this)) -ScreenUtil.getNavigationBarHeightIfShow(this) else 0
                        mDialogFactory.showPopupDialog(
                                PopupDialogFragment.Builder(
                                        resources.getString(R.string.group_updated_tip),
                                        it,
                                        PopupDialogFragment.ControlPoint.RIGHT_TOP,
                                        PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                                        0,
                                        top - com.sina.weibo.sdk.utils.UIUtils.dip2px(5, context))
                                        .build())
                        // Once stored, the tip stays hidden unless the testing bubble flag is on.
                        SharedPrefTipUtils.setGroupUpdatedTipHasShow(true)
                    }
                }
            }

            // 弹窗关闭并应用选择
            20003 -> {
                // Closes the popup with its choice kept. arg1 1 redraws the tags and scrolls the
                // label row to the end, 3 commits the group choice and 5 redraws the circle
                // choice.
                dismissPopWindow()
                hidKeyBoard(titleEdit)

                when (msg.arg1) {
                    1 -> {
                        refreshSelectedTags()
                        refreshRecommendTags()
                        footerView?.scrollLabelsToEnd()
                    }

                    3 -> updateGroupSelection()

                    5 -> refreshCircleSelection()
                }
            }

            // 弹窗关闭并还原选择
            20004 -> {
                // Closes the popup without keeping its choice. arg1 3 restores the group
                // selection, and 5 redraws the circle list before the circle choice.
                dismissPopWindow()
                hidKeyBoard(titleEdit)
                when (msg.arg1) {
                    3 -> syncGroupSelection()

                    5 -> dismissCircleAndRefresh()
                }
            }
        }
    }

    private fun refreshCircleSelection() {
        footerView?.hideRecommendEvents()
        val selectedList = tagRepository.circleItems.filter { it.isSelected }
        // The labeled run lets return@check skip the rest of the selection logic and still reach
        // loadPublishCircles. The first selected circle not being followed becomes the choice. If
        // the footer's choice equals selectedCircle, it is left alone. Otherwise it is cleared,
        // unless it is a private circle missing from privateCircles.
        run check@{
            for (tag in selectedList) {
                if (!tag.tagModel.isFollowing) {
                    footerView?.setSelectCircleOrEventModel(tag.tagModel, 3)
                    return@check
                }
            }
            var defaultCirclePrepared = true
            val selected = footerView?.getSelectCircleOrEventModel()
            if (selected != null) {
                if (selected == selectedCircle) {
                    return@check
                }
                if (selected.isPrivateCircle && !tagRepository.privateCircles.contains(selected)) {
                    defaultCirclePrepared = false
                }
            }

            if (defaultCirclePrepared) {
                footerView?.setSelectCircleOrEventModel(null, 4)
            }
        }

        footerView?.loadPublishCircles(this, false)
    }

    private fun dismissCircleAndRefresh() {
        // The list is refreshed before the selection, so refreshCircleSelection reads the
        // refreshed items.
        circlesPopWindow?.refreshList()
        refreshCircleSelection()
    }

    private fun dismissPopWindow() {
        popWindowContainer?.dismissWindowContainer()
    }

    override fun setStatusBar() {
        // Makes the status bar translucent and sets the title bar animation values.
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        ScreenUtil.updateTitleBarAnimation(this, 255, 249)
    }
}
