/*
 * Drives one page of a four-page merchant sign-up form inside MerchantSettledActivity, choosing
 * its layout and setup from the step number it was created with. Every page prefills its views
 * from the activity's shared MerchantSettled object, checks the input when its next button is
 * tapped, writes the values back to that object and calls activity.setStep once any needed upload
 * or server check has finished. Page 1 checks a phone number with an SMS code, page 2 collects
 * shop details, a logo and optional categories, and page 3 collects the address, shop pictures and
 * business areas. Page 4 uploads the licence, the identity card and other pictures one after
 * another and then asks the activity to submit. Pickers started from these pages report back
 * through onActivityResult, keyed by request codes 10 (address), 3 (business range) and 2
 * (categories).
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.BusinessRangeActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MerchantBusinessArea;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.AddressUtils;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.DialogUtils;
import com.ixdelin.mobile.module.common.utils.KeyboardUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Holds the fields for all four pages, but each instance binds only the views of its own page, so
 * the fields of the other pages stay null and their click branches are never reached.
 */
public class MerchantSettleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept after the first inflation so that a fragment whose view is rebuilt, for example when it
     * returns from the back stack, reuses the same view tree instead of inflating a fresh one.
     */
    private View rootView;
    /**
     * Expected to be 1 to 4. Any other value inflates the step-1 layout and binds no views at all.
     */
    int step;
    /**
     * Set in onCreateView by casting the host. A host of any other activity type would fail with
     * ClassCastException.
     */
    private MerchantSettledActivity activity;

    /**
     * Null until loadShopProtocol succeeds. The step-2 next button and the category row both read
     * it to decide whether categories apply.
     */
    private ShopProtocol shopProtocol;

    /**
     * Stores the step in the arguments bundle rather than a field, so the value survives the
     * fragment being recreated and is read back in onCreate.
     */
    public static MerchantSettleFragment newInstance(int step){
        MerchantSettleFragment fragment = new MerchantSettleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("step", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance. A fragment built any other way has no bundle,
        // and this line fails.
        step = getArguments().getInt("step");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MerchantSettledActivity) getActivity();
        // Inflates only on the first call. Later calls keep the cached tree, together with
        // whatever text the user typed into it.
        if(rootView == null){
            // Step-1 layout is the default, so the switch only has to replace it for steps 2 to 4.
            int maccount_fragment_merchant_step1 = R.layout.maccount_fragment_merchant_step1;
            switch (step){
                case 1:
                    maccount_fragment_merchant_step1 = R.layout.maccount_fragment_merchant_step1;
                    break;
                case 2:
                    maccount_fragment_merchant_step1 = R.layout.maccount_fragment_merchant_step2;
                    break;
                case 3:
                    maccount_fragment_merchant_step1 = R.layout.maccount_fragment_merchant_step3;
                    break;
                case 4:
                    maccount_fragment_merchant_step1 = R.layout.maccount_fragment_merchant_step4;
                    break;
            }
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(maccount_fragment_merchant_step1, container, false);
        }
        // Runs on every onCreateView, even with a cached root, so listeners are set again and
        // every non-empty saved value is written back over the current view contents.
        setupStepViews();
        return rootView;
    }

    /**
     * Calls exactly one setup method, matching the layout chosen in onCreateView. An unknown step
     * calls none.
     */
    private void setupStepViews() {
        switch (step){
            case 1:
                setupStep1Views();
                break;
            case 2:
                setupStep2Views();
                break;
            case 3:
                setupStep3Views();
                break;
            case 4:
                setupStep4Views();
                break;
        }
    }

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView verifyCodeText;
    private Button step1NextButton;
    /**
     * Created lazily by the first sendVerifyCode call and reused by every later request on this
     * page.
     */
    private CountDownTimer countDownTimer;
    private void setupStep1Views() {
        phoneEdit = rootView.findViewById(R.id.et_phone);
        verifyCodeEdit = rootView.findViewById(R.id.et_verify_code);
        verifyCodeText = rootView.findViewById(R.id.tv_verify_code_get);
        step1NextButton = rootView.findViewById(R.id.btn_step1_next);
        verifyCodeText.setOnClickListener(this);
        step1NextButton.setOnClickListener(this);

        //填充数据
        MerchantSettled settled = activity.getEditingSettled();
        if(!TextUtils.isEmpty(settled.getPhoneNumber())){
            phoneEdit.setText(settled.getPhoneNumber());
            // Puts the cursor after the restored number so that the user can keep typing.
            phoneEdit.setSelection(settled.getPhoneNumber().length());
        }
    }

    private PicRecyclerView logoPicker;
    private EditText shopNameEdit;
    /**
     * Bound only in loadShopProtocol, and only when the protocol turns on category selection. It
     * stays null otherwise.
     */
    LinearLayout businessCategoryLayout;
    private TextView businessRangeText;
    private EditText shopDescEdit;
    private EditText recommendCodeEdit;
    private View businessRangeLayout;
    private View recommendCodeLayout;
    private Button step2NextButton;
    private void setupStep2Views() {
        logoPicker = (PicRecyclerView) rootView.findViewById(R.id.prv_logo);
        shopNameEdit = rootView.findViewById(R.id.et_shop_name);
        shopDescEdit = rootView.findViewById(R.id.et_shop_desc);
        recommendCodeEdit = rootView.findViewById(R.id.et_recommend_code);
        businessRangeLayout = rootView.findViewById(R.id.ll_business_range);
        recommendCodeLayout = rootView.findViewById(R.id.ll_recommend_code);
        businessRangeText = rootView.findViewById(R.id.tv_business_range);
        step2NextButton = rootView.findViewById(R.id.btn_step2_next);

        businessRangeLayout.setOnClickListener(this);
        // The upload name is set before initLayout so that the first layout pass already has it.
        logoPicker.setUploadName(getString(R.string.text_shop_logo));
        logoPicker.initLayout();

        step2NextButton.setOnClickListener(this);

        //填充数据
        MerchantSettled settled = activity.getEditingSettled();
        if(!TextUtils.isEmpty(settled.getLogo())){
            // The logo is stored as one string, so it is wrapped in a one-item list for the
            // picker. initLayout runs again so the grid shows it.
            logoPicker.addPaths(Arrays.asList(settled.getLogo()));
            logoPicker.initLayout();
        }
        if(!TextUtils.isEmpty(settled.getShopName())){
            shopNameEdit.setText(settled.getShopName());
        }
        if(!TextUtils.isEmpty(settled.getSellScope())){
            businessRangeText.setText(settled.getSellScope());
        }

        if(!TextUtils.isEmpty(settled.getShopDesc())){
            shopDescEdit.setText(settled.getShopDesc());
        }
        // An integer resource switches the recommend-code row: the value 1 shows it and any other
        // value hides it. The mandatory check in onClick only applies while the row is shown.
        final int showRecommend = getResources().getInteger(R.integer.shop_settled_recommend_code);
        if(1 == showRecommend){
            recommendCodeLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(settled.getRecommendCode())){
                recommendCodeEdit.setText(settled.getRecommendCode());
            }
        }else {
            recommendCodeLayout.setVisibility(View.GONE);
        }
        // Asynchronous. The category section appears only after the protocol arrives and has
        // category selection switched on.
        loadShopProtocol(settled);
    }

    /**
     * Fetches the shop protocol, and when it enables category selection, inflates the category
     * section and rebuilds the saved categories as removable chips. The error callback does
     * nothing, so a failed request leaves shopProtocol as it was and the category section hidden.
     */
    private void loadShopProtocol(final MerchantSettled settled) {
        AccountApiClient.getInstance().getShopProtocol(new ResponseHandler.ResultCallback<ShopProtocol>() {
            @Override
            public void onSuccess(ShopProtocol result) {
                shopProtocol = result;
                AppInitializer.init();
                if(shopProtocol != null && shopProtocol.getSelectCategory()){
                    ViewStub categoryStub = (ViewStub) rootView.findViewById(R.id.vs_shop_category);
                    // After the first inflate a ViewStub removes itself from the tree, so
                    // findViewById returns null. This check lets a repeat call, such as after the
                    // view is rebuilt, reuse the views that were already inflated.
                    if(categoryStub != null){
                        categoryStub.inflate();
                    }
                    categoryLabel = rootView.findViewById(R.id.tv_shop_category_label);
                    businessCategoryLayout = rootView.findViewById(R.id.ll_business_category);
                    businessCategoryLayout.setOnClickListener(MerchantSettleFragment.this);
                    categoryLayout = (AutoNextLineLayout) rootView.findViewById(R.id.anl_category);

                    // Chips are rebuilt only when the saved data holds at least one category.
                    // Otherwise the label keeps its layout hint.
                    if(settled.getMallCategories() != null && settled.getMallCategories().size() > 0){
                        // The cast requires the saved list to be an ArrayList at runtime. Chip
                        // removal later works on this same list object.
                        selectedCategories = (ArrayList<CategorySelectedEvent>) settled.getMallCategories();
                        // The hint is cleared because chips now fill the row. It is put back when
                        // the last chip is removed.
                        categoryLabel.setHint("");
                        // Clears any chips left from an earlier run so the saved categories are
                        // not added twice.
                        categoryLayout.removeAllViews();
                        for(final CategorySelectedEvent event : selectedCategories){
                            final View view = LayoutInflater.from(activity).inflate(R.layout.
                                    maccount_view_merchant_area_selected_item, null);
                            TextView textView = (TextView) view.findViewById(R.id.tv);
                            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
                            textView.setText(event.getName());
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes both the chip view and its entry, so the list that
                                    // is saved on next matches what is shown.
                                    categoryLayout.removeView(view);
                                    selectedCategories.remove(event);
                                    // Once the last category is removed the row is empty again, so
                                    // the hint comes back.
                                    if(selectedCategories == null ||selectedCategories.size() == 0){
                                        categoryLabel.setHint(getString(R.string.mcms_category_dialog_recommend_hint));
                                    }
                                }
                            });
                            categoryLayout.addView(view);
                        }
                        // The category row is only made visible once it holds chips.
                        categoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private AutoNextLineLayout areaRow;
    AutoNextLineLayout categoryLayout;
    private TextView shopAddressText;
    private TextView categoryLabel;
    private TextView chooseAreaText;
    private PicRecyclerView identityPicker;
    private PicRecyclerView licencePicker;
    private PicRecyclerView otherPicker;
    private ImageView licenceAgreeIcon;
    private TextView licenceDetailText;
    private Button step3NextButton;
    private void setupStep3Views() {
        // Despite its name this is the whole address row used as a click target, not a TextView.
        // The chosen address text goes into shopAddressText.
        chooseAddressText = rootView.findViewById(R.id.ll_shop_address);
        shopAddressText = rootView.findViewById(R.id.tv_shop_address);
        detailAddressEdit = rootView.findViewById(R.id.et_shop_detail_address);
        bossEdit = rootView.findViewById(R.id.et_shop_boss);
        shopImagesPicker = (PicRecyclerView) rootView.findViewById(R.id.prv_images);
        shopImagesPicker.setUploadName(getString(R.string.text_shop_images));
        chooseAreaText = rootView.findViewById(R.id.tv_choose_merchant_area);
        areaRow = (AutoNextLineLayout) rootView.findViewById(R.id.auto_next_layout);
        step3NextButton = rootView.findViewById(R.id.btn_step3_next);

        chooseAddressText.setOnClickListener(this);
        // Allows at most nine shop pictures. The limit is set before initLayout so the first
        // layout already uses it.
        shopImagesPicker.setMaxSize(9);
        shopImagesPicker.initLayout();
        step3NextButton.setOnClickListener(this);
        chooseAreaText.setOnClickListener(this);

        //填充数据
        MerchantSettled settled = activity.getEditingSettled();
        // Shows the saved address only when the formatted text is non-empty.
        if(!TextUtils.isEmpty(AddressUtils.formatAddress(settled.getShopAddress()))){
            shopAddressText.setText(AddressUtils.formatAddress(settled.getShopAddress()));
        }
        if(!TextUtils.isEmpty(settled.getDetailedAdress())){
            detailAddressEdit.setText(settled.getDetailedAdress());
            // Moves the cursor to the end of the restored detailed address.
            detailAddressEdit.setSelection(settled.getDetailedAdress().length());
        }
        if(!TextUtils.isEmpty(settled.getOperator())){
            bossEdit.setText(settled.getOperator());
        }
        List<String> shopPics = settled.getShopPics();
        if(shopPics != null && shopPics.size() > 0){
            shopImagesPicker.addPaths(shopPics);
            shopImagesPicker.initLayout();
        }
        // Rebuilds one chip per saved business area. Each chip's delete button removes that same
        // object from the settled area list.
        List<MerchantSettled.BusinessArea> sellArea = settled.getSellArea();
        if(sellArea != null && sellArea.size() > 0){
            // Clears the row first so that running setup again does not duplicate chips.
            areaRow.removeAllViews();
            for(final MerchantSettled.BusinessArea area : sellArea){
                final View view = LayoutInflater.from(activity).inflate(R.layout.
                        maccount_view_merchant_area_selected_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
                textView.setText(area.getName());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        areaRow.removeView(view);
                        // Removes the area object captured for this chip, which is an element of
                        // the same list, straight from the shared settled data.
                        activity.getEditingSettled().getSellArea().remove(area);
                    }
                });
                areaRow.addView(view);
            }
        }
    }

    private PicRecyclerView shopImagesPicker;
    private EditText bossEdit;
    private Button step4NextButton;
    private RecyclerView areaRecyclerView;
    private EditText detailAddressEdit;
    private View chooseAddressText;
    /**
     * Set only in onActivityResult when an address is picked, and 0.0 before that. Step 3 next
     * copies these values into the settled object.
     */
    private double latitude;
    private double longitude;
    private ProgressBar progressBar;
    /**
     * Binds page 4: pickers for the licence, the two identity-card images and other attachments,
     * plus the agreement checkbox. Saved paths are restored into each picker.
     */
    private void setupStep4Views() {
        licencePicker = (PicRecyclerView) rootView.findViewById(R.id.prv_licence);
        licencePicker.setUploadName(getString(R.string.text_business_licence));
        identityPicker = (PicRecyclerView) rootView.findViewById(R.id.prv_identity);
        identityPicker.setUploadName(getString(R.string.text_identity_card));
        otherPicker = (PicRecyclerView) rootView.findViewById(R.id.prv_other);
        otherPicker.setUploadName(getString(R.string.share_other_title));
        // Only the other-attachments picker accepts files as well as pictures.
        otherPicker.setSupportFile(true);
        licenceAgreeIcon = rootView.findViewById(R.id.iv_business_licence_agree);
        licenceDetailText = rootView.findViewById(R.id.tv_business_licence_detail);
        step4NextButton = rootView.findViewById(R.id.btn_step4_next);

        licencePicker.initLayout();
        // At most two identity images. Together with the step-4 check that requires two, this
        // means exactly two are needed to continue.
        identityPicker.setMaxSize(2);
        identityPicker.initLayout();
        otherPicker.setMaxSize(9);
        otherPicker.initLayout();
        step4NextButton.setOnClickListener(this);

        // Agreement starts out checked. mutate() gives this drawable its own state so the tint
        // does not reach other users of the same resource.
        licenceAgreeIcon.setImageResource(R.drawable.ic_pay_selected);
        Drawable drawable = licenceAgreeIcon.getDrawable().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light),
                PorterDuff.Mode.SRC_ATOP);
        licenceAgreeIcon.setImageDrawable(drawable);
        // Forced back to true on every setup, so rebuilding the page ticks the box again.
        licenceAgreed = true;
        licenceAgreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the agreement flag. The unchecked icon is shown untinted and the checked
                // one gets the highlight tint each time.
                if(licenceAgreed){
                    licenceAgreed = false;
                    licenceAgreeIcon.setImageResource(R.drawable.ic_pay_normal);
                }else {
                    licenceAgreed = true;
                    licenceAgreeIcon.setImageResource(R.drawable.ic_pay_selected);
                    Drawable drawable = licenceAgreeIcon.getDrawable().mutate();
                    drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light),
                            PorterDuff.Mode.SRC_ATOP);
                    licenceAgreeIcon.setImageDrawable(drawable);
                }
            }
        });
        licenceDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads and shows the agreement text. It does not change the checkbox.
                showLicenceAgreement();
            }
        });

        //填充数据
        MerchantSettled settled = activity.getEditingSettled();
        String businessLicense = settled.getBusinessLicense();
        if(!TextUtils.isEmpty(businessLicense)){
            // The licence is stored as a single string, so it is wrapped in a list for the picker,
            // as the logo is on page 2.
            licencePicker.addPaths(Arrays.asList(businessLicense));
            licencePicker.initLayout();
        }
        List<String> identityCard = settled.getIdentityCard();
        if(identityCard != null && identityCard.size() > 0){
            identityPicker.addPaths(identityCard);
            identityPicker.initLayout();
        }
        List<String> additionalPics = settled.getAdditionalPics();
        if(additionalPics != null && additionalPics.size() > 0){
            otherPicker.addPaths(additionalPics);
            otherPicker.initLayout();
        }
    }

    private Address selectedAddress;

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any handled click, so it does not cover the next screen
        // or a toast.
        KeyboardUtils.hideKeyboard(activity);
        int id = v.getId();
        if(id == R.id.ll_business_range){
            // Request code 3 is handled in onActivityResult, which writes the returned business
            // range into the text view.
            startActivityForResult(new Intent(activity, BusinessRangeActivity.class), 3);
        }else if(id == R.id.ll_shop_address){
            Intent intent = new Intent(activity, ChooseAddressActivity.class);
            intent.putExtra("enableSearch", true);
            // Request code 10 brings back the chosen Address. enableSearch is passed as true to
            // the address picker.
            startActivityForResult(intent, 10);
        }else if(id == R.id.tv_verify_code_get){
            String phone = phoneEdit.getText().toString();
            // Rejects both an empty and a whitespace-only number: "   " trims to empty and shows
            // the hint toast.
            if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())){
                ToastUtils.show(activity, getString(R.string.text_mobile_phone_hint));
                return;
            }
            sendVerifyCode();
        }else if(id == R.id.btn_step1_next){
            String phone = phoneEdit.getText().toString();
            if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())){
                ToastUtils.show(activity, getString(R.string.text_mobile_phone_hint));
                return;
            }
            String verifyCode = verifyCodeEdit.getText().toString();
            if(TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(verifyCode.trim())){
                ToastUtils.show(activity, getString(R.string.activity_register_verify_hint));
                return;
            }
            // The step moves forward only in the callback of checkVerifyCode, after the server
            // accepts the code.
            checkVerifyCode(phone, verifyCode);
        }else if(id == R.id.btn_step2_next){
            // With no logo picked, any logo stored earlier is cleared before the check stops here.
            if(logoPicker.getList().size() < 1){
                activity.getEditingSettled().setLogo("");
                ToastUtils.show(activity, getString(R.string.text_shop_logo_hint));
                return;
            }
            String shopName = shopNameEdit.getText().toString();
            if(TextUtils.isEmpty(shopName) || TextUtils.isEmpty(shopName.trim())){
                ToastUtils.show(activity, getString(R.string.text_shop_name_hint));
                return;
            }
            String sellScope = businessRangeText.getText().toString();
            // Only checked for emptiness, since this text is filled by the business range picker
            // rather than typed.
            if(TextUtils.isEmpty(sellScope)){
                ToastUtils.show(activity, getString(R.string.text_business_range_hint));
                return;
            }
            String shopDesc = shopDescEdit.getText().toString();
            if(TextUtils.isEmpty(shopDesc) || TextUtils.isEmpty(shopDesc.trim())){
                ToastUtils.show(activity, getString(R.string.text_shop_desc_hint));
                return;
            }
            String recommendCode = recommendCodeEdit.getText().toString();
            // A recommend code is required only when its row is visible and the mandatory resource
            // equals 1. Otherwise an empty code is accepted and not saved.
            if(recommendCodeLayout.isShown() && getResources()
                    .getInteger(R.integer.mandatory_shop_settled_recommend_code) == 1
                    && TextUtils.isEmpty(recommendCode)){
                ToastUtils.show(activity, getString(R.string.text_recommend_code_hint));
                return;
            }
            // Text fields are written to the shared object before the logo upload starts, so they
            // are kept even if the upload does not finish.
            final MerchantSettled settled = activity.getEditingSettled();
            settled.setShopName(shopName);
            settled.setSellScope(sellScope);
            // Categories are saved only when the protocol enables them and at least one is
            // selected. An empty selection does not overwrite what is already stored.
            if(shopProtocol != null && shopProtocol.getSelectCategory()){
                ArrayList<CategorySelectedEvent> categories = selectedCategories;
                if(categories != null && categories.size() > 0){
                    settled.setMallCategories(selectedCategories);
                }
            }
            settled.setShopDesc(shopDesc);
            if(!TextUtils.isEmpty(recommendCode)){
                settled.setRecommendCode(recommendCode);
            }
            // Uploads the picked logo and stores the first returned entry. The activity moves on
            // only from the upload callback, so the next page never runs ahead of the upload.
            logoPicker.uploadPics(new PicRecyclerView.UploadCallback() {
                @Override
                public void onUploadDone(List<String> list) {
                    if(list != null && list.size() > 0){
                        settled.setLogo(list.get(0));
                    }
                    activity.setStep(2);
                }

                @Override
                public void onUploadStart() {
                    ToastUtils.show(activity, R.string.mfeed_activity_upload_fail);
                }
            });
        }else if(id == R.id.btn_step3_next){
            String shopAddress = shopAddressText.getText().toString();
            // Checked only for emptiness because the text comes from the address picker.
            if(TextUtils.isEmpty(shopAddress)){
                ToastUtils.show(activity, getString(R.string.text_shop_address_hint));
                return;
            }
            String detailAddress = detailAddressEdit.getText().toString();
            if(TextUtils.isEmpty(detailAddress) || TextUtils.isEmpty(detailAddress.trim())){
                ToastUtils.show(activity, getString(R.string.text_shop_detail_address_hint));
                return;
            }
            String operator = bossEdit.getText().toString();
            if(TextUtils.isEmpty(operator) || TextUtils.isEmpty(operator.trim())){
                ToastUtils.show(activity, getString(R.string.text_shop_boss_hint));
                return;
            }
            // Address, operator and coordinates are saved before the picture upload, whose result
            // replaces the stored shop picture list.
            final MerchantSettled settled = activity.getEditingSettled();
            settled.setShopAddress(shopAddress);
            settled.setDetailedAdress(detailAddress);
            settled.setOperator(operator);
            settled.setLongitude(longitude);
            settled.setLatitude(latitude);
            shopImagesPicker.uploadPics(new PicRecyclerView.UploadCallback() {
                @Override
                public void onUploadDone(List<String> list) {
                    settled.setShopPics(list);
                    // Step 3 calls setStep(3), following the same pattern as setStep(1) on page 1
                    // and setStep(2) on page 2.
                    activity.setStep(3);
                }

                @Override
                public void onUploadStart() {
                }
            });
        }else if(id == R.id.btn_step4_next){
            // Three gates in order: at least one licence, two identity images and the agreement
            // ticked. Only then does the upload chain start.
            if(licencePicker.getList().size() < 1){
                ToastUtils.show(activity, getString(R.string.text_please_upload_licence));
                return;
            }
            if(identityPicker.getList().size() < 2){
                ToastUtils.show(activity, getString(R.string.text_please_upload_identity_card));
                return;
            }
            if(!licenceAgreed){
                ToastUtils.show(activity, getString(R.string.text_please_read_and_agree_licence));
                return;
            }
            uploadLicence();
        }else if(id == R.id.tv_choose_merchant_area){
            // Opens the business area sheet. The chosen areas are applied only when its OK button
            // is tapped.
            showBusinessAreaDialog();
        }else if(id == R.id.ll_business_category){
            Intent intent = new Intent(activity, MerchantShopCategoryActivity.class);
            // Passes the category count from the protocol, and the current selection if there is
            // one, so the category screen opens with it. The result comes back under request code
            // 2.
            intent.putExtra("categoryNum", shopProtocol.getCategoryNum());
            ArrayList<CategorySelectedEvent> categories = selectedCategories;
            if(categories != null){
                intent.putExtra("selected_categorys", categories);
            }
            startActivityForResult(intent, 2);
        }
    }

    // Step 4 uploads run in sequence: licence, identity card, other pictures, then submit.
    private void uploadLicence() {
        // list.get(0) expects the upload to return at least one entry. The step-4 check makes sure
        // a licence was picked before this runs.
        licencePicker.uploadPics(new PicRecyclerView.UploadCallback() {
            @Override
            public void onUploadDone(List<String> list) {
                activity.getEditingSettled().setBusinessLicense(list.get(0));
                uploadIdentityCard();
            }

            @Override
            public void onUploadStart() {
            }
        });
    }

    /**
     * Second link of the chain: stores the whole returned identity list, then starts the
     * other-pictures upload.
     */
    private void uploadIdentityCard() {
        identityPicker.uploadPics(new PicRecyclerView.UploadCallback() {
            @Override
            public void onUploadDone(List<String> list) {
                activity.getEditingSettled().setIdentityCard(list);
                uploadOtherPics();
            }

            @Override
            public void onUploadStart() {
            }
        });
    }

    /**
     * Last link of the chain: stores the extra attachments and then hands the completed object to
     * the activity for submission instead of moving to another step.
     */
    private void uploadOtherPics() {
        otherPicker.uploadPics(new PicRecyclerView.UploadCallback() {
            @Override
            public void onUploadDone(List<String> list) {
                activity.getEditingSettled().setAdditionalPics(list);
                activity.submitSettled();
            }

            @Override
            public void onUploadStart() {
            }
        });
    }

    /**
     * Shows a bottom sheet listing the business areas. Tapping OK closes it and turns the rows the
     * user ticked into chips and settled data. The recycler view and progress fields point at the
     * views of the newest sheet.
     */
    private void showBusinessAreaDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.maccount_dialog_merchant_business_area);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applySelectedAreas();
            }
        });
        areaRecyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        areaRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts loading after the layout manager is set, so the adapter can be attached as soon
        // as the data arrives.
        loadBusinessAreas();
        dialog.show();
    }

    /**
     * Fetches the areas and marks as selected each one whose objectId appears in the saved sell
     * areas. For example, with server areas A, B, C and saved B, only B starts ticked.
     */
    private void loadBusinessAreas() {
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getMerchantBusinessArea(new ResponseHandler.ResultCallback<MaxResponse<MerchantBusinessArea>>() {
            @Override
            public void onSuccess(MaxResponse<MerchantBusinessArea> response) {
                progressBar.setVisibility(View.GONE);
                // Kept in a field because the adapter and applySelectedAreas both work on these
                // same objects.
                businessAreas = response.getResults();
                if(businessAreas != null && !businessAreas.isEmpty()){
                    List<MerchantSettled.BusinessArea> sellArea = activity.getEditingSettled().getSellArea();
                    if(businessAreas != null && businessAreas.size() > 0 && sellArea != null && sellArea.size() > 0){
                        for(MerchantBusinessArea area : businessAreas){
                            boolean selected = false;
                            String objectId = area.getObjectId();
                            for(MerchantSettled.BusinessArea sellItem : sellArea){
                                // Does not stop at the first match. The flag only records whether
                                // any saved entry has this id.
                                if(objectId.equals(sellItem.getObjectId())){
                                    selected = true;
                                }
                            }
                            area.setSelected(selected);
                        }
                    }
                    // Attaching the adapter is the last step before returning, so the empty-result
                    // clearing below never runs.
                    areaRecyclerView.setAdapter(new BusinessAreaAdapter(businessAreas));
                    return;
                }
                // A null or empty result removes every area chip and clears the saved areas.
                areaRow.removeAllViews();
                activity.getEditingSettled().setSellArea(null);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showError(activity, e);
            }
        });
    }

    /**
     * Rebuilds the areas from scratch. It clears the chips and the saved list, then makes a chip
     * and a new BusinessArea for each ticked row, in server order. For example, ticking A and C
     * gives two chips and a saved list [A, C]. If no areas were loaded, the saved list stays null.
     */
    private void applySelectedAreas() {
        areaRow.removeAllViews();
        activity.getEditingSettled().setSellArea(null);
        List<MerchantBusinessArea> areas = businessAreas;
        if(areas != null && !areas.isEmpty()){
            List<MerchantSettled.BusinessArea> selectedAreas = new ArrayList<>();
            for(final MerchantBusinessArea area : businessAreas){
                if(area.isSelected()){
                    final View view = LayoutInflater.from(activity).inflate(R.layout.
                            maccount_view_merchant_area_selected_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv);
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
                    textView.setText(area.getName());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            areaRow.removeView(view);
                            // Matches by objectId through an iterator, which allows removal while
                            // looping without ConcurrentModificationException. Every entry with
                            // that id is removed from the saved list.
                            Iterator<MerchantSettled.BusinessArea> iterator = activity.getEditingSettled().getSellArea().iterator();
                            while(iterator.hasNext()){
                                if(iterator.next().getObjectId().equals(area.getObjectId())){
                                    iterator.remove();
                                }
                            }
                        }
                    });
                    areaRow.addView(view);
                    MerchantSettled.BusinessArea sellItem = new MerchantSettled.BusinessArea();
                    sellItem.setObjectId(area.getObjectId());
                    sellItem.setName(area.getName());
                    selectedAreas.add(sellItem);
                }
            }
            // The new list is stored only after the loop, so the saved areas are exactly the rows
            // that were ticked when OK was tapped.
            activity.getEditingSettled().setSellArea(selectedAreas);
        }
    }

    /**
     * Shows a loading dialog that taps outside cannot dismiss, fetches the agreement and opens it
     * in a web view with its title and content. The dialog is closed on both success and error.
     */
    private void showLicenceAgreement() {
        final Dialog dialog = DialogUtils.createLoadingDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AccountApiClient.getInstance().getMerchantSettledLicence(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                dialog.dismiss();
                try {
                    String json = body.string();
                    JSONObject object = new JSONObject(json);
                    // getString throws when a key is missing. The catch below then shows the same
                    // "not configured" toast used for empty values.
                    String title = object.getString("lawAlias");
                    String content = object.getString("content");
                    if(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)){
                        ToastUtils.show(activity, getString(R.string.text_no_licence_config));
                        return;
                    }
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("intent_key_title", title);
                    intent.putExtra("intent_key_content", content);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(activity, getString(R.string.text_no_licence_config));
                }
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                ToastUtils.showError(activity, e);
            }
        });
    }

    /**
     * Checks the code on the server. Only a body whose checkResult is true stores the phone and
     * code and advances. A false or missing flag, or a body that cannot be parsed, ends in the
     * error toast.
     */
    private void checkVerifyCode(final String phone, final String code) {
        final Dialog dialog = DialogUtils.createLoadingDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AccountApiClient.getInstance().checkSmsCode(phone, code, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                dialog.dismiss();
                try {
                    // optBoolean defaults to false, so a response without checkResult counts as a
                    // failed check.
                    if(new JSONObject(new String(body.bytes())).optBoolean("checkResult", false)){
                        activity.getEditingSettled().setPhoneNumber(phone);
                        activity.getEditingSettled().setSmsCode(code);
                        // The return skips the error toast that follows the try block.
                        activity.setStep(1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.show(activity, getString(R.string.text_phone_or_code_error));
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                ToastUtils.showError(activity, e);
            }
        });
    }

    /**
     * Starts a 60-second countdown on the send link before making the request, which disables the
     * link against repeat taps. The countdown is cancelled and the link reset if the server
     * reports an error.
     */
    private void sendVerifyCode() {
        if(countDownTimer == null){
            countDownTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    verifyCodeText.setEnabled(false);
                    // Shows whole seconds left by integer division: 45300 ms remaining is shown as
                    // "45s".
                    verifyCodeText.setText(millisUntilFinished / 1000L + "s");
                }

                @Override
                public void onFinish() {
                    verifyCodeText.setEnabled(true);
                    verifyCodeText.setText(R.string.activity_register_get_verify_code);
                }
            };
        }
        // The timer starts before the request returns, so the link is disabled at once even on a
        // slow network.
        countDownTimer.start();
        String phone = phoneEdit.getText().toString();
        AccountApiClient.getInstance().sendSmsCode(phone, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    String json = body.string();
                    if(!TextUtils.isEmpty(json)){
                        // A successful HTTP response can still carry an errorMessage. A non-empty
                        // one is shown and the countdown stops, so the user can ask for a new code
                        // straight away.
                        String errorMessage = new JSONObject(json).optString("errorMessage");
                        if(!TextUtils.isEmpty(errorMessage)){
                            ToastUtils.show(activity, errorMessage);
                            countDownTimer.cancel();
                            verifyCodeText.setEnabled(true);
                            verifyCodeText.setText(R.string.activity_register_get_verify_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error whose message contains 41702 gets its own toast, and every other
                // failure gets the generic one. Both paths cancel the timer and enable the link
                // again.
                if(e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))){
                    ToastUtils.show(activity, R.string.mcommon_error_sms_not_support_intl);
                }else {
                    ToastUtils.show(activity, R.string.fragment_login_get_verify_code_failed);
                }
                countDownTimer.cancel();
                verifyCodeText.setEnabled(true);
                verifyCodeText.setText(R.string.activity_register_get_verify_code);
            }
        });
    }

    /**
     * Handles results only when the result code is RESULT_OK, branching on the request codes used
     * in onClick: 10 for the address, 3 for the business range and 2 for categories.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 10){
                // The address is kept in a field. Its coordinates are copied to latitude and
                // longitude for the step-3 save.
                selectedAddress = (Address) data.getSerializableExtra("address");
                Address address = selectedAddress;
                if(address != null){
                    latitude = address.getLatitude();
                    longitude = selectedAddress.getLongitude();
                    String provinceName = selectedAddress.getProvinceName();
                    String cityName = selectedAddress.getCityName();
                    String directionName = selectedAddress.getDirectionName();
                    // The region text is built from province, city and district. For example,
                    // province P, city P and district D give "PD", while P, C, D give "PCD".
                    String addressText = "";
                    if(!TextUtils.isEmpty(provinceName)){
                        addressText = provinceName;
                    }
                    // Skip the city when it repeats the province name
                    if(!TextUtils.isEmpty(cityName) && !addressText.equals(cityName)){
                        addressText = addressText + cityName;
                    }
                    if(!TextUtils.isEmpty(directionName)){
                        addressText = addressText + directionName;
                    }
                    // When none of the three parts is present the street is shown instead, so the
                    // address row is not left blank.
                    if(!TextUtils.isEmpty(addressText)){
                        shopAddressText.setText(addressText);
                    }else {
                        shopAddressText.setText(selectedAddress.getStreet());
                    }
                    // The street also prefills the detailed address, which the user can then edit.
                    detailAddressEdit.setText(selectedAddress.getStreet());
                }else {
                    // A successful result without an address resets the coordinates and both
                    // address texts.
                    latitude = 0.0;
                    longitude = 0.0;
                    shopAddressText.setText("");
                    detailAddressEdit.setText("");
                }
            }else if(requestCode == 3){
                if(data != null){
                    // The returned range replaces the displayed text. It is read back from the
                    // view when step 2 next is tapped.
                    String businessRange = data.getStringExtra("business_range");
                    businessRangeText.setText(businessRange);
                }
            }else if(requestCode == 2){
                AppInitializer.init();
                if(data != null){
                    AppInitializer.init();
                    // Replaces the current selection with the list returned by the category
                    // screen. Chips are rebuilt only when that list has entries.
                    selectedCategories = (ArrayList<CategorySelectedEvent>) data.getSerializableExtra("selected_categorys");
                    ArrayList<CategorySelectedEvent> categories = selectedCategories;
                    if(categories != null && categories.size() > 0){
                        categoryLayout.removeAllViews();
                        for(final CategorySelectedEvent event : selectedCategories){
                            final View view = LayoutInflater.from(activity).inflate(R.layout.
                                    maccount_view_merchant_area_selected_item, null);
                            TextView textView = (TextView) view.findViewById(R.id.tv);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
                            textView.setText(event.getName());
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    categoryLayout.removeView(view);
                                    // Removes from the returned list, which is what step 2 next
                                    // later saves.
                                    selectedCategories.remove(event);
                                    if(selectedCategories == null || selectedCategories.size() == 0){
                                        categoryLabel.setHint(getString(R.string.mcms_category_dialog_recommend_hint));
                                    }
                                }
                            });
                            categoryLayout.addView(view);
                        }
                        categoryLayout.setVisibility(View.VISIBLE);
                        categoryLabel.setHint("");
                    }
                }
            }
        }
    }

    /**
     * Latest result of loadBusinessAreas. The adapter toggles the selection flags on these same
     * objects and applySelectedAreas reads them.
     */
    private List<MerchantBusinessArea> businessAreas;
    //经营品类逻辑
    ArrayList<CategorySelectedEvent> selectedCategories;

    /**
     * Starts true and is reset to true in setupStep4Views. The agreement icon toggles it, and step
     * 4 next refuses to continue while it is false.
     */
    private boolean licenceAgreed = true;

    /**
     * Lists the business areas in the bottom sheet with a check icon: tinted with the highlight
     * color when selected, and the unable color when not. Tapping a row flips its flag.
     */
    public class BusinessAreaAdapter extends RecyclerView.Adapter<BusinessAreaAdapter.AreaViewHolder> {
        private List<MerchantBusinessArea> areas;

        public BusinessAreaAdapter(List<MerchantBusinessArea> areas) {
            this.areas = areas;
        }

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaViewHolder(MerchantSettleFragment.this.getLayoutInflater()
                    .inflate(R.layout.maccount_view_item_return_apply, null));
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            MerchantBusinessArea area = areas.get(position);
            holder.nameText.setText(area.getName());
            if(area.isSelected()){
                // mutate() keeps each row's tint from spreading to other drawables loaded from the
                // same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
                drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light),
                        PorterDuff.Mode.SRC_ATOP);
                holder.checkIcon.setImageDrawable(drawable);
            }else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
                drawable.setColorFilter(getResources().getColor(R.color.unable_text_color),
                        PorterDuff.Mode.SRC_ATOP);
                holder.checkIcon.setImageDrawable(drawable);
            }
        }

        @Override
        public int getItemCount() {
            List<MerchantBusinessArea> list = this.areas;
            // A null list is treated as empty, so the sheet shows no rows.
            return list == null ? 0 : list.size();
        }

        public class AreaViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView checkIcon;

            public AreaViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_reason);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row's current position when tapped, flips that area's flag and
                        // rebinds only this row so its icon changes.
                        int layoutPosition = getLayoutPosition();
                        MerchantBusinessArea area = BusinessAreaAdapter.this.areas.get(layoutPosition);
                        area.setSelected(!area.isSelected());
                        BusinessAreaAdapter.this.notifyItemChanged(layoutPosition);
                    }
                });
            }
        }
    }
}
