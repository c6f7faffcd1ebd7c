/*
 * Hosts a single user page fragment for the user id passed in the launching intent. newIntent
 * packs the id and referral extras. onCreate closes the screen at once when the id is missing;
 * otherwise it puts a UserPagerFragment into the container, reusing one that is already there.
 * Back presses go first to whichever BackHandledFragment registered itself through
 * setSelectedFragment, and setStatusBar makes the status bar translucent.
 */
package com.ss.android.evvidex.setting.controller;

import com.bytedance.bdtracker.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BackHandledFragment;
import com.ss.android.evvidex.common.base.BackHandledInterface;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.mine.controller.UserPagerFragment;

import org.jetbrains.annotations.Nullable;

import platform.android.extension.ActivityKt;
import platform.android.util.ImmersedStatusBarHelper;

public class UserPagerActivity extends BaseActivity implements BackHandledInterface {

    /**
     * Set by the child fragment through setSelectedFragment and null until one registers; while it
     * is null, back presses go straight to the default handling.
     */
    private BackHandledFragment selectedFragment;

    /**
     * These keys must match what onCreate reads, and only "userid" is read there directly; a null
     * or empty uid makes the activity finish at once.
     */
    public static Intent newIntent(Context context, String uid, String referer, String referContentId) {
        Intent mIntent = new Intent(context, UserPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("referer_content_id", referContentId);
        bundle.putString("userid", uid);
        mIntent.putExtras(bundle);
        return mIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String uid = bundle == null ? null : bundle.getString("userid");
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_user_pager_container);
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment restored into the container after recreation is kept instead of being
        // replaced. The new fragment receives the inherited mReferer and mReferContentId fields,
        // not values read from this bundle.
        if (!(f instanceof UserPagerFragment))
            f = UserPagerFragment.newInstance(mReferer, uid, false, false, false, UserPagerActivity.class.getSimpleName(), mReferContentId);

        f.setUserVisibleHint(true);

        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // losing the transaction in that case.
        ft.replace(R.id.fragment_user_pager_container, f)
                .commitAllowingStateLoss();
        AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    @Override
    @Nullable
    public BackHandledFragment getSelectedFragment() {
        return selectedFragment;
    }


    @Override
    public int getViewLayout() {
        return R.layout.activity_user_pager;
    }

    @Override
    public void firstLoad() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used up the press; when nothing is selected or the
        // fragment returns false, the activity handles the press normally.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityKt.fillStatusBarColor(this, R.color.transparent, false, 1.0f);
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255);
        }
    }
}
