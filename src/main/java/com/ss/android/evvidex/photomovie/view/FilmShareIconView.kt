/*
 * Runs a timed showcase of four share icons laid over a background view. showIcons scales this
 * view in while hiding the background. startSequence then chains delayed Runnables that slide each
 * icon out to the left as the next slides in, from wx through moments and weibo to qq, and finally
 * scales the view out and shows the background again. animateIn clears the visible flag, reset and
 * animateOut set it, and each step reads it before posting the next one.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.ss.android.evvidex.R

import platform.android.extension.setVisible

class FilmShareIconView(context: Context,attrs: AttributeSet?,defStyle:Int):FrameLayout(context,attrs,defStyle){

    private lateinit var wxIcon:ImageView

    private lateinit var momentsIcon:ImageView

    private lateinit var weiboIcon:ImageView

    private lateinit var qqIcon:ImageView

    private val startDelay=1500L

    // true while no icon sequence runs; pending steps stop once it is set
    private var visible:Boolean=true

    private var iconSize=0f

    constructor(context: Context):this(context,null)

    constructor(context: Context,attrs: AttributeSet?):this(context,attrs,0)

    init {
        // The layout is inflated with attachToRoot, so the icons become children of this view and
        // bindViews can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_film_share_images,this,true)
        iconSize=context.resources.getDimension(R.dimen.music_album_item_size)
        bindViews()
    }

    private fun bindViews(){
        wxIcon=findViewById(R.id.share_image_wx)
        momentsIcon=findViewById(R.id.share_image_pyq)
        weiboIcon=findViewById(R.id.share_image_wb)
        qqIcon=findViewById(R.id.share_image_qq)
    }

    /**
     * Puts the first icon back as the only visible one, hides this view and ends any scale
     * animation on it, ready for another showIcons.
     */
    fun reset(){
        visible=true
        wxIcon.visibility= View.VISIBLE
        momentsIcon.visibility= View.INVISIBLE
        weiboIcon.visibility= View.INVISIBLE
        qqIcon.visibility= View.INVISIBLE
        visibility= View.INVISIBLE
        clearAnimation()
    }

    fun showIcons(bgView:View){
        animateIn(bgView)
    }

    /**
     * This only restores the background and clears this view's own animation. The flag and any
     * posted steps are left as they are.
     */
    fun hideIcons(bgView:View){
        bgView.visibility= View.VISIBLE
        clearAnimation()
    }
    /**
     * The listener shows this view and hides the background as the scale-in starts, so the swap
     * happens together with the growth from 0.1 to full size.
     */
    private fun animateIn(bgView:View){
        visible=false
        val animation=createScaleAnimation(true)
        animation.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                visibility= View.VISIBLE
                bgView.visibility= View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                animation?.cancel()
                clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        startAnimation(animation)
        startSequence(bgView)
    }

    private fun animateOut(bgView: View){
        visible=true
        val animation=createScaleAnimation(false)
        animation.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                visibility= View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                animation?.cancel()
                bgView.visibility= View.VISIBLE
                clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        startAnimation(animation)
    }

    /**
     * After showIcons, the slides fall at 1500, 3300 and 5100 ms and the scale-out at 6600 ms.
     * Each step slides before it checks the flag, so a step that is already due still slides once,
     * and only the later steps are skipped.
     */
    private fun startSequence(bgView: View){
        postDelayed(object:Runnable{
            override fun run() {
                slideIcons(wxIcon,momentsIcon)
                if(visible){
                    return
                }
                postDelayed(object:Runnable{
                    override fun run() {
                        slideIcons(momentsIcon,weiboIcon)
                        if(visible){
                            return
                        }
                        postDelayed(object :Runnable{
                            override fun run() {
                                slideIcons(weiboIcon,qqIcon)
                                if(visible){
                                    return
                                }
                                postDelayed(object:Runnable{
                                    override fun run() {
                                        animateOut(bgView)
                                    }
                                },1500)
                            }
                        },1800)
                    }
                },1800)
            }
        },startDelay)
    }

    /**
     * Both animations start together: the outgoing icon leaves in 150 ms while the incoming one
     * enters over 400 ms.
     */
    private fun slideIcons(startIcon:View,endIcon:View){
        val hideAnimation=createSlideAnimation(false,startIcon)
        val showAnimation=createSlideAnimation(true,endIcon)
        startIcon.startAnimation(hideAnimation)
        endIcon.startAnimation(showAnimation)
    }

    /**
     * Offsets are fractions of the icon's own width. Showing runs from 1 to 0, and hiding runs
     * from 0 to -1.2, which is past the icon's left edge. The y values are 0, so only x moves.
     */
    private fun createSlideAnimation(show:Boolean,view:View):TranslateAnimation{
        val fromXDelta= Animation.RELATIVE_TO_SELF
        val fromXValue=if(show) 1f else 0f
        val toXDelta= Animation.RELATIVE_TO_SELF
        val toXValue=if(show) 0f else -1.2f
        val fromYDelta= Animation.RELATIVE_TO_SELF
        val formY=0f
        val toYDelta=Animation.RELATIVE_TO_SELF
        val animation=TranslateAnimation(fromXDelta,fromXValue,toXDelta,toXValue,fromYDelta,formY,toYDelta,formY)
        animation.duration=if(show) 400 else 150
        // fillAfter holds the end position, but the listener clears the animation when it ends, so
        // the icon returns to its layout position and keeps the visibility set at the start.
        animation.fillAfter=true
        animation.setAnimationListener(VisibilityAnimationListener(view,show))
        return animation
    }

    /**
     * The animation scales about the centre for 300 ms. Showing grows from 0.1 with an overshoot,
     * and hiding shrinks to 0 after an anticipating pull-back.
     */
    private fun createScaleAnimation(show:Boolean):ScaleAnimation{
        val fromXValue=if(show) 0.1f else 1f
        val toXValue=if(show) 1f else 0f
        val fromYValue=if(show) 0.1f else 1f
        val toYValue=if(show) 1f else 0f
        val animation=ScaleAnimation(fromXValue,toXValue,fromYValue,toYValue, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f)
        animation.duration=300
        animation.fillAfter=true
        if(show){
            animation.interpolator=OvershootInterpolator()
        }else{
            animation.interpolator=AnticipateInterpolator()
        }
        return animation
    }

    /**
     * The listener passes the flag to setVisible when the animation starts, then cancels and
     * clears the animation at its end.
     */
    class VisibilityAnimationListener(private val view:View,private val visible:Boolean):Animation.AnimationListener{
        override fun onAnimationStart(animation: Animation?) {
            view.setVisible(visible)
        }

        override fun onAnimationEnd(animation: Animation?) {
            animation?.cancel()
            view.clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    }
}
