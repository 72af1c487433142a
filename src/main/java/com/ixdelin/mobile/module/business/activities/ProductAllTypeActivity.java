/*
 * Shows the product categories returned by one business API request in a vertical RecyclerView,
 * dropping entries marked as all-category and toggling a progress bar and an empty-state message
 * around the load. Tapping a category triggers a second request for that category's sub-category
 * information, and its flag decides whether SuperCategoryActivity or ProductsActivity opens. The
 * types list is shared: the adapter holds the same instance that the load callback appends to, so
 * rows appear once the callback notifies the adapter.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.callbacks.ProductTypeListener;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class ProductAllTypeActivity extends BusinessBaseActivity {

    private ProgressBar progressBar;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private List<ProductType> types;
    private ProductTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_all_type);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the "title" extra of the launching intent.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.types_recyclerview);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);
        // Loading starts only when the list is empty, so entries already in the list are not
        // fetched again.
        if (null == types) {
            types = new ArrayList<>();
        }
        if (types.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadProductTypes();
        }
        // The adapter receives the types list itself, so entries added later by the load callback
        // show up after notifyDataSetChanged.
        adapter = new ProductTypeAdapter(types, new ProductTypeListener() {
            @Override
            public void onProductTypeSelected(final ProductType type) {
                CommonRequests.getInstance().getBbcSimpleCategory(String.valueOf(type.getId()), new ResponseHandler.ResultCallback<SecondCategory>() {
                    @Override
                    public void onSuccess(SecondCategory result) {
                        Intent intent;
                        if (null != result) {
                            // Flag 2 maps to parentType 1 and flag 1 maps to parentType 2; for
                            // example, a result with flag 1 opens SuperCategoryActivity with
                            // parentType 2. Any other flag, or a null result, opens
                            // ProductsActivity with no parentType extra.
                            if (result.getFlag() == 2) {
                                intent = new Intent(ProductAllTypeActivity.this, SuperCategoryActivity.class);
                                intent.putExtra("parentType", 1);
                            } else if (result.getFlag() == 1) {
                                intent = new Intent(ProductAllTypeActivity.this, SuperCategoryActivity.class);
                                intent.putExtra("parentType", 2);
                            } else {
                                intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                            }
                        } else {
                            intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                        }
                        // Both activity targets receive the same five extras taken from the tapped
                        // category.
                        intent.putExtra("title", type.getName());
                        intent.putExtra("id", type.getId());
                        intent.putExtra("recommend", type.isRecommend());
                        intent.putExtra("banner", type.isBanner());
                        intent.putExtra("seq", type.getSeq());
                        startActivity(intent);
                    }

                    // When the sub-category request fails, the tap still opens ProductsActivity
                    // with the same extras as the success path.
                    @Override
                    public void onError(Throwable e) {
                        Intent intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                        intent.putExtra("title", type.getName());
                        intent.putExtra("id", type.getId());
                        intent.putExtra("recommend", type.isRecommend());
                        intent.putExtra("banner", type.isBanner());
                        intent.putExtra("seq", type.getSeq());
                        startActivity(intent);
                    }
                });
            }
        }, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadProductTypes() {
        // A single request is made with the fixed arguments 0 and 100; no further requests follow
        // it.
        BusinessApi.getInstance().getProductTypeList(
                0,
                100,
                new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
                    @Override
                    public void onSuccess(MaxResponse<ProductType> result) {

                        // Null or empty results leave the list unchanged. Otherwise every entry
                        // except all-category ones is appended: three results with one
                        // all-category entry add two rows.
                        if (result.getResults() != null) {
                            if (result.getResults().size() > 0) {
                                for (ProductType productType : result.getResults()) {
                                    if (!productType.isAllCategory()) types.add(productType);
                                }
                            }
                        }
                        // The adapter is notified even when nothing was added; the empty message
                        // shows only if the list is still empty after the append.
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        if (types.isEmpty())
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is left as it was, so the empty message appears only
                        // when nothing had been loaded before.
                        progressBar.setVisibility(View.GONE);
                        if (types.isEmpty())
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                    }
                }
        );
    }
}
