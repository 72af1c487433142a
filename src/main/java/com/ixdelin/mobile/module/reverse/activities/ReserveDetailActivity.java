/*
 * Shows the detail page of one reservation item and lets the user share it, favourite it and start
 * an order for it. onCreate reads the item id and an optional JSON copy of the item from the
 * intent, stores the mall id in the ReserveApi2 singleton and decides whether a comment section
 * exists, then builds the views and calls loadReserve. The loaded item flows through updateViews,
 * which picks the bbc layout when the mall id is non-empty and the bc layout otherwise, then loads
 * the favourite state and the info fragment. Scrolling selects the matching tab, and tapping a tab
 * scrolls to its section. The reserveItem, loading and loginPending fields are shared by every
 * callback, and most actions do nothing until a load has succeeded.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.FavorReserve;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.VipDiscount;
import com.ixdelin.mobile.module.common.widget.ToggleImageButton;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.fragments.ReserveDetailInfoFragment;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * One onClick method serves the favourite, share, earning, reserve, retry, shop and service views,
 * and tells them apart by view id.
 */
public class ReserveDetailActivity extends ReserveBaseActivity implements View.OnClickListener {

    private NestedScrollView nestedScrollView;
    private Context context;
    private View shopLayout;
    private View serviceLayout;
    private View moneyLayout;
    private TextView closedText;
    private TextView moneyText;
    private TextView moneyLabel;
    private TextView reserveMoneyText;
    private TextView depositText;
    private TextView reserveNowText;
    private Button reserveNowButton;
    private TextView emptyView;
    public Toolbar toolbar;
    private TextView toolbarTitle;
    private ToggleImageButton favoriteButton;
    private ImageButton shareButton;
    private View favoriteLayout;
    public MagicIndicator magicIndicator;
    private ProgressBar progressBar;
    private ToolbarAlphaBehavior toolbarBehavior;
    /**
     * Pixel height taken off each section's top so that a section jumps to just below the toolbar;
     * initViews sets it from 86dp.
     */
    private int toolbarOffset = 0;
    /**
     * A value of -1 means not yet measured; the scroll listener fills this and webScrollY on its
     * first event, once layout has given the sections their positions.
     */
    private int commentScrollY = -1;
    private int webScrollY = -1;
    /**
     * Index of the highlighted tab, kept so the indicator is only updated when scrolling crosses
     * into another section.
     */
    private int currentTab = 0;
    /**
     * Recreated by initFragment after every successful load; reserve() hands the order off to it.
     */
    private ReserveDetailInfoFragment fragment;
    private ReserveItem reserveItem;
    private String reserveId;
    private ImageButton backTopButton;
    private View buttonLayout;

    /**
     * Set when the user confirms the sign-in dialog; onResume clears it and reloads so the page
     * reflects the new login.
     */
    private volatile boolean loginPending;

    private View bottomLayout;
    private View bbcBottomLayout;
    private View bcBottomLayout;

    /**
     * Read by the tab adapter and the scroll listener, so it must be set in onCreate before
     * initViews builds the navigator; true gives three tabs, false gives two.
     */
    public boolean showComment;

    /**
     * Server id of the user's favourite record for this item, taken from loadFavorStatus or
     * addFavor and sent by removeFavor.
     */
    private String favorId;
    /**
     * Stops loadReserve from starting a second request; it is set when a request starts and
     * cleared at the end of updateViews, which both the success and error paths call.
     */
    private boolean loading;

    private LinearLayout bbcEarnLayout;
    private TextView bbcShareFeeText;
    private LinearLayout bcShareEarnLayout;
    private TextView shareFeeText;
    private LinearLayout bcDepositLayout;
    /**
     * True only when a logged-in user has a non-zero level id, the distribution resource flag is 1
     * and the item's distribution benefits are at least 1; it swaps price views for earning views
     * and adds the earning to shared content.
     */
    boolean shareProfits;

