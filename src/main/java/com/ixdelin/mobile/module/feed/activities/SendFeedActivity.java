/*
 * Builds and sends a feed post made of a title, body text, and either photos or one video, plus an
 * optional subject, a linked product or shop, and a location. Media paths arrive from the
 * launching intent, the camera, the pickers or a new intent, and are all kept in one list that the
 * grid adapter draws. Subjects load first and the feed setting loads after them, whatever the
 * result, and only then are the subject, product and location rows shown or hidden. Sending
 * validates the form, then uploads the media one item at a time through a chain that
 * onUploadFinished advances. The post goes out only when every item has produced an uploaded image
 * or video entry.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.SelectAddressActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.models.LocationAddress;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.multi_image_selector.VideoSelector;
import com.ixdelin.mobile.module.common.widget.SafeDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.MediaAdapter;
import com.ixdelin.mobile.module.feed.adapters.SubjectAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.config.VideoConfig;
import com.ixdelin.mobile.module.feed.fragments.FeedSubjectFragment;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SendFeedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the body length as "n/1000", updated by the content watcher set up in initViews.
     */
    private TextView contentCountText;
    /**
     * Shows the title length as "n/25", updated by the title watcher.
     */
    private TextView titleCountText;
    private EditText titleEdit;
    private EditText contentEdit;
    private RecyclerView recyclerView;
    private View chooseLayout;
    private View themeLayout;
    private View productLayout;
    private View locationLayout;
    private ImageView locationIcon;
    /**
     * Container for the title field; submitFeed requires a title only while this is visible, and a
     * setting flag can hide it.
     */
    private View titleArea;
    private TextView themeText;
    private TextView chooseProductText;
    private TextView productText;
    private TextView chooseLocationText;

    /**
     * Local paths of the chosen media in display and upload order. MediaAdapter receives it at
     * construction, and every change here is followed by notifyDataSetChanged. It holds either one
     * video or any number of images, because the video options are offered only while it is empty.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    private MediaAdapter mediaAdapter;
    /**
     * Filled by uploadImage, one entry per successfully uploaded image; cleared at each send.
     */
    private List<FeedBean.ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Filled by uploadVideoCover once both the video and its cover are uploaded; cleared at each
     * send.
     */
    private ArrayList<FeedBean.VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Progress dialog created per send; uploadNext dismisses it between the upload and post
     * phases, and postFeed shows it again.
     */
    private Dialog progressDialog;
    /**
     * Text inside progressDialog that uploadNext updates with the current item number and the
     * total.
     */
    private TextView uploadProgressText;
    /**
     * Kept as a field so the option click handlers created in showChooseDialog can dismiss the
     * dialog after launching their screen.
     */
    private AlertDialog chooseDialog;
    /**
     * Output location returned by CameraUtils.takePhoto; read back when the result with request
     * code 1 arrives.
     */
    private Uri cameraImageUri;
    /**
     * Feed setting from the server; null until loadSetting succeeds. Its relate type and flags
     * drive updateViewVisibility and the product click.
     */
    private Setting setting;
    /**
     * Set from the product or business search result (request code 4); postFeed prefers it over
     * mallId.
     */
    private String productId;
    /**
     * Set from the shop picker result (request code 6); sent only when productId is empty.
     */
    private String mallId;
    /**
     * Chosen address, or null when the address picker returns without one; postFeed sends its
     * city·name text and coordinates.
     */
    private LocationAddress location;
    /**
     * Subjects from loadSubjects. When non-empty, the subject row is shown and a subject becomes
     * mandatory in submitFeed.
     */
    private List<Subject> subjects = new ArrayList<>();
    /**
     * Identifier of the picked subject; it is also passed to SubjectAdapter so the dialog knows
     * the current choice.
     */
    private String subjectId;
    /**
     * Server URL of the uploaded video; set in uploadVideo and then read in uploadVideoCover to
     * build the VideoInfo entry.
     */
    private String videoUrl;
    /**
     * Cover URL from the cover upload; reset to null at each send, so a cover upload whose reply
     * cannot be parsed leaves it null.
     */
    private String coverUrl;
    /**
     * Cover bitmap width, recorded before the bitmap is recycled and copied into the VideoInfo
     * entry.
     */
    private int coverWidth;
    private int coverHeight;
    private Subject subject;
    /**
     * Commerce type sent with the feed: 1 by default and after a product search, 2 after a
     * business search. The shop picker path leaves it unchanged.
     */
    private int commerceTypeValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls setContentView before initViews so the findViewById lookups resolve against the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_send_feed);
        // initViews must run first, because initData calls setVideo and notifyDataSetChanged on
        // the mediaAdapter that initViews creates.
        initViews();
        initData();
    }

    /**
     * Seeds the media list from the launching intent and then starts the subject and setting
     * loading chain.
     */
    private void initData() {
        // Clears the list first so any earlier paths are dropped before the extras are read again.
        mediaPaths.clear();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String video = extras.getString("video");
            // A "video" extra takes precedence; when it is present, the "pic" and "pics" extras
            // are ignored.
            if (!TextUtils.isEmpty(video)) {
                mediaPaths.add(video);
                mediaAdapter.setVideo(true);
            } else {
                // A single "pic" path goes first, followed by the "pics" list, so their order is
                // kept in the grid.
                String pic = extras.getString("pic");
                if (!TextUtils.isEmpty(pic)) {
                    mediaPaths.add(pic);
                }
                ArrayList<String> pics = extras.getStringArrayList("pics");
                if (pics != null && pics.size() > 0) {
                    mediaPaths.addAll(pics);
                }
                mediaAdapter.setVideo(false);
            }
            mediaAdapter.notifyDataSetChanged();
        }

        // Runs even when there are no extras, so the option rows are always resolved.
        loadSubjects();
    }


    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the previous line is what makes getSupportActionBar non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow goes through onBackPressed, so it gets the same discard confirmation
        // as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Send is handled by this activity's onClick, which dispatches on the view id.
        toolbar.findViewById(R.id.send).setOnClickListener(this);
        TextView title = toolbar.findViewById(R.id.title);
        // The title string is a format whose placeholder is filled with the feed tab's label.
        title.setText(String.format(getString(R.string.mfeed_activity_send_feed), getString(R.string.activity_main_tab_feed)));

        titleEdit = findViewById(R.id.et_title);
        // The watcher only updates the counter. It refers to titleCountText, which is assigned
        // further down, but that is safe because watchers fire only on later edits.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 25, for example "7/25"; this code does not
                // enforce the limit itself.
                titleCountText.setText(s.length() + "/25");
            }
        });
        titleArea = findViewById(R.id.et_title_area);

        contentEdit = findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the body length against 1000; as with the title, the number is only
                // displayed.
                contentCountText.setText(s.length() + "/1000");
            }
        });

        contentCountText = findViewById(R.id.tv_count);
        titleCountText = findViewById(R.id.tv_title_count);

        chooseLayout = findViewById(R.id.ll_choose_layout);
        themeLayout = findViewById(R.id.rl_choose_theme);
        productLayout = findViewById(R.id.rl_choose_product);
        // Starts hidden; only updateViewVisibility can show it, and only once a setting has
        // loaded.
        productLayout.setVisibility(View.GONE);
        locationLayout = findViewById(R.id.rl_choose_location);

        themeText = findViewById(R.id.tv_theme);
        chooseProductText = findViewById(R.id.tv_choose_product);
        productText = findViewById(R.id.tv_product);
        chooseLocationText = findViewById(R.id.tv_choose_location);
        locationIcon = findViewById(R.id.iv_location);

        recyclerView = findViewById(R.id.recycler_view);
        mediaAdapter = new MediaAdapter(mediaPaths);
        // Media previews are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions inside the list open a viewer; any position past the last path opens
                // the media chooser instead.
                if (position <= mediaPaths.size() - 1) {
                    if (mediaAdapter.isVideo()) {
                        // Marks the app config as reviewing before opening the video preview; only
                        // the first path is sent, since a video is always the sole item.
                        AppConfigManager.getInstance().setReviewing(true);
                        Intent intent = new Intent(SendFeedActivity.this, VideoReviewActivity.class);
                        intent.putExtra("videoPath", mediaPaths.get(0));
                        intent.putExtra("review", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SendFeedActivity.this, ImageSlideViewerActivity.class);
                        // Images open in the slide viewer with the whole list and the tapped
                        // index, so the user can swipe between them.
                        intent.putStringArrayListExtra("pics", mediaPaths);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } else {
                    showChooseDialog();
                }
            }
        });


        themeLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
    }

    /**
     * Builds a fresh chooser every time. The video capture and video picking options are wired
     * only while no media is chosen, and they are hidden otherwise, so photos and a video are
     * never mixed.
     */
    private void showChooseDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.mfeed_dialog_send_feed, null, false);
        if (mediaPaths.size() == 0) {
            dialogView.findViewById(R.id.dialog_take_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SendFeedActivity.this, VideoRecordActivity.class));
                    chooseDialog.dismiss();
                }
            });
        } else {
            dialogView.findViewById(R.id.dialog_take_video).setVisibility(View.GONE);
        }

        dialogView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; the returned Uri is kept so onActivityResult can find the
                // captured file.
                cameraImageUri = CameraUtils.takePhoto(SendFeedActivity.this, 1);
                chooseDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2: multi-select of up to 9 images, starting from the current paths,
                // with the selector's own camera turned off.
                ImageSelector.create(SendFeedActivity.this)
                        // whether show camera
                        .showCamera(false)
                        // select mode
                        .multi()
                        // max select image amount
                        .count(9)
                        // default select images (support array list)
                        .origin(mediaPaths)
                        .start(SendFeedActivity.this, 2);
                chooseDialog.dismiss();
            }
        });

        if (mediaPaths.size() == 0) {
            dialogView.findViewById(R.id.dialog_choose_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 3: a single video with nothing preselected.
                    VideoSelector.create(SendFeedActivity.this)
                            .showCamera(false)
                            .count(1)
                            .origin(null)
                            .start(SendFeedActivity.this, 3);
                    chooseDialog.dismiss();
                }
            });
        } else {
            dialogView.findViewById(R.id.dialog_choose_video).setVisibility(View.GONE);
        }

        chooseDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        chooseDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent carrying a "video" path appends it and switches the grid to video mode; any
        // other new intent is ignored.
        if (intent != null && intent.getExtras() != null) {
            String video = intent.getExtras().getString("video");
            if (!TextUtils.isEmpty(video)) {
                mediaPaths.add(video);
                mediaAdapter.setVideo(true);
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any request code is handled, so none of
        // the cases below sees such a result.
        if (resultCode != RESULT_OK) {
            return;
        }
        String imagePath;
        ArrayList<String> imagePathList;
        switch (requestCode) {
            case 1:
                // Uses the Uri saved when the camera was launched; if it is missing or has no
                // path, nothing is added.
                if (cameraImageUri != null && !TextUtils.isEmpty(cameraImageUri.getPath())) {
                    imagePath = cameraImageUri.getPath();
                    mediaPaths.add(imagePath);
                    mediaAdapter.setVideo(false);
                    mediaAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                imagePathList = data.getStringArrayListExtra("select_result");
                if (imagePathList != null && imagePathList.size() > 0) {
                    for (String item : imagePathList) {
                        // The picker was given the current paths as its starting selection, so the
                        // skip keeps images that were already chosen from being listed twice.
                        if (!mediaPaths.contains(item)) {
                            mediaPaths.add(item);
                        }
                    }
                    mediaAdapter.setVideo(false);
                    mediaAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                imagePathList = data.getStringArrayListExtra("select_result");
                if (imagePathList != null && imagePathList.size() > 0) {
                    imagePath = imagePathList.get(0);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        // Rejects videos over 100 × 1024 × 1024 = 104,857,600 bytes with a toast;
                        // a path whose file does not exist is skipped without one.
                        if (file.length() > 100 * 1024 * 1024) {
                            ToastUtils2.showToast(this, getResources().getString(R.string.mfeed_activity_choose_video_too_large));
                            return;
                        }
                        mediaPaths.add(imagePath);
                        mediaAdapter.setVideo(true);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                // Result of a product or business search. The id is stored even when it is empty,
                // but the label changes only for a non-empty id.
                String productId = data.getStringExtra("id");
                String productTitle = data.getStringExtra("title");
                this.productId = productId;
                if (!TextUtils.isEmpty(this.productId)) {
                    this.productText.setText(productTitle);
                }
                break;
            case 6:
                // Result of the shop picker; like the product case, but it fills mallId.
                String mallId = data.getStringExtra("mallId");
                String mallTitle = data.getStringExtra("title");
                this.mallId = mallId;
                if (!TextUtils.isEmpty(this.mallId)) {
                    this.productText.setText(mallTitle);
                }
                break;
            case 5:
                // A result without an "address" extra clears the location and restores the default
                // label, colour and icon.
                if (data != null && data.hasExtra("address")) {
                    location = (LocationAddress) data.getSerializableExtra("address");
                    chooseLocationText.setText(location.getCity() + "·" + location.getName());
                    chooseLocationText.setTextColor(getResources().getColor(R.color.color_address_blue));
                    // mutate gives this view its own drawable state, so the blue tint is not
                    // applied to other users of the same icon resource.
                    Drawable drawable = locationIcon.getDrawable().mutate();
                    drawable.setColorFilter(getResources().getColor(R.color.color_address_blue), PorterDuff.Mode.SRC_ATOP);
                    locationIcon.setImageDrawable(drawable);
                } else {
                    location = null;
                    chooseLocationText.setText(R.string.text_send_feed_location_by);
                    chooseLocationText.setTextColor(getResources().getColor(R.color.r_color_major));
                    locationIcon.setImageResource(R.drawable.ic_orderdetail_map);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            submitFeed();
        } else if (id == R.id.rl_choose_theme) {
            showSubjectDialog();
        } else if (id == R.id.rl_choose_product) {
            // This row is shown only by updateViewVisibility with a non-null setting, so setting
            // is available here; any exception from launching the screens is caught and printed.
            try {
                if (hasBusinessPermission()) {
                    // With business access, relate type 2 opens the business search with commerce
                    // type 2 and request code 4, and any other type opens the shop picker with
                    // request code 6.
                    if (setting.getFeedRelateType() == 2) {
                        commerceTypeValue = 2;
                        Intent intent = new Intent();
                        intent.setAction("ixdelin.action.goto");
                        Uri uri = Uri.parse(getString(R.string.app_id).concat("://module.business.search"));
                        intent.setData(uri);
                        intent.putExtra("choose_product", true);
                        startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("ixdelin.action.goto");
                        Uri uri = Uri.parse(getString(R.string.app_id).concat("://module.bbc.feed.relate.shop"));
                        intent.setData(uri);
                        intent.putExtra("choose_product", true);
                        startActivityForResult(intent, 6);
                    }
                } else if (hasProductPermission()) {
                    commerceTypeValue = 1;
                    Intent intent = new Intent();
                    intent.setAction("ixdelin.action.goto");
                    intent.putExtra("choose_product", true);
                    Uri uri = Uri.parse(getString(R.string.app_id).concat("://module.product.search"));
                    intent.setData(uri);
                    startActivityForResult(intent, 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.rl_choose_location) {
            // Request code 5: the address picker, whose result case sets or clears location.
            Intent i = new Intent(this, SelectAddressActivity.class);
            startActivityForResult(i, 5);
        }
    }

    /**
     * True when any one of five integer resources is below 1001; the same test is used in onClick
     * and updateViewVisibility.
     */
    private boolean hasBusinessPermission() {
        return getResources().getInteger(R.integer.business) < 1001
                || getResources().getInteger(R.integer.bcategory) < 1001
                || getResources().getInteger(R.integer.bshop) < 1001
                || getResources().getInteger(R.integer.border) < 1001
                || getResources().getInteger(R.integer.bcart) < 1001;
    }


    /**
     * Same below-1001 test, applied to five other integer resources.
     */
    private boolean hasProductPermission() {
        return getResources().getInteger(R.integer.product) < 1001
                || getResources().getInteger(R.integer.order) < 1001
                || getResources().getInteger(R.integer.pcart) < 1001
                || getResources().getInteger(R.integer.pcategory) < 1001
                || getResources().getInteger(R.integer.shop) < 1001;
    }

    /**
     * Opens a new bottom sheet every time, listing the loaded subjects.
     */
    private void showSubjectDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.mfeed_dialog_subject_view);

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        SubjectAdapter subjectAdapter = new SubjectAdapter(subjects, subjectId);
        recyclerView.setAdapter(subjectAdapter);
        subjectAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a row stores the subject and its id, closes the sheet and shows the name
                // in the theme row.
                subject = subjects.get(position);
                subjectId = subject.getObjectId();
                dialog.dismiss();
                themeText.setText(subject.getName());
            }
        });
        dialog.show();
    }

    /**
     * Requests the subject list, then always calls loadSetting, on success or error, so the
     * setting request starts only after subjects has its final contents.
     */
    private void loadSubjects() {
        FeedService.getInstance().loadSubjects(0,
                1000,
                "-createdAt",
                new ResponseHandler.ResultCallback<MaxResponse<Subject>>() {
                    @Override
                    public void onSuccess(MaxResponse<Subject> response) {
                        // An empty or missing result leaves subjects empty, which hides the
                        // subject row and drops the subject requirement.
                        if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                            subjects.addAll(response.getResults());
                        }
                        loadSetting();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed subject request still continues to the setting, so the screen
                        // is laid out either way.
                        loadSetting();
                    }
                });
    }


    /**
     * The last step of the loading chain. On error, setting stays null and updateViewVisibility
     * applies only the subject-based rule.
     */
    private void loadSetting() {
        FeedService.getInstance().loadSetting(new ResponseHandler.ResultCallback<Setting>() {
            @Override
            public void onSuccess(Setting response) {
                setting = response;
                updateViewVisibility();
            }

            @Override
            public void onError(Throwable e) {
                updateViewVisibility();
            }
        });
    }

    /**
     * Shows the subject row when subjects were loaded. Only with a setting does it also decide the
     * title, product and location rows.
     */
    private void updateViewVisibility() {
        if (subjects.isEmpty()) {
            themeLayout.setVisibility(View.GONE);
        } else {
            themeLayout.setVisibility(View.VISIBLE);
        }

        if (setting != null) {
            // Hides the title area and its divider, which also drops the title requirement in
            // submitFeed.
            if (setting.isHideContentTitle()) {
                titleArea.setVisibility(View.GONE);
                findViewById(R.id.view_divider).setVisibility(View.GONE);
            }

            // Relate types 0 and 1, and any value other than 2 or 3, hide the product row. Type 2
            // shows it as product choice when either permission test passes, and type 3 shows it
            // as shop choice only with business access.
            if (setting.getFeedRelateType() == 0
                    || setting.getFeedRelateType() == 1) {
                productLayout.setVisibility(View.GONE);
            } else if (setting.getFeedRelateType() == 2) {
                if (!hasBusinessPermission()&&!hasProductPermission()){
                    productLayout.setVisibility(View.GONE);
                }else {
                    chooseProductText.setText(getString(R.string.mfeed_choose_product));
                    productLayout.setVisibility(View.VISIBLE);
                }
            } else if (setting.getFeedRelateType() == 3){
                if (hasBusinessPermission()) {
                    chooseProductText.setText(getString(R.string.text_choose_shop));
                    productLayout.setVisibility(View.VISIBLE);
                }else {
                    productLayout.setVisibility(View.GONE);
                }
            }else {
                productLayout.setVisibility(View.GONE);
            }

            // The location row needs both the setting's support flag and device location being
            // enabled.
            if (setting.isSupportFeedLocation() && GeoUtils.isLocationEnabled(this)) {
                locationLayout.setVisibility(View.VISIBLE);
            } else {
                locationLayout.setVisibility(View.GONE);
            }
        }

        // The container is only ever made visible here, when the subject or product row is
        // visible; the location row does not affect it.
        if (themeLayout.getVisibility() == View.VISIBLE || productLayout.getVisibility() == View.VISIBLE) {
            chooseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the form, resets per-send state, and starts the sequential upload at index 0.
     */
    private void submitFeed() {

        String title = titleEdit.getText().toString().trim();
        // The title is required only while its area is visible; the checks run in order title,
        // content, media, subject, and the first failure shows a toast and stops.
        if (titleArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(title)) {
            ToastUtils2.showToast(this, R.string.mfeed_alter_should_input_title);
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(this, R.string.mfeed_alter_should_input_content);
            return;
        }
        if (mediaPaths.isEmpty()) {
            ToastUtils2.showToast(this, R.string.mfeed_alter_should_image);
            return;
        }
        // A subject must be picked only when subjects were loaded.
        if (subjects.size() > 0 && TextUtils.isEmpty(subjectId)) {
            ToastUtils2.showToast(this, R.string.mfeed_alter_should_choose_subject);
            return;
        }

        // Resets the index and the collected results so that a second send after a failure starts
        // from a clean state.
        uploadIndex = 0;
        imageInfos.clear();
        videoInfos.clear();
        videoUrl = null;
        coverUrl = null;


        // The dialog cannot be dismissed by touching outside it, so the user cannot interact with
        // the form while uploads run.
        progressDialog = new SafeDialog(this, R.style.CustomizeDialog);
        progressDialog.setContentView(R.layout.mcommon_dialog_progress);
        uploadProgressText = progressDialog.findViewById(R.id.tv);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        uploadNext();
    }

    /**
     * One step of the upload chain: it uploads mediaPaths[uploadIndex], and each upload path calls
     * onUploadFinished exactly once, which increments the index and calls this method again.
     */
    private void uploadNext() {
        if (uploadIndex < mediaPaths.size()) {
            // Shows the step as "n/total", for example "2/3" while the second of three items
            // uploads.
            uploadProgressText.setText(String.format(getString(R.string.text_uploading_step),
                    (uploadIndex + 1) + "/" + mediaPaths.size()));

            String url = mediaPaths.get(uploadIndex);
            String type = url.toLowerCase(Locale.US);

            ToastUtils2.log("url-->" + url);
            try {
                // Files are routed by extension only, in any case. .mp4 goes to the video path and
                // .jpeg, .png, .jpg, .webp, .gif and .bmp go to the image path, which re-encodes
                // them as JPEG. Other video extensions get their own message.
                if (type.endsWith(".mp4")) {
                    prepareVideo(new File(url));
                } else if (type.endsWith(".jpeg") || type.endsWith(".png") || type.endsWith(".jpg") || type.endsWith(".webp") || type.endsWith(".gif") || type.endsWith(".bmp")) {
                    uploadImage(new File(url));
                } else {
                    // An unsupported extension ends the chain: the dialog is closed and
                    // onUploadFinished is not called, so nothing is posted.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (type.endsWith(".avi") || type.endsWith(".3gp") || type.endsWith(".mov") || type.endsWith(".rmvb")) {
                        ToastUtils2.showToast(this, getResources().getString(R.string.feed_remind_vedio_type_error));
                    } else {
                        ToastUtils2.showToast(this, getResources().getString(R.string.feed_upload_error_type));
                    }
                }
            } catch (Exception e) {
                // An exception while starting an item stops the chain in the same way, with the
                // generic type error toast.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils2.showToast(this, getResources().getString(R.string.feed_upload_error_type));
                ToastUtils2.log(e.getMessage());
            }
        } else {
            // All items have been handled. The post is sent only if one of the result lists has an
            // entry for every path; for example, if one of three images fails, imageInfos holds 2,
            // which does not match 3, so the failure toast is shown.
            progressDialog.dismiss();
            if (videoInfos.size() == mediaPaths.size() || imageInfos.size() == mediaPaths.size()) {
                postFeed();
            } else {
                ToastUtils2.showToast(this, R.string.mfeed_activity_upload_fail);
            }
        }
    }

    /**
     * Builds the FeedBean from the form and the upload results and sends it. The progress dialog
     * is shown again because uploadNext dismissed it.
     */
    private void postFeed() {
        progressDialog.show();
        String authorId = UserManager.getInstance().getUserId(this);
        FeedBean feed = new FeedBean();
        feed.setAuthorId(authorId);
        if (!TextUtils.isEmpty(subjectId)) {
            feed.setSubjectId(subjectId);
        }

        // A product id takes precedence over a shop id, so only one of the two is sent.
        if (!TextUtils.isEmpty(productId)) {
            feed.setProductId(productId);
        } else if (!TextUtils.isEmpty(mallId)) {
            feed.setMallId(mallId);
        }

        feed.setCommerceType(commerceTypeValue);

        String title = titleEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            feed.setTitle(title);
        }

        feed.setContent(contentEdit.getText().toString().trim());

        // The media kind is decided from the first path's extension, which matches how uploadNext
        // routed it.
        if (mediaPaths.get(0).toLowerCase(Locale.US).endsWith(".mp4")) {
            feed.setVideos(videoInfos);
        } else {
            feed.setImages(imageInfos);
        }

        if (location != null) {
            // The address is "city·name", the same text shown in the location row; the position
            // map holds longitude and latitude.
            feed.setAddress(location.getCity() + "·" + location.getName());
            HashMap<String, Double> position = new HashMap<>();
            position.put("longitude", location.getLo());
            position.put("latitude", location.getLa());
            feed.setPosition(position);
        }


        FeedService.getInstance().sendFeed(feed, new ResponseHandler.ResultCallback<Subject>() {
            @Override
            public void onSuccess(Subject response) {
                // An audit status of 1 shows the pending review message instead of the success
                // message.
                if (response.getAuditStatus() == 1) {
                    ToastUtils2.showToast(SendFeedActivity.this, R.string.mfeed_activity_post_audit_status);
                } else {
                    ToastUtils2.showToast(SendFeedActivity.this, R.string.mfeed_activity_send_success);
                }
                // Sets the fragment's static refresh flag before this screen finishes.
                FeedSubjectFragment.needsRefresh = true;
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog closes and the screen stays open with its form intact, so
                // the user can send again, which restarts all uploads.
                ToastUtils2.showError(SendFeedActivity.this, e,
                        getString(R.string.mfeed_activity_send_fail));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Compresses the image on an IO thread, then uploads the bytes from the main thread. Every
     * outcome calls onUploadFinished, but only a parsed reply adds an ImageInfo.
     */
    @SuppressLint("CheckResult")
    private void uploadImage(File file) {
        Observable.just(file.getPath())
                .map(new Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String path) throws Exception {
                        return ImageCompressor.compress(path, 1920.0F, 1080.0F, true, 1024).toByteArray();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        // Empty compressed output skips the item without an entry, so the count
                        // check in uploadNext will fail.
                        if (bytes == null || bytes.length <= 0) {
                            onUploadFinished();
                        } else {
                            CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                                        ToastUtils2.debug("uploadFile jsonObject : "
                                                + jsonObject);
                                        String url = jsonObject.getString("url");
                                        FeedBean.ImageInfo imageInfo = new FeedBean.ImageInfo();
                                        imageInfo.setUrl("http://" + url);
                                        imageInfo.setWidth(ImageCompressor.outWidth);
                                        imageInfo.setHeight(ImageCompressor.outHeight);
                                        imageInfos.add(imageInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onUploadFinished();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils2.showError(SendFeedActivity.this, e);
                                    onUploadFinished();
                                }
                            });
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A compression error also advances the chain, again without an entry.
                        throwable.printStackTrace();
                        onUploadFinished();
                    }
                });
    }

    /**
     * Index into mediaPaths of the item being uploaded; only submitFeed resets it and only
     * onUploadFinished increments it.
     */
    int uploadIndex = 0;
    /**
     * Source dimensions read by prepareVideo, kept in fields so the transcoding callback can
     * compute the target size.
     */
    int videoWidth = 0, videoHeight = 0;

    @SuppressLint("CheckResult")
    private void prepareVideo(File video) {
        boolean needScale = false;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String height;
            String width;
            try {
                retriever.setDataSource(video.getPath());
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } finally {
                // The retriever is released in finally, so it is freed even when reading the
                // metadata throws.
                retriever.release();
            }
            videoWidth = Integer.valueOf(width);
            videoHeight = Integer.valueOf(height);
            // The shorter side is compared, so both portrait and landscape videos are capped at
            // 720 on their short edge.
            if (Math.min(videoWidth, videoHeight) > 720) {
                needScale = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (needScale) {
            Observable.just(video.getAbsolutePath())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String videoPath) throws Exception {
                            // The transcoder is set up and started inside the map step on the IO
                            // scheduler. The map's empty return value and the empty subscriber
                            // carry nothing; the save listener drives the next step.
                            PLShortVideoTranscoder shortVideoTranscoder = new PLShortVideoTranscoder(SendFeedActivity.this, video.getPath(),
                                    FileUtils.getTranscodeOutputFile(SendFeedActivity.this).getPath());
                            // Example: for 1920×1080, scale = 720/1080 = 0.6667, rounded to 0.67
                            // by the format. That gives 1920×0.67 = 1286.4, truncated to 1286, and
                            // 1080×0.67 = 723.6, truncated to 723.
                            float scale = 720f / Math.min(videoWidth, videoHeight);
                            scale = Float.parseFloat(String.format(Locale.US, "%.2f", scale));
                            final int dstWidth = (int) (videoWidth * scale);
                            final int dstHeight = (int) (videoHeight * scale);
                            shortVideoTranscoder.setMaxFrameRate(30);
                            // The frame rate is capped at 30 and the fifth entry of the bitrate
                            // table is used; the transcoded file goes to the path given by
                            // FileUtils.getTranscodeOutputFile.
                            shortVideoTranscoder.transcode(dstWidth, dstHeight, VideoConfig.ENCODING_BITRATES[4], false, new PLVideoSaveListener() {
                                @Override
                                public void onSaveVideoCanceled() {

                                }

                                @Override
                                public void onProgressUpdate(float percentage) {

                                }

                                @Override
                                public void onSaveVideoSuccess(String mp4Path) {
                                    File file = new File(mp4Path);
                                    // The transcoded file, not the original, is what gets uploaded
                                    // and then used for the cover frame.
                                    uploadVideo(file);
                                }

                                @Override
                                public void onSaveVideoFailed(int errorCode) {
                                    // A failed transcode advances the chain without an entry; the
                                    // cancel and progress callbacks do nothing, so a cancelled
                                    // transcode never advances the chain.
                                    onUploadFinished();
                                }
                            });
                            return "";
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String videoPath) throws Exception {

                        }
                    });
        } else {
            uploadVideo(video);
        }
    }

    /**
     * Uploads the video file and records its URL. The cover is uploaded only after that succeeds,
     * so one VideoInfo can hold both URLs.
     */
    private void uploadVideo(File video) {
        CommonRequests.getInstance().uploadVideo(video, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                // If the response cannot be parsed, the cover and the video entry are skipped. An
                // upload error skips the cover and the video entry entirely.
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    ToastUtils2.debug("uploadFile jsonObject : "
                            + jsonObject);
                    videoUrl = jsonObject.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                    onUploadFinished();
                    return;
                }

                uploadVideoCover(video);
            }

            @Override
            public void onError(Throwable e) {
                onUploadFinished();
            }
        });
    }

    /**
     * Grabs a frame near the start of the video as a JPEG on an IO thread, uploads it as the
     * cover, and then adds the VideoInfo combining both URLs.
     */
    @SuppressLint("CheckResult")
    private void uploadVideoCover(File video) {
        Observable.just(video.getAbsolutePath())
                .map(new Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String videoPath) throws Exception {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        Bitmap bitmap;
                        try {
                            media.setDataSource(videoPath);
                            // Asks for the sync frame closest to 1 microsecond, which is
                            // effectively the first keyframe; the retriever is released even if
                            // this throws.
                            bitmap = media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        } finally {
                            media.release();
                        }
                        if (bitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The frame is encoded at JPEG quality 100. Its size is recorded
                            // before recycle, because recycling the bitmap frees its pixel data.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            coverHeight = bitmap.getHeight();
                            coverWidth = bitmap.getWidth();
                            bitmap.recycle();
                            return stream.toByteArray();
                        }

                        // With no frame, empty bytes are returned; the subscriber then advances
                        // without adding an entry.
                        return new byte[0];
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        if (bytes == null || bytes.length <= 0) {
                            onUploadFinished();
                        } else {
                            CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                                        ToastUtils2.debug("uploadFile jsonObject : "
                                                + jsonObject);
                                        // If this reply cannot be parsed, coverUrl keeps the null
                                        // set in submitFeed, yet the entry below is still added.
                                        coverUrl = jsonObject.getString("url");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    FeedBean.VideoInfo videoInfo = new FeedBean.VideoInfo();
                                    videoInfo.setUrl(ImageUrlUtils.toFullUrl(videoUrl));
                                    videoInfo.setCover(ImageUrlUtils.toFullUrl(coverUrl));
                                    videoInfo.setCoverWidth(coverWidth);
                                    videoInfo.setCoverHeight(coverHeight);
                                    videoInfos.add(videoInfo);
                                    onUploadFinished();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed cover upload adds no VideoInfo even though the
                                    // video itself was uploaded, so the post is not sent.
                                    ToastUtils2.showError(SendFeedActivity.this, e);
                                    onUploadFinished();
                                }
                            });
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        onUploadFinished();
                    }
                });
    }

    /**
     * The single continuation point of the upload chain. Calling it more than once for one item
     * would skip items, and not calling it leaves the progress dialog up and stops the chain.
     */
    private void onUploadFinished() {
        uploadIndex++;
        uploadNext();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving when there is any media or non-blank text; a form
        // that is empty after trimming closes directly.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (!mediaPaths.isEmpty() || title.length() > 0 || content.length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mfeed_activity_send_cancel_alter)
                    .setMessage(R.string.mfeed_activity_send_cancel_msg)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming finishes the activity without saving the draft; cancel
                            // only closes the dialog.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
