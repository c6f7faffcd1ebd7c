/*
 * Builds its three text views in code, with no layout file. The back label sits on the start side,
 * a one-line title is centred in the bar, and the right button sits on the end side, hidden until
 * something is set on it. onMeasure fixes the bar's size, and the setters change the texts, the
 * listeners and the right button's icon and size.
 */
package com.ss.android.evvidex.common.base.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a back button on the left, the title in the middle and an optional text or icon
 * button on the right, which shows once it has a text, an icon or a listener.
 */
public class SimpleNavigationView extends RelativeLayout {

    private final TextView leftTextView;
    private final TextView titleTextView;
    private final TextView rightTextView;

    public SimpleNavigationView(Context context) {
        this(context, null);
    }

    public SimpleNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 dp of side padding in pixels; dp() truncates, so at density 2.75 it is 33 px.
        int padding = dp(12);

        leftTextView = new TextView(context);
        leftTextView.setText("返回");
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftTextView, leftParams);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleTextView, titleParams);

        rightTextView = new TextView(context);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightTextView, rightParams);

        setMinimumHeight(dp(48));
    }

    /** A bar's height (its children fill it), across its parent's width, unless the layout gives exact sizes. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // A wrap_content width comes in as AT_MOST; making it EXACTLY at the same size
            // stretches the bar across the parent.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Any height that is not exact, such as wrap_content, becomes 48 dp; match_parent or a
            // fixed height is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setTitleText(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        leftTextView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
        // A null listener leaves the button's visibility as it was.
        if (listener != null) {
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
        // Shows the button even when the text is empty.
        rightTextView.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The icon goes in the left slot, before the button's text.
        rightTextView.setCompoundDrawables(drawable, null, null, null);
        // The button hides only when it has neither an icon nor any text.
        rightTextView.setVisibility(drawable != null || rightTextView.getText().length() > 0 ? VISIBLE : GONE);
    }

    /** Gives the right button a fixed size in pixels. */
    public void setRighitBtn(int width, int height) {
        // The cast holds because the button was added with RelativeLayout params in the
        // constructor.
        LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
        // Besides pixel sizes, MATCH_PARENT or WRAP_CONTENT may be passed.
        params.width = width;
        params.height = height;
        rightTextView.setLayoutParams(params);
    }
}
