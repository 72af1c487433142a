/*
 * Lets the user set a per-conversation chat background, or in other modes pick an image to crop
 * and upload, from a dialog that offers camera, gallery and, for backgrounds, a reset-to-default
 * option. After a runtime permission grant it launches the camera or the image selector. The host
 * activity must forward its onActivityResult here. In mode 0 the image is compressed into a
 * per-user cache folder on a background thread, recorded through ChatPrefs, and the activity
 * finishes. Other modes crop it square into a temp file and pass the bytes to ImageCallback.
 * cameraUri, cropOutputUri and mode carry state from the launch to the returned result.
 */
package com.ixdelin.mobile.module.im.chat;

import com.tbruyelle.rxpermissions2.RxPermissions;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelector;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.StringUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;

import java.io.File;
import java.util.ArrayList;

public class ChatBackgroundPicker {

    private Activity activity;
    private Dialog dialog;

    /**
     * Set when the camera is launched and read back in onActivityResult; stays null if camera
     * permission was refused.
     */
    private Uri cameraUri;
    /**
     * Temp file the cropper writes into; read and deleted once the crop result arrives.
     */
    private Uri cropOutputUri;

    private String conversationId;
    private Dialog progressDialog;

    private ImageCallback callback;

    /**
     * 0 means chat background, any other value means upload with a square crop; it picks the
     * dialog title, whether the reset row appears and which branch handles the result.
     */
    private int mode;

    public ChatBackgroundPicker(Activity activity, String conversationId) {
        this.activity = activity;
        this.conversationId = conversationId;
    }

    public void show() {
        showForMode(0);
    }

    /**
     * @param mode 0 为 背景图片
     */
    public void showForMode(int mode) {
        // Must be set before createDialog, since both the title and the extra reset row read it.
        this.mode = mode;
        createDialog();
    }

    private void createDialog() {
        int title;
        if (mode == 0) {
            title = R.string.group_info_dialog_chat_bg_title;
        } else {
            title = R.string.group_info_dialog_upload_title;
        }

        dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(createDialogView())
                .create();

        dialog.show();

    }

