/*
 * Shows a paged, pull-to-refresh list of favorites fetched with UserMessageApi.getFavorites, and
 * opens the post, video or user behind a tapped row. onCreate binds views, wires the adapter
 * callbacks, then firstLoad starts the first page and an achievement check side by side.
 * loadLatest and loadMore share the loading flag and the pager cursor; handleResult, reached from
 * each request's end callback, clears the flag and picks the empty-state view. The achievement
 * reply either shows a share dialog or schedules a delayed message through the WeakHandler, which
 * handleMsg turns into a score-dialog request. When the screen finishes, onDestroy clears the
 * achievement share image cache on an IO thread.
 */
package com.ss.android.evvidex.dynamic.controller

import android.os.Bundle
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.AchievementShareImage
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.UserMessageApi
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.ShareAchievementFragment
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScoreUtil
import com.ss.android.evvidex.common.util.glide.StorageUtils
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.dynamic.model.FavoriteAdapter
import com.ss.android.evvidex.dynamic.model.FavoriteModel
import com.ss.android.evvidex.dynamic.model.FavoriteResultModel
import com.ss.android.evvidex.dynamic.view.FavoriteViewHolder
import com.ss.android.evvidex.feed.model.AchievementResultModel
import com.ss.android.evvidex.feed.model.ScoreResultModel
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

@PageName("page_msg_like")
class FavoritesActivity : BaseSwipeActivity(), WeakHandler.IHandler {
    private lateinit var navigationView: SimpleNavigationView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var handler: WeakHandler
    private lateinit var adapter: FavoriteAdapter

    /**
     * Set true in begin of either favorites request and cleared only in handleResult, so
     * loadLatest and loadMore refuse to start while one is in flight.
     */
    private var loading = false
    /**
     * The only message code handleMsg reacts to; it is posted solely by scheduleScoreCheck.
     */
    private val scoreMessageWhat = 1
    /**
     * Cursor for loadMore; loadLatest always requests with a fresh Pager.newPager() and only on
     * success resets this one from the reply.
     */
    private val pager = Pager()

    private fun bindViews() {
        navigationView = findViewById(R.id.navigation)

        refreshLayout = findViewById(R.id.srl)
        // The refresh spinner travels from 0 to the fresh_end_height dimension in pixels.
        refreshLayout.setProgressViewOffset(false, 0, refreshLayout.context.resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
        refreshLayout.setColorSchemeResources(R.color.theme_1)

        recyclerView = findViewById(R.id.rv)
    }

    override fun getViewLayout(): Int = R.layout.activity_favorites

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before firstLoad, because the achievement callbacks can reach
        // scheduleScoreCheck, which posts on it.
        handler = WeakHandler(this)

        // Views are bound first because setupListeners dereferences the lateinit fields.
        bindViews()

        setupListeners()
        firstLoad()
    }

    /**
     * Both requests start at once; neither waits for the other.
     */
    override fun firstLoad() {
        loadLatest()
        loadAchievement()
    }

    fun scheduleScoreCheck() {
        val info = AccountRedDotInfo.getInstance()
        // && binds tighter than ||, so testing mode alone schedules the check; otherwise a
        // favoriteTotal of 0 blocks it even when ScoreUtil.showScore() is true.
        if (info.favoriteTotal > 0 && ScoreUtil.showScore()
                || TestingEnvManager.isTestingEnvEnable()) {
            // The score request fires 2500 ms later via handleMsg; the WeakHandler holds the
            // activity weakly while the delay runs.
            handler.sendEmptyMessageDelayed(scoreMessageWhat, 2500)
        }
    }

