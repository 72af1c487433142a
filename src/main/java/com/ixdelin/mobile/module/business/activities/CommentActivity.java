/*
 * Collects a rating, text and pictures for each ordered product in an order, plus an optional
 * rating and note for the rider, and posts them. The order is fetched when the screen opens, and
 * the product rows come from CommentEditAdapter, which shares this activity's bitmap cache. On
 * confirm, every picture path across all comments is compressed on an io thread and uploaded one
 * by one on the main thread. uploadedCount tracks finished uploads, and uploadedUrls maps local
 * paths to server URLs. When the count reaches the number of pictures, the paths are swapped for
 * URLs and submitComment posts either a mall comment with a rider part or plain product comments.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.CommentEditAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.DistInfo;
import com.ixdelin.mobile.module.business.models.MallCommentPost;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CommentActivity extends BusinessBaseActivity {

    private TextView confirmButton;
    private AppCompatRadioButton anonymousCheckBox;
    private Order order;
    /**
     * Source of truth for the anonymous choice, copied onto every comment in submitComment. The
     * radio button only mirrors it.
     */
    private boolean anonymous = false;
    private ProgressBar progressBar;

    private ListView listView;
    private CommentEditAdapter adapter;

    private String orderId;
    private String billNum;

    private ArrayList<ProductData> products;
    private List<Comment> comments;

    /**
     * Maps each local picture path to the formatted URL the server returned for it. Filled only by
     * successful uploads and read in onUploadFinished.
     */
    private HashMap<String, String> uploadedUrls;
    /**
     * Flattened list of every picture path from every comment, rebuilt on each confirm. Its size
     * is the target that uploadedCount must reach.
     */
    private List<String> pendingPics;
    /**
     * Counts finished picture uploads, whether they succeeded, failed or were skipped. setCallback
     * adds exactly one per picture.
     */
    private int uploadedCount;

    private DistInfo distInfo;
    private RatingBar ratingBar;
    private EditText commentEdit;
    private TextView commentCountText;

    /**
     * Thumbnail cache keyed by local path, filled in onActivityResult and handed to the adapter,
     * which shares the same instance.
     */
    private LruCache<String, Bitmap> imageCache;
    /**
     * Row index of the latest image pick, stored by pickImages so onActivityResult can give the
     * result back to the right row.
     */
    private int position;
    /**
     * Paths already chosen for that row, passed to the selector so they show as preselected.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<String> selectedImages;

    public CommentActivity() {
        selectedImages = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_comment);
        init();
    }
    private void init(){
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_comment_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {
        uploadedUrls = new HashMap<>();
        pendingPics = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.comment_progress_bar);
        listView = (ListView) findViewById(R.id.comment_list);
        confirmButton = (TextView) findViewById(R.id.comment_confirm);
        anonymousCheckBox = (AppCompatRadioButton) findViewById(R.id.radio_button);

        orderId = getIntent().getStringExtra("intent_order_id_key");

        // Loaded asynchronously, and submitComment reports a failure until this has set order. A
        // failed load closes the screen.
        BusinessApi.getInstance().getOrder(UserManager.getInstance().getUserId(CommentActivity.this), orderId, new ResponseHandler.ResultCallback<Order>() {
            @Override
            public void onSuccess(Order data) {
                order = data;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(CommentActivity.this, e);
                finish();
            }
        });
        billNum = getIntent().getStringExtra("intent_order_bill_num");
        products = (ArrayList<ProductData>) getIntent().getSerializableExtra("intent_product_data_key");
        distInfo = (DistInfo) getIntent().getSerializableExtra("intent_order_dist_info");
        // The cache limit is an eighth of the heap limit in bytes, so a 256 MB heap gives a 32 MB
        // cache. This matches sizeOf, which also counts bytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Bytes held by the pixel data. For example, a 100 x 100 ARGB_8888 bitmap is 400
                // row bytes times 100 rows, or 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        adapter = new CommentEditAdapter(CommentActivity.this, products, billNum, imageCache);
        listView.setAdapter(adapter);

        // The rider header and its views exist only when the shipper has a phone number. ratingBar
        // and commentEdit stay null otherwise, so every later use repeats this same check.
        if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone())) {
            View headView = LayoutInflater.from(this).inflate(R.layout.mbusiness_item_comment_head, null, false);
            TextView itemDeliverName = (TextView) headView.findViewById(R.id.item_deliver_name);
            itemDeliverName.setText(distInfo.getShipperName());
            ImageView itemDeliverIcon = (ImageView) headView.findViewById(R.id.item_deliver_icon);
            ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, distInfo.getShipperIcon(), 96, 96)).circle().placeholderEnabled(true)
                    .placeholder(R.drawable.ic_evaluation_horseman).error(R.drawable.ic_evaluation_horseman).into(itemDeliverIcon);
            ratingBar = (RatingBar) headView.findViewById(R.id.item_comment_rate);
            commentEdit = (EditText) headView.findViewById(R.id.item_comment_edit);
            commentCountText = (TextView) headView.findViewById(R.id.item_comment_edit_count);
            commentCountText.setText("0/140");

            commentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ToastUtils2.log("position / s : " + position + "  / " + s);
                    // Shows how many characters have been typed against 140, such as "12/140".
                    // Only the counter changes here; the text itself is not cut off.
                    commentCountText.setText(s.toString().length() + "/140");
                }
            });

            listView.addHeaderView(headView);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Takes focus away from the adapter's edited field when scrolling starts, so a
                // row's EditText does not keep focus while it is recycled.
                if (adapter.getFocusedEdit() != null) {
                    adapter.getFocusedEdit().clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // When the rider section is shown, a rating of zero counts as no rating, and the
                // submission is stopped before any upload starts.
                if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone()) && ratingBar.getRating() == 0) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_rider_failed);
                    return;
                }
                // A null result from the adapter means the comments cannot be built, and the
                // submission ends here.
                comments = adapter.getComments();
                if (comments == null) {
                    ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_failed);
                    return;
                }
                // Disabled for the upload and the post. Every failure path turns it back on.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                pendingPics.clear();

                // Every comment's pictures are added in order, with duplicates kept. Two comments
                // with two pictures each give four entries.
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getPics() != null) {
                        pendingPics.addAll(comments.get(i).getPics());
                    }
                }
                if (pendingPics.size() > 0) {
                    // Reset before any result arrives, so each completion counts toward this run
                    // alone.
                    uploadedCount = 0;
                    // Compress each picture off the main thread, then upload it on the main thread
                    Observable.fromIterable(pendingPics).map(new Function<String, UploadImage>() {
                        @Override
                        public UploadImage apply(String url) throws Exception {
                            // Decodes at up to half the screen size in each direction. For
                            // example, a 1080 x 1920 screen gives a 540 x 960 target.
                            int reqWidth = PriceFormatter.getScreenWidth(CommentActivity.this) / 2;
                            int reqHeight = PriceFormatter.getScreenHeight(CommentActivity.this) / 2;
                            Bitmap bitmap = ImageCompressor.decodeBitmap(url, reqWidth, reqHeight);
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                // PNG is lossless, so the quality argument has no effect. If
                                // decoding fails, the output stays empty, and setCallback counts
                                // that picture as done without uploading it.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                            }

                            UploadImage uploadImage = new UploadImage();
                            uploadImage.imagePath = url;
                            uploadImage.imageData = output.toByteArray();
                            return uploadImage;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadImage>() {
                        @Override
                        public void accept(UploadImage uploadImage) throws Exception {
                            setCallback(uploadImage);
                        }
                    });
                } else {
                    // With no pictures there is nothing to upload, so the comments are posted
                    // right away.
                    submitComment();
                }
            }
        });

        anonymousCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anonymous) {
                    // A radio button does not uncheck itself on a click, so the checked state is
                    // set by hand from the toggled field.
                    anonymousCheckBox.setChecked(false);
                    anonymous = false;
                } else {
                    anonymousCheckBox.setChecked(true);
                    anonymous = true;
                }
            }
        });
    }

    private void submitComment() {
        // order is null until the fetch started in setupViews succeeds, and submitting before then
        // reports a failure.
        if (order != null) {
            // Comments are matched to order items by index, so comment i takes the id and
            // attribute key of item i. There must be at least as many items as comments.
            if (order.getItems().size() >= comments.size()) {
                for (int i = 0; i < comments.size(); i++) {
                    comments.get(i).setAnonymous(anonymous);
                    Item data = order.getItems().get(i);
                    comments.get(i).setItemId(data.getId());
                    // A null or empty attribute key is sent as an empty string.
                    comments.get(i).setCustomAttrKey(TextUtils.isEmpty(data.getCustomAttrKey()) ? "" : data.getCustomAttrKey());
                }
                if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone())) {
                    MallCommentPost mallCommentPost = new MallCommentPost();
                    mallCommentPost.setProductComments(comments);

                    MallCommentPost.OrderInfo orderInfo = mallCommentPost.new OrderInfo();
                    orderInfo.setBillNum(billNum);
                    mallCommentPost.setOrderInfor(orderInfo);

                    MallCommentPost.DistUserComment distUserComment = mallCommentPost.new DistUserComment();
                    // The rider part is always sent as anonymous, whatever the anonymous radio
                    // button shows.
                    distUserComment.setAnonymous(true);
                    distUserComment.setScore(ratingBar.getRating());
                    distUserComment.setContent(commentEdit.getText().toString());
                    mallCommentPost.setDistUserComment(distUserComment);

                    BusinessApi.getInstance().postMallComment(mallCommentPost, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody data) {
                            ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_success);
                            // RESULT_OK tells the calling screen that the comments were posted.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showError(CommentActivity.this, e);
                            // Undoes the confirm handler's changes so the user can try again.
                            confirmButton.setEnabled(true);
                            confirmButton.setText(R.string.activity_comment_confirm);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    BusinessApi.getInstance().postComments(comments, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody data) {
                            ToastUtils2.showToast(CommentActivity.this, R.string.activity_comment_success);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showError(CommentActivity.this, e);
                            confirmButton.setEnabled(true);
                            confirmButton.setText(R.string.activity_comment_confirm);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                showSubmitFailed();
            }
        } else {
            showSubmitFailed();
        }
    }

    /**
     * Shared failure path: shows the generic failure toast, enables the button again and hides the
     * progress bar.
     */
    private void showSubmitFailed() {
        ToastUtils2.showToast(this, R.string.activity_comment_failed);
        confirmButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void setCallback(final UploadImage uploadImage) {
        final String path = uploadImage.imagePath;
        final byte[] data = uploadImage.imageData;
        // Empty data from a failed decode, and a path that already has a URL, both count as
        // finished without a network call.
        if (data == null || data.length == 0 || uploadedUrls.containsKey(path)) {
            uploadedCount++;
            onUploadFinished();
        } else {
            ToastUtils2.log("start uploadFile");
            CommonRequests.getInstance().uploadIcon(data, new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    try {
                        // The response body is read as JSON, and its "url" field is formatted and
                        // stored under the local path. A parse error skips storing it, so the
                        // picture is treated as missing later.
                        JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                        ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                        String url = ImageUrlUtils.formatUrl(jsonObject.getString("url"));
                        uploadedUrls.put(path, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counted on both success and error, so the total still reaches
                    // pendingPics.size() when some uploads fail.
                    uploadedCount++;
                    onUploadFinished();
                }

                @Override
                public void onError(Throwable e) {
                    uploadedCount++;
                    onUploadFinished();
                }
            });
        }
    }

    private void onUploadFinished() {
        // Runs only once, after the last picture is counted. Earlier calls do nothing.
        if (uploadedCount == pendingPics.size()) {
            // Replace each local picture path with its uploaded URL
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.getPics() != null && comment.getPics().size() > 0) {
                    for (int j = 0; j < comment.getPics().size(); j++) {
                        if (uploadedUrls.containsKey(comment.getPics().get(j))) {
                            // Inserting at j and then removing j + 1 replaces the path where it
                            // stands, keeping the list size and order the same.
                            comment.getPics().add(j, uploadedUrls.get(comment.getPics().get(j)));
                            comment.getPics().remove(j + 1);
                        } else {
                            // Any picture without a URL stops the whole submission, and the button
                            // is enabled again so the user can retry.
                            ToastUtils2.showToast(this, R.string.mbusiness_order_comment_upload_img_failed);
                            confirmButton.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }

            submitComment();
        }
    }

    @SuppressLint("CheckResult")
    public void pickImages(final int position, final ArrayList<String> paths) {
        this.position = position;
        this.selectedPaths = paths;

        com.tbruyelle.rxpermissions2.RxPermissions allPermissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        allPermissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    // Opens the multi-image selector with the camera on, a limit of 9 and the
                    // row's paths preselected. Request code 2 links it to onActivityResult.
                    ImageSelector.create(CommentActivity.this).showCamera(true).count(9).multi().origin(selectedPaths).start(CommentActivity.this, 2);
                } else {
                    // When a permission is denied, the app's system settings page opens so the
                    // user can grant it there.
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
        // Handles only a successful result from the selector started with request code 2.
        if (resultCode == RESULT_OK && requestCode == 2) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            // Starts a new list each time, so the row gets only this pick. An empty pick clears
            // the row's images.
            selectedImages = new ArrayList<>();
            if (paths != null && !paths.isEmpty()) {
                selectedImages.clear();
                selectedImages.addAll(paths);
                for (String path : selectedImages) {
                    // Pre-decodes 60 dp thumbnails into the shared cache under each path, so the
                    // adapter can draw them. Paths that fail to decode are not cached.
                    Bitmap bitmap = ImageCompressor.decodeBitmap(path, PriceFormatter.dpToPx(this, 60), PriceFormatter.dpToPx(this, 60));
                    if (bitmap != null) {
                        imageCache.put(path, bitmap);
                    }
                }
            }
            // Hands the images back to the row saved in pickImages.
            adapter.setImages(position, selectedImages);
        }
    }

    /**
     * Carries a local path and its compressed bytes from the io thread to the main thread.
     */
    private static class UploadImage {
        String imagePath;
        byte[] imageData;
    }
}
