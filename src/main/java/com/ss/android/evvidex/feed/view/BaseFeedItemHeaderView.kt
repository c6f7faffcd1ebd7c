/*
 * Builds the header row of a feed item: the avatar, the user name, a worn medal, a post-time or
 * verification line, a follow checkbox and a dislike button. The constructor inflates the layout
 * into this view and fixes some sizes. Callers then store the page lifecycle and the item model,
 * and fill each view through the set...View methods. Those methods install click listeners that
 * report back through the public action properties. Follow-button text and checked state change
 * together through updateFollowButton.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.UserWearMedalModel
import com.ss.android.evvidex.common.model.bean.Verification
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.medal.model.CameraMedalModel
import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action2

open class BaseFeedItemHeaderView<T> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var pageLifecycle: PageLifecycle? = null

    /**
     * Both the name click and the avatar click call this with the stored model and an empty
     * string.
     */
    var userClickAction: Action2<T, String>? = null
    var disLikeClickAction: Action0? = null
    var followClickAction: Action0? = null
    var medalClickAction: Action0? = null
    /**
     * Stays null until setModel runs, so user-name and avatar clicks before then do nothing.
     */
    private var model: T? = null

    private val mSmallAvatar: AvatarImageView by bind(R.id.avatar_small)
    private val tvUserName: TextView by bind(R.id.user_name)
    private val ivUserMedal: ImageView by bind(R.id.iv_user_medal)
    private val tvPostTime: TextView by bind(R.id.post_time)
    val cbBtnUserFollow: CheckBox by bind(R.id.btn_user_follow)
    val ivBtnDislike: ImageView by bind(R.id.btn_dislike)
    private val mUserVerifyView: TextView by bind(R.id.feed_header_tv_user_verify)
    private val mCircleWorkTopFl: FrameLayout by bind(R.id.fl_label_circle_work_top)

    private var secondStyle = false

    init {
        // The styled-attribute array must be recycled once the flag is read; attrs may be null
        // when the view is built in code.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BaseFeedItemHeaderView)
        secondStyle = array.getBoolean(R.styleable.BaseFeedItemHeaderView_feed_header_second_style, false)
        array.recycle()

        //init view
        LayoutInflater.from(context).inflate(R.layout.widget_feed_post_item_head, this)
        // Forces the avatar to a 36dp square whatever the layout says, for example 108px at
        // density 3.
        val layoutParams = mSmallAvatar.layoutParams
        val px = UIUtils.dip2Px(context, 36f).toInt()
        layoutParams.height = px
        layoutParams.width = px

        tvPostTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        mUserVerifyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
    }


    fun attachToContainer(containerView: FrameLayout) {
        // Only the first child is checked: if it is already a header of any type argument, the
        // container is left as is, so repeated binding does not remove and re-add views.
        if (containerView.getChildAt(0) is BaseFeedItemHeaderView<*>) return
        containerView.removeAllViews()
        containerView.addView(this)
    }

    fun setPageLifecycle(pageLifecycle: PageLifecycle?) {
        this.pageLifecycle = pageLifecycle
    }

    fun setModel(pModel: T) {
        this.model = pModel
    }

    fun setUserNameView(userName: String) {
        tvUserName.text = userName
        tvUserName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                model?.let { it ->
                    userClickAction?.action(it, "")
                }
            }
        })
    }


    fun setSmallAvatarView(icon: String, verifications: Int, verificationList: List<Verification>) {
        // The stored pageLifecycle is passed to the avatar, so setPageLifecycle should be called
        // first.
        mSmallAvatar.updateItem(pageLifecycle, icon, verifications, verificationList)

        mSmallAvatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                model?.let { it ->
                    userClickAction?.action(it, "")
                }
            }
        })
    }

    fun setUserMedalView(userMedal: UserWearMedalModel) {
        // The medal is hidden when no medals are obtained or none is worn; returning here skips
        // installing the click listener.
        if (userMedal.obtainedNum <= 0 || userMedal.wearMedalMode == null) {
            ivUserMedal.visibility = View.GONE
            return
        }

        val medal: CameraMedalModel? = userMedal.wearMedalMode
        if (medal != null) {
            ivUserMedal.visibility = View.VISIBLE
            ImageLoaderUtils.displayImage(pageLifecycle, medal.iconActiveUrl, ivUserMedal, R.drawable.transparent)
        }

        ivUserMedal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                medalClickAction?.action()
            }
        })

    }

    fun setReasonTextView(showVerificationTitle: Boolean, verificationList: List<Verification>, typeText: String = "") {

        // A non-empty type text takes precedence, and the verification view is then left in
        // whatever state it had before.
        if (!TextUtils.isEmpty(typeText)) {
            tvPostTime.visibility = View.VISIBLE
            tvPostTime.text = typeText
        } else {
            tvPostTime.text = ""
            tvPostTime.visibility = View.GONE

            if (showVerificationTitle) {
                // Only the first verification is shown, so the list must be non-empty whenever
                // showVerificationTitle is true, or indexing throws.
                mUserVerifyView.text = verificationList[0].verification_reason
                mUserVerifyView.setVisible(true)
            } else {
                mUserVerifyView.setVisible(false)
            }
        }
    }

    fun setCircleWorkTopLabelVisible(visible: Boolean) {
        mCircleWorkTopFl.setVisible(visible)
    }

    fun setUserFollowView(userId: String, isFollowed: Boolean, isMutualFollow: Boolean) {

        cbBtnUserFollow.isChecked = isFollowed

        // This makes the button visible, and the next step may hide it again for the current user,
        // so the order matters.
        updateFollowButton(isFollowed, isMutualFollow)

        // the current user cannot follow themselves
        cbBtnUserFollow.visibility = if (AccountManager.getUserId() == userId) View.GONE else View.VISIBLE
        cbBtnUserFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The checkbox shows the flipped state at once, before followClickAction runs; the
                // flip is based on the isFollowed value captured when this listener was set.
                updateFollowButton(!isFollowed, isMutualFollow)
                followClickAction?.action()
            }
        })
    }

    fun setDislikeViewVisible(visible: Boolean) {
        ivBtnDislike.setVisible(visible)
        // Hiding the button neither sets nor clears its listener.
        if (visible) {
            ivBtnDislike.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    disLikeClickAction?.action()
                }
            })
        }
    }

    /**
     * Keeps the checked state and label in step. For example, (true, false) checks the box and
     * asks Utils.getFollowText for the followed label. The button is always made visible here.
     */
    fun updateFollowButton(isFollowed: Boolean, isMutualFollow: Boolean) {
        cbBtnUserFollow.isChecked = isFollowed
        cbBtnUserFollow.text = Utils.getFollowText(isFollowed, isMutualFollow)
        cbBtnUserFollow.setVisible(true)
    }

}
