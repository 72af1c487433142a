/*
 * Hosts a single CmsFragment for the CMS module passed in the intent and puts that fragment's
 * toolbar in place as the action bar. onCreate resolves the module and copies its display options
 * into CmsConfig. It then adds a new fragment, or finds the restored one, tagged with the module
 * key. Toolbar setup is posted to run later because the toolbar lives inside the fragment's layout
 * rather than the activity's. Network changes are forwarded to the fragment once the field holds
 * it.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.fragments.CmsFragment;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ModuleUtil;

public class CmsActivity extends CmsBaseActivity {

    private CmsFragment fragment;
    private CmsModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // The "module" extra is required. Without it, extra is null and the next line throws.
        Module extra = (Module) getIntent().getSerializableExtra("module");
        // An extra that is already a CmsModule is used as is; any other Module is looked up again
        // by its module key through ModuleUtil.
        module = extra instanceof CmsModule ? (CmsModule) extra : ModuleUtil.getCmsModule(this, extra.getModule());
        // CmsConfig is written through static setters, so these options are held process-wide
        // rather than per activity, and they are set before the fragment transaction below.
        CmsConfig.setModule(module.getModule());
        CmsConfig.setShowCategory(module.isShowCategory());
        CmsConfig.setLayout(module.getLayout());
        CmsConfig.setShowAlias(module.getShowAlias());
        CmsConfig.setTopLevelCategoryDisplay(module.isTopLevelCategoryDisplay());
        CmsConfig.setListLayout(module.getListLayout());
        // The fragment manager restores the fragment after recreation, so adding it again would
        // stack a second copy. On that path the restored fragment is looked up by its tag.
        if (savedInstanceState == null) {
            fragment = new CmsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, module.getModule())
                    .commit();
        } else {
            fragment = (CmsFragment) getSupportFragmentManager().findFragmentByTag(module.getModule());
        }

        // Posting defers initToolbar until after onCreate returns, giving the fragment a chance to
        // create its view; initToolbar calls fragment.getView() with no null check.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        // The fragment field is null until the fragment is created or found, so nothing
        // is forwarded then.
        if (fragment != null) {
            fragment.onUserVisibleChanged(isConnected);
        }
    }

    private void initToolbar() {
        // The toolbar, its title and its search button are all found in the fragment's view, not
        // in the activity layout.
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(module.getNavTitle());
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CmsActivity.this, SearchActivity.class));
            }
        });
        // The navigation button is wired to finish() directly, so it only closes this activity and
        // does not go through menu handling.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
