/*
 * Shows a paged list of prepaid card charge records, filtered by a tab picked in a full-width
 * popup. loadHistory builds a JSON query from filterIndex and asks the API for 10 records starting
 * at offset. The first page replaces the list and later pages append to it. Scrolling to the
 * bottom while idle loads more as long as fewer than totalCount records are held. Picking a filter
 * calls resetList, which clears paging state and bumps generation so callbacks from earlier
 * requests return early. The loading flag keeps at most one request of the current generation in
 * flight.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.PrePayCardChargeAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.PrePayCardChargeInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrePayCardHistoryActivity extends AccountBaseActivity {
    private ProgressBar progressBar;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PrePayCardChargeAdapter adapter;
    /**
     * Start index of the next page. It always equals the number of records held after a page
     * arrives.
     */
    private int offset;
    /**
     * Set while a request is pending; loadHistory returns immediately while it is true.
     */
    private boolean loading;
    /**
     * Tells onSuccess to append the page rather than replace the list. The scroll listener sets it
     * and a non-empty page clears it.
     */
    private boolean loadingMore;
    /**
     * Server-reported total for the current filter, taken from the first response after a reset. 0
     * means unknown, and it blocks load-more.
     */
    private int totalCount;
    private List<PrePayCardChargeInfo> chargeInfos = new ArrayList<>();
    private PopupWindow filterPopup;
    private Toolbar toolbar;
    /**
     * Position of the selected chip in the popup. loadHistory maps 0 to 6 onto query fields.
     */
    private int filterIndex = 0;
    /**
     * Bumped on every reset so responses to requests made before it are ignored.
     */
    private int generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pre_pay_card_history);
        initViews();
        loadHistory();
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView right = (TextView) toolbar.findViewById(R.id.right);
        title.setText(getString(R.string.maccount_per_pay_card_record));
        right.setText(getString(R.string.maccount_per_pay_card_filter));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView.setText(getResources().getString(R.string.maccount_per_pay_card_empty));

        adapter = new PrePayCardChargeAdapter(chargeInfos);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断RecyclerView的状态 是空闲时，同时，是最后一个可见的ITEM时才加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount()) {
                    int count = chargeInfos.size();
                    // While totalCount is still 0, count < 0 is false, so no further page is
                    // requested.
                    if (count < totalCount) {
                        //加载更多自己的逻辑
                        loadingMore = true;
                        loadHistory();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PrePayCardChargeInfo chargeInfo = chargeInfos.get(position);
                // Only records of types 0, 3 and 4 open the detail screen. Taps on other types do
                // nothing.
                if (chargeInfo.getType() == 0
                        || chargeInfo.getType() == 3
                        || chargeInfo.getType() == 4) {
                    Intent intent = new Intent(PrePayCardHistoryActivity.this, PrePayCardDetailActivity.class);
                    intent.putExtra("PrePayCardChargeInfo", chargeInfo);
                    startActivity(intent);
                }
            }
        });
    }

    private void showFilterPopup() {
        View popView = View.inflate(this, R.layout.maccount_view_pre_pay_card_filter, null);
        // -1 is MATCH_PARENT for both sizes. Passing true makes the popup focusable so it takes
        // touches first.
        filterPopup = new PopupWindow(popView, -1, -1, true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setTouchable(true);

        AutoNextLineLayout mGroup = (AutoNextLineLayout) popView.findViewById(R.id.ll_content);
        mGroup.setHorizontalSpace(PriceFormatter.dpToPx(this, 10));
        mGroup.setVertivalSpace(PriceFormatter.dpToPx(this, 10));
        // Each child of the chip group is treated as a TextView, and its child index is the
        // filterIndex it selects. The current one is highlighted.
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            TextView tv = (TextView) mGroup.getChildAt(i);
            if (filterIndex == i) {
                tv.setTextColor(getResources().getColor(R.color.text_color_high_light));
                tv.setBackgroundResource(R.drawable.shape_tag_high_light);
            } else {
                tv.setTextColor(getResources().getColor(R.color.r_color_major));
                tv.setBackgroundResource(R.drawable.btn_order_normal);
            }
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filterIndex must be set before resetList, because the request it starts
                    // reads the new index.
                    filterIndex = index;
                    filterPopup.dismiss();
                    resetList();
                }
            });
        }
        // Tapping the backdrop outside the chips only closes the popup and keeps the current
        // filter.
        popView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });

        showPopup(filterPopup, toolbar);
    }

    private void showPopup(PopupWindow popupWindow, View popAnchorView) {
        // Below API 24 the popup drops down from the toolbar. From 24 on, it is placed by hand at
        // the toolbar's bottom edge.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(popAnchorView);
        } else {
            // place the popup directly below the anchor, filling the rest of its parent
            int[] location = new int[2];
            popAnchorView.getLocationOnScreen(location);
            // The height fills the parent below the anchor. For example, a 1920 px parent with a
            // 168 px toolbar gives 1752 px.
            popupWindow.setHeight(((View) popAnchorView.getParent()).getHeight() - popAnchorView.getHeight());
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + popAnchorView.getHeight());
        }
        popupWindow.update();
    }

    private void resetList() {
        totalCount = 0;
        loadingMore = false;
        offset = 0;
        // Bumping generation makes callbacks of requests sent before this reset return early.
        // Clearing loading afterwards lets the new request start even though an old one is still
        // pending.
        generation++;
        loading = false;
        chargeInfos.clear();
        // The adapter holds the same list instance, so clearing it and notifying empties the
        // screen at once.
        adapter.notifyDataSetChanged();
        loadHistory();
    }

    private void loadHistory() {
        if (loading) return;
        loading = true;
        emptyView.setVisibility(View.GONE);
        String token = UserManager.getInstance().getUserToken(PrePayCardHistoryActivity.this);
        // With no user token nothing is requested. The empty view appears only if no records are
        // already shown.
        if (TextUtils.isEmpty(token)) {
            loading = false;
            if (chargeInfos.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // query filter for the selected filter tab
        JSONObject fields = new JSONObject();
        try {
            // Index 0 asks for status 1, and index 1 asks for status 1 and type 0 combined with
            // "$and". Indexes 2 to 6 ask for types 1 to 5. Any other index sends an empty object.
            if (filterIndex == 0) {
                fields.put("status", 1);
            } else if (filterIndex == 1) {
                JSONArray jsonArray = new JSONArray();
                fields.put("$and", jsonArray);
                JSONObject statusCondition = new JSONObject();
                statusCondition.put("status", 1);
                JSONObject typeCondition = new JSONObject();
                typeCondition.put("type", 0);
                jsonArray.put(statusCondition);
                jsonArray.put(typeCondition);
            } else if (filterIndex == 2) {
                fields.put("type", 1);
            } else if (filterIndex == 3) {
                fields.put("type", 2);
            } else if (filterIndex == 4) {
                fields.put("type", 3);
            } else if (filterIndex == 5) {
                fields.put("type", 4);
            } else if (filterIndex == 6) {
                fields.put("type", 5);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The generation in effect when this request is sent. Callbacks compare it with the
        // current one to tell if a reset happened since.
        final int requestGeneration = generation;
        // Each request asks for 10 records at the current offset. The query JSON is URL-encoded
        // with ':' left unescaped.
        AccountApiClient.getInstance().getPrePayCardChargeHistoryList(token, 10, offset, Uri.encode(fields.toString(), ":"), new ResponseHandler.ResultCallback<MaxResponse<PrePayCardChargeInfo>>() {
            @Override
            public void onSuccess(MaxResponse<PrePayCardChargeInfo> result) {
                if (requestGeneration != generation) return;
                progressBar.setVisibility(View.GONE);
                // Only the first response after a reset sets the total. Later pages do not
                // overwrite it.
                if (totalCount == 0)
                    totalCount = result.getCount();
                // An empty page leaves the list, offset and loadingMore flag unchanged.
                if (result.getResults().size() > 0) {
                    if (!loadingMore) {
                        chargeInfos.clear();
                    } else {
                        loadingMore = false;
                    }
                    chargeInfos.addAll(result.getResults());
                    // The next request starts after the held records. For example, offset is 10
                    // after the first page and 20 after the second.
                    offset = chargeInfos.size();
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                if (chargeInfos.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                // A stale error is dropped without touching the progress bar or the loading flag,
                // which resetList already cleared.
                if (requestGeneration != generation) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (chargeInfos.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
