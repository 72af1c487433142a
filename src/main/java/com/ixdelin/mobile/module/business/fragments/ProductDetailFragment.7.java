package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private Product product;
    private int quantity;
    private ImageView coverImage;
    private ImageView cartIcon;
    private TextView priceText;
    private TextView depositPriceText;
    private TextView stockControlText;
    private TextView countText;

    private RelativeLayout container;
    private LinearLayout attrContainer;
    private TextView attrSummaryView;
    private AttrValueAdapter attrAdapter;

    private ProductAttrs selectedAttrs;
    private boolean isPresell;
    private int groupId;

    private boolean buyNowMode;

    private View bottomBarView;
    private View cartBarView;
    private View buyBarView;
    private TextView bottomPriceLabel;
    private TextView bottomCartLabel;
    private TextView bottomCollectLabel;
    private TextView bottomBuyLabel;
    private TextView bottomShareLabel;
    private TextView bottomTipLabel;
    private TextView bottomStatusLabel;
    private int minBuyNumber;
    private int addNumber;
    private View pageBottomView;
    private boolean favorite;

    private Activity activity;
    private boolean hideSinglePrice;

    private ArrayList<String> imageUrls;
    private ArrayList<String> imageTexts;
    private ViewPager viewPager;
    private NumberIndicator numberIndicator;
    private TagView tagView;
    private String productId;

    /**
     * Immutable holder for one attribute entry: title, key, content text and a count.
     */
    public static class AttrItem {
        private String title;
        private String key;
        private String content;
        private int count;

        public AttrItem(String title, String key, String content, int count) {
            this.title = title;
            this.key = key;
            this.content = content;
            this.count = count;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }


        public String getKey() {
            return key;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Builds and shows the bottom-sheet spec dialog. type 2 turns on buyNowMode. Types 4 and 5,
     * and type 1 with hideSinglePrice, get both the add and buy buttons. All other types get one
     * button, which adds to the cart for type 1 and buys otherwise.
     */
    public void showSpecDialog(final int type) {
        buyNowMode = type == 2;
        final Dialog dialog = new Dialog(activity, R.style.smart_dialog);
        dialog.setContentView(R.layout.mbusiness_layout_property_chose);
        // Touches on this layout dismiss the dialog on ACTION_UP. Returning true consumes every
        // event, so none reach the views underneath.
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        final View.OnClickListener buyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().needsLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    // In wholesale mode the order is blocked until quantity reaches the minimum
                    // wholesale count for the selected specs.
                    if (favorite) {
                        int wholeSale = WholesaleUtil.getMinCount(product.getWholesalePricesData(), resolveSelectedSpecIds());

                        if (quantity < wholeSale) {
                            ToastUtils2.showText(activity, String.format(getString(R.string.text_wholesale_min_count), wholeSale));
                            return;
                        }
                    }
                    goToOrderConfirm(type);
                    dialog.dismiss();
                }
            }
        };

        final View.OnClickListener addCartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(type);
                // For a multi-spec wholesale product the dialog stays open and the count resets to
                // 1, so another spec combination can be added right away.
                if (favorite && product.isMultiSpec()) {
                    quantity = 1;
                    updateCount(quantity, type, quantity);
                } else {
                    dialog.dismiss();
                }
            }
        };
        if (type == 4 && isPresell) { //预售商品
            Button confirmButton = (Button) dialog.findViewById(R.id.dialog_add_btn);
            Button cartButton = (Button) dialog.findViewById(R.id.dialog_buy_btn);

            // Before presale starts, both buttons are disabled and the buy button is greyed out.
            // In deposit mode it still shows the pay-deposit label.
            if (product.getPresell().getPresellStartAt() > System.currentTimeMillis()) {
                confirmButton.setEnabled(false);
                cartButton.setEnabled(false);
                if (product.getPresell().getPresellType() == 2) {
                    cartButton.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                }
                cartButton.setBackgroundColor(activity.getResources().getColor(R.color.bg_btn_disable));
            } else if (product.getPresell().getPresellType() == 2) {//定金模式
                confirmButton.setEnabled(false);
                cartButton.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                cartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.showTextRes(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addCartClickListener);
                dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyClickListener);
            }
        } else if (type == 4 || type == 5 || (type == 1 && hideSinglePrice)) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addCartClickListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyClickListener);
        } else {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button cancelButton = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            cancelButton.setBackgroundResource(R.drawable.bg_btn_no_corner);
            cancelButton.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            if (type == 1) {
                cancelButton.setOnClickListener(addCartClickListener); //加入购物车
            } else {
                // Unlike the two-button deposit path, this one dismisses the dialog even when the
                // presale has ended.
                if (isPresell && product.getPresell().getPresellType() == 2) {//定金模式
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils2.showTextRes(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    cancelButton.setOnClickListener(buyClickListener);
                    // For a buy-now with a positive groupId, any dismissal also finishes the host
                    // activity, whether it comes from a touch outside or after ordering.
                    if (type == 2 && groupId > 0) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                    }
                }
            }
        }

        // Type 2 products never show the add button, whatever listeners were attached above.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }

        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        cartIcon = (ImageView) dialog.findViewById(R.id.dialog_product_image2);
        priceText = (TextView) dialog.findViewById(R.id.dialog_product_price);
        depositPriceText  = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        stockControlText = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        attrSummaryView = (TextView) dialog.findViewById(R.id.dialog_attr);
        pageBottomView = dialog.findViewById(R.id.rl_wholesale_price);
        bottomBarView = dialog.findViewById(R.id.ll_wholesale1);
        cartBarView = dialog.findViewById(R.id.ll_wholesale2);
        buyBarView = dialog.findViewById(R.id.ll_wholesale3);
        bottomPriceLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price1);
        bottomCartLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price2);
        bottomCollectLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price3);
        bottomBuyLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit1);
        bottomShareLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit2);
        bottomTipLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit3);
        bottomStatusLabel = (TextView) dialog.findViewById(R.id.tv_show_price);
        // INVISIBLE rather than GONE keeps the space for the three tier columns. The tier
        // rendering reveals only the ones that have data.
        bottomBarView.setVisibility(View.INVISIBLE);
        cartBarView.setVisibility(View.INVISIBLE);
        buyBarView.setVisibility(View.INVISIBLE);

        if (favorite) {
            updateWholesalePrice();
        } else {
            bottomStatusLabel.setVisibility(View.GONE);
            pageBottomView.setVisibility(View.GONE);
        }


        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the viewer at the image of the selected spec. With no selection, or when
                // that image is not in imageUrls (indexOf gives -1), it starts at 0.
                int selectedIndex = selectedAttrs == null ? 0 : imageUrls.indexOf(selectedAttrs.getImage());
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                Intent intent = new Intent(activity, ImageSlideViewerActivity.class);
                intent.putStringArrayListExtra("pics", imageUrls);
                intent.putStringArrayListExtra("texts", imageTexts);
                intent.putExtra("show_number", true);
                intent.putExtra("position", selectedIndex);
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        coverImage,
                        activity.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(activity, intent, transitionActivityOptions.toBundle());
            }
        });

        updatePriceAndStock();

        //加入属性
        attrContainer = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        int index = 0;
        // Each attribute row receives its position. Availability is computed only once all rows
        // exist.
        for (CustomAttr attr : product.getCustomAttr()) {
            addAttrRow(attr, index++);
        }
        updateOptionAvailability();

        RelativeLayout viewFlowCount = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        final ImageButton minusButton = (ImageButton) viewFlowCount.findViewById(R.id.minus_btn);
        final ImageButton addButton = (ImageButton) viewFlowCount.findViewById(R.id.add_btn);
        countText = (TextView) viewFlowCount.findViewById(R.id.product_count);
        countText.setText(String.valueOf(quantity));
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showCountInput(activity, quantity, new ToastUtils.CountPickerListener() {
                    @Override
                    public void onCountPicked(int count) {
                        updateCount(count, type, quantity);
                    }
                });
            }
        });
        TextView tvLimitBuy = (TextView) viewFlowCount.findViewById(R.id.limit_buy);
        // The limit label shows the per-user panic limit when panic buy applies. Otherwise it
        // shows the limit-buy number. With neither positive, the label text is left unset.
        if (LimitBuyUtil.isPanicBuy(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                tvLimitBuy.setText(String.format(activity.getString(R.string.attr_limit_buy),
                        product.getSingleUserLimitCount()));
                PriceFormatter.applyUnit(tvLimitBuy,product.getUnit());
            }
        } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            tvLimitBuy.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
            PriceFormatter.applyUnit(tvLimitBuy,product.getUnit());
        }
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements clamp at minBuyNumber with a toast rather than being rejected.
                quantity = quantity - addNumber;
                if (quantity < minBuyNumber) {
                    quantity = minBuyNumber;
                    ToastUtils2.showText(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                }
                countText.setText(String.valueOf(quantity));
                updateSelectionText();
                updateCount(quantity, type, -1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the candidate value. updateCount commits it only if all limits allow.
                int temp = quantity + addNumber;
                updateCount(temp, type, -1);
            }
        });
        // The quantity row is appended after the attribute rows, so it always sits at the bottom.
        attrContainer.addView(viewFlowCount);

        //底部一整条
        Window window = dialog.getWindow();
        //设置弹出位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.dialog_style);
        //设置对话框大小

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Makes the bottom-anchored dialog span the full display width.
        p.width = display.getWidth();
        dialog.show();
        window.setAttributes(p);

        // Runs last, once the attributes and the counter are in place.
        updateSelectionText();
    }

    /**
     * Fills at most three wholesale tiers and ignores any beyond the third. A null or empty list
     * leaves every tier column as it was.
     */
    private void showWholesalePrices2(List<Product.WholesalePrices> wholesalePricesData) {
        if (wholesalePricesData != null && wholesalePricesData.size() > 0) {
            String unit;
            // Falls back to the default unit string when the product has no unit.
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(R.string.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            if (wholesalePricesData.size() >= 1) {
                bottomBarView.setVisibility(View.VISIBLE);
                cartBarView.setVisibility(View.INVISIBLE);
                buyBarView.setVisibility(View.INVISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(0);
                bottomPriceLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomPriceLabel, 1.8f, true);
                // The first tier shows only its starting count, and only when that count is
                // positive.
                if (data.getStartWholesaleCount() > 0) {
                    bottomBuyLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_start), data.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePricesData.size() >= 2) {
                cartBarView.setVisibility(View.VISIBLE);
                buyBarView.setVisibility(View.INVISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(1);
                bottomCartLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomCartLabel, 1.8f, true);
                // Later tiers show a start–end range when both bounds are positive. Otherwise they
                // use the open-ended text with the start count.
                if (data.getStartWholesaleCount() > 0 && data.getEndWholesaleCount() > 0) {
                    bottomShareLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            data.getStartWholesaleCount(), data.getEndWholesaleCount(), unit));
                } else {
                    bottomShareLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_max), data.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePricesData.size() >= 3) {
                buyBarView.setVisibility(View.VISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(2);
                bottomCollectLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomCollectLabel, 1.8f, true);
                if (data.getStartWholesaleCount() > 0 && data.getEndWholesaleCount() > 0) {
                    bottomTipLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            data.getStartWholesaleCount(), data.getEndWholesaleCount(), unit));
                } else {
                    bottomTipLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_max), data.getStartWholesaleCount(), unit));
                }
            }
        }
    }

    /**
     * Validates a requested quantity and commits it only if every limit passes. oldCount is -1
     * when the change comes from the plus or minus buttons; any other value is the quantity before
     * a typed entry and is restored if the entry is rejected.
     */
    private void updateCount(int temp, int type, int oldCount) {
        //最大数量限制为9999
        if (temp > 9999) {
            String limitBuyMax = activity.getString(R.string.limit_buy_max);
            String limitBuyMaxString = PriceFormatter.withUnit(activity, limitBuyMax, product.getUnit());
            ToastUtils2.showText(activity, limitBuyMaxString);
            return;
        }
        //如果(temp - minBuyNumber)不能整除addNumber
        if (temp < minBuyNumber || (temp - minBuyNumber) % addNumber != 0) {
            ToastUtils2.showText(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
            return;
        }

        // quantity is assigned before the stock and limit checks, so every rejection below has to
        // roll it back.
        quantity = temp;
        int countMax = quantity;
        //查看购物车中该商品的数量
        if ((type == 1 || type == 4) && findCartItem() != null) {
            countMax += findCartItem().getCount();
        }
        if (LimitBuyUtil.isPanicBuy(product)) {//限时抢购限制
            // A panic-buy product is checked against its panic count first, then against the
            // per-user limit when that limit is positive. Stock control is not consulted on this
            // path.
            if (countMax > product.getPanicCount()) {//购物车数量+选择数量 > 抢购总数
                // Rolls a plus-button step back by one increment. A typed entry is instead
                // restored to oldCount just below.
                quantity -= addNumber;
                if (oldCount != -1) {
                    // 如果是在数量选择框直接输入,应该直接还原原始值
                    quantity = oldCount;
                }
                ToastUtils2.showTextRes(activity, R.string.activity_cart_no_more);
            } else {
                if (product.getSingleUserLimitCount() > 0 && countMax > product.getSingleUserLimitCount()) {
                    quantity -= addNumber;
                    String limitBuy = String.format(activity.getString(R.string.toast_limit_buy),
                            product.getSingleUserLimitCount());
                    String limitBuyString = PriceFormatter.withUnit(activity, limitBuy, product.getUnit());
                    if (oldCount != -1) {
                        quantity = oldCount;
                    }
                    ToastUtils2.showText(activity, limitBuyString);
                } else {
                    countText.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updatePriceText(type);
                }
            }
        } else {
            // With stock control on (value 1), the stock of the selected spec is used, or the
            // product-level stock when no spec is selected yet.
            if (product.getStockControl() == 1 && countMax > (selectedAttrs == null ? product.getStock() : selectedAttrs.getStock())) {
                quantity -= addNumber;
                if (oldCount != -1) {
                    quantity = oldCount;
                }
                ToastUtils2.showTextRes(activity, R.string.activity_cart_no_more);
                return;
            }
            // A limit-buy number of 0 or less means no limit, even when isLimitBuy() is true.
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && countMax > product.getLimitBuyNumber()) {
                quantity -= addNumber;
                String limitBuy = String.format(activity.getString(R.string.toast_limit_buy),
                        product.getLimitBuyNumber());
                String limitBuyString = PriceFormatter.withUnit(activity, limitBuy, product.getUnit());
                if (oldCount != -1) {
                    quantity = oldCount;
                }
                ToastUtils2.showText(activity, limitBuyString);
            } else {
                // Only a fully accepted quantity reaches the counter, the selection summary and
                // the price.
                countText.setText(String.valueOf(quantity));
                updateSelectionText();
                updatePriceText(type);
            }
        }
    }

}
