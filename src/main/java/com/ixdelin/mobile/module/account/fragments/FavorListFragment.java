/*
 * Shows a paged list of the user's favorites of one kind, chosen by the integer "type" argument,
 * and lets the user open or delete an entry. onCreateView reads the type and calls initViews,
 * which either starts the first loadData request or, when favorList survives from an earlier view,
 * rebinds it to a fresh adapter. Each successful loadData appends the page matching the type to
 * favorList, advances offset by the number added, and binds or refreshes the adapter. The scroll
 * listener asks for the next page once the footer is on screen and fewer than totalCount items are
 * held. A long press deletes an entry remotely and then trims favorList, offset and totalCount.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.FavorAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.BbcProductRouter;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Favor;
import com.ixdelin.mobile.module.common.models.FavorList;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class FavorListFragment extends Fragment {

    /**
     * Id of the current user, read in initViews and sent with both the list request and the delete
     * request.
     */
    private String userToken;
    private int type;
    /**
     * Index of the next item to request; it grows by the size of each appended page and drops by
     * one for each successful delete.
     */
    private int offset;
    /**
     * Latest visible row count reported by onScroll, compared with the list size to decide whether
     * the bottom toast applies.
     */
    private int visibleItemCount;
    /**
     * Server-reported total, taken only from the first successful response and lowered by one for
     * each delete.
     */
    private int totalCount;
    /**
     * loading blocks a second request while one is in flight; bottomTipShown limits the
     * bottom-reached toast to one showing per fragment instance.
     */
    private boolean loading, bottomTipShown;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private FavorAdapter adapter;
    /**
     * Stays null until the first successful response; initViews checks for null to decide whether
     * a recreated view must load again.
     */
    private List<Favor> favorList;
    private View footerView;

    /**
     * The type goes into the arguments bundle so onCreateView can read it back, including after
     * the system recreates the fragment.
     */
    public static FavorListFragment newInstance(int type) {
        Bundle args = new Bundle();
        FavorListFragment fragment = new FavorListFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.maccount_fragment_favor, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View rootView) {
        userToken = UserManager.getInstance().getUserId(getActivity());

        listView = (ListView) rootView.findViewById(R.id.favor_list);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footer, null);
        // The footer is added before any adapter is set and is not selectable. Its visibility on
        // screen is what triggers the next page load.
        listView.addFooterView(footerView, null, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.favor_progress_bar);
        emptyView = (TextView) rootView.findViewById(R.id.favor_empty_view);
        emptyView.setText(R.string.acc_activity_my_favor_no_data);
        // When the view is rebuilt after a back-stack return, favorList is still held, so the list
        // is shown again from memory without a new request.
        if (favorList == null) {
            loadData();
        } else {
            // Clearing adapter makes bindAdapter build a new one for the new ListView instead of
            // only notifying the adapter of the destroyed view.
            adapter = null;
            bindAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter over the shared favorList and attaches the empty view and
     * listeners, so listeners are set once per adapter. Later calls only refresh, because
     * favorList is changed in place.
     */
    private void bindAdapter() {
        if (adapter == null) {
            adapter = new FavorAdapter(getActivity(), favorList,type);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            bindListeners();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        loading = true;
        // Pages hold 10 items. offset is not reset here, so each call fetches the page after the
        // items already held.
        int limit = 10;
        AccountApiClient.getInstance().getFavorList(userToken, type, offset, limit, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList result) {
                // Only the first successful response creates the list and records totalCount;
                // later pages keep that first total.
                if (favorList == null) {
                    favorList = new ArrayList<>();
                    offset = 0;
                    totalCount = result.getCount();
                }

                //根据自己添加对应商品的展示
                if (result!=null ) {
                    // Each type reads a different list from the response. For a type other than 0,
                    // 1, 3 or 4, or for a null sub-list, nothing is added, but the adapter is
                    // still bound. Example: type 4 with 10 items returned grows favorList by 10
                    // and moves offset from 0 to 10.
                    if (type == 1&&result.getFavorProduct()!=null) {
                        favorList.addAll(result.getFavorProduct());
                        offset += result.getFavorProduct().size();
                    }else if (type == 0&&result.getFavorReserve()!=null) {
                        favorList.addAll(result.getFavorReserve());
                        offset += result.getFavorReserve().size();
                    }else if (type == 4&&result.getResultList()!=null&&result.getResultList().getProduceBBCResults()!=null) {
                        favorList.addAll(result.getResultList().getProduceBBCResults());
                        offset += result.getResultList().getProduceBBCResults().size();
                    }else if (type == 3&&result.getResultList()!=null&&result.getResultList().getReserveBBCResults()!=null) {
                        favorList.addAll(result.getResultList().getReserveBBCResults());
                        offset += result.getResultList().getReserveBBCResults().size();
                    }

                    bindAdapter();
                }

                // Cleared on both success and error so that a later scroll can retry.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void bindListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the footer visible and no request pending.
                // Example: with totalCount 25 and 20 items held, the next page is requested; with
                // all 25 held, the bottom toast can show once.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && footerView.isShown() && !loading) {
                    if (favorList.size() < totalCount) {
                        //向上滚动加载商品
                        loading = true;
                        loadData();
                    } else if (favorList.size() >= visibleItemCount - 1) {
                        //已经到页面底部
                        if (!bottomTipShown) {
                            bottomTipShown = true;
                            ToastUtils2.showToast(getActivity(), R.string.all_already_reach_bottom);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored in a field because onScrollStateChanged does not receive the visible
                // count.
                FavorListFragment.this.visibleItemCount = visibleItemCount;
            }

        });
        // position is used directly as the favorList index, which works because the non-selectable
        // footer sits after every row. Exceptions from the lookup or navigation are caught and
        // printed, and the screen stays as it was.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type，表明是商品还是预约
                //根据类型跳转到对应的商品详情和预约页面
                if (type==1){

                    try {
                        // A valid entry opens its detail screen through an implicit intent whose
                        // URI scheme comes from the app_id string; an invalid one shows a toast.
                        // Types 0, 3 and 4 ignore invalid entries without a toast.
                        if (favorList.get(position).isValidate()){
                            Intent intent = new Intent();
                            intent.setAction("ixdelin.action.goto");
                            intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.product.detail")));
                            intent.putExtra("id", favorList.get(position).getSelfFavorId());
                            startActivity(intent);
                        }else{
                            ToastUtils2.showToast(getActivity(), R.string.favor_item_invalid_toast);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (type==0){
                    try {
                        if (favorList.get(position).isValidate()) {
                            ReserveRouter.openReserveDetail(getActivity(), favorList.get(position).getSelfFavorId(),null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (type==4){
                    try {
                        if (favorList.get(position).isValidate()) {
                            BbcProductRouter.openProductDetail(getActivity(), favorList.get(position).getSelfFavorId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (type==3){
                    try {
                        if (favorList.get(position).isValidate()) {
                            // Type 3 passes a fixed string as the last argument, where type 0
                            // passes null.
                            ReserveRouter.openReserveDetail(getActivity(), favorList.get(position).getSelfFavorId(),"fakeId");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.favor_del_dialog_message))
                        .setPositiveButton(getString(R.string.favor_del_dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The progress bar covers the delete request. The local list
                                // changes only after the server reports success.
                                progressBar.setVisibility(View.VISIBLE);
                                AccountApiClient.getInstance().deleteFavor(userToken, favorList.get(position).getSelfId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody result) {
                                        // Removing the captured position and then lowering
                                        // totalCount and offset by one keeps the next page request
                                        // aligned with the items still held.
                                        favorList.remove(position);
                                        totalCount--;
                                        offset--;
                                        adapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        ToastUtils2.showToast(getActivity(), getString(R.string.toast_favor_del_failed));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.favor_del_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press, so no item click is delivered for it.
                return true;
            }
        });
    }
}
