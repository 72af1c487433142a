package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util.LogUtils;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private ViewPager viewPager;
    private NumberIndicator numberIndicator;
    private TextView freightTextView;
    private View pageBottomView;
    private TextView bottomStockView;

    private LinearLayout attrContainer;
    private TextView attrSelectedView;
    private TextView attrTipView, countLabel;
    private AttrValueAdapter attrAdapter;
    private LinearLayout contentLayout;

    private boolean hideStock;
    private ImageView coverImage;
    private TextView originPriceView, memberPrice;

    private boolean attrChanged = false; // The attr selected by the user changes
    private int zoneCode;

    private boolean isPresell;

    private List<TermsInfo> terms = new ArrayList<>();

    private TextView price;

    private boolean showMemberPrice;
    private TextView deductionView;
    private boolean hideSinglePrice;
    /**
     * Index of the selected value in each attribute row, or -1. Kept parallel with attrList and
     * attrContentList, one slot per attribute.
     */
    private ArrayList<Integer> attrIds;

    public static class AttrItem {
        private String title;//字符串名
        private String key;
        private String content;
        private int count;

        public AttrItem(String key, String content, String title, int count) {
            this.title = title;
            this.key = key;
            this.content = content;
            this.count = count;

        }

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getContent() {
            return content;
        }

        public int getCount() {
            return count;
        }
    }

    // current product
    private Product product;
    // attr for selected product
    private ProductAttrs selectedAttrs;
    private int quantity;

    private boolean buyNowMode;
    private Number memberDiscount;
    private boolean isPreSellMode;
    private int groupId, groupPrice;
    /**
     * Selected value text per attribute, or "noSelected". The list must already hold one slot per
     * attribute before rows are added.
     */
    private ArrayList<String> attrList;
    private ArrayList<String> attrContentList;
    private ImageView cartIcon;
    private TextView priceText;
    private TextView depositPriceText;
    private TextView attrSummaryView;
    private String selectedSpec;

    /**
     * Adds a row of selectable values for one custom attribute
     */
    private void addAttrRow(CustomAttr customAttr, int index) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout attrRow = (LinearLayout) inflater.inflate(R.layout.mbusiness_view_flow, null);
        TextView tvAttrName = (TextView) attrRow.findViewById(R.id.flow_title);
        tvAttrName.setText(customAttr.getText());
        FlowLayout flLayout = (FlowLayout) attrRow.findViewById(R.id.flow_layout);
        List<ProductAttrValue> val = customAttr.getVal();

        for (ProductAttrValue productAttrValue : val) {
            TextView textView = (TextView) inflater.inflate(R.layout.mbusiness_view_attr, flLayout, false);
            textView.setText(productAttrValue.getVal());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);

                        // "noSelected" is the sentinel for an unchosen attribute.
                        // getSelectedSummary and updateOptionAvailability test for this exact
                        // string.
                        attrList.set(index, "noSelected");
                        attrContentList.set(index, "");
                        attrIds.set(index, -1);
                    } else {
                        // Values in one row are single-choice, so all siblings are cleared first.
                        for (int i = 0; i < flLayout.getChildCount(); i++) {
                            flLayout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);

                        attrList.set(index, ((TextView) v).getText().toString());
                        attrContentList.set(index, customAttr.getText() + ":" + ((TextView) v).getText().toString());
                        // Stores the value's position in its row, so the selection can be restored
                        // when the row is rebuilt.
                        attrIds.set(index, flLayout.indexOfChild(v));
                    }
                    // The order matters. resolveSelectedSpecIds sets selectedAttrs, which
                    // updatePriceAndStock reads. updateSelectionText relies on isPreSellMode,
                    // which getSelectedSummary refreshes.
                    attrChanged = true;
                    resolveSelectedSpecIds();
                    updatePriceAndStock();
                    updateWholesalePrice();
                    // The quantity text is refreshed, since a new spec can change price and stock.
                    countText.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updateOptionAvailability();
                }
            });
            flLayout.addView(textView);
        }
        // Restores an earlier choice. -1 means nothing is selected for this attribute.
        if (attrIds.get(index) > -1) {
            flLayout.getChildAt(attrIds.get(index)).setSelected(true);
        }
        attrContainer.addView(attrRow);
    }
    private TextView countText;

    private void updateWholesalePrice() {
        /**
         * 主要是为了判断是否满足多属性
         */
        if (updateFavoriteState() && product.isMultiSpec()) {
            pageBottomView.setVisibility(View.VISIBLE);

            // Without a full match, the min–max wholesale range is shown in place of the bottom
            // bar.
            if (TextUtils.isEmpty(resolveSelectedSpecIds())) {
                bottomStatusLabel.setVisibility(View.VISIBLE);
                pageBottomView.setVisibility(View.GONE);
                bottomStatusLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice((long) product.getWholesalePricesData().getMinPrice())) + " - " + String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice((long) product.getWholesalePricesData().getMaxPrice())));
                PriceFormatter.applyPriceStyle(bottomStatusLabel, true);
            } else {
                bottomStatusLabel.setVisibility(View.GONE);
                pageBottomView.setVisibility(View.VISIBLE);
                // With a match, the wholesale tiers for that spec id string are shown.
                showSpecWholesalePrices(product.getWholesalePricesData().getWholesalePrices().get(resolveSelectedSpecIds()));
            }
        }
    }

    private String getSelectedSummary() {
        String ret = "";
        if (attrList == null) {
            return "";
        }
        try {
            // With any attribute unchosen, the summary lists the names of the missing attributes
            // rather than the values. For example, values Red and noSelected under Color and Size
            // give "Size"; Red and L give "Red、L".
            if (attrList.contains("noSelected")) {
                isPreSellMode = true;
                for (int i = 0; i < attrList.size(); i++) {
                    if ("noSelected".equals(attrList.get(i))) {
                        ret = ret + product.getCustomAttr().get(i).getText() + "、";
                    }
                }
            } else {
                isPreSellMode = false;
                for (int i = 0; i < attrList.size(); i++) {
                    ret = ret + attrList.get(i) + "、";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing "、". An empty attrList leaves ret empty.
        if (ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    private int getAvailableStock(ProductAttrs productAttr) {
        int availableStock = productAttr.getStock();
        // During a limit-buy, the panic count replaces every spec's own stock, so all combinations
        // share one availability.
        if (LimitBuyUtil.isLimitBuy(product)) {
            availableStock = product.getPanicCount();
        }
        return availableStock;
    }

    private void updateOptionAvailability() {
        try {
            if (product.getCustomAttrs() == null || product.getCustomAttrs().isEmpty()) {
                return;
            }
            /**
             * 做规格不可点击处理
             */
            if (product.getCustomAttr() == null || product.getCustomAttr().isEmpty()) {
                return;
            } else if (product.getCustomAttr().size() > 2) {
                return;
            } else if (product.getCustomAttr().size() == 1) { // 单属性属性
                String attr1 = attrList.get(0);
                // attrContainer's children follow the custom attr order, since rows are added by
                // index.
                FlowLayout layout = (FlowLayout) attrContainer.getChildAt(0).findViewById(R.id.flow_layout);
                int n = 0;
                // The n-th combination is mapped to the n-th value child, so custom attrs must
                // list values in the row's order. The currently selected value is skipped and
                // keeps its enabled state.
                for (ProductAttrs productAttr : product.getCustomAttrs()) {
                    if (!attr1.equals(productAttr.getAttrs().get(0))) {
                        if (getAvailableStock(productAttr) > 0) {
                            layout.getChildAt(n).setEnabled(true);
                        } else {
                            layout.getChildAt(n).setEnabled(false);
                        }
                    }
                    n++;
                }
            } else if (product.getCustomAttr().size() == 2) { // 两级属性
                String attr1 = attrList.get(0);
                String attr2 = attrList.get(1);
                FlowLayout layout1 = (FlowLayout) attrContainer.getChildAt(0).findViewById(R.id.flow_layout);
                FlowLayout layout2 = (FlowLayout) attrContainer.getChildAt(1).findViewById(R.id.flow_layout);

                if (!"noSelected".equals(attr1) && !"noSelected".equals(attr2)) { // 两个条件都满足的时候就遍历
                    int n1 = 0, n2 = 0;
                    // Both values chosen. Each combination with the first value fixed moves n1
                    // over the second row's children, and each with the second value fixed moves
                    // n2 over the first row's. This relies on custom attrs being listed in the
                    // same order as each row's values. The chosen value itself is never disabled
                    // here.
                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr1.equals(productAttr.getAttrs().get(0))) {
                            if (!attr2.equals(productAttr.getAttrs().get(1))) {
                                if (getAvailableStock(productAttr) > 0) {
                                    layout2.getChildAt(n1).setEnabled(true);
                                } else {
                                    layout2.getChildAt(n1).setEnabled(false);
                                }
                            }
                            n1++;
                        }
                        if (attr2.equals(productAttr.getAttrs().get(1))) {
                            if (!attr1.equals(productAttr.getAttrs().get(0))) {
                                if (getAvailableStock(productAttr) > 0) {
                                    layout1.getChildAt(n2).setEnabled(true);
                                } else {
                                    layout1.getChildAt(n2).setEnabled(false);
                                }
                            }
                            n2++;
                        }
                    }
                } else if (!"noSelected".equals(attr1) && "noSelected".equals(attr2)) { // 选购第一种属性，判断第二属性是否有货
                    // Only the first value is chosen. The whole first row is re-enabled, and
                    // second-row values are marked by stock of their combination with it.
                    for (int j = 0; j < layout1.getChildCount(); j++) {
                        layout1.getChildAt(j).setEnabled(true);
                    }
                    int n2 = 0;

                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr1.equals(productAttr.getAttrs().get(0))) {
                            if (getAvailableStock(productAttr) > 0) {
                                layout2.getChildAt(n2).setEnabled(true);
                            } else {
                                layout2.getChildAt(n2).setEnabled(false);
                            }
                            n2++;
                        }
                    }
                } else if ("noSelected".equals(attr1) && !"noSelected".equals(attr2)) {// 选购第二种属性，判断第一属性是否有货
                    // Only the second value is chosen. The logic mirrors the branch above with the
                    // roles of the rows swapped.
                    for (int j = 0; j < layout2.getChildCount(); j++) {
                        layout2.getChildAt(j).setEnabled(true);
                    }
                    int n1 = 0;

                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr2.equals(productAttr.getAttrs().get(1))) {
                            if (getAvailableStock(productAttr) > 0) {
                                layout1.getChildAt(n1).setEnabled(true);
                            } else {
                                layout1.getChildAt(n1).setEnabled(false);
                            }
                            n1++;
                        }
                    }
                } else if ("noSelected".equals(attr1) && "noSelected".equals(attr2)) { // 两个都没选的时候
                    for (int j = 0; j < layout1.getChildCount(); j++) {
                        layout1.getChildAt(j).setEnabled(true);
                    }
                    for (int j = 0; j < layout2.getChildCount(); j++) {
                        layout2.getChildAt(j).setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hint and text of the selected specs
     */
    private void updateSelectionText() {
        if (attrList != null && !attrList.isEmpty()) {
            // isPreSellMode is set inside getSelectedSummary. At this point it holds the result of
            // the most recent earlier call.
            if (isPreSellMode) {
                attrTipView.setText(R.string.text_choose);
            } else {
                attrTipView.setText(R.string.product_attr_tip_choosed);
            }

            attrSelectedView.setText(getSelectedSummary());
            if (updateFavoriteState() && product.isMultiSpec()) {
                refreshPriceDisplay();
            }
            PriceFormatter.appendUnit(attrSelectedView, product.getUnit());
        }
    }


    private TextView bottomStatusLabel;

    /**
     * Finds the attrs matching the current selection and returns their ids joined by ".",
     * or an empty string when there is no match
     */
    private String resolveSelectedSpecIds() {
        String specs = "";
        selectedAttrs = null;
        for (String attr : attrList) {
            specs = specs + attr + ",";
        }
        if (product.getCustomAttrs() == null || product.getCustomAttrs().size() == 0) {
            return "";
        }
        specs = specs.substring(0, specs.length() - 1);
        ProductAttrs attrs = new ProductAttrs();
        attrs.setAttrs(attrList);//这是解析出来的集合
        LogUtils.debug("text : " + specs);
        // The lookup uses indexOf, so a match depends on ProductAttrs.equals for a probe that has
        // only its attrs set. selectedAttrs is cleared above first, so a failed match always
        // leaves it null.
        int index = product.getCustomAttrs().indexOf(attrs);
        String specIds = "";
        if (index >= 0 && index < product.getCustomAttrs().size()) {
            selectedAttrs = product.getCustomAttrs().get(index);
            LogUtils.debug("mProductAttrs : " + selectedAttrs);
            for (String attrId : selectedAttrs.getIds()) {
                specIds += attrId + ".";
            }
            // Ids are joined with "." and the trailing dot is cut, e.g. ids "12" and "5" give
            // "12.5". This string is the key into the wholesale price map and the spec argument of
            // WholesaleUtil.
            return specIds.substring(0, specIds.length() - 1);
        }
        return "";
    }

private void updatePriceAndStock() {
    long price;
    if (product.isIntegralShopFlag()) {
        price = product.getIntegralShopPrice();
    } else {
        price = product.getPrice();
    }

    //预售商品使用预售价格
    if (product.getPromotionType() == 7) {
        price = product.getPresell().getPresellPrice();
    }

    int integralShopAmount = product.getIntegralShopAmount();
    int stock = product.getStock();
    String imgUrl = product.getCoverIcon();

    if (selectedAttrs != null) {
        if (product.isIntegralShopFlag()) {
            price = selectedAttrs.getIntegralShopPrice();
        } else {
            price = selectedAttrs.getPrice();
        }
        integralShopAmount = selectedAttrs.getIntegralShopAmount();
        stock = selectedAttrs.getStock();
        imgUrl = selectedAttrs.getImage();
        if (isPresell && selectedAttrs.getPresellPrice() > 0) {
            price = selectedAttrs.getPresellPrice();
            String originPriceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.formatPrice(price));
            originPriceView.setText(originPriceStr);
            PriceFormatter.applyPriceStyle(originPriceView, true);
        }
    }


    if (countLabel != null) {
        countLabel.setVisibility(View.VISIBLE);
    }

    if (priceText != null) {
        if (attrSummaryView != null) {
            attrSummaryView.setText(getSelectedSummary());
        }
        // A limit-buy shows the product's panic price and count whatever spec is selected.
        if (LimitBuyUtil.isLimitBuy(product)) { // 限时购
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(product.getPanicPrice())));
            if (product.getPanicCount() == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        } else if (buyNowMode || groupId > 0) {
            int groupPrice = product.getGroupPrice();
            // A positive groupId uses the groupPrice field, which the local variable shadows.
            if (groupId > 0) {
                groupPrice = this.groupPrice;
            }
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice((long) groupPrice)));
            if (stock == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), stock));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        } else {
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                    PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price))));
            if (stock == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), stock));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        }
        // The later branches overwrite priceText. A wholesale price, which depends on quantity,
        // replaces the earlier text, and presell text replaces both.
        if (updateFavoriteState()) {
            // Calling resolveSelectedSpecIds again resets selectedAttrs to the same match.
            long newPrice = WholesaleUtil.getWholesalePrice(product.getWholesalePricesData(), resolveSelectedSpecIds(), quantity, product.getPrice());
            priceText.setText(String.format(activity.getString(R.string.
                    activity_product_detail_price), PriceFormatter.formatPrice(newPrice)));
            PriceFormatter.applyPriceStyle(priceText, true);
        } else {
            PriceFormatter.applyIntegralPrice(priceText, product.isIntegralShopFlag(), integralShopAmount, price);
        }
        if (isPresell) {
            priceText.setText(String.format(activity.getString(R.string.pre_sell_all_price), PriceFormatter.formatPrice(price)));
            PriceFormatter.scalePriceText(priceText, 0.7f, false);
            if(product.getPresell().getPresellType() != 1) {
                depositPriceText.setVisibility(View.VISIBLE);
                depositPriceText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), PriceFormatter.formatPrice(product.getPresell().getDepositPrice())));
                PriceFormatter.scalePriceText(depositPriceText, 0.7f, false);
            }
        }

        // INVISIBLE keeps the label's space in the layout until a full combination is matched.
        if (selectedAttrs == null) {
            countLabel.setVisibility(View.INVISIBLE);
        }
    }

    if (!updateFavoriteState()) {
        long memberPricePrice = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price);
        this.price.setText(String.format(activity.getApplicationContext().getString(
                R.string.activity_product_detail_price), PriceFormatter.formatPrice(memberPricePrice)));
        PriceFormatter.applyIntegralPrice(this.price, product.isIntegralShopFlag(), integralShopAmount, price);
        if (!product.isIntegralShopFlag()) {
            this.price.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (deductionView != null && deductionView.getVisibility() == View.VISIBLE) {
            deductionView.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                    PriceFormatter.formatPrice((isPresell ? price : memberPricePrice) * product.getIntegralExchangeScale() / 100L)));
            PriceFormatter.styleDeduction(deductionView);
        }

        if (!hideStock && !hideSinglePrice && !isPresell) {
            PriceFormatter.styleSinglePrice(this.price);
        }
    }

    if (memberDiscount != null && showMemberPrice) {
        // The member price is price * discount / 10000. For example, 2000 with a discount of 8500
        // gives 1700. Dividing by 10000 always terminates, so divide needs no scale.
        BigDecimal originBigDecimal = new BigDecimal(price * memberDiscount.floatValue());
        memberPrice.setText(PriceFormatter.toStyledText(activity, String.format(activity.getResources().getString(
                R.string.fragment_product_detail_member_price), originBigDecimal.divide(new BigDecimal(10000))
        )));
    }

    if (!hideStock) {
        if (stock == 0) {
            this.bottomStockView.setText(R.string.product_no_stock);
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        } else {
            this.bottomStockView.setText(String.format(activity.getApplicationContext().getString(
                    R.string.activity_product_detail_stock), stock));
            PriceFormatter.appendUnit(bottomStockView, product.getUnit());
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        }
    }
    ((ProductDetailActivity) activity).updatePrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price));


    if (coverImage != null) {
        // A spec without its own image falls back to the product cover.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = product.getCoverIcon();
        }
        ImageLoader2.with(activity).load(ImageUrlUtils.getSizedUrl(activity, ImageUrlUtils.getFullUrl(imgUrl), 70, 70)).placeholder(R.drawable.def_item).into(coverImage);
        ImageLoader2.with(activity).load(ImageUrlUtils.getSizedUrl(activity, ImageUrlUtils.getFullUrl(imgUrl), 70, 70)).placeholder(R.drawable.def_item).into(cartIcon);
    }
}

    private void loadFreightFee() {
        FreightPost freightPost = new FreightPost();
        // Quotes the fee for a single unit of this product to the chosen zone.
        freightPost.setExpress(0);
        freightPost.setZoneCode(zoneCode);

        FreightPost.Item item = new FreightPost.Item();
        item.setCount(1);
        item.setProductId(product.getId());
        ArrayList<FreightPost.Item> items = new ArrayList<>();
        items.add(item);
        freightPost.setItems(items);

        BusinessApi.getInstance().calcFee(freightPost, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    LogUtils.debug("calcFee jsonObject : " + jsonObject);
                    // optInt returns 0 when "fee" is absent, so a missing fee shows as zero.
                    int fee = jsonObject.optInt("fee");
                    freightTextView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), PriceFormatter.formatPrice((long) fee)));
                    PriceFormatter.styleFee(freightTextView);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the freight text keeps its previous value.
                LogUtils.debug("calcFee throwable : " + e.getMessage());
            }
        });
    }


    private void showAddressPicker() {
        // Showing a dialog on a finishing activity fails, so the picker is skipped then.
        if (ActivityUtil.isFinishing(activity)) {
            return;
        }
        final AddressPickerDialog dialog = new AddressPickerDialog(activity);
        dialog.setOnAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onAddressSelected(int zoneCode, String fullAddressName) {
                Address address = new Address();
                address.setZoneCode(zoneCode);
                address.setStreet(fullAddressName);
                applyAddress(address);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
