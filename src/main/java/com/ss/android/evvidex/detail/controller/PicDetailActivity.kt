/*
 * Receives its post list through a sticky EventBus event tagged with a nanoTime id, which
 * createIntent stores both in the event and in the intent. onCreate accepts the event only when
 * the ids match, then removes it. PicListPagerAdapter maps a flat page position to a post and
 * image pair through locateImage, and back through getGlobalImageIndex. Page changes rebind the
 * panel, and reaching the last page calls loadMore, which builds the loader class by name and
 * appends the next page of posts. Every panel action reads panel.post, so it acts on the post of
 * the image now shown.
 */
package com.ss.android.evvidex.detail.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.PicDetailTransferLargeDataEvent
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.PostFavoriteApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.detail.model.PicListPagerAdapter
import com.ss.android.evvidex.detail.view.PicDetailPanelView
import de.greenrobot.event.EventBus
import platform.util.action.Action0
import platform.util.action.Action1
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * Full-screen pictures of a list of posts, one image a page, opened at the tapped image. The posts
 * travel as a sticky PicDetailTransferLargeDataEvent, since a long list is too large for an
 * intent. With a loader class, the next page of posts is loaded when the last image is reached.
 * The panel at the bottom shows the post of the shown image and likes, collects, shares and
 * comments on it.
 */
class PicDetailActivity : BaseActivity() {

    private lateinit var pager: ViewPager
    private lateinit var adapter: PicListPagerAdapter
    private lateinit var panel: PicDetailPanelView
    private val posts = ArrayList<PostCard>()
    /**
     * The opener's page number of the given list. loadMore asks for pageNo + 1 and advances pageNo
     * only when that page returns posts.
     */
    private var pageNo = 0
    /**
     * loading blocks overlapping loads. noMore turns loadMore off for the rest of this page's life
     * once an empty page arrives.
     */
    private var loading = false
    private var noMore = false

    override fun getViewLayout(): Int = R.layout.activity_pic_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetId = intent.getLongExtra(KEY_TARGET_ID, -1L)
        val event = EventBus.getDefault().getStickyEvent(PicDetailTransferLargeDataEvent::class.java)
        // A missing event, or one posted for another intent, closes the page instead of showing
        // the wrong list. A newer postSticky of the same event class replaces the older event.
        if (event == null || event.targetId != targetId) {
            finish()
            return
        }
        // Removed once consumed. A later onCreate of this page therefore finds no event and
        // finishes.
        EventBus.getDefault().removeStickyEvent(event)
        posts.addAll(event.posts)
        pageNo = intent.getIntExtra(KEY_PAGE, 0)
        // At most two picture pages stay open; older ones are closed.
        AppUtils.clearRepeatPicDetails()

