/*
 * Shows the signed-in user's profile and lets the user edit it. The user is read from the cached
 * JSON in UserManager, and rows are shown, hidden or made clickable by integer resource flags.
 * Server-defined custom attribute rows are added after an asynchronous load. Each edit, whether
 * from an inline dialog or from a screen started for a result (request codes 1–7), changes the
 * in-memory `user` and then calls updateUser. On success updateUser writes the changed fields back
 * into the cache and refreshes the labels; on failure it reloads the user from the cache. Custom
 * attribute values live in lists that run parallel to the attribute definitions and are sent as a
 * whole by updateCustomAttrs. The photo flow is routed through the shared picTarget and
 * selectedAttrIndex fields. These are set on click and read later by the dialog, result and upload
 * callbacks.
 */
package com.ixdelin.mobile.module.account.activities;

import io.reactivex.functions.Consumer;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.User;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IdentityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.PhotoUtils;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.utils.DatePicker;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every profile row; a row reaches it only if initViews or showUserInfo
 * attached this listener, which depends on feature flags and on the current data.
 */
public class UserInfoActivity extends AccountBaseActivity implements View.OnClickListener{

    private ImageView picImage;
    private ImageView bgImage;
    private TextView nameText;
    private TextView addressText;
    /**
     * Shown while a profile, file or custom-attribute request is running, and hidden again in that
     * request's callbacks.
     */
    private View progressBar;

    private View levelNameArea;
    private TextView levelNameText;
    private TextView levelInfoText;
    private TextView signatureText;

    /**
     * Built on the first nickname edit and reused afterwards, so its EditText and confirm listener
     * live for the whole activity.
     */
    private Dialog nameDialog;
    /**
     * Built once, but its buttons are made visible again on every showPhotoDialog call, because a
     * previous call may have hidden them for a read-only custom attribute.
     */
    private Dialog photoDialog;
    /**
     * Set when the take-picture button is tapped and read in onActivityResult case 1, where the
     * file at its path is uploaded.
     */
    private Uri photoUri;
    /**
     * -1 means the image or file belongs to the custom attribute at selectedAttrIndex;
     * dispatchUpload sends 1 to uploadBackground and every other value to uploadIcon, which then
     * checks for -1 again.
     */
    private int picTarget = -1; //0表示头像，1表示背景

    /**
     * Working copy of the profile: edits are written into it before updateUser sends it, and after
     * a failed update it is replaced from the cache, so the unsaved edit is dropped.
     */
    private User user;

    private TextView referrerText;
    private TextView realNameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView zoneText;
    private TextView identityText;
    private TextView balanceCardText;

    private DatePicker birthdayPicker;

    /**
     * Maps each custom attribute id to a JSON array of string values; it stays null if the cached
     * customAttr string does not parse, and then every lookup in buildCustomAttrViews throws and
     * is caught, leaving the rows empty.
     */
    private JSONObject customAttrJson;
    /**
     * Index i of customAttrs, customAttrValues and customAttrViews, and child i of
     * requireInfoArea, all describe the same attribute; the click handler depends on this by using
     * the child index as the list index.
     */
    private ArrayList<CustomAttr> customAttrs;
    private ArrayList<View> customAttrViews;
    private ArrayList<ArrayList<String>> customAttrValues;
    private LinearLayout requireInfoArea;

