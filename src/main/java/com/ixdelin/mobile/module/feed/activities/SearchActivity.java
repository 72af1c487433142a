/*
 * A search screen with two panels. The history panel shows past keywords as tappable tags. The
 * results panel holds two tabbed fragments, posts and users, both created with the optional
 * subject id from "feed_subject_id". The keyboard's search action and taps on history tags both go
 * through doSearch, which saves the keyword, swaps the history panel for the results panel and
 * gives the keyword to both fragments. Clearing the input switches back to history and reloads it
 * from storage.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.utils.SearchHistory;
import com.ixdelin.mobile.module.feed.fragments.SearchPostFragment;
import com.ixdelin.mobile.module.feed.fragments.SearchUserFragment;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    /**
     * Serves a fixed list of fragments to the ViewPager and titles pages by position. Any position
     * other than 0 or 1 gets an empty title.
     */
    public static class SearchTabAdapter extends FragmentPagerAdapter {

        /**
         * Held by reference. Its order must match getPageTitle: index 0 is the posts fragment,
         * index 1 the users fragment.
         */
        private ArrayList<Fragment> fragments;
        private Context context;

        SearchTabAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = context.getString(R.string.mfeed_activity_feed_search_tab_title_all);
                    break;
                case 1:
                    title = context.getString(R.string.mfeed_activity_feed_search_tab_title_user);
                    break;
            }
            return title;
        }
    }

    private EditText searchInput;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    private SearchTabAdapter pagerAdapter;
    private LinearLayout historyLayout, resultLayout;
    private RelativeLayout historyTagLayout;
    private AutoNextLineLayout historyTagsView;
    private SearchPostFragment allResultFragment;
    private SearchUserFragment userResultFragment;
    private ImageView clearButton;
    /**
     * separator is removed from keywords typed into the input. keyword holds the last searched
     * term. subjectId stays null when the intent lacks the extra.
     */
    private String separator, keyword, subjectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_search);
        initData();
    }

    private void initData() {
        // With keyword empty, initTabs shows the history panel without starting a search.
        separator = ";";
        keyword = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("feed_subject_id")) {
            subjectId = bundle.getString("feed_subject_id");
        }
        // initSearchBar must run first: initTabs can call searchInput.setText and doSearch, and
        // both need the input view.
        initSearchBar();
        initTabs();
    }

    private void initTabs() {
        historyLayout = findViewById(R.id.search_history_layout);
        resultLayout = findViewById(R.id.search_result_layout);
        historyTagLayout = findViewById(R.id.rl_history_tag);
        // Results start hidden, so the user sees the history panel first.
        resultLayout.setVisibility(View.GONE);
        historyTagsView = findViewById(R.id.anl_history_tag);
        loadSearchHistory();
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            // replaceAll treats separator as a regular expression. ";" has no special meaning
            // there, so it is removed literally.
            keyword = keyword.replaceAll(separator, "");
            doSearch(keyword);
        }
        tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        fragments = new ArrayList<Fragment>();
        // Both fragments get the same subjectId, which is null when no subject was passed.
        allResultFragment = SearchPostFragment.newInstance(subjectId);
        userResultFragment = SearchUserFragment.newInstance(subjectId);
        fragments.add(allResultFragment);
        fragments.add(userResultFragment);
        pagerAdapter = new SearchTabAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Reaches into TabLayout's child views: child 0 is the tab strip, each of its children is
        // a tab view, and child 1 of a tab view is cast to the title TextView. The first tab
        // starts selected, so it is made bold here.
        TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1);
        textView.setTypeface(null, Typeface.BOLD);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected title is made bold and the unselected one normal, so only one title
                // is bold at a time.
                TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initSearchBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // search textview
        searchInput = findViewById(R.id.search);
        // change hint image's color
        Drawable drawable = searchInput.getCompoundDrawables()[0];
        int color = searchInput.getResources().getColor(R.color.normal_hint_color);
        // Same tint as the subject screen. The layout must give the input a left compound
        // drawable, which is index 0.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        searchInput.setCompoundDrawables(drawable, null, null, null);
        clearButton = findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged with length 0, which hides this button and
                // shows the history panel.
                searchInput.setText("");
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so default
                // handling goes on. Empty input is consumed but starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    if (!keyword.isEmpty()) {
                        // This local keyword shadows the field; doSearch copies it into the field.
                        keyword = keyword.replaceAll(separator, "");
                        doSearch(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the clear button. Going back to empty text, by the
                // button or by deleting, switches to the history panel.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    showHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void doSearch(String keyword) {
        this.keyword = keyword;
        hideKeyboard(searchInput);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        // Runs on every search, including ones started from a history tag or at startup.
        SearchHistory.save(this, keyword);
        allResultFragment.setSubject(this.keyword);
        userResultFragment.setKeyword(this.keyword);
    }

    private void hideKeyboard(View view) {
        // The window token comes from the input view. Flag 0 adds no conditions to hiding the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showHistory() {
        resultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
        loadSearchHistory();
    }

    private void loadSearchHistory() {
        final ArrayList<String> tags = SearchHistory.getAll(this);
        if (tags.isEmpty()) {
            historyTagLayout.setVisibility(View.GONE);
        } else {
            historyTagLayout.setVisibility(View.VISIBLE);
            historyTagsView.setVisibility(View.VISIBLE);
            // Old tag views are removed first, so repeated calls from showHistory do not duplicate
            // tags.
            historyTagsView.removeAllViews();
            for (String tag : tags) {
                // final so each click listener reads the text of its own tag view.
                final TextView tagView = new TextView(this);
                tagView.setText(tag);
                tagView.setTextSize(14f);
                tagView.setBackgroundResource(R.drawable.bg_search_tag);
                tagView.setTextColor(getResources().getColor(R.color.r_color_major));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keyword = tagView.getText().toString();
                        searchInput.setText(keyword);
                        searchInput.setSelection(keyword.length());
                        // Tag text is searched as stored, without removing the separator.
                        doSearch(keyword);
                    }
                });
                historyTagsView.addView(tagView);
            }
        }
    }

    /**
     * Public with a View parameter, the signature of an onClick handler declared in a layout. It
     * clears stored history and hides the tag views but leaves the results panel as it is.
     */
    public void clearSearchHistory(View view) {
        ToastUtils2.showDebug("clearSearchHistory ");
        SearchHistory.clear(this);
        historyTagsView.setVisibility(View.GONE);
        historyTagLayout.setVisibility(View.GONE);
        historyTagsView.removeAllViews();
    }

}
