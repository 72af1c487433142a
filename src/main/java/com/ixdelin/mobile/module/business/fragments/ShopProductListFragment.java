/*
 * Shows the products of one category in a vertical list, in one of two modes chosen by the
 * hasSecondary argument. With subcategories, loadSecondaryCategories fetches them all at once and
 * flattens their products into one list. It records where each subcategory starts in tabPositions,
 * and the tabs, the scroll listener and the popup all convert between subcategory index and list
 * position through that record. Without subcategories, loadProducts pages through the category
 * twenty items at a time and fetches the next page when scrolling stops at the end of the list.
 * Both loaders change the shared products list in place and then notify the adapter.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter2;
import com.ixdelin.mobile.module.business.adapters.SecondaryCategoryAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.decoration.SectionDecoration;
import com.ixdelin.mobile.module.common.widget.decoration.SectionDecorationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过ShopProductTypeFragment根据type加载Product
 */

public class ShopProductListFragment extends Fragment {

    private String shopId;
    private int categoryId;
    private boolean shopClosed;
    private ProductAdapter2 productAdapter;
    private RecyclerView productRecyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Passed by reference to ProductAdapter2 and SecondaryCategoryAdapter and only ever cleared or
     * appended to, so both adapters always see the current items.
     */
    private List<Product> products = new ArrayList<>();
    private SecondaryCategoryAdapter secondaryAdapter;
    private SectionDecoration sectionDecoration;
    /**
     * Holds only subcategories that have at least one product, in the same order as the tabs and
     * as their products in the flat list.
     */
    private List<SecondCategory> secondCategories = new ArrayList<>();
    /**
     * List position of each subcategory's first product, indexed like the tabs; subcategories of
     * 3, 2 and 4 products give 0, 3 and 5.
     */
    private List<Integer> tabPositions = new ArrayList<>();

    private View rootView;
    private Context context;
    private View progressBar;
    private TabLayout tabLayout;
    private View emptyView;
    private boolean hasSecondary;
    private View lineView;
    private View secondaryLayout;

    private View arrowLayout;
    private ImageView arrowImage;

    /**
     * Stops loadProducts from starting a second request while one is in flight; updateLoadingState
     * clears it on both success and error.
     */
    private boolean isLoading = false;
    /**
     * When true, a successful page is appended to products instead of replacing them.
     */
    private boolean loadingMore;
    /**
     * Server-side total, compared with products.size() to decide whether another page exists.
     */
    private int totalCount;
    /**
     * Used as the offset of the next page request and only advanced when a page actually adds
     * items.
     */
    private int loadedCount;
    /**
     * Last first-visible position seen, so scroll callbacks that stay on the same item return
     * early; -1 forces the first callback through.
     */
    private int firstVisiblePosition = -1;
    /**
     * Subcategory currently marked in the tabs and highlighted in the popup; -1 until the first
     * scroll callback.
     */
    private int selectedCategoryIndex = -1;
    /**
     * Sort specification passed unchanged to every product page request.
     */
    private String sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";

