/*
 * Builds a share card that shows a rounded-top image of a work, its title, an achievement line
 * with a highlighted count and the current user's name. The constructor inflates the layout, then
 * binds child views, then wires clicks to callbacks that callers assign later. bindWorkpiece
 * starts the image load through loadWorkpieceImage, and the Glide listener updates the loading and
 * error views and the two state flags. The flags `loading` and `loadingSuccess` are shared by the
 * loader, its listener and the public getters and setters. Together they let only one load run at
 * a time and stop any reload after a success, while a failed load can be retried by tapping the
 * image.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ss.android.glide.GlideApp
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.ss.android.evvidex.common.view.SquareImageView

import platform.android.extension.findViewByIdCompat
import platform.util.action.Action0
import platform.util.action.Action1

class ShareAchievementView : FrameLayout {
    private lateinit var cancelImageView: ImageView
    private lateinit var workpieceImageView: SquareImageView
    private lateinit var workpieceNameTextView: TextView
    private lateinit var achievementContentTextView: TextView
    private lateinit var iconImageView: ImageView
    private lateinit var userNameTextView: TextView
    private lateinit var wechatImageView: ImageView
    private lateinit var timelineImageView: ImageView
    private lateinit var picLoadingView: RelativeLayout
    private lateinit var errorImageView: ImageView
    /**
     * Receives 1 from the WeChat button and 2 from the timeline button; a null value makes those
     * taps do nothing.
     */
    var shareAction: Action1<Int>? = null
    var cancelClickAction: Action0? = null
    /**
     * Called only from the Glide success callback, so it must be assigned before the image arrives
     * to be noticed.
     */
    var loadingSuccessAction: Action0? = null
    /**
     * Remembers the last non-null fragment passed to loadWorkpieceImage, so a tap-to-retry, which
     * has no fragment, can still build fragment-bound requests.
     */
    var mFragment: BaseDialogFragment? = null

    /**
     * 图片加载动画是否未执行完成
     */
    private var loading = false

    /**
     * 图片加载是否成功
     */
    private var loadingSuccess = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The order matters: initViews needs the inflated children, and initListeners touches lateinit
     * fields that throw if they have not been assigned yet.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_share_achievement_view, this)

        initViews()

        initListeners()

    }

    private fun initViews() {
        cancelImageView = findViewByIdCompat(R.id.imageview_cancel_achievement) as ImageView
        workpieceImageView = findViewByIdCompat(R.id.imageview_achievement) as SquareImageView
        workpieceNameTextView = findViewByIdCompat(R.id.textview_product_title) as TextView
        achievementContentTextView = findViewById(R.id.textview_achievement_content)
        wechatImageView = findViewByIdCompat(R.id.imageview_wechat_share) as ImageView
        timelineImageView = findViewByIdCompat(R.id.imageview_timeline_share) as ImageView
        userNameTextView = findViewByIdCompat(R.id.textview_user_name) as TextView
        iconImageView = findViewByIdCompat(R.id.iamgeview_icon) as ImageView
        picLoadingView = findViewByIdCompat(R.id.pic_loading) as RelativeLayout
        errorImageView = findViewByIdCompat(R.id.iamgeview_achievement_error) as ImageView
    }

    private fun initListeners() {
        // Each callback is read when the click happens, not when the listener is set, so callbacks
        // assigned after construction still work.
        cancelImageView.setOnClickListener {
            cancelClickAction?.action()
        }
        wechatImageView.setOnClickListener {
            shareAction?.action(1)
        }
        timelineImageView.setOnClickListener {
            shareAction?.action(2)
        }
        // The tag holds the URL only after a load has started, and the load guard makes this tap
        // do nothing while a load is running or after a success.
        workpieceImageView.setOnClickListener {
            val url = workpieceImageView.tag
            if (url is String) {
                loadWorkpieceImage(mFragment, url)
            }
        }
        // The user name is read once, at construction, so a later change of account is not shown;
        // with no name, the icon is shown and the name text is left unset.
        val userName = AccountManager.instance().userName
        if (TextUtils.isEmpty(userName)) {
            iconImageView.visibility = View.VISIBLE
        } else {
            userNameTextView.text = "BY.$userName"
        }
    }

    /**
     * An empty name hides the title, and a name already containing 《 is used as it is. Otherwise
     * it is wrapped: for "Rain" with hasNameSplitBook true the title is "《Rain》", and with false
     * the fixed prefix is added before it.
     */
    fun bindWorkpiece(fragment: BaseDialogFragment, url: String, name: String, hasNameSplitBook: Boolean) {
        loadWorkpieceImage(fragment, url)

        if (TextUtils.isEmpty(name)) {
            workpieceNameTextView.visibility = View.GONE
        } else {
            if (name.contains("《")) {
                workpieceNameTextView.text = String.format(
                        if (hasNameSplitBook) "%s" else "代表作%s", name)
            } else {
                workpieceNameTextView.text = String.format(
                        if (hasNameSplitBook) "《%s》" else "代表作《%s》", name)
            }
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    /**
     * Callers can clear this to allow a new load while one is still marked as running.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoadingSuccess(): Boolean {
        return loadingSuccess
    }

    /**
     * Setting this to true blocks every later call to loadWorkpieceImage, including the tap retry.
     */
    fun setLoadingSuccess(suc: Boolean) {
        loadingSuccess = suc
    }

    /**
     * The fragment is stored before the guard, so even a skipped call updates the fragment used by
     * later retries.
     */
    private fun loadWorkpieceImage(fragment: BaseDialogFragment?, url: String) {
        if (fragment != null) {
            mFragment = fragment
        }
        // Prevents duplicate requests during a load and any reload after success. A failure clears
        // only `loading`, which is what lets a retry through.
        if (loading || loadingSuccess) {
            return
        }
        loading = true
        val radius = context.resources.getDimension(R.dimen.achievement_radius).toInt()
        // Rounds only the top corners, with zero margin, and is applied after CenterCrop so the
        // rounding fits the cropped square.
        val transformation = RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP)
        val requestListener = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?,
                                         model: Any?,
                                         target: Target<Drawable>?,
                                         dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {
                picLoadingView.visibility = View.GONE
                loading = false
                loadingSuccess = true
                errorImageView.visibility = View.GONE
                loadingSuccessAction?.action()
                // Returning false lets Glide go on to put the drawable into workpieceImageView.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                picLoadingView.visibility = View.GONE
                LogcatUtils.e("$model error")
                loading = false
                errorImageView.visibility = View.VISIBLE
                // Returning true tells Glide the failure is handled, so the target's own failure
                // handling is skipped and the error icon shown here stands in its place.
                return true
            }
        }

        picLoadingView.visibility = View.VISIBLE
        errorImageView.visibility = View.GONE
        // Requests come from the fragment argument first, then the remembered fragment, and only
        // with neither from the plain context.
        val glideRequests = if (fragment != null)
            ImageLoaderUtils.genGlideRequests(fragment, context)
        else if (mFragment != null)
            ImageLoaderUtils.genGlideRequests(mFragment!!, context)
        else GlideApp.with(context)
        glideRequests?.load(url)?.transforms(CenterCrop(), transformation)?.listener(requestListener)
                ?.into(workpieceImageView)
        // kept so that tapping the image can retry the load
        workpieceImageView.tag = url
    }

    /**
     * Counts above 99999 show as "99999+". For example, 123456 gives a six-character countStr,
     * while 500 gives "500".
     */
    fun setAchievementCount(count: Int, overCount: Boolean) {
        val countStr = if (count <= 99999) count.toString() else "99999+"
        val textStr = String.format(
                if (overCount) resources.getString(R.string.share_achievement)
                else resources.getString(R.string.share_total_achievement), countStr)
        val highlightText = if (overCount) "超过" else "获得了"
        val spannableStringBuilder = SpannableStringBuilder(textStr)

        // The span starts right after the highlight word, so the count is expected to follow it
        // directly. For example, a word of 3 characters found at position 5 gives index 8, and for
        // "99999+" the span covers 8 to 14. If the word is missing, indexOf returns -1, so index
        // is the word's length minus one and no span is applied.
        val index = textStr.indexOf(highlightText) + highlightText.count()
        if (index > highlightText.count()) {
            spannableStringBuilder.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_28)),
                    index, index + countStr.count(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(ForegroundColorSpan(resources.getColor(R.color.theme_1)),
                    index, index + countStr.count(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        achievementContentTextView.text = spannableStringBuilder
        achievementContentTextView.typeface = null // reset to the default typeface
    }
}
