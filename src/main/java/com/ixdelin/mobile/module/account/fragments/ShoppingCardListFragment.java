/*
 * Shows the shopping cards of one status in a RecyclerView and can reload them on demand. onCreate
 * reads the tab index and the status from the arguments. initViews connects the adapter to the
 * shared cards list and starts loadCards, which maps the status to a card type for the request.
 * Each response replaces the cards, stamps the status on each card and calls updateView.
 * updateView switches between the list and the empty view and, when the host is
 * MyShoppingCardActivity, reports the new count to it.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity;
import com.ixdelin.mobile.module.common.adapters.ShoppingCardAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCard;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCardListFragment extends BaseFragment {
    private View rootView;
    private int index;
    private int useStatus;
    private boolean canSelect;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    ShoppingCardAdapter adapter;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * contents.
     */
    private List<ShoppingCard> cards = new ArrayList<>();
    private View confirmButton;

    public static Fragment newInstance(int index, int type) {
        Fragment fragment = new ShoppingCardListFragment();
        Bundle argus = new Bundle();
        argus.putInt("index", index);
        argus.putInt("type", type);
        fragment.setArguments(argus);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        index = args.getInt("index");
        // Status defaults to 1 when the type argument is missing, and canSelect defaults to false.
        useStatus = args.getInt("type", 1);
        canSelect = args.getBoolean("canSelect", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mcommon_fragment_shopping_card_list,container,false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        confirmButton = rootView.findViewById(R.id.tv_ok);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        adapter = new ShoppingCardAdapter(getContext(),cards);
        recyclerView.setAdapter(adapter);
        loadCards();
    }

    /**
     * The list is cleared at once, but the view changes only when the request answers and
     * updateView runs.
     */
    public void reload(){
        cards.clear();
        loadCards();
    }

    private void loadCards() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Map the use status to the card type expected by the request
        int cardType = 1;
        // Status 3, and any status other than 4 or 5, requests card type 1; status 4 maps to 2 and
        // status 5 to 3.
        if(useStatus == 3){
            cardType = 1;
        }else if(useStatus == 4){
            cardType = 2;
        }else if(useStatus == 5){
            cardType = 3;
        }
        CommonRequests.getInstance().getShoppingCardList(cardType, new ResponseHandler.ResultCallback<MaxResponse<ShoppingCard>>() {

            @Override
            public void onSuccess(MaxResponse<ShoppingCard> resonse) {
                // Clearing again here drops anything added while the request was pending, so
                // overlapping reloads do not duplicate cards.
                cards.clear();
                if(resonse != null && resonse.getResults() != null && resonse.getResults().size() > 0) {
                    for(ShoppingCard card : resonse.getResults()){
                        // Every loaded card carries this tab's status.
                        card.setUseStatus(useStatus);
                        cards.add(card);
                    }
                }
                updateView();
            }

            @Override
            public void onError(Throwable ex) {
                // An error keeps whatever cards are already held; updateView still hides the
                // progress bar and updates the tab count.
                ToastUtils2.showToast(getContext(), ex);
                updateView();
            }
        });
    }

    private void updateView() {
        progressBar.setVisibility(View.GONE);
        if(cards.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // The confirm button is shown only for status 1 when selection is allowed.
            if(useStatus == 1 && canSelect){
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        FragmentActivity activity = getActivity();
        // Checking the activity covers callbacks that arrive after detach or while it finishes.
        // When it passes, the tab at index shows the new card count, which is 0 for an empty list.
        if(activity != null && !activity.isFinishing() && activity instanceof MyShoppingCardActivity){
            ((MyShoppingCardActivity)activity).updateTabTitle(index,cards.size());
        }
    }
}
