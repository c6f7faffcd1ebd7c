/*
 * Renders the children twice per frame while the animation runs: once into an off-screen bitmap
 * drawn at the base alpha, and once into a second bitmap that is masked by a cached alpha gradient
 * and drawn at full strength. The gradient is placed at an offset derived from mMaskValue, so
 * moving that value from 0 to 1 sweeps the bright band across. Changing a mask property drops the
 * cached gradient; changing duration, repeat count or mode rebuilds the animator and restarts it
 * if it was running. When not started, or when a bitmap cannot be allocated, the children draw
 * normally.
 */
package com.ss.android.evvidex.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose children shine: a light band (the mask, a gradient) sweeps across them. The
 * children are drawn faintly (base alpha) and, through the mask, fully. The sweep runs as an
 * animation, or is set by hand with changeMaskValue (0 to 1 across the view).
 */
public class ShimmerFrameLayout extends FrameLayout {

    public enum MaskShape {
        LINEAR, RADIAL
    }

    public enum MaskAngle {
        CW_0, CW_90, CW_180, CW_270
    }

    /** The shape of the light band. */
    public static class Mask {
        public MaskAngle angle = MaskAngle.CW_0;
        /**
         * Degrees the band is turned by; see rotate.
         */
        public float tilt = 20f;
        public float dropoff = 0.5f;
        public float intensity = 0f;
        public MaskShape shape = MaskShape.LINEAR;

