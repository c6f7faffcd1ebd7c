/*
 * Shows one blog post by choosing a text or picture fragment for it. When the launching intent
 * carries only a post id, the post is loaded over the network first. The intent extras are kept in
 * one Bundle that is handed to whichever fragment is shown, and the PostCard is written back into
 * it under "post" before that fragment is built. Back presses go first to a fragment registered
 * through setSelectedFragment, then to the fragment back stack, and at the task root they relaunch
 * the app instead of closing it.
 */
package com.ss.android.evvidex.detail.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.bdtracker.PostApi;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppData;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.base.BackHandledFragment;
import com.ss.android.evvidex.common.base.BackHandledInterface;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.entity.BlogDetailResult;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.extension.ActivityKt;
import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.IResult;
import platform.social.SocialHelper;

public class BlogDetailActivity extends BaseSwipeActivity implements BackHandledInterface {
    public static String POP_INPUT_KEY = "pop_input";
    public static String JUMP_TO_COMMENT_KEY = "jump_to_comment";

    /**
     * Fragment offered each back press first; while it is null, back handling falls through to the
     * back stack.
     */
    private BackHandledFragment selectedFragment;
    private String postType = null;
    /**
     * Intent extras, or an empty Bundle when there are none; it becomes the detail fragments'
     * argument Bundle, so writes to it must happen before showTextFragment or showPicFragment
     * runs.
     */
    private Bundle arguments = null;
    private String postId = null;
    private PostCard post = null;

    /**
     * A non-null card is stored under "post" so onCreate can bind it at once and skip the request;
     * with a null card only the id is sent and loadDetail fetches the post.
     */
    public static Intent newIntent(Context context, PageRefer pageRefer, String postId, PostCard card) {
        Intent intent = new Intent(context, BlogDetailActivity.class);
        Bundle bundle = PageReferKt.newBundle(pageRefer);
        bundle.putSerializable("postid", postId);
        if (card != null) {
            bundle.putSerializable("post", card);
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityKt.fillStatusBarColor(this, R.color.baise_1,
                true, 1);
        arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        this.postId = arguments.getString("postid");
        // Set before either branch below, because firstLoad may start a request whose begin
        // callback calls showLoading.
        setLoadView(findViewById(R.id.loading_view));
        Serializable serializable = arguments.getSerializable("post");
        if (serializable != null && serializable instanceof PostCard) {
            post = (PostCard) serializable;
            bindPost();
        } else {
            // With neither a post nor an id there is nothing to load, and the screen is left
            // without a fragment.
            if (TextUtils.isEmpty(postId)) return;
            firstLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_blog_detail;
    }

    @Override
    public void firstLoad() {
        loadDetail(postId);
    }

    /**
     * Only the exact type "text" gets the text fragment; any other type, including null, gets the
     * picture fragment.
     */
    private void bindPost() {
        postType = post.getType();
        if (TextUtils.equals("text", postType)) showTextFragment();
        else {
            // Fills the measured image list only when it is missing or empty, then stores the post
            // again in arguments so the picture fragment receives it.
            if(post.mItemList == null || post.mItemList.size() <= 0) {
                post.mItemList = AppData.inst().getPostCardListForMeasureImages(post.getImages());
                arguments.putSerializable("post", post);
            }
            showPicFragment();
        }
    }

    private void showTextFragment() {
        BlogDetailTextFragmentNew detailTextFragment = BlogDetailTextFragmentNew.newInstance(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, detailTextFragment);
        // commitAllowingStateLoss lets this run from a network callback that arrives after the
        // activity saved its state, where a plain commit would throw; replace without
        // addToBackStack leaves the back stack count unchanged.
        transaction.commitAllowingStateLoss();
    }

    private void showPicFragment() {
        BlogDetailPicFragment detailPicFragment = BlogDetailPicFragment.newInstance(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, detailPicFragment);
        transaction.commitAllowingStateLoss();
    }

    private void loadDetail(String postId) {
        PostApi.getPostDetail(postId, new JsonResponseHandler<BlogDetailResult>() {

            @Override
            public void begin() {
                showLoading();
            }

            @Override
            public void success(@NotNull BlogDetailResult data) {
                onDetailLoaded(data);
            }

            @Override
            public void end(IResult result) {
                BaseActivity.handleDetailResult(result, mLoadStateManager);
            }

            @Override
            public void errNoFailed(@NotNull ErrNoFailedResult result) {
                // Error number 2 is marked handled, its message is shown as a toast and the screen
                // closes; other error numbers get only the default handling below.
                if (result.errNo == 2) {
                    result.setIsHandled(true);
                    ToastUtils.show(result.errMsg);
                    finish();
                }
                super.errNoFailed(result);
            }

            public void onDetailLoaded(@NotNull BlogDetailResult data) {
                BlogDetailResult pair = data;
                // A missing result or post leaves the screen as it is and binds nothing.
                if (pair == null || pair.post == null) return;
                // The image list is always rebuilt here from the fresh images, so bindPost skips
                // its own fill unless this list comes back empty.
                pair.post.mItemList = AppData.inst().getPostCardListForMeasureImages(pair.post.getImages());
                post = pair.post;
                arguments.putSerializable("post", post);
                bindPost();
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailActivity.this;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Nullable
    @Override
    public BackHandledFragment getSelectedFragment() {
        return selectedFragment;
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) return;
        // A fragment that returns true from onBackPressed has consumed the press, and nothing else
        // happens.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Intent intent = null;
                // Only when this is the last activity in its task is the package's launch intent
                // fetched, so leaving the post opens that launch screen instead of closing the
                // app.
                if (isTaskRoot()) {
                    intent = ToolUtils.getLaunchIntentForPackage(BlogDetailActivity.this, getPackageName());
                }

                if (null != intent) {
                    finish();
                    startActivity(intent);
                    overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right);
                } else {
                    super.onBackPressed();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void finishTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
