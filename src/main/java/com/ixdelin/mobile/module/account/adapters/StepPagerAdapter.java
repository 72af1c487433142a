package com.ixdelin.mobile.module.account.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelin.mobile.module.account.fragments.MerchantSettleFragment;

/**
 * The four steps of the merchant settle form, one MerchantSettleFragment per step (1 to 4).
 */
public class StepPagerAdapter extends FragmentPagerAdapter {

    public StepPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MerchantSettleFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
