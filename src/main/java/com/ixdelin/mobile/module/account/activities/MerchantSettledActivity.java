/*
 * Runs a merchant application screen that first checks login and location availability, then asks
 * the server whether the user already has an application. With none (null or id 0), it requests
 * permissions, gets a single location fix and shows a four-page step pager that edits
 * editingSettled. With one, it shows the application read-only and then loads the shop protocol to
 * fill the deposit block. submitSettled posts editingSettled, reads the new id, loads the protocol
 * and shows the submitted screen, which may fetch a cash detail and offer deposit payment through
 * PayActivity. A successful return from payment either shows the submitted screen or reloads
 * everything, depending on isResubmit.
 */
package com.ixdelin.mobile.module.account.activities;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.StepPagerAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.account.models.ShopProtocolCashDetail;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AddressFormatter;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSettledActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so a successful fix outlives this activity instance, and later openings skip
     * locating because startLocation goes straight to the edit steps when it is set. Nothing in
     * this class clears it.
     */
    public static AMapLocation lastLocation;
    /**
     * Created in startLocation and released in onDestroy, or just before a replacement client is
     * created.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private NoScrollViewPager stepViewPager;
    private Toolbar toolbar;
    private View scrollView;
    private View submittedLayout;
    private View loadingLayout;
    private View progressBar;
    private Button resubmitButton;
    private TextView lookStatusText;
    private TextView emptyText;
    private TextView statusText;
    private TextView statusDescText;
    private View statusLayout;

    private PicRecyclerView logoRecycler;
    private EditText shopNameInput;
    private EditText shopDescInput;
    private EditText detailAddressInput;
    private TextView businessRangeText;
    private TextView shopAddressText;
    private EditText bossInput;
    private EditText phoneInput;

    private PicRecyclerView shopImagesRecycler;
    private View shopImagesLayout;

    private View businessRangeLayout;
    private View businessAreaLayout;
    private AutoNextLineLayout businessAreaContainer;

    private View licenceLayout;
    private PicRecyclerView licenceRecycler;

    private View identityLayout;
    private PicRecyclerView identityRecycler;

    private View otherLayout;
    private PicRecyclerView otherRecycler;
    private TextView otherAboutText;
    private View shopAddressLayout;
    private TextView applyText;

    /**
     * Server copy of the application; null or id 0 means there is none. showApplyStatus,
     * updateDepositView and resubmit all read it.
     */
    private MerchantSettled merchantSettled;
    /**
     * Used as the bill number for loadCashDetail. Set from the fetchSettled result, or from the
     * "id" field of the submit response.
     */
    private String settledId;
    /**
     * Set only by resubmit. onActivityResult uses it to choose between showing the submitted
     * screen and reloading after a paid deposit.
     */
    private boolean isResubmit;
    /**
     * True while the app-details settings page opened by requestPermissions is expected in front.
     * onRestart uses it to ask again, and a second denial then shows the failure text instead of
     * reopening settings.
     */
    private boolean permissionSettingsOpened;

    private TextView moneyText;
    private Button payDepositButton;

    //保证金布局相关
    private TextView securityDepositText;  //保证金标题
    private LinearLayout depositLayout; //保证金布局
    private TextView contributeText;     //保证金缴纳状态
    private TextView payDepositText;      //交付保证金

    /**
     * Model the step pages work on. It is a new object, or the very instance held in
     * merchantSettled, so edits made during a resubmit change that object directly.
     */
    private MerchantSettled editingSettled;
    /**
     * Latest cash detail; the pay branch of loadCashDetail reads its margin price and bill number
     * for the PayActivity extras.
     */
    private ShopProtocolCashDetail cashDetail;
    /**
     * Filled by loadProtocol. updateDepositView and the pay branch of loadCashDetail dereference
     * it, so they must only run after it has loaded.
     */
    private ShopProtocol shopProtocol;
    private Dialog loadingDialog;
    /**
     * First entry of the cashier desk response. It stays null when the list is empty or the call
     * fails.
     */
    private CashierDeskInfo cashierDeskInfo;

    //平台分类
    LinearLayout shopCategoryLayout;//店铺分类title container
    AutoNextLineLayout categoryContainer;//店铺分类container

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before checkLoginAndLoad because that call toggles their visibility and
        // may finish the activity at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_merchant_settled);

        initToolbar();
        initViews();

        checkLoginAndLoad();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_merchant_settled);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow goes through onBackPressed, so on the step pager it moves back one
        // page instead of closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds every view, makes the picture lists read-only, sets up the four-page pager and click
     * handlers, and ends with only the loading layout visible.
     */
    private void initViews() {
        //商家提交的信息页面start
        scrollView = findViewById(R.id.scroll_view);
        submittedLayout = findViewById(R.id.ll_submited);
        loadingLayout = findViewById(R.id.ll_loading);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        statusLayout = findViewById(R.id.ll_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);

        logoRecycler = (PicRecyclerView) findViewById(R.id.prv_logo);
        // The logo is display-only here; the read-only application view never lets it be changed.
        logoRecycler.setEditable(false);
        shopNameInput = (EditText) findViewById(R.id.et_shop_name);
        shopDescInput = (EditText) findViewById(R.id.et_shop_desc);
        businessRangeLayout = findViewById(R.id.ll_business_range);
        businessRangeText = (TextView) findViewById(R.id.tv_business_range);

        shopAddressLayout = findViewById(R.id.ll_shop_address);
        shopAddressText = (TextView) findViewById(R.id.tv_shop_address);
        detailAddressInput = (EditText) findViewById(R.id.et_shop_detail_address);
        bossInput = (EditText) findViewById(R.id.et_shop_boss);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        resubmitButton = (Button) findViewById(R.id.btn_resubmit);
        lookStatusText = (TextView) findViewById(R.id.tv_look_status);

        //申请信息
        shopImagesLayout = findViewById(R.id.ll_shop_images);
        shopImagesRecycler = (PicRecyclerView) findViewById(R.id.prv_images);

        businessAreaLayout = findViewById(R.id.ll_business_area);
        businessAreaContainer = (AutoNextLineLayout) findViewById(R.id.auto_next_layout);

        licenceLayout = findViewById(R.id.ll_licence);
        licenceRecycler = (PicRecyclerView) findViewById(R.id.prv_licence);

        identityLayout = findViewById(R.id.ll_identity);
        identityRecycler = (PicRecyclerView) findViewById(R.id.prv_identity);

        otherLayout = findViewById(R.id.ll_other);
        otherRecycler = (PicRecyclerView) findViewById(R.id.prv_other);
        otherAboutText = (TextView) findViewById(R.id.tv_other_about);

        //申请信息
        applyText = (TextView) findViewById(R.id.tv_apply_text);
        moneyText = (TextView) findViewById(R.id.tv_money);
        payDepositButton = (Button) findViewById(R.id.btn_pay_deposit);
        depositLayout = (LinearLayout) findViewById(R.id.ll_deposit);
        securityDepositText = (TextView) findViewById(R.id.tv_security_deposit);
        contributeText = (TextView) findViewById(R.id.tv_contribute);
        payDepositText = (TextView) findViewById(R.id.tv_pay_deposit);
        //平台分类
        shopCategoryLayout = (LinearLayout) findViewById(R.id.shop_category_content);
        categoryContainer = (AutoNextLineLayout) findViewById(R.id.anl_category);
        //商家提交的信息页面end

        shopImagesRecycler.setEditable(false);
        licenceRecycler.setEditable(false);
        identityRecycler.setEditable(false);
        otherRecycler.setEditable(false);

        stepViewPager = (NoScrollViewPager) findViewById(R.id.nvp_step);
        // With four pages and a limit of four on each side, no page is ever destroyed, so data
        // typed on earlier steps stays in their views while moving between steps.
        stepViewPager.setOffscreenPageLimit(4);
        StepPagerAdapter adapter = new StepPagerAdapter(getSupportFragmentManager());
        stepViewPager.setAdapter(adapter);
        stepViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions count from zero, so index 2 shows the title prefixed with "3/4".
                toolbar.setTitle((position + 1) + "/4" + getString(R.string.text_merchant_settled));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        businessRangeLayout.setOnClickListener(this);
        shopAddressLayout.setOnClickListener(this);
        resubmitButton.setOnClickListener(this);

        lookStatusText.setOnClickListener(this);
        payDepositButton.setOnClickListener(this);
        payDepositText.setOnClickListener(this);

        // Only the loading layout is visible until the geo check or fetchSettled decides which
        // screen to show.
        scrollView.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);
        stepViewPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs again from the look-status link and after a resubmitted payment, so it rebuilds the
     * loading dialog each time before deciding what to load.
     */
    private void checkLoginAndLoad() {
        //loading dialog init
        loadingDialog = ToastUtils.createLoadingDialog(this);
        // Not cancelable, so neither the back key nor an outside tap can hide it while a submit or
        // cash-detail request is running.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        //没有登录
        if (UserManager.getInstance().isLoggedOut(this)) {
            LoginNavigator.startLogin(this);
            finish();
            return;
        }
        // When GeoUtils reports unavailable, the screen stops on the empty text with the spinner
        // hidden, and no server call is made.
        if (!GeoUtils.isAvailable(this)) {
            scrollView.setVisibility(View.GONE);
            stepViewPager.setVisibility(View.GONE);
            submittedLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // The two requests are started together. The cashier desk info is never waited for, and
        // its result only sets a field.
        fetchSettled();
        //获取cashierDesk信息
        loadCashierDesk();
    }

    private void fetchSettled() {
        // Resets to the spinner so a reload from the look-status link hides whatever screen was
        // showing before.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        stepViewPager.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);


        AccountApiClient.getInstance().checkMerchantSettled(new ResponseHandler.ResultCallback<MerchantSettled>() {
            @Override
            public void onSuccess(MerchantSettled result) {
                merchantSettled = result;
                if (result != null) {
                    // A null result leaves settledId as it was.
                    settledId = String.valueOf(result.getId());
                }
                //商家还无申请信息
                if (merchantSettled == null || merchantSettled.getId() == 0) {
                    requestPermissions();
                } else { //商家申请信息状态
                    showApplyStatus();
                    loadProtocol(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading layout stays up with the spinner hidden. The error toast
                // appears only when checkNetwork returns true.
                progressBar.setVisibility(View.GONE);
                if (checkNetwork()) {
                    ToastUtils2.showError(MerchantSettledActivity.this, e);
                }


            }
        });
    }

    private void hideLoading() {
        // Hides only the outer loading layout; the spinner and empty text keep their own
        // visibility settings.
        loadingLayout.setVisibility(View.GONE);
    }

    //商家申请信息
    private void showApplyStatus() {
        // Fills a read-only view of merchantSettled: each field is set and then disabled, and each
        // section without data is hidden.
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.text_apply_status);
        statusLayout.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);

        // Hidden first so that only the state-0 branch turns it back on.
        resubmitButton.setVisibility(View.GONE);

        int status = merchantSettled.getExamineState();
        String statusTextShow = "";
        // Example: examineState 0 picks the fail text and shows the resubmit button, 1 the wait
        // text and 2 the success text. Any other value leaves the status text empty.
        if (status == 0) {
            statusTextShow = getString(R.string.text_apply_status_fail);
            resubmitButton.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            statusTextShow = getString(R.string.text_apply_status_wait);
        } else if (status == 2) {
            statusTextShow = getString(R.string.text_apply_status_success);
        }

        statusText.setText(statusTextShow);
        otherAboutText.setVisibility(View.GONE);
        // The remarks line appears only for state 0 with non-empty remarks; otherwise it is
        // hidden, so stale text from an earlier call is never shown.
        if (status == 0 && !TextUtils.isEmpty(merchantSettled.getRemarks())) {
            statusDescText.setVisibility(View.VISIBLE);
            statusDescText.setText(merchantSettled.getRemarks());
        } else {
            statusDescText.setVisibility(View.GONE);
        }

        String logo = merchantSettled.getLogo();
        // An empty or null logo becomes "", so the list always holds exactly one entry and never a
        // null element.
        if (TextUtils.isEmpty(logo)) {
            logo = "";
        }
        // Each picture list is cleared before paths are added because this method can run more
        // than once on the same instance.
        logoRecycler.clearPaths();
        logoRecycler.addPaths(Arrays.asList(logo));
        logoRecycler.initLayout();
        shopNameInput.setText(merchantSettled.getShopName());
        shopNameInput.setEnabled(false);
        businessRangeText.setText(merchantSettled.getSellScope());
        businessRangeLayout.setEnabled(false);

        AppInitializer.init();
        //商家分类详情
        if (merchantSettled.getMallCategories() != null && merchantSettled.getMallCategories().size() > 0) {
            shopCategoryLayout.setVisibility(View.VISIBLE);
            // Cleared before inflating so that repeated calls do not duplicate the category chips.
            categoryContainer.removeAllViews();
            for (CategorySelectedEvent item : merchantSettled.getMallCategories()) {
                // Each category reuses the area item layout with its delete icon hidden, so it
                // shows as a plain label with no remove action.
                View view = LayoutInflater.from(this).inflate(R.layout.maccount_view_merchant_area_selected_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                textView.setText(item.getName());
                ivDelete.setVisibility(View.GONE);
                categoryContainer.addView(view);
            }
            categoryContainer.setVisibility(View.VISIBLE);
        } else {
            shopCategoryLayout.setVisibility(View.GONE);
        }

        shopDescInput.setText(merchantSettled.getShopDesc());
        shopDescInput.setEnabled(false);
        shopAddressText.setText(AddressFormatter.format(merchantSettled.getShopAddress()));
        shopAddressLayout.setEnabled(false);
        detailAddressInput.setText(merchantSettled.getDetailedAdress());
        detailAddressInput.setEnabled(false);
        bossInput.setText(merchantSettled.getOperator());
        bossInput.setEnabled(false);
        phoneInput.setText(merchantSettled.getPhoneNumber());
        phoneInput.setEnabled(false);

        // Sell areas use the same chip pattern; with a null or empty list the whole area section
        // is hidden.
        List<MerchantSettled.BusinessArea> businessAreaList = merchantSettled.getSellArea();
        if (businessAreaList != null && businessAreaList.size() > 0) {
            businessAreaLayout.setVisibility(View.VISIBLE);
            businessAreaContainer.removeAllViews();
            for (MerchantSettled.BusinessArea item : businessAreaList) {
                View view = LayoutInflater.from(this).inflate(R.layout.maccount_view_merchant_area_selected_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                ivDelete.setVisibility(View.GONE);
                textView.setText(item.getName());
                businessAreaContainer.addView(view);
            }
        } else {
            businessAreaLayout.setVisibility(View.GONE);
        }

        // Each picture group follows the same pattern: clear, then show the section and load the
        // paths only when there is data, otherwise hide the section.
        List<String> shopPics = merchantSettled.getShopPics();
        shopImagesRecycler.clearPaths();
        if (shopPics != null && shopPics.size() > 0) {
            shopImagesLayout.setVisibility(View.VISIBLE);
            shopImagesRecycler.addPaths(shopPics);
            shopImagesRecycler.initLayout();
        } else {
            shopImagesLayout.setVisibility(View.GONE);
        }

        String licence = merchantSettled.getBusinessLicense();
        licenceRecycler.clearPaths();
        // The licence is a single string, so a non-empty value is wrapped in a one-item list for
        // the recycler.
        if (TextUtils.isEmpty(licence)) {
            licenceLayout.setVisibility(View.GONE);
        } else {
            licenceLayout.setVisibility(View.VISIBLE);
            licenceRecycler.addPaths(Arrays.asList(licence));
            licenceRecycler.initLayout();
        }

        List<String> identitis = merchantSettled.getIdentityCard();
        identityRecycler.clearPaths();
        if (identitis != null && identitis.size() > 0) {
            identityLayout.setVisibility(View.VISIBLE);
            identityRecycler.addPaths(identitis);
            identityRecycler.initLayout();
        } else {
            identityLayout.setVisibility(View.GONE);
        }

        List<String> others = merchantSettled.getAdditionalPics();
        otherRecycler.clearPaths();
        if (others != null && others.size() > 0) {
            otherLayout.setVisibility(View.VISIBLE);
            otherRecycler.addPaths(others);
            otherRecycler.initLayout();
        } else {
            otherLayout.setVisibility(View.GONE);
        }
    }

    private void updateDepositView() {
        // Runs only on the existing-application path, after the protocol loads. Example: margin
        // status 1 with depositFlag false hides the block. Status 1 with the flag true and
        // examineState 1 shows the application's margin price, the pay link and the unpaid text.
        if (merchantSettled.getMarginPriceStatus() == 0 && !shopProtocol.isDepositFlag()) {
            depositLayout.setVisibility(View.GONE);
        } else if (merchantSettled.getMarginPriceStatus() == 0 && merchantSettled.getExamineState() == 2) {
            depositLayout.setVisibility(View.VISIBLE);
            securityDepositText.setText("--");
            payDepositText.setVisibility(View.GONE);
            contributeText.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            // Inside the general branch, a false depositFlag keeps the block only when the margin
            // status is 2; for any other status it is hidden again.
            if (!shopProtocol.isDepositFlag()) {  //是否缴纳保证金
                if (merchantSettled.getMarginPriceStatus() == 2) {
                    //已经支付
                    depositLayout.setVisibility(View.VISIBLE);
                } else {
                    depositLayout.setVisibility(View.GONE);
                }
            }
            // The amount comes from the application itself when the margin status is 2 or
            // examineState is not 0. Otherwise, with status 0 or 1 and state 0, it comes from the
            // protocol's current deposit money.
            if (merchantSettled.getMarginPriceStatus() == 2 || merchantSettled.getExamineState() != 0) {
                securityDepositText.setText(String.format(getString(R.string.account_shop_deposit), PriceFormatter.format(merchantSettled.getMarginPrice())));
            } else {
                securityDepositText.setText(String.format(getString(R.string.account_shop_deposit), PriceFormatter.format(shopProtocol.getDepositMoney())));
            }
            // The pay link is offered for margin statuses 0 and 1 only.
            if (merchantSettled.getMarginPriceStatus() == 1 || merchantSettled.getMarginPriceStatus() == 0) {
                payDepositText.setVisibility(View.VISIBLE);
            } else {
                payDepositText.setVisibility(View.GONE);
            }
            contributeText.setText(getMarginStatusText(merchantSettled.getMarginPriceStatus()));
        }
    }

    private String getMarginStatusText(int marginPriceStatus) {
        // Statuses 0 and 1 both map to the unpaid string, 2 to paid and 3 to refund. Any other
        // value returns "", which leaves the status text blank.
        String marginStatText = "";
        switch (marginPriceStatus) {
            case 0:
                marginStatText = getResources().getString(R.string.account_unpaid);
                break;
            case 2:
                marginStatText = getResources().getString(R.string.account_paid);
                break;
            case 1:
                marginStatText = getResources().getString(R.string.account_unpaid);
                break;
            case 3:
                marginStatText = getResources().getString(R.string.account_refund);
                break;
        }
        return marginStatText;
    }

    public void setStep(int step) {
        // Steps outside 0..3 are ignored, matching the four pager pages. Valid steps scroll to the
        // page with animation.
        if (step > 3 || step < 0) return;
        stepViewPager.setCurrentItem(step, true);
    }

    public MerchantSettled getEditingSettled() {
        // Null until showEditStep has run.
        return editingSettled;
    }

    private void showEditStep() {
        toolbar.setTitle(R.string.text_merchant_settled);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);
        stepViewPager.setVisibility(View.VISIBLE);

        // merchantSettled is non-null here on the resubmit path, or when the server returned an
        // object with id 0. In both cases the pages start from that object rather than from an
        // empty one.
        if (merchantSettled == null) {
            editingSettled = new MerchantSettled();
        } else {
            editingSettled = merchantSettled;
        }

        toolbar.setTitle("1/4" + getString(R.string.text_merchant_settled));
        // Step 0 is the first page; the listener sets the numbered title on later page changes.
        setStep(0);
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            permissionSettingsOpened = false;
                            startLocation();
                        } else if (permissionSettingsOpened) {
                            // Still denied after the settings page: show the failure instead of
                            // opening the settings page again.
                            permissionSettingsOpened = false;
                            progressBar.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            // Opens this package's app-details settings; onRestart asks again once
                            // the user comes back.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            permissionSettingsOpened = true;
                            startActivity(intent);
                        }
                    }
                });
    }

    private void startLocation() {
        // A cached static fix skips the location client entirely.
        ToastUtils2.log("onLocationChanged locate start");
        if (lastLocation != null) {
            showEditStep();
        } else {
            locationOption = new AMapLocationClientOption();
            // 是否仅定位一次
            locationOption.setOnceLocation(true);
            // 是否等待设备wifi刷新
            locationOption.setOnceLocationLatest(true);
            // 是否需要返回地址描述 state country district city
            locationOption.setNeedAddress(true);
            // Any earlier client is destroyed before it is replaced, so a second run, as after
            // resubmit, never leaves two clients running.
            if (locationClient != null) {
                locationClient.onDestroy();
            }
            // Uses the application context, so the client does not hold a reference to this
            // activity.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    ToastUtils2.log("onLocationChanged" + " : " + aMapLocation.toString());
                    hideLoading();
                    if (aMapLocation != null) {
                        // Only a successful fix is cached and opens the edit steps. Any error code
                        // shows the empty text and a toast carrying the error info.
                        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            lastLocation = aMapLocation;
                            showEditStep();
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            ToastUtils2.log("location Error, ErrCode:" + aMapLocation.getErrorCode()
                                    + ", errInfo:" + aMapLocation.getErrorInfo());
                            ToastUtils.showToast(MerchantSettledActivity.this, aMapLocation.getErrorInfo());
                        }
                    }
                }
            });
            locationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The business range and address pickers are started for result
        // with codes 3 and 10. The look-status link reruns the whole load. Both pay controls fetch
        // the cash detail with a null protocol, which leads straight to PayActivity.
        int viewId = v.getId();
        if (viewId == R.id.ll_business_range) {
            startActivityForResult(new Intent(this, BusinessRangeActivity.class), 3);
        } else if (viewId == R.id.ll_shop_address) {
            Intent intent = new Intent(this, ChooseAddressActivity.class);
            intent.putExtra("enableSearch", true);
            startActivityForResult(intent, 10);
        } else if (viewId == R.id.btn_resubmit) {
            resubmit();
        } else if (viewId == R.id.tv_look_status) {
            checkLoginAndLoad();
        } else if (viewId == R.id.btn_pay_deposit || viewId == R.id.tv_pay_deposit) {
            loadCashDetail(null, settledId);
        }
    }

    //cashierdesk
    private void loadCashierDesk() {
        // Failures are ignored, and cashierDeskInfo keeps any earlier value.
        CommonRequests.getInstance().getCashierDeskInfo(new ResponseHandler.ResultCallback<CashierDeskResponse>() {
            @Override
            public void onSuccess(CashierDeskResponse result) {
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    cashierDeskInfo = result.getResults().get(0);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void resubmit() {
        // Clears the remarks and returns to the spinner, then repeats the permission and location
        // route. That route ends in showEditStep with merchantSettled as the editing model.
        isResubmit = true;
        merchantSettled.setId(merchantSettled.getId());
        merchantSettled.setRemarks("");
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        scrollView.scrollTo(0, 0);
        requestPermissions();
    }

    public void submitSettled() {
        // Adds the nickname, shows the blocking dialog and posts the application. On success it
        // parses the new id, then loads the protocol with the dialog so the submitted screen
        // follows.
        editingSettled.setMemberNickname(UserManager.getInstance().getNickname(this));
        loadingDialog.show();
        AccountApiClient.getInstance().addMerchantSettled(editingSettled,
                new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // The response body can be read only once. On an IO or JSON failure,
                            // settledId keeps its earlier value and the flow still continues to
                            // loadProtocol.
                            JSONObject msg = new JSONObject(result.string());
                            settledId = msg.getString("id");

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Passing the dialog marks the submit path: loadProtocol dismisses it and
                        // shows the submitted screen instead of updating the deposit block.
                        loadProtocol(loadingDialog);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        // The error toast is shown only when checkNetworkAndNotify(true) returns
                        // true.
                        if (checkNetworkAndNotify(true)) {
                            ToastUtils2.showError(MerchantSettledActivity.this, e);
                        }
                    }
                });
    }

    /**
     * 获取商家协议信息
     *
     * @param loadingDialog
     */
    private void loadProtocol(final Dialog loadingDialog) {
        // The dialog argument selects the caller's path. Non-null means after submit: dismiss it
        // and show the submitted screen, with null on error. Null means an existing application:
        // update the deposit block, and on error do nothing.
        AccountApiClient.getInstance().getShopProtocol(new ResponseHandler.ResultCallback<ShopProtocol>() {
            @Override
            public void onSuccess(ShopProtocol result) {
                shopProtocol = result;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    showSubmitted(shopProtocol);
                } else {
                    updateDepositView();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    showSubmitted(null);
                }
            }
        });
    }

    /**
     * 商家申请状态支付
     *
     * @param shopProtocol
     * @param billNum
     */
    private void loadCashDetail(final ShopProtocol shopProtocol, String billNum) {
        // The parameter hides the field of the same name. Null means paying for an existing
        // application, which opens PayActivity with request code 33. Non-null means the call came
        // from showSubmitted and only updates the submitted screen based on the detail status.
        loadingDialog.show();
        AccountApiClient.getInstance()
                .getByShopCashDetail(billNum, new ResponseHandler.ResultCallback<ShopProtocolCashDetail>() {
                    @Override
                    public void onSuccess(ShopProtocolCashDetail result) {
                        loadingDialog.dismiss();
                        cashDetail = result;
                        if (shopProtocol == null) { //商家已经提交申请
                            Intent intent = new Intent(MerchantSettledActivity.this, PayActivity.class);
                            intent.putExtra("order_price", cashDetail.getMarginPrice());
                            intent.putExtra("bilNum", cashDetail.getBillNum());
                            // The activity is named explicitly because on this branch the
                            // parameter of the same name is null, and the field holds the loaded
                            // protocol.
                            intent.putExtra("order_price", MerchantSettledActivity.this.shopProtocol.getDepositMoney());
                            intent.putExtra("payType", 23);
                            startActivityForResult(intent, 33);
                        } else {
                            // A detail status of 1 shows the waiting text and the look-status
                            // link. Any other status shows the deposit amount from the protocol
                            // and the pay button.
                            if (result.getStatus() == 1) {
                                applyText.setText(getResources().getString(R.string.text_submited_apply_wait));
                                moneyText.setVisibility(View.GONE);
                                payDepositButton.setVisibility(View.GONE);
                                lookStatusText.setVisibility(View.VISIBLE);
                            } else {
                                applyText.setText(getResources().getString(R.string.account_shop_text));
                                moneyText.setVisibility(View.VISIBLE);
                                payDepositButton.setVisibility(View.VISIBLE);
                                lookStatusText.setVisibility(View.GONE);
                                moneyText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit), PriceFormatter.format(shopProtocol.getDepositMoney())));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        // The dialog is dismissed before the error toast, so the screen stays
                        // usable after a failed lookup.
                        ToastUtils2.showError(MerchantSettledActivity.this, e);
                    }
                });
    }

    private void showSubmitted(ShopProtocol commission) {
        // Swaps to the submitted layout. With a protocol whose deposit flag is set, it fetches the
        // cash detail to choose between waiting and paying. Otherwise, including after a protocol
        // error, it shows the waiting text and the look-status link.
        scrollView.setVisibility(View.GONE);
        stepViewPager.setVisibility(View.GONE);

        toolbar.setTitle(R.string.mlive_report_submit_success);
        loadingLayout.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.VISIBLE);

        if (commission != null && commission.isDepositFlag()) {
            loadCashDetail(commission, settledId);
        } else {
            //申请成功状态
            applyText.setText(getResources().getString(R.string.text_submited_apply_wait));
            moneyText.setVisibility(View.GONE);
            payDepositButton.setVisibility(View.GONE);
            lookStatusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful return from PayActivity (code 33). A first submission shows
        // the submitted screen without a protocol, so the waiting text appears. A resubmit reloads
        // everything through checkLoginAndLoad.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            if (!isResubmit) {
                showSubmitted(null);
            } else {
                checkLoginAndLoad();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Returning from the settings page asks again. The flag is still set, so a further denial
        // shows the failure text instead of reopening settings.
        super.onRestart();
        if (permissionSettingsOpened) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and clears the field so that no later path reuses a
        // destroyed client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the pager is shown, back moves to the previous step. At step 0, or on any other
        // screen, it falls through to the normal back handling.
        if (stepViewPager.isShown()) {
            int step = stepViewPager.getCurrentItem();
            if (step > 0) {
                step--;
                setStep(step);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
