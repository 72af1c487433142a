/*
 * Shows one knowledge product's detail screen: the product id comes from the launching intent, and
 * the product and the user's favorite status are both requested from onCreate without waiting on
 * either. Once the product arrives, a ProductDetailFragment fills the container and the buy button
 * shows the member price. A three-tab indicator in the toolbar follows the scroll position through
 * lazily measured section offsets, and tapping a tab jumps to that section and updates the toolbar
 * fade behavior to match. The bottom bar handles favorite add and remove, customer service, shop
 * and buy-now, and onResume rebuilds the share URL and reloads the fragment after a login.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.knowledge.ProductDetailFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.ixdelin.mobile.module.common.widget.ToggleImageButton;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.ResponseBody;

/**
 * A single onClick implementation dispatches by view id for the buy, favorite, customer service,
 * share and shop views.
 */
public class KnowledgeProductDetailActivity extends BusinessBaseActivity implements View.OnClickListener {

    private Context context;
    private String productId;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton toolbarShareButton;
    private NestedScrollView scrollView;
    private LinearLayout bottomLayout;
    private ProgressBar progressBar;
    private TextView buyNowText;
    private TextView addFavorText;
    private ToggleImageButton addFavorIcon;
    private RelativeLayout addFavorLayout;
    private RelativeLayout customerServiceLayout;

    private MagicIndicator tabIndicator;
    /**
     * Both offsets hold -1 until the first scroll event measures them; the measured value is a
     * layout position minus toolbarHeight, so the section starts just below the toolbar.
     */
    private int commentOffset = -1;
    private int chapterOffset = -1;
    /**
     * Index 0 to 2 of the highlighted tab, compared on each scroll so the indicator is only
     * updated when the section changes.
     */
    private int currentTab = 0;
    private ImageButton backTopButton;
    /**
     * Pixel height subtracted from section positions; set in onCreate from 86dp.
     */
    private int toolbarHeight = 0;

