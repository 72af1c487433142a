/*
 * Shows the content of one CMS type, identified by the "id" extra, in one of two fragments. When
 * the "is_secondary" extra is present, the fragment is chosen at once from it. Otherwise the type
 * is fetched and its flag decides. The toolbar title comes from the "title" extra, or from the
 * fetched type's name when that extra is empty; a null type or a failed fetch shows no fragment.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.fragments.CmsFirstCategoryFragment;
import com.ixdelin.mobile.module.cms.fragments.CmsFragment2;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

public class CmsTypeActivity extends CmsBaseActivity {

    private Toolbar toolbar;
    private boolean titleFromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_cms_type);
        initToolbar();
        // When the "intent_key_module_key" extra is present, it replaces the module key held in
        // CmsConfig before any fragment is created.
        if (getIntent().hasExtra("intent_key_module_key")) {
            CmsConfig.setModule(getIntent().getStringExtra("intent_key_module_key"));
        }
        if (getIntent().hasExtra("is_secondary")) {
            // The extra's value is inverted: is_secondary true calls showFragment(false), which
            // builds CmsFragment2 and passes it is_secondary true.
            showFragment(!getIntent().getExtras().getBoolean("is_secondary"));
        } else {
            CmsService.getInstance().getCmsTypeById(getIntent().getStringExtra("id"), new ResponseHandler.ResultCallback<CmsType>() {
                @Override
                public void onSuccess(CmsType cmsType) {
                    if (cmsType != null) {
                        if (titleFromType) {
                            toolbar.setTitle(cmsType.getName());
                        }
                        // A flag of 1 selects CmsFirstCategoryFragment; any other flag selects
                        // CmsFragment2, which receives is_secondary true because the extra is
                        // absent on this path and the getter falls back to its default.
                        boolean isSecondary = cmsType.getFlag() == 1;
                        showFragment(isSecondary);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * A true flag builds CmsFirstCategoryFragment from the id alone; a false flag builds
     * CmsFragment2 from the id and the "is_secondary" extra.
     */
    private void showFragment(boolean flag) {
        BaseFragment dstFragment;
        if (flag) {
            dstFragment = CmsFirstCategoryFragment.newInstance(getIntent().getStringExtra("id"));
        } else {
            dstFragment = CmsFragment2.newInstance(getIntent().getStringExtra("id"), getIntent().getBooleanExtra("is_secondary", true));
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, dstFragment).commit();
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // initToolbar runs before the type request in onCreate, so this flag is already set
            // when the response checks it.
            titleFromType = true;
        } else {
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