    /**
     * Order matters: window flags, intent parsing, mall id and showComment all come before
     * initViews, and refresh comes last because it touches views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_detail);

        context = this;

        // From Lollipop the status bar is made transparent and the layout is drawn under it;
        // KitKat can only make it translucent.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Bundle bundle = getIntent().getExtras();
        // Without an id nothing can be loaded, so the activity finishes, and the return keeps
        // views from being built on a finishing activity.
        if (bundle == null || !bundle.containsKey("id")) {
            finish();
            return;
        }

        reserveId = bundle.getString("id");
        String mallId = getIntent().getStringExtra("mallId");
        // a passed-in item takes its mall id over the intent's
        if (bundle.containsKey("reserveItem")) {
            String objectJson = bundle.getString("reserveItem");
            if (!TextUtils.isEmpty(objectJson)) {
                Gson gson = new Gson();
                // A passed-in item is kept until the detail request replaces it; while it is
                // non-null, onNetworkChanged will not trigger a reload.
                reserveItem = gson.fromJson(objectJson, ReserveItem.class);
                if (reserveItem != null && !TextUtils.isEmpty(reserveItem.getMallId())) {
                    mallId = reserveItem.getMallId();
                }
            }
        }

        // The mall id is stored on the singleton before any request, since the API and later
        // layout, share and favourite choices read it from there; an empty or null value means the
        // bc mode.
        ReserveApi2.getInstance().setMallId(mallId);

        // Each mode has its own integer resource, and only the value 1 turns the comment section
        // on; showComment stays false otherwise.
        if (!TextUtils.isEmpty(mallId)) {
            //商城预约是否显示评论
            if (context.getResources().getInteger(R.integer.business_reserve_is_show_comment) == 1) {
                showComment = true;
            }
        } else {
            //普通预约是否显示评论
            if (context.getResources().getInteger(R.integer.reserve_is_show_comment) == 1) {
                showComment = true;
            }
        }

        // initViews must run before refresh, since loadReserve shows the progress bar and hides
        // the empty view.
        initViews();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fires when the user comes back from the login screen opened by showSignInDialog; other
        // resumes do not reload.
        if (loginPending) {
            loginPending = false;
            ToastUtils2.log("hasCheckLogin = false");
            refresh();
        }
    }

    private void initViews() {
        initToolbar();
        toolbarOffset = PriceFormatter.dpToPx(context, 86);
        nestedScrollView = findViewById(R.id.nested_scroll_view);
        // Maps the scroll position to a tab. For example, with comments shown, a comment list top
        // of 1200px and a toolbarOffset of 258px give commentScrollY 942; scrollY 500 then selects
        // tab 0, and 1000 selects tab 1 if it is below webScrollY.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (showComment) {
                    // Section tops are read lazily on the first scroll, because they are not known
                    // before layout.
                    if (commentScrollY == -1) {
                        commentScrollY = findViewById(R.id.comment_recyclerview).getTop() - toolbarOffset;
                    }
                }

                if (webScrollY == -1) {
                    webScrollY = findViewById(R.id.web_layout).getTop() - toolbarOffset;
                }

                if (showComment) {
                    // Three ranges are used: from 0 up to commentScrollY is the overview, from
                    // there up to webScrollY is the comments, and everything past that is the
                    // details, where the back-to-top button appears.
                    if (scrollY >= 0 && scrollY < commentScrollY) {
                        // Guarding on currentTab means onPageSelected and notifyDataSetChanged run
                        // once per section change rather than on every scrolled pixel.
                        if (currentTab != 0) {
                            magicIndicator.onPageSelected(0);
                            currentTab = 0;
                            magicIndicator.getNavigator().notifyDataSetChanged();
                            buttonLayout.setVisibility(View.GONE);
                        }
                    } else if (scrollY < webScrollY) {
                        if (currentTab != 1) {
                            magicIndicator.onPageSelected(1);
                            currentTab = 1;
                            magicIndicator.getNavigator().notifyDataSetChanged();
                            buttonLayout.setVisibility(View.GONE);
                        }

                    } else {
                        if (currentTab != 2) {
                            magicIndicator.onPageSelected(2);
                            currentTab = 2;
                            magicIndicator.getNavigator().notifyDataSetChanged();
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Without comments, webScrollY alone splits the overview from the details.
                    if (scrollY >= 0 && scrollY < webScrollY) {
                        if (currentTab != 0) {
                            magicIndicator.onPageSelected(0);
                            currentTab = 0;
                            magicIndicator.getNavigator().notifyDataSetChanged();
                            buttonLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (currentTab != 1) {
                            magicIndicator.onPageSelected(1);
                            currentTab = 1;
                            magicIndicator.getNavigator().notifyDataSetChanged();
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        shopLayout = findViewById(R.id.rl_shop);
        serviceLayout = findViewById(R.id.rl_service);
        moneyLayout = findViewById(R.id.ll_money);
        moneyText = findViewById(R.id.tv_money);
        depositText = findViewById(R.id.tv_deposit);
        reserveNowText = findViewById(R.id.tv_reserve_now);
        closedText = findViewById(R.id.tv_closed);
        emptyView = findViewById(R.id.empty);
        progressBar = findViewById(R.id.progress_bar);

        bottomLayout = findViewById(R.id.bottom);
        bbcBottomLayout = findViewById(R.id.ll_bbc_bottom);
        bcBottomLayout = findViewById(R.id.rl_bc_bottom);

        moneyLabel = findViewById(R.id.money_label);
        reserveMoneyText = findViewById(R.id.reserve_money);
        reserveNowButton = findViewById(R.id.reserve_now);

        bbcEarnLayout = findViewById(R.id.layout_bbc_earn);
        bbcShareFeeText = findViewById(R.id.tv_bbc_share_fee_earn);
        bcShareEarnLayout = findViewById(R.id.layout_bc_share_earn);
        shareFeeText = findViewById(R.id.tv_share_fee_earn);
        bcDepositLayout = findViewById(R.id.layout_bc_deposit);

        // All of these go to this activity's onClick, which ignores taps until reserveItem is
        // loaded.
        bbcEarnLayout.setOnClickListener(this);
        bcShareEarnLayout.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        reserveNowText.setOnClickListener(this);
        reserveNowButton.setOnClickListener(this);

        // Share, favourite, tabs and bottom bar stay hidden until updateViews has a loaded item.
        setActionsVisible(false);

        buttonLayout = findViewById(R.id.btn_layout);
        // The back-to-top layout starts hidden; the scroll listener shows it only in the last
        // section.
        buttonLayout.setVisibility(View.GONE);
        backTopButton = findViewById(R.id.btn_back_top);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_reserve_detail_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title is hidden because the tab indicator takes its place in the toolbar.
        toolbarTitle.setVisibility(View.GONE);
        magicIndicator = findViewById(R.id.tab_layout);
        shareButton = toolbar.findViewById(R.id.reserve_share);
        favoriteButton = toolbar.findViewById(R.id.reserve_favorite);
        favoriteLayout = toolbar.findViewById(R.id.reserve_favorite_layout);

        shareButton.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);

        // The tab count comes from showComment, and the title text and click target depend on it
        // too, so the two-tab and three-tab cases must stay in step with the scroll listener's
        // ranges.
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return showComment ? 3 : 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                if (showComment) {
                    if (index == 0) {
                        simplePagerTitleView.setText(R.string.text_overview);
                    } else if (index == 1) {
                        simplePagerTitleView.setText(R.string.pro_activity_detail_tab_comment);
                    } else {
                        simplePagerTitleView.setText(R.string.activity_circle_detail_title);
                    }
                } else {
                    if (index == 0) {
                        simplePagerTitleView.setText(R.string.text_overview);
                    } else {
                        simplePagerTitleView.setText(R.string.activity_circle_detail_title);
                    }
                }

                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.navigation_bar_tab_fc));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.navigation_bar_fc));
                // A tab tap jumps to the section offset worked out by the scroll listener, and the
                // same offset is passed to the toolbar behaviour so the toolbar fade matches the
                // new position.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showComment) {
                            if (index == 0) {
                                scrollToTop();
                            } else if (index == 1) {
                                nestedScrollView.scrollTo(0, commentScrollY);
                                toolbarBehavior.updateForScroll(toolbar, commentScrollY);
                            } else if (index == 2) {
                                nestedScrollView.scrollTo(0, webScrollY);
                                toolbarBehavior.updateForScroll(toolbar, webScrollY);
                            }
                        } else {
                            if (index == 0) {
                                scrollToTop();
                            } else if (index == 1) {
                                nestedScrollView.scrollTo(0, webScrollY);
                                toolbarBehavior.updateForScroll(toolbar, webScrollY);
                            }
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.navigation_bar_fc));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The gradient goes from top to bottom; mutate gives this drawable its own state, so
        // changes made to it do not spread to other drawables that share the same source.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x47000000, 0});
        drawable.mutate();
        toolbar.setBackgroundDrawable(drawable);
        StatusBarUtils.setStatusBar(this, 0, context.getResources().getColor(R.color.color_primary), toolbar);
        // The cast expects the layout to attach a ToolbarAlphaBehavior to the toolbar. The fade is
        // spread over two-thirds of the screen width, so a 1080px wide screen gives 720px, and the
        // tab indicator and both button backgrounds fade with it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarBehavior = (ToolbarAlphaBehavior) params.getBehavior();
        toolbarBehavior.setMaxScroll(PriceFormatter.getScreenWidth(context) * 2 / 3);
        toolbarBehavior.setFadeViews(new View[]{magicIndicator});
        toolbarBehavior.setDrawables(shareButton.getBackground(), favoriteButton.getBackground());
    }

    /**
     * Single reload entry point used by onCreate, onResume after login, a tap on the empty view
     * and a network reconnect.
     */
    private void refresh() {
        loadReserve();
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);

