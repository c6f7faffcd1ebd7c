/*
 * Gathers wallpaper cards from the sticky event whose targetId matches the intent, or from one
 * post loaded by id, and shows them in a ViewPager. The adapter maps each pager position through
 * resolvePosition to a card index and an image index. Each page change gives the footer the
 * resolved card and, at the last card, asks the WallpaperCardLoader for the next page. Follow and
 * reward unlock a download. Follow calls the API first, while reward waits for
 * EVENT_REWARD_SUCCESS in dispatchChange. Both download and share use the image at the current
 * pager position.
 */
package com.ss.android.evvidex.wallpaper.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.WallpaperApi
import com.bytedance.bdtracker.WallpaperCardLoader
import com.bytedance.bdtracker.WallpaperDisplayTransferLargeDataEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.KEY_PAGE_REFER
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.BlogDetailResult
import com.ss.android.evvidex.common.observer.EventObserver
import com.ss.android.evvidex.common.observer.EventObserverUtils
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.WallpaperUtil
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import com.ss.android.evvidex.wallpaper.model.WallpaperDisplayAdapter
import com.ss.android.evvidex.wallpaper.view.WallpaperDisplayFooterView
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

/**
 * Pages through wallpapers one image (or live video) at a time, with the author's footer below.
 * The cards come through a sticky WallpaperDisplayTransferLargeDataEvent, since they can be too
 * large for the intent; when a loader class is given, the next page is loaded at the last card. A
 * link gives only a post id, and the post is loaded. The footer's buttons download the shown image
 * and set it as wallpaper once the author is followed or rewarded, as the author asks, or share it.
 */
@PageName("page_wallpaper_preview")
class WallpaperDisplayActivity : BaseActivity(), EventObserver {

    private lateinit var viewPager: ViewPager
    private lateinit var footerView: WallpaperDisplayFooterView
    private lateinit var adapter: WallpaperDisplayAdapter
    /**
     * The adapter is given this list through setCards, and every change to it is followed by
     * setCards again.
     */
    private val cards = ArrayList<WallpaperCardModel>()
    /**
     * The loader and its extras are both needed by loadMore; either one missing from the intent
     * turns paging off.
     */
    private var loader: WallpaperCardLoader? = null
    private var loaderExtras: Bundle? = null
    /**
     * This is the last page number loaded, starting from the intent's value; loadMore asks for
     * page + 1.
     */
    private var page = 0
    private var loading = false

    override fun getViewLayout(): Int = R.layout.activity_wallpaper_display

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetId = intent.getLongExtra(KEY_TARGET_ID, 0L)
        val event = EventBus.getDefault().getStickyEvent(WallpaperDisplayTransferLargeDataEvent::class.java)
        // Only an event with a matching targetId is taken, so a sticky event meant for another
        // opening is ignored and left in place.
        if (event != null && event.targetId == targetId) {
            EventBus.getDefault().removeStickyEvent(event)
            cards.addAll(event.cardList)
        }
        val postId = intent.getStringExtra("id")
        // With no cards and no post id there is nothing to show; the return keeps the views from
        // being set up.
        if (cards.isEmpty() && postId.isNullOrEmpty()) {
            finish()
            return
        }
        page = intent.getIntExtra(KEY_PAGE, 0)
        loaderExtras = intent.getBundleExtra(KEY_EXTRAS)
        @Suppress("UNCHECKED_CAST")
        val loaderClass = intent.getSerializableExtra(KEY_LOADER) as? Class<out WallpaperCardLoader>
        // The loader is created through its no-argument constructor by reflection, and
        // Class.newInstance throws when the class has no such constructor.
        loader = loaderClass?.newInstance()

