/*
 * Shows the cart items whose post type is 2 in a RecyclerView, with an edit mode for selecting and
 * batch-deleting them, single removal by tapping, and a paged product area fetched from
 * BusinessApi and handed to the same CartAdapter. onCreateView inflates the layout once, and
 * initViews wires the views, the adapter and the scroll listeners, then starts the first page
 * load; each later scroll to the bottom fetches the next page. The products list is the shared
 * state: CartAdapter is built with it, the select-all box and the delete paths change it and
 * persist each change through CartManager2, and refresh replaces its contents from outside.
 * initViews must run before refresh, because refresh uses the views and the mallIds set that
 * initViews creates.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CartAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.TextStyles;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as the click listener for the favourite and delete buttons and as the checked-change
 * listener for the select-all box.
 */
public class CartDeliverFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private View editLayout;
    private CheckBox editCheckBox;
    private Button favButton;
    private Button deleteButton;
    private Activity activity;
    /**
     * Cart items with post type 2; after initViews the same list object is only changed in place
     * and never reassigned.
     */
    private ArrayList<ProductData> products;
    /**
     * Mall ids from the last refresh; each one triggers its own MallScope request.
     */
    private HashSet<String> mallIds;
    private CartAdapter adapter;
    private boolean editMode;
    private Drawable checkedDrawable;
    private RelativeLayout tipsLayout;
    private ImageButton tipDeleteButton;
    private TextView pageText;
    private ImageButton backTopButton;
    /**
     * Offset sent to getProductArea; after each non-empty page it becomes the number of area
     * products held, e.g. 0, then 10, then 20.
     */
    private int page;
    /**
     * Set from the first non-empty response; later pages are added to its product list instead of
     * replacing the object.
     */
    private ProductArea productArea;
    /**
     * Blocks overlapping page loads: it is set before each loadCart call and cleared when a page
     * arrives or the request fails.
     */
    private boolean loadingMore;
    /**
     * Set by an empty page or one shorter than 10 items, after which bottom scrolls stop
     * requesting.
     */
    private boolean noMoreData = false;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll offset in pixels beyond which the back-to-top button shows; initBackTop sets it to
     * the screen height.
     */
    private int scrollThreshold;
    /**
     * Makes sure the end-of-list footer text is set only once.
     */
    private boolean bottomHintShown;
    private TextView editButton;
    /**
     * Inflated once and returned again by later onCreateView calls, so views and listeners are
     * wired only one time.
     */
    private View rootView;
    /**
     * True when the product area holds products; when the cart is empty it decides whether the
     * empty view stays hidden.
     */
    private boolean dataLoaded = false;
    private boolean supplyChain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is updated on every call, but the views are built only while rootView is still
        // null.
        activity = getActivity();
        if (rootView == null) {
            supplyChain = activity.getResources().getBoolean(R.bool.supplyChain);
            ToastUtils2.log("CartDeliverFragment onCreateView");
            rootView = inflater.inflate(R.layout.mbusiness_fragment_cart_deliver, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        mallIds = new HashSet<>();
        // The list is built from the stored cart only when not set yet, as a new list separate
        // from the one CartManager2 returns.
        if (products == null) {
            ArrayList<ProductData> cartData = (ArrayList<ProductData>) CartManager2.getInstance(activity).getProducts();
            products = new ArrayList<>();
            // only products with post type 2 belong to this tab
            for  (ProductData product : cartData) {
                if (product.getPostType() == 2)
                    products.add(product);
            }
        }
        checkedDrawable = activity.getResources().getDrawable(R.drawable.ic_pay_selected);
        // mutate gives this drawable its own state, so the colour filter below does not tint other
        // uses of ic_pay_selected.
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(activity.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        // initEditButton reads products to decide whether the edit button shows, so it must come
        // after the list is built.
        initEditButton();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        editLayout = rootView.findViewById(R.id.edit_layout);
        editLayout.setVisibility(View.GONE);
        editCheckBox = (CheckBox) rootView.findViewById(R.id.edit_checkbox);
        editCheckBox.setOnCheckedChangeListener(this);
        favButton = (Button) rootView.findViewById(R.id.fav_button);
        favButton.setOnClickListener(this);
        favButton.setVisibility(View.GONE);
        deleteButton = (Button) rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.empty_text);
        TextStyles.apply(textView);
        // After each cart change the select-all box is re-synced with its listener detached,
        // because onCheckedChanged would otherwise rewrite every product's checked flag.
        // updateButtons then enables both buttons when at least one item is checked, overriding
        // the values set just before; e.g. 3 items with 1 checked leave the box unchecked but the
        // buttons enabled.
        if (adapter == null) adapter = new CartAdapter(activity, products, new CartAdapter.OnCartChangedListener() {
            @Override
            public void onCartChanged() {
                editButton.setVisibility(View.VISIBLE);
                if (editMode) {
                    editLayout.setVisibility(View.VISIBLE);
                    editCheckBox.setOnCheckedChangeListener(null);
                    if (getCheckedCount() == products.size()) {
                        setCheckBoxChecked(editCheckBox, true);
                        favButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    } else {
                        setCheckBoxChecked(editCheckBox, false);
                        favButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                    }
                    editCheckBox.setOnCheckedChangeListener(CartDeliverFragment.this);
                    updateButtons();
                } else editLayout.setVisibility(View.GONE);
            }
        });
        // adapter is never null here, so editMode alone picks the branch; in edit mode the bar,
        // the box and the buttons are restored as in the change listener.
        if (adapter != null && editMode) {
            editButton.setText(R.string.activity_cart_toolbar_edit_done);
            editLayout.setVisibility(View.VISIBLE);
            editCheckBox.setOnCheckedChangeListener(null);
            // With an empty list the counts are 0 and 0, so the box shows as checked and both
            // buttons are enabled.
            if (getCheckedCount() == products.size()) {
                setCheckBoxChecked(editCheckBox, true);
                favButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } else {
                setCheckBoxChecked(editCheckBox, false);
                favButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            editCheckBox.setOnCheckedChangeListener(this);
        } else {
            editButton.setText(R.string.activity_cart_toolbar_edit);
            editLayout.setVisibility(View.GONE);
        }

        // The adapter is set only when none is attached yet.
        if (recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Tapping a product starts the two-step removal in confirmRemove.
        adapter.setOnProductClickListener(new CartAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(ProductData product) {
                confirmRemove(product);
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Item spacing is 1 pixel in the supply-chain build and 8dp otherwise.
                if (supplyChain) {
                    outRect.bottom = 1;
                } else {
                    outRect.bottom = PriceFormatter.dpToPx(activity, 8);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // computeVerticalScrollOffset is the distance scrolled from the top, so the button
                // appears once the list has moved more than one screen height.
                int distance = recyclerView.computeVerticalScrollOffset();
                if (distance - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the bottom: load the next page or show the end hint once
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loadingMore && !noMoreData) {
                        loadingMore = true;
                        loadCart();
                    } else if (!bottomHintShown && noMoreData) {
                        bottomHintShown = true;
                        // The footer is looked up by id at this moment and may be absent, hence
                        // the null check.
                        View footerView = rootView.findViewById(R.id.load_more_footer);
                        if(footerView != null) {
                            ((TextView) footerView).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });

        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
        tipDeleteButton = (ImageButton) rootView.findViewById(R.id.tip_delete_button);
        tipsLayout.setVisibility(View.GONE);
        tipDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal is stored so that refresh keeps the tip hidden from then on.
                ActivityUtil.putBoolean(activity, "bbc_cart_tip", "tip", true);
                tipsLayout.setVisibility(View.GONE);
            }
        });

        initBackTop(rootView);
        // Marks the first load as running, so a bottom-reached scroll cannot start a second
        // request before it returns.
        loadingMore = true;
        loadCart();
    }

    private void initBackTop(View view) {
        scrollThreshold = PriceFormatter.getScreenHeight(activity);
        pageText = (TextView) view.findViewById(R.id.page);
        backTopButton = (ImageButton) view.findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
    }

    private void loadCart() {
        // Requests up to 10 area products starting at the offset held in page.
        BusinessApi.getInstance().getProductArea("shop_cart", page, 10, new ResponseHandler.ResultCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea body) {
                // An empty or missing page ends paging; dataLoaded keeps whatever earlier pages
                // gave, and the empty view appears only when both the cart and the area have
                // nothing.
                if (body == null || body.getProducts() == null || body.getProducts().isEmpty()) {
                    dataLoaded = productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty();
                    noMoreData = true;
                    if (products.isEmpty() && (productArea == null || productArea.getProducts() == null || productArea.getProducts().isEmpty())) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The first non-empty page becomes productArea and is handed to the adapter;
                    // later pages are appended when loadingMore is set and replace the list
                    // otherwise.
                    if (productArea == null) {
                        productArea = body;
                        adapter.setProductArea(productArea);
                        loadingMore = false;
                    } else {
                        if (loadingMore) {
                            productArea.getProducts().addAll(body.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(body.getProducts());
                        }
                        loadingMore = false;
                    }
                    adapter.refresh();
                    emptyView.setVisibility(View.GONE);
                    // A short page means nothing follows; e.g. 7 items after offset 20 set page to
                    // 27 and stop further loads.
                    if (body.getProducts().size() < 10) {
                        noMoreData = true;
                    }
                    page = productArea.getProducts().size();
                    dataLoaded = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                // noMoreData is left unchanged and loadingMore cleared, so the next bottom scroll
                // retries the same offset.
                dataLoaded = productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty();
                loadingMore = false;
                if (products.isEmpty() && (productArea == null || productArea.getProducts() == null || productArea.getProducts().isEmpty())) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both batch buttons are enabled when at least one product is checked, and disabled for an
     * empty list.
     */
    private void updateButtons() {
        boolean checked = false;
        for (ProductData product : products) {
            if (product.isChecked() && !checked) {
                checked = true;
            }
        }

        favButton.setEnabled(checked);
        deleteButton.setEnabled(checked);
    }

    private void initEditButton() {
        // The title and edit button are looked up in the hosting activity's layout, not in
        // rootView, so the activity must contain R.id.title and R.id.edit_deliver.
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(R.string.activity_main_tab_bcart);

        editButton = (TextView) activity.findViewById(R.id.edit_deliver);
        // Toggles edit mode; leaving it only hides the bar, entering it shows the bar when there
        // are items and syncs the box and buttons.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    editButton.setText(R.string.activity_cart_toolbar_edit);
                    editMode = false;
                    editLayout.setVisibility(View.GONE);
                } else {
                    editButton.setText(R.string.activity_cart_toolbar_edit_done);
                    editMode = true;
                    if (products.size() > 0) editLayout.setVisibility(View.VISIBLE);
                    // The listener is detached so setting the box here does not change every
                    // product's checked flag.
                    editCheckBox.setOnCheckedChangeListener(null);
                    if (getCheckedCount() == products.size()) {
                        setCheckBoxChecked(editCheckBox, true);
                    } else {
                        setCheckBoxChecked(editCheckBox, false);
                    }
                    if (getCheckedCount() > 0) {
                        favButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    } else {
                        favButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                    }
                    editCheckBox.setOnCheckedChangeListener(CartDeliverFragment.this);
                }
            }
        });

        // The button stays hidden for an empty cart until the adapter's change listener shows it.
        if (products == null || products.isEmpty()) editButton.setVisibility(View.GONE);
    }

    private void setCheckBoxChecked(CheckBox checkBox, boolean checked) {
        // State and icon are set together because the box uses its own checked and unchecked
        // drawables.
        checkBox.setChecked(checked);
        if (checked) checkBox.setButtonDrawable(checkedDrawable);
        else
            checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
    }

    @Override
    public void onCheckedChanged(CompoundButton check, boolean checked) {
        for (ProductData product : products) {
            product.setChecked(checked);
            CartManager2.getInstance(activity).update(product);
        }

        if (checked) check.setButtonDrawable(checkedDrawable);
        else
            check.setButtonDrawable(R.drawable.ic_pay_normal);
        adapter.refresh();

        if (getCheckedCount() > 0) {
            favButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            favButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // With nothing checked a toast is shown and no dialog opens.
        if (getCheckedCount() == 0) {
            ToastUtils2.show(activity, R.string.activity_cart_toast_no_check);
            return;
        }

        if (v.getId() == R.id.delete_button) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

            dialogBuilder.setMessage(R.string.dialog_cart_delete_confirm_notice);
            dialogBuilder.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Iterates over a copy because removing from products while looping over it
                    // directly would throw ConcurrentModificationException.
                    ArrayList<ProductData> list = new ArrayList<ProductData>();
                    list.addAll(products);
                    for (ProductData product : list) {
                        if (product.isChecked()) {
                            CartManager2.getInstance(activity).remove(product);
                            products.remove(product);
                        }
                    }
                    adapter.refresh();
                    dialog.dismiss();
                    // Hides the edit bar when the last item is gone and picks the empty view
                    // state.
                    updateEmptyState();
                }
            });

            dialogBuilder.setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Returns 0 for an empty list.
     */
    private int getCheckedCount() {
        int count = 0;
        for (ProductData product : products) {
            if (product.isChecked()) count++;
        }
        return count;
    }

    public void refresh(ArrayList<ProductData> products, HashSet<String> mallIds) {
        // carry over the checked state of products already in the list
        for (ProductData product : products) {
            // Each matched old entry is removed once its state is copied, so it can match only one
            // new product; new products with no match keep their own checked flag.
            for (int i = 0; i < this.products.size(); i++) {
                if (product.getId().equals(this.products.get(i).getId())) {
                    product.setChecked(this.products.get(i).isChecked());
                    this.products.remove(i);
                    break;
                }
            }
        }
        // The list object is emptied and refilled rather than replaced, keeping the instance
        // CartAdapter was built with; no post type filter is applied to the incoming items.
        this.products.clear();
        this.products.addAll(products);
        this.mallIds.clear();
        this.mallIds.addAll(mallIds);
        // An empty cart hides the tip, and the empty view shows only when the product area has
        // nothing either.
        if (this.products.size() == 0) {
            if (dataLoaded) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            tipsLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            // The tip shows for a non-empty cart unless its dismissal was stored earlier.
            if (ActivityUtil.getBoolean(activity, "bbc_cart_tip", "tip", false))
                tipsLayout.setVisibility(View.GONE);
            else tipsLayout.setVisibility(View.VISIBLE);
        }
        adapter.refresh();

        // One request per mall id; each answer is attached to every product of that mall in the
        // list as it is when the answer arrives, persisted and redrawn. A failed request leaves
        // those products as they were.
        for (final String mallId : this.mallIds) {
            BusinessApi.getInstance().getMallScope(mallId, new ResponseHandler.ResultCallback<MallScope>() {
                @Override
                public void onSuccess(MallScope body) {
                    for (ProductData product : CartDeliverFragment.this.products) {
                        if (product.getMallId().equals(mallId)) {
                            product.setMallScope(body);
                            CartManager2.getInstance(activity).update(product);
                        }
                    }
                    adapter.refresh();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * Removes a single product only after two dialogs: the first offers deletion, the second asks
     * for confirmation, and only its positive button deletes from CartManager2 and the list.
     */
    private void confirmRemove(final ProductData product) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setMessage(R.string.activity_cart_dialog_message).setPositiveButton(R.string.activity_cart_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setMessage(R.string.dialog_cart_delete_confirm_notice);
                dialogBuilder.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartManager2.getInstance(activity).remove(product);
                        products.remove(product);
                        adapter.refresh();
                        dialog.dismiss();
                        updateEmptyState();
                    }
                });

                dialogBuilder.setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog confirmDialog = dialogBuilder.create();
                confirmDialog.show();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Hides the edit bar when the list is empty; the empty view then shows only if the product
     * area has no products.
     */
    private void updateEmptyState() {
        if (products.size() == 0) {
            editLayout.setVisibility(View.GONE);
            if (dataLoaded) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
