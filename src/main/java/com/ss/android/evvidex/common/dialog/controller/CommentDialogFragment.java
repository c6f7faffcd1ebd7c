/*
 * Shows a bottom-anchored input dialog for writing a comment or a reply. It has a row of
 * recommended emoji, a paged emoji drawer, an @-mention picker and a remaining-character counter.
 * Each edit is copied into the comment model and parsed by CommentRichText. A WeakHandler waits
 * 300 ms after the last edit and then writes the parsed text back into the field; changeInWatcher
 * marks that write so the watcher does not parse it again. On open, a cached draft from
 * AccountManager for the same content is restored or merged. Submitting confirms through
 * CommentListener, and every dismissal hides the keyboard and saves the draft unless it was
 * submitted.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.bdtracker.CommentCacheModel;
import com.bytedance.bdtracker.EmotionFaceRepository;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.comment.model.CreateCommentEventModel;
import com.ss.android.evvidex.comment.rich.CommentRichText;
import com.ss.android.evvidex.comment.rich.face.FaceInfo;
import com.ss.android.evvidex.comment.rich.face.FacePagerAdapter;
import com.ss.android.evvidex.comment.rich.face.PagerDotView;
import com.ss.android.evvidex.comment.rich.face.TCFaceGridView;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.view.ViewPagerFixed;

import java.io.Serializable;
import java.util.List;

/**
 * Dialog fragment that keeps one CreateCommentEventModel in step with the text field and shares
 * that same object with the draft cache. The fragment is also the WeakHandler callback for the
 * delayed rich-text write-back.
 */
@PageName("dialog_input_comment")
public class CommentDialogFragment extends BaseDialogFragment implements WeakHandler.IHandler {

    /**
     * Obtained in onCreate and used to show, hide and toggle the keyboard from the icon,
     * animation, resume and submit paths.
     */
    private InputMethodManager mInputManager;


    /**
     * Handles message 0, which onTextChanged posts after 300 ms. changeInWatcher is set before
     * setText so the watcher pass that follows neither parses again nor posts another message. The
     * cursor goes back to the end of the last user edit, capped at the parsed text's length: an
     * edit ending at 12 with 10 parsed characters puts the cursor at 10.
     */
    @Override
    public void handleMsg(Message msg) {
        // The write-back runs only when more than 100 nanoseconds of System.nanoTime have passed
        // since onTextChanged recorded the last user edit.
        if (System.nanoTime() - mLastTextChangedNanoTime > 100){
            changeInWatcher = true;
            etCommentText.setText(mCommentRichText.getText());
            int start =  mLastTextChangedEnd>mCommentRichText.getText().length()? mCommentRichText.getText().length(): mLastTextChangedEnd;
            etCommentText.setSelection(start);
        }

    }

    /**
     * Bound in onReceiveDialogListener. It receives the model on submit and the dialog on every
     * dismissal.
     */
    public interface CommentListener extends BaseDialogListener {

        void onCommentConfirm(CreateCommentEventModel eventModel);
        void onCommentDialogDismiss(DialogInterface dialog);
    }

    // UI references.
    private EditText etCommentText;
    private TextView tvSubmitBtn;
    /**
     * Shows the remaining count only when 10 or fewer characters are left. It starts with the full
     * 150.
     */
    private TextView mCountView; // 剩余字数

    private View mFaceContainer;

    private CommentListener mCommentListener = null;
    private ViewPagerFixed mFaceViewPager;
    /**
     * Passed when starting the follow-list activity. onActivityResult only handles results
     * carrying this code.
     */
    private final int mAtRequestCode = 27;

    /**
     * Used as the counter baseline and as the upper bound for enabling submit; text longer than
     * this keeps the submit button disabled.
     */
    private final int mMaxCommentLength = 150;

    private CreateCommentEventModel mCommentModel;
    private TCFaceGridView mFaceGridView;
    private View mRootView;
    /**
     * Holds the parsed rich text and the mentioned sites. Its span counts become faceCount and
     * atCount in completeSubmit.
     */
    private CommentRichText mCommentRichText = new CommentRichText();

    private CommentCacheModel mCacheModel;  //评论缓存
    /**
     * Set only by submitComment, between completeSubmit(true) and the dismissal.
     */
    private boolean mSubmitted = false;  // handed to the page, which clears the saved draft once the comment is in

