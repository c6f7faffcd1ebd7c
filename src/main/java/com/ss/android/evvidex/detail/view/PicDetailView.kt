/*
 * Shows one picture of a post as a full-screen, zoomable image inside a vertical scroll view, with
 * a caption, tags, EXIF rows, hot comments and a pager of related posts laid out below it. The
 * host sets the public Action fields to receive taps, comment clicks, related-post clicks and
 * vertical switches, then calls bindPost, bindSameKindPosts and bindExif with data. Scroll and
 * touch-release events from PicViewScrollViewEx are compared with two thresholds computed once the
 * image size is known, which decide whether the lower panel slides in and whether the view snaps
 * down to it or back to the top. Loading-indicator hiding is delayed through a WeakHandler message
 * on the main looper.
 */
package com.ss.android.evvidex.detail.view

import com.bytedance.bdtracker.AppUtils
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.UIUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.dialog.model.ImageExifTypicalResult
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenOrientationUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.view.ZoomImageView
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.controller.PostHotCommentView

import kotlin.math.max

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * Custom view and WeakHandler.IHandler target; the inflated layout must contain every id looked up
 * in bindViews, since each lateinit view is cast without a null check.
 */
class PicDetailView: FrameLayout, WeakHandler.IHandler {

    /**
     * Host callbacks, all optional; each is invoked with a safe call, so leaving one null just
     * drops that event.
     */
    var imageDoubleClickAction: Action0? = null
    var needChangeVisibleOfTitleAction: Action1<Boolean>? = null
    var touchFinishedAction: Action2<Int, Int>? = null
    var commentAction: Action0? = null
    var equipDetailMoreAction: Action0? = null
    var moreSameUserClickAction: Action1<PostCard>? = null
    var moreSameEquipClickAction: Action1<PostCard>? = null
    var sameKindPostClickAction: Action3<Int, Int, List<PostCard>>? = null

    /**
     * Post last passed to bindPost; gesture callbacks read it and do nothing while it is null.
     */
    var post: PostCard? = null
        private set
    /**
     * Pixel height reported by the zoom view's size callback; 0 until that callback runs.
     */
    private var imageBottom: Int = 0
    private var screenHeight: Int = 0
    /**
     * Scroll offset the view snaps to for the lower panel, and the threshold for snapping back up;
     * derived in the size callback.
     */
    private var scrollDownTarget: Int = 0
    /**
     * Small scroll offset (30dp) whose crossing shows or hides the lower panel and can trigger
     * scrollToNext; 0 until the image size is known.
     */
    private var nextTriggerY: Int = 0
    /**
     * Written as 1 by scrollToNext and 0 by scrollToTop.
     */
    private var scrollTarget: Int = 0
    /**
     * Null until bindSameKindPosts runs; each call replaces it with a new adapter for the given
     * lists.
     */
    private var sameKindAdapter: PicDetailSameKindPagerAdapter? = null

    /**
     * Last requested panel state; lets animateNextVisibility ignore repeated requests for the same
     * state.
     */
    private var nextVisible = false
    private lateinit var picViewScrollView : PicViewScrollViewEx
    private lateinit var scrollContainer : FrameLayout
    private lateinit var imageContainer : RelativeLayout
    private lateinit var fullImageView : ZoomImageView
    private lateinit var nextContainer : LinearLayout
    private lateinit var titleView : TextView
    private lateinit var exifContainer: LinearLayout
    private lateinit var exifTitleView: TextView
    private lateinit var loadingView : RelativeLayout
    private lateinit var tagView : PicDetailTagView

    private lateinit var equipImageGroup: ViewGroup
    private lateinit var sameKindMoreView: View
    private lateinit var hotCommentView: PostHotCommentView
    private lateinit var equipDetailMoreView: View
    private lateinit var sameKindPager: ViewPager
    private lateinit var sameTitle0: TextView
    private lateinit var sameTitle1: TextView
    private lateinit var sameTabIcon0: View
    private lateinit var sameTabIcon1: View
    private lateinit var sameTabContainer0: View
    private lateinit var sameTabContainer1: View

