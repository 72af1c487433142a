/*
 * Lists the gift cards for one tab of the gift card dialog and lets the user confirm a selection.
 * On creation it copies several values from the parent dialog: the current order's selected IDs,
 * the IDs picked by other orders, the fee cap, and the candidate ID list for its tab (index 0
 * takes the usable list, any other index the unusable list). loadCards requests cards for those
 * candidates, then filters and marks them. updateViews switches between the list and the empty
 * state and reports the count to the parent's tab title. refresh rereads the candidates from the
 * parent and reloads, while the confirm button hands the selected IDs to the parent's
 * submitSelection.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.ShoppingCardAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCard;

import java.util.ArrayList;
import java.util.List;

public class GiftCardListFragment extends BaseFragment {
    private View rootView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private ShoppingCardAdapter cardAdapter;
    private List<ShoppingCard> cards = new ArrayList<>();
    private int index;//fragment显示的位置
    private int useType;//1:可用礼品卡, 2：不可用礼品卡
    private String mallId;
    private ArrayList<Long> selectedIds;//当前订单是否已有选中的礼品卡
    private ArrayList<Long> unavailableIds;//其他订单已选中的礼品卡ID列表
    private long maxGiftCardFee;//当前订单礼品卡最大可用金额
    private List<Long> candidateIds;//当前订单出现的礼品卡的ID列表


    /**
     * The arguments carry the tab position, the use type written onto each card, and the mall ID
     * used in the card query.
     */
    public static GiftCardListFragment newInstance(int index, int type, String mallId) {
        GiftCardListFragment fragment = new GiftCardListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("type", type);
        bundle.putString("mallId", mallId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // newInstance always sets arguments, so the bundle is present when the fragment is created
        // that way.
        index = bundle.getInt("index");
        useType = bundle.getInt("type", 1);
        mallId = bundle.getString("mallId");
        Fragment parentFragment = getParentFragment();
        // Outside the gift card dialog, the ID lists stay null and the fee cap stays 0.
        if (parentFragment != null && parentFragment instanceof GiftCardDialogFragment) {
            GiftCardDialogFragment fragment = (GiftCardDialogFragment) parentFragment;
            selectedIds = fragment.getSelectedIds();
            unavailableIds = fragment.getOtherSelectedIds();
            if (index == 0) {
                candidateIds = fragment.getAvailableCardIds();
            } else {
                candidateIds = fragment.getUnavailableCardIds();
            }
            maxGiftCardFee = fragment.getMaxGiftCardFee();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mcommon_fragment_shopping_card_list, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        confirmButton = rootView.findViewById(R.id.tv_ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter holds the same cards list that loadCards appends to, so each change needs
        // notifyDataSetChanged.
        cardAdapter = new ShoppingCardAdapter(getContext(), cards, maxGiftCardFee);
        recyclerView.setAdapter(cardAdapter);
        loadCards();
    }

    /**
     * 收集选中的可用礼品卡，并提交到请求页面
     */
    private void submitSelection() {
        // This gathers the IDs of checked cards, and an empty list is still passed on when none
        // are checked.
        ArrayList<Long> list = new ArrayList<>();
        for (ShoppingCard card : cards) {
            if (card.isSelect()) {
                list.add(card.getId());
            }
        }
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof GiftCardDialogFragment) {
            ((GiftCardDialogFragment) fragment).submitSelection(list);
        }
    }

    /**
     * 重新刷新
     */

    public void refresh() {
        //从父窗体重新获取候选列表
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof GiftCardDialogFragment) {
            GiftCardDialogFragment dialogFragment = (GiftCardDialogFragment) fragment;
            if (index == 0) {
                candidateIds = dialogFragment.getAvailableCardIds();
            } else {
                candidateIds = dialogFragment.getUnavailableCardIds();
            }
        }
        // The list is cleared before reloading because loadCards only appends, which would
        // otherwise duplicate cards.
        cards.clear();
        cardAdapter.notifyDataSetChanged();
        loadCards();
    }

    private void loadCards() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        CommonRequests.getInstance().getSelectShoppingCardList(index == 0, mallId,
                1, candidateIds, new ResponseHandler.ResultCallback<MaxResponse<ShoppingCard>>() {
                    @Override
                    public void onSuccess(MaxResponse<ShoppingCard> object) {
                        if (object != null && object.getResults() != null && object.getResults().size() > 0) {
                            for (ShoppingCard card : object.getResults()) {
                                // The usable tab drops cards chosen by other orders and pre-checks
                                // those already chosen for this order, while the unusable tab
                                // keeps every returned card.
                                if (index == 0) {
                                    if (isCardAvailable(card)) {
                                        card.setUseStatus(useType);//1:可用礼品卡, 2：不可用礼品卡
                                        markSelected(card);
                                        cards.add(card);
                                    }
                                } else {
                                    card.setUseStatus(useType);//1:可用礼品卡, 2：不可用礼品卡
                                    cards.add(card);
                                }
                            }
                        }
                        updateViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(getContext(), e);
                        updateViews();
                    }
                });
    }

    /**
     * A card is marked selected when its ID appears in this order's selected IDs; with a null or
     * empty list nothing is marked.
     */
    private void markSelected(ShoppingCard card) {
        if (selectedIds != null && selectedIds.size() > 0) {
            for (long id : selectedIds) {
                if (id ==card.getId()) {
                    card.setSelect(true);
                }
            }
        }
    }

    /**
     * A card is unavailable when another order already holds its ID; with a null or empty list
     * every card passes.
     */
    private boolean isCardAvailable(ShoppingCard card) {
        if (unavailableIds != null && unavailableIds.size() > 0) {
            for (long id : unavailableIds) {
                if (id == card.getId()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateViews() {
        progressBar.setVisibility(View.GONE);
        if (cards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            cardAdapter.notifyDataSetChanged();

            // Only the usable tab (type 1) shows the confirm button and wires it to
            // submitSelection.
            if (useType == 1) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitSelection();
                    }
                });
            }
        }

        //更新TAB标题
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // The title is updated only while the parent dialog is visible and not being removed,
            // so a load that finishes after closing leaves the tabs untouched.
            if (!fragment.isRemoving() && fragment.isVisible()) {
                if (fragment instanceof GiftCardDialogFragment) {
                    ((GiftCardDialogFragment) fragment).updateTabCount(index, cards.size());
                }
            }
        }
    }
}
