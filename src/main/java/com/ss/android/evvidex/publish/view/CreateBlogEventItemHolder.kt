/*
 * Binds one EventItem to a popup list row in one of three looks: a finished row, a visible group
 * row, or a gray child row. init must run first to fill the lateinit view fields. Each
 * updateWithItem call then rewrites the background, text, margins, icons and root click listener,
 * so a recycled row keeps nothing from its last item. A tap passes the item to whichever nullable
 * action that branch picked.
 */
package com.ss.android.evvidex.publish.view

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.bdtracker.EventItem
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.DataTools

import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.util.action.Action1

@LayoutResource(R.layout.layout_create_blog_popup_event_item)
class CreateBlogEventItemHolder(itemView: View) : BaseViewHolder<EventItem>(itemView) {
    /**
     * Callbacks set by whoever owns the holder; each is invoked with the bound item through a safe
     * call, so a tap does nothing while its action is null.
     */
    var clearSelectAction : Action1<EventItem>? = null
    var eventInfoAction : Action1<EventItem>? = null
    var openGroupAction : Action1<EventItem>? = null
    var selectGroupAction : Action1<EventItem>? = null
    var selectChildAction : Action1<EventItem>? = null

    private lateinit var mSelectIcon : View
    private lateinit var mDivider : View
    private lateinit var mOpenIcon : ImageView
    private lateinit var mRoot : View
    private lateinit var mName : TextView
    private lateinit var mInfoIcon : View

    /**
     * Does the lookups that updateWithItem depends on; reading any lateinit field before this runs
     * throws UninitializedPropertyAccessException.
     */
    override fun init() {
        mDivider = itemView.findViewById<View>(R.id.popup_event_item_v_divider)
        mInfoIcon = itemView.findViewById<View>(R.id.popup_event_list_iv_info_icon)
        mName = itemView.findViewByIdCompat(R.id.popup_event_item_tv_event_name) as TextView
        mSelectIcon = itemView.findViewById<View>(R.id.popup_event_item_iv_right_icon)
        mRoot = itemView.findViewById(R.id.popup_event_item_ll_root)
        mOpenIcon = itemView.findViewByIdCompat(R.id.popup_event_item_iv_open_icon) as ImageView
    }

    override fun updateWithItem(item: EventItem) {
        val resources = itemView.getContext().getResources()
        // The name's own LayoutParams object is edited below and handed back with setLayoutParams
        // so the new margins apply; the cast throws unless mName sits in a RelativeLayout.
        val params = mName.layoutParams as RelativeLayout.LayoutParams

        mName.setText(item.sourceTag)
        if (item.isFinished) {
            mRoot.setBackgroundColor(resources.getColor(R.color.white))
            mInfoIcon.visibility = View.INVISIBLE
            mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            mName.setTextColor(resources.getColor(R.color.lanse_1))
            
            var margin = DataTools.dip2px(itemView.getContext(), 15f)
            params.bottomMargin = margin
            params.topMargin = margin
            mName.setLayoutParams(params)
            
            mSelectIcon.visibility = if (item.isEmpty) View.VISIBLE else View.INVISIBLE
            
            mDivider.setVisible(true)
            mOpenIcon.setVisible(false)
            // The lambda captures this item, so the next bind must replace the listener, which
            // every branch does.
            mRoot.setOnClickListener {clearSelectAction?.action(item)}
        } else {
            
            if (item.visible) {
                mRoot.setBackgroundColor(resources.getColor(R.color.white))
                mInfoIcon.visibility = View.VISIBLE
                mInfoIcon.setOnClickListener {eventInfoAction?.action(item)}
                mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                mName.setTextColor(resources.getColor(R.color.sezhi_7))
                var margin = DataTools.dip2px(itemView.getContext(), 15f)
                params.bottomMargin = margin
                params.topMargin = margin
                mName.setLayoutParams(params)
                mSelectIcon.visibility = if (item.isEmpty) View.VISIBLE else View.INVISIBLE
                
                // Any selected id makes the row expandable: the arrow shows and a tap goes to
                // openGroupAction, while with no selected ids a tap goes to selectGroupAction.
                if (item.selectedIds.size > 0) {
                    mOpenIcon.setVisible(true)

                    // While item.isLoading() is true the up arrow shows and the divider is hidden;
                    // otherwise the down arrow and the divider show.
                    if (item.isLoading()) {
                        mDivider.visibility = View.INVISIBLE
                        mOpenIcon.setImageResource(R.drawable.create_blog_popup_arrow_up)
                    } else {
                        mDivider.visibility = View.VISIBLE
                        mOpenIcon.setImageResource(R.drawable.create_blog_popup_arrow_down)
                    }
                    mRoot.setOnClickListener {openGroupAction?.action(item)}
                } else {
                    mDivider.setVisible(true)
                    mOpenIcon.setVisible(false)
                    
                    mRoot.setOnClickListener {selectGroupAction?.action(item)}
                }
                
            } else {
                // Non-visible rows alone get the gray background, 14sp text and 10f margins,
                // against 15sp and 15f in the other branches.
                mRoot.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.gray_light))
                mInfoIcon.visibility = View.INVISIBLE
                mOpenIcon.setVisible(false)
                mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                mName.setTextColor(resources.getColor(R.color.sezhi_6))
                
                var margin = DataTools.dip2px(itemView.getContext(), 10f)
                params.bottomMargin = margin
                params.topMargin = margin
                mName.setLayoutParams(params)
                
                mSelectIcon.visibility = if (item.isEmpty) View.VISIBLE else View.INVISIBLE
                mDivider.visibility = if (item.hasMore) View.INVISIBLE else View.VISIBLE //分割线

                mRoot.setOnClickListener{selectChildAction?.action(item)}
            }
        }
    }

    companion object {
        @JvmStatic
        fun make(): CreateBlogEventItemHolder {
            // Builds a holder around the view BaseViewHolder.makeView returns for this class, for
            // callers that have no inflated view yet.
            return CreateBlogEventItemHolder(BaseViewHolder.makeView(CreateBlogEventItemHolder::class.java))
        }

    }


}