    /**
     * Selection captured in onKey before a delete is applied. It is passed to
     * parseRichTextWithRange so the range refers to positions in the text as it was before the
     * delete.
     */
    private int mBackspaceStart = -1;
    private int mBackspaceEnd = -1;
    /**
     * Set by onKey for a delete key press and cleared by the next onTextChanged, so it marks at
     * most one edit.
     */
    private boolean isBackspace = false;
    /**
     * True only while handleMsg writes text back. The next onTextChanged clears it and skips
     * parsing.
     */
    private boolean changeInWatcher = false;
    private long mLastTextChangedNanoTime = 0;
    /**
     * Start plus count of the last user edit; handleMsg uses it to put the cursor back.
     */
    private int mLastTextChangedEnd = 0;
    /**
     * Weakly bound to this fragment. Message 0 is the only one used, removed and re-posted on each
     * user edit.
     */
    private WeakHandler mTextChangedHandler = new WeakHandler(this);

    /**
     * Keeps the listener only when it implements CommentListener. Otherwise mCommentListener stays
     * null, and the confirm and dismiss callbacks are skipped.
     */
    @Override
    protected void onReceiveDialogListener(BaseDialogListener listener) {
        super.onReceiveDialogListener(listener);
        if (listener instanceof CommentListener){
            mCommentListener = (CommentListener)listener;
        }
    }

