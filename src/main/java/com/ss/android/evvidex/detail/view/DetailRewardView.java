/*
 * Shows the reward panel: a pay button, plus a line naming up to three rewarders, the total count
 * and fixed text, with each name tappable. renderRewardUsers builds the line in a StringBuilder
 * while recording character offsets, then turns those offsets into spans on a
 * SpannableStringBuilder. Taps reach the host through the public onUserClick and onPayClick
 * actions.
 */
package com.ss.android.evvidex.detail.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.model.SiteModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import platform.util.action.Action0;
import platform.util.action.Action1;

public class DetailRewardView extends FrameLayout {

    private View rewardLayout;
    private TextView usersInfoView;
    private TextView payButton;
    /**
     * Tapping a name passes that rewarder's siteId; tapping the pay button calls onPayClick.
     */
    public Action1<String> onUserClick;
    public Action0 onPayClick;
    private Context context;

    public DetailRewardView(@NonNull Context context) {
        this(context, null);
    }

    public DetailRewardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailRewardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.detail_reward_layout, this);
        bindViews();
    }

    private void bindViews() {
        rewardLayout = findViewById(R.id.reward_layout);
        usersInfoView = (TextView) findViewById(R.id.reward_users_info);
        payButton = (TextView) findViewById(R.id.btn_reward_pay);
        // Starts in the empty state: a count of 0 returns before the null label list is read.
        renderRewardUsers(usersInfoView,0,null);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick.action();
            }
        });
    }
    private  void renderRewardUsers(TextView textView, int rewardCount, ArrayList<SiteModel> rewardLabels) {
        // A count of zero or less shows the fixed placeholder text and never reads the label list.
        if (rewardCount <= 0) {
            textView.setText("还没有人打赏,快来当第一个打赏的人吧!");
            return;
        }

        final int userCount = 3;//最多显示3个人昵称
        int total = rewardLabels.size();
        int count = 0;
        StringBuilder builder = new StringBuilder();
        final LinkedHashMap<Integer, Integer> positions = new LinkedHashMap<>();
        // Stops at three names or at the end of the list; a separator goes between names but not
        // after the last one shown.
        for (int i = 0; i < userCount && i < total; i++) {
            String name = rewardLabels.get(i).name;
            builder.append(name);
            // Records each name's start and end offsets, e.g. names "Ann" then "Bo" give (0, 3)
            // and (4, 6) with the one-character separator between them.
            count = builder.length();
            int start = count - name.length();
            int end = count;
            positions.put(start, end);
            if (i + 1 < userCount && i + 1 < total) {
                builder.append("、");
            }
        }

        // With more than three rewarders, a marker character follows the names and comes before
        // the count.
        if (rewardCount > userCount) {
            builder.append("等");
        }
        builder.append("共");
        builder.append(rewardCount);
        count = builder.length();

        // The count's digits end at the current length, e.g. a count of 12 covers the last two
        // characters before the closing text is appended.
        int start = count - String.valueOf(rewardCount).length();
        int end = count;

        builder.append("人打赏");

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.toString());
        int index = 0;
        // LinkedHashMap keeps insertion order, so index walks rewardLabels in the same order the
        // name offsets were recorded.
        for (Integer startValue : positions.keySet()) {
            final int startSpan = startValue;
            final int endSpan = positions.get(startSpan);
            final String siteId = rewardLabels.get(index++).siteId;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onUserClick.action(siteId);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the underline that ClickableSpan draws by default.
                    ds.setUnderlineText(false);
                }
            };
            spannableStringBuilder.setSpan(span, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.lanse_1)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
        // A transparent highlight hides the tap highlight on a clicked span, and
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        textView.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
