/*
 * Runs one kind of search per instance, chosen by the tab argument: boards for 0, posts for 1,
 * members for 2, each with its own list and adapter. search stores the keyword, resets paging and
 * asks for the first page; the scroll listener asks for further pages of nine while fewer than
 * totalCount are held. A response is dropped if the keyword changed since its request. Otherwise
 * it replaces the list on a first page or is appended while loadingMore is set, and offset moves
 * to the list size. A keyword given before the view exists is kept and searched when initView
 * finds the list empty.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.BoardSearchAdapter;
import com.ixdelin.mobile.module.forum.adapters.MemberSearchAdapter;
import com.ixdelin.mobile.module.forum.adapters.PostSearchAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Member;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.forum.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Fixed from the arguments in onCreate; only the list and adapter for this tab are ever
     * created, the other two stay null.
     */
    private int tab;
    private Context context;
    /**
     * Latest keyword passed to search; in-flight responses compare against it to drop results of
     * an older keyword.
     */
    private String keyword;
    private ArrayList<Board> boards;
    private ArrayList<Post> posts;
    private ArrayList<Member> members;
    private BoardSearchAdapter boardAdapter;
    private PostSearchAdapter postAdapter;
    private MemberSearchAdapter memberAdapter;
    /**
     * Count of items held for the current tab and so the start of the next page; search resets it
     * to 0.
     */
    private int offset;
    /**
     * Server total taken from the first response after search reset it to 0; later pages do not
     * change it.
     */
    private int totalCount;
    /**
     * Makes the end-of-list toast show once per keyword; search clears it.
     */
    private boolean bottomNotified;
    private boolean loadingMore;

    public static SearchFragment newInstance(int tab) {
        final Bundle args = new Bundle();
        args.putInt("tab", tab);
        final SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = getArguments().getInt("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.mforum_fragment_search, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        ToastUtils2.log("SearchFragment initUI ");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_recycle_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.search_progress);
        emptyView = rootView.findViewById(R.id.empty);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Creates this tab's list and adapter once and reuses them when the view is rebuilt. An
        // empty list starts a request, which with no keyword only hides the progress bar and shows
        // the empty view, and with a keyword stored earlier by search runs that search now.
        switch (tab) {
            case 0:
                if (boards == null) {
                    boards = new ArrayList<>();
                }
                if (boards.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    searchBoards();
                }
                if (boardAdapter == null) {
                    boardAdapter = new BoardSearchAdapter(context, boards);
                }
                recyclerView.setAdapter(boardAdapter);
                break;
            case 1:
                if (posts == null) {
                    posts = new ArrayList<>();
                }
                if (posts.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    searchPosts();
                }
                if (postAdapter == null) {
                    postAdapter = new PostSearchAdapter(context, posts);
                }
                recyclerView.setAdapter(postAdapter);
                break;
            case 2:
                if (members == null) {
                    members = new ArrayList<>();
                }
                if (members.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    searchMembers();
                }
                if (memberAdapter == null) {
                    memberAdapter = new MemberSearchAdapter(context, members);
                }
                recyclerView.setAdapter(memberAdapter);
                break;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Items are spaced by 1 dp converted to pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(context, 1)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, and none while a page is loading.
                if(dy > 0) {
                    if (loadingMore)
                        return;
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // True once the last item is on screen. Example: 9 items held, first visible
                    // position 3 and 6 children on screen gives 9 >= 9, so the next page is
                    // requested if totalCount is above 9.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        switch (tab) {
                        case 0:
                            // loadingMore is set before the request so that further scroll events
                            // do not issue a duplicate. It is cleared when a non-empty page
                            // arrives, when the request fails or when search() resets it.
                            if (totalCount > boards.size()) {
                                ToastUtils2.log(" getting more");
                                loadingMore = true;
                                progressBar.setVisibility(View.VISIBLE);
                                searchBoards();
                            } else {
                                if (!bottomNotified) {
                                    bottomNotified = true;
                                    ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                                }
                            }
                            break;
                        case 1:
                            if (totalCount > posts.size()) {
                                ToastUtils2.log(" getting more");
                                loadingMore = true;
                                progressBar.setVisibility(View.VISIBLE);
                                searchPosts();
                            } else {
                                if (!bottomNotified) {
                                    bottomNotified = true;
                                    ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                                }
                            }
                            break;
                        case 2:
                            if (totalCount > members.size()) {
                                ToastUtils2.log(" getting more");
                                loadingMore = true;
                                progressBar.setVisibility(View.VISIBLE);
                                searchMembers();
                            } else {
                                if (!bottomNotified) {
                                    bottomNotified = true;
                                    ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The keyword is stored even when the view does not exist yet, and initView later runs the
     * search with it. Once the view exists, paging state is reset and only this tab's list is
     * cleared before the first page is requested, since the other tabs' lists are null.
     */
    public void search(String key) {
        ToastUtils2.log("SearchFragment search : " + key);
        ToastUtils2.log("SearchFragment search mRecyclerView : " + recyclerView);
        this.keyword = key;
        if (recyclerView == null)
            return;
        // Resetting totalCount lets the coming response set it again, and clearing loadingMore
        // makes that response replace the list rather than append to it.
        offset = 0;
        totalCount = 0;
        loadingMore = false;
        bottomNotified = false;
        switch (tab) {
            case 0:
                boards.clear();
                searchBoards();
                break;
            case 1:
                posts.clear();
                searchPosts();
                break;
            case 2:
                members.clear();
                searchMembers();
                break;
        }
    }

    /**
     * With no keyword nothing is requested; the progress bar is hidden and the empty view follows
     * what is held.
     */
    private void searchBoards() {
        if (TextUtils.isEmpty(keyword)) {
            progressBar.setVisibility(View.GONE);
            if (boards.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
            return;
        }
        // Captures this request's keyword; if search changes the keyword from "ca" to "cat" before
        // the response, the "ca" result is discarded in onSuccess.
        final String requestKeyword = keyword;
        ForumApiClient.getInstance().searchBoards(keyword, offset, 9, "", new ResponseHandler.ResultCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> boardMaxResponse) {
                ToastUtils2.log("fetchPostData boardMaxResponse " + boardMaxResponse);
                if (!requestKeyword.equals(keyword))
                    return;
                // totalCount is taken once per keyword. Example: a count of 23 with pages of nine
                // gives requests at offsets 0, 9 and 18, after which 23 are held and no more pages
                // are requested.
                if (totalCount == 0) {
                    totalCount = boardMaxResponse.getCount();
                }
                if (boardMaxResponse.getResults() != null && boardMaxResponse.getResults().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // Without loadingMore this is a first page and replaces the list; with it, the
                    // page is appended and the flag cleared so that scrolling can ask for another.
                    if (!loadingMore)
                        boards.clear();
                    else
                        loadingMore = false;
                    boards.addAll(boardMaxResponse.getResults());
                    // offset becomes the held count, so the next page starts right after it.
                    offset = boards.size();
                }
                progressBar.setVisibility(View.GONE);
                if (boards.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                boardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // Clears loadingMore so that scrolling can ask for the same offset again; the list
                // keeps what it held.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                if (boards.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                boardAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same flow as searchBoards over posts and postAdapter, with totalCount taken from the first
     * response for the keyword and offset moved to the held count after each page.
     */
    private void searchPosts() {
        if (TextUtils.isEmpty(keyword)) {
            progressBar.setVisibility(View.GONE);
            if (posts.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
            return;
        }

        final String requestKeyword = keyword;
        ForumApiClient.getInstance().searchPosts(keyword, offset, 9, "", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> postList) {
                ToastUtils2.log("fetchPostData postList " + postList);
                // Drops a response to a keyword that search has since replaced; the newer request
                // updates the view.
                if (!requestKeyword.equals(keyword))
                    return;
                if (totalCount == 0) {
                    totalCount = postList.getCount();
                }
                if (postList.getResults() != null && postList.getResults().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    if (!loadingMore)
                        posts.clear();
                    else
                        loadingMore = false;
                    posts.addAll(postList.getResults());
                    offset = posts.size();
                }
                progressBar.setVisibility(View.GONE);
                if (posts.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchPostData throwable " + throwable.getMessage());
                // Clearing loadingMore lets scrolling retry the failed page at the same offset.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                if (posts.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                postAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Same flow as searchBoards over members and memberAdapter; a blank keyword only updates the
     * progress bar and empty view.
     */
    private void searchMembers() {
        if (TextUtils.isEmpty(keyword)) {
            progressBar.setVisibility(View.GONE);
            if (members.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
            return;
        }

        ToastUtils2.log("fetchUserData where " + keyword);
        final String requestKeyword = keyword;
        ForumApiClient.getInstance().searchMembers(keyword, offset, 9, "", new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> memberMaxResponse) {
                ToastUtils2.log("fetchUserData memberMaxResponse " + memberMaxResponse);
                // Responses for an older keyword are ignored.
                if (!requestKeyword.equals(keyword))
                    return;
                if (totalCount == 0) {
                    totalCount = memberMaxResponse.getCount();
                }
                if (memberMaxResponse.getResults() != null && memberMaxResponse.getResults().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // The first page for a keyword replaces members; a scroll-triggered page is
                    // appended.
                    if (!loadingMore)
                        members.clear();
                    else
                        loadingMore = false;
                    members.addAll(memberMaxResponse.getResults());
                    offset = members.size();
                }
                progressBar.setVisibility(View.GONE);
                if (members.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchUserData throwable " + throwable.getMessage());
                // Clearing loadingMore lets scrolling retry the failed page at the same offset.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                if (members.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
                memberAdapter.notifyDataSetChanged();
            }

        });
    }
}