    /**
     * Cancelable dialog with the model stored under "model". onCreate reads that key back and uses
     * the model at once, so the fragment needs this argument.
     */
    public static CommentDialogFragment newInstance(CreateCommentEventModel commentModel){
        CommentDialogFragment dialogFragment = new CommentDialogFragment();
        Bundle bundle = new Bundle();
        putCancelableParam(bundle, true);
        bundle.putSerializable("model", commentModel);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommentModel = (CreateCommentEventModel) getArguments().getSerializable("model");

        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

        mCacheModel = AccountManager.INSTANCE.getCommentCacheModel();
        mInputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every model opened through this dialog starts with isSpeedy false.
        mCommentModel.isSpeedy = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_publish_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        etCommentText = mRootView.findViewById(R.id.comment_edittext);
        tvSubmitBtn = mRootView.findViewById(R.id.btn_submit);

        mFaceGridView = (TCFaceGridView)mRootView.findViewById(R.id.comment_dialog_fl_recommend_face);
        List<FaceInfo> recommendFaceInfos = EmotionFaceRepository.getRecommendAboveInputCodes();
        // The grid is given as many slots as there are recommended faces. A tap inserts the face's
        // value at the cursor.
        mFaceGridView.setFaces(recommendFaceInfos, this, recommendFaceInfos.size());
        mFaceGridView.setFaceClickAction((faceInfo -> {
            ButtonClickLogHelper.clickFace("editor");
            insertText(faceInfo.getValue());
        }));
        // Cell height is screen width divided by face count; for example, 1080 px with 8 faces
        // gives 135 px.
        resolveRecommendFaceViewHeight(recommendFaceInfos.size());


        mFaceViewPager = (ViewPagerFixed)mRootView.findViewById(R.id.comment_dialog_vp_face_drawer);
        FacePagerAdapter adapterFace = new FacePagerAdapter(this);
        adapterFace.setFaceClickAction(faceInfo -> {
            // Code -1 sends a delete key event, which goes through onKey, so backspace tracking
            // applies as if typed. Code -2 does nothing, and any other code inserts the face.
            switch (faceInfo.getCode()) {
                case -2:
                    break;

                case -1:
                    // 删除键
                    etCommentText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                default:
                    ButtonClickLogHelper.clickFace("list");
                    insertFace(faceInfo);
            }
        });
        mFaceViewPager.setAdapter(adapterFace);

        PagerDotView faceDotView = (PagerDotView) mRootView.findViewById(R.id.comment_dialog_ll_face_pager_dots);
        faceDotView.setViewPager(mFaceViewPager);
        resolveFaceGroupHeight();

        mCountView = (TextView)mRootView.findViewById(R.id.comment_dialog_tv_word_count);
        // The counter starts at the full 150 and stays hidden by the watcher until 10 or fewer are
        // left.
        mCountView.setText(String.valueOf(mMaxCommentLength));

        mFaceContainer = mRootView.findViewById(R.id.comment_dialog_ll_face_drawer_container);
        // The drawer starts hidden. The face icon and taps on the field switch between drawer and
        // keyboard.
        mFaceContainer.setVisibility(View.GONE);

        View ivFaceIcon = mRootView.findViewById(R.id.comment_dialog_iv_face_icon);
        ivFaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard and drawer alternate. An open drawer is replaced by focus and the
                // keyboard; otherwise the keyboard is hidden and the drawer shown.
                if (mFaceContainer.getVisibility() == View.VISIBLE){
                    etCommentText.requestFocus();
                    mInputManager.showSoftInput(etCommentText, 1);
                    mFaceContainer.setVisibility(View.GONE);
                }else{
                    //隐藏键盘
                    hidKeyBoard(mRootView);
                    mFaceContainer.setVisibility(View.VISIBLE);
                }




            }
        });
        View ivAtIcon = mRootView.findViewById(R.id.comment_dialog_iv_at_icon);
        ivAtIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked user comes back through onActivityResult under mAtRequestCode.
                IntentUtils.startFollowListActivityForAt(CommentDialogFragment.this, mAtRequestCode);
                if (getActivity() != null){
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                }
            }
        });
        // Tapping the field closes the drawer so the keyboard can take its place.
        etCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFaceContainer.setVisibility(View.GONE);
            }
        });

        // Records the selection on a delete key press before the field changes. Returning false
        // lets the EditText still perform the deletion.
        etCommentText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mBackspaceStart = etCommentText.getSelectionStart();
                    mBackspaceEnd = etCommentText.getSelectionEnd();
                    isBackspace = true;
                }
                return false;
            }
        });
        etCommentText.addTextChangedListener(new TextWatcher() {
            // Copy of the field's text, with its spans, taken before each change. It is null when
            // the text had no spans.
            private SpannableStringBuilder mBeforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reset on every change, so a stale copy never carries into a later backspace.
                mBeforeText = null;
                if (!TextUtils.isEmpty(s) && s instanceof Spanned){
                    Spanned spanned = (Spanned)s;
                    Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
                    if (spans.length > 0){
                        // The same span objects are attached to a new builder at their old ranges
                        // and flags, keeping the pre-edit layout after the field changes.
                        mBeforeText = new SpannableStringBuilder(s.toString());
                        for (Object span: spans){
                            mBeforeText.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), spanned.getSpanFlags(span));
                        }

                    }

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                LogUtil.i(temp);
                // Because the cache holds this same model object, the draft text follows every
                // keystroke.
                mCommentModel.content = temp;

                // Read and cleared together, so the flag affects only the edit that caused it.
                boolean backspace = isBackspace;
                isBackspace = false;

                if (TextUtils.isEmpty(s)) {
                    mCountView.setVisibility(View.INVISIBLE);
                } else {
                    // For example, 145 characters shows 5 and 139 characters hides the counter;
                    // 153 characters shows -3.
                    int remainingCount = mMaxCommentLength - s.length();
                    if (remainingCount <= 10) {
                        //剩余字数10以内才显示；
                        mCountView.setText(String.valueOf(remainingCount));
                        mCountView.setVisibility(View.VISIBLE);
                    } else {
                        mCountView.setVisibility(View.INVISIBLE);
                    }

                }
                // Writes from handleMsg land here and only clear the flag; the counter and submit
                // button are still updated.
                if(changeInWatcher) {
                    changeInWatcher = false;
                }
                else {

                    mLastTextChangedNanoTime = System.nanoTime();
                    // For example, typing 2 characters at position 5 records 7.
                    mLastTextChangedEnd = start + count;

                    if (getActivity() != null) {
                        // A backspace over text that had spans parses the pre-delete copy with the
                        // captured range. Otherwise the current text is parsed with the flag as it
                        // was.
                        if (backspace && mBeforeText != null) {
                            mCommentRichText.parseRichTextWithRange(getActivity(), mBeforeText,
                                    etCommentText.getTextSize(), true, mBackspaceStart, mBackspaceEnd);
                        } else {
                            mCommentRichText.parseRichTextWithRange(getActivity(), s, etCommentText.getTextSize(),
                                    backspace, mBackspaceStart, mBackspaceEnd);
                        }
                        // Replacing any pending message means only the last edit in a 300 ms burst
                        // triggers handleMsg.
                        mTextChangedHandler.removeMessages(0);
                        mTextChangedHandler.sendEmptyMessageDelayed(0, 300);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only for text that is not blank after trimming and is at most
                // 150 characters long.
                if (s == null || TextUtils.isEmpty(s.toString().trim()) || s.length() > mMaxCommentLength){
                    tvSubmitBtn.setEnabled(false);
                }else {
                    tvSubmitBtn.setEnabled(true);
                }
            }
        });

        // Restores the draft. If the cached model for the same content and target has empty text,
        // the cached model is used. If both have text, the incoming text is appended to the cached
        // one, so "Nice " plus "video" becomes "Nice video". If only the incoming model has text,
        // it is kept.
        String hintText = getString(R.string.write_comment_hint);
        // A plain comment has parent_note_id "0" and no reply note id. Anything else is treated as
        // a reply.
        if(TextUtils.equals(mCommentModel.parent_note_id, "0") && !mCommentModel.hasReplyNoteId()) { // 非回复
            if (mCacheModel.commentModel != null && TextUtils.equals(mCacheModel.commentModel.content_id, mCommentModel.content_id)) {
                if(TextUtils.equals(mCacheModel.commentModel.parent_note_id, "0")) {
                    if (TextUtils.isEmpty(mCommentModel.content)) {
                        mCommentModel = mCacheModel.commentModel;
                    } else if (!TextUtils.isEmpty(mCacheModel.commentModel.content)){
                        mCacheModel.commentModel.content += mCommentModel.content;
                        mCommentModel = mCacheModel.commentModel;
                    }
                }
            } else {
                AccountManager.instance().modify("user_comment_input_data", ""); // 清除保存的内容
            }
            // The cache now points at the model being edited, so later keystrokes update it in
            // place.
            mCacheModel.commentModel = mCommentModel;
        } else { // 回复
            if (mCacheModel.replyModel != null && TextUtils.equals(mCacheModel.replyModel.content_id, mCommentModel.content_id)){
                // A reply draft is reused only for the same content and the same reply_note_id.
                // Otherwise the incoming model replaces the cached reply.
                if (TextUtils.equals(mCacheModel.replyModel.reply_note_id, mCommentModel.reply_note_id)){
                    if (TextUtils.isEmpty(mCommentModel.content)){
                        mCommentModel = mCacheModel.replyModel;
                    } else if (!TextUtils.isEmpty(mCacheModel.replyModel.content)){
                        mCacheModel.replyModel.content += mCommentModel.content;
                        mCommentModel = mCacheModel.replyModel;
                    }
                }
            }else {
                AccountManager.instance().modify("user_comment_input_data",""); // 清除保存的内容
            }
            // Reply hints include the replied user's name.
            hintText = getString(R.string.comment_reply_hit, mCommentModel.userName);
            mCacheModel.replyModel = mCommentModel;
        }
        etCommentText.setHint(hintText);
        // setText runs the watcher, which parses the restored text and sets the counter and submit
        // state. The cursor is then put at the end.
        if (mCommentModel.content != null) {
            etCommentText.setText(mCommentModel.content);
            Selection.setSelection(etCommentText.getText(), mCommentModel.content.length());
            etCommentText.setEnabled(true);
        }
        tvSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

    }

    /**
     * Does nothing if the grid or the activity is missing.
     */
    private void resolveRecommendFaceViewHeight(int faceCount) {
        FragmentActivity activity = getActivity();
        if (mFaceGridView == null || activity == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mFaceGridView.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().widthPixels / faceCount;
        mFaceGridView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing if the pager or the activity is missing.
     */
    private void resolveFaceGroupHeight() {
        FragmentActivity activity = getActivity();
        if (mFaceViewPager == null || activity == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mFaceViewPager.getLayoutParams();
        int padding = (int) UIUtils.dip2Px(activity, 20);
        // Integer division comes first: at 1080 px, 1080/7 = 154, times 3 is 462, plus 20 dp (60
        // px at density 3) gives 522.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels / 7 * 3 + padding;
        mFaceViewPager.setLayoutParams(layoutParams);
    }

    /**
     * Pins the window to the bottom at full width (-1 is MATCH_PARENT) with a transparent
     * background, resizing for the keyboard and starting with it hidden. The open animation then
     * focuses the field.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null){
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lLayoutParams = window.getAttributes();
            lLayoutParams.gravity = Gravity.BOTTOM;
            lLayoutParams.width = -1;
            window.setAttributes(lLayoutParams);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        tryShowAnim(true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                etCommentText.requestFocus();
                // Because the soft input mode left the keyboard hidden, toggling here opens it
                // once the animation ends.
                mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void submitComment() {
        // A user who is not logged in is sent to login, and the dialog stays open with its draft.
        if (!AccountManager.instance().isLogin()){
            IntentUtils.startLoginStartActivityForFinish(getActivity(),getPageRefer());
            return;
        }

        // Confirms once and saves the cache, so a send that fails keeps the draft. The dismissal
        // then also reaches onDismiss, which runs completeSubmit(false) but saves it no more: the
        // page may already have cleared the sent text.
        completeSubmit(true);
        // Set before dismissing, so the completeSubmit(false) run by onDismiss sees it and skips
        // the save.
        mSubmitted = true;
        dismissAllowingStateLoss();
    }

    /**
     * On show, the root scales horizontally from 0.9 around its centre and fades in. On hide, it
     * squashes vertically to 0 toward the top and fades out. Both parts last 300 ms, and the
     * method returns true in both branches.
     */
    private boolean tryShowAnim(final boolean show, Animation.AnimationListener animationListener) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation scaleAnimation = new ScaleAnimation(show?0.9f:1f, 1f, 1f,
                show?1f:0f, Animation.RELATIVE_TO_SELF, show?0.5f:1f, Animation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator(1f));
        scaleAnimation.setDuration(300);

        Animation alphaAnimation = new AlphaAnimation(show?0f:1f, show?1f:0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator(1f));
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(animationListener);
        animationSet.cancel();
        animationSet.reset();

        mRootView.startAnimation(animationSet);

        return true;
    }

    /**
     * Span counts are taken first, so the confirmed model and the saved cache both carry faceCount
     * and atCount. The keyboard is hidden on every call.
     */
    private void completeSubmit(boolean needSubmit){
        LogcatUtils.e(">>> Send PostCommentInputCompleteEvent - Status: " + needSubmit + " - CommentDialogFragment");
        mCommentModel.faceCount = mCommentRichText.countSpans(CommentRichText.CenteredImageSpan.class);
        mCommentModel.atCount = mCommentRichText.countSpans(CommentRichText.RichColorSpan.class);

        if (needSubmit){
            if(mCommentListener != null) {
                mCommentListener.onCommentConfirm(mCommentModel);
            }
        }
        // A submit saves once. A dismissal after a submit does not save. A dismissal without a
        // submit saves the draft.
        if (needSubmit || !mSubmitted) {
            AccountManager.instance().modifyPostCommentInputData(mCacheModel);
        }
        mInputManager.hideSoftInputFromWindow(etCommentText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);



    }

    /**
     * Plays the hide animation on the root view before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        tryShowAnim(false, null);
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        super.onResume();
        checkKeyboardWhenResume();
    }


    /**
     * Runs 300 ms after resume. It shows the keyboard only when the drawer is closed and
     * re-applies the selection, using 0 when there is none.
     */
    private void checkKeyboardWhenResume() {
        etCommentText.postDelayed(() -> {
            etCommentText.setCursorVisible(true);
            if (mFaceContainer.getVisibility() == View.GONE) {
                mInputManager.showSoftInput(etCommentText, 1);
                int selection = etCommentText.getSelectionStart();
                if (selection >= 0) {
                    etCommentText.setSelection(selection);
                } else {
                    etCommentText.setSelection(0);
                }
            }
        },300);
    }

    @Override
    public void onPause() {
        super.onPause();

    }



    @Override
    public void onDismiss(DialogInterface dialog) {

        // Every dismissal hides the keyboard and, unless the comment was sent, saves the draft
        // cache. The listener is not asked to confirm here.
        completeSubmit(false);

        // The page's dismiss callback runs after completeSubmit, so the draft has already been
        // saved or skipped by then.
        if(mCommentListener != null) {
            mCommentListener.onCommentDialogDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    private void insertFace(FaceInfo faceInfo){
        insertText(faceInfo.getValue());
    }

    /**
     * Inserts at the selection start without replacing a selected range; a negative start becomes
     * 0. The insert runs the text watcher, so the new text is parsed.
     */
    private void insertText(String facePath){
        int start = etCommentText.getSelectionStart();
        if (start < 0){
            start = 0;
        }
        etCommentText.getText().insert(start, facePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the mention picker whose "user" extra is a SiteEntity is used. Any
        // other result leaves the text unchanged.
        if (requestCode == mAtRequestCode){
            if (resultCode == Activity.RESULT_OK){
                Serializable serializable = data.getSerializableExtra("user");
                if (serializable instanceof SiteEntity){
                    SiteEntity site = (SiteEntity)serializable;
                    // The site is registered with the rich text before its mention is inserted and
                    // the watcher runs.
                    mCommentRichText.addSite(site);
                    insertText(mCommentRichText.formatMention(site));
                }
            }
        }
    }
}
