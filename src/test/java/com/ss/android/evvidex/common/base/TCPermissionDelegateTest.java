package com.ss.android.evvidex.common.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ss.android.evvidex.common.dialog.controller.DialogHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The words a refused permission request shows: TCPermissionDelegate names the refused
 * permissions by their group in the toast and hint dialog.
 *
 * Rule comments covered (TCPermissionDelegate.mapPermissionToString):
 * - "Holds the labels already emitted, so permissions sharing a label appear once. For example,
 *   [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA] gives "存储、相机". Unmapped permissions
 *   are dropped, and empty input gives ""."
 */
@RunWith(RobolectricTestRunner.class)
public class TCPermissionDelegateTest {

    @Test
    public void refusedPermissionsAreNamedOncePerGroup() {
        assertEquals("存储、相机", TCPermissionDelegate.Companion.mapPermissionToString(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}));
        assertEquals("定位", TCPermissionDelegate.Companion.mapPermissionToString(new String[]{
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION}));
        assertEquals("", TCPermissionDelegate.Companion.mapPermissionToString(new String[0]));
    }

    @Test
    public void aRequestAnsweredWithoutACallbackLetsThePageAskAgain() {
        DialogHost page = Robolectric.buildActivity(DialogHost.class).setup().get();
        TCPermissionDelegate delegate = new TCPermissionDelegate(false, false);
        String[] camera = {Manifest.permission.CAMERA};
        delegate.checkAndRequestOnPermission(page, camera);
        int code = shadowOf(page).getLastRequestedPermission().requestCode;
        delegate.onRequestPermissionResult(page, code, camera, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> answers = new ArrayList<>();
        delegate.checkAndRequestOnPermission(page, camera, (permission, granted, checked) -> {
            answers.add(granted);
            return Unit.INSTANCE;
        });
        assertEquals(Collections.singletonList(true), answers);
    }
}
