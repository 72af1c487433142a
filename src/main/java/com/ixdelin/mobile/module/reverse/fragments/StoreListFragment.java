/*
 * Lists the stores passed in through newInstance. When one is tapped, it returns that store's
 * position to the hosting activity as the result and closes the activity.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.StoreAdapter;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.ArrayList;

public class StoreListFragment extends Fragment {
    private Context context;
    private ListView listView;
    private ArrayList<ReserveStore> stores;
    private StoreAdapter adapter;

    /**
     * The list is stored as a Serializable argument and read back from the arguments in initViews.
     */
    public static StoreListFragment newInstance(ArrayList<ReserveStore> stores) {
        Bundle args = new Bundle();
        args.putSerializable("stores", stores);
        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set before initViews, because the adapter is built with it.
        this.context = getContext();
        View rootView = inflater.inflate(R.layout.mreserve_fragment_store_list, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        stores = (ArrayList<ReserveStore>) getArguments().getSerializable("stores");
        listView = (ListView) rootView.findViewById(R.id.store_list_view);
        adapter = new StoreAdapter(context, stores);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the tapped index into the list given to newInstance, not the
                // store itself, under the "store" extra with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("store", position);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }
}
