/*
 * Displays the header of an event detail screen: the cover, title, time or deadline text, post or
 * image count, owner site, prize image, description and a list of custom tabs. Each constructor
 * inflates one fixed layout and caches its child views. After that, `setHeaderViewData` fills
 * those views from an `EventInfoModel`. User clicks are passed out through nullable action
 * properties that the host assigns, and `updateFollowState` lets the host refresh the follow
 * button later.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LinearGradientUtil
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.BorderTextView
import com.ss.android.evvidex.feed.model.EventInfoModel

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

class EventDetailHeaderView : FrameLayout {

    private lateinit var coverImageView: ImageView
    private lateinit var baseLine: View
    private lateinit var eventTitle: TextView
    private lateinit var countImage: TextView
    private lateinit var count: TextView
    private lateinit var remainingDay: TextView
    private lateinit var userFollow: CheckedTextView
    private lateinit var userAvatar: ImageView
    private lateinit var userName: TextView
    private lateinit var eventDesc: TextView
    private lateinit var prizeImage: ImageView
    private lateinit var exploreDesc: TextView
    private lateinit var customTabLayout: LinearLayout
    private var gradientUtil: LinearGradientUtil

    /**
     * Each callback is read only when its click happens, so the host may assign these before or
     * after `setHeaderViewData`; a null action makes the click do nothing.
     */
    var eventDescClickAction: Action0? = null
    var followClickAction: Action1<UserModel>? = null
    var userClickAction: Action1<String>? = null
    var tabViewClickAction: Action1<String>? = null


    /**
     * All three constructors run the same steps in order: inflate into this view, then
     * `initViews`, then `bindListeners`. `bindListeners` reads `exploreDesc`, which is lateinit,
     * so calling it before `initViews` would throw.
     */
    constructor(context: Context) : super(context, null, 0) {
        LayoutInflater.from(context).inflate(R.layout.event_detail_header_view, this)
        gradientUtil = LinearGradientUtil(Color.argb(255, 255, 255, 255),Color.argb(255, 0, 0, 0))
        initViews()
        bindListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.event_detail_header_view, this)
        gradientUtil = LinearGradientUtil(Color.argb(255, 255, 255, 255),Color.argb(255, 0, 0, 0))
        initViews()
        bindListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.event_detail_header_view, this)
        gradientUtil = LinearGradientUtil(Color.argb(255, 255, 255, 255),Color.argb(255, 0, 0, 0))
        initViews()
        bindListeners()
    }

    /**
     * Each lookup is cast to a fixed widget type, so a layout whose id points at a different
     * widget fails here with a `ClassCastException`.
     */
    private fun initViews() {
        coverImageView = findViewByIdCompat(R.id.header_top_imagview) as ImageView
        baseLine = findViewById(R.id.base_line);
        eventTitle = findViewByIdCompat(R.id.header_event_title) as TextView
        countImage = findViewByIdCompat(R.id.header_count_image) as TextView
        count = findViewByIdCompat(R.id.header_event_count) as TextView
        remainingDay = findViewByIdCompat(R.id.header_event_time) as TextView
        userFollow = findViewByIdCompat(R.id.header_user_follow) as CheckedTextView
        userAvatar = findViewByIdCompat(R.id.header_user_avartar) as ImageView
        userName = findViewByIdCompat(R.id.header_user_name) as TextView
        eventDesc = findViewByIdCompat(R.id.event_desc) as TextView

        prizeImage = findViewByIdCompat(R.id.header_reward_txt) as ImageView
        exploreDesc = findViewByIdCompat(R.id.explore_event_desc) as TextView
        // The prize image keeps the aspect ratio of whatever bitmap is loaded into it later.
        prizeImage.adjustViewBounds = true
        customTabLayout = findViewByIdCompat(R.id.event_custom_tab_layout) as LinearLayout
    }

    /**
     * Only the description link is wired here. The owner and tab listeners are set in
     * `setHeaderViewData` because they capture the event model.
     */
    fun bindListeners() {
        exploreDesc.setOnClickListener {
            if (eventDescClickAction != null) {
                eventDescClickAction!!.action()
            }
        }
    }

    /**
     * A null model returns at once and leaves every view showing whatever it held before.
     */
    fun setHeaderViewData(pageLifecycle: PageLifecycle, eventInfo: EventInfoModel?) {
        if (eventInfo == null) {
            return
        }

        val images = eventInfo.images
        // Only the first image becomes the cover; a null or empty list leaves the cover unchanged.
        if (images != null && images.isNotEmpty()) {
            val imageUrl = images[0]
            ImageLoaderUtils.displayImage(pageLifecycle, imageUrl, coverImageView)
        }

        eventTitle.text = eventInfo.title
        // The time text depends on the event type. For competitions that have a deadline, a
        // `dueDays` of 3 gives the deadline string with "3" and shows the baseline. A `dueDays` of
        // 0 with `remainingDays` 5 gives the appraisal string with "5" and hides the baseline.
        // Competitions without a deadline show `remainingDays`, and every other type hides the
        // text.
        if ("competition" == eventInfo.eventType || "video_competition" == eventInfo.eventType) {
            if (!TextUtils.isEmpty(eventInfo.deadline)) {
                if (eventInfo.dueDays <= 0) {
                    baseLine.setVisible(false)
                    remainingDay.text = context.resources.getString(R.string.event_appraise_deadline, eventInfo.remainingDays.toString() + "")
                } else {
                    baseLine.setVisible(true)
                    remainingDay.text = context.resources.getString(R.string.event_deadline, eventInfo.dueDays.toString() + "")
                }
            } else {
                remainingDay.text = context.resources.getString(R.string.event_detail_time, eventInfo.remainingDays.toString() + "")
            }
        } else {
            remainingDay.visibility = View.GONE
        }
        // This check runs after the type branch, so a closed event always has its text replaced
        // with the fixed closed label, whatever the deadline branch wrote.
        if (TextUtils.equals("closed", eventInfo.status)) {
            remainingDay.text = "已结束"
            baseLine.setVisible(false);
        }

        // Video competitions show the `posts` count with a video icon, and every other type shows
        // `imageCount` with an image icon. An empty count hides both the icon view and the number.
        if (TextUtils.equals("video_competition", eventInfo.eventType)) {
            if (!TextUtils.isEmpty(eventInfo.posts)) {
                val drawable = resources.getDrawable(R.drawable.ic_event_video_count)
                // `setCompoundDrawables` uses the drawable's existing bounds, so they are set to
                // its minimum size first; otherwise the icon would draw with zero size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                countImage.setCompoundDrawables(null, null, drawable, null)
                countImage.text = if (TextUtils.equals(eventInfo.eventType, "video_competition")) " •" else ""
                count.text = eventInfo.posts
            } else {
                count.visibility = View.GONE
                countImage.visibility = View.GONE
            }
        } else {
            if (!TextUtils.isEmpty(eventInfo.imageCount)) {
                val drawable = resources.getDrawable(R.drawable.ic_event_image_count)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                countImage.setCompoundDrawables(null, null, drawable, null)
                // Only plain competitions get the dot separator next to the image icon; topics and
                // other types show the icon with empty text.
                countImage.text = if (TextUtils.equals(eventInfo.eventType, "competition")) " •" else ""
                count.text = eventInfo.imageCount
            } else {
                count.visibility = View.GONE
                countImage.visibility = View.GONE
            }
        }

        // Topic events never show time text.
        if (TextUtils.equals("topic", eventInfo.eventType)) {
            remainingDay.visibility = View.GONE
        }

        val ownerSite = eventInfo.ownerSite
        // When an owner site is present, the avatar, name and follow button are filled in. Name
        // and avatar clicks both report the site id as a string, and the follow click passes the
        // whole owner model so the host can act on it.
        if (ownerSite != null) {
            ImageLoaderUtils.displayImage(pageLifecycle, ownerSite.icon, userAvatar)
            userName.text = ownerSite.name

            updateFollowState(ownerSite.isFollowing, ownerSite.isFollower)
            userName.noDoubleClick({
                if (userClickAction != null) {
                    userClickAction!!.action(eventInfo.ownerSite!!.siteId.toString())
                }
            })

            userAvatar.noDoubleClick({
                if (userClickAction != null) {
                    userClickAction!!.action(eventInfo.ownerSite!!.siteId.toString())
                }
            })

            userFollow.noDoubleClick({
                if (followClickAction != null) {
                    followClickAction!!.action(eventInfo.ownerSite!!)
                }
            })
        } else {
            userName.setVisible(false)
            userAvatar.setVisible(false)
            userFollow.setVisible(false)
        }


        // The prize image is hidden when there is no prize URL.
        if (!TextUtils.isEmpty(eventInfo.prizeUrl)) {
            val prizeUrl = eventInfo.prizeUrl
            ImageLoaderUtils.displayImage(pageLifecycle, prizeUrl, prizeImage)
        } else {
            prizeImage.visibility = View.GONE
        }

        // An empty description keeps the text the view already holds.
        if (!TextUtils.isEmpty(eventInfo.description)) {
            eventDesc.text = eventInfo.description
        }

        val customTabs = eventInfo.customTabs
        // The tab row is cleared and rebuilt on every call, so repeated calls do not duplicate
        // tabs. A null list leaves the previous tabs in place, while an empty list clears the row
        // but leaves it visible.
        if (customTabs != null) {
            customTabLayout.visibility = View.VISIBLE
            customTabLayout.removeAllViews()
            val size = customTabs.size
            for (i in 0..size - 1) {
                val tab = customTabs[i]
                // The tab view is inflated with `attachToRoot` false so it can be configured
                // before `addView`. The application context is used for inflation rather than this
                // view's context.
                val tabView = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.event_detail_header_custom_tab, customTabLayout, false) as BorderTextView
                tabView.text = tab.title
                tabView.setOnClickListener {
                    // A tab without a `link_url` ignores clicks.
                    if (tab.link_url != null) {
                        tabViewClickAction?.action(tab.link_url)
                    }
                }
                // Only the last tab drops its bottom border; with 3 tabs, the one at index 2 does.
                if (i == size - 1) {
                    tabView.setBorderBottom(false)
                }
                customTabLayout.addView(tabView)
            }
        }
    }

    /**
     * The checked state mirrors `isFollowing`, and the label comes from `Utils.getFollowText`
     * using both flags. The host can call this after a follow request to update the button without
     * rebinding the whole header.
     */
    fun updateFollowState(isFollowing: Boolean, isFollower: Boolean) {
        userFollow.isChecked = isFollowing
        userFollow.text = Utils.getFollowText(isFollowing, isFollower)
    }

    /**
     * Each read allocates a new two-element array holding the window x and y of the title's
     * top-left corner.
     */
    val locationInWindow: IntArray
        get() {
            val locations = IntArray(2)
            eventTitle.getLocationInWindow(locations)
            return locations
        }
}
