/*
 * Hosts seven order lists in a tabbed pager and opens on a tab chosen by the caller. newInstance
 * stores the requested tab position in the arguments. onCreateView inflates the layout, and
 * initViews builds one CashierOrderListFragment per tab, wires the pager to the tab strip and
 * selects the stored position. When this fragment becomes visible to the user, it passes that
 * visibility on to every child fragment held by its child fragment manager.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter2;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

import java.util.List;

public class CommunityOrderTabsFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * Stays -1 when no "index" argument was given. Any value outside 0 to count-1 leaves the pager
     * on its first tab.
     */
    private int selectedIndex = -1;

    public static CommunityOrderTabsFragment newInstance(int index) {
        CommunityOrderTabsFragment fragment = new CommunityOrderTabsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mbusiness_fragment_community_order,
                container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("index")) {
            selectedIndex = bundle.getInt("index");
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.container);
        // Uses the child fragment manager so the tab pages belong to this fragment.
        // onUserVisibleChanged later walks that same manager's fragments.
        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager());
        // Tab position follows the order of these addFragment calls, not the numeric code passed
        // to each list. For example, newInstance(4) selects the fifth tab, which was created with
        // 17, and newInstance(5) selects the one created with 15.
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(11),
                getString(R.string.morder_tab_title_all));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(12),
                getString(R.string.morder_tab_title_need_pay));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(13),
                getString(R.string.morder_tab_title_group_wait));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(14),
                getString(R.string.morder_tab_title_need_deliver));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(17),
                getString(R.string.morder_tab_title_need_receive));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(15),
                getString(R.string.community_order_tab_title_wait_fetch));
        pagerAdapter.addFragment(CashierOrderListFragment.newInstance(16),
                getString(R.string.ac_activity_my_order_state_received));

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        if (selectedIndex >= 0 && selectedIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        // Only a change to visible is forwarded, so each child receives true. Hiding this fragment
        // sends nothing to the children.
        if (visible) {
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null && !fragmentList.isEmpty()) {
                for (Fragment fragment : fragmentList) {
                    ((BaseFragment) fragment).onUserVisibleChanged(visible);
                }
            }
        }
    }
}
