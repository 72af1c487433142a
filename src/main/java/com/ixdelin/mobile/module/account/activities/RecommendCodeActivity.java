/*
 * Shows the member's own recommend code, which copies to the clipboard on tap, and pages through
 * the users recommended by that member. Two integer resources pick between a sub-member list (type
 * 0), a merchant list (type 1), tabs for both, or no list at all. Fields shared by the scroll
 * listener, the tab clicks and both network callbacks carry the paging state: users holds every
 * page fetched so far, users.size() is the offset of the next request, and totalCount decides
 * whether more can be fetched. The loading and loadingMore flags keep a second request from
 * starting, and onDataLoaded clears both when any request ends.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.account.adapters.RecommendUserAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.RecommendUser;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single users list is shared with the adapter, so every clear or addAll here must be followed
 * by a notify, which onDataLoaded does.
 */
public class RecommendCodeActivity extends BaseActivity {

    private String activityTitle;
    private TextView myCodeText, emptyText, memberTabText, typeNameText, recommendTabText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecommendUserAdapter adapter;
    private List<RecommendUser> users = new ArrayList<>();
    private View codeTypeLayout, tabCodeTypeLayout, memberView, recommendView, memberIndicator, recommendIndicator;
    private ProgressBar progressBar;
    /**
     * loading is true while any list request is in flight. loadingMore marks that request as an
     * appended page, so its callback keeps the rows already in users. noMoreShown is only ever set
     * to true, so the end-of-list toast appears at most once.
     */
    private boolean loadingMore, noMoreShown, loading;
    private LinearLayout recommendLayout;
    /**
     * Count from the last response of either type.
     */
    private int totalCount;
    /**
     * Holds 0 or 1 from the last loadUsers call, so a scroll-triggered page is fetched from the
     * same source as the list on screen.
     */
    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        activityTitle = getString(R.string.activity_recommend_code);
        // The caller can replace the default title through a "title" extra. A null stored under
        // that key falls back to the default.
        if (data != null && data.containsKey("title")) {
            activityTitle = data.getString("title", activityTitle);
        }
        // The layout must be set before initViews, since it looks up every view by id.
        setContentView(R.layout.maccount_activity_recommend_code);
        initViews();
        // This request runs alongside the first list load started inside initViews, and
        // neither waits for the other.
        loadRecommendCode();
    }

    private void initViews() {
        //init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activityTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //code type
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        // The block holding the member's own code stays hidden until loadRecommendCode finds a
        // non-empty code.
        recommendLayout.setVisibility(View.GONE);
        memberView = findViewById(R.id.rl_member);
        recommendView = findViewById(R.id.rl_recommend);
        tabCodeTypeLayout = (LinearLayout) findViewById(R.id.ll_tab_code_type);
        codeTypeLayout = (LinearLayout) findViewById(R.id.ll_code_type);
        typeNameText = (TextView) findViewById(R.id.tv_type_name);
        memberTabText = (TextView) findViewById(R.id.tv_by_member);
        recommendTabText = (TextView) findViewById(R.id.tv_by_recommend);
        memberIndicator = findViewById(R.id.view1);
        recommendIndicator = findViewById(R.id.view2);
        //init ui
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myCodeText = (TextView) findViewById(R.id.tv_my_code);
        emptyText = (TextView) findViewById(R.id.tv_null);
        emptyText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendUserAdapter(this, users);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // This fires only when the last item is visible, for example positions 0 to 19
                    // loaded and 19 visible gives 19 + 1 >= 20.
                    if (lastVisibleItem + 1 >= recyclerView.getLayoutManager().getItemCount()) {
                        if (!loadingMore && !loading) {
                            // With 20 users loaded and totalCount 45, the next page is requested
                            // at offset 20. Once users.size() reaches totalCount, only the toast
                            // remains.
                            if (users.size() < totalCount) {
                                // This is set before loadUsers so the callback appends the page
                                // instead of clearing the list.
                                loadingMore = true;
                                loadUsers(currentType);
                            } else if (!noMoreShown) {
                                noMoreShown = true;
                                ToastUtils2.showToast(RecommendCodeActivity.this, R.string.activity_favor_no_more_data);
                            }
                        }
                    }
                }
            }
        });

        myCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The code text is used both as the clip label and as its content.
                ClipData clip = ClipData.newPlainText(myCodeText.getText(), myCodeText.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtils2.showToast(RecommendCodeActivity.this, R.string.copy_success);
            }
        });

        // Both resources equal to 1 shows the two-tab bar and starts on the sub-member tab.
        // Exactly one equal to 1 shows a fixed heading and loads only that list. Neither equal to
        // 1 loads no list at all.
        if (getResources().getInteger(R.integer.recommended_code) == 1 && getResources().getInteger(R.integer.shop_settled_recommend_code) == 1) {
            codeTypeLayout.setVisibility(View.GONE);
            tabCodeTypeLayout.setVisibility(View.VISIBLE);
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tab switch is ignored while a request is running. Otherwise the tab
                    // styling would change while loadUsers returned early, leaving the old list
                    // under the new tab.
                    if (loading) return;
                    memberTabText.setTextColor(getResources().getColor(R.color.r_color_major));
                    recommendTabText.setTextColor(getResources().getColor(R.color.r_color_minor));
                    memberIndicator.setVisibility(View.VISIBLE);
                    recommendIndicator.setVisibility(View.GONE);
                    memberTabText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    recommendTabText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    // Clearing first makes users.size() 0, so the new tab's request starts at
                    // offset 0. With loadingMore false, the callback replaces the list.
                    users.clear();
                    loadUsers(0);
                }
            });
            recommendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loading) return;
                    memberTabText.setTextColor(getResources().getColor(R.color.r_color_minor));
                    recommendTabText.setTextColor(getResources().getColor(R.color.r_color_major));
                    memberIndicator.setVisibility(View.GONE);
                    recommendIndicator.setVisibility(View.VISIBLE);
                    memberTabText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    recommendTabText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    users.clear();
                    loadUsers(1);
                }
            });
            loadUsers(0);
        } else if (getResources().getInteger(R.integer.recommended_code) != 1 && getResources().getInteger(R.integer.shop_settled_recommend_code) == 1) {
            codeTypeLayout.setVisibility(View.VISIBLE);
            tabCodeTypeLayout.setVisibility(View.GONE);
            typeNameText.setText(getString(R.string.text_merchant_recommend));
            loadUsers(1);
        } else if (getResources().getInteger(R.integer.recommended_code) == 1 && getResources().getInteger(R.integer.shop_settled_recommend_code) != 1) {
            codeTypeLayout.setVisibility(View.VISIBLE);
            tabCodeTypeLayout.setVisibility(View.GONE);
            typeNameText.setText(getString(R.string.activity_recommend_child_user));
            loadUsers(0);
        } else {
            codeTypeLayout.setVisibility(View.GONE);
            tabCodeTypeLayout.setVisibility(View.GONE);
        }
    }

    private void loadRecommendCode() {
        // This uses the same request as the type-0 list, with 1 and 0 in the positions where
        // loadUsers passes 20 and users.size(). Only selfRecommendCode is read from the reply.
        AccountApiClient.getInstance().getRecommendUser(UserManager.getInstance().getMemberId(this), 1, 0, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                try {
                    JSONObject object = new JSONObject(data.string());
                    String code = object.optString("selfRecommendCode");
                    // A missing or empty code shows the empty message in place of the code block.
                    // A parse failure leaves both views as they were.
                    if (!TextUtils.isEmpty(code)) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        myCodeText.setText(code);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        recommendLayout.setVisibility(View.GONE);
                        emptyText.setText(R.string.activity_recommend_code_null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Each request asks for 20 users starting at users.size(). Every success and error path ends
     * in onDataLoaded, which hides the progress bar and releases the loading flag.
     */
    private void loadUsers(int type) {
        // A call made while another request runs is dropped, and currentType is left unchanged.
        if (loading) return;
        loading = true;
        this.currentType = type;
        progressBar.setVisibility(View.VISIBLE);
        if (type == 0) {
            AccountApiClient.getInstance().getRecommendUser(UserManager.getInstance().getMemberId(this), 20, users.size(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody data) {
                    try {
                        JSONObject object = new JSONObject(data.string());
                        // The sub-member reply nests its total and page under "subMembers". If a
                        // key is missing, the exception skips the list update, but onDataLoaded
                        // still runs.
                        JSONObject moreObject = object.getJSONObject("subMembers");
                        totalCount = moreObject.getInt("count");
                        JSONArray results = moreObject.getJSONArray("results");
                        ArrayList<RecommendUser> recommendUserArrayList = new Gson().fromJson(results.toString(), new TypeToken<ArrayList<RecommendUser>>() {
                        }.getType());
                        // A fresh load replaces the list, and a paging load appends to it. The
                        // else branch only resets the flag early, since onDataLoaded resets it
                        // anyway.
                        if (!loadingMore) {
                            users.clear();
                        } else {
                            loadingMore = false;
                        }
                        if (recommendUserArrayList != null && recommendUserArrayList.size() > 0)
                            users.addAll(recommendUserArrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDataLoaded(0);
                }

                @Override
                public void onError(Throwable e) {
                    onDataLoaded(0);
                }
            });
        } else {
            // The merchant list arrives already parsed as a MaxResponse. A null result keeps the
            // previous totalCount and adds nothing.
            AccountApiClient.getInstance().getMerchantRecommendUser(20,users.size(),new ResponseHandler.ResultCallback<MaxResponse<RecommendUser>>(){
                @Override
                public void onSuccess(MaxResponse<RecommendUser> result) {
                    if (!loadingMore) {users.clear();}
                    else{loadingMore = false;}
                    if (result != null) totalCount = result.getCount();
                    if (result != null && result.getResults() != null && result.getResults().size() > 0)
                        users.addAll(result.getResults());
                    onDataLoaded(1);
                }

                @Override
                public void onError(Throwable e) {
                    onDataLoaded(1);
                }
            });
        }
    }

    /**
     * This runs at the end of every list request, whether it succeeded or failed. The type passed
     * in is handed to the adapter before the refresh, so rows are bound for the list that just
     * loaded.
     */
    private void onDataLoaded(int type) {
        loading = false;
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
        adapter.setType(type);
        adapter.notifyDataSetChanged();
    }
}
