/*
 * Shows one shop's home page, in one of four forms picked by the shop's showUiType. onCreate reads
 * the shop id and the current user, and checkFavorited asks whether the shop is a favorite before
 * calling loadShop in every branch, so the favorite icon state is known before any layout is
 * built. loadShop applies the member-level gate, stores the shop and builds one form: the native
 * header with product/reserve tabs (type 1 and unknown types), a WebView page (type 2), a takeaway
 * page with cart bar, cart bottom sheet and promotion tip (type 3), or a ShopHomeWidget (type 4).
 * Most later work reads shared fields: shop, favored, vouchers, specialOffers, promotions,
 * productOfferMap, discount and totalPrice. The takeaway cart always means the CartManager2 items
 * whose mall id equals this shop and whose postType is 2. EventBus sticky WaimaiCart events,
 * received between onStart and onStop, refresh whichever cart display the chosen form owns.
 */
package com.ixdelin.mobile.module.business.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopPagerAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.adapters.waimai.WaimaiCartAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.WaimaiProductFragment;
import com.ixdelin.mobile.module.business.fragments.ShopCommentFragment;
import com.ixdelin.mobile.module.business.fragments.ShopProductFragment;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.utils.ActiveHelper;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.ViewStyleUtil;
import com.ixdelin.mobile.module.business.widget.ShopHomeWidget;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.reverse.fragments.ReserveFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BBC 商家首页
 */

public class ShopActivity extends BusinessBaseActivity {

