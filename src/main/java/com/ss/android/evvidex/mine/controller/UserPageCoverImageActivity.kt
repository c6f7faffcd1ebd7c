/*
 * Previews a post card's images as a candidate user page cover and lets the user confirm it.
 * createIntent packs the card and an optional local screenshot path into extras, and onCreate
 * reads them back with the same keys before bindData fills the site header and the cycling image
 * pager. When a screenshot path is present, the screenshot view is sized to sit below the pager
 * and is loaded through Glide, cropped from the top. Confirming sends the card's site and post ids
 * to UserApi.updateUserCover, and only a success callback returns RESULT_OK and closes the page.
 * Pager auto-scroll follows onResume and onPause.
 */
package com.ss.android.evvidex.mine.controller

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.signature.ObjectKey
import com.bytedance.bdtracker.UserApi
import com.ss.android.glide.GlideRequest
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import jp.wasabeef.glide.transformations.CropTransformation
import com.ss.android.evvidex.common.view.cycleview.UserPagerCycleViewPager
import platform.android.extension.fillStatusBarColor
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.MiuiUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler

@PageName("page_film_bgm_film")
class UserPageCoverImageActivity : BaseSwipeActivity() {
    lateinit var viewPager: UserPagerCycleViewPager
    lateinit var backView: TextView
    lateinit var confirmButton: Button
    lateinit var userAvatar: ImageView
    lateinit var userName: TextView
    lateinit var userDesc: TextView
    private lateinit var screenShotView: ImageView
    lateinit var postCard: PostCard
    /**
     * Stays null when the launching intent carried no screenshot, which hides the screenshot view
     * in bindData.
     */
    private var screenShotPath: String? = null

    /**
     * Must run before bindData, because every view property here is lateinit and bindData reads
     * them.
     */
    private fun bindViews() {
        this.viewPager = this.findViewById<UserPagerCycleViewPager>(R.id.user_pager_cycle_viewpager)
        this.backView = this.findViewById<TextView>(R.id.tv_back)
        this.confirmButton = this.findViewById<Button>(R.id.bt_confirm)
        this.userAvatar = this.findViewById<ImageView>(R.id.user_avatar)
        this.userName = this.findViewById<TextView>(R.id.user_name)
        this.userDesc = this.findViewById<TextView>(R.id.user_desc)
        this.screenShotView = this.findViewById<ImageView>(R.id.iv_screen_shot)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindViews()
        // postCard is only initialized on this branch; without the extra the page finishes without
        // binding anything.
        if (intent.hasExtra(extraPostCardKey)) {
            postCard = intent.getSerializableExtra(extraPostCardKey) as PostCard
            // Null when createIntent skipped a null or blank path.
            screenShotPath = intent.getStringExtra(screenShotPathKey)
            bindData()
        } else {
            finish()
        }
    }


