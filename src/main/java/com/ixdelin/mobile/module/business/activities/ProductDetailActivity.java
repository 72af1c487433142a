/*
 * Shows one product's detail page: it fetches the product by id, puts a ProductDetailFragment into
 * the container, and sets the bottom action bar from the product's promotion state (group buy,
 * pre-sale, distribution, panic sign-up). A three-tab strip and the scroll view stay in step
 * through section offsets that are computed once and cached; tapping a tab scrolls, and scrolling
 * moves the selected tab. The bottom buttons' labels, click listeners and several flags (preSell,
 * distributing, distributionShown, addToCartPrice) are written by refreshButtons and
 * updateButtonState and read back by onClick, which passes the chosen action to the fragment.
 * Favourites, cart badge, sharing and panic sign-up each run their own network call and update
 * their own views in its callback.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.ProductDetailFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.CommonManager;
import com.ixdelin.mobile.module.common.analytics.AnalyticsHelper;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ReminderHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.ToggleImageButton;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.IndicatorUtils;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BusinessBaseActivity implements View.OnClickListener {

    private TextView toolbarTitle;
    private TextView buyNowText;
    private TextView addToCartText;
    private TextView addToGroupText;
    private TextView buyNowExtra;
    private MagicIndicator tabIndicator;
    private ImageButton cartButton;
    private String productId;
    private Context context;
    private Button cartBadge;
    private Toolbar toolbar;
    private NestedScrollView scrollView;
    private String userId;
    private int groupId;
    private int groupPrice;
    private LinearLayout bottomLayout;
    /**
     * Pixel scroll position of the comment section, less tabOffset; -1 means not yet measured, and
     * the scroll listener or the comment tab fills it in the first time it is needed.
     */
    private int commentOffset = -1;
    private ProductDetailFragment detailFragment;
    /**
     * Price set for the add-to-cart action: the group price or the member price in refreshButtons,
     * or a spec price passed to updatePrice or updateButtonState.
     */
    private long addToCartPrice;
    /**
     * Set by updateButtonState when a panic sale is taking sign-ups; the add-to-cart label then
     * switches to the sign-up text.
     */
    private boolean panicSignedUp;
    /**
     * Index of the selected tab, 0 to 2, matching the three titles from the navigator adapter;
     * kept so the scroll listener redraws only when the section changes.
     */
    private int currentTab = 0;
    /**
     * Height in pixels taken off each section's top before scrolling, so a section stops 86dp
     * below the top of the scroll view instead of under it.
     */
    private int tabOffset = 0;
    private boolean supplyChainEnabled = false;

    private TextView addToCartExtra;
    private LinearLayout addToCartLayout;
    private LinearLayout buyNowLayout;
    /**
     * Same -1 sentinel and subtraction as commentOffset, but for the web detail section; the
     * scroll listener treats every position at or past it as tab 2.
     */
    private int webOffset = -1;
    private TextView merchantRestText;
    private Product product;
    private ProgressBar progressBar;
    private String favorId;
    private RelativeLayout favorLayout;
    private TextView favorText;
    private ToggleImageButton favorIcon;
    private RelativeLayout customerServiceLayout;
    private View btnLayout;
    private boolean preSell;
    private ToolbarAlphaBehavior toolbarBehavior;
    private ImageButton shareButton;
    /**
     * True when the product pays distribution benefits; the add-to-cart button then shares instead
     * of adding to the cart.
     */
    private boolean distributing;
    private ImageButton backTopButton;
    /**
     * Set once the distribution layout is chosen; makes the buy-now button send action 5 instead
     * of 3 to the fragment.
     */
    private boolean distributionShown;
    /**
     * Built again in each onResume from the product id and the current user id, and used by
     * share().
     */
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_detail);
        context = this;
        // Read here so the favourites query started below has a user id; onResume reads it again
        // after a login elsewhere.
        userId = UserManager.getInstance().getUserId(context);
        tabOffset = PriceFormatter.dpToPx(context, 86);
        supplyChainEnabled = context.getResources().getBoolean(R.bool.supplyChain);

        productId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(productId)) {
            // Falls back to an int extra when no string id was passed; with neither extra the id
            // becomes "0".
            productId = "" + getIntent().getIntExtra("id", 0);
        }

        groupId = getIntent().getIntExtra("intent_key_group_id", 0);
        groupPrice = getIntent().getIntExtra("intent_key_group_price", 0);

        // Must run before loadProduct, because the load callback writes to progressBar,
        // bottomLayout, merchantRestText and the buttons set up here.
        initViews();

        progressBar.setVisibility(View.VISIBLE);
        // The action bar stays hidden until the product has loaded and the shop-open check in
        // loadProduct has decided whether to show it.
        bottomLayout.setVisibility(View.GONE);

        // The product fetch and the favourites query run in parallel; each callback touches only
        // its own views, so their completion order doesn't matter.
        loadProduct(productId);
        queryFavor(productId);
    }

    private void initViews() {
        // Called first because it assigns cartButton, which gets its click listener below; called
        // in the other order, that line would get a null button.
        initToolbar();

        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Keeps the selected tab in step with the section currently scrolled into view
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Both section offsets are measured on the first scroll event, once layout has
                // placed the views, and then kept for the life of the activity. With the comment
                // list at top 1200px on a density-3 screen, tabOffset is 258 and commentOffset
                // becomes 942.
                if (commentOffset == -1) {
                    commentOffset = findViewById(R.id.product_comment_recyclerview).getTop();
                    commentOffset = commentOffset - tabOffset;
                }
                if (webOffset == -1) {
                    webOffset = findViewById(R.id.web_layout).getTop();
                    webOffset = webOffset - tabOffset;
                }
                // Positions below commentOffset select tab 0, below webOffset tab 1, and anything
                // further down tab 2; the back-to-top button is shown only for tab 2.
                if (scrollY >= 0 && scrollY < commentOffset) {
                    if (currentTab != 0) {
                        tabIndicator.onPageSelected(0);
                        currentTab = 0;
                        // onPageSelected moves the indicator, and notifyDataSetChanged redraws the
                        // titles so their selected colours follow it.
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        btnLayout.setVisibility(View.GONE);
                    }
                } else if (scrollY < webOffset) {
                    if (currentTab != 1) {
                        tabIndicator.onPageSelected(1);
                        currentTab = 1;
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        btnLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (currentTab != 2) {
                        tabIndicator.onPageSelected(2);
                        currentTab = 2;
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        btnLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tabIndicator = (MagicIndicator) findViewById(R.id.tab_layout);
        addToCartText = (TextView) findViewById(R.id.add_to_cart);
        addToCartExtra = (TextView) findViewById(R.id.add_to_cart_extra);
        addToCartLayout = (LinearLayout) findViewById(R.id.ll_add_to_cart);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        merchantRestText = (TextView) findViewById(R.id.merchant_rest);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        buyNowLayout = (LinearLayout) findViewById(R.id.ll_buy_now);
        buyNowText = (TextView) findViewById(R.id.buy_now);
        buyNowExtra = (TextView) findViewById(R.id.buy_now_extra);

        // cartButton and shareButton are assigned in initToolbar; the other click targets are
        // looked up just above or right here.
        cartButton.setOnClickListener(this);
        addToCartLayout.setOnClickListener(this);
        buyNowLayout.setOnClickListener(this);
        favorLayout = (RelativeLayout) findViewById(R.id.add_favor);
        favorText = (TextView) findViewById(R.id.add_favor_tv);
        favorIcon = (ToggleImageButton) findViewById(R.id.add_favor_icon);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.customer_service);
        favorLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        findViewById(R.id.business_shop_area).setOnClickListener(this);

        // The supplyChain boolean resource hides the customer-service entry, the shop link and
        // their divider line; otherwise all three are shown.
        if (supplyChainEnabled) {
            customerServiceLayout.setVisibility(View.GONE);
            findViewById(R.id.business_shop_area).setVisibility(View.GONE);
            findViewById(R.id.business_bottom_line).setVisibility(View.GONE);
        } else {
            customerServiceLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.business_shop_area).setVisibility(View.VISIBLE);
            findViewById(R.id.business_bottom_line).setVisibility(View.VISIBLE);
        }
        addToGroupText = (TextView) findViewById(R.id.add_to_group);

        btnLayout = findViewById(R.id.btn_layout);
        // Hidden until the scroll listener reaches the web detail section.
        btnLayout.setVisibility(View.GONE);
        backTopButton = (ImageButton) findViewById(R.id.btn_back_top);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_product_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title view stays hidden; the tab strip takes its place in the toolbar.
        toolbarTitle.setVisibility(View.GONE);
        shareButton = (ImageButton) findViewById(R.id.toolbar_share);
        shareButton.setOnClickListener(this);
        cartButton = (ImageButton) findViewById(R.id.cart);
        cartBadge = (Button) findViewById(R.id.cart_num);
        cartBadge.setVisibility(View.GONE);
        tabIndicator = (MagicIndicator) findViewById(R.id.tab_layout);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Three titles, for product, comments and detail; indexes 0 to 2 match currentTab
                // and the branches in the scroll listener.
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorTransitionTitleView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (index == 0) {
                    titleView.setText(R.string.pro_activity_detail_tab_product);
                } else if (index == 1) {
                    titleView.setText(R.string.pro_activity_detail_tab_comment);
                } else {
                    titleView.setText(R.string.pro_activity_detail_tab_detail);
                }
                titleView.setNormalColor(getResources().getColor(R.color.navigation_bar_tab_fc));
                titleView.setSelectedColor(getResources().getColor(R.color.navigation_bar_fc));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index == 0) {
                            scrollToTop();
                        } else if (index == 1) {
                            // Measures the offset here as well, because a tap can come before any
                            // scroll event has filled the cached value.
                            if (commentOffset == -1) {
                                commentOffset = ProductDetailActivity.this.findViewById(R.id.product_comment_recyclerview).getTop() - tabOffset;
                            }
                            scrollView.scrollTo(0, commentOffset);
                            // The toolbar behavior is given the same offset after the jump, so the
                            // toolbar fade matches the new scroll position.
                            toolbarBehavior.updateForScroll(toolbar, commentOffset);
                        } else if (index == 2) {
                            if (webOffset == -1) {
                                webOffset = ProductDetailActivity.this.findViewById(R.id.web_layout).getTop() - tabOffset;
                            }
                            scrollView.scrollTo(0, webOffset);
                            toolbarBehavior.updateForScroll(toolbar, webOffset);

                        }
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(IndicatorUtils.dpToPx(context, 3.0));
                indicator.setLineWidth(IndicatorUtils.dpToPx(context, 25.0));
                indicator.setRoundRadius(IndicatorUtils.dpToPx(context, 0.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.navigation_bar_fc));
                return indicator;
            }
        });
        tabIndicator.setNavigator(commonNavigator);

        // Both gradient stops are transparent, so the toolbar starts fully clear; the colours go
        // to the toolbar behavior below with setGradientColors.
        int[] colors = {android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // mutate() keeps later changes to this drawable from reaching any other drawable that
        // shares its constant state.
        gd.mutate();
        toolbar.setBackgroundDrawable(gd);

        StatusBarUtils.setStatusBarColor(this, android.graphics.Color.TRANSPARENT,
                context.getResources().getColor(R.color.color_primary), toolbar);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        // The cast requires the layout to attach a ToolbarAlphaBehavior to the toolbar. Every tab
        // jump and scrollToTop call depends on it.
        toolbarBehavior = (ToolbarAlphaBehavior) layoutParams.getBehavior();
        toolbarBehavior.setGradientColors(colors);
        // The fade range is two thirds of the screen height, for example 1280px on a 1920px-tall
        // screen.
        toolbarBehavior.setMaxScroll(PriceFormatter.getScreenHeight(context) * 2 / 3);
        // Passes the tab strip as a fade view and the share and cart button backgrounds as
        // drawables to the toolbar behavior.
        toolbarBehavior.setFadeViews(new View[]{tabIndicator});
        toolbarBehavior.setDrawables(shareButton.getBackground(), cartButton.getBackground());
    }

    public void scrollToTop() {
        // fullScroll moves focus to the top, and scrollTo(0, 0) then forces position zero; the
        // behavior is reset to 0 so the toolbar matches.
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        scrollView.scrollTo(0, 0);
        toolbarBehavior.updateForScroll(toolbar, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ProductData> items = CartManager2.getInstance(getApplicationContext()).getProducts();
        if (cartBadge != null) {
            // The badge is shown only when the cart holds items; updateCartBadge is called only
            // after this null check, since it walks the list.
            if (items != null && items.size() != 0) {
                cartBadge.setVisibility(View.VISIBLE);
                updateCartBadge();
            } else {
                cartBadge.setVisibility(View.GONE);
            }
        }
        // Rebuilt on each resume so a user who logged in meanwhile gets the uid parameter; for
        // product "42" and user "7" the path ends in "/mall/product/42?uid=7".
        shareUrl = HostUtil.getBaseUrl(this) + "/mall/product/" + productId;
        userId = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            shareUrl += "?uid=" + userId;
        }
    }

    private void loadProduct(String productId) {
        BusinessApi.getInstance().getProduct(productId, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product data) {
                ToastUtils2.logDebug("fetchProductData product : " + data);
                progressBar.setVisibility(View.GONE);
                // A mall whose getOpenUp() is 1 hides the action bar and shows the merchant-rest
                // notice; onClick checks the same value to block add-to-cart and buy-now.
                if (data != null && data.getMall() != null && data.getMall().getOpenUp() == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    merchantRestText.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    merchantRestText.setVisibility(View.GONE);
                }
                // product must be set before loadDetailFragment, because it and refreshButtons
                // read the product's detail and promotion fields.
                product = data;
                loadDetailFragment();
                List<String> nameList = LimitBuyUtil.getCategoryNames(product.getCategories());
                AnalyticsHelper.track(ProductDetailActivity.this, ProductDetailActivity.this.productId,
                        product.getTitle(), nameList);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ProductDetailActivity.this, e);
                progressBar.setVisibility(View.GONE);
                // A failed load closes the page, because every button handler here reads product.
                finish();
            }
        });
    }

    public Product getProduct() {
        return product;
    }

    private void loadDetailFragment() {
        // Builds a new fragment from the intent's group id and price and the loaded detail text;
        // signUpPanic calls this again to rebuild the page after the product's panic type changes.
        detailFragment = ProductDetailFragment.newInstance(productId, groupId, groupPrice, product.getDetail(), product.getSimpleDetail());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailFragment)
                .commitAllowingStateLoss();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductDetailActivity) context).scrollToTop();
            }
        });
        // Runs after the fragment is in place so the buttons match the current product.
        refreshButtons();
    }

    public void refreshButtons() {
        // Promotion windows are checked against the device clock here, while getCurrentPrice and
        // share use the product's server time.
        long now = System.currentTimeMillis();
        // Every label, size, colour and listener is reset to its default first, because this
        // method runs again each time loadDetailFragment runs and the branches below change only
        // some of them.
        buyNowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buyNowLayout.setBackgroundColor(getResources().getColor(R.color.red));
        buyNowText.setText(R.string.product_quick_button_text);
        buyNowExtra.setVisibility(View.GONE);
        buyNowLayout.setOnClickListener(this);
        addToCartLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);

        addToCartText.setText(R.string.productCartTitle);
        addToCartExtra.setVisibility(View.GONE);
        addToCartLayout.setOnClickListener(this);

        preSell = false;
        // Product type 2 hides add-to-cart; only the distribution branch shows it again.
        if (product.getType() == 2) {
            addToCartLayout.setVisibility(View.GONE);
        }
        // Group-buy mode covers promotion types 1 and 2 with the panic switch on, until
        // getGroupEnd(). Favourite and buy-now are hidden, and add-to-group is shown beside a
        // dimmed add-to-cart.
        if (product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && now < product.getGroupEnd()) {
            favorLayout.setVisibility(View.GONE);
            buyNowLayout.setVisibility(View.GONE);
            addToGroupText.setVisibility(View.VISIBLE);
            // Alpha 150 out of 255 leaves the add-to-cart background at about 59 percent opacity;
            // mutate() keeps the change to this view's drawable.
            addToCartLayout.getBackground().mutate().setAlpha(150);

            long currentPrice = 0l;
            if (product.getCustomAttrs() != null && product.getCustomAttrs().size() > 0) {
                // The label uses the first custom attribute's price when the product has
                // attributes, else the base price, and in both cases the price goes through
                // MemberPriceUtil with the member price map.
                currentPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getCustomAttrs().get(0).getPrice());
            } else {
                currentPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
            }
            addToCartText.setText(String.format(context.getApplicationContext().getString(R.string.bbc_group_purchase_add_to_cart),
                    PriceFormatter.formatPrice(currentPrice)));
            PriceFormatter.applyPriceStyle(addToCartText);
            // This test is the same one that opened the block, so it holds here and addToCartPrice
            // takes the group price, not the member price shown on the label.
            if (product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && now < product.getGroupEnd()) {
                addToCartPrice = product.getGroupPrice();
            } else {
                addToCartPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
            }
            addToGroupText.setText(String.format(context.getApplicationContext().getString(R.string.bbc_group_purchase_add_to_group)));
            PriceFormatter.applyPriceStyle(addToGroupText);
            // Add-to-group gets a click listener only after the group has begun; before that it
            // stays grey and does nothing.
            if (now > product.getGroupBegin()) {
                addToGroupText.setOnClickListener(this);
            } else {
                addToGroupText.setBackgroundColor(getResources().getColor(R.color.voucher_color_gray));
            }
        } else {
            // Limit-buy products keep the default buttons; pre-sale and distribution layouts apply
            // only to other products.
            if (!LimitBuyUtil.isLimitBuy(product)) {
                // Pre-sale is promotion type 7 before getPresellEndAt(). Before the start time,
                // buy-now shows the start time and can't be tapped, and add-to-cart becomes a
                // reminder toggle.
                if (product.getPromotionType() == 7 && now < product.getPresell().getPresellEndAt()) {
                    if (now < product.getPresell().getPresellStartAt()) {
                        buyNowText.setText(new SimpleDateFormat(getString(R.string.pre_sell_start_time))
                                .format(new Date(product.getPresell().getPresellStartAt())));
                        buyNowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        buyNowLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                        buyNowLayout.setOnClickListener(null);
                        buyNowExtra.setText(String.format(getString(R.string.pre_sell_send_time), product.getPresell().getPlanDeliveryTime()));
                        buyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        buyNowExtra.setVisibility(View.VISIBLE);
                        // The reminder flag is stored under "bbc" plus the product id, with the
                        // start time as its second key, so a product whose pre-sale time changes
                        // starts unflagged.
                        if (ActivityUtil.getFlag(context, "bbc" + product.getId(), String.valueOf(product.getPresell().getPresellStartAt()), false)) {
                            addToCartText.setText(R.string.notification_cancel);
                        } else {
                            addToCartText.setText(R.string.notification_set);
                        }
                        // Toggles a calendar reminder for the pre-sale start
                        addToCartLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new com.tbruyelle.rxpermissions2.RxPermissions(ProductDetailActivity.this)
                                        .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) throws Exception {
                                                // If the calendar permission is refused nothing
                                                // happens, and the label and flag stay as they are.
                                                if (aBoolean) {
                                                    // The stored flag, not the button label, decides
                                                    // whether this tap cancels or sets the reminder.
                                                    if (ActivityUtil.getFlag(context, "bbc" + product.getId(),
                                                            String.valueOf(product.getPresell().getPresellStartAt()), false)) {
                                                        ReminderHelper.cancelReminder(context,
                                                                getString(R.string.ixdelin_app_name),
                                                                getString(R.string.pre_sell_notification_content),
                                                                product.getPresell().getPresellStartAt(), new ReminderHelper.ReminderCallback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        ToastUtils2.showToast(context, R.string.notification_cancel_success);
                                                                        addToCartText.setText(R.string.notification_set);
                                                                        // The flag is cleared only after the cancel
                                                                        // succeeds, so after a failure the label and flag
                                                                        // still say a reminder exists.
                                                                        ActivityUtil.putFlag(context, "bbc" + product.getId(),
                                                                                String.valueOf(product.getPresell().getPresellStartAt()), false);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(ReminderHelper.ReminderCallback.ReminderError error) {
                                                                        ToastUtils2.showToast(context, R.string.notification_cancel_failed);
                                                                    }
                                                                });
                                                    } else {
                                                        ReminderHelper.setReminder(context,
                                                                getString(R.string.ixdelin_app_name),
                                                                getString(R.string.pre_sell_notification_content),
                                                                product.getPresell().getPresellStartAt(),
                                                                product.getPresell().getPresellStartAt() + 5 * 60 * 1000,
                                                                3, new ReminderHelper.ReminderCallback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        ToastUtils2.showToast(context, R.string.pre_sell_notification_content_toast);
                                                                        addToCartText.setText(R.string.notification_cancel);
                                                                        ActivityUtil.putFlag(context, "bbc" + product.getId(),
                                                                                String.valueOf(product.getPresell().getPresellStartAt()), true);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(ReminderHelper.ReminderCallback.ReminderError error) {
                                                                        ToastUtils2.showToast(context, R.string.notification_set_failed);
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                        addToCartLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                    } else if (product.getPresell().getPresellType() != 1) {
                        buyNowText.setText(new SimpleDateFormat(getString(R.string.pre_sell_end_time))
                                .format(new Date(product.getPresell().getPresellEndAt())));
                        buyNowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        buyNowLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                        buyNowLayout.setOnClickListener(null);
                        buyNowExtra.setText(String.format(getString(R.string.pre_sell_send_time_all_money), product.getPresell().getPlanDeliveryTime()));
                        buyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        buyNowExtra.setVisibility(View.VISIBLE);
                        addToCartText.setText(R.string.pre_sell_reserve_pay);
                        addToCartExtra.setVisibility(View.VISIBLE);
                        addToCartLayout.setOnClickListener(this);
                        // The deposit is stored in hundredths, so a value of 1250 shows as 12.5.
                        String preSellExtra = String.format(getString(R.string.activity_reserve_money), product.getPresell().getDepositPrice() / 100f);
                        addToCartExtra.setText(PriceFormatter.formatPrice(context, preSellExtra));
                        addToCartLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                        // Makes the add-to-cart tap send action 6 to the fragment instead of 1.
                        preSell = true;
                    }
                } else if (context.getResources().getInteger(R.integer.show_distribution_profits) == 1
                        && (product.getDistributionBenefits() >= 1 || product.getSavedMoney() >= 1)) {
                    distributionShown = true;
                    if (product.getDistributionBenefits() >= 1) {
                        distributing = true;
                        if (product.getType() == 2) {
                            // Brings back the add-to-cart button that product type 2 hid above,
                            // because here it acts as the share button.
                            addToCartLayout.setVisibility(View.VISIBLE);
                        }
                        addToCartText.setText(R.string.distribute_sell_button);
                        addToCartLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
                        addToCartExtra.setVisibility(View.VISIBLE);
                        String buyNowExtraText = String.format(getString(R.string.activity_reserve_money),
                                product.getDistributionBenefits() / 100.0);
                        addToCartExtra.setText(PriceFormatter.formatPriceSpan(buyNowExtraText));
                        PriceFormatter.applyPriceSpanStyle(addToCartExtra);
                    } else {
                        // With savings but no benefits the add-to-cart button is hidden, and
                        // distributing is false, so onClick won't share from it.
                        addToCartLayout.setVisibility(View.GONE);
                        distributing = false;
                    }
                    if (product.getSavedMoney() >= 1) {
                        buyNowText.setText(R.string.distribute_buy_button);
                        buyNowLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                        String savedMoneyText = String.format(getString(R.string.activity_reserve_money), product.getSavedMoney() / 100f);
                        buyNowExtra.setText(PriceFormatter.formatPriceSpan(savedMoneyText));
                        buyNowExtra.setVisibility(View.VISIBLE);
                        PriceFormatter.applyPriceSpanStyle(buyNowExtra);
                    } else {
                        buyNowText.setText(R.string.text_but_now);
                        buyNowLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
                    }
                }
            }
            // Every path outside group-buy mode ends with the member price of the base price as
            // the add-to-cart price.
            addToCartPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
        }
    }

    public void updatePrice(long price) {
        long now = System.currentTimeMillis();
        // Acts only in group-buy mode; in other modes the label and addToCartPrice stay as they
        // are.
        if (product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && now < product.getGroupEnd()) {
            addToCartText.setText(String.format(context.getApplicationContext().getString(R.string.bbc_group_purchase_add_to_cart),
                    PriceFormatter.formatPrice(price)));
            addToCartPrice = price;
            PriceFormatter.applyPriceStyle(addToCartText);
        }
    }

    public void updateButtonState(boolean panicOver, boolean specOver) {
        // panicOver greys out every visible action button, add-to-group included.
        boolean lockButtons = panicOver;
        if (lockButtons) {
            addToCartLayout.setBackgroundColor(getResources().getColor(R.color.voucher_color_gray));
            buyNowLayout.setBackgroundColor(getResources().getColor(R.color.voucher_color_gray));
            if (addToGroupText.getVisibility() == View.VISIBLE) {
                addToGroupText.setBackgroundColor(getResources().getColor(R.color.voucher_color_gray));
            }
        } else if (context.getResources().getInteger(R.integer.show_distribution_profits) == 0
                || (product.getDistributionBenefits() == 0 && product.getSavedMoney() == 0)
                || LimitBuyUtil.isLimitBuy(product)) {
            addToCartLayout.setBackgroundResource(R.drawable.bg_btn_no_corner);
            buyNowLayout.setBackgroundColor(getResources().getColor(R.color.red));
            if (addToGroupText.getVisibility() == View.VISIBLE) {
                addToCartLayout.getBackground().mutate().setAlpha(150);
            }
        }
        // specOver replaces the add-to-cart label, and the add-to-group label when it is visible,
        // with the sold-out text.
        if (specOver) {
            addToCartText.setText(R.string.activity_detail_not_anymore);
            if (addToGroupText.getVisibility() == View.VISIBLE) {
                addToGroupText.setText(R.string.activity_detail_not_anymore);
            }
        } else {
            if (addToGroupText.getVisibility() == View.VISIBLE) {
                addToCartLayout.getBackground().mutate().setAlpha(150);
                // In group-buy mode the label and addToCartPrice are rebuilt from the first
                // attribute's member price, the same rule refreshButtons uses.
                long currentPrice = 0l;
                if (product.getCustomAttrs() != null && product.getCustomAttrs().size() > 0) {
                    currentPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getCustomAttrs().get(0).getPrice());
                } else {
                    currentPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
                }
                addToCartText.setText(String.format(context.getApplicationContext().getString(R.string.bbc_group_purchase_add_to_cart),
                        PriceFormatter.formatPrice(currentPrice)));
                addToCartPrice = currentPrice;
                PriceFormatter.applyPriceStyle(addToCartText);
            }
        }
        // Panic sale that currently takes sign-ups
        boolean signUpAvailable = product.isPanicSwitch()
                && (product.getPromotionType() == 0 || product.getPromotionType() == 6)
                && (product.getPanicType() == 2 || product.getPanicType() == 3)
                && (System.currentTimeMillis() - product.getPanicSignUpBegin() > 0)
                && (product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() &&
                product.getPanicSignUpEnd() > System.currentTimeMillis() || product.getPanicType() == 3 &&
                product.getPanicSignUpEnd() - System.currentTimeMillis() > 0);
        panicSignedUp = signUpAvailable;
        if (panicSignedUp) {
            addToCartText.setText(R.string.bbc_panic_attend);
            // The server check can then switch the label to the done text; onClick reads this
            // label to decide what a tap does.
            checkPanicSignUp();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart) {
            Intent in = new Intent(this, CartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing cart screen in this task and closes
            // the screens above it, instead of stacking a second copy.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);

        } else if (v.getId() == R.id.ll_add_to_cart) {
            // When distributing is set, the add-to-cart button shares the product instead of
            // adding it.
            if (distributing) {
                share();

            } else {
                if (product.getMall() != null && product.getMall().getOpenUp() == 1) {
                    ToastUtils2.showToast(context, R.string.bbc_waimai_shop_close);
                    return;
                }

                // The panic sign-up state is read from the button's text. A done label ignores the
                // tap, an attend label starts the sign-up, so these strings must stay distinct
                // from the other labels.
                String addToCartLabel = addToCartText.getText().toString();
                if (context.getString(R.string.bbc_panic_sign_up_done).equals(addToCartLabel)) {
                    return;
                } else if (context.getString(R.string.bbc_panic_attend).equals(addToCartLabel)) {
                    signUpPanic();
                    return;
                }

                if (detailFragment != null) {
                    // Login is required if the product has a level switch or any levels; the level
                    // check below needs both, plus the member_level_buy_available resource set to
                    // 1.
                    if (product.isLevelSwitch() || product.hasLevels()) {
                        if (UserManager.getInstance().needLogin(this)) {
                            LoginNavigator.navigateToLogin(this);
                            return;
                        }
                    }
                    if (getResources().getInteger(R.integer.member_level_buy_available) == 1
                            && product.isLevelSwitch() && product.hasLevels()) {
                        Object userLevel = UserManager.getInstance().getUserInfo(context, "level", "id");
                        // A missing or non-Integer level gives -1, which product.contain uses as
                        // the user's level id.
                        int requestLevel = userLevel instanceof Integer ? ((Integer) userLevel) : -1;
                        Level level = new Level();
                        level.setId(requestLevel);
                        if (!product.contain(level)) {
                            String message = String.format(context.getResources().getString(R.string.product_level_limit_dialog_content), product.getLevelsText());
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.mcommon_level_limit_dialog_title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent();
                                            // Opens the level-upgrade screen through an implicit
                                            // intent whose URI scheme is the app_id string, with a
                                            // custom action.
                                            Uri uri = Uri.parse(context.getString(R.string.app_id)
                                                    .concat("://module.account.levelbuy"));
                                            i.setData(uri);
                                            i.setAction("ixdelin.action.goto");
                                            context.startActivity(i);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.dialog_cancel, null).show();
                            return;
                        }
                    }
                    // Pre-sale sends action 6 to the fragment; every other add-to-cart sends 1;
                    // the badge is refreshed right after.
                    if (preSell) {
                        detailFragment.onActionClick(6);
                    } else {
                        detailFragment.onActionClick(1);
                    }
                    updateCartBadge();
                }
            }
        } else if (v.getId() == R.id.ll_buy_now) {
            if (product.getMall() != null && product.getMall().getOpenUp() == 1) {
                ToastUtils2.showToast(context, R.string.bbc_waimai_shop_close);
                return;
            }

            if (detailFragment != null) {
                // Action 5 when a distribution layout was chosen in refreshButtons, else 3.
                if (distributionShown) {
                    detailFragment.onActionClick(5);
                } else {
                    detailFragment.onActionClick(3);
                }
            }
        } else if (v.getId() == R.id.add_to_group) {
            if (detailFragment != null) {
                // Products whose first custom attribute exists open the spec dialog, others the
                // count dialog, both with mode 2.
                if (!product.getCustomAttr().isEmpty() && product.getCustomAttr().get(0) != null) {
                    detailFragment.showSpecDialog(2);
                } else {
                    detailFragment.showCountDialog(2);
                }
            }
        } else if (v.getId() == R.id.add_favor) {
            // The icon's checked state, set by setFavorState, decides whether the tap removes or
            // adds the favourite.
            if (favorIcon.isChecked()) {
                removeFavor();
            } else {
                addFavor();
            }

        } else if (v.getId() == R.id.customer_service) {
            try {
                SupportProduct supportProduct = new SupportProduct(product.getId());
                supportProduct.setType(1);
                supportProduct.setCover(product.getCoverIcon());
                supportProduct.setTitle(product.getTitle());
                supportProduct.setPrice(getCurrentPrice());
                supportProduct.setMallId(product.getMallObjectId());
                // The support product is stored in CommonManager before the mall screen opens; any
                // exception from building it or starting the activity is printed and the tap does
                // nothing further.
                CommonManager.getInstance().setSupportProduct(supportProduct);
                startActivity(IntentUtils.getMallIntent(this, product.getMallObjectId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.toolbar_share) {
            share();

        } else if (v.getId() == R.id.business_shop_area) {
            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("id", product.getMallObjectId());
            startActivity(intent);
        }
    }

    private long getCurrentPrice() {
        // Starts from the base price. Panic types 0 and 6 use the panic price before
        // getPanicEnd(), and group types 1 and 2 use the group price before getGroupEnd(), both
        // checked against the product's server time. With promotion type 1 and the server time
        // before the group end, the group price is returned.
        long currentPrice = product.getPrice();
        if (product.isPanicSwitch()) {
            switch (product.getPromotionType()) {
                case 0:
                case 6:
                    long now = product.getServerTime();
                    if (now < product.getPanicEnd()) {
                        currentPrice = product.getPanicPrice();
                    }
                    break;
                case 1:
                case 2:
                    now = product.getServerTime();
                    if (now < product.getGroupEnd()) {
                        currentPrice = product.getGroupPrice();
                    }
                    break;
                default:
            }
        }
        return currentPrice;
    }

    private void share() {
        // Guards the toolbar share button, which can be tapped before the product has loaded.
        if (product == null) {
            return;
        }
        String title = product.getTitle();
        long price = product.getPrice();
        int integralAmount = 0;

        if (product.isPanicSwitch()) {
            switch (product.getPromotionType()) {
                case 0:
                case 6:
                    // The panic price goes into the title only while LimitBuyUtil says the panic
                    // sale is running, but it is used as the share price until the panic end, even
                    // before the sale starts.
                    if (LimitBuyUtil.isPanicBuying(product)) {
                        title = String.format(context.getString(R.string.share_panic_product), PriceFormatter.formatPrice(product.getPanicPrice()), title);
                    }
                    if (product.getServerTime() < product.getPanicEnd()) {
                        price = product.getPanicPrice();
                    }
                    break;
                case 1:
                case 2:
                    // Group titles need group status 1 and the server time strictly between the
                    // group's begin and end.
                    if (product.getGroupStatus() == 1 && product.getGroupBegin() < product.getServerTime() && product.getServerTime() < product.getGroupEnd()) {
                        title = String.format(context.getString(R.string.share_group_product),
                                PriceFormatter.formatPrice(product.getGroupPrice()), title);
                    }
                    if (product.getServerTime() < product.getGroupEnd()) {
                        price = product.getGroupPrice();
                    }
                    break;
            }
        } else if (product.isIntegralShopFlag()) {
            price = product.getIntegralShopPrice();
            integralAmount = product.getIntegralShopAmount();
        }

        String path = HostUtil.getMiniProgramPath(this, "/pages/b2b2c/product/detail/index", "mall/product/" + productId);
        // The mini_program_share_is_new boolean picks between the route path and a named page with
        // a parameter map; introducerId is added only for a logged-in user.
        if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
            HashMap<String, String> extraMap = new HashMap<>();
            extraMap.put("productId", product.getId());
            if (!TextUtils.isEmpty(userId)) {
                extraMap.put("introducerId", userId);
            }
            path = HostUtil.getMiniProgramPath(this, "product_bbc_detail_index", extraMap);
        }
        HostUtil.share(this, new ShareContent.Builder().title(title).desc(product.getDescription())
                .earning(product.getDistributionBenefits())
                .shareImage(getResources().getBoolean(R.bool.share_image)).price(price).integral(integralAmount)
                .picUrl(TextUtils.isEmpty(product.getCoverIcon()) ? null : product.getCoverIcon())
                .shareUrl(shareUrl).circleShare(true)
                .circleShareType(4).circleShareId(product.getId())
                .copyToShare(true).miniProgramPath(path).build());
    }

    public void updateCartBadge() {
        List<ProductData> items = CartManager2.getInstance(getApplicationContext()).getProducts();
        int count = 0;
        // Sums item quantities, not the number of lines: counts of 60 and 45 give 105, which shows
        // as "99+".
        for (ProductData data : items) {
            count += data.getCount();
        }
        if (count == 0) {
            cartBadge.setVisibility(View.GONE);
        } else {
            cartBadge.setVisibility(View.VISIBLE);
            // The bounce animation plays on each call that leaves a non-zero count, onClick after
            // an add-to-cart included.
            final Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_bounce);
            cartBadge.startAnimation(scaleAnim);
            if (count > 99) {
                cartBadge.setText("99+");
            } else {
                cartBadge.setText(String.valueOf(count));
            }
        }
    }

    private void addFavor() {
        // Logged-out users get a dialog that can open the login screen, and no request is sent.
        if (UserManager.getInstance().needLogin(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LoginNavigator.navigateToLogin(ProductDetailActivity.this.context);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
            return;
        }

        // The favourite button is disabled while the request runs so a second tap can't send a
        // duplicate; both callbacks enable it again.
        favorLayout.setEnabled(false);
        // Integer.parseInt requires a numeric product id; any other id throws here, before the
        // request is sent.
        FavorPost favorPost = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApi.getInstance().addFavor(userId, favorPost, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse response) {
                // Saves the new favourite's id, which removeFavor needs to delete it.
                favorId = String.valueOf(response.getId());
                ToastUtils2.showSuccessToast(context, R.string.toast_favor_add_success);
                // The checked state is set by the animation when its scale phase starts, not here.
                playFavorAnimation();
                favorLayout.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                favorLayout.setEnabled(true);
                ToastUtils2.showErrorToast(context, R.string.toast_favor_add_fail);
            }
        });
    }

    private void removeFavor() {
        favorLayout.setEnabled(false);
        // Deletes by the favorId from queryFavor or addFavor.
        BusinessApi.getInstance().deleteFavor(userId, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showSuccessToast(context, R.string.toast_favor_cancel_success);
                favorLayout.setEnabled(true);
                setFavorState(false);
            }

            @Override
            public void onError(Throwable e) {
                favorLayout.setEnabled(true);
                ToastUtils2.showErrorToast(context, R.string.toast_favor_cancel_fail);
            }
        });
    }

    private void queryFavor(String productId) {
        BusinessApi.getInstance().getFavors(userId, productId, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList favorList) {
                // Only the first result's selfId is kept as favorId. A missing list or a failed
                // query shows the item as not favoured.
                if (favorList.getResultList().getProduceBBCResults() != null
                        && favorList.getResultList().getProduceBBCResults().size() > 0) {
                    setFavorState(true);
                    if (favorList.getResultList().getProduceBBCResults().size() > 0) {
                        favorId = favorList.getResultList().getProduceBBCResults().get(0).getSelfId();
                    }
                } else {
                    setFavorState(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                setFavorState(false);
            }
        });
    }

    private void playFavorAnimation() {
        AnimatorSet set = new AnimatorSet();
        // The icon first spins once in 300 ms, then scales from 0.2 to full size with an overshoot
        // for another 300 ms, about 600 ms in all.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(favorIcon, "rotation", 0f, 360f);
        rotate.setDuration(300L);
        rotate.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favorIcon, "scaleX", 0.2f, 1.0f);
        scaleX.setDuration(300L);
        scaleX.setInterpolator(new OvershootInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favorIcon, "scaleY", 0.2f, 1.0f);
        scaleY.setDuration(300L);
        scaleY.setInterpolator(new OvershootInterpolator());
        // Sets the checked state when the scale phase starts, about 300 ms in, so the new icon
        // grows in instead of appearing during the spin.
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                setFavorState(true);
            }
        });

        set.play(rotate);
        // Scale X and Y play together, only after the rotation ends.
        set.play(scaleX).with(scaleY).after(rotate);
        set.start();
    }

    private void setFavorState(boolean favored) {
        if (favored) {
            favorIcon.setChecked(true);
            favorText.setText(R.string.activity_detail_already_fav);
        } else {
            favorIcon.setChecked(false);
            favorText.setText(R.string.activity_detail_fav);
        }
    }

    private void signUpPanic() {
        // Logged-out users get the login dialog and no request is sent, and the label stays as it
        // was.
        if (UserManager.getInstance().needLogin(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LoginNavigator.navigateToLogin(context);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
            return;
        }
        BusinessApi.getInstance().panicSignUp(product.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // signUpOver sets panic type 1 and rebuilds the fragment and buttons, so
                    // updateButtonState may no longer see a sign-up in progress.
                    boolean signUpOver = jsonObject.optBoolean("signUpOver");
                    if (signUpOver) {
                        product.setPanicType(1);
                        loadDetailFragment();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                // The success toast and the done label are set even when the body can't be read or
                // parsed, and after any rebuild above.
                ToastUtils2.showToast(context, R.string.bbc_product_sign_up_success);
                addToCartText.setText(R.string.bbc_panic_sign_up_done);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, R.string.bbc_product_sign_up_fail);
            }
        });
    }

    private void checkPanicSignUp() {
        BusinessApi.getInstance().isPanicSignUp(product.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // A true signUp switches the label to done, so a later tap is ignored; an
                    // error leaves the attend label in place.
                    if (jsonObject.optBoolean("signUp")) {
                        addToCartText.setText(R.string.bbc_panic_sign_up_done);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
