/*
 * Tracks animation state for a view. start and stop switch a running flag, reset progress, record
 * timestamps and request a redraw. Each is guarded, so a repeated call does nothing.
 */
package com.bytedance.bdtracker

import android.graphics.Canvas
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.view.ViewCompat

public class ViewAnimator2 : Any() {
    private var view: View? = null
    private var speed: Int = 0
    private var startTime: Long = 0
    private var stopTime: Long = 0
    private var running: Boolean = false
    private var progress: Float = 0.0f
    private var listener: AnimationListener? = null

    public open fun start(): Unit {
        if(!running){
            progress = 0.0f
            startTime = AnimationUtils.currentAnimationTimeMillis()
            running = true
            // The listener is notified once per start, before the redraw is posted.
            listener?.onFrame()
            view?.postInvalidate()
        }
    }

    public open fun stop(): Unit {
        if(this.running){
            this.progress = 0.0f
            this.stopTime = AnimationUtils.currentAnimationTimeMillis()
            this.running = false
            this.view?.postInvalidate()
        }
    }

    public open fun draw(canvas: Canvas): Unit {
    }

    /**
     * Setting progress directly sets startTime to zero. view must already be non-null, or the !!
     * throws NullPointerException.
     */
    public open fun setProgress(progress: Float): Unit {
        this.progress = progress
        startTime = 0
        ViewCompat.postInvalidateOnAnimation(view!!)
    }

    public open fun setSpeed(speed: Int): Unit {
        this.speed = speed
    }

    public interface AnimationListener {

        public fun onFrame(): Unit
    }
}
