package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private int quantity;
    private int minBuyNumber;
    private int addNumber;
    private int groupId;
    private int groupPrice;
    private String label;
    private boolean isPresell;
    private boolean hasCustomAttrs;

    private Product product;

    private ProductAttrs selectedAttrs;
    private ArrayList<String> attrList;
    private ArrayList<String> attrContentList;
    private List<Promotion> promotions;
    private String selectedSpec;
    private String passedAddressId;

    private Activity activity;

    private ViewPager viewPager;
    private NumberIndicator numberIndicator;
    private TagView tagView;
    private RelativeLayout relativeLayout;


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

        /**
         * getName returns the title and getCode returns the key.
         */
        public String getName() {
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

    /**
     * Builds the cart or order line from the product and the current selection. Later steps
     * override earlier ones. The price is set to the member price first, then replaced by the
     * presell price, and finally by the panic price if a panic sale is running. Requires a
     * non-null mall and, when no spec image is available, at least one icon.
     */
    public ProductData buildProductData(final int count) {
        ProductData productData = new ProductData();

        if (isPresell)
            productData.setPresell(product.getPresell());

        productData.setIntegralShopFlag(product.isIntegralShopFlag());
        productData.setIntegralShopAmount(product.getIntegralShopAmount());
        productData.setIntegralShopPrice(product.getIntegralShopPrice());

        if (selectedAttrs != null) {
            long priceMapping = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), selectedAttrs.getPrice());
            productData.setPrice(priceMapping);

            // The presell price replaces the member price only when it is positive.
            if (selectedAttrs.getPresellPrice() > 0 && isPresell)
                productData.setPrice(selectedAttrs.getPresellPrice());

            if (!TextUtils.isEmpty(selectedAttrs.getImage())) {
                productData.setImageUrl(selectedAttrs.getImage());
            } else {
                productData.setImageUrl(product.getIcons().get(0));
            }

            // The spec's integral shop values overwrite the product values set above.
            productData.setIntegralShopAmount(selectedAttrs.getIntegralShopAmount());
            productData.setIntegralShopPrice(selectedAttrs.getIntegralShopPrice());
        } else {
            long priceMapping = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            productData.setPrice(priceMapping);

            if (isPresell)
                productData.setPrice(product.getPresell().getPresellPrice());

            productData.setImageUrl(product.getIcons().get(0));
        }

        // In wholesale mode, the current quantity becomes the minimum buy number. Otherwise the
        // product minimum is clamped to at least 1, so 0 becomes 1.
        if(isWholesale()){
            productData.setWholesalePricesData(product.getWholesalePricesData());
            productData.setWholesaleEnable(true);
            productData.setMinBuyNumber(quantity);
        }else {
            productData.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
        }

        productData.setId(product.getId());
        String attrContent = "";
        // Spec values are joined with a full-width comma, and the trailing separator is removed
        // below.
        for (String string : attrContentList) {
            attrContent += string + "，";
        }
        if (attrContent.length() > 0) {
            attrContent = attrContent.substring(0, attrContent.length() - 1);
            productData.setTitle(product.getTitle());
            productData.setAttrContent(attrContent);
        } else {
            productData.setTitle(product.getTitle());
        }
        productData.setCount(count);

        // The step is clamped to at least 1, so a product step of 0 becomes 1.
        productData.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
        productData.setOriginalPrice(product.getOriginalPrice());
        productData.setValid(product.isValid());
        productData.setStock(product.getStock());
        productData.setStockControl(product.getStockControl());
        productData.setCustomAttrKey(resolveSelectedSpecIds());

        productData.setIntegralExchangePermit(product.isIntegralExchangePermit());
        productData.setIntegralExchangeScale(product.getIntegralExchangeScale());
        productData.setLabel(label);
        productData.setFreightId(product.getFreightId());
        productData.setChecked(true);

        productData.setNeedPost(product.isNeedPost());
        productData.setHideBalancePay(product.isHideBalancePay());
        productData.setMallId(product.getMall().getObjectId());
        productData.setMallTitle(product.getMall().getName());
        productData.setPostType(product.getPostType());

        productData.setMallScope(product.getMall());

        productData.setSerialNumber(product.getSerialNumber());
        productData.setAdditionalFee(product.getAdditionalFee());

        // A panic sale replaces the price, stock and limit. Stock becomes the panic count, stock
        // control is forced on (1), and the per-user limit takes the place of the normal limit-buy
        // number.
        if (LimitBuyUtil.isPanicBuying(product)) {
            productData.setPrice(product.getPanicPrice());
            productData.setStock(product.getPanicCount());
            productData.setStockControl(1);
            productData.setLimitBuy(true);
            productData.setLimitBuyNumber(product.getSingleUserLimitCount());
            productData.setPanic(true);
        } else {
            productData.setPanic(false);
            productData.setLimitBuy(product.isLimitBuy());
            productData.setLimitBuyNumber(product.getLimitBuyNumber());
        }
        // Offer type defaults to 0. Any promotion switches it to 3, using only the first
        // promotion's id.
        productData.setSpecialOfferType(0);
        if (promotions != null && !promotions.isEmpty()) {
            productData.setSpecialOfferId(promotions.get(0).getSpecialOfferObjectId());
            productData.setSpecialOfferType(3);
        }

        // 设置产品的商品分类
        List<Product.Category> categories = product.getCategories();
        if (categories != null && categories.size() > 0) {
            List<String> productTypes = new ArrayList<>();
            for (Product.Category category : categories) {
                productTypes.add(category.getName());
            }
            productData.setType((ArrayList<String>) productTypes);
        }
        // Attribute names are joined with an ASCII comma. An empty list gives an empty string.
        String attr = "";
        for (String string : attrList) {
            attr = attr + string + ",";
        }
        if (attr.length() < 1) {
            productData.setAttrText("");
        } else {
            productData.setAttrText(attr.substring(0, attr.length() - 1));
        }

        return productData;
    }

    /**
     * With custom attributes, every action opens the spec dialog. Otherwise 1 adds to the cart
     * directly, 3 requires login before the count dialog opens, and 5 and 6 open it straight away.
     * Any other id does nothing.
     */
    public void onActionClick(int actionId) {
        if (hasCustomAttrs) {
            showSpecDialog(actionId);
        } else {
            if (actionId == 1) {
                ProductData productData = findCartItem();
                // If the cart already holds at least the chosen quantity, only one step is added.
                // For example, with quantity 5, addNumber 2 and 5 already in the cart, this adds
                // 2, giving 7.
                if (productData != null && productData.getCount() >= quantity) {
                    quantity = addNumber;
                }
                addToCart(actionId);
            } else if (actionId == 3) {
                if (UserManager.getInstance().needLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    showCountDialog(3);
                }
            } else if (actionId == 5) {
                showCountDialog(5);
            } else if (actionId == 6) {
                showCountDialog(6);
            }
        }
    }

    private void startPreSellOrder() {
        // Redirects to login and returns before any product data is built.
        if (UserManager.getInstance().needLogin(activity)) {
            LoginNavigator.toLogin(activity);
            return;
        }
        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, PreSellOrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("passed_address_id", passedAddressId);
        startActivity(intent);
    }

    /**
     * Returns false without touching the cart when canBuy rejects the action. The cart event is
     * posted only after the cart has changed.
     */
    public boolean addToCart(int actionId) {
        if (!canBuy(actionId)) {
            return false;
        }
        CartManager2 manager = CartManager2.getInstance(activity.getApplicationContext());

        ProductData cartProduct = findCartItem();
        // An existing line is merged by adding the counts rather than replaced. The activity cast
        // in both branches requires the host to be a ProductDetailActivity.
        if (cartProduct != null) {
            cartProduct.setCount(quantity + cartProduct.getCount());
            manager.update(cartProduct);
            ((ProductDetailActivity) activity).refreshCartCount();
        } else {
            ProductData newProduct = buildProductData(quantity);
            manager.add(newProduct);
            ((ProductDetailActivity) activity).refreshCartCount();
        }

        ToastUtils2.showAddedToCart(activity);
        EventBus.getDefault().post(new AMEvent.WaimaiCart());
        return true;
    }

    private ProductData findCartItem() {
        CartManager2 manager = CartManager2.getInstance(activity.getApplicationContext());
        ProductData cartProduct = null;
        if (manager.getProducts() != null && !manager.getProducts().isEmpty()) {
            List<ProductData> data = manager.getProducts();
            for (ProductData pd : data) {
                if (pd.getId() != null && pd.getId().equals(product.getId())) {
                    // A cart line with no custom attribute key matches any selected spec. The
                    // first match wins, so the same product id never gets a second line through
                    // addToCart.
                    if (pd.getCustomAttrKey() == null || pd.getCustomAttrKey().equals(resolveSelectedSpecIds())) {
                        cartProduct = pd;
                        break;
                    }
                }
            }
        }
        return cartProduct;
    }

    private TextView priceText;
    private TextView depositPriceText;
    private TextView countLabel;
    private TextView countText;
    private ImageView coverImage;

    public void showCountDialog(final int actionId) {
        final Dialog dialog = new Dialog(activity, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mbusiness_layout_count_chose);
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the outer layout are always consumed, and the dialog closes only when
                // the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        View.OnClickListener buyNowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().needLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    if(isWholesale()){
                        int min = WholesaleUtil.getMinCount(product.getWholesalePricesData(),resolveSelectedSpecIds());
                        if(quantity < min){
                            ToastUtils2.show(activity,
                                    String.format(getString(R.string.text_wholesale_min_count),min));
                            // Returns before dismiss, so the dialog stays open and the user can
                            // raise the count to the wholesale minimum.
                            return;
                        }
                    }
                    goToOrderConfirm(actionId);
                }
                dialog.dismiss();
            }
        };

        View.OnClickListener addToCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes whether or not the add succeeded.
                addToCart(actionId);
                dialog.dismiss();
            }
        };

        // Only action 5 offers both add-to-cart and buy. Every other action shows a single
        // relabelled buy button.
        if (actionId == 5) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addToCartListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyNowListener);
        } else {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button buyBtn = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            buyBtn.setBackgroundResource(R.drawable.bg_btn_no_corner);
            buyBtn.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            // The presell object is read only when action 6 or presell mode applies, so it must be
            // non-null in those cases. Presell type 2 bypasses buyNowListener and its wholesale
            // minimum check.
            if ((actionId == 6 || isPresell) && product.getPresell().getPresellType() == 2) {
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the presell end time has passed, only a toast is shown and no order
                        // is started. The dialog still closes.
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.show(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                buyBtn.setOnClickListener(buyNowListener);
            }
        }

        // With a group id, any dismissal finishes the activity, including a tap outside the dialog
        // or a completed purchase.
        if (groupId > 0) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        priceText = (TextView) dialog.findViewById(R.id.dialog_product_price);
        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        // 定金
        depositPriceText = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        countLabel = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        // Price, stock label and cover image are set only when the layout has a price view. When a
        // panic sale is running, it overwrites both the price and the stock text.
        if (priceText != null) {
            updatePriceText(actionId);
            // Stock control 1 with zero stock shows the out-of-stock text. Stock control 0 hides
            // the count. Any other value shows the stock with its unit.
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else if (product.getStockControl() == 0) {
                countLabel.setText("");
            } else {
                countLabel.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
            if (LimitBuyUtil.isPanicBuying(product)) {
                priceText.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.format(product.getPanicPrice())));
                if (product.getPanicCount() == 0) {
                    countLabel.setText(R.string.product_no_stock);
                } else {
                    countLabel.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                    PriceFormatter.appendUnit(countLabel, product.getUnit());
                }
            }
            ImageLoader2.with(activity).load(ImageUrlUtils.getThumbnailUrl(activity, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70)).placeholder(R.drawable.def_item).into(coverImage);
        }

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        RelativeLayout countView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        ImageButton minus = (ImageButton) countView.findViewById(R.id.minus_btn);
        ImageButton plus = (ImageButton) countView.findViewById(R.id.add_btn);
        TextView limitBuyText = (TextView) countView.findViewById(R.id.limit_buy);
        // During a panic sale the per-user limit is shown. Otherwise the limit appears only when
        // limit-buy is on and the number is positive.
        if (LimitBuyUtil.isPanicBuying(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitBuyText.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                PriceFormatter.appendUnit(limitBuyText, product.getUnit());
            }
        } else {
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                limitBuyText.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
                PriceFormatter.appendUnit(limitBuyText, product.getUnit());
            }
        }
        countText = (TextView) countView.findViewById(R.id.product_count);
        countText.setText(String.valueOf(quantity));
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showCountPicker(activity, quantity, new ToastUtils.CountPickerListener() {
                    @Override
                    public void onCountChosen(int count) {
                        updateCount(count, actionId, quantity);
                    }
                });
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down by addNumber and clamps at minBuyNumber. For example, with a minimum
                // of 3, a step of 2 and a quantity of 4: 4 − 2 = 2, which is clamped back to 3 and
                // a toast is shown.
                quantity -= addNumber;
                if (quantity < minBuyNumber) {
                    quantity = minBuyNumber;
                    ToastUtils2.show(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                }
                countText.setText(String.valueOf(quantity));
                updatePriceText(actionId);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The increase goes through updateCount rather than changing quantity here.
                int toCount = quantity + addNumber;
                updateCount(toCount, actionId, -1);
            }
        });
        container.addView(countView);

        // Product type 2 never shows add-to-cart, even for action 5. This runs last, so it wins
        // over the setup above.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Does nothing when the dialog has no price view. With custom attributes, pricing is delegated
     * to the spec logic.
     */
    private void updatePriceText(int actionId) {
        if (priceText == null) {
            return;
        }
        if (hasCustomAttrs) {
            updatePriceAndStock();
        } else {
            // Later rules override earlier ones. The order is: product group price, then the group
            // price field when a group id is set, then the member price for actions 3 and 5, then
            // the wholesale tier for the current quantity. Presell text finally replaces all of
            // these.
            long price = product.getGroupPrice();
            if (groupId > 0) {
                price = groupPrice;
            }
            if (3 == actionId || actionId == 5) {
                price = (int) MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            }
            // The wholesale price depends on quantity, so this must run again after every count
            // change.
            if(isWholesale()){
                price = WholesaleUtil.getPrice(product.getWholesalePricesData(), resolveSelectedSpecIds(), quantity);
            }
            priceText.setText(String.format(activity.getString(R.string.activity_product_detail_price), PriceFormatter.format(price)));
            if(isWholesale()){
                PriceFormatter.applyPriceStyle(priceText, true);  // 批发价格
            }else{
                PriceFormatter.applyPriceStyle(priceText, product);  // 普通价格
                if (3 == actionId || actionId == 5) {
                    PriceFormatter.applyMemberPriceStyle(priceText);
                }
            }
            if (actionId == 6 || isPresell) {
                price = (int) product.getPresell().getPresellPrice();
                priceText.setText(String.format(activity.getString(R.string.pre_sell_all_price), PriceFormatter.format(price)));
                PriceFormatter.applyRelativeSize(priceText, 0.7f, false);
                // Presell type 1 shows only the full price. Any other type also shows the deposit
                // line.
                if (product.getPresell().getPresellType() != 1) {
                    depositPriceText.setVisibility(View.VISIBLE);
                    depositPriceText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), PriceFormatter.format(product.getPresell().getDepositPrice())));
                    PriceFormatter.applyRelativeSize(depositPriceText, 0.7f, false);
                }
            }
        }
    }

}
