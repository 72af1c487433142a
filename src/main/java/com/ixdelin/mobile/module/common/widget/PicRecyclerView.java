/*
 * A grid of picked images and files that picks new entries, previews them and uploads local ones
 * one after another. selectedPaths is the one list shared by the adapter, the pickers, the delete
 * button and the uploader, and each entry is either a local path or a string starting with "http".
 * initLayout must run after setSpanCount and before any picker callback refreshes the adapter.
 * Tapping the add cell asks for storage and camera permissions, then opens the image picker or,
 * with supportFile, a choice dialog. uploadPics turns the list into URLs and reuses earlier
 * results kept in uploadedUrls.
 */
package com.ixdelin.mobile.module.common.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.multi_image_selector.FileSelectorActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PicRecyclerView extends RecyclerView {

    /**
     * Entries in display order. getList returns this same list object, so a caller's changes
     * appear in the grid after the next adapter notify.
     */
    private ArrayList<String> selectedPaths;
    private boolean editable = true;
    private boolean useCamera = true;
    /**
     * Upper bound on entries. A value of 1 puts the picker in single-pick mode, and while the list
     * is below the bound the grid shows a trailing add cell.
     */
    private int maxSize = 1;
    private int spanCount = 4;
    private boolean supportFile;
    /**
     * When true, each pick or file choice starts uploadPics at once, with a callback whose methods
     * are empty.
     */
    private boolean uploadAfterChoose;
    private String uploadName;

    public boolean isUploadAfterChoose() {
        return uploadAfterChoose;
    }

    public void setUploadAfterChoose(boolean uploadAfterChoose) {
        this.uploadAfterChoose = uploadAfterChoose;
    }

    public void setSupportFile(boolean supportFile) {
        this.supportFile = supportFile;
    }

    public PicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelected();
    }

    private void initSelected() {
        selectedPaths = new ArrayList<>();
    }

    /**
     * Empties the list but does not refresh the grid, and cached upload URLs stay in place.
     */
    public void clearPaths() {
        selectedPaths.clear();
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        // Zero or negative values are ignored, and the previous bound is kept.
        if (maxSize <= 0) return;
        this.maxSize = maxSize;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // A read-only grid also forces maxSize to 1, so with one entry the add cell disappears;
        // setEditable(true) does not bring the old bound back.
        if (!editable) {
            maxSize = 1;
        }
    }

    public void addPaths(List<String> paths) {
        if (paths == null || paths.size() <= 0) return;
        // Appends without checking for duplicates or against maxSize, and nothing here refreshes
        // the grid.
        selectedPaths.addAll(paths);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public List<String> getList() {
        return selectedPaths;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public String getUploadName() {
        // An unset name reads as empty text, so the progress label never shows null.
        return uploadName == null ? "" : uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    private PicAdapter adapter;

    /**
     * Narrows RecyclerView.getAdapter to the PicAdapter made in initLayout; it returns null until
     * initLayout has run.
     */
    @Override
    public PicAdapter getAdapter() {
        return adapter;
    }

    /**
     * spanCount is read at call time, so setSpanCount must come first; later changes do not reach
     * the layout manager already set.
     */
    public void initLayout() {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount, OrientationHelper.VERTICAL, false));
        setHasFixedSize(false);
        adapter = new PicAdapter();
        setAdapter(adapter);
    }

    /**
     * The type is judged only by the ending .jpg, .jpeg or .png, ignoring case. Anything else,
     * such as .gif or a URL followed by a query string, is handled as a non-image file.
     */
    private boolean isImageFile(String path) {
        String lowerCasePath = path.toLowerCase();
        return lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".png");
    }

    @SuppressLint("CheckResult")
    private void requestPermissionsAndPick() {
        // The context must be a BaseActivity or the cast fails. The consumer receives one combined
        // result, which is true only when all three permissions are granted.
        new com.tbruyelle.rxpermissions2.RxPermissions((BaseActivity) getContext())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            if (!supportFile) {
                                openImagePicker();
                            } else {
                                showChooseDialog();
                            }
                        } else {
                            // A denial opens this app's details page in system settings instead of
                            // a picker.
                            Uri packageURI = Uri.fromParts("package", getContext().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            getContext().startActivity(intent);
                        }
                    }
                });
    }

    private void openImagePicker() {
        // Multi-select is on for any bound above 1, and the current list is passed in as the
        // preselection.
        ImageSelector.create(getContext())
                .showCamera(useCamera)
                .multiSelect(maxSize != 1)
                .maxCount(maxSize)
                .selected(selectedPaths)
                .start(getContext(), new ImageSelector.ImageSelectCallback() {
                    @Override
                    public void onImagesSelected(ArrayList<String> selectedPaths) {
                        // The picker's result replaces the current contents rather than being
                        // appended, so entries deselected in the picker are removed.
                        if (PicRecyclerView.this.selectedPaths != null) {
                            PicRecyclerView.this.selectedPaths.clear();
                            PicRecyclerView.this.selectedPaths.addAll(selectedPaths);
                        }
                        // The upload starts before the grid refresh, so with uploadAfterChoose the
                        // progress dialog can open while the grid updates.
                        uploadIfNeeded();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Returns true as soon as one entry fails isImageFile; an empty list gives false.
     */
    private boolean hasNonImageFile() {
        boolean hasNonImageFile = false;
        if (selectedPaths.size() > 0) {
            for (String path : selectedPaths) {
                if (!isImageFile(path)) {
                    hasNonImageFile = true;
                    break;
                }
            }
        }
        return hasNonImageFile;
    }

    private void uploadIfNeeded() {
        if (isUploadAfterChoose()) {
            uploadPics(new UploadCallback() {
                @Override
                public void onUploadStart() {

                }

                @Override
                public void onUploadDone(List<String> urlList) {

                }
            });
        }
    }

    /**
     * Kept in a field so the button handlers, which are created before the dialog, can dismiss it
     * when clicked.
     */
    android.support.v7.app.AlertDialog choiceDialog;

    private void showChooseDialog() {
        // Once any non-image file is in the list the dialog is skipped and only the image picker
        // opens, so the file selector is offered only while every entry is an image.
        if (hasNonImageFile()) {
            openImagePicker();
        } else {
            View pickContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_upload_photo_or_file, null, false);
            pickContentView.findViewById(R.id.dialog_take_pic)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePicker();
                            choiceDialog.dismiss();
                        }
                    });

            pickContentView.findViewById(R.id.dialog_pick_pic)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileSelectorActivity.start(getContext(), new FileSelectorActivity.FileSelectedListener() {
                                @Override
                                public void onFileSelected(String path) {
                                    // A file already in the list is not added a second time, but
                                    // the upload check and the refresh still run.
                                    if (!selectedPaths.contains(path)) {
                                        selectedPaths.add(path);
                                    }
                                    uploadIfNeeded();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // The dialog closes right after the selector starts; the chosen path
                            // arrives later through the listener.
                            choiceDialog.dismiss();
                        }
                    });
            choiceDialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.activity_product_detail_choice_title)
                    .setView(pickContentView)
                    .create();
            choiceDialog.show();
        }
    }

    /**
     * Maps positions to entries. View type 1 is a stored path, and type 0 is the add cell, which
     * follows the last path only while the list is below maxSize.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {

        @Override
        public void onBindViewHolder(PicViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PicViewHolder createHolder(ViewGroup parent, int viewType) {
            // Each cell inflates the item layout with the parent's layout params but is not
            // attached to the parent here.
            return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mcommon_view_pic_item, parent, false));
        }

        public void bindHolder(PicViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                if (editable) {
                    holder.deleteButton.setVisibility(VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(GONE);
                }

                String path = selectedPaths.get(position);
                // The play icon is hidden for every entry.
                holder.playIcon.setVisibility(GONE);

                // Remote images load a 65x65 resized URL, local images load from the file, and
                // every entry without an image ending gets the generic file icon.
                if (path.startsWith("http")) {
                    if (isImageFile(path)) {
                        String urlTmp = ImageUrlUtils.resizeUrl(getContext(), path, 65, 65);
                        ImageLoader2.create().url(urlTmp).option(true).into(holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.ic_file);
                    }

                } else {
                    if (isImageFile(path)) {
                        ImageLoader2.create().option(false).file(path).into(holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.ic_file);
                    }
                }
            } else {
                // The add cell shows the add drawable and never a delete button.
                holder.deleteButton.setVisibility(GONE);
                holder.image.setImageResource(R.drawable.ic_single_add);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With maxSize 4 and two paths, positions 0 and 1 are type 1 and position 2 is the add
            // cell; with four paths all four are type 1. An empty list makes position 0 the add
            // cell.
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return 0;
            } else if (selectedPaths.size() < maxSize && position == selectedPaths.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // The counts match getItemViewType: an empty list gives one cell, a list below the
            // bound gets one extra cell, and a list at or above the bound shows only paths. For
            // example, 2 paths with maxSize 4 give 3 cells.
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return 1;
            } else if (selectedPaths.size() < maxSize) {
                return selectedPaths.size() + 1;
            } else {
                return selectedPaths.size();
            }
        }
    }

    /**
     * Holds one cell's views; its click handlers work directly on the outer list and adapter.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View deleteButton;
        ImageView playIcon;

        public PicViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener, once set, takes every click, including clicks on the add cell,
                    // so no preview or picker opens.
                    int itemPos = getLayoutPosition();
                    if (listener != null) {
                        listener.onItemClick(itemPos);
                    } else if (adapter.getItemViewType(itemPos) == 1) {
                        // Only images open the slide viewer, which receives the whole list and the
                        // tapped index; tapping a non-image file does nothing.
                        if (isImageFile(selectedPaths.get(itemPos))) {
                            Intent intent = new Intent(getContext(), ImageSlideViewerActivity.class);
                            intent.putStringArrayListExtra("pics", selectedPaths);
                            intent.putExtra("position", itemPos);
                            getContext().startActivity(intent);
                        }
                    } else {
                        requestPermissionsAndPick();
                    }

                }
            });

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPos = getLayoutPosition();
                    // A full list had no add cell, so after the removal one is inserted at the new
                    // end. For example, with maxSize 3 and three paths, deleting position 1 leaves
                    // two paths and an add cell at position 2.
                    boolean wasFull = selectedPaths.size() == maxSize;
                    selectedPaths.remove(itemPos);
                    adapter.notifyItemRemoved(itemPos);
                    if (wasFull) {
                        adapter.notifyItemInserted(selectedPaths.size());
                    }
                }
            });

        }
    }

    /**
     * Cache from local path to uploaded URL, so repeat calls to uploadPics skip files already
     * sent. Nothing clears it, and deleted paths keep their entries.
     */
    private Map<String, String> uploadedUrls = new ConcurrentHashMap<>();
    /**
     * State for one upload run: the local paths still lacking a URL, the index of the next one to
     * send, and the dialog and label that show progress.
     */
    private List<String> pendingUploads;
    private UploadCallback callback;
    private int uploadIndex;
    private Dialog progressDialog;
    private TextView progressText;

    /**
     * onUploadDone receives one URL per entry, in list order.
     */
    public interface UploadCallback {
        void onUploadStart();

        void onUploadDone(List<String> urlList);
    }

    /**
     * A null callback makes the call do nothing. An empty list reports done at once with the list
     * itself, and no dialog is shown.
     */
    public void uploadPics(UploadCallback callback) {
        if (callback == null) return;
        if (selectedPaths.isEmpty()) {
            callback.onUploadDone(selectedPaths);
            return;
        } else {
            this.callback = callback;
        }

        pendingUploads = new ArrayList<>();
        for (String path : selectedPaths) {
            // Entries that already start with http, and local paths whose cached URL is non-empty,
            // need no upload.
            if (path.startsWith("http") || (uploadedUrls.containsKey(path) && !TextUtils.isEmpty(uploadedUrls.get(path)))) {
                continue;
            }
            pendingUploads.add(path);
        }

        // Every entry already has a URL, so the result is built at once without a dialog. For
        // example, one remote entry followed by one cached local path gives the remote string,
        // then the cached URL.
        if (pendingUploads.isEmpty()) {
            List<String> urlList = new ArrayList<>();
            for (String path : selectedPaths) {
                if (path.startsWith("http")) {
                    urlList.add(path);
                } else {
                    urlList.add(uploadedUrls.get(path));
                }
            }
            this.callback.onUploadDone(urlList);
        } else {
            uploadIndex = 0;
            // The dialog cannot be closed by touching outside it, so it stays up until the chain
            // finishes or fails.
            progressDialog = new SafeDialog(getContext(), R.style.CustomizeDialog);
            progressDialog.setContentView(R.layout.mcommon_dialog_progress);
            progressText = (TextView) progressDialog.findViewById(R.id.tv);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Starts the chain. Each successful upload raises uploadIndex and calls uploadNext
            // again from inside the response callback.
            uploadNext();
        }
    }

    // Uploads the pending files one after another; images are compressed first
    @SuppressLint("CheckResult")
    private void uploadNext() {
        if (uploadIndex < pendingUploads.size()) {
            // The label holds the upload name and a 1-based step count, for example name(2/3) for
            // the second of three files, filled into the uploading string.
            progressText.setText(String.format(getContext().getString(R.string.text_uploading_step), getUploadName() + "(" + (uploadIndex + 1) + "/" + pendingUploads.size() + ")"));
            String path = pendingUploads.get(uploadIndex);
            if (isImageFile(path)) {
                // Compression runs on the io scheduler, and the bytes come back to the main
                // thread, where the request starts and the UI is updated.
                io.reactivex.Observable.just(path).map(new io.reactivex.functions.Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String path) throws Exception {
                        // Compresses the image to fit within 1920x1080, with the other arguments
                        // passed as they stand, and returns the encoded bytes.
                        return ImageCompressor.compress(path, 1920, 1080, true, 1024).toByteArray();
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) throws Exception{
                                if (bytes != null && bytes.length > 0) {
                                    CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody responseBody) {
                                            try {
                                                JSONObject object = new JSONObject(new String(responseBody.bytes()));
                                                String url = object.getString("url");
                                                if (!TextUtils.isEmpty(url)) {
                                                    url = "http://" + url;
                                                    uploadedUrls.put(path, url);
                                                    // The index moves on only after the URL is cached,
                                                    // so the final pass finds a URL for every local
                                                    // path.
                                                    uploadIndex++;
                                                    uploadNext();
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // A missing url or an unreadable body closes the dialog,
                                            // shows a toast, calls onUploadStart and stops the chain.
                                            // onUploadStart is called only on these failure paths,
                                            // never at the start.
                                            progressDialog.dismiss();
                                            ToastUtils2.showToast(getContext(), getContext().getString(R.string.forum_toast_upload_fail));
                                            callback.onUploadStart();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed request ends the run: an error toast, the
                                            // dialog closed and onUploadStart called. The
                                            // remaining files are not sent.
                                            ToastUtils2.showError(getContext(), e);
                                            progressDialog.dismiss();
                                            callback.onUploadStart();
                                        }
                                    });
                                }
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                ToastUtils2.showError(getContext(), e);
                                progressDialog.dismiss();
                                callback.onUploadStart();
                            }
                        });
            } else {
                // Non-image entries are sent as the raw file without compression; their response
                // is handled the same way as for images.
                CommonRequests.getInstance().uploadFile(new File(path), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            JSONObject object = new JSONObject(new String(responseBody.bytes()));
                            String url = object.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                url = "http://" + url;
                                uploadedUrls.put(path, url);
                                uploadIndex++;
                                uploadNext();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                        ToastUtils2.showToast(getContext(), getContext().getString(R.string.forum_toast_upload_fail));
                        callback.onUploadStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(getContext(), e);
                        progressDialog.dismiss();
                        callback.onUploadStart();
                    }
                });
            }
        } else {
            // All pending files are done, so the dialog closes. Every entry is then mapped in list
            // order: remote entries as they are, local ones from the cache.
            progressDialog.dismiss();
            List<String> urlList = new ArrayList<>();
            for (String path : selectedPaths) {
                if (path.startsWith("http")) {
                    urlList.add(path);
                } else {
                    urlList.add(uploadedUrls.get(path));
                }
            }
            callback.onUploadDone(urlList);
        }
    }
}
