/*
 * Shows a category picked by an intent id and lets the user narrow it by subcategory through one
 * popup and change the sort order through another. initData reads the extras, builds the sort
 * options and views, and then loadFirstCategory fetches the category's children into categoryList.
 * showCategories then picks the first child and starts a query through the inherited applySort or
 * loadSort. With categoryFlag 0 the category popup is a single list; with categoryFlag 2 it has
 * two panes, where the left is categoryList and the right, rightList, is filled from childCache or
 * fetched on demand by loadChildCategories. Each popup is built once and reused, list picks take
 * effect 400 ms after the popup is dismissed, and the chosen sort type stays in sortType for every
 * later category pick.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CategoryListAdapter;
import com.ixdelin.mobile.module.reverse.adapter.LeftCategoryAdapter;
import com.ixdelin.mobile.module.reverse.adapter.OnCategoryClickListener;
import com.ixdelin.mobile.module.reverse.adapter.RightCategoryAdapter;
import com.ixdelin.mobile.module.reverse.adapter.SortListAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveSortBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on inherited state and methods: barLayout, titleView, sortLayout, categoryId, category,
 * categoryTitle, showDistance, applySort, loadSort and isActivityAlive all come from the
 * superclass.
 */
public class ReserveFirstCategoryActivity extends ReserveCategoryDetailActivity {
    /**
     * Set only when the fetch returns a non-empty child list, and cleared again if the three-level
     * child fetch fails; a null value makes onNetworkChanged retry loadFirstCategory.
     */
    private ReserveCategory firstCategory; // 已获取到的一级分类
    private String firstCategoryId; // 第一个分类的id，用于获取二三级分类
    /**
     * The popup adapters are built over this same list instance, so it is always cleared and
     * refilled in place, never reassigned.
     */
    private List<ReserveCategory> categoryList = new ArrayList<>(); // 当前在显示的分类列表
    /**
     * True while loadFirstCategory's request is in flight; both callbacks reset it, and
     * onNetworkChanged reads it to avoid a second request.
     */
    private boolean loading;
    private LinearLayout categoryLayout; // 分类选取区域布局
    private LinearLayout categoryButton; // 分类按钮
    private LinearLayout sortButton; // 排序按钮
    private TextView categoryNameView; // 当前选中的分类名称
    private TextView sortNameView;
    private TextView emptyView;
    private ImageView categoryArrow; // 分类旁边的箭头
    private ImageView sortArrow;
    /**
     * Each popup below is created lazily on its first open and reused afterwards; it stays null
     * until then.
     */
    private PopupWindow categoryPopup;
    private PopupWindow thirdCategoryPopup;
    /**
     * Built once by initSortOptions before any data arrives; index 0 is the default option that
     * every reset falls back to.
     */
    private List<ReserveSortBean> sortBeans;
    private PopupWindow sortPopup;
    private ProgressBar progressBar;
    /**
     * Shared by reference with rightAdapter, so contents change through clear and addAll only.
     */
    private List<ReserveCategory> rightList = new ArrayList<>(); // 三级分类时的右边第三级分类列表
    /**
     * Null until the three-level popup is first opened, which is why loadChildCategories checks it
     * before notifying.
     */
    private RightCategoryAdapter rightAdapter;
    /**
     * Position of the committed pick inside rightList; reset to 0 when showCategories loads the
     * first child list.
     */
    private int selectedRightIndex;
    private int selectedLeftIndex; // 三级分类时左边列表选中项的位置

    /**
     * Read from the "category_flag" extra, which Bundle.getInt returns as 0 when absent; only 0
     * (single list) and 2 (two-pane list) change behaviour in this class.
     */
    public int categoryFlag = 0; //全局的分类标记，判断是几级分类

    /**
     * Keyed by parent category id; each cached list is reused and cleared in place on refetch and
     * is never evicted, so a left item is fetched at most once after a success.
     */
    private Map<String, ArrayList<ReserveCategory>> childCache = new HashMap<>(); // 缓存已经获取到的子级分类
    /**
     * Takes the value of selectedLeftIndex whenever a right-side item is committed, so it marks
     * the left item that the current right pick belongs to.
     */
    private int previousLeftIndex; // 之前左侧列表选中的项，第三级分类时用于更新数据用
    /**
     * Set only in the three-level mode, from a right-side item; the single-list mode uses the
     * inherited categoryId instead.
     */
    public String selectedCategoryId; // 当前选中的分类Id，用于获取数据
    private int selectedCategoryIndex = 0; // 当前显示的列表中，选中分类的位置
    private int selectedSortIndex; // 当前选中的排序选项
    private int sortType; // 当前选中的排序类型
    /**
     * Null until the sort popup is first opened.
     */
    SortListAdapter sortAdapter;

