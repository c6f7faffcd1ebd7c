/*
 * Draws its bitmap through a Matrix so the image can be shown fitted to the view, pinched to zoom
 * between its fit scale and four times that, toggled by an animated double tap, and dragged while
 * zoomed. onTouchEvent first passes events to a GestureDetector, whose tap and long-press handlers
 * call the registered callbacks. The remaining events only update shared fields (status, target
 * ratio, drag deltas, focal point) and call invalidate. onDraw then picks a path by currentStatus,
 * rebuilds the matrix, and stores the new ratio and offsets that the next event relies on. Parent
 * interception is switched on and off so that an enclosing parent can take drags the image cannot
 * use.
 */
package com.ss.android.evvidex.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ss.android.evvidex.common.util.BitmapUtil;

public class ZoomImageView extends ImageView {

    /**
     * Status values that onDraw uses to choose how to rebuild the matrix and that onTouchEvent
     * uses to ignore input during an animation.
     */
    public static final int STATUS_IDLE = 0;         // 0 静止
    public static final int STATUS_INIT = 1;         // 1 初始化
    public static final int STATUS_ZOOM_OUT = 2;     // 2 按比例缩小
    public static final int STATUS_ZOOM_IN = 3;      // 3 按比例放大
    public static final int STATUS_MOVE = 4;         // 4 拖动移动
    public static final int STATUS_ANIMATION = 5;    // 5 动画状态
    /**
     * ImageView中放置的bitmap对象
     */
    private Bitmap sourceBitmap;
    /**
     * Holds scale followed by translation. Each drawing path resets and rebuilds it.
     */
    private Matrix matrix = new Matrix();

    //是否禁止父控件拦截触摸事件
    //This value will be changed after onTouch.
    boolean disallowParentIntercept = true;

    /**
     * -1 in both coordinates means there is no previous drag point yet. The next move sets one
     * without moving the image.
     */
    private float lastXMove = -1;
    private float lastYMove = -1;
    //ImageView的宽
    private int width;
    //ImageView的高
    private int height;

    /**
     * Ratio of the current finger distance to the previous one for a single pinch step.
     */
    private float scaledRatio;
    /**
     * Size of the bitmap at totalRatio. Drags are limited against it so that no edge comes inside
     * the view.
     */
    private float currentBitmapWidth;
    private float currentBitmapHeight;
    /**
     * Drag delta since the last move event. move() applies it on the next draw, and it is set to 0
     * on an axis where it would uncover an edge.
     */
    private float movedDistanceX;
    private float movedDistanceY;

    // 记录缩放中心点的坐标
    private float currentClickedX;
    private float currentClickedY;

    // 记录当前图片的缩放倍数
    private float totalRatio;
    /**
     * initRatio is the fit scale found by initBitmap and is the lowest zoom. middleRatio, twice
     * that, is the double-tap target, and pinching stops at four times initRatio.
     */
    private float initRatio;
    private float middleRatio;
    // 记录缩放的目标倍数
    private float destRatio;
    // 记录两指同时放在屏幕上时，两指之间的距离
    private double lastFingerDis;
    /**
     * Receives every touch first, so taps and long presses are handled before drag and pinch
     * logic.
     */
    GestureDetector gestureDetector;
    GestureListener gestureListener = new GestureListener();
    /**
     * Position of the scaled bitmap's top-left corner in the view. Every matrix rebuild writes it
     * back.
     */
    private float totalTranslateX;
    private float totalTranslateY;
    /**
     * 记录当前程序所处的状态值。
     */
    private int currentStatus;
    /**
     * Status after the previous touch event, used to detect a pinch that turns from zooming in to
     * zooming out.
     */
    private int preStatus;
    Paint paint;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Context context;

    /**
     * Optional listeners. Each one is called only when it is non-null.
     */
    ZoomImageViewCallback callback;
    ZoomImageDoubleClickCallback doubleClickCallback;
    ZoomImageLongPressCallback longPressCallback;
    ZoomImageSizeCallback sizeCallback;
    ZoomImageZoomCallback zoomCallback;

