/*
 * Binds tag search results, each showing a tag name and a post count. Event tags get a theme
 * color, a trophy icon left of the name and an event-specific count string. Other tags get a
 * different color, no icon and the plain count string. The trophy drawable is loaded once and
 * shared by all rows.
 */
package com.bytedance.bdtracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.TagSearchEntity;
import com.ss.android.ui.tools.ViewInflater;

public class TagSearchAdapter extends BaseListAdapter<TagSearchEntity> implements View.OnClickListener {
    private Context context;
    private ClickListener listener;
    private Drawable trophyIcon;

    public TagSearchAdapter(Context context, ClickListener listener) {
        this.context = context;
        this.listener = listener;
        trophyIcon = context.getResources().getDrawable(R.drawable.trophy);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set once here from
        // its minimum size. Without bounds the icon would not show.
        trophyIcon.setBounds(0, 0, trophyIcon.getMinimumWidth(), trophyIcon.getMinimumHeight());
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to the listener given at construction.
        listener.onClick(v);
    }

    protected TagViewHolder createHolder(int viewType, ViewGroup parent) {
        View view = ViewInflater.inflate(parent, R.layout.search_tag_list_item);
        TagViewHolder holder = new TagViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        return createHolder(viewType, parent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(int position, ViewHolder holder) {
        TagViewHolder vh = (TagViewHolder) holder;
        TagSearchEntity tag = getItem(position);
        vh.tagNameView.setText(tag.tag_name);
        // Both branches set color, drawable and count text, so a recycled row never keeps the look
        // of the other kind of tag.
        if (tag.isEventTag()) {
            vh.tagNameView.setTextColor(context.getResources().getColor(R.color.theme_1));
            vh.tagNameView.setCompoundDrawables(trophyIcon, null, null, null);
            vh.postCountView.setText(context.getString(R.string.search_event_post_count, tag.posts));
        } else {
            vh.tagNameView.setTextColor(context.getResources().getColor(R.color.sezhi_7));
            vh.tagNameView.setCompoundDrawables(null, null, null, null);
            vh.postCountView.setText(context.getString(R.string.search_tag_post_count, tag.posts));
        }
    }

    class TagViewHolder extends ViewHolder {
        TextView postCountView;
        TextView tagNameView;

        public TagViewHolder(View root) {
            super(root);
            postCountView = root.findViewById(R.id.post_count);
            tagNameView = root.findViewById(R.id.tag_name);
        }
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
