/*
 * Shows a full-screen popup for editing a post's tags, where the user builds a row of tag chips by
 * typing, picking from common or recommended tag containers, or tapping search suggestions. Adds
 * and deletes are posted as messages to an internal Handler, which updates the chip row and the
 * parallel selected list in the order they were posted. Four further lists record which offered
 * tags are still shown and which were taken out because they were selected, so deselecting can
 * return them. updateTagManagerAndEventTags loads all lists from a RecommendTagManager, and Done
 * writes them back before sending 20003 to the parent handler; cancel and dismissal send 20004.
 */
package com.ss.android.evvidex.common.view.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.bdtracker.RecommendTagManager;
import com.bytedance.bdtracker.SearchApi;
import com.bytedance.bdtracker.TagSearchAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.TagSearchEntity;
import com.ss.android.evvidex.common.entity.TagsSearchEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.view.WordWrapView;
import com.ss.android.evvidex.publish.CreateBlogFourLineTagView;
import com.ss.android.evvidex.publish.view.BlogEditTagContainerView;
import com.ss.android.ui.tools.ViewInflater;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.util.action.Action1;

@PageName("page_edit_tag")
public class BlogLabelPopWindow extends PopupWindow implements View.OnClickListener, TagSearchAdapter.ClickListener {

    private View                popupWindowView;
    private Context             mContext;

    private ListView            mListView;
    private BlogEditTagContainerView mCommonTagContainer;
    private CreateBlogFourLineTagView mRecommendTagContainer;
    /**
     * Holds one chip per selected tag followed by the edit text as its last child; chip i shows
     * mDirtySelectedList element i, which is what lets a delete index address both.
     */
    private WordWrapView        mWordWrapView;
    private PullToRefreshListView mPullToRefreshListView;
    private ScrollView          scrollView;
    private InputMethodManager  inputManager;

    /**
     * what-codes for mHandler; the add codes differ in whether the common and recommended lists
     * are updated afterwards.
     */
    private final int           MSG_WHAT_ADD_LABLE_FOR_EDIT = 301;
    private final int           MSG_WHAT_DEL_LABLE          = 302;
    private final int           MSG_WHAT_CHANGE_LABLE_TEXT  = 304;
    private final int           MSG_WHAT_ADD_LABLE_FOR_TEXT  = 305;
    private final String        MSG_KEY_TAG_NAME = "eventName";

    /**
     * Receives 20003 with arg1 1 on Done, and 20004 on cancel (arg1 1) or on any dismiss (no
     * args).
     */
    private Handler             mParentHandler;
    private Handler             mHandler;
    private TagSearchAdapter    mTagSearchAdapter;

    /**
     * Search suggestions shown by mTagSearchAdapter; a successful search replaces this reference
     * with the response list.
     */
    private List<TagSearchEntity> mTagList   = new ArrayList<>();
    private BackspaceInterceptEditText mLabelEditText;

    /**
     * Selected tags in chip order; membership checks here are what block duplicate tags.
     */
    private LinkedList<String>  mDirtySelectedList = new LinkedList<>();
    /**
     * Common and recommended tags still offered in their containers.
     */
    private LinkedList<String>  mDirtyCommonTagList = new LinkedList<>();
    private LinkedList<String>  mDirtyRecommendTagList = new LinkedList<>();
    /**
     * Offered tags taken out because the user selected them; removeTagByUser moves them back when
     * the chip is deleted.
     */
    private LinkedList<String>  mRemovedCommonTagList = new LinkedList<>();
    private LinkedList<String>  mRemovedRecommendTagList = new LinkedList<>();
    /**
     * Preset tags: their chips are disabled and backspace refuses to delete their positions.
     */
    private List<String>        mEventNameList = new ArrayList<>();
    private RecommendTagManager mTagManager;

    public BlogLabelPopWindow(Context context, Handler parentHandler) {
        super(context);
        mContext = context;
        mParentHandler = parentHandler;

        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        initPopupWindow();
        initHandler();

    }

