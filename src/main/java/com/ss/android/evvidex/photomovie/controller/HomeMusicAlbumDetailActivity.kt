/*
 * Opens the album detail screen in one of two ways and shows it in a pager fragment inside the
 * single fragment container. When opened from a push, it fetches the post by id. Otherwise it uses
 * a card passed in the intent. The two intent builders write the extras that handleIntent reads
 * back: the from_push flag sends control through loadPost and replacePagerFragment, and otherwise
 * the serialized card goes straight to ensurePagerFragment. onNewIntent sets fromNewIntent before
 * handling, so a card that arrives later replaces the current fragment. Missing or unusable input
 * ends the screen through finish or onBackPressed.
 */
package com.ss.android.evvidex.photomovie.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.bdtracker.PostApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.BlogDetailResult

import platform.http.PageLifecycle
import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

/**
 * 首页胶卷影集详情
 */
class HomeMusicAlbumDetailActivity : BaseMusicAlbumPagerActivity() {

    companion object {
        var postCardKey = "post_card"
            private set

        /**
         * Push entry point: only the post id travels, so the activity must fetch the post itself,
         * and the intent is bound to the application context because no activity is supplied.
         */
        @JvmStatic
        fun buildIntent(pageRefer: String, postId: String, fromPush: Boolean): Intent {
            return Intent().putExtras(Bundle().apply {
                putString("referer", pageRefer)
                putString("post_id", postId)
                putBoolean("from_push", fromPush)
            }).setClass(EvviDexApplication.instance().getApplicationContext(), HomeMusicAlbumDetailActivity::class.java)
        }

        /**
         * Card entry point: the whole PostCard is serialized into the extras, so no request is
         * made, and show_comment is carried through to showComment.
         */
        fun buildIntent(activity: Activity, pageRefer: String, postCard: PostCard, showComment: Boolean = false): Intent {
            val reIntent = Intent()
            val bundle = Bundle()
            bundle.putString("referer", pageRefer)
            bundle.putSerializable(postCardKey, postCard)
            bundle.putBoolean("show_comment", showComment)
            reIntent.putExtras(bundle)
            reIntent.setClass(activity, HomeMusicAlbumDetailActivity::class.java)
            return reIntent

        }
    }

    /**
     * Set at the end of handleIntent; the push builder never writes show_comment, so push opens
     * leave this false.
     */
    var showComment = false

    /**
     * Once set by onNewIntent it stays true for the life of this activity.
     */
    private var fromNewIntent = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Must be set before handleIntent so that ensurePagerFragment sees it for this card.
        fromNewIntent = true
        handleIntent(intent)
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    private fun handleIntent(intent: Intent?) {
        // Without extras neither entry point built this intent, so there is nothing to show.
        if (intent == null || intent.extras == null) {
            finish()
            return
        }

        // Intents from the card builder lack from_push and default to the card path.
        if (intent.extras!!.getBoolean("from_push", false)) {
            val postId = intent.extras!!.getString("post_id")
            // An empty id cannot be fetched, so the screen is left before any request is sent.
            if (postId.isNullOrEmpty()) {
                onBackPressed()
                return
            }
            loadPost(postId)
        } else {
            // The nullable cast lets a missing card reach the checks below instead of throwing.
            val postCard = intent.extras!!.getSerializable(postCardKey) as PostCard?
            if (postCard == null || postCard!!.musicModel == null || postCard!!.musicModel!!.musicId == null) {
                finish()
                return
            }

            // A music id of 0 is rejected like a missing one: a card whose musicModel.musicId is 0
            // closes the screen with no fragment placed.
            if (postCard!!.musicModel!!.musicId == 0) {
                finish()
                return
            }
            firstLoad()
            ensurePagerFragment(postCard)
        }
        // Read after either path; on the push path the fragment is only placed later, when the
        // request succeeds.
        showComment = intent.extras!!.getBoolean("show_comment", false)
    }

    private fun loadPost(postId: String) {
        PostApi.getPostDetail(postId, object : JsonResponseHandler<BlogDetailResult>() {
            override fun success(blogYWrapBean: BlogDetailResult) {
                handleResult(blogYWrapBean)
            }

            // Hands this activity to the handler as the page lifecycle it is tied to.
            override fun lifecycle(): PageLifecycle? {
                return this@HomeMusicAlbumDetailActivity
            }

            private fun handleResult(data: BlogDetailResult) {
                // A post without music cannot fill the pager, so a toast is shown and the screen
                // closes.
                if (data.post.musicModel != null) {
                    replacePagerFragment(data.post)
                } else {
                    HttpToastUtils.show("音乐不见了，看看其他的吧")
                    onBackPressed()
                }
            }

            override fun failed(r: FailedResult) {
                // super.failed runs the handler's default failure handling before the screen is
                // closed.
                super.failed(r)
                onBackPressed()
            }
        })
    }

    private fun ensurePagerFragment(card: PostCard) {
        val fm = supportFragmentManager
        var fragment = fm.findFragmentById(R.id.fragment_container)
        val pageRefer = pageRefer
        // An existing pager fragment, such as one restored after recreation, is kept with its own
        // arguments unless a new intent brought a card. The card is used only when a new fragment is built.
        if (fragment !is HomeMusicAlbumDetailPagerFragment || fromNewIntent) {
            fragment = HomeMusicAlbumDetailPagerFragment.create(pageRefer, card)
        }
        // Replace runs even when the existing fragment is kept; commitAllowingStateLoss lets this
        // run after state was saved, at the cost of losing the change if the activity is then
        // recreated.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
    }

    /**
     * Push path only: it always builds a new fragment from the freshly fetched post, with no check
     * of what the container holds.
     */
    private fun replacePagerFragment(card: PostCard) {
        val fm = supportFragmentManager
        val pageRefer = pageRefer
        val fragment = HomeMusicAlbumDetailPagerFragment.create(pageRefer, card)
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
    }

    override fun firstLoad() {

    }
}
