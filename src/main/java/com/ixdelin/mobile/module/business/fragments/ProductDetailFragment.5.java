package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.GroupPurchaseDetailActivity;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import java.util.ArrayList;
import java.util.List;

/**
 * Text is built by concatenation and format calls, so the lint warning is suppressed for the whole
 * class.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private Product product;
    private ProductAttrs selectedAttrs;
    private int quantity;


    private RelativeLayout promotionLayout;
    private RelativeLayout deliverFeeLayout;
    private RelativeLayout addressLayout;
    private TextView postText;
    private ExpandableTextView descriptionText;
    private ImageButton favorButton;

    private ViewPager viewPager;
    private NumberIndicator numberIndicator;

    private Activity activity;
    private List<Promotion> promotions;
    private String productId;

    private List<TermsInfo> terms = new ArrayList<>();

    private VoucherAdapter2 voucherAdapter;

    private AttrValueAdapter attrAdapter;

    private ImageView img_expand, img_shrink;
    private RelativeLayout memberLevelBuyLayout;
    private Level level;

    private int groupPrice;
    private GroupRule groupRule;
    private LinearLayout groupBuyContainer;
    private TextView groupNoticeText;

    private void loadGroupPurchases() {
        BusinessApi.getInstance().getGroupInfo(product.getId(), new ResponseHandler.ResultCallback<MaxResponse<GroupPurchase>>() {
            @Override
            public void onSuccess(MaxResponse<GroupPurchase> response) {
                if (response == null)
                    return;
                if (response.getCount() <= 0) {
                    return;
                }

                // This relies on getResults() holding at least getCount() entries.
                for (int i = 0; i < response.getCount(); i++) {
                    final GroupPurchase purchase = response.getResults().get(i);
                    // Remaining time is computed against the server's clock, not the device's.
                    // With a 30 minute interval, createdAt 1,000,000 and serverTime 1,600,000 it
                    // is 1,800,000 + 1,000,000 - 1,600,000 = 1,200,000 ms, or 20 minutes. A
                    // negative result means the group has expired, so it is skipped.
                    final long timeLeft = purchase.getGroupTimeInterval() * 60000L + purchase.getCreatedAt() - product.getServerTime();
                    if (timeLeft < 0)
                        continue;
                    // Inflated without a parent, so the layout params are set before the item is
                    // added. The 5 margins are raw pixels, not dp.
                    final View groupPurchaseItem = LayoutInflater.from(activity).inflate(R.layout.mbusiness_group_item_fragment_info_detail, null);
                    String reserveMoney = "";
                    for (int j = 0; j < groupRule.getPriceRules().size(); j++) {
                        GroupRule.PriceRule rule = groupRule.getPriceRules().get(j);
                        // A price rule matches when floor <= currentPerson < ceil, and a ceil of
                        // -1 means no upper bound. The first match wins. With rules [2,5) at 80
                        // and [5,-1) at 60, five people match the second rule.
                        if (purchase.getCurrentPerson() >= rule.getFloor() && (purchase.getCurrentPerson() < rule.getCeil() || rule.getCeil() == -1)) {
                            if (purchase.getGroupPrice() != rule.getPrice()) {
                                // The return shown is groupPrice minus the matched rule's price,
                                // for example 80 - 60 = 20. The text stays empty when no rule
                                // matches or when the prices are equal.
                                reserveMoney = String.format(activity.getString(R.string.bbc_group_purchase_reserve_return), PriceFormatter.formatPrice(purchase.getGroupPrice() - rule.getPrice()));
                            }
                            break;
                        }
                    }
                    String content1 = String.format(activity.getString(R.string.bbc_group_purchase_reserve_mems), purchase.getCurrentPerson());
                    String content = content1 + reserveMoney;
                    TextView textView = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_no);
                    textView.setText(content);
                    groupPurchaseItem.findViewById(R.id.group_buy_go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, GroupPurchaseDetailActivity.class);
                            intent.putExtra("product_id", purchase.getProductId());
                            intent.putExtra("group_id", purchase.getId());
                            activity.startActivity(intent);
                        }
                    });
                    TextView price = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_price);
                    price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(purchase.getGroupPrice())));
                    PriceFormatter.setPriceStyle(price, true);
                    ((TextView) groupPurchaseItem.findViewById(R.id.group_buy_leader_name)).setText(purchase.getPartakers().get(0).getMemberNick());
                    ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, purchase.getPartakers().get(0).getMemberIcon(), 40, 40))
                            .placeholder(R.drawable.ic_user).circleCrop().into((ImageView) groupPurchaseItem.findViewById(R.id.group_buy_leader_icon));
                    final TextView timeLeftTextView = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_time);
                    timeLeftTextView.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time), DateFormatUtils.formatDuration(activity, timeLeft)));
                    // Ticks every second. When time runs out the item is hidden, not removed from
                    // the container.
                    CountDownTimer countDownTimer = new CountDownTimer(timeLeft, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            timeLeftTextView.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time), DateFormatUtils.formatDuration(activity, millisUntilFinished)));
                        }

                        @Override
                        public void onFinish() {
                            groupPurchaseItem.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 5, 0, 5);
                    groupPurchaseItem.setLayoutParams(layoutParams);
                    groupBuyContainer.addView(groupPurchaseItem);
                    // Only the first group that has not expired makes the container visible and
                    // sets the notice. The notice uses that group's size minus one, and later
                    // groups do not change it.
                    if (groupBuyContainer.getVisibility() == View.GONE) {
                        groupBuyContainer.setVisibility(View.VISIBLE);
                        groupNoticeText.setText(String.format(activity.getString(R.string.bbc_group_purchase_notice1), String.valueOf(purchase.getGroupPerson() - 1)));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // hide the description without text, and the delivery views when no post is needed
    private void updateVisibility(Product product) {
        if (TextUtils.isEmpty(product.getDescription())) {
            descriptionText.setVisibility(View.GONE);
        }
        if (!product.isNeedPost()) {
            addressLayout.setVisibility(View.GONE);
            deliverFeeLayout.setVisibility(View.GONE);
            postText.setVisibility(View.GONE);
        }
    }

    // load images and videos of product
    private void bindImages(Product product) {
        // The indicator counts only the icons, while the adapter also gets the videos.
        final List<String> images = product.getIcons();
        attrAdapter = new AttrValueAdapter(activity, images, product.getVideos());
        viewPager.setAdapter(attrAdapter);
        numberIndicator.setItemCount(images.size());
        // The indicator index is 1-based.
        numberIndicator.setIndex(1);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.terms_layout) {
            showTermsDialog();
        } else if (v.getId() == R.id.propery_chose) {
            showSpecDialog(4);
        } else if (v.getId() == R.id.address_chose) {
            showAddressPicker();
        } else if (v.getId() == R.id.product_voucher_layout) {
            showVoucherDialog();
        } else if (v.getId() == R.id.favor_btn) {
            // The button's selected state is taken as the current favorite state.
            if (favorButton.isSelected()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (v.getId() == R.id.promotion_layout) {
            // Only promotion type 3 opens the product list. It uses the first promotion, so
            // promotions must not be empty here.
            if (product.getPromotionType() == 3) {
                Intent i = new Intent(activity, ProductsActivity.class);
                i.putExtra("title", activity.getString(R.string.active_label));
                i.putExtra("promotion_key", promotions.get(0).getSpecialOfferObjectId());
                i.putExtra("from_product_detail", true);
                List<ProductDetailFragment.AttrItem> items1 = buildPromotionItems(3);
                if (items1 != null && !items1.isEmpty()) {
                    Active active1 = new Active();
                    active1.setType(1);
                    for (ProductDetailFragment.AttrItem item : items1) {
                        // Only items whose count is 1 or 2 are joined, with a full-width comma.
                        // The Active is attached only if at least one item matched.
                        if (item.getCount2() == 1 || item.getCount2() == 2) {
                            if (active1.getContent() == null) {
                                active1.setContent(item.getContent());
                            } else {
                                active1.setContent(active1.getContent() + "，" + item.getContent());
                            }
                        }
                    }
                    if (active1.getContent() != null)
                        i.putExtra("active", active1);
                }
                startActivity(i);
            }
        } else if (v.getId() == R.id.serial_layout) {
            showSerialNumberDialog();
        } else if (v.getId() == R.id.layout_fragment_product_detail_member_level_buy) {
            // Member level buying needs a logged-in user.
            if (UserManager.getInstance().needsLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent intent = new Intent(activity, MemberLevelBuyActivity.class);
                intent.putExtra("product_price", product.getPrice());
                intent.putExtra("product_id", product.getId());
                startActivity(intent);
            }
        }
    }

    // whether the chosen quantity may be bought; shows the reason when not
    private boolean canBuy(int type) {
        if (product == null) {
            return false;
        }
        // A product with custom attributes needs a chosen spec first. The toast shows the current
        // selection summary.
        if (selectedAttrs == null && product.getCustomAttr() != null && !product.getCustomAttr().isEmpty()) {
            ToastUtils2.showMessage(activity, getSelectedSummary());
            return false;
        }

        // the quantity of products
        int count = quantity;
        // Type 3 checks only the quantity being chosen. Other types add what is already in the
        // cart, so limits apply to the cart total. With 3 in the cart, 2 chosen and a limit of 4,
        // the count is 5 and the buy is rejected.
        if (type == 3) {
            count = quantity;
        } else {
            if (findCartItem() != null) {
                count = findCartItem().getCount() + quantity;
            }
        }
        boolean canBuy = true;
        boolean hasLevelPermission = true;
        // The level check applies only when the product has levels and its switch is on. A user
        // without a level always fails it.
        if (product.hasLevels() && product.isLevelSwitch()) {
            hasLevelPermission = level != null && product.contain(level);
        }

        if (!hasLevelPermission) {
            canBuy = false;
            // A resource flag chooses between a dialog that offers a level upgrade and a plain
            // notice.
            if (activity.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String content = String.format(activity.getResources().getString(R.string.product_level_limit_dialog_content), product.getLevelsText());
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(content)
                        .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // The upgrade target is a link whose scheme is the app id.
                                intent.setData(Uri.parse(activity.getString(R.string.app_id) + "://module.account.levelbuy"));
                                intent.setAction("ixdelin.action.goto");
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null).show();

            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(String.format(getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText()))
                        .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                        .show();
            }
        } else {
            // Panic buying checks only the panic count and then the per-user limit. Stock and the
            // normal buy limit are ignored.
            if (LimitBuyUtil.isPanicBuying(product)) {
                if (count > product.getPanicCount()) {
                    canBuy = false;
                    ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                } else {
                    if (count > product.getSingleUserLimitCount()) {
                        canBuy = false;
                        String content = String.format(activity.getString(R.string.toast_limit_buy), product.getSingleUserLimitCount());
                        content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                        ToastUtils2.showMessage(activity, content);
                    }
                }
            }else {
                // Under stock control 1 the selected spec's stock is used in place of the
                // product's. A stock of 0 gives a "no stock" message, which differs from the
                // message for asking more than the stock.
                if (product.getStockControl() == 1) {
                    if (selectedAttrs != null) {
                        if (selectedAttrs.getStock() == 0) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.product_no_stock);
                        } else if (count > selectedAttrs.getStock()) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                        } else {
                            if (product.isLimitBuy()) {
                                if (count > product.getLimitBuyNumber()) {
                                    canBuy = false;
                                    String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                                    content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                                    ToastUtils2.showMessage(activity, content);
                                }
                            }
                        }

                    } else {
                        if (product.getStock() == 0) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.product_no_stock);
                        } else if (count > product.getStock()) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                        } else {
                            if (product.isLimitBuy()) {
                                if (count > product.getLimitBuyNumber()) {
                                    canBuy = false;
                                    String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                                    content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                                    ToastUtils2.showMessage(activity, content);
                                }
                            }
                        }
                    }
                } else {
                    if (product.isLimitBuy()) {
                        if (count > product.getLimitBuyNumber()) {
                            canBuy = false;
                            String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                            content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                            ToastUtils2.showMessage(activity, content);
                        }
                    }
                }
            }
        }

        // When both online payment and payment on delivery are off, only products fully
        // exchangeable for points pass. That means exchange is permitted and the scale is 100.
        if (canBuy && activity.getResources().getInteger(R.integer.pay_on_line) == 0
                && activity.getResources().getInteger(R.integer.pay_on_delivery) == 0
                && (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100)) {
            canBuy = false;
            ToastUtils2.showMessageRes(activity, R.string.activity_cart_not_support_integral);
        }

        // A hard cap of 9999 applies after all other checks pass. It returns at once.
        if (canBuy && count > 9999) {
            String content = activity.getString(R.string.limit_buy_max);
            content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
            ToastUtils2.showMessage(activity, content);
            return false;
        }
        return canBuy;
    }

    /**
     * The constructor takes key, content, title and count in that order. getName2 returns the
     * title, getCode the key and getCount2 the count.
     */
    public static class AttrItem {
        private String title;
        private String key;
        private String content;
        private int count;

        public AttrItem(String key, String content, String title, int count) {
            this.title = title;
            this.key = key;
            this.content = content;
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

    // show the product's vouchers
    private void showVoucherDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.mbusiness_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        // The same voucher adapter is reused each time this dialog opens.
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(activity, 8), 0));
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    // show the service terms
    private void showTermsDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.mbusiness_bottom_sheet_dialog_recycler_view, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        // A new adapter is built over the shared terms list on each open, so it shows the list as
        // it is at that moment.
        recyclerView.setAdapter(new CommentAdapter(activity, terms));
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

}
