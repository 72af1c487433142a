/*
 * Shows a full-screen, swipeable gallery of images passed in the launching intent, with an
 * optional video on the first page and one of three caption styles chosen from the intent extras.
 * onCreate reads the extras and picks the mode, and initViews then sets up the pager, the caption
 * widgets and the page listener that keeps the counter current. ImagePagerAdapter builds each
 * page: page 0 becomes a cover image with a lazily created video player when a video URL is
 * present, and every other page is a zoomable image. Saving goes from a download tap or a long
 * press, through a storage permission request, to writing a JPEG into the public gallery folder.
 * The lifecycle callbacks pause and resume the player that the adapter creates.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.widget.SquareImageView;
import com.ixdelin.mobile.module.common.widget.TouchImageView;
import com.ixdelin.mobile.module.common.widget.SeekBarMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ImageSlideViewerActivity2 extends AppCompatActivity {

    /**
     * Shared by the video cover and every image page, so a failed or pending load shows the same
     * default picture, center-cropped and without a fade.
     */
    public static final RequestOptions requestOptions =
            new RequestOptions().placeholder(R.mipmap.def_item_details).error(R.mipmap.def_item_details).centerCrop().dontAnimate();
    private Context context;
    private ViewPager viewPager;
    private List<String> pics;
    private String videoUrl;
    private TextView contentText;
    private TextView indicatorNumber;
    private Comment comment;
    private TextView commentNum;
    private TextView commentUsername;
    private TextView commentContent;
    private RatingBar commentRating;
    private ImageButton commonDownload;
    private TextView commonNumber;

    private List<String> texts;
    private int position;
    /**
     * 1 is a plain gallery with a download button, 2 shows a comment's author, rating and text,
     * and 3 shows a per-page caption from the texts extra.
     */
    private int mode;
    private RelativeLayout commonLayout;
    private View commentArea;
    private SeekBarMediaController mediaController;
    private PLVideoTextureView videoView;
    /**
     * Set after the first size event resizes the player, so later size events only record the new
     * dimensions.
     */
    private boolean sizeAdjusted;
    private View videoLayout;
    private ImageButton pauseButton;
    /**
     * Degrees reported by the player's rotation info event; also passed on to the full-screen
     * player.
     */
    private int videoRotation = 0;
    /**
     * Set in onPause only when the video was actually playing, so onResume restarts playback just
     * in that case.
     */
    private boolean wasPlaying;
    /**
     * Latest size from the player's size event, passed on when opening the full-screen player.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.mcommon_activity_detail_image_slide);

        context = this;

        pics = getIntent().getStringArrayListExtra("pics");
        videoUrl = getIntent().getStringExtra("videos");
        texts = getIntent().getStringArrayListExtra("texts");
        position = getIntent().getIntExtra("position", 0);
        // A comment replaces any pics extra with the comment's own pictures, so the gallery then
        // always shows that comment's images.
        Serializable serializableComment = getIntent().getSerializableExtra("comment");

        if (serializableComment != null) {
            comment = (Comment) serializableComment;
            pics = comment.getPics();
        }
        // A comment wins over captions; captions are used only when the texts list is non-empty,
        // otherwise mode 1.
        if (comment != null) {
            mode = 2;
        } else if (texts != null && !texts.isEmpty()) {
            mode = 3;
        } else {
            mode = 1;
        }
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.product_detail_view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // The start page is set before the page listener is added, so no selection event fires for
        // it and the counters below are filled in by hand.
        viewPager.setCurrentItem(position);

        contentText = (TextView) findViewById(R.id.content);
        indicatorNumber = (TextView) findViewById(R.id.indicator_number);
        commentArea = findViewById(R.id.comment_area);
        commentNum = (TextView) findViewById(R.id.comment_num);
        commentUsername = (TextView) findViewById(R.id.comment_username);
        commentContent = (TextView) findViewById(R.id.comment_content);
        commentRating = (RatingBar) findViewById(R.id.comment_rating);
        commonLayout = (RelativeLayout) findViewById(R.id.common_layout);
        commonNumber = (TextView) findViewById(R.id.common_number);
        commonDownload = (ImageButton) findViewById(R.id.common_download);
        // Every caption area starts hidden and only the one for the current mode is shown below.
        commentArea.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        indicatorNumber.setVisibility(View.GONE);

        // When a video is present page 0 is the video page, which has nothing to save, so the
        // download button is hidden there.
        if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
            commonDownload.setVisibility(View.GONE);
        }
        switch (mode) {
            case 1:
                commonLayout.setVisibility(View.VISIBLE);
                // Counter is 1-based, for example position 2 of 5 images reads "3/5".
                commonNumber.setText((position + 1) + "/" + pics.size());
                commonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image pages are tagged with their Integer position in instantiateItem,
                        // so this finds the page on screen; the video page has no tag and is never
                        // matched.
                        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (view != null && view instanceof ImageView) {
                            requestSaveImage((ImageView) view);
                        }
                    }
                });
                break;
            case 2:
                commentArea.setVisibility(View.VISIBLE);
                commentNum.setText((position + 1) + "/" + pics.size());
                commentUsername.setText(comment.getUserName());
                commentRating.setRating(comment.getScore());
                commentContent.setText(comment.getContent());
                break;
            case 3:
                contentText.setVisibility(View.VISIBLE);
                indicatorNumber.setVisibility(View.VISIBLE);
                indicatorNumber.setText((position + 1) + "/" + pics.size());
                // Mode 3 needs the texts list to hold at least as many entries as pics, since it
                // is indexed by page.
                contentText.setText(texts.get(position));
                break;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Keeps the download button hidden whenever the video page is selected and shown
                // on any image page.
                if (page == 0 && !TextUtils.isEmpty(videoUrl)) {
                    commonDownload.setVisibility(View.GONE);
                } else {
                    commonDownload.setVisibility(View.VISIBLE);
                }
                switch (mode) {
                    case 1:
                        commonNumber.setText((page + 1) + "/" + pics.size());
                        break;
                    case 2:
                        commentNum.setText((page + 1) + "/" + pics.size());
                        break;
                    case 3:
                        indicatorNumber.setText((page + 1) + "/" + pics.size());
                        contentText.setText(texts.get(page));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Writes the shown bitmap as a JPEG with a random UUID name into DCIM/Ixdelin on external
     * storage, creating the folder if needed. A failed compress or any exception returns without a
     * message; only a completed write is handed to the media scanner and confirmed with a toast.
     */
    private void saveImageToGallery(ImageView view) {
        String path = UUID.randomUUID().toString();
        String sdcardPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Ixdelin";
        File dir = new File(sdcardPath);
        dir.mkdirs();
        File file = new File(sdcardPath, path + ".jpg");

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // The cast assumes the image drawable is a BitmapDrawable. Any exception in this block
            // ends the save without scanning the file or showing the success message.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // JPEG quality is 85 on the 0 to 100 scale.
            if (!bitmap.compress(
                    Bitmap.CompressFormat.JPEG, 85, fOut)) {
                return;
            }
            fOut.flush();
            fOut.close();
        } catch (Exception ignored) {
            return;
        } finally {
            // Closes again on every exit path, including the early returns; a second close after
            // the one in the try block is ignored.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Asks the media scanner to index the new file so the picture appears in gallery apps.
        MediaScannerConnection.scanFile(ImageSlideViewerActivity2.this,
                new String[]{file.getAbsolutePath()}, null, null);

        ToastUtils2.showToast(ImageSlideViewerActivity2.this, getString(R.string.dialog_save_success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player exists only after the play button on the video page has been tapped.
        if (videoView == null) {
            return;
        }
        if (wasPlaying) {
            videoView.start();
            wasPlaying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView == null) {
            return;
        }
        // Pauses only a video that is actually playing and records that, so a video the user had
        // paused stays paused on return.
        if (videoView.isPlaying()) {
            videoView.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView == null) {
            return;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Requests read and write storage permission and saves only when RxPermissions reports all
     * requested permissions granted; a denial does nothing.
     */
    @SuppressLint("CheckResult")
    public void requestSaveImage(final ImageView imageView) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE"
                , "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            saveImageToGallery(imageView);
                        }
                    }
                });
    }

    /**
     * Depends on the outer activity's pics, videoUrl and player fields; the pics list must be
     * non-null because the page count comes from it.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // With a video URL, page 0 shows the first picture as the video's cover, and the
            // player is created only when play is tapped.
            if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
                // The video layout is inflated once and reused if the pager builds page 0 again,
                // so the player and its state survive swiping away and back.
                if (videoLayout == null) {
                    videoLayout = LayoutInflater.from(context).inflate(R.layout.mcommon_video_cover_and_play_layout, null, false);
                }
                final SquareImageView coverImage = (SquareImageView) videoLayout.findViewById(R.id.cover);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String picUrl = pics.get(position);
                ToastUtils2.log("instantiateItem-->" + picUrl);
                // The cover is loaded through ImageUrlUtils.getSizedImageUrl with the same
                // placeholder options as the images.
                Glide.with(context).load(ImageUrlUtils.getSizedImageUrl(context, picUrl, -1, 0)).apply(requestOptions).into(coverImage);
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                videoLayout.findViewById(R.id.cover_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first tap builds the player, swaps the cover for the video area
                        // and sets the path; every tap then calls start.
                        if (videoView == null) {
                            videoLayout.findViewById(R.id.video_cover).setVisibility(View.GONE);
                            videoLayout.findViewById(R.id.video_area).setVisibility(View.VISIBLE);
                            videoView = (PLVideoTextureView) videoLayout.findViewById(R.id.PLVideoTextureView);
                            videoView.setDisplayAspectRatio(1);
                            mediaController = new SeekBarMediaController((SeekBar)videoLayout.findViewById(R.id.mlive_playback_seekbar),
                                    (TextView)videoLayout.findViewById(R.id.mlive_playback_played_time),
                                    (TextView)videoLayout.findViewById(R.id.mlive_playback_time));

                            videoView.setMediaController(mediaController);
                            videoView.setOnCompletionListener(new PLOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    ToastUtils2.debug("=========onCompletion");
                                }
                            });
                            // Playback begins once the player reports it is prepared, because
                            // setVideoPath alone does not start it.
                            videoView.setOnPreparedListener(new PLOnPreparedListener() {
                                @Override
                                public void onPrepared(int preparedTime) {
                                    ToastUtils2.debug("=========onPrepared====" + preparedTime);
                                    videoView.start();
                                }
                            });
                            videoView.setOnInfoListener(new PLOnInfoListener() {
                                @Override
                                public void onInfo(int what, int extra) {
                                    ToastUtils2.debug("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                                    if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                                        ToastUtils2.debug("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                                        videoRotation = extra;

                                        if (videoRotation != 0) {
                                            // Rotates the display back by the reported angle, for
                                            // example 90 gives a display orientation of 270.
                                            videoView.setDisplayOrientation(360 - videoRotation);
                                        }
                                    }
                                }
                            });
                            videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
                                @Override
                                public void onVideoSizeChanged(int width, int height) {
                                    ToastUtils2.debug("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                                    videoWidth = width;
                                    videoHeight = height;
                                    if (sizeAdjusted) {
                                        return;
                                    }

                                    // Fits the video inside a box as wide as the player and as
                                    // tall as the cover image, keeping its aspect ratio; integer
                                    // division rounds down.
                                    int layoutWidth = videoView.getWidth();
                                    int layoutHeight = coverImage.getHeight();
                                    ToastUtils2.debug("=========setOnVideoSizeChangedListener=====width:" + layoutWidth + "=====height" + layoutHeight);
                                    int newWidth, newHeight;
                                    if (videoRotation % 180 != 0) {
                                        // 视频宽、高默认是横屏时候的尺寸，如果手机竖屏拍摄的视频，发生了 90°、270° 旋转，这里要宽、高交换一下
                                        if (height * layoutHeight > layoutWidth * width) {
                                            newWidth = layoutWidth;
                                            newHeight = layoutWidth * width / height;
                                        } else {
                                            newHeight = layoutHeight;
                                            newWidth = layoutHeight * height / width;
                                        }
                                    } else {
                                        // A wider-than-box video is limited by width: 1920x1080 in
                                        // a 1080x1080 box gives 1080 wide and 1080*1080/1920 = 607
                                        // high; a taller one is limited by height instead.
                                        if (width * layoutHeight > layoutWidth * height) {
                                            newWidth = layoutWidth;
                                            newHeight = layoutWidth * height / width;
                                        } else {
                                            newHeight = layoutHeight;
                                            newWidth = layoutHeight * width / height;
                                        }
                                    }

                                    // The new size is written into the player's layout params,
                                    // which must be RelativeLayout params because the player sits
                                    // in a RelativeLayout.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                                    params.width = newWidth;
                                    params.height = newHeight;
                                    ToastUtils2.debug("=========setOnVideoSizeChangedListener=====newWidth:" + newWidth + "=====newHeight" + newHeight);
                                    sizeAdjusted = true;
                                }
                            });


                            videoView.setOnErrorListener(new PLOnErrorListener() {
                                @Override
                                public boolean onError(int errorCode) {
                                    ToastUtils2.debug("=========setOnErrorListener======i:" + errorCode);
                                    // Codes -5, -4 and -2 restart the player, -3 is ignored, and
                                    // any other code shows a not-supported toast.
                                    switch (errorCode) {
                                        // restart playback on these player error codes
                                        case -5:
                                        case -4:
                                        case -2:
                                            videoView.stopPlayback();
                                            videoView.start();
                                            break;
                                        case -3:
                                            break;
                                        default:
                                            ToastUtils2.showToastRes(ImageSlideViewerActivity2.this, R.string.video_not_support);
                                    }
                                    return false;
                                }
                            });


                            pauseButton = (ImageButton) videoLayout.findViewById(R.id.mlive_playback_pause);
                            pauseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Toggles playback and swaps the button icon to show the
                                    // action the next tap will take.
                                    if (videoView.isPlaying()) {
                                        videoView.pause();
                                        pauseButton.setImageResource(R.mipmap.ic_live_play);
                                    } else {
                                        videoView.start();
                                        pauseButton.setImageResource(R.mipmap.ic_live_suspend);
                                    }
                                }
                            });
                            videoLayout.findViewById(R.id.mlive_playback_zoomOut).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hands the URL, current playback position, last reported size
                                    // and rotation to the full-screen player so it can continue
                                    // from the same point.
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("back_point", videoView.getCurrentPosition());
                                    intent.putExtra("video_width", videoWidth);
                                    intent.putExtra("video_height", videoHeight);
                                    intent.putExtra("video_rotation", videoRotation);
                                    context.startActivity(intent);
                                }
                            });
                            videoView.setVideoPath(videoUrl);
                        }
                        videoView.start();
                    }
                });

                // Each instantiateItem call adds the same view to the container; destroyItem
                // removes it when the page leaves the pager's range.
                container.addView(videoLayout);
                return videoLayout;
            }

            // Other pages, and page 0 when there is no video, are zoomable images that close the
            // viewer on tap and offer saving on long press.
            TouchImageView imageView = new TouchImageView(context);
            // will use as the container tag.
            imageView.setTag(null);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    new AlertDialog.Builder(ImageSlideViewerActivity2.this)
                            .setItems(new String[]{getString(R.string.dialog_save_photo)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSaveImage((ImageView) view);
                                }
                            })
                            .show();
                    return true;
                }
            });
            // The image is drawn in a software layer rather than a hardware one.
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            String imgUrl = pics.get(position);
            // Paths starting with "/" are local files, except those starting with "//csqn", which
            // are scheme-less URLs and get "http:" prepended; everything else goes through
            // ImageUrlUtils.getImageUrl.
            if (imgUrl != null && imgUrl.startsWith("/")) {
                if (imgUrl.startsWith("//csqn")) {
                    Glide.with(context).load("http:" + imgUrl)
                            .apply(requestOptions).into(imageView);
                } else {
                    Glide.with(context).load(new File(imgUrl))
                            .apply(requestOptions).into(imageView);
                }
            } else {
                ToastUtils2.debug("UrlCheckUtil.checkUrl(imgUrl-->" + ImageUrlUtils.checkUrl(imgUrl));
                Glide.with(context).load(ImageUrlUtils.getImageUrl(imgUrl))
                        .apply(requestOptions).into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The Integer position tag is what the download button looks up with findViewWithTag.
            imageView.setTag(position);

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the right match.
            return view == object;
        }
    }
}
