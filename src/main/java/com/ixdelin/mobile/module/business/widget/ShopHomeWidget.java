/*
 * Fills in a shop home screen for a ShopActivity using views that show() adds to the activity's
 * content layout. The constructor only registers the cart listener. show() must run before any
 * view work, because initViews and initToolbar look up every view, and cartButton is assigned only
 * there. Shop fields fill the header in one pass. The activity strip is filled later by
 * loadActives, which stores vouchers and specialOffers for both the summary line and the bottom
 * sheet to read. setReviewCount, refreshCartBadge and refreshFavorState are public hooks that
 * update the tab title, badge and favor icon after setup.
 */
package com.ixdelin.mobile.module.business.widget;

import com.ixdelin.mobile.module.business.R;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.ActiveHelper;
import com.ixdelin.mobile.module.business.utils.ViewStyleUtil;
import com.ixdelin.mobile.module.business.fragments.ShopCommentFragment;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;
import com.ixdelin.mobile.module.business.fragments.ShopProductTypeFragment;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the simple shop home page: header, activity strip, cart badge and a product, review and
 * info pager. The constructor registers a cart listener so the badge follows cart changes until
 * the activity is destroyed.
 */
public class ShopHomeWidget {
    private ImageView headView;
    private ImageView backgroundView;
    private TextView nameView;
    private TextView tagView;
    private RatingBar scoreBar;
    private TextView scoreView;
    private TextView sellView;
    private TextView deliverView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView activeView;
    private TextView activeLabel;
    private TextView activeCountView;
    private View activeLayout;
    private Button cartButton;
    private ImageButton favorButton;

    private View simpleContainer;
    private VoucherAdapter activeAdapter;

    /**
     * Created once in initViews, then cleared and refilled on each successful load, so the adapter
     * and the summary always read the same list instance.
     */
    private ArrayList<Voucher> vouchers;
    /**
     * Replaced wholesale on each successful load and may be null; every reader checks both null
     * and empty.
     */
    private List<MallActive.MallSpecialOffer> specialOffers;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private BusinessShop shop;
    private ShopActivity activity;
    private ActiveHelper activeHelper;
    private String shopId, shareUrl;
    private String userId;

    /**
     * Kept in a field so the exact same instance can be passed to removeListener on destroy.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    public ShopHomeWidget(ShopActivity activity, BusinessShop shop) {
        this.activity = activity;
        this.shop = shop;
        this.shopId = shop.getObjectId();
        CartManager2.getInstance(activity).addListener(cartListener);
        // The cart manager outlives the screen, so the listener is taken off when the activity is
        // destroyed.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void removeCartListener() {
                CartManager2.getInstance(activity).removeListener(cartListener);
            }
        });
    }

    public void show() {
        // Index 0 puts the simple layout beneath any children contentLayout already has; it must
        // be attached before findView can find its views through the activity.
        activity.contentLayout.addView(activity.getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_type_simple, null), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        simpleContainer = findView(R.id.simple_container);
        simpleContainer.setVisibility(View.VISIBLE);
        initViews();
    }

    /**
     * The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
     * result is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * The toolbar is set up first because it assigns cartButton and favorButton, and
     * refreshCartBadge at the end of this method needs cartButton.
     */
    private void initViews() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        activeHelper = new ActiveHelper(activity);

        initToolbar();

        backgroundView = findView(R.id.simple_shop_bg);
        headView = findView(R.id.simple_shop_head);
        nameView = findView(R.id.simple_shop_name);
        tagView = findView(R.id.business_shop_tag);
        scoreBar = findView(R.id.simple_shop_score_bar);
        scoreView = findView(R.id.simple_shop_score);
        sellView = findView(R.id.simple_shop_sell);
        deliverView = findView(R.id.simple_shop_deliver);
        activeLayout = findView(R.id.simple_active_layout);
        activeLabel = findView(R.id.simple_active_label);
        activeView = findView(R.id.simple_active);
        activeCountView = findView(R.id.simple_active_count);
        tabLayout = findView(R.id.simple_tab_layout);
        viewPager = findView(R.id.simple_view_pager);

