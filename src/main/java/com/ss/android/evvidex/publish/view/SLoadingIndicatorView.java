/*
 * Loading indicator view that hands all drawing and animation to a WaveIndicatorController
 * targeting this view. Construction reads type, color, item size and gap from XML, builds a fill
 * paint and creates the controller. The first layout starts the animation. Hiding ends it, showing
 * or reattaching restarts it, and detaching cancels it. The size defaults to 45 dp, with type 4
 * forcing a width for four items.
 */
package com.ss.android.evvidex.publish.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.bdtracker.WaveIndicatorController;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.view.loading.BaseIndicatorController;

public class SLoadingIndicatorView extends View {

    private static final String TAG = "SLoadingIndicatorView";

    /**
     * These are read from the application's resources when the class loads, so the application
     * instance must exist first; they serve as the defaults when XML sets no size or gap.
     */
    public static final float itemSize = EvviDexApplication.instance().getResources().getDimension(R.dimen.music_wave_item_size);
    public static final float itemGap = EvviDexApplication.instance().getResources().getDimension(R.dimen.music_wave_gap_size);

    float itemSizeValue;
    float itemGapValue;

    int indicatorColor;
    Paint paint;

    int indicatorType;

    int fixedWidth;
    private boolean animationInitialized;

    BaseIndicatorController controller;

    public SLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public SLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by raw index (0 type, 1 color, 2 gap, 3 size), so these must match
        // the order of the styleable array; color falls back to white and type to 0.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SLoadingIndicatorView);
        indicatorType = array.getInt(0, 0);
        indicatorColor = array.getColor(1, Color.WHITE);
        itemSizeValue = array.getDimension(3,itemSize);
        itemGapValue = array.getDimension(2,itemGap);
        array.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        initIndicator();
    }

    private void initIndicator() {
        // The type should be 4. It is the only branch that sets the fixed width; every type gets the
        // wave controller, which setTarget and every lifecycle callback use.
        if (indicatorType == 4){
            // four wave items with three gaps between them
            fixedWidth = (int)(Math.ceil(itemSizeValue) * 4 + Math.ceil(itemGapValue) * 3);
            // Measures the view during construction at exactly fixedWidth with unbounded height.
            // Example: size 6.5 px and gap 4.2 px round up to 7 and 5, giving 7*4 + 5*3 = 43.
            measure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            bringToFront();
        }
        controller = new WaveIndicatorController(itemSizeValue, itemGapValue);
        controller.setTarget(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 3 the 45 dp default is 135 px; under AT_MOST 100 the result is 100,
        // and under UNSPECIFIED it stays 135.
        int width = measureDimension(dpToPx(45), widthMeasureSpec);
        int height = measureDimension(dpToPx(45), heightMeasureSpec);
        // fixedWidth is nonzero only for type 4, so other types use the computed width.
        setMeasuredDimension(fixedWidth > 0 ? fixedWidth : width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag makes the animation start only on the first layout, not on every relayout.
        if (!animationInitialized){
            animationInitialized = true;
            startAnimation();
        }
    }

    @Override
    public void setVisibility(int v) {
        // Acts only on a real change, so repeated calls with the same value neither restart nor
        // end the animation.
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (v == GONE || v == INVISIBLE) {
                controller.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
            }else{
                controller.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first layout the animation is not set up, so reattaching restarts it only
        // after onLayout has run.
        if (animationInitialized){
            controller.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    void drawIndicator(Canvas canvas){
        controller.draw(canvas,paint);
    }
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {//wrap_content
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    void startAnimation(){
        controller.initAnimation();
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Truncates toward zero, e.g. 45 dp at density 1.5 gives 67.5, returned as 67.
        return (int) (density * dp);
    }
}
