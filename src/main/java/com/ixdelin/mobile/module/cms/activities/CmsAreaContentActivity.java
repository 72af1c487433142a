/*
 * Shows a paged list of CMS articles fetched from one of two sources, chosen by the "where" intent
 * extra, with pull-to-refresh and load-more. Three fields drive the paging. offset is the start
 * index of the next request. isLoadMore says whether the pending response appends rows or replaces
 * them. noMoreData is set once a page comes back short or empty. loadData picks the source and
 * sends the request. Its success callbacks update cmsList, these fields, the refresh indicators
 * and the empty view, and showLoadError handles failures from either source.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.adapters.CmsListAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.CmsArea;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CmsAreaContentActivity extends CmsBaseActivity {

    private Context context;
    /**
     * offset always equals cmsList.size() after a successful non-empty page; totalCount is taken
     * from the first non-empty response only and is reset just in initViews, so a refresh does not
     * update it.
     */
    private int offset, totalCount;
    private RecyclerView recyclerView;
    private View emptyView;
    private SpaceItemDecoration itemDecoration;
    private List<Cms> cmsList;
    private CmsListAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    /**
     * True only while a load-more request is pending; success and error both clear it.
     */
    private boolean isLoadMore;
    /**
     * Once set, load-more gestures stop sending requests until onRefresh clears it.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_cms_area_content);
        initViews();
    }

    private void initViews() {
        context = this;
        offset = 0;
        totalCount = 0;
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);

        itemDecoration = new SpaceItemDecoration(0, 0, 2,  0);
        if (cmsList == null) {
            cmsList = new ArrayList<>();
        }

        // On a fresh screen the list is empty, so the first request starts here, before the
        // adapter and refresh layout are assigned below.
        if (cmsList.isEmpty()) {
            loadData();
        }

        adapter = new CmsListAdapter(CmsAreaContentActivity.this, cmsList, false);
        recyclerView.setAdapter(adapter);
        // The guard prevents a second spacing decoration from stacking if initViews runs again on
        // the same RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(CmsAreaContentActivity.this));
        initRefresh();

    }

    private void initRefresh(){
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                CmsAreaContentActivity.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With noMoreData set, the gesture only tells the layout that nothing is left
                // instead of requesting another page.
                if (!noMoreData) {
                    isLoadMore = true;
                    loadData();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        // On every scroll-state change, load-more is enabled only while the list is scrolled to
        // its bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    /**
     * Resets paging so the next response replaces the list starting from row 0; finishLoadmore
     * first stops any load-more indicator still running.
     */
    private void onRefresh() {
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        isLoadMore = false;
        noMoreData = false;
        offset = 0;
        loadData();
    }

    /**
     * Both sources request 15 rows starting at offset; after two full pages offset is 30, so the
     * next load-more asks for rows 30 to 44.
     */
    private void loadData() {
        ResponseHandler.ResultCallback<MaxResponse<Cms>> callback = new ResponseHandler.ResultCallback<MaxResponse<Cms>>() {
            @Override
            public void onSuccess(MaxResponse<Cms> cmsMaxResponse) {
                // A null or empty result ends both indicators and marks the end of data without
                // touching cmsList, so an empty refresh leaves earlier rows on screen.
                if (cmsMaxResponse != null && cmsMaxResponse.getResults() != null && cmsMaxResponse.getResults().size() > 0) {
                    if (totalCount == 0) {
                        totalCount = cmsMaxResponse.getCount();
                    }
                    int size = cmsMaxResponse.getResults().size();
                    // 15 is the page size passed to both requests; a short page, say 9 rows, means
                    // the server has nothing further.
                    if (size < 15) {
                        noMoreData = true;
                    }
                    // A first load or refresh replaces the rows, while a load-more appends them
                    // and clears its flag.
                    if (!isLoadMore) {
                        refreshLayout.finishRefresh(true);
                        cmsList.clear();
                    } else {
                        refreshLayout.finishLoadmore(true);
                        isLoadMore = false;
                    }
                    cmsList.addAll(cmsMaxResponse.getResults());
                    offset = cmsList.size();
                    adapter.notifyDataSetChanged();
                } else {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                    noMoreData = true;
                }
                // Empty-view visibility is recomputed from the list after every successful
                // response, whichever branch ran.
                if (cmsList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoadError(e);
            }
        };
        String where = getIntent().getStringExtra("where");
        String area = getIntent().getStringExtra("area");
        // Any "where" value other than the three handled here, including a missing extra, sends no
        // request and calls no finish method on the refresh layout.
        if ("from_bc".equals(where)) {
            // The "from_bc" source uses the "area" extra, falling back to a fixed area key when it
            // is null or empty, and passes an empty string as the fourth argument.
            if (TextUtils.isEmpty(area)) {
                area = "home_area_article_item";
            }
            CmsService.getInstance().getArticleListFromBC(area, offset, 15, "", callback);
        } else if ("from_bbc".equals(where)) {
            // The "from_bbc" source ignores the "area" extra, uses a fixed area key with the
            // application's current zone, and passes a fixed order string.
            area = "home_article_item";
            String zone = CommonApplication.getInstance().getZone();
            String orderBy = "-top,-begin,-createdAt";
            // This callback repeats the logic of the one above but reads CmsArea.getArticles() and
            // never sets totalCount.
            CmsService.getInstance().getArticleListFromBBC(area, zone, offset, 15, orderBy, new ResponseHandler.ResultCallback<CmsArea>() {
                @Override
                public void onSuccess(CmsArea cmsArea) {
                    if (cmsArea != null && cmsArea.getArticles() != null && cmsArea.getArticles().size() > 0) {
                        int size = cmsArea.getArticles().size();
                        if (size < 15) {
                            noMoreData = true;
                        }
                        if (!isLoadMore) {
                            refreshLayout.finishRefresh(true);
                            cmsList.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            isLoadMore = false;
                        }
                        cmsList.addAll(cmsArea.getArticles());
                        offset = cmsList.size();
                        adapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadmore(true);
                        noMoreData = true;
                    }
                    if (cmsList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showLoadError(e);
                }
            });
        } else if ("from_bbc_reserve".equals(where)) {
            // nothing is loaded for this source
        }
    }

    /** A failed load-more keeps the rows shown; a failed first load or refresh clears them. */
    private void showLoadError(Throwable e) {
        ToastUtils2.showError(context, e);
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadmore(false);
        // A failed load-more keeps the rows already shown, while a failed first load or refresh
        // clears them.
        if (!isLoadMore) {
            cmsList.clear();
        }
        // Resetting here ensures that the response to a later refresh is not treated as an append.
        isLoadMore = false;
        emptyView.setVisibility(cmsList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes only from the "title" extra; this screen has no other title source.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
