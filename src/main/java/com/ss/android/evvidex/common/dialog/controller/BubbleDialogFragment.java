/*
 * Dialog that shows a bubble-shaped grid of dislike reasons anchored near a point on screen.
 * newInstance stores the anchor location, the button height and a DislikeListPram in the
 * arguments. onCreate reads them back, onViewCreated fills the grid adapter with the reason list,
 * and onResume waits for the first layout before placing the window below or above the anchor and
 * playing the grow animation. Tapping commit sends the checked reasons to the dislike URL, posts a
 * DislikeSuccessEvent on success, logs the click and shrinks the bubble before dismissing. The
 * dialog also dismisses itself when paused.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;

import androidx.collection.ArrayMap;

import com.bytedance.bdtracker.DislikeReasonAdapter;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.DislikeSuccessEvent;
import com.ss.android.evvidex.common.dialog.view.BubbleRelativeLayout;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.DislikeInfo;
import com.ss.android.evvidex.common.model.bean.DislikeListPram;
import com.ss.android.evvidex.common.util.LogFacade;

import de.greenrobot.event.EventBus;

import java.util.Map;

import platform.http.HttpAgent;
import platform.http.responsehandler.SimpleJsonResponseHandler;

@PageName("dialog_maintain")
public class BubbleDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    private DislikeReasonAdapter mAdapter;
    /**
     * location[0] is the anchor's x and location[1] its y in screen pixels. The y sets the window
     * offset and the x sets the bubble leg and animation pivot.
     */
    protected int[] location;
    private DislikeListPram mListPram;
    private String mPostId;
    private String mPostType;
    /**
     * Height of the anchor button, used so the bubble clears the button rather than covering it.
     */
    private int mButtonHeight;
    private BubbleRelativeLayout bubbleView;

    /**
     * The keys match what onCreate reads, and "extra_dialog_location" equals the base class
     * location key. No cancelable flag is stored, so the base class leaves the dialog cancelable.
     */
    public static BubbleDialogFragment newInstance(DislikeListPram listPram, int[] location, int buttonHeight){
        BubbleDialogFragment fragment = new BubbleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("extra_dialog_location",location);
        bundle.putInt("extra_dialog_integer",buttonHeight);
        bundle.putSerializable("dislike_pram", listPram);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present and hold a DislikeListPram, because its id and postType are
        // read straight away.
        location = bundle.getIntArray("extra_dialog_location");
        mButtonHeight = bundle.getInt("extra_dialog_integer");
        mListPram = (DislikeListPram) bundle.getSerializable("dislike_pram");
        mPostId = mListPram.id;
        mPostType = mListPram.postType;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart. A full-width window with a transparent background
        // leaves only the bubble layout visible.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(attributes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bubbleView = (BubbleRelativeLayout)inflater.inflate(R.layout.dislike_feed_layout, container, false);
        // The minimum width is set to the full screen width so that screen x coordinates such as
        // location[0] line up with the bubble's own x axis.
        bubbleView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        return bubbleView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridView = (GridView) view.findViewById(R.id.dislike_gridview);
        view.findViewById(R.id.btn_dislike_commit).setOnClickListener(this);

        gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        mAdapter = new DislikeReasonAdapter();
        mAdapter.setList(mListPram.list);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The measured height is only known after layout, so placement waits for the first global
        // layout. The listener removes itself so it runs once per resume.
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = UIUtils.getScreenHeight(getActivity());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Window window = getDialog().getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    int bubbleViewHeight = bubbleView.getMeasuredHeight();
                    int offsetY;
                    // The bubble goes below when the space under the button exceeds its height.
                    // Example: a screen 2000 high, y 1500, button 100 and bubble 300 leave 400
                    // below, so offsetY = 1500+50+150-1000 = 700. The offset is measured from the
                    // screen centre.
                    if(screenHeight - (location[1]+mButtonHeight) > bubbleViewHeight){
                        offsetY = location[1]+mButtonHeight/2+bubbleViewHeight/2 - screenHeight/2;
                        bubbleView.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP, location[0]);
                    }else{
                        // Otherwise the bubble sits above the button. Example: a bubble 500 high
                        // with the same numbers gives offsetY = 1500-50-250-1000 = 200.
                        offsetY = location[1]-mButtonHeight/2-bubbleViewHeight/2 - screenHeight/2;
                        bubbleView.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, location[0]);
                    }

                    // 位置
                    attributes.x = 0;
                    attributes.y = offsetY;
                    // 透明度
                    attributes.alpha = 1.0f;
                    // 窗口动画
                    attributes.windowAnimations = 0;
                    // Dims the content behind to 30%. Setting windowAnimations to 0 above turns
                    // off the system window animation, so only the custom scale plays.
                    attributes.dimAmount = 0.3f;

                    window.setAttributes(attributes);
                } else {
                    // On older versions only the listener is removed, and the window keeps its
                    // default position.
                    bubbleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The grow animation runs on every version once the listener is removed.
                tryShowAnim(true, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_dislike_commit:
                // Nothing happens unless the adapter returns a non-null set; an empty set still
                // sends a request carrying only post_id.
                SparseArray<DislikeInfo> data = mAdapter.getCheckedReasons();
                if (data != null) {
                    requestDislike(mPostId, data, new SimpleJsonResponseHandler() {
                        @Override
                        public void success() {
                            EventBus.getDefault().post(new DislikeSuccessEvent(mPostId));
                        }
                    });
                    LogFacade.clickDislike(mPostId, mPostType, data);

                    // dismiss is called only after the shrink animation ends, so the bubble is not
                    // removed mid-animation.
                    tryShowAnim(false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * The pivot x is location[0] divided by the bubble width, clamped to 0 to 1; for example 270
     * over 1080 gives 0.25. The pivot y is 0 for a TOP leg and 1 for BOTTOM, so the bubble grows
     * from its leg. Hiding adds a fade from 1 to 0.
     */
    private boolean tryShowAnim(boolean show, Animation.AnimationListener animationListener) {
        int bubbleViewWidth = bubbleView.getMeasuredWidth();
        BubbleRelativeLayout.BubbleLegOrientation bubbleOrientation = bubbleView.getBubbleOrientation();
        float pivotX = 0f, pivotY = 0f;
        if(BubbleRelativeLayout.BubbleLegOrientation.TOP == bubbleOrientation){
            pivotX = ((float)location[0])/bubbleViewWidth;
            pivotY = 0f;
        }else if(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM == bubbleOrientation){
            pivotX = ((float)location[0])/bubbleViewWidth;
            pivotY = 1f;
        }

        if(pivotX < 0){
            pivotX = 0;
        }else if(pivotX > 1){
            pivotX = 1;
        }

        // false keeps each child's own interpolator: overshoot for the scale and decelerate for
        // the fade.
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f, show ? 0.0f : 1.0f, show ? 1.0f : 0.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setInterpolator(new OvershootInterpolator(1.1f));
        // The listener sits on the scale, which lasts as long as the fade, so onAnimationEnd fires
        // when the whole set finishes.
        scaleAnimation.setAnimationListener(animationListener);
        scaleAnimation.setDuration(400L);

        if(!show){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setInterpolator(new DecelerateInterpolator(3));
            alphaAnimation.setDuration(400);

            animationSet.addAnimation(alphaAnimation);
        }

        animationSet.addAnimation(scaleAnimation);

        // Cancels any running animation so the new one starts from its first frame.
        bubbleView.clearAnimation();
        bubbleView.startAnimation(animationSet);
        return true;
    }

    /**
     * Example: reasons tag_id 3, site_id 9 and tag_id 5 give tag_id=3,5, site_id=9 and post_id.
     * For bad_post, site_id and share_id a later reason overwrites an earlier one, and other types
     * are ignored.
     */
    private void requestDislike(String postId, SparseArray<DislikeInfo> data, SimpleJsonResponseHandler handler) {
        Map<String,String> params = new ArrayMap<String,String>();
        if (data != null) {
            String tagId = "";
            String tagIdKey = null;
            for (int i = 0; i < data.size(); i++) {
                DislikeInfo dislikeInfo = data.get(data.keyAt(i));
                if (TextUtils.equals("bad_post", dislikeInfo.type)) {
                    params.put("bad_post", dislikeInfo.value);
                } else if (TextUtils.equals("site_id", dislikeInfo.type)) {
                    params.put("site_id", dislikeInfo.value);
                } else if (TextUtils.equals("share_id", dislikeInfo.type)) {
                    params.put("share_id", dislikeInfo.value);
                } else if (TextUtils.equals("tag_id", dislikeInfo.type)) {
                    // tag ids are joined into one comma-separated value
                    if (TextUtils.isEmpty(tagId)) {
                        tagIdKey = "tag_id";
                        tagId = dislikeInfo.value;
                    } else {
                        tagId = tagId + "," + dislikeInfo.value;
                    }
                }
            }

            if (!TextUtils.isEmpty(tagId)) {
                // tagIdKey is set whenever tagId is non-empty, so the key is never null here.
                params.put(tagIdKey, tagId);
            }
        }
        // post_id is always added, even when data is null.
        params.put("post_id",postId);
        HttpAgent.get(Urls.TC_POST_DISLIKE, params, handler);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The state-loss variant is used so the dismiss commit does not throw if state has already
        // been saved.
        dismissAllowingStateLoss();
    }

    /**
     * super.onDismiss is called first, so the base class handles the dismiss as usual.
     * The hide animation then plays, and dismiss() is called when it ends.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        tryShowAnim(false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
