/*
 * Sends the user from an activity to this app's system details page, addressed by a package URI
 * built from its package name; a null activity does nothing.
 */
package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageUtils {

    /** Opens the app's system settings page, where its permissions are granted. */
    public static void jumpPermissionPage(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when nothing handles the details intent; the general settings screen opens
            // instead, and a failure here is not caught.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
