// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.bytedance.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens the notification's link in the app, then closes. */
public class NotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in != null && in.getData() != null) {
            Intent open = new Intent(Intent.ACTION_VIEW, in.getData());
            open.setPackage(getPackageName());
            if (open.resolveActivity(getPackageManager()) != null) startActivity(open);
        }
        finish();
    }
}
