/*
 * Shows merchant service types read from a bundled raw JSON resource in two panes: a RecyclerView
 * lists the top-level types, and a ViewPager holds one BusinessRangeFragment per type, built from
 * that type's subtypes. onCreate must call initViews before loadMerchantTypes, because loading
 * fills the merchantTypes and fragments lists that the two adapters were already given and then
 * notifies both adapters. Tapping a row moves the adapter's selectedPosition and switches the
 * pager to the same index, so row i and page i always show the same type. If parsing yields no
 * data, the content container is hidden and an empty message is shown instead.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.fragments.BusinessRangeFragment;
import com.ixdelin.mobile.module.account.models.MerchantType;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BusinessRangeActivity extends AccountBaseActivity {

    private RecyclerView recyclerView;
    private NoScrollViewPager viewPager;
    private View container;

    private TextView emptyView;
    private CategoryAdapter adapter;
    private FragmentListPagerAdapter pagerAdapter;

    /**
     * The same list object is passed to the pager adapter in initViews and then filled in
     * loadMerchantTypes.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Backs CategoryAdapter. Entry i here matches page i in fragments because both lists are
     * filled in one pass over the parsed data.
     */
    private List<MerchantType> merchantTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_business_range);
        initToolbar();
        initViews();
        loadMerchantTypes();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_business_range);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        container = findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // In this activity, the pager changes page only through setCurrentItem in the row click
        // handler.
        viewPager.setScroll(false);

        emptyView = (TextView) findViewById(R.id.empty);
        // Stays hidden unless loadMerchantTypes ends with no parsed data.
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);

        adapter = new CategoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(BusinessRangeActivity.this));
        recyclerView.setAdapter(adapter);

        // Both lists are still empty at this point, so the pager starts with no pages until
        // loading notifies it.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    private void loadMerchantTypes() {
        // Reads the whole raw resource into one string before parsing.
        String content = StreamUtils.readString(getResources().openRawResource(R.raw.merchant_service_type));
        List<MerchantType> data = null;
        try {
            Gson gson = new Gson();
            // A TypeToken carries the generic List<MerchantType> type, which a plain class literal
            // cannot express because of type erasure.
            data = gson.fromJson(content, new TypeToken<List<MerchantType>>(){}.getType());
        } catch (Exception e) {
            // A parse failure is only logged. It leaves data null, which sends control to the
            // empty-view branch below.
            e.printStackTrace();
        }
        if (data != null) {
            merchantTypes.addAll(data);
            for (MerchantType merchantType : data) {
                List<MerchantType> subtypeList = merchantType.getSubtype();
                // The cast requires the parsed subtype list to be an ArrayList, which is the type
                // Gson builds for a List field by default.
                fragments.add(BusinessRangeFragment.newInstance(
                        merchantType.getText(),
                        (ArrayList<MerchantType>) subtypeList));
            }
            // Both adapters are refreshed only after both lists are complete. For example, a file
            // with five top-level types gives five rows and five pages, with row 0 highlighted.
            adapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        } else {
            container.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders merchantTypes as rows. The row at selectedPosition gets a visible tag, the highlight
     * text colour and a white background. Every other row gets the major text colour on the main
     * background.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        /**
         * Starts at 0 so that the highlighted row matches the pager's first page.
         */
        private int selectedPosition = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BusinessRangeActivity.this).inflate(R.layout.maccount_item_category_first, parent, false);
            return new CategoryViewHolder(view);
        }

        public void bindItemView(CategoryViewHolder holder, int position) {
            // The position indexes merchantTypes directly, because getItemCount reports the size
            // of that same list.
            MerchantType type = merchantTypes.get(position);
            holder.typeName.setText(type.getText());

            // Both branches set every styled property, so a recycled holder never keeps the
            // colours from its previous row.
            if (position == selectedPosition) {
                holder.selectTag.setVisibility(View.VISIBLE);
                holder.typeName.setTextColor(getResources().getColor(R.color.text_color_high_light));
                holder.typeName.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.selectTag.setVisibility(View.GONE);
                holder.typeName.setTextColor(getResources().getColor(R.color.r_color_major));
                holder.typeName.setBackgroundColor(getResources().getColor(R.color.bg_main));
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

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            View selectTag;
            TextView typeName;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                selectTag = itemView.findViewById(R.id.type_model_select_tag);
                typeName = (TextView) itemView.findViewById(R.id.type_model_type_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's index as currently laid out. For
                        // example, tapping the third row gives 2, which becomes selectedPosition
                        // and the pager page.
                        int selected = getLayoutPosition();
                        // A repeat tap on the row that is already selected does nothing.
                        if (selectedPosition != selected) {
                            selectedPosition = selected;
                            // A full rebind is needed so that the old row loses its highlight and
                            // the new row gains it.
                            notifyDataSetChanged();
                            // Passing false switches pages immediately, without a smooth scroll.
                            viewPager.setCurrentItem(selected, false);
                        }
                    }
                });
            }
        }
    }
}
