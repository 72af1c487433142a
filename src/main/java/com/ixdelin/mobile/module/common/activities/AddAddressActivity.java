/*
 * Lets the user create a new delivery address or edit the one passed in under
 * "intent_address_key", then saves it through CommonRequests and returns the server's copy as the
 * activity result. The area can come from a map chooser screen (request code 10), a zone picker
 * dialog, a sticky location-failure event, or a pasted-text lookup. Each of these sources sets
 * zoneCode, areaText, pickedAddress and addressFromSearch, and saveAddress later reads them to
 * decide the zone and coordinates. Typing in the street field requests map input tips scoped to
 * the current zone, and choosing a tip records its point. Text watchers keep the confirm button
 * enabled only while the required fields are filled.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.TipAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText autoAnalysisEdit;
    /**
     * Hidden until the paste field gains focus and enabled only while that field has text; a click
     * sends the field's text to getAddressByString.
     */
    private TextView autoAnalysisButton;//粘贴黏贴
    private EditText telEdit;
    private EditText zipcodeEdit;//邮编
    private EditText detailAddressEdit;
    private EditText doorNumberEdit;
    private RelativeLayout doorNumberLayout;//门牌号
    private Switch defaultSwitch;
    private Button confirmButton;
    private TextView areaText;
    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;
    private View zipcodeLayout;//邮编
    private RecyclerView tipsRecyclerView;
    private AddressPickerDialog addressPicker;
    ScrollView scrollView;//滑动容器
    View autoAnalysisLayout;//智能粘贴
    //==============位置===================
    private double pickedLatitude;
    /**
     * This field and pickedLatitude hold the point of the last chosen map input tip, or 0 when
     * that tip had no point; saveAddress uses them only as a last fallback when no other source
     * gave a latitude.
     */
    private double pickedLongitude;
    private String userId;
    /**
     * Read once at start; compared with the edited address's id to preset the switch and, on save,
     * to detect whether default status changed.
     */
    private String defaultAddressId;
    private SQLiteDatabase database;
    /**
     * Null or an empty id means add mode; after a successful add this is replaced by the newly
     * saved address so the follow-up steps can read its id.
     */
    private Address address;
    /**
     * Filled by the map chooser or by the pasted-text lookup; its zone, coordinates and zone
     * address are saved only while addressFromSearch is still true.
     */
    private Address pickedAddress;
    private Context context;
    /**
     * 0 means no zone chosen yet: the picker then opens without a preselection and searchTips
     * makes no request.
     */
    private int zoneCode;//地址编码

    /**
     * True after the chooser or paste lookup fills pickedAddress, false after a zone is chosen in
     * a picker dialog, so a later picker choice stops an older pickedAddress from overriding what
     * gets saved.
     */
    private boolean addressFromSearch;//从搜索来的地址

    private AddressDbHelper addressDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_add_address);
        init();//一些初始化
    }

    //一些初始化
    private void init() {
        context = this;
        //数据库相关初始化
        addressDbHelper = AddressDbHelper.getInstance(context);
        database = addressDbHelper.getWritableDatabase();
        // The result intent on save uses the same key, so the caller reads the saved address back
        // under the key it sent.
        address = (Address) getIntent().getSerializableExtra("intent_address_key");
        userId = UserManager.getInstance().getUserId(this);
        defaultAddressId = UserManager.getInstance().getDefaultAddressId(this);

        initToolbar();//toolbar相关控件
        initViews();//view初始化
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only an address with a non-empty id switches to modify mode and loads its zone code;
        // saveAddress uses the same test to choose between add and update.
        if (address == null || TextUtils.isEmpty(address.getId())) {
            toolbar.setTitle(R.string.activity_add_address_add);
        } else {
            toolbar.setTitle(R.string.activity_add_address_modify);
            zoneCode = address.getZoneCode();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //点击地址选择
    View.OnClickListener clickArea = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With map selection on, the area is chosen on a separate screen whose result returns
            // through onActivityResult under request code 10; otherwise a zone picker dialog is
            // shown in place.
            if (GeoUtils.isMapSelectEnabled(AddAddressActivity.this)) {
                Intent intent = new Intent(AddAddressActivity.this, ChooseAddressActivity.class);
                // Starts the chooser from the most recent pick, falling back to the edited
                // address, which may be null.
                intent.putExtra("address", pickedAddress != null ? pickedAddress : address);
                startActivityForResult(intent, 10);
            } else {
                // No dialog is built or shown once the activity is finishing.
                if (ActivityUtil.isFinishing(AddAddressActivity.this)) return;
                // The dialog is built once and reused, so its listener is attached only on first
                // use.
                if (addressPicker == null) {
                    addressPicker = new AddressPickerDialog(AddAddressActivity.this);
                    addressPicker.setSelectListener(new AddressSelectListener() {
                        @Override
                        public void onAddressSelected(int code, String address) {
                            zoneCode = code;
                            areaText.setText(address);
                            updateConfirmButton();
                            // Clears the flag so a pickedAddress from an earlier chooser or paste
                            // lookup no longer overrides zone and coordinates on save.
                            addressFromSearch = false;
                            addressPicker.dismiss();
                        }
                    });
                }
                // Preselects the current zone as a string, e.g. zoneCode 123456 is passed as
                // "123456"; 0 leaves the dialog's own default.
                if (zoneCode != 0) {
                    addressPicker.setZoneCode(String.valueOf(zoneCode));
                }
                addressPicker.show();
            }
        }
    };

    //控件相关初始化
    private void initViews() {
        autoAnalysisLayout = findViewById(R.id.auto_analysis_layout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        nameEdit = (EditText) findViewById(R.id.add_address_name);
        telEdit = (EditText) findViewById(R.id.add_address_tel);
        areaText = (TextView) findViewById(R.id.tv_address_area);
        tipsRecyclerView = (RecyclerView) findViewById(R.id.input_recycler_view);
        zipcodeLayout = findViewById(R.id.zipcode_layout);
        zipcodeEdit = (EditText) findViewById(R.id.add_address_zipcode);
        detailAddressEdit = (EditText) findViewById(R.id.et_detail_address);
        doorNumberEdit = (EditText) findViewById(R.id.et_address_door_number);
        confirmButton = (Button) findViewById(R.id.add_address_confirm);
        // The caller can ask for the alternative confirm label; resetConfirmButton sets the
        // standard label after a failure.
        if (getIntent().getBooleanExtra("INTENT_KEY_SHOW_SAVE_AND_USE", false)) {
            confirmButton.setText(R.string.activity_add_address_save_confirm);
        }
        progressLayout = (RelativeLayout) findViewById(R.id.add_address_progress_rl);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_address_detail);
        doorNumberLayout = (RelativeLayout) findViewById(R.id.rl_door_number);
        // The door number row is shown only together with the map chooser.
        if (GeoUtils.isMapSelectEnabled(AddAddressActivity.this)) {
            doorNumberLayout.setVisibility(View.VISIBLE);
        } else {
            doorNumberLayout.setVisibility(View.GONE);
        }
        defaultSwitch = (Switch) findViewById(R.id.default_switch);
        autoAnalysisEdit = (EditText) findViewById(R.id.address_auto_analysis);
        autoAnalysisButton = (TextView) findViewById(R.id.address_auto_analysis_btn);
        autoAnalysisButton.setVisibility(View.GONE);
        // A resource flag hides the whole default-address row.
        if (getResources().getBoolean(R.bool.current_location_address)) {
            findViewById(R.id.default_layout).setVisibility(View.GONE);
        }
        autoAnalysisEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean has) {
                // Only gaining focus is handled; losing focus leaves the button visible.
                if (has) {
                    autoAnalysisButton.setVisibility(View.VISIBLE);
                    autoAnalysisEdit.setHint(R.string.text_address_auto_analysis_hint_example);
                    //向下滚动
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Half a second after focus, scrolls the container to 100 dp from the
                            // top, converted to pixels for the screen density.
                            scrollView.scrollTo(0, PriceFormatter.dpToPx(AddAddressActivity.this, 100));
                        }
                    }, 500);
                }
            }

        });
        // The zip code row shows only for a non-Chinese language with Amap disabled; Chinese, or
        // any language with Amap enabled, hides it.
        if (!"zh".equals(LocaleUtils.getLanguage(AddAddressActivity.this))) {
            if (GeoUtils.isAmapEnabled(AddAddressActivity.this)) {
                zipcodeLayout.setVisibility(View.GONE);
            } else {
                zipcodeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            zipcodeLayout.setVisibility(View.GONE);
        }
        if (address != null) {
            String name = address.getName();
            // Names longer than 20 characters are cut to their first 20 before display, so saving
            // without editing stores the shortened name.
            if (name != null && name.length() > 20) {
                name = name.substring(0, 20);
            }
            nameEdit.setText(name);
            telEdit.setText(address.getTel());
            detailAddressEdit.setText(address.getOnlyStreet());
            zipcodeEdit.setText(address.getZipcode());
            // Shows the building when present, otherwise the zone address.
            areaText.setText(address.getBuilding() == null ? address.getZoneAddress() : address.getBuilding());
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
            // A passed address without an id never matches the default, so the switch stays off.
            if (address.getId() != null && address.getId().equals(defaultAddressId)) {
                defaultSwitch.setChecked(true);
            }
            if (!TextUtils.isEmpty(address.getStreetNum())) {
                doorNumberEdit.setText(address.getStreetNum());
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
        findViewById(R.id.address_chose).setOnClickListener(clickArea);

        // Watchers are attached after the prefill above, so filling the fields does not start a
        // tips search; updateConfirmButton then sets the initial state by hand.
        bindListeners();
        updateConfirmButton();

        //智能识别
        autoAnalysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the raw pasted text; the reply fills tel, name, area, street and zip code,
                // but not zoneCode, which is taken from pickedAddress only at save time while
                // addressFromSearch is true.
                CommonRequests.getInstance().getAddressByString(autoAnalysisEdit.getText().toString(), new ResponseHandler.ResultCallback<Address>() {
                    @Override
                    public void onSuccess(Address selectedAddress) {
                        //回调成功
                        if (selectedAddress != null) {
                            pickedAddress = selectedAddress;
                            telEdit.setText(pickedAddress.getTel());
                            nameEdit.setText(pickedAddress.getName());
                            areaText.setText(pickedAddress.getBuilding());
                            // The search watcher is detached around setText so filling the street
                            // does not start a tips query; the confirm watcher stays attached and
                            // rechecks the button.
                            detailAddressEdit.removeTextChangedListener(searchWatcher);
                            detailAddressEdit.setText(pickedAddress.getOnlyStreet());
                            detailAddressEdit.setSelection(detailAddressEdit.getText().length());
                            detailAddressEdit.addTextChangedListener(searchWatcher);
                            zipcodeEdit.setText(pickedAddress.getZipcode());
                            // Marks pickedAddress as the source of zone and coordinates for
                            // saveAddress.
                            addressFromSearch = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //回调失败
                        ToastUtils2.showError(AddAddressActivity.this, e);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches the chooser started by clickArea; a cancelled result leaves the
        // form untouched.
        if (resultCode == RESULT_OK && requestCode == 10) {
            pickedAddress = (Address) data.getSerializableExtra("address");
            if (pickedAddress != null) {
                areaText.setText(pickedAddress.getBuilding());
                detailAddressEdit.removeTextChangedListener(searchWatcher);
                detailAddressEdit.setText(pickedAddress.getOnlyStreet());
                detailAddressEdit.setSelection(detailAddressEdit.getText().length());
                detailAddressEdit.addTextChangedListener(searchWatcher);
                zipcodeEdit.setText(pickedAddress.getZipcode());
                addressFromSearch = true;
            }
        }
    }

    /**
     * 设置change listener
     */
    private void bindListeners() {
        // Name, tel and street drive the confirm button. The area text has no watcher, so an area
        // pick re-checks the button directly.
        nameEdit.addTextChangedListener(confirmStateWatcher);
        telEdit.addTextChangedListener(confirmStateWatcher);
        detailAddressEdit.addTextChangedListener(confirmStateWatcher);
        autoAnalysisEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup button is usable only while the pasted text is non-empty.
                autoAnalysisButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        // Added after confirmStateWatcher, so both run on every street edit, confirm check first.
        detailAddressEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * 详细地址地址关键字地图搜索
     */
    private void searchTips(String keyWord) {
        // Without a zone there is no city to scope the query to, so no request is made.
        if (database == null || zoneCode == 0) {
            return;
        }
        String city = String.valueOf(zoneCode);
        // The zone code must have at least six digits: 123456 gives "123456" and queries, while
        // 1234 gives "1234" and returns.
        if (city.length() < 6) return;

        InputtipsQuery query = new InputtipsQuery(keyWord, city);
        // The city limit keeps tips inside the given zone only.
        query.setCityLimit(true);
        Inputtips inputTips = new Inputtips(context, query);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                // 1000 表示查询成功
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    tipsRecyclerView.setVisibility(View.VISIBLE);
                    // 过滤名字或地址为空的数据
                    Iterator<Tip> iterator = list.iterator();
                    // Removal goes through the iterator so the list can shrink while it is walked;
                    // a tip missing either its name or its address is dropped.
                    while (iterator.hasNext()) {
                        final Tip tip = iterator.next();
                        if (TextUtils.isEmpty(tip.getName()) || TextUtils.isEmpty(tip.getAddress())) {
                            iterator.remove();
                        }
                    }
                    tipsRecyclerView.setAdapter(new TipAdapter(context, list, new TipAdapter.OnTipClickListener() {
                        @Override
                        public void onTipClick(Tip tip) {
                            detailAddressEdit.removeTextChangedListener(searchWatcher);
                            // The street becomes the tip's address followed by its name with no
                            // separator, e.g. address "Main Rd 5" and name "Park" give "Main Rd
                            // 5Park".
                            detailAddressEdit.setText(tip.getAddress() + tip.getName());
                            detailAddressEdit.setSelection(detailAddressEdit.getText().length());
                            detailAddressEdit.addTextChangedListener(searchWatcher);
                            // A tip without a point stores 0, which saveAddress treats as having
                            // no coordinates.
                            pickedLatitude = tip.getPoint() != null ? tip.getPoint().getLatitude() : 0;
                            pickedLongitude = tip.getPoint() != null ? tip.getPoint().getLongitude() : 0;
                            // The list hides after a choice and reappears on the next successful
                            // search.
                            tipsRecyclerView.setVisibility(View.GONE);
                        }
                    }));
                    tipsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    // On a failed query the list is emptied but its visibility is left as it was.
                    tipsRecyclerView.setAdapter(new TipAdapter(context, new ArrayList<Tip>(), null));
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    private TextWatcher confirmStateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rechecks on every change to name, tel or street.
            updateConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Tips are requested only when Amap is enabled, one asynchronous request per change.
            if (GeoUtils.isAmapEnabled(AddAddressActivity.this)) {
                searchTips(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //确定按钮是否需要使能
    private void updateConfirmButton() {
        // Disabled when any required field is empty or the phone has fewer than 6 characters, e.g.
        // "12345" disables, while "123456" enables and is checked further on save.
        if (TextUtils.isEmpty(areaText.getText().toString())
                || TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(telEdit.getText().toString())
                || TextUtils.isEmpty(detailAddressEdit.getText().toString())
                || telEdit.getText().toString().length() < 6) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }
    //确定保存地址
    private void saveAddress() {
        final String name = nameEdit.getText().toString();
        final String tel = telEdit.getText().toString();
        final String zipcode = zipcodeEdit.getText().toString();
        final String street = detailAddressEdit.getText().toString();
        final String doorNumber = doorNumberEdit.getText().toString();
        // Hyphens in the area text are stripped before saving, e.g. "A-B" becomes "AB"; the result
        // is also what the coordinate check below compares.
        final String building = areaText.getText().toString().replaceAll("-", "");

        // Only these prefixes are length-checked: "+86" needs 14 characters ("+86" plus 11
        // digits), "86" needs 13, "1" needs 11; e.g. "1380000000" (10 characters) is rejected,
        // while other prefixes pass here and are left to validateInput.
        boolean inValid = (TextUtils.isEmpty(tel) || ((tel.startsWith("+86") && tel.length() != 14)
                || (tel.startsWith("86") && tel.length() != 13)
                || (tel.startsWith("1") && tel.length() != 11)));
        if (inValid) {
            ToastUtils2.showToast(context, R.string.address_toast_tel_num_error);
            return;
        }

        // validateInput returns true on rejection, having already shown its toast and reset the
        // button.
        if (validateInput(name, tel, building, street)) {
            return;
        }

        // The progress overlay and the blank, disabled button block repeat taps until a callback
        // calls resetConfirmButton or finishes the activity.
        progressLayout.setVisibility(View.VISIBLE);
        confirmButton.setText("");
        confirmButton.setEnabled(false);
        final Address newAddress = new Address();
        newAddress.setName(name);
        newAddress.setTel(tel);
        newAddress.setStreet(street);
        newAddress.setStreetNum(doorNumber);
        newAddress.setZipcode(zipcode);
        newAddress.setBuilding(building);
        newAddress.setZoneCode(zoneCode);
        // For an edited address: a search pick keeps the stored coordinates for now (overwritten
        // below), a changed area resets them to 0, and an unchanged area keeps them; e.g. choosing
        // a new zone in the dialog changes the area text, so building differs and latitude becomes
        // 0.
        if (address != null) {
            if (addressFromSearch) {
                newAddress.setLatitude(address.getLatitude());
                newAddress.setLongitude(address.getLongitude());
            } else if (!building.equals(address.getBuilding())) {
                newAddress.setLatitude(0);
                newAddress.setLongitude(0);
            } else {
                newAddress.setLatitude(address.getLatitude());
                newAddress.setLongitude(address.getLongitude());
            }
        }
        // A search-sourced pick replaces zone code, coordinates and zone address with those of the
        // chosen place.
        if (pickedAddress != null && addressFromSearch) {
            newAddress.setZoneCode(pickedAddress.getZoneCode());
            newAddress.setLatitude(pickedAddress.getLatitude());
            newAddress.setLongitude(pickedAddress.getLongitude());
            newAddress.setZoneAddress(pickedAddress.getZoneAddress());
        }
        // Last fallback: without map selection, if no latitude is set yet, the point of the chosen
        // input tip is used.
        if (!GeoUtils.isMapSelectEnabled(context) && newAddress.getLatitude() == 0 && pickedLatitude != 0) {
            newAddress.setLatitude(pickedLatitude);
            newAddress.setLongitude(pickedLongitude);
        }

        ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody result) {
                //添加地址后获取地址的id
                if (address == null || TextUtils.isEmpty(address.getId())) {
                    // Only an add needs the id from the reply; an update already copied the
                    // existing id onto newAddress.
                    try {
                        // Reads the whole body as a JSON object and takes its "id" field; a
                        // malformed body or a missing field ends in the catch block, which reports
                        // the add as failed.
                        JSONObject object = new JSONObject(new String(result.bytes()));
                        newAddress.setId(object.getString("id"));
                        // From here on the new address is treated as the edited one, so its id
                        // flows into the default check and the refetch.
                        address = newAddress;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils2.log("======add address get id failed");
                        ToastUtils2.showToast(AddAddressActivity.this, R.string.activity_add_address_add_failed);
                        resetConfirmButton();
                        return;
                    }
                }
                UserManager.getInstance().saveAddressId(AddAddressActivity.this, address.getId());

                // True only when default status changes: was-default XOR switch. E.g. an address
                // that was default with the switch now off gives true ^ false = true and sends
                // "0"; still on gives true ^ true = false and skips the request.
                if ((address.getId() != null && address.getId().equals(defaultAddressId)) ^ defaultSwitch.isChecked()) {
                    CommonRequests.getInstance().setDefaultAddress(userId, defaultSwitch.isChecked() ? address.getId() : "0", new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            if (defaultSwitch.isChecked()) {
                                UserManager.getInstance().setDefaultAddressId(AddAddressActivity.this, address.getId());
                            } else {
                                // The locally stored default is cleared only when this address was
                                // the default at start.
                                if (newAddress.getId().equals(defaultAddressId)) {
                                    UserManager.getInstance().setDefaultAddressId(AddAddressActivity.this, "0");
                                }
                            }
                            // Refetches the saved address; if that fails the locally built
                            // newAddress is returned instead, so the caller gets RESULT_OK either
                            // way.
                            CommonRequests.getInstance().getAddress(userId, newAddress.getId(), new ResponseHandler.ResultCallback<Address>() {
                                @Override
                                public void onSuccess(Address payload) {
                                    AddAddressActivity.this.setResult(RESULT_OK, new Intent().putExtra("intent_address_key", payload));
                                    AddAddressActivity.this.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AddAddressActivity.this.setResult(RESULT_OK, new Intent().putExtra("intent_address_key", newAddress));
                                    AddAddressActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The address itself was already saved; only the default change
                            // failed, so the screen stays open with the button re-enabled.
                            ToastUtils2.showToast(AddAddressActivity.this, R.string.activity_add_address_set_default_failed);
                            resetConfirmButton();
                        }
                    });
                } else {
                    // Same refetch as above, used when default status is unchanged.
                    CommonRequests.getInstance().getAddress(userId, newAddress.getId(), new ResponseHandler.ResultCallback<Address>() {
                        @Override
                        public void onSuccess(Address payload) {
                            AddAddressActivity.this.setResult(RESULT_OK, new Intent().putExtra("intent_address_key", payload));
                            AddAddressActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            AddAddressActivity.this.setResult(RESULT_OK, new Intent().putExtra("intent_address_key", newAddress));
                            AddAddressActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // The message depends on whether an address was passed in.
                if (address != null) {
                    ToastUtils2.showToast(AddAddressActivity.this, R.string.activity_add_address_update_failed);
                } else {
                    ToastUtils2.showToast(AddAddressActivity.this, R.string.activity_add_address_add_failed);
                }
                resetConfirmButton();
            }
        };
        // No address or no id posts a new address; otherwise the existing id is copied so the
        // update targets that record.
        if (address == null || TextUtils.isEmpty(address.getId())) {
            CommonRequests.getInstance().addAddress(userId, newAddress, callback);
        } else {
            newAddress.setId(address.getId());
            CommonRequests.getInstance().updateAddress(userId, newAddress, callback);
        }

    }

    /**
     * Checks name, tel, area, street, then PhoneUtils, in that order; the first failure shows its
     * toast, resets the button and returns true, so true means reject.
     */
    private boolean validateInput(String name, String tel, String building, String street) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty), getString(R.string.activity_add_address_name)));
            resetConfirmButton();
            return true;
        }

        if (TextUtils.isEmpty(tel)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty), getString(R.string.activity_add_address_tel)));
            resetConfirmButton();
            return true;
        }

        if (TextUtils.isEmpty(building)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty), getString(R.string.activity_add_address_address)));
            resetConfirmButton();
            return true;
        }

        if (TextUtils.isEmpty(street)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty), getString(R.string.acc_activity_add_address_info)));
            resetConfirmButton();
            return true;
        }

        if (!PhoneUtils.isValid(tel)) {
            ToastUtils2.showToast(this, R.string.activity_update_address_tel_error);
            resetConfirmButton();
            return true;
        }
        return false;
    }

    /**
     * Undoes the busy state set in saveAddress: standard label, hidden progress overlay, button
     * enabled.
     */
    private void resetConfirmButton() {
        confirmButton.setText(R.string.activity_add_address_confirm);
        progressLayout.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky LocateFail while the screen is visible;
        // unregistering in onStop stops delivery while hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Being sticky, a LocateFail posted before registration is delivered on register. It is
     * removed once handled, so it opens the picker only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.LocateFail e) {
        try {
            // Reads the stored sticky event instead of using the argument; once it has been
            // removed, a repeat delivery finds null and does nothing.
            AMEvent.LocateFail locateFail = EventBus.getDefault().getStickyEvent(AMEvent.LocateFail.class);
            if (locateFail != null) {
                EventBus.getDefault().removeStickyEvent(locateFail);
                // A new dialog each time, separate from the addressPicker field; its selection
                // handling matches the one in clickArea.
                final AddressPickerDialog picker = new AddressPickerDialog(this);
                picker.setSelectListener(new AddressSelectListener() {
                    @Override
                    public void onAddressSelected(int code, String address) {
                        zoneCode = code;
                        areaText.setText(address);
                        updateConfirmButton();
                        addressFromSearch = false;
                        picker.dismiss();
                    }
                });
                if (zoneCode != 0) {
                    picker.setZoneCode(String.valueOf(zoneCode));
                }
                picker.show();
            }
        } catch (Exception ee) {
            // Any exception from the event lookup or the dialog is printed and dropped.
            ee.printStackTrace();
        }
    }
}
