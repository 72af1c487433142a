/*
 * Hosts any BaseFragment subclass named in its intent, filling the container with it. The fragment
 * is built by class name with an optional argument bundle. Network changes reach the fragment as
 * visibility changes.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

public class ContainerBaseActivity extends BaseActivity {

    private BaseFragment fragment;

    /**
     * Starts the container for a result; the fragment's class name travels as a string, and the
     * bundle is added only when not null.
     */
    public static void startContainer(Activity activity, Class<? extends BaseFragment> fragmentClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, ContainerBaseActivity.class);
        intent.putExtra("fragment", fragmentClass.getName());
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        // Assumes the intent carries the "fragment" extra, as startContainer sets it.
        fragment = (BaseFragment) Fragment.instantiate(this, getIntent().getExtras().getString("fragment"),
                getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onNetworkChanged(boolean isNetworkConnected) {
        super.onNetworkChanged(isNetworkConnected);
        if (fragment != null) {
            fragment.onUserVisibleChanged(isNetworkConnected);
        }
    }
}