    private fun setupListeners() {
        navigationView.setLeftOnClickListener(View.OnClickListener { onBackPressed() })
        refreshLayout.setOnRefreshListener { this.loadLatest() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FavoriteAdapter(this)
        adapter.addLoadMoreView(LoadMoreView(this))
        adapter.loadMoreAction = object : Action1<String> {
            override fun action(`object`: String) {
                // Ignores load-more triggers while the list is empty, so no paging starts before
                // the first page has filled the adapter.
                if (adapter.items.size == 0) {
                    return
                }
                loadMore()
            }
        }
        adapter.itemClickAction = object : Action1<BaseViewHolder<FavoriteModel>> {
            override fun action(holder: BaseViewHolder<FavoriteModel>) {
                val item = holder.item
                if (item != null) {
                    val feedCard = item.feedCard
                    val postCard = feedCard?.postCard
                    // A post card wins over a video card; when both are null the tap does nothing.
                    if (postCard != null) {
                        IntentUtils.startBlogDetailActivity(this@FavoritesActivity, postCard.post_id, postCard, pageName)
                    } else {
                        val videoCard = feedCard?.videoCard
                        if (videoCard != null) {
                            if(videoCard.isNewFilm) {
                                // Collects every new-film item in list order to pass as the
                                // swipeable flow; the filter already required a non-null feedCard,
                                // so the !! below cannot throw.
                                val filmList = adapter.items.filter{ it.feedCard?.videoCard?.isNewFilm == true }
                                    .map{ it.feedCard!! }
                                startActivity(BeatVideoFlowActivity.IntentFactory.createIntentForVideo(pageName, videoCard, filmList))
                            } else {
                                // Starts the detail screen at position 0L with both flags false.
                                val i = VideoDetailActivity.createIntent(this@FavoritesActivity, videoCard.vid, videoCard.ttVideoId, videoCard, 0L, false, false)
                                i.setClass(EvviDexApplication.instance(), VideoDetailActivity::class.java)
                                startActivity(i)
                            }
                        }
                    }
                }
            }
        }
        adapter.setAvatarClickAction(object : Action1<FavoriteViewHolder> {
            override fun action(holder: FavoriteViewHolder) {
                val item = holder.item
                if (item != null) {
                    val user = item.user
                    if (user != null) {
                        // The user page is opened by siteId converted to a string.
                        IntentUtils.startUserPageActivity(this@FavoritesActivity, user.siteId.toString(), pageName)
                    }
                }
            }
        })
        recyclerView.adapter = adapter

        // Hands the loading view to the base class, which the showNoContent, showNoConnect,
        // showError and loadingFinished calls in handleResult act on.
        setLoadView(findViewByIdCompat(R.id.loading_view))
    }

    private fun loadLatest() {
        if (loading) {
            return
        }
        UserMessageApi.getFavorites(Pager.newPager(), object : UserMessageApi.FavoriteResultHandler<FavoriteResultModel>() {
            override fun success(model: FavoriteResultModel) {
                // Stores the reply's beforeTimestamp as the cursor the next loadMore sends.
                pager.reset(model.beforeTimestamp)

                // showShareDialog takes images[0] and casts it, so any throw is logged here and
                // the list is still filled below.
                try {
                    if (model.favoriteList.size > 0) {
                        showShareDialog(model.favoriteList[0], false)
                    }
                } catch (e: Throwable) {
                    LogcatUtils.logException(e)
                }

                // Replaces the whole list, unlike loadMore, which appends.
                adapter.setItems(model.favoriteList)
                adapter.notifyDataSetChanged()
                // A false more flag puts the footer into its no-more-data state, so further
                // load-more triggers stop.
                adapter.setNoMoreData(!model.more)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@FavoritesActivity
            }

            override fun begin() {
                loading = true
            }

            // Each request ends in handleResult, which is where loading is cleared and the refresh
            // spinner stopped.
            override fun end(r: IResult) {
                handleResult(r)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                // Keeps the base failure handling, then flags the adapter's error state.
                adapter.setError(true)
            }
        })
    }


    private fun loadMore() {
        if (loading) {
            return
        }
        UserMessageApi.getFavorites(pager, object : UserMessageApi.FavoriteResultHandler<FavoriteResultModel>() {
            override fun success(model: FavoriteResultModel) {
                // Advances the cursor to this page's beforeTimestamp, so the next call continues
                // after it.
                pager.next(model.beforeTimestamp)

                try {
                    if (model.favoriteList.size > 0) {
                        // true here tells the dialog to use the share-all mode, where loadLatest
                        // passes false.
                        showShareDialog(model.favoriteList[0], true)
                    }
                } catch (e: Throwable) {
                    LogcatUtils.logException(e)
                }

                adapter.addItems(model.favoriteList)
                adapter.notifyDataSetChanged()
                adapter.setNoMoreData(!model.more)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@FavoritesActivity
            }

            override fun begin() {
                loading = true
            }

            override fun end(r: IResult) {
                handleResult(r)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                adapter.setError(true)
            }
        })
    }

    /**
     * Chooses the screen state from the result only when no rows exist: type 0 leads to
     * showNoContent, type 2 to showNoConnect and any other type to showError; with rows present it
     * calls loadingFinished.
     */
    fun handleResult(r: IResult) {
        loading = false

        if (adapter.items.size == 0) {
            if (r.type() == 0) {
                showNoContent()
            } else if (r.type() == 2) {
                showNoConnect()
            } else {
                showError()
            }
        } else {
            loadingFinished()
        }

        // Stops the pull-to-refresh spinner in every case, success or failure.
        refreshLayout.isRefreshing = false
    }

    override fun handleMsg(msg: Message?) {
        // A null message yields a null what, which matches no branch.
        when (msg?.what) {
            scoreMessageWhat ->
                fetchScoreDialog()
        }
    }

    private fun fetchScoreDialog() {
        ApiRequests.getScore(object : JsonResponseHandler<ScoreResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@FavoritesActivity
            }

            override fun success(model: ScoreResultModel) {
                // Testing mode shows the score dialog even when the server status is false.
                if (model.status || TestingEnvManager.isTestingEnvEnable()) {
                    mDialogFactory.showScoreDialog(pageName)
                }

            }

            override fun failed(r: FailedResult) {
                // Marks the failure as handled, so no score dialog is shown and the failure goes
                // unreported.
                r.setIsHandled(true)
            }
        })
    }

    private fun loadAchievement() {
        // The new achievement is checked first: when its status is true the method returns whether
        // or not it has a post, so the total achievement and the score check are skipped. Only
        // when neither model has a true status does scheduleScoreCheck run.
        ApiRequests.shareAchievement(object : JsonResponseHandler<AchievementResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@FavoritesActivity
            }

            override fun success(model: AchievementResultModel) {
                val newModel = model.newModel
                if (newModel != null) {
                    if (newModel.status) {
                        val post = newModel.post
                        if (post != null) {
                            // The first image of the post becomes the dialog picture; its user_id,
                            // the size "l" and img_id fill the image_url format, which is then
                            // joined to API_IMAGE_SERVER_URL.
                            val image = post.images[0] as ImageEntity
                            val imgUrl = getString(R.string.image_url, image.user_id, "l", image.img_id)
                            // For a new achievement the count comes from post.favorites and the
                            // share-all flag is true.
                            mDialogFactory.showAchievementShareDialog(post.title, Urls.API_IMAGE_SERVER_URL + imgUrl, post.favorites, true, post.post_id, post.author_id, object : ShareAchievementFragment.ShareAchievementListener {
                                override fun onShareItemClick(path: String, shareType: String) {
                                    mDialogFactory.dismissShareAchievementDialog()
                                    // The dialog is closed before sharing, and the share is tagged
                                    // "achievement".
                                    ShareUtils.shareLocalPhoto(this@FavoritesActivity, post.post_id, path, post.author_id, post.shares, shareType, "achievement")
                                }
                            })
                            return
                        }
                        return
                    }
                }
                val totalModel = model.totalModel
                if (totalModel != null) {
                    if (totalModel.status) {
                        val post = totalModel.post
                        if (post != null) {
                            val image = post.images[0] as ImageEntity
                            val imgUrl = getString(R.string.image_url, image.user_id, "l", image.img_id)
                            // For a total achievement the count comes from totalModel.favorites,
                            // not from the post, and the share-all flag is false.
                            mDialogFactory.showAchievementShareDialog(post.title, Urls.API_IMAGE_SERVER_URL + imgUrl, totalModel.favorites, false, post.post_id, post.author_id, object : ShareAchievementFragment.ShareAchievementListener {
                                override fun onShareItemClick(path: String, shareType: String) {
                                    mDialogFactory.dismissShareAchievementDialog()
                                    ShareUtils.shareLocalPhoto(this@FavoritesActivity, post.post_id, path, post.author_id, post.shares, shareType, "achievement")
                                }
                            })
                            return
                        }
                        return
                    }
                }
                scheduleScoreCheck()
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
                // A failed achievement request still schedules the score check, the same as a
                // reply with no achievement to show.
                scheduleScoreCheck()
            }
        })
    }

    private fun showShareDialog(model: FavoriteModel, shareAll:Boolean) {
        // Runs only in testing mode, and only when the first favorite carries a post card; video
        // cards never open this dialog.
        if (TestingEnvManager.isTestingEnvEnable()) {
            val feedCard = model.feedCard
            if (feedCard != null) {
                val post = feedCard.postCard
                if (post != null) {
                    val image = post.images[0] as ImageEntity
                    val imgUrl = getString(R.string.image_url, image.user_id, "l", image.img_id)
                    mDialogFactory.showAchievementShareDialog(post.title, Urls.API_IMAGE_SERVER_URL + imgUrl, post.favorites, shareAll, post.post_id, post.author_id, object : ShareAchievementFragment.ShareAchievementListener {
                        override fun onShareItemClick(path: String, shareType: String) {
                            mDialogFactory.dismissShareAchievementDialog()
                            ShareUtils.shareLocalPhoto(this@FavoritesActivity, post.post_id, path, post.author_id, post.shares, shareType, "achievement")
                        }
                    })
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Replaces the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when the activity is truly finishing, so a recreation such as a rotation keeps the
        // cached share images.
        if (isFinishing) {
            // The deletion runs on the IO scheduler; its empty result is observed on the main
            // thread and ignored, and errors are only logged.
            Observable.just(AchievementShareImage.cacheDirName)
                .map(ClearShareCacheAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreVoidAction, LogErrorAction)
        }
    }

    /**
     * Returns null because Void has no instances, yet map must produce a value to pass downstream.
     */
    private object ClearShareCacheAction : Func1<String, Void?> {
        override fun call(cacheDirName: String): Void? {
            val decodeFile = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), AchievementShareImage.cacheDirName)
            FileUtil.deleteFolderFile(decodeFile.path, false)
            return null
        }
    }

    /**
     * subscribe needs an onNext action even though the mapped value carries nothing.
     */
    private object IgnoreVoidAction : rx.functions.Action1<Void?> {
        override fun call(value: Void?) {
            // ignore
        }
    }

    private object LogErrorAction : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            LogcatUtils.logException(throwable)
        }
    }
}