    private Product product;
    private ProductDetailFragment detailFragment;
    private String shareUrl;
    /**
     * Read in onCreate and again on every resume; a null value here combined with a non-empty id
     * on resume is how a login made elsewhere is detected.
     */
    private String uid;
    /**
     * Id of the favorite record that cancelFavor deletes; set either from the status lookup or
     * from the add response.
     */
    private String favorId;
    private ToolbarAlphaBehavior toolbarBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_knowledge_product_detail);
        context = this;
        // Read before any request because fetchFavorStatus and addFavor send it to the API.
        uid = UserManager.getInstance().getUserId(context);
        // At a density of 3 this is 258 px.
        toolbarHeight = PriceFormatter.dpToPx(context, 86);
        // The id may arrive as a String or an int extra; an empty String falls back to the int
        // extra, whose default of 0 gives "0".
        productId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(productId)) {
            productId = "" + getIntent().getIntExtra("id", 0);
        }
        initViews();
        // The spinner shows and the bottom bar hides while the product request is pending.
        progressBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        // The favor lookup only touches the favorite button and favorId, so it does not depend on
        // the product having loaded first.
        loadProduct(productId);
        fetchFavorStatus(productId);
    }

    private void initViews() {
        initToolbar();
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Maps the vertical scroll position to one of the three tabs and keeps the indicator and
        // back-top button in step.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Offsets are measured on the first scroll event rather than in onCreate because
                // view positions are only valid after layout; the chapter section starts where
                // desc_layout ends.
                if (chapterOffset == -1) {
                    chapterOffset = findViewById(R.id.desc_layout).getBottom() - toolbarHeight;
                }
                if (commentOffset == -1) {
                    commentOffset = findViewById(R.id.product_comment_recycler_view).getTop() - toolbarHeight;
                }
                if (chapterOffset == -1) {
                    chapterOffset = findViewById(R.id.product_chapter_recycler_view).getTop() - toolbarHeight;
                }

                // Ranges are [0, chapterOffset) for tab 0, [chapterOffset, commentOffset) for tab
                // 1 and anything beyond for tab 2; with offsets 800 and 1500, scrollY 1000 selects
                // tab 1.
                if (scrollY >= 0 && scrollY < chapterOffset) {
                    // Only acting when the tab changes means the indicator is notified once per
                    // boundary crossing, not on every scroll event.
                    if (currentTab != 0) {
                        tabIndicator.onPageSelected(0);
                        currentTab = 0;
                        // Rebuilding the navigator's titles lets the selected and normal colors
                        // follow the new tab.
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        backTopButton.setVisibility(View.GONE);
                    }
                } else if (scrollY < commentOffset) {
                    if (currentTab != 1) {
                        tabIndicator.onPageSelected(1);
                        currentTab = 1;
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        backTopButton.setVisibility(View.GONE);
                    }
                } else {
                    if (currentTab != 2) {
                        tabIndicator.onPageSelected(2);
                        currentTab = 2;
                        tabIndicator.getNavigator().notifyDataSetChanged();

                        // The back-top button appears only in the comment range and is hidden
                        // again in either earlier range.
                        backTopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        buyNowText = (TextView) findViewById(R.id.buy_now);
        buyNowText.setOnClickListener(this);
        addFavorText = (TextView) findViewById(R.id.add_favor_tv);
        addFavorIcon = (ToggleImageButton) findViewById(R.id.add_favor_icon);
        addFavorLayout = (RelativeLayout) findViewById(R.id.add_favor);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.customer_service);
        addFavorLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        findViewById(R.id.shop_layout).setOnClickListener(this);
        // Customer service is shown only when the support resource integer is below 1001.
        if (getResources().getInteger(R.integer.support) < 1001) {
            customerServiceLayout.setVisibility(View.VISIBLE);
        } else {
            customerServiceLayout.setVisibility(View.GONE);
        }
        backTopButton = (ImageButton) findViewById(R.id.btn_back_top);
        // Hidden until the scroll reaches the comment section.
        backTopButton.setVisibility(View.GONE);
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
        // The text title stays hidden on this screen.
        toolbarTitle.setVisibility(View.GONE);
        toolbarShareButton = (ImageButton) findViewById(R.id.toolbar_share);
        toolbarShareButton.setOnClickListener(this);
        // The cart entry is not offered here.
        findViewById(R.id.cart_layout).setVisibility(View.GONE);

        tabIndicator = (MagicIndicator) findViewById(R.id.tab_layout);
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Fixed at three tabs; the index values match those used for currentTab in the
                // scroll listener.
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView commonPagerTitleView = new ColorTransitionTitleView(context);
                commonPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (index == 0) {
                    commonPagerTitleView.setText(R.string.activity_user_info_signature);
                } else if (index == 1) {
                    commonPagerTitleView.setText(R.string.default_chapter_title_alias);
                } else {
                    commonPagerTitleView.setText(R.string.pro_activity_detail_tab_comment);
                }

                commonPagerTitleView.setNormalColor(getResources().getColor(R.color.navigation_bar_tab_fc));
                commonPagerTitleView.setSelectedColor(getResources().getColor(R.color.navigation_bar_fc));
                // A tab tap scrolls to the stored offset, which is -1 until a scroll event has
                // measured it, and passes the same value to updateForScroll so the toolbar fade
                // matches the jump.
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index == 0) {
                            scrollToTop();
                        } else if (index == 1) {
                            scrollView.scrollTo(0, chapterOffset);
                            toolbarBehavior.updateForScroll(toolbar, chapterOffset);
                        } else if (index == 2) {
                            scrollView.scrollTo(0, commentOffset);
                            toolbarBehavior.updateForScroll(toolbar, commentOffset);
                        }
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.navigation_bar_fc));
                return indicator;
            }
        });
        tabIndicator.setNavigator(navigator);

        // Both gradient colors are 0, so the toolbar starts fully transparent; the same array is
        // handed to the behavior as its gradient colors.
        int[] colors = {0, 0};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // mutate gives this drawable its own state so later color changes by the behavior do not
        // reach other drawables sharing it.
        gd.mutate();
        toolbar.setBackgroundDrawable(gd);
        StatusBarUtils.setStatusBar(this, 0, context.getResources().getColor(R.color.color_primary),
                toolbar);

        // The cast requires the layout to attach a ToolbarAlphaBehavior to the toolbar's
        // CoordinatorLayout params.
        toolbarBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
        toolbarBehavior.setGradientColors(colors);
        // Fading completes after one third of the value returned by PriceFormatter.getScreenSize.
        toolbarBehavior.setMaxScroll(PriceFormatter.getScreenSize(context) * 1 / 3);
        // The tab indicator and the share button background are the views and drawables the
        // behavior fades with scrolling.
        toolbarBehavior.setFadeViews(new View[]{tabIndicator});
        toolbarBehavior.setDrawables(new Drawable[]{toolbarShareButton.getBackground()});
    }

    private void loadProduct(String productId) {
        // On success the product is stored and bound; on error the screen shows the error and
        // closes.
        BusinessApi.getInstance().getProduct(productId, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product data) {
                ToastUtils2.log("fetchProductData product : " + data);
                progressBar.setVisibility(View.GONE);
                product = data;
                bindProduct();
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ToastUtils2.showError(KnowledgeProductDetailActivity.this, e);
                finish();
            }
        });
    }

    private void bindProduct() {
        // The member price is in hundredths and is divided by 100f for display, so 1990 is passed
        // to the format as 19.9.
        long memberPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
        buyNowText.setText(String.format(getString(R.string.knowledge_buy_now), memberPrice / 100f, getString(R.string.balance_unit)));
        detailFragment = ProductDetailFragment.newInstance(productId);
        // commitAllowingStateLoss lets the fragment transaction go through even if the callback
        // arrives after the activity state was saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detailFragment).commitAllowingStateLoss();
        // The back-top listener is attached only once a product has been bound.
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    private void shareProduct() {
        // Sharing does nothing until the product has loaded.
        if (product == null) {
            return;
        }
        // An empty cover icon becomes null, and shareUrl is whatever onResume last built.
        ShareContent shareContent = new ShareContent.Builder()
                .title(product.getTitle())
                .desc(product.getDescription())
                .earning(product.getDistributionBenefits())
                .shareImage(getResources().getBoolean(R.bool.share_image))
                .price(product.getPrice())
                .picUrl(TextUtils.isEmpty(product.getCoverIcon()) ? null : product.getCoverIcon())
                .shareUrl(shareUrl)
                .circleShare(true)
                .circleShareType(1)
                .circleShareId(product.getId())
                .copyToShare(true)
                .build();
        HostUtil.share(this, shareContent);
    }

    private void fetchFavorStatus(String productId) {
        BusinessApi.getInstance().getFavors(uid, productId, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList data) {
                // A non-null produceResults list marks the product as favorited, and the first
                // entry of the favor product list supplies favorId.
                if (data.getResultList().getProduceResults() != null) {
                    updateFavorButton(true);
                    if (data.getFavorProduct() != null && data.getFavorProduct().size() > 0) {
                        favorId = data.getFavorProduct().get(0).getSelfId();
                    }
                } else {
                    updateFavorButton(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup shows the button as not favorited.
                updateFavorButton(false);
            }
        });
    }

    private void addFavor() {
        // When login is needed, a dialog offers to open the login screen and no request is sent.
        boolean login = UserManager.getInstance().needLogin(getApplicationContext());
        if (login) { //需要登录
            new AlertDialog.Builder(KnowledgeProductDetailActivity.this)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.startLogin(KnowledgeProductDetailActivity.this.context);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create()
                    .show();
        } else {
            // The layout is disabled while the request runs so repeated taps cannot send a second
            // add, and both callbacks enable it again.
            addFavorLayout.setEnabled(false);
            // The product id is parsed as an int for FavorPost.
            FavorPost favorPost = new FavorPost(Integer.parseInt(product.getId()), 4, "");
            BusinessApi.getInstance().addFavor(uid, favorPost, new ResponseHandler.ResultCallback<FavorAddResponse>() {
                @Override
                public void onSuccess(FavorAddResponse data) {
                    favorId = String.valueOf(data.getId());
                    // The button is not checked here; the animation checks it when its scale phase
                    // starts.
                    playFavorAnimation();
                    addFavorLayout.setEnabled(true);
                    ToastUtils2.showToast(context, R.string.toast_favor_add_success);
                }

                @Override
                public void onError(Throwable e) {
                    addFavorLayout.setEnabled(true);
                    ToastUtils2.showErrorToast(context, R.string.toast_favor_add_fail);
                }
            });
        }
    }

    private void cancelFavor() {
        addFavorLayout.setEnabled(false);
        // Deletes the record identified by favorId, then shows the unchecked state on success.
        BusinessApi.getInstance().deleteFavor(uid, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                addFavorLayout.setEnabled(true);
                updateFavorButton(false);
                ToastUtils2.showToast(context, R.string.toast_favor_cancel_success);
            }

            @Override
            public void onError(Throwable e) {
                addFavorLayout.setEnabled(true);
                ToastUtils2.showErrorToast(context, R.string.toast_favor_cancel_fail);
            }
        });
    }

    /**
     * Rotation runs for 300 ms, then the X and Y scale-up from 0.2 to 1 run together for another
     * 300 ms, 600 ms in all.
     */
    private void playFavorAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotation = ObjectAnimator.ofFloat(addFavorIcon, "rotation", 0f, 360f);
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator bounceX = ObjectAnimator.ofFloat(addFavorIcon, "scaleX", 0.2f, 1f);
        bounceX.setDuration(300);
        bounceX.setInterpolator(new OvershootInterpolator());
        ObjectAnimator bounceY = ObjectAnimator.ofFloat(addFavorIcon, "scaleY", 0.2f, 1f);
        bounceY.setDuration(300);
        bounceY.setInterpolator(new OvershootInterpolator());
        // Switching the button to favorited as the scale-up starts makes the icon grow in its
        // checked state.
        bounceY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateFavorButton(true);
            }
        });
        animatorSet.play(rotation);
        animatorSet.play(bounceX).with(bounceY).after(rotation);
        animatorSet.start();
    }

    /**
     * The icon's checked state set here is what onClick reads to choose between adding and
     * cancelling.
     */
    private void updateFavorButton(boolean favored) {
        if (favored) {
            addFavorIcon.setChecked(true);
            addFavorText.setText(R.string.activity_detail_already_fav);
        } else {
            addFavorIcon.setChecked(false);
            addFavorText.setText(R.string.activity_detail_fav);
        }
    }

    public void scrollToTop() {
        // fullScroll and scrollTo(0, 0) both send the view to the top, and the behavior is told
        // the offset is 0 so the toolbar returns to its transparent state.
        scrollView.fullScroll(View.FOCUS_UP);
        scrollView.scrollTo(0, 0);
        toolbarBehavior.updateForScroll(toolbar, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_favor) {
            // A checked icon means the product is already a favorite, so a tap cancels it;
            // otherwise it adds one.
            if (addFavorIcon.isChecked()) {
                cancelFavor();
            } else {
                addFavor();
            }
        } else if (view.getId() == R.id.customer_service) {
            // Any exception while building the support product, including one raised before the
            // product has loaded, is printed and nothing opens.
            try {
                SupportProduct supportProduct = new SupportProduct(product.getId());
                supportProduct.setType(1);
                supportProduct.setCover(product.getCoverIcon());
                supportProduct.setTitle(product.getTitle());
                long memberPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
                supportProduct.setPrice(memberPrice);
                // The support product is stored on the application instance for the customer
                // service screen to read.
                CommonApplication.getInstance().setSupportProduct(supportProduct);
                startActivity(IntentUtils.getCustomerServiceIntent(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.toolbar_share) {
            shareProduct();
        } else if (view.getId() == R.id.shop_layout) {
            Intent intent = new Intent(this, ShopActivity.class);
            // The shop screen receives the product's mall object id under the "id" key.
            intent.putExtra("id", product.getMallObjectId());
            startActivity(intent);
        } else if (view.getId() == R.id.buy_now) {
            // Without a login, buy-now opens the login screen instead of the order confirmation.
            boolean login = UserManager.getInstance().needLogin(context);
            if (login) {
                LoginNavigator.startLogin(context);
            } else {
                Intent intent = new Intent(this, KnowledgeOrderConfirmActivity.class);
                intent.putExtra("intent_key_knowledge_order_data", buildProductData());
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the order data for a single item priced at the member price, carrying the product's
     * id, title, cover and mall id.
     */
    private ProductData buildProductData() {
        ProductData data = new ProductData();
        data.setTitle(product.getTitle());
        long memberPrice = MemberPriceUtil.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
        data.setPrice(memberPrice);
        data.setCount(1);
        data.setId(product.getId());
        data.setImageUrl(product.getCoverIcon());
        data.setMallId(product.getMallObjectId());

        return data;
    }

    public void setBottomBarVisible(boolean visible) {
        // Passing true sets the bottom layout to GONE with no bottom padding; passing false shows
        // it and pads the scroll view by 49dp.
        bottomLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            scrollView.setPadding(0, 0, 0, PriceFormatter.dpToPx(context, 0));
        } else {
            scrollView.setPadding(0, 0, 0, PriceFormatter.dpToPx(context, 49));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null uid from the last check and a non-empty id now means the user logged in while
        // away, so the fragment is reloaded; detailFragment exists only after bindProduct has run.
        if (uid == null && !TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
            //登录后刷新
            detailFragment.reload();
        }
        // Rebuilt on each resume so a login adds the uid query, giving for example
        // <host>/mall/product/42?uid=7.
        shareUrl = HostUtil.getHost(this) + "/mall/product/" + productId;
        uid = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(uid)) {
            shareUrl = shareUrl + "?uid=" + uid;
        }
    }
}