        /** Colours from edge to centre to edge of the band; only their alpha counts. */
        public int[] getGradientColors() {
            if (shape == MaskShape.RADIAL) {
                return new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT};
            }
            return new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT};
        }

        public float[] getGradientPositions() {
            if (shape == MaskShape.RADIAL) {
                // Radial stops are solid to intensity and fade out by intensity + dropoff, both
                // capped at 1; intensity 0 and dropoff 0.5 give 0, 0, 0.5.
                return new float[]{0f, Math.min(intensity, 1f), Math.min(intensity + dropoff, 1f)};
            }
            // Linear stops are symmetric around 0.5: intensity 0 and dropoff 0.5 give 0.25, 0.5,
            // 0.5, 0.75, so the band fades in over a quarter, peaks in the middle and fades out.
            return new float[]{Math.max((1f - intensity - dropoff) / 2f, 0f), Math.max((1f - intensity) / 2f, 0f),
                    Math.min((1f + intensity) / 2f, 1f), Math.min((1f + intensity + dropoff) / 2f, 1f)};
        }
    }

    protected final Paint mAlphaPaint = new Paint();
    protected final Paint mMaskPaint = new Paint();
    protected Mask mMask;
    protected boolean mAnimationStarted;
    protected ValueAnimator mAnimator;
    private boolean mAutoStart;
    private int mDuration = 1000;
    private int mRepeatCount = ValueAnimator.INFINITE;
    private int mRepeatMode = ValueAnimator.RESTART;
    private float mMaskValue;
    private Bitmap mUnmaskBitmap;
    private Bitmap mMaskBitmap;
    private Bitmap mGradientBitmap;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mMask = genMask();
        // The faint copy is at 30% alpha unless set otherwise.
        setBaseAlpha(0.3f);
    }

    protected Mask genMask() {
        return new Mask();
    }

    protected PorterDuffXfermode genXfermod() {
        // DST_IN keeps what is already drawn only where the gradient has alpha, scaled by that
        // alpha.
        return new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
        // If the view is not yet attached, onAttachedToWindow starts it instead.
        if (autoStart && isAttachedToWindow()) {
            startShimmerAnimation();
        }
    }

    public void setBaseAlpha(float alpha) {
        // Clamped to 0..1 and scaled to 0..255; 0.3 gives 76.
        mAlphaPaint.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
        invalidate();
    }

    public void setDuration(int duration) {
        mDuration = duration;
        resetAnimation();
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
        resetAnimation();
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
        resetAnimation();
    }

    public void setAngle(MaskAngle angle) {
        mMask.angle = angle;
        resetMask();
    }

    public void setTilt(float tilt) {
        mMask.tilt = tilt;
        resetMask();
    }

    public void setDropoff(float dropoff) {
        mMask.dropoff = dropoff;
        resetMask();
    }

    public void setIntensity(float intensity) {
        mMask.intensity = intensity;
        resetMask();
    }

    public void setMaskShape(MaskShape shape) {
        mMask.shape = shape;
        resetMask();
    }

    /** Puts the band at value (0 before the view, 1 past it) and redraws. */
    public void changeMaskValue(float value) {
        mMaskValue = value;
        invalidate();
    }

    protected ValueAnimator getShimmerAnimation() {
        if (mAnimator == null) {
            // Built lazily with the current settings, so those setters discard it through
            // resetAnimation for a change to take effect.
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(mDuration);
            mAnimator.setRepeatCount(mRepeatCount);
            mAnimator.setRepeatMode(mRepeatMode);
            // Each frame only stores the new value and invalidates; the drawing happens in
            // dispatchDraw.
            mAnimator.addUpdateListener(animation -> changeMaskValue((Float) animation.getAnimatedValue()));
        }
        return mAnimator;
    }

    public void startShimmerAnimation() {
        // The flag keeps a second start from restarting the sweep.
        if (mAnimationStarted) {
            return;
        }
        getShimmerAnimation().start();
        mAnimationStarted = true;
    }

    public void stopShimmerAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimationStarted = false;
        invalidate();
    }

    private void resetAnimation() {
        // Remembers whether it ran, so a running shimmer picks up the new settings at once.
        boolean started = mAnimationStarted;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mAnimationStarted = false;
        if (started) {
            startShimmerAnimation();
        }
    }

    private void resetMask() {
        // Only the gradient depends on the mask; the child bitmaps are kept.
        mGradientBitmap = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoStart) {
            startShimmerAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Falls back to normal drawing when not animating, not laid out, or when a bitmap cannot
        // be made.
        if (!mAnimationStarted || getWidth() <= 0 || getHeight() <= 0 || !dispatchDrawUsingBitmap(canvas)) {
            super.dispatchDraw(canvas);
        }
    }

    /** Draws the children faintly, then through the band; false when there is no room. */
    protected boolean dispatchDrawUsingBitmap(Canvas canvas) {
        Bitmap unmask = tryObtainRenderUnmaskBitmap();
        Bitmap mask = tryObtainRenderMaskBitmap();
        if (unmask == null || mask == null) {
            return false;
        }
        drawUnmasked(new Canvas(unmask));
        // The faint layer: the whole child image at the alpha paint's level.
        canvas.drawBitmap(unmask, 0, 0, mAlphaPaint);
        drawMasked(new Canvas(mask));
        canvas.drawBitmap(mask, 0, 0, null);
        return true;
    }

    protected Bitmap tryObtainRenderUnmaskBitmap() {
        // Reused across frames and made again only when the view's size changes.
        if (mUnmaskBitmap == null || mUnmaskBitmap.getWidth() != getWidth() || mUnmaskBitmap.getHeight() != getHeight()) {
            mUnmaskBitmap = createBitmap();
        }
        return mUnmaskBitmap;
    }

    protected Bitmap tryObtainRenderMaskBitmap() {
        if (mMaskBitmap == null || mMaskBitmap.getWidth() != getWidth() || mMaskBitmap.getHeight() != getHeight()) {
            mMaskBitmap = createBitmap();
        }
        return mMaskBitmap;
    }

    private Bitmap createBitmap() {
        try {
            return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    protected void drawUnmasked(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(canvas);
    }

    protected void drawMasked(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Bitmap gradient = getGradientBitmap();
        int width = getWidth();
        int height = getHeight();
        boolean vertical = mMask.angle == MaskAngle.CW_90 || mMask.angle == MaskAngle.CW_270;
        // The band travels twice the view's extent, from minus one extent to plus one; width 400
        // and value 0.25 give offset -400 + 200 = -200.
        float travel = vertical ? 2f * height : 2f * width;
        float offset = -travel / 2f + travel * mMaskValue;
        // These two angles run the sweep the other way by mirroring the offset.
        if (mMask.angle == MaskAngle.CW_180 || mMask.angle == MaskAngle.CW_270) {
            offset = -offset;
        }
        float left = vertical ? 0 : offset;
        float top = vertical ? offset : 0;
        // Children are drawn only inside the band's rectangle, then DST_IN scales them by the
        // gradient placed there.
        canvas.clipRect(left, top, left + width, top + height);
        super.dispatchDraw(canvas);
        mMaskPaint.setXfermode(genXfermod());
        canvas.drawBitmap(gradient, left, top, mMaskPaint);
    }

    private Bitmap getGradientBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (mGradientBitmap != null && mGradientBitmap.getWidth() == width && mGradientBitmap.getHeight() == height) {
            return mGradientBitmap;
        }
        mGradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mGradientBitmap);
        Shader shader;
        if (mMask.shape == MaskShape.RADIAL) {
            // The radius is the larger side divided by √2.
            shader = new RadialGradient(width / 2f, height / 2f, Math.max(width, height) / (float) Math.sqrt(2),
                    mMask.getGradientColors(), mMask.getGradientPositions(), Shader.TileMode.CLAMP);
        } else {
            boolean vertical = mMask.angle == MaskAngle.CW_90 || mMask.angle == MaskAngle.CW_270;
            shader = new LinearGradient(0, 0, vertical ? 0 : width, vertical ? height : 0,
                    mMask.getGradientColors(), mMask.getGradientPositions(), Shader.TileMode.CLAMP);
        }
        rotate(canvas, mMask, width, height);
        Paint paint = new Paint();
        paint.setShader(shader);
        // The rectangle is enlarged on each side by half the larger side times √2, so the rotated
        // fill still covers the bitmap's corners.
        float extra = (float) Math.sqrt(2) * Math.max(width, height) / 2f;
        canvas.drawRect(-extra, -extra, width + extra, height + extra, paint);
        return mGradientBitmap;
    }

    /** Turns the band by the mask's tilt around the canvas origin. */
    protected void rotate(Canvas canvas, Mask mask, int maskWidth, int maskHeight) {
        if (canvas != null && mask != null) {
            // Turns by tilt degrees about the bitmap's centre, before the rectangle is drawn, so
            // the gradient comes out turned.
            canvas.rotate(mask.tilt, maskWidth / 2f, maskHeight / 2f);
        }
    }
}
