/*
 * Shows nearby shops in a vertical list. onCreateView builds the view and starts the first load.
 * loadShops asks the business API for shops around the position the application holds, and on
 * success replaces the list contents. The adapter holds the same list object that the fragment
 * fills, so each load only clears, refills and notifies it.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops nearest to the member's position, nearest first.
 */
public class ShopListFragment extends BaseFragment {
    /**
     * Shared with the adapter by reference; it is never replaced, only cleared and refilled.
     */
    private final List<BusinessShop> shops = new ArrayList<>();
    private ShopListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ShopListAdapter(shops, getActivity());
        recyclerView.setAdapter(adapter);
        loadShops();
        return view;
    }

    /**
     * Loads again when the network comes back.
     */
    @Override
    public void onUserVisibleChanged(boolean visible) {
        // adapter stays null until onCreateView has run, so a visibility change before the view
        // exists does not load. Each later change to visible loads again, on top of the load that
        // onCreateView started.
        if (visible && adapter != null) {
            loadShops();
        }
    }

    private void loadShops() {
        // The position is read from the application on each call, so a reload uses the latest
        // stored position.
        double lat = CommonApplication.getInstance().getLatLng().latitude;
        double lng = CommonApplication.getInstance().getLatLng().longitude;
        BusinessApi.getInstance().getAllShopsByDistance(lat, lng, 0, 20, new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> result) {
                // Clearing first means a null answer, or one without results, leaves the list
                // empty instead of keeping the old shops.
                shops.clear();
                if (result != null && result.getResults() != null) {
                    shops.addAll(result.getResults());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
