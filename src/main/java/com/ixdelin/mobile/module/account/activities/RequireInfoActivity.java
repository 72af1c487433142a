/*
 * Collects values for a list of custom attributes passed in the launching Intent, shows one
 * clickable row per attribute, and returns the values to the caller as a JSON string. Three lists
 * are kept in step by position: the attribute definitions, the view that shows each value, and the
 * values chosen for it. A row's position in the info area is the index into all three. Clicking a
 * row opens a dialog chosen by attribute type: single choice with an optional second level,
 * multiple choice, text input, or image upload through a permission request, the camera or a
 * picker, and a server upload. The next button checks required attributes, packs the non-empty
 * values by attribute id and finishes with RESULT_OK.
 */
package com.ixdelin.mobile.module.account.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PhotoUtils;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 补充用户信息界面
 */
public class RequireInfoActivity extends AccountBaseActivity {

    //用户自定义字段列表
    private ArrayList<CustomAttr> customAttrs;
    //用户输入的字段值的view
    private ArrayList<View> valueViews;
    //用户选择或输入的字段值
    private ArrayList<ArrayList<String>> selectedValues;
    /**
     * Built only when the next button passes validation; maps each attribute id to a JSON array of
     * that attribute's values.
     */
    private JSONObject resultJson;
    /**
     * Created on the first click on a text-style row and reused afterwards, so its title and text
     * are reset on each later show.
     */
    private Dialog inputDialog;
    private EditText inputEditText;
    /**
     * Index of the row the shared input dialog writes to; it is a field because the one dialog's
     * confirm listener outlives the click that opened it.
     */
    private int inputAttrIndex;

    private Dialog uploadDialog;
    /**
     * Remembered when an image row is clicked, since the upload result arrives only after the
     * permission request, the camera or picker activity and the network call.
     */
    private int uploadAttrIndex;
    /**
     * Output location handed to the camera; read back in onActivityResult for request code 1.
     */
    private Uri photoUri;

    private LinearLayout infoArea;
    /**
     * True while the single-choice dialog lists second-level options, so the next pick is appended
     * to the first-level value instead of replacing it.
     */
    private boolean showingChildOptions;

