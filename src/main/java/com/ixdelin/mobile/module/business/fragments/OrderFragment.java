/*
 * Builds the order list screen as tabs of OrderItemFragment pages, each created with a status
 * code. Some tabs are added only when resource flags allow them, so the number and positions of
 * tabs vary between builds. A bottom-sheet filter switches between all orders and dist orders and
 * pushes the choice to every page. newInstance stores a tab index that selects the first visible
 * tab when it is in range. Becoming visible is forwarded to the child pages.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter2;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;

import java.util.List;

public class OrderFragment extends BaseFragment {

    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter2 pagerAdapter;
    private Toolbar toolbar;
    /**
     * -1 means no tab was requested; it stays so unless the arguments carry "index".
     */
    private int index = -1;
    private ImageView filterButton;
    private BottomSheetDialog filterDialog;
    private TextView allOrderView;
    private TextView distOrderView;
    private TextView selectedView;

    /**
     * index is a tab position, not a status code. Because tabs depend on flags, the same index can
     * reach different statuses, and a value outside the tab range is ignored.
     */
    public static OrderFragment newInstance(int index) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the click listeners and the dialog, which run later and need a context.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.mbusiness_fragment_container, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("index")) {
            index = bundle.getInt("index");
        }
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        NavTitleHelper.setupNavTitle(getActivity(), textView,
                R.bool.hidden_nav_title_border,R.string.activity_main_tab_border, R.string.activity_main_nav_border);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager());
        // The number given to each page is its status code, and the order of the addFragment calls
        // sets the tab order. For example, with group-wait shown, position 2 holds code 5; without
        // it, position 2 holds code 2.
        pagerAdapter.addFragment(OrderItemFragment.newInstance(0), getString(R.string.morder_tab_title_all));
        pagerAdapter.addFragment(OrderItemFragment.newInstance(1), getString(R.string.morder_tab_title_need_pay));

        // The group-wait tab is left out when this resource integer equals 1.
        if (context.getResources().getInteger(R.integer.hidden_bbc_wait_group_status) != 1) {
            pagerAdapter.addFragment(OrderItemFragment.newInstance(5), getString(R.string.morder_tab_title_group_wait));
        }

        pagerAdapter.addFragment(OrderItemFragment.newInstance(2), getString(R.string.morder_tab_title_need_deliver));
        pagerAdapter.addFragment(OrderItemFragment.newInstance(3), getString(R.string.morder_tab_title_need_receive));
        // In community purchase mode an extra wait-fetch tab with code 33 is placed after the
        // need-receive tab.
        if (context.getResources().getBoolean(R.bool.bbc_community_purchase_model))
            pagerAdapter.addFragment(OrderItemFragment.newInstance(33), getString(R.string.community_order_tab_title_wait_fetch));
        // Unlike the group-wait flag, here the value 1 turns the tab on, and any other value
        // leaves it out.
        if (context.getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
            pagerAdapter.addFragment(OrderItemFragment.newInstance(4), getString(R.string.text_wait_comment));
        }
        pagerAdapter.addFragment(OrderItemFragment.newInstance(6), getString(R.string.morder_tab_title_fail));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        filterButton = (ImageView) rootView.findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built on the first tap and then reused, so selectedView keeps the
                // last choice between openings.
                if (filterDialog == null) {
                    filterDialog = new BottomSheetDialog(context);
                    View contentView = LayoutInflater.from(context).inflate(R.layout.mbusiness_order_fragment_bottom_sheet, null, false);
                    filterDialog.setContentView(contentView);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the entry that is already selected skips refiltering and
                            // only recolors it and closes the sheet.
                            if (selectedView.getId() != v.getId()) {
                                applyFilter(v.getId());
                            }
                            if (v.getId() == allOrderView.getId()) {
                                allOrderView.setTextColor(context.getResources().getColor(R.color.text_color_control));
                                distOrderView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                selectedView = allOrderView;
                            } else if (v.getId() == distOrderView.getId()) {
                                allOrderView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                distOrderView.setTextColor(context.getResources().getColor(R.color.text_color_control));
                                selectedView = distOrderView;
                            }
                            filterDialog.dismiss();
                        }
                    };

                    allOrderView = (TextView) contentView.findViewById(R.id.all_order);
                    allOrderView.setOnClickListener(listener);
                    distOrderView = (TextView) contentView.findViewById(R.id.dist_order);
                    distOrderView.setOnClickListener(listener);

                    // All orders starts as selected, so choosing it on the first opening sends no
                    // filter to the pages.
                    selectedView = allOrderView;

                }
                filterDialog.show();
            }
        });
        // A requested index is applied only if it falls between 0 and the tab count minus 1;
        // otherwise the pager stays on its first tab.
        if(index >= 0 && index < pagerAdapter.getCount()){
            viewPager.setCurrentItem(index);
        }
    }

    // The visible page applies the filter at once, the others keep it for later
    private void applyFilter(int id) {
        // Any id other than the dist entry counts as all orders, so isDist is false.
        boolean isDist = id == distOrderView.getId();
        for (int i = 0;i<pagerAdapter.getCount();i++){
            // Every page added above is an OrderItemFragment, which is what makes these casts
            // hold. The current page gets the filter directly, and every other page gets it
            // through setExpressFilterPending.
            if(viewPager.getCurrentItem() == i){
                ((OrderItemFragment)pagerAdapter.getItem(i)).setExpressFilter(isDist);
            }else {
                ((OrderItemFragment)pagerAdapter.getItem(i)).setExpressFilterPending(isDist);
            }
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // Only becoming visible is forwarded, and hiding is not passed on. Every fragment in the
        // child manager is cast to BaseFragment, so a child of any other type would throw here.
        if (isVisibleToUser) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for(Fragment fragment : fragments){
                    ((BaseFragment) fragment).onUserVisibleChanged(isVisibleToUser);
                }
            }
        }
    }
}
