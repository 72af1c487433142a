/*
 * Shows a form for applying to be a community admin, or the state of an application already on
 * record, and submits new or repeated applications. onCreate binds the views and wires the
 * listeners, then starts two requests: one for the user's existing application and one for the
 * agreement text. The application result decides what is shown: a read-only form with a status
 * area, a form unlocked only after permissions are granted, or a notice that no application is
 * needed. The confirm button either unlocks a rejected application for editing or runs validation.
 * Validation then uploads the pictures and posts the built applyJson. The listeners and callbacks
 * share state through the fields, chiefly applyInfo, zoneCode, agreed and applyJson.
 */
package com.ixdelin.mobile.module.account.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CommuintyAdminApply;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.utils.ClickUtils;
import com.ixdelin.mobile.module.common.utils.ConfigUtils;
import com.ixdelin.mobile.module.common.utils.DialogUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several callbacks here run after asynchronous work. They all read and write the same fields, so
 * the UI state depends on which request finished last.
 */
public class CommunityAdminApplyActivity extends AccountBaseActivity {
    private NestedScrollView contentScrollView;
    private EditText memberNameEdit;
    private EditText memberAgeEdit;
    private EditText communityNameEdit;
    private TextView communityAreaText;
    private EditText communityAddressEdit;
    private EditText personInfoEdit;
    private PicRecyclerView picRecyclerView;
    private TextView confirmButton;
    private ImageView agreeTagImage;
    private TextView agreementText;
    /**
     * Built fresh on each validateAndSubmit call, extended with picture URLs when the upload
     * finishes, and then read by submitApply. It is a field because the upload callback completes
     * later, outside the method that created it.
     */
    private JSONObject applyJson;
    private Toolbar toolbar;
    private View successView;
    private View stateView;
    private TextView stateInfoText;
    private TextView failedReasonText;
    private TextView waitInfoText;
    private List<String> picPaths;
    private String agreementContent;
    /**
     * Holds the last application returned by the server, which may be null. It is set back to null
     * by resetToEditable. The confirm button checks it for status 2 to decide between unlocking
     * the form and submitting it.
     */
    private CommuintyAdminApply applyInfo;
    /**
     * Only set from the map chooser result. Its building, zone address, street and zone code are
     * copied into the form there.
     */
    private Address selectedAddress;
    /**
     * Starts true, so submission passes the agreement check unless the user taps the tag to turn
     * it off.
     */
    private boolean agreed = true;
    /**
     * Set to true after a map chooser result and to false after a pick from the zone dialog.
     */
    private boolean addressPicked;
    /**
     * Zero means no zone has been chosen or loaded. A non-zero value preselects the zone dialog
     * and is always sent as applyZoneCode.
     */
    private int zoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_community_admin_apply);
        // All views are looked up and bound here before any request starts, because the request
        // callbacks touch them.
        initViews();
    }

    private void initViews() {
        setupToolbar();
        bindViews();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_community_admin_apply_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        memberNameEdit = (EditText) findViewById(R.id.apply_name);
        memberAgeEdit = (EditText) findViewById(R.id.apply_age);
        communityNameEdit = (EditText) findViewById(R.id.apply_community_name);
        communityAddressEdit = (EditText) findViewById(R.id.apply_community_address);
        personInfoEdit = (EditText) findViewById(R.id.apply_person_info);
        communityAreaText = (TextView) findViewById(R.id.apply_community_area);
        picRecyclerView = (PicRecyclerView) findViewById(R.id.apply_recycler_view);
        // Allows at most eight pictures. resetToEditable applies the same limit again.
        picRecyclerView.setMaxSize(8);
        picRecyclerView.setSupportFile(true);
        agreeTagImage = (ImageView) findViewById(R.id.apply_agree_tag);
        confirmButton = (TextView) findViewById(R.id.apply_confirm);
        contentScrollView = (NestedScrollView) findViewById(R.id.apply_area);

        successView = findViewById(R.id.apply_success);
        stateView = findViewById(R.id.apply_state);
        stateInfoText = (TextView) findViewById(R.id.apply_state_info);
        failedReasonText = (TextView) findViewById(R.id.apply_failed_reason);
        waitInfoText = (TextView) findViewById(R.id.apply_wait_info);
        agreementText = (TextView) findViewById(R.id.agreement_text);

        // initLayout is called after the size and file options are set, so the layout is built
        // with them.
        picRecyclerView.initLayout();
        communityAreaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config picks one of two pickers: the map chooser activity, whose result
                // comes back in onActivityResult, or the inline zone dialog handled in this
                // listener.
                if (ConfigUtils.isMapAddressEnabled(CommunityAdminApplyActivity.this)) {
                    Intent intent = new Intent(CommunityAdminApplyActivity.this, ChooseAddressActivity.class);
                    // Request code 3 must match the check in onActivityResult. Otherwise the
                    // chosen address is ignored.
                    CommunityAdminApplyActivity.this.startActivityForResult(intent, 3);
                } else {
                    // Returns early without opening a dialog whenever ClickUtils.isBlocked reports
                    // true.
                    if (ClickUtils.isBlocked(CommunityAdminApplyActivity.this)) {
                        return;
                    }
                    AddressPickerDialog addressPickerDialog = new AddressPickerDialog(CommunityAdminApplyActivity.this);
                    addressPickerDialog.setOnAddressSelectListener(new AddressSelectListener() {
                        @Override
                        public void onAddressSelected(int zoneCode, String zoneName) {
                            CommunityAdminApplyActivity.this.zoneCode = zoneCode;
                            communityAreaText.setText(zoneName);
                            addressPicked = false;
                            addressPickerDialog.dismiss();
                        }
                    });
                    // A zoneCode of zero is skipped, so the dialog opens with no preselected zone
                    // on the first pick.
                    if (zoneCode != 0) {
                        addressPickerDialog.setSelectedZone(String.valueOf(zoneCode));
                    }
                    addressPickerDialog.show();
                }
            }
        });

        agreeTagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips agreed and swaps the icon. mutate() gives this drawable its own state, so
                // the tint does not spread to other users of the same resource.
                if (agreed)
                {
                    agreeTagImage.setImageResource(R.mipmap.ic_pay_normal);
                    agreed = false;
                }
                else
                {
                    agreeTagImage.setImageResource(R.mipmap.ic_pay_selected);
                    agreeTagImage.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                    agreed = true;
                }
            }
        });

        picPaths = new ArrayList<>();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a loaded application with status 2 turns the button into an unlock action.
                // In every other case, including after a reset, the button validates and submits.
                if (applyInfo != null && applyInfo.getApplyStatus() == 2) {
                    resetToEditable();
                } else {
                    validateAndSubmit();
                }
            }
        });
        // The two requests run independently. The agreement text can arrive before or after the
        // application state.
        loadApplyInfo();
        loadAgreement();
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // The form becomes visible only if all three permissions are granted. If any is refused,
        // the app settings page opens and the form stays hidden.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // RxPermissions.request emits one combined Boolean, which is true only when every
                // requested permission was granted.
                if (aBoolean) {
                    contentScrollView.setVisibility(View.VISIBLE);
                } else {
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    private void submitApply() {
        // The dialog cannot be dismissed by touching outside it. It stays up until a callback
        // answers.
        final Dialog progressDialog = DialogUtils.createProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        AccountApiClient.getInstance().applyCommunityAdmin(applyJson, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                progressDialog.dismiss();
                // On success the form is swapped for the success view. Tapping stateView reloads
                // the application, so the screen then shows the new record in read-only form.
                successView.setVisibility(View.VISIBLE);
                toolbar.setTitle(R.string.maccount_community_admin_apply_success_title);
                contentScrollView.setVisibility(View.GONE);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadApplyInfo();
                        toolbar.setTitle(R.string.maccount_community_admin_apply_title);
                        successView.setVisibility(View.GONE);
                        contentScrollView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // On failure the form stays as it was. The next confirm click rebuilds applyJson
                // from the fields.
                ToastUtils.showError(CommunityAdminApplyActivity.this, e);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 3 is handled. That answer must carry a
        // Serializable extra named "address".
        if (resultCode == RESULT_OK && requestCode == 3) {
            selectedAddress = (Address) data.getSerializableExtra("address");
            if (selectedAddress != null) {
                // The map pick fills three fields at once: the building goes into the community
                // name, the zone address into the area, and the street into the address.
                communityNameEdit.setText(selectedAddress.getBuilding());
                communityAreaText.setText(selectedAddress.getZoneAddress());
                communityAddressEdit.setText(selectedAddress.getStreet());
                zoneCode = selectedAddress.getZoneCode();
                addressPicked = true;
            }
        }
    }

    private void loadAgreement() {
        AccountApiClient.getInstance().getAgreement(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody body) {
                try {
                    // The whole body is read as a string and parsed as JSON. Any failure,
                    // including bad JSON, falls through to the catch, which shows the default
                    // agreement label.
                    final JSONObject jsonObject = new JSONObject(new String(body.bytes()));
                    // The alias is shown wrapped in 《》 only when it is present and non-empty.
                    // Otherwise the label set by the layout is kept.
                    if (jsonObject.has("lawAlias") && !TextUtils.isEmpty(jsonObject.optString("lawAlias"))) {
                        agreementText.setText("《" + jsonObject.optString("lawAlias") + "》");
                    }
                    agreementContent = jsonObject.optString("content");
                    // An empty or missing content falls back to the R.string.empty resource, so
                    // the web view always receives a value.
                    if (TextUtils.isEmpty(agreementContent)) {
                        agreementContent = getString(R.string.empty);
                    }
                    // The click listener is installed only after a successful parse. On an error
                    // path this method sets no listener.
                    agreementText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CommunityAdminApplyActivity.this, WebViewActivity.class);
                            intent.putExtra("intent_key_content", agreementContent);
                            intent.putExtra("intent_key_title", jsonObject.optString("lawAlias"));
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    agreementText.setText(getString(R.string.maccount_community_admin_apply_agree_cms));
                }
            }

            @Override
            public void onError(final Throwable e) {
                agreementText.setText(getString(R.string.maccount_community_admin_apply_agree_cms));
            }
        });
    }

    private void loadApplyInfo() {
        final Dialog progressDialog = DialogUtils.createProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The form stays hidden while loading. The success callback alone decides what becomes
        // visible.
        contentScrollView.setVisibility(View.GONE);
        AccountApiClient.getInstance().getCommunityApplyDetail(new ResponseHandler.ResultCallback<CommuintyAdminApply>() {
            @Override
            public void onSuccess(final CommuintyAdminApply commuintyAdminApply) {
                // The result is stored even when null, which clears any earlier status used by the
                // confirm button.
                applyInfo = commuintyAdminApply;
                successView.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.VISIBLE);
                // A non-empty id means an application exists. The form is filled and locked, and
                // the status branch below picks the area to show.
                if (commuintyAdminApply != null && !TextUtils.isEmpty(commuintyAdminApply.getId())) {
                    memberNameEdit.setEnabled(false);
                    memberAgeEdit.setEnabled(false);
                    communityNameEdit.setEnabled(false);
                    communityAreaText.setEnabled(false);
                    communityAddressEdit.setEnabled(false);
                    personInfoEdit.setEnabled(false);
                    agreeTagImage.setEnabled(false);
                    List<String> list = commuintyAdminApply.getPics();
                    // A non-empty picture list replaces the current pictures in read-only mode.
                    // With no pictures, the view is hidden, and resetToEditable shows it again
                    // later.
                    if (list != null && list.size() > 0) {
                        picRecyclerView.clearPaths();
                        picRecyclerView.addPaths(list);
                        picRecyclerView.setEditable(false);
                        picRecyclerView.initLayout();
                    } else {
                        picRecyclerView.setVisibility(View.GONE);
                    }
                    memberNameEdit.setText(commuintyAdminApply.getMemberName());
                    memberAgeEdit.setText(commuintyAdminApply.getMemberAge());
                    communityNameEdit.setText(commuintyAdminApply.getCommunityName());
                    communityAreaText.setText(commuintyAdminApply.getApplyAddress());
                    communityAddressEdit.setText(commuintyAdminApply.getApplyStreet());
                    personInfoEdit.setText(commuintyAdminApply.getMemberDesc());
                    // The zone is restored from the record, so a resubmission after unlocking
                    // keeps the original zone unless the user picks again.
                    zoneCode = commuintyAdminApply.getApplyZoneCode();
                    // Statuses 0 and 1 both show the wait area with different texts and hide the
                    // button. Status 2 shows the failure area and a re-apply button. Any other
                    // value leaves those areas and the button as they were.
                    if (commuintyAdminApply.getApplyStatus() == 0) {
                        findViewById(R.id.apply_wait).setVisibility(View.VISIBLE);
                        findViewById(R.id.apply_failed).setVisibility(View.GONE);
                        findViewById(R.id.apply_agreement_area).setVisibility(View.GONE);
                        waitInfoText.setText(R.string.text_apply_status_wait);
                        confirmButton.setVisibility(View.GONE);
                    } else if (commuintyAdminApply.getApplyStatus() == 1) {
                        findViewById(R.id.apply_wait).setVisibility(View.VISIBLE);
                        findViewById(R.id.apply_failed).setVisibility(View.GONE);
                        findViewById(R.id.apply_agreement_area).setVisibility(View.GONE);
                        waitInfoText.setText(R.string.text_apply_status_success);
                        confirmButton.setVisibility(View.GONE);
                    } else if (commuintyAdminApply.getApplyStatus() == 2) {
                        findViewById(R.id.apply_wait).setVisibility(View.GONE);
                        findViewById(R.id.apply_failed).setVisibility(View.VISIBLE);
                        findViewById(R.id.apply_agreement_area).setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(commuintyAdminApply.getRemark())) {
                            failedReasonText.setVisibility(View.VISIBLE);
                            // The server remark is inserted into the formatted failure-reason
                            // string. The reason line is hidden when there is no remark.
                            failedReasonText.setText(String.format(getString(R.string.maccount_community_admin_apply_apply_failed_reason), commuintyAdminApply.getRemark()));
                        } else {
                            failedReasonText.setVisibility(View.GONE);
                        }
                        confirmButton.setText(R.string.text_re_apply);
                    }
                } else {
                    // With no application on record, the member info flag decides between the
                    // application form and a notice.
                    JSONObject memberObject = UserManager.getInstance().getMemberInfo(CommunityAdminApplyActivity.this);
                    // optBoolean returns false when the key is missing, so such users take the
                    // form path.
                    boolean isCommunityLeader = memberObject.optBoolean("communityLeaderFlag");
                    if (!isCommunityLeader) {
                        contentScrollView.setVisibility(View.GONE);
                        // The form stays hidden here. requestPermissions shows it only when the
                        // permissions are granted.
                        requestPermissions();
                    } else {
                        successView.setVisibility(View.VISIBLE);
                        contentScrollView.setVisibility(View.GONE);
                        stateInfoText.setText(R.string.maccount_community_admin_apply_apply_not_need);
                        // stateView is hidden, so this notice offers no tap that calls
                        // loadApplyInfo.
                        stateView.setVisibility(View.GONE);
                    }
                }
                // The dialog is dismissed only after the UI has been updated for whichever case
                // applied.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showError(CommunityAdminApplyActivity.this, e);
                progressDialog.dismiss();
            }
        });
    }

    private void validateAndSubmit() {
        // Every value is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String name = memberNameEdit.getText().toString().trim();
        String age = memberAgeEdit.getText().toString().trim();
        String communityName = communityNameEdit.getText().toString().trim();
        String area = communityAreaText.getText().toString().trim();
        String address = communityAddressEdit.getText().toString().trim();
        String info = personInfoEdit.getText().toString().trim();

        // The checks run in form order. The first failing field shows its own hint as the message,
        // and the method returns without building anything.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(CommunityAdminApplyActivity.this, memberNameEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(age)) {
            ToastUtils.show(CommunityAdminApplyActivity.this, memberAgeEdit.getHint().toString());
            return;
        } else {
            // Ages from 0 to 200 inclusive pass. For example, "35" is accepted, while "201" shows
            // the not-allowed message and stops.
            int ageInt = Integer.parseInt(age);
            if ((ageInt > 200) || (ageInt < 0)) {
                ToastUtils.show(CommunityAdminApplyActivity.this, getString(R.string.text_age_not_allow));
                return;
            }
        }
        if (TextUtils.isEmpty(communityName)) {
            ToastUtils.show(CommunityAdminApplyActivity.this, communityNameEdit.getHint().toString());
            return;
        }
        // The area is a TextView filled only by a picker or a loaded record, so an empty value
        // means no area was chosen.
        if (TextUtils.isEmpty(area)) {
            ToastUtils.show(CommunityAdminApplyActivity.this, communityAreaText.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(CommunityAdminApplyActivity.this, communityAddressEdit.getHint().toString());
            return;
        }
        // Agreement is checked last, after all field checks pass.
        if(!agreed)
        {
            ToastUtils.show(CommunityAdminApplyActivity.this, R.string.maccount_community_admin_apply_need_agree_agreement);
            return;
        }
        // A new object on each attempt keeps stale fields or pictures from a failed attempt out of
        // the request. The personal info field is not validated and may be sent empty.
        applyJson = new JSONObject();
        try {
            applyJson.put("memberName", name);
            applyJson.put("memberAge", age);
            applyJson.put("applyAddress", area);
            applyJson.put("applyStreet", address);
            applyJson.put("communityName", communityName);
            applyJson.put("memberDesc", info);
            applyJson.put("applyZoneCode", zoneCode);

        } catch (Exception e) {

        }
        // Submission waits for the upload. submitApply runs only from onUploadDone, after
        // applyJson has been fully built.
        picRecyclerView.uploadPics(new PicRecyclerView.UploadCallback() {
            @Override
            public void onUploadDone(List<String> strings) {
                // The pics key is added only when at least one uploaded URL comes back. With no
                // pictures, the request has no pics field at all.
                if (strings.size() > 0) {
                    JSONArray pics = new JSONArray();
                    for (String string : strings) {
                        pics.put(string);
                    }

                    try {
                        applyJson.put("pics", pics);
                    } catch (Exception e) {

                    }
                }
                submitApply();
            }

            @Override
            public void onUploadStart() {
                ToastUtils.show(CommunityAdminApplyActivity.this, R.string.mfeed_activity_upload_fail);
            }
        });
    }

    /**
     * Unlocks a rejected application for editing. The values and pictures loaded from the server
     * stay in place, so the user edits the previous entry.
     */
    private void resetToEditable() {
        memberNameEdit.setEnabled(true);
        memberAgeEdit.setEnabled(true);
        communityNameEdit.setEnabled(true);
        communityAreaText.setEnabled(true);
        communityAddressEdit.setEnabled(true);
        personInfoEdit.setEnabled(true);
        agreeTagImage.setEnabled(true);

        // The picture view may have been hidden when the record had no pictures, so it is shown
        // again and rebuilt as editable with the eight-picture limit.
        picRecyclerView.setVisibility(View.VISIBLE);
        picRecyclerView.setEditable(true);
        picRecyclerView.setMaxSize(8);
        picRecyclerView.initLayout();

        confirmButton.setText(R.string.maccount_community_admin_apply_btn);

        // Hides both status areas and shows the agreement area, which restores the layout of a new
        // application.
        findViewById(R.id.apply_wait).setVisibility(View.GONE);
        findViewById(R.id.apply_failed).setVisibility(View.GONE);
        findViewById(R.id.apply_agreement_area).setVisibility(View.VISIBLE);

        // Clearing applyInfo makes the next confirm click run validateAndSubmit instead of calling
        // this method again.
        applyInfo = null;
    }
}
