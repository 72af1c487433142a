/*
 * Lets the user rate and comment on a reservation order, optionally attaching pictures and rating
 * the waiter who served it. On start it fetches the order by the id of the Intent's ReserveOrder.
 * It then builds the list adapter and, when the order names a server with a positive id, a header
 * with a rating bar and text box. Confirming collects the adapter's comments, compresses and
 * uploads each attached picture off the main thread, and swaps local paths for returned urls once
 * every upload has answered. It then posts either a combined waiter-and-reservation comment or the
 * plain order comments.
 */
package com.ixdelin.mobile.module.reverse.activities;

import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.analytics.EventTracker;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CommentAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CommentActivity extends ReserveBaseActivity {

    /**
     * Holds only the one loaded order; its indexes line up with the adapter's comments for the
     * analytics events.
     */
    private ArrayList<ReserveOrder> reserveOrders;
    private CommentAdapter commentAdapter;
    private CheckBox anonymousCheck;
    private ProgressBar progressBar;
    private ListView listView;
    private EditText commentEdit;
    private TextView wordCount;
    private RatingBar ratingBar;
    private TextView confirmButton;
    private FrameLayout confirmArea;
    /**
     * The adapter's comments, taken at confirm time; the upload step rewrites their picture lists
     * in place before submission.
     */
    private List<Comment> comments;
    /**
     * Cleared in onDestroy so late callbacks skip UI work through the null checks in
     * showLoadingDialog, hideLoadingDialog and loadOrder.
     */
    private Context context;
    /**
     * Thumbnail cache keyed by local file path and shared with the adapter; created in showOrder
     * with a byte budget.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Maps a local picture path to its uploaded url; a path already present is not uploaded again.
     */
    private HashMap<String, String> uploadedUrls;
    /**
     * Every picture path across all comments, flattened in comment order; duplicate paths stay as
     * separate entries.
     */
    private List<String> pendingPics;
    /**
     * Upload responses received so far, success or failure; submission waits until it equals
     * pendingPics.size().
     */
    private int uploadedCount;
    /**
     * Set while the order request is in flight so repeat calls to loadOrder return at once.
     */
    private boolean submitting;
    private LoadingDialog loadingDialog;

    /**
     * Comment row that last asked for pictures; the selector result is added to this row.
     */
    private int position;
    private ArrayList<String> selectedPaths;

    /**
     * True when the order names a server; it decides whether a rating is required and which
     * endpoint submitComment uses.
     */
    private volatile boolean hasServer;

    private String orderId;
    private String billNum;

    /**
     * Tinted selected-state icon for the anonymous checkbox; mutate keeps the colour filter from
     * reaching other users of the same drawable.
     */
    private Drawable selectedIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_comment);
        this.context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        context = null;
        super.onDestroy();
    }

    public void showLoadingDialog() {
        // The dialog is built on first use and reused after that. Nothing is shown once onDestroy
        // has cleared context.
        if (loadingDialog == null && context != null) {
            loadingDialog = new LoadingDialog.ReminderDialogBuilder(context).setLayout(R.layout.mcommon_dialog_progress_new).create();
            loadingDialog.show();
        } else if (context != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Dismisses only when a dialog exists, is showing and the activity has not been destroyed.
        if (loadingDialog != null && context != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        setupToolbar();
        bindViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_comment_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews() {
        selectedIcon = context.getResources().getDrawable(R.drawable.ic_pay_selected);
        selectedIcon.mutate();
        selectedIcon.setColorFilter(context.getResources().getColor(
                R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);

        uploadedUrls = new HashMap<>();
        pendingPics = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.comment_progress_bar);
        listView = (ListView) findViewById(R.id.comment_list);
        confirmArea = (FrameLayout) findViewById(R.id.comment_confirm_area);
        confirmButton = (TextView) findViewById(R.id.comment_confirm);
        anonymousCheck = (CheckBox) findViewById(R.id.anonymous);
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    buttonView.setButtonDrawable(selectedIcon);

                } else {

                    buttonView.setButtonDrawable(R.drawable.ic_pay_normal);

                }
            }
        });
        // Only the id of the Intent's order is used; the full order is fetched again from the
        // server.
        ReserveOrder reserveOrder = (ReserveOrder) getIntent().getSerializableExtra("intent_data_key");
        loadOrder(reserveOrder.getId());
    }

    private void loadOrder(String orderId) {
        if (submitting) {
            return;
        }
        submitting = true;
        showLoadingDialog();
        ReserveApi2.getInstance().getOrder(orderId, new ResponseHandler.ResultCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder result) {
                // context is null after onDestroy, so the views are not built for an activity that
                // has already gone.
                if (context != null) {
                    showOrder(result);
                }
                hideLoadingDialog();
                submitting = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(CommentActivity.this, e);
                hideLoadingDialog();
                submitting = false;
                // A failed load closes the screen, since there is no order to comment on.
                finish();
            }
        });
    }

    private void showOrder(ReserveOrder result) {

        reserveOrders = new ArrayList<>();
        reserveOrders.add(result);

        orderId = result.getId();
        billNum = result.getBillNum();

        // Cache budget in bytes is an eighth of the maximum heap, e.g. 268435456 gives 33554432.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String path, Bitmap bitmap) {
                // Entries are weighed in bytes to match the budget: row bytes times height. For
                // example, a 60 by 60 ARGB_8888 bitmap has 240 row bytes, giving 14400.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        commentAdapter = new CommentAdapter(this, reserveOrders, billNum, bitmapCache);
        listView.setAdapter(commentAdapter);

        // A server counts only with a non-empty name and an id above 0; otherwise there is no
        // header and no waiter rating.
        hasServer = (result.getServerName() != null && !TextUtils.isEmpty(result.getServerName()) && result.getServerId() > 0);

        if (hasServer) {

            View head = LayoutInflater.from(this).inflate(R.layout.mreserve_item_comment_head, null, false);
            TextView deliverName = (TextView) head.findViewById(R.id.item_deliver_name);

            if (result.getServerName() != null && !TextUtils.isEmpty(result.getServerName())) {

                deliverName.setText(result.getServerName());

            }

            ImageView deliverIcon = (ImageView) head.findViewById(R.id.item_deliver_icon);

            if (result.getServerImage() != null) {

                ImageLoader2.with(this).load(ImageUrlUtils.getThumbnailUrl(this, result.getServerImage(), 96, 96)).centerCrop()
                        .crossFade(true).placeholder(R.drawable.ic_evaluation_horseman).error(R.drawable.ic_evaluation_horseman).into(deliverIcon);

            }

            ratingBar = (RatingBar) head.findViewById(R.id.item_comment_rate);

            commentEdit = (EditText) head.findViewById(R.id.item_comment_edit);

            wordCount = (TextView) head.findViewById(R.id.item_comment_edit_count);

            // The counter shows typed characters against 140; this starts it at zero before any
            // input.
            wordCount.setText("0/140");

            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {

                    ToastUtils2.log("position / s : " + position + "  / " + s);
                    // Counts the characters of the whole text on every change, e.g. typing "good"
                    // shows 4/140.
                    wordCount.setText(s.toString().length() + "/140");

                }
            });
            listView.addHeaderView(head);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {

                // With a waiter to rate, a zero rating stops submission before anything is sent.
                if (hasServer && ratingBar.getRating() == 0) {
                    ToastUtils2.showToast(CommentActivity.this,getResources().getString(R.string.activtiy_reserve_comment_waiter_comment_first));
                    return;
                }

                comments = commentAdapter.getComments();
                // A null result from the adapter aborts with a failure toast and leaves the button
                // enabled.
                if (comments == null) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_failed);
                    return;
                }
                // Disabling confirm keeps a second tap from starting another round; only the
                // failure paths enable it again.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                pendingPics.clear();
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getPics() != null) {
                        pendingPics.addAll(comments.get(i).getPics());
                    }
                    // The anonymous flag is copied onto every comment here; submitComment copies
                    // it again onto the combined waiter comment.
                    comments.get(i).setAnonymous(anonymousCheck.isChecked());
                }

                if (pendingPics.size() > 0) {
                    // Reset before any upload so submitAfterUploads counts this round from zero.
                    uploadedCount = 0;
                    // compress each picture off the main thread, then upload it
                    Observable.fromIterable(pendingPics).map(new Function<String, ImageUpload>() {
                        @Override
                        public ImageUpload apply(String s) throws Exception {
                            // Decodes to at most half the screen in each dimension. PNG is
                            // lossless, so the quality argument has no effect. A null bitmap
                            // leaves an empty byte array, which setCallback counts without
                            // uploading.
                            Bitmap bitmap = ImageCompressor.decodeSampled(s, PriceFormatter.getScreenWidth(CommentActivity.this) / 2, PriceFormatter.getScreenHeight(CommentActivity.this) / 2);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            }
                            ImageUpload imageUpload = new ImageUpload();
                            imageUpload.path = s;
                            imageUpload.data = baos.toByteArray();
                            return imageUpload;
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ImageUpload>() {
                        @Override
                        public void accept(ImageUpload imageUpload) throws Exception {
                            setCallback(imageUpload);
                        }
                    });
                } else {
                    submitComment();
                }
            }
        });
    }

    private void submitComment() {

        // The waiter rating goes out together with the first comment; comments.get(0) relies on
        // the single order loaded in showOrder.
        if (hasServer) {
            WaiterAndReserveComment comment = new WaiterAndReserveComment();
            comment.setAnonymous(anonymousCheck.isChecked());
            comment.setBillNum(billNum);
            comment.setReserveId(comments.get(0).getReserveId());
            comment.setReserveComment(comments.get(0));

            WaiterAndReserveComment.ServerCommentBean bean = new WaiterAndReserveComment.ServerCommentBean();
            bean.setContent(commentEdit.getText().toString().trim());
            bean.setScore(ratingBar.getRating());
            // The waiter id comes from the loaded order, not from the header views.
            bean.setServerId(reserveOrders.get(0).getServerId());

            comment.setServerComment(bean);

            ReserveApi2.getInstance().commentWaiter(comment, new ResponseHandler.ResultCallback<okhttp3.ResponseBody>() {

                @Override
                public void onSuccess(okhttp3.ResponseBody result) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_success);
                    // RESULT_OK reports success to the caller. The analytics events below still
                    // run, because finish only schedules the activity's end and does not leave
                    // this method.
                    setResult(RESULT_OK);
                    finish();
                    Map<String, Object> order = new HashMap<>();
                    order.put("orderId", orderId);
                    EventTracker.trackEvent(CommentActivity.this, "CommentOrder", order);
                    // One CommentProduct event per loaded order, pairing reserveOrders index i
                    // with the adapter comment at the same index.
                    for (int i = 0; i < reserveOrders.size(); i++) {
                        Map<String, Object> evaluate = new HashMap<>();
                        evaluate.put("orderId", orderId);
                        evaluate.put("productId", reserveOrders.get(i).getId());
                        evaluate.put("content", commentAdapter.getComments().get(i).getContent());
                        evaluate.put("score", commentAdapter.getComments().get(i).getScore());
                        EventTracker.trackEvent(CommentActivity.this, "CommentProduct", evaluate);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.toast_submit_comment_error);
                    // Failures restore the confirm button and hide progress so confirm can be
                    // tapped again.
                    confirmButton.setEnabled(true);
                    confirmButton.setText(R.string.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Without a waiter, the adapter's comments are posted as they are.
            ReserveApi2.getInstance().commentOrders(comments, new ResponseHandler.ResultCallback<okhttp3.ResponseBody>() {

                @Override
                public void onSuccess(okhttp3.ResponseBody result) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_success);
                    setResult(RESULT_OK);
                    finish();
                    Map<String, Object> order = new HashMap<>();
                    order.put("orderId", orderId);
                    EventTracker.trackEvent(CommentActivity.this, "CommentOrder", order);
                    for (int i = 0; i < reserveOrders.size(); i++) {
                        Map<String, Object> evaluate = new HashMap<>();
                        evaluate.put("orderId", orderId);
                        evaluate.put("productId", reserveOrders.get(i).getId());
                        evaluate.put("content", commentAdapter.getComments().get(i).getContent());
                        evaluate.put("score", commentAdapter.getComments().get(i).getScore());
                        EventTracker.trackEvent(CommentActivity.this, "CommentProduct", evaluate);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.toast_submit_comment_error);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(R.string.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }


    /**
     * Handles one compressed picture. Empty data or an already mapped path counts as done at once.
     * Otherwise the bytes go to uploadIcon, and its response, success or error, is counted too.
     */
    private void setCallback(final ImageUpload imageUpload) {
        final String path = imageUpload.path;
        byte[] data = imageUpload.data;
        if (data == null || data.length == 0 || uploadedUrls.containsKey(path)) {
            uploadedCount++;
            submitAfterUploads();
            return;
        }
        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadIcon(data, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // The body is parsed as JSON, and its url field, formatted by ImageUrlUtils,
                    // is stored against the local path. A parse error leaves the path unmapped,
                    // which submitAfterUploads reports as an upload failure.
                    JSONObject object = new JSONObject(new String(body.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + object);

                    String url = object.getString("url");
                    url = ImageUrlUtils.formatUrl(url);

                    uploadedUrls.put(path, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counted even when parsing failed, so the round still reaches its total.
                uploadedCount++;
                submitAfterUploads();
            }

            @Override
            public void onError(Throwable e) {
                uploadedCount++;
                submitAfterUploads();
            }
        });
    }

    private void submitAfterUploads() {
        // Acts only on the last response. With 3 pending pictures, the first two calls return
        // without effect.
        if (uploadedCount == pendingPics.size()) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.getPics() == null || comment.getPics().size() <= 0) continue;
                // replace each local path with its uploaded url
                for (int j = 0; j < comment.getPics().size(); j++) {
                    // Any picture without a url stops the whole submission with a toast and
                    // re-enables the button; comments earlier in the list may already hold urls by
                    // then.
                    if (!uploadedUrls.containsKey(comment.getPics().get(j))) {
                        ToastUtils2.showToast(this, R.string.order_comment_upload_img_failed);
                        confirmButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    // Inserting the url at j shifts the local path to j+1, which is then removed,
                    // so the list keeps its size and order. For example, [a, b] becomes [urlA, a,
                    // b], then [urlA, b].
                    comment.getPics().add(j, uploadedUrls.get(comment.getPics().get(j)));
                    comment.getPics().remove(j + 1);
                }
            }
            submitComment();
        }
    }

    @SuppressLint("CheckResult")
    public void pickImages(int position, ArrayList<String> selectedPaths) {
        this.position = position;
        this.selectedPaths = selectedPaths;

        RxPermissions permissionRequester = new RxPermissions(CommentActivity.this);
        // RxPermissions emits a single true only when all three permissions are granted. On true,
        // the selector opens with camera, up to 9 images and the row's current picks preselected.
        // Otherwise the app's system settings page opens.
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    ImageSelector.create(CommentActivity.this)
                            .showCamera(true)
                            .count(9)
                            .multi()
                            .origin(CommentActivity.this.selectedPaths)
                            .start(CommentActivity.this, 2);
                } else {
                    Uri packageUri = Uri.fromParts("package", CommentActivity.this.getPackageName(), null);
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    CommentActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                // The list from select_result replaces selectedImages instead of adding to earlier
                // picks.
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                selectedImages = new ArrayList<>();
                if (pathList != null && !pathList.isEmpty()) {
                    selectedImages.clear();
                    selectedImages.addAll(pathList);
                    for (String path : selectedImages) {
                        // Each picked file is decoded down to about 60 dp square and cached under
                        // its path for the adapter's thumbnails; files that fail to decode are not
                        // cached.
                        Bitmap bitmap = ImageCompressor.decodeSampled(path, PriceFormatter.dpToPx(this, 60), PriceFormatter.dpToPx(this, 60));
                        if (bitmap != null) {
                            bitmapCache.put(path, bitmap);
                        }
                    }
                }
                // Called even for an empty selection, passing an empty list to the remembered row.
                commentAdapter.addPictures(position, selectedImages);
            }
        }
    }

    /**
     * Carries a local path and its compressed bytes from the io thread to setCallback.
     */
    private static class ImageUpload {
        public String path;
        public byte[] data;
    }
}
