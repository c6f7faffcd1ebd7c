/*
 * Binds a TagModel to a recommended-circle card: it loads the cover with rounded corners, shows
 * the name and either the description or a count summary, and swaps a join/joined button pair. A
 * tap on either button goes through onJoinClick. Logged-out users are sent to login, private
 * circles go to their tag page or a leave dialog, and other circles call requestFollow. A
 * successful request posts a TagFollowEvent. Each registered holder with the same tagId, this one
 * included, then updates its model and buttons in onEventMainThread. Registration starts at the
 * first bind and ends when the activity is destroyed.
 */
package com.bytedance.bdtracker

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.kedian.wei.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.dialog.controller.DialogFactory
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.TagInfoModel
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action0

class TagCardViewHolder(
    private val rootView: View,
    private val activity: FragmentActivity,
    val pageName: String,
    val pageLifecycle: PageLifecycle,
    private val position: Int
) {
    /**
     * Assigned only in bind, and reading it earlier throws. For that reason EventBus registration
     * happens in bind, not init, so no event reaches a holder without a model.
     */
    lateinit var tagModel: TagModel
    /**
     * Views are looked up once per holder. A cast fails at construction if the layout lacks an id
     * or uses a different view type.
     */
    private val imageView = rootView.findViewById(R.id.imageView) as ImageView
    private val joinButton = rootView.findViewById(R.id.btnJoin) as Button
    private val joinedButton = rootView.findViewById(R.id.btnJoined) as Button
    private val titleText = rootView.findViewById(R.id.text1) as TextView
    private val descriptionText = rootView.findViewById(R.id.text2) as TextView

    init {
        // The holder stays subscribed until the activity reaches ON_DESTROY, even after its view
        // scrolls away.
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // The check skips holders that were never bound and so were never registered.
                if (EventBus.getDefault().isRegistered(this@TagCardViewHolder)) {
                    EventBus.getDefault().unregister(this@TagCardViewHolder)
                }
            }
        })
    }

    fun bind(feedTagModel: TagModel) {
        tagModel = feedTagModel
        // The guard lets a reused holder be bound again for another tag without registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // genGlideRequests may return null. In that case the safe calls skip loading and the view
        // keeps whatever it showed before.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context)
            ?.load(tagModel.coverUrl)?.apply(RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(imageView.context.resources.getDimensionPixelSize(R.dimen.circle_feed_item_round_corner))
            ))
            ?.placeholder(R.drawable.shape_sezhi3_round_topics)
            ?.transition(DrawableTransitionOptions.withCrossFade())
            ?.into(imageView)

        titleText.text = tagModel.tagName
        // A null or blank description falls back to counts. For example, 12 subscribers and 3
        // posts give "12人参加，3件作品".
        if (tagModel.description.isNullOrBlank()) {
            descriptionText.text = "${tagModel.subscriberCount}人参加，${tagModel.postCount}件作品"
        } else {
            descriptionText.text = tagModel.description
        }

        // Exactly one button is visible. INVISIBLE rather than GONE keeps the hidden button's
        // space in the layout.
        if (tagModel.isFollowing) {
            joinedButton.visibility = View.VISIBLE
            joinButton.visibility = View.INVISIBLE
        } else {
            joinedButton.visibility = View.INVISIBLE
            joinButton.visibility = View.VISIBLE
        }
        // Both buttons get the same label, and which one shows is decided by isFollowing above.
        val followText = TagInfoModel.getFollowStr(
            tagModel.isPrivateCircle,
            tagModel.applyStatus,
            tagModel.isFollowing,
            false,
            true
        )
        joinButton.text = followText
        joinedButton.text = followText

        // The listeners read tagModel when clicked, so they act on the model from the latest bind.
        joinButton.setOnClickListener { onJoinClick() }
        joinedButton.setOnClickListener { onJoinClick() }
        rootView.setOnClickListener { openTagPage() }
    }

    private fun openTagPage() {
        val intent = TagPageActivity.createIntent(
            pageName,
            tagModel.tagId.toString(),
            tagModel.tagName
        )
        // The activity starts only when toBaseActivity returns non-null, but the log call runs
        // either way. It reports a 1-based position, so position 0 is logged as 1.
        AppUtils.toBaseActivity(pageLifecycle)?.startActivity(intent)
        LogFacade.recommendInsertAction(
            tagModel.tagId.toString(),
            "recommend_circle",
            "",
            "into",
            position + 1
        )
    }

    /**
     * Under EventBus's onEventMainThread naming, this handler receives every posted TagFollowEvent
     * but returns early for other tags. It takes isFollowing from the event flag and applyStatus
     * from the event's model.
     */
    fun onEventMainThread(event: TagFollowEvent) {
        if (event.tagModel.tagId != tagModel.tagId) return
        tagModel.isFollowing = event.joined
        tagModel.applyStatus = event.tagModel.applyStatus
        refreshFollowButtons()
    }

    private fun onJoinClick(followType: String? = null) {
        // A logged-out user is logged as "join" and sent to login with a bottom slide-in, and no
        // follow request is sent.
        if (!AccountManager.instance().isLogin()) {
            ButtonClickLogHelper.clickFollowCircle(pageName, "join")
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
        } else {
            // Private circles never reach the toggle below. NOT_JOIN opens the tag page with two
            // extra flags, JOINED asks before leaving, and any other applyStatus only returns.
            if (tagModel.isPrivateCircle) {
                if (tagModel.applyStatus == TagInfoModel.NOT_JOIN) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                    val intent = TagPageActivity.createIntent(
                        pageName,
                        tagModel.tagId.toString(),
                        tagModel.tagName,
                        false,
                        true
                    )
                    activity.startActivity(intent)
                } else if (tagModel.applyStatus == TagInfoModel.JOINED) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "not_join")
                    val dialogFactory = DialogFactory(activity.supportFragmentManager, null)
                    dialogFactory.restoreDialogListener(this)
                    dialogFactory.showLeaveCircleDialog(object : Action0 {
                        override fun action() {
                            // This runs only if the leave dialog's action fires, and it always
                            // requests unfollow.
                            requestFollow(tagModel, false)
                        }
                    })
                }
                return
            }
            ButtonClickLogHelper.clickFollowCircle(pageName, if (tagModel.isFollowing) "not_join" else "join")
            // For public circles the request asks for the opposite of the current state.
            val followState = !tagModel.isFollowing
            requestFollow(tagModel, followState)
        }
    }

    private fun requestFollow(
        tagModel: TagModel, followState: Boolean) {
        // Callbacks are tied to pageLifecycle through lifecycle(). Only success is overridden
        // here, so the holder's state changes only when the request succeeds.
        TagApi.requestTagApply(tagModel.tagId, followState, object : JsonResponseHandler<EmptyResult>() {
            override fun lifecycle(): PageLifecycle {
                return pageLifecycle
            }

            override fun success(emptyResult: EmptyResult) {
                // Leaving a private circle resets applyStatus to NOT_JOIN before posting. The
                // event then carries that status to every matching holder.
                if (!followState && tagModel.isPrivateCircle) {
                    tagModel.applyStatus = TagInfoModel.NOT_JOIN
                }
                // The holder does not refresh its own buttons here; it relies on receiving its own
                // event. The posted model is the holder's tagModel, so the applyStatus copy in
                // onEventMainThread leaves it unchanged.
                EventBus.getDefault().post(TagFollowEvent(tagModel, followState))
                LogFacade.circleFollow(
                    FeedTagModel.getCircleType(tagModel.tagType),
                    tagModel.tagId.toString(),
                    tagModel.tagName,
                    pageName,
                    followState,
                    "item"
                )
            }

        })
    }

    /**
     * Reapplies bind's label and visibility rules after a follow change, without reloading the
     * image or texts.
     */
    private fun refreshFollowButtons() {
        val followStr = TagInfoModel.getFollowStr(
            tagModel.isPrivateCircle,
            tagModel.applyStatus,
            tagModel.isFollowing,
            false,
            true
        )
        joinedButton.text = followStr
        joinButton.text = followStr
        if (tagModel.isFollowing) {
            joinButton.visibility = View.INVISIBLE
            joinedButton.visibility = View.VISIBLE
        } else {
            joinButton.visibility = View.VISIBLE
            joinedButton.visibility = View.INVISIBLE
        }
    }

}
