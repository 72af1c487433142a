package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds one attribute row. The third constructor argument becomes the title returned by
     * getName2, and key is what getCode returns.
     */
    public static class AttrItem{
        private String title;
        private String key;
        private String content;
        private int count;

        public AttrItem(String key, String content, String name2, int count) {
            this.title = name2;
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

    private Activity activity;

    //view pager
    private ViewPager viewPager;
    private NumberIndicator imageIndicator;

    //商品属性
    private TextView saleCountText, bottomStockView;
    private TextView distributionText;

    //服务标志
    private TextView checkInfoText;

    private ConstraintLayout memberFeeLayout, memberBuyLayout;
    private TextView memberLevelNameText, memberPrice, memberBuyText;

    //价格信息
    private TextView price, mallPriceLabel, mallPrice, firstTierPriceText, firstTierCountText, secondTierPriceText
            , insuranceText, minBuyText, originPrice, customField1, customField2, customField3;
    private View firstTierLayout, secondTierLayout, insuranceLayout, presellInfoView;
    private View wholesaleLayout;
    private RelativeLayout panicLayout;

    //拼团
    private TextView groupRuleContent;

    private View groupRuleLayout, groupRuleAction;

    private LinearLayout attrLayout;
    private String selectedSpec;  //选中的规格
    private boolean hideSinglePrice, showMemberPrice;  //会员价格
    private Product product;
    private boolean hideCheckInfo = false;
    private Number memberDiscount;
    /**
     * Filled in place by the member-level callback (clear then addAll) and read by
     * showMemberLevel. The list instance itself is never reassigned here.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();
    private GroupRule groupRule;

    /**
     * Single-spec products always use the "default" tier list. A multi-spec product with no spec
     * chosen shows a min–max range, e.g. "<min> - <max>", each formatted with the same price
     * resource. Once a spec is chosen, the tier list is looked up by the selected spec ids.
     */
    private void refreshPriceDisplay() {
        if (!product.isMultiSpec()) {
            List<Product.WholesalePrices> wholesales = product.getWholesalePricesData().getWholesalePrices().get("default");
            showWholesalePrices(wholesales);
        } else {
            if (TextUtils.isEmpty(resolveSelectedSpecIds())) {
                wholesaleLayout.setVisibility(View.GONE);
                presellInfoView.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                distributionText.setVisibility(View.GONE);
                originPrice.setVisibility(View.GONE);
                price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                        PriceFormatter.formatPrice((long) product.getWholesalePricesData().getMinPrice())) + " - " +
                        String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                                PriceFormatter.formatPrice((long) product.getWholesalePricesData().getMaxPrice())));
                PriceFormatter.setPriceStyle(price, true);
            } else {
                presellInfoView.setVisibility(View.GONE);
                wholesaleLayout.setVisibility(View.VISIBLE);
                List<Product.WholesalePrices> wholesales = TextUtils.isEmpty(resolveSelectedSpecIds()) ? product.getWholesalePricesData().
                        getWholesalePrices().get("default") : product.getWholesalePricesData().getWholesalePrices().get(resolveSelectedSpecIds());
                showWholesalePrices(wholesales);
            }
        }

    }

    /**
     * Null or empty tier lists fall back to the single-price display. At most the first three
     * tiers are shown, and any further entries are ignored.
     */
    private void showWholesalePrices(List<Product.WholesalePrices> wholesales) {
        if (wholesales != null && wholesales.size() > 0) {
            wholesaleLayout.setVisibility(View.VISIBLE);
            presellInfoView.setVisibility(View.GONE);
            panicLayout.setVisibility(View.GONE);

            // An empty product unit falls back to the default unit string, so the count texts
            // always carry a unit.
            String unit;
            if (TextUtils.isEmpty(product.getUnit())){
                unit = getString(R.string.activity_product_detail_unit);
            }else {
                unit = product.getUnit();
            }
            
            if (wholesales.size() >= 1){
                firstTierLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(0);
                ToastUtils2.log("变化金额  ：   " + PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice()));
                firstTierPriceText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(firstTierPriceText, 1.8f, true);
                // The first tier's count text is only written when its start count is positive.
                if (wholesalePrices.getStartWholesaleCount() > 0){
                    firstTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_start),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }
            if (wholesales.size() >= 2){
                secondTierLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(1);
                secondTierPriceText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(secondTierPriceText, 1.8f, true);
                // The range text needs both bounds positive. Otherwise only the start count is
                // shown with the "max" wording.
                if (wholesalePrices.getStartWholesaleCount() > 0 && wholesalePrices.getEndWholesaleCount() > 0){
                    insuranceText.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            wholesalePrices.getStartWholesaleCount(), wholesalePrices.getEndWholesaleCount(), unit));
                } else {
                    insuranceText.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }
            // The third tier is written into mallPriceLabel and mallPrice inside insuranceLayout,
            // so those views carry tier data in this mode.
            if (wholesales.size() >= 3) {
                insuranceLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(2);
                mallPriceLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(mallPriceLabel, 1.8f, true);
                if (wholesalePrices.getStartWholesaleCount() > 0 && wholesalePrices.getEndWholesaleCount() > 0) {
                    mallPrice.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            wholesalePrices.getStartWholesaleCount(), wholesalePrices.getEndWholesaleCount(), unit));
                } else {
                    mallPrice.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }

            showSaleStats();
        } else {
            showSinglePrice();
        }
    }

    /**
     * Shows the non-wholesale price block. The minimum-buy hint appears only when the minimum
     * exceeds 1.
     */
    private void showSinglePrice() {
        presellInfoView.setVisibility(View.VISIBLE);
        if (product.getMinBuyNumber() > 1) {
            minBuyText.setVisibility(View.VISIBLE);
            minBuyText.setText(String.format(activity.getString(R.string.product_mini_buy_number), product.getMinBuyNumber()));
            PriceFormatter.setUnit(minBuyText, product.getUnit());
        }
        PriceFormatter.showDistributionBenefits(distributionText, product.getDistributionBenefits());
        //自定义属性
        ArrayList<ProductCustomField> customLabel = CustomAttrUtils.getProductCustomFields(activity);
        // Only product custom fields whose key matches a configured label are shown.
        if (product.getCustomFields() != null && customLabel != null && customLabel.size() > 0) {
            Object[] customObj = product.getCustomFields().entrySet().toArray();
            for (int i = 0; i < customObj.length; i++) {
                Map.Entry entry = (Map.Entry) customObj[i];
                String key = entry.getKey().toString();
                for (int j = 0; j < customLabel.size(); j++) {
                    if (key.equals(customLabel.get(j).getKey())) {
                        String value = entry.getValue().toString();
                        // Trailing zero decimals are dropped, e.g. "12.00" → "12" and "3.0" → "3".
                        // "2.50" is kept unchanged.
                        if (value.endsWith(".00")) {
                            value = value.substring(0, value.length() - 3);
                        } else if (value.endsWith(".0")) {
                            value = value.substring(0, value.length() - 2);
                        }
                        // The target view follows the entry's position i in entrySet order. i == 1
                        // goes to customField1 and i == 2 to customField2. Every other position,
                        // including 0, goes to customField3, and a later match overwrites an
                        // earlier one there.
                        if (i == 1) {
                            customField1.setVisibility(View.VISIBLE);
                            customField1.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        } else if (i == 2) {
                            customField2.setVisibility(View.VISIBLE);
                            customField2.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        } else {
                            customField3.setVisibility(View.VISIBLE);
                            customField3.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        }
                    }
                }
            }
        }

        //显示拼团信息
        long nowTime = System.currentTimeMillis();
        // getGroupBegin is compared with currentTimeMillis, so group rules appear only once that
        // epoch-millisecond time has passed, and only when hideSinglePrice is set.
        if (hideSinglePrice && nowTime > product.getGroupBegin()) {
            showGroupRules();
            distributionText.setVisibility(View.GONE);
        }

        price.setVisibility(View.VISIBLE);
        panicLayout.setVisibility(View.GONE);
        wholesaleLayout.setVisibility(View.GONE);


        // The member price is written first. An integral-shop product then replaces it with the
        // integral price. Otherwise showMemberPrice may replace it with the plain price, so
        // setPriceStyle must come after both.
        price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
        if (product.isIntegralShopFlag()) {
            price.setText(String.format(activity.getString(R.string.product_price), PriceFormatter.formatPrice((long) product.getIntegralShopPrice())));
        } else {
            showMemberPrice();
        }
        PriceFormatter.setPriceStyle(price, product);
        if (product.isHideOriginPrice()){
            originPrice.setVisibility(View.GONE);
        } else {
            originPrice.setVisibility(View.VISIBLE);
            // The original price stays hidden when it is 0, even if the product allows showing it.
            if (product.getOriginalPrice() == 0){
                originPrice.setVisibility(View.GONE);
            } else {
                String originPriceTemp = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                        PriceFormatter.formatPrice(product.getOriginalPrice()));
                originPrice.setText(PriceFormatter.formatCurrencyText(activity, originPriceTemp));
            }
        }
        showSaleStats();

    }

    /**
     * The sold count is base plus real sales, e.g. 100 + 23 → 123. The cast to
     * ProductDetailActivity throws ClassCastException if this fragment is hosted elsewhere.
     */
    private void showSaleStats(){
        bottomStockView.setVisibility(View.VISIBLE);
        saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), PriceFormatter.formatPrice(product.getBaseSaleCount() + product.getSaleCount())));
        if (product.getStockControl() == 1) {

            // Only single-spec products are marked sold out at stock 0. Multi-spec products always
            // show the stock figure.
            if (!product.isMultiSpec() && product.getStock() == 0) {
                bottomStockView.setText(R.string.product_no_stock);
                ((ProductDetailActivity) activity).updateButtonState(true, true);
            } else {
                bottomStockView.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                PriceFormatter.setUnit(bottomStockView, product.getUnit());
                ((ProductDetailActivity) activity).updateButtonState(false, false);
            }
        } else {
            bottomStockView.setVisibility(View.GONE);
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        }
        // The check-in line is shown only for product type 1 with a positive max consume count. An
        // empty consume name falls back to the default label.
        if (product.getProductType() == 1 && product.getMaxConsumeNum() > 0 && !hideCheckInfo) {
            checkInfoText.setText(String.format(getString(R.string.product_check_info), TextUtils.isEmpty(product.getConsumeName()) ?
                    activity.getString(R.string.product_default_check_info) : product.getConsumeName(), product.getMaxConsumeNum()));
            checkInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When member pricing is on, the main price shows the plain price and the member price moves
     * into memberFeeLayout. Guests and users without a level id load levels with level 0, which
     * selects the cheapest ratio. A level id that is not an Integer loads nothing and keeps the
     * MemberPriceUtil price shown below.
     */
    private void showMemberPrice() {
        if (showMemberPrice) {
            price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                    PriceFormatter.formatPrice(product.getPrice())));
            distributionText.setVisibility(View.GONE);
            memberFeeLayout.setVisibility(View.VISIBLE);
            memberBuyLayout.setClickable(true);
            //显示所有用户层级
            if (UserManager.getInstance().isGuest(activity)) {
                memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_open));
                loadMemberLevels(product.getId(), 0);
            } else {
                memberFeeLayout.setVisibility(View.VISIBLE);
                memberPrice.setText(String.format(activity.getResources().getString(R.string.fragment_product_detail_member_price),
                        PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
                boolean tag = UserManager.getInstance().getValue(activity, "level", "id") == null;
                if (!tag) {
                    memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_upgrade));
                    Object o = UserManager.getInstance().getValue(activity, "level", "id");
                    try {
                        if (o instanceof Integer) {
                            loadMemberLevels(product.getId(), (int) o);
                        }
                    } catch (Exception e) {
                        ToastUtils2.logError(" getLevelDetailById((int) o) err->" + e);
                    }
                } else {
                    memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_open));
                    loadMemberLevels(product.getId(), 0);
                }
            }
        } else {
            memberFeeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * On success the levels are sorted and stored, then shown. An empty result or any error hides
     * the member block.
     */
    private void loadMemberLevels(String productId, int level) {
        BusinessApi.getInstance().getMemberPriceListByProductId(productId, 200, 0, new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> response) {
                List<MemberLevel> memberLevelList = response.getResults();
                if (memberLevelList != null && memberLevelList.size() > 0) {
                    //冒泡排序
                    for (int i = 0; i < memberLevelList.size() - 1; i++) {
                        for (int j = 0; j < memberLevelList.size() - i - 1; j++) {
                            if (memberLevelList.get(j).getMemberPriceRatio().doubleValue() > memberLevelList.get(j + 1).getMemberPriceRatio().doubleValue()) {
                                MemberLevel memberLevel = memberLevelList.get(j);
                                memberLevelList.set(j, memberLevelList.get(j + 1));
                                memberLevelList.set(j + 1, memberLevel);
                            }
                        }
                    }
                    // Equal ratios are contiguous after the first pass, so this pass orders them
                    // by ascending id. Example: [9000/id3, 8000/id5, 8000/id2] → [8000/id2,
                    // 8000/id5, 9000/id3]. Number.equals also compares type, so 8000 and 8000.0 of
                    // different boxed types are not treated as equal.
                    for (int i = 0; i < memberLevelList.size() - 1; i++) {
                        for (int j = 0; j < memberLevelList.size() - i - 1; j++) {
                            if (memberLevelList.get(j).getMemberPriceRatio().equals(memberLevelList.get(j + 1).getMemberPriceRatio()) && memberLevelList.get(j).getId() > memberLevelList.get(j + 1).getId()) {
                                MemberLevel memberLevel = memberLevelList.get(j);
                                memberLevelList.set(j, memberLevelList.get(j + 1));
                                memberLevelList.set(j + 1, memberLevel);
                            }
                        }
                    }

                    memberLevels.clear();
                    memberLevels.addAll(memberLevelList);
                    showMemberLevel(level);
                } else {
                    memberFeeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                memberFeeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Discount = price × ratio / 10000, truncated to two decimals. Example: 1999 × 8333 / 10000 =
     * 1665.7667 → 1665.76. The product is computed in double before BigDecimal sees it. A null
     * ratio leaves discountPrice at 0.0, and memberDiscount keeps the ratio that was used.
     */
    private void showMemberLevel(int level) {
        int index = 0;
        if (memberLevels != null && memberLevels.size() > 0) {
            double discountPrice = 0.0;
            if (level == 0) {//根据所有人的级别显示对应的
                if (memberLevels.get(index).getMemberPriceRatio() != null) {
                    memberDiscount = memberLevels.get(index).getMemberPriceRatio();
                    discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(index).getMemberPriceRatio().doubleValue() / 10000).
                            setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                        R.string.fragment_product_detail_member_price), discountPrice)));
                memberLevelNameText.setText(memberLevels.get(index).getName());
            } else {
                // Looks for the level whose id equals level. Returning here skips the first-entry
                // fallback below, which applies when no id matches.
                for (int i = 0; i < memberLevels.size(); i++) {
                    if (memberLevels.get(i).getId() == level) {
                        if (memberLevels.get(index).getMemberPriceRatio() != null) {
                            memberDiscount = memberLevels.get(i).getMemberPriceRatio();
                            discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(i).getMemberPriceRatio().doubleValue() / 10000).
                                    setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        }
                        memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                                R.string.fragment_product_detail_member_price), discountPrice)));
                        memberLevelNameText.setText(memberLevels.get(i).getName());
                        return;
                    }
                }
                if (memberLevels.get(index).getMemberPriceRatio() != null) {
                    memberDiscount = memberLevels.get(index).getMemberPriceRatio();
                    discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(index).getMemberPriceRatio().doubleValue() / 10000).
                            setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                        R.string.fragment_product_detail_member_price), discountPrice)));
                memberLevelNameText.setText(memberLevels.get(index).getName());
            }
        }
    }

    /**
     * Wraps the text in one space on each side, e.g. "abc" → " abc ".
     */
    private String padWithSpaces(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ").append(text).append(" ");
        return stringBuilder.toString();
    }

    /**
     * Builds the group rule list only when price rules exist. stringBuffer is final because the
     * click listener reads it after the loop has filled it.
     */
    private void showGroupRules() {
        groupRule = product.getGroupRules();
        final StringBuffer stringBuffer = new StringBuffer();
        if (groupRule != null
                && groupRule.getPriceRules() != null
                && groupRule.getPriceRules().size() > 0) {
            SpannableStringBuilder spannable = new SpannableStringBuilder("");
            int color = activity.getResources().getColor(R.color.text_color_high_light);
            String numberTag = activity.getString(R.string.pro_activity_detail_group_rule_item_tag);
            for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                final String item;
                final GroupRule.PriceRule priceRule = groupRule.getPriceRules().get(i);
                // The last rule uses its own format. A ceil of -1 means open-ended, so only the
                // floor and the price are formatted.
                if (i == groupRule.getPriceRules().size() - 1) {
                    //判断是否是最后一项：
                    if (groupRule.getPriceRules().get(i).getCeil() == -1) {
                        //判断为"以上"类型
                        item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item_last_type_no_limit),
                                priceRule.getFloor(), PriceFormatter.formatPrice(priceRule.getPrice()));
                        stringBuffer.append(item).append(";");
                        SpannableString temp = new SpannableString("• ".concat(item));
                        temp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // temp starts with the two-character "• ", so +2 shifts a position found
                        // in item to the same position in temp. The first span colours the bullet
                        // only.
                        temp.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(temp);
                    } else {
                        //非"以上"类型
                        item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item_last),
                                priceRule.getFloor(), PriceFormatter.formatPrice(priceRule.getPrice()));
                        stringBuffer.append(item).append(";");
                        SpannableString temp = new SpannableString("• ".concat(item));
                        temp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        temp.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(temp);
                    }
                } else {
                    item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item),
                            priceRule.getFloor(), priceRule.getCeil(), PriceFormatter.formatPrice(priceRule.getPrice()));
                    // Entries in the text passed to RuleActivity are joined with "; ", and the
                    // last one ends with ";".
                    stringBuffer.append(item).append("; ");
                    SpannableString temp = new SpannableString("• ".concat(item));
                    temp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    temp.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Only entries before the last get a newline, so the displayed text has no
                    // trailing line break.
                    spannable.append(temp).append("\n");
                }
            }
            groupRuleLayout.setVisibility(View.VISIBLE);
            groupRuleContent.setText(spannable);
            groupRuleAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, RuleActivity.class)
                            .putExtra("intent_key_rule", stringBuffer.toString())
                            .putExtra("intent_key_is_group", true));
                }
            });

            loadGroupPurchases();
        }
    }
}
