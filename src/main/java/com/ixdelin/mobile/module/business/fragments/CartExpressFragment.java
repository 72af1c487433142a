/*
 * Shows the shopping cart in express mode. Rows come from CartManager2's stored products, minus
 * post type 2, and CartAdapter shows them next to a paged "shop_cart" product area that
 * BusinessApi loads whenever the list reaches its bottom. The toolbar toggle switches between a
 * pay bar and an edit bar, and both select-all checkboxes share onCheckedChanged. Selection
 * changes end in updatePriceSummary or updateActionButtons, so totals and button states stay in
 * step. Pay checks sign-in, stock, purchase limits and wholesale minimums, then opens
 * OrderConfirmActivity or, for a mix of normal and integral products, offers separate checkouts.
 * Delete and favorite remove rows from CartManager2 and the local list, then call
 * updateEmptyState.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.adapters.CartAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.TextStyles;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cart Fragment for express mode.
 */

public class CartExpressFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the supplyChain bool resource on first inflation. When true, rows get no bottom
     * spacing and the discount is left out of the total label.
     */
    private boolean supplyChain = false;
    private LinearLayoutManager layoutManager;
    private ImageButton backTopButton;
    private TextView pageText;
    /**
     * Set to the screen height in setupBackTop. The back-to-top button appears once the list has
     * scrolled further than this.
     */
    private int scrollThreshold;
    private Activity activity;
    private View rootView;
    private View emptyView;
    private CartAdapter cartAdapter;
    private RecyclerView recyclerView;
    /**
     * Cart rows handed to the adapter. The list is built once in setupViews and afterwards only
     * edited in place: rows are removed, or setProducts clears and refills it.
     */
    private ArrayList<ProductData> productList;
    private TextView totalPriceText;
    private View payLayout, editLayout;
    private CheckBox payCheckBox, editCheckBox;
    private TextView totalPayLabel;
    /**
     * True while a request started by the scroll listener is pending. loadProducts reads it to
     * decide between appending a page and replacing the area's products.
     */
    private boolean loadingMore;
    /**
     * Set once a page returns fewer than 10 products or none at all. After that, reaching the
     * bottom shows the footer text instead of loading.
     */
    private boolean reachedEnd = false;
    /**
     * Makes sure the end-of-list footer text is set only once.
     */
    private boolean footerShown;
    private boolean editMode;
    private TextView editToggleText;
    private Drawable selectedDrawable;
    /**
     * True when the product area holds at least one product. When the cart is empty, this hides
     * the empty view, because the area still fills the list.
     */
    private boolean hasLoadedData = false;
    private Button payButton;
    private Button favoriteButton;
    private Button deleteButton;
    /**
     * After each non-empty page, this holds the number of product-area products loaded so far. It
     * is passed as the position argument of the next getProductArea call, so 10 products loaded
     * means the next call sends 10.
     */
    private int currentPage;
    /**
     * Checked total minus the adapter's discount, as of the last updatePriceSummary.
     */
    private long payablePrice;
    private ProductArea productArea;
    /**
     * This and the four fields below are filled by splitCheckedProducts and read by the
     * separate-pay dialog. They are only current right after a split check.
     */
    private int normalCheckedCount;
    private long normalCheckedPrice;
    private int integralCheckedCount;
    private long integralCheckedPrice;
    private long integralCheckedAmount;
    private ArrayList<ProductData> normalCheckedProducts;
    private ArrayList<ProductData> integralCheckedProducts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is refreshed on every call, but the view tree below is built only once.
        activity = getActivity();
        // rootView is kept for the fragment's lifetime. A later onCreateView returns the same
        // inflated tree without rerunning setupViews, so the adapter, listeners and selection
        // survive.
        if (rootView == null) {
            supplyChain = activity.getResources().getBoolean(R.bool.supplyChain);
            ToastUtils2.logDebug("CartExpressFragment onCreateView");

            rootView = inflater.inflate(R.layout.mbusiness_fragment_cart_express, container, false);
            setupViews(rootView);
        }
        return rootView;
    }

    /**
     * Wires every view and listener and starts the first product-area load. The order matters:
     * productList must exist before setupTitleAndEditToggle reads it, and editToggleText must
     * exist before the adapter sync code below uses it.
     */
    private void setupViews(View parentView){
        // Built only on the first call. Later calls keep the existing rows, including any that
        // were edited.
        if (productList == null){
            ArrayList<ProductData> productsInCart = (ArrayList) CartManager2.getInstance(activity).getProducts();
            productList = new ArrayList<>();
            // skip products of post type 2
            for (ProductData product : productsInCart) {
                // Post type 2 products never appear here. validateCheckedProducts and
                // splitCheckedProducts skip them in the stored cart too.
                if (product.getPostType() != 2) {
                    productList.add(product);
                }
            }
        }

        selectedDrawable = activity.getResources().getDrawable(R.drawable.ic_pay_selected);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource.
        selectedDrawable.mutate();
        selectedDrawable.setColorFilter(activity.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);

        // Looks up the title and the edit toggle in the host activity's layout, not in rootView,
        // so the activity must contain those views.
        setupTitleAndEditToggle();

        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);

        payLayout = parentView.findViewById(R.id.pay_layout);
        editLayout = parentView.findViewById(R.id.edit_layout);
        editLayout.setVisibility(View.GONE);
        payCheckBox = (CheckBox) parentView.findViewById(R.id.pay_checkbox);
        payCheckBox.setOnCheckedChangeListener(this);
        editCheckBox = (CheckBox) parentView.findViewById(R.id.edit_checkbox);
        editCheckBox.setOnCheckedChangeListener(this);
        totalPriceText = (TextView) parentView.findViewById(R.id.total_pay);
        totalPayLabel = (TextView) parentView.findViewById(R.id.total_pay_label);
        payButton = (Button) parentView.findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        favoriteButton = (Button) parentView.findViewById(R.id.fav_button);
        favoriteButton.setOnClickListener(this);
        favoriteButton.setVisibility(View.GONE);
        deleteButton = (Button) parentView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        emptyView = parentView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        TextStyles.apply((TextView) parentView.findViewById(R.id.empty_text));

        // Created once. Its callback runs when rows change inside the adapter, for example when a
        // row is checked or its quantity changes.
        if (cartAdapter == null){
            cartAdapter = new CartAdapter(activity, productList, new CartAdapter.OnCartChangedListener() {
                @Override
                public void onCartChanged() {
                    // Any change re-shows the toggle, which setupTitleAndEditToggle or
                    // updateEmptyState hid for an empty cart.
                    editToggleText.setVisibility(View.VISIBLE);
                    if (editMode) {
                        if (productList.size() > 0) {
                            payLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.VISIBLE);
                        }else{
                            payLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);
                        }
                        // The listener is detached while syncing: setCheckBoxState calls
                        // setChecked, and onCheckedChanged would otherwise re-check or uncheck
                        // every row. With 3 rows and 2 checked, 2 != 3, so the box shows
                        // unchecked. With no rows, 0 == 0 shows it checked, but the bar is hidden
                        // then.
                        editCheckBox.setOnCheckedChangeListener(null);
                        if (countCheckedProducts() == productList.size()) {
                            setCheckBoxState(editCheckBox, true);
                        } else {
                            setCheckBoxState(editCheckBox, false);
                        }
                        editCheckBox.setOnCheckedChangeListener(CartExpressFragment.this);

                        // Edit mode only needs the favorite and delete buttons updated. Pay mode
                        // below recomputes prices instead.
                        updateActionButtons();
                    } else {
                        if (productList.size() > 0) {
                            payLayout.setVisibility(View.VISIBLE);
                            editLayout.setVisibility(View.GONE);
                        }else{
                            payLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);
                        }
                        payCheckBox.setOnCheckedChangeListener(null);
                        if (countCheckedProducts() == productList.size()) {
                            setCheckBoxState(payCheckBox, true);
                        } else {
                            setCheckBoxState(payCheckBox, false);
                        }
                        payCheckBox.setOnCheckedChangeListener(CartExpressFragment.this);

                        updatePriceSummary();
                    }
                }
            });
        }
        // Same bar and select-all sync as the adapter callback, applied once at setup for the
        // current editMode.
        if (cartAdapter != null && editMode) {
            editToggleText.setText(R.string.activity_cart_toolbar_edit_done);
            if (productList.size()>0) {
                editLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
            }else{
                payLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
            }
            editCheckBox.setOnCheckedChangeListener(null);
            if (countCheckedProducts() == productList.size()) {
                setCheckBoxState(editCheckBox, true);
            } else {
                setCheckBoxState(editCheckBox, false);
            }
            editCheckBox.setOnCheckedChangeListener(this);
        } else {
            editToggleText.setText(R.string.activity_cart_toolbar_edit);
            if (productList.size()>0) {
                editLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
            }else{
                payLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
            }
            payCheckBox.setOnCheckedChangeListener(null);
            if (countCheckedProducts() == productList.size()) {
                setCheckBoxState(payCheckBox, true);
            } else {
                setCheckBoxState(payCheckBox, false);
            }
            payCheckBox.setOnCheckedChangeListener(this);
        }
        // Keeps the adapter from being set a second time if the RecyclerView already has one.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(cartAdapter);
        }

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        cartAdapter.setOnDeleteListener(new CartAdapter.OnDeleteListener() {
            @Override
            public void onDelete(ProductData product) {
                confirmDeleteProduct(product);
            }
        });

        // Adds 8 units, converted by PriceFormatter.toPx, below each row unless supplyChain is
        // set.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (supplyChain) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = PriceFormatter.toPx(activity, 8);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows back-to-top only after scrolling more than one screen height. For example,
                // on a 1920px screen an offset of 2000 shows it and 1900 hides it.
                if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list cannot move further down, meaning
                // the bottom has been reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loadingMore && !reachedEnd) {
                        // loadingMore is set before the call, so the response is appended and a
                        // second bottom event cannot start an overlapping request.
                        loadingMore = true;
                        loadProducts();
                    } else if (!footerShown && reachedEnd) {
                        footerShown = true;
                        View footerView = parentView.findViewById(R.id.load_more_footer);
                        if (footerView != null) {
                            TextView footerText = (TextView) footerView;
                            footerText.setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });

        setupBackTop(parentView);

        // First load: loadingMore is false and productArea is null, so the first non-empty page
        // becomes productArea itself.
        loadProducts();
    }

    private void setupBackTop(View parentView) {
        // setupBackTop must run before any scroll event reaches onScrolled, which uses
        // backTopButton and scrollThreshold.
        scrollThreshold = PriceFormatter.getScreenHeight(activity);
        pageText = (TextView) parentView.findViewById(R.id.page);
        backTopButton = (ImageButton) parentView.findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row, without a smooth scroll.
                layoutManager.scrollToPosition(0);
            }
        });
    }

    /**
     * Requests 10 product-area items from position currentPage. Trace: the first call returns 10,
     * which are stored and make currentPage 10. Scrolling to the bottom sets loadingMore and asks
     * from 10. A reply of 4 is appended, making currentPage 14, and reachedEnd is set because 4 <
     * 10.
     */
    private void loadProducts() {
        BusinessApi.getInstance().getProductArea("shop_cart", currentPage, 10, new ResponseHandler.ResultCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea resultData) {
                if (resultData != null && resultData.getProducts() != null && !resultData.getProducts().isEmpty()) {
                    // The first response object becomes productArea and is handed to the adapter.
                    // Later pages are merged into its product list.
                    if (productArea == null){
                        productArea = resultData;
                        cartAdapter.setProductArea(productArea);
                        loadingMore = false;
                    }else{
                        // Appends during paging. Otherwise the new page replaces the stored
                        // products.
                        if (loadingMore) {
                            productArea.getProducts().addAll(resultData.getProducts());
                        }else{
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(resultData.getProducts());
                        }
                        loadingMore = false;
                    }
                    cartAdapter.refresh();
                    emptyView.setVisibility(View.GONE);

                    // A short page means there is nothing more to fetch.
                    if (resultData.getProducts().size() < 10) {
                        reachedEnd = true;
                    }
                    // Uses the total held, not the page size, so the next request continues after
                    // the last loaded product.
                    currentPage = productArea.getProducts().size();
                    hasLoadedData = true;

                }else{//no more result
                    // Empty or null reply: paging stops, and hasLoadedData reflects whatever the
                    // area already holds.
                    hasLoadedData = productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty();
                    reachedEnd = true;

                    // The empty view appears only when both the cart rows and the product area are
                    // empty.
                    if (productList.isEmpty()){
                        if (productArea == null || productArea.getProducts() == null || productArea.getProducts().isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // loadingMore is cleared but reachedEnd is left alone, so the next bottom event
                // retries the request.
                hasLoadedData = productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty();
                loadingMore = false;
                if (productList.isEmpty()){
                    if (productArea == null || productArea.getProducts() == null || productArea.getProducts().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sets the toolbar title and wires the edit toggle. Each tap flips editMode, swaps the pay and
     * edit bars and syncs the matching select-all box with its listener detached.
     */
    private void setupTitleAndEditToggle() {
        ((TextView)activity.findViewById(R.id.title)).setText(R.string.activity_main_tab_bcart);
        editToggleText = (TextView) activity.findViewById(R.id.edit_express);
        editToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    editToggleText.setText(R.string.activity_cart_toolbar_edit);
                    editMode = false;
                    if (productList.size() > 0) {
                        editLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                    }else{
                        payLayout.setVisibility(View.GONE);
                        editLayout.setVisibility(View.GONE);
                    }
                    payCheckBox.setOnCheckedChangeListener(null);
                    if (countCheckedProducts() == productList.size()) {
                        setCheckBoxState(payCheckBox, true);
                    } else {
                        setCheckBoxState(payCheckBox, false);
                    }
                    payCheckBox.setOnCheckedChangeListener(CartExpressFragment.this);

                    // Leaving edit mode recomputes prices, since deletions or selection changes
                    // may have happened while editing.
                    updatePriceSummary();
                } else {
                    // Entering edit mode does not call updateActionButtons. The favorite and
                    // delete buttons keep the state set by the last updatePriceSummary or
                    // updateActionButtons.
                    editToggleText.setText(R.string.activity_cart_toolbar_edit_done);
                    editMode = true;
                    if (productList.size() > 0) {
                        editLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.GONE);
                    }else{
                        payLayout.setVisibility(View.GONE);
                        editLayout.setVisibility(View.GONE);
                    }
                    editCheckBox.setOnCheckedChangeListener(null);
                    if (countCheckedProducts() == productList.size()) {
                        setCheckBoxState(editCheckBox, true);
                    } else {
                        setCheckBoxState(editCheckBox, false);
                    }
                    editCheckBox.setOnCheckedChangeListener(CartExpressFragment.this);
                }
            }
        });
        // An empty cart hides the toggle. The adapter callback makes it visible again.
        if (productList == null || productList.isEmpty()) {
            editToggleText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the box and its matching icon together. setChecked notifies an attached listener, which
     * is why callers detach onCheckedChanged first.
     */
    private void setCheckBoxState(CheckBox checkBox, boolean state) {
        checkBox.setChecked(state);
        if (state) {
            checkBox.setButtonDrawable(selectedDrawable);
        } else {
            checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
        }
    }

    @Override
    public void onClick(View v) {
        // validation
        if (countCheckedProducts() == 0) {
            ToastUtils2.showToast(activity, R.string.activity_cart_toast_no_check);
            return;
        }

        if (v.getId() == R.id.pay_button) {
            // Pay runs its checks in order: sign-in, stock and limits, wholesale minimums, then
            // the normal/integral split. Only when all pass does the order screen open, without a
            // product list extra.
            if (UserManager.getInstance().isNotLoggedIn(activity)) {
                LoginNavigator.openLogin(activity);
                return;
            }
            // Shows its own toast on failure, so returning is enough here.
            if (!validateCheckedProducts()) {
                return;
            }

            // wholesale minimum count check
            for (ProductData data : productList) {
                if (data.isValid() && data.isChecked() && data.isWholesaleEnable()) {
                    int minCount = WholesaleUtil.getMinCount(data.getWholesalePricesData(), data.getCustomAttrKey());
                    if (data.getCount() < minCount) {
                        ToastUtils2.showToast(activity, String.format(activity.getString(R.string.text_wholesale_less_min_count), data.getTitle()));
                        return;
                    }
                }
            }

            // A mix of normal and integral products cannot go through one order, so the user picks
            // which group to pay.
            if (splitCheckedProducts()) {//split payment
                showSeparatePayDialog();
                return;
            }

            // No product list extra is added here, unlike the separate-pay buttons.
            Intent intent = new Intent(activity, OrderConfirmActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.fav_button) {
            //go favorite
            addCheckedToFavorites();
        } else if (v.getId() == R.id.delete_button) {
            //delete products
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            alertDialog.setMessage(R.string.dialog_cart_delete_confirm_notice);
            alertDialog.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Iterates over a copy because rows are removed from productList inside the
                    // loop. Removing from the list being iterated would throw
                    // ConcurrentModificationException.
                    ArrayList<ProductData> tmp = new ArrayList<>();
                    tmp.addAll(productList);
                    for (ProductData data : tmp) {
                        if (data.isChecked()) {
                            CartManager2.getInstance(activity).remove(data);
                            productList.remove(data);
                        }
                    }
                    cartAdapter.refresh();
                    dialogInterface.dismiss();
                    updatePriceSummary();
                    updateEmptyState();
                }
            });
            alertDialog.setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Walks the stored cart and adds up the checked quantity per product id, so several rows of
     * one product count together. Example: two rows of id 7 with counts 3 and 4 make 7. With stock
     * 5 on a panic product, the second row fails. Returns false at the first failure, after its
     * toast.
     */
    private boolean validateCheckedProducts(){
        ArrayList<ProductData> productsInCart = (ArrayList) CartManager2.getInstance(activity).getProducts();
        HashMap<String, Integer> productIdAndCountMap = new HashMap<>();// using for limit buy product validation
        for (ProductData product : productsInCart) {
            if (product.isChecked() && product.getPostType() != 2) {
                // group the products using product id
                String productId = product.getId();
                Integer existsCount = productIdAndCountMap.get(productId);
                if (null == existsCount) {
                    existsCount = 0;
                }
                existsCount += product.getCount();
                productIdAndCountMap.put(productId, existsCount);

                // panic buy product may not exceed the stock
                if (product.isPanic()) {
                    // The comparison uses the running total for the id, so an earlier row can push
                    // a later one over the limit.
                    if (productIdAndCountMap.get(productId) > product.getStock()) {
                        ToastUtils2.showToast(activity, R.string.activity_cart_no_more);
                        return false;
                    }
                }
                // A limit of 0 or less means no limit is enforced.
                if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                    if (productIdAndCountMap.get(productId) > product.getLimitBuyNumber()) {
                        String text = String.format(activity.getString(R.string.bbc_toast_limit_buy),
                                product.getTitle(), product.getLimitBuyNumber());
                        // The toast gets the product title and limit, with the product unit
                        // appended.
                        text = PriceFormatter.appendUnit(activity, text, product.getUnit());
                        ToastUtils2.showToast(activity, text);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //true-需要拆单，false-不需要拆单
    private boolean splitCheckedProducts(){
        // Totals and lists are reset on every call, so repeated pay taps never add to stale sums.
        normalCheckedCount = 0;
        normalCheckedPrice = 0;
        integralCheckedCount = 0;
        integralCheckedPrice = 0;
        integralCheckedAmount = 0;
        normalCheckedProducts = new ArrayList<>();
        integralCheckedProducts = new ArrayList<>();

        ArrayList<ProductData> productsInCart = (ArrayList) CartManager2.getInstance(activity).getProducts();
        boolean integralProductChecked = false;
        boolean normalProductChecked = false;
        for (ProductData product : productsInCart) {
            if (product.isChecked() && product.getPostType() != 2 && !product.isPresell()) {
                if (product.isIntegralShopFlag()) {
                    integralProductChecked = true;
                    integralCheckedProducts.add(product);
                    integralCheckedCount += product.getCount();
                    integralCheckedPrice += product.getIntegralShopPrice() * product.getCount();
                    integralCheckedAmount += product.getIntegralShopAmount() * product.getCount();
                } else {
                    normalProductChecked = true;
                    normalCheckedProducts.add(product);
                    normalCheckedCount += product.getCount();
                    normalCheckedPrice += product.getPrice() * product.getCount();
                }
            }
        }
        return integralProductChecked && normalProductChecked;
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private void showSeparatePayDialog() {
        if (getActivity() == null) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View content = getLayoutInflater().inflate(R.layout.mbusiness_dialog_separate_pay, null);

        // The first slot shows the normal group and the second the integral group.
        bindSeparatePayItem(content.findViewById(R.id.normal_item), true);
        bindSeparatePayItem(content.findViewById(R.id.integral_item), false);

        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * Fills one group's title, item count and total from the split fields. Its pay button opens
     * OrderConfirmActivity with that group's products.
     */
    private void bindSeparatePayItem(View itemView, final boolean normalProduct) {
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView count = (TextView) itemView.findViewById(R.id.count);
        TextView price = (TextView) itemView.findViewById(R.id.price);
        Button pay = (Button) itemView.findViewById(R.id.btn);

        if (normalProduct) {
            title.setText(R.string.cart_separate_pay_title_normal);
            count.setText(String.format(activity.getString(R.string.cart_separate_pay_count),
                    normalCheckedCount));
            price.setText(String.format(activity.getString(R.string.activity_my_order_total),
                    PriceFormatter.formatPrice(normalCheckedPrice)));
            PriceFormatter.setPriceStyle(price, true);
        } else {
            title.setText(R.string.cart_separate_pay_title_integral);
            count.setText(String.format(activity.getString(R.string.cart_separate_pay_count),
                    integralCheckedCount));
            price.setText(String.format(activity.getString(R.string.activity_my_order_total),
                    PriceFormatter.formatPrice(integralCheckedPrice)));
            // The integral style gets the point amount cast to int, along with the price total.
            PriceFormatter.setIntegralPriceStyle(price, true, (int) integralCheckedAmount, integralCheckedPrice);
        }
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OrderConfirmActivity.class);
                // Reads the list field when the button is tapped, so it reflects the latest
                // splitCheckedProducts call.
                intent.putExtra("intent_key_product_data_list", normalProduct ? normalCheckedProducts : integralCheckedProducts);
                startActivity(intent);
            }
        });
    }

    /**
     * Counts checked rows whatever their presell or valid state. The select-all sync compares this
     * against productList.size().
     */
    private int countCheckedProducts() {
        int count = 0;
        for (ProductData data : productList) {
            if (data.isChecked()) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Sums quantities of checked non-presell rows for the pay button label. Example: checked rows
     * with counts 2 and 3 plus a checked presell row with count 1 give 5.
     */
    private int countCheckedItems() {
        int count = 0;
        for (ProductData data : productList) {
            if (data.isChecked() && !data.isPresell()) {
                count += data.getCount();
            }
        }
        return count;
    }

    /**
     * Recomputes the payable total from checked, valid, non-presell rows. It sets the total and
     * label texts, the pay button text and enabled state, and the favorite and delete buttons.
     */
    private void updatePriceSummary() {
        boolean enable = false;
        long total = 0;
        long integralAmount = 0;
        boolean isIntegralProduct = false;
        for (ProductData data : productList) {
            // Pay is enabled only when some checked row is valid and not presell. Checked presell
            // or invalid rows alone leave it disabled.
            if (data.isChecked() && data.isValid() && !data.isPresell()) {
                enable = true;
            }
            if (data.isValid() && data.isChecked() && !data.isPresell()) {
                // Integral rows without wholesale use the integral price plus the additional fee
                // per unit, and also collect the point amount.
                if (data.isIntegralShopFlag() && !data.isWholesaleEnable()) {
                    total += (data.getIntegralShopPrice() + data.getAdditionalFee()) * data.getCount();
                    integralAmount += data.getIntegralShopAmount() * data.getCount();
                    isIntegralProduct = true;
                } else {
                    if (data.isWholesaleEnable()) {
                        // Wholesale rows use the tier price that WholesaleUtil picks for this
                        // quantity, with getPrice() passed as the fallback, plus the fee. Example:
                        // tier price 80, fee 5 and count 10 add 850.
                        total += (WholesaleUtil.getWholesalePrice(data.getWholesalePricesData(),
                                data.getCustomAttrKey(), data.getCount(), data.getPrice()) + data.getAdditionalFee()) * data.getCount();
                    } else {
                        // Plain rows add (price + fee) * count. For example, price 1000, fee 200
                        // and count 2 add 2400. A discount of 300 would then leave a payablePrice
                        // of 2100.
                        total += (data.getPrice() + data.getAdditionalFee()) * data.getCount();
                    }
                }
            }
        }
        int discount = cartAdapter.getDiscount();
        payablePrice = total - discount;
        totalPriceText.setText(String.format(activity.getString(R.string.product_price), PriceFormatter.formatPrice(payablePrice)));
        PriceFormatter.setIntegralPriceStyle(totalPriceText, isIntegralProduct, (int) integralAmount, payablePrice);

        // The discount appears in the label only outside supply-chain mode and when it is
        // non-zero.
        if (!supplyChain && discount != 0) {
            totalPayLabel.setText(String.format(activity.getString(R.string.activity_cart_total_pay_label_new),
                    PriceFormatter.formatPrice((long) discount)));
            PriceFormatter.setBoldPrice(totalPayLabel);
        } else {
            totalPayLabel.setText(R.string.activity_cart_total_pay_label);
        }
        payButton.setText(String.format(activity.getString(R.string.activity_cart_to_pay), countCheckedItems()));
        payButton.setEnabled(enable);

        // Favorite and delete depend only on whether any row is checked, including presell or
        // invalid rows.
        if (countCheckedProducts() > 0) {
            favoriteButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            favoriteButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Enables favorite and delete when at least one row is checked. Used in edit mode in place of
     * the full price update.
     */
    private void updateActionButtons() {
        boolean enabled = false;
        for (ProductData data : productList) {
            if (data.isChecked()) {
                if (!enabled) {
                    enabled = true;
                }
            }
        }

        favoriteButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Replaces the cart rows with the given list. Each incoming product keeps the checked state of
     * the first existing row with the same id. Needs setupViews to have run, and every incoming id
     * must be non-null.
     */
    public void setProducts(ArrayList<ProductData> list) {
        for (ProductData newData : list) {
            for (int i = 0; i < productList.size(); i++) {
                if (newData.getId().equals(productList.get(i).getId())) {
                    newData.setChecked(productList.get(i).isChecked());
                    productList.remove(i);
                    break;
                }
            }
        }
        // The old rows are dropped entirely, so any not in the new list disappear.
        productList.clear();
        productList.addAll(list);
        if (productList.size() == 0) {
            payLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            // An empty cart shows the empty view only if the product area has nothing either.
            if (hasLoadedData) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Shows the bar that matches the current mode.
            payLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
            editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        cartAdapter.refresh();
        updatePriceSummary();
    }

    /**
     * Shared by both select-all boxes. It checks or unchecks every row, saves each through
     * CartManager2 and then refreshes. Presell rows are always left unchecked, so with one presell
     * row among three, countCheckedProducts is 2 and later syncs show select-all unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        for (ProductData data : productList) {
            if (data.isPresell()) {
                data.setChecked(false);
            } else {
                data.setChecked(isChecked);
            }
            CartManager2.getInstance(activity).update(data);
        }
        if (isChecked) {
            compoundButton.setButtonDrawable(selectedDrawable);
        } else {
            compoundButton.setButtonDrawable(R.drawable.ic_pay_normal);
        }
        cartAdapter.refresh();
        updatePriceSummary();
    }

    /**
     * Single-row delete from the adapter. It does nothing in edit mode, where the bulk delete
     * button is used. Otherwise the user confirms twice before the row leaves CartManager2 and
     * productList.
     */
    private void confirmDeleteProduct(final ProductData product) {
        if (editMode) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.activity_cart_dialog_message)
                .setPositiveButton(R.string.activity_cart_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        alertDialog.setMessage(R.string.dialog_cart_delete_confirm_notice);
                        alertDialog.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                CartManager2.getInstance(activity).remove(product);
                                productList.remove(product);
                                cartAdapter.refresh();
                                dialogInterface.dismiss();
                                updatePriceSummary();
                                updateEmptyState();
                            }
                        });
                        alertDialog.setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.create().show();
                    }
                })
                .create().show();
    }

    /**
     * Posts every checked row to the favorites API. On success, the same rows leave the cart. A
     * signed-out user gets a dialog instead of being sent straight to login as pay does.
     */
    private void addCheckedToFavorites() {//wishlist
        if (UserManager.getInstance().isNotLoggedIn(activity.getApplicationContext())) {
            showSignInDialog();
            return;
        }
        String token = UserManager.getInstance().getToken(activity);
        List<FavorPost> datas = new ArrayList<>();
        for (ProductData data : productList) {
            if (data.isChecked()) {
                // Each favorite takes the product id parsed as an int, so ids must be numeric
                // strings.
                FavorPost favorPost = new FavorPost(Integer.parseInt(data.getId()), 1, "");
                datas.add(favorPost);
            }
        }

        BusinessApi.getInstance().addFavors(token, datas, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse resultData) {
                ToastUtils2.showSuccessToast(activity, R.string.toast_favor_add_success);

                // Removal picks the rows that are checked when the response arrives, working on a
                // copy so productList can change inside the loop.
                ArrayList<ProductData> tmp = new ArrayList<>();
                tmp.addAll(productList);
                for (ProductData data : tmp) {
                    if (data.isChecked()) {
                        CartManager2.getInstance(activity).remove(data);
                        productList.remove(data);
                    }
                }
                cartAdapter.refresh();
                updatePriceSummary();
                updateEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the cart stays as it was.
                ToastUtils2.showErrorToast(activity, R.string.toast_favor_add_fail);
            }
        });
    }

    //need sign-in dialog
    private void showSignInDialog() {
        // Confirm opens the login screen. Cancel just closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.activity_product_detail_need_sign_in));
        alertDialog.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginNavigator.openLogin(activity);
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.cancel), null).create().show();
    }

    /**
     * Called after rows are removed. An empty cart hides the toggle and both bars, and shows the
     * empty view only when the product area is empty as well.
     */
    private void updateEmptyState() {

        if (productList.size() == 0) {
            editToggleText.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            if (hasLoadedData) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // A non-empty cart only hides the empty view here. The bars and toggle keep their
            // current state.
            emptyView.setVisibility(View.GONE);
        }
    }
}
