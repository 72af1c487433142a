/*
 * Loads a shop's product types and shows them in a vertical list. onCreate reads the shop id, the
 * isSecond flag and the type id back from the arguments. onCreateView then inflates the layout,
 * sets up the list and its spacing, and starts the request. isSecond decides three things
 * together: which endpoint is called (by type id, or for the whole shop), whether a synthetic "all
 * products" entry is put at the top, and whether the list decoration gives position 0 a wider gap.
 * A new adapter is built on each successful response, and an error only reveals the empty view.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeFragment extends Fragment{
    private View progressBar;
    private View emptyView;
    private String shopId;
    private boolean isSecond;
    private String typeId;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<ProductType> productTypes;
    private ProductTypeAdapter adapter;
    private Context context;

    /**
     * Stores the three values in the arguments bundle under the same keys onCreate reads back, so
     * they are restored when the system recreates the fragment.
     */
    public static ProductTypeFragment newInstance(String param1, boolean param2, String param3) {
        ProductTypeFragment fragment = new ProductTypeFragment();
        Bundle args = new Bundle();
        args.putString("shopId", param1);
        args.putBoolean("isSecond", param2);
        args.putString("typeId", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments are set, the fields keep their defaults (null ids, isSecond false), so
        // the whole-shop request path is taken with a null shop id.
        if (getArguments() != null) {
            shopId = getArguments().getString("shopId");
            isSecond = getArguments().getBoolean("isSecond");
            typeId = getArguments().getString("typeId");
        }
        // Cached here because the item decoration and the response callback both need a Context
        // later.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop, container, false);
        initViews(view);
        loadProductTypes();
        return view;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Both objects are created only when null, so a view recreated for the same fragment
        // instance keeps the existing layout manager and list.
        if(layoutManager == null)
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        if (productTypes == null)
            productTypes = new ArrayList<>();

        recyclerView.setLayoutManager(layoutManager);

        // The leading "all products" entry gets a wider gap below it
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With isSecond set, no synthetic entry is inserted, so every row gets the same
                // 1dp gap; otherwise position 0 (the inserted entry) gets 10dp.
                if (isSecond){
                    outRect.bottom = PriceFormatter.dpToPx(context, 1);
                }
                else{
                    if(parent.getChildLayoutPosition(view) == 0)
                        outRect.bottom = PriceFormatter.dpToPx(context, 10);
                    else
                        outRect.bottom = PriceFormatter.dpToPx(context, 1);
                }

            }
        });
    }

    private void loadProductTypes() {

        ResponseHandler.ResultCallback<MaxResponse<ProductType>> callback = new ResponseHandler.ResultCallback<MaxResponse<ProductType>>(){

            @Override
            public void onSuccess(MaxResponse<ProductType> maxResponse) {
                // A null response leaves the list without an adapter and the empty view hidden, so
                // nothing is shown.
                if(maxResponse == null)
                    return;
                // Replaces the list reference with the response's list, which discards the empty
                // list created in initViews.
                productTypes = maxResponse.getResults();

                // The synthetic entry carries only a name; inserting it at index 0 is what the
                // decoration's position-0 check relies on.
                if(!isSecond){
                    ProductType productType = new ProductType();
                    productType.setName(context.getString(R.string.bbc_mall_detail_list_all_products));
                    productTypes.add(0, productType);
                }

                // A fresh adapter is built for every response and is given the shop id alongside
                // the list.
                adapter = new ProductTypeAdapter(context, productTypes);
                adapter.setShopId(shopId);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
            }
        };

        if(isSecond)
            BusinessApi.getInstance().getProductTypesByTypeId(shopId, typeId, callback);
        else
            BusinessApi.getInstance().getProductTypes(shopId, callback);
    }

}
