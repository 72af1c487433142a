package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.widget.ServiceInfoView;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.TimeFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private RelativeLayout container;
    private Product product;
    private NumberIndicator imageIndicator;
    private ImageButton favorButton;
    private RelativeLayout panicLayout;

    private ArrayList<String> imageUrls;
    private ArrayList<String> imageTexts;
    private ViewPager viewPager;
    private TextView title;
    private ExpandableTextView descriptionText;
    private boolean hideStock = false;
    private boolean hideSinglePrice = false;
    private boolean isPresell = false;
    private View preSellLayout;
    private TextView originPriceView;
    private TextView depositPriceView;
    private TextView deductionView;
    private TextView depositTipView;
    private TextView fullPaymentTipView;
    private TextView preSellOriginalPrice;
    private CountdownView preSellCountdown;
    private TextView preSellRule;
    private TextView preSellCountdownLabel;
    private ImageView mallLogoView;
    private TextView mallNameView;
    private TextView mallTagView;
    private TextView mallTypeView;
    private RatingBar mallRatingBar;
    private TextView mallRateView;
    private View mallEnter;
    private View mallService;
    private TextView minBuyText;
    private TextView productLabel;
    private String label;

    private ArrayList<String> attrContentList;
    private ArrayList<Integer> attrIds;
    private ProductAttrs selectedAttrs;
    private TextView saleCountText;
    private TextView deliverFeeView;
    private RelativeLayout deliverFeeLayout;
    private LinearLayout serialLayout;
    private View presellInfoView;
    private TextView panicPrice;
    private TextView originalPriceView;
    private TextView countdownHintView;
    private CountdownView countdownView;
    private TextView panicLeftCount;
    private View leftLayout;
    private TextView deliverFee;
    private boolean hasCustomAttrs;
    private boolean showMemberPrice;
    private LinearLayout deliverArriveTimeLayout;
    private TextView deliverArriveTime;
    private TextView price;
    private TagView tagView;
    private LinearLayout attrLayout;
    private AttrValueAdapter attrValueAdapter;
    private TextView bottomStockView;
    private RelativeLayout customAttrLayout;
    private ArrayList<String> attrList;
    private List<TermsInfo> terms = new ArrayList<>();

    /**
     * 绑定产品参数
     */
    private void bindProduct() {
        // This method runs again when any countdown ends and after the panic-type fallback. Every
        // view it shows or hides must therefore be set on each path, not only on the first bind.
        if (product.getTag() == null || product.getTag().size() == 0) {
            tagView.setVisibility(View.GONE);
        } else {
            setTags(product.getTag());
        }
        String mallTag = "";
        if (!TextUtils.isEmpty(product.getMallTags()))
            mallTag = product.getMallTags();

        if (TextUtils.isEmpty(mallTag)) {
            title.setText(product.getTitle());
        } else {
            // The tag is padded with a space on each side, and another space separates it from the
            // title. The highlight covers only the padded tag. For example, tag "A" becomes " A ",
            // and the range 0–3 is highlighted in " A  Title".
            mallTag = " " + mallTag + " ";
            title.setText(SpanUtils.highlight(activity, mallTag + " " + product.getTitle(),
                    R.color.white, R.color.text_color_high_light, 0, mallTag.length()));
        }

        final long now = System.currentTimeMillis();
        // Promotion types 0 and 6 count as a flash sale, 1 and 2 as a group buy, and 7 as a
        // presale. Each counts only while its end time is still ahead of now. The switch must be
        // on for all three.
        boolean panic = product.isPanicSwitch() && (product.getPromotionType() == 0 || product.getPromotionType() == 6) && now < product.getPanicEnd();
        boolean group = product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && now < product.getGroupEnd();
        // Because of short-circuit evaluation, getPresell() is read only for type-7 items with the
        // switch on.
        this.isPresell = product.isPanicSwitch() && product.getPromotionType() == 7 && now < product.getPresell().getPresellEndAt();
        // A flash sale hides stock and a group buy hides the single price. Both flags drive later
        // branches, including the deduction text and the favorite button.
        this.hideStock = panic;
        this.hideSinglePrice = group;

        // Only a minimum above 1 is shown. Otherwise this view is not touched here.
        if (product.getMinBuyNumber() > 1) {
            minBuyText.setVisibility(View.VISIBLE);
            minBuyText.setText(String.format(activity.getString(R.string.product_mini_buy_number), product.getMinBuyNumber()));
            PriceFormatter.appendUnit(minBuyText, product.getUnit());
        }
        showMemberPrice = getActivity().getResources().getBoolean(R.bool.showMemberPrice);

        // These are reset on every bind so that a rebind after a presale ends does not leave the
        // rule text or layout visible.
        preSellRule.setVisibility(View.GONE);
        preSellLayout.setVisibility(View.GONE);
        if (hideStock) {//是否秒杀
            if (product.getPanicType() == 1) {
                if (product.getPanicStatus() != 2 && System.currentTimeMillis() < product.getPanicEnd()) {
                    price.setVisibility(View.GONE);
                    bottomStockView.setVisibility(View.GONE);
                    panicLayout.setVisibility(View.VISIBLE);

                    saleCountText.setVisibility(View.VISIBLE);
                    // The displayed sales figure is the base count plus the actual count.
                    saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), PriceFormatter.format(product.getBaseSaleCount() + product.getSaleCount())));

                    String priceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                            PriceFormatter.format(product.getPanicPrice()));
                    panicPrice.setText(priceStr);
                    PriceFormatter.stylePrice(panicPrice, true);

                    String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.format(product.getOriginalPrice()));
                    originalPriceView.setText(PriceFormatter.formatPriceSpan(activity, str));

                    leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.panic_normal_left));
                    if (System.currentTimeMillis() < product.getPanicBegin()) {
                        panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_limit_num), product.getPanicCount()));
                        PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                        // 24 × 3,600,000 ms is one day (86,400,000), which fits in an int. With
                        // more than a day left, a day count is shown. Otherwise a live countdown
                        // runs.
                        if (product.getPanicBegin() - System.currentTimeMillis() > 24 * 3600000) {
                            int day = (int) Math.ceil((product.getPanicBegin() - System.currentTimeMillis()) / (24 * 3600000));
                            countdownHintView.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_start_by_day), day));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(R.string.pro_product_adapter_wait_start);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.start(product.getPanicBegin() - System.currentTimeMillis());
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    // Rebinding on finish moves the page into the next phase, for
                                    // example from "starts in" to "ends in".
                                    bindProduct();
                                }
                            });
                        }
                        ((ProductDetailActivity) activity).updateButtonState(false, false);
                    } else {
                        // A count of zero or less is drawn in white.
                        if (product.getPanicCount() <= 0) {
                            panicLeftCount.setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_left_num), product.getPanicCount()));
                        PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                        if (product.getPanicEnd() - System.currentTimeMillis() > 24 * 3600000) {
                            int day = (int) Math.ceil((product.getPanicEnd() - System.currentTimeMillis()) / (24 * 3600000));
                            countdownHintView.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_end_by_day), day));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(R.string.pro_product_adapter_wait_end);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.start(product.getPanicEnd() - System.currentTimeMillis());
                            ((ProductDetailActivity) activity).updateButtonState(false, false);
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    bindProduct();
                                }
                            });
                        }
                    }
                } else {
                    showSinglePrice();
                }
            } else if (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis()
                    || product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()
                    && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                price.setVisibility(View.GONE);
                bottomStockView.setVisibility(View.GONE);
                panicLayout.setVisibility(View.VISIBLE);

                saleCountText.setVisibility(View.VISIBLE);
                saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), PriceFormatter.format(product.getBaseSaleCount() + product.getSaleCount())));

                String priceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                        PriceFormatter.format(product.getPanicPrice()));
                panicPrice.setText(priceStr);
                PriceFormatter.stylePrice(panicPrice, true);

                String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.format(product.getOriginalPrice()));
                originalPriceView.setText(PriceFormatter.formatPriceSpan(activity, str));

                leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.panic_sign_up_left));
                if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                    panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    PriceFormatter.appendUnit(panicLeftCount, product.getUnit());

                    if (product.getPanicSignUpBegin() - System.currentTimeMillis() > 24 * 3600000) {
                        int day = (int) Math.ceil((product.getPanicSignUpBegin() - System.currentTimeMillis()) / (24 * 3600000));
                        countdownHintView.setText(String.format(activity.getString(R.string.bbc_product_adapter_wait_sign_up_by_day), day));
                        countdownView.setVisibility(View.GONE);
                    } else {
                        countdownHintView.setText(R.string.bbc_product_adapter_wait_sign_up);
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.start(product.getPanicSignUpBegin() - System.currentTimeMillis());
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                bindProduct();
                            }
                        });
                    }
                    ((ProductDetailActivity) activity).updateButtonState(false, false);
                } else if ((product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum())
                        || (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())) {
                    countdownView.setVisibility(View.GONE);
                    panicLeftCount.setText(String.format(activity.getApplicationContext()
                            .getString(R.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                    countdownHintView.setText(String.format(activity.getString(R.string.bbc_product_adapter_attend_number),
                            product.getPanicSignUpNumber()));
                    ((ProductDetailActivity) activity).updateButtonState(false, false);
                } else {
                    // The sign-up phase is over here, so the item is rebound as a plain flash
                    // sale. Type 1 never enters this branch again, so the recursion stops after
                    // one extra call: either the countdown branch or showSinglePrice() runs.
                    product.setPanicType(1);
                    bindProduct();
                }
            } else {
                // The same fallback applies for type 2 once the minimum is reached or sign-up has
                // ended, and for any other panic type.
                product.setPanicType(1);
                bindProduct();
            }
        } else if (isPresell) {//如果是预售的话
            title.setText("[".concat(activity.getString(R.string.pre_sell_title)).concat("]").concat(product.getTitle()));
            preSellRule.setVisibility(View.VISIBLE);//显示预售规则
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // The dates use the device's default time zone and locale.
            preSellRule.setText(String.format(getString(R.string.pre_sell_rule), sdf.format(new Date(product.getPresell().getFinalPaymentStartAt())),
                    sdf.format(new Date(product.getPresell().getFinalPaymentEndAt())), product.getPresell().getPlanDeliveryTime()));
            presellInfoView.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            bottomStockView.setVisibility(View.VISIBLE);
            //设置预售的销量
            saleCountText.setText(String.format(activity.getString(R.string.product_pre_sell_count), PriceFormatter.format(product.getPresell().getPresellSaleCount()))
            );
            //判断商品是否需要控制库存
            if (product.getStockControl() == 1) {
                // When stock is controlled, a stock of 0 shows the no-stock text instead of a
                // number.
                if (product.getStock() == 0) {
                    bottomStockView.setText(R.string.product_no_stock);
                } else {
                    bottomStockView.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                    PriceFormatter.appendUnit(bottomStockView, product.getUnit());
                }
            } else {
                bottomStockView.setVisibility(View.GONE);
            }
            //隐藏秒杀布局，显示预售布局
            panicLayout.setVisibility(View.GONE);
            preSellLayout.setVisibility(View.VISIBLE);
            //设置预售价
            String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                    PriceFormatter.format(product.getPresell().getPresellPrice()));
            originPriceView.setText(str);
            PriceFormatter.stylePrice(originPriceView, true);
            //判断预售类型
            int presellType = product.getPresell().getPresellType();
            // A deduction type (2) whose deduction amount does not exceed the deposit is shown as
            // a plain deposit sale (0). For example, deposit 100 and deduction 100 gives 0, while
            // deposit 100 and deduction 150 keeps the expanded text. Only this local copy changes;
            // the check at the deduction line below still reads the product's own type.
            if (presellType == 2 && product.getPresell().getDepositDeductionPrice() <= product.getPresell().getDepositPrice()) {
                presellType = 0;
            }
            switch (presellType) {
                case 1://全款预售(显示提示语)
                    fullPaymentTipView.setVisibility(View.VISIBLE);
                    depositTipView.setVisibility(View.GONE);
                    depositPriceView.setVisibility(View.GONE);
                    // The full-payment case replaces the rule text set above with the shorter
                    // all-payment rule.
                    preSellRule.setText(String.format(getString(R.string.pre_sell_all_rule), product.getPresell().getPlanDeliveryTime()));
                    break;
                case 0://定金预售(显示提示文字和预定金)
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, String.format(activity.getApplicationContext().getString(R.string.pre_sell_reserve_price),
                            PriceFormatter.format(product.getPresell().getDepositPrice()))));

                    break;
                case 2://定金预售(显示提示文字和预定金,定金抵扣)
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, PriceFormatter.formatPriceSpan(activity, String.format(activity
                            .getApplicationContext().getString(R.string.pre_sell_reserve_price_expand),
                            PriceFormatter.format(product.getPresell().getDepositPrice()), PriceFormatter.format(product.getPresell().getDepositDeductionPrice())))));
                    break;
                default:
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, String.format(activity.getApplicationContext().getString(R.string.pre_sell_reserve_price),
                            PriceFormatter.format(product.getPresell().getDepositPrice()))));
                    break;

            }
            //判断是否显示原价
            if (product.isHideOriginPrice()) {
                preSellOriginalPrice.setVisibility(View.GONE);
            } else {
                String originStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                        PriceFormatter.format(product.getOriginalPrice()));
                preSellOriginalPrice.setText(PriceFormatter.formatPriceSpan(activity, originStr));

            }
            //设置倒计时布局(存在未开始和预售进行两种状态)
            if (now < product.getPresell().getPresellStartAt()) {//预售未开始
                if (product.getPresell().getPresellStartAt() - now > 24 * 3600000) {
                    int day = (int) Math.ceil((product.getPresell().getPresellStartAt() - now) / (24 * 3600000));
                    preSellCountdownLabel.setText(String.format(activity.getString(R.string.pre_sell_start_before_days), day));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(R.string.pre_sell_start_before);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellStartAt() - now);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            bindProduct();
                            ((ProductDetailActivity) activity).refreshButtons();
                        }
                    });
                }
            } else {//预售进行中
                if (product.getPresell().getPresellEndAt() - now > 24 * 3600000) {
                    int day = (int) Math.ceil((product.getPresell().getPresellEndAt() - now) / (24 * 3600000));
                    preSellCountdownLabel.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_end_by_day), day));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(R.string.pro_product_adapter_wait_end);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellEndAt() - now);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            bindProduct();
                            ((ProductDetailActivity) activity).refreshButtons();
                        }
                    });
                }
            }
        } else {
            if (updateFavoriteState()) {
                if (!product.isMultiSpec()) {
                    // Only single-spec products use the "default" wholesale tier at this point.
                    showWholesalePrices(product.getWholesalePricesData().getWholesalePrices().get("default"));
                }
            } else {
                showSinglePrice();
            }
        }

        if (product.isHideSerial() || TextUtils.isEmpty(product.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialLayout.setVisibility(View.VISIBLE);
        }

        descriptionText.setText(product.getDescription());

        // In a presale, the member price is replaced by the selected spec's presale price when
        // that price is positive. Otherwise the product's presale price is used.
        long memberPrice = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
        if (isPresell) {//是否在预售期
            memberPrice = selectedAttrs != null && selectedAttrs.getPresellPrice() > 0 ? selectedAttrs.getPresellPrice() : product.getPresell().getPresellPrice();
        }
        // This reads the unadjusted presale type, so deduction type 2 hides this text even when
        // the switch above displayed it as type 0.
        if (isPresell && product.getPresell().getPresellType() == 2) {
            deductionView.setVisibility(View.GONE);
        } else {
            // Deduction text needs exchange permitted, a positive scale, no active flash sale, and
            // updateFavoriteState() to return false.
            if (product.isIntegralExchangePermit() && product.getIntegralExchangeScale() > 0 && !hideStock && !updateFavoriteState()) {
                deductionView.setVisibility(View.VISIBLE);
                deductionView.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                        PriceFormatter.format(memberPrice * product.getIntegralExchangeScale() / 100)));
                PriceFormatter.highlightDeduction(deductionView);
            } else {
                deductionView.setVisibility(View.GONE);
            }
        }

        productLabel.setVisibility(View.VISIBLE);
        // Subscript codes 1 to 5 each set text, color and the label field. Any other value hides
        // the label and leaves the label field unchanged.
        switch (product.getSubscript()) {
            case 1:
                productLabel.setText(R.string.product_subscript_hot);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.hot_sale));
                label = getString(R.string.product_subscript_hot);
                break;
            case 2:
                productLabel.setText(R.string.product_subscript_panic);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.scare_buying));
                label = getString(R.string.product_subscript_panic);
                break;
            case 3:
                productLabel.setText(R.string.product_subscript_recommend);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.recommend));
                label = getString(R.string.product_subscript_recommend);
                break;
            case 4:
                productLabel.setText(R.string.product_subscript_special);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.special_offer));
                label = getString(R.string.product_subscript_special);
                break;

            case 5:
                productLabel.setText(R.string.product_prepare_stock);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.prepare_stock));
                label = getString(R.string.product_prepare_stock);
                break;
            default:
                productLabel.setVisibility(View.GONE);
                break;
        }

        // The gallery is loaded from the product first. The custom-attribute block below then
        // clears and refills imageUrls and imageTexts.
        bindImages(product);
        //显示服务承诺(最多3条)
        if (product.getCustomService() == null || TextUtils.isEmpty(product.getCustomService())) {
            container.setVisibility(View.GONE);
        } else {
            String customService = product.getCustomService();
            Gson gson = new Gson();
            // Gson throws on a malformed string here, so the service text must be a JSON array of
            // terms.
            terms = gson.fromJson(customService, new TypeToken<List<TermsInfo>>() {
            }.getType());
            if (terms.size() > 0) {
                for (int i = 0; i < terms.size(); i++) {
                    // At most three service terms are shown, even if more are parsed.
                    if (i >= 3) {
                        break;
                    }
                    ServiceInfoView view = new ServiceInfoView(activity);
                    view.setTitle(terms.get(i).getTitle());
                    attrLayout.addView(view);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
        ArrayList<ProductAttrs> attrs = product.getCustomAttrs();
        hasCustomAttrs = attrs != null && !attrs.isEmpty();
        if (!hasCustomAttrs) {
            customAttrLayout.setVisibility(View.GONE);
        } else {
            customAttrLayout.setVisibility(View.VISIBLE);
            attrIds = new ArrayList<>();

            attrList = new ArrayList<>();
            attrContentList = new ArrayList<>();
            int index = 0;
            // The values of the first spec seed the selection, with one id of 0 per value. The
            // n-th value is paired with the n-th CustomAttr, so getCustomAttr() needs at least as
            // many entries as there are values.
            for (String attrValue : attrs.get(0).getAttrs()) {
                attrIds.add(0);
                attrList.add(attrValue);
                attrContentList.add(((CustomAttr) product.getCustomAttr().get(index)).getText() + ":" + attrValue);
                index++;
            }

            ToastUtils2.log("mAttrTextList : " + attrList);
            ToastUtils2.log("mAttrContentList : " + attrContentList);

            // imageUrls and imageTexts stay index-aligned. The cover comes first with the default
            // caption, then one entry for each spec that has an image.
            imageUrls.clear();
            imageTexts.clear();
            imageUrls.add(product.getCoverIcon());
            imageTexts.add(activity.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
            for (ProductAttrs attr : attrs) {
                if (!TextUtils.isEmpty(attr.getImage())) {
                    imageUrls.add(attr.getImage());
                    if (attr.getAttrs() != null && attr.getAttrs().size() > 0) {
                        String desc = "";
                        for (String text : attr.getAttrs()) {
                            // Captions quote each value. For example, "Red" and "XL" give the
                            // caption "Red" "XL" with a trailing space.
                            desc += "\"" + text + "\" ";
                        }
                        imageTexts.add(desc);
                    } else {
                        imageTexts.add(activity.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
                    }
                }
            }

            // These run only after attrIds, attrList and the image lists above have been rebuilt.
            updateSelectionText();
            resolveSelectedSpecIds();
            updatePriceAndStock();
        }

        ImageLoader2.with(activity)
                .load(ImageUrlUtils.getSizedUrl(activity, product.getMall().getLogo(), 40, 40))
                .into(mallLogoView);
        mallNameView.setText(product.getMall().getName());
        ArrayList<String> tags = product.getMall().getTags();
        if (tags != null && !tags.isEmpty()) {
            mallTagView.setVisibility(View.VISIBLE);
            mallTagView.setText(tags.get(0));
        } else {
            mallTagView.setVisibility(View.GONE);
        }
        mallTypeView.setVisibility(View.VISIBLE);
        // Mall type 1 is shown as self-run. Every other value is shown as a joined mall.
        mallTypeView.setText((product.getMall().getType() == 1) ? R.string.pro_mall_type_self
                : R.string.pro_mall_type_attend
        );
        mallRatingBar.setRating(product.getMall().getScope());
        mallRateView.setText(String.format(activity.getString(R.string.bbc_rate_format), product.getMall().getScope()));
        mallEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopActivity.class);
                intent.putExtra("id", product.getMall().getObjectId());
                activity.startActivity(intent);
            }
        });
        mallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(IntentUtils.getMallServiceIntent(activity, product.getMall().getObjectId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(activity, R.string.server_error);
                }
            }
        });

        if (product.getPostType() == 2) {
            deliverFeeLayout.setVisibility(View.GONE);
            deliverFeeView.setVisibility(View.GONE);
            deliverFee.setVisibility(View.VISIBLE);
            if (product.isNeedPost()
                    && product.getPostType() == 2
                    && activity.getResources().getBoolean(R.bool.show_detail_already_time)
                    && product.getExpectedDeliveryTime() > 0) {
                AppInitializer.log("显示预计送达");
                deliverArriveTimeLayout.setVisibility(View.VISIBLE);
                String content = "预计送达 | " + TimeFormatter.format(product.getExpectedDeliveryTime());
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // Characters 0–7 cover the label "预计送达 | " (four characters, a space, a bar and a
                // space), which is shown in gray. The formatted time after it is shown in dark
                // gray.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8F8F8F")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 7, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                deliverArriveTime.setText(builder);

            } else {
                deliverArriveTimeLayout.setVisibility(View.GONE);
            }
            if (product.getMall() != null) {
                String str1 = activity.getString(R.string.activity_product_detail_deliver_tip);
                String str2 = String.format(activity.getString(R.string.bbc_cart_adapter_start_deliver_fee), PriceFormatter.format((long) product.getMall().getBeginMoney()));
                // A zero delivery fee leaves out the fee segment and shows only the minimum order
                // amount.
                String str3 = product.getMall().getDistMoney() != 0 ?
                        str2.concat("   |   ").concat(String.format(activity.getString(R.string.bbc_cart_adapter_deliver_fee), PriceFormatter.format((long) product.getMall().getDistMoney()))) : str2;
                String str4 = str3 + "  " + str1;
                deliverFee.setText(String.valueOf(str4));
                PriceFormatter.highlightPrices(deliverFee);
            } else {
                deliverFee.setVisibility(View.GONE);
            }
        } else {
            deliverFee.setVisibility(View.GONE);
        }

        // The favorite button appears only during a group-buy promotion.
        if (hideSinglePrice) {
            favorButton.setVisibility(View.VISIBLE);
            checkFavorStatus();
        } else {
            favorButton.setVisibility(View.GONE);
        }
    }

    /**
     * A plain holder for one attribute entry. The constructor takes code, content, name and count
     * in that order, which differs from the field order.
     */
    public static class AttrItem {

        private String name;
        private String code;
        private String content;
        private int count;

        /**
         * Arguments are stored as given, with no checks for null or range.
         */
        public AttrItem(String code, String content, String name, int count) {
            this.name = name;
            this.code = code;
            this.content = content;
            this.count = count;
        }

        public String getName2() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }

        public int getCount2() {
            return count;
        }
    }

}