        pager = findViewById(R.id.pic_detail_vp_pager)!!
        adapter = PicListPagerAdapter(this, this)
        adapter.setImageClickAction(Action0 { finish() })
        adapter.setPosts(posts)
        pager.adapter = adapter
        // Set before the page listener is added, so the start page fires no onPageSelected.
        // showPanel is called by hand below for it.
        pager.currentItem = startIndex(intent.getStringExtra(KEY_IMAGE_ID))
        panel = findViewById(R.id.pic_detail_panel)!!
        setupPanel()
        showPanel(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPanel(position)
                // True only on the last page: with a count of 5, reaching position 4 asks for
                // more.
                if (position >= adapter.getCount() - 1) {
                    loadMore()
                }
            }
        })
        findViewById<android.view.View>(R.id.pic_detail_iv_back)!!.setOnClickListener { finish() }
    }

    override fun firstLoad() {
    }

    /** Binds the panel to the post of the image on page position. */
    private fun showPanel(position: Int) {
        // locateImage gives null for a position it cannot map, and the panel then keeps showing
        // its last post.
        val (cardIndex, imageIndex) = adapter.locateImage(position) ?: return
        panel.bind(this, posts[cardIndex], AccountManager.getUserId())
        panel.updateTitleWithIndex(imageIndex)
    }

    /** Guests are sent to login and true is returned. */
    private fun needsLogin(): Boolean {
        if (AccountManager.isLogin()) return false
        IntentUtils.startLoginStartActivity(this, pageName)
        return true
    }

    private fun setupPanel() {
        panel.likeAction = Action0 {
            val post = panel.post ?: return@Action0
            if (needsLogin()) return@Action0
            // The opposite of the current is_favorite is sent. The post changes only on success,
            // when the server's favoriteCount replaces the local count. A failure changes nothing.
            val like = !post.is_favorite
            PostFavoriteApi.setFavorite(this, this, like, post.post_id, { model ->
                post.is_favorite = like
                post.favorites = model.favoriteCount
                // The post object is updated either way, but the panel is redrawn only if the user
                // is still on that post when the reply comes.
                if (panel.post == post) panel.updateLike(like, post.favorites)
            }, { })
        }
        panel.collectAction = Action0 {
            val post = panel.post ?: return@Action0
            if (needsLogin()) return@Action0
            // Follows the same pattern as the like: the opposite state is sent, and the post and
            // panel change only on success.
            val collect = !post.isCollected
            val handler = object : SimpleJsonResponseHandler() {
                override fun success() {
                    post.isCollected = collect
                    if (panel.post == post) panel.updateCollect(collect)
                }

                override fun lifecycle(): PageLifecycle? = this@PicDetailActivity
            }
            if (collect) CollectHttpApi.collectPost(post.post_id, handler) else CollectHttpApi.deletePostCollect(post.post_id, handler)
        }
        panel.commentAction = Action0 {
            val post = panel.post ?: return@Action0
            IntentUtils.startBlogDetailActivity(this, post.post_id, post, pageName, true, false)
        }
        panel.shareAction = Action0 {
            val post = panel.post ?: return@Action0
            mDialogFactory.showShareCommDialog(ShareDialogFragment.ShareDialogListener { info ->
                ShareUtils.shareBlog(this, this, post, info.shareBtnType)
                mDialogFactory.dismissShareDialog()
            }, post)
        }
        // The next group is the first image of the post after the shown one.
        panel.nextGroupAction = Action0 {
            // From any image of one post the pager jumps to the first image of the next post. On
            // the last post nothing happens.
            val (cardIndex, _) = adapter.locateImage(pager.currentItem) ?: return@Action0
            if (cardIndex + 1 < posts.size) {
                pager.currentItem = adapter.getGlobalImageIndex(cardIndex + 1, 0)
            }
        }
    }

    /** Page of the image with the given id; the first page when no image has it. */
    private fun startIndex(imageId: String?): Int {
        if (imageId.isNullOrEmpty()) return 0
        // img_id is compared as a string, and the first matching image wins. A post without images
        // yields -1 and is skipped. The return inside the inline lambda leaves startIndex itself.
        posts.forEachIndexed { cardIndex, card ->
            val imageIndex = card.images?.indexOfFirst { it.img_id.toString() == imageId } ?: -1
            if (imageIndex >= 0) return adapter.getGlobalImageIndex(cardIndex, imageIndex)
        }
        return 0
    }

    private fun loadMore() {
        if (loading || noMore) return
        // Without a loader name in the intent the list is fixed, and reaching the last page loads
        // nothing.
        val loaderName = intent.getStringExtra(KEY_LOADER) ?: return
        // A class that cannot be found or built, or is not a PostCardLoader, ends this call
        // without loading. newInstance needs a no-argument constructor.
        val loader = try {
            Class.forName(loaderName).newInstance() as? PostCardLoader
        } catch (e: Exception) {
            null
        } ?: return
        loading = true
        // A missing extra bundle becomes an empty one. For a page opened with page 2, the first
        // load asks for page 3.
        loader.loadPostCards(intent.getBundleExtra(KEY_EXTRA) ?: Bundle(), pageNo + 1, this,
            Action1 { list ->
                loading = false
                // An empty or null page sets noMore. A failure only clears loading, so the next
                // arrival at the last page tries again.
                if (list.isNullOrEmpty()) {
                    noMore = true
                } else {
                    pageNo++
                    posts.addAll(list)
                    adapter.setPosts(posts)
                }
            }, Action0 { loading = false })
    }

    companion object IntentFactory {
        private const val KEY_TARGET_ID = "target_id"
        private const val KEY_IMAGE_ID = "image_id"
        private const val KEY_PAGE = "page"
        private const val KEY_EXTRA = "extra"
        private const val KEY_LOADER = "loader"
        private const val KEY_TAG_ID = "tag_id"

        /**
         * posts are the posts whose images are paged; imageId picks the first image shown. page,
         * extra and loaderClass (a PostCardLoader) let the page load the posts that follow.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(activity: Activity, pageName: String, imageId: String, posts: List<PostCard>,
                         page: Int = 0, extra: Bundle? = null, loaderClass: Class<*>? = null): Intent {
            // Tags this hand-off, so the opened page can tell its own event from an older or newer
            // one.
            val targetId = System.nanoTime()
            // A copy of the list is posted, so later additions to or removals from the caller's
            // list do not reach the page.
            EventBus.getDefault().postSticky(PicDetailTransferLargeDataEvent(targetId, ArrayList(posts)))
            return Intent(activity, PicDetailActivity::class.java).apply {
                putExtra("referer", pageName)
                putExtra(KEY_TARGET_ID, targetId)
                putExtra(KEY_IMAGE_ID, imageId)
                putExtra(KEY_PAGE, page)
                extra?.let { putExtra(KEY_EXTRA, it) }
                loaderClass?.let { putExtra(KEY_LOADER, it.name) }
            }
        }

        @JvmStatic
        fun createIntentWithTag(activity: Activity, pageName: String, imageId: String, posts: List<PostCard>,
                                tagId: String?, page: Int, extra: Bundle?, loaderClass: Class<*>?): Intent =
            createIntent(activity, pageName, imageId, posts, page, extra, loaderClass).putExtra(KEY_TAG_ID, tagId)

        @JvmStatic
        @JvmOverloads
        fun newIntent(activity: Activity, pageName: String, imageId: String, posts: List<PostCard>,
                      page: Int = 0, extra: Bundle? = null, loaderClass: Class<*>? = null): Intent =
            createIntent(activity, pageName, imageId, posts, page, extra, loaderClass)
    }
}
