/*
 * Collects an after-sale request for one order item and either forwards it to
 * AfterSaleReturnActivity or posts it directly. onCreate copies intent extras and the member's
 * identity into one SaleService object. Button clicks, radio groups, the description field and the
 * reason dialog each update that same object as the user changes the form. For order status 6, the
 * next button validates and calls AccountApiClient.postSaleService itself, then returns to
 * AfterSaleActivity with CLEAR_TOP. The static AfterSaleActivity.isBbc flag, set here from the
 * mall id, chooses which resource flags, names and reason lists apply throughout.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.SaleService;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class AfterSaleApplyDetailActivity extends AccountBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Public static flag checked in onStart: when it is true the activity finishes and resets it,
     * so it only closes one instance.
     */
    public static boolean pendingFinish;
    private Context context;
    private Button backButton;
    private Button changeButton;
    private Button fixButton;
    private Button balanceButton;
    private Button discussButton;
    private RelativeLayout returnTypeLayout;
    private RelativeLayout returnReasonLayout;
    private Drawable normalDrawable;
    private Drawable checkedDrawable;
    private RadioButton hasReceiptRadio;
    private RadioButton noReceiptRadio;
    private RadioButton hasReportRadio;
    private RadioButton noReportRadio;
    private TextView productCountView;
    private TextView returnReasonView;
    private TextView returnHintView;
    private PicRecyclerView uploadGrid;

    /**
     * Order line from the "order_item" extra; it must be present, because onCreate reads its id
     * and product id and initViews reads its image, title, price and count.
     */
    private Item item;
    /**
     * Single request object that every handler writes into; it is what is submitted or passed on
     * to the next screen.
     */
    private SaleService saleService;
    /**
     * From "order_status" with a default of 0; status 6 switches the screen to the cancel flow
     * (service type 4, no exchange or repair, direct submit).
     */
    private int orderStatus;
    private boolean isShopOrder;
    /**
     * Set once configureActionButton has auto-selected the first visible service button, so later
     * visible buttons are not clicked too.
     */
    private boolean initialized;
    /**
     * Reasons for the currently selected service type; null or empty hides the reason row and
     * makes showReasonDialog do nothing.
     */
    private List<String> reasonList;
    /**
     * Kept as a field so a reason row's click listener can dismiss the dialog that shows it.
     */
    private BottomSheetDialog reasonDialog;
    private RelativeLayout certificateLayout;
    private RelativeLayout reportLayout;
    private RelativeLayout uploadLayout;
    /**
     * Index into reasonList of the chosen reason, or -1 when none is chosen; loadReasons resets it
     * whenever the list is reloaded.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_apply_detail);
        context = this;
        saleService = new SaleService();


        // Missing extras fall back to 0 / false, so an absent order status behaves like an
        // ordinary order and not the status-6 cancel flow.
        orderStatus = getIntent().getIntExtra("order_status", 0);
        isShopOrder = getIntent().getBooleanExtra("order_shop_flag", false);
        item = (Item) getIntent().getSerializableExtra("order_item");
        saleService.setBillNum(getIntent().getStringExtra("order_bill_num"));
        saleService.setOrderId(getIntent().getIntExtra("order_id", 0));
        saleService.setItemId((int) item.getId());
        saleService.setProductId(item.getProductId());
        saleService.setMallId(getIntent().getStringExtra("mall_id"));
        // Shared static flag: a non-empty mall id marks the order as bbc, and this activity,
        // AfterSaleActivity and later screens read it from here.
        AfterSaleActivity.isBbc = !TextUtils.isEmpty(saleService.getMallId());
        String memberId = UserManager.getInstance().getMemberId(this);
        String memberName = UserManager.getInstance().getMemberName(this);
        String memberPhone = (String) UserManager.getInstance().getValue(this, "phone");
        // Integer.valueOf throws NumberFormatException if the stored member id is null or not
        // numeric, which would abort onCreate.
        saleService.setMemberId(Integer.valueOf(memberId));
        saleService.setApplyName(memberName);
        saleService.setApplyPhone(memberPhone);
        // initViews must run after saleService is filled, because its handlers overwrite defaults
        // such as service type, refund type and product count.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ac_activity_after_sale_apply_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView itemIcon = (ImageView) findViewById(R.id.sale_product_icon);
        TextView itemTitle = (TextView) findViewById(R.id.sale_product_title);
        TextView itemPriceCount = (TextView) findViewById(R.id.sale_product_no);

        ImageLoader2.with(this)
                .load(ImageUrlUtils.getScaledUrl(this, item.getCoverIcon(), 60, 60))
                .placeholder(R.mipmap.def_item)
                .centerCrop(true)
                .into(itemIcon);
        itemTitle.setText(item.getTitle());
        // The price is divided by 100 before formatting, so a stored price of 1999 is shown as
        // 19.99.
        itemPriceCount.setText(String.format(getString(R.string.ac_activity_after_sale_apply_detail_price_count), item.getPrice() / 100f, item.getCount()));
        PriceFormatter.format(itemPriceCount, R.color.r_color_major, isShopOrder, item);

        backButton = (Button) findViewById(R.id.btn_back);
        changeButton = (Button) findViewById(R.id.btn_change);
        fixButton = (Button) findViewById(R.id.btn_fix);
        // These views are assigned before configureActionButton runs below, because that method
        // can call onClick, which uses them and loadReasons.
        returnTypeLayout = (RelativeLayout) findViewById(R.id.return_type_layout);
        returnReasonLayout = (RelativeLayout) findViewById(R.id.rl_return_reason);
        returnReasonView = (TextView) findViewById(R.id.tv_return_reason);
        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        returnReasonLayout.setOnClickListener(this);
        fixButton.setOnClickListener(this);

        // Return is preselected as service type 1, so the onClick that configureActionButton makes
        // on a visible return button does nothing; if return is hidden, the first visible exchange
        // or repair button takes over the selection.
        backButton.setSelected(true);
        saleService.setServiceType(1);

        balanceButton = (Button) findViewById(R.id.btn_return_to_balance);
        discussButton = (Button) findViewById(R.id.btn_return_by_discuss);
        returnHintView = (TextView) findViewById(R.id.return_hint);

        certificateLayout = (RelativeLayout) findViewById(R.id.rl_certificate_label);
        reportLayout = (RelativeLayout) findViewById(R.id.rl_report_label);
        uploadLayout = (RelativeLayout) findViewById(R.id.rl_upload_label);
        discussButton.setOnClickListener(this);
        // When the balance_available integer is anything other than 1, the balance option is
        // hidden and refund type 3 (discuss) becomes the default; otherwise balance (type 1) is
        // the default and both buttons get listeners.
        if (context.getResources().getInteger(R.integer.balance_available) != 1) {
            balanceButton.setVisibility(View.GONE);
            discussButton.setSelected(true);
            saleService.setRefundType(3);
        } else {
            balanceButton.setOnClickListener(this);
            balanceButton.setSelected(true);
            saleService.setRefundType(1);
        }

        ImageButton minusButton = (ImageButton) findViewById(R.id.minus_btn);
        ImageButton addButton = (ImageButton) findViewById(R.id.add_btn);
        productCountView = (TextView) findViewById(R.id.product_count);
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The requested count starts at the full ordered quantity; the minus and add handlers keep
        // it between 1 and that quantity.
        productCountView.setText(String.valueOf(item.getCount()));
        saleService.setProductNum(item.getCount());

        RadioGroup receiptGroup = (RadioGroup) findViewById(R.id.radio_group_receipt);
        RadioGroup reportGroup = (RadioGroup) findViewById(R.id.radio_group_report);
        receiptGroup.setOnCheckedChangeListener(this);
        reportGroup.setOnCheckedChangeListener(this);
        hasReceiptRadio = (RadioButton) findViewById(R.id.radio_has_receipt);
        noReceiptRadio = (RadioButton) findViewById(R.id.radio_no_receipt);
        hasReportRadio = (RadioButton) findViewById(R.id.radio_has_report);
        noReportRadio = (RadioButton) findViewById(R.id.radio_no_report);
        normalDrawable = context.getResources().getDrawable(R.drawable.ic_radio_normal);
        checkedDrawable = context.getResources().getDrawable(R.drawable.ic_radio_checked);
        hasReceiptRadio.setButtonDrawable(checkedDrawable);
        hasReportRadio.setButtonDrawable(checkedDrawable);
        // Proof and report start as 1 (has), matching the checked drawables set just above;
        // hideOptionalSections later turns them to 0 when their rows are hidden.
        saleService.setApplyProof(1);
        saleService.setTestReport(1);
        saleService.setServiceDescribe("");
        final EditText problemEdit = (EditText) findViewById(R.id.edit_problem);
        final TextView editCountTextView = (TextView) findViewById(R.id.edit_count);
        problemEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 140, for example "37/140"; the watcher only
                // reports the count and does not limit the length.
                editCountTextView.setText(String.valueOf(s.length() + "/" + "140"));
                // An empty field stores "" instead of null, so the description sent is never null.
                if (s != null && s.length() != 0) {
                    saleService.setServiceDescribe(s.toString());
                } else {
                    saleService.setServiceDescribe("");
                }
            }
        });
        uploadGrid = (PicRecyclerView) findViewById(R.id.upload_grid);
        // Up to 5 images in 4 columns, camera allowed and files not; initLayout is called after
        // these setters.
        uploadGrid.setMaxSize(5);
        uploadGrid.setEditable(true);
        uploadGrid.setSpanCount(4);
        uploadGrid.setSupportFile(false);
        uploadGrid.setUseCamera(true);
        uploadGrid.initLayout();
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // For status 6 the next button submits directly, so its label changes to the submit text.
        if (orderStatus == 6) {
            btnNext.setText(R.string.ac_activity_after_sale_return_submit);
        }

        if (!AfterSaleActivity.isBbc) {
            // Each call shows or hides one service button from a boolean resource, optionally
            // renames it, and auto-clicks the first visible one.
            configureActionButton(R.bool.order_after_sale_return_available, R.string.order_after_sale_return_name, backButton);

            configureActionButton(R.bool.order_after_sale_exchange_available, R.string.order_after_sale_exchange_name, changeButton);

            configureActionButton(R.bool.order_after_sale_repair_available, R.string.order_after_sale_repair_name, fixButton);
        } else {
            //如果是bbc
            configureActionButton(R.bool.business_order_after_sale_return_available, R.string.business_order_after_sale_return_name, backButton);

            configureActionButton(R.bool.business_order_after_sale_exchange_available, R.string.business_order_after_sale_exchange_name, changeButton);

            configureActionButton(R.bool.business_order_after_sale_repair_available, R.string.business_order_after_sale_repair_name, fixButton);
        }
        // Runs after configureActionButton so the cancel flow overrides any visibility those
        // resources gave exchange and repair, forces type 4 and relabels the return button as
        // cancel.
        if (orderStatus == 6) {
            changeButton.setVisibility(View.GONE);
            fixButton.setVisibility(View.GONE);
            saleService.setServiceType(4);
            backButton.setText(R.string.ac_activity_my_sale_service_user_cancel);
        }

        // Reloads reasons for whichever button is now selected and clears any reason the
        // auto-click left, so the form starts with no reason chosen.
        loadReasons();
        hideOptionalSections();
    }

    private void hideOptionalSections() {
        // Uses the order_ flags for normal orders and the morder_ flags for bbc orders; a hidden
        // section sends 0 so the server receives neither the default "has" value 1 nor "no" value
        // 2.
        if (!AfterSaleActivity.isBbc) {
            if (!getResources().getBoolean(R.bool.order_show_apply_credentials)) {
                saleService.setApplyProof(0);
                certificateLayout.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(R.bool.order_show_inspection_report)) {
                saleService.setTestReport(0);
                reportLayout.setVisibility(View.GONE);
            }
        } else {
            if (!getResources().getBoolean(R.bool.morder_show_apply_credentials)) {
                saleService.setApplyProof(0);
                certificateLayout.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(R.bool.morder_show_inspection_report)) {
                saleService.setTestReport(0);
                reportLayout.setVisibility(View.GONE);
            }
        }
    }

    // The first visible service type button becomes the selected one
    private void configureActionButton(int visibleResId, int nameResId, Button button) {
        // The name resource is applied only when it is non-empty, so an empty string keeps the
        // layout's own label.
        if (getResources().getBoolean(visibleResId)) {
            button.setVisibility(View.VISIBLE);
            String actionName = getResources().getString(nameResId);
            if (!TextUtils.isEmpty(actionName)) {
                button.setText(actionName);
            }
            // Calling onClick runs the same selection logic as a real tap, including service type
            // and reason list.
            if (!initialized) {
                onClick(button);
                initialized = true;
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            // Each service branch acts only when its button is not already selected, so a repeat
            // tap does not reload reasons or clear the chosen reason.
            if (!backButton.isSelected()) {
                backButton.setSelected(true);
                changeButton.setSelected(false);
                fixButton.setSelected(false);
                // In the cancel flow the return button stands for cancel, so it maps to type 4
                // instead of 1; the refund type row is shown only for return or cancel.
                if (orderStatus == 6) {
                    saleService.setServiceType(4);
                } else {
                    saleService.setServiceType(1);
                }
                returnTypeLayout.setVisibility(View.VISIBLE);
                loadReasons();
            }

        } else if (i == R.id.btn_change) {
            if (!changeButton.isSelected()) {
                backButton.setSelected(false);
                changeButton.setSelected(true);
                fixButton.setSelected(false);
                saleService.setServiceType(2);
                // Exchange and repair hide the refund type row, but refundType keeps its last
                // value in saleService.
                returnTypeLayout.setVisibility(View.GONE);
                loadReasons();
            }

        } else if (i == R.id.btn_fix) {
            if (!fixButton.isSelected()) {
                backButton.setSelected(false);
                changeButton.setSelected(false);
                fixButton.setSelected(true);
                saleService.setServiceType(3);
                returnTypeLayout.setVisibility(View.GONE);
                loadReasons();
            }

        } else if (i == R.id.btn_return_to_balance) {
            balanceButton.setSelected(true);
            discussButton.setSelected(false);
            saleService.setRefundType(1);
            // Refund type 1 is balance and 3 is discuss; each choice also swaps the explanatory
            // hint text below the buttons.
            returnHintView.setText(R.string.ac_activity_after_sale_apply_detail_return_type_description);

        } else if (i == R.id.btn_return_by_discuss) {
            balanceButton.setSelected(false);
            discussButton.setSelected(true);
            saleService.setRefundType(3);
            returnHintView.setText(R.string.ac_activity_after_sale_apply_detail_return_type_description2);

        } else if (i == R.id.minus_btn) {
            // Clamped at 1: with a count of 1, minus computes 0 and stores 1 again.
            int productNum = saleService.getProductNum() - 1;
            if (productNum < 1) {
                productNum = 1;
            }
            saleService.setProductNum(productNum);
            productCountView.setText(String.valueOf(productNum));

        } else if (i == R.id.add_btn) {
            int productNum = saleService.getProductNum() + 1;
            // Clamped at the ordered quantity: with 3 ordered and 3 requested, add computes 4 and
            // stores 3.
            if (productNum > item.getCount()) {
                productNum = item.getCount();
            }
            saleService.setProductNum(productNum);
            productCountView.setText(String.valueOf(productNum));

        } else if (i == R.id.btn_next) {
            final List<String> imgUrlList = uploadGrid.getList();
            // With images picked they are uploaded first and the flow continues in onUploadDone
            // with the returned list; with none, applyPicture is set to null and the flow runs at
            // once.
            if (imgUrlList != null && !imgUrlList.isEmpty()) {
                uploadGrid.uploadPics(new PicRecyclerView.UploadCallback() {
                    @Override
                    public void onUploadDone(List<String> imgs) {
                        saleService.setApplyPicture(imgs);
                        // Status 6 skips the checks here because submitService runs the same
                        // reason and picture checks itself.
                        if (orderStatus == 6) {
                            submitService();
                        } else {
                            // A reason is required only when the reason row is visible, that is,
                            // when the current service type has a non-empty reason list.
                            if (returnReasonLayout.getVisibility() == View.VISIBLE
                                    && TextUtils.isEmpty(saleService.getApplyReason())) {
                                ToastUtils2.showToast(AfterSaleApplyDetailActivity.this
                                        , getString(R.string.text_apply_reason_hint));
                                return;
                            }
                            // A true result means a toast has already been shown, so the flow
                            // stops here.
                            if (checkPicturesRequired(R.bool.order_image_required, R.string.text_apply_pics_hint, R.bool.morder_image_required, R.string.text_apply_pics_hint))
                                return;
                            // The whole saleService is passed as the "sale_service" extra; the
                            // next screen continues the request from there.
                            Intent intent = new Intent(context, AfterSaleReturnActivity.class);
                            intent.putExtra("sale_service", saleService);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onUploadStart() {

                    }
                });
            } else {
                saleService.setApplyPicture(null);
                if (orderStatus == 6) {
                    submitService();
                } else {
                    if (returnReasonLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(saleService.getApplyReason())) {
                        ToastUtils2.showToast(this, getString(R.string.text_apply_reason_hint));
                        return;
                    }
                    if (checkPicturesRequired(R.bool.order_image_required, R.string.text_apply_pics_hint, R.bool.morder_image_required, R.string.text_apply_pics_hint))
                        return;
                    Intent intent = new Intent(context, AfterSaleReturnActivity.class);
                    intent.putExtra("sale_service", saleService);
                    startActivity(intent);
                }
            }


        } else if (i == R.id.rl_return_reason) {
            showReasonDialog();

        }
    }

    /**
     * Returns true, after showing the matching hint, when the required flag for the current order
     * kind (order_ for normal, morder_ for bbc) is on and no picture URLs are set; otherwise
     * false.
     */
    private boolean checkPicturesRequired(int orderImageRequired, int textApplyPicsHint, int morderImageRequired, int textApplyPicsHint2) {
        if (!AfterSaleActivity.isBbc) {
            if (getResources().getBoolean(orderImageRequired)) {
                if (saleService.getApplyPicture() == null || saleService.getApplyPicture().isEmpty()) {
                    ToastUtils2.showToast(this, getString(textApplyPicsHint));
                    return true;
                }
            }
        } else {
            if (getResources().getBoolean(morderImageRequired)) {
                if (saleService.getApplyPicture() == null || saleService.getApplyPicture().isEmpty()) {
                    ToastUtils2.showToast(this, getString(textApplyPicsHint2));
                    return true;
                }
            }
        }

        return false;
    }

    private void loadReasons() {
        // The list comes from the bbc or normal set by the selected service button; if no button
        // is selected, reasonList keeps its previous value.
        if (AfterSaleActivity.isBbc) {
            if (backButton.isSelected()) {
                reasonList = CustomAttrUtils.getBbcReturnReasons(this);
            } else if (changeButton.isSelected()) {
                reasonList = CustomAttrUtils.getBbcExchangeReasons(this);
            } else if (fixButton.isSelected()) {
                reasonList = CustomAttrUtils.getBbcRepairReasons(this);
            }
        } else {
            if (backButton.isSelected()) {
                reasonList = CustomAttrUtils.getReturnReasons(this);
            } else if (changeButton.isSelected()) {
                reasonList = CustomAttrUtils.getExchangeReasons(this);
            } else if (fixButton.isSelected()) {
                reasonList = CustomAttrUtils.getRepairReasons(this);
            }
        }
        // Any earlier choice is dropped because its index and text belong to the old list.
        selectedIndex = -1;
        returnReasonView.setText("");
        saleService.setApplyReason("");
        if (ListUtils.isNotEmpty(reasonList)) {
            returnReasonLayout.setVisibility(View.VISIBLE);
        } else {
            returnReasonLayout.setVisibility(View.GONE);
        }
    }

    private void showReasonDialog() {
        // No dialog is built when there are no reasons; otherwise a new dialog and adapter are
        // created on each open, and the adapter marks selectedIndex as checked.
        if (ListUtils.isEmpty(reasonList)) return;
        reasonDialog = new BottomSheetDialog(this);
        final int layoutId = R.layout.maccount_dialog_return_apply_reason;
        reasonDialog.setContentView(layoutId);
        final int closeId = R.id.iv_close;
        reasonDialog.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonDialog.dismiss();
            }
        });
        final int recyclerId = R.id.recycler_view;
        RecyclerView recyclerView = (RecyclerView) reasonDialog.findViewById(recyclerId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ReasonAdapter());
        reasonDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radio drawables are swapped by hand so the checked icon follows the selection; proof
        // and report both use 1 for has and 2 for no.
        if (checkedId == R.id.radio_has_receipt) {
            noReceiptRadio.setButtonDrawable(normalDrawable);
            hasReceiptRadio.setButtonDrawable(checkedDrawable);
            saleService.setApplyProof(1);

        } else if (checkedId == R.id.radio_no_receipt) {
            hasReceiptRadio.setButtonDrawable(normalDrawable);
            noReceiptRadio.setButtonDrawable(checkedDrawable);
            saleService.setApplyProof(2);

        } else if (checkedId == R.id.radio_has_report) {
            noReportRadio.setButtonDrawable(normalDrawable);
            hasReportRadio.setButtonDrawable(checkedDrawable);
            saleService.setTestReport(1);

        } else if (checkedId == R.id.radio_no_report) {
            hasReportRadio.setButtonDrawable(normalDrawable);
            noReportRadio.setButtonDrawable(checkedDrawable);
            saleService.setTestReport(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared right after finish so the next instance of this screen is not closed
        // as well.
        if (pendingFinish) {
            finish();
            pendingFinish = false;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; then, unless the caller passed need_fresh=false,
        // AfterSaleActivity is relaunched with CLEAR_TOP and the current bbc flag.
        super.onBackPressed();
        final Intent intent = new Intent(this, AfterSaleActivity.class);
        boolean needFresh = getIntent().getBooleanExtra("need_fresh", true);
        if (needFresh) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_bbc", AfterSaleActivity.isBbc);
            startActivity(intent);
        }
    }

    private void submitService() {
        // Repeats the reason and picture checks from the next-button path, because status 6
        // reaches here without them.
        if (returnReasonLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(saleService.getApplyReason())) {
            ToastUtils2.showToast(this, getString(R.string.text_apply_reason_hint));
            return;
        }
        if (checkPicturesRequired(R.bool.order_image_required, R.string.text_apply_pics_hint, R.bool.morder_image_required, R.string.text_apply_pics_hint))
            return;
        AccountApiClient.getInstance().postSaleService(saleService, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showToast(context, R.string.ac_activity_after_sale_return_type_submit_success);
                // A sticky event is still delivered to subscribers that register later, so the
                // after-sale list can refresh when it comes back to the front.
                EventBus.getDefault().postSticky(new AMEvent.AfterSaleRefresh());
                Intent intent = new Intent(context, AfterSaleActivity.class);
                intent.putExtra("is_bbc", AfterSaleActivity.isBbc);
                // CLEAR_TOP brings back the existing AfterSaleActivity and clears the screens
                // above it before this one finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AfterSaleApplyDetailActivity.this.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the message is logged and the user is told; the form stays open with
                // its data so the submit can be tried again.
                ToastUtils2.log("postSaleService throwable : " + throwable.getMessage());
                ToastUtils2.showToast(context, R.string.ac_activity_after_sale_return_type_submit_fail);
            }
        });
    }

    /**
     * Shows reasonList as rows with a check mark on selectedIndex; tapping a row writes that
     * reason into the row text and saleService and closes the dialog.
     */
    public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonHolder> {

        @Override
        public void onBindViewHolder(ReasonHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the root layout's own layout parameters are not
            // applied.
            return new ReasonHolder(getLayoutInflater().inflate(R.layout.maccount_view_item_return_apply, null));
        }

        @Override
        public int getItemCount() {
            // Returns 0 rows when reasonList is null, so an adapter made before any list was
            // loaded shows nothing.
            return reasonList == null ? 0 : reasonList.size();
        }

        public class ReasonHolder extends RecyclerView.ViewHolder {
            TextView reasonText;
            ImageView checkIcon;

            public ReasonHolder(View view) {
                super(view);
                reasonText = (TextView) view.findViewById(R.id.tv_reason);
                checkIcon = (ImageView) view.findViewById(R.id.iv);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the row's current layout position; notifyDataSetChanged then
                        // rebinds every row so only the new choice shows as checked.
                        selectedIndex = getLayoutPosition();
                        ReasonAdapter.this.notifyDataSetChanged();
                        returnReasonView.setText(reasonList.get(selectedIndex));
                        saleService.setApplyReason(reasonList.get(selectedIndex));
                        reasonDialog.dismiss();
                    }
                });
            }

            void bind(int position) {
                String reason = reasonList.get(position);
                reasonText.setText(reason);
                if (selectedIndex == position) {
                    // mutate() gives this drawable its own state, so the color filter does not
                    // tint other drawables loaded from the same resource.
                    Drawable selectedIcon = getResources().getDrawable(R.mipmap.ic_pay_selected).mutate();
                    selectedIcon.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                    checkIcon.setImageDrawable(selectedIcon);
                } else {
                    Drawable normalIcon = getResources().getDrawable(R.mipmap.ic_pay_normal).mutate();
                    normalIcon.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
                    checkIcon.setImageDrawable(normalIcon);
                }
            }
        }
    }
}
