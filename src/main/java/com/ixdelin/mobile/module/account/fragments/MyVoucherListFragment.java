/*
 * Shows one tab's member vouchers in a RecyclerView and loads more, ten at a time, as the user
 * scrolls down. newInstance stores the tab kind (index), the tab position (totalIndex) and the
 * isBbc flag as arguments, onCreate reads them back, and onCreateView builds the list through
 * initViews. loadVouchers picks one of three AccountApiClient queries by index and passes a
 * callback that fills vouchers, advances offset, switches the progress and empty views, and writes
 * the total into the tab title. The fields offset, totalCount and loading carry paging state
 * between calls, and refresh zeroes them to start again from the first page. setTabLayout has to
 * be called before the first response arrives, because the success path writes to the tab.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixdelin.mobile.appmaker.adapters.MemberVoucherAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MyVoucherListFragment extends BaseFragment {

    private View emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MemberVoucherAdapter adapter;
    private TabLayout tabLayout;
    /**
     * The adapter shares this list by reference, and the list is only ever cleared and appended in
     * place, so notifyDataSetChanged picks up new items.
     */
    private List<MemberVoucher> vouchers;
    private Context context;
    /**
     * Count of vouchers already held, sent as the next request's offset. It is set to
     * vouchers.size() after each non-empty page and back to 0 by refresh.
     */
    private int offset;
    /**
     * Server total, taken from a response only while it is still 0, then compared with
     * vouchers.size() to decide whether another page exists.
     */
    private int totalCount;
    /**
     * True only while a scroll-triggered page is in flight. It blocks further scroll loads and
     * tells onSuccess to append instead of replace.
     */
    private boolean loading;
    /**
     * Selects the query in loadVouchers: 0, 1 or 2. Any other value sends no request.
     */
    private int index;     //  2 - 已过期
    /**
     * Position of this fragment's tab in tabLayout. It also picks the title string: 0 and 3 share
     * one, 1 and 4 share one, 2 and 5 share one.
     */
    private int totalIndex;
    private boolean isBbc;
    /**
     * Limits the end-of-list toast to one showing per fragment instance; refresh does not reset
     * it.
     */
    private boolean bottomHintShown;

    /**
     * Arguments go through a Bundle so they survive the system recreating the fragment. The keys
     * must match those read in onCreate.
     */
    public static MyVoucherListFragment newInstance(boolean isBbc, int index, int totalIndex) {
        MyVoucherListFragment fragment = new MyVoucherListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("totalIndex", totalIndex);
        bundle.putBoolean("isbbc", isBbc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: index 0, totalIndex 0, isBbc false.
        if (bundle != null) {
            index = bundle.getInt("index");
            totalIndex = bundle.getInt("totalIndex");
            isBbc = bundle.getBoolean("isbbc");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_my_voucher_list, container, false);
        context = container.getContext();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.empty);

        // Because vouchers and adapter are fields, a rebuilt view of the same fragment reuses them
        // and skips the request when items are already held.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        // At this point loading is false, so onSuccess treats the first page as a fresh list.
        if(vouchers.isEmpty()){
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }

        if(adapter==null){
            adapter = new MemberVoucherAdapter(getActivity(), vouchers, isBbc);
        }
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 12dp of bottom spacing per item. The decoration and the scroll listener are
        // attached to the newly inflated RecyclerView on each view creation.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 12), 0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    if (!loading) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // The bottom counts as reached once the first visible position plus the
                        // visible child count covers the item count. For example, with 10 items,
                        // first visible 4 and 6 children, 4 + 6 >= 10 fires.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            // With totalCount 25, pages load at offsets 0, 10 and 20. Once 25
                            // items are held, the else branch shows the toast instead.
                            if (totalCount > vouchers.size()) {
                                ToastUtils2.debug(" getting more");
                                // Set before the request so that onSuccess appends this page
                                // rather than clearing the list.
                                loading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                loadVouchers();
                            } else {
                                if (!bottomHintShown) {
                                    bottomHintShown = true;
                                    ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Requests one page starting at the current offset. In the callback, loading false means
     * replace the list (first load or refresh), and loading true means append (scroll).
     */
    private void loadVouchers() {

        ResponseHandler.ResultCallback<MaxResponse<MemberVoucher>> callback = new ResponseHandler.ResultCallback<MaxResponse<MemberVoucher>>() {
            @Override
            public void onSuccess(MaxResponse<MemberVoucher> result) {
                // The first response after construction or refresh fixes totalCount. A reported
                // count of 0 leaves it at 0, so the next response reads it again.
                if (totalCount == 0) {
                    totalCount = result.getCount();
                }
                // refresh sets loading to false, so its result drops the old items before adding
                // the new first page.
                if (!loading) {
                    vouchers.clear();
                }
                loading = false;
                // An empty page leaves the offset as it was.
                if (result.getResults().size() > 0) {
                    vouchers.addAll(result.getResults());

                    // For index 2, every voucher whose status is not 3 is set to 30. The loop
                    // walks the whole list, earlier pages included, on each page.
                    if (index == 2) {
                        for (MemberVoucher memberVoucher : vouchers) {

                            if (memberVoucher.getStatus() != 3) {
                                memberVoucher.setStatus(30);
                            }
                        }
                    }
                    // After two pages of 10, the next request starts at offset 20.
                    offset = vouchers.size();
                }
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if (vouchers.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Formats totalCount into this fragment's own tab title, choosing the string by
                // totalIndex. Values above 5 leave the title unchanged.
                if (totalIndex == 0)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), totalCount));
                else if (totalIndex == 1)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), totalCount));
                else if (totalIndex == 2)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), totalCount));
                else if (totalIndex == 3)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_usable), totalCount));
                else if (totalIndex == 4)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_used), totalCount));
                else if (totalIndex == 5)
                    tabLayout.getTabAt(totalIndex).setText(String.format(context.getResources().getString(R.string.acc_fragment_my_voucher_tab_title_scrap), totalCount));
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.debug("getOrderList throwable :" + e.getMessage());
                // Failure leaves the list, offset and totalCount as they were. Clearing loading
                // lets a later scroll to the bottom ask for the same page again.
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (vouchers.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        };

        // All three queries ask for 10 items from offset with the same sort string. Only the index
        // 0 call passes an extra empty string.
        if (index == 0) {
            AccountApiClient.getInstance().getMemberVoucherOfUsable(isBbc, offset, 10, "+voucherSort,-createdAt", "", callback);  // 获取可使用优惠券
        } else if (index == 1) {
            AccountApiClient.getInstance().getMemberVoucherOfUsed(isBbc, offset, 10, "+voucherSort,-createdAt", callback);  // 获取已使用优惠券
        } else if (index == 2) {
            AccountApiClient.getInstance().getMemberVoucherOfOutOfDate(isBbc, offset, 10, "+voucherSort,-createdAt", callback);   // 获取已过期优惠券
        }

    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Restarts at offset 0 and lets the next response set totalCount. Because loading is false,
     * the callback clears the current list first. No progress bar is shown for this load.
     */
    public void refresh() {
        offset = 0;
        totalCount = 0;
        loading = false;
        loadVouchers();
    }
}