    public interface ZoomImageViewCallback{
        void onSingleClick();
    }

    public interface ZoomImageDoubleClickCallback{
        void onDoubleClick();
    }

    public interface ZoomImageLongPressCallback{
        void onLongPress();
    }

    /**
     * Called with the displayed size each time the bitmap is fitted to the view.
     */
    public interface ZoomImageSizeCallback{
        void onSizeConfirmed(float width, float height);
    }

    /**
     * Called when the second of two fingers lifts.
     */
    public interface ZoomImageZoomCallback{
        void onZoomPointerUp();
    }

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 实例化各项所需变量
     *
     * @param context
     */
    public void init(Context context) {
        // With a null context the detector, paint and animation listeners stay unset.
        if (context == null) {
            return;
        }
        this.context = context;
        currentStatus = STATUS_INIT;

        // The detector is built on the application context. Long press is enabled explicitly so
        // onLongPress fires.
        gestureDetector = new GestureDetector(context.getApplicationContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
        gestureDetector.setIsLongpressEnabled(true);

        paint = new Paint();
        paint.setAntiAlias(true);

        initAnimation();
    }

    /**
     * Sets the status so that the next draw fits the bitmap to the view again.
     */
    public void reset() {
        currentStatus = STATUS_INIT;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The tap point becomes the focal point for every frame of the double-tap animation.
            currentClickedX = e.getX();
            currentClickedY = e.getY();

            onDoubleClick();

            if (doubleClickCallback != null) {
                doubleClickCallback.onDoubleClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (callback != null) {
                callback.onSingleClick();
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
			if(longPressCallback!=null)
				longPressCallback.onLongPress();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAnimation() {
        // Shared by every double-tap animator. Only the end event matters.
        animatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the animation the view is idle, and onDraw keeps drawing the matrix built
                // by the last frame.
                currentStatus = STATUS_IDLE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };

        updateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an absolute scale, not a step. setMatrixByRatio turns it
                // into a step relative to totalRatio.
                float scaleRatio = (Float) animation.getAnimatedValue();
                scaleImage(scaleRatio);
            }
        };
    }

    public void setCallback(ZoomImageViewCallback callback) {
        this.callback = callback;
    }

    public void setDoubleClickCallback(ZoomImageDoubleClickCallback callback) {
        this.doubleClickCallback = callback;
    }

    public void setLongPressCallback(ZoomImageLongPressCallback callback) {
        this.longPressCallback = callback;
    }

    public void setSizeCallback(ZoomImageSizeCallback callback) {
        this.sizeCallback = callback;
    }

    public void setZoomCallback(ZoomImageZoomCallback callback)
    {
        this.zoomCallback = callback;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Stored for touch handling and matrix drawing. A null bitmap turns both off.
        this.sourceBitmap = bitmap;
        super.setImageBitmap(this.sourceBitmap);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // For color and transition drawables the bitmap stored earlier is kept. Any other drawable
        // is converted to a bitmap.
        if (!(drawable instanceof ColorDrawable) && !(drawable instanceof TransitionDrawable)) {
            this.sourceBitmap = BitmapUtil.getBitmapFromDrawable(drawable);
        }

        super.setImageDrawable(drawable);
    }

    public void resetStatus() {
        currentStatus = STATUS_INIT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view size is recorded only when the bounds change. Fitting, centring and drag limits
        // all use it.
        if (changed) {
            width = getWidth();
            height = getHeight();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter goes to the paint used for the matrix draws, and invalidate redraws with it.
        paint.setColorFilter(cf);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on when there is no bitmap.
        if (sourceBitmap == null) {
            return false;
        }

        //优先识别Detector中的默认事件
        if(gestureDetector.onTouchEvent(event)){
            // The detector handled a gesture (the tap handlers return true), so drag tracking is
            // cleared and the event is consumed.
            lastXMove = -1;
            lastYMove = -1;
            return true;
        }

        switch (currentStatus) {
            // During a double-tap animation every event is consumed and the parent is kept from
            // intercepting.
            case STATUS_ANIMATION:
                //ignore move events during animation
                requestParentDisallowInterceptTouchEvent( true);
                return true;

            case STATUS_IDLE: //0
            case STATUS_INIT: //1
            case STATUS_MOVE: //4
            case STATUS_ZOOM_IN://3
            case STATUS_ZOOM_OUT://2
                break;
        }

        int pointerAction = event.getActionMasked();
        switch (pointerAction) {

            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling ends the gesture: drag tracking is cleared, the status becomes
            // idle, and the parent may intercept again.
            case MotionEvent.ACTION_UP:
                lastXMove = -1;
                lastYMove = -1;
                currentStatus = STATUS_IDLE;

                requestParentDisallowInterceptTouchEvent( false);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger sets the starting distance that later pinch moves compare
                // against.
                if (event.getPointerCount() == 2) {
                    requestParentDisallowInterceptTouchEvent( true);
                    lastFingerDis = distanceBetweenFingers(event);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                requestParentDisallowInterceptTouchEvent( true);

                // The start point is recorded only if none is pending.
                if (lastXMove == -1 && lastYMove == -1) {
                    lastXMove = event.getX();
                    lastYMove = event.getY();
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() == 1) {
                    // At or below the fit scale there is nothing to drag, so the parent is left
                    // free to scroll.
                    if (totalRatio <= initRatio) {
                        requestParentDisallowInterceptTouchEvent( false);
                        break;
                    }

                    float xMove = event.getX();
                    float yMove = event.getY();
                    if (lastXMove == -1 && lastYMove == -1) {
                        lastXMove = xMove;
                        lastYMove = yMove;
                    }

                    currentStatus = STATUS_MOVE;
                    movedDistanceX = xMove - lastXMove;
                    movedDistanceY = yMove - lastYMove;

                    // Horizontal limit. With a 1000 px view, a 2000 px bitmap and totalTranslateX
                    // −900, a −200 drag would give −1100, leaving 2100 > 2000. The move is dropped
                    // and the parent may take the gesture.
                    if (totalTranslateX + movedDistanceX > 0) {
                        movedDistanceX = 0;
                        requestParentDisallowInterceptTouchEvent( false);

                    } else if (width - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
                        movedDistanceX = 0;
                        requestParentDisallowInterceptTouchEvent( false);
                    }

                    // An accepted horizontal move keeps the gesture in this view.
                    if (movedDistanceX != 0) requestParentDisallowInterceptTouchEvent( true);

                    // Vertical limits drop the move in the same way but leave parent interception
                    // unchanged.
                    if (totalTranslateY + movedDistanceY > 0) {
                        movedDistanceY = 0;

                    } else if (height - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
                        movedDistanceY = 0;
                    }
                    if (totalRatio > initRatio) {
                        invalidate();
                    }
                    // Updated on every move, so each delta covers only the latest step.
                    lastXMove = xMove;
                    lastYMove = yMove;

                } else if (event.getPointerCount() == 2) {
                    requestParentDisallowInterceptTouchEvent( true);
                    centerPointBetweenFingers(event);
                    double fingerDis = distanceBetweenFingers(event);

                    // A growing distance means zooming in and a shrinking one means zooming out.
                    // Equal distances count as out.
                    if (fingerDis > lastFingerDis) {
                        currentStatus = STATUS_ZOOM_IN;
                    } else {
                        currentStatus = STATUS_ZOOM_OUT;
                    }

                    if (preStatus == STATUS_ZOOM_IN && currentStatus == STATUS_ZOOM_OUT) {
                        onEvent("zoom_in");
                    }

                    // 进行缩放倍数检查，最大只允许将图片放大4 倍，最小不允许小于初始化比例
                    if ((currentStatus == STATUS_ZOOM_OUT && totalRatio >= initRatio)
                            || (currentStatus == STATUS_ZOOM_IN && totalRatio < 4 * initRatio)) {
                        // Example: totalRatio 1, initRatio 0.5, fingers moving from 200 to 300 px
                        // apart. scaledRatio is 1.5 and destRatio 1.5, inside the 0.5–2 range. A
                        // step past either bound is clamped to it.
                        scaledRatio = (float) (fingerDis / lastFingerDis);
                        destRatio = totalRatio * scaledRatio;
                        if (destRatio > 4 * initRatio) {
                            destRatio = 4 * initRatio;
                        } else if (destRatio < initRatio) {
                            destRatio = initRatio;
                        }

                        // The baseline moves only when a step is applied, so distance changes
                        // while zooming is blocked are not carried into later steps.
                        lastFingerDis = fingerDis;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting finger, so this is the change from
                // two fingers to one. Clearing the drag point keeps the remaining finger from
                // causing a jump.
                if (event.getPointerCount() == 2) {
                    lastXMove = -1;
                    lastYMove = -1;

                    if(zoomCallback != null)
                    {
                        zoomCallback.onZoomPointerUp();
                    }

                    if (currentStatus == STATUS_ZOOM_IN) {
                        onEvent("zoom_in");
                    }
                }
                break;
            default:
                break;
        }
        // Stored on every handled event so the next one can compare against it.
        preStatus = currentStatus;
        return true;
    }

    public void onEvent(String id)
    {
        if(TextUtils.isEmpty(id)) return;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }

        // A ratio below the fit scale makes this draw fit the bitmap again. This includes a view
        // whose bitmap was never fitted only when initRatio is above 0.
        if (totalRatio < initRatio) {
            currentStatus = STATUS_INIT;
        }

        // Drawing happens after each state change: pinch statuses apply destRatio, a move applies
        // the drag delta, init fits the bitmap, and any other status reuses the current matrix.
        switch (currentStatus) {
            case STATUS_ZOOM_OUT:
            case STATUS_ZOOM_IN:
                zoom(canvas);
                break;
            case STATUS_MOVE:
                move(canvas);
                break;
            case STATUS_INIT:
                initBitmap(canvas);
                break;
            case STATUS_ANIMATION:
                canvas.drawBitmap(sourceBitmap, matrix, paint);
                break;
            default:
                canvas.drawBitmap(sourceBitmap, matrix, paint);
                break;
        }
    }

    private void zoom(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        // Rebuilds the matrix around the pinch midpoint that onTouchEvent stored in
        // currentClickedX/Y.
        setMatrixByRatio(destRatio);
        canvas.drawBitmap(sourceBitmap, matrix, paint);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void  onDoubleClick() {
        // ValueAnimator needs API level 11, so below that the double tap does nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        matrix.reset();
        // 放大
        if (totalRatio < middleRatio) {
            // Below twice the fit scale the image zooms to that level. Otherwise it returns to the
            // fit scale.
            destRatio = middleRatio;

        } else {
            destRatio = initRatio;
        }
        if (totalRatio < destRatio) {
            onEvent("zoom_in");
        }
        // Runs for 300 ms from the current ratio to the target. Each frame goes through
        // updateListener into scaleImage.
        ValueAnimator animator = ValueAnimator.ofFloat(totalRatio, destRatio);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.setDuration(300);
        animator.start();
        // Set after start so that onTouchEvent ignores drags and pinches until the end listener
        // sets the status to idle.
        currentStatus = STATUS_ANIMATION;
    }

    private void setMatrixByRatio(float destRatio) {
        if(sourceBitmap == null){
            return;
        }

        // Scales from totalRatio to destRatio while keeping the focal point fixed on screen, then
        // clamps the offsets so the bitmap covers the view on any axis where it is larger.
        float scaleRatio = destRatio / totalRatio;
        float offsetBitmapW = sourceBitmap.getWidth() * destRatio;
        float offsetBitmapH = sourceBitmap.getHeight() * destRatio;

        float offsetX;
        float offsetY;

        // A scaled bitmap narrower than the view is centred horizontally, whatever the focal
        // point.
        if (offsetBitmapW < width) {
            offsetX = (width - offsetBitmapW) / 2f;
        } else {
            // New offset = old · s + c · (1 − s) keeps screen point c in place. Example: offset 0,
            // focal 500, s = 2 gives −500, so the content under x = 500 stays there.
            offsetX = totalTranslateX * scaleRatio + currentClickedX * (1 - scaleRatio);
            // Clamping keeps the left edge at or left of 0 and the right edge at or right of the
            // view width.
            if (offsetX > 0) {
                offsetX = 0;
            } else if (width - offsetX > offsetBitmapW) {
                offsetX = width - offsetBitmapW;
            }
        }

        if (offsetBitmapH < height) {
            offsetY = (height - offsetBitmapH) / 2f;
        } else {
            offsetY = totalTranslateY * scaleRatio + currentClickedY * (1 - scaleRatio);
            if (offsetY > 0) {
                offsetY = 0;

            } else if (height - offsetY > offsetBitmapH) {
                offsetY = height - offsetBitmapH;
            }
        }

        matrix.reset();

        matrix.postScale(destRatio, destRatio);
        matrix.postTranslate(offsetX, offsetY);

        // These stored values are the base for the next drag, pinch step or animation frame.
        totalTranslateX = offsetX;
        totalTranslateY = offsetY;
        currentBitmapWidth = offsetBitmapW;
        currentBitmapHeight = offsetBitmapH;
        totalRatio = destRatio;

    }

    private void scaleImage(float scaleRatio) {
        // Each animation frame rebuilds the matrix from the current totalRatio and requests a
        // redraw.
        setMatrixByRatio(scaleRatio);
        invalidate();
    }

    private void move(Canvas canvas) {
        matrix.reset();
        float translateX;
        float translateY;

        // Applies the drag delta that onTouchEvent checked against the limits and keeps the new
        // offset as the base for later steps.
        translateX = totalTranslateX + movedDistanceX;
        translateY = totalTranslateY + movedDistanceY;

        // 先按照已有的缩放比例对图片进行缩放，然后再通过translate方法进行移动
        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(translateX, translateY);

        totalTranslateX = translateX;
        totalTranslateY = translateY;

        canvas.drawBitmap(sourceBitmap, matrix, paint);
    }

    private void initBitmap(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        matrix.reset();

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        // Fits by the tighter axis. Example: a 1000×2000 view and a 500×500 bitmap give 0.5 >
        // 0.25, so the scale is 2 and the image is centred vertically with a 500 px offset.
        if (bitmapWidth * 1.0f / width > 1.0f * bitmapHeight / height) {
            float ratio = width / (bitmapWidth * 1.0f);
            matrix.postScale(ratio, ratio);

            float translateY = (height - (bitmapHeight * ratio)) / 2f;
            matrix.postTranslate(0, translateY);
            totalTranslateY = translateY;

            // The fit scale becomes both the current ratio and the zoom floor.
            totalRatio = initRatio = ratio;
        } else {
            float ratio = height / (bitmapHeight * 1.0f);

            matrix.postScale(ratio, ratio);

            float translateX = (width - (bitmapWidth * ratio)) / 2f;
            matrix.postTranslate(translateX, 0);
            totalTranslateX = translateX;

            totalRatio = initRatio = ratio;
        }

        // destRatio starts at the fit scale, so a pinch begins from the fitted state. Double tap
        // targets twice that.
        destRatio = totalRatio;
        middleRatio = 2 * initRatio;
        currentBitmapWidth = bitmapWidth * initRatio;
        currentBitmapHeight = bitmapHeight * initRatio;
        canvas.drawBitmap(sourceBitmap, matrix, paint);

        // Reports the fitted display size each time this fit runs.
        if(sizeCallback != null)
        {
            sizeCallback.onSizeConfirmed(currentBitmapWidth, currentBitmapHeight);
        }
    }

    private double distanceBetweenFingers(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1. Callers check first that exactly two
        // pointers are down.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);

        // The midpoint of the two fingers becomes the zoom focal point used by setMatrixByRatio.
        currentClickedX = (xPoint0 + xPoint1) / 2;
        currentClickedY = (yPoint0 + yPoint1) / 2;

    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallow) {
        ViewParent parent = getParent();
        if (parent!=null) {
            // Records the last request only when a parent exists to receive it.
            disallowParentIntercept = disallow;
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