    /**
     * Each layout form is added to this container at index 0, so any children the container
     * already holds are drawn above it.
     */
    public FrameLayout contentLayout;
    private Context context;
    private View loadingView;
    private ImageButton webFavorButton;
    private ImageButton favorButton;
    /**
     * Takeaway cart total for this shop: refreshCartSummary sums the items and subtracts the
     * current promotion discount, and goToCheckout compares it with the shop's minimum order
     * amount.
     */
    private long totalPrice;
    /**
     * True when the server reports this shop among the user's favorites; written by checkFavorited
     * and the add/cancel callbacks, read by the favorite click listener and updateFavorIcon.
     */
    public boolean favored;
    /**
     * Read once in onCreate and empty for a guest; addFavor reads it again because the user may
     * have logged in after the page opened.
     */
    private String userId;
    private String shopId;
    private BusinessShop shop;
    private boolean clearHistoryOnFinish;
    private ActiveHelper activeHelper;
    /**
     * Set when the WebView reports a load error; onNetworkChanged consumes it to reload the page
     * once when the network comes back.
     */
    private boolean webError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop);
        context = this;
        userId = UserManager.getInstance().getUserId(context);
        activeHelper = new ActiveHelper(context);

        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        loadingView = findViewById(R.id.loading_layout);
        // The shop id from the "id" extra keys every request here and the filtering of cart items
        // down to this shop.
        shopId = getIntent().getStringExtra("id");

        // Every branch of checkFavorited ends in loadShop, so the shop loads only after favored is
        // settled, and updateFavorIcon never shows a stale state on first display.
        checkFavorited();
    }

    // 检测当前是否收藏
    private void checkFavorited() {
        // A guest cannot have favorites, so no request is made and the shop loads straight away as
        // not favored.
        if (TextUtils.isEmpty(userId)) {
            favored = false;
            loadShop();
        } else {
            BusinessApi.getInstance()
                    .hasFavorShop(userId, shopId, new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
                        @Override
                        public void onSuccess(MaxResponse<BusinessShop> shop) {
                            // A non-null response with a count above zero means the shop is among
                            // the user's favorites; for example count 1 gives true and count 0 or
                            // a null response gives false.
                            if (shop != null && shop.getCount() > 0) {
                                favored = true;
                            } else {
                                favored = false;
                            }
                            loadShop();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed favorite lookup does not block the page; the shop still
                            // loads, with the unfavored icon.
                            favored = false;
                            loadShop();
                        }
                    });
        }
    }

    /**
     * Adds the shop to favorites; a user who needs to log in is sent to the login screen and
     * nothing is requested.
     */
    private void addFavor() {
        if (UserManager.getInstance().needLogin(this)) {
            LoginNavigator.toLogin(this);
            return;
        }
        // userId may still be empty if the page opened before the login finished, so it is re-read
        // before the request.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(context);
        }
        BusinessApi.getInstance()
                .favorShop(userId, shopId, new ResponseHandler.ResultCallback<FavorAddResponse>() {
                    @Override
                    public void onSuccess(FavorAddResponse favorAddResponse) {
                        favored = true;
                        updateFavorIcon();
                        ToastUtils2.showShortToast(context, R.string.toast_favor_add_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure favored is forced back to false and the icon redrawn, so the
                        // button never shows a favorite the server did not confirm.
                        favored = false;
                        updateFavorIcon();
                        ToastUtils2.showShortToast(context, R.string.toast_favor_add_fail);
                    }
                });
    }

    /**
     * Removes the favorite; only on success do favored and the icon change, so a failed request
     * leaves both as they were and only shows a toast.
     */
    private void cancelFavor() {
        BusinessApi.getInstance()
                .unfavorShop(userId, shopId, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        favored = false;
                        updateFavorIcon();
                        ToastUtils2.showShortToast(context, R.string.toast_favor_cancel_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast(context, R.string.toast_favor_cancel_fail);
                    }
                });
    }

    /**
     * Only the favorite button of the form that loadShop built exists, so this uses the same
     * showUiType switch to pick it: type 2 uses webFavorButton, type 3 waimaiFavor, type 4 asks
     * the widget to refresh, and type 1 and unknown types use favorButton. It dereferences shop,
     * so it must only run after loadShop has stored it.
     */
    private void updateFavorIcon() {
        switch (shop.getShowUiType()) {
            case 1:
                if (favored) {
                    favorButton.setImageResource(R.mipmap.ic_shop_home_collection);
                } else {
                    favorButton.setImageResource(R.mipmap.ic_shop_home_uncollection);
                }
                break;
            case 2:
                if (favored) {
                    webFavorButton.setImageResource(R.mipmap.ic_shop_home_collection);
                } else {
                    webFavorButton.setImageResource(R.mipmap.ic_shop_home_uncollection);
                }
                break;
            case 3:
                if (favored) {
                    waimaiFavor.setImageResource(R.mipmap.ic_shop_home_collection);
                } else {
                    waimaiFavor.setImageResource(R.mipmap.ic_shop_home_uncollection);
                }
                break;
            case 4:
                shopWidget.refreshFavorState();
                break;
            default:
                if (favored) {
                    favorButton.setImageResource(R.mipmap.ic_shop_home_collection);
                } else {
                    favorButton.setImageResource(R.mipmap.ic_shop_home_uncollection);
                }
                break;
        }
    }

    /**
     * Toggles on the current favored value: true sends a cancel, false sends an add. The icon
     * changes only when the request's callback runs, not on the click itself.
     */
    public void bindFavorButton(ImageButton imageButton) {
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favored) {
                    cancelFavor();
                } else {
                    addFavor();
                }
            }
        });
    }

    private void loadShop() {
        // The loading view covers the request and is hidden again on both success and error.
        loadingView.setVisibility(View.VISIBLE);
        BusinessApi.getInstance()
                .getBusinessShop(shopId, new ResponseHandler.ResultCallback<BusinessShop>() {
                    @Override
                    public void onSuccess(BusinessShop result) {
                        loadingView.setVisibility(View.GONE);
                        if (result != null) {
                            // A non-empty memberLevelIds list makes the shop visible only to
                            // members of those levels.
                            if(result.getMemberLevelIds() != null && result.getMemberLevelIds().size() > 0) {
                                // A guest sees a dialog: confirm opens login and closes this page,
                                // cancel just closes it. The return skips storing the shop, so no
                                // layout is ever built.
                                if (UserManager.getInstance().getUserId(ShopActivity.this) == null) {
                                    new AlertDialog.Builder(ShopActivity.this)
                                            .setMessage(ShopActivity.this.getString(R.string.bbc_shop_view_need_login))
                                            .setPositiveButton(ShopActivity.this.getString(R.string.dialog_confirm), new
                                                    DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LoginNavigator.toLogin(ShopActivity.this);
                                                            dialog.dismiss();
                                                            ShopActivity.this.finish();
                                                        }
                                                    }).setNegativeButton(ShopActivity.this.getString(R.string.cancel), new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ShopActivity.this.finish();
                                                }
                                            }).create().show();
                                    return;
                                } else {
                                    // The user's level id comes from the stored user data under
                                    // "level" then "id". List.contains compares with equals, so
                                    // the stored value must match a list element in both value and
                                    // type to pass.
                                    Object id = UserManager.getInstance().getUserValue(ShopActivity.this, "level", "id");
                                    if(!result.getMemberLevelIds().contains(id)) {
                                        new AlertDialog.Builder(ShopActivity.this)
                                                .setMessage(ShopActivity.this.getString(R.string.bbc_shop_view_need_higher_level))
                                                .setPositiveButton(ShopActivity.this.getString(R.string.dialog_confirm), new
                                                        DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                ShopActivity.this.finish();
                                                            }
                                                        }).create().show();
                                        // A member of the wrong level gets a dialog whose only
                                        // button closes the page; returning here again leaves shop
                                        // unset and no layout built.
                                        return;
                                    }
                                }
                            }

                            // shop is stored only after the access check passes; every setup
                            // method, updateFavorIcon and the share and checkout code dereference
                            // it.
                            shop = result;

                            // The UI type picks the layout; 1 and any value outside 1 to 4 build
                            // the native tabbed view.
                            switch (shop.getShowUiType()) {
                                case 1:
                                    setupNormalView();
                                    break;
                                case 2:
                                    setupWebLayout();
                                    break;
                                case 3:
                                    setupWaimaiView();
                                    break;
                                case 4:
                                    // Type 4 hands the whole page to ShopHomeWidget; once
                                    // shopWidget is non-null, setTabCount, updateCartBadge and the
                                    // bus event forward to it.
                                    shopWidget = new ShopHomeWidget(ShopActivity.this, shop);
                                    shopWidget.show();
                                    break;
                                default:
                                    setupNormalView();
                                    break;
                            }
                        } else {
                            // A successful call with a null body only shows a toast; the page
                            // stays open with the loading view hidden and no layout.
                            ToastUtils2.showToast(ShopActivity.this, R.string.activity_product_detail_server_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        // The toast and the delayed close run only while the activity is alive;
                        // the page then closes 800 ms later, after the toast has appeared.
                        if (isActivityAlive()) {
                            ToastUtils2.showErrorToast(ShopActivity.this, e);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 800);
                        }
                    }
                });
    }

    /**
     * 店铺优惠券信息
     */
    private View activeLayout;
    /**
     * Non-null only for type 4; other code checks it for null before use.
     */
    private ShopHomeWidget shopWidget;
    /**
     * Filled by loadActives; the header and summary texts use only the first entry's promotions,
     * while updateActiveInfo counts every entry.
     */
    private List<MallActive.MallSpecialOffer> specialOffers;

    /**
     * Fetches the shop's vouchers (findMsg) and special offers in one request. Types other than 3
     * need voucherList, vouchers, voucherAdapter and activeLayout from initNormalHeader; type 3
     * needs waimaiActiveLayout and the views updateActiveInfo writes.
     */
    private void loadActives() {
        BusinessApi.getInstance()
                .getShopActiveContent(shopId, new ResponseHandler.ResultCallback<ShopActiveContent>() {
                    @Override
                    public void onSuccess(final ShopActiveContent body) {
                        MaxResponse<Voucher> data = body.getFindMsg();
                        specialOffers = body.getSpecialOfferEntities();
                        if (3 != shop.getShowUiType()) {  //本地外卖的优惠信息另做处理
                            // No vouchers, a zero count, or the supplyChain resource flag set to
                            // true hides the horizontal voucher list; otherwise the list is
                            // refilled in place so the adapter that wraps it sees the new data.
                            if (data == null || data.getCount() == 0 || context.getResources().getBoolean(R.bool.supplyChain)) {
                                voucherList.setVisibility(View.GONE);
                            } else {
                                voucherList.setVisibility(View.VISIBLE);
                                vouchers.clear();
                                vouchers.addAll(data.getResults());
                                voucherAdapter.notifyDataSetChanged();
                            }

                            if (specialOffers == null || specialOffers.isEmpty()) {
                            } else {
                                // Only the first offer's promotions are shown. calculateActive is
                                // given 0 as the amount, unlike updatePromotionTip, which passes
                                // the cart's offer total, so this text is computed for an empty
                                // amount.
                                List<Promotion> promotions = specialOffers.get(0).getInfo();
                                if (promotions != null && !promotions.isEmpty()) {
                                    activeLayout.setVisibility(View.VISIBLE);
                                    TextView labelView = (TextView) activeLayout.findViewById(R.id.active_voucher_label);
                                    TextView contentView = (TextView) activeLayout.findViewById(R.id.active_voucher_content);
                                    Active active = activeHelper.calculateActive(promotions, 0);
                                    contentView.setText(active.getTitle());
                                    labelView.setText(active.getLabel());
                                    labelView.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
                                } else {
                                    activeLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The takeaway area hides only when there are neither vouchers nor
                            // offers, or when supplyChain is set; so data can be null here while
                            // offers exist, which is why the voucher copy below checks it.
                            if (((data == null || data.getCount() == 0) && (specialOffers == null || specialOffers.isEmpty())) || context.getResources().getBoolean(R.bool.supplyChain)) {
                                waimaiActiveLayout.setVisibility(View.GONE);
                            } else {
                                waimaiActiveLayout.setVisibility(View.VISIBLE);
                                vouchers.clear();
                                if (data != null) {
                                    vouchers.addAll(data.getResults());
                                }
                                // vouchers must be refilled first, because updateActiveInfo groups
                                // exactly that list.
                                updateActiveInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request hides whichever voucher area the current layout owns.
                        if (3 == shop.getShowUiType()) {
                            waimaiActiveLayout.setVisibility(View.GONE);
                        } else {
                            voucherList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * ====================================================================================
     * 普通部分
     * ====================================================================================
     */
    private View normalContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View contactView;
    private ShopPagerAdapter pagerAdapter;
    private RecyclerView voucherList;
    private VoucherAdapter voucherAdapter;
    private ArrayList<Voucher> vouchers;

    private View infoView;
    private View btnArea;

    private String shareUrl;
    private String loginUid;

    private View cartView;
    private TextView titleView;
    private TextView searchView;
    private Button cartNumButton;

    /**
     * Adds a count to the second tab title of the takeaway pager, the review tab, since
     * initWaimaiViews adds product, review and merchant in that order. Without that pager
     * (tabTitles null, no adapter, or fewer than 3 titles) the count goes to the widget if
     * present. The suffix is added only once: title "Reviews" with 12 becomes "Reviews(12)", and
     * later calls see the "(" and change nothing. A count of 0 leaves the title as it is.
     */
    public void setTabCount(int count) {
        if (tabTitles == null || fragmentAdapter == null || tabTitles.size() <= 2) {
            if(shopWidget != null) {
                shopWidget.setReviewCount(count);
            }
            return;
        }
        String title = tabTitles.get(1);
        if (!title.contains("(") && count > 0) {
            title = title + "(" + count + ")";

            // The title is replaced in the same list the adapter was built with, then
            // notifyDataSetChanged makes the TabLayout, attached by setupWithViewPager, read the
            // titles again.
            tabTitles.remove(1);
            tabTitles.add(1, title);

            fragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: initNormalToolbar must run before initNormalTabs, which sets the visibility
     * of cartView, searchView, titleView and cartNumButton found in the toolbar.
     */
    private void setupNormalView() {
        View contentView = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_type_normal_view, null);
        contentLayout.addView(contentView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        normalContainer = findViewById(R.id.normal_container);

        initNormalToolbar();
        normalContainer.setVisibility(View.VISIBLE);
        initNormalHeader();
        initNormalTabs();
    }

    private ImageView shopBg;
    private ImageView shopLogo;
    private TextView shopName;
    private TextView shopTag;
    private RatingBar scoreBar;
    private TextView scoreText;
    private TextView gotoCashier;

    private void initNormalToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.normal_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.normal_toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.normal_title);
        searchView = (TextView) toolbar.findViewById(R.id.search_edit);
        // The search box starts in the translucent style that sits over the header image; the
        // offset listener below switches between the two styles as the app bar collapses and
        // expands.
        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.white_50, R.drawable.bg_search_edit_alpha);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                startActivity(intent);
            }
        });

        // The cart button opens the full cart; it starts hidden and initNormalTabs shows it only
        // when a product tab exists.
        cartView = toolbar.findViewById(R.id.normal_cart);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
        // The hideHomeCart resource flag hides the whole cart area, including the badge.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            toolbar.findViewById(R.id.normal_cart_layout).setVisibility(View.GONE);
        }

        cartView.setVisibility(View.GONE);
        cartNumButton = (Button) toolbar.findViewById(R.id.normal_cart_num);
        // cartNumButton must be assigned before updateCartBadge, which writes to it.
        updateCartBadge();

        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.color_primary));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.normal_appbar_layout);
        // Swaps the toolbar between collapsed and expanded looks. totalScrollRange is cached on
        // the first callback, with -1 meaning not yet read. The bar counts as fully collapsed when
        // range plus offset is 0 or less: range 400 with offset -400 gives 0, so the shop name
        // becomes the title and the search box turns opaque. titleHidden and collapsed make each
        // look apply once per transition instead of on every scroll step.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleHidden = true;
            int totalScrollRange = -1;
            boolean collapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ToastUtils2.log("onOffsetChanged verticalOffset : " + verticalOffset);
                ToastUtils2.log("onOffsetChanged scrollRange : " + totalScrollRange);
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset <= 0) {
                    if (!collapsed) {
                        if (shop == null) {
                            titleView.setText(context.getString(R.string.business_shop_title));
                            collapsingToolbar.setTitle(context.getString(R.string.business_shop_title));
                        } else {
                            titleView.setText(shop.getName());
                            collapsingToolbar.setTitle(shop.getName());
                        }
                        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.normal_hint_color, R.drawable.bg_search_edit);
                        titleHidden = true;
                    }

                    collapsed = true;
                } else {
                    collapsed = false;
                    if (titleHidden) {
                        titleView.setText(" ");
                        collapsingToolbar.setTitle(" ");
                        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.white_50, R.drawable.bg_search_edit_alpha);
                        titleHidden = false;
                    }
                }
            }
        });

        // The share link is the host plus "/mall/" plus the shop id, with "?uid=" and the user id
        // added for a logged-in user: shop 7 and user u1 give "<host>/mall/7?uid=u1". The same
        // value is built in each form's setup, and shareListener reads it.
        shareUrl = HostUtil.getHost(this) + "/mall/" + shopId;
        loginUid = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(loginUid)) {
            shareUrl = shareUrl + "?uid=" + loginUid;
        }
        toolbar.findViewById(R.id.normal_share).setOnClickListener(shareListener);
        favorButton = (ImageButton) toolbar.findViewById(R.id.normal_favor);
        bindFavorButton(favorButton);
        // favored was already settled before loadShop, so the icon is correct as soon as the
        // button exists.
        updateFavorIcon();

        setSupportActionBar(toolbar);
        // The up arrow and the navigation click both simply finish this page.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by the share button of all three native forms. A click before the shop loads does
     * nothing. The mini program path defaults to the mall shop detail page; when the
     * mini_program_share_is_new flag is true it is rebuilt from a configured key, with the shop id
     * and, for a logged-in user, that user as introducerId.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shop == null) {
                return;
            }

            String path = HostUtil.getMiniProgramPath(ShopActivity.this, "/pages/b2b2c/mall/detail/index", "mallshop/" + shopId);
            if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("dianPuId", shopId);
                String introducerId = UserManager.getInstance().getUserId(context);
                if (!TextUtils.isEmpty(introducerId)) {
                    params.put("introducerId", introducerId);
                }
                path = HostUtil.getMiniProgramPathByKey(context, "dianpu_bbc_detail_index", params);
            }

            ShareContent content = new ShareContent.Builder()
                    .title(shop.getName())
                    .desc(shop.getDesc())
                    .picUrl(TextUtils.isEmpty(shop.getLogo()) ? null : shop.getLogo())
                    .shareUrl(shareUrl)
                    .circleShare(true)
                    .circleShareType(5)
                    .circleShareId(shop.getObjectId())
                    .miniProgramPath(path)
                    .copyToShare(true)
                    .build();
            HostUtil.share(ShopActivity.this, content);
        }
    };

    /**
     * Fills the native header from shop. The share link is rebuilt here the same way as in
     * initNormalToolbar.
     */
    private void initNormalHeader() {
        shareUrl = HostUtil.getHost(this) + "/mall/" + shopId;
        loginUid = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(loginUid)) {
            shareUrl = shareUrl + "?uid=" + loginUid;
        }

        shopBg = (ImageView) findViewById(R.id.business_shop_bg);
        // The background is loaded only when the shop sets one, with a fallback image on load
        // error; otherwise the layout's own background stays.
        if (!TextUtils.isEmpty(shop.getBackground())) {
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.getThumbnailUrl(this, shop.getBackground(), -1, 100))
                    .error(R.mipmap.bg_b2b2c_shop)
                    .crossFade(true)
                    .into(shopBg);
        }
        // With a redirect URL the background opens it through UrlRouter, titled with the shop
        // name. Otherwise an empty listener is set, which still makes the image clickable so taps
        // stop there.
        if (!TextUtils.isEmpty(shop.getBackgroundRedirectUrl())) {
            shopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openUrl(ShopActivity.this, ImageUrlUtils.getFullUrl(shop.getBackgroundRedirectUrl()), shop.getName());
                }
            });
        } else {
            shopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        shopLogo = (ImageView) findViewById(R.id.business_shop_image);
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getThumbnailUrl(this, shop.getLogo(), 40, 40))
                .circle()
                .crossFade(true)
                .into(shopLogo);

        shopName = (TextView) findViewById(R.id.business_shop_name);
        shopTag = (TextView) findViewById(R.id.business_shop_tag);
        ArrayList<String> tag = shop.getTags();
        if (tag != null && !tag.isEmpty()) {
            shopTag.setVisibility(View.VISIBLE);
            shopTag.setText(tag.get(0));
        } else {
            shopTag.setVisibility(View.GONE);
        }
        shopName.setText(shop.getName());
        // A long name and tag no longer fit on one line, so the row becomes vertical and the tag
        // moves below the name: a 15-character name and a 6-character tag total 21, above 20. The
        // visibility test comes first, so tag is known to be non-null and non-empty.
        if (shopTag.getVisibility() == View.VISIBLE && shop.getName().length() + tag.get(0).length() > 20) {
            LinearLayout linearLayout = (LinearLayout) shopTag.getParent();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        scoreBar = (RatingBar) findViewById(R.id.business_shop_scope);
        scoreBar.setRating(shop.getScore());
        scoreText = (TextView) findViewById(R.id.business_shop_scope_txt);
        // The same score drives the star bar and the formatted text next to it.
        scoreText.setText(String.format(getString(R.string.bbc_rate_format), shop.getScore()));

        // The info arrow and the info block both open the shop info page for this shop's object
        // id.
        View.OnClickListener showShopInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSimpleInfoActivity.class);
                intent.putExtra("intent_key_shop", shop.getObjectId());
                startActivity(intent);
            }
        };
        View infoArrow = findViewById(R.id.buiness_shop_info_area);
        infoArrow.setOnClickListener(showShopInfoListener);

        btnArea = findViewById(R.id.business_shop_btn_area);
        infoView = findViewById(R.id.business_shop_info);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSimpleInfoActivity.class);
                intent.putExtra("intent_key_shop", shop.getObjectId());
                startActivity(intent);
            }
        });

        contactView = findViewById(R.id.business_shop_contact);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A contact screen that cannot be built or started is reported with the "module
                // not supported" toast instead of crashing.
                try {
                    startActivity(IntentUtils.getContactIntent(ShopActivity.this, shopId));
                } catch (Exception e) {
                    ToastUtils2.showToast(ShopActivity.this, R.string.mall_toast_error_no_support_module);
                }
            }
        });

        gotoCashier = (TextView) findViewById(R.id.business_shop_gocashier);
        // The shop can rename the pay-at-counter button; the button is shown only when the shop
        // allows direct payments.
        if (!TextUtils.isEmpty(shop.getBuyOrderButtonAlias())) {
            gotoCashier.setText(shop.getBuyOrderButtonAlias());
        }

        if (!shop.isDirectPayments()) {
            gotoCashier.setVisibility(View.GONE);
        } else {
            gotoCashier.setVisibility(View.VISIBLE);
        }
        gotoCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Login is checked again on every click because the user may have logged in
                    // since the page opened; a guest is sent to login. The counter payment screen
                    // gets the shop name, id, discount ratio and the allowed channel and pay
                    // types.
                    loginUid = UserManager.getInstance().getUserId(ShopActivity.this);
                    if (TextUtils.isEmpty(loginUid)) {
                        LoginNavigator.toLogin(ShopActivity.this);
                        return;
                    }
                    if (shop != null) {
                        Intent intent = new Intent(ShopActivity.this, CashierInputActivity.class);
                        intent.putExtra("cashierName", shop.getName());
                        intent.putExtra("mallId", shopId);
                        intent.putExtra("discountRatio", shop.getDiscounts());
                        intent.putStringArrayListExtra("channelTypes", shop.getChannelTypes());
                        intent.putStringArrayListExtra("payTypes", shop.getPayTypes());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        voucherList = (RecyclerView) findViewById(R.id.recycler_view_voucher);
        activeLayout = findViewById(R.id.active);
        // The voucher list is created once and then only refilled, so voucherAdapter, which wraps
        // this same list, shows what loadActives adds; the request is made only while the list is
        // empty.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        if (vouchers.isEmpty()) {
            loadActives();
        }
        voucherAdapter = new VoucherAdapter(vouchers);
        voucherList.setAdapter(voucherAdapter);
        voucherList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        voucherList.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(this, 10), 0, 0, 0));
    }

    /**
     * Builds the native tabs. A product tab is added when reserve is hidden, whatever
     * isShowProduct says, or when both are shown; a reserve tab is added whenever reserve is
     * shown. So there are one or two pages, and the tab mode and visibility are then decided from
     * that count.
     */
    private void initNormalTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager());

        if (shop.isShowProduct() && shop.isShowReserve()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // With a product tab, the toolbar shows search and cart instead of the title; with reserve
        // only, the title returns and the cart, its badge and search are hidden.
        if (!shop.isShowReserve()) {   //只显示商品tab
            cartView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            pagerAdapter.addFragment(ShopProductFragment.newInstance(shopId, shop.getLayoutType()), getString(R.string.bbc_shop_head_product));
        } else {
            if (shop.isShowProduct()) {
                cartView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                pagerAdapter.addFragment(ShopProductFragment.newInstance(shopId, shop.getLayoutType()), getString(R.string.bbc_shop_head_product));
            } else {
                cartView.setVisibility(View.GONE);
                cartNumButton.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }

            // The reserve page receives the shop id under "mallId" in its arguments.
            ReserveFragment reserveFragment = new ReserveFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mallId", shopId);
            reserveFragment.setArguments(bundle);

            pagerAdapter.addFragment(reserveFragment, getString(R.string.activity_reserve_title));
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers both possible pages, so neither is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        if (pagerAdapter.getCount() == 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // A single page needs no tab strip, so it is hidden and never attached to the pager.
        if (pagerAdapter.getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * ====================================================================================
     * WebView 部分
     * ====================================================================================
     */
    private View webContainer;
    private WebView webView;
    private TextView webTitleView;

    /**
     * The toolbar is set up before the WebView; initWebToolbar sets loginUid, which
     * appendLoginParams reads when the page URL is built.
     */
    private void setupWebLayout() {
        View webLayout = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_type_webview, null);
        contentLayout.addView(webLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webContainer = findViewById(R.id.webview_container);
        initWebToolbar();
        webContainer.setVisibility(View.VISIBLE);
        initWebView();
    }

    private void initWebToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.web_toolbar);
        webTitleView = (TextView) toolbar.findViewById(R.id.web_title);
        // shop is always set when this runs from loadShop; the fallback title covers a null shop.
        if (shop == null) {
            webTitleView.setText(R.string.business_shop_title);
        } else {
            webTitleView.setText(shop.getName());
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.findViewById(R.id.web_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            toolbar.findViewById(R.id.web_cart_layout).setVisibility(View.GONE);
        }

        shareUrl = HostUtil.getHost(this) + "/mall/" + shopId;
        loginUid = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(loginUid)) {
            shareUrl = shareUrl + "?uid=" + loginUid;
        }
        toolbar.findViewById(R.id.web_share).setOnClickListener(shareListener);
        // cartNumButton now points to the web toolbar's badge, so updateCartBadge and the bus
        // event update this one.
        cartNumButton = (Button) toolbar.findViewById(R.id.web_cart_num);
        updateCartBadge();
        webFavorButton = (ImageButton) toolbar.findViewById(R.id.web_favor);
        bindFavorButton(webFavorButton);
        updateFavorIcon();
    }

    /**
     * Builds the WebView in code and adds a centered ProgressBar after it, so the spinner is drawn
     * on top of the page.
     */
    private void initWebView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.webview_frame);
        final ProgressBar mProgressBar = new ProgressBar(this);
        mProgressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pages are never served from the WebView cache and always come from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // On API 21 and newer, mixed content follows the platform's compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setAllowFileAccess(true);
        //数据库路径
        final String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //启用数据库
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(databasePath);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        frameLayout.addView(webView);
        frameLayout.addView(mProgressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                webError = true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                if (clearHistoryOnFinish) {
                    webView.clearHistory();
                    clearHistoryOnFinish = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links go to UrlRouter first: returning true means the app handled the URL
                    // and the WebView does not load it. The third argument is true when the
                    // after_login_goto_url string is non-empty.
                    return UrlRouter.handleUrl(ShopActivity.this, url, !TextUtils.isEmpty(getString(R.string.after_login_goto_url)));
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        // A shop without a custom page URL shows the "empty" string resource as HTML; otherwise
        // the login and platform parameters are added before the URL is made absolute.
        String url = shop.getCustomUiUrl();
        if (TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL("", getResources().getString(R.string.empty), "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(ImageUrlUtils.getFullUrl(appendLoginParams(url)));
        }
        // While the WebView has focus, a Back key press goes back in the page history when
        // possible and is consumed; otherwise false lets the activity handle Back and close.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                ToastUtils2.log("event.getAction() : " + event.getAction());
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        initWebChromeClient();
    }

    private FragmentWebChromeClient webChromeClient;

    /**
     * 实现WebChromeClient
     */
    private void initWebChromeClient() {
        // The chrome client is kept in a field because onActivityResult must forward results to
        // it.
        webChromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The field is null unless the web form was built, so other forms only run the default
        // handling.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the user and platform query parameters: "/shop" with user u1 gives
     * "/shop?maxleap_userid=u1&platform=Android", and without a user "/shop" gives
     * "/shop?platform=Android" while "/shop?a=1" gives "/shop?a=1&platform=Android".
     */
    private String appendLoginParams(String url) {
        if (!TextUtils.isEmpty(loginUid)) {
            url = url.concat("?maxleap_userid=").concat(loginUid);
        }
        if (url.contains("?")) {
            url = url.concat("&platform=Android");
        } else {
            url = url.concat("?platform=Android");
        }
        return url;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        if (isAvailable && webError) {
            webError = false;

            webView.reload();
        }
    }

    /**
     * ====================================================================================
     * 外卖部分
     * ====================================================================================
     */
    private ImageView waimaiBg;
    private ImageView waimaiHead;
    private TextView waimaiName;
    private RatingBar waimaiScoreBar;
    private TextView waimaiScore;
    private TextView waimaiSell;
    private TextView waimaiDeliver;
    private View waimaiActiveLayout;
    private TextView waimaiActiveLabel;
    private TextView waimaiActive;
    private TextView waimaiActiveCount;
    private View waimaiContainer;
    private TabLayout waimaiTabLayout;
    private ViewPager waimaiViewPager;
    private View cartLayout;
    private ImageButton waimaiFavor;
    private ImageButton cartButton;
    private Button cartNum;
    private TextView totalFee;
    private TextView deliverFee;
    private TextView gotoBuy;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private FragmentListPagerAdapter fragmentAdapter;
    private View bottomLayout;
    private ArrayList<ProductData> cartProducts = new ArrayList<>();
    private TextView shopClose;
    private View bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private View shadow;
    private TextView promotionTip;
    private List<Promotion> promotions;
    private long discount;
    private int activeCount;
    private ImageButton waimaiSupport;
    private RelativeLayout tipsLayout;

    /**
     * loadOffers' callbacks call refreshCartSummary, which writes to the cart bar views and
     * bottomSheetBehavior that initWaimaiViews looks up.
     */
    private void setupWaimaiView() {
        View webLayout = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_type_waimai, null);
        contentLayout.addView(webLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        waimaiContainer = findViewById(R.id.waimai_container);
        waimaiContainer.setVisibility(View.VISIBLE);
        //加载优惠信息
        loadOffers();
        initWaimaiViews();
    }

    /**
     * initWaimaiToolbar runs first because it assigns waimaiFavor, which updateFavorIcon needs.
     */
    private void initWaimaiViews() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        initWaimaiToolbar();
        waimaiBg = (ImageView) findViewById(R.id.waimai_shop_bg);
        waimaiHead = (ImageView) findViewById(R.id.waimai_shop_head);
        waimaiName = (TextView) findViewById(R.id.maimai_shop_name);
        // shopTag is reused for the tag view inside the takeaway layout.
        shopTag = (TextView) findViewById(R.id.business_shop_tag);

        waimaiScoreBar = (RatingBar) findViewById(R.id.maimai_shop_score_bar);
        waimaiScore = (TextView) findViewById(R.id.maimai_shop_score);
        waimaiSell = (TextView) findViewById(R.id.maimai_shop_sell);
        waimaiDeliver = (TextView) findViewById(R.id.maimai_shop_deliver);

        waimaiActiveLayout = findViewById(R.id.maimai_active_layout);
        waimaiActiveLabel = (TextView) findViewById(R.id.maimai_active_label);
        waimaiActive = (TextView) findViewById(R.id.maimai_active);
        waimaiActiveCount = (TextView) findViewById(R.id.maimai_active_count);

        waimaiTabLayout = (TabLayout) findViewById(R.id.waimai_tab_layout);
        waimaiViewPager = (ViewPager) findViewById(R.id.waimai_view_pager);
        bottomLayout = findViewById(R.id.waimai_bottom_layout);
        cartLayout = findViewById(R.id.waimai_cart_layout);
        cartButton = (ImageButton) findViewById(R.id.waimai_cart);
        cartNum = (Button) findViewById(R.id.waimai_cart_num);
        totalFee = (TextView) findViewById(R.id.waimai_total_fee);
        deliverFee = (TextView) findViewById(R.id.waimai_deliver_fee);
        gotoBuy = (TextView) findViewById(R.id.waimai_goto_buy);
        shopClose = (TextView) findViewById(R.id.waimai_shop_close);
        bottomSheet = findViewById(R.id.bottom_sheet);
        // Tapping the sheet or the shadow behind it collapses the cart sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        promotionTip = (TextView) findViewById(R.id.promotion_tip);

        shadow = findViewById(R.id.shadow);
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // openUp 1 hides the cart bar and shows the shopClose label; other values show the bar.
        // onPageSelected later shows the bar only when openUp is 0, and the product fragment
        // receives the openUp == 1 flag.
        if (shop.getOpenUp() == 1) {
            bottomLayout.setVisibility(View.GONE);
            shopClose.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            shopClose.setVisibility(View.GONE);
        }
        // The monthly sales count is formatted into the sell-count text.
        waimaiSell.setText(String.format(context.getString(R.string.bbc_waimai_sell_count), shop.getMonthSalesVolume()));

        // The cart button toggles: an expanded sheet collapses, otherwise showCartSheet rebuilds
        // the list and expands it.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    showCartSheet();
                }
            }
        });
        gotoBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCheckout();
            }
        });
        // Fills the cart bar from the stored cart at once, before offers have arrived.
        refreshCartSummary();

        // Page order is product, review, merchant, with titles in the same order; setTabCount
        // relies on the review title being at index 1, and productFragment is kept so cart changes
        // can refresh it.
        productFragment = WaimaiProductFragment.newInstance(shopId, shop.getOpenUp() == 1);
        fragments.add(productFragment);
        fragments.add(ShopCommentFragment.newInstance(shopId));
        fragments.add(ShopSimpleInfoFragment.newInstance(shopId));

        tabTitles.add(context.getString(R.string.bbc_waimai_tab_title_product));
        tabTitles.add(context.getString(R.string.bbc_waimai_tab_title_review));
        tabTitles.add(context.getString(R.string.bbc_waimai_tab_title_merchant));

        fragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        waimaiViewPager.setAdapter(fragmentAdapter);
        waimaiTabLayout.setupWithViewPager(waimaiViewPager);
        waimaiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The cart bar appears only on the product page when openUp is 0. The promotion
                // tip and its 30dp peek height appear only when promotions are loaded. Any other
                // page hides the bar and tip, sets the peek height to 0 and collapses the sheet.
                if (position == 0 && shop.getOpenUp() == 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    if(promotions != null && !promotions.isEmpty()) {
                        promotionTip.setVisibility(View.VISIBLE);
                        bottomSheetBehavior.setPeekHeight(PriceFormatter.dpToPx(context, 30));
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    promotionTip.setVisibility(View.GONE);
                    bottomSheetBehavior.setPeekHeight(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The logo loads as an 86x86 thumbnail with a placeholder image.
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getThumbnailUrl(this, shop.getLogo(), 86, 86))
                .placeholder(R.mipmap.def_item)
                .crossFade(true)
                .into(waimaiHead);

        waimaiName.setText(shop.getName());
        ArrayList<String> tag = shop.getTags();
        if (tag != null && !tag.isEmpty()) {
            shopTag.setVisibility(View.VISIBLE);
            shopTag.setText(tag.get(0));
        } else {
            shopTag.setVisibility(View.GONE);
            shopTag.setText("");
        }
        waimaiScoreBar.setRating(shop.getScore());
        waimaiScore.setText(String.format(getString(R.string.bbc_rate_format), shop.getScore()));

        // With delivery enabled, the text shows the minimum order amount and, when the delivery
        // fee is not zero, " | " and the fee; a fee of 0 leaves only the minimum part.
        // replaceMoneyUnit then swaps in the app's money unit.
        if (shop.isEnableDist()) {
            //配送费显示
            String deliverFee = String.format(context.getString(R.string.bbc_cart_adapter_start_deliver_fee),
                    PriceFormatter.formatPrice(shop.getBeginMoney()));
            int deliverFee2 = shop.getDistMoney();
            if (deliverFee2 != 0) {
                deliverFee += "   |   ".
                        concat(String.format(context.getString(R.string.bbc_cart_adapter_deliver_fee), PriceFormatter.formatPrice(deliverFee2)));
            }
            String deliver = deliverFee;
            deliver = PriceFormatter.replaceMoneyUnit(context, deliver);
            waimaiDeliver.setText(deliver);
        } else {
            waimaiDeliver.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(shop.getBackground())) {
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.getThumbnailUrl(this, shop.getBackground(), -1, 100))
                    .error(R.mipmap.bg_b2b2c_shop)
                    .crossFade(true)
                    .into(waimaiBg);
        }
        // As in the native header, the list is created once and loadActives runs only while it is
        // empty.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        if (vouchers.isEmpty()) {
            loadActives();
        }

        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        ((ImageButton) findViewById(R.id.tip_delete_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.putBoolean(context, "bbc_waimai_cart", "tip", true);
                tipsLayout.setVisibility(View.GONE);
            }
        });
        if (ActivityUtil.getBoolean(context, "bbc_waimai_cart", "tip", false)) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Summarizes the takeaway offers. Vouchers are split into man-jian ones and common ones.
     * activeCount is the number of special offers plus one for any man-jian vouchers plus one for
     * any common ones: 2 offers, 3 man-jian vouchers and no common ones give 3. The line shows the
     * first offer's promotions if there are any, else the man-jian vouchers, else the common ones,
     * and tapping the area opens showActiveDialog.
     */
    private void updateActiveInfo() {
        waimaiActiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveDialog();
            }
        });
        activeCount = 0;
        ArrayList<Voucher> jianOrDiscounts = new ArrayList<>();
        ArrayList<Voucher> commons = new ArrayList<>();
        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                jianOrDiscounts.add(voucher);
            } else {
                commons.add(voucher);
            }
        }

        if (specialOffers != null && !specialOffers.isEmpty()) {
            activeCount += specialOffers.size();
        }
        if (!jianOrDiscounts.isEmpty()) {
            activeCount++;
        }
        if (!commons.isEmpty()) {
            activeCount++;
        }
        waimaiActiveCount.setText(String.format(context.getString(R.string.bbc_waimai_active_count), activeCount));

        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                Active active = activeHelper.calculateActive(promotions, 0);
                waimaiActive.setText(active.getTitle());
                waimaiActiveLabel.setText(active.getLabel());
                waimaiActiveLabel.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
            }
        } else if (!jianOrDiscounts.isEmpty()) {
            String jianBuilder = "";
            for (Voucher voucher : jianOrDiscounts) {
                String string;
                string = String.format(context.getString(R.string.bbc_shop_list_voucher_jian),
                        PriceFormatter.formatPrice(voucher.getManJianMoney()), PriceFormatter.formatPrice(voucher.getFaceValue()));
                // replaceAll removes every ".00", so "100.00" becomes "100" while "10.50" stays;
                // the joined text then loses its last character through the substring.
                string = string.replaceAll("\\.00", "");
                jianBuilder += string;
            }
            waimaiActive.setText(jianBuilder.substring(0, jianBuilder.length() - 1));
            waimaiActiveLabel.setText(R.string.bbc_shop_list_text_voucher);
            waimaiActiveLabel.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else if (!commons.isEmpty()) {
            String commonBuilder = "";
            for (Voucher voucher : commons) {
                String string;
                string = String.format(context.getString(R.string.bbc_shop_list_voucher),
                        PriceFormatter.formatPrice(voucher.getFaceValue()));
                string = string.replaceAll("\\.00", "");
                commonBuilder += string;
            }
            waimaiActive.setText(commonBuilder.substring(0, commonBuilder.length() - 1));
            waimaiActiveLabel.setText(R.string.bbc_shop_list_text_voucher);
            waimaiActiveLabel.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }
    }

    /**
     * Builds the offers sheet: rows for the first offer's promotions, the man-jian group and the
     * common group, in that order and each only when non-empty, plus a horizontal voucher list.
     * voucherAdapter is replaced by a new adapter over the same vouchers list.
     */
    private void showActiveDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mbusiness_bottom_sheet_waimai_active, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        LinearLayout activeContainer = (LinearLayout) contentView.findViewById(R.id.active_container);

        ArrayList<Voucher> jianOrDiscounts = new ArrayList<>();
        ArrayList<Voucher> commons = new ArrayList<>();
        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                jianOrDiscounts.add(voucher);
            } else {
                commons.add(voucher);
            }
        }

        activeContainer.removeAllViews();
        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                View promotionView = buildPromotionItem(promotions);
                activeContainer.addView(promotionView);
            }
        }
        if (!jianOrDiscounts.isEmpty()) {
            View jianView = buildVoucherItem(jianOrDiscounts, true);
            activeContainer.addView(jianView);
        }
        if (!commons.isEmpty()) {
            View commonView = buildVoucherItem(commons, false);
            activeContainer.addView(commonView);
        }

        voucherAdapter = new VoucherAdapter(vouchers);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(this, 10), 0, 0, 0));

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * noMJ true builds the man-jian row, with threshold and face value per voucher and the sale
     * background; false builds the common row, with face value only and the voucher background.
     * Both strip ".00" and drop the last character of the joined text.
     */
    private View buildVoucherItem(ArrayList<Voucher> vouchers, boolean noMJ) {
        View activeLayout = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) activeLayout.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) activeLayout.findViewById(R.id.active_voucher_content);
        if (noMJ) {
            String jianBuilder = "";
            for (Voucher voucher : vouchers) {
                String string;
                string = String.format(context.getString(R.string.bbc_shop_list_voucher_jian),
                        PriceFormatter.formatPrice(voucher.getManJianMoney()), PriceFormatter.formatPrice(voucher.getFaceValue()));
                string = string.replaceAll("\\.00", "");
                jianBuilder += string;
            }
            contentView.setText(jianBuilder.substring(0, jianBuilder.length() - 1));
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else {
            String commonBuilder = "";
            for (Voucher voucher : vouchers) {
                String string;
                string = String.format(context.getString(R.string.bbc_shop_list_voucher),
                        PriceFormatter.formatPrice(voucher.getFaceValue()));
                string = string.replaceAll("\\.00", "");
                commonBuilder += string;
            }
            contentView.setText(commonBuilder.substring(0, commonBuilder.length() - 1));
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }
        return activeLayout;
    }

    /**
     * Same text as the header's offer line: calculateActive with amount 0 and the man-jian label
     * background.
     */
    private View buildPromotionItem(List<Promotion> promotions) {
        View activeLayout = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) activeLayout.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) activeLayout.findViewById(R.id.active_voucher_content);
        Active active = activeHelper.calculateActive(promotions, 0);
        contentView.setText(active.getTitle());
        labelView.setText(active.getLabel());
        labelView.setBackgroundResource(R.drawable.bg_shape_shop_manjian);

        return activeLayout;
    }

    private WaimaiProductFragment productFragment;

    private void initWaimaiToolbar() {
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.waimai_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.waimai_toolbar);

        // A local search view is used here; the offset listener only swaps the search box style,
        // since this form shows no title text.
        final TextView searchView = (TextView) toolbar.findViewById(R.id.search_edit);
        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.white_50, R.drawable.bg_search_edit_alpha);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                startActivity(intent);
            }
        });

        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.color_primary));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.waimai_appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleHidden = true;
            int totalScrollRange = -1;
            boolean collapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset <= 0) {
                    if (!collapsed) {
                        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.normal_hint_color, R.drawable.bg_search_edit);
                        titleHidden = true;
                    }
                    collapsed = true;
                } else {
                    collapsed = false;
                    if (titleHidden) {
                        ViewStyleUtil.setTextColorAndBackground(searchView, R.color.white_50, R.drawable.bg_search_edit_alpha);
                        titleHidden = false;
                    }
                }
            }
        });

        // Same share link as the other forms, read later by shareListener.
        shareUrl = HostUtil.getHost(this) + "/mall/" + shopId;
        loginUid = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(loginUid)) {
            shareUrl = shareUrl + "?uid=" + loginUid;
        }
        toolbar.findViewById(R.id.waimai_share).setOnClickListener(shareListener);
        waimaiFavor = (ImageButton) toolbar.findViewById(R.id.waimai_favor);
        waimaiSupport = (ImageButton) toolbar.findViewById(R.id.waimai_support);
        waimaiSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the contact screen cannot be started, the error is only printed, with no
                // toast, unlike the native header.
                try {
                    startActivity(IntentUtils.getContactIntent(ShopActivity.this, shopId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bindFavorButton(waimaiFavor);
        // Must follow the assignment of waimaiFavor above, because updateFavorIcon writes to it
        // for type 3.
        updateFavorIcon();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checkout for the takeaway cart. The order reaches the minimum if totalPrice, already net of
     * the promotion discount, is at least the shop's minimum amount, or if any integral item is
     * present. Checks run in this order: items present, minimum reached, login, purchase limits,
     * one freight template, mixed payment types. For example, minimum 2000 and total 1500 with no
     * integral items gives a shortfall of 500, shown in a toast.
     */
    private void goToCheckout() {
        int leastMoney = shop.getBeginMoney();
        boolean over = totalPrice >= leastMoney || hasIntegralProduct();
        long less = leastMoney - totalPrice;

        if (hasShopProduct()) {
            if (over) {
                if (UserManager.getInstance().needLogin(context)) {
                    LoginNavigator.toLogin(context);
                } else {
                    if (checkLimitBuy()) {
                        if (checkFreightSame()) {
                            boolean needSplit = splitCartItems();
                            // Normal and integral items together cannot go into one order, so the
                            // separate-pay sheet opens instead.
                            if (needSplit) {
                                showSeparatePayDialog();
                                return;
                            }
                            // The order screen gets every takeaway item of this shop, not only
                            // checked ones, together with the shared freight id found by
                            // checkFreightSame.
                            ArrayList<ProductData> productDataList = new ArrayList<>();
                            for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
                                if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                                    productDataList.add(productData);
                                }
                            }

                            Intent intent = new Intent(context, OrderConfirmActivity.class);
                            intent.putExtra("mall_id", shop.getObjectId());
                            intent.putExtra("freight_id", freightId);
                            intent.putExtra("intent_key_product_data_list", productDataList);
                            context.startActivity(intent);
                        } else {
                            // Different freight templates send the user to the full cart page to
                            // pay there.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                            builder.setMessage(R.string.dialog_waimai_cart_go_pay_notice);
                            builder.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context, CartActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }
            } else {
                String notice = String.format(context.getString(R.string.bbc_cart_adapter_little_than_deliver), PriceFormatter.formatPrice(less));
                // The notice may contain either the half-width or the full-width yen sign;
                // whichever one it has is replaced by the app's money unit.
                if (notice.contains("¥")) {
                    notice = notice.replace("¥", context.getResources().getString(R.string.money_unit));
                } else {
                    notice = notice.replace("￥", context.getResources().getString(R.string.money_unit));
                }
                ToastUtils2.showTextToast(context, notice);
            }
        } else {
            ToastUtils2.showToast(context, R.string.bbc_cart_adapter_no_check);
        }
    }

    /**
     * Set by checkFreightSame and reset to null at the start of each check; goToCheckout passes it
     * to the order screen.
     */
    private String freightId = null;
    /**
     * Totals and lists filled by splitCartItems and shown by bindSeparatePayItem.
     */
    private int normalCount;
    private long normalPrice;
    private int integralCount;
    private long integralPrice;
    private long integralAmount;
    private ArrayList<ProductData> normalProducts;
    private ArrayList<ProductData> integralProducts;

    /**
     * 提交前的分单处理
     * @return true表示有多种类支付，false表示没有
     */
    private boolean splitCartItems() {
        // Partitions this shop's takeaway items into integral and normal groups and totals each.
        // Integral totals use the integral price and points times count: 2 units at price 500 and
        // 100 points give integralPrice 1000 and integralAmount 200. Returns true only when both
        // groups are non-empty.
        boolean hasNormal = false;
        boolean hasIntegral = false;
        normalCount = 0;
        normalPrice = 0;
        integralCount = 0;
        integralPrice = 0;
        integralAmount = 0;

        normalProducts = new ArrayList<>();
        integralProducts = new ArrayList<>();

        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (shopId.equals(productData.getMallId()) && productData.getPostType() == 2) {
                if (productData.isIntegralShopFlag()) {
                    integralProducts.add(productData);
                    integralCount += productData.getCount();
                    integralPrice += productData.getIntegralShopPrice() * productData.getCount();
                    integralAmount += productData.getIntegralShopAmount() * productData.getCount();
                    hasIntegral = true;
                } else {
                    normalProducts.add(productData);
                    normalCount += productData.getCount();
                    normalPrice += productData.getPrice() * productData.getCount();
                    hasNormal = true;
                }
            }
        }

        return hasIntegral && hasNormal;
    }

    /**
     * True as soon as one of this shop's takeaway items is an integral item.
     */
    private boolean hasIntegralProduct() {
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (shopId.equals(productData.getMallId()) && productData.getPostType() == 2) {
                if (productData.isIntegralShopFlag()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the cart holds at least one takeaway item of this shop.
     */
    private boolean hasShopProduct() {
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (shopId.equals(productData.getMallId()) && productData.getPostType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows one pay row for normal items and one for integral items, each with its own checkout
     * button.
     */
    private void showSeparatePayDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.mbusiness_dialog_separate_pay, null);

        View normalItem = dialogView.findViewById(R.id.normal_item);
        bindSeparatePayItem(normalItem, true);

        View integralItem = dialogView.findViewById(R.id.integral_item);
        bindSeparatePayItem(integralItem, false);

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Each button opens the order screen with only its own group's items; no freight id is passed
     * on this path.
     */
    private void bindSeparatePayItem(View view, boolean normal) {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView price = (TextView) view.findViewById(R.id.price);
        Button pay = (Button) view.findViewById(R.id.btn);

        if (normal) {
            title.setText(R.string.cart_separate_pay_title_normal);
            count.setText(String.format(context.getString(R.string.cart_separate_pay_count), normalCount));
            price.setText(String.format(context.getString(R.string.activity_my_order_total), PriceFormatter.formatPrice(normalPrice)));
            PriceFormatter.applyPriceStyle(price);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("intent_key_product_data_list", normalProducts);
                    startActivity(intent);
                }
            });
        } else {
            title.setText(R.string.cart_separate_pay_title_integral);
            count.setText(String.format(context.getString(R.string.cart_separate_pay_count), integralCount));
            price.setText(String.format(context.getString(R.string.activity_my_order_total), PriceFormatter.formatPrice(integralPrice)));
            // integralAmount is narrowed to int for the price style.
            PriceFormatter.applyIntegralPriceStyle(price, true, (int) integralAmount, integralPrice);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("intent_key_product_data_list", integralProducts);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Refills cartProducts in place so the sheet adapter, which holds this same list, can be
     * notified; before the sheet was ever shown there is no adapter and nothing is notified.
     */
    private void refreshCartList() {
        cartProducts.clear();
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                cartProducts.add(productData);
            }
        }

        RecyclerView recyclerView = (RecyclerView) bottomSheet.findViewById(R.id.recycler_view);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the cart sheet. It collects this shop's takeaway items and does nothing when there are
     * none. Items are sorted by special offer id length, longest first, so offer items lead: an
     * item with id "abc" (length 3) comes before one with an empty id (length 0), since the
     * comparator returns 3 - 0.
     */
    private void showCartSheet() {
        cartProducts.clear();
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                cartProducts.add(productData);
                TextUtils.isEmpty(productData.getSpecialOfferId());
            }
        }
        if (cartProducts.isEmpty()) {
            return;
        }
        Collections.sort(cartProducts, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ProductData product1 = (ProductData) lhs;
                ProductData product2 = (ProductData) rhs;
                return compareByOfferLength(product1, product2);
            }

            public int compareByOfferLength(ProductData product1, ProductData product2) {
                int i = TextUtils.isEmpty(product1.getSpecialOfferId()) ? 0 : product1.getSpecialOfferId().length();
                int j = TextUtils.isEmpty(product2.getSpecialOfferId()) ? 0 : product2.getSpecialOfferId().length();
                return j - i;
            }
        });
        RecyclerView recyclerView = (RecyclerView) bottomSheet.findViewById(R.id.recycler_view);
        // A new adapter is built on every open; its change listener refreshes the totals, the
        // product page and the sheet height.
        final WaimaiCartAdapter adapter = new WaimaiCartAdapter(this, cartProducts);
        adapter.setOnCartChangeListener(new WaimaiCartAdapter.OnCartChangeListener() {
            @Override
            public void onCartChanged() {
                refreshCartSummary();
                refreshProductFragment();

                updateSheetHeight();
            }
        });
        recyclerView.setAdapter(adapter);
        // The divider decoration is added only once, although the adapter is rebuilt on every
        // open.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 1), 0));
        }

        bottomSheet.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, every listed item is removed from the stored cart, then the
                // list is emptied and the totals, product page and sheet height are refreshed.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.dialog_cart_delete_confirm_notice);
                builder.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (ProductData productData : cartProducts) {
                            CartManager2.getInstance(context).remove(productData);
                        }
                        cartProducts.clear();

                        refreshCartSummary();
                        refreshProductFragment();
                        updateSheetHeight();

                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The height is set before expanding, and the expand is posted to the handler queue so it
        // runs only after this method has returned.
        updateSheetHeight();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Collapsing hides the shadow; expanding recomputes the height and fades the shadow in
        // from 0 to 1 alpha over 400 ms.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState ==  BottomSheetBehavior.STATE_COLLAPSED) {
                    shadow.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    updateSheetHeight();
                    shadow.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(shadow, "alpha", 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Five or more items cap the sheet at 340dp; fewer let it wrap its content.
     */
    private void updateSheetHeight() {
        if (cartProducts.size() >= 5) {
            bottomSheet.getLayoutParams().height = PriceFormatter.dpToPx(context, 340);
        } else {
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Recomputes the cart bar for this shop's takeaway items, checked or not, in a local list
     * apart from the sheet's list. Each item adds count times (price, or integral price for
     * integral items, plus the additional fee): 2 x (1000 + 100) = 2200, and a discount of 300
     * leaves 1900. updatePromotionTip runs before the subtraction so the current discount is used.
     */
    private void refreshCartSummary() {
        List<ProductData> cartProducts = new ArrayList<>();
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                cartProducts.add(productData);
            }
        }

        int selectedCount = 0;
        totalPrice = 0;
        boolean hasIntegral = false;
        long integralAmount = 0;
        for (ProductData productData : cartProducts) {
            selectedCount += productData.getCount();
            long price = productData.getPrice();
            if (productData.isIntegralShopFlag()) {
                price = productData.getIntegralShopPrice();
                integralAmount += productData.getCount() * productData.getIntegralShopAmount();
                hasIntegral = true;
            }
            totalPrice += productData.getCount() * (price + productData.getAdditionalFee());
        }

        updatePromotionTip();
        totalPrice -= discount;
        totalFee.setText(String.format(context.getString(R.string.product_price), PriceFormatter.formatPrice(totalPrice)));
        PriceFormatter.applyIntegralPriceStyle(totalFee, hasIntegral, (int) integralAmount, totalPrice);
        String deliverTip = String.format(context.getString(R.string.bbc_cart_adapter_deliver_fee),
                PriceFormatter.formatPrice(shop.getDistMoney()));
        deliverTip = PriceFormatter.replaceMoneyUnit(context, deliverTip);
        deliverFee.setText(deliverTip);

        // An empty cart hides the badge and disables checkout and the cart bar; otherwise the
        // badge bounces and shows the count, capped at "99+" above 99.
        if (selectedCount == 0) {
            cartNum.setVisibility(View.GONE);
            gotoBuy.setEnabled(false);
            cartLayout.setEnabled(false);
        } else {
            gotoBuy.setEnabled(true);
            cartLayout.setEnabled(true);
            cartNum.setVisibility(View.VISIBLE);
            cartNum.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_bounce));
            if (selectedCount > 99) {
                cartNum.setText("99+");
            } else
                cartNum.setText(String.valueOf(selectedCount));
        }
    }

    /**
     * Only checked limit-buy items count. Counts are summed per product id across rows, so rows of
     * 2 and 3 of the same product with a limit of 4 fail at the second row (5 > 4); the toast
     * names the product and its limit with the product's unit, and checkout stops.
     */
    private boolean checkLimitBuy() {
        List<ProductData> cartProducts = new ArrayList<>();
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                cartProducts.add(productData);
            }
        }

        HashMap<String, Integer> countMap = new HashMap<>();
        for (ProductData productData : cartProducts) {
            if (productData.isChecked()) {
                if (productData.isLimitBuy()) {
                    String productId = productData.getId();
                    Integer count = countMap.get(productId);
                    countMap.put(productId, (count == null ? 0 : count) + productData.getCount());
                    if (countMap.get(productId) > productData.getLimitBuyNumber()) {
                        String toast = String.format(context.getString(R.string.bbc_toast_limit_buy), productData.getTitle(), productData.getLimitBuyNumber());
                        toast = PriceFormatter.replaceUnit(context, toast, productData.getUnit());
                        ToastUtils2.showTextToast(context, toast);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only when every takeaway item of this shop shares one freight id. A null id is stored
     * back on the item as "", so missing ids and empty ids count as the same. The first item's id
     * becomes the reference and freightId keeps it for checkout. With no items at all the result
     * is false.
     */
    private boolean checkFreightSame() {
        boolean ok = false;
        freightId = null;
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                if (productData.getFreightId() == null) {
                    productData.setFreightId("");
                }
                if (freightId == null) {
                    freightId = productData.getFreightId();
                }
                if (!freightId.equals(productData.getFreightId())) {
                    return false;
                }
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Asks the takeaway product page to redraw, since cart changes made here change the counts it
     * shows.
     */
    private void refreshProductFragment() {
        if (productFragment != null) {
            productFragment.notifyProductDataChanged();
        }
    }

    /**
     * 店铺优惠信息
     */
    HashMap<String, String> productOfferMap = new HashMap<>();

    /**
     * Loads cart promotions for this shop. Each offer overwrites promotions, so the last offer
     * with product info decides the tip. Product ids arrive as integers and are stored as strings
     * to match item ids. Cart items are then tagged with their offer id and offer type 3, or with
     * an empty id, and saved back. Success and failure both end in refreshCartSummary.
     */
    private void loadOffers() {
        ArrayList<String> mIds = new ArrayList<>();
        mIds.add(shopId);

        BusinessApi.getInstance().getPromotionsForCart(mIds, new ResponseHandler.ResultCallback<List<MallActive>>() {
            @Override
            public void onSuccess(List<MallActive> result) {
                if (result != null && !result.isEmpty()) {
                    for (MallActive mallActive: result) {
                        List<MallActive.MallSpecialOffer> mallSpecialOffers = mallActive.getMallSpecialOfferList();
                        if (mallSpecialOffers == null || mallSpecialOffers.isEmpty()) {
                            continue;
                        }
                        for (MallActive.MallSpecialOffer mallSpecialOffer : mallSpecialOffers) {
                            promotions = mallSpecialOffer.getInfo();
                            List<Integer> productIds = mallSpecialOffer.getProductIds();
                            if (productIds != null && !productIds.isEmpty()) {
                                for (int i : productIds) {
                                    productOfferMap.put(String.valueOf(i), mallSpecialOffer.getObjectId());
                                }
                            }
                        }
                    }

                    List<ProductData> cartProducts = new ArrayList<>();
                    for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
                        if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                            cartProducts.add(productData);
                        }
                    }
                    if (cartProducts.isEmpty()) {

                    } else {
                        for (ProductData pd: cartProducts) {
                            String offerId = productOfferMap.get(pd.getId());
                            if (!TextUtils.isEmpty(offerId)) {
                                pd.setSpecialOfferId(offerId);
                                pd.setSpecialOfferType(3);
                            } else {
                                pd.setSpecialOfferId("");
                            }
                            CartManager2.getInstance(context).update(pd);
                        }
                    }
                }

                refreshCartSummary();
            }

            @Override
            public void onError(Throwable e) {
                refreshCartSummary();
            }
        });
    }

    /**
     * Without promotions the tip is hidden and the peek height set to 0. Otherwise the tip shows
     * with a 30dp peek, its text comes from calculateActive on the offer-item total, and discount
     * takes the computed preference, which refreshCartSummary then subtracts.
     */
    private void updatePromotionTip() {
        if (promotions == null || promotions.isEmpty()) {
            promotionTip.setVisibility(View.GONE);
            bottomSheetBehavior.setPeekHeight(0);
            return;
        }
        promotionTip.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setPeekHeight(PriceFormatter.dpToPx(context, 30));
        long total = computeOfferTotal();
        Active active = activeHelper.calculateActive(promotions, total);
        promotionTip.setText(active.getTitle());
        discount = active.getPreferential();
    }

    /**
     * Tags each of this shop's takeaway items from productOfferMap, saves it, and sums count times
     * (regular price plus additional fee) for tagged items only: 3 tagged units at 800 with no fee
     * give 2400. An empty cart returns 0.
     */
    private long computeOfferTotal() {
        List<ProductData> cartProducts = new ArrayList<>();
        for (ProductData productData : CartManager2.getInstance(context).getProducts()) {
            if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                cartProducts.add(productData);
            }
        }
        if (cartProducts.isEmpty()) {
            return 0;
        }
        long total = 0;
        for (ProductData pd: cartProducts) {
            String offerId = productOfferMap.get(pd.getId());
            if (!TextUtils.isEmpty(offerId)) {
                pd.setSpecialOfferId(offerId);
                pd.setSpecialOfferType(3);
            } else {
                pd.setSpecialOfferId("");
            }
            CartManager2.getInstance(context).update(pd);
            if (!TextUtils.isEmpty(pd.getSpecialOfferId())) {
                total += (pd.getPrice() + pd.getAdditionalFee()) * pd.getCount();
            }
        }

        return total;
    }


    /**
     * Counts the units of every cart product, across all shops, for the toolbar badge: no units
     * hides it, above 99 shows "99+". The widget's badge is refreshed too when the widget exists.
     */
    private void updateCartBadge() {
        List<ProductData> products = CartManager2.getInstance(this).getProducts();
        int cartNum = 0;
        if (products != null) {
            for (ProductData product : products) {
                cartNum += product.getCount();
            }
        }

        if (cartNum == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_bounce));
            if (cartNum > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(cartNum));
            }
        }

        if (shopWidget != null) {
            shopWidget.refreshCartBadge();
        }
    }

    /**
     * The event is sticky, so one posted while this page was stopped is delivered on register in
     * onStart; removing it makes each post handled once. Type 3 refreshes the cart bar, product
     * page and sheet list, type 4 the widget badge, the others the toolbar badge. shop is null
     * until loadShop succeeds; any exception, that case included, is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.WaimaiCart event) {
        try {
            AMEvent.WaimaiCart refresh = EventBus.getDefault().removeStickyEvent(AMEvent.WaimaiCart.class);
            if (refresh != null) {
                if (shop.getShowUiType() == 3) {
                    refreshCartSummary();
                    refreshProductFragment();
                    refreshCartList();
                } else if (shop.getShowUiType() == 4) {
                    shopWidget.refreshCartBadge();
                } else {
                    updateCartBadge();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus events to while the page
        // is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Every layout set through setContentView gets the status bar style applied right after.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        setStatusBarStyle();
    }

    /**
     * On API 21 and newer the window draws its own status bar background and makes it transparent;
     * older versions use the translucent status flag instead.
     */
    protected void setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);//设置状态栏颜色
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置透明状态栏,这样才能让 ContentView 向上
        }
    }
}
