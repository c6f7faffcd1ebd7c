package com.ss.android.evvidex.common.base;

import androidx.appcompat.app.AppCompatActivity;

import platform.android.extension.ActivityKt;

/**
 * An activity that draws its own status bar: once the content is set, setStatusBar() colours
 * it. By default the bar is white with dark icons; pages that show under the bar override it.
 */
public abstract class AbsImmersedStatusBarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    public void setStatusBar() {
        ActivityKt.fillStatusBarColor(this, android.R.color.white, true, 1.0f);
    }
}
