/*
 * Hosts two search tabs, people first and groups second, in a ViewPager tied to a TabLayout, with
 * one search box in the toolbar shared by both. The page listener keeps currentPage in step with
 * the visible tab and switches the box's hint and keyboard type to suit it. On the keyboard's
 * search action, the editor listener reads currentPage to send the typed key to the matching
 * fragment, then hides the soft keyboard.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.fragments.FindGroupFragment;
import com.ixdelin.mobile.module.im.fragments.FindPersonFragment;

public class AddFriendActivity extends ImBaseActivity {


    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter2 pagerAdapter;
    private FindPersonFragment friendFragment;
    private FindGroupFragment groupFragment;
    private Context context;
    private EditText searchEdit;
    /**
     * Index of the visible tab, read by the search handler to pick the target fragment; it starts
     * at 0 to match the page shown first.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_add_friend);
        // The application context is kept for toasts raised from the listeners below.
        context = getApplicationContext();
        initViews();
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) toolbar.findViewById(R.id.search_edit);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        // The order in which the fragments are added below fixes the positions checked against
        // currentPage: people is 0 and groups is 1.
        friendFragment = FindPersonFragment.newInstance();
        groupFragment = FindGroupFragment.newInstance();
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        pagerAdapter.addFragment(friendFragment, getString(R.string.activity_add_friend_find_people_title));
        pagerAdapter.addFragment(groupFragment, getString(R.string.activity_add_friend_find_group_title));
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the adapter's pages, using the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (currentPage == 0) {
                    // People search gets a numeric keyboard and group search a text one; the type
                    // changes only when a page is selected.
                    searchEdit.setHint(R.string.activity_add_friend_search_hint);
                    searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (currentPage == 1) {
                    searchEdit.setHint(R.string.activity_add_friend_search_group_hint);
                    searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for anything else leaves the
                // event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchEdit.getText().toString();
                    // An empty key does nothing and returns false, so the keyboard stays up.
                    if (TextUtils.isEmpty(searchKey)) return false;
                    if (currentPage == 0) {
                        // 纯数字搜索,至少输入3位
                        if (TextUtils.isDigitsOnly(searchKey) && searchKey.length() < 3) {
                            ToastUtils2.showToast(context, R.string.activity_add_friend_search_toast);
                            return false;
                        }
                        friendFragment.searchMembers(searchKey);
                    } else {
                        groupFragment.searchGroups(searchKey);
                    }
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }


}
