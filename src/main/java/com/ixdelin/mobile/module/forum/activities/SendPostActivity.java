/*
 * Composes and submits a new post to the board passed in the intent's "board" extra. A Post is
 * pre-filled at creation with the board id, the admin from UserManager, an empty image list, type
 * 1 and enabled; title, content and an optional theme come from the form. Images are picked
 * through ImageSelector after a runtime permission request and shown as thumbnails held in an
 * LruCache. On send they are uploaded first, so the strings returned by the uploader go into the
 * post before submitPost calls the API. A progress view covers the whole send and is hidden on
 * each success and failure path.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.PostImageAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 发帖界面。
 */

public class SendPostActivity extends ForumBaseActivity {

    /**
     * Built once in initData and reused across send attempts, so a failed attempt leaves its
     * fields set for the retry.
     */
    private Post post;
    private Context context;

    private EditText titleInput;
    private EditText contentInput;

    private GridView imageGrid;
    private PostImageAdapter imageAdapter;
    /**
     * Paths of the chosen images, shared by reference with imageAdapter and passed to the selector
     * as the preselection. It is only changed in place, never reassigned, so the adapter keeps
     * seeing the same list.
     */
    private ArrayList<String> selectedImages;

    private LruCache<String, Bitmap> bitmapCache;
    private View progressView;

    private Board board;

