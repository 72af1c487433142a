/*
 * Lists the user's saved delivery addresses, fetched from the server for a given mall, and lets
 * the user add, edit, delete or, in choose mode, pick one to hand back to the caller. Startup
 * reads the intent extras, builds the adapter and then fetches. Later changes (fetch result,
 * deletion, add or edit result) update the master addresses list and then call refreshAddressList.
 * That method rebuilds the in-scope list shown by the adapter and puts the out-of-scope rows in a
 * list footer. Picking or saving an address in choose mode sets RESULT_OK with the address under
 * intent_address_key and finishes.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.AddressAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.HighlightSpan;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.DistScope;
import com.ixdelin.mobile.module.common.models.MallScope;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class AddressActivity extends BaseActivity {

    private String userId;
    /**
     * Master list of the addresses this screen knows about; the two lists below are derived from
     * it by refreshAddressList.
     */
    private ArrayList<Address> addresses;
    /**
     * Derived partitions of addresses, refilled in place with clear and add before
     * notifyDataSetChanged. inScopeAddresses rows line up with list positions 0 to size-1.
     * outOfScopeAddresses becomes the footer's rows.
     */
    private ArrayList<Address> inScopeAddresses, outOfScopeAddresses;
    private AddressAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * True when the caller wants an address back. It enables returning on row click and after an
     * add or edit, and it is forwarded to AddAddressActivity and the adapter as the save-and-use
     * flag.
     */
    private boolean chooseMode;
    private TextView emptyView;
    private Context context;
    private AddressDbHelper databaseManager;
    private SQLiteDatabase database;
    /**
     * Optional delivery scope from intent_scope; when it is null, or its scope list is empty,
     * refreshAddressList skips the in-scope/out-of-scope split.
     */
    private MallScope mallScope;
    private String mallId;
    private LinearLayout footerContainer;
    /**
     * Inflated once and reused. This single footer view's container holds one item view per
     * out-of-scope address, so it sits at list position inScopeAddresses.size().
     */
    private LinearLayout footerView;
    /**
     * These two stay null and false when the intent carries no extras bundle, and are passed
     * directly to the adapter's constructor.
     */
    private String selectedAddressId;
    private boolean showSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_address);
        init();
    }

    private void init() {
        context = this;
        databaseManager = AddressDbHelper.getInstance(context);
        database = databaseManager.getWritableDatabase();
        setupToolbar();
        // readIntentExtras must run before setupViews, which builds the adapter from
        // selectedAddressId and showSelected. fetchAddressData runs last because it needs the
        // userId and mallId read in setupViews.
        readIntentExtras();
        setupViews();
        fetchAddressData();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedAddressId = bundle.getString("intent_selected_address_id", "");
            showSelected = bundle.getBoolean("intent_show_selected", false);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));

        // Title precedence: a non-empty intent_title extra wins. Otherwise resource integers
        // choose between two string resources, and product_address_title is also the fallback when
        // neither check passes.
        if(getIntent().getStringExtra("intent_title")!=null && !TextUtils.isEmpty(getIntent().getStringExtra("intent_title"))){
            toolbar.setTitle(getIntent().getStringExtra("intent_title"));
        }else if(getResources().getInteger(R.integer.product)<1001) {
            toolbar.setTitle(R.string.product_address_title);
        }else if(getResources().getInteger(R.integer.business)<1001){
            toolbar.setTitle(R.string.business_product_address_title);
        }else{
            toolbar.setTitle(R.string.product_address_title);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupViews() {
        if (getIntent().getSerializableExtra("intent_scope") != null) {
            mallScope = (MallScope) getIntent().getSerializableExtra("intent_scope");
        }
        userId = UserManager.getInstance().getUserId(this);
        chooseMode = getIntent().getBooleanExtra("intent_choose_key", false);
        mallId = getIntent().getStringExtra("intent_mallid_key");

        progressBar = (ProgressBar) findViewById(R.id.address_progress_bar);
        listView = (ListView) findViewById(R.id.address_list);
        emptyView = (TextView) findViewById(R.id.address_empty_view);

        findViewById(R.id.address_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", chooseMode);
                // Request code 10 marks an add; onActivityResult inserts the returned address at
                // the top of the list.
                startActivityForResult(intent, 10);
            }
        });

        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mcommon_view_address_foot, null);
        footerContainer = (LinearLayout) footerView.findViewById(R.id.container);

        addresses = new ArrayList<>();
        inScopeAddresses = new ArrayList<>();
        outOfScopeAddresses = new ArrayList<>();
        adapter = new AddressAdapter(this, inScopeAddresses, outOfScopeAddresses, showSelected, selectedAddressId);
        adapter.setShowSaveAndUse(chooseMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards the footer row. With N in-scope rows the footer sits at position N, so a
                // tap there, or any tap when there are no in-scope rows, is ignored. Example: with
                // 2 in-scope rows plus a footer, tapping position 2 returns early.
                if (inScopeAddresses.size() == 0 || position == inScopeAddresses.size()) {
                    return;
                }
                // Outside choose mode a tap on an in-scope row does nothing; in choose mode the
                // tapped address is serialized back to the caller.
                if (chooseMode) {
                    Bundle data = new Bundle();
                    data.putSerializable("intent_address_key", inScopeAddresses.get(position));
                    AddressActivity.this.setResult(RESULT_OK, new Intent().putExtras(data));
                    finish();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Positions at or beyond the in-scope count belong to the footer, so deletion by
                // long press applies only to in-scope rows. Returning false leaves the event
                // unconsumed.
                if (position >= inScopeAddresses.size()) {
                    return false;
                }
                final Address target = inScopeAddresses.get(position);
                new AlertDialog.Builder(AddressActivity.this)
                        .setMessage(getString(R.string.address_del_dialog_message))
                        .setPositiveButton(getString(R.string.address_del_dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Stays visible until the delete request calls back; both
                                // onSuccess and onError hide it.
                                progressBar.setVisibility(View.VISIBLE);
                                CommonRequests.getInstance().deleteAddress(userId, target.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody responseBody) {
                                        try{
                                            // Local cleanup follows the server deletion. The
                                            // cached copy is removed, and if it was the default
                                            // address the stored default id is reset to empty so
                                            // it no longer matches this address.
                                            UserManager.getInstance().deleteLocalAddress(AddressActivity.this, target.getId());
                                            if (target.getId().equals(UserManager.getInstance().getDefaultAddressId(AddressActivity.this))) {
                                                UserManager.getInstance().setDefaultAddressId(AddressActivity.this, "");
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }finally {
                                            addresses.remove(target);
                                            // With no addresses left, the partitioning is skipped
                                            // and the empty view is attached instead; otherwise
                                            // refreshAddressList recomputes both lists and the
                                            // footer.
                                            if (addresses.isEmpty()) {
                                                inScopeAddresses.clear();
                                                listView.setEmptyView(emptyView);
                                                adapter.notifyDataSetChanged();
                                                progressBar.setVisibility(View.GONE);
                                            } else {
                                                refreshAddressList();
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure nothing is removed from the lists, so the row
                                        // stays visible.
                                        ToastUtils2.showToast(AddressActivity.this, getString(R.string.toast_address_del_failed));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.address_del_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    private void fetchAddressData() {
        ToastUtils2.log("start fetchAddressData");
        // Asynchronous: the lists stay empty, and the progress bar keeps its layout state, until
        // one of the callbacks runs. onSuccess appends result.getResults() to addresses.
        CommonRequests.getInstance().getAddressListByFilter(userId, mallId, new ResponseHandler.ResultCallback<AddressList>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(AddressList result) {
                ToastUtils2.log("fetchAddressData addressList : " + result);
                addresses.addAll(result.getResults());
                // Same empty handling as after a deletion: attach the empty view instead of
                // building partitions. The progress bar is hidden on both paths.
                if (addresses.isEmpty()) {
                    inScopeAddresses.clear();
                    listView.setEmptyView(emptyView);
                    adapter.notifyDataSetChanged();
                } else {
                    refreshAddressList();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(AddressActivity.this, R.string.toast_address_get_failed);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that returns anything other than RESULT_OK changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10:
                if (data != null && data.getExtras() != null) {
                    Address address = (Address) data.getExtras().getSerializable("intent_address_key");
                    // Request 10 (add): the new address is placed at index 0 so it comes first,
                    // still subject to the scope split in refreshAddressList.
                    addresses.add(0, address);
                    refreshAddressList();
                    // In choose mode, saving a new address also selects it: it is returned to this
                    // activity's caller and the screen closes.
                    if (chooseMode) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("intent_address_key", address);
                        AddressActivity.this.setResult(RESULT_OK, new Intent().putExtras(extras));
                        finish();
                    }
                }
                break;
            case 11:
                if (data != null && data.getExtras() != null) {
                    Address address = (Address) data.getExtras().getSerializable("intent_address_key");
                    // Request 11 (edit): the edited copy replaces the entry with the same id at
                    // the same index, keeping the order. If no id matches, addresses is left as it
                    // was and the refresh still runs.
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getId().equals(address.getId())) {
                            addresses.remove(i);
                            addresses.add(i, address);
                            break;
                        }
                    }
                    refreshAddressList();
                    if (chooseMode) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("intent_address_key", address);
                        AddressActivity.this.setResult(RESULT_OK, new Intent().putExtras(extras));
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshAddressList() {
        // The footer is attached up front, and each branch below removes it again when it has
        // nothing to show. It therefore stays attached only when out-of-scope rows exist.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        // When choosing for a mall with a delivery scope, out-of-scope addresses go to the footer
        if (chooseMode && mallScope != null && mallScope.getDistScope() != null && !mallScope.getDistScope().isEmpty()) {
            // Both partitions are cleared before every address is re-sorted, so repeated refreshes
            // do not duplicate rows.
            inScopeAddresses.clear();
            outOfScopeAddresses.clear();
            for (Address address : addresses) {
                // The address's coordinates are wrapped in a DistScope so they can be passed to
                // GeoUtils.isInDistScope.
                DistScope scope = new DistScope(address.getLatitude(), address.getLongitude());
                // scope type 2 checks against the scope list, otherwise against a radius around the mall
                if (mallScope.getDistScopeType() == 2) {
                    // Type 2 needs both the GeoUtils.isInDistScope test against the mall's scope
                    // list and the address's own isInRange flag. Failing either one sends the
                    // address to the footer.
                    if (GeoUtils.isInDistScope(scope, mallScope.getDistScope()) && address.isInRange()) {
                        inScopeAddresses.add(address);
                    } else {
                        outOfScopeAddresses.add(address);
                    }
                } else {
                    // Any other type uses only the radius from the first scope entry, measured
                    // from the mall's coordinates; later entries are not consulted. Example: if
                    // isWithinDistance reports the address within get(0).getR() of the mall, it
                    // becomes an in-scope row.
                    if (GeoUtils.isWithinDistance(new LatLng(address.getLatitude(), address.getLongitude()),
                            new LatLng(mallScope.getLatitude(), mallScope.getLongitude()),
                            mallScope.getDistScope().get(0).getR()) ) {
                        inScopeAddresses.add(address);
                    } else {
                        outOfScopeAddresses.add(address);
                    }
                }
            }
            if (outOfScopeAddresses.size() > 0) {
                // The footer's rows are rebuilt from scratch on every refresh, so edited or
                // deleted addresses do not linger there.
                footerContainer.removeAllViews();
                for (Address address : outOfScopeAddresses) {
                    footerContainer.addView(createAddressItemView(address));
                }
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            } else {
                // No out-of-scope addresses remain, so the footer attached at the top comes off
                // again.
                listView.removeFooterView(footerView);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Without choose mode or a non-empty scope, every address is shown as a normal row and
            // the footer is removed.
            inScopeAddresses.clear();
            inScopeAddresses.addAll(addresses);
            listView.removeFooterView(footerView);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a row for an out-of-scope address with greyed name and phone and no selection mark.
     * Its edit button opens AddAddressActivity with request code 11, so the edited result replaces
     * this entry in onActivityResult. Taps elsewhere on the footer are ignored by the list's click
     * guard.
     */
    private View createAddressItemView(final Address address) {
        View view = LayoutInflater.from(this).inflate(R.layout.mcommon_item_address, null);
        view.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", chooseMode);
                intent.putExtra("intent_address_key", address);
                startActivityForResult(intent, 11);
            }
        });

        TextView name = (TextView) view.findViewById(R.id.address_name);
        TextView tel = (TextView) view.findViewById(R.id.address_tel);
        TextView street = (TextView) view.findViewById(R.id.address_street);
        ImageView selectedImageView = (ImageView) view.findViewById(R.id.iv_selected);

        name.setTextColor(getResources().getColor(R.color.normal_hint_color));
        tel.setTextColor(getResources().getColor(R.color.normal_hint_color));
        name.setText(address.getName());
        tel.setText(address.getTel());
        selectedImageView.setVisibility(View.GONE);

        street.setText(address.getDetailAddress());
        String defaultAddressId = UserManager.getInstance().getDefaultAddressId(context);
        // The default badge is skipped when the current_location_address resource flag is set,
        // even for the default address.
        if (address.getId().equals(defaultAddressId) && !getResources().getBoolean(R.bool.current_location_address)) {
            String theDefaultValue = " ".concat(context.getString(R.string.activity_address_default)).concat("   ").concat(street.getText().toString());
            SpannableString spannableString = new SpannableString(theDefaultValue);
            // The text is " label   street", and the span covers everything up to and including
            // the first space after index 0. Example: with a 7-letter label, indexOf(" ", 1) is 8,
            // so characters 0 to 8 (leading space, label, one space) are styled. The street keeps
            // the plain style.
            int lastSpaceLocation = theDefaultValue.indexOf(" ", 1) + 1;
            spannableString.setSpan(new HighlightSpan(context, R.color.text_color_high_light), 0, lastSpaceLocation, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, lastSpaceLocation, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The three spans give that prefix a highlight background, white text and a 10 dp
            // size; true makes the size density-independent.
            spannableString.setSpan(new AbsoluteSizeSpan(10, true), 0, lastSpaceLocation, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            street.setText(spannableString);
        }
        return view;
    }
}