    private fun bindData() {
        postCard.let { card ->
            card.site?.let {
                ImageLoaderUtils.displayImage(this, it.icon, userAvatar)
                userName.text = it.name
                userDesc.text = it.description
            }

            run {
                // Each URL is the API image server prefix plus the image_url string resource
                // formatted with the image's user_id, the literal "f" and its img_id, kept in card
                // order.
                var urls: MutableList<String> = mutableListOf()
                card.images.map {
                    urls.add("${Urls.API_IMAGE_SERVER_URL}${resources.getString(R.string.image_url, it.user_id, "f", it.img_id)}")
                }
                viewPager.setDatasource(this, urls)
                // Scrolling is also resumed in onResume and paused in onPause, so it runs only
                // while the page is in the foreground.
                viewPager.resumeScroll()
            }


            var isHorizontal = false

            backView.noDoubleClick {
                finish()
            }


            confirmButton.noDoubleClick {
                sendCoverConfirm(postCard)
            }

            //截屏照片
            if (!screenShotPath.isNullOrBlank()) {//取照片
                screenShotView.setVisible(true)

                // Only a single image that is wider than tall counts as horizontal, so any
                // multi-image card gets the portrait height.
                if (card.images.size == 1 && card.images[0].width > card.images[0].height) {
                    isHorizontal = true
                }

                val layoutParams = viewPager.layoutParams
                // Multiplying before dividing keeps integer precision, so a 1080 px wide screen
                // gives 720 px for horizontal and 1620 px for portrait.
                var viewPagerHeight: Int = if (isHorizontal) {
                    ScreenUtil.getScreen_width() * 2 / 3
                } else {
                    ScreenUtil.getScreen_width() * 3 / 2
                }

                layoutParams.height = viewPagerHeight
                viewPager.layoutParams = layoutParams


                val screenShotLayoutParams = screenShotView.layoutParams
                val appResources = EvviDexApplication.instance().resources
                val screenShotWidth = ScreenUtil.getScreen_width()
                val screenShotHeight: Int

                // A top margin is only applied when the params support margins; otherwise the
                // screenshot takes the full screen height.
                if (screenShotLayoutParams is ViewGroup.MarginLayoutParams) {
                    // The navigation bar height is subtracted only when MiuiUtils reports
                    // full-screen mode as open; otherwise it counts as 0.
                    val navigationBarHeight = if (MiuiUtils.isFullScreenOpen(this)) {
                        ScreenUtil.getNavigationBarHeightIfShow(this)
                    } else {
                        0
                    }
                    // The float dimensions are summed before truncation, so a 1620 px pager, a 60
                    // px translation and a 20 px margin give 1580, and the screenshot height
                    // becomes screen height minus 1580.
                    val topMargin = (viewPagerHeight - appResources.getDimension(R.dimen.user_pager_avatar_top_trans) + appResources.getDimension(R.dimen.user_pager_avatar_top_margin)).toInt() - navigationBarHeight
                    screenShotLayoutParams.topMargin = topMargin
                    screenShotHeight = ScreenUtil.getScreen_Height() - topMargin
                } else {
                    screenShotHeight = ScreenUtil.getScreen_Height()
                }

                screenShotLayoutParams.width = screenShotWidth
                screenShotLayoutParams.height = screenShotHeight


                //使用glide进行组合处理
                val glideRequests: GlideRequests? = ImageLoaderUtils.genGlideRequests(this, screenShotView.context)
                val glideRequest: GlideRequest<Drawable>? = glideRequests?.asDrawable()
                // Loads the file path as a file URI and shows the sezhi_3 color while it loads; if
                // no GlideRequests is produced, the chain is null and nothing is loaded.
                var glideRequestBean: GlideRequest<Drawable>? = glideRequest?.load("file://" + screenShotPath)
                        ?.placeholder(ColorDrawable(appResources.getColor(R.color.sezhi_3)))

                ImageLoaderUtils.addLogListener(glideRequestBean)

                // Using the file's last-modified time as the cache signature makes a file
                // rewritten at the same path load again instead of coming from Glide's cache;
                // times that are not positive add no signature.
                var nowTimeStamp = FileUtil.getLastModified(screenShotPath)
                if (nowTimeStamp > 0 && glideRequestBean != null) {
                    glideRequestBean.signature(ObjectKey(nowTimeStamp))
                }


                if (glideRequestBean != null) {
                    // CropTransformation scales the image to cover the computed width and height
                    // and keeps its top edge, so the screenshot aligns under the pager.
                    glideRequestBean.transform(CropTransformation(screenShotWidth, screenShotHeight, CropTransformation.CropType.TOP))
                }

                if (glideRequestBean != null) {
                    glideRequestBean.into(screenShotView)
                }

            } else {
                screenShotView.setVisible(false)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        viewPager.resumeScroll()
    }

    override fun onPause() {
        super.onPause()
        // Stops auto-scroll while the page is not in the foreground.
        viewPager.pauseScroll()
    }


    private fun sendCoverConfirm(card: PostCard) {

        // Only success is overridden, so on any other outcome the page stays open and no result is
        // set.
        UserApi.updateUserCover(card.getSiteId(), card.getPost_id(), object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                // Hands this activity to the handler as the PageLifecycle of the request.
                return this@UserPageCoverImageActivity
            }

            override fun success() {

                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
                // Called right after finish so the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_right)
            }
        })


    }

    override fun getViewLayout(): Int {
        return R.layout.activity_user_page_cover_image
    }

    /**
     * Left empty because all loading happens in onCreate from the intent extras.
     */
    override fun firstLoad() {

    }

    override fun setStatusBar() {
        // From API 23 the status bar is made transparent and a translucent view is added with the
        // values 0, 255, 255, 255; older versions use the fragment-style translucent helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, false)
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255)
        } else {
            ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        }
    }

    companion object IntentFactory {
        /**
         * These keys must match between createIntent and onCreate, or the page finishes
         * immediately for lack of the post card extra.
         */
        private var extraPostCardKey = "post_card"
        private var screenShotPathKey = "screen_shot_path"

        @JvmStatic
        fun createIntent(pageRefer: PageRefer, postCard: PostCard, screenShotPath: String?): Intent {
            val intent = Intent()
            val bundle = pageRefer.newBundle()

            bundle.putSerializable(extraPostCardKey, postCard)

            // A null or blank path is left out, which makes the opened page hide the screenshot
            // view.
            if (!screenShotPath.isNullOrBlank()) {
                bundle.putString(screenShotPathKey, screenShotPath)
            }

            intent.putExtras(bundle)

            intent.putExtras(bundle)
            intent.setClass(pageRefer.getActivityContext(), UserPageCoverImageActivity::class.java)
            return intent
        }
    }


}
