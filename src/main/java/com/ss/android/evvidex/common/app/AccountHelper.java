/*
 * Lets the user choose a profile image, avatar or cover, from the gallery or camera, sends it
 * through the system crop screen, and passes a final file path to
 * AccountHelperListener.onUploadImage. onClickAvatarImage checks permissions and launches the
 * picker or camera. The host must forward its onActivityResult here, which starts cropping and,
 * once the crop returns, calls uploadHead to shrink oversized files. The constructor fixes the
 * crop ratio, the output size, and the cache files mImageFile and mCroppedFile that these steps
 * share. A fileType other than the two constants leaves mRes and mCroppedFile unset, so the dialog
 * and crop steps need a known type.
 */
package com.ss.android.evvidex.common.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.TCPermissionDelegate;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.glide.StorageUtils;

import java.io.File;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;

public class AccountHelper {

    /**
     * Accepted fileType values; each one picks its own cache subdirectory and crop geometry in the
     * constructor.
     */
    public final static String IMAGE_TYPE_AVATAR = "avatar";
    public final static String IMAGE_TYPE_COVER = "cover";

    private String mFileType;
    /**
     * Camera output target: the camera intent writes here and the camera result crops it;
     * updateImageFileToAvatar rebuilds it before each launch.
     */
    private File mImageFile;
    /**
     * Crop output file in the same cache directory; its existence and nonzero length decide
     * whether the crop result is read from it.
     */
    private File mCroppedFile;
    final Activity mActivity;
    final Fragment mFragment;
    private Resources mRes;
    /**
     * Crop ratio and output pixel size, sent as extras by startCropImageActivity.
     */
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    final WeakHandler mHandler;
    final AccountHelperListener mListener;

    /**
     * Request codes matched in onActivityResult; OK results with any other code return false
     * there.
     */
    private final int REQUEST_CODE_USER_CAMERA = 10005;
    private final int REQUEST_CODE_USER_GALLERY = 10006;
    private final int REQUEST_CODE_CROP_IMAGE = 10007;