    /**
     * Row index of the type-4 attribute whose file is being chosen; it must outlive the permission
     * request, the picker and the upload callback, which reads it after everything else has
     * returned.
     */
    private int selectedAttrIndex;
    /**
     * Card count from the cache; any non-Number value, including a missing one, is shown as 0.
     */
    private int bankNum;
    /**
     * Filled by a successful recommender lookup, sent with the next updateUser call, and reset to
     * 0 and "" once an update succeeds.
     */
    private int introducerId = 0;
    private String introducerName = "";
    /**
     * Referrer row; it is only clickable when no introducer name is cached yet.
     */
    private View recommendArea;


    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_user_info);
        init();
    }

    private void init() {
        // Order matters: initViews loads `user` and binds the views that showUserInfo fills, and
        // loadCustomAttrs only starts an asynchronous request, so custom rows appear later.
        initToolbar();
        initViews();
        showUserInfo();
        loadCustomAttrs();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_user_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow just closes the screen; unsaved dialog input is not kept.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Re-reads the cache on every resume so the address count follows changes made while another
     * screen was on top; the local `user` shadows the field, so the working copy is not touched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        User user = User.jsonToUser(UserManager.getInstance().getUserJson(this));
        // A null address id list is shown as 0 addresses.
        addressText.setText(String.format(getString(R.string.fragment_account_address_unit), user.getAddressIds() == null ? 0 : user.getAddressIds().size()));
    }

    private void initViews() {
        // Later edits start from this snapshot of the cached user.
        user = User.jsonToUser(UserManager.getInstance().getUserJson(this));
        // A parse failure is only logged and leaves customAttrJson null.
        try {
            customAttrJson = new JSONObject(user.getCustomAttr());
        } catch (Exception e) {
            e.printStackTrace();
        }
        picImage = (ImageView)findViewById(R.id.account_pic);
        bgImage = (ImageView)findViewById(R.id.account_bg);
        nameText = (TextView)findViewById(R.id.account_name);
        addressText = (TextView)findViewById(R.id.account_address);
        progressBar = findViewById(R.id.account_progress_bar);
        levelNameArea = findViewById(R.id.account_level_name_area);
        levelNameText = (TextView)findViewById(R.id.account_level_name);
        levelInfoText = (TextView)findViewById(R.id.account_level_info);
        signatureText = (TextView) findViewById(R.id.account_signature_content);
        findViewById(R.id.account_name_area).setOnClickListener(this);
        findViewById(R.id.account_pic_area).setOnClickListener(this);
        // Each optional row follows the same pattern: a flag of 1 wires the row to onClick, and
        // any other value hides it.
        if (getResources().getInteger(R.integer.member_signature_available) == 1) {
            findViewById(R.id.account_signature).setOnClickListener(this);
        } else {
            findViewById(R.id.account_signature).setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.member_background_available) == 1) {
            findViewById(R.id.account_pic_bg).setOnClickListener(this);
        } else {
            findViewById(R.id.account_pic_bg).setVisibility(View.GONE);
        }
        // This flag is inverted compared with the others: 1 hides the shipping address row.
        if (getResources().getInteger(R.integer.hide_receive_address) == 1) {
            findViewById(R.id.account_address_area).setVisibility(View.GONE);
        } else {
            findViewById(R.id.account_address_area).setOnClickListener(this);
        }
        if (getResources().getInteger(R.integer.member_bankcard_available) == 1) {
            findViewById(R.id.my_balance_card_area).setOnClickListener(this);
        }else {
            findViewById(R.id.my_balance_card_area).setVisibility(View.GONE);
        }
        balanceCardText = (TextView)findViewById(R.id.my_balance_card_no);
        Object bankNumValue = UserManager.getInstance().getValue(this, "memberBankNum");
        // For example, a cached Long 3 gives 3, while a String "3" or null gives 0.
        bankNum = bankNumValue instanceof Number ? ((Number) bankNumValue).intValue() : 0;
        balanceCardText.setText(String.valueOf(bankNum));

        // If a referrer name is already cached it is displayed and the row gets no click listener,
        // so an existing referrer cannot be set again from this screen.
        if (getResources().getInteger(R.integer.member_introducer_available) == 1) {
            recommendArea = findViewById(R.id.account_recommend);
            referrerText = (TextView) findViewById(R.id.account_referrer);
            // This local shadows the introducerName field, which stays empty until a lookup
            // succeeds.
            Object introducerName = UserManager.getInstance().getValue(this,"introducerName");
            if (introducerName != null) {
                referrerText.setText(introducerName.toString());
            } else {
                referrerText.setText("");
                recommendArea.setOnClickListener(this);
            }
        } else {
            findViewById(R.id.account_recommend).setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.member_real_name_available) == 1) {
            findViewById(R.id.account_real_name).setOnClickListener(this);
        } else {
            findViewById(R.id.account_real_name).setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.member_sex_available) == 1) {
            findViewById(R.id.account_sex).setOnClickListener(this);
        } else {
            findViewById(R.id.account_sex).setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.member_identity_available) == 1) {
            findViewById(R.id.account_identity).setOnClickListener(this);
        } else {
            findViewById(R.id.account_identity).setVisibility(View.GONE);
        }
        // The birthday row is only hidden here; showUserInfo makes it clickable, and only while no
        // birthday is set.
        if (getResources().getInteger(R.integer.member_birthday_available) != 1) {
            findViewById(R.id.account_birthday).setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.member_zone_info_available) == 1) {
            findViewById(R.id.account_zone).setOnClickListener(this);
        } else {
            findViewById(R.id.account_zone).setVisibility(View.GONE);
        }
        // These labels are bound after the flag checks; showUserInfo and updateUser fill them even
        // when their rows are hidden.
        realNameText = (TextView) findViewById(R.id.account_real_name_content);
        sexText = (TextView) findViewById(R.id.account_sex_content);
        birthdayText = (TextView) findViewById(R.id.account_birthday_content);
        zoneText = (TextView) findViewById(R.id.account_zone_content);
        identityText = (TextView) findViewById(R.id.account_identity_content);
    }

    @Override
    public void onClick(View v) {
        // Request codes used below: 3 signature, 5 real name, 6 sex, 7 identity; codes 1, 2 and 4
        // come from the photo dialog.
        int id = v.getId();
        if (id == R.id.account_name_area) {
            showNicknameDialog();
        } else if (id == R.id.account_pic_area) {
            // picTarget must be set before the permission request, because the asynchronous
            // permission result leads to showPhotoDialog, which reads it.
            picTarget = 0;
            requestPhotoPermission();
        } else if (id == R.id.account_signature) {
            Intent i_signature = new Intent(UserInfoActivity.this, SignatureActivity.class);
            i_signature.putExtra("INTENT_KEY_SIGNATURE", user.getSignature());
            // Handled in onActivityResult case 3, which saves the returned signature through
            // updateUser.
            startActivityForResult(i_signature, 3);
        } else if (id == R.id.account_pic_bg) {
            picTarget = 1;
            requestPhotoPermission();
        } else if (id == R.id.account_recommend) {
            showRecommendDialog();
        } else if (id == R.id.account_real_name) {
            Intent i_real_name = new Intent(this, InputCommonActivity.class);
            i_real_name.putExtra("INTENT_KEY_TITLE", getResources().getString(R.string.text_edit_name));
            // The currently displayed text is passed as the starting content; when no real name is
            // set this is whatever text the layout shows.
            i_real_name.putExtra("INTENT_KEY_CONTENT", realNameText.getText());
            i_real_name.putExtra("INTENT_KEY_CONTENT_HINT", getResources().getString(R.string.activity_add_address_name_hint));
            // The editor limits input to 10 characters; case 5 only rejects an empty result.
            i_real_name.putExtra("INTENT_KEY_CONTENT_MAX_LENGTH", 10);
            startActivityForResult(i_real_name, 5);
        }else if(id == R.id.account_sex){
            Intent i_sex = new Intent(this, InputCommonActivity.class);
            i_sex.putExtra("INTENT_KEY_TITLE", getResources().getString(R.string.text_gander));
            // These three strings are the only values case 6 maps back to sex codes, by comparing
            // the returned text with the same resources.
            ArrayList<String> sex = new ArrayList<>();
            sex.add(getResources().getString(R.string.text_gander_man));
            sex.add(getResources().getString(R.string.text_gander_woman));
            sex.add(getResources().getString(R.string.text_gander_secret));
            i_sex.putExtra("INTENT_KEY_SELECTOR_LIST",sex);
            i_sex.putExtra("INTENT_KEY_SELECTED",sexText.getText());
            startActivityForResult(i_sex, 6);
        }else if(id == R.id.account_birthday){
            // Built on the first tap and reused; its listener refers to `user`, which may have
            // been replaced since, so it always writes into the current working copy.
            if(birthdayPicker == null){
                birthdayPicker = new DatePicker(this);
                birthdayPicker.setOnDateSelectListener(new DatePicker.DateSelectListener() {
                    @Override
                    public void onDateSelected(final Date date) {
                        //点击确定时触发
                        if(date != null){
                            // Picking a date is not enough; the user must also accept this
                            // confirmation before the date is saved.
                            new AlertDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.mfeed_activity_send_cancel_alter)
                                    .setMessage(R.string.text_birthday_not_fix_alert)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //提交修改
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                            // For example, 5 March 1990 is stored as "1990-03-05";
                                            // after a successful update the birthday row is
                                            // disabled.
                                            user.setBirthday(formatter.format(date));
                                            updateUser();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
            }
            birthdayPicker.show();
        }else if(id == R.id.account_zone){
            // Returns early when ActivityUtil reports the activity as busy, so no picker is opened
            // then.
            if (ActivityUtil.isActivityBusy(this)) return;
            // A new picker is made on each tap; its listener dismisses it only after the zone has
            // been sent.
            final AddressPickerDialog addressPickerDialog = new AddressPickerDialog(this);
            addressPickerDialog.setOnAddressSelectListener(new AddressSelectListener() {
                @Override
                public void onAddressSelected(int zoneCode, String zoneAddress) {
                    user.setZoneCode(zoneCode);
                    user.setZoneAddress(zoneAddress);
                    updateUser();
                    addressPickerDialog.dismiss();
                }
            });
            // A zone code of 0 counts as unset, so the picker then opens without a preselected
            // zone.
            if(user != null && user.getZoneCode()!=0){
                addressPickerDialog.setDefaultCode(String.valueOf(user.getZoneCode()));
            }
            addressPickerDialog.show();
        }else if (id == R.id.account_identity){
            Intent i_identity = new Intent(this, InputCommonActivity.class);
            i_identity.putExtra("INTENT_KEY_TITLE", getResources().getString(R.string.text_edit_identity));
            i_identity.putExtra("INTENT_KEY_CONTENT", identityText.getText());
            i_identity.putExtra("INTENT_KEY_CONTENT_HINT", getResources().getString(R.string.text_edit_identity_hint));
            // Up to 18 characters; case 7 checks the result with IdentityUtils before saving it.
            i_identity.putExtra("INTENT_KEY_CONTENT_MAX_LENGTH", 18);
            startActivityForResult(i_identity, 7);
        }else if(id == R.id.account_address_area) {
            // Address changes are not saved here; onResume refreshes the count when this screen
            // returns.
            Intent intent = new Intent(this, AddressActivity.class);
            startActivity(intent);
        }else if(id == R.id.account_level_name_area){

        }else if(id == R.id.my_balance_card_area){
            Intent intent = new Intent(this, MyCardActivity.class);
            startActivity(intent);
        }
    }

    private void showRecommendDialog() {
        // A fresh dialog is inflated on each call, so the text entered earlier is not kept.
        View view = LayoutInflater.from(this).inflate(R.layout.maccount_dialog_input_name, null, false);
        final EditText inputName = (EditText)view.findViewById(R.id.dialog_input_name);
        inputName.setHint(R.string.maccount_get_recommend_hint);
        new AlertDialog.Builder(UserInfoActivity.this).setView(view).setTitle(R.string.maccount_get_recommend).
                setPositiveButton(R.string.fragment_account_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input does nothing; the dialog still closes
                        // because this is the positive button.
                        String str = inputName.getText().toString().trim();
                        if (str.length() == 0) {
                            return;
                        }
                        AccountApiClient.getInstance().getRecommender(str, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                try {
                                    // The response body is read as a JSON object with an int "id"
                                    // and a string "nickName"; any parse or read error shows the
                                    // lookup error toast instead.
                                    JSONObject object = new JSONObject(new String(result.bytes()));
                                    introducerId = object.getInt("id");
                                    introducerName = object.getString("nickName");
                                    // updateUser sends introducerId together with the whole user;
                                    // the name is cached and shown only if that update succeeds.
                                    updateUser();
                                } catch (Exception e) {
                                    ToastUtils2.showToast(UserInfoActivity.this, R.string.maccount_get_recommend_error);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // The error message is expected to be a JSON object with an
                                    // "errorMessage" string; any other message falls back to the
                                    // generic lookup error.
                                    JSONObject jsonObject = new JSONObject(e.getMessage());
                                    String errorMessage = jsonObject.getString("errorMessage");
                                    ToastUtils2.showToast(UserInfoActivity.this, errorMessage);
                                } catch (JSONException exception) {
                                    ToastUtils2.showToast(UserInfoActivity.this, R.string.maccount_get_recommend_error);
                                }
                            }
                        });
                    }
                }).setNegativeButton(R.string.fragment_account_dialog_cancel, null).show();
    }

    private void loadCustomAttrs() {
        // The rows are built only after this request succeeds; on error nothing happens, so
        // requireInfoArea stays hidden.
        CommonRequests.getInstance().getAccountCustomAttrs(new ResponseHandler.ResultCallback<List<AccountCustomAttr>>() {
            @Override
            public void onSuccess(List<AccountCustomAttr> result) {
                // The list is created even when the result is empty, but customAttrValues,
                // customAttrViews and requireInfoArea stay unset in that case.
                if (customAttrs == null) {
                    customAttrs = new ArrayList<>();
                }

                if (result == null || result.size() == 0) {
                    return;
                }

                // The definitions are copied into the activity's own list, because the click
                // handlers and updateCustomAttrs index into it.
                customAttrs.clear();
                customAttrs.addAll(result);
                buildCustomAttrViews();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * True once the open single-choice dialog has swapped its items for the child options of the
     * first pick; it is reset each time a single-choice dialog opens.
     */
    private boolean subOptionShown;
    /**
     * The shared inputDialog and its confirm listener are built once, so the listener reads the
     * row to write from this field rather than from a captured variable.
     */
    private int pendingAttrIndex;
    // The following field is for input custom attribute
    private Dialog inputDialog;
    /**
     * The EditText inside inputDialog, kept so it can be refilled when the dialog is reused for
     * another row.
     */
    private EditText inputEdit;

    //create customAttrViews
    private void buildCustomAttrViews() {
        // Shared by every attribute row; the row position comes from the row's child index, which
        // matches the list indexes because the rows are inserted at the top of requireInfoArea.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = requireInfoArea.indexOfChild(v);
                // Types handled below: 1 single choice with optional child options, 2 multiple
                // choice, 4 file or image, and any other value (including 3) free text.
                int type = customAttrs.get(position).getType();
                // type 4 is an image/file attribute
                if (type == 4 && !customAttrs.get(position).isModifiable() && customAttrValues.get(position).size() > 0 &&
                        !ImageCompressor.isImageFormat(customAttrValues.get(position).get(0).contains(".") ?
                                customAttrValues.get(position).get(0).substring(customAttrValues.get(position).get(0).lastIndexOf(".") + 1) : "")) {
                    // A read-only type-4 value is blocked only when its extension is not an image
                    // format, for example "doc.pdf" gives "pdf"; a value without a dot gives "".
                    // Image values still open the photo dialog so they can be viewed there.
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_can_not_be_modified);
                    return;
                } else if (type != 4 && customAttrValues.get(position).size() > 0 && !customAttrs.get(position).isModifiable()) {
                    // Any other read-only attribute is blocked once it has a value; while it is
                    // still empty it can be filled in one time.
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_can_not_be_modified);
                    return;
                }
                // Single choice: one tap on an option with no children saves it; an option with
                // children first lists them and saves the pair on the second tap.
                if (type == 1) {
                    //单选
                    subOptionShown = false;
                    // The adapter below is built on this list and later clears and refills it with
                    // child options, so a copy is needed to keep the attribute's own option list
                    // unchanged.
                    final ArrayList<String> options = (ArrayList) customAttrs.get(position).getOptions().clone();
                    // Local to this dialog, so cancelling leaves customAttrValues as it was.
                    final ArrayList<String> picked = new ArrayList<>();
                    // Preselects the last option found in the stored values and defaults to 0 when
                    // none matches; for example, options [A,B,C] with stored [B,B1] give 1.
                    int selected = 0;
                    for (int i = 0; i < customAttrs.get(position).getOptions().size(); i++) {
                        if (customAttrValues.get(position).contains(options.get(i))) {
                            selected = i;
                        }
                    }
                    new AlertDialog.Builder(UserInfoActivity.this).
                            setTitle(customAttrs.get(position).getName()).
                            setSingleChoiceItems(new ArrayAdapter<String>(UserInfoActivity.this, ResourceUtil.getListItemLayout(UserInfoActivity.this), android.R.id.text1, options) {
                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }

                                @Override
                                public boolean hasStableIds() {
                                    return true;
                                }
                            },
                            selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // subOptionShown is reset each time the dialog opens. The
                                    // first click starts a new selection. A second click, made
                                    // after child options were shown, appends to it, so the
                                    // selection becomes [parent, child]. The old values are
                                    // replaced only when the selection ends.
                                    if (!subOptionShown) {
                                        picked.clear();
                                    }
                                    // options is the adapter's own list, so after the child
                                    // options are shown, options.get(which) returns the chosen
                                    // child name.
                                    picked.add(options.get(which));

                                    // Only the first tap can open children, so the nesting is at
                                    // most one level deep; getChildOptions is indexed by parent
                                    // position.
                                    if (!subOptionShown && !customAttrs.get(position).getChildOptions().get(which).isEmpty()) {
                                        subOptionShown = true;
                                        // The list inside the open dialog is reused to show the
                                        // children, so the dialog stays open between the two taps.
                                        ListView listView = ((AlertDialog) dialog).getListView();
                                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
                                        adapter.clear();
                                        adapter.addAll(customAttrs.get(position).getChildOptions().get(which));
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // picked always has at least one entry at this point, so
                                        // get(0) below cannot fail.
                                        customAttrValues.get(position).clear();
                                        customAttrValues.get(position).addAll(picked);
                                        String value = customAttrValues.get(position).get(0);
                                        // The values are joined with commas for display, for
                                        // example [B,B1] gives "B,B1".
                                        for (int i = 1; i < customAttrValues.get(position).size(); i++) {
                                            value = value.concat(",").concat(customAttrValues.get(position).get(i));
                                        }
                                        TextView textView = (TextView) customAttrViews.get(position);
                                        textView.setText(value);
                                        // Sends every attribute's values, not only this one.
                                        updateCustomAttrs();
                                        dialog.dismiss();
                                    }
                                }
                            }).
                            setNegativeButton("取消", null).show();
                } else if (type == 2) {
                    //多选
                    final String[] list = new String[customAttrs.get(position).getOptions().size()];
                    // check[i] is true when option i is among the stored values, so the dialog
                    // opens with the current selection.
                    boolean[] check = new boolean[customAttrs.get(position).getOptions().size()];
                    for (int i = 0; i < customAttrs.get(position).getOptions().size(); i++) {
                        list[i] = customAttrs.get(position).getOptions().get(i);
                        if (customAttrValues.get(position).contains(list[i])) {
                            check[i] = true;
                        } else {
                            check[i] = false;
                        }
                    }
                    // Toggles only change this copy; values kept from before stay first and new
                    // picks are added at the end, and Cancel throws the copy away.
                    final ArrayList<String> checked = new ArrayList<>(customAttrValues.get(position));
                    new AlertDialog.Builder(UserInfoActivity.this).
                            setTitle(customAttrs.get(position).getName()).
                            setMultiChoiceItems(list, check, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked) {
                                        // Guards against adding the same value twice if an option
                                        // is checked again.
                                        if (!checked.contains(list[which])) {
                                            checked.add(list[which]);
                                        }
                                    } else {
                                        checked.remove(list[which]);
                                    }
                                }
                            }).
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new selection is applied only on the positive button.
                                    customAttrValues.get(position).clear();
                                    customAttrValues.get(position).addAll(checked);
                                    // Joined without a leading comma, for example [A,C] gives
                                    // "A,C"; an empty selection shows "" and updateCustomAttrs
                                    // then omits the attribute.
                                    String value = "";
                                    for (int i = 0; i < customAttrValues.get(position).size(); i++) {
                                        if (TextUtils.isEmpty(value)) {
                                            value = value.concat(customAttrValues.get(position).get(i));
                                        } else {
                                            value = value.concat(",").concat(customAttrValues.get(position).get(i));
                                        }
                                    }
                                    TextView textView = (TextView) customAttrViews.get(position);
                                    textView.setText(value);
                                    updateCustomAttrs();
                                }
                            }).
                            setNegativeButton("取消", null).show();
                } else if (type == 4) {
                    // -1 routes the later dialog title, picker choice and upload result to this
                    // custom attribute instead of the avatar or background.
                    picTarget = -1;
                    // Remembered in a field because the upload finishes asynchronously, after this
                    // listener has returned.
                    selectedAttrIndex = position;
                    requestPhotoPermission();
                } else {
                    // Any type other than 1, 2 or 4 is edited as free text in one reused dialog.
                    pendingAttrIndex = position;
                    if (inputDialog == null) {
                        View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.maccount_dialog_input_name, null, false);
                        inputEdit = (EditText) view.findViewById(R.id.dialog_input_name);
                        // Prefills the first stored value, or empty text when there is none.
                        inputEdit.setText(customAttrValues.get(pendingAttrIndex).size() > 0 ? customAttrValues.get(pendingAttrIndex).get(0) : "");
                        inputDialog = new AlertDialog.Builder(UserInfoActivity.this).
                                setView(view).
                                setTitle(customAttrs.get(pendingAttrIndex).getName()).
                                setPositiveButton(R.string.fragment_account_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming empty text clears the stored values and
                                        // restores the "input" placeholder; otherwise the text
                                        // becomes the attribute's single value.
                                        if (TextUtils.isEmpty(inputEdit.getText())) {
                                            TextView textView = (TextView) customAttrViews.get(pendingAttrIndex);
                                            textView.setText(String.format(getString(R.string.activity_register_custom_attr_input), customAttrs.get(pendingAttrIndex).getName()));
                                            customAttrValues.get(pendingAttrIndex).clear();
                                        } else {
                                            TextView textView = (TextView) customAttrViews.get(pendingAttrIndex);
                                            textView.setText(inputEdit.getText());
                                            customAttrValues.get(pendingAttrIndex).clear();
                                            customAttrValues.get(pendingAttrIndex).add(inputEdit.getText().toString());
                                        }
                                        // The update is sent in both cases, so clearing a value is
                                        // also saved.
                                        updateCustomAttrs();
                                    }
                                }).
                                setNegativeButton(R.string.fragment_account_dialog_cancel, null).create();
                        // The inflated layout's hint is cleared, because the title already names
                        // the attribute.
                        inputEdit.setHint("");
                        inputDialog.show();
                    } else {
                        // On reuse only the title and the text are refreshed; the confirm listener
                        // reads pendingAttrIndex, which was set just above.
                        inputDialog.setTitle(customAttrs.get(pendingAttrIndex).getName());
                        inputEdit.setText(customAttrValues.get(pendingAttrIndex).size() > 0 ? customAttrValues.get(pendingAttrIndex).get(0) : "");
                        inputDialog.show();
                    }
                }
            }
        };
        // Rebuilt from scratch, so calling this method again starts with empty value lists.
        customAttrValues = new ArrayList<>();
        customAttrViews = new ArrayList<>();
        if (customAttrs != null && customAttrs.size() > 0) {
            // The container exists in the layout but is only looked up and shown when there are
            // attributes.
            requireInfoArea = (LinearLayout) findViewById(R.id.require_info_area);
            requireInfoArea.setVisibility(View.VISIBLE);
            // Walking backwards and inserting at index 0 keeps the list order equal to
            // customAttrs; with 3 attributes, index 2 is added first and ends up at position 2.
            for (int i = customAttrs.size() - 1; i >= 0; i--) {
                String value = "";
                ArrayList<String> values = new ArrayList<>();
                // Inserted at 0 so the value list lines up with its row and its definition.
                customAttrValues.add(0, values);
                // Each attribute gets a newly inflated row with its name label and either a text
                // or an image value view.
                View view = LayoutInflater.from(this).inflate(R.layout.maccount_item_custom_attr_userinfo, null, false);
                requireInfoArea.addView(view, 0);
                ((TextView) view.findViewById(R.id.item_custom_attr_name)).setText(customAttrs.get(i).getName());
                View lastView = view.findViewById(R.id.item_custom_attr_value);
                try {
                    // Stored values are looked up by attribute id; a missing id or a null
                    // customAttrJson throws, is caught, and leaves the row with no values.
                    JSONArray data = customAttrJson.getJSONArray(customAttrs.get(i).getId());
                    for (int j = 0; j < data.length(); j++) {
                        values.add(data.getString(j));
                        // Joined with commas, for example ["A","B"] gives "A,B".
                        if (TextUtils.isEmpty(value)) {
                            value = value.concat(values.get(j));
                        } else {
                            value = value.concat(",").concat(values.get(j));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type 4 swaps the text view for the image view; that ImageView becomes the
                // customAttrViews entry, which uploadIcon casts back.
                if (customAttrs.get(i).getType() == 4) {
                    lastView.setVisibility(View.GONE);
                    lastView = view.findViewById(R.id.item_custom_attr_pic);
                    lastView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(value)) {
                        ImageView imageView = (ImageView) lastView;
                        // Loads a 32×32 version of the joined value, with a document icon while
                        // loading and on error, which covers values that are not images.
                        ImageLoader2.with(this).load(ImageUrlUtils.getSizedUrl(this, value, 32, 32)).placeholder(R.drawable.ic_document).crop(true).error(R.drawable.ic_document).
                                into(imageView);
                    }
                } else {
                    // All other types store this TextView, which the choice and input dialogs cast
                    // back when they update the row.
                    TextView textView = ((TextView) lastView);
                    if (!TextUtils.isEmpty(value)) {
                        textView.setText(value);
                    } else {
                        // Empty rows show a placeholder built from the attribute name: type 3 uses
                        // the input-style string, the other types use the generic one.
                        if (customAttrs.get(i).getType() == 3) {
                            textView.setText(String.format(getString(R.string.activity_register_custom_attr_input), customAttrs.get(i).getName()));
                        } else {
                            textView.setText(String.format(getString(R.string.activity_register_custom_attr), customAttrs.get(i).getName()));
                        }
                    }
                }

                customAttrViews.add(0, lastView);
                // Every row shares the single listener, which finds the row's position from its
                // child index.
                view.setOnClickListener(onClickListener);
            }
        }
    }

    private void showUserInfo(){
        // Empty values leave the layout's default image in place.
        if(!TextUtils.isEmpty(user.getIcon())) {
            ImageLoader2.getInstance().load(ImageUrlUtils.getSizedUrl(this, user.getIcon(),60,60)).
                    placeholder(R.drawable.def_portrait).error(R.drawable.def_portrait).into(picImage);
        }
        if(!TextUtils.isEmpty(user.getBackground())) {
            ImageLoader2.getInstance().load(ImageUrlUtils.getSizedUrl(this, user.getBackground(),60,60)).
                    placeholder(R.drawable.def_portrait).error(R.drawable.def_portrait).into(bgImage);
        }

        nameText.setText(user.getNickname());
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureText.setText(user.getSignature());
        }
        // Without a level name both level views are hidden and the discount line is skipped.
        if (TextUtils.isEmpty(user.getLevelName())) {
            levelInfoText.setVisibility(View.GONE);
            levelNameArea.setVisibility(View.GONE);
        } else {
            levelNameArea.setVisibility(View.VISIBLE);
            try {
                // Both cached values are cast straight to long; a missing or non-Long value
                // throws, and the catch shows the plain level name instead.
                long levelStartAt = (long) UserManager.getInstance().getValue(this, "levelStartAt");
                long levelExpiredAt = (long) UserManager.getInstance().getValue(this, "level", "expireTime");
                if (levelStartAt > 0 && levelExpiredAt > 0) {
                    String endTimeStr;
                    // The expiry is the start plus expireTime, so expireTime is treated as a
                    // duration in milliseconds; for example 1,600,000,000,000 plus 2,592,000,000
                    // gives 1,602,592,000,000.
                    Date endTime = new Date(levelStartAt + levelExpiredAt);
                    SimpleDateFormat endTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
                    endTimeStr = endTimeFormat.format(endTime);
                    // The date is added after the level name, in the form name(date + expiry
                    // suffix).
                    levelNameText.setText(user.getLevelName().concat("(").concat(endTimeStr).concat(getString(R.string.account_info_level_expire_time)).concat(")"));
                } else {
                    levelNameText.setText(user.getLevelName());
                }
            } catch (Exception e) {
                levelNameText.setText(user.getLevelName());
            }
            // Only a discount from 1 to 99 is shown, as (100 − discount) / 10; for example 85
            // gives 1.5, while 0 or 100 hides the line.
            if (user.getDiscount() > 0 && user.getDiscount() < 100) {
                levelInfoText.setVisibility(View.VISIBLE);
                levelInfoText.setText(StringFormatUtil.format(this,R.string.activity_user_info_level_info, ((float)(100 - user.getDiscount()) / 10)));
            } else {
                levelInfoText.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(user.getRealname())){
            realNameText.setText(user.getRealname());
        }
        // Sex codes are 0, 1 and 2; any other code shows an empty label.
        String genderStr = "";
        if(user.getSex() == 0){
            genderStr = getString(R.string.text_gander_secret);
        }else if(user.getSex() == 1){
            genderStr = getString(R.string.text_gander_man);
        }else if(user.getSex() == 2){
            genderStr = getString(R.string.text_gander_woman);
        }
        sexText.setText(genderStr);
        if(!TextUtils.isEmpty(user.getZoneAddress())){
            zoneText.setText(user.getZoneAddress());
        }
        if(!TextUtils.isEmpty(user.getIdentity())){
            identityText.setText(user.getIdentity());
        }
        // The birthday row is made clickable only while no birthday is stored, so a birthday that
        // is already set cannot be changed here.
        if(!TextUtils.isEmpty(user.getBirthday())){
            birthdayText.setText(user.getBirthday());
        }else{
            findViewById(R.id.account_birthday).setOnClickListener(this);
        }
    }

    private void showNicknameDialog(){
        // The dialog is built once; the confirm listener keeps the EditText it was created with.
        if(nameDialog == null){
            View view = LayoutInflater.from(this).inflate(R.layout.maccount_dialog_input_name, null, false);
            final EditText inputName = (EditText)view.findViewById(R.id.dialog_input_name);
            // The nickname is cut to 30 characters as the user types.
            inputName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            nameDialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.fragment_account_dialog_name_title).
                    setPositiveButton(R.string.fragment_account_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress bar is shown here, but updateUser hides it on both
                            // success and error.
                            progressBar.setVisibility(View.VISIBLE);
                            user.setNickname(inputName.getText().toString());
                            // The input is cleared so the reused dialog opens empty next time.
                            inputName.setText("");
                            updateUser();
                        }
                    }).setNegativeButton(R.string.fragment_account_dialog_cancel, null).create();
        }
        nameDialog.show();
    }

    private void updateUser(){
        // Sends the whole working copy together with introducerId; 0 means no new referrer.
        ToastUtils2.log("start updateUser");
        AccountApiClient.getInstance().updateUser(user, introducerId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // Each edited field is copied into the cached JSON, so a later re-read of the
                    // cache (onResume, reloadUser) sees the saved values.
                    JSONObject object = UserManager.getInstance().getUserJson(UserInfoActivity.this);
                    object.put("nickName", user.getNickname());
                    object.put("icon", user.getIcon());
                    object.put("background", user.getBackground());
                    object.put("signature", user.getSignature());
                    object.put("realname", user.getRealname());
                    object.put("sex", user.getSex());
                    object.put("zoneCode", user.getZoneCode());
                    object.put("zoneAddress", user.getZoneAddress());
                    object.put("identity", user.getIdentity());
                    object.put("birthday", user.getBirthday());
                    // The referrer name is cached only after a lookup in this session set it.
                    if (!TextUtils.isEmpty(introducerName)) {
                        object.put("introducerName", introducerName);
                    }
                    UserManager.getInstance().saveUser(UserInfoActivity.this, object);
                } catch (Exception e) {
                    // A failed cache write is only logged; the finally block still refreshes the
                    // views from `user`.
                    e.printStackTrace();
                } finally {
                    nameText.setText(user.getNickname());
                    if (!TextUtils.isEmpty(user.getIcon())) {
                        ImageLoader2.with(UserInfoActivity.this).load(ImageUrlUtils.getSizedUrl(UserInfoActivity.this, user.getIcon(), 32, 32)).placeholder(R.drawable.def_portrait)
                                .crop(true).error(R.drawable.def_portrait).into(picImage);
                    }
                    if (!TextUtils.isEmpty(user.getBackground())) {
                        ImageLoader2.with(UserInfoActivity.this).load(ImageUrlUtils.getSizedUrl(UserInfoActivity.this, user.getBackground(), 32, 32)).placeholder(R.drawable.def_portrait)
                                .crop(true).error(R.drawable.def_portrait).into(bgImage);
                    }
                    // An empty signature shows a fallback string instead of leaving the old text.
                    signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? getString(R.string.maccount_activity_reserve_order_detail_no_remark) : user.getSignature());
                    // referrerText is bound only when the introducer feature flag is 1; a
                    // non-empty name here comes from a successful lookup.
                    if (!TextUtils.isEmpty(introducerName)) {
                        referrerText.setText(introducerName);
                    }
                    if (!TextUtils.isEmpty(user.getRealname())) {
                        realNameText.setText(user.getRealname());
                    }
                    String genderStr = "";
                    if(user.getSex()== 0){
                        genderStr = getString(R.string.text_gander_secret);
                    }else if(user.getSex() == 1){
                        genderStr = getString(R.string.text_gander_man);
                    }else if(user.getSex() == 2){
                        genderStr = getString(R.string.text_gander_woman);
                    }
                    sexText.setText(genderStr);
                    if(!TextUtils.isEmpty(user.getZoneAddress())){
                        zoneText.setText(user.getZoneAddress());
                    }
                    if(!TextUtils.isEmpty(user.getIdentity())){
                        identityText.setText(user.getIdentity());
                    }
                    // Once a birthday is saved the row is disabled, which together with
                    // showUserInfo keeps the birthday set only once.
                    if(!TextUtils.isEmpty(user.getBirthday())){
                        birthdayText.setText(user.getBirthday());
                        findViewById(R.id.account_birthday).setEnabled(false);
                    }
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_success);
                    // The referrer is reset so later profile updates do not send it again.
                    introducerName = "";
                    introducerId = 0;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error message containing the text 930 gets the nickname-specific toast;
                // every other failure gets the generic one.
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(930))) {
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.maccount_user_info_update_nickname_error);
                } else {
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_failed);
                }
                // The cached user is restored, which throws away the failed edit; the labels keep
                // whatever they showed before.
                user = User.jsonToUser(UserManager.getInstance().getUserJson(UserInfoActivity.this));
                progressBar.setVisibility(View.GONE);
                // Reloads once more and closes the screen if the cache no longer yields a user.
                reloadUser();
            }
        });
    }

    private void updateCustomAttrs() {
        // Shown here and hidden in every exit path below, including the JSON failure.
        progressBar.setVisibility(View.VISIBLE);
        // Built from the in-memory lists, for example {"<id>":["B","B1"]}; attributes with no
        // values are left out.
        final JSONObject attrJson = new JSONObject();
        try {
            // Relies on customAttrValues being parallel to customAttrs, as buildCustomAttrViews
            // sets it up.
            for (int i = 0; i < customAttrs.size(); i++) {
                JSONArray valuesJsonArray = new JSONArray();
                for (int j = 0; j < customAttrValues.get(i).size(); j++) {
                    valuesJsonArray.put(customAttrValues.get(i).get(j));
                }
                if (valuesJsonArray.length() > 0) {
                    attrJson.put(customAttrs.get(i).getId(), valuesJsonArray);
                }
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Sent with the user's id, replacing every attribute's values at once.
        AccountApiClient.getInstance().updateUserCustomAttr(user.getId(), attrJson, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // The cached "customAttr" is replaced with the object just sent; customAttrJson is
                // not refreshed.
                UserManager.getInstance().saveValue(UserInfoActivity.this, "customAttr", attrJson);
                ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_success);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the in-memory values and the row text keep the edit; only a toast is
                // shown.
                ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_failed);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestPhotoPermission() {
        // All three permissions are requested together; the single Boolean emitted is true only
        // when all of them were granted.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // Granted opens the photo dialog; a denial sends the user to this app's system
                // settings page instead.
                if (result) {
                    showPhotoDialog();
                } else {
                    Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    startActivity(appSettingsIntent);
                }
            }
        });
    }

    private void showPhotoDialog() {
        // Non-null only on the call that builds the dialog; the buttons are then found in the
        // inflated view, and on later calls through the dialog.
        View view = null;
        if (photoDialog == null) {
            view = LayoutInflater.from(this).inflate(R.layout.maccount_dialog_upload_photo, null, false);
            view.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URI is created with 1, the request code handled in onActivityResult case
                    // 1, which uploads the file at photoUri's path.
                    photoUri = PhotoUtils.createCameraUri(UserInfoActivity.this, 1);
                    photoDialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Custom attributes accept any file type through a GET_CONTENT picker (request
                    // 4); the avatar and background use the single-image selector without a camera
                    // entry (request 2).
                    if (picTarget == -1) {
                        //自定义属性
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 4);

                        photoDialog.dismiss();
                    } else {
                        ImageSelector.create(UserInfoActivity.this)
                                .showCamera(false) // 是否显示拍摄图片
                                .single() // 单选模式
                                .start(UserInfoActivity.this, 2);
                        photoDialog.dismiss();
                    }
                }
            });
            photoDialog = new AlertDialog.Builder(this).setView(view).create();
        }

        // The title depends on picTarget: avatar, background, or custom attribute for any other
        // value.
        int titleRes;
        if (picTarget == 0) {
            titleRes = R.string.fragment_account_dialog_upload_title;
        } else if (picTarget == 1) {
            titleRes = R.string.activity_require_info_dialog_upload_bg_title;
        } else {
            titleRes = R.string.activity_require_info_dialog_upload_title;
        }

        // These buttons are reset to visible on every call, undoing any hiding from a previous
        // read-only attribute.
        View showBtn;
        View chooseBtn;
        View takePicBtn;
        if (view == null) {
            showBtn = photoDialog.findViewById(R.id.dialog_show_pic);
            chooseBtn = photoDialog.findViewById(R.id.dialog_pick_pic);
            chooseBtn.setVisibility(View.VISIBLE);
            takePicBtn = photoDialog.findViewById(R.id.dialog_take_pic);
            takePicBtn.setVisibility(View.VISIBLE);
        } else {
            showBtn = view.findViewById(R.id.dialog_show_pic);
            chooseBtn = view.findViewById(R.id.dialog_pick_pic);
            chooseBtn.setVisibility(View.VISIBLE);
            takePicBtn = view.findViewById(R.id.dialog_take_pic);
            takePicBtn.setVisibility(View.VISIBLE);
        }

        // The view button appears only when there is something to show: a current avatar, a
        // current background, or a stored value for the selected attribute.
        if ((picTarget == 0 && !TextUtils.isEmpty(user.getIcon())) || (picTarget == 1 && !TextUtils.isEmpty(user.getBackground()))
                || (picTarget == -1 && customAttrValues.get(selectedAttrIndex).size() > 0)) {
            showBtn.setVisibility(View.VISIBLE);
            final ArrayList<String> pics = new ArrayList<>();
            if (picTarget == 0) {
                pics.add(user.getIcon());
            } else if (picTarget == 1) {
                pics.add(user.getBackground());
            } else {
                // All stored values are passed to the viewer, but only the first value's extension
                // is checked; for example "file.docx" hides the button.
                pics.addAll(customAttrValues.get(selectedAttrIndex));
                if (!ImageCompressor.isImageFormat(pics.get(0).contains(".") ?
                        pics.get(0).substring(pics.get(0).lastIndexOf(".") + 1) : "")) {
                    showBtn.setVisibility(View.GONE);
                }
            }
            // The listener is re-bound on each call, so the viewer opens this call's pics list.
            showBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, ImageSlideViewerActivity.class);
                    intent.putExtra("pics", pics);
                    startActivity(intent);
                    photoDialog.dismiss();
                }
            });
            // For a read-only custom attribute only viewing is left; the pick and take buttons are
            // hidden until the next call makes them visible again.
            if ((picTarget != 0 && picTarget != 1) && !customAttrs.get(selectedAttrIndex).isModifiable()) {
                chooseBtn.setVisibility(View.GONE);
                takePicBtn.setVisibility(View.GONE);
            }
        } else {
            // With nothing to show, only the pick and take buttons remain.
            showBtn.setVisibility(View.GONE);
        }

        photoDialog.setTitle(titleRes);
        photoDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The camera result is read from photoUri, the URI passed to the camera; its path
                // is used as a local file path.
                if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                    progressBar.setVisibility(View.VISIBLE);
                    dispatchUpload(new File(photoUri.getPath()));
                }
                break;
            case 2:
                // The selector returns its paths under "select_result"; only the first path is
                // used, because it was opened in single mode.
                ArrayList<String> pics = data.getStringArrayListExtra("select_result");
                progressBar.setVisibility(View.VISIBLE);
                // dispatchUpload picks the background or avatar upload from picTarget, which is
                // still 0 or 1 here.
                dispatchUpload(new File(pics.get(0)));
                break;
            case 3:
                if (data != null) {
                    // A missing data intent or extra leaves the signature unchanged because the
                    // whole block is skipped; a null extra would be saved as null.
                    user.setSignature(data.getStringExtra("INTENT_KEY_SIGNATURE"));
                    updateUser();
                }
                break;
            case 4:
                //自定义属性选择文件
                try {
                    // Turns the content URI into a file path; any failure is only logged, before
                    // the progress bar is shown.
                    String filePath = StreamUtils.getFilePath(this, data.getData());
                    File file = new File(filePath);
                    progressBar.setVisibility(View.VISIBLE);
                    // picTarget is -1 here, so uploadIcon stores the result in the selected custom
                    // attribute.
                    dispatchUpload(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                if (data != null) {
                    String name = data.getStringExtra("INTENT_KEY_CONTENT");
                    // An empty name is rejected with a toast, and nothing is sent.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty),
                                getString(R.string.activity_reserve_username)));
                        return;
                    }
                    user.setRealname(name);
                    updateUser();
                }
                break;
            case 6:
                if(data != null){
                    // A null result is treated as "", which matches none of the options, so the
                    // method returns without updating.
                    String sex = data.getStringExtra("INTENT_KEY_CONTENT");
                    if(sex == null){
                        sex = "";
                    }
                    if(sex.equals(getString(R.string.text_gander_secret))){
                        user.setSex(0);
                    }else if(sex.equals(getString(R.string.text_gander_man))){
                        user.setSex(1);
                    }else if(sex.equals(getString(R.string.text_gander_woman))){
                        user.setSex(2);
                    }else{
                        // Only the three exact option strings change the sex code; any other text
                        // leaves the profile as it is.
                        return;
                    }
                    updateUser();
                }
                break;
            case 7:
                if (data != null) {
                    String idNum = data.getStringExtra("INTENT_KEY_CONTENT");
                    if (TextUtils.isEmpty(idNum)) {
                        ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty),
                                getString(R.string.text_identity_number)));
                        return;
                    }
                    // Non-empty input must also pass IdentityUtils.isValid before it is saved.
                    if (!IdentityUtils.isValid(idNum)) {
                        ToastUtils2.showToast(this, getResources().getString(R.string.text_edit_identity_error));
                        return;
                    }
                    user.setIdentity(idNum);
                    updateUser();
                }
                break;
        }
    }

    private void dispatchUpload(File newFile) {
        // Only 1 goes to the background upload; 0 (avatar) and -1 (custom attribute) both go to
        // uploadIcon.
        if (picTarget == 1) {
            uploadBackground(newFile);
        } else {
            uploadIcon(newFile);
        }
    }

    private void uploadIcon(File newFile) {
        // A null or missing file hides the progress bar and stops; for example an unresolved
        // camera path ends here.
        if (newFile == null || !newFile.exists()) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadFile(newFile, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The response body is read as JSON with a "url" string; a read or parse error
                    // shows the upload-failed toast.
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String url = jsonObject.getString("url");
                    // Still -1 means the file belongs to the custom attribute row at
                    // selectedAttrIndex.
                    if (picTarget == -1) {
                        //自定义属性
                        ImageLoader2.with(UserInfoActivity.this).load(ImageUrlUtils.getSizedUrl(UserInfoActivity.this, url, 32, 32)).placeholder(R.drawable.def_item)
                                .error(R.drawable.ic_document).crop(true).into(((ImageView) customAttrViews.get(selectedAttrIndex)));
                        // The relative path of the URL is stored as the attribute's only value and
                        // then sent with all the other attributes.
                        customAttrValues.get(selectedAttrIndex).clear();
                        customAttrValues.get(selectedAttrIndex).add(ImageUrlUtils.getRelativePath(url));
                        updateCustomAttrs();
                    } else {
                        // The avatar keeps the relative path, and updateUser saves it and reloads
                        // the image.
                        user.setIcon(ImageUrlUtils.getRelativePath(url));
                        updateUser();
                    }
                } catch (Exception e) {
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.activity_require_info_toast_upload_fail);
                }
                // Hidden here for both outcomes; the request started by updateUser or
                // updateCustomAttrs may still be running.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // A failed upload leaves the working copy unchanged, so nothing needs to be
                // reloaded.
                ToastUtils2.showToast(UserInfoActivity.this, R.string.activity_require_info_toast_upload_fail);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void uploadBackground(File file) {
        // Same early exit as uploadIcon for a missing file.
        if (file == null || !file.exists()) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadBackground(file, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String url = jsonObject.getString("url");
                    // The background is stored as a relative path and saved through updateUser,
                    // which also refreshes bgImage.
                    user.setBackground(ImageUrlUtils.getRelativePath(url));
                    updateUser();
                } catch (Exception e) {
                    // On a parse failure the bar is hidden here, because updateUser was not
                    // reached.
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_failed);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(UserInfoActivity.this, R.string.fragment_account_update_failed);
                progressBar.setVisibility(View.GONE);
                // Discards any unsent edits by reloading the working copy from the cache.
                reloadUser();
            }
        });
    }

    /**
     * Restores `user` from the cache; if the cache yields no user the screen is closed, because
     * every handler here reads `user`.
     */
    private void reloadUser() {
        user = User.jsonToUser(UserManager.getInstance().getUserJson(this));
        if (user == null) {
            finish();
        }
    }

}
