/*
 * Shows the user's vouchers as tabs of usable, used and scrapped lists in a ViewPager, where the
 * "type" intent extra decides which list sets are built. Type 1 and type 2 each build three tabs,
 * and any other type builds up to six, depending on the product and business resource integers.
 * The exchange button opens VoucherExchangeActivity with request code 22, and an OK result
 * refreshes the usable-list fragments. A scanner result with request code 23 has its voucher code
 * cut out and sent through exchangeVoucher, which also refreshes those fragments on success.
 * primaryFragment and secondaryFragment are the state shared between tab setup, result handling
 * and the exchange callback.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.FavorPagerAdapter;
import com.ixdelin.mobile.module.account.fragments.MyVoucherListFragment;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.SingleClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucherActivity extends AccountBaseActivity {

    /**
     * Usable-list fragment built with a false first argument in types 1 and the product branch, or
     * true in type 2; null when no such tabs were built.
     */
    private MyVoucherListFragment primaryFragment;
    /**
     * Usable-list fragment of the business tabs in the default branch; stays null for types 1 and
     * 2.
     */
    private MyVoucherListFragment secondaryFragment;

    private ImageButton exchangeButton;
    private ImageButton scannerButton;

    /**
     * Read once in onCreate; a missing extra gives 0, which falls into the default branch that can
     * build both tab groups.
     */
    private int voucherType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_voucher);
        voucherType = getIntent().getIntExtra("type", 0);
        initViews();
    }

    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title))
                .setText(R.string.acc_activity_my_voucher_title);
        exchangeButton = (ImageButton) findViewById(R.id.exchange);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current voucherType is forwarded so the exchange screen matches this list;
                // request code 22 is what onActivityResult checks to refresh.
                startActivityForResult(
                    new Intent(MyVoucherActivity.this, VoucherExchangeActivity.class).putExtra("type", voucherType),
                    22);
            }
        });
        scannerButton = (ImageButton) findViewById(R.id.ib_scanner);
        // The scanner listener is attached only for type 2 or when the business integer is below
        // 1001, the same test exchangeVoucher uses before sending a request.
        if (voucherType == 2 || getResources().getInteger(R.integer.business) < 1001) {
            scannerButton.setVisibility(View.VISIBLE);
            scannerButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(MyVoucherActivity.this, ScannerActivity.class);
                    startActivity(intent);
                    // This screen finishes right after starting the scanner, so it is not left on
                    // the back stack behind it.
                    MyVoucherActivity.this.finish();
                }
            });
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVoucherActivity.this.finish();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 3 keeps every page of a three-tab layout alive, so switching tabs does not
        // destroy and reload the lists.
        viewPager.setOffscreenPageLimit(3);

        FavorPagerAdapter adapter = new FavorPagerAdapter(getSupportFragmentManager());
        // These locals are only handed to the adapter; the used and scrap fragments are not kept,
        // so later refreshes reach only the usable tabs.
        MyVoucherListFragment usedFragment;
        MyVoucherListFragment scrapFragment;
        if (voucherType == 1) {
            // The second argument is the list index 0, 1 or 2 matching the usable, used and scrap
            // titles, and the third is the page position of the fragment in the adapter.
            primaryFragment = MyVoucherListFragment.newInstance(false, 0, 0);
            usedFragment = MyVoucherListFragment.newInstance(false, 1, 1);
            scrapFragment = MyVoucherListFragment.newInstance(false, 2, 2);
            primaryFragment.setTabLayout(tabLayout);
            usedFragment.setTabLayout(tabLayout);
            scrapFragment.setTabLayout(tabLayout);
            // Each title is formatted with 0 as its initial count; every fragment also gets the
            // shared TabLayout.
            adapter.addFragment(primaryFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), 0));
            adapter.addFragment(usedFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), 0));
            adapter.addFragment(scrapFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), 0));
        } else if (voucherType == 2) {
            primaryFragment = MyVoucherListFragment.newInstance(true, 0, 0);
            usedFragment = MyVoucherListFragment.newInstance(true, 1, 1);
            scrapFragment = MyVoucherListFragment.newInstance(true, 2, 2);
            primaryFragment.setTabLayout(tabLayout);
            usedFragment.setTabLayout(tabLayout);
            scrapFragment.setTabLayout(tabLayout);
            adapter.addFragment(primaryFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), 0));
            adapter.addFragment(usedFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), 0));
            adapter.addFragment(scrapFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), 0));
        } else {
            // Business tabs come after the product tabs when those are shown
            int offset = 0;
            // Up to six pages can exist here, three per group, so the limit is raised to keep them
            // all alive.
            viewPager.setOffscreenPageLimit(6);
            if (getResources().getInteger(R.integer.product) < 1001) {
                offset = 3;
                primaryFragment = MyVoucherListFragment.newInstance(false, 0, 0);
                usedFragment = MyVoucherListFragment.newInstance(false, 1, 1);
                scrapFragment = MyVoucherListFragment.newInstance(false, 2, 2);
                primaryFragment.setTabLayout(tabLayout);
                usedFragment.setTabLayout(tabLayout);
                scrapFragment.setTabLayout(tabLayout);
                adapter.addFragment(primaryFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), 0));
                adapter.addFragment(usedFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), 0));
                adapter.addFragment(scrapFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), 0));
            }
            if (getResources().getInteger(R.integer.business) < 1001) {
                // Page positions continue after the product group, for example 3, 4 and 5 when
                // offset is 3, or 0, 1 and 2 when the product tabs were skipped.
                secondaryFragment = MyVoucherListFragment.newInstance(true, 0, offset);
                usedFragment = MyVoucherListFragment.newInstance(true, 1, offset + 1);
                scrapFragment = MyVoucherListFragment.newInstance(true, 2, offset + 2);
                secondaryFragment.setTabLayout(tabLayout);
                usedFragment.setTabLayout(tabLayout);
                scrapFragment.setTabLayout(tabLayout);
                adapter.addFragment(secondaryFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), 0));
                adapter.addFragment(usedFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), 0));
                adapter.addFragment(scrapFragment, String.format(getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), 0));
            }
        }

        viewPager.setAdapter(adapter);
        // The adapter must be set before setupWithViewPager, since the tabs and their titles come
        // from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 22) {
                // Either field can be null depending on which branch built the tabs, so each is
                // checked on its own.
                if (primaryFragment != null) {
                    primaryFragment.refresh();
                }
                if (secondaryFragment != null) {
                    secondaryFragment.refresh();
                }
            } else if (requestCode == 23){
                ToastUtils2.debugLog("requestCode == REQ_SCANNER");
                if (data != null) {
                    String result = data.getStringExtra("intent_key_result");
                    ToastUtils2.debugLog("exchangeCode-->"+result);
                    // The code is the text after "voucher=", wherever it appears. For example,
                    // "voucher=AB12" gives "AB12".
                    if (!TextUtils.isEmpty(result) && result.contains("voucher=")) {
                        // The offset of 8 is the length of "voucher=", so the cut begins right
                        // after the marker.
                        exchangeVoucher(result.substring(result.indexOf("voucher=") + 8));
                    }else {
                        ToastUtils2.showToast(MyVoucherActivity.this, getString(R.string.dialog_scan_fail));
                    }
                }
            }
        }
    }

    private void exchangeVoucher(String vcode) {
        // The request is sent only for type 2 or when the business integer is below 1001;
        // otherwise the call does nothing and shows no message.
        if (voucherType == 2
                || getResources().getInteger(R.integer.business) < 1001) {
            // The code is trimmed before it is sent, so spaces around the scanned text are
            // dropped.
            CommonRequests.getInstance().exchangeVoucherBbc(vcode.trim(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody results) {
                    ToastUtils2.showToast(MyVoucherActivity.this, R.string.acc_activity_voucher_exchange_success);
                    if (primaryFragment != null) {
                        primaryFragment.refresh();
                    }
                    if (secondaryFragment != null) {
                        secondaryFragment.refresh();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // The exception message is parsed as JSON and its "errorMessage" value is
                        // shown; if the message is not JSON or lacks that key, the JSONException
                        // is printed and no toast appears.
                        JSONObject jsonObject = new JSONObject(e.getMessage());
                        String errorMessage = jsonObject.getString("errorMessage");
                        ToastUtils2.showToast(MyVoucherActivity.this, errorMessage);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the friend unread state held by the application and marks this activity inactive
        // when it is destroyed.
        CommonApplication.getInstance().clearFriendUnread();
        ActivityHelper.setActive(this,false);
    }
}