    /**
     * Index of the chosen theme in the board's theme list; -1 means none, which
     * setSingleChoiceItems shows as no row checked.
     */
    private int themeIndex;
    private TextView themeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_send_post);

        initData();
    }

    private void initData() {
        // The board extra must be present, because its id is read just below; if the extra is
        // missing, board is null and that call throws.
        board = (Board) getIntent().getSerializableExtra("board");

        themeIndex = -1;
        themeText = (TextView) findViewById(R.id.theme_choose);

        context = this;

        post = new Post();
        post.setBoardId(board.getId());
        post.setAdmin(UserManager.getInstance().getAdmin(context));
        post.setImgs(new ArrayList<String>());
        post.setType(1);
        post.setEnable(true);

        initToolbar();
        initViews();
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.forum_activity_send_post_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView sendView = (TextView) toolbar.findViewById(R.id.send);
        sendView.setText(R.string.forum_activity_send_post_action);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send rules: text content or at least one image is required, and the title may be
                // empty. A theme is required only when the board defines themes; theme ids are set
                // solely by the theme dialog.
                if (TextUtils.isEmpty(contentInput.getText().toString()) && selectedImages.isEmpty()) {
                    ToastUtils2.showToast(context, R.string.forum_toast_need_content);
                    return;
                } else if (board.getThemes() != null
                        && board.getThemes().size() > 0
                        && (post.getThemeIds() == null || post.getThemeIds().size() == 0)) {
                    ToastUtils2.showToast(context, R.string.forum_toast_need_theme);
                    return;
                }
                post.setTitle(titleInput.getText().toString());
                post.setContent(contentInput.getText().toString());
                // Shown before any upload starts and hidden only in the upload-failure callback or
                // in submitPost's handlers.
                progressView.setVisibility(View.VISIBLE);
                if (selectedImages.isEmpty()) {
                    submitPost();
                } else {
                    ImageUploader.with(SendPostActivity.this)
                            .images(selectedImages)
                            .callback(new ImageUploader.UploadCallback() {
                                @Override
                                public void onUploaded(ArrayList<String> imgs) {
                                    // The uploader's list replaces any earlier entries, so a retry
                                    // after a failed submit does not duplicate images.
                                    post.getImgs().clear();
                                    post.getImgs().addAll(imgs);
                                    submitPost();
                                }

                                @Override
                                public void onUploadFailed() {
                                    ToastUtils2.showToast(context, R.string.forum_toast_upload_fail);
                                    // After an upload failure the post holds no images and the
                                    // screen stays open, so the user can send again.
                                    post.getImgs().clear();
                                    progressView.setVisibility(View.GONE);
                                }
                            })
                            .upload();
                }
            }
        });
    }

    private void initViews() {
        // The cache may use up to one eighth of the VM's maximum heap, counted in bytes; for
        // example, a 256 MB maximum gives a 32 MB limit.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) (maxMemory / 8);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            // Counts pixel bytes per bitmap so the limit above is compared in bytes; for example,
            // a 180×180 ARGB_8888 bitmap has 720 row bytes and counts as 129600.
            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        selectedImages = new ArrayList<>();

        progressView = findViewById(R.id.progress);
        titleInput = (EditText) findViewById(R.id.send_title);
        contentInput = (EditText) findViewById(R.id.send_content);
        final TextView countView = (TextView) findViewById(R.id.content_count);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the live length over 6000, for example "12/6000"; the input itself is not
                // limited here.
                if (charSequence != null)
                    countView.setText(charSequence.length() + "/6000");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imageGrid = (GridView) findViewById(R.id.send_grid);
        imageAdapter = new PostImageAdapter(this, selectedImages, bitmapCache);
        imageGrid.setAdapter(imageAdapter);

        // With themes, the theme row opens a single-choice dialog. Without them, the row and its
        // dividers are hidden, and the send check skips the theme rule.
        if (board.getThemes() != null && board.getThemes().size() > 0) {
            // Titles are copied in list order, so a dialog index maps directly back to
            // board.getThemes().
            String[] titles = new String[board.getThemes().size()];
            for (int i = 0; i < board.getThemes().size(); i++) {
                titles[i] = board.getThemes().get(i).getTitle();
            }
            findViewById(R.id.choose_theme_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SendPostActivity.this)
                            .setSingleChoiceItems(titles, themeIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing a row replaces any earlier choice: the post carries
                                    // exactly one theme id, the objectId of the theme at that
                                    // index. The dialog closes at once, with no confirm button.
                                    themeIndex = which;
                                    themeText.setText(titles[themeIndex]);
                                    if (post.getThemeIds() == null) {
                                        post.setThemeIds(new ArrayList<String>());
                                    }
                                    post.getThemeIds().clear();
                                    post.getThemeIds().add(board.getThemes().get(themeIndex).getObjectId());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            findViewById(R.id.divider_3).setVisibility(View.GONE);
            findViewById(R.id.choose_theme_layout).setVisibility(View.GONE);
            findViewById(R.id.divider_4).setVisibility(View.GONE);
        }
    }

    /**
     * The lint suppression covers the discarded subscription result. RxPermissions emits one
     * Boolean that is true only if all three permissions are granted. In that case the selector
     * opens in multi-select mode with the camera shown, at most 9 images, the current selection
     * preselected, and request code 2.
     */
    @SuppressLint("CheckResult")
    public void pickImages() {
        final RxPermissions requester = new RxPermissions(SendPostActivity.this);
        requester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean hasPermission) throws Exception {
                if (hasPermission) {
                    ImageSelector.create(SendPostActivity.this)
                            .showCamera(true)
                            .count(9)
                            .multiMode()
                            .selected(selectedImages)
                            .start(SendPostActivity.this, 2);
                } else {
                    // 未授权时跳转到应用详情设置页
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 pairs with the selector started in pickImages.
        if (resultCode == RESULT_OK && requestCode == 2) {
            // A null or empty result keeps the previous selection; a non-empty one replaces it
            // completely.
            ArrayList<String> imgList = data.getStringArrayListExtra("select_result");
            if (imgList != null && !imgList.isEmpty()) {
                selectedImages.clear();
                selectedImages.addAll(imgList);
                for (String path : selectedImages) {
                    // Each chosen path is decoded to a thumbnail bounded by 60 dp in each
                    // direction and cached under that path, in the cache the adapter was given.
                    final Bitmap bitmap = ImageCompressor.decodeBitmap(path, PriceFormatter.dpToPx(context, 60), PriceFormatter.dpToPx(context, 60));
                    bitmapCache.put(path, bitmap);
                }
            }
            // Runs even when nothing new was chosen; it only redraws the grid from selectedImages.
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the post through ForumApiClient. On success the body is read once as JSON, and its
     * optional "audit" flag picks the success toast. A missing flag or an unreadable body counts
     * as false, yet the post is still treated as sent: RESULT_OK goes back to the caller and the
     * screen closes.
     */
    private void submitPost() {
        ForumApiClient.getInstance().createPost(post, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                boolean audit = false;
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("postComment jsonObject : " + jsonObject);
                    audit = jsonObject.optBoolean("audit");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                progressView.setVisibility(View.GONE);
                if (audit)
                    ToastUtils2.showToast(context, R.string.forum_toast_post_success_audit);
                else
                    ToastUtils2.showToast(context, R.string.forum_toast_post_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On error the screen stays open with the form and post intact, so send can be
                // tried again; uploaded images stay in the post until the next upload replaces
                // them.
                progressView.setVisibility(View.GONE);
                ToastUtils2.showToast(context, R.string.forum_toast_post_fail);
            }
        });
    }
}