        viewPager = findViewById(R.id.wallpaper_view_pager)
        footerView = findViewById(R.id.wallpaper_footer_view)
        adapter = WallpaperDisplayAdapter(this, this)
        adapter.setCards(cards)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showFooter(position)
            }
        })
        footerView.followClickAction = Action1 { follow(it) }
        footerView.rewardClickAction = Action1 { reward(it) }
        footerView.shareClickAction = Action1 { share(it) }
        footerView.userClickAction = Action1 { card ->
            val siteId = card.postCard?.site?.site_id ?: card.videoCard?.author?.siteId?.toString()
            siteId?.let { startActivity(UserPagerActivity.newIntent(this, it, pageName, "")) }
        }
        if (cards.isEmpty()) {
            // postId is non-empty here, because the earlier check finished the activity in every
            // other case.
            loadPost(postId!!)
        } else {
            // ViewPager does not call onPageSelected for the first page, so the footer is set
            // here.
            showFooter(0)
        }
    }

    private fun loadPost(postId: String) {
        PostApi.getPostDetail(postId, object : JsonResponseHandler<BlogDetailResult>() {
            override fun lifecycle(): PageLifecycle? = this@WallpaperDisplayActivity

            override fun success(data: BlogDetailResult) {
                // The loaded post becomes the only card, marked as a post.
                cards.add(WallpaperCardModel().apply {
                    type = "post"
                    postCard = data.post
                    isPost = true
                })
                adapter.setCards(cards)
                showFooter(0)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                // After the base handler's reaction, a failure closes the page.
                finish()
            }
        })
    }

    private fun follow(card: WallpaperCardModel) {
        // Only post cards with a site can be followed; any other card returns at once.
        val site = card.postCard?.site ?: return
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivity(this, pageName)
            return
        }
        // The download button is disabled from the first tap onward.
        footerView.setFollowDownLoadClickAble(false)
        // When the user already follows the author, the download starts without a request.
        if (site.wallpaperLimit.isFollowing) {
            download(card, "follow")
            return
        }
        UserApi.followFromActivity(this, true, site.site_id, pageName) { model ->
            if (model != null) {
                // Both follow flags are set before the footer redraws the limit and the download
                // starts; a null result changes nothing.
                site.is_following = true
                site.wallpaperLimit.isFollowing = true
                footerView.applyWallpaperLimit(site.wallpaperLimit)
                download(card, "follow")
            }
        }
    }

    private fun reward(card: WallpaperCardModel) {
        val post = card.postCard ?: return
        footerView.setRewardDownLoadClickAble(false)
        // The == true test also treats a missing site or limit as not rewarded.
        if (post.site?.wallpaperLimit?.isReward == true) {
            download(card, "reward")
        } else {
            // The reward page tells this page when the reward is paid, and the download follows.
            EventObserverUtils.registerRewardObserver(this)
            IntentUtils.startRewardActivity(this, post, pageName)
        }
    }

    override fun dispatchChange(eventType: String, data: Any?) {
        // An event that arrives when the footer's card has no wallpaper limit is ignored, and the
        // observer stays registered.
        val card = footerView.getCardModel() ?: return
        val limit = card.postCard?.site?.wallpaperLimit ?: return
        if (eventType == EventObserverUtils.EVENT_REWARD_SUCCESS) {
            // The observer is unregistered first, so one reward gives one download.
            EventObserverUtils.unregisterRewardObserver()
            limit.isReward = true
            footerView.applyWallpaperLimit(limit)
            download(card, "reward")
        }
    }

    /**
     * The first image is used when the current item does not resolve; a resolved pair (2, 3), for
     * example, picks images[3] of the post.
     */
    private fun shownImage(post: PostCard) = post.images[adapter.resolvePosition(viewPager.currentItem)?.second ?: 0]

    // The shown image of the card is downloaded through the API and set as wallpaper.
    private fun download(card: WallpaperCardModel, type: String) {
        val post = card.postCard ?: return
        val image = shownImage(post)
        // The type, "follow" or "reward", becomes part of the download address.
        val url = WallpaperApi.buildDownloadUrl(post.post_id, image.img_id.toString(), type)
        WallpaperUtil.setWallpaper(this, url, post.site?.name ?: "", post.title, Action0 {
            ToastUtils.show("壁纸已成功保存到本地相册")
        })
    }

    // The app's share sheet; the picked platform gets the post's link with the shown picture.
    private fun share(card: WallpaperCardModel) {
        val post = card.postCard ?: return
        // The link is built from the screen's display metrics and the shown image.
        val url = WallpaperUtil.getDetailUrl(resources.displayMetrics, shownImage(post))
        mDialogFactory.showShareCommDialog(ShareDialogFragment.ShareDialogListener { info ->
            ShareUtils.shareWallpaper(this, post, url, info.shareBtnType)
            mDialogFactory.dismissShareDialog()
        }, post)
    }

    private fun showFooter(position: Int) {
        // A null target clears the footer's card; reaching the last card, such as index 9 of 10,
        // starts loadMore.
        val target = adapter.resolvePosition(position)
        footerView.setCardModel(this, target?.let { cards[it.first] })
        if (target != null && target.first == cards.size - 1) {
            loadMore()
        }
    }

    private fun loadMore() {
        // Paging runs only with a loader, extras and no request already in flight.
        val cardLoader = loader ?: return
        val extras = loaderExtras ?: return
        if (loading) return
        loading = true
        // On success, page advances even when the returned list is empty; the trailing lambda only
        // clears the flag.
        cardLoader.loadWallpaperCards(extras, page + 1, this, Action1 { list ->
            loading = false
            page++
            if (!list.isNullOrEmpty()) {
                cards.addAll(list)
                // After the append, the adapter gets the whole list again.
                adapter.setCards(cards)
            }
        }) { loading = false }
    }

    override fun firstLoad() {
    }

    companion object IntentFactory {
        private const val KEY_TARGET_ID = "target_id"
        private const val KEY_PAGE = "page"
        private const val KEY_EXTRAS = "loader_extras"
        private const val KEY_LOADER = "loader"

        /**
         * The cards go through a sticky event, under an id that only this intent carries.
         */
        @JvmStatic
        fun createIntent(activity: Activity, pageName: String, cards: ArrayList<WallpaperCardModel>, page: Int,
                         extras: Bundle?, loaderClass: Class<out WallpaperCardLoader>?): Intent {
            // System.nanoTime serves as the id; EventBus keeps one sticky event per class, so a
            // newer post replaces an older one that was never read.
            val targetId = System.nanoTime()
            EventBus.getDefault().postSticky(WallpaperDisplayTransferLargeDataEvent(targetId, cards))
            return Intent(activity, WallpaperDisplayActivity::class.java).apply {
                putExtra(KEY_PAGE_REFER, pageName)
                putExtra(KEY_TARGET_ID, targetId)
                putExtra(KEY_PAGE, page)
                extras?.let { putExtra(KEY_EXTRAS, it) }
                // The loader class is stored as a Serializable and read back with
                // getSerializableExtra in onCreate.
                loaderClass?.let { putExtra(KEY_LOADER, it) }
            }
        }

        /**
         * Opens one wallpaper by its id, as a link from a web page asks for it.
         */
        @JvmStatic
        fun createIntent(pageName: String, id: String, secondType: String?): Intent {
            // This intent uses the application context because no activity is passed; onCreate
            // then loads the post named by "id".
            return Intent(EvviDexApplication.instance(), WallpaperDisplayActivity::class.java).apply {
                putExtra(KEY_PAGE_REFER, pageName)
                putExtra("id", id)
                putExtra("second_type", secondType)
            }
        }
    }
}
