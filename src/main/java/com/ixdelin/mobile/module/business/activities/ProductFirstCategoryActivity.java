/*
 * Shows the products of one category in a fragment, with a sort bar above it and an optional tag
 * filter. `start` passes the category id and title as extras, and `onCreate` builds the screen
 * only when the id is present. Each sort click or filter choice updates `sortOrder` or
 * `selectedTags` and then calls `showProductFragment`. That method swaps in a new
 * `CategoryDetailFragment` built from `categoryId`, `sortOrder` and `selectedTags`. The filter
 * button stays hidden until `loadTagGroups` finds at least one tag group that has tags.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.CategoryDetailFragment;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.SearchFilter;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;

import java.util.ArrayList;
import java.util.List;

public class ProductFirstCategoryActivity extends BusinessBaseActivity implements View.OnClickListener {

    /**
     * The extra keys "id" and "title" must match the keys read in `onCreate` and `initToolbar`.
     */
    public static void start(Context context, int id, String title) {
        Intent starter = new Intent(context, ProductFirstCategoryActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    private int categoryId;

    private TextView defaultSortView, priceSortView, saleSortView, distanceSortView, filterView;

    private ArrowSortView priceArrowView, saleArrowView;

    private LinearLayout priceLayout, saleLayout, distanceLayout;

    private SearchFilter filterHelper;


    /**
     * Comma-separated sort keys are passed to the fragment unchanged. The price and sale handlers
     * compare against these exact literals to decide the toggle direction, so any edit to a
     * literal must be made in both the comparison and the assignment.
     */
    private String sortOrder = "-prior,priorNumber,priorOrder,-onlineTime"; //默认排序

    /**
     * Kept across sort changes, so changing the sort keeps the current tag filter; only the filter
     * callback replaces the contents.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_first_category);

        Bundle bundle = getIntent().getExtras();
        // Without an id the activity finishes before any view is bound, so no view field is set on
        // that path.
        if (bundle != null && bundle.containsKey("id")) {
            categoryId = bundle.getInt("id");
            initToolbar();
            initViews();
        } else {
            finish();
        }

    }

    private void initViews() {
        defaultSortView = (TextView) findViewById(R.id.sort_default);
        priceSortView = (TextView) findViewById(R.id.sort_price);
        saleSortView = (TextView) findViewById(R.id.sort_sale);
        distanceSortView = (TextView) findViewById(R.id.sort_distance);
        filterView = (TextView) findViewById(R.id.filter);
        // Hidden from the start, so it stays hidden if the tag-group request fails or returns no
        // usable groups.
        filterView.setVisibility(View.GONE);

        filterHelper = new SearchFilter(this, true, new SearchFilter.OnSelectListener() {
            @Override
            public void onSelected(int intentFrom, ArrayList<String> selectedTags, int selectedNodeId) {
                // The tags are copied into the activity's own list rather than stored by
                // reference, and a null selection leaves the list empty, which means no tag
                // filter.
                ProductFirstCategoryActivity.this.selectedTags.clear();
                if (selectedTags != null)
                    ProductFirstCategoryActivity.this.selectedTags.addAll(selectedTags);
                showProductFragment();
            }
        });
        // `init` is called before the click listener can call `show`.
        filterHelper.init();
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHelper.show();
            }
        });

        loadTagGroups();

        priceArrowView = (ArrowSortView) findViewById(R.id.asv_search_order_price);
        saleArrowView = (ArrowSortView) findViewById(R.id.asv_search_order_count);
        priceLayout = (LinearLayout) findViewById(R.id.ll_search_order_price);
        saleLayout = (LinearLayout) findViewById(R.id.ll_search_order_count);
        distanceLayout = (LinearLayout) findViewById(R.id.ll_search_order_distance);

        if (getResources().getBoolean(R.bool.showDistanceField))
            distanceLayout.setVisibility(View.VISIBLE);
        else
            distanceLayout.setVisibility(View.GONE);

        defaultSortView.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        if (getResources().getBoolean(R.bool.hideProductSales)) {
            saleLayout.setVisibility(View.GONE);
        }
        // `sortOrder` already holds the default keys here, so the first fragment matches the
        // highlighted "default" label.
        resetSortState();
        defaultSortView.setSelected(true);
        defaultSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        showProductFragment();
    }

    /**
     * Clears the highlight from all four labels and both arrows. Every click branch calls this
     * first and then highlights its own label, so only one sort option appears selected at a time.
     */
    private void resetSortState() {
        defaultSortView.setSelected(false);
        priceSortView.setSelected(false);
        saleSortView.setSelected(false);
        distanceSortView.setSelected(false);

        defaultSortView.setTextColor(getResources().getColor(R.color.r_color_major));
        priceSortView.setTextColor(getResources().getColor(R.color.r_color_major));
        saleSortView.setTextColor(getResources().getColor(R.color.r_color_major));
        distanceSortView.setTextColor(getResources().getColor(R.color.r_color_major));

        priceArrowView.applyDefaultColors();
        saleArrowView.applyDefaultColors();
    }

    private void loadTagGroups() {

        // Runs asynchronously; its only effect is to make the filter button visible when the
        // response holds at least one group with a non-empty tag list.
        CommonRequests.getInstance().getTagGroupList(new ResponseHandler.ResultCallback<MaxResponse<TagGroup>>() {
            @Override
            public void onSuccess(MaxResponse<TagGroup> entityMaxResponse) {
                List<TagGroup> data = new ArrayList<>();
                if (entityMaxResponse != null && entityMaxResponse.getResults() != null && !entityMaxResponse.getResults().isEmpty()) {
                    data.clear();
                    for (TagGroup group : entityMaxResponse.getResults()) {
                        if (group.getProductTagEntities() != null && !group.getProductTagEntities().isEmpty())
                            data.add(group);
                    }
                    if (data.size() > 0)
                        filterView.setVisibility(View.VISIBLE);
                    else
                        filterView.setVisibility(View.GONE);
                } else {
                    filterView.setVisibility(View.GONE);
                }
            }

            // On failure nothing changes, so the filter button keeps the hidden state set in
            // `initViews`.
            @Override
            public void onError(Throwable e) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_default) {
            resetSortState();
            defaultSortView.setSelected(true);
            defaultSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
            showProductFragment();
        } else if (v.getId() == R.id.ll_search_order_price) {
            resetSortState();
            priceSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Only the exact ascending string flips to descending. From the default, the first
            // price click sets "+currentPrice,priorOrder" with the up arrow, the second sets
            // "-currentPrice,priorOrder" with the down arrow, and the third goes back to "+".
            // Coming from sales or distance always starts at "+".
            if (sortOrder.equals("+currentPrice,priorOrder")) {
                sortOrder = "-currentPrice,priorOrder";
                priceArrowView.highlightDownArrow();
            } else {
                sortOrder = "+currentPrice,priorOrder";
                priceArrowView.highlightUpArrow();
            }
            priceSortView.setSelected(true);
            showProductFragment();
        } else if (v.getId() == R.id.ll_search_order_count) {
            resetSortState();
            saleSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Sales toggles the opposite way: the first click sets "-totalSale,priorOrder" with
            // the down arrow, and the next click sets "+totalSale,priorOrder" with the up arrow.
            if (sortOrder.equals("-totalSale,priorOrder")) {
                sortOrder = "+totalSale,priorOrder";
                saleArrowView.highlightUpArrow();
            } else {
                sortOrder = "-totalSale,priorOrder";
                saleArrowView.highlightDownArrow();
            }
            saleSortView.setSelected(true);
            showProductFragment();
        } else if (v.getId() == R.id.ll_search_order_distance) {
            resetSortState();
            distanceSortView.setSelected(true);
            distanceSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Puts "distance" ahead of the default keys. This option has no arrow and does not
            // toggle, so repeated clicks just reload the same order.
            sortOrder = "distance,-prior,priorNumber,priorOrder,-onlineTime";
            showProductFragment();
        }
    }

    private void showProductFragment() {
        // Each call builds a new fragment instance that replaces whatever is in
        // `fragment_container`. This is how a changed sort or filter reaches the list.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, CategoryDetailFragment.newInstanceWithTags(categoryId, false, true, sortOrder, selectedTags)).commit();
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        // `getSupportActionBar` returns the toolbar just installed by `setSupportActionBar`.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes this screen instead of navigating up to a parent
                // activity.
                finish();
            }
        });
    }
}
