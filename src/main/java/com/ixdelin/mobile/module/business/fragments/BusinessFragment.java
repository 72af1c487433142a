/*
 * Shows one swappable child page inside a container view, building the view once and caching it in
 * rootView so later onCreateView calls reuse it. The first child is picked from an integer
 * resource; showChildFragment later swaps in a product page for a category and class, and
 * network-restored events are passed on to whichever child is current.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class BusinessFragment extends BaseFragment {

    private View rootView;
    private BaseFragment childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToastUtils2.log("BusinessFragment onCreateView ");
        // Inflating and adding the child only on the first call keeps the existing view and child
        // when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_main, container, false);
            // This default stays in place when the resource value is anything other than 0, 1 or
            // 2.
            childFragment = new BusinessHomeFragment();
            // Choose the home page fragment from the configured homepage type
            int homepageType = getActivity().getResources().getInteger(R.integer.business_homepage_type);
            switch (homepageType) {
                case 0:
                    childFragment = new BusinessHomeFragment();
                    break;
                case 1:
                    childFragment = BusinessProductFragment.newInstance();
                    break;
                case 2:
                    childFragment = new ReserveChildFragment();
                    break;
                default:
                    break;
            }

            // commitAllowingStateLoss lets the replace run even after state is saved, though the
            // change may be lost on restore.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.business_container, childFragment, "childFragment")
                    .commitAllowingStateLoss();
        }
        return rootView;
    }


    public void showChildFragment(String categoryID, String classID) {
        // Storing the new child in the field is what lets onNetworkRestored reach it.
        childFragment = BusinessProductFragment.newInstanceWithZone(categoryID, classID);
        getChildFragmentManager().beginTransaction().replace(R.id.business_container, childFragment, "childFragment").commitAllowingStateLoss();
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // The field is null until onCreateView first runs.
        if (childFragment != null)
            childFragment.onNetworkRestored();
    }
}
