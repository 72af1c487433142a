/*
 * Shows a full-screen, swipeable set of pictures taken from the launching Intent. The first page
 * can instead be a playable video, each page can carry a caption, or the pictures can belong to a
 * comment whose details appear below them. onCreate reads the extras and picks a content type,
 * initViews sets up the pager and the overlay that matches that type, and PagerImageAdapter builds
 * each page. Saving a picture goes from checkPermissionAndSave to saveImage. The video player is
 * created on the first play tap and is then paused, resumed and released by the lifecycle
 * callbacks through the shared player and resumeOnShow fields.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.knowledge.AccountManager;
import com.ixdelin.mobile.module.common.utils.manager.VideoPlayerManager;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.widget.SquareImageView;
import com.ixdelin.mobile.module.common.widget.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 *
 * Show images of product details.
 */
public class ImageSlideViewerActivity extends AppCompatActivity {

    private Context context;
    /**
     * One entry per page, so getCount returns its size and it must be non-null before the adapter
     * is set. A comment extra replaces whatever the "pics" extra held.
     */
    private List<String> pics;
    /**
     * Captions indexed like pics. They are read only in content type 3, where texts.get(position)
     * needs at least as many entries as pics has.
     */
    private List<String> texts;
    /**
     * First page to show, taken from the "position" extra with a default of 0; initViews also uses
     * it for the first counter text.
     */
    private int position;

    private TextView contentText;
    private TextView indicatorText;

    private Comment comment;
    private View commentArea;
    private TextView commentNum;
    private TextView commentUsername;
    private TextView commentContent;
    private RatingBar commentRating;

    private RelativeLayout commonLayout;
    private TextView commonNumber;
    private ImageButton commonDownload;
    private ViewPager viewPager;
    /**
     * 1 means plain pictures, 2 means a comment's pictures, 3 means pictures with captions; it is
     * set once in onCreate before initViews.
     */
    private int contentType;

    /**
     * Stays null until the play button on the video page is first tapped, which lets onResume tell
     * whether a video was ever started.
     */
    private PlayerView playerView;
    /**
     * Page used for index 0 when a video URL is given; it is inflated once and reused if the
     * adapter builds that page again.
     */
    private View videoCoverView;
    /**
     * Set by onPause when it paused a playing video, so that onResume knows to resume it.
     */
    private boolean resumeOnShow;
    /**
     * Created together with playerView on the first play tap; onPause and onDestroy check it for
     * null before using it.
     */
    VideoPlayerManager player;
    private Player.EventListener playerListener;
    /**
     * From the "videos" extra. When it is non-empty, page 0 becomes the video cover and
     * pics.get(0) supplies the cover picture.
     */
    private String videoUrl;