    /**
     * Callers add the chip view first at index mDirtySelectedList.size(), then call this so the
     * list entry lands at the same index. A tag that was offered is hidden from its container, so
     * it shows as a chip or an offer, not both.
     */
    private void addTagByUser(String tag) {
        mDirtySelectedList.add(tag);

        /* dispatch common tag */
        if (mDirtyCommonTagList.indexOf(tag) >= 0) {
            mDirtyCommonTagList.remove(tag);
            mRemovedCommonTagList.add(tag);
            mCommonTagContainer.setTags(mDirtyCommonTagList);
        }

        /* dispatch recommend tag */
        if (mDirtyRecommendTagList.indexOf(tag) >= 0) {
            mDirtyRecommendTagList.remove(tag);
            mRemovedRecommendTagList.add(tag);
            mRecommendTagContainer.setTags(mDirtyRecommendTagList, new ArrayList<String>());
        }

    }

    /**
     * Reverses addTagByUser, putting the tag back at the front of its container. Example: common
     * [a,b], select b gives common [a], removed [b]; deleting b's chip gives common [b,a].
     */
    private void removeTagByUser(String tag) {
        mDirtySelectedList.remove(tag);

        /* dispatch common tag */
        if (mRemovedCommonTagList.indexOf(tag) >= 0) {
            mRemovedCommonTagList.remove(tag);
            mDirtyCommonTagList.addFirst(tag);
            mCommonTagContainer.setTags(mDirtyCommonTagList);
        }

        /* dispatch recommend tag */
        if (mRemovedRecommendTagList.indexOf(tag) >= 0) {
            mRemovedRecommendTagList.remove(tag);
            mDirtyRecommendTagList.addFirst(tag);
            mRecommendTagContainer.setTags(mDirtyRecommendTagList, new ArrayList<String>());
        }
    }

