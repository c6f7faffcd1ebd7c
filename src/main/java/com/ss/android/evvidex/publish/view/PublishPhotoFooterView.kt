/*
 * A FrameLayout footer for the photo publish screen holds the music row, tag chips, the
 * circle/event picker, a group entry, the private toggle, the sync switch and a list of
 * default-sync private circles. Clicks are passed to nullable Action callbacks that the host
 * assigns, and the host reads back choices through getPublishCircleList, isSyncEnabled,
 * isPrivateEnabled and getSyncToToutiao. Circle state lives in three places that must stay in
 * step: selectedModel with its circle/event split, the CircleDataManager singleton's circleItems
 * and privateCircles, and the TagModel stored on each default-sync row. loadPublishCircles fills
 * those rows, row cancel clicks write back into CircleDataManager, and getPublishCircleList merges
 * all three into one list of names without duplicates.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.LocalSyncController
import com.bytedance.bdtracker.MainRequests
import com.bytedance.bdtracker.CircleDataManager
import com.bytedance.bdtracker.CircleItem
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.publish.CreateBlogTwoLineTagView
import com.ss.android.evvidex.publish.UserAuthWorkSwitchView
import com.ss.android.evvidex.publish.model.UserCircleListResultModel

import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

class PublishPhotoFooterView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Property initializers, including the bound views, run after the super call and before
        // this body, so mDefaultSyncScrollView starts as null here and the views are only read
        // after this inflation.
        inflate(context, R.layout.photo_publish_footer, this)

        // On Lollipop and later the default-sync LinearLayout is moved into a new NestedScrollView
        // so its rows can scroll once adjustDefaultSyncHeight caps the height. Before Lollipop
        // mDefaultSyncScrollView stays null and the height cap is skipped.
        if (!AppUtils.isBeforeLollipop()) {
            mDefaultSyncScrollView = NestedScrollView(context)
            // The move only happens while the LinearLayout is still a direct child of the
            // container, so the same view is never added to two parents.
            if (mLinearLayoutDefaultSync.parent == mContainerDefaultSync) {
                val params = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                )
                // The LinearLayout is detached first because a view that already has a parent
                // cannot be added to the scroll view.
                mContainerDefaultSync.removeView(mLinearLayoutDefaultSync)
                mContainerDefaultSync.addView(mDefaultSyncScrollView, params)
                mDefaultSyncScrollView?.addView(mLinearLayoutDefaultSync)
            }
        }

        mAuthWorkSwitchView.setVisible(AccountManager.isLogin())

        // Opening the circle picker is logged only when nothing is picked and CircleDataManager
        // holds no circle items. The host callback then runs in every case.
        mCirclesEntryView.noDoubleClick {
            if (selectedCircleTag == null
                && selectedEventTag == null
                && CircleDataManager.obtain().circleItems.isEmpty()
            ) {
                CirclesLogHelper.clickPublishCircles(
                    CirclesLogHelper.POSITION_SYNCHRONIZE_CIRCLE,
                    "",
                    true
                )
            }
            circlesEntryViewClick?.action()
        }

        mGroupsEntryView.noDoubleClick {
            groupEntryViewClick?.action()
        }

        MainRequests.checkAppVersion()

        bindListeners()

        // The switch starts from the stored local-sync setting. isSyncEnabled later reads this
        // same checked state.
        mSyncSwitchCompat.isChecked =
                LocalSyncController.isLocalSyncEnabled()
    }

    private fun bindListeners() {
        // Each chip click passes that chip's string to selectedTagsClick. A null callback means
        // the click is ignored.
        mSelectedTagsContainer.cellClickAction = Action1 {
            selectedTagsClick?.action(it)
        }
        mCommonTagContainer
        mCommonTagContainer.setLabelText("")
        mCommonTagContainer.tagClickAction = Action1 {
            usedTagClick?.action(it)
        }
        // The "more" button and the empty-tags tip both open the same used-tag picker.
        tvCommonMoreBtn.noDoubleClick {
            usedTagMoreClick?.action()
        }
        tvAddLabelTip.noDoubleClick {
            usedTagMoreClick?.action()
        }
        // The right icon has two jobs. With a selection, updateCirclesArrow has set it to the
        // cancel drawable and a click clears the selection. Without one, the click is passed on to
        // the circles entry, which runs its logging and callback.
        mCircleRightView.noDoubleClick {
            val model = selectedModel
            if (model != null) {
                CirclesLogHelper.clickPublishCircles(
                    CirclesLogHelper.POSITION_CLOSE,
                    model.tagId.toString(), false
                )
                // The model is handed to CircleDataManager before
                // setSelectCircleOrEventModel(null) clears selectedModel. If the two steps were
                // swapped, selectCircle would receive null.
                CircleDataManager.obtain().selectCircle(getSelectCircleOrEventModel())
                setSelectCircleOrEventModel(null)
            } else {
                mCirclesEntryView.performClick()
            }
        }



        mSyncSwitchCompat.setTrackResource(R.drawable.bg_publish_switch)
        // The private row starts hidden until updatePrivateVisibility decides to show it.
        mPrivateContainer.setVisible(false)
        mPrivateDesc.setVisible(false)
        // Changes of the private checkbox need no reaction here, because isPrivateEnabled reads
        // its checked state when asked.
        mPrivateSwitch.setOnCheckedChangeListener(NoopCheckedListener)
    }

    /**
     * A single shared listener instance that does nothing.
     */
    private object NoopCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // no op
        }
    }

    // 是否显示私密按钮
    fun updatePrivateVisibility(
        isPrivatePermission: Boolean, 
        hasSelectMusic: Boolean
    ) {
        //无私密权限
        //或者选择了背景音乐，私密按钮隐藏
        if (hasSelectMusic || !isPrivatePermission) {
            // Example: permission true with music chosen hides both views. Permission false hides
            // them whatever hasSelectMusic is.
            mPrivateContainer.setVisible(false)
            mPrivateDesc.setVisible(false)
        } else {
            mPrivateContainer.setVisible(true)
            mPrivateDesc.setVisible(false)
            // Showing the row also resets the checkbox to unchecked, so an earlier choice is
            // dropped on each call that shows it.
            mPrivateSwitch.isChecked = false
        }
    }


    /**
     * Host callbacks. Every caller invokes them with ?.action, so while one is null the matching
     * click does nothing.
     */
    var usedTagClick: Action1<String>? = null
    var usedTagMoreClick: Action0? = null
    var selectedTagsClick: Action1<String>? = null
    var circlesEntryViewClick: Action0? = null
    var groupEntryViewClick: Action0? = null
    var cancelMusicAction: Action0? = null
    var selectMusicAction: Action0? = null
    var selectRecommendEventAction: Action1<EventModel>? = null
    /**
     * Invoked after a default-sync row has been cancelled and CircleDataManager updated.
     */
    var cancelDefaultSyncAction: Action0? = null

    val mAuthWorkSwitchView: UserAuthWorkSwitchView by bind(R.id.auth_work_switch_view)
    val mMusicLinearLayout: LinearLayout by bind(R.id.create_blog_ll_music)
    private val mMusicTextView: TextView by bind(R.id.create_blog_tv_select_music)
    private val mMusicCoverIv: ImageView by bind(R.id.iv_music_cover)
    private val mCancelMusicIv: ImageView by bind(R.id.cancel_selected_music)
    val mPrivateContainer: ViewGroup by bind(R.id.photo_publish_ll_private_container)
    private val mPrivateSwitch: CheckBox by bind(R.id.photo_publish_footer_cb_private)
    private val mPrivateDesc: View by bind(R.id.photo_publish_tv_private_desc)
    val llUserTagLayout: LinearLayout by bind(R.id.create_blog_ll_tag_entry_container)
    val commentTagContainer: ViewGroup by bind(R.id.publish_footer_cl_common_tags)
    private val mLoadingTagsView: TextView by bind(R.id.blog_edit_tv_loading_tags)
    private val mLabelsScrollView: HorizontalScrollView by bind(R.id.labels_scroll)
    private val mSelectedTagsContainer: CreateBlogTwoLineTagView by bind(R.id.blog_edit_ll_select_tags_container)
    private val mScrollCoverView: View by bind(R.id.scroll_cover_view)
    private val mTagEntryView: View by bind(R.id.add_labe_btn)
    private val tvAddLabelTip: View by bind(R.id.tv_label_tip)
    private val mCommonTagContainer: BlogEditTagContainerView by bind(R.id.create_blog_ll_common_tag_container)
    private val tvCommonMoreBtn: TextView by bind(R.id.common_label_more)
    val mCirclesEntryView: LinearLayout by bind(R.id.create_blog_ll_circles_entry)
    private val tvAddCirclesMark: TextView by bind(R.id.create_blog_tv_add_circles_mark)
    private val mSelectCirclesView: TextView by bind(R.id.create_blog_tv_select_circles)
    private val mAddCircleTip: TextView by bind(R.id.tv_circle_tip)
    private val mCircleRightView: ImageView by bind(R.id.iv_circle_right_icon)
    val mContainerDefaultSync: FrameLayout by bind(R.id.fl_default_sync_circle_container)
    private val mLinearLayoutDefaultSync: LinearLayout by bind(R.id.ll_default_sync_circle)
    val mGroupsEntryView: LinearLayout by bind(R.id.create_blog_ll_groups_entry)
    private val tvAddGroupsMark: TextView by bind(R.id.create_blog_tv_add_groups_mark)
    private val mGroupIconContainerView: CreateBlogTwoLineGroupView by bind(R.id.create_blog_ll_added_groups)
    val mRecommendEventView: PublishEventRecommendView by bind(R.id.create_blog_per_recommend_event)
    val mSyncToToutiaoView: LinearLayout by bind(R.id.ll_sync_to_toutiao)
    val mSyncSwitchCompat: SwitchCompat by bind(R.id.switch_blog_sync_to_toutiao)
    /**
     * Created only on Lollipop and later and used as the height-capped wrapper of
     * mLinearLayoutDefaultSync.
     */
    private var mDefaultSyncScrollView: NestedScrollView? = null

    /**
     * The selection currently shown on the circles entry, whether it came in as a circle, an event
     * or another type.
     */
    fun getSelectCircleOrEventModel(): TagModel? {
        return selectedModel
    }

    /**
     * While tags load, the selected chips are hidden and the add-tag entry is disabled so no tag
     * can be added mid-load. hideLoadingTags reverses all three changes.
     */
    fun showLoadingTags() {
        mLoadingTagsView.visibility = View.VISIBLE
        mSelectedTagsContainer.visibility = View.GONE
        mTagEntryView.isEnabled = false
    }

    fun hideLoadingTags() {
        mLoadingTagsView.visibility = View.GONE
        mSelectedTagsContainer.visibility = View.VISIBLE
        mTagEntryView.isEnabled = true
    }

    fun setSelectedTags(tags: List<String>, disableTags: List<String>) {
        // setTags returns how many chips it placed. The "add label" tip is shown only when that
        // count is zero or below.
        val tagCount = mSelectedTagsContainer.setTags(tags, disableTags)
        tvAddLabelTip.visibility = if (tagCount <= 0) View.VISIBLE else View.GONE
        // The scroll cover appears when the chip container's mViewVisibleWidth is larger than its
        // mLineWidth.
        mScrollCoverView.setVisible(mSelectedTagsContainer.mViewVisibleWidth > mSelectedTagsContainer.mLineWidth)
    }

    fun setCommonTags(tags: List<String>) {
        mCommonTagContainer.setTags(tags)

        tvCommonMoreBtn.setVisible(tags.size >= 0)
    }

    fun setRecommendEvents(baseActivity: BaseActivity, events: List<EventModel>) {
        // A recommendation is shown only when events exist, no circle or event is picked and no
        // default-sync rows exist. Only the first event is used, so for events [A, B] only A's
        // title and prize appear.
        if (events.isNotEmpty() && selectedModel == null && mLinearLayoutDefaultSync.childCount == 0) {
            mRecommendEventView.setVisible(true)
            val event = events.first()
            mRecommendEventView.eventText = event.title
            mRecommendEventView.prizeText = event.prizeDesc
            // The click reports the event to the host, then fetches circles from the network if
            // there are still no default-sync rows.
            mRecommendEventView.noDoubleClick {
                selectRecommendEventAction?.action(event)
                if (mLinearLayoutDefaultSync.childCount == 0) {
                    loadPublishCircles(baseActivity, true)
                }
            }
        } else {
            mRecommendEventView.setVisible(false)
        }
    }

    fun hideRecommendEvents() {
        mRecommendEventView.setVisible(false)
    }

    fun setMusic(pageLifecycle: PageLifecycle, model: MusicModel?, count: Int?, disableSync: Boolean) {

        // Music is only configured when count is greater than 1. A null count, or a count of 0 or
        // 1, goes straight to the sync-row update.
        if (count != null && count > 1) {
            if (model == null) {
                mMusicTextView.text = "添加音乐"
                mMusicCoverIv.visibility = View.GONE
                mMusicTextView.setTextColor(context.resources.getColor(R.color.gray_22))
                mCancelMusicIv.setImageResource(R.drawable.create_blog_arrow_right)
                // With no music chosen, both the row and the trailing arrow open the picker.
                mMusicLinearLayout.noDoubleClick {
                    selectMusicAction?.action()
                }
                mCancelMusicIv.noDoubleClick {
                    selectMusicAction?.action()
                }

                updateSyncToToutiaoVisibility(false, disableSync)
            } else {
                mMusicTextView.text = model.musicName
                mMusicCoverIv.visibility = View.VISIBLE
                mMusicTextView.setTextColor(context.resources.getColor(R.color.theme_1))
                // A random plate drawable is chosen on every call. It serves as the cover when
                // coverUrl is empty and otherwise as the placeholder while the URL loads.
                val drawableArrays = MusicModel.getPlateDrawableList()
                val randomDrawable = MusicModel.getRandomDrawable(context, drawableArrays)
                mCancelMusicIv.setImageResource(R.drawable.ic_cancel_selected_music)
                if (TextUtils.isEmpty(model.coverUrl)) {
                    mMusicCoverIv.setImageDrawable(randomDrawable)
                } else {
                    ImageLoaderUtils.displayImage(pageLifecycle, model.coverUrl, mMusicCoverIv, randomDrawable)
                }
                mMusicLinearLayout.noDoubleClick {
                    selectMusicAction?.action()
                }
                // With music chosen, the trailing icon becomes a cancel button, while the row
                // itself still reopens the picker.
                mCancelMusicIv.noDoubleClick {
                    cancelMusicAction?.action()
                }

                updateSyncToToutiaoVisibility(true, disableSync)
            }
        } else {
            updateSyncToToutiaoVisibility(false, disableSync)
        }
        // After any branch the music row is set GONE. Callers can change mMusicLinearLayout, which
        // is public.
        mMusicLinearLayout.visibility = View.GONE
    }

    /**
     * This reports whether the sync row is shown, not whether its switch is on. isSyncEnabled
     * gives the switch state.
     */
    fun getSyncToToutiao(): Boolean {
        return mSyncToToutiaoView.visibility == View.VISIBLE
    }

    fun isSyncEnabled(): Boolean {
        return mSyncSwitchCompat.isChecked
    }

    fun isPrivateEnabled(): Boolean {
        return mPrivateSwitch.isChecked
    }

    private fun updateSyncToToutiaoVisibility(hasMusic: Boolean, disableSync: Boolean) {
        // The row is VISIBLE only when LocalSyncController.isSwitchVisible() is true and
        // disableSync is false. In every other case it is GONE.
        if (LocalSyncController.isSwitchVisible() && !disableSync) {
            mSyncToToutiaoView.visibility = View.VISIBLE
        } else {
            mSyncToToutiaoView.visibility = View.GONE
        }
    }

    fun scrollLabelsToEnd() {
        // The scroll moves to the right edge so the newest chip, assumed to sit at the end, comes
        // into view.
        mLabelsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
    }

    fun setGroupsEntryView(
        pageLifecycle: PageLifecycle,
        groupLinks: ArrayList<String>
    ) {
        mGroupIconContainerView.bindLinks(
                pageLifecycle,
                groupLinks
        )
        // The prompt text shows only while no group links are bound. Once a group is added the
        // mark is blank.
        tvAddGroupsMark.text = if (groupLinks.isEmpty())
            context.getString(R.string.sync_to_photo_groups) else ""
    }

    /**
     * type 1 stores the model as the circle tag and type 2 stores it as the event tag. Types 3 and
     * 4 clear both tags and keep only selectedModel. Any other type, including the default 0,
     * leaves the previous circle and event tags unchanged. Example: type 3 with model X shows X's
     * name, but getPublishCircleList will not list X through these fields.
     */
    fun setSelectCircleOrEventModel(model: TagModel?, type: Int = 0) {

        if (model != null) {
            if (type == 1) {
                this.selectedCircleTag = model
                this.selectedEventTag = null
            } else if (type == 2) {
                this.selectedEventTag = model
                this.selectedCircleTag = null
                // Every path that drops the circle tag, including the null path below, also resets
                // CircleDataManager.selectedFlag to false.
                CircleDataManager.obtain().selectedFlag = false
            } else if (type == 3 || type == 4) {
                this.selectedCircleTag = null
                this.selectedEventTag = null
                CircleDataManager.obtain().selectedFlag = false
            }
        } else {
            this.selectedCircleTag = null
            this.selectedEventTag = null
            CircleDataManager.obtain().selectedFlag = false
        }
        this.selectedModel = model

        // A null model or a null tagName both count as "no selection", which brings back the hint
        // text and tip and the right arrow.
        val tagName = model?.tagName ?: ""
        mSelectCirclesView.text = tagName

        if (tagName.isEmpty()) {
            tvAddCirclesMark.text = context.getString(R.string.sync_to_photo_topic)

            mAddCircleTip.visibility = View.VISIBLE
        } else {
            tvAddCirclesMark.text = ""
            mAddCircleTip.visibility = View.GONE
        }

        updateCirclesArrow(tagName.isEmpty().not())
    }

    /**
     * selectedModel drives the UI. selectedCircleTag and selectedEventTag feed
     * getPublishCircleList.
     */
    private var selectedModel: TagModel? = null
    private var selectedCircleTag: TagModel? = null
    private var selectedEventTag: TagModel? = null

    /**
     * Names are gathered in this order: selected circle items sorted by numberObj, then the event
     * tag, then the circle tag, then each default-sync row's TagModel. addTagName drops names
     * already present. Example: items "a" and "b" selected, circle tag "a" and a row "c" give [a,
     * b, c].
     */
    fun getPublishCircleList(): List<String> {
        val list = ArrayList<String>()
        // The sort runs on a copy, so the manager's circleItems keep their order.
        val circleItems = ArrayList(CircleDataManager.obtain().circleItems)
        if (circleItems.size > 1) {
            circleItems.sortWith(CreateTimeComparator())
        }
        circleItems.forEach {
            if (it.isSelected) {
                addTagName(it.tagModel, list)
            }
        }
        addTagName(selectedEventTag, list)
        addTagName(selectedCircleTag, list)
        val childCount = mLinearLayoutDefaultSync.childCount
        for (i in 0 until childCount) {
            val childAt = mLinearLayoutDefaultSync.getChildAt(i)
            // Rows store their TagModel under the R.id.tv_circle_name key, which is set in
            // updateDefaultSyncCircles. Views without such a tag are skipped.
            val tag = childAt?.getTag(R.id.tv_circle_name)
            if (tag is TagModel) {
                addTagName(tag, list)
            }
        }
        return list
    }

    /**
     * A null model or a null tagName adds nothing. Duplicates are found by a linear contains on
     * the name string.
     */
    private fun addTagName(model: TagModel?, list: ArrayList<String>) {
        model?.tagName?.let {
            if (!list.contains(it)) {
                list.add(it)
            }
        }
    }

    private fun updateCirclesArrow(hasSelection: Boolean) {
        if (hasSelection) {
            mCircleRightView.setImageResource(R.drawable.ic_cancel_selected_music)
        } else {
            mCircleRightView.setImageResource(R.drawable.create_blog_arrow_right)
        }
    }

    /**
     * fromNetwork fetches the first page of circles. Otherwise the rows are built from
     * CircleDataManager's cached circleItems. Both paths end in updateDefaultSyncCircles.
     */
    fun loadPublishCircles(baseActivity: BaseActivity, fromNetwork: Boolean) {
        if (fromNetwork) {
            CircleDataManager.obtain().requestCircles(Pager.newPager, object : JsonResponseHandler<UserCircleListResultModel>() {
                // The request is bound to the activity's PageLifecycle.
                override fun lifecycle(): PageLifecycle? {
                    return baseActivity
                }

                override fun success(data: UserCircleListResultModel) {
                    val list = ArrayList<TagModel>()
                    data.circleList?.let {
                        for (model in it) {
                            // A circle is kept only if it is private and followed, the manager's
                            // selection is not full, and the circle is not in privateCircles. A
                            // row cancel adds its circle to privateCircles, so a cancelled circle
                            // is not offered again.
                            if (model.isPrivateCircle && model.isFollowing
                                    && !CircleDataManager.obtain().isSelectionFull()
                                    && CircleDataManager.obtain()
                                            .privateCircles.indexOf(model) < 0
                            ) {
                                list.add(model)
                            }
                        }
                    }
                    updateDefaultSyncCircles(list)
                }

                override fun failed(r: FailedResult) {
                    // The base failure handling runs first, and then the result is marked handled.
                    // The default-sync rows stay as they were.
                    super.failed(r)
                    r.setIsHandled(true)
                }
            })
        } else {
            val list = ArrayList<TagModel>()
            val value = ArrayList(CircleDataManager.obtain().circleItems)
            if (value.size > 1) {
                value.sortWith(CreateTimeSortComparator())
            }
            value.forEach {
                // The offline path keeps followed circles that are already selected, in numberObj
                // order.
                if (it.tagModel.isFollowing && it.isSelected) {
                    list.add(it.tagModel)
                }
            }
            updateDefaultSyncCircles(list)
        }
    }

    private fun updateDefaultSyncCircles(list: ArrayList<TagModel>) {
        // An empty list hides the container and returns early. Any rows already present are not
        // removed.
        if (list.isEmpty()) {
            mContainerDefaultSync.visibility = View.GONE
            return
        }
        val selected: TagModel? = getSelectCircleOrEventModel()
        // A private circle that is already the main selection is taken out of the list so it does
        // not also appear as a default-sync row.
        if (selected != null && selected.isPrivateCircle) {
            list.removeAll {
                it == getSelectCircleOrEventModel()
            }
        }
        val childCount = mLinearLayoutDefaultSync.childCount
        // Because Int.MAX_VALUE is the other argument, min equals list.size. The row count is made
        // to match it.
        val min = kotlin.math.min(Int.MAX_VALUE, list.size)
        if (childCount < min) {
            // Missing rows are inflated with the LinearLayout as root, which attaches each one.
            // Example: 2 rows and 5 circles inflate 3 more.
            for (i in childCount until min) {
                LayoutInflater.from(context)
                        .inflate(
                                R.layout.item_selected_private_circle,
                                mLinearLayoutDefaultSync
                        )
            }
        } else if (childCount > min) {
            // Extra rows are removed from the end backwards so the remaining indices stay valid.
            // Example: 5 rows and 2 circles remove indices 4, 3 and 2.
            for (i in (min..(childCount - 1)).reversed()) {
                mLinearLayoutDefaultSync.removeViewAt(i)
            }
        }
        val rowCount = mLinearLayoutDefaultSync.childCount
        // Here rowCount equals list.size, so list[i] is in range.
        for (i in 0 until rowCount) {
            val childView = mLinearLayoutDefaultSync.getChildAt(i) ?: continue
            childView.setTag(R.id.tv_circle_name, list[i])
            val nameView = childView.findViewById<View>(R.id.tv_circle_name)
            (nameView as TextView).text = list[i].tagName
            val cancelView = childView.findViewById<View>(R.id.iv_cancel_circle)
            // The handler is set again on every update and captures this row view, so it always
            // removes the row it belongs to.
            cancelView.noDoubleClick {
                mLinearLayoutDefaultSync.removeView(childView)
                adjustDefaultSyncHeight(true)
                val tag = childView.getTag(R.id.tv_circle_name)
                if (tag is TagModel) {
                    // Adding the circle to privateCircles keeps it out of later network loads.
                    // Deselecting the matching circleItems keeps it out of offline loads and out
                    // of getPublishCircleList.
                    if (!CircleDataManager.obtain().privateCircles.contains(tag)) {
                        CircleDataManager.obtain().privateCircles.add(tag)
                    }
                    for (cn in CircleDataManager.obtain().circleItems) {
                        if (cn.tagModel == tag) {
                            cn.isSelected = false
                        }
                    }
                    CirclesLogHelper.clickPublishCircles(
                        CirclesLogHelper.POSITION_CLOSE_DEFAULT_SYNC_CIRCLE,
                        tag.tagId.toString(), false
                    )
                    cancelDefaultSyncAction?.action()
                }
            }
        }
        // The height is recalculated after the rows change and may defer itself until the rows are
        // measured.
        adjustDefaultSyncHeight(true)
        if (mLinearLayoutDefaultSync.childCount > 0) {
            mContainerDefaultSync.visibility = View.VISIBLE
        }
    }

    /**
     * Holds the most recently registered deferred-height listener. Each new deferral overwrites
     * it.
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    // Limits the scroll view to the height of the first five rows; if they are not measured yet, retries before the next draw
    private fun adjustDefaultSyncHeight(allowDefer: Boolean) {
        if (AppUtils.isBeforeLollipop()) {
            return
        }
        val childCount = mLinearLayoutDefaultSync.childCount
        // With five rows or fewer, the scroll view wraps its content and nothing scrolls.
        if (childCount <= 5) {
            val layoutParams = mDefaultSyncScrollView?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = LayoutParams.WRAP_CONTENT
            }
            return
        }
        val scrollParams = mDefaultSyncScrollView?.layoutParams
        if (scrollParams != null) {
            var size = 0
            // If any of the first five rows has not been measured yet, the sum is reset to 0 to
            // mark the pass as unusable. Example: seven rows of 48px each give a cap of 240px, and
            // rows six and seven scroll.
            for (i in 0 until 5) {
                val child = mLinearLayoutDefaultSync.getChildAt(i)
                val measuredHeight = child?.measuredHeight ?: 0
                if (measuredHeight == 0) {
                    size = 0
                    break
                }
                size += measuredHeight
            }

            if (size == 0 && allowDefer) {
                // The listener retries once with allowDefer false and then removes itself, so it
                // cannot loop. Returning true lets the pending draw go ahead.
                preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        adjustDefaultSyncHeight(false)
                        mDefaultSyncScrollView?.viewTreeObserver?.removeOnPreDrawListener(this)
                        return true
                    }
                }
                mDefaultSyncScrollView?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
                return
            }
            // If the rows are still unmeasured on the deferred pass, the scroll view falls back to
            // wrap content.
            if (size == 0) {
                scrollParams.height = LayoutParams.WRAP_CONTENT
                return
            }
            scrollParams.height = size
            // On the deferred pass the params are assigned again so the new height triggers a
            // layout. On a direct pass the height is only written into the existing params object.
            if (!allowDefer) {
                mDefaultSyncScrollView?.layoutParams = scrollParams
            }
        }
    }

    /**
     * Sorts CircleItems by numberObj in ascending order. getPublishCircleList uses it.
     */
    class CreateTimeComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // Both arguments are cast to CircleItem, so any other element type throws.
            // compareValues orders null before any value.
            return compareValues((first as CircleItem).numberObj, (second as CircleItem).numberObj)
        }
    }
    /**
     * Uses the same numberObj ascending order with the same casts. It serves the offline path of
     * loadPublishCircles.
     */
    class CreateTimeSortComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as CircleItem).numberObj, (second as CircleItem).numberObj)
        }
    }

    companion object

}