    var verticalSwitchAction: Action1<Int>? = null
    var imageClickAction: Action0? = null
    var imageLongPressAction: Action0? = null

    // message that hides the loading view after an image load ends
    private val loadingMessageWhat = 1105
    /**
     * Runs on the main looper and passes messages to handleMsg, so the delayed loading-hide
     * message can touch views.
     */
    private val handler = WeakHandler(Looper.getMainLooper(), this)

    /**
     * All three constructors inflate the same layout into this view, then bind views before
     * configuring them; setupViews reads lateinit fields, so it must come after bindViews.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_item_view, this, true)
        bindViews()
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_item_view, this, true)
        bindViews()
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_item_view, this, true)
        bindViews()
        setupViews()
    }

    private fun bindViews() {
        picViewScrollView = findViewByIdCompat(R.id.picviewscrollview) as PicViewScrollViewEx
        scrollContainer = findViewByIdCompat(R.id.vg_scroll) as FrameLayout
        imageContainer = findViewByIdCompat(R.id.vg_image) as RelativeLayout
        fullImageView = findViewByIdCompat(R.id.full_image) as ZoomImageView
        nextContainer = findViewByIdCompat(R.id.vg_next) as LinearLayout
        titleView = findViewByIdCompat(R.id.tv_title_content) as TextView
        exifContainer = findViewByIdCompat(R.id.vg_exif) as LinearLayout
        exifTitleView = findViewByIdCompat(R.id.tv_exif_title) as TextView
        loadingView = findViewByIdCompat(R.id.pic_loading) as RelativeLayout
        tagView = findViewById<PicDetailTagView>(R.id.pic_detail_cvg_tags)

        equipImageGroup = findViewById<ViewGroup>(R.id.pic_detail_view_ll_equip_image_group)
        sameKindMoreView = findViewById<View>(R.id.pic_detail_view_tv_view_more_equip)
        hotCommentView = findViewById<PostHotCommentView>(R.id.pic_detail_ll_hot_comment_container)
        equipDetailMoreView = findViewById<View>(R.id.pic_detail_view_tv_equip_more)
        sameKindPager = findViewById<ViewPager>(R.id.pic_detail_view_vp_same_kind)
        sameTitle0 = findViewById<TextView>(R.id.pic_detail_view_tv_same_title0)
        sameTitle1 = findViewById<TextView>(R.id.pic_detail_view_tv_same_title1)
        sameTabIcon0 = findViewById<View>(R.id.pic_detail_view_iv_same0)
        sameTabIcon1 = findViewById<View>(R.id.pic_detail_view_iv_same1)
        sameTabContainer0 = findViewById<View>(R.id.pic_detail_view_ll_same_container0)
        sameTabContainer1 = findViewById<View>(R.id.pic_detail_view_ll_same_container1)
    }

    /**
     * Only the loading message is handled; it hides the spinner that onLoadingStarted made
     * visible.
     */
    override fun handleMsg(msg: Message) {

        if(msg.what == loadingMessageWhat) {
            loadingView.visibility = View.GONE
        }
    }

    /**
     * Lays the content out in screen-height units: the scroll view is two screens tall, the image
     * fills the first screen, and the lower panel starts one screen down, invisible, at least one
     * screen tall.
     */
    private fun setupViews() {

        screenHeight = UIUtils.getScreenHeight(this.context.applicationContext)

        picViewScrollView = findViewByIdCompat(R.id.picviewscrollview) as PicViewScrollViewEx
        picViewScrollView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2)

