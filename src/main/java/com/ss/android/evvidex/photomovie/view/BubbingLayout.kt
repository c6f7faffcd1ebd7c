/*
 * Sends music-label bubbles up from the bottom-right corner of this layout. start() posts a
 * message to a WeakHandler, and each message calls setHeart, which takes an ImageView from the
 * RecycleBin or builds one, adds it, and runs a fade-and-scale phase followed by a Bezier path
 * animation. When the animation ends the view is reset, removed and put back in the bin, so
 * ImageViews are reused across bubbles. stop() ends the loop, but bubbles already on screen
 * finish.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bytedance.bdtracker.BezierEvaluator
import com.bytedance.common.utility.collection.WeakHandler
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator
import com.ss.android.evvidex.R
import com.ss.android.ui.tools.RecycleBin

import java.util.Random

class BubbingLayout(context: Context,attrs: AttributeSet?,defStyleAttr: Int):RelativeLayout(context,attrs,defStyleAttr), WeakHandler.IHandler{

    companion object {
        private const val BUBBING_MSG=1001
    }

    private lateinit var  bubbleLayoutParams:RelativeLayout.LayoutParams
    private var drawableHeight:Int=0
    private var drawableWidth:Int=0
    /**
     * These hold the last positive measured size, with 200 pixels used until the first measure
     * pass. They serve as Random.nextInt bounds, so layoutWidth must stay at least 3 for
     * nextInt(layoutWidth / 3).
     */
    private var layoutWidth:Int=200
    private var layoutHeight:Int=200
    private var recycleBin: RecycleBin<View>?=null
    private var stopped:Boolean=true
    private var intervalMillis=1000L
    private val drawables= ArrayList<Drawable>(3)
    private val random = Random()
    private val interpolator=LinearInterpolator()
    private val recycleKey=R.id.bubbing_reycle_id
    private val handler=WeakHandler(this)

    constructor(context: Context):this(context,null)

    constructor(context: Context,attrs: AttributeSet?):this(context,attrs,0)

    init {
        initResources(context)
    }

    /**
     * Each message spawns one bubble and reposts itself one interval later unless stop() has run.
     * With the 1000 ms default, setHeart gets 3000 ms, which becomes about 3400 ms of animation,
     * so several bubbles overlap.
     */
    override fun handleMsg(msg: Message?) {
        if(msg?.what==BUBBING_MSG){
            setHeart((3*intervalMillis).toInt())
            if(!stopped){
                handler.sendEmptyMessageDelayed(BUBBING_MSG,intervalMillis)
            }
        }
    }

    fun setRecycleBin(recycleBin: RecycleBin<View>?){
        recycleBin?.let {
            this.recycleBin=recycleBin
        }
    }

    /**
     * Size and layout params come from the first drawable only, so every bubble gets that size
     * whatever the other two measure.
     */
    private fun initResources(context: Context){
        drawables.clear()
        val resources=context.getResources()
        drawables.add(resources.getDrawable(R.drawable.ic_music_label_1))
        drawables.add(resources.getDrawable(R.drawable.ic_music_label_2))
        drawables.add(resources.getDrawable(R.drawable.ic_music_label_3))
        drawableHeight=drawables[0].intrinsicHeight
        drawableWidth=drawables[0].intrinsicWidth
        // One LayoutParams object is shared by every bubble and pins it to the bottom-right
        // corner. The path animation then moves the bubble from there.
        bubbleLayoutParams= RelativeLayout.LayoutParams(drawableWidth,drawableHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width=measuredWidth
        val height=measuredHeight
        // Zero sizes are skipped, so the previous or default size stays and the nextInt bounds
        // remain positive.
        if(width>0){
            layoutWidth=width
        }
        if(height>0){
            layoutHeight=height
        }
    }

    fun setHeart(duration:Int){
        // A pooled view is reused only if it is an ImageView with no parent. An empty or null bin,
        // or any other view, leads to a new ImageView.
        var imageView:View?=recycleBin?.get(recycleKey)
        if(imageView!=null&&imageView is ImageView&&imageView.parent==null){

        }else{
            imageView= ImageView(context)
        }
        imageView.let {
            (imageView as ImageView).setImageDrawable(drawables[random.nextInt(3)])
            imageView.layoutParams=bubbleLayoutParams
            addView(imageView)
            val animator =createBubbleAnimator(imageView,duration)
            animator.addListener(BubbleEndListener(imageView))
            animator.start()
        }
    }

    /**
     * While already running, later calls are ignored along with their interval, so changing the
     * interval needs stop() first.
     */
    fun start(delay:Long,interval:Long=1000L){
        if(stopped){
            intervalMillis=interval
            handler.sendEmptyMessageDelayed(BUBBING_MSG,delay)
            stopped=false
        }
    }

    fun stop(){
        stopped=true
        handler.removeMessages(BUBBING_MSG)
    }

    private fun createBubbleAnimator(view:View,duration:Int):Animator{
        // The phases play in sequence, so the total is duration/3 + duration*4/5. For 3000 that is
        // 1000 ms of fade and scale, then 2400 ms of travel.
        val fadeScaleAnimator=createFadeScaleAnimator(view,duration/3)
        val pathAnimator=createPathAnimator(view,duration*4/5)
        val animator=AnimatorSet().apply {
            playSequentially(fadeScaleAnimator,pathAnimator)
            setInterpolator(interpolator)
            setTarget(view)
        }
        return animator
    }

    private fun createFadeScaleAnimator(view:View,duration: Int):AnimatorSet{
        val fadeInAnimator=ObjectAnimator.ofFloat(view,View.ALPHA.name,0.2f,1.0f)
        val scaleXAnimator=ObjectAnimator.ofFloat(view,View.SCALE_X.name,0.5f,1.0f)
        val scaleYAnimator=ObjectAnimator.ofFloat(view,View.SCALE_Y.name,0.5f,1.0f)
        val animator=AnimatorSet().apply {
            setDuration(duration.toLong())
            setInterpolator(interpolator)
            playTogether(fadeInAnimator,scaleXAnimator,scaleYAnimator)
            setTarget(view)
        }
        return animator
    }

    private fun createPathAnimator(view:View ,duration:Int):ValueAnimator{
        val controlPoint1=PointF().apply {
            // Random control points bend each bubble's curve differently. The first lies in the
            // left third and the top half, and the second is offset further by up to a third of
            // each size.
            x=(random.nextInt(layoutWidth)/3).toFloat()
            y=(random.nextInt(layoutHeight)/2).toFloat()
        }
        val controlPoint2=PointF().apply {
            x=controlPoint1.x+(random.nextInt(layoutWidth)/3).toFloat()
            y=controlPoint1.y+(random.nextInt(layoutHeight)/3).toFloat()
        }
        val evaluator= BezierEvaluator(controlPoint1,controlPoint2)
        // The path starts where the params place the view and ends on the top edge in the right
        // third. For a width of 200, nextInt(66) gives an end x from 135 to 200.
        val startPoint=PointF((layoutWidth-drawableWidth).toFloat(),(layoutHeight-drawableHeight).toFloat())
        val endPoint=PointF(((layoutWidth-random.nextInt(layoutWidth/3))).toFloat(),0f)
        val animator=ValueAnimator.ofObject(evaluator,startPoint,endPoint).apply {
            addUpdateListener(PathUpdateListener(view))
            setTarget(view)
            setDuration(duration.toLong())
        }
        return animator
    }

    /**
     * The listener sets x and y, which Android stores as translation from the layout position.
     * That is why BubbleEndListener resets both translations.
     */
    inner class PathUpdateListener(private val target:View):ValueAnimator.AnimatorUpdateListener{
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val point=animation.animatedValue as PointF
            target.x=point.x
            target.y=point.y
            val faction=animation.animatedFraction
            // Alpha is sqrt(1 - f): 1 at the start, 0.5 at f = 0.75 and 0 at the end. Scale is 1.5
            // - |0.5 - f|, which rises from 1.0 to 1.5 at mid-path and falls back to 1.0.
            target.alpha=Math.sqrt((1-faction).toDouble()).toFloat()
            val scale:Float=1.5f-Math.abs(0.5-faction).toFloat()
            target.scaleX=scale
            target.scaleY=scale
        }
    }

    inner class BubbleEndListener(private val imageView: ImageView):AnimatorListenerAdapter(){
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            // Resetting gives a reused view a neutral state. Removal must come before pooling,
            // since setHeart only reuses views that have no parent.
            imageView.scaleX=1.0f
            imageView.scaleY=1.0f
            imageView.alpha=1.0f
            imageView.translationX=0f
            imageView.translationY=0f
            removeView(imageView)
            recycleBin?.put(recycleKey,imageView)
        }
    }
}
