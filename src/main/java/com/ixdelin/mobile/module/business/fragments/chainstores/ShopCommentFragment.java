/*
 * Shows a store's comments in a vertical list that loads 10 at a time as the user scrolls to the
 * bottom. The `comments` list is shared with `CommentListAdapter`, and its size is the offset of
 * the next page. `loadCounts` fills the adapter's tag counts and the parent's title.
 * `loadComments` fetches a page for the current `sortType` and `shopId`. Picking a tag in the
 * adapter or receiving a `RefreshCommentEvent` clears the list and starts again from offset 0. The
 * `requesting` flag keeps at most one list request in flight, and a reply whose tag, shop or
 * offset is stale is dropped in favour of a new request.
 */
package com.ixdelin.mobile.module.business.fragments.chainstores;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.chainstores.CommentListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.RefreshCommentEvent;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopCommentFragment extends Fragment {


    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter gets this same list instance, so clearing or appending here changes what it
     * shows once notified; its size is also the paging offset.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentListAdapter adapter;
    /**
     * True while a list request is outstanding; `loadComments` returns at once while it is set, so
     * scroll and tag events can't start a second request.
     */
    private boolean requesting = false;
    /**
     * True when the next successful page should be appended rather than replace the list; the
     * success handler clears it after appending.
     */
    private boolean loadingMore;
    private String shopId;

    public ShopCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param shopId shopId.
     * @return A new instance of fragment ShopCommentFragment.
     */
    public static ShopCommentFragment newInstance(String shopId) {
        ShopCommentFragment fragment = new ShopCommentFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in `onCreate`.
        args.putString("shopID", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shopID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // The inflated view is kept across view re-creation, so `initViews` and its first requests
        // run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_frag_shop_recomment, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new CommentListAdapter(getActivity(), comments);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Load more only once scrolling has stopped at the last row: with 10 items and
                // last visible position 9, 9 + 1 >= 10 triggers a request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //到了最底部
                    if (layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount()) {
                        // `totalCount` is 0 until the first page arrives, so no load-more happens
                        // before that; with 20 of 35 loaded it requests offset 20.
                        if (comments.size() < totalCount) {
                            loadingMore = true;
                            loadComments();
                        }
                    }
                }
            }
        });
        adapter.setOnTagSelectListener(new CommentListAdapter.OnTagSelectListener() {
            @Override
            public void onTagSelected(int tag) {
                // Selecting the tag already shown does nothing; a new tag empties the list so the
                // request starts at offset 0 and replaces rather than appends.
                if (sortType == tag) {
                    return;
                } else {
                    sortType = tag;
                    loadingMore = false;
                    comments.clear();
                    adapter.notifyDataSetChanged();
                    loadComments();
                }

            }
        });
        // The tag counts and the first page of comments are requested here.
        loadCounts();
        loadComments();
    }

    /**
     * Total number of comments the server reported for the current tag and shop; compared with
     * `comments.size()` to tell whether more pages exist.
     */
    private int totalCount;

    /**
     * Current tag sent with each list request, starting at 100; `onTagSelected` replaces it with
     * the adapter's tag value.
     */
    private int sortType = 100;

    private void loadCounts() {
        // Counts are always requested with 100, not the current `sortType`, so they cover all tags
        // whichever one is selected.
        BusinessApi.getInstance().getShopCommentCount(shopId, 100, new ResponseHandler.ResultCallback<HashMap<String, Integer>>() {
            @Override
            public void onSuccess(HashMap<String, Integer> response) {
                if (response != null) {
                    //updateCountInfo
                    int allCount = adapter.setTagCounts(response);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (getParentFragment() != null) {
                        ((ChainStoresFragment) getParentFragment()).updateReviewTitle(allCount);
                    }
                } else {
                    // A null count response, like a failed request, hides the list and shows the
                    // empty text.
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Sticky, so the last posted event is also delivered when this fragment registers. Its shop id
     * replaces the one from the arguments, except at registration in onAttach: the sticky event
     * may be left from an earlier store, so onCreate then reads the arguments again.
     */
    @Subscribe(sticky = true)
    public void onResfreshSSPEvent(RefreshCommentEvent event) {
        ToastUtils2.log("receive Event");
        shopId = event.getShopID();
        loadCounts();
        // Before `onCreateView` there is no adapter, so only the counts are requested; `initViews`
        // loads the first page later.
        if (adapter != null) {
            loadingMore = false;
            comments.clear();
            adapter.notifyDataSetChanged();
            loadComments();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in `onDestroy`, so the subscription lasts for the fragment's
        // whole life, not just its view's.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadComments() {
        if (requesting) {
            return;
        }
        requesting = true;
        // The tag, shop and offset this request was made for are captured so the reply can be
        // checked against the state when it arrives.
        final int requestedType = sortType;
        final String requestedShopId = shopId;
        final int requestedOffset = comments.size();
        // Page size is fixed at 10 and the offset is the number already loaded, e.g. offset 20
        // after two pages.
        BusinessApi.getInstance().getShopCommentList(shopId, sortType, comments.size(), 10, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> response) {
                // Cleared before the staleness check so the follow-up `loadComments` call isn't
                // blocked by this request's own flag.
                requesting = false;
                // A response for a tag, shop or offset that is no longer current is dropped and
                // the current one is requested instead.
                if (!isCurrentRequest(requestedType, requestedShopId, requestedOffset)) {
                    loadComments();
                    return;
                }
                if (response != null) {
                    totalCount = response.getCount();
                }
                // A first-page load replaces whatever is listed; a load-more keeps the list and
                // appends, then resets the flag.
                if (!loadingMore) {
                    comments.clear();
                } else {
                    loadingMore = false;
                }
                // An empty or missing page adds nothing but still refreshes the view, so a cleared
                // list shows as empty.
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    comments.addAll(response.getResults());
                    adapter.setComments(comments);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets a later scroll retry; if the tag, shop or offset changed
                // meanwhile, the current state is requested right away.
                ToastUtils2.showToast(context, context.getString(R.string.server_error));
                requesting = false;
                if (!isCurrentRequest(requestedType, requestedShopId, requestedOffset)) {
                    loadComments();
                }
            }
        });

    }

    private boolean isCurrentRequest(int type, String id, int offset) {
        // `TextUtils.equals` treats two null shop ids as equal; all three values must match for
        // the reply to be used.
        return type == sortType && TextUtils.equals(id, shopId) && offset == comments.size();
    }


}
