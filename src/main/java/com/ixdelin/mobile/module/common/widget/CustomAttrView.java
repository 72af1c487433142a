/*
 * Builds one Android form row for a product-order custom attribute and writes the user's answer
 * back into that attribute. bindAttr picks a layout from the attribute type: 1 single choice with
 * optional second level, 2 multi choice, 3 text input, 4 one uploaded image or file, 5 a picture
 * grid. Mode 0 builds an editable row, and any other mode builds a read-only "label：value" row.
 * Choices live in selectedIndex/childIndex, the flag arrays, imageUrl or the input and picture
 * views until collectValue turns them into a list of strings. collectValue reports a missing
 * required value through its return value and the description field.
 */
package com.ixdelin.mobile.module.common.widget;

import android.Manifest;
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

import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.multi_image_selector.FileSelectorActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * One instance serves one attribute: construct it, call bindAttr once to get the view, then call
 * collectValue when the form is submitted.
 */
public class CustomAttrView {
    /**
     * 0 selects the editable layouts and click handling; any other value selects the read-only
     * layouts.
     */
    private int mode;
    /**
     * Attribute type code copied from the attribute in bindAttr; it drives inflateView,
     * onValueClick and collectValue.
     */
    private int type;
    private View rootView = null;
    private TextView labelView, valueView;
    private EditText inputView;
    private ImageView iconView, arrowView;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Grid view used only for type 5; collectValue uploads through it.
     */
    private PicRecyclerView picView;
    public ProductOrderCustomAttr customAttr;    //自定义参数
    public String description;  //校验未通过时的提示文案
    /**
     * imageUrl is the full server URL that collectValue submits for type 4, and imagePath is the
     * local path last picked for upload.
     */
    private String imageUrl, imagePath;  //图片或文件的存放路径

    /**
     * childIndex is set only together with selectedIndex, so childIndex >= 0 implies a valid
     * parent index; -1 means nothing chosen.
     */
    private int selectedIndex = -1, childIndex = -1;    //用来保存单选对话框中选择的主从属性下标
    /**
     * The three arrays are allocated together, one slot per option, either when saved values are
     * restored or when the multi-choice dialog first opens.
     */
    private String[] optionLabels;   //存放多选对话框中所有选项文案
    private boolean[] tempFlags; //多选对话框中每次点击都将当前状态临时保存到这个数组中
    private boolean[] selectedFlags; //确定一次多选对话框后临时数组将状态保存到这个数组中

    /**
     * In buyer mode a field is editable only if the attribute allows user edits, and collectValue
     * skips the required check.
     */
    private boolean buyerMode;  //是否是买家使用模式
    /**
     * Photo-source dialog; its button handlers read this field at click time to dismiss it.
     */
    AlertDialog dialog;

    /**
     * The type field comes from the attribute in bindAttr, not from the constructor argument.
     */
    public CustomAttrView(Context context, int type, int mode, boolean buyerMode) {
        this.context = context;
        this.mode = mode;
        this.buyerMode = buyerMode;
    }

    /**
     * Null until bindAttr has inflated a layout.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * A null attribute returns null and leaves the previous state untouched.
     */
    public View bindAttr(ProductOrderCustomAttr attr) {
        if (attr == null) return null;
        type = attr.getType();
        this.customAttr = attr;
        return inflateView();
    }

    public int getType() {
        return type;
    }

