/*
 * Opens BeatVideoFlowFragment either for a single video id or for a list of video cards with a
 * start index. The list is not put in the intent. It is posted as a sticky TargetVideos event
 * keyed by a nanoTime value, and the intent carries only that key and the index for the screen to
 * match.
 */
package com.ss.android.evvidex.publish.beat.flow

import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.TargetVideos
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import de.greenrobot.event.EventBus
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

class BeatVideoFlowActivity : BaseFragmentWrapperActivity() {

    companion object IntentFactory{
        @JvmStatic
        fun createIntentForVid(pageName:String, vid: String):Intent{
            return TCIntentBuilder()
                    .appendPageRefer(pageName)
                    .append(BeatVideoFlowActivity::class.java)
                    .append("video_id",vid)
                    .build()
        }

        /**
         * Only cards with a videoCard that isNewFilm are kept, and selectIdx is the position
         * within that filtered list. Example: feeds [new film A, plain card, new film B] with
         * video B give list [A, B] and index 1. If video is missing or not a new film, the index
         * stays 0.
         */
        fun createIntentForVideo(pageName:String, video:VideoCard, feeds:List<FeedCard>):Intent{
            var selectIdx = 0
            val videoList = ArrayList<VideoCard>()
            feeds.forEachIndexed { index, feedCard ->
                if(feedCard.videoCard != null && feedCard.videoCard!!.isNewFilm){
                    // If several cards share the vid, the last match wins.
                    if (feedCard.videoCard!!.vid == video.vid){
                        selectIdx = videoList.size
                    }
                    videoList.add(feedCard.videoCard!!)
                }
            }
            return createIndexedIntent(pageName,selectIdx,videoList)
        }

        fun createIndexedIntent(pageName:String,index:Int,videoCards:ArrayList<VideoCard>):Intent{
            // the list is handed over as a sticky event keyed by this timestamp
            val timbre = System.nanoTime()
            val targetVideos = TargetVideos(timbre,videoCards)
            // A sticky event stays on the bus after posting, so the activity started afterwards
            // can still pick it up by the "target_id" key.
            EventBus.getDefault().postSticky(targetVideos)
            return TCIntentBuilder()
                    .appendPageRefer(pageName)
                    .append(BeatVideoFlowActivity::class.java)
                    .append("target_id",timbre)
                    .append("index",index)
                    .build()
        }
    }

    override fun getFragment(): Fragment {
        return createFragment()
    }

    fun createFragment(): BeatVideoFlowFragment {
        return BeatVideoFlowFragment()
    }

    /**
     * Below API 23 only the translucent setup runs, and from API 23 the status bar colour and
     * translucent view are applied as well.
     */
    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, false)
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255)
        }
    }

    override val mFitSystemWindow: Boolean
        get() = false
    override val mShowTitleLayout: Boolean
        get() = false
}
