/*
 * Shows a paged list of shops near the app's current location, or matching a typed keyword. When a
 * shop is tapped, it is handed back as a sticky EventBus event and the activity closes.
 * Pull-to-refresh and a keyboard search both restart at offset 0, and load-more asks for the next
 * 15 shops from the current offset. Every request shares one callback, which uses isLoadingMore to
 * decide whether the response replaces the shops list or extends it. searchKeyword picks the
 * endpoint for later pages, and the server's count decides when paging stops.
 */
package com.ixdelin.mobile.module.business.activities.chainstores;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.adapters.chainstores.SimpleStoreListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.chainstores.OnStoreItemClickEvent;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class StoreListActivity extends BusinessBaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Index of the next shop to request. After each successful page that returns results, it
     * equals shops.size().
     */
    private int offset = 0;
    private boolean isRequesting = false;
    private SimpleStoreListAdapter adapter;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, which is why
     * notifyDataSetChanged follows every change.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private boolean hasLoaded = false;
    private View emptyView;

    /**
     * True while a load-more request is in flight, so the callback appends instead of replacing.
     * Both callback paths reset it to false.
     */
    protected boolean isLoadingMore;
    /**
     * Total number of shops the server reports for the current query; load-more stops once
     * shops.size() reaches it.
     */
    private int totalCount;
    private Toolbar toolbar;
    private EditText searchEditText;
    private ImageView clearButton;
    /**
     * Set to ";" in initSearchBar; each semicolon is stripped from a query before it is sent.
     */
    protected String separator;
    /**
     * Null selects the distance-sorted listing. Otherwise, later pages repeat the search with this
     * keyword.
     */
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mchainstores_activity_store_list);
        initViews();
    }

    private void initViews() {

        // This must run first because it assigns searchEditText, which hideKeyboard reads further
        // down.
        initSearchBar();

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl);
        adapter = new SimpleStoreListAdapter(R.layout.mchainsotres_activity_item_store_list, shops);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the content_area child react. The clicked view is that child, so
                // the title and address are looked up inside it.
                if (view.getId() == R.id.content_area) {
                    TextView address = (TextView) view.findViewById(R.id.tv_address);
                    address.setTextColor(getResources().getColor(R.color.text_color_high_light));
                    //替换成高亮字体
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setTextColor(getResources().getColor(R.color.text_color_high_light));
                    // Posted sticky before finish(): the chain-store page reads it as a sticky event.
                    EventBus.getDefault().postSticky(new OnStoreItemClickEvent(shops.get(position)));
                    finish();
                }
            }
        });


        emptyView = findViewById(R.id.shop_empty_view);
        hideKeyboard(searchEditText);

        initListeners();
    }

    private void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initListeners() {
        // Starts the initial pull-to-refresh, which is the path that loads the first page when the
        // screen opens.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                ToastUtils2.log("mList.size() " + shops.size());
                ToastUtils2.log("mCount " + totalCount);
                // Example: the server reports 40 shops and pages hold 15. Loads happen at offsets
                // 15 and 30 and bring shops.size() to 40. The next load-more attempt fails this
                // check and marks the list as having no more data.
                if (shops.size() < totalCount) {
                    isLoadingMore = true;
                    loadShops();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is enabled only while the list sits at its bottom, and this is
                // re-checked each time the scroll state changes.
                if (RecyclerViewUtils.isAtBottom(recyclerView))
                    refreshLayout.setEnableLoadmore(true);
                else
                    refreshLayout.setEnableLoadmore(false);
            }
        });
    }

    private void refreshData() {
        ToastUtils2.log("refreshData in ShopListFragment");
        // Stops any load-more in progress and clears searchKeyword. A pull-to-refresh therefore
        // always returns to the distance listing, starting again from offset 0.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        isLoadingMore = false;
        offset = 0;
        totalCount = 0;
        searchKeyword = null;
        loadShops();
    }

    private void initSearchBar() {
        separator = ";";
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEditText = (EditText) findViewById(R.id.etv_chain_store_search);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        // Index 0 is the left compound drawable, so the layout must give the field one.
        // setCompoundDrawables keeps that drawable's current bounds.
        Drawable d = searchEditText.getCompoundDrawables()[0];
        d.setColorFilter(searchEditText.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchEditText.setCompoundDrawables(d, null, null, null);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchEditText.getText().toString();
                    // An empty query sends no request, yet the search action is still reported as
                    // handled.
                    if (!searchText.isEmpty()) {
                        // replaceAll takes a regex, but ";" has no special meaning in one, so
                        // "tea;shop" becomes "teashop".
                        searchText = searchText.replaceAll(separator, "");
                        searchShops(searchText);
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text. Emptying the field hides it
                // and calls onSearchCleared.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    onSearchCleared();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onSearchCleared() {
    }

    private void searchShops(String searchText) {
        // After resetSearch, offset is 0 and isLoadingMore is false, so the callback replaces the
        // list. Storing the keyword lets load-more continue this same search.
        resetSearch();
        searchKeyword = searchText;
        double lat = CommonApplication.getInstance().getLatLng().latitude;
        double lon = CommonApplication.getInstance().getLatLng().longitude;
        BusinessApi.getInstance().searchShopByKeyword(searchText, lat, lon, offset, 15, responseCallback);
    }

    private void resetSearch() {
        // Resets paging the same way refreshData does, but leaves searchKeyword alone and also
        // closes the keyboard.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        isLoadingMore = false;
        offset = 0;
        totalCount = 0;
        if (searchEditText != null)
            hideKeyboard(searchEditText);
    }

    private void loadShops() {
        // The location is read from the application on every call, so a later page can use a newer
        // position than the first one did.
        double lat = CommonApplication.getInstance().getLatLng().latitude;
        double lon = CommonApplication.getInstance().getLatLng().longitude;
        if (searchKeyword != null)
            BusinessApi.getInstance().searchShopByKeyword(searchKeyword, lat, lon, offset, 15, responseCallback);
        else
            BusinessApi.getInstance().getAllShopsByDistance(lat, lon, offset, 15, responseCallback);
    }

    private ResponseHandler.ResultCallback<MaxResponse<BusinessShop>> responseCallback = new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> response) {
            // First page, from a refresh or a new search: the server's count and results replace
            // the current ones. The empty view appears when no results come back.
            if (!isLoadingMore) {
                refreshLayout.finishRefresh(true);
                totalCount = response.getCount();
                shops.clear();
                if (response.getResults() != null && !response.getResults().isEmpty()) {
                    shops.addAll(response.getResults());
                    // Example: a first page of 15 results sets offset to 15, so the next load-more
                    // starts at the 16th shop.
                    offset = shops.size();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                refreshLayout.finishLoadmore(true);
                // A load-more page that is null or empty leaves shops, offset and totalCount
                // unchanged.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    totalCount = response.getCount();
                    shops.addAll(response.getResults());
                    offset = shops.size();
                }
            }
            isLoadingMore = false;
            adapter.notifyDataSetChanged();
            isRequesting = false;
        }

        @Override
        public void onError(Throwable e) {
            // A failed first page empties the list and shows the empty view, while a failed
            // load-more keeps the shops already shown.
            if (!isLoadingMore) {
                shops.clear();
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Both indicators are finished as failed, whichever of them started the request.
            refreshLayout.finishLoadmore(false);
            refreshLayout.finishRefresh(false);
            isLoadingMore = false;
            // The server-error toast is shown only when checkNetwork() returns true.
            if (checkNetwork()) {
                ToastUtils2.showToast(StoreListActivity.this, getString(R.string.server_error));
            }
            adapter.notifyDataSetChanged();
            isRequesting = false;
        }
    };

}