        imageContainer.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)

        nextContainer.minimumHeight = screenHeight
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = screenHeight
        nextContainer.layoutParams = params
        nextContainer.visibility = View.INVISIBLE

        // Reacts only when a scroll crosses nextTriggerY. With nextTriggerY at 90px, moving from
        // 80 to 100 shows the panel; moving from 100 to 80 hides it; moves that stay on one side
        // do nothing.
        picViewScrollView.scrollListener = object: Action1<PicViewScrollViewEx.ScrollState> {
            override fun action(param: PicViewScrollViewEx.ScrollState) {
                if(param.oldScrollY < param.scrollY) {
                    if(param.oldScrollY < nextTriggerY && param.scrollY >= nextTriggerY) {
                        LogcatUtils.i("nextVisibilityChangeOnScrollDown scrollAction")
                        showNextAnimated()
                    }
                } else if(param.oldScrollY > param.scrollY) {
                    if(param.oldScrollY > nextTriggerY && param.scrollY <= nextTriggerY) {
                        hideNextAnimated()
                    }
                }
            }
        }

        // On touch release dY < 0 means the finger scrolled down. Example with nextTriggerY 90:
        // scrollY 60, dY -40 gives 60 - (-40) = 100 >= 90, so the view snaps to the panel. With dY
        // > 0 and scrollDownTarget 1360, scrollY 1400 and dY 60 give 1340 <= 1360, so the panel
        // hides and the view returns to the top.
        picViewScrollView.touchFinishedListener = object: Action2<Int, Int> {
            override fun action(scrollY: Int, dY: Int) {
                val s = String.format("scroll %d, %d", scrollY, dY)
                Logger.i(s)
                if(dY < 0) {  // scroll down
                    if(scrollY <= nextTriggerY && scrollY - dY >= nextTriggerY) {
                        LogcatUtils.i("touchFinishedAction scrollDown")
                        scrollToNext()
                    }
                } else if(dY > 0) { //scroll up
                    if(scrollY >= scrollDownTarget && scrollY - dY <= scrollDownTarget) {
                        LogcatUtils.i("touchFinishedAction scrollUp")
                        hideNextAnimated()
                        scrollToTop()
                    }
                }
            }
        }

        fullImageView.isClickable = true
        // Each gesture callback logs with the current post id, then forwards to the host action;
        // all are skipped while no post is bound.
        fullImageView.setCallback(object: ZoomImageView.ZoomImageViewCallback {
            override fun onSingleClick() {
                post?.let {
                    LogFacade.gestureAction(it.post_id, "photo", "single_click")
                    imageClickAction?.action()
                }
            }
        })

        fullImageView.setDoubleClickCallback(object: ZoomImageView.ZoomImageDoubleClickCallback {
            override fun onDoubleClick() {
                post?.let {
                    LogFacade.gestureAction(it.post_id, "photo", "double_click_photo")
                    imageDoubleClickAction?.action()
                }
            }
        })

        fullImageView.setLongPressCallback(object: ZoomImageView.ZoomImageLongPressCallback {
            override fun onLongPress() {
                post?.let {
                    LogFacade.gestureAction(it.post_id, "photo", "long_press")
                    imageLongPressAction?.action()
                }
            }
        })

        // Derives both scroll thresholds from the displayed image height. Example: screen 2000px,
        // image 1200px, density 3: scrollDownTarget = (2000 + 1200) / 2 - 240 = 1360, nextTriggerY
        // = 90.
        fullImageView.setSizeCallback(object: ZoomImageView.ZoomImageSizeCallback {
            override fun onSizeConfirmed(width: Float, height: Float) {
                imageBottom = height.toInt()
                scrollDownTarget = (screenHeight + imageBottom) / 2 - UIUtils.dip2Px(context, 80F).toInt()
                nextTriggerY = UIUtils.dip2Px(context, 30F).toInt()
            }
        })

        fullImageView.setZoomCallback(object: ZoomImageView.ZoomImageZoomCallback {
            override fun onZoomPointerUp() {
                post?.let {
                    LogFacade.gestureAction(it.post_id, "photo", "zoom")
                }
            }
        })

        // A tap on the loading overlay counts as a tap on the image, since the overlay sits over
        // it while loading.
        loadingView.setOnClickListener { imageClickAction?.action() }


        // The equipment "more" button hides itself before notifying the host, so it can be used
        // once per bind.
        equipDetailMoreView.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                equipDetailMoreView.setVisible(false)
                equipDetailMoreAction?.action()
            }
        })

        // Attaches whatever adapter exists at construction time, which is null; bindSameKindPosts
        // later sets the real one.
        sameKindPager.adapter = sameKindAdapter
    }

    /**
     * Binds the picture at index within the post's images; an out-of-range index or missing image
     * list gives a null entity and a cleared image. A null post skips image, caption, tags and
     * EXIF, but the hot-comment view is still reset and given the null post.
     */
    fun bindPost(pageLifecycle: PageLifecycle, post: PostCard?, index: Int) {

        this.post = post

        post?.let {

            val imageEntity = it.images?.getOrNull(index)

            val title: String = it.title ?: ""
            val content: String = it.content ?: ""
            tagView.entityTags = it.getTags()
            // Tag taps open an event page for event tags and a tag page otherwise, passing the
            // current page name; nothing happens unless the view's context is a BaseActivity.
            tagView.tagClickAction = (object : Action2<View, TagEntity> {
                override fun action(view: View, entity: TagEntity) {
                    val baseActivity = context
                    if (baseActivity is BaseActivity) {
                        if (entity.isEventTag) {
                            val intent = EventPageActivity.createIntent(
                                    baseActivity.getPageName(),
                                    entity.tag_id,
                                    entity.tag_name)
                            intent.setClass(baseActivity, EventPageActivity::class.java)
                            baseActivity.startActivity(intent)
                        } else {
                            val intent = TagPageActivity.createIntent(baseActivity.getPageName(), entity.tag_id, entity.tag_name)
                            intent.setClass(baseActivity, TagPageActivity::class.java)
                            baseActivity.startActivity(intent)
                        }
                    }
                }
            })
            bindImageInfo(pageLifecycle, imageEntity, title, content, it.views, it.getSiteName())

            bindExif(imageEntity?.typicalExif)
        }


        // Both the total-count tap and a tap on a single comment log their own event and then fall
        // through to the same commentAction.
        hotCommentView.commentTheme = 1
        hotCommentView.pageLifecycle = pageLifecycle
        var pageName = ""
        // Page name stays empty unless the lifecycle owner is a BaseActivity.
        if (pageLifecycle is BaseActivity) {
            pageName = pageLifecycle.getPageName()
        }
        hotCommentView.pageName = pageName
        hotCommentView.post = post
        hotCommentView.totalCommentClickAction = (object : platform.util.action.Action0 {
            override fun action() {
                LogFacade.pictureAction("comment_num")
                commentAction?.action()
            }

        })
        hotCommentView.commentLineClickAction = (object : platform.util.action.Action1<CommentModel> {
            override fun action(coms: CommentModel) {
                LogFacade.pictureAction("comment_choice")
                commentAction?.action()
            }

        })
    }

    /**
     * Loads the image and builds the caption line; the two halves are independent, so the caption
     * is set even when there is no image.
     */
    private fun bindImageInfo(
            lifecycle: PageLifecycle,
            imageEntity: ImageEntity?,
            title: String,
            content: String,
            views: Int,
            siteName: String?) {

        if(imageEntity == null) {
            fullImageView.setImageDrawable(null)
        } else {
            // A solid colour placeholder stays in place until the real image arrives.
            fullImageView.setImageDrawable(ColorDrawable(resources.getColor(R.color.sezhi_7)))
            fullImageView.refreshDrawableState()
            // Relative image path built from the string resource pattern with user id, the "f"
            // variant and image id; it is appended to the image server base URL below.
            val s = resources.getString(
                    R.string.image_url,
                    imageEntity.user_id,
                    "f",
                    imageEntity.img_id)

            // Scales the longest side to 1200px. Example: 4000 x 3000 gives scale 3.333,
            // limitWidth 1200, limitHeight 900. Zero or negative sizes clamp to 0 and keep scale
            // 1.
            val originImageSize = max(0, max(imageEntity.width, imageEntity.height))
            val scale = if(originImageSize == 0) 1F else originImageSize.toFloat() / 1200
            val limitWidth = (imageEntity.width / scale).toInt()
            val limitHeight = (imageEntity.height / scale).toInt()
            // the image is loaded with a size cap when its scaled size exceeds the screen
            val needLimitSize = imageEntity.width > 0 && imageEntity.height > 0 && AppUtils.isOreoOrLater() &&

                    if(ScreenOrientationUtils.getScreenOrientation(lifecycle) == 0) {
                        (limitHeight > ScreenUtil.getScreen_width() || limitWidth > ScreenUtil.getScreen_Height())
                    } else {
                        (limitWidth > ScreenUtil.getScreen_width() || limitHeight > ScreenUtil.getScreen_Height())
                    }

            // Every way a load can end schedules the same hide message 300 ms later, so the
            // spinner never stays up after success, failure or cancel.
            val listener = object : ImageLoaderUtils.ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String, view: View?) {
                    loadingView.visibility = View.VISIBLE
                }

                override fun onLoadingFailed(imageUri: String, view: View?, failReason: String?) {
                    handler.sendEmptyMessageDelayed(loadingMessageWhat, 300)
                }

                // When the capped path was used and an image arrived, the drawable is set here
                // directly and true is returned; otherwise false is returned and the loader's own
                // result is left as is.
                override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Drawable?): Boolean {
                    handler.sendEmptyMessageDelayed(loadingMessageWhat, 300)
                    if(loadedImage != null && needLimitSize) {
                        fullImageView.setImageDrawable(loadedImage)
                        return true
                    }
                    return false
                }

                override fun onLoadingCancelled(imageUri: String, view: View?) {
                    handler.sendEmptyMessageDelayed(loadingMessageWhat, 300)
                }

            }
            // Capped loads pass 1200 as the maximum size, matching the scale computed above.
            if(needLimitSize) {
                ImageLoaderUtils.displayImageByMaxSize(lifecycle, Urls.API_IMAGE_SERVER_URL + s, fullImageView, 1200, listener)
            } else {
                ImageLoaderUtils.displayImage(lifecycle, Urls.API_IMAGE_SERVER_URL + s, fullImageView, listener)
            }
        }

        // Caption format is "site: title ▪ content   N 阅读". Example: site "S", title "T", content
        // "C", views 5 gives "S: T ▪ C   5 阅读" with "S" in bold.
        val builder = StringBuilder()
        val titleEmpty = TextUtils.isEmpty(title)
        val contentEmpty = TextUtils.isEmpty(content)

        val siteNameLength :Int

        // The site name is shown only when there is a title or content to go with it; a views-only
        // caption has no prefix.
        if(titleEmpty && contentEmpty) {
            siteNameLength = 0
        } else if(TextUtils.isEmpty(siteName)) {
            siteNameLength = 0
        } else {
            builder.append(siteName)
            builder.append(": ")
            // Length of the name alone, so the bold span stops before ": ".
            siteNameLength = siteName!!.length
        }

        if(!titleEmpty) {
            builder.append(title)
        }

        if(!titleEmpty && !contentEmpty) {
            builder.append(" \u25aa ")
        }

        if(!contentEmpty) {
            builder.append(content)
            builder.append("   ")
        }

        if(views > 0) {
            builder.append(String.format("%d 阅读", views))
        }

        // trim drops the trailing spaces after content when no view count follows; a fully empty
        // result hides the caption view.
        val sequence = builder.toString().trim()
        if (TextUtils.isEmpty(sequence)) {
            titleView.setVisible(false)
        } else {
            // With no title and no content the text can only be the view count, so no bold span is
            // applied.
            if (titleEmpty && contentEmpty) {
                titleView.text = sequence
            } else {
                val spanned = SpannableString(sequence)
                spanned.setSpan(StyleSpan(Typeface.BOLD), 0, siteNameLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                titleView.text = spanned
            }
            titleView.setVisible(true)
        }
    }

    /**
     * Each pair holds a kind (0 selects the same-user title, any other value the same-equipment
     * title) and its post list; only the first two pairs get tabs. An empty list hides the whole
     * section and leaves the pager unchanged.
     */
    fun bindSameKindPosts(kindPosts: List<Pair<Int, TagBlogListResult>>, currentPost: PostCard) {
        if (kindPosts.isEmpty()) {
            equipImageGroup.setVisible(false)
            return
        }

        equipImageGroup.setVisible(true)

        val currentBlogId = currentPost.getPost_id()
        sameKindAdapter = PicDetailSameKindPagerAdapter(kindPosts, currentBlogId)
        sameKindPager.adapter = sameKindAdapter
        // Non-null assertion holds because the adapter was assigned just above.
        sameKindAdapter!!.setGroupClickAction(sameKindPostClickAction)


        // Rebinds the shared "view more" button for the page at position: kind 0 opens more posts
        // by the same user, kind 1 more with the same equipment; any other kind keeps the previous
        // binding.
        val updateSameKindPosts = { position: Int ->
            if (kindPosts[position].first == 0) {
                sameKindMoreView.noDoubleClick(object : rx.functions.Action1<Void> {
                    override fun call(v: Void?) {
                        moreSameUserClickAction?.action(currentPost)
                    }
                })
            } else if (kindPosts[position].first == 1) {
                sameKindMoreView.noDoubleClick(object : rx.functions.Action1<Void> {
                    override fun call(v: Void?) {
                        moreSameEquipClickAction?.action(currentPost)
                    }
                })
            }
        }
        // Removes listeners left by an earlier bind, so repeated binds don't run stale lambdas
        // over old lists.
        sameKindPager.clearOnPageChangeListeners()
        sameKindPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The selected tab gets full opacity and its icon; the other is dimmed to 0.7 and its
            // icon hidden.
            override fun onPageSelected(position: Int) {
                updateSameKindPosts(position)
                sameTitle0.alpha = if (position == 0) 1f else 0.7f
                sameTitle1.alpha = if (position == 1) 1f else 0.7f
                sameTabIcon0.setVisible(position == 0)
                sameTabIcon1.setVisible(position == 1)
            }
        })

        // Page 0 is set up directly here; its title, icon and alpha match what onPageSelected sets
        // for position 0.
        updateSameKindPosts(0)

        sameTitle0.setVisible(true)
        sameTabIcon0.setVisible(true)
        sameTitle0.text = getSameKindTitle(kindPosts[0].first)
        sameTabContainer0.setOnClickListener { sameKindPager.currentItem = 0 }
        sameTitle0.alpha = 1f

        // With one kind only the first title shows and no selection icon is drawn; with two, the
        // second tab is titled and dimmed until selected.
        sameTabIcon1.setVisible(false)
        if (kindPosts.size == 1) {
            sameTitle1.setVisible(false)
            sameTabIcon0.setVisible(false)
        } else if (kindPosts.size == 2) {
            sameTitle1.setVisible(true)
            sameTitle1.text = getSameKindTitle(kindPosts[1].first)
            sameTabContainer1.setOnClickListener { sameKindPager.currentItem = 1 }
            sameTitle1.alpha = 0.7f
        }

    }

    /**
     * Only kind 0 maps to the same-user title; every other value falls back to the same-equipment
     * title.
     */
    private fun getSameKindTitle(type: Int): String {
        return if (type == 0) {
            context.getString(R.string.same_user_posts)
        } else {
            context.getString(R.string.same_equip_posts)
        }
    }

    /**
     * Reuses existing item views in child order, adds new ones only when the list is longer, and
     * hides the rest. Example: 3 existing rows and 2 EXIF items reuse rows 0 and 1 and hide row 2.
     * Children of other types are ignored; a null result or empty list hides the container.
     */
    fun bindExif(imageExifResult: ImageExifTypicalResult?) {
        var exifList = imageExifResult?.exif
        if (exifList == null) exifList = ArrayList<ImageExifTypicalResult.ImageExifTypicalItem>()
        if (exifList.size <= 0) {
            exifContainer.setVisible(false)
        } else {
            exifContainer.setVisible(true)
            val existViews = ArrayList<View>()
            for (i in 0 until exifContainer.getChildCount()) {
                val child = exifContainer.getChildAt(i)
                if (child is PicDetailExifItemView) existViews.add(child)
            }

            var index = 0
            for (item in exifList) {
                var existView = existViews.getOrNull(index) as PicDetailExifItemView?
                if (existView == null) {
                    existView = PicDetailExifItemView(context)
                    existView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    exifContainer.addView(existView)
                }

                // Missing type or parameter values are shown as empty strings.
                val type = item.getType() ?: ""
                val param = item.getParam() ?: ""
                existView.setItem(type, param)
                existView.setVisible(true)
                ++index
            }

            while (index < existViews.size) {
                existViews.get(index).setVisible(false)
                ++index
            }

        }
    }

    /**
     * Slides the lower panel by animating its top margin for 200 ms. Example: screen 2000, image
     * 1200, density 3: initY = 1600 + 45 = 1645; showing moves the margin 2000 to 1645, hiding
     * moves 1645 to 2000.
     */
    private fun animateNextVisibility(visible: Boolean) {

        LogcatUtils.i("startNextVisibilityAnimation " + visible + " " + nextVisible)
        // Same-state requests return early, so a scroll and a touch-release reporting one crossing
        // start only one animation.
        if (nextVisible == visible) return
        nextVisible = visible

        // Made visible before animating so the hide animation is seen; it becomes invisible only
        // at the end.
        nextContainer.visibility = View.VISIBLE
        val initY = (screenHeight + imageBottom) / 2 + UIUtils.dip2Px(context, 15F)
        val midY = screenHeight.toFloat()
        val values = if (visible) Pair(midY, initY) else Pair(initY.toFloat(), midY)
        val beginY: Float = values.first
        val endY = values.second
        val animator = ValueAnimator.ofFloat(beginY, endY)
        animator.duration = 200
        // Each frame writes the margin back and re-lays out the scroll container, since changing
        // the params object alone does not move the view.
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val v = animation.animatedValue as Float
                val layoutParams = nextContainer.layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = v.toInt()
                nextContainer.layoutParams = layoutParams
                scrollContainer.requestLayout()
            }
        })
        animator.addListener(object: AnimatorListenerAdapter(){
            // Snaps to the exact end value and sets final visibility, since the last frame may
            // stop short of endY.
            override fun onAnimationEnd(animation: Animator?) {
                val layoutParams = nextContainer.layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = endY.toInt()
                nextContainer.layoutParams = layoutParams
                nextContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                scrollContainer.requestLayout()
            }

        })
        animator.start()
    }

    /**
     * Showing the panel asks the host to hide the title bar; hiding asks it to show it again.
     */
    private fun showNextAnimated() {
        animateNextVisibility(true)
        needChangeVisibleOfTitleAction?.action(false)
    }

    private fun hideNextAnimated() {
        animateNextVisibility(false)
        needChangeVisibleOfTitleAction?.action(true)
    }

    /**
     * Notifies the host with 1 before animating the scroll to scrollDownTarget, which stays 0
     * until the image size is known.
     */
    fun scrollToNext() {
        scrollTarget = 1
        verticalSwitchAction?.action(1)
        picViewScrollView.animateScrollTo(scrollDownTarget)
    }

    /**
     * Notifies the host with 0 and animates back to scroll offset 0, where the image fills the
     * screen.
     */
    fun scrollToTop() {
        scrollTarget = 0
        verticalSwitchAction?.action(0)
        picViewScrollView.animateScrollTo(0)
    }
}
