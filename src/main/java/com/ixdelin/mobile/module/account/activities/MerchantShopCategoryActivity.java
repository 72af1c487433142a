/*
 * Lets the user pick mall categories from a collapsible tree and returns them to the caller. The
 * intent supplies the maximum number of picks and any earlier picks, which seed selectedMap keyed
 * by object id; getSelectedCategories exposes that same map. The categories load once, through an
 * automatic refresh of the pull-to-refresh layout, after which refreshing is switched off. The
 * confirm button checks the count against the maximum and sends the picks back as a list with
 * RESULT_OK.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MallCategory;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.tree.adapter.TreeAdapter;
import com.ixdelin.mobile.module.common.widget.tree.adapter.TreeExpandMode;
import com.ixdelin.mobile.module.common.widget.tree.factory.TreeNodeFactory;
import com.ixdelin.mobile.module.common.widget.tree.node.ExpandableTreeNode;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantShopCategoryActivity extends AccountBaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView ensureButton;
    private ArrayList<CategorySelectedEvent> selectedList;
    private TreeAdapter categoryAdapter = new TreeAdapter(TreeExpandMode.SHOW_EXPAND);

    private boolean refreshing = false;
    RecyclerView.ItemDecoration itemDecoration;
    private int maxCount;//最多选几项


    /**
     * Current picks keyed by category object id, so the same category can't be held twice.
     */
    private HashMap<String, CategorySelectedEvent> selectedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);
        AppInitializer.init();

        if (getIntent() != null) {
            // Without this extra, maxCount stays 0; then any pick exceeds the limit and confirm
            // never returns a result.
            maxCount = getIntent().getIntExtra("categoryNum", 0);
            if (getIntent().getSerializableExtra("selected_categorys") != null) {
                selectedList = (ArrayList<CategorySelectedEvent>) getIntent().getSerializableExtra("selected_categorys");
                selectedMap.clear();
                // A later entry with the same object id replaces an earlier one.
                for (CategorySelectedEvent categorySelectedEvent : selectedList) {
                    selectedMap.put(categorySelectedEvent.getObjectId(), categorySelectedEvent);
                }
            }
        }

        initViews();
    }


    /**
     * Returns the field itself rather than a copy, so changes made through it change what confirm
     * returns.
     */
    public HashMap<String, CategorySelectedEvent> getSelectedCategories() {
        return selectedMap;
    }

    private void initViews() {
        initToolbar();
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.bottom = 0;
                // Gives every row a 1dp gap above it and no other offset.
                outRect.top = PriceFormatter.dpToPx(MerchantShopCategoryActivity.this, 1);
                outRect.right = 0;
            }
        };
        recyclerView = (RecyclerView) findViewById(R.id.rv_activity_shop_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps the same divider from being added twice if the views are set up again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(categoryAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_activity_shop_category);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshing = true;
                loadCategories();
            }
        });
        refreshLayout.setEnableLoadmore(false);
        // autoRefresh fires the refresh listener, which starts the first category load.
        refreshLayout.autoRefresh();

        ensureButton = (TextView) findViewById(R.id.tv_shop_category_ensure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs between 1 and maxCount picks. With maxCount 3, four picks show the
                // limit toast, and no picks show the at-least-one toast.
                if (selectedMap.values().size() > 0) {
                    if (selectedMap.values().size() > maxCount) {
                        ToastUtils2.showToast(MerchantShopCategoryActivity.this, String.format(getString(R.string.maccount_choose_shop_category_at_most), maxCount));
                    } else {
                        if (selectedMap.size() > 0) {
                            Intent intent = new Intent();
                            ArrayList<CategorySelectedEvent> list = new ArrayList<>();
                            for (CategorySelectedEvent itemSelected : selectedMap.values()) {
                                list.add(itemSelected);
                            }
                            // The picks go back as an ArrayList under the same key the caller used
                            // to pass them in, in the map's iteration order.
                            intent.putExtra("selected_categorys", list);
                            MerchantShopCategoryActivity.this.setResult(RESULT_OK, intent);
                        }
                        MerchantShopCategoryActivity.this.finish();
                    }
                } else {
                    ToastUtils2.showToast(MerchantShopCategoryActivity.this, getResources().getString(R.string.maccount_choose_shop_at_least));
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Whether the request succeeds or fails, the refresh animation stops and refreshing is
     * disabled, so the categories are fetched once per screen. An empty or missing result leaves
     * the tree as it was.
     */
    private void loadCategories() {
        AccountApiClient.getInstance().findMallCategory(new ResponseHandler.ResultCallback<MaxResponse<MallCategory>>() {
            @Override
            public void onSuccess(MaxResponse<MallCategory> response) {
                refreshLayout.finishRefresh();
                refreshLayout.setEnableRefresh(false);
                if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                    // Every top-level node is cast to ExpandableTreeNode and collapsed before it
                    // is handed to the adapter, so the tree opens collapsed.
                    List<TreeNode> children = TreeNodeFactory.createNodes(response.getResults());
                    for (int i = 0; i < children.size(); i++) {
                        TreeNode childTreeNode = children.get(i);
                        ((ExpandableTreeNode) childTreeNode).setExpand(false);
                    }
                    categoryAdapter.getNodeManager().setNodes(children);
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishRefresh();
                refreshLayout.setEnableRefresh(false);
                ToastUtils2.showToast(MerchantShopCategoryActivity.this, "获取分类失败！");
            }
        });
    }
}
