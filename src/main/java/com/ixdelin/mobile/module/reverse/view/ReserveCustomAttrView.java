/*
 * Builds and runs one form row for one custom reservation attribute, choosing its layout and
 * behaviour from the attribute's type code and from the mode. The constructor fixes the mode, the
 * editability and three activity request codes. bind then stores the attribute, inflates a layout
 * and fills it from the attribute's stored values. In mode 0, tapping the row opens a
 * single-choice dialog (with an optional child dialog), a multi-choice dialog or an upload dialog,
 * and each pick is kept in this object's selection fields. The host activity must forward activity
 * results to onActivityResult, and saveValue finally collects the kept picks, sets description and
 * writes them back to the attribute.
 */
package com.ixdelin.mobile.module.reverse.view;

import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Holds the state of one attribute row. It needs a Context that is a FragmentActivity for uploads,
 * and bind must run before any other method that reads the views.
 */
public class ReserveCustomAttrView {

    /**
     * Root of the inflated row. It is null until bind runs createView, and it stays null for a
     * type code outside 1–5.
     */
    private View view = null;
    private Context context;
    private TextView labelView;
    private TextView valueView;
    private ImageView iconView;
    private ImageView arrowView;
    private EditText inputView;
    private PicRecyclerView picView;
    private ReserveCustomAttr attr;
    /**
     * Type code copied from attr in bind. It selects the layout in createView, the dialog in
     * onValueClick and the collection branch in saveValue.
     */
    private int type;
    /**
     * A row is locked only when this is true and the attribute is not user-modifiable. When this
     * is false, the row stays interactive whatever the attribute says.
     */
    private boolean editable;
    /**
     * Any value other than 0 uses the read-only layouts whose names end in 1 and attaches no tap
     * handlers.
     */
    private int mode; //0：编辑模式 ;1：查看模式

    private int baseRequestCode = 50;
    /**
     * Each instance claims three consecutive codes, starting at 50 + index * 3, so several rows in
     * one activity can tell their results apart.
     */
    private int takePhotoRequestCode;
    private int pickPhotoRequestCode;
    private int fileRequestCode;
    /**
     * Uri returned by CameraUtils.takePhoto when the camera option is chosen. It is read back when
     * the take-photo result arrives.
     */
    private Uri photoUri;

    /**
     * Position in attr.getOptions() of the chosen single-choice option, or -1 for none. It is also
     * the parent of selectedChildIndex.
     */
    private int selectedIndex = -1;
    /**
     * Index into the chosen option's children, or -1 for no child. It is only ever set together
     * with selectedIndex.
     */
    private int selectedChildIndex = -1;

    /**
     * Parallel arrays, each as long as the option list. checkedState holds the confirmed
     * multi-choice picks, and pendingCheckedState holds the picks inside an open dialog until OK
     * is pressed.
     */
    private String[] optionLabels;
    private boolean[] checkedState;
    private boolean[] pendingCheckedState;

    private String picPath;
    /**
     * Server URL of the single file for type 4. It is seeded from the stored value or replaced by
     * an upload response, and saveValue reads it.
     */
    private String picUrl;
    /**
     * Shared by uploadImage and uploadFile. Whichever callback ends the upload dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Upload-source dialog, kept in a field so its button handlers can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Message set by saveValue for the caller to show. For type 5 it is set only when the upload
     * returns no paths.
     */
    public String description;

    /**
     * Stores the settings only; no view exists until bind. Example: index 2 gives take-photo 56,
     * pick 57 and file 58.
     */
    public ReserveCustomAttrView(Context context, int index, int mode, boolean editable) {
        this.context = context;
        this.mode = mode;
        this.editable = editable;
        this.takePhotoRequestCode = baseRequestCode + index * 3;
        this.pickPhotoRequestCode = baseRequestCode + 1 + index * 3;
        this.fileRequestCode = baseRequestCode + 2 + index * 3;
    }

    /**
     * A null attr returns null and leaves all state untouched. Otherwise the attribute and type
     * are replaced and a new view is built, so the caller must add the returned View.
     */
    public View bind(ReserveCustomAttr attr) {
        if (attr == null) return null;
        this.type = attr.getType();
        this.attr = attr;
        return createView();
    }