        if (connected && !loading) {
            if (reserveItem == null) {
                refresh();
            }
        }
    }

    /**
     * Scrolls to the top and resets the toolbar fade to its zero-scroll state; the tab selection
     * then follows from the scroll listener.
     */
    public void scrollToTop() {
        nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
        nestedScrollView.scrollTo(0, 0);
        toolbarBehavior.updateForScroll(toolbar, 0);
    }

    private void loadReserve() {
        // A call during a running request is dropped; the flag is cleared at the end of
        // updateViews.
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        ReserveApi2.getInstance().getReserveDetail(reserveId, new ResponseHandler.ResultCallback<ReserveItem>() {

            @Override
            public void onSuccess(final ReserveItem item) {
                // On success the item is stored before updateViews reads it, and the member
                // discount lookup follows only once the views are filled.
                reserveItem = item;
                updateViews();
                loadVipDiscount();
            }

            @Override
            public void onError(Throwable error) {
                // The error toast is shown only when checkNetwork passes; the item is cleared so
                // updateViews shows the empty view, which retries when tapped.
                if (checkNetwork()) {
                    ToastUtils2.showError(ReserveDetailActivity.this, error);
                }

                reserveItem = null;
                updateViews();
            }
        });
    }

    /**
     * Only promotion type 4 triggers a lookup. The first discount's member discount id is written
     * onto the item as its special offer id; an empty list or an error leaves the item as it was.
     */
    private void loadVipDiscount() {
        if (reserveItem == null) {
            return;
        }
        if (reserveItem.getPromotionType() == 4) { //会员折扣专享
            ReserveApi2.getInstance().getVipDiscounts(reserveItem.getId(), new ResponseHandler.ResultCallback<List<VipDiscount>>() {
                @Override
                public void onSuccess(List<VipDiscount> vipDiscounts) {
                    if (vipDiscounts != null && vipDiscounts.size() > 0) {
                        reserveItem.setSpecialOfferId(vipDiscounts.get(0).getMemberDiscountId());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
            return;
        }
    }

    private void updateViews() {
        // shareProfits is only recomputed for a logged-in user whose stored level id is a non-zero
        // Integer; in any other case it keeps its previous value.
        if (!UserManager.getInstance().isNotLoggedIn(getApplicationContext())) {
            Object object = UserManager.getInstance().getValue(context, "level", "id");
            if (object instanceof Integer) {
                int id = (int) object;
                if (id != 0) {
                    shareProfits = getResources().getInteger(R.integer.reserve_distribution_profits) == 1 && reserveItem != null && reserveItem.getDistributionBenefits() >= 1;
                    ToastUtils2.debug("showShareProfits-->" + shareProfits);
                }
            }
        }
        progressBar.setVisibility(View.GONE);

        // With no item the content goes INVISIBLE rather than GONE, keeping its layout while the
        // empty view is shown over it.
        if (reserveItem == null) {
            emptyView.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.INVISIBLE);
            setActionsVisible(false);
        } else {
            emptyView.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            setActionsVisible(true);

            // This only runs in mall mode: a non-empty mall id is replaced by the loaded item's
            // mall id, while an empty one stays empty so bc mode is kept.
            if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                ReserveApi2.getInstance().setMallId(reserveItem.getMallId());
            }

            // An openUp value of 1 shows the closed text and hides both bottom bars, so no reserve
            // button is shown.
            if (reserveItem.getOpenUp() == 1) {
                closedText.setVisibility(View.VISIBLE);
                bbcBottomLayout.setVisibility(View.GONE);
                bcBottomLayout.setVisibility(View.GONE);
            } else {
                closedText.setVisibility(View.GONE);
                // Mall mode. When profits apply, the earning view replaces the money view and
                // shows the item's distribution benefit.
                if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {//bbc
                    if (shareProfits) {
                        moneyLayout.setVisibility(View.GONE);
                        bbcEarnLayout.setVisibility(View.VISIBLE);
                        bbcShareFeeText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit),
                                PriceFormatter.formatPrice(reserveItem.getDistributionBenefits())));
                        PriceFormatter.styleEarning(bbcShareFeeText);
                    } else {
                        moneyLayout.setVisibility(View.VISIBLE);
                        bbcEarnLayout.setVisibility(View.GONE);
                    }
                    bbcBottomLayout.setVisibility(View.VISIBLE);
                    bcBottomLayout.setVisibility(View.GONE);
                } else {//bc
                    // Plain mode. When profits apply, the earning view replaces the deposit view.
                    if (shareProfits) {//分成
                        bcDepositLayout.setVisibility(View.GONE);
                        bcShareEarnLayout.setVisibility(View.VISIBLE);
                        shareFeeText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit),
                                PriceFormatter.formatPrice(reserveItem.getDistributionBenefits())));
                        PriceFormatter.styleEarning(shareFeeText);
                    } else {
                        bcDepositLayout.setVisibility(View.VISIBLE);
                        bcShareEarnLayout.setVisibility(View.GONE);
                    }

                    bbcBottomLayout.setVisibility(View.GONE);
                    bcBottomLayout.setVisibility(View.VISIBLE);
                }
            }
            // The favourite state and the fragment are only loaded for a successfully loaded item.
            loadFavorStatus(reserveId);
            initFragment();
        }
        loading = false;
    }

    public ReserveItem getReserveItem() {
        return reserveItem;
    }

    public String getReserveId() {
        return reserveId;
    }

    /**
     * The bottom bar goes INVISIBLE rather than GONE, so it keeps its space while hidden.
     */
    private void setActionsVisible(boolean visible) {
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            magicIndicator.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initFragment() {
        fragment = ReserveDetailInfoFragment.newInstance();
        // replace swaps out the fragment from any earlier load; commitAllowingStateLoss keeps a
        // load that finishes after state was saved from throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

        String aliasForDeposit = reserveItem.getAliasForDeposit();
        // An item-specific deposit alias replaces the money label; otherwise the layout's label
        // stays.
        if (!TextUtils.isEmpty(aliasForDeposit)) {
            moneyLabel.setText(aliasForDeposit + ":");
        }

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Amounts are in hundredths and divided by 100 for display, and number scales only the
     * deposit. For example, originPrice 5000, a deposit of 2000 and number 3 give a deposit of
     * 6000 shown as 60 and a total of 11000 shown as 110.
     */
    public void updatePrice(long originPrice, int number) {
        long finalPrice;

        // 总共应支付的押金
        long depositPrice = reserveItem.getDepositWillReturn();

        if (depositPrice > 0) {
            depositPrice *= number;
            String depositStr = String.format(getString(R.string.text_deposit), depositPrice / 100f);
            depositText.setText(depositStr);
            PriceFormatter.stylePrice(depositText);
        } else {
            // A deposit of zero hides its text and adds nothing, so the total equals originPrice.
            depositText.setVisibility(View.GONE);
        }
        finalPrice = originPrice + depositPrice;
        String moneyStr = context.getString(R.string.activity_reserve_money);
        moneyStr = String.format(moneyStr, finalPrice / 100.0D);
        moneyText.setText(moneyStr);
        PriceFormatter.stylePrice(moneyText);
        // The same total goes to both the bbc money text and the bc reserve text, whichever bar is
        // showing.
        reserveMoneyText.setText(moneyStr);
        PriceFormatter.stylePrice(reserveMoneyText);
    }

    @Override
    public void onClick(View v) {
        // Every action needs a loaded item, including retry, which is handled by refresh only
        // after this guard.
        if (reserveItem == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.reserve_favorite_layout) {
            // Favouriting needs a login; otherwise the current checked state decides between add
            // and remove.
            if (UserManager.getInstance().isNotLoggedIn(getApplicationContext())) {
                showSignInDialog(R.string.activity_reserve_detail_favor_need_sign_in);
            } else {
                if (favoriteButton.isChecked()) {
                    removeFavor();
                } else {
                    addFavor();
                }
            }
        } else if (id == R.id.reserve_share
                || id == R.id.layout_bbc_earn
                || id == R.id.layout_bc_share_earn) {
            // The share button and both earning layouts open the same share flow.
            share();
        } else if (id == R.id.tv_reserve_now
                || id == R.id.reserve_now) {
            reserve();
        } else if (id == R.id.empty) {
            refresh();
        } else if (id == R.id.rl_shop) {
            // Opens the shop through an implicit intent whose URI scheme comes from the app_id
            // resource; a failure such as no matching activity is only printed.
            try {
                Intent i = new Intent();
                i.setAction("ixdelin.action.goto");
                i.putExtra("id", reserveItem.getMallId());
                Uri u = Uri.parse(getString(com.ixdelin.mobile.module.common.R.string.app_id).concat("://module.business.shop"));
                i.setData(u);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.rl_service) {
            try {
                // If the service intent cannot be built or started, a toast says the module is not
                // supported.
                startActivity(IntentUtils.getServiceIntent(this, reserveItem.getMallId()));
            } catch (Exception e) {
                ToastUtils2.showToast(this, R.string.mall_toast_error_no_support_module);
            }
        }
    }

    private void share() {
        if (reserveItem == null) {
            return;
        }

        String sharePath = "";
        String path = "";
        // An empty mall id picks the plain web path and mini program page; a non-empty one picks
        // the mall ones.
        if (TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            sharePath = "/reservation/";
            path = HostUtil.getMiniProgramPath(this, "/pages/b2c/reserve/detail/index", "reservation/" + reserveItem.getId());
        } else {
            sharePath = "/mall/reservation/product/";
            path = HostUtil.getMiniProgramPath(this, "/pages/b2b2c/reserve/detail/index", "mall/reservation/product/" + reserveItem.getId());
        }

        // When the new mini program share format is on, the path is rebuilt from a page key plus
        // the reserve id and, for a logged-in user, an introducer id.
        if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("reserveId", reserveItem.getId());
            String introducer = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(introducer))
                params.put("introducerId", introducer);
            if (TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                path = HostUtil.getMiniProgramPath(this, "yuding_bc_detail_index", params);
            } else {
                path = HostUtil.getMiniProgramPath(this, "yuding_bbc_detail_index", params);
            }
        }

        // For example, in plain mode with item id 42 and user id 7 the URL is the share host
        // followed by /reservation/42?uid=7.
        String shareUrl = HostUtil.getShareHost(this) + sharePath + reserveItem.getId();
        String userId = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            shareUrl += "?uid=" + userId;
        }
        // The earning is added to the shared content only when share profits apply.
        if (shareProfits) {
            HostUtil.share(this, new ShareContent.Builder()
                    .title(reserveItem.getName())
                    .miniProgramPath(path)
                    .earning(reserveItem.getDistributionBenefits())
                    .desc(reserveItem.getSubTitle())
                    .picUrl(reserveItem.getPic())
                    .shareUrl(shareUrl)
                    .build());
        } else {
            HostUtil.share(this, new ShareContent.Builder()
                    .title(reserveItem.getName())
                    .miniProgramPath(path)
                    .desc(reserveItem.getSubTitle())
                    .picUrl(reserveItem.getPic())
                    .shareUrl(shareUrl)
                    .build());
        }
    }

    private void reserve() {
        // Reserving needs a login; a confirmed sign-in dialog leads to a reload in onResume.
        if (UserManager.getInstance().isNotLoggedIn(getApplicationContext())) {
            showSignInDialog(R.string.activity_reserve_detail_need_sign_in);
        } else {
            //会员等级判断购买权限
            if (reserveItem.isLevelSwitch() && reserveItem.getBlackMemberLevelType() == 2
                    && reserveItem.hasLevels()) {
                Object object = UserManager.getInstance().getValue(context, "level", "id");
                int id = -1;
                if (object instanceof Integer) {
                    id = (int) object;
                }
                Level level = new Level();
                level.setId(id);
                // When the user's level is not among the item's levels a dialog is shown and the
                // return stops the order; with member level purchase enabled it offers an upgrade
                // screen, otherwise it only informs.
                if (!reserveItem.contain(level)) {
                    if (context.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                        String content = String.format(context.getResources().getString(R.string.reserve_level_limit_dialog_content), reserveItem.getLevelsText());
                        new AlertDialog.Builder(context).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(content)
                                .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent();
                                        Uri u = Uri.parse(context.getString(R.string.app_id).
                                                concat("://module.account.levelbuy"));
                                        i.setData(u);
                                        i.setAction("ixdelin.action.goto");
                                        context.startActivity(i);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.dialog_cancel, null).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(R.string.mcommon_level_limit_dialog_title).
                                setMessage(String.format(getString(R.string.reserve_level_limit_dialog_content), reserveItem.getLevelsText()))
                                .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null).show();
                    }
                    return;
                }
            }
            // fragment is set by initFragment after a successful load, and onClick has already
            // checked that the item is loaded.
            fragment.confirmOrder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadFavorStatus(String reserveId) {
        // Favourite state is only fetched for a logged-in user; otherwise the button keeps its
        // initial state.
        if (UserManager.getInstance().isNotLoggedIn(context)) {
            return;
        }
        String id = UserManager.getInstance().getUserId(context);
        ReserveApi2.getInstance().getFavorStatus(id, reserveId, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList favorList) {
                ToastUtils2.debug("getFavorStatus " + favorList);
                // The mall favourite list is checked first; if it is empty, a non-empty reserve
                // result list marks the item as favourited, and the first plain favourite record
                // supplies the id.
                List<FavorReserve> favorBBC = favorList.getBBCFavorReserve();
                if (favorBBC != null && favorBBC.size() > 0) {
                    favoriteButton.setChecked(true);
                    favorId = favorList.getBBCFavorReserve().get(0).getSelfId();
                } else {
                    if (favorList.getResultList().getReserveResults() == null || favorList.getResultList().getReserveResults().size() <= 0) {
                        favoriteButton.setChecked(false);
                    } else {
                        favoriteButton.setChecked(true);
                        if (favorList.getFavorReserve() != null && favorList.getFavorReserve().size() > 0) {
                            favorId = favorList.getFavorReserve().get(0).getSelfId();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error shows the item as not favourited.
                favoriteButton.setChecked(false);
            }
        });
    }

    private void addFavor() {
        // The button is disabled until the request answers, which stops repeated taps from sending
        // duplicate adds.
        favoriteButton.setEnabled(false);
        String userId = UserManager.getInstance().getUserId(context);
        // Favourite type 0 is used in plain mode and 3 in mall mode; the item id must be numeric,
        // or parseInt throws.
        FavorPost favor = new FavorPost(Integer.parseInt(reserveItem.getId()), 0, "");
        if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {//bbc
            favor = new FavorPost(Integer.parseInt(reserveItem.getId()), 3, "");
        }
        ReserveApi2.getInstance().addFavor(userId, favor, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse response) {
                favorId = String.valueOf(response.getId());
                favoriteButton.setEnabled(true);
                // On success the button is marked as checked by the animation rather than
                // directly.
                playFavorAnimation();
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_add_favor_fail));
                favoriteButton.setEnabled(true);
                // On failure the button is reset to unchecked and enabled again.
                favoriteButton.setChecked(false);
            }
        });
    }

    private void removeFavor() {
        // Disabled while the delete runs; on failure the button stays checked and is re-enabled.
        favoriteButton.setEnabled(false);
        String userId = UserManager.getInstance().getUserId(context);

        ReserveApi2.getInstance().deleteFavor(userId, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                favoriteButton.setChecked(false);
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_del_favor_fail));
                favoriteButton.setEnabled(true);
            }
        });
    }

    /**
     * Confirming opens the login screen and sets loginPending so that onResume reloads the page;
     * cancel does nothing.
     */
    private void showSignInDialog(int messageId) {
        new AlertDialog.Builder(this)
                .setMessage(getString(messageId))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginNavigator.goToLogin(context);
                        ToastUtils2.log("hasCheckLogin = true");
                        loginPending = true;
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * The button spins once for 300ms, then grows from 0.2 to full size on both axes with an
     * overshoot; it is marked checked as the growth starts, so the new icon appears as it grows.
     */
    private void playFavorAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotation = ObjectAnimator.ofFloat(favoriteButton, "rotation", 0f, 360f);
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteButton, "scaleX", 0.2f, 1f);
        scaleX.setDuration(300);
        scaleX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteButton, "scaleY", 0.2f, 1f);
        scaleY.setDuration(300);
        scaleY.setInterpolator(new OvershootInterpolator());
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteButton.setChecked(true);
            }
        });

        animatorSet.play(rotation);
        animatorSet.play(scaleX).with(scaleY).after(rotation);
        animatorSet.start();
    }
}
