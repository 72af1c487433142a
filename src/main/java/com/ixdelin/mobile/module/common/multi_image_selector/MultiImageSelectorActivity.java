/*
 * Shows a grid of the media store's images or videos, newest first, and lets the user pick one
 * (single mode) or up to maxCount (multi mode), or capture a new one with the camera. Options
 * arrive as intent extras; onCreate reads them, loads the paths of existing files into items once,
 * and wires the grid to ImageAdapter. In that adapter, position 0 is the camera cell when
 * showCamera is set. Every exit that returns paths goes through deliver, which either calls the
 * callback or sets RESULT_OK with the list, then finishes. Picks and a pending capture file
 * survive recreation through the saved state; the callback survives through the retained
 * non-configuration instance.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.multi_image_selector.utils.DurationFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images (or videos) to choose from, with an optional camera cell first.
 * Returns the chosen paths as an ArrayList under {@link #EXTRA_RESULT}, or hands them to the
 * callback {@link ImageSelector#start(android.content.Context, ImageSelector.ImageSelectCallback)}
 * registered.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_VIDEO = "select_video";
    public static final String EXTRA_USE_CALLBACK = "use_callback";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * Request code for the capture app, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final String KEY_CAMERA_FILE = "camera_file";

    /**
     * Set by ImageSelector.start just before launch; read and cleared in onCreate, so it belongs
     * to one activity instance.
     */
    static ImageSelector.ImageSelectCallback pendingCallback;

    private boolean showCamera;
    private int maxCount;
    private int mode;
    private boolean video;
    private ImageSelector.ImageSelectCallback callback;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Paths currently chosen, in the order picked; this list is saved in the instance state and
     * sent by the commit button.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private Button commitButton;
    private ImageAdapter adapter;
    /**
     * File the camera app is asked to write into; kept across recreation because this activity may
     * be rebuilt while the capture app is in front.
     */
    private File cameraFile;

    static class MediaItem {
        final String path;
        final long duration;

        MediaItem(String path, long duration) {
            this.path = path;
            this.duration = duration;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_image_selector);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        video = intent.getBooleanExtra(EXTRA_VIDEO, false);
        if (intent.getBooleanExtra(EXTRA_USE_CALLBACK, false)) {
            Object retained = getLastCustomNonConfigurationInstance();
            // After a configuration change the callback comes back from
            // onRetainCustomNonConfigurationInstance, because the first onCreate already cleared
            // pendingCallback. On a first start it is the freshly stored pendingCallback.
            callback = retained instanceof ImageSelector.ImageSelectCallback ? (ImageSelector.ImageSelectCallback) retained : pendingCallback;
            pendingCallback = null;
        }
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        // Saved picks replace the caller's defaults, so recreation keeps what the user toggled.
        if (savedInstanceState != null) {
            defaults = savedInstanceState.getStringArrayList(EXTRA_RESULT);
            String capture = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (capture != null) cameraFile = new File(capture);
        }
        if (defaults != null) selected.addAll(defaults);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(video ? R.string.mis_title_video : R.string.mis_title_image);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back cancels with no data and does not call the callback.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while nothing is chosen; this check also keeps an empty
                // list from being delivered.
                if (!selected.isEmpty()) deliver(selected);
            }
        });
        // Must run after commitButton is looked up, as it sets that button's text and state.
        updateCommit();

        // Runs before the adapter is created, so the first layout already sees the items. The list
        // is not reloaded later; a capture is returned at once rather than shown in the grid.
        loadMedia();
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setEmptyView(findViewById(R.id.empty));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 is the camera and media positions are
                // shifted by one, which getItem undoes.
                if (showCamera && position == 0) {
                    openCamera();
                    return;
                }
                onMediaClick(adapter.getItem(position));
            }
        });
    }

    private void loadMedia() {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Sorted by DATE_ADDED descending so the newest media comes first. Column 0 is DATA,
            // the file path; for videos, column 1 is DURATION in milliseconds.
            cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped, so each item
                // pointed at an existing file when it was loaded.
                if (path == null || !new File(path).exists()) continue;
                items.add(new MediaItem(path, video ? cursor.getLong(1) : 0));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private void onMediaClick(MediaItem item) {
        // In single mode a tap delivers that one path at once; the selected list is neither used
        // nor changed.
        if (mode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(item.path);
            deliver(result);
            return;
        }
        if (selected.contains(item.path)) {
            selected.remove(item.path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.mis_msg_amount_limit, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(item.path);
        }
        updateCommit();
        adapter.notifyDataSetChanged();
    }

    private void updateCommit() {
        if (selected.isEmpty()) {
            commitButton.setText(R.string.mis_action_done);
            commitButton.setEnabled(false);
        } else {
            // Shows the done label with the count and the limit, for example 3 and 9 when three of
            // nine are chosen; the wording comes from the string resource.
            commitButton.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done), selected.size(), maxCount));
            commitButton.setEnabled(true);
        }
    }

    private void openCamera() {
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can handle the capture intent, so a message is shown and no file is created.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the external cache when present and the internal cache otherwise; the timestamp
        // gives each capture its own file name.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        cameraFile = new File(dir, "capture_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // Through the app's FileProvider: from Android 7 a file uri handed to another app closes this one.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
        // Both grants let the capture app write to, and read, the content uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A capture counts only if the camera app reported OK and the file now exists.
            // Otherwise the file, which may never have been written, is deleted.
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
                ArrayList<String> result = new ArrayList<>(selected);
                // In multi mode the new capture is appended to the current picks and returned at
                // once; in single mode it is returned alone.
                if (mode == MODE_SINGLE) result.clear();
                result.add(cameraFile.getAbsolutePath());
                deliver(result);
            } else if (cameraFile != null) {
                cameraFile.delete();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under EXTRA_RESULT, which onCreate reads back in place of the caller's defaults.
        outState.putStringArrayList(EXTRA_RESULT, selected);
        if (cameraFile != null) outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The platform hands this object back through getLastCustomNonConfigurationInstance in the
        // next onCreate, after a configuration change.
        return callback;
    }

    /**
     * With a callback, the list goes only to the callback and the activity finishes with no result
     * set; otherwise the caller gets RESULT_OK and the list.
     */
    private void deliver(ArrayList<String> result) {
        if (callback != null) {
            callback.onImagesSelected(result);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private Bitmap thumbnail(String path) {
        // Videos use the platform's MINI_KIND frame thumbnail; images are decoded downsampled
        // below.
        if (video) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return items.size() + (showCamera ? 1 : 0);
        }

        @Override
        public MediaItem getItem(int position) {
            // Never called for the camera cell; positions are shifted back by one when that cell
            // exists.
            return items.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be either kind of cell, so both branches below set the image, the
            // check visibility and the label visibility.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.mcommon_item_image_selector, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView check = (ImageView) view.findViewById(R.id.checkmark);
            TextView label = (TextView) view.findViewById(R.id.tv_label);
            if (showCamera && position == 0) {
                image.setImageResource(R.drawable.mis_ic_camera);
                check.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
                label.setText(video ? R.string.mis_tip_take_video : R.string.mis_tip_take_photo);
                return view;
            }
            MediaItem item = getItem(position);
            image.setImageBitmap(thumbnail(item.path));
            check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // The mark follows membership in selected; onMediaClick refreshes it through
            // notifyDataSetChanged.
            check.setImageResource(selected.contains(item.path) ? R.drawable.mis_btn_selected : R.drawable.mis_btn_unselected);
            if (video) {
                label.setVisibility(View.VISIBLE);
                // The duration is the media store value in milliseconds.
                label.setText(DurationFormatter.format(item.duration));
            } else {
                label.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