    /**
     * Shown while an image is uploaded and hidden on each upload outcome handled in uploadFile.
     */
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_require_info);
        init();
    }

    private void init() {
        setupToolbar();
        setupButtons();
        setupAttrViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_require_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without calling setResult, so the caller receives RESULT_CANCELED and no
                // attribute data.
                finish();
            }
        });
    }

    /**
     * 处理各字段点击逻辑
     */
    private void setupAttrViews() {
        // Filled in the row loop below with one empty list per attribute, so index i belongs to
        // customAttrs.get(i).
        selectedValues = new ArrayList<>();
        // The same extra key carries the result back to the caller, but as a JSON string rather
        // than an attribute list.
        customAttrs = (ArrayList<CustomAttr>) getIntent().getSerializableExtra("intent_key_custom_attr");
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are inserted ahead of any other children in the loop below, so the child
                // index equals the attribute index.
                final int index = infoArea.indexOfChild(view);
                if (customAttrs.get(index).getType() == 1) {
                    showingChildOptions = false;
                    //单选
                    final ArrayList<String> options = (ArrayList<String>) customAttrs.get(index).getOptions().clone();
                    // Preselects the last option already among the stored values, or the first
                    // option when none matches, for example on the first open.
                    int selectedItem = 0;
                    for (int i = 0; i < options.size(); i++) {
                        if (selectedValues.get(index).contains(options.get(i))) {
                            selectedItem = i;
                        }
                    }
                    // Snapshot that the dismiss listener restores if a two-level choice is left
                    // half done.
                    final ArrayList<String> previousValue = new ArrayList<>(selectedValues.get(index));
                    new AlertDialog.Builder(RequireInfoActivity.this).setTitle(customAttrs.get(index).getName())
                            .setSingleChoiceItems(new ArrayAdapter<String>(RequireInfoActivity.this,
                                    ResourceUtil.getSingleChoiceItemLayout(RequireInfoActivity.this), android.R.id.text1, options) {
                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }

                                @Override
                                public boolean hasStableIds() {
                                    return true;
                                }
                            }, selectedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // At the first level a new pick replaces the old value; at the
                                    // second level it is appended after the first-level value.
                                    if (!showingChildOptions) {
                                        selectedValues.get(index).clear();
                                    }
                                    selectedValues.get(index).add(options.get(i));

                                    final ArrayList<ArrayList<String>> childOptions = customAttrs.get(index).getChildOptions();
                                    // Switches to the second level only when the picked option has
                                    // a non-empty child list at the same position; for example,
                                    // picking B from A, B with children [[], [B1, B2]] stores [B],
                                    // then relists B1 and B2 and keeps the dialog open.
                                    if (!showingChildOptions && childOptions != null && childOptions.size() > i && !childOptions.get(i).isEmpty()) {
                                        showingChildOptions = true;
                                        final ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((AlertDialog) dialogInterface).getListView().getAdapter();
                                        adapter.clear();
                                        adapter.addAll(childOptions.get(i));
                                        adapter.notifyDataSetChanged();
                                        return;
                                    } else {
                                        // Joins the stored values with commas, so the example
                                        // above shows B,B2 after B2 is picked, or just A when A is
                                        // picked and has no children.
                                        String value = selectedValues.get(index).get(0);
                                        for (int m = 1; m < selectedValues.get(index).size(); m++) {
                                            value = value.concat(",").concat(selectedValues.get(index).get(m));
                                        }
                                        ((TextView) valueViews.get(index)).setText(value);
                                        showingChildOptions = false;
                                    }
                                    // Reached only after a final pick; the return above keeps the
                                    // dialog open while second-level options are shown.
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton("取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // An unfinished two-level choice keeps the previous value.
                                    if (showingChildOptions) {
                                        showingChildOptions = false;
                                        selectedValues.get(index).clear();
                                        selectedValues.get(index).addAll(previousValue);
                                    }
                                }
                            }).show();
                } else if (customAttrs.get(index).getType() == 2) {
                    //多选
                    final String[] options = new String[customAttrs.get(index).getOptions().size()];
                    // Checked states are rebuilt from the stored values each time the dialog
                    // opens.
                    boolean[] selectedItems = new boolean[customAttrs.get(index).getOptions().size()];
                    for (int i = 0; i < customAttrs.get(index).getOptions().size(); i++) {
                        options[i] = customAttrs.get(index).getOptions().get(i);
                        if (selectedValues.get(index).contains(options[i])) {
                            selectedItems[i] = true;
                        } else {
                            selectedItems[i] = false;
                        }
                    }
                    new AlertDialog.Builder(RequireInfoActivity.this).setTitle(customAttrs.get(index).getName())
                            .setMultiChoiceItems(options, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    // Each toggle updates the stored values at once and avoids
                                    // duplicates; the row text is only rebuilt when the confirm
                                    // button is pressed.
                                    if (b) {
                                        if (!selectedValues.get(index).contains(options[i])) {
                                            selectedValues.get(index).add(options[i]);
                                        }
                                    } else {
                                        selectedValues.get(index).remove(options[i]);
                                    }
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Builds a comma-separated list in stored order, which is the
                                    // order of toggling rather than option order; with nothing
                                    // selected the row text becomes empty.
                                    String value = "";
                                    for (int m = 0; m < selectedValues.get(index).size(); m++) {
                                        if (TextUtils.isEmpty(value)) {
                                            value = value.concat(selectedValues.get(index).get(m));
                                        } else {
                                            value = value.concat(",").concat(selectedValues.get(index).get(m));
                                        }
                                    }
                                    ((TextView) valueViews.get(index)).setText(value);
                                }
                            }).setNegativeButton("取消", null).show();
                } else if (customAttrs.get(index).getType() == 4) {
                    //上传图片
                    uploadAttrIndex = index;
                    // The upload dialog opens only from the permission callback.
                    requestStoragePermission();
                } else {
                    inputAttrIndex = index;
                    // The dialog is built once; its confirm listener reads inputAttrIndex, so it
                    // serves whichever row opened it.
                    if (inputDialog == null) {
                        final View inputView = LayoutInflater.from(RequireInfoActivity.this).inflate(R.layout.maccount_dialog_input_name, null, false);
                        inputEditText = inputView.findViewById(R.id.dialog_input_name);
                        inputDialog = new AlertDialog.Builder(RequireInfoActivity.this).setView(inputView).setTitle(customAttrs.get(inputAttrIndex).getName())
                                .setPositiveButton(R.string.fragment_account_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Empty input clears the value and puts the row's input
                                        // prompt back as its text.
                                        if (TextUtils.isEmpty(inputEditText.getText())) {
                                            ((TextView) valueViews.get(inputAttrIndex)).setText(String.format(getString(R.string.activity_register_custom_attr_input),
                                                    customAttrs.get(inputAttrIndex).getName()));
                                            selectedValues.get(inputAttrIndex).clear();
                                        } else {
                                            ((TextView) valueViews.get(inputAttrIndex)).setText(inputEditText.getText());
                                            selectedValues.get(inputAttrIndex).clear();
                                            selectedValues.get(inputAttrIndex).add(inputEditText.getText().toString());
                                        }
                                    }
                                }).setNegativeButton(R.string.fragment_account_dialog_cancel, null).create();
                        // Removes any hint the inflated field had; only the first show goes
                        // through this branch, so the field starts empty.
                        inputEditText.setHint("");
                        inputDialog.show();
                    } else {
                        inputDialog.setTitle(customAttrs.get(inputAttrIndex).getName());
                        // Later opens preload the row's first stored value, or an empty field when
                        // it has none.
                        inputEditText.setText(selectedValues.get(inputAttrIndex).size() > 0 ? selectedValues.get(inputAttrIndex).get(0) : "");
                        inputDialog.show();
                    }
                }
            }
        };

        valueViews = new ArrayList<>();
        // With no attributes no rows are built and both lists stay empty.
        if (customAttrs != null && customAttrs.size() > 0) {
            infoArea = findViewById(R.id.require_info_area);
            // Iterates backwards and inserts at position 0 in the info area, selectedValues and
            // valueViews, so all three end in attribute order: attribute 0 is added last and lands
            // first.
            for (int i = customAttrs.size() - 1; i >= 0; i--) {
                selectedValues.add(0, new ArrayList<String>());
                final View itemView = LayoutInflater.from(RequireInfoActivity.this).inflate(R.layout.maccount_item_custom_attr, null, false);
                infoArea.addView(itemView, 0);
                final TextView customAttrName = itemView.findViewById(R.id.item_custom_attr_name);
                customAttrName.setText(customAttrs.get(i).getName());
                View valueView = itemView.findViewById(R.id.item_custom_attr_value);

                final String mustNeedText = this.getString(R.string.activity_require_info_not_must_need);

                // Type 3 rows show their prompt as an EditText hint; non-required attributes get
                // the not-required suffix appended.
                if (customAttrs.get(i).getType() == 3) {
                    String val = String.format(this.getString(R.string.activity_register_custom_attr_input), customAttrs.get(i).getName());
                    if (!customAttrs.get(i).isRequired()) {
                        val = val + mustNeedText;
                    }
                    ((EditText) valueView).setHint(val);
                    customAttrName.setEnabled(true);
                } else if (customAttrs.get(i).getType() == 4) {
                    valueView.setVisibility(View.GONE);
                    // Image rows swap to the ImageView, so valueViews holds an ImageView at this
                    // index, which uploadFile casts to when it shows the thumbnail.
                    valueView = itemView.findViewById(R.id.item_custom_attr_pic);
                    valueView.setVisibility(View.VISIBLE);
                } else {
                    // Choice rows and rows of any other type show a prompt as plain text until a
                    // value is chosen.
                    String val = String.format(this.getString(R.string.activity_register_custom_attr), customAttrs.get(i).getName());
                    if (!customAttrs.get(i).isRequired()) {
                        val = val + mustNeedText;
                    }
                    ((TextView) valueView).setText(val);
                }
                valueViews.add(0, valueView);
                itemView.setOnClickListener(itemListener);
            }
        }
    }

    private void setupButtons() {
        findViewById(R.id.require_info_to_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allInput = true;
                // Stops at the first required attribute with no value, so only one message is
                // shown per press.
                for (int i = 0; i < customAttrs.size(); i++) {
                    if (customAttrs.get(i).isRequired() && selectedValues.get(i).size() == 0) {
                        allInput = false;
                        String format = RequireInfoActivity.this.getString(R.string.activity_register_custom_attr_must);
                        // Cases 1, 2 and the default all keep the generic must-choose message;
                        // text and image attributes get their own wording.
                        switch (customAttrs.get(i).getType()) {
                            case 1:
                                format = RequireInfoActivity.this.getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 2:
                                format = RequireInfoActivity.this.getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 3:
                                format = RequireInfoActivity.this.getString(R.string.activity_register_custom_attr_must_input);
                                break;
                            case 4:
                                format = RequireInfoActivity.this.getString(R.string.activity_register_custom_attr_must_upload);
                                break;
                            default:
                                break;
                        }
                        // The message template takes the attribute name as its single argument.
                        format = String.format(format, customAttrs.get(i).getName());
                        ToastUtils2.showToast(RequireInfoActivity.this, format);
                        break;
                    }
                }
                if (allInput) {
                    Intent intent = new Intent();
                    resultJson = new JSONObject();
                    try {
                        for (int i = 0; i < customAttrs.size(); i++) {
                            JSONArray array = new JSONArray();
                            for (int j = 0; j < selectedValues.get(i).size(); j++) {
                                array.put(selectedValues.get(i).get(j));
                            }
                            // Attributes without values are left out of the JSON rather than sent
                            // as empty arrays.
                            if(array.length() > 0){
                                resultJson.put(customAttrs.get(i).getId(), array);
                            }
                        }
                    }catch (Exception e){
                        // A JSON failure is only logged; the result still carries whatever entries
                        // were added before it.
                        e.printStackTrace();
                    }

                    intent.putExtra("intent_key_custom_attr", resultJson.toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        findViewById(R.id.require_info_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip button also finishes with RESULT_CANCELED, so the caller gets no
                // attribute JSON.
                finish();
            }
        });

        // Looked up here but used only by the upload flow.
        progressBar = findViewById(R.id.progress_bar);
    }

    @SuppressLint("CheckResult")
    private void requestStoragePermission() {
        RxPermissions permissionRequester = new RxPermissions(this);
        // RxPermissions emits a single value that is true only when all three permissions are
        // granted; otherwise the app's system settings page is opened so they can be granted
        // there.
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showUploadDialog();
                        } else {
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void showUploadDialog() {
        // Built lazily once; both buttons dismiss it after starting their activity.
        if (uploadDialog == null) {
            final View dialogView = LayoutInflater.from(RequireInfoActivity.this).inflate(R.layout.maccount_dialog_upload_photo, null, false);
            dialogView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1; the returned Uri is kept because the file path is read from
                    // it when the camera returns.
                    photoUri = PhotoUtils.takePhoto(RequireInfoActivity.this, 1);
                    uploadDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Request code 2 with any content type; the chosen Uri is turned into a file
                    // path on return.
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 2);
                    uploadDialog.dismiss();
                }
            });
            uploadDialog = new AlertDialog.Builder(this).setTitle(R.string.activity_require_info_dialog_upload_title)
                    .setView(dialogView).create();
        }
        uploadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera and picker results are ignored and leave the row unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Nothing is uploaded, and the progress bar stays hidden, when the camera Uri has
                // no path.
                if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        uploadFile(new File(photoUri.getPath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // If this lookup throws, or returns null so that the File constructor throws,
                    // the progress bar is hidden and the failure message shown.
                    final String path = StreamUtils.getFilePath(this, data.getData());
                    uploadFile(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    ToastUtils2.showToastRes(this, R.string.activity_require_info_toast_upload_fail);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 上传图片
     */
    private void uploadFile(final File file) {
        // A missing file ends the flow with only the progress bar hidden and no message.
        if (file == null || !file.exists()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadFile(file, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The response body is read as a JSON object whose url field names the
                    // uploaded image.
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String url = jsonObject.getString("url");
                    // Shows a 32 by 32 thumbnail of the upload in the row's ImageView, which is
                    // there because image rows swapped in that view during setup.
                    ImageLoader2.with(RequireInfoActivity.this)
                            .load(ImageUrlUtils.getThumbnailUrl(RequireInfoActivity.this, url, 32, 32)).placeholder(R.drawable.def_item).centerCrop(true).error(R.drawable.ic_document).into((ImageView) valueViews.get(uploadAttrIndex));
                    // Replaces any earlier upload, so an image row holds at most one value, the
                    // normalized URL.
                    selectedValues.get(uploadAttrIndex).clear();
                    selectedValues.get(uploadAttrIndex).add(ImageUrlUtils.normalizeUrl(url));
                } catch (Exception e) {
                    // A body that is not JSON or has no url field shows the failure toast; the
                    // progress bar is hidden below in both outcomes.
                    ToastUtils2.showToastRes(RequireInfoActivity.this, R.string.activity_require_info_toast_upload_fail);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // Network or server failures leave the row's value as it was.
                ToastUtils2.showToastRes(RequireInfoActivity.this, R.string.activity_require_info_toast_upload_fail);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