    /**
     * Without an "id" extra the activity finishes immediately and nothing else is set up.
     */
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            firstCategoryId = bundle.getString("id");
            categoryTitle = bundle.getString("title");
            // fromSecondCategoryHome is set for every launch that carries an id.
            categoryFlag = bundle.getInt("category_flag");
            fromSecondCategoryHome = true;
        } else {
            finish();
            return;
        }
        // The order matters: the views must be bound before loadFirstCategory touches progressBar,
        // and sortBeans must exist before showCategories reads sortBeans.get(0).
        initViews();
        initSortOptions();
        bindViews();
        // The filter bar stays hidden until showCategories has data to show.
        barLayout.setVisibility(View.GONE);
        loadFirstCategory();
    }

    private void bindViews() {
        emptyView = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category_layout);
        categoryButton = (LinearLayout) findViewById(R.id.ll_category);
        sortButton = (LinearLayout) findViewById(R.id.ll_category_sort);
        categoryNameView = (TextView) findViewById(R.id.tv_category_name);
        sortNameView = (TextView) findViewById(R.id.tv_category_sort_name);
        categoryArrow = (ImageView) findViewById(R.id.iv_category_arrow);
        sortArrow = (ImageView) findViewById(R.id.iv_category_sort_arrow);

        categoryButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    private void loadFirstCategory() {
        // A second call while a request is pending is ignored, so repeated network-change events
        // start at most one fetch.
        if (loading) return; // 正在获取数据中
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        ReserveApi2.getInstance().getCategory(firstCategoryId,
                new ResponseHandler.ResultCallback<ReserveCategory>() {
                    @Override
                    public void onSuccess(ReserveCategory response) {
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        // The list is cleared before it is refilled, so an empty or null response
                        // leaves it empty and showCategories shows the failure text.
                        categoryList.clear();
                        // The response name is used only when the title is still blank, so a title
                        // already shown takes precedence.
                        if (response != null && TextUtils.isEmpty(titleView.getText())) {
                            titleView.setText(response.getName());
                        }
                        // firstCategory is assigned only here, and only when there is at least one
                        // child to show.
                        if (response != null && response.getChildren() != null && !response.getChildren().isEmpty()) {
                            firstCategory = response;
                            categoryList.addAll(response.getChildren());
                        }
                        showCategories();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        progressBar.setVisibility(View.GONE);
                        // On failure the list is emptied so showCategories shows the failure text
                        // and onNetworkChanged can retry later.
                        categoryList.clear();
                        loading = false;
                        showCategories();
                        // The error text is shown only when isActivityAlive(). The message must be
                        // JSON with an "errorMessage" key; plain text or a missing key only logs
                        // the JSONException.
                        if (isActivityAlive()) {
                            String msg = exception.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                try {
                                    JSONObject obj = new JSONObject(msg);
                                    String errorMsg = obj.getString("errorMessage");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        ToastUtils2.show(ReserveFirstCategoryActivity.this, errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * With an empty list it shows the failure text and stops; otherwise it takes the first child
     * as the initial selection and starts loading according to categoryFlag.
     */
    private void showCategories() {
        if (categoryList.isEmpty()) {
            // 没有数据，提示用户加载失败
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.activity_detail_get_data_failed));
            return;
        }
        // The first child is the default selection in both modes.
        ReserveCategory category = categoryList.get(0);

        // Single-list mode: the first child's id becomes categoryId and the sort resets to option
        // 0 before applySort runs.
        if (categoryFlag == 0) {
            emptyView.setVisibility(View.GONE);
            barLayout.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);

            categoryId = category.getId();
            selectedCategoryIndex = 0;
            categoryNameView.setText(category.getName());
            // 显示第一项分类，并获取商品列表
            ReserveSortBean sortBean = sortBeans.get(0);
            selectedSortIndex = 0;
            sortType = sortBean.getType();
            sortNameView.setText(sortBean.getName());
            applySort(sortType);
        } else if (categoryFlag == 2) {
            selectedLeftIndex = 0; // 左侧分类的选中项
            previousLeftIndex = selectedLeftIndex;
            // 获取子分类
            final String parentId = category.getId();

            // Nothing is shown until this nested request returns; the filter bar becomes visible
            // only in onSuccess.
            ReserveApi2.getInstance().getCategory(parentId,
                    new ResponseHandler.ResultCallback<ReserveCategory>() {
                        @Override
                        public void onSuccess(ReserveCategory response) {

                            emptyView.setVisibility(View.GONE);
                            barLayout.setVisibility(View.VISIBLE);
                            sortLayout.setVisibility(View.GONE);
                            categoryLayout.setVisibility(View.VISIBLE);

                            // 缓存这些分类
                            ArrayList<ReserveCategory> cachedCategories = childCache.get(parentId);
                            if (cachedCategories == null) {
                                cachedCategories = new ArrayList<>();
                                childCache.put(parentId, cachedCategories);
                            }

                            // The cached list is cleared before it is filled, so a refetch
                            // replaces the old children rather than appending to them.
                            cachedCategories.clear();

                            // Flag 0 means the category has no children list: its own id and name
                            // are wrapped as the single right-side entry.
                            if (response.getFlag() == 0) {
                                ReserveCategory childCategory = new ReserveCategory();
                                childCategory.setId(response.getId());
                                childCategory.setName(response.getName());
                                cachedCategories.add(childCategory);

                                rightList.clear();
                                rightList.addAll(cachedCategories);
                            } else if (response.getFlag() == 1) {
                                if (response != null && response.getChildren() != null &&
                                        !response.getChildren().isEmpty()) {
                                    cachedCategories.addAll(response.getChildren());

                                    rightList.clear();
                                    rightList.addAll(cachedCategories);
                                }
                            }

                            // A query starts only when there is at least one right-side entry;
                            // otherwise the bar shows with no selection.
                            if (!rightList.isEmpty()) {
                                ReserveCategory childCategory = rightList.get(0);
                                selectedCategoryId = childCategory.getId(); // 这个Id用于获取商品
                                selectedRightIndex = 0;
                                categoryNameView.setText(childCategory.getName());
                                // 显示第一项分类，并获取商品列表
                                ReserveSortBean sortBean = sortBeans.get(0);
                                selectedSortIndex = 0;
                                sortType = sortBean.getType();
                                sortNameView.setText(sortBean.getName());
                                // The query uses the right-side child's id, not categoryId.
                                loadSort(sortType, selectedCategoryId);
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            // Clearing firstCategory lets onNetworkChanged fetch everything again
                            // on reconnect.
                            firstCategory = null;
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.activity_detail_get_data_failed));
                        }
                    });
        }
    }

    /**
     * The superclass sees every click first; then the category button opens the popup matching
     * categoryFlag, and the sort button opens the sort popup.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.ll_category == id) {
            if (categoryFlag == 2) {
                showThirdCategoryPopup();
            } else {
                showCategoryPopup();
            }
        } else if (R.id.ll_category_sort == id) {
            showSortPopup();
        }
    }

    /**
     * Highlights the category label and arrow while the popup is open, and restores them in the
     * popup's dismiss listener.
     */
    private void showCategoryPopup() {
        categoryNameView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        // mutate() gives this drawable its own state, so the color filter does not change other
        // users of the same resource.
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_list_top).mutate();
        drawable.setColorFilter(getResources().getColor(
                R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        categoryArrow.setImageDrawable(drawable);

        // The popup, its adapter and its listeners are set up once; later opens only show the
        // existing popup.
        if (categoryPopup == null) {
            View content =
                    View.inflate(this, R.layout.mreserve_view_popup_list_category, null);
            // The final true makes the popup focusable, so touches go to it while it is open.
            categoryPopup = new PopupWindow(content, MATCH_PARENT, MATCH_PARENT, true);
            categoryPopup.setOutsideTouchable(true);
            categoryPopup.setTouchable(true);
            // The popup is shown before its list is wired; the adapter is attached right after,
            // within the same call.
            showPopup(categoryPopup, barLayout);
            RecyclerView categoryListView = (RecyclerView) content.findViewById(R.id.ll_category);
            LinearLayout rootLayout = (LinearLayout) content.findViewById(R.id.ll_root);
            // The adapter receives the selection index current at creation time and the live
            // categoryList.
            CategoryListAdapter adapter = new CategoryListAdapter(this, categoryList, selectedCategoryIndex);
            categoryListView.setHasFixedSize(true);
            LinearLayoutManager sortLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            categoryListView.setAdapter(adapter);
            categoryListView.setLayoutManager(sortLayoutManager);
            // A click on the root layout, outside the list rows, closes the popup.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryPopup.dismiss();
                }
            });
            categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    categoryNameView.setTextColor(getResources().getColor(R.color.r_color_major));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_list_down).mutate();
                    drawable.setColorFilter(getResources().getColor(
                            R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
                    categoryArrow.setImageDrawable(drawable);
                }
            });
            adapter.setOnCategoryClickListener(new OnCategoryClickListener() {
                @Override
                public void onItemClick(final int position, int type) {
                    // The popup closes at once, and the new selection is applied 400 ms later on
                    // the thread that created the Handler.
                    categoryPopup.dismiss();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The current sortType is kept, so changing category does not reset
                            // the sort order.
                            selectedCategoryIndex = position;
                            ReserveCategory category = categoryList.get(position);
                            categoryId = category.getId();
                            categoryNameView.setText(category.getName());
                            applySort(sortType);
                        }
                    }, 400);
                }
            });
        } else {
            showPopup(categoryPopup, barLayout);
        }
    }

    /**
     * Same highlight and lazy build as showCategoryPopup, but with two lists: the left pane over
     * categoryList and the right pane over rightList.
     */
    private void showThirdCategoryPopup() {
        categoryNameView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_list_top).mutate();
        drawable.setColorFilter(getResources().getColor(
                R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        categoryArrow.setImageDrawable(drawable);
        // 第三级分类
        if (thirdCategoryPopup == null) {
            View content =
                    View.inflate(this, R.layout.mreserve_view_popup_list_third_category, null);
            thirdCategoryPopup = new PopupWindow(content, MATCH_PARENT, MATCH_PARENT, true);
            thirdCategoryPopup.setOutsideTouchable(true);
            thirdCategoryPopup.setTouchable(true);
            RecyclerView leftList = (RecyclerView) content.findViewById(R.id.ll_category_left);
            RecyclerView rightListView = (RecyclerView) content.findViewById(R.id.ll_category_right);
            LinearLayout rootLayout = (LinearLayout) content.findViewById(R.id.ll_root);
            LeftCategoryAdapter leftAdapter = new LeftCategoryAdapter(this, categoryList, selectedLeftIndex);
            // rightAdapter has to exist before selectLeftCategory runs below, because that method
            // notifies it.
            rightAdapter = new RightCategoryAdapter(this, rightList, selectedRightIndex);
            leftList.setHasFixedSize(true);
            rightListView.setHasFixedSize(true);
            LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            leftList.setAdapter(leftAdapter);
            rightListView.setAdapter(rightAdapter);
            leftList.setLayoutManager(leftLayoutManager);
            rightListView.setLayoutManager(rightLayoutManager);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdCategoryPopup.dismiss();
                }
            });
            thirdCategoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    categoryNameView.setTextColor(getResources().getColor(R.color.r_color_major));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_list_down).mutate();
                    drawable.setColorFilter(getResources().getColor(
                            R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
                    categoryArrow.setImageDrawable(drawable);
                }
            });
            // A left-pane click keeps the popup open and only swaps the right-pane contents.
            leftAdapter.setOnCategoryClickListener(new OnCategoryClickListener() {
                @Override
                public void onItemClick(int position, int type) {
                    selectLeftCategory(position);
                }
            });
            rightAdapter.setOnCategoryClickListener(new OnCategoryClickListener() {
                @Override
                public void onItemClick(final int position, int type) {
                    thirdCategoryPopup.dismiss();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Committing a right-side pick records which left item it was made
                            // under.
                            previousLeftIndex = selectedLeftIndex;
                            selectedRightIndex = position;
                            // The adapter receives the left index of the committed pick and the
                            // current left index.
                            rightAdapter.updateLeftSelection(previousLeftIndex, selectedLeftIndex);
                            rightAdapter.notifyDataSetChanged();
                            // 有右侧列表项的选择时，显示商品
                            ReserveCategory category = rightList.get(position);
                            selectedCategoryId = category.getId();
                            categoryNameView.setText(category.getName());
                            loadSort(sortType, selectedCategoryId);
                        }
                    }, 400);
                }
            });
            // On first open the left pane is reset to item 0, which also points categoryId at it.
            selectLeftCategory(0);
        }
        // The popup is shown on every call, whether it was just created or reused.
        showPopup(thirdCategoryPopup, barLayout);
    }

    /**
     * Selects a left item: categoryId becomes its id, and rightList is either filled from
     * childCache or left empty while loadChildCategories fetches it.
     */
    private void selectLeftCategory(int position) {
        // 选中左侧列表的某一项
        selectedLeftIndex = position;
        ReserveCategory category = categoryList.get(position);
        // categoryId also tells loadChildCategories whether a late response still matches the
        // visible left item.
        categoryId = category.getId(); // 左侧列表中id用于获取商品
        String currentCategoryId = category.getId();
        ArrayList<ReserveCategory> childrenCategories = childCache.get(currentCategoryId);
        // rightList is cleared first, so an uncached left item shows an empty right pane until its
        // fetch returns.
        rightList.clear();
        if (childrenCategories == null) {
            // 获取子级分类列表
            loadChildCategories(currentCategoryId);
        } else {
            // 从缓存中获取
            rightList.addAll(childrenCategories);
        }
        rightAdapter.updateLeftSelection(previousLeftIndex, selectedLeftIndex);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Places the popup just below the anchor view; the method differs by platform version.
     */
    private void showPopup(PopupWindow popupWindow, View mLayoutSelectBottom) {
        // Below Android 7.0 the popup is anchored as a drop-down of the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(mLayoutSelectBottom);
            popupWindow.update();
        } else {
            // On Android 7.0 and later the popup is placed by the anchor's screen position: for an
            // anchor at y 300 px with height 100 px, the popup's top is at 400 px and x is 0.
            int[] location = new int[2];
            mLayoutSelectBottom.getLocationOnScreen(location);
            // This replaces the MATCH_PARENT height with 220 dp, and the popup keeps that height
            // for later opens.
            int height = PriceFormatter.dpToPx(ReserveFirstCategoryActivity.this, 220);
            popupWindow.setHeight(height);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] +
                    mLayoutSelectBottom.getHeight());
            popupWindow.update();
        }
    }

    /**
     * The type codes passed on are 0, 2, 3, 4 and 6, plus 8 when showDistance is set; a list
     * position maps to a type, so with five options position 3 gives type 4.
     */
    private void initSortOptions() {
        sortBeans = new ArrayList<>();
        sortBeans.add(new ReserveSortBean(getString(R.string.activity_reserve_first_category_sort), 0));

        sortBeans.add(new ReserveSortBean(getString(R.string.activity_reserve_first_category_price_up), 2));

        sortBeans.add(new ReserveSortBean(getString(R.string.activity_reserve_first_category_price_down), 3));

        sortBeans.add(new ReserveSortBean(getString(R.string.activity_reserve_first_category_hot), 4));

        sortBeans.add(new ReserveSortBean(getString(R.string.activity_reserve_first_category_count), 6));

        // The distance option exists only when showDistance is true, so positions beyond 4 are
        // valid only then.
        if (showDistance) {
            sortBeans.add(new ReserveSortBean(getString(R.string.bbc_shop_list_sort_distance), 8));
        }
    }

    /**
     * Fetches and caches the children of one left item, and updates the right pane only if that
     * item is still the one selected.
     */
    private void loadChildCategories(final String categoryId) {
        ReserveApi2.getInstance().getCategory(categoryId,
                new ResponseHandler.ResultCallback<ReserveCategory>() {
                    @Override
                    public void onSuccess(ReserveCategory response) {
                        // 缓存这些分类
                        ArrayList<ReserveCategory> cachedCategories = childCache.get(categoryId);
                        if (cachedCategories == null) {
                            cachedCategories = new ArrayList<>();
                            childCache.put(categoryId, cachedCategories);
                        }
                        // An existing cached list is cleared and refilled in place.
                        cachedCategories.clear();
                        // If the user taps left item A and then B before A's reply arrives,
                        // categoryId is B's id, so A's children are only cached and the right pane
                        // is left to B.
                        boolean current = categoryId.equals(ReserveFirstCategoryActivity.this.categoryId);

                        // Flag 0 wraps the response itself as the single child, as in
                        // showCategories.
                        if (response.getFlag() == 0) {
                            ReserveCategory childCategory = new ReserveCategory();
                            childCategory.setId(response.getId());
                            childCategory.setName(response.getName());
                            cachedCategories.add(childCategory);

                            if (current) {
                                rightList.clear();
                                rightList.addAll(cachedCategories);
                            }
                        } else if (response.getFlag() == 1) {
                            if (response != null && response.getChildren() != null &&
                                    !response.getChildren().isEmpty()) {
                                cachedCategories.addAll(response.getChildren());

                                if (current) {
                                    rightList.clear();
                                    rightList.addAll(cachedCategories);
                                }
                            }
                        }

                        // The adapter is refreshed whether or not rightList changed, so its
                        // left-selection state is kept current.
                        if (rightAdapter != null) {
                            rightAdapter.updateLeftSelection(previousLeftIndex, selectedLeftIndex);
                            rightAdapter.notifyDataSetChanged();
                        }
                    }

                    // On failure nothing is cached, so selecting this left item again retries the
                    // fetch, and the right pane stays empty.
                    @Override
                    public void onError(Throwable exception) {
                    }
                });
    }

    /**
     * Same highlight, lazy build and reuse pattern as the category popup, applied to the sort
     * label and arrow.
     */
    private void showSortPopup() {
        sortNameView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_list_top).mutate();
        drawable.setColorFilter(getResources().getColor(
                R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        sortArrow.setImageDrawable(drawable);
        if (sortPopup == null) {
            View content =
                    View.inflate(this, R.layout.mreserve_view_popup_list_category, null);
            sortPopup = new PopupWindow(content, MATCH_PARENT, MATCH_PARENT, true);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setTouchable(true);
            showPopup(sortPopup, barLayout);
            RecyclerView categoryListView = (RecyclerView) content.findViewById(R.id.ll_category);
            LinearLayout rootLayout = (LinearLayout) content.findViewById(R.id.ll_root);
            categoryListView.setHasFixedSize(true);
            // The adapter starts with the sort index current when the popup is first built.
            sortAdapter = new SortListAdapter(this, sortBeans, selectedSortIndex);
            LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            categoryListView.setAdapter(sortAdapter);
            categoryListView.setLayoutManager(categoryLayoutManager);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortNameView.setTextColor(getResources().getColor(R.color.r_color_major));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_list_down).mutate();
                    drawable.setColorFilter(getResources().getColor(
                            R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
                    sortArrow.setImageDrawable(drawable);
                }
            });
            sortAdapter.setOnCategoryClickListener(new OnCategoryClickListener() {
                @Override
                public void onItemClick(final int position, int type) {
                    sortPopup.dismiss();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The sort is applied 400 ms after the popup is dismissed.
                            onSortSelected(position);
                        }
                    }, 400);
                }
            });
        } else {
            showPopup(sortPopup, barLayout);
        }
    }

    /**
     * Queries with category (the id last given to loadSort), not selectedCategoryId or categoryId.
     */
    private void onSortSelected(int position) {
        // The label and sortType change first, so later category picks reuse this sort type.
        selectedSortIndex = position;
        ReserveSortBean sortBean = sortBeans.get(position);
        sortType = sortBean.getType();
        sortNameView.setText(sortBean.getName());
        loadSort(sortType, category);
    }

    /**
     * Resets both the sort popup's highlighted row and the applied sort to option 0.
     */
    @Override
    protected void reloadCategory() {
        sortAdapter.setSelectedPosition(0);
        onSortSelected(0);
    }

    /**
     * Retries only when the network comes back.
     */
    @Override
    protected void onNetworkChanged(boolean isConnected) {
        if (!isConnected) return;
        // A reload runs when no category with children is held, or when the list is empty and no
        // request is pending, for example after a first fetch that failed while offline.
        if (firstCategory == null || (categoryList.isEmpty() && !loading)) {
            loadFirstCategory();
        }
    }
}