    // type: 1 single choice, 2 multiple choice, 3 text input, 4 single file, 5 multiple pictures
    private View createView() {
        // Types 1, 2 and 4 share the choice layout because each shows a label, a value or icon,
        // and a tap target.
        switch (this.type) {
            case 1:
            case 2:
            case 4:
                if (mode == 0)
                    view = LayoutInflater.from(context).inflate(R.layout.custom_attr_choose, null);
                else
                    view = LayoutInflater.from(context).inflate(R.layout.custom_attr_choose1, null);
                bindChoiceView();
                break;
            case 3:
                if (mode == 0)
                    view = LayoutInflater.from(context).inflate(R.layout.custom_attr_input, null);
                else
                    view = LayoutInflater.from(context).inflate(R.layout.custom_attr_input1, null);
                bindInputView();
                break;
            // Type 5 uses one layout in both modes; bindPicView applies the mode itself.
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.custom_attr_pics_choose, null);
                bindPicView();
                break;
        }
        // Null for any type code not handled above.
        return view;
    }

    private void bindChoiceView() {
        this.labelView = view.findViewById(R.id.tv_label);
        this.iconView = view.findViewById(R.id.iv_icon);
        // Stored values of the attribute. For type 1 the first is the option label and an optional
        // second is the child label. For type 4 the first is the file URL.
        List<String> labels = attr.getValue();
        if (mode == 0) {
            labelView.setText(attr.getName());
            valueView = (TextView) view.findViewById(R.id.tv_value);
            arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
            switch (type) {
                case 1:
                case 2:
                    valueView.setHint(R.string.activity_product_detail_choice_title);
                    break;
                case 4:
                    valueView.setHint(R.string.text_please_upload);
                    break;
            }

            // The condition reduces to editable && !isUserModifiable. A locked row hides its arrow
            // and gets no click listener, so no dialog can open.
            if (editable && (!editable || !attr.isUserModifiable())) {
                arrowView.setVisibility(View.INVISIBLE);
                valueView.setHint("");
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onValueClick();
                    }
                });
            }

            // Existing values are turned back into selection state so that dialogs open with them
            // already checked.
            if (labels != null && labels.size() > 0) {
                switch (type) {
                    case 1:
                        // Options are matched by label without breaking out of the loop, so with
                        // duplicate labels the last match wins. Example: values ["A","A2"] against
                        // option A with children A1 and A2 gives selectedChildIndex 1 and the text
                        // "A,A2".
                        for (int i = 0; i < attr.getOptions().size(); i++) {
                            ReserveCustomAttr.Item item = attr.getOptions().get(i);
                            if (labels.get(0).equals(item.getLabel())) {
                                selectedIndex = i;
                                if (labels.size() > 1) {
                                    List<ReserveCustomAttr.Item> children = item.getChildren();
                                    if (children != null && children.size() > 0) {
                                        for (int j = 0; j < children.size(); j++) {
                                            if (labels.get(1).equals(children.get(j).getLabel())) {
                                                selectedChildIndex = j;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        refreshLabel();
                        break;
                    case 2:
                        // Joins the labels with commas, e.g. ["x","y"] gives "x,y". Because the
                        // test is isEmpty, empty labels before the first non-empty one are
                        // dropped.
                        String value = null;
                        for (String label : labels) {
                            if (TextUtils.isEmpty(value)) {
                                value = label;
                            } else {
                                value = value + "," + label;
                            }
                        }
                        // The arrays are allocated only once per instance; the loop below resets
                        // every entry on each bind.
                        if (optionLabels == null) {
                            optionLabels = new String[attr.getOptions().size()];
                            checkedState = new boolean[attr.getOptions().size()];
                            pendingCheckedState = new boolean[attr.getOptions().size()];
                        }

                        for (int i = 0; i < attr.getOptions().size(); i++) {
                            ReserveCustomAttr.Item item = attr.getOptions().get(i);
                            checkedState[i] = false;
                            pendingCheckedState[i] = false;
                            optionLabels[i] = item.getLabel();
                            // A stored value with no matching option still appears in the text but
                            // checks no box.
                            for (int j = 0; j < labels.size(); j++) {
                                if (item.getLabel().equals(labels.get(j))) {
                                    checkedState[i] = true;
                                    pendingCheckedState[i] = true;
                                }
                            }
                        }
                        valueView.setText(value);
                        break;
                    case 4:
                        // Seeding picUrl means saveValue returns the stored file unchanged if
                        // nothing new is uploaded.
                        picUrl = labels.get(0);
                        iconView.setVisibility(View.VISIBLE);
                        // The extension test ignores case. Non-images get a generic file icon with
                        // no preview; images get a 60x60 thumbnail whose tap opens the slide
                        // viewer with a one-item "pics" list.
                        if (!picUrl.toLowerCase().endsWith(".jpg") && !picUrl.toLowerCase().endsWith(".png") && !picUrl.toLowerCase().endsWith(".jpeg")) {
                            ImageLoader2.create().loadResource(R.drawable.ic_file).into(iconView);
                        } else {
                            final String path = ImageUrlUtils.formatUrl(picUrl);
                            ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, path, 60, 60)).crop(true).into(iconView);
                            iconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                                    ArrayList<String> pics = new ArrayList<>();
                                    pics.add(path);
                                    intent.putStringArrayListExtra("pics", pics);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        // The icon stands in for the value, so the text is hidden.
                        valueView.setVisibility(View.GONE);
                        break;
                }
            }

        } else {
            // Read-only row with no values: the name, a separator and "--".
            if (labels == null || labels.size() <= 0) {
                labelView.setText(attr.getName() + "\uff1a--");
            } else {
                switch (type) {
                    case 4:
                        labelView.setText(attr.getName() + "\uff1a");
                        iconView.setVisibility(View.VISIBLE);
                        if (!labels.get(0).toLowerCase().endsWith(".jpg") && !labels.get(0).toLowerCase().endsWith(".png") && !labels.get(0).toLowerCase().endsWith(".jpeg")) {
                            ImageLoader2.create().loadResource(R.drawable.ic_file).into(iconView);
                        } else {
                            final String path = ImageUrlUtils.formatUrl(labels.get(0));
                            ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, path, 60, 60)).crop(true).into(iconView);
                            iconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                                    ArrayList<String> pics = new ArrayList<>();
                                    pics.add(path);
                                    intent.putStringArrayListExtra("pics", pics);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        break;
                    // No body here, so case 1 falls through to case 2. A single choice with a
                    // child shows as "Parent,Child", the same way multi-choice labels are joined.
                    case 1:

                    case 2:
                        String value = null;
                        for (String label : labels) {
                            if (TextUtils.isEmpty(value)) {
                                value = label;
                            } else {
                                value = value + "," + label;
                            }
                        }
                        labelView.setText(attr.getName() + "\uff1a" + value);
                        break;
                }

            }

        }


    }

    /**
     * Allows up to 9 items in 4 columns, accepts files, and uploads each pick as soon as it is
     * chosen. initLayout runs last so that every setting before it applies.
     */
    private void bindPicView() {
        this.labelView = view.findViewById(R.id.tv_label);
        picView = view.findViewById(R.id.prv);
        picView.setMaxSize(9);
        picView.setSpanCount(4);
        picView.setSupportFile(true);
        picView.setUploadAfterChoose(true);
        labelView.setText(attr.getName());
        List<String> values = attr.getValue();
        if (values != null && values.size() > 0) {
            // Existing values are added before the mode checks, because those checks test whether
            // the list is empty.
            picView.addPaths(values);
        }
        if (mode == 0) {

            // Same lock rule as the choice row. A locked, empty grid is hidden and the label shows
            // "--".
            if (editable && (!editable || !attr.isUserModifiable())) {
                picView.setEnabled(false);
                picView.setEditable(false);
                if (picView.getList() == null || picView.getList().isEmpty()) {
                    picView.setVisibility(View.GONE);
                    labelView.setText(attr.getName() + "\uff1a--");
                }
            } else {
                picView.setEnabled(true);
                picView.setEditable(true);
            }
        } else {
            picView.setEnabled(false);
            picView.setEditable(false);
            if (picView.getList() == null || picView.getList().isEmpty()) {
                picView.setVisibility(View.GONE);
                labelView.setText(attr.getName() + "\uff1a--");
            } else {
                // In read-only mode the maximum is capped at the number of existing items.
                picView.setMaxSize(picView.getList().size());
            }
        }

        picView.initLayout();
    }

    /**
     * inputView is assigned only in mode 0, which is why saveValue checks it for null.
     */
    private void bindInputView() {
        this.labelView = view.findViewById(R.id.tv_label);
        List<String> values = attr.getValue();
        if (mode == 0) {
            this.inputView = (EditText) view.findViewById(R.id.et_value);
            labelView.setText(attr.getName());
            // The hint is the input prompt formatted with an empty argument.
            inputView.setHint(String.format(context.getString(
                    R.string.activity_register_custom_attr_input), ""));
            if (values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0))) {
                inputView.setText(values.get(0));
            }
            // Same lock rule as the other rows, with the operands written in the other order.
            if (!attr.isUserModifiable() && editable) {
                inputView.setEnabled(false);
                inputView.setHint("");
            }
        } else {
            // Only the first value is shown. An empty first value leaves just the name and the
            // separator.
            String value = attr.getName() + "\uff1a";
            if (values != null && values.size() > 0) {
                value += values.get(0);
            } else {
                value += "--";
            }
            labelView.setText(value);
        }
    }

    /**
     * Only bindChoiceView installs the listener that calls this, so it is reached only for types
     * 1, 2 and 4.
     */
    private void onValueClick() {
        switch (type) {
            case 1:
                showSingleChoiceDialog();
                break;
            case 2:
                showMultiChoiceDialog();
                break;
            case 4:
                requestPermission();
                break;
        }
    }

    /**
     * RxPermissions emits one combined boolean, which is true only when all three permissions are
     * granted. The context cast throws unless it is a FragmentActivity.
     */
    @SuppressLint("CheckResult")
    private void requestPermission() {
        new RxPermissions((FragmentActivity) context)
                .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On denial the app's system settings page opens instead of asking again.
                        if (granted) {
                            showPhotoDialog();
                        } else {
                            //前往设置开启权限
                            Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The host should call this for every row; each row acts only on its own request codes.
     * Results other than RESULT_OK are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera result is read from the Uri stored when the camera was launched, not from the
        // result intent.
        if (requestCode == takePhotoRequestCode) {
            if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                try {
                    picPath = photoUri.getPath();
                    uploadImage(new File(picPath));
                    // The value text is hidden once the upload starts so that the icon fills the
                    // slot.
                    valueView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == pickPhotoRequestCode) {
            try {
                // StreamUtils turns the returned content Uri into a file path. Any exception is
                // logged and nothing is uploaded.
                picPath = StreamUtils.getPath(context, intent.getData());
                File file = new File(picPath);
                valueView.setVisibility(View.GONE);
                uploadImage(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void uploadImage(final File file) {
        // A missing file returns before the progress dialog is shown, so nothing is left to
        // dismiss.
        if (file == null || !file.exists()) return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.text_pic_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so the user waits until an upload callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Paths without an image extension skip compression and go straight to uploadFile.
        if (!file.getPath().toLowerCase().endsWith(".jpg") && !file.getPath().toLowerCase().endsWith(".png") && !file.getPath().toLowerCase().endsWith(".jpeg")) {
            uploadFile(file);
        } else {
            // Compression runs on the io scheduler, and its result is delivered on the main
            // thread, where the views are updated.
            Observable.just(file.getPath())
                    .map(new Function<String, byte[]>() {
                        @Override
                        public byte[] apply(String s) throws Exception {
                            return ImageCompressor.compress(s,
                                    1920.0f,
                                    1080.0f,
                                    true,
                                    1024).toByteArray();
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) throws Exception {
                            // An empty compression result falls back to the raw file upload;
                            // uploadFile then dismisses the still-open dialog.
                            if (bytes == null || bytes.length <= 0) {
                                uploadFile(file);
                                return;
                            }
                            // Sends the compressed bytes. The response body is parsed as JSON, and
                            // its "url" field becomes picUrl.
                            CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                                        // If parsing fails, picUrl keeps its old value, but the
                                        // dialog is still dismissed below.
                                        picUrl = ImageUrlUtils.formatUrl(jsonObject.getString("url"));
                                        ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, picUrl, 60, 60)).crop(true).into(iconView);
                                        // The handler reads the picUrl field when clicked, so the
                                        // preview always shows the latest upload.
                                        iconView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                                                ArrayList<String> pics = new ArrayList<>();
                                                pics.add(picUrl);
                                                intent.putStringArrayListExtra("pics", pics);
                                                context.startActivity(intent);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils2.showError(context, e);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        // Errors thrown during compression land here instead of in the upload
                        // callbacks.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils2.showError(context, throwable);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Sets picUrl from the "url" field and shows the generic file icon with its preview click
     * removed. Parse errors are ignored, and the dialog is dismissed on every path.
     */
    private void uploadFile(File file) {
        CommonRequests.getInstance().uploadFile(file, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    picUrl = ImageUrlUtils.formatUrl(jsonObject.getString("url"));
                    ImageLoader2.create().loadResource(R.drawable.ic_file).into(iconView);
                    iconView.setOnClickListener(null);
                } catch (Exception e) {
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail_other);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Offers the camera or the file picker. The dialog field is assigned before show, and the
     * buttons can only fire after show, so dismiss always finds it.
     */
    private void showPhotoDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_upload_photo, null, false);
        view.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned Uri is kept for onActivityResult, which matches the result by
                // takePhotoRequestCode.
                photoUri = CameraUtils.takePhoto((Activity) context, takePhotoRequestCode);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent();
                photoIntent.setType("*/*");
                photoIntent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity) context).startActivityForResult(photoIntent, pickPhotoRequestCode);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.activity_require_info_dialog_upload_title)
                .setView(view)
                .create();
        dialog.show();
    }

    private void showMultiChoiceDialog() {
        // The arrays are created here only if bind had no stored values to build them from.
        if (optionLabels == null) {
            optionLabels = new String[attr.getOptions().size()];
            checkedState = new boolean[attr.getOptions().size()];
            pendingCheckedState = new boolean[attr.getOptions().size()];
            for (int i = 0; i < attr.getOptions().size(); i++) {
                optionLabels[i] = attr.getOptions().get(i).getLabel();
                checkedState[i] = false;
            }
        }

        // Copying the confirmed picks into the pending ones makes Cancel discard changes, because
        // the dialog edits the pending array in place.
        for (int i = 0; i < checkedState.length; i++) {
            pendingCheckedState[i] = checkedState[i];
        }
        new AlertDialog.Builder(context)
                .setTitle(attr.getName())
                .setMultiChoiceItems(optionLabels, pendingCheckedState, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        pendingCheckedState[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK the picks are committed and the text is rebuilt in option order.
                        // Example: A and C checked out of A, B, C gives "A,C"; nothing checked
                        // gives empty text.
                        for (int i = 0; i < checkedState.length; i++) {
                            checkedState[i] = pendingCheckedState[i];
                        }
                        String value = "";
                        for (int i = 0; i < optionLabels.length; i++) {
                            if (checkedState[i]) {
                                if (TextUtils.isEmpty(value)) {
                                    value = optionLabels[i];
                                } else {
                                    value = value.concat(",").concat(optionLabels[i]);
                                }
                            }
                        }
                        valueView.setText(value);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Adapter ids equal positions, and the current selectedIndex (-1 for none) is pre-checked.
     */
    private void showSingleChoiceDialog() {
        final List<ReserveCustomAttr.Item> options = attr.getOptions();
        List<String> itemList = new ArrayList<>();
        for (ReserveCustomAttr.Item item : options) {
            itemList.add(item.getLabel());
        }
        new AlertDialog.Builder(context)
                .setTitle(attr.getName())
                .setSingleChoiceItems(new ArrayAdapter<String>(context, ResourceUtil.getSingleChoiceLayout(context), android.R.id.text1, itemList) {
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }
                }, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An option with children opens the child dialog without committing
                        // anything yet. A leaf option commits at once and clears the child.
                        List<ReserveCustomAttr.Item> children = options.get(which).getChildren();
                        if (children != null && children.size() > 0) {
                            showChildDialog(which);
                        } else {
                            selectedIndex = which;
                            selectedChildIndex = -1;
                            refreshLabel();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showChildDialog(final int parentIndex) {
        // Switching to a different parent shows no child as checked, so a child index from another
        // parent's list is never applied to this one.
        final int checkedChildIndex = selectedIndex == parentIndex ? selectedChildIndex : -1;
        // Children of the tapped parent. Choosing one commits parent and child together; Cancel
        // keeps the earlier selection.
        List<ReserveCustomAttr.Item> items = attr.getOptions().get(parentIndex).getChildren();
        List<String> itemList = new ArrayList<>();
        for (ReserveCustomAttr.Item item : items) {
            itemList.add(item.getLabel());
        }
        new AlertDialog.Builder(context)
                .setTitle(attr.getName())
                .setSingleChoiceItems(new ArrayAdapter<String>(context, ResourceUtil.getSingleChoiceLayout(context), android.R.id.text1, itemList) {
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }
                }, checkedChildIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = parentIndex;
                        selectedChildIndex = which;
                        refreshLabel();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Example: parent "A" with child "A2" gives "A,A2", and both indexes at -1 give empty text.
     * The child branch relies on selectedIndex being set whenever the child is.
     */
    private void refreshLabel() {
        String value = "";
        if (selectedIndex >= 0) {
            value = attr.getOptions().get(selectedIndex).getLabel();
        }
        if (selectedChildIndex >= 0) {
            value += "," + attr.getOptions().get(selectedIndex).getChildren().get(selectedChildIndex).getLabel();
        }
        valueView.setText(value);
    }

    /**
     * Builds a fresh list on each call. It returns false without touching attr when a required
     * attribute is empty; otherwise it overwrites the value, even with an empty list.
     */
    public boolean saveValue() {
        // values is final so the upload callback can add paths to the same list that is checked
        // and stored below.
        final List<String> values = new ArrayList<>();
        switch (type) {
            case 1:
                if (selectedIndex >= 0) {
                    values.add(attr.getOptions().get(selectedIndex).getLabel());
                    if (selectedChildIndex >= 0) {
                        values.add(attr.getOptions().get(selectedIndex).getChildren().get(selectedChildIndex).getLabel());
                    }
                }
                // description is set before the required check, so a caller that gets false can
                // show it.
                description = String.format(context.getString(
                        R.string.activity_register_custom_attr), attr.getName());
                break;
            case 2:
                if (optionLabels != null) {
                    for (int i = 0; i < optionLabels.length; i++) {
                        if (checkedState[i]) {
                            values.add(optionLabels[i]);
                        }
                    }
                }
                description = String.format(context.getString(
                        R.string.activity_register_custom_attr), attr.getName());
                break;
            case 3:
                // Empty input adds nothing, so a required text attribute then fails.
                if (inputView != null && inputView.getText() != null) {
                    String input = inputView.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        values.add(input);
                    }
                }
                description = String.format(context.getString(
                        R.string.activity_register_custom_attr_input), attr.getName());
                break;
            case 4:
                // picUrl is either the seeded stored value or the URL from the latest upload.
                if (!TextUtils.isEmpty(picUrl)) {
                    values.add(picUrl);
                }
                description = context.getString(R.string.text_please_upload_pic_file);
                break;
            case 5:
                picView.uploadPics(new PicRecyclerView.UploadCallback() {
                    @Override
                    public void onUploadStart() {

                    }

                    @Override
                    public void onUploadDone(List<String> paths) {
                        if (paths == null || paths.isEmpty()) {
                            description = String.format(context.getString(R.string.text_please_upload_pic_file2), attr.getName());
                        } else {
                            values.addAll(paths);
                        }
                    }
                });
                break;
        }
        if (attr.isRequired() && values.isEmpty()) {
            return false;
        }
        attr.setValue(values);
        return true;
    }
}
