/*
 * Hosts two child screens, an order-tabs fragment and a team-order fragment, and a radio group
 * swaps them into one content frame. A scan button starts another screen through an implicit
 * intent. The index argument is read once and passed to the order-tabs child. Both children are
 * built once per view creation and reused on each tab switch. Becoming visible is passed on to
 * every child fragment.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

import java.util.List;

public class CashierContainerFragment extends BaseFragment {

    private CommunityOrderTabsFragment orderFragment;
    private CommunityTeamOrderFragment productFragment;
    /**
     * Tab now in the content frame: 0 before setup, 1 for orders and 2 for products.
     */
    private int currentTab;
    /**
     * Stays -1 when no arguments were supplied or the key is absent.
     */
    private int index = -1;

    public static CashierContainerFragment newInstance(int index) {
        CashierContainerFragment fragment = new CashierContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mbusiness_fragment_container2, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index", -1);
        }

        orderFragment = CommunityOrderTabsFragment.newInstance(index);
        productFragment = CommunityTeamOrderFragment.newInstance();

        final RadioGroup groupGroup = (RadioGroup) rootView.findViewById(R.id.group_group);
        final RadioButton orderBt = (RadioButton) rootView.findViewById(R.id.radio_order);
        final RadioButton productBt = (RadioButton) rootView.findViewById(R.id.radio_product);

        groupGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_order) {
                    // Skips the replace when this tab is already shown, so checking it again
                    // doesn't rebuild the child.
                    if (currentTab != 1)
                        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, orderFragment, "order").commitAllowingStateLoss();
                    currentTab = 1;
                } else if (checkedId == R.id.radio_product) {
                    if (currentTab != 2)
                        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, productFragment, "product").commitAllowingStateLoss();
                    currentTab = 2;
                }
            }
        });

        ImageView scan = (ImageView) rootView.findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("fromWhere", 5);
                    // The URI scheme is the app_id string resource, giving "<app_id>://app.scan".
                    // A failure to start, such as no matching activity, is caught and printed, so
                    // the tap then does nothing.
                    intent.setData(Uri.parse(getString(R.string.app_id).concat("://app.scan")));
                    intent.setAction("ixdelin.action.goto");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Marks the order tab current before the first replace, so a later check of the order
        // button leaves that child in place. The radio group's checked state is not set here.
        currentTab = 1;
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, orderFragment, "order").commitAllowingStateLoss();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        // Only becoming visible is passed on. Each child in the manager is cast to BaseFragment,
        // so every child added here must extend it.
        if (isVisible) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    ((BaseFragment) fragment).onUserVisibleChanged(isVisible);
                }
            }
        }
    }
}
