package com.ss.android.evvidex.photomovie.view

import android.media.MediaPlayer
import android.view.MotionEvent
import android.widget.ImageView

import com.ss.android.evvidex.common.helper.HeartShapeHelper
import com.ss.android.evvidex.common.helper.HeartShapeRecycleListener
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.ui.tools.RecycleBin

import platform.util.action.Action1

class MusicAlbumViewHolder {
    /**
     * Emits value each time the player reports prepared. It never calls onCompleted or onError.
     */
    internal class PlayMusicOnSubscribe(private val path: String, private val key: String, private val value: String) : rx.Observable.OnSubscribe<String> {
        override fun call(o: rx.Subscriber<in String>) {
            play(o)
        }

        // Emits the value once the player is prepared
        fun play(subscriber: rx.Subscriber<in String>) {
            MediaPlayerController.getInstance().play(this.path, this.key, MediaPlayer.OnPreparedListener { subscriber.onNext(this.value) }, null)
        }

    }

    internal class HeartTouchAction(private val helper: HeartShapeHelper, private val holder: MusicAlbumViewHolder) : Action1<MotionEvent> {
        override fun action(o: MotionEvent) {
            onHeartTouch(o)
        }

        fun onHeartTouch(it: MotionEvent) {
            // The heart shows on every touch. The like action runs only for a card that is not yet
            // a favorite, so it never unlikes.
            helper.showHeartView(it)
            val card: PostCard? = this.holder.item
            if (card != null && !card.is_favorite) {
                val likeClickAction = this.holder.likeClickAction
                likeClickAction?.action(this.holder)
            }
        }
    }

    class RecycleBinHeartListener(private val bin: RecycleBin, private val recycleKey: Int) : HeartShapeRecycleListener {

        override fun put(imageView: ImageView?) {
            // Null views are dropped instead of being stored in the bin.
            if (imageView != null) {
                this.bin.put(recycleKey, imageView)
            }
        }

        override fun get(): ImageView? {
            // The bin's entry under recycleKey is cast to ImageView?, so a different view type
            // stored there throws.
            return this.bin.get(recycleKey) as ImageView?
        }

        override fun clearViewByRecycleKey() {
            this.bin.clear(recycleKey)
        }
    }

    internal class ErrorLogAction : rx.functions.Action1<Any?> {
        override fun call(throwable: Any?) {
            // Anything emitted here must be a Throwable, or the cast throws.
            logError(throwable as Throwable)
        }

        fun logError(throwable: Throwable) {
            LogcatUtils.logException(throwable)
        }

        companion object {
            /**
             * Has no state, so one shared instance serves every subscription.
             */
            val instance = ErrorLogAction()
        }
    }

}
