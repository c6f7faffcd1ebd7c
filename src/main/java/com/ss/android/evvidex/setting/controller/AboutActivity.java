/*
 * Fills the about screen: the title, app name and description come from string resources, and the
 * version line is built from the app context's version and channel plus a fixed build tag. A
 * license fetch through LicenseHelper starts when the screen is created. A tap on the
 * business-profile text, registered through ViewKt.noDoubleClick, opens LicensePhotoActivity with
 * the license URL that LicenseHelper reports at that moment. The left button goes back.
 */
package com.ss.android.evvidex.setting.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.bdtracker.LicenseHelper;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.publish.controller.LicensePhotoActivity;

import java.util.Locale;

import platform.android.extension.ViewKt;

/**
 * 关于界面
 */
@PageName("page_about")
public class AboutActivity extends BaseSwipeActivity implements View.OnClickListener {
    TextView pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText(res.getString(R.string.set_about));

        findViewById(R.id.left_btn).setOnClickListener(this);

        // Called before the card's tap handler is set up; openLicensePhoto reads
        // LicenseHelper.getLicenseUrl() only later, when the card is tapped.
        LicenseHelper.fetchLicense();

        View licenseTv = findViewById(R.id.business_profile_card_tv);
        ViewKt.noDoubleClick(licenseTv, v -> openLicensePhoto(v));

        TextView tvAppName = (TextView) findViewById(R.id.app_name);
        tvAppName.setText(res.getString(R.string.app_name));

        TextView tvDescription = (TextView) findViewById(R.id.about_tv_description);
        tvDescription.setText(res.getString(R.string.description));

        TextView tvVersion = (TextView) findViewById(R.id.about_tv_version);
        // Produces text shaped like "V<version> Build <channel>_<tag>". Locale.ENGLISH keeps the
        // formatting the same whatever the device locale is.
        String version = String.format(Locale.ENGLISH, "V%s Build %s_%s",
                EvviDexAppContext.instance().getVersion(),
                EvviDexAppContext.instance().getChannel(),
                "191219_13");
        version = version.replace("_null", "");
        tvVersion.setText(version);
    }

    /**
     * The Void parameter only fits the click callback's signature. The URL is read from
     * LicenseHelper at tap time, not when the screen is created.
     */
    private void openLicensePhoto(Void unused) {
        startActivity(LicensePhotoActivity.createIntent(this, LicenseHelper.getLicenseUrl(), getPageName()));
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.left_btn) {
            this.onBackPressed();
        }

    }
}