        sellView.setText(String.format(activity.getString(R.string.bbc_waimai_sell_count), shop.getMonthSalesVolume()));

        // Fragments and titles are added in the same order, and setReviewCount depends on the
        // review tab sitting at index 1. The product fragment is told whether getOpenUp() equals
        // 1.
        fragments.add(ShopProductTypeFragment.newInstance(shopId, shop.getOpenUp() == 1));
        fragments.add(ShopCommentFragment.newInstance(shopId));
        fragments.add(ShopSimpleInfoFragment.newInstance(shopId));
        tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_product));
        tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_review));
        tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_merchant));

        pagerAdapter = new FragmentListPagerAdapter(activity.getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds its tabs from the adapter's page titles, so the adapter must
        // be set first.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The logo is requested as an 86 by 86 thumbnail, with a placeholder shown until it loads.
        ImageLoader2.with(activity).load(ImageUrlUtils.getThumbnailUrl(activity, shop.getLogo(), 86, 86)).placeholder(R.drawable.def_item).cache(true).into(headView);
        nameView.setText(shop.getName());
        // Only the first tag is shown; a null or empty list hides the tag view and clears its
        // text.
        final ArrayList<String> tags = shop.getTags();
        if (tags != null && !tags.isEmpty()) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tags.get(0));
        } else {
            tagView.setVisibility(View.GONE);
            tagView.setText("");
        }

        scoreBar.setRating(shop.getScore());
        scoreView.setText(String.format(activity.getString(R.string.bbc_rate_format), shop.getScore()));

        // If the shop does not deliver, the whole delivery line is hidden; otherwise it always
        // shows the starting price.
        if(shop.isEnableDist()) {
            // The begin and delivery amounts are cast to long before formatting, so any fractional
            // part is dropped at this step.
            String price = String.format(activity.getString(R.string.bbc_cart_adapter_start_deliver_fee), PriceFormatter.formatPrice((long) shop.getBeginMoney()));
            // A zero delivery fee is left out. Otherwise it is appended after a spaced bar, giving
            // something like "start fee   |   delivery fee".
            if (shop.getDistMoney() != 0) {
                price = price.concat("   |   ").concat(String.format(activity.getString(R.string.bbc_cart_adapter_deliver_fee), PriceFormatter.formatPrice((long) shop.getDistMoney())));
            }
            CharSequence deliverFee = PriceFormatter.formatCurrency(activity, price);
            deliverView.setText(deliverFee);
        } else {
            deliverView.setVisibility(View.GONE);
        }

        // With no background URL the view keeps whatever the layout gives it. With one, the error
        // drawable covers a failed load.
        if (!TextUtils.isEmpty(shop.getBackground())) {
            ImageLoader2.with(activity).load(ImageUrlUtils.getThumbnailUrl(activity, shop.getBackground(), -1, 100)).error(R.drawable.bg_b2b2c_shop).cache(true).into(backgroundView);
        }
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        // Actives are fetched only while the voucher list is still empty, so a second initViews on
        // a filled list does not request them again.
        if (vouchers.isEmpty()) {
            loadActives();
        }

        // Sets the badge right away from the cart's current contents rather than waiting for the
        // first cart change.
        refreshCartBadge();
    }

    private void loadActives() {
        BusinessApi.getInstance().getShopActiveContent(shopId, new ResponseHandler.ResultCallback<ShopActiveContent>() {
                    @Override
                    public void onSuccess(ShopActiveContent shopActiveContent) {
                        MaxResponse<Voucher> result = shopActiveContent.getFindMsg();
                        specialOffers = shopActiveContent.getSpecialOfferEntities();
                        // Because && binds tighter than ||, the strip is hidden either when there
                        // are no vouchers and no special offers, or whenever the supplyChain flag
                        // is true.
                        if ((result == null || result.getCount() == 0) && (specialOffers == null || specialOffers.isEmpty())
                                || activity.getResources().getBoolean(R.bool.supplyChain)) {
                            activeLayout.setVisibility(View.GONE);
                        } else {
                            activeLayout.setVisibility(View.VISIBLE);
                            // Clearing before addAll replaces the previous results instead of
                            // piling them up.
                            vouchers.clear();
                            if (result != null) {
                                vouchers.addAll(result.getResults());
                            }
                            // Called only on the visible branch, so the click handler and summary
                            // text exist only when the strip is shown.
                            showActiveSummary();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request hides the strip; nothing is retried here.
                        activeLayout.setVisibility(View.GONE);
                    }
                }

        );
    }

    /**
     * Holds the number of activity groups counted by the latest showActiveSummary.
     */
    private int activeTotal;

    /**
     * Counts activity groups and fills the one-line summary. Example: two special offers, three
     * spend-and-save vouchers and no coupons give 2 + 1 + 0 = 3.
     */
    private void showActiveSummary() {
        activeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveDialog();
            }
        });
        ArrayList<Voucher> jianList = new ArrayList<>();//满减券
        ArrayList<Voucher> vouList = new ArrayList<>();//优惠券

        // Reset on each call, so repeated loads do not add to the previous total.
        activeTotal = 0;
        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                jianList.add(voucher);
            } else {
                vouList.add(voucher);
            }
        }

        // Each special offer counts as its own group, while all spend-and-save vouchers count as
        // one group and all coupons as another.
        if (specialOffers != null && !specialOffers.isEmpty()) {
            activeTotal += specialOffers.size();
        }

        if (!jianList.isEmpty()) {
            activeTotal++;
        }
        if (!vouList.isEmpty()) {
            activeTotal++;
        }
        activeCountView.setText(String.format(activity.getString(R.string.bbc_waimai_active_count), activeTotal));
        // The summary shows one kind only, in priority order: the first special offer's
        // promotions, then spend-and-save vouchers, then plain coupons.
        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotionList = specialOffers.get(0).getInfo();
            if (promotionList != null && !promotionList.isEmpty()) {
                // If the first offer has no promotions, none of the branches below runs, so the
                // label and text keep their layout defaults.
                Active active = activeHelper.calculateActive(promotionList, 0L);

                activeView.setText(active.getTitle());
                activeLabel.setText(active.getLabel());
                activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
            }
        } else if (!jianList.isEmpty()) {
            String manjian = "";
            for (Voucher jian : jianList) {
                // The entries are joined with no separator. replaceAll strips every ".00", so
                // "20.00" becomes "20" while "20.50" is kept.
                manjian += String.format(activity.getString(R.string.bbc_shop_list_voucher_jian), PriceFormatter.formatPrice(jian.getManJianMoney()), PriceFormatter.formatPrice(jian.getFaceValue())).replaceAll("\\.00", "");
            }
            // Removes the last character of the joined text. The branch guarantees the list is
            // non-empty.
            activeView.setText(manjian.substring(0, manjian.length() - 1));
            activeLabel.setText(R.string.bbc_shop_list_text_voucher);
            activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else if (!vouList.isEmpty()) {
            String voucher = "";
            for (Voucher vo : vouList) {
                voucher += String.format(activity.getString(R.string.bbc_shop_list_voucher), PriceFormatter.formatPrice(vo.getFaceValue())).replaceAll("\\.00", "");
            }
            activeView.setText(voucher.substring(0, voucher.length() - 1));
            activeLabel.setText(R.string.bbc_shop_list_text_voucher);
            activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }
    }

    /**
     * Builds a new bottom sheet on each click, repeating the summary's grouping but showing every
     * group rather than only the top one.
     */
    private void showActiveDialog() {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_waimai_active, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        LinearLayout activeContainer = (LinearLayout) contentView.findViewById(R.id.active_container);

        ArrayList<Voucher> jianList = new ArrayList<>();//满减券
        ArrayList<Voucher> vouList = new ArrayList<>();//优惠券

        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                jianList.add(voucher);
            } else {
                vouList.add(voucher);
            }
        }

        // The container comes from a freshly inflated layout, so this only clears children the
        // layout file itself defines.
        activeContainer.removeAllViews();

        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotionList = specialOffers.get(0).getInfo();
            if (promotionList != null && !promotionList.isEmpty()) {
                View promotionView = createPromotionItem(promotionList);
                activeContainer.addView(promotionView);
            }
        }

        // Rows are added in a fixed order: special offer first, then spend-and-save, then coupons,
        // matching the summary's priority.
        if (!jianList.isEmpty()) {
            View jianView = createVoucherItem(jianList, true);
            activeContainer.addView(jianView);
        }
        if (!vouList.isEmpty()) {
            View vouView = createVoucherItem(vouList, false);
            activeContainer.addView(vouView);
        }

        // The horizontal list shows every voucher, both kinds together, through a new adapter for
        // each dialog.
        activeAdapter = new VoucherAdapter(vouchers);
        recyclerView.setAdapter(activeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Puts a 10dp gap on one side of each item.
        recyclerView.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(activity, 10), 0, 0, 0));
        sheetDialog.setContentView(contentView);
        sheetDialog.show();
    }

    /**
     * Inflates one dialog row. The manJian flag picks the spend-and-save wording and style;
     * otherwise the plain coupon wording and style are used. The text is joined and trimmed the
     * same way as in the summary.
     */
    private View createVoucherItem(ArrayList<Voucher> list, boolean manJian) {
        View voucherView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) voucherView.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) voucherView.findViewById(R.id.active_voucher_content);
        if (manJian) {
            String manjian = "";
            for (Voucher jian : list) {
                manjian += String.format(activity.getString(R.string.bbc_shop_list_voucher_jian), PriceFormatter.formatPrice(jian.getManJianMoney()), PriceFormatter.formatPrice(jian.getFaceValue())).replaceAll("\\.00", "");
            }
            contentView.setText(manjian.substring(0, manjian.length() - 1));
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else {
            String voucher = "";
            for (Voucher vo : list) {
                voucher += String.format(activity.getString(R.string.bbc_shop_list_voucher), PriceFormatter.formatPrice(vo.getFaceValue())).replaceAll("\\.00", "");
            }
            contentView.setText(voucher.substring(0, voucher.length() - 1));
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }

        return voucherView;
    }

    /**
     * Uses the same ActiveHelper result as the summary, so the dialog's offer row matches the
     * strip's title and label.
     */
    private View createPromotionItem(List<Promotion> list) {
        View voucherView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) voucherView.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) voucherView.findViewById(R.id.active_voucher_content);
        Active active = activeHelper.calculateActive(list, 0L);
        contentView.setText(active.getTitle());
        labelView.setText(active.getLabel());
        labelView.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
        return voucherView;
    }

    /**
     * Does nothing before initViews or when there are two tabs or fewer. With three tabs it
     * appends the count once. Example: review title plus 12 becomes title(12).
     */
    public void setReviewCount(int reviewCount) {
        if (tabTitles == null || pagerAdapter == null || tabTitles.size() <= 2) {
            return;
        }
        String reviewTitle = tabTitles.get(1);
        // The "(" check stops a second call from adding another suffix. A count of zero leaves the
        // title unchanged.
        if (!reviewTitle.contains("(") && reviewCount > 0) {
            reviewTitle += "(" + reviewCount + ")";
            tabTitles.remove(1);
            tabTitles.add(1, reviewTitle);
            // notifyDataSetChanged makes the tab layout reread its titles from the adapter.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新购物车数字显示
     */
    public void refreshCartBadge() {
        // Sums item quantities, not product entries. Example: counts 40, 50 and 20 total 110,
        // which is shown as "99+".
        final List<ProductData> cartList = CartManager2.getInstance(activity).getProducts();
        int count = 0;
        if (cartList != null) {
            for (ProductData data : cartList) {
                count += data.getCount();
            }
        }
        // An empty or null cart hides the badge.
        if (count == 0) {
            cartButton.setVisibility(View.GONE);
        } else {
            cartButton.setVisibility(View.VISIBLE);
            // The bounce plays on every refresh with a non-zero total, including when the number
            // has not changed.
            cartButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bounce));
            if (count > 99) {
                cartButton.setText("99+");
            } else {
                cartButton.setText(String.valueOf(count));
            }
        }
    }

    private void initToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = findView(R.id.simple_collapsing_toolbar);
        Toolbar toolbar = findView(R.id.simple_toolbar);

        // Starts in the translucent style to suit the expanded header; the offset listener below
        // switches it as the bar collapses and expands.
        final TextView searchEdit = toolbar.findViewById(R.id.search_edit);
        ViewStyleUtil.setTextColorAndBackground(searchEdit, R.color.white_50, R.drawable.bg_search_edit_alpha);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                activity.startActivity(intent);
            }
        });

        // Sets the color shown behind the status bar when the toolbar collapses.
        collapsingToolbarLayout.setStatusBarScrimColor(activity.getResources().getColor(R.color.color_primary));

        AppBarLayout appBarLayout = findView(R.id.simple_appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The flags make each style switch run once per transition, not on every scroll pixel.
            boolean expandedStyle = true;
            int scrollRange = -1;
            boolean collapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and cached; a later layout change
                // to the header height is not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the range. Example: with a range of
                // 300, an offset of -300 gives 0, which counts as collapsed.
                if (scrollRange + verticalOffset <= 0) {
                    if (!collapsed) {
                        ViewStyleUtil.setTextColorAndBackground(searchEdit, R.color.normal_hint_color, R.drawable.bg_search_edit);
                        expandedStyle = true;
                    }
                    collapsed = true;
                } else {
                    collapsed = false;
                    if (expandedStyle) {
                        ViewStyleUtil.setTextColorAndBackground(searchEdit, R.color.white_50, R.drawable.bg_search_edit_alpha);
                        expandedStyle = false;
                    }
                }
            }
        });

        // Built once at setup, so the uid reflects the user logged in at that moment, not at share
        // time.
        shareUrl = HostUtil.getShareHost(activity) + "/mall/" + shopId;
        userId = UserManager.getInstance().getUserId(activity);
        if (!TextUtils.isEmpty(userId)) {
            shareUrl += "?uid=" + userId;
        }

        // Returns early if there is no shop. The mini program path is chosen per click, and the
        // resource flag switches to the parameter-based form.
        toolbar.findViewById(R.id.simple_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop == null) {
                    return;
                }
                String path = HostUtil.getMiniProgramPath(activity, "/pages/b2b2c/mall/detail/index", "mallshop/" + shopId);
                if (activity.getResources().getBoolean(R.bool.mini_program_share_is_new)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dianPuId", shopId);
                    String introducerId = UserManager.getInstance().getUserId(activity);
                    // The introducer is added only when a user id exists; otherwise only the shop
                    // id is passed.
                    if (!TextUtils.isEmpty(introducerId)) {
                        params.put("introducerId", introducerId);
                    }
                    path = HostUtil.getMiniProgramPathWithParams(activity, "dianpu_bbc_detail_index", params);
                }
                HostUtil.share(activity, new ShareContent.Builder()
                        .title(shop.getName())
                        .desc(shop.getDesc())
                        .picUrl(TextUtils.isEmpty(shop.getLogo()) ? null : shop.getLogo())
                        .shareUrl(shareUrl)
                        .circleShare(true)
                        .circleShareType(5)
                        .circleShareId(shop.getObjectId())
                        .miniProgramPath(path)
                        .copyToShare(true)
                        .build());
            }
        });

        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CartActivity.class));
            }
        });
        // The cart entry is hidden by a resource flag, but its click handler is still attached.
        if (activity.getResources().getBoolean(R.bool.hideHomeCart)) {
            toolbar.findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }
        // The badge button lives outside the toolbar, so it is looked up through the activity.
        cartButton = findView(R.id.cart_num);

        favorButton = activity.findViewById(R.id.simple_favor);
        // The activity takes over the favor button; this class only changes its icon.
        activity.bindFavorButton(favorButton);
        refreshFavorState();
        // Setting the support action bar must come before getSupportActionBar can enable the up
        // arrow; the navigation click closes the activity.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Reads the activity's favored flag on each call. The icon changes only when this is called,
     * so callers must run it after that flag changes.
     */
    public void refreshFavorState() {
        if (activity.favored) {
            favorButton.setImageResource(R.drawable.ic_shop_home_collection);
        } else {
            favorButton.setImageResource(R.drawable.ic_shop_home_uncollection);
        }
    }
}
