/*
 * Hosts a child fragment, whose class is named by the fname argument, below a zone filter bar. The
 * zone code is written into this fragment's own arguments bundle, and that same bundle is passed
 * to the child, so the child gets fname, orderType 100 and zoneCode together. Tapping the filter
 * opens a picker activity; an OK result with request code 11 updates the label and replaces the
 * child with one built for the new zone.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.RegionAddressFilterActivity;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

public class RegionAddressFragment extends BaseFragment {

    private View rootView;
    private TextView areaText;
    /**
     * Starts at 0, so the first child is built with zone code 0 until a zone is picked.
     */
    private int zoneCode;
    private String zoneName;
    private String fragmentName;

    public static Fragment newInstance(String fname) {
        Fragment areaFragment = new RegionAddressFragment();
        Bundle args = new Bundle();
        args.putString("fname", fname);
        args.putInt("orderType", 100);
        areaFragment.setArguments(args);
        return areaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.instantiate later uses this value as a class name, so it must name a Fragment
        // class.
        fragmentName = getArguments().getString("fname");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.maccout_fragment_region_list, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        areaText = (TextView) rootView.findViewById(R.id.tv_address_area);
        rootView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RegionAddressFilterActivity.class);
                intent.putExtra("zoneCode", zoneCode);
                startActivityForResult(intent, 11);
            }
        });
        showZoneFragment(zoneCode);
    }

    /**
     * replace removes whatever child is already in the container, so each zone change leaves
     * exactly one child.
     */
    private void showZoneFragment(int zoneCode) {
        getArguments().putInt("zoneCode", zoneCode);
        Fragment showFragment = Fragment.instantiate(getContext(), fragmentName, getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.container, showFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled picker keeps the current zone and child.
        if (-1 == resultCode) {
            if (requestCode == 11) {
                zoneCode = data.getIntExtra("zoneCode", 0);
                zoneName = data.getStringExtra("zoneName");
                areaText.setText(zoneName);
                showZoneFragment(zoneCode);
            }
        }
    }
}
