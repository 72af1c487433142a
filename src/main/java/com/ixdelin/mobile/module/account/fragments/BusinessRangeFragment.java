/*
 * Shows the sub-types of one merchant type passed in through the arguments and highlights the
 * selected row. Tapping a row returns "type-subtype" as the hosting activity's result and closes
 * it. initView creates the adapter and initData fills the list and notifies that adapter, so
 * initView must run before initData.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.models.MerchantType;
import com.ixdelin.mobile.module.common.fragment.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

public class BusinessRangeFragment extends LazyLoadFragment {
    private List<MerchantType> merchantTypes = new ArrayList<>();
    private ArrayList<MerchantType> subtypes;
    private String type;
    private RangeAdapter adapter;

    /**
     * The sub-types travel as a Serializable ArrayList under the "subtype" key, next to the parent
     * type name.
     */
    public static BusinessRangeFragment newInstance(String type, ArrayList<MerchantType> subtypes) {
        BusinessRangeFragment fragment = new BusinessRangeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("subtype", subtypes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.maccount_fragment_business_range;
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        type = arguments.getString("type");
        // An unchecked cast of the stored list. A null or empty list leaves nothing to show.
        subtypes = (ArrayList<MerchantType>) arguments.getSerializable("subtype");
        if (null != subtypes && subtypes.size() > 0) {
            merchantTypes.addAll(subtypes);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RangeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isViewCached() {
        return true;
    }

    public class RangeAdapter extends RecyclerView.Adapter {

        /**
         * Starts at 0, so the first row is highlighted before any tap.
         */
        private int selectedPosition = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RangeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * The int it receives is the view type from onCreateViewHolder and is not used.
         */
        public RangeViewHolder createItemHolder(ViewGroup parent, int position) {
            return new RangeViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.maccount_item_view_range_info, parent, false));
        }

        public void bindItem(RangeViewHolder holder, int position) {
            MerchantType type = merchantTypes.get(position);
            holder.nameView.setText(type.getText());
            // Only the selected row gets the highlight colour. Every other row is reset because
            // holders are reused.
            if (position == selectedPosition) {
                holder.nameView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.r_color_major));
            }
        }

        @Override
        public int getItemCount() {
            return merchantTypes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class RangeViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;

            public RangeViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.type_model_type_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tapped row from its layout position, re-highlights it if it
                        // changed, and then finishes.
                        int position = getLayoutPosition();
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                        Intent intent = new Intent();
                        // Reads from subtypes, which holds the same items as merchantTypes. For
                        // example, type "Food" and subtype "Snacks" give "Food-Snacks".
                        intent.putExtra("business_range", type + "-" + subtypes.get(position).getText());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }
        }
    }
}
