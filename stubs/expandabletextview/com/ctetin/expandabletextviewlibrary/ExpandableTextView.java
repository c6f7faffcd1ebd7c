// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary.ExpandableTextView), not served: a TextView
// that shows "[text](id)" as links, and collapses to a few lines until it is tapped.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.ctetin.expandabletextviewlibrary.app.StatusType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandableTextView extends TextView {
    private static final Pattern SELF_LINK = Pattern.compile("\\[([^\\[\\]]+)\\]\\(([^()]*)\\)");
    private static final int CONTRACT_LINES = 4;

    public interface OnLinkClickListener {
        void onLinkClickListener(LinkType type, String content, String selfContent);
    }

    public interface OnExpandOrContractClickListener {
        void onClick(StatusType type);
    }

    private OnLinkClickListener linkClickListener;
    private OnExpandOrContractClickListener expandOrContractClickListener;
    private StatusType status = StatusType.STATUS_CONTRACT;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setEllipsize(TextUtils.TruncateAt.END);
        applyStatus();
        setOnClickListener(v -> {
            setCurrStatus(status == StatusType.STATUS_CONTRACT ? StatusType.STATUS_EXPAND : StatusType.STATUS_CONTRACT);
            if (expandOrContractClickListener != null) expandOrContractClickListener.onClick(status);
        });
    }

    public void setContent(String content) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = SELF_LINK.matcher(content == null ? "" : content);
        int last = 0;
        while (m.find()) {
            out.append(content, last, m.start());
            final String text = m.group(1);
            final String target = m.group(2);
            int start = out.length();
            out.append(text);
            out.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkClickListener != null) linkClickListener.onLinkClickListener(LinkType.SELF, text, target);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        if (content != null) out.append(content, last, content.length());
        setText(out);
    }

    public void setLinkClickListener(OnLinkClickListener listener) {
        this.linkClickListener = listener;
    }

    public void setExpandOrContractClickListener(OnExpandOrContractClickListener listener) {
        this.expandOrContractClickListener = listener;
    }

    public void setCurrStatus(StatusType status) {
        this.status = status;
        applyStatus();
    }

    private void applyStatus() {
        setMaxLines(status == StatusType.STATUS_EXPAND ? Integer.MAX_VALUE : CONTRACT_LINES);
    }
}
