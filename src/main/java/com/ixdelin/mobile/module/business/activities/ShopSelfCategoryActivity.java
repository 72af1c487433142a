/*
 * Shows the subcategories of one shop category in a five-column grid. init reads the category id
 * from the intent, starts loadCategories, then sets up the toolbar and the grid. The response is
 * split into the titles, secondaryCategories and leafCategories collections that
 * ShopCategoryAdapter was built with, and notifyDataSetChanged then redraws the grid.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopCategoryAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.ShopCategory;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

public class ShopSelfCategoryActivity extends BusinessBaseActivity {

    private Context context;
    private String categoryId;
    private RecyclerView categoryRecyclerView;
    private ShopCategoryAdapter adapter;
    private ArrayList<ShopCategory> secondaryCategories;
    private ArrayList<ShopCategory> leafCategories;
    private SparseArray<String> titles;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_self_category);
        init();
    }

    private void init() {

        // The id extra may arrive as a String or an int. A missing or empty string falls back to
        // the int, so an int 12 becomes "12" and no id at all becomes "0".
        if(TextUtils.isEmpty(getIntent().getExtras().getString("id"))){
            categoryId = getIntent().getExtras().getInt("id", 0) + "";
        }else{
            categoryId = getIntent().getExtras().getString("id");
        }
        // The callback uses context, the three collections and the adapter set up below, so it
        // relies on the response arriving after init returns.
        loadCategories();

        context = this;

        setupToolbar();

        setupCategoryList();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)toolbar.findViewById(R.id.title);

        ImageButton btnSearch = (ImageButton) toolbar.findViewById(R.id.search);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shop search screen without passing a keyword.
                startActivity(new Intent(context,ShopSearchActivity.class));
            }
        });

        // The title text comes from the categoryTitles intent extra.
        title.setText(getIntent().getExtras().getString("categoryTitles"));

    }

    private void setupCategoryList() {
        titles = new SparseArray<>();
        secondaryCategories = new ArrayList<>();
        leafCategories = new ArrayList<>();
        categoryRecyclerView = (RecyclerView) findViewById(R.id.category_recycle_view);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);

        categoryRecyclerView.setLayoutManager(layoutManager);

        adapter = new ShopCategoryAdapter(this, titles, secondaryCategories, leafCategories);
        categoryRecyclerView.setAdapter(adapter);
    }

    private void loadCategories() {
        BusinessApi.getInstance().getCategoryDataStyle2ById(categoryId,new ResponseHandler.ResultCallback<MaxResponse<ShopCategory>>() {
            @Override
            public void onSuccess(MaxResponse<ShopCategory> entity) {
                // A null response or result list leaves the grid empty and shows no message.
                if (entity == null || entity.getResults() == null) return;
                for (int i = 0; i < entity.getResults().size(); i++) {
                    List<ShopCategory> categories = entity.getResults().get(i).getSecondary();
                    if (categories != null && categories.size() > 0) {
                        // A category with children becomes a section title keyed by its slot in a
                        // flattened sequence where each title is followed by its children. For
                        // example, A with 3 children gets key 0 and fills slots 0 to 3, so the
                        // next parent B gets key 1+3=4.
                        titles.put(titles.size() + secondaryCategories.size(), entity.getResults().get(i).getName());
                        secondaryCategories.addAll(categories);
                    } else {
                        // Categories with no children are collected separately as leaves.
                        leafCategories.add(entity.getResults().get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Request failures are shown to the user as an error toast.
                ToastUtils2.showError(context, e);
            }
        });
    }
}