    private View createDialogView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View parent = inflater.inflate(R.layout.mim_dialog_upload_photo, null, false);
        parent.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before launching so it is not left over the camera or
                // picker screen.
                dialog.dismiss();
                takePhoto();
            }
        });

        parent.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickPhoto();
            }
        });

        if (mode == 0) {
            View clear = parent.findViewById(R.id.dialog_pick_def);
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Resetting deletes the cached file and blanks the stored path, then closes
                    // the activity at once.
                    clearChatBackground();
                    activity.finish();
                }
            });
        }

        return parent;
    }

    @SuppressLint("CheckResult")
    private void takePhoto() {
        // The activity must be a BaseActivity or this cast throws; a refused permission opens the
        // app's system settings page instead of the camera.
        new RxPermissions((BaseActivity) activity)
                .request(new String[]{Manifest.permission.CAMERA})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            cameraUri = CameraHelper.takePhoto(activity, REQUEST_CODE_TAKE_PHOTO);
                        } else {
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void pickPhoto() {
        // The activity must be a FragmentActivity here; refusal again falls back to the app
        // settings page.
        new RxPermissions((FragmentActivity) activity)
                .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Single selection of one image with no camera tile; the paths come
                            // back under REQUEST_CODE_PICK_PHOTO in the "select_result" extra.
                            MultiImageSelector.create(activity)
                                    .single()
                                    .showCamera(false)
                                    .count(1)
                                    .start(activity, REQUEST_CODE_PICK_PHOTO);
                        } else {
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    private static final int REQUEST_CODE_TAKE_PHOTO = 0X4;
    private static final int REQUEST_CODE_PICK_PHOTO = 0X2;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ToastUtils2.log("onActivityResult 2");
        // Cancelled or failed results are dropped for every request code, including the crop, so
        // the temp crop file is then left in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
            if (mode == 0) {
                applyBackground(cameraUri.getPath());
            } else {
                cropOutputUri = Uri.fromFile(getTempFile(activity));
                // 200dp converted to pixels caps both sides of the square crop.
                int size = PriceFormatter.dpToPx(activity, 200);
                com.soundcloud.android.crop.Crop.of(cameraUri, cropOutputUri)
                        .asSquare()
                        .withMaxSize(size, size)
                        .start(activity);
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used; a null or empty list ends handling.
            if (paths == null || paths.size() <= 0) {
                return;
            }
            if (mode == 0) {
                applyBackground(paths.get(0));
            } else {
                cropOutputUri = Uri.fromFile(getTempFile(activity));
                int size = PriceFormatter.dpToPx(activity, 200);
                com.soundcloud.android.crop.Crop.of(Uri.fromFile(new File(paths.get(0))), cropOutputUri)
                        .asSquare()
                        .withMaxSize(size, size)
                        .start(activity);
            }
        } else if (requestCode == 22) {
            activity.finish();
        } else if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CROP) {
            // crop result
            ToastUtils2.log("mCropOutputUri : " + cropOutputUri);
            // The crop library has already written its output to cropOutputUri, which was set when
            // the crop started.
            File tempFile = new File(cropOutputUri.getPath());
            if (callback != null) {
                callback.onImageReady(StreamUtils.readBytes(tempFile));
            }
            // The temp file is removed whether or not a callback was registered.
            tempFile.delete();
        }
    }

    private void clearChatBackground() {
        String oldBgPath = ChatPrefs.getBackgroundFile(activity, conversationId);
        if (!TextUtils.isEmpty(oldBgPath)) {
            File oldFile = new File(oldBgPath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        ChatPrefs.clearBackground(activity, conversationId);
    }

    @SuppressLint("CheckResult")
    private void applyBackground(final String newBgPath) {
        // The cache name depends on both the source path and the conversation, so re-picking the
        // same file for the same chat yields the same name.
        final String name = buildCacheFileName(newBgPath);
        String oldBgPath = ChatPrefs.getBackgroundFile(activity, conversationId);
        // This cannot be null when oldBgPath is non-empty, because getBackgroundFile only returns
        // a path found through this stored name.
        String oldCacheName = ChatPrefs.getBackgroundCacheName(activity, conversationId);
        // 如果文件存在并且已经被压缩则直接使用
        if (!TextUtils.isEmpty(oldBgPath) && new File(oldBgPath).exists()
                && oldCacheName.equals(name)) {
            // The same source is already compressed and its file still exists, so no work is
            // redone.
            activity.finish();
            return;
        }

        // 存在旧背景图, 则删除先删除旧背景;
        if (!TextUtils.isEmpty(oldBgPath)) {
            File oldFile = new File(oldBgPath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }

        // Cannot be dismissed by an outside touch; it is closed in both the success and error
        // handlers.
        progressDialog = ToastUtils.createProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Compression runs on the io scheduler and the result is delivered on the main thread,
        // where UI calls are allowed.
        Observable.just(name)
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String cacheName) throws Exception {
                        File cacheFile = getCacheFile(activity, cacheName);
                        // The preference is updated only when compress reports success; the
                        // activity still finishes otherwise.
                        if (cacheFile != null && ImageCompressor.compress(newBgPath, cacheFile, 1280, 720, true, 1024)) {
                            ChatPrefs.saveBackground(activity, conversationId, name, cacheFile.getPath());
                        }
                        return cacheFile;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        activity.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On error the message is shown and the activity stays open so the user
                        // can retry.
                        ToastUtils2.showError(activity, e);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * The hash of the source path followed by the conversation id; for example a hash of "ab12"
     * and id "c9" give "ab12c9".
     */
    private String buildCacheFileName(String oldBgPath) {
        return StringUtils.hash(oldBgPath, false) + conversationId;
    }


    private File getCacheFile(Context context, String key) {
        File dir = getCacheDir(context);
        if (dir != null) {
            return new File(dir, key);
        }
        return null;
    }

    private File getCacheDir(Context context) {
        File file = FileUtils.getImageDir(context);
        String userId = UserManager.getInstance().getUserId(activity);

        // An empty user id falls back to a shared "def" folder, so each signed-in user gets a
        // separate cache folder.
        if (TextUtils.isEmpty(userId)) {
            userId = "def";
        }

        File dir = new File(file, userId);

        if (!dir.exists()) {
            // The folder is created on first use.
            dir.mkdirs();
        }
        return dir;
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the cropped image bytes in modes other than 0.
     */
    public interface ImageCallback {
        void onImageReady(byte[] data);
    }

    private File getTempFile(Context context) {
        File file = FileUtils.getImageDir(context);
        // The millisecond timestamp suffix gives each crop its own file name in the image folder.
        return new File(file, "tmp_" + System.currentTimeMillis());
    }
}