    /**
     * Passed to ExoVideoPlayerActivity together with videoRotation when the user zooms out of the
     * inline player.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotation = 0;//视频界面的角度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On this API level Activity.onCreate checks the orientation of translucent or floating
        // activities, so the orientation is cleared through reflection before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            AppInitializer.logDebug("onCreate fixOrientation when Oreo, result = " + clearScreenOrientation());
        }
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.mcommon_activity_detail_image_slide);
        context = this;
        pics = getIntent().getStringArrayListExtra("pics");
        videoUrl = getIntent().getStringExtra("videos");
        texts = getIntent().getStringArrayListExtra("texts");
        position = getIntent().getIntExtra("position", 0);
        // A comment extra takes priority over the other extras: its pictures replace "pics", and
        // the branch below picks type 2 even when texts are present.
        Serializable serializable = getIntent().getSerializableExtra("comment");
        if (serializable != null) {
            comment = (Comment) serializable;
            pics = comment.getPics();
        }

        // This page will have three kind of content.
        // One is only pictures, other is the pictures of a comment, third is pictures with texts.
        if (comment != null) {
            contentType = 2;
        } else if (texts != null && !texts.isEmpty()) {
            contentType = 3;
        } else {
            contentType = 1;
        }

        // Runs last because the views it sets up read pics, texts, position and contentType.
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.product_detail_view_pager);
        viewPager.setAdapter(new PagerImageAdapter());
        // The page-change listener is added later, so this call triggers no onPageSelected, and
        // the counters for the first page are set by the switch below instead.
        viewPager.setCurrentItem(position);

        contentText = (TextView) findViewById(R.id.content);
        indicatorText = (TextView) findViewById(R.id.indicator_number);

        commentArea = findViewById(R.id.comment_area);
        commentNum = (TextView) findViewById(R.id.comment_num);
        commentUsername = (TextView) findViewById(R.id.comment_username);
        commentContent = (TextView) findViewById(R.id.comment_content);
        commentRating = (RatingBar) findViewById(R.id.comment_rating);

        commonLayout = (RelativeLayout) findViewById(R.id.common_layout);
        commonNumber = (TextView) findViewById(R.id.common_number);
        commonDownload = (ImageButton) findViewById(R.id.common_download);

        // Every overlay starts hidden, and the switch then shows only the one that belongs to
        // contentType.
        commentArea.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        indicatorText.setVisibility(View.GONE);
        // The video page has no picture to save, so the download button is hidden when the viewer
        // opens on it.
        if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
            commonDownload.setVisibility(View.GONE);
        }
        switch (contentType) {
            case 1:
                commonLayout.setVisibility(View.VISIBLE);
                // The counter is 1-based, and the addition runs before the string concatenation:
                // at position 2 of 5 pictures, 2 + 1 gives 3, so the text reads "3/5".
                commonNumber.setText(position + 1 + "/" + pics.size());
                commonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image pages are tagged with their index in instantiateItem, which lets
                        // the current page be found by its tag. The video cover has no tag, so on
                        // that page nothing is saved.
                        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (view != null && view instanceof ImageView) {
                            checkPermissionAndSave((ImageView) view);
                        }
                    }
                });
                break;
            case 2:
                commentArea.setVisibility(View.VISIBLE);
                commentNum.setText(position + 1 + "/" + pics.size());
                commentUsername.setText(comment.getUserName());
                commentRating.setRating(comment.getScore());
                commentContent.setText(comment.getContent());
                break;
            case 3:
                contentText.setVisibility(View.VISIBLE);
                indicatorText.setVisibility(View.VISIBLE);
                indicatorText.setText(position + 1 + "/" + pics.size());
                // Throws if texts has fewer entries than the current index.
                contentText.setText(texts.get(position));
                break;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the check from initViews on every page change, so the download button
                // hides again when the user swipes back to the video page.
                if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
                    commonDownload.setVisibility(View.GONE);
                } else {
                    commonDownload.setVisibility(View.VISIBLE);
                }
                // Only the counter of the overlay that is visible is updated.
                switch (contentType) {
                    case 1:
                        commonNumber.setText(position + 1 + "/" + pics.size());
                        break;
                    case 2:
                        commentNum.setText(position + 1 + "/" + pics.size());
                        break;
                    case 3:
                        indicatorText.setText(position + 1 + "/" + pics.size());
                        contentText.setText(texts.get(position));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void saveImage(ImageView imageView) {
        // A random UUID as the file name means repeated saves of the same picture do not overwrite
        // one another.
        String name = UUID.randomUUID().toString();
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Ixdelin";
        File dirFile = new File(dirPath);
        // Creates any missing folders; if the folder already exists, writing carries on as usual.
        dirFile.mkdirs();

        File file = new File(dirPath, name + ".jpg");
        // Exceptions while writing, including a drawable that is not a BitmapDrawable, are caught.
        // The stream is closed and the method returns without the scan or the toast.
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // JPEG at quality 85. A false result from compress is turned into an IOException so
            // that it takes the same cleanup path as a failed write.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)) {
                throw new IOException();
            }
            stream.flush();
            stream.close();
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Scanning the new file makes it visible to gallery apps. The scan and the toast happen
        // only after a successful write.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);

        ToastUtils2.showToast(this, getString(R.string.dialog_save_success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView is null until the video is first played, so in that case there is nothing to
        // resume.
        if (playerView == null) {
            return;
        }
        // Resumes only a video that onPause paused, and the flag ends up cleared afterwards.
        if (resumeOnShow) {
            if (player.isPaused()) {
                player.resume();
                resumeOnShow = true;
            }
            resumeOnShow = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player == null) {
            return;
        }
        // Only a video that is playing gets paused and flagged, so a video the user paused stays
        // paused when they return.
        if (!player.isPaused()) {
            player.pause();
            resumeOnShow = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player == null) {
            return;
        }
        player.release();
    }

    /**
     * Builds one page per entry in pics. When a video URL is present, index 0 gets the video
     * cover; every other index gets a zoomable TouchImageView.
     */
    public class PagerImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
                if (videoCoverView == null) {
                    // Inflated without a parent, because the view is added to the container
                    // further down; after destroyItem removes it, the same view is added again.
                    videoCoverView = LayoutInflater.from(context).inflate(R.layout.mcommon_exo_video_cover_and_play_layout, null, false);
                }
                SquareImageView coverImage = (SquareImageView) videoCoverView.findViewById(R.id.cover);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = pics.get(position);
                ImageLoader2.with(context)
                        .load(ImageUrlUtils.getSizedImageUrl(context, url, -1, 0))
                        .placeholder(R.mipmap.def_item_details)
                        .error(R.mipmap.def_item_details)
                        .into(coverImage);
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the cover picture closes the viewer, just as tapping an image
                        // page does.
                        finish();
                    }
                });
                videoCoverView.findViewById(R.id.cover_play)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first tap hides the cover, shows the video area and builds
                                // the player, its listener and the zoom-out button. Later taps
                                // skip that setup and only call play again with the same URL.
                                if (playerView == null || player == null) {
                                    videoCoverView.findViewById(R.id.video_cover).setVisibility(View.GONE);
                                    videoCoverView.findViewById(R.id.video_area).setVisibility(View.VISIBLE);
                                    final ProgressBar progressBar = (ProgressBar) videoCoverView.findViewById(R.id.video_progress_bar);
                                    playerView = (PlayerView) videoCoverView.findViewById(R.id.videoview);
                                    player = new VideoPlayerManager(context);
                                    playerView.setPlayer(player.getPlayer());
                                    playerListener = new Player.EventListener() {
                                        @Override
                                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                            ToastUtils2.log("playWhenReady-->" + playWhenReady + "playbackState-->" + playbackState);
                                            // While playback is wanted, state 3
                                            // (Player.STATE_READY) hides the loading spinner. Any
                                            // state change without playWhenReady sets the paused
                                            // flag on AccountManager.
                                            if (playWhenReady) {
                                                switch (playbackState) {
                                                    case 3:
                                                        //准备状态则显示视频
                                                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        break;
                                                }
                                            } else {
                                                AccountManager.getInstance().setPaused(true);
                                            }
                                        }

                                        @Override
                                        public void onPlayerError(ExoPlaybackException error) {
                                            ToastUtils2.log(error.getMessage());
                                            ToastUtils2.showToast(context, "视频加载失败！");
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    };
                                    playerView.findViewById(R.id.mlive_playback_zoomOut).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the URL, the current playback position as
                                            // "back_point", and the stored size and rotation to
                                            // the full-screen player.
                                            Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
                                            intent.putExtra("video_url", videoUrl);
                                            intent.putExtra("back_point", player.getCurrentPosition());
                                            intent.putExtra("video_width", videoWidth);
                                            intent.putExtra("video_height", videoHeight);
                                            intent.putExtra("video_rotation", videoRotation);
                                            context.startActivity(intent);
                                        }
                                    });
                                    // The listener is registered before play is first called, so
                                    // it sees the first state changes.
                                    player.addListener(playerListener);

                                }
                                player.play(videoUrl);
                            }
                        });
                container.addView(videoCoverView);
                return videoCoverView;
            }
            TouchImageView imageView = new TouchImageView(context);
            // The index stored as a tag is what the download button in type 1 uses to find the
            // current page.
            imageView.setTag(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    new android.support.v7.app.AlertDialog.Builder(ImageSlideViewerActivity.this)
                            .setItems(new String[]{getString(R.string.dialog_save_photo)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissionAndSave((ImageView) v);
                                }
                            })
                            .show();
                    return true;
                }
            });
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            String url = pics.get(position);
            // Picks one of three sources. A value starting with "//csqn" gets "http:" added in
            // front. Any other value starting with "/" is read as a local file, for example
            // "/sdcard/a.jpg". Everything else, null included, goes through
            // ImageUrlUtils.getImageUrl.
            if (url != null && url.startsWith("/")) {
                if (url.startsWith("//csqn")) {
                    String httpUrl = "http:" + url;
                    ImageLoader2.with(context)
                            .load(httpUrl)
                            .error(R.mipmap.def_item_details)
                            .placeholder(R.mipmap.def_item_details)
                            .into(imageView);
                } else {
                    ImageLoader2.with(context)
                            .load(new File(url))
                            .error(R.mipmap.def_item_details)
                            .placeholder(R.mipmap.def_item_details)
                            .into(imageView);
                }

            } else {
                ImageLoader2.with(context)
                        .load(ImageUrlUtils.getImageUrl(url))
                        .error(R.mipmap.def_item_details)
                        .placeholder(R.mipmap.def_item_details)
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the pager; the video cover view itself stays in videoCoverView
            // so it can be used again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the view itself, so pages are
            // matched by identity.
            return view == object;
        }
    }


    @SuppressLint("CheckResult")
    public void checkPermissionAndSave(final ImageView imageView) {
        com.tbruyelle.rxpermissions2.RxPermissions permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        // Both storage permissions are requested together, and the single Boolean is true only
        // when all of them are granted. On denial nothing is saved and no message is shown.
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            saveImage(imageView);
                        }
                    }
                });
    }

    /**
     * 版本号为26且窗口透明或浮动时，不设置横竖屏
     *
     * @param requestedOrientation 横竖屏方向
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Uses the same condition as onCreate, so an orientation cleared there is not set again
        // later by this activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            AppInitializer.logDebug("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Reads the window style through the hidden Window styleable array and calls the hidden
     * ActivityInfo.isTranslucentOrFloating. Any reflection failure is logged and counted as not
     * translucent.
     */
    private boolean isTranslucent() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            try {
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            } finally {
                // Recycled in finally so that the TypedArray is returned even when invoke throws.
                ta.recycle();
            }
            m.setAccessible(false);
        } catch (Exception e) {
            AppInitializer.logError(e.getMessage());
        }

        return isTranslucentOrFloating;
    }

    /**
     * Writes SCREEN_ORIENTATION_UNSPECIFIED into the activity's private ActivityInfo. If the field
     * cannot be reached, it prints the stack trace and returns false, and onCreate logs that
     * result.
     */
    private boolean clearScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
