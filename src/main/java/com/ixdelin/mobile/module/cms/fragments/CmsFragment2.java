/*
 * Shows a CMS article screen: a RecyclerView list, either linear or a two-column grid depending on
 * CmsConfig.getListLayout(), with an optional header holding an auto-advancing banner pager and a
 * paged grid of categories, all inside a SmartRefreshLayout for pull-to-refresh and load-more. The
 * typeId, onlyCms and noBanner arguments decide whether the header exists, whether categories are
 * fetched and which article query is sent. Banners load on their own, while categories load before
 * articles because the article query is built from the loaded category ids; without categories,
 * articles are fetched directly. Fields cmsList, pageIndex, totalCount, loadingMore and firstLoad
 * are shared by the fetch callbacks and the refresh listeners to page results and decide whether
 * the empty view shows.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.CmsTypeActivity;
import com.ixdelin.mobile.module.cms.adapters.CmsBannerAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsGridAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsResultAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsTypeGridAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsTypePagerAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.CmsBanner;
import com.ixdelin.mobile.module.cms.models.CmsList;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.cms.utils.ArticleOpener;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于显示正常的cms文章页面（轮播图、分类、列表）
 */
public class CmsFragment2 extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private View emptyView;
    private View headGapView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Kept across view recreation: when non-null, initViews reuses this list and the existing
     * adapter instead of creating new ones.
     */
    private ArrayList<Cms> cmsList;
    private ArrayList<CmsType> cmsTypes;
    private ArrayList<CmsBanner> banners;

    private SmartRefreshLayout refreshLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout typeLayout;
    private TextView bannerTitle;

    private CmsBannerAdapter bannerAdapter;
    private ViewPager bannerPager;
    private Timer bannerTimer;
    private Indicator typeIndicator;
    private ViewPager typePager;

    private List<GridView> gridViews;
    private CmsTypePagerAdapter typeAdapter;
    private Context context;

    /**
     * Set by the load-more listener and cleared on a successful page, so fetchCmsList knows
     * whether to append results or replace the list.
     */
    private boolean loadingMore;
    private int totalCount;
    /**
     * Pager position of the banner carousel; it only grows, and readers map it to a banner with
     * modulo banners.size().
     */
    private int bannerPosition;
    /**
     * Offset of the next article request, equal to the number of articles already loaded, not a
     * page number.
     */
    private int pageIndex;
    private String typeId;
    private String filterKey;
    private boolean onlyCms;
    private boolean noBanner; //是否不显示轮播图

    /**
     * While true, an empty article list shows the empty view; it turns false once banners or
     * categories arrive.
     */
    private boolean firstLoad = true;

    /**
     * Without the noBanner key, onCreate reads false from getBoolean, so this variant always
     * builds the banner and category header.
     */
    public static CmsFragment2 newInstance(String typeId, boolean onlyCms) {
        CmsFragment2 fragment = new CmsFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putBoolean("onlyCms", onlyCms);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CmsFragment2 newInstance(String typeId, boolean onlyCms, boolean noBanner) {
        CmsFragment2 fragment = new CmsFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putBoolean("onlyCms", onlyCms);
        bundle.putBoolean("noBanner", noBanner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every flag stays false and typeId stays null, which selects the
        // recommended article list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = bundle.getString("typeId");
            onlyCms = bundle.getBoolean("onlyCms");
            noBanner = bundle.getBoolean("noBanner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToastUtils2.log("CmsFragment onCreateView cmsModule : " + CmsConfig.getModule());
        context = getActivity();
        // Paging state is reset each time the view is built, so a recreated view starts from the
        // first page.
        pageIndex = 0;
        loadingMore = false;
        View rootView = inflater.inflate(R.layout.mcms_fragment_cms,
                container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the carousel timer so it no longer posts page changes to the pager of a destroyed
        // view.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }

    private void initViews(View rootView) {
        // The preferred filter is read once per view creation and passed to every banner and
        // article request.
        filterKey = UserManager.getInstance().getPreferredFilter(context);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frag_cms_recycler_view);
        //资讯样式的资讯列表
        if (CmsConfig.getListLayout() == 0) {
            // The adapter is created only together with the list, so on a second view creation the
            // old adapter and its data are attached to the new RecyclerView.
            if (cmsList == null) {
                cmsList = new ArrayList<>();
                adapter = new CmsResultAdapter(context, cmsList);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));//设置列表之间的边界
            // When a header exists, the first article fetch is started from createHeadView or from
            // the category callback; without one it must be started here.
            if (!noBanner) {
                ((CmsResultAdapter) adapter).setHeadView(createHeadView());
            } else { //直接请求列表
                fetchCmsList();
            }
        } else if (CmsConfig.getListLayout() == 1) {  //九宫格样式的资讯列表
            if (cmsList == null) {
                cmsList = new ArrayList<>();
                adapter = new CmsGridAdapter(context, cmsList);
            }
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            // Items of view type 1 fill both columns, so the header spans the row and articles
            // take one column each.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //头部视图占满一行
                    if (adapter.getItemViewType(position) == 1) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            // Gives the two grid columns equal gutters: with 12dp spacing, a left item gets 12 on
            // its left and 6 on its right, a right item 6 and 12, so the outer edges and the
            // middle gap are all 12dp.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                int spacing = PriceFormatter.dpToPx(context, 12);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (!noBanner) {
                        if (itemPosition == 0) { //忽略头部控件即轮播图、分类等
                            return;
                        }
                    }
                    // The && checks bind before ||: without a header the first article is at
                    // position 0, so even positions are the left column; with a header it starts
                    // at position 1, so odd positions are the left column.
                    if (noBanner && itemPosition % 2 == 0 || (!noBanner && itemPosition % 2 == 1)) { //奇数列
                        outRect.set(spacing, spacing / 2, spacing / 2, spacing / 2);
                    } else {
                        outRect.set(spacing / 2, spacing / 2, spacing, spacing / 2); //偶数列
                    }
                }
            });
            if (!noBanner) {
                ((CmsGridAdapter) adapter).setHeadView(createHeadView());
            } else { //直接请求列表
                fetchCmsList();
            }
        }
        recyclerView.setAdapter(adapter);

        initRefreshLayout(rootView);
    }

    private void initRefreshLayout(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Starts a refresh, which runs onRefresh and so fetches banners, categories and articles
        // again from offset zero.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // totalCount comes from the first response after a refresh; once every counted
                // article is loaded, further load-more requests are refused and the footer shows
                // no more data.
                if (cmsList.size() < totalCount) {
                    loadingMore = true;
                    fetchCmsList();
                } else {
                    layout.setNoMoreData(true);
                    layout.finishLoadmoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * 创建页面头部视图，包括轮播图、分类等
     *
     * @return 头部视图
     */
    private View createHeadView() {
        // Inflated without a parent because the adapter, not this fragment, attaches the header to
        // the list.
        View headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.mcms_view_head_cms, null);
        headGapView = headView.findViewById(R.id.view_head_gap);
        headGapView.setVisibility(View.GONE);
        initBanner(headView);
        typeLayout = (RelativeLayout) headView.findViewById(R.id.type_layout);
        // When categories are hidden no category request will chain into the article fetch, so
        // articles are requested right here.
        if (onlyCms || (TextUtils.isEmpty(typeId) && CmsConfig.getLayout() == 1)) { //只显示文章时
            typeLayout.setVisibility(View.GONE);
            fetchCmsList();
        } else {//显示分类
            typeLayout.setVisibility(View.VISIBLE);
            initTypeView(headView);
        }
        return headView;
    }

    private void initBanner(View headView) {
        bannerLayout = (RelativeLayout) headView.findViewById(R.id.banner_layout);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        // Keeps the banner at a 2:1 ratio: on a 1080px-wide screen the banner is 540px tall.
        params.height = PriceFormatter.getScreenWidth(context) / 2;
        bannerLayout.setVisibility(View.GONE);
        if (banners == null) {
            banners = new ArrayList<>();
        }
        // Banners loaded earlier survive view recreation and are shown at once; otherwise the
        // layout stays hidden until fetchBanners reports results.
        if (banners.isEmpty()) { //异步获取轮播图
            fetchBanners();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            updateHeadGap();
        }

        bannerPager = (ViewPager) headView.findViewById(R.id.head_view_pager);
        bannerAdapter = new CmsBannerAdapter(context, banners);
        bannerPager.setAdapter(bannerAdapter);
        //添加轮播图小圆点
        final Indicator indicator = (Indicator) headView.findViewById(R.id.head_indicator_layout);
        indicator.setCount(banners.size());
        indicator.setCurrentIndex(bannerPosition);
        bannerTitle = (TextView) headView.findViewById(R.id.banner_title);
        // Maps the growing position to a banner: with 3 banners, position 7 shows the title of
        // banner 1.
        if (banners.size() > 0 && banners.size() > (bannerPosition % banners.size())) {
            bannerTitle.setText(banners.get(bannerPosition % banners.size()).getBannerName());
        }
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Manual swipes update bannerPosition too, so the timer continues from the page
                // the user chose.
                bannerPosition = position;
                indicator.setCurrentIndex(position);
                if (banners.size() > 0) {
                    bannerTitle.setText(banners.get(position % banners.size()).getBannerName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //对轮播图设置点击事件
        final GestureDetector detector = new GestureDetector(getActivity(), new BannerTapListener());
        // The detector only watches for taps; returning false leaves the touch to the pager so
        // swiping still works.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });

        /***********轮播图自动切换 start******************************/
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread. Every 5 seconds, after a first 5-second delay,
                // a step is posted to the main thread, where bannerPosition grows by one and is
                // never wrapped. Readers take it modulo banners.size().
                // The pager is only moved inside a Runnable posted to the pager, which runs on the
                // main thread.
                bannerPager.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerPosition = bannerPosition + 1;
                        bannerPager.setCurrentItem(bannerPosition);
                    }
                });
            }
        }, 5000, 5000);
        /***********轮播图自动切换 end******************************/
    }


    //分类布局
    private void initTypeView(View headView) {
        typeIndicator = (Indicator) headView.findViewById(R.id.type_indicator_layout);
        typeIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        typePager = (ViewPager) headView.findViewById(R.id.type_view_pager);
        gridViews = new ArrayList<>();
        typeAdapter = new CmsTypePagerAdapter(gridViews);
        typePager.setAdapter(typeAdapter);
        if (cmsTypes == null) {
            cmsTypes = new ArrayList<>();
        }
        if (cmsTypes.isEmpty()) {
            fetchCmsTypes();
        } else {
            // More than four categories need two rows of four columns, 180dp; one to four fit in
            // one row, 90dp.
            if (cmsTypes.size() > 4) {
                ViewGroup.LayoutParams params = typePager.getLayoutParams();
                params.height = PriceFormatter.dpToPx(context, 180);
                typePager.setLayoutParams(params);
            } else if (cmsTypes.size() > 0) {
                ViewGroup.LayoutParams params = typePager.getLayoutParams();
                params.height = PriceFormatter.dpToPx(context, 90);
                typePager.setLayoutParams(params);
            }
            fillTypeGrids();
            updateHeadGap();
        }
        typePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                typeIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置分类 ViewPager 手势
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }
        });
        // Returning false lets the category pager keep handling swipes while the detector observes
        // the same events.
        typePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
    }


    private void fillTypeGrids() {
        // Each page holds eight categories, four columns by two rows: 10 categories give
        // ceil(1.25) = 2 pages, while 8 give one page and the indicator is hidden.
        final int pages = (int) Math.ceil(cmsTypes.size() / 8f);
        if (pages > 1) {
            typeIndicator.setCount(pages);
            typeIndicator.setCurrentIndex(0);
        } else {
            typeIndicator.setVisibility(View.GONE);
        }

        for (int i = 0; i < pages; i++) {
            GridView gridView = new GridView(context);
            // Each page's adapter gets the whole category list and its page index.
            gridView.setAdapter(new CmsTypeGridAdapter(context, cmsTypes, i));
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(context.getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            final int page = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Turns the grid position back into a list index: position 2 on page 1 is
                    // category 2 + 1 * 8 = 10.
                    CmsType type = cmsTypes.get(position + page * 8);
                    Intent intent = new Intent(context, CmsTypeActivity.class);
                    intent.putExtra("title", type.getName());
                    intent.putExtra("id", type.getId());
                    // Only a flag of 1 opens the category as not secondary; any other flag value
                    // passes true.
                    intent.putExtra("is_secondary", type.getFlag() != 1);
                    startActivity(intent);
                }
            });
            gridViews.add(gridView);
        }
        typeAdapter.notifyDataSetChanged();
    }

    private void fetchCmsTypes() {
        ResponseHandler.ResultCallback<CmsTypeList> callback = new ResponseHandler.ResultCallback<CmsTypeList>() {
            @Override
            public void onSuccess(CmsTypeList cmsTypeList) {
                ToastUtils2.log("fetchCmsTypes cmsTypeList : " + cmsTypeList);
                ArrayList<CmsType> types = new ArrayList<>();
                // Old pages are dropped before fillTypeGrids rebuilds them, so a refresh does not
                // append a second copy of each page.
                gridViews.clear(); //清空分类页面
                types.addAll(cmsTypeList.getResults());
                if (types.size() > 0) { //有分类列表
                    cmsTypes.clear();
                    typePager.setVisibility(View.VISIBLE);
                    cmsTypes.addAll(types);
                    if (cmsTypes.size() > 4) {
                        ViewGroup.LayoutParams params = typePager.getLayoutParams();
                        params.height = PriceFormatter.dpToPx(context, 180);
                        typePager.setLayoutParams(params);
                    } else if (cmsTypes.size() > 0) {
                        ViewGroup.LayoutParams params = typePager.getLayoutParams();
                        params.height = PriceFormatter.dpToPx(context, 90);
                        typePager.setLayoutParams(params);
                    }
                    fillTypeGrids();
                    // Once categories exist, the empty view stays hidden even if the article list
                    // later comes back empty.
                    firstLoad = false;
                    emptyView.setVisibility(View.GONE);
                    // Articles are fetched only after cmsTypes is filled, since fetchCmsList
                    // builds its id list from it.
                    fetchCmsList(); //获取资讯列表
                    updateHeadGap();
                } else { //没有分类列表
                    cmsTypes.clear();
                    typePager.setVisibility(View.GONE);
                    fetchCmsList(); //获取资讯列表
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed category request still loads articles, falling back to typeId alone
                // when no categories were loaded before.
                fetchCmsList(); //获取资讯列表
            }
        };
        if (TextUtils.isEmpty(typeId)) {
            // A limit of 1000 fetches all categories in one request, so no paging is done for
            // categories.
            CmsService.getInstance().getCmsTypeList(0, 1000, "+sort", callback); //获取所有分类
        } else {
            CmsService.getInstance().getCmsTypeListById(typeId, 0, 1000, "-top,-begin", callback); //获取指定类型的分类列表
        }
    }

    /**
     * 获取资讯列表
     */
    private void fetchCmsList() {
        ResponseHandler.ResultCallback<CmsList> callback = new ResponseHandler.ResultCallback<CmsList>() {
            @Override
            public void onSuccess(CmsList cmsList) {
                // totalCount is zero only after onRefresh or on first load, so the count of the
                // first page is kept and later pages do not overwrite it.
                if(totalCount == 0) {
                    totalCount = cmsList.getCount();
                }
                if (cmsList.getResults().size() > 0) {//列表有数据
                    // A refresh replaces the list with the new page; a load-more appends to it and
                    // clears the flag for the next request.
                    if (!loadingMore) {//不是滑动加载更多则直接清空原来的列表
                        refreshLayout.finishRefresh(true);
                        CmsFragment2.this.cmsList.clear();
                    } else {
                        refreshLayout.finishLoadmore(true);
                        loadingMore = false;
                    }
                    CmsFragment2.this.cmsList.addAll(cmsList.getResults());
                    // The next request starts after the last loaded article: after two pages of 15
                    // the offset is 30.
                    pageIndex = CmsFragment2.this.cmsList.size();
                    adapter.notifyDataSetChanged();
                } else { //列表没有数据
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                }
                updateEmptyView(CmsFragment2.this.cmsList.isEmpty());
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
                updateEmptyView(CmsFragment2.this.cmsList.isEmpty());
                checkNetwork();
            }
        };
        if (TextUtils.isEmpty(typeId)) {//获取推荐的资讯列表（全部类型的资讯列表）
            CmsService.getInstance().getRecommendedCmsList(pageIndex, 15, "-top,+sort,-begin,-createdAt", filterKey, callback);
        } else { //获取指定类型的资讯列表
            List<String> ids = new ArrayList<>();
            boolean anyCms = false;
            // With no loaded categories the query uses typeId alone; otherwise it uses every
            // category id, typeId itself not included, and sets anyCms.
            if (cmsTypes == null || cmsTypes.isEmpty()) { //即只显示资讯或之前资讯类型列表为空
                ids.add(typeId);
            } else {
                for (CmsType type : cmsTypes) {
                    ids.add(type.getId());
                }
                anyCms = true;
            }
            CmsService.getInstance().getCmsListById(
                    ids, anyCms, filterKey, pageIndex, 15, "-top,priorOrder,-begin,-createdAt",
                    callback);
        }
    }

    private void updateEmptyView(boolean isEmpty) {
        // The empty view appears only while nothing else has loaded; after banners or categories
        // arrive an empty list leaves the header alone on screen.
        if (isEmpty && firstLoad) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        if (visible) {
            // When the fragment becomes visible after an error left the list empty, a full refresh
            // is retried.
            if (errorShown && cmsList.isEmpty()) {
                onRefresh(refreshLayout);
            }
        }
    }

    /**
     * 获取所有的轮播图
     */
    private void fetchBanners() {
        ResponseHandler.ResultCallback<ArrayList<CmsBanner>> callback = new ResponseHandler.ResultCallback<ArrayList<CmsBanner>>() {
            @Override
            public void onSuccess(ArrayList<CmsBanner> response) {
                ToastUtils2.log("fetchCmsBannerData banners: " + response);
                if (response != null && response.size() > 0) { //有轮播图
                    // Banners are sorted by ascending sort value and only the first five are kept:
                    // from seven banners, the five with the lowest sort values.
                    sortBanners(response); //排序
                    banners.clear();
                    //修改轮播图显示的个数
                    if (response.size() >= 5) { //不超过5个
                        banners.addAll(response.subList(0, 5));
                    } else {
                        banners.addAll(response);
                    }
                    bannerAdapter.notifyDataSetChanged();
                    bannerLayout.setVisibility(View.VISIBLE);
                    //显示轮播图底部小圆点
                    Indicator indicator = (Indicator) bannerLayout.findViewById(R.id.head_indicator_layout);
                    indicator.setCount(banners.size());
                    indicator.setCurrentIndex(bannerPosition);
                    if (banners.size() > 1) {
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        indicator.setVisibility(View.GONE);
                    }
                    if (banners.size() > 0) {
                        bannerTitle.setText(banners.get(bannerPosition % banners.size()).getBannerName());
                    } else {
                        bannerTitle.setText(banners.get(bannerPosition).getBannerName());
                    }
                    // Banners count as loaded content, so the empty view is hidden even before
                    // articles arrive.
                    firstLoad = false;
                    emptyView.setVisibility(View.GONE);
                } else { //没有轮播图
                    bannerLayout.setVisibility(View.GONE);
                }
                updateHeadGap();
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        CmsService.getInstance().getCmsBannerList(
                typeId, filterKey,
                callback
        );
    }

    //空白间隔
    private void updateHeadGap() {
        // In noBanner mode the header is never created, so there is no gap view to update.
        if (headGapView == null) {
            return;
        }
        //轮播图和分类可见时
        if ((bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) || (typeLayout != null && typeLayout.getVisibility() == View.VISIBLE)) {
            headGapView.setVisibility(View.VISIBLE);
        } else {
            headGapView.setVisibility(View.GONE);
        }
    }

    //Banner按照sort字段进行排序
    private void sortBanners(ArrayList<CmsBanner> banners) {
        Collections.sort(banners, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBanners((CmsBanner) lhs, (CmsBanner) rhs);
            }

            public int compareBanners(CmsBanner lhs, CmsBanner rhs) {
                // Returns a negative value when lhs has the smaller sort value, giving ascending
                // order.
                return lhs.getSort() - rhs.getSort();
            }
        });
    }

    /**
     * Opens whatever the tapped banner points to; onSingleTapConfirmed fires only once a tap is
     * known not to be part of a double tap.
     */
    class BannerTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ToastUtils2.log("banner onSingleTapConfirmed");
            // The pager item keeps growing with the carousel, so it is reduced modulo the banner
            // count: item 12 with 5 banners is banner 2.
            int index = bannerPager.getCurrentItem();
            if (banners.size() > 0) {
                index = index % banners.size(); //自动切换后位置可能超过实际banner个数，取余得到实际位置
            }
            CmsBanner banner = banners.get(index);
            int bannerType = banner.getBannerTypes(); //根据轮播图类型进行不同操作。 1：资讯分类；  2：文章   3：自定义链接
            if (bannerType == 1) {//资讯分类类型
                String isSecondary = banner.getCategory().jump; //1:显示一级分类    2:显示二级分类
                Intent intent = new Intent(context, CmsTypeActivity.class);
                intent.putExtra("title", banner.getCategory().categoryName);
                intent.putExtra("id", banner.getCategory().id);
                // When jump is neither "1" nor "2", no is_secondary extra is added to the intent.
                if ("1".equals(isSecondary)) {
                    intent.putExtra("is_secondary", false);
                } else if ("2".equals(isSecondary)) {
                    intent.putExtra("is_secondary", true);
                }
                startActivity(intent);
            } else if (bannerType == 2) {//文章类型
                ArticleOpener articleOpener = new ArticleOpener(getActivity());
                articleOpener.open(banner.getArticle().id);
            } else if (bannerType == 3) { //自定义类型
                UrlRouter.route(context, banner.getCustom().urlStr, banner.getBannerName());
            }
            // Reports the tap as handled to the detector; the pager still receives the touch
            // because the touch listener returns false.
            return true;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting offset, total and loadingMore makes the first response replace the list and
        // reset the total count.
        pageIndex = 0;
        totalCount = 0;
        errorShown = false;
        loadingMore = false;
        if (!noBanner) {
            fetchBanners();
        }
        // gridViews is non-null only when the category view was built, so categories are reloaded
        // and chain into the article fetch; otherwise articles are fetched directly.
        if (gridViews != null) {
            fetchCmsTypes();
        } else {
            fetchCmsList();
        }
    }
}