    /**
     * Chooses the directory and crop geometry by fileType. Avatar crops square at 360x360. Cover
     * uses the screen width against the header height: a 1080 px screen and a 600 px header give a
     * ratio of 1080:600 and a 1080x600 output.
     */
    public AccountHelper(Activity activity, Fragment fragment, String fileType, WeakHandler handler, AccountHelperListener listener) {
        mActivity = activity;
        mFragment = fragment;
        mHandler = handler;
        mListener = listener;
        mFileType = fileType;

        File filesDir = null;
        switch (fileType) {
            case IMAGE_TYPE_AVATAR:
                filesDir = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), IMAGE_TYPE_AVATAR);
                mImageFile = new File(filesDir, "avatar.jpg");
                aspectX = 1;
                aspectY = 1;
                outputX = 360;
                outputY = 360;
                break;
            case IMAGE_TYPE_COVER:
                filesDir = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), IMAGE_TYPE_COVER);
                mImageFile = new File(filesDir, "cover.jpg");
                aspectX = UIUtils.getScreenWidth(activity);
                aspectY = activity.getResources().getDimensionPixelOffset(R.dimen.user_pager_header_height);
                outputX = aspectX;
                outputY = aspectY;
                break;
        }
        // Only reached for an unknown fileType: returns early, leaving mCroppedFile and mRes null.
        if (filesDir == null) {
            return;
        }

        mCroppedFile = new File(filesDir, "cropped.jpg");
        // mkdir creates only the last directory level, and its result is not checked.
        if (!filesDir.exists()) {

            filesDir.mkdir();
        }

        // Read by onClickAvatarImage for the option labels.
        mRes = EvviDexApplication.instance().getResources();
    }

    /**
     * Shows a list dialog with the labels from R.array.account_avatar_type. Position 0 opens the
     * gallery and 1 the camera; any further position does nothing. Each choice first asks for its
     * permissions and launches only if all of them are granted.
     */
    public void onClickAvatarImage(String title) {
        final String[] options = mRes.getStringArray(R.array.account_avatar_type);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TCPermissionDelegate permissionDelegate = null;
                PageLifecycle pageLifecycle = null;
                // The fragment is checked first, so when both hosts are base types, the fragment's
                // permission delegate and lifecycle are used.
                if (mFragment instanceof BaseFragment) {
                    permissionDelegate = ((BaseFragment) mFragment).getPermissionDelegate();
                    pageLifecycle = (BaseFragment) mFragment;
                } else if (mActivity instanceof BaseActivity) {
                    permissionDelegate = ((BaseActivity) mActivity).getPermissionDelegate();
                    pageLifecycle = ((BaseActivity) mActivity);
                }
                // Without a base-type host there is no way to ask for permissions, so the tap is
                // dropped silently.
                if (permissionDelegate == null) {
                    return;
                }
                switch (which) {
                    case 0: // 相册
                        permissionDelegate.checkAndRequestOnAllGranted(pageLifecycle, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                allGranted -> {
                                    if (allGranted) {
                                        updateImageFileToAvatar();
                                        // Picks any image from external media; the chosen URI
                                        // comes back under REQUEST_CODE_USER_GALLERY.
                                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        // Launching from the fragment routes the result to the
                                        // fragment's onActivityResult, which then has to forward
                                        // it to this helper.
                                        if (mFragment != null) {
                                            mFragment.startActivityForResult(pickIntent, REQUEST_CODE_USER_GALLERY);
                                        } else {
                                            mActivity.startActivityForResult(pickIntent, REQUEST_CODE_USER_GALLERY);
                                        }
                                    } else {
                                        // Denial only shows a hint naming the missing permission;
                                        // nothing is launched.
                                        ToastUtils.show(mActivity.getString(R.string.default_permission_request_toast_hint_text, "存储"));
                                    }
                                    return null;
                                });
                        break;
                    case 1: // 相機
                        permissionDelegate.checkAndRequestOnAllGranted(pageLifecycle, new String[] {
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                allGranted -> {
                                    if (allGranted) {
                                        updateImageFileToAvatar();
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            cameraIntent.putExtra(
                                                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                                            EvviDexAppContext.instance()
                                                                    .getContext(),
                                                            "com.ss.android.evvidex.fileProvider",
                                                            mImageFile));
                                        } else {
                                            // Older versions accept the plain file URI.
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
                                        }
                                        if (mFragment != null) {
                                            mFragment.startActivityForResult(cameraIntent, REQUEST_CODE_USER_CAMERA);
                                        } else {
                                            mActivity.startActivityForResult(cameraIntent, REQUEST_CODE_USER_CAMERA);
                                        }
                                    } else {
                                        ToastUtils.show(mActivity.getString(R.string.default_permission_request_toast_hint_text, "相机、存储"));
                                    }
                                    return null;
                                }
                        );
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Points mImageFile at avatar.jpg in the avatar cache directory, whatever mFileType is.
     */
    private void updateImageFileToAvatar() {
        File filesDir = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), IMAGE_TYPE_AVATAR);
        mImageFile = new File(filesDir, "avatar.jpg");
    }

    /**
     * Routes results for the three request codes: gallery and camera results go to cropping, and
     * crop results go to uploadHead. Returns false only for an OK result with another code. Any
     * non-OK result returns true whatever the code, and nothing else happens.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_GALLERY:
                    // Expects a non-null data Intent for gallery results.
                    Uri uri = data.getData();
                    String path = AppUtil.convertUriToPath(uri);
                    if (TextUtils.isEmpty(path)) {
                        UIUtils.displayToastWithIcon(
                        EvviDexApplication.instance(), R.drawable.all_tag_close, R.string.photo_error_no_photo);

                        break;
                    }

                    // 檢查有效性
                    File fileFromGallery = new File(path);
                    if (!fileFromGallery.exists()) {
                        UIUtils.displayToastWithIcon(
                        EvviDexApplication.instance(), R.drawable.all_tag_close, R.string.photo_error_no_photo);

                        break;
                    }
                    LogcatUtils.logBitmapFile("AccountHelper gallery", fileFromGallery);

                    // 處理部分手機返回的路徑
                    Uri gallUri;
                    // A missing or file-scheme URI is rebuilt from the resolved path; content URIs
                    // are passed on unchanged.
                    if (uri == null || "file".equals(uri.getScheme())) {
                        gallUri = AppUtil.convertPathToUri(path);
                    } else {
                        gallUri = uri;
                    }

                    // 刪除已裁剪圖片
                    FileUtil.deleteFile(mCroppedFile.getAbsolutePath());

                    startCropImageActivity(gallUri);
                    break;
                case REQUEST_CODE_USER_CAMERA:
                    try {
                        // Any failure while converting or logging is caught and logged, so no crop
                        // starts and no upload happens.
                        Uri fileUri = FileUtil.fileToUri(mImageFile);

                        LogcatUtils.logBitmapFile("AccountHelper camera", mImageFile);

                        // 開啟裁剪
                        startCropImageActivity(fileUri);
                    } catch (Throwable err) {

                        LogcatUtils.logException(err);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A crop counts as written only when the output file exists and is non-empty.
                    if (mCroppedFile.exists() && mCroppedFile.length() > 0) {
                        LogcatUtils.logBitmapFile("AccountHelper after crop", mCroppedFile);
                        uploadHead(mCroppedFile.getAbsolutePath());
                    } else {
                        // 裁剪結果未寫入輸出文件時，改用返回的Uri對應的圖片
                        String imageName = data == null ? null : AppUtil.convertUriToPath(data.getData());
                        LogcatUtils.e("AccountHelper after crop imageName " + imageName);

                        if (TextUtils.isEmpty(imageName)) {
                            UIUtils.displayToastWithIcon(
                            EvviDexApplication.instance(), R.drawable.all_tag_close, R.string.photo_error_no_photo);
                            break;
                        }

                        File imageFile = new File(imageName);
                        if (imageFile.exists() && imageFile.length() > 0) {
                            LogcatUtils.logBitmapFile("AccountHelper after crop image name", imageFile);
                            uploadHead(imageFile.getAbsolutePath());
                            break;
                        }

                        // Neither the output file nor the returned path held an image.
                        UIUtils.displayToastWithIcon(
                        EvviDexApplication.instance(), R.drawable.all_tag_close, R.string.photo_error_no_photo);

                    }
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Launches the system crop action on imageUri, writing JPEG output to mCroppedFile with the
     * constructor's ratio and size. If starting the activity throws, for example when no app
     * handles the action, the uncropped image's path goes straight to uploadHead.
     */
    private void startCropImageActivity(Uri imageUri) {
        // A null URI ends the flow with no crop and no upload.
        if (imageUri == null)
            return;

        File file = mCroppedFile;
        Intent cropIntent = null;
        cropIntent = new Intent("com.android.camera.action.CROP");
        try {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("return-tabs", false);
            cropIntent.setDataAndType(imageUri, "image/*");

            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", aspectX);
            cropIntent.putExtra("aspectY", aspectY);
            cropIntent.putExtra("outputX", outputX);
            cropIntent.putExtra("outputY", outputY);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("noFaceDetection", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The crop app writes here, and the REQUEST_CODE_CROP_IMAGE branch reads mCroppedFile
            // back.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } catch (Exception e) {
            LogcatUtils.logException(e);
        }

        try {
            if (mFragment != null) {
                mFragment.startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
            } else {
                mActivity.startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
            }
        } catch (Exception e) {
            LogcatUtils.logException(e);
            uploadHead(AppUtil.convertUriToPath(imageUri));
        }
    }

    /**
     * Passes filePath, or a smaller copy, to the listener exactly once. A size above
     * MAX_FILE_SIZE, in the units FileUtil.getFileOrFilesSize reports, shrinks both image
     * dimensions by the square root of the size ratio, since pixel count grows with the square of
     * each side. For example, 16380 against 4095 gives a ratio of 4 and a scale of 2, so 2000x1500
     * becomes 1000x750.
     */
    private void uploadHead(String filePath) {
        final int MAX_FILE_SIZE = 4095;
        double fileSize = FileUtil.getFileOrFilesSize(filePath, 2);
        if (fileSize > MAX_FILE_SIZE) {
            double scale = Math.sqrt(fileSize / MAX_FILE_SIZE);
            int[] imageSize = ImageUtils.getImageSize(filePath, true);
            if (imageSize != null) {
                boolean result = false;
                File filesDir = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), IMAGE_TYPE_AVATAR);
                // A nanoTime name gives each compressed copy its own file in the avatar cache
                // directory.
                File compressedFile = new File(filesDir, System.nanoTime() + ".jpg");
                Bitmap bitmap = ImageUtils.compressImage(filePath, (float) (imageSize[0] / scale), (float) (imageSize[1] / scale));
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Only a successful save reports the compressed path and ends the method.
                    result = ImageUtils.saveBitmapToFile(bitmap, compressedFile.getAbsolutePath(), 95);
                    if (result) {
                        LogcatUtils.logBitmapFile("AccountHelper uploadHead compress", compressedFile);
                        mListener.onUploadImage(compressedFile.getAbsolutePath());
                    }
                }
                // Any failure, whether no size, no bitmap or a failed save, falls through to
                // uploading the original file.
                if (result) {
                    return;
                }
            }
        }
        // Also reached when the file is already small enough.
        mListener.onUploadImage(filePath);
    }

    public String getFileType() {
        return mFileType;
    }

    /**
     * Receives the final image path once per finished pick, on the thread that delivered
     * onActivityResult.
     */
    public interface AccountHelperListener {
        void onUploadImage(String filePath);
    }
}
