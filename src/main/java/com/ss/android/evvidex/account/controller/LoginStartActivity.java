/*
 * Hosts the login start screen full screen: onCreate puts a LoginStartFragment, marked as visitor
 * and carrying this activity's intent extras, into the fragment container. Activity results are
 * forwarded to SocialHelper for third-party sign-in, and leaving by back reports whether the
 * account ended up logged in.
 */
package com.ss.android.evvidex.account.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;

import platform.social.SocialHelper;

public class LoginStartActivity extends BaseSwipeActivity {
    public static LoginInfo loginInfo;

    @Override
    public int getViewLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The true argument becomes the fragment's "is_visitor" flag, but an "is_visitor" key in
        // the intent extras overrides it because the extras are copied in after it.
        Fragment fragment = LoginStartFragment.newInstance(true,getIntent().getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container,fragment);
        // This commit is allowed to run even after the activity state was saved, so a transaction
        // made late can be lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // The social sign-in library only completes its auth callbacks if it sees the result here.
        SocialHelper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // The result depends on account state, not on what was tapped, so a login finished in the
        // fragment still reads as RESULT_OK here.
        if (AccountManager.instance().isLogin()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom);
    }

    /**
     * Both strings start empty rather than null.
     */
    public static class LoginInfo{
        public String primary = "";
        public String secondary = "";
    }
}
