/*
 * Browses one parent category as a list of its child categories beside a non-swipeable ViewPager
 * holding one ThirdCategoryDetailFragment per child. onCreate validates parentType and the
 * category id from the intent. requestCategories then fetches the category and fills the
 * categories and fragments lists that back both adapters, and updateViewState switches between
 * progress, content and empty views. Tapping a list row selects it and moves the pager to the same
 * index, so row positions and page indexes must stay aligned. A cart listener added in onCreate
 * and removed in onDestroy keeps the toolbar badge in step with the cart.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.fragments.ThirdCategoryDetailFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.navigation.CategoryNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SuperCategoryActivity extends BaseActivity {
    /**
     * Read from the "parentType" extra. A value of 0, which is also the default when the extra is
     * absent, is rejected in onCreate, and a value of 1 is passed to each detail fragment as true.
     */
    private int parentType;
    private View progressBar;
    private View contentContainer;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    private NoScrollViewPager viewPager;
    private TextView emptyView;
    private String categoryId;
    private String categoryName;
    private Button cartBadge;
    private TextView titleView;
    /**
     * Stops requestCategories from starting overlapping requests; it is set when a request starts
     * and cleared only in updateViewState, which both callbacks reach.
     */
    private boolean loading;

    /**
     * Filled in step with categories, one entry per child category; both lists are handed by
     * reference to the adapters, so pager page i belongs to list row i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<SecondCategory> categories = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_fragment_super_category);

        initViews();
        // Registered before the parameter check, so even when the activity finishes early,
        // onDestroy still removes it.
        CartManager2.getInstance(this).addListener(cartListener);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            parentType = bundle.getInt("parentType");
        }

        // The "id" extra is accepted as a non-empty string or else as an int. Example: an int 42
        // gives "42". With no id extra at all, getInt falls back to 0 and categoryId becomes "0",
        // which is not empty and passes the check below.
        if (null == bundle) {
            categoryId = null;
        } else if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            categoryId = String.valueOf(getIntent().getExtras().getInt("id", 0));
        } else {
            categoryId = getIntent().getExtras().getString("id");
        }

        // Invalid input ends the activity before any request; the return keeps loadCategories and
        // openCategoryPage from running on a finishing activity.
        if (parentType == 0 || TextUtils.isEmpty(categoryId)) {
            ToastUtils2.showToast(this, "参数不合法");
            finish();
            return;
        }

        loadCategories();
        // Runs right after the request starts, without waiting for its result.
        openCategoryPage();
    }

    private void initViews() {
        // Must run first because it sets titleView and cartBadge, which updateTitle and
        // updateCartCount later use.
        initToolbar();
        contentContainer = findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // With swiping off, the page changes only through list-row clicks, which keeps the
        // highlighted row and the visible page in sync.
        viewPager.setScroll(false);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);
        // Tapping the empty view retries the load, but only while no categories have been
        // received.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload
                if (categories.isEmpty()) {
                    loadCategories();
                }
            }
        });

        categoryAdapter = new CategoryAdapter(this, categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(categoryAdapter);
    }

    private void loadCategories() {
        requestCategories();
    }

    private void requestCategories() {
        if (loading) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        CommonRequests.getInstance().getBbcSimpleCategory(categoryId, new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory category) {
                // A null category leaves both lists unchanged; the adapters are still notified and
                // the view state is still updated.
                if (null != category) {
                    // The fetched name becomes the visible title only when the intent carries no
                    // "title" extra (see updateTitle).
                    categoryName = category.getName();
                    updateTitle();
                    categories.clear();
                    if (null != category.getChildren() && category.getChildren().size() > 0) {
                        for (SecondCategory categoryTemp : category.getChildren()) {
                            categories.add(categoryTemp);
                            // Each child gets a detail fragment keyed by its id; parentType 1 maps
                            // to true and any other nonzero value maps to false.
                            fragments.add(ThirdCategoryDetailFragment.newInstance(String.valueOf(categoryTemp.getId()), 1 == parentType));
                        }
                    }
                }
                categoryAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                updateViewState();
            }

            @Override
            public void onError(Throwable e) {
                // The toast appears only when checkNetwork() returns true; updateViewState runs
                // either way to hide progress and release the loading flag.
                if (checkNetwork()) {
                    ToastUtils2.showToast(SuperCategoryActivity.this, e);
                }
                updateViewState();
            }
        });
    }

    /**
     * Ends every load: it hides progress and clears loading, then shows the content only when at
     * least one child category exists, otherwise the tappable empty view.
     */
    private void updateViewState() {
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (categories.isEmpty()) {
            contentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // During onCreate categoryName is still null, so this first updateTitle can show only a
        // "title" extra.
        titleView = (TextView) toolbar.findViewById(R.id.title);
        updateTitle();
        View cartView = toolbar.findViewById(R.id.cart);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuperCategoryActivity.this, CartActivity.class));
            }
        });
        View searchView = toolbar.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuperCategoryActivity.this, SearchActivity.class));
            }
        });

        // Looked up on the whole activity, not inside the toolbar.
        cartBadge = (Button) findViewById(R.id.cart_num);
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
     * A non-empty "title" extra always wins. Otherwise the category name is shown, and if both are
     * empty the title view keeps its current text.
     */
    private void updateTitle() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(categoryName)) {
                titleView.setText(categoryName);
            }
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        super.onNetworkChanged(isNetworkAvailable);
        // Reloads when connectivity returns, but only if a network error was shown (netErrorShown,
        // from the base class) and nothing has loaded yet; the loading guard still applies.
        if (isNetworkAvailable && netErrorShown && categories.isEmpty()) {
            loadCategories();
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when onCreate
     * registers it.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartCount();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up cart changes made while another screen, such as CartActivity,
        // was in front.
        updateCartCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CartManager2.getInstance(this).removeListener(cartListener);
    }

    /**
     * Adds up the count of every cart product. A null list or a total of 0 hides the badge; any
     * other total shows it with a bounce animation. Example: counts 2 and 3 show "5", while a
     * total of 120 shows "99+".
     */
    public void updateCartCount() {
        List<ProductData> productDataList = CartManager2.getInstance(this).getProducts();
        int count = 0;
        if (null != productDataList) {
            for (ProductData pData : productDataList) {
                count += pData.getCount();
            }
        }
        if (count == 0) {
            cartBadge.setVisibility(View.GONE);
        } else {
            cartBadge.setVisibility(View.VISIBLE);
            Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_bounce);
            cartBadge.startAnimation(scaleAnimation);
            if (count > 99) {
                cartBadge.setText("99+");
            } else {
                cartBadge.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Inner, non-static class so row clicks can move the activity's viewPager. It holds the
     * activity's categories list itself, so after a notify it shows whatever requestCategories put
     * there.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private List<SecondCategory> categories;
        private Context context;

        /**
         * Starts at 0, matching the pager's first page, so the first row is highlighted after the
         * first load.
         */
        private int selectedPosition = 0;

        public CategoryAdapter(Context context, List<SecondCategory> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.mbusiness_item_category_first, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            SecondCategory category = categories.get(position);
            holder.nameView.setText(category.getName());

            // Both branches set every attribute because holders are recycled; a row reused from
            // the selected one would otherwise keep its highlight.
            if (position == selectedPosition) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.selectIndicator.setVisibility(View.GONE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            View selectIndicator;
            TextView nameView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.selectIndicator = itemView.findViewById(R.id.type_model_select_tag);
                this.nameView = (TextView) itemView.findViewById(R.id.type_model_type_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the selected row again does nothing. Otherwise every row is
                        // rebound to move the highlight, and the pager jumps to the same index
                        // without a scroll animation.
                        int currentPosition = getLayoutPosition();
                        if (selectedPosition != currentPosition) {
                            selectedPosition = currentPosition;
                            notifyDataSetChanged();
                            viewPager.setCurrentItem(currentPosition, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * getExtras() is non-null here because onCreate returns early when the bundle is null. Missing
     * extras fall back to an empty title, false flags and seq 0, and all of them go to
     * CategoryNavigator with categoryId.
     */
    private void openCategoryPage() {
        String title = getIntent().getExtras().getString("title", "");
        boolean recommend = getIntent().getExtras().getBoolean("recommend", false);
        boolean banner = getIntent().getExtras().getBoolean("banner", false);
        int seq = getIntent().getExtras().getInt("seq", 0);
        CategoryNavigator.openCategory(this, categoryId, title, recommend, banner, seq);
    }
}