    public void initPopupWindow() {
        // Keeps the soft keyboard up while the popup has focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.blog_lables_pop_layout, null);
        this.setContentView(popupWindowView);

        this.setAnimationStyle(R.style.PopupAnimation);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        // Touches outside the window do not dismiss it; cancel and Done are the ways out.
        this.setOutsideTouchable(false);

        popupWindowView.findViewById(R.id.add_labe_layout).setOnClickListener(this);
        popupWindowView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        popupWindowView.findViewById(R.id.blog_popup_label_tv_done).setOnClickListener(this);

        // Inflated on its own, not inside the popup layout; updateTagManagerAndEventTags places it
        // as the last child of mWordWrapView.
        mLabelEditText = (BackspaceInterceptEditText) LayoutInflater.from(mContext).inflate(R.layout.photo_publish_lab_edittext, null, false);
        mLabelEditText.setInterceptAction(new Action1<KeyEvent>() {
            @Override
            public void action(@NotNull KeyEvent event) {
                // Acts only on key-up so each press is handled once.
                if(event.getAction() != KeyEvent.ACTION_UP){
                    return;
                }
                String editTag = BlogLabelPopWindow.this.mLabelEditText.getText().toString().trim();

                // Backspace on an empty field deletes the last chip, treating the first
                // mEventNameList.size() positions as protected. Example: 2 presets, 3 selected
                // gives pos 2, which is deleted; with 2 selected, pos 1 is below 2 and nothing
                // happens.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                    if (TextUtils.isEmpty(editTag) && BlogLabelPopWindow.this.mDirtySelectedList.size() > 0) {
                        int pos = BlogLabelPopWindow.this.mDirtySelectedList.size() - 1;
                        if (pos < mEventNameList.size()) {
                            return;
                        }

                        if (pos >= 0) {
                            sendDeleteLabelMessage(pos);
                        }
                    }
                }else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Enter commits the trimmed text directly rather than through mHandler, so
                    // internal spaces are kept, unlike the container and suggestion paths.
                    if(!TextUtils.isEmpty(editTag) && !mDirtySelectedList.contains(editTag)) {
                        if (addLableViewForEdit(editTag, mDirtySelectedList.size())) {
                            addTagByUser(editTag);
                        }
                    }
                }
            }
        });

        mCommonTagContainer = (BlogEditTagContainerView) popupWindowView.findViewById(R.id.tag_edit_popup_ll_common_tag_container);
        // Container taps go through ADD_LABLE_FOR_TEXT, which strips spaces, skips duplicates and
        // takes the tag out of its container.
        mCommonTagContainer.setTagClickAction(new Action1<String>() {
            @Override
            public void action(@NotNull String s) {
                sendAddLabelMessageForText(s);
            }
        });
        mRecommendTagContainer = (CreateBlogFourLineTagView) popupWindowView.findViewById(R.id.tag_edit_popup_ll_recommend_tag_container);
        mRecommendTagContainer.setCellClickAction(new Action1<String>() {
            @Override
            public void action(@NotNull String s) {
                sendAddLabelMessageForText(s);
            }
        });

        scrollView = (ScrollView) popupWindowView.findViewById(R.id.scrollview);
        mWordWrapView = (WordWrapView) popupWindowView.findViewById(R.id.tags_view);

        mPullToRefreshListView = (PullToRefreshListView) popupWindowView.findViewById(R.id.listview);
        // Pull-to-refresh is turned off; only the inner ListView is used, for suggestions.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mListView = mPullToRefreshListView.getRefreshableView();//列表
        mTagSearchAdapter = new TagSearchAdapter(mContext, this);
        mTagSearchAdapter.setList(mTagList);
        mListView.setAdapter(mTagSearchAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        mLabelEditText.addTextChangedListener(mTextWatcher);
        mWordWrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将焦点给EditText
                putFocusOnEditText();
            }
        });
        // Fires on every dismiss, including after Done, so the parent may get 20004 after 20003.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mParentHandler.sendEmptyMessage(20004);
            }
        });

    }

    /**
     * Blank names are dropped before posting; the handler repeats the check since it also reads
     * the Bundle.
     */
    private void sendAddLableMessage(String eventname) {
        if (TextUtils.isEmpty(eventname)) {
            return;
        }
        Message msgRegion = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY_TAG_NAME, eventname);
        msgRegion.setData(bundle);
        msgRegion.what = MSG_WHAT_ADD_LABLE_FOR_EDIT;
        mHandler.sendMessage(msgRegion);
    }

    private void sendAddLabelMessageForText(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Message msgRegion = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY_TAG_NAME, eventName);
        msgRegion.setData(bundle);
        msgRegion.what = MSG_WHAT_ADD_LABLE_FOR_TEXT;
        mHandler.sendMessage(msgRegion);
    }
    
    /**
     * The index is not range-checked here; the DEL handler checks it against the selected list.
     */
    private void sendDeleteLabelMessage(int delPos) {
        Message msgRegion = new Message();
        msgRegion.what = MSG_WHAT_DEL_LABLE;
        msgRegion.arg1 = delPos;
        mHandler.sendMessage(msgRegion);
    }

    /**
     * Must run before Done is used, since sendSelectTagMessage writes through mTagManager.
     * Rebuilds every list and the chip row from the manager's state.
     */
    public void updateTagManagerAndEventTags(RecommendTagManager tagManager, List<String> eventNameList) {
        mTagManager = tagManager;

        /* 将输入的标签添加到前面 */
        List<String> allSelectedList = mTagManager.getSelectedTags();
        LinkedList<String> transferEventList = new LinkedList<>();
        // Moves tags already selected in this popup to the front, keeping their order from the
        // manager. Example: manager [x,y,z], mDirtySelectedList [z,q] gives [z,x,y]; q is dropped
        // because the manager lacks it.
        for (String eventName : allSelectedList) {
            if (mDirtySelectedList.contains(eventName)) {
                transferEventList.add(eventName);
            }
        }
        allSelectedList.removeAll(transferEventList);
        allSelectedList.addAll(0, transferEventList);
        mDirtySelectedList = new LinkedList<>(allSelectedList);

        /* set tag list */
        mDirtyCommonTagList = new LinkedList<>(mTagManager.getPendingTags());
        mDirtyRecommendTagList = new LinkedList<>(mTagManager.getCandidateTags());
        mRemovedCommonTagList = new LinkedList<>(mTagManager.getUsedTags());
        mRemovedRecommendTagList = new LinkedList<>(mTagManager.getDeselectedTags());

        mEventNameList = eventNameList;

        mCommonTagContainer.setTags(mDirtyCommonTagList);
        mRecommendTagContainer.setTags(mDirtyRecommendTagList, new ArrayList<String>());

        // removeAllViews also detaches the edit text, which is re-added after the chips so chip i
        // sits at view index i.
        mWordWrapView.removeAllViews();
        for (int i = 0; i < mDirtySelectedList.size(); ++i) {
            String selectedTag = mDirtySelectedList.get(i);
            addLableViewForText(selectedTag, i);
        }
        mWordWrapView.addView(mLabelEditText);
        putFocusOnEditText();
    }

    /**
     * 将焦点给EditText
     */
    private void putFocusOnEditText() {
        mLabelEditText.setFocusableInTouchMode(true);
        mLabelEditText.setFocusable(true);
        mLabelEditText.requestFocus();
        // 拉起软键盘
        inputManager.showSoftInput(mLabelEditText, 0);

    }


    /**
     * Adds only the view; the caller must update mDirtySelectedList, and a false return (after a
     * caught exception) tells it not to.
     */
    private boolean addLableViewForText(String text, int index) {
        try {

            String trimText = text.trim();

            TextView textView = (TextView) ViewInflater.inflate(mContext, R.layout.photo_publish_label_selected_layout);
            // The click handler ignores this tag and looks up the position by text, which stays
            // right after earlier chips are deleted and indices shift.
            textView.setTag(index);
            textView.setText(trimText);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int delPos = -1;
                    TextView selectedView = (TextView) v;
                    delPos = mDirtySelectedList.indexOf(selectedView.getText().toString());
                    if (delPos >= 0) {
                        sendDeleteLabelMessage(delPos);
                    }
                }
            });


            //判断是否预置标签，预置标签不可被删除
            if(mEventNameList.contains(trimText)){
                textView.setEnabled(false);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setCompoundDrawablePadding(0);
            }else{
                textView.setEnabled(true);
            }

            mWordWrapView.addView(textView, index);

            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the Handler on the calling thread's looper; messages posted from the watcher and
     * listeners therefore run later, after the current event returns.
     */
    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_ADD_LABLE_FOR_EDIT: {
                        String tag_name = msg.getData().getString(MSG_KEY_TAG_NAME);

                        if (TextUtils.isEmpty(tag_name)) {
                            return;
                        }
                        // All spaces are removed, not only the ends: "a b" becomes "ab".
                        String tag_id = tag_name.replace(" ", "");// 去掉所有空格;

                        if (mDirtySelectedList.contains(tag_id.trim())) {
                            return;
                        }

                        // Adds to the selected list directly, without addTagByUser, so the common
                        // and recommended lists are left unchanged on this path.
                        if (addLableViewForEdit(tag_id, mDirtySelectedList.size())) {
                            mDirtySelectedList.add(tag_id);
                        }
                        mLabelEditText.requestFocus();

                    }
                    break;
                    case MSG_WHAT_DEL_LABLE: {
                        if (msg.arg1 >= 0) {
                            // The view goes first, then the list entry at the same index, keeping
                            // chip i matched to element i.
                            mWordWrapView.removeViewAt(msg.arg1);
                            if (msg.arg1 < mDirtySelectedList.size()) {
                                removeTagByUser(mDirtySelectedList.get(msg.arg1));
                            }
                        }
                        // Restores the empty-state hint once the last chip is gone.
                        if (mDirtySelectedList.size() <= 0) {
                            mLabelEditText.setHint(mContext.getString(R.string.create_blog_new_lable_tip));
                        }
                        mLabelEditText.requestFocus();
                    }
                    break;
                    case MSG_WHAT_CHANGE_LABLE_TEXT: {
                        String beforestr = msg.getData().getString("beforestr");
                        String editstr = BlogLabelPopWindow.this.mLabelEditText.getText().toString().trim();
                        // Undoes edits that only add spaces: before "ab", typing to "a b" matches
                        // after removing spaces, so "ab" is restored with the cursor at the end.
                        // Otherwise the untrimmed text is searched.
                        if (editstr.equals(beforestr) || editstr.replace(" ", "").equals(beforestr)) {
                            BlogLabelPopWindow.this.mLabelEditText.setText(beforestr);
                            mLabelEditText.setSelection(beforestr.length());
                            return;
                        }

                        getDefaultTags(BlogLabelPopWindow.this.mLabelEditText.getText().toString());
                    }
                    break;
                    case MSG_WHAT_ADD_LABLE_FOR_TEXT:
                        String tag_name = msg.getData().getString(MSG_KEY_TAG_NAME);
                        if (TextUtils.isEmpty(tag_name)) {
                            return;
                        }
                        // Same normalisation and duplicate check as the edit path, but committed
                        // through addTagByUser so offered tags disappear from their containers.
                        String tag_id = tag_name.replace(" ", "");// 去掉所有空格;

                        if (mDirtySelectedList.contains(tag_id.trim())) {
                            return;
                        }

                        if (addLableViewForText(tag_id, mDirtySelectedList.size())) {
                            addTagByUser(tag_id);
                        }
                        break;
                }
            }
        };
    }

    /**
     * TextWather change of lable tag
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Text before the current change, captured on each edit and passed to the CHANGE handler
        // for its comparison.
        String beforeStr = null;
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.beforeStr = s.toString(); // 记录改变前的文本, 可以用来撤销时恢复用
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text clears the suggestion list.
            if(TextUtils.isEmpty(s)){
                mTagList.clear();
                mTagSearchAdapter.setList(mTagList);
            }
            String string = s.toString();
            // A trailing space, newline or tab commits the trimmed text as a tag, unless it is
            // already selected.
            // addLableViewForEdit then empties the field, which re-enters this watcher with empty
            // text.
            if ((string.endsWith(" ") || string.endsWith("\n") || string.endsWith("\t"))
                    && !mDirtySelectedList.contains(string.trim())) {
                if (addLableViewForEdit(string.trim(), mDirtySelectedList.size())) {
                    addTagByUser(string.trim());
                }
            }
        }

        // setText calls inside this watcher re-enter it; the empty-text early return ends that
        // recursion.
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            if(TextUtils.isEmpty(string)||string.length()==0)return;

            // Whitespace-only input is wiped rather than searched.
            if(TextUtils.isEmpty(string.trim())) {
                mLabelEditText.setText("");
                return;
            }

            // Unchanged text posts nothing, so no duplicate search.
            if(string.equals(beforeStr)) {
                return;
            }

            // Posting instead of handling inline lets the handler read the field after all watcher
            // work, including any commit, has finished.
            Message mMsg = new Message();
            mMsg.what = MSG_WHAT_CHANGE_LABLE_TEXT;
            Bundle bundle = new Bundle();
            bundle.putString("beforestr", beforeStr);
            mMsg.setData(bundle);
            mHandler.sendMessage(mMsg);
        }
    };

    /**
     * add the clicked search result as a tag
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // The add is only posted, so the field and suggestions are cleared before the tag actually
        // appears.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object uObject = parent.getAdapter().getItem(position);
            if (uObject != null && uObject instanceof TagSearchEntity) {
                TagSearchEntity item = (TagSearchEntity) uObject;

                sendAddLabelMessageForText(item.tag_name);
                mLabelEditText.setText("");
                mTagList.clear();
                mTagSearchAdapter.setList(mTagList);
            }
        }
    };


    /**
     * search lable tag
     * @param text
     */
    private void getDefaultTags(String text) {
        // Empty text sends no request; results come back in mJsonHandler.
        if(TextUtils.isEmpty(text)) {
            return;
        }
        SearchApi.getTagSuggestions(1,text,4,mJsonHandler);
    }

    private JsonResponseHandler<TagsSearchEntity> mJsonHandler = new JsonResponseHandler<TagsSearchEntity>() {
        @Nullable
        @Override
        public PageLifecycle lifecycle() {
            // Ties the request to the page's lifecycle when the context provides one, otherwise
            // uses the default.
            if (mContext instanceof PageLifecycle) {
                return (PageLifecycle) mContext;
            }
            return super.lifecycle();
        }


        @Override
        public void success(@NotNull TagsSearchEntity response) {
            // Null data clears the current suggestions so stale results are not left showing.
            if(response.data != null) {
                mTagList = response.data;
                mTagSearchAdapter.setList(mTagList);
            }else{
                mTagList.clear();
                mTagSearchAdapter.setList(mTagList);
            }
        }
    };

    /**
     * Blank input only clears the field and returns false. Otherwise the field is cleared before
     * the chip is added, and that setText re-enters the watcher with empty text.
     */
    private boolean addLableViewForEdit(String tag_id,int index) {
        try {
            if (TextUtils.isEmpty(tag_id) || TextUtils.isEmpty(tag_id.trim())) {
                mLabelEditText.setText("");
                return false;
            }

            mLabelEditText.setHint("正在输入的标签");
            mLabelEditText.setText("");
            addLableViewForText(tag_id.trim(),index);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Cancel and add_labe_layout only hide the keyboard and notify the parent with 20004 and arg1
     * 1; they do not touch mTagManager, so unsaved edits are not written back.
     */
    @Override
    public void onClick(View v) {
        int delPos = -1;
        switch (v.getId()) {
            case R.id.add_labe_layout:
            case R.id.cancel_btn: {
                inputManager.hideSoftInputFromWindow(mLabelEditText.getWindowToken(), 0);
                // 隐藏软键盘

                mParentHandler.sendMessage(mParentHandler.obtainMessage(20004, 1, 0));
            }
            break;
            // Done clears suggestions and hides the keyboard before committing.
            case R.id.blog_popup_label_tv_done: {
                mTagList.clear();
                mTagSearchAdapter.setList(mTagList);

                // 隐藏软键盘
                inputManager.hideSoftInputFromWindow(mLabelEditText.getWindowToken(), 0);
                sendSelectTagMessage();
                break;
            }
            // Deletes by looking up the chip's text, as the per-chip listener does.
            case R.id.tv_selected_label:{
                TextView selectedView = (TextView) v;
                delPos = mDirtySelectedList.indexOf(selectedView.getText().toString());
                if (delPos >= 0) {
                    sendDeleteLabelMessage(delPos);
                }
            }
            break;
        }
    }

    /**
     * Passes the popup's own lists to the manager, then tells the parent with 20003 and arg1 1
     * that the selection is final.
     */
    private void sendSelectTagMessage() {
        Message msg = new Message();
        msg.what = 20003;
        msg.arg1 = 1;
        mTagManager.setSelectedTags(mDirtySelectedList);
        mTagManager.excludeUserSelected(mDirtySelectedList);
        mTagManager.setCandidateTags(mDirtyRecommendTagList);
        mTagManager.setDeselectedTags(mRemovedRecommendTagList);
        mTagManager.setPendingTags(mDirtyCommonTagList);
        mTagManager.setUsedTags(mRemovedCommonTagList);

        mParentHandler.sendMessage(msg);
    }
}
