/*
 * Collects picker options through chained setters that each return the same object, then turns
 * them into an Intent for MultiImageSelectorActivity and launches it. All three kinds of start
 * share createIntent. The two request-code forms send the result to onActivityResult. The callback
 * form parks the callback in a static field of the activity, which reads it and clears it in
 * onCreate. The intent is built at the moment of starting, so options set after a start call do
 * not reach that launch.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens {@link MultiImageSelectorActivity} to pick images from the device. The chosen paths come
 * back under {@link #EXTRA_RESULT} ("select_result") to onActivityResult, or to an
 * {@link ImageSelectCallback}.
 */
public class ImageSelector {
    /**
     * Same key the activity uses, so callers reading the result need only this class.
     */
    public static final String EXTRA_RESULT = MultiImageSelectorActivity.EXTRA_RESULT;

    public interface ImageSelectCallback {
        void onImagesSelected(ArrayList<String> images);
    }

    private final Context context;
    /**
     * These defaults match the activity's fallbacks for missing extras: camera shown, up to 9
     * picks, multi mode.
     */
    private boolean showCamera = true;
    private int maxCount = 9;
    private boolean multi = true;
    private ArrayList<String> selected;
    /**
     * Protected so a subclass such as VideoSelector can switch the picker to videos; no setter
     * here changes it.
     */
    protected boolean video;

    protected ImageSelector(Context context) {
        this.context = context;
    }

    public static ImageSelector create(Context context) {
        return new ImageSelector(context);
    }

    public static ImageSelector with(Context context) {
        return create(context);
    }

    public ImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImageSelector count(int count) {
        maxCount = count;
        return this;
    }

    public ImageSelector maxCount(int count) {
        return count(count);
    }

    public ImageSelector single() {
        multi = false;
        return this;
    }

    public ImageSelector multi() {
        multi = true;
        return this;
    }

    public ImageSelector multi(boolean multi) {
        this.multi = multi;
        return this;
    }

    public ImageSelector multiMode() {
        return multi();
    }

    public ImageSelector multiSelect(boolean multi) {
        return multi(multi);
    }

    /** The paths shown as already chosen. */
    public ImageSelector origin(List<String> images) {
        // Copies the list, so later changes by the caller do not alter what is sent. Null clears
        // any earlier choice, and then no default-list extra is added.
        selected = images == null ? null : new ArrayList<>(images);
        return this;
    }

    public ImageSelector selected(List<String> images) {
        return origin(images);
    }

    public ImageSelector selectedPaths(List<String> images) {
        return origin(images);
    }

    public ImageSelector defaultSelected(List<String> images) {
        return origin(images);
    }

    public ImageSelector setSelected(List<String> images) {
        return origin(images);
    }

    public ImageSelector build() {
        return this;
    }

    private Intent createIntent(Context from) {
        Intent intent = new Intent(from, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        // The boolean becomes one of the activity's two mode constants, MODE_MULTI (1) or
        // MODE_SINGLE (0).
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                multi ? MultiImageSelectorActivity.MODE_MULTI : MultiImageSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, video);
        if (selected != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selected);
        }
        return intent;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void startForResult(Activity activity, int requestCode) {
        start(activity, requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // Launching through the fragment sends the result to that fragment's onActivityResult; the
        // intent is built from the fragment's context.
        fragment.startActivityForResult(createIntent(fragment.getContext()), requestCode);
    }

    /** Picks and hands the chosen paths to callback; a cancelled pick calls nothing. */
    public void start(Context from, ImageSelectCallback callback) {
        // Must be stored before startActivity, because the new activity picks it up once in
        // onCreate. A second start before that replaces the first callback.
        MultiImageSelectorActivity.pendingCallback = callback;
        Intent intent = createIntent(from);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_USE_CALLBACK, true);
        // Starting an activity from a non-activity context, such as an application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    public Context getContext() {
        return context;
    }
}
