/*
 * Loads the second-level categories of the category given in the arguments and shows them in a
 * three-column grid with pull-to-refresh. onCreateView starts the first load, and a swipe or a
 * return to the page after an error calls loadCategories again. The single callback either fills
 * the shared list or shows the empty text. The loading flag blocks overlapping requests and is
 * cleared in both outcomes of the callback.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.ReserveCategoryAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约二级类目列表
 */
public class ReserveSecondCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private String category;

    private RecyclerView recyclerView;
    private ReserveCategoryAdapter adapter;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * The adapter holds this same list, so the callback changes it in place and only needs
     * notifyDataSetChanged.
     */
    private List<ReserveCategory> categories  = new ArrayList<>();

    /**
     * Set when a request is sent and cleared by either callback outcome; while it is set, further
     * loads are dropped.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created.
        Bundle bundle = getArguments();
        category = bundle.getString("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View rootView = inflater.inflate(R.layout.mreserve_fragment_reserve_second_category_pager, container, false);
        bindViews(rootView);
        setupRecyclerView();
        // Shows the spinner for the first load, which no swipe started.
        refreshLayout.setRefreshing(true);
        loadCategories();
        return rootView;
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        emptyText = (TextView) rootView.findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReserveCategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Positions 0 to 2 form the first row and get top space. Horizontally each cell
                // gets 6 dp in total: the left column gets 6 on the right, the middle gets 3 per
                // side, and the right column gets 6 on the left, which keeps the three widths
                // equal. For example, position 4 gives 4 % 3 = 1, the middle column.
                if (parent.getChildAdapterPosition(view) < 3) {
                    outRect.top = PriceFormatter.dpToPx(context, 10);
                }
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.right = PriceFormatter.dpToPx(context, 6);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = PriceFormatter.dpToPx(context, 3);
                    outRect.right = PriceFormatter.dpToPx(context, 3);
                } else {
                    outRect.left = PriceFormatter.dpToPx(context, 6);
                }
            }
        });
    }

    // 从前台获取二级类目数据
    private void loadCategories() {
        if (loading) {
            return;
        }
        loading = true;
        ReserveApi2.getInstance().getSecondCategories(category, categoryCallback);
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        if (visible) {
            // Retries when the user comes back to this page after an error left the list empty;
            // errorShown comes from the base class.
            if (errorShown && categories.isEmpty()) {
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restores the grid before reloading; the callback hides it again if the result is empty.
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback only touches views, so it relies on onCreateView having bound them before any
     * request is sent.
     */
    private ResponseHandler.ResultCallback<MaxResponse<ReserveCategory>> categoryCallback =
            new ResponseHandler.ResultCallback<MaxResponse<ReserveCategory>>() {
                @Override
                public void onSuccess(MaxResponse<ReserveCategory> response) {
                    refreshLayout.setRefreshing(false);
                    // Clearing first makes each response replace the list rather than extend it;
                    // an empty result shows the empty text instead of the grid.
                    categories.clear();
                    if (response.getResults().isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        categories.addAll(response.getResults());
                    }
                    adapter.notifyDataSetChanged();
                    loading = false;
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.setRefreshing(false);
                    categories.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    // The server error toast appears only while the fragment is attached and
                    // checkNetwork passes; otherwise only the empty text shows.
                    if (getActivity() != null && checkNetwork()) {
                        ToastUtils2.showToastMessage(getActivity(),
                                getActivity().getString(R.string.server_error));
                    }
                    loading = false;
                }
            };
}
