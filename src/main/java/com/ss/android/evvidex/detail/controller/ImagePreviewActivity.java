/*
 * Shows a swipeable full-screen set of image URLs passed in the intent extras, opening at a given
 * position, and closes itself at once when there are no extras or no images.
 */
package com.ss.android.evvidex.detail.controller;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.view.ViewPagerFixed;
import com.ss.android.evvidex.detail.model.ImagePreviewAdapter;

import java.util.ArrayList;

import platform.android.extension.ActivityKt;
import platform.android.util.ImmersedStatusBarHelper;

public class ImagePreviewActivity extends BaseActivity{

    private ViewPagerFixed viewPager;
    private ImagePreviewAdapter adapter;
    private int currentPosition = 0;
    private ArrayList<String> imageList = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersiveStatusBar(true);

        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            finish();
            return;
        }
        imageList = bundle.getStringArrayList("image_list");
        // A missing key yields position 0, the first image.
        currentPosition = bundle.getInt("current_position");
        if(imageList.size() > 0)
        {
            initViews();
        }else{
            finish();
        }
    }

    private void initViews()
    {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPagerFixed) findViewById(R.id.content_viewpager);
        // The activity serves both as the PageLifecycle that image loads are tied to and as the
        // Context used to inflate pages.
        adapter = new ImagePreviewAdapter(this,this);
        adapter.setImageUrls(imageList);
        viewPager.setAdapter(adapter);
        // Applied after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(currentPosition);
    }

    private void setImmersiveStatusBar(boolean translucent) {
        // Alpha is 0 when translucent and 255 otherwise; API 23 and later pass a white overlay
        // color and call fillStatusBarColor, older releases pass a grey and skip that call.
        int alpha = translucent? 0 : 255;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityKt.fillStatusBarColor(this, R.color.transparent, alpha != 0,1);
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 255, 255, 255);
        } else {
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 128, 131, 135);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void firstLoad() {

    }
}
