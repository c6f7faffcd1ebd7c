/*
 * Runs a ViewPager of beat template previews in which every page shows a cover image and can host
 * the one video player shared across pages. instantiateItem inflates a page, tags it with a string
 * built from its position, and loads the cover when the position and lifecycle allow. The public
 * show, hide and attach methods later find that page again by searching a parent view for the same
 * tag, so they only act on pages that are currently instantiated. attachPlayer moves the single
 * player into the chosen page and remembers that view for the next switch. A one-shot layout
 * listener sizes each page's card to a 9:16 shape once it has been measured.
 */
package com.ss.android.evvidex.publish.beat

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.setVisible
import platform.http.PageLifecycle

class BeatTemplateEntryPagerAdapter(
    private val pageLifecycle: PageLifecycle?
): PagerAdapter() {

    var beatTemplates: ArrayList<BeatTemplateModel> = arrayListOf()
    private val tagPrefix = "beat_template_adapter_"
    /**
     * The PlayerView that holds the shared player; it is null until the first attachPlayer call,
     * and is then replaced on every later attach.
     */
    private var currentPlayerView: PlayerView? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val template = R.layout.layout_beat_template_video_pager
        val rootView = LayoutInflater.from(context).inflate(template, container, false)
        // showProgress, showCover, hideProgress and attachPlayer find this page through this tag,
        // so the tag must match tagForPosition for the same position.
        rootView.tag = tagForPosition(position)
        val count = beatTemplates.count()
        // An out-of-range position or a missing lifecycle still yields a page, but it has no cover
        // image loaded.
        if (position<0 || count<=position || pageLifecycle==null) {
            // do nothing
        }
        else {
            val assetList = beatTemplates
            val beatTemplate = assetList[position]
            val iv = rootView.findViewById<ImageView>(R.id.beat_video_pager_iv_cover)
            val cover = beatTemplate.previewCover
            ImageLoaderUtils.displayImage(pageLifecycle, cover, iv, defaultColorDrawable)
        }

        // The card's size is unknown until layout, so this listener resizes it once it has been measured
        val originListener = rootView.getTag(R.id.beat_entry_card_global_layout_listener_id)
        // The listener is stored in a view tag so that a page that already has one pending does
        // not get a second; CardLayoutListener clears the tag when it removes itself.
        if (originListener == null || originListener !is CardLayoutListener) {
            val listener = CardLayoutListener(rootView)
            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            rootView.setTag(R.id.beat_entry_card_global_layout_listener_id, listener)
        }
        // The layout was inflated with attachToRoot false, so the page is added to the container
        // here by hand.
        container.addView(rootView)
        return rootView
    }

    private fun tagForPosition(pos: Int): String {
        return tagPrefix + pos.toString()
    }

    override fun getCount(): Int {
        var result = 0
        val assetList = beatTemplates
        assetList?.let {
            result = assetList.count()
        }
        return result
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so identity with that
        // view is the match.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    /**
     * A single placeholder drawable, created on first use and shared by every page's cover load.
     */
    private val defaultColorDrawable: ColorDrawable
    get() {
        return defaultColorDrawableLazy.value
    }

    private val defaultColorDrawableLazy = lazy {
        ColorDrawable()
    }

    fun showProgress(parent: View?, position: Int) {
        parent?.let {
            val tagName = tagForPosition(position)
            val root = it.findViewWithTag<View?>(tagName)
            root?.let { root ->
                val pb = root.findViewById<View?>(R.id.beat_video_pager_pb_progress)
                pb?.let { pb ->
                    setVisible(pb, true)
                }
            }
        }
    }

    fun showCover(parent: View?, position: Int) {
        parent?.let {
            val tagName = tagForPosition(position)
            val root = it.findViewWithTag<View?>(tagName)
            root?.let { root ->
                val playerView = root.findViewById<PlayerView>(R.id.beat_video_pager_pv_player)
                setVisible(playerView, false)
                val iv = root.findViewById<View>(R.id.beat_video_pager_iv_cover)
                setVisible(iv, true)
            }
        }
    }

    fun hideProgress(parent: View?, position: Int) {
        parent?.let {
            val tagName = tagForPosition(position)
            val root = it.findViewWithTag<View?>(tagName)
            root?.let { root ->
                val pb = root.findViewById<View?>(R.id.beat_video_pager_pb_progress)
                pb?.let { pb ->
                    setVisible(pb, false)
                }
            }
        }
    }

    /**
     * Does nothing when parent is null or no page with this position's tag is found under it.
     */
    fun attachPlayer(parent: View?, position: Int, player: Player) {
        parent?.let {
            val tagName = tagForPosition(position)
            val root = it.findViewWithTag<View?>(tagName)
            root?.let { root ->
                val playerView = root.findViewById<PlayerView>(R.id.beat_video_pager_pv_player)
                // After the first attach the player is moved from the previous view into this one
                // with switchTargetView; on the first call it is simply assigned.
                currentPlayerView?.let { currentPlayerView ->
                    PlayerView.switchTargetView(player, currentPlayerView, playerView)
                    this.currentPlayerView = playerView
                }?: let {
                    playerView.player = player
                    currentPlayerView = playerView
                }
                setVisible(playerView, true)
                // The cover stays on top of the now visible player for 300 ms before
                // HideCoverRunnable hides it.
                playerView.postDelayed(HideCoverRunnable(root), 300)
            }
        }
    }

    private class HideCoverRunnable(val rootView: View): Runnable {
        override fun run() {
            val iv = rootView.findViewById<View>(R.id.beat_video_pager_iv_cover)
            setVisible(iv, false)
        }
    }

    /**
     * Stays registered across layout passes until the card reports a non-zero measured height,
     * then unregisters itself and clears its tag.
     */
    private class CardLayoutListener(
        private val rootView: View
    ): ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (adjustCardAspectRatio(rootView)) {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                rootView.setTag(R.id.beat_entry_card_global_layout_listener_id, null)
            }
        }

        private fun adjustCardAspectRatio(rootView: View): Boolean {
            var updated = false
            val cardView = rootView.findViewById<CardView>(R.id.beat_video_pager_cv_card)
            val lp = cardView.layoutParams
            val cvHeight = cardView.measuredHeight
            if (cvHeight > 0) {
                lp.height = cvHeight
                // Width follows from the measured height at 9:16, for example a height of 1600
                // gives (9/16 × 1600) = 900.
                lp.width = (9.0f / 16.0f * lp.height).toInt()
                cardView.layoutParams = lp
                updated = true
            }
            return updated
        }
    }

}