    /**
     * The arguments go into a Bundle that onCreate reads back, so they survive the system
     * recreating the fragment.
     */
    public static ShopProductListFragment newInstance(String shopID, int categoryID, boolean hasSecondary, boolean shopClosed) {
        ShopProductListFragment shopProductListFragment = new ShopProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shopID", shopID);
        bundle.putInt("categoryID", categoryID);
        bundle.putBoolean("shopClosed",shopClosed);
        bundle.putBoolean("hasSecondary",hasSecondary);
        shopProductListFragment.setArguments(bundle);
        return shopProductListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shopID");
            categoryId = getArguments().getInt("categoryID");
            shopClosed = getArguments().getBoolean("shopClosed");
            hasSecondary = getArguments().getBoolean("hasSecondary");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every view creation; onDestroy nulls it, and the posted tab-width check
        // uses that null to skip its work.
        context = getActivity();
        // The inflated view is cached on the instance, so initViews and the first load run once
        // even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_simple_product_detail, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        productRecyclerView = ((RecyclerView) rootView.findViewById(R.id.recycler_view));
        emptyView = (rootView.findViewById(R.id.empty));
        progressBar = rootView.findViewById(R.id.progress_bar);
        lineView = rootView.findViewById(R.id.line);
        secondaryLayout = rootView.findViewById(R.id.rl_secondary);
        // Stays hidden until loadSecondaryCategories has produced at least one product.
        secondaryLayout.setVisibility(View.GONE);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        int normalTextColor = context.getResources().getColor(R.color.r_color_major);
        int selectedTextColor = getResources().getColor(R.color.text_color_high_light);
        tabLayout.setTabTextColors(normalTextColor, selectedTextColor);
        tabLayout.setSelectedTabIndicatorColor(0xffffffff);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tabs are added in the same loop that fills tabPositions, so a tab's position is
                // also its index in that list.
                int productPostion = tabPositions.get(position);
                productRecyclerView.smoothScrollToPosition(productPostion);
                ((LinearLayoutManager) productRecyclerView.getLayoutManager()).scrollToPositionWithOffset(productPostion, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected scrolls back to the start of its
                // subcategory.
                onTabSelected(tab);
            }
        });

        arrowLayout = rootView.findViewById(R.id.ll_arrow);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built before the branch because the section decoration needs it.
        productAdapter = new ProductAdapter2(products, shopClosed);
        if (hasSecondary){
            secondaryAdapter = new SecondaryCategoryAdapter(getActivity(), products, secondCategories);
            // The decoration draws subcategory headers from secondaryAdapter over the product
            // list.
            sectionDecoration = new SectionDecorationBuilder().setAdapter(productAdapter).
                setRecyclerView(productRecyclerView).setHeaderAdapter(secondaryAdapter).build();
            productRecyclerView.addItemDecoration(sectionDecoration);
            productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int curVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if(firstVisiblePosition == curVisiblePosition){
                        return;
                    }
                    firstVisiblePosition = curVisiblePosition;
                    int categoryIndex = findCategoryIndex(firstVisiblePosition);
                    if (selectedCategoryIndex == categoryIndex){
                        return;
                    }
                    selectedCategoryIndex = categoryIndex;
                    // setScrollPosition only moves the indicator and does not select the tab, so
                    // onTabSelected does not fire and scroll the list back.
                    tabLayout.setScrollPosition(selectedCategoryIndex,0,true);
                }
            });
            loadSecondaryCategories();
        } else {
            secondaryLayout.setVisibility(View.GONE);
            productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        // Requests the next page only when the last item is visible and fewer than
                        // totalCount are held; with 20 of 45 loaded and last visible index 19, 19
                        // + 1 >= 20 triggers it.
                        if (lastPosition + 1 >= productRecyclerView.getLayoutManager().getItemCount()
                            && products.size() < totalCount) {
                            loadingMore = true;
                            loadProducts();
                        }
                    }
                }
            });
            // Loads only on the first build, since products is kept across view recreation.
            if (products.isEmpty()){
                loadProducts();
            }
        }
        // The adapter is attached last, after the decoration and scroll listeners are in place.
        productRecyclerView.setAdapter(productAdapter);
    }

    /**
     * Walks the running total of product counts until it reaches position; for counts 3, 2 and 4,
     * position 4 passes 3 and then fits within 5, giving index 1. Returns 0 for positions past the
     * last subcategory.
     */
    private int findCategoryIndex(int position){
        int categoryIndex = 0;
        int preSize = 0;
        for (int i=0;i<secondCategories.size();i++){
            SecondCategory categorys = secondCategories.get(i);
            preSize += categorys.getProducts().size();
            if (position + 1 <= preSize){
                categoryIndex = i;
                break;
            }
        }
        return categoryIndex;
    }

    /**
     * Fetches a page of 20 items starting at offset loadedCount.
     */
    private void loadProducts(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        JSONObject queryObject = new JSONObject();
        try {
            queryObject.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().getProductListByCategory(categoryId, "", loadedCount, 20, sortOrder, false,
            new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                @Override
                public void onSuccess(MaxResponse<Product> productMaxResponse) {
                    // A load that is not a load-more replaces the list rather than adding to it.
                    if (!loadingMore) {
                        products.clear();
                    }
                    if (productMaxResponse != null) {
                        // totalCount is taken even from an empty page, while loadedCount moves
                        // only when items arrive.
                        totalCount = productMaxResponse.getCount();
                        if (productMaxResponse.getResults() != null && !productMaxResponse.getResults().isEmpty()) {
                            products.addAll(productMaxResponse.getResults());
                            loadedCount = products.size();
                        }
                    }
                    productAdapter.notifyDataSetChanged();
                    updateLoadingState();
                }

                @Override
                public void onError(Throwable e) {
                    updateLoadingState();
                }
            });
    }

    /**
     * Shared by the success and error paths of both loaders; it re-enables loadProducts and shows
     * the empty view whenever products is empty.
     */
    private void updateLoadingState() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        if (products.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadSecondaryCategories(){
        progressBar.setVisibility(View.VISIBLE);
        // Asks for up to 1000 entries but reads only the secondary list of the first returned
        // type.
        BusinessApi.getInstance().getFirstAndSecondaryCategoryList2(shopId, categoryId, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0
                    && response.getResults().get(0) != null && response.getResults().get(0).getSecondary() != null){
                    List<SecondCategory> categories = response.getResults().get(0).getSecondary();
                    // Both lists are cleared before rebuilding, so the tab indexes, subcategory
                    // indexes and product positions describe the same data.
                    secondCategories.clear();
                    products.clear();
                    if (ListUtils.isNotEmpty(categories)) {
                        for (SecondCategory category : categories) {
                            // Subcategories without products are dropped, so every tab points at a
                            // real product and findCategoryIndex's running totals line up.
                            if (ListUtils.isNotEmpty(category.getProducts())) {
                                secondCategories.add(category);
                            }
                        }
                        if (ListUtils.isNotEmpty(secondCategories)) {
                            int productCount = 0;
                            int headIndex = 0;
                            for (SecondCategory category : secondCategories) {
                                // firstOfCategory marks only the first product of each category.
                                boolean firstOfCategory = true;
                                List<Product> allProducts = category.getProducts();
                                if (allProducts != null && allProducts.size() > 0) {
                                    for (Product product : allProducts) {
                                        if (firstOfCategory){
                                            tabPositions.add(productCount);
                                            firstOfCategory = false;
                                        }
                                        // Each product is tagged with the index of its
                                        // subcategory, which is also its tab index.
                                        product.setHeadIndex(headIndex);
                                        products.add(product);
                                        productCount ++;
                                    }
                                    headIndex ++;
                                    tabLayout.addTab(tabLayout.newTab().setText(category.getName()));
                                }
                            }
                            // Runs after layout so that the widths are measured; the arrow is
                            // hidden when the tab strip is narrower than the screen width minus
                            // 80dp minus the arrow area.
                            tabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    // Skips the check once onDestroy has nulled context.
                                    if (context != null) {
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                        int maxWidth = metrics.widthPixels - DensityUtils.dpToPx(getContext(), 80) - arrowLayout.getWidth();
                                        if (tabLayout.getWidth() < maxWidth) {
                                            arrowLayout.setVisibility(View.GONE);
                                        } else {
                                            arrowLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    // The tab bar appears only when at least one product was flattened into the
                    // list.
                    if (products.size() > 0){
                        secondaryLayout.setVisibility(View.VISIBLE);
                    }
                }
                updateLoadingState();
            }

            @Override
            public void onError(Throwable e) {
                updateLoadingState();
            }
        });
    }

    @Override
    public void onDestroy() {

        // Nulling context here is what the posted tab-width check tests to tell that the fragment
        // is gone.
        context = null;

        super.onDestroy();
    }

    private void showCategoryPopup(){
        // Builds a full-screen popup with one tag per subcategory, marks the current one, and
        // jumps the list the same way the tabs do.
        View categoryPopupView = View.inflate(getActivity(), R.layout.mbusiness_view_shop_popup_category, null);
        final PopupWindow popupWindow = new PopupWindow(categoryPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The arrow is flipped while the popup is open and restored by the dismiss listener.
        arrowImage.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setRotation(0);
            }
        });
        AutoNextLineLayout autoNextLineLayout = (AutoNextLineLayout)categoryPopupView.findViewById(R.id.auto_next_layout);
        for (int i=0;i< secondCategories.size();i++){
            final  SecondCategory category = secondCategories.get(i);
            final TextView tagView = new TextView(getContext());
            tagView.setPadding(10,10,10,10);
            tagView.setText(category.getName());
            tagView.setTextSize(14);
            // The loop index is stored on the view and read back in the click handler to look up
            // tabPositions.
            tagView.setTag(i);
            // The highlight follows selectedCategoryIndex, which the scroll listener keeps in step
            // with the visible subcategory.
            if (selectedCategoryIndex == i) {
                tagView.setBackgroundResource(R.drawable.btn_normal_hight_light);
                tagView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            }else {
                tagView.setBackgroundResource(R.drawable.btn_order_normal);
                tagView.setTextColor(getResources().getColor(R.color.text_color_black));
            }
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int categoryIndex = (int) tagView.getTag();
                    int productPosition = tabPositions.get(categoryIndex);
                    productRecyclerView.smoothScrollToPosition(productPosition);
                    ((LinearLayoutManager) productRecyclerView.getLayoutManager()).scrollToPositionWithOffset(productPosition, 0);
                    popupWindow.dismiss();
                }
            });
            autoNextLineLayout.addView(tagView);
        }
        // Taps on the root or the empty area close the popup.
        categoryPopupView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        categoryPopupView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Below Android N the popup is shown with its MATCH_PARENT height; from N on, the height
        // is first set to the space below secondaryLayout's visible bottom edge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            popupWindow.showAsDropDown(secondaryLayout);
        } else {
            Rect rect = new Rect();
            secondaryLayout.getGlobalVisibleRect(rect);
            // For example, a 1920 px display with the bar ending at 400 px gives a height of 1520.
            int h = secondaryLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(secondaryLayout);
        }
    }
}
