package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.iwgang.countdownview.CountdownView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.adapters.AddressAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.AddressFormatUtil;
import com.ixdelin.mobile.module.common.utils.AddressPrefUtil;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelDistrict;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelRegion;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private String selectedSpec;
    private Product product;

    private Activity activity;

    private NumberIndicator imageIndicator;
    private TextView priceText;
    private ImageView coverImage;
    private TextView bottomStockView;

    private RelativeLayout customAttrLayout;
    private RelativeLayout voucherLayout;
    private TextView addressText;
    private TextView distributionText;
    private LinearLayout activeContainer;
    private RelativeLayout promotionLayout;
    private TextView bottomPriceView;
    private TextView attrTipView;
    private TextView freightView;
    private TextView deliverTimeText;
    private RelativeLayout deliverFeeLayout;

    private String passedAddressId;
    private int zoneCode = 0;
    private String favorId;
    private List<Address> addresses;

    private TextView addressLabel;

    private List<Voucher> vouchers;
    private VoucherAdapter2 voucherAdapter;

    private List<Promotion> promotions;

    private boolean isPresell;


    private boolean showMemberPrice;
    private CountdownView countdownView;
    private ImageButton favorButton;
    private ImageView cartIcon;

    private ArrayList<String> attrContentList;
    private ArrayList<Integer> attrIds;
    private ProductAttrs selectedAttrs;
    private int quantity;
    private ViewPager viewPager;

    private void fetchVouchers() {
        // Presell type 2 never shows vouchers.
        if (isPresell && product.getPresell().getPresellType() == 2) {
            return;
        }
        // On success with no results, or with the supplyChain flag set, the voucher layout keeps
        // whatever visibility it had. Only an error hides it.
        BusinessApi.getInstance().getOrderList(selectedSpec, 0, 1000, "+sort,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Voucher>>() {
            @Override
            public void onSuccess(MaxResponse<Voucher> response) {
                if (response.getResults() != null && response.getResults().size() > 0
                        && !activity.getResources().getBoolean(R.bool.supplyChain)) {
                    vouchers.clear();
                    vouchers.addAll(response.getResults());
                    voucherLayout.setVisibility(View.VISIBLE);
                    showVoucherViews();
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchVoucherData throwable : " + throwable.getMessage());
                voucherLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the first three vouchers are shown, each in its own fixed slot. bindVoucher only ever
     * makes a slot visible, so slots without a voucher keep their layout visibility.
     */
    private void showVoucherViews() {
        int i = 0;
        for (Voucher voucher : vouchers) {
            if (i < 3) {
                if (i == 0) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_1), voucher);
                } else if (i == 1) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_2), voucher);
                } else if (i == 2) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_3), voucher);
                }
                i++;
            } else break;
        }
    }

    private void bindVoucher(TextView tv_voucher, Voucher voucher) {

        long condition = voucher.getManJianMoney();//起用金额
        long price = voucher.getFaceValue(); //面值
        tv_voucher.setVisibility(View.VISIBLE);

        String text;
        if (voucher.isManJian()) {
            // Amounts are stored in cents. Dividing by 100f keeps the fraction, e.g. 1050 becomes
            // 10.5.
            text = String.format(activity.getString(R.string.bbc_voucher_manjian_strip), condition / 100f, price / 100f);
        } else {
            text = String.format(activity.getString(R.string.product_detail_voucher_label), price / 100f);
        }

        // Every ".00" in the formatted text is dropped, so whole amounts print without a fraction.
        text = text.replace(".00", "");
        tv_voucher.setText(text);
    }

    private void addFavor() {
        if (UserManager.getInstance().isNotLoggedIn(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.startLogin(activity);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
            return;
        }
        String token = UserManager.getInstance().getToken(activity);
        // The product id must be a decimal integer string, or parseInt throws
        // NumberFormatException before the request is sent.
        FavorPost post = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApi.getInstance().addFavor(token, post, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse favorAddResponse) {
                // Stored so removeFavor can delete this entry.
                favorId = String.valueOf(favorAddResponse.getId());
                ToastUtils2.showToast(activity, R.string.toast_favor_add_success);
                favorButton.setSelected(true);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showErrorToast(activity, R.string.toast_favor_add_fail);

            }
        });
    }

    /**
     * Relies on favorId having been set by addFavor or checkFavorStatus.
     */
    private void removeFavor() {
        String token = UserManager.getInstance().getToken(activity);
        BusinessApi.getInstance().deleteFavor(token, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                favorButton.setSelected(false);
                ToastUtils2.showToast(activity, R.string.toast_favor_cancel_success);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showErrorToast(activity, R.string.toast_favor_cancel_fail);
            }
        });
    }

    private void checkFavorStatus() {
        String token = UserManager.getInstance().getToken(activity);
        BusinessApi.getInstance().getFavors(token, selectedSpec, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList favorList) {
                // Any non-null result list marks the button selected. favorId is taken from the
                // first entry only when the list has one.
                if (favorList.getResultList().getProduceBBCResults() != null) {
                    favorButton.setSelected(true);
                    if (favorList.getResultList().getProduceBBCResults().size() > 0) {
                        favorId = favorList.getResultList().getProduceBBCResults().get(0).getSelfId();
                    }
                } else {
                    favorButton.setSelected(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                favorButton.setSelected(false);
            }
        });
    }

    /**
     * Without a token, or when the list is empty or fails to load, the fallback address from the
     * local database is used.
     */
    private void loadAddresses() {
        String token = UserManager.getInstance().getToken(activity);
        if (!TextUtils.isEmpty(token)) {
            CommonRequests.getInstance().getAddressList(token, new ResponseHandler.ResultCallback<AddressList>() {
                @Override
                public void onSuccess(AddressList addressList) {
                    if (addressList == null || addressList.getResults() == null || addressList.getResults().isEmpty()) {
                        loadDefaultAddress();
                    } else {
                        addresses = addressList.getResults();
                        applyAddress(findSelectedAddress());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    loadDefaultAddress();
                }
            });
        } else {
            loadDefaultAddress();
        }
    }

    /**
     * Builds a fallback address from the first province, city and district in the local region
     * database. zoneCode takes the most specific level found. Any exception is only logged and
     * leaves the shown address unchanged. A null database returns without applying anything.
     */
    private void loadDefaultAddress() {
        List<WheelRegion> regions = new ArrayList<>();
        List<District> cities = new ArrayList<>();
        List<WheelDistrict> districts = new ArrayList<>();
        try {
            AddressDbHelper helper = AddressDbHelper.getInstance(activity);
            SQLiteDatabase db = helper.openDatabase();
            if (db == null) return;
            regions = helper.getProvinces(db);
            if (regions.size() > 0) {
                cities = helper.getCities(db, regions.get(0).code);
            }
            if (cities.size() > 0) {
                districts = helper.getAreas(db, cities.get(0).code);
            }
            String provinceName = regions.get(0).name;
            String cityName = cities.get(0).name;
            String districtName = districts.get(0).name;
            String street = AddressFormatUtil.formatAddress(activity, provinceName, cityName, districtName);
            if (districts != null && !districts.isEmpty()) {
                zoneCode = Integer.valueOf(districts.get(0).code);
            } else if (cities != null && !cities.isEmpty()) {
                zoneCode = Integer.valueOf(cities.get(0).code);
            } else {
                zoneCode = Integer.valueOf(regions.get(0).code);
            }

            Address address = new Address();
            address.setZoneCode(zoneCode);
            address.setStreet(street);
            applyAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: addresses is non-empty, and both callers check this first. The user's default
     * address wins at once. Otherwise the last-used address is taken, and failing that the first
     * in the list.
     */
    private Address findSelectedAddress() {
        Address address = null;
        String userAddressId = UserManager.getInstance().getDefaultAddressId(activity);
        String preHistoryAddress = AddressPrefUtil.getLastAddressId(activity);
        for (Address a : addresses) {
            if (a.getId().equals(preHistoryAddress)) {
                address = a;
            }
            if (a.getId().equals(userAddressId)) {
                return a;
            }
        }
        if (address != null) {
            return address;
        }
        return addresses.get(0);
    }

    private void showSerialNumberDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_param, null);
        TextView tvVolume = (TextView) layout.findViewById(R.id.serial_num);
        tvVolume.setText(product.getSerialNumber());
        dialog.setContentView(layout);
        dialog.show();
    }

    private void showAddressPicker() {
        if (addresses == null || addresses.isEmpty()) {
            showAddressPicker2();
        } else {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_popup_address, null);
            TextView choose_other = (TextView) layout.findViewById(R.id.choose_other);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(new AddressAdapter(addresses, passedAddressId, new AddressAdapter.AddressSelectListener() {
                @Override
                public void onAddressSelected(Address address) {
                    applyAddress(address);
                    dialog.dismiss();
                }
            }));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            choose_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddressPicker2();
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        }
    }

    private void applyAddress(Address address) {
        // Stays 0, and so shows the immediate-delivery text, unless the product has both a freight
        // id and a freight object.
        long deliverTime = 0;
        // Kept so the address picker marks the current address as selected.
        passedAddressId = address.getId();
        if (!TextUtils.isEmpty(product.getFreightId()) && product.getFreight() != null) {
            deliverTime = product.getFreight().getDeliverTime();
        }

        addressLabel.setText(R.string.mproduct_activity_detail_address_choose_label);
        addressText.setText(address.getZoneAddress() + " " + address.getStreet());
        // zoneCode must be updated before the region check below, which tests the freight against
        // it.
        zoneCode = address.getZoneCode();
        // Post type 2 hides the delivery time and fee entirely.
        if (product.getPostType() != 2) {
            deliverTimeText.setVisibility(View.VISIBLE);
            Freight freight = product.getFreight();

            // deliverTime is in minutes and divided as integers: 3000 shows as 2 days, 90 as 1
            // hour, 45 as 45 minutes. A value of 0 or less shows the immediate-delivery text.
            if (deliverTime <= 0) {
                deliverTimeText.setText(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_now));
            } else if (deliverTime >= 24 * 60) {
                //一天以上
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_day), deliverTime / 24 / 60));
            } else if (deliverTime >= 60) {
                //一小时以上
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_hour), deliverTime / 60));
            } else {
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_minute), deliverTime));
            }
            if (freight == null) {
                freightView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            } else if (freight.isFree()) {
                freightView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            } else if (freight.isRegionSupport()) {
                if (freight.contain(String.valueOf(zoneCode))) {
                    loadFreightFee();
                } else {
                    deliverTimeText.setText(R.string.mproduct_activity_detail_address_choose_not_support);
                    freightView.setText("");
                }
            } else {
                loadFreightFee();
            }
            // Runs on every branch, including the one that leaves the fee text empty.
            PriceFormatter.formatPrice(freightView);
        } else {
            deliverTimeText.setVisibility(View.GONE);
            deliverFeeLayout.setVisibility(View.GONE);
        }
    }

    private void fetchPromotions() {
        BusinessApi.getInstance().getPromotionByProductId(selectedSpec, new ResponseHandler.ResultCallback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> items) {
                if (items == null || items.isEmpty()) {
                    promotionLayout.setVisibility(View.GONE);
                } else {
                    promotions = items;
                    promotionLayout.setVisibility(View.VISIBLE);
                    showPromotionItems(activeContainer, 3, R.layout.mbusiness_item_active);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showError(activity, throwable);
                promotionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A positive visible caps the number of views added; zero or less adds every item.
     */
    private void showPromotionItems(ViewGroup container, int visible, int layoutRes) {
        ArrayList<AttrItem> items = buildPromotionItems(visible);
        container.removeAllViews();
        for (AttrItem item : items) {
            if (visible > 0) {
                if (container.getChildCount() < visible) {
                    container.addView(createPromotionView(item, layoutRes));
                }
            } else {
                container.addView(createPromotionView(item, layoutRes));
            }
        }
    }

    private View createPromotionView(AttrItem item, int layoutRes) {
        // Inflated against activeContainer for its layout params, whatever container the caller
        // passes. attachToRoot is false, so the caller adds the view.
        View view = LayoutInflater.from(activity).inflate(layoutRes, activeContainer, false);
        TextView label = (TextView) view.findViewById(R.id.active_label);
        TextView content = (TextView) view.findViewById(R.id.active_content);
        TextView desc = (TextView) view.findViewById(R.id.active_desc);
        label.setText(item.getCode());
        content.setText(item.getContent());
        // The description row is only ever made visible here, so it keeps its layout default when
        // there is no text.
        if (!TextUtils.isEmpty(item.getName2())) {
            desc.setText(item.getName2());
            desc.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private ArrayList<AttrItem> buildPromotionItems(int visible) {
        ArrayList<AttrItem> items = new ArrayList<>();
        String fullReductionText = "";
        String discountText = "";
        String voucherText = "";
        String giveawayText = "";
        int lowestVoucherCondition = -1;
        int lowestGiveawayCondition = -1;
        for (Promotion promotion : promotions) {
            switch (promotion.getType()) {
                case 1:
                    //满减
                    if (TextUtils.isEmpty(fullReductionText)) {
                        // Amounts are in cents and divided as integers, so 9999 shows as 99.
                        // getPreferential must parse as an integer, or Integer.valueOf throws
                        // inside the callback. Several full-reduction rules are joined into one
                        // line with a full-width comma.
                        fullReductionText = String.format(activity.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.valueOf(promotion.getPreferential()) / 100);
                    } else {
                        fullReductionText = fullReductionText + "，" + String.format(activity.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.valueOf(promotion.getPreferential()) / 100);
                    }
                    break;
                case 2:
                    //折扣
                    if (TextUtils.isEmpty(discountText)) {
                        discountText = StringFormatUtil.formatString(activity, R.string.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential());
                    } else {
                        discountText = discountText + "，" + StringFormatUtil.formatString(activity, R.string.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential());
                    }
                    break;
                case 3:
                    //优惠券
                    if (lowestVoucherCondition < 0) {
                        // The first voucher promotion seeds the minimum; later ones replace it
                        // only when lower.
                        lowestVoucherCondition = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < lowestVoucherCondition) {
                        lowestVoucherCondition = promotion.getConditionsAmount();
                    }
                    break;
                case 4:
                    //赠品
                    if (lowestGiveawayCondition < 0) {
                        lowestGiveawayCondition = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < lowestGiveawayCondition) {
                        lowestGiveawayCondition = promotion.getConditionsAmount();
                    }
                    break;
                default:
                    break;
            }
            // Recomputed on every pass, so the text always reflects the lowest condition seen so
            // far. A lowest condition of 0 never produces text. Integer division drops the cents,
            // e.g. conditions of 20000 and 10050 give 100.
            if (lowestVoucherCondition > 0) {
                voucherText = String.format(activity.getString(R.string.active_item_content_voucher), lowestVoucherCondition / 100);
            }
            if (lowestGiveawayCondition > 0) {
                giveawayText = String.format(activity.getString(R.string.active_item_content_giveaway), lowestGiveawayCondition / 100);
            }
        }
        // Items come out in a fixed order (full reduction, discount, giveaway, voucher) whatever
        // order the promotions arrive in. The last argument records the promotion type.
        if (!TextUtils.isEmpty(fullReductionText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_full_reduction), fullReductionText, null, 1));
        }
        if (!TextUtils.isEmpty(discountText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_discount), discountText, null, 2));
        }
        if (!TextUtils.isEmpty(giveawayText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_giveaway), giveawayText, null, 4));
        }
        if (!TextUtils.isEmpty(voucherText)) {
            // Only the voucher item gets the limit text, which createPromotionView shows in the
            // description row.
            items.add(new AttrItem(activity.getString(R.string.active_item_label_voucher), voucherText, activity.getString(R.string.active_gift_limit), 3));
        }
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach the fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * This is a sticky subscription. Registering in onStart delivers the last posted Logined event
     * at once, so every restart after a login reloads the product, not only the first login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined loginedEvent) {
        // Skips a sticky delivery that arrives before any product is loaded. reloadProduct queries
        // by selectedSpec.
        if (EventBus.getDefault().getStickyEvent(AMEvent.Logined.class) != null && product != null) {
            reloadProduct();
        }
    }

    private void reloadProduct() {
        BusinessApi.getInstance().getProduct(selectedSpec, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product != null) {
                    ProductDetailFragment.this.product = product;
                    // Distribution benefits are hidden during a limit-buy, before one starts, or
                    // when member prices are shown.
                    if (LimitBuyUtil.isLimitBuy(ProductDetailFragment.this.product)
                            || LimitBuyUtil.isLimitBuyNotStarted(ProductDetailFragment.this.product)
                            || showMemberPrice) {
                        distributionText.setVisibility(View.GONE);
                    } else {
                        PriceFormatter.showDistributionBenefits(distributionText, ProductDetailFragment.this.product.getDistributionBenefits());
                    }
                    refreshProductInfo();
                    updatePriceAndStock();
                }
            }

            // A failed reload leaves the current product on screen.
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public static class AttrItem {
        private String title;
        private String key;
        private String content;
        private int count;

        /**
         * Arguments land in differently named fields: name1 goes to key (read by getCode), name2
         * to content (read by getContent), limitText to title (read by getName2), and count holds
         * the promotion type that buildPromotionItems passes in.
         */
        public AttrItem(String name1, String name2, String limitText, int count) {
            this.title = limitText;
            this.key = name1;
            this.content = name2;
            this.count = count;
        }

        public String getName2() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getContent() {
            return content;
        }

        public int getCount2() {
            return count;
        }
    }
}