    /**
     * A type outside 1 to 5 inflates nothing and returns the existing rootView, which is null on a
     * first call.
     */
    private View inflateView() {
        switch (type) {
            case 1:
            case 2:
            case 4: {
                if (mode == 0) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.custom_attr_choose, null);
                } else {
                    rootView = LayoutInflater.from(context).inflate(R.layout.custom_attr_choose1, null);
                }
                setupChooseView();
                break;
            }
            case 3: {
                if (mode == 0) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.custom_attr_input, null);
                } else {
                    rootView = LayoutInflater.from(context).inflate(R.layout.custom_attr_input1, null);
                }
                setupInputView();
                break;
            }
            case 5: {
                // The picture grid uses the same layout in both modes; setupPicView handles
                // read-only display.
                rootView = LayoutInflater.from(context).inflate(R.layout.custom_attr_pics_choose, null);
                setupPicView();
                break;
            }
        }
        return rootView;
    }

    /**
     * Configures the grid, loads saved paths, then sets editability, and calls initLayout only
     * after every setting is in place.
     */
    private void setupPicView() {
        labelView = (TextView) rootView.findViewById(R.id.tv_label);
        picView = (PicRecyclerView) rootView.findViewById(R.id.prv);
        // Up to 9 items in rows of 4; files are accepted too, and each pick starts an upload at
        // once.
        picView.setMaxSize(9);
        picView.setSpanCount(4);
        picView.setSupportFile(true);
        picView.setUploadAfterChoose(true);
        labelView.setText(customAttr.getText());
        List<String> value = customAttr.getValue();
        if (value != null && value.size() > 0) {
            picView.addPaths(value);
        }
        if (mode == 0) {
            // Editable when the user is not a buyer or the buyer is allowed to edit, and in both
            // cases the attribute is not console-only.
            if ((!buyerMode || (buyerMode && customAttr.isAllowUserEdit())) && !customAttr.isOnlyConsoleFillInSwitch()) {
                picView.setEnabled(true);
                picView.setEditable(true);
            } else {
                picView.setEnabled(false);
                picView.setEditable(false);
                // A locked grid with no saved items is hidden, and the label shows "--" in its
                // place.
                if (picView.getList() == null || picView.getList().isEmpty()) {
                    picView.setVisibility(View.GONE);
                    labelView.setText(customAttr.getText() + "：--");
                }
            }
        } else {
            picView.setEnabled(false);
            picView.setEditable(false);
            if (picView.getList() == null || picView.getList().isEmpty()) {
                picView.setVisibility(View.GONE);
                labelView.setText(customAttr.getText() + "：--");
            } else {
                // Read-only grids cap their size at the number of saved items.
                picView.setMaxSize(picView.getList().size());
            }
        }
        picView.initLayout();
    }

    /**
     * Sets up types 1, 2 and 4; in mode 0 it restores saved values into the selection state so the
     * dialogs open with them checked.
     */
    private void setupChooseView() {
        labelView = (TextView) rootView.findViewById(R.id.tv_label);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        List<String> value = customAttr.getValue();
        if (mode == 0) {
            labelView.setText(customAttr.getText());
            valueView = (TextView) rootView.findViewById(R.id.tv_value);
            arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
            // Each choose type starts with an empty hint.
            switch (type) {
                case 1:
                case 2: {
                    valueView.setHint("");
                    break;
                }
                case 4: {
                    valueView.setHint("");
                    break;
                }
            }
            // Same editability rule as the picture grid; only editable rows get the click handler
            // that opens a dialog.
            if ((!buyerMode || (buyerMode && customAttr.isAllowUserEdit())) && !customAttr.isOnlyConsoleFillInSwitch()) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onValueClick();
                    }
                });
            } else {
                // Locked rows hide the arrow but keep its space, and show no hint.
                arrowView.setVisibility(View.INVISIBLE);
                valueView.setHint("");
            }
            //以下是设置已经保存的属性值
            if (value != null && value.size() > 0) {
                // Saved values are stored as labels, so they are matched back to option positions
                // here.
                switch (type) {
                    case 1: {
                        //由于单选时可能带有主从属性，所以需要根据下标找到对应的值用来显示
                        for (int i = 0; i < customAttr.getOptions().size(); i++) {
                            ProductOrderCustomAttr.Item item = customAttr.getOptions().get(i);
                            // Every option is compared and the last label match wins. Example:
                            // options [A(children x,y), B] and value ["A","y"] give selectedIndex
                            // 0 and childIndex 1. A label with no match leaves both at -1.
                            if (value.get(0).equals(item.getLabel())) {
                                selectedIndex = i;
                                if (value.size() > 1) {
                                    //判断是否有第二个属性
                                    List<ProductOrderCustomAttr.Item> children = item.getChildren();
                                    if (children != null && children.size() > 0) {
                                        for (int j = 0; j < children.size(); j++) {
                                            // The second value is looked up only among the
                                            // children of the matched parent.
                                            if (value.get(1).equals(children.get(j).getLabel())) {
                                                childIndex = j;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Shows "A,y" for the example above, or an empty text if nothing matched.
                        updateSelectedText();
                        break;
                    }
                    case 2: {
                        //多选则是将选择的文案显示，同时用于对话框初始化数组
                        String selectedText = null;
                        // Labels are joined with commas; an empty running text is replaced rather
                        // than appended to, so a leading empty value leaves no stray comma.
                        for (String val : value) {
                            if (TextUtils.isEmpty(selectedText)) {
                                selectedText = val;
                            } else {
                                selectedText += "," + val;
                            }
                        }
                        // Arrays are allocated only once, so a later restore reuses them.
                        if (optionLabels == null) {
                            optionLabels = new String[customAttr.getOptions().size()];
                            selectedFlags = new boolean[customAttr.getOptions().size()];
                            tempFlags = new boolean[customAttr.getOptions().size()];
                        }
                        //更新多选时两个数组的初始值
                        for (int i = 0; i < customAttr.getOptions().size(); i++) {
                            ProductOrderCustomAttr.Item item = customAttr.getOptions().get(i);
                            selectedFlags[i] = false;
                            tempFlags[i] = false;
                            optionLabels[i] = item.getLabel();
                            // An option is flagged when its label equals any saved value. Saved
                            // values that match no option still appear in the text but get no
                            // flag, so collectValue drops them.
                            for (int j = 0; j < value.size(); j++) {
                                if (item.getLabel().equals(value.get(j))) {
                                    selectedFlags[i] = true;
                                    tempFlags[i] = true;
                                }
                            }
                        }
                        // The row text is the saved values as stored, not rebuilt from the flags.
                        valueView.setText(selectedText);
                        break;
                    }
                    case 4: {
                        imageUrl = value.get(0);
                        iconView.setVisibility(View.VISIBLE);
                        // The extension check ignores case; only .jpg, .png and .jpeg get a
                        // thumbnail and a viewer, and any other file shows the generic file icon.
                        if (imageUrl.toLowerCase().endsWith(".jpg") || imageUrl.toLowerCase().endsWith(".png") || imageUrl.toLowerCase().endsWith(".jpeg")) {
                            String resolvedUrl = ImageUrlUtils.getFullUrl(imageUrl);
                            ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, resolvedUrl, 60, 60)).centerCrop(true).into(iconView);
                            // The listener holds the resolved URL from restore time and opens the
                            // slide viewer with that single picture under "pics".
                            iconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context, ImageSlideViewerActivity.class);
                                    ArrayList<String> pics = new ArrayList<>();
                                    pics.add(resolvedUrl);
                                    i.putStringArrayListExtra("pics", pics);
                                    context.startActivity(i);
                                }
                            });
                        } else {
                            ImageLoader2.create().loadResource(R.mipmap.ic_file).into(iconView);
                        }
                        // Once an icon is shown, the value text is hidden.
                        valueView.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        } else {
            // Read-only rows put everything in the label text and never touch the selection state
            // or imageUrl.
            if (value != null && value.size() > 0) {
                switch (type) {
                    case 1:
                    case 2: {
                        String joinedValues = null;
                        for (String val : value) {
                            if (TextUtils.isEmpty(joinedValues)) {
                                joinedValues = val;
                            } else {
                                joinedValues += "," + val;
                            }
                        }
                        labelView.setText(customAttr.getText() + "：" + joinedValues);
                        break;
                    }
                    case 4: {
                        labelView.setText(customAttr.getText() + "：");
                        iconView.setVisibility(View.VISIBLE);
                        // Same image test and viewer as the editable branch, but imageUrl is not
                        // stored here.
                        if (value.get(0).toLowerCase().endsWith(".jpg") || value.get(0).toLowerCase().endsWith(".png") || value.get(0).toLowerCase().endsWith(".jpeg")) {
                            String resolvedUrl = ImageUrlUtils.getFullUrl(value.get(0));
                            ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, resolvedUrl, 60, 60)).centerCrop(true).into(iconView);
                            iconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context, ImageSlideViewerActivity.class);
                                    ArrayList<String> pics = new ArrayList<>();
                                    pics.add(resolvedUrl);
                                    i.putStringArrayListExtra("pics", pics);
                                    context.startActivity(i);
                                }
                            });
                        } else {
                            ImageLoader2.create().loadResource(R.mipmap.ic_file).into(iconView);
                        }
                        break;
                    }
                }
            } else {
                // With no saved value, the label shows "--".
                labelView.setText(customAttr.getText() + "：--");
            }
        }
    }

    /**
     * Mode 0 restores the first saved value into the edit box; read-only mode shows it after the
     * label.
     */
    private void setupInputView() {
        labelView = (TextView) rootView.findViewById(R.id.tv_label);
        List<String> value = customAttr.getValue();
        if (mode == 0) {
            inputView = (EditText) rootView.findViewById(R.id.et_value);
            labelView.setText(customAttr.getText());
            // The input hint is the prompt string formatted with an empty argument.
            inputView.setHint(String.format(context.getString(R.string.activity_register_custom_attr_input), ""));
            if (value != null && value.size() > 0) {
                if (!TextUtils.isEmpty(value.get(0))) {
                    inputView.setText(value.get(0));
                }
            }
            // The && binds first, so this reads as (buyer without edit rights) or console-only,
            // which is the negation of the rule used for the other types.
            if (buyerMode && !customAttr.isAllowUserEdit() || customAttr.isOnlyConsoleFillInSwitch()) {
                inputView.setEnabled(false);
                inputView.setHint("");
            }
        } else {
            // Only the first saved value is shown; any extra values are ignored.
            String labelText = customAttr.getText() + "：";
            if (value != null && value.size() > 0) {
                labelText += value.get(0);
            } else {
                labelText += "--";
            }
            labelView.setText(labelText);
        }
    }

    /**
     * Reached only from editable choose rows; types 3 and 5 never get this click handler.
     */
    private void onValueClick() {
        switch (type) {
            case 1: {   //单选
                showSingleChoiceDialog();
                break;
            }
            case 2: {   //多选
                showMultiChoiceDialog();
                break;
            }
            case 4: {
                requestPermissionsAndPick();
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestPermissionsAndPick() {
        // The context must be a FragmentActivity, or the cast throws.
        com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions((FragmentActivity) context);
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The emitted boolean is true only when storage and camera permissions are all
                // granted.
                if (aBoolean) {
                    showPhotoDialog();
                } else {
                    // On denial it opens this app's system settings page so the user can grant the
                    // permissions by hand.
                    Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    context.startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void uploadImage(File file) {
        // A null or missing file returns before any dialog is shown.
        if (file == null || !file.exists()) {
            return;
        }
        // The progress dialog cannot be cancelled; each success, error and fallback path must
        // dismiss it, and uploadFile depends on it already existing.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.text_pic_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Image detection goes by the path's extension, with the same three extensions as the
        // thumbnail check.
        if (file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".png") || file.getPath().toLowerCase().endsWith(".jpeg")) {
            // Compression runs on the IO scheduler and the result comes back on the main thread,
            // where the views are updated.
            io.reactivex.Observable.just(file.getPath())
                    .map(new io.reactivex.functions.Function<String, byte[]>() {
                        @Override
                        public byte[] apply(String path) throws Exception {
                            // Compresses with fixed arguments and returns the bytes of the
                            // resulting stream.
                            return ImageCompressor.compress(path, 1920.0F, 1080.0F, true, 1024).toByteArray();
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] data) throws Exception {
                            // Empty or null compressed bytes fall back to a plain file upload.
                            if (data != null && data.length > 0) {
                                CommonApiManager.getInstance().uploadIcon(data, new ResponseHandler.ResultCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody response) {
                                        try {
                                            JSONObject result = new JSONObject(new String(response.bytes()));
                                            // The response body is parsed as JSON and its "url"
                                            // field is resolved to a full URL; that becomes the
                                            // value collectValue submits.
                                            imageUrl = ImageUrlUtils.getFullUrl(result.getString("url"));
                                            ImageLoader2.create().load(ImageUrlUtils.getThumbnailUrl(context, imageUrl, 60, 60)).centerCrop(true).into(iconView);
                                            // The listener reads imageUrl when clicked, so it
                                            // always opens the latest upload.
                                            iconView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent i = new Intent(context, ImageSlideViewerActivity.class);
                                                    ArrayList<String> pics = new ArrayList<>();
                                                    pics.add(imageUrl);
                                                    i.putStringArrayListExtra("pics", pics);
                                                    context.startActivity(i);
                                                }
                                            });
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // The dialog is dismissed even when parsing fails, and
                                        // imageUrl then keeps its earlier value.
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils2.showError(context, e);
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                uploadFile(file);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            ToastUtils2.showError(context, e);
                            // Compression errors are shown as a toast and the dialog is closed.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            uploadFile(file);
        }
    }

    /**
     * Sends the raw file; it is called only from uploadImage, which has already shown
     * progressDialog.
     */
    private void uploadFile(File file) {
        CommonApiManager.getInstance().uploadFile(file, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject result = new JSONObject(new String(response.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + result);
                    // On success imageUrl becomes the full URL of the uploaded file.
                    imageUrl = ImageUrlUtils.getFullUrl(result.getString("url"));
                    ImageLoader2.create().loadResource(R.mipmap.ic_file).into(iconView);
                    // Files get the generic icon, and any earlier image click handler is removed.
                    iconView.setOnClickListener(null);
                } catch (Exception ex) {
                    //忽略解析异常
                }
                // Parse errors are swallowed, so imageUrl may stay unchanged while the dialog
                // still closes.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // Every upload error shows the same generic failure message.
                ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail_other);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Offers camera or gallery through ImageSelector, or a file browser; either result goes to
     * uploadImage.
     */
    private void showPhotoDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_upload_photo, null, false);
        view.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSelector.create(context)
                        .showCamera(true)
                        .multi(false)
                        .count(1)
                        .start(context, new ImageSelector.ImageSelectCallback() {
                            @Override
                            public void onImagesSelected(ArrayList<String> images) {
                                if (images != null && images.size() > 0) {
                                    try {
                                        imagePath = images.get(0);
                                        File file = new File(imagePath);
                                        uploadImage(file);
                                        valueView.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                // The source dialog closes at once, and the selection result arrives later through
                // the callback.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSelectorActivity.start(context, new FileSelectorActivity.FileSelectedListener() {
                    @Override
                    public void onFileSelected(String filePath) {
                        try {
                            imagePath = filePath;
                            File file = new File(imagePath);
                            // The value text is hidden before the upload starts here, but after it
                            // in the camera branch.
                            valueView.setVisibility(View.GONE);
                            uploadImage(file);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        // The field is assigned before show, so it is set by the time either button handler runs.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.activity_require_info_dialog_upload_title)
                .setView(view)
                .create();
        dialog.show();
    }

    /**
     * Edits go into tempFlags; selectedFlags changes only when OK is pressed.
     */
    private void showMultiChoiceDialog() {
        // Allocates the arrays when no saved values were restored, with every option unchecked.
        if (optionLabels == null) {
            optionLabels = new String[customAttr.getOptions().size()];
            selectedFlags = new boolean[customAttr.getOptions().size()];
            tempFlags = new boolean[customAttr.getOptions().size()];
            for (int i = 0; i < customAttr.getOptions().size(); i++) {
                optionLabels[i] = customAttr.getOptions().get(i).getLabel();
                selectedFlags[i] = false;
            }
        }
        //对话框中做出的每一次更改均保存到临时数组中，只有选择了确定之后再将其赋值到正式保存的数组中
        //假如点击了取消，则直接用原来的数组显示值，临时数组不改变数数组状态
        for (int i = 0; i < selectedFlags.length; i++) {
            tempFlags[i] = selectedFlags[i];
        }
        // The dialog is given tempFlags, so it opens with the last confirmed choices checked.
        new AlertDialog.Builder(context)
                .setTitle(customAttr.getText())
                .setMultiChoiceItems(optionLabels, tempFlags, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tick or untick is recorded at the option's position.
                        tempFlags[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //将临时数组值更改正式数组中的值，显示选中文案
                        for (int i = 0; i < selectedFlags.length; ++i) {
                            selectedFlags[i] = tempFlags[i];
                        }
                        // Joins checked labels in option order. Example: labels [Red,Green,Blue]
                        // with flags [true,false,true] give "Red,Blue"; no checks give an empty
                        // text.
                        String selectedText = "";
                        for (int j = 0; j < optionLabels.length; ++j) {
                            if (selectedFlags[j]) {
                                if (TextUtils.isEmpty(selectedText)) {
                                    selectedText = optionLabels[j];
                                } else {
                                    selectedText += ",".concat(optionLabels[j]);
                                }
                            }
                        }
                        valueView.setText(selectedText);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows first-level options; an option with children opens a second dialog instead of being
     * committed here.
     */
    private void showSingleChoiceDialog() {
        final List<ProductOrderCustomAttr.Item> options = customAttr.getOptions();
        List<String> list = new ArrayList<>();
        for (ProductOrderCustomAttr.Item item : options) {
            list.add(item.getLabel());
        }
        // Item ids equal positions, so the adapter reports stable ids matching the list order.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, ResourceUtil.getSingleChoiceLayout(context), android.R.id.text1, list) {
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        // The saved selectedIndex is pre-checked, and -1 checks nothing.
        new AlertDialog.Builder(context)
                .setTitle(customAttr.getText())
                .setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProductOrderCustomAttr.Item item = options.get(which);
                        //判断是否有二级属性，如果有则弹出二级属性的值展示对话框，没有则直接更改文案
                        List<ProductOrderCustomAttr.Item> children = item.getChildren();
                        // For a parent with children the selection is not changed yet; cancelling
                        // the child dialog keeps the earlier choice.
                        if (children != null && children.size() > 0) {
                            showChildChoiceDialog(which);
                        } else {
                            // A leaf option clears any earlier child, so the text shows the parent
                            // only.
                            selectedIndex = which;
                            childIndex = -1;
                            updateSelectedText();
                        }
                        // The first dialog closes in both branches, so at most the child dialog
                        // stays open.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Commits both parent and child only when a child is tapped.
     */
    private void showChildChoiceDialog(final int index) {
        // Choosing a different parent opens its list with nothing checked.
        // Reopening the same parent keeps its earlier child checked.
        int checkedIndex = childIndex;
        if (selectedIndex != index) {
            checkedIndex = -1;
        }
        // The index comes from the parent dialog's click, so it is a valid position in the options
        // list.
        List<ProductOrderCustomAttr.Item> children = customAttr.getOptions().get(index).getChildren();
        List<String> list = new ArrayList<>();
        for (ProductOrderCustomAttr.Item item : children) {
            list.add(item.getLabel());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, ResourceUtil.getSingleChoiceLayout(context), android.R.id.text1, list) {
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(customAttr.getText())
                .setSingleChoiceItems(arrayAdapter, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parent and child are stored together, which keeps childIndex valid for
                        // selectedIndex.
                        selectedIndex = index;
                        childIndex = which;
                        updateSelectedText();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //点击对话框点击确定时，更新显示文案
    private void updateSelectedText() {
        // Builds "Parent" or "Parent,Child" from the indices; with selectedIndex -1 the text
        // becomes empty.
        String selectedText = "";
        if (selectedIndex >= 0) {
            selectedText = customAttr.getOptions().get(selectedIndex).getLabel();
        }
        // A child index is used only with the parent it was chosen under; with selectedIndex -1
        // and a child set, this lookup would fail.
        if (childIndex >= 0) {
            selectedText += "," + customAttr.getOptions().get(selectedIndex).getChildren().get(childIndex).getLabel();
        }
        valueView.setText(selectedText);
    }

    //将用户填写的值保存到数据实体中
    public boolean collectValue() {
        // Values stay empty for a type with no case below, and for choices never made.
        final List<String> values = new ArrayList<>();
        switch (type) {
            case 1: {
                //将所有选择的值保存进数组中提交使用
                if (selectedIndex >= 0) {
                    // Submitted values are labels: the parent first, then the child if one was
                    // chosen.
                    values.add(customAttr.getOptions().get(selectedIndex).getLabel());
                    if (childIndex >= 0) {
                        values.add(customAttr.getOptions().get(selectedIndex).getChildren().get(childIndex).getLabel());
                    }
                }
                // description is always set, not only on failure, and holds the prompt the caller
                // shows when this returns false.
                description = String.format(context.getString(R.string.activity_register_custom_attr), customAttr.getText());
                break;
            }
            case 2: {
                // optionLabels stays null when nothing was restored and the dialog never opened,
                // which yields no values.
                if (optionLabels != null) {
                    for (int i = 0; i < optionLabels.length; ++i) {
                        if (selectedFlags[i]) {
                            values.add(optionLabels[i]);
                        }
                    }
                }
                description = String.format(context.getString(R.string.activity_register_custom_attr), customAttr.getText());
                break;
            }
            case 3: {
                // The raw text is submitted, and an empty box adds nothing.
                if (inputView != null && inputView.getText() != null) {
                    String input = inputView.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        values.add(input);
                    }
                }
                description = String.format(context.getString(R.string.activity_register_custom_attr_input), customAttr.getText());
                break;
            }
            case 4: {
                // Only a successful upload or a restored value fills imageUrl.
                if (!TextUtils.isEmpty(imageUrl)) {
                    values.add(imageUrl);
                }
                description = context.getString(R.string.text_please_upload_pic_file);
                break;
            }
            // The grid's own upload flow produces the final paths for type 5.
            case 5: {
                //上传结束返回时进行类型判断，假如上传了则填写值即可
                picView.uploadPics(new PicRecyclerView.UploadCallback() {
                    @Override
                    public void onUploadStart() {

                    }

                    @Override
                    public void onUploadDone(List<String> newPaths) {
                        // The check below sees these paths only if onUploadDone has already run by
                        // the time uploadPics returns; an empty result instead sets the picture
                        // prompt.
                        if (newPaths != null && !newPaths.isEmpty()) {
                            values.addAll(newPaths);
                        } else {
                            description = String.format(context.getString(R.string.text_please_upload_pic_file2), customAttr.getText());
                        }
                    }
                });
                break;
            }
        }
        // Only non-buyers are blocked on an empty required field; then the attribute keeps its old
        // value and the method returns false.
        if (!buyerMode && customAttr.isRequired() && values.isEmpty()) {
            return false;
        }
        // On success the attribute's value is replaced, even with an empty list.
        customAttr.setValue(values);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }
}
