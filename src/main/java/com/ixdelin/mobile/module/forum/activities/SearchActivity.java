/*
 * Lets the user search forum content across up to three result tabs and keeps a list of past
 * queries. A query can come from the launching intent's "query" extra, a tapped history row or the
 * keyboard's search action. Each one goes through performSearch, which hides the keyboard, shows
 * the result pane, records the query and hands it to the SearchFragment fields. History is stored
 * as one SharedPreferences string of ";"-terminated entries; saveSearchHistory writes it and
 * loadSearchHistory reads it newest first. initToolbar must run before initViews, because
 * initViews uses the searchInput field that initToolbar assigns.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.cms.adapters.SearchHistoryAdapter;
import com.ixdelin.mobile.module.forum.adapters.SearchPagerAdapter;
import com.ixdelin.mobile.module.forum.fragments.SearchFragment;

import java.util.ArrayList;

/**
 * 搜索界面。
 */

public class SearchActivity extends ForumBaseActivity {

    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;

    private LinearLayout historyLayout;
    private LinearLayout resultLayout;
    private EditText searchInput;

    private SearchFragment firstFragment;
    private SearchFragment secondFragment;
    private SearchFragment thirdFragment;
    private String query;

    /**
     * Terminates each stored history entry, so it is stripped from every query before searching;
     * otherwise one query would later split into several entries. As a replaceAll pattern, ";"
     * matches only itself.
     */
    private String searchSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_search);

        // A missing or empty extra becomes "", so later isEmpty checks never see null.
        query = getIntent().getStringExtra("query");
        if (TextUtils.isEmpty(query)) {
            query = "";
        }
        initData();
    }

    private void initData() {
        context = this;

        searchSeparator = ";";

        initToolbar();
        initViews();
    }

    private void initViews() {

        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Keeps up to two pages on each side of the current one alive, so with at most three tabs
        // every fragment stays created and can receive search calls.
        viewPager.setOffscreenPageLimit(2);

        // The result pane is the default; it switches to history below only when stored history
        // exists.
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        firstFragment = SearchFragment.newInstance(0);
        secondFragment = SearchFragment.newInstance(1);
        thirdFragment = SearchFragment.newInstance(2);

        ArrayList<Fragment> list = new ArrayList<>();
        list.add(firstFragment);
        list.add(secondFragment);
        // The integer resource R.integer.im decides the tab set: below 1001 a third tab is added
        // and loginIm is called; otherwise the pager holds two tabs.
        int version = context.getResources().getInteger(
                R.integer.im);
        if (version < 1001) {
            list.add(thirdFragment);
            CommonApplication.getInstance().loginIm();
        }
        pagerAdapter = new SearchPagerAdapter(
                getSupportFragmentManager(), context, list);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Final so the click listener reads the same list the adapter was built from; list
        // positions match adapter rows.
        final ArrayList<String> history = loadSearchHistory();
        if (!history.isEmpty()) {
            historyLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);

            ListView historyList = (ListView) findViewById(R.id.search_history_list);
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(this, history);
            historyList.setAdapter(adapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setText fires the TextWatcher first (the clear icon appears and
                    // onQueryChanged runs), then the tapped entry is searched.
                    searchInput.setText(history.get(position));
                    searchInput.setSelection(history.get(position).length());
                    performSearch(history.get(position));
                }
            });
        }

        // An intent query is shown as given but searched with separators removed; for example
        // "a;b" shows "a;b" and searches "ab".
        if (!TextUtils.isEmpty(query)) {
            searchInput.setText(query);
            searchInput.setSelection(query.length());
            query = query.replaceAll(searchSeparator, "");
            performSearch(query);
        }
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        assert toolbar != null;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView ivSearchClear = (ImageView) findViewById(R.id.iv_search_clear);

        ivSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });

        searchInput = (EditText) findViewById(R.id.search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any search action is consumed by returning true, even with empty input, which
                // then does nothing; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = searchInput.getText().toString();
                    if (!input.isEmpty()) {
                        input = input.replaceAll(searchSeparator, "");
                        performSearch(input);
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                // Emptying the box, by typing or through the clear icon, brings back the history
                // pane; any non-empty text shows the clear icon.
                if (cs.length() > 0) {
                    ivSearchClear.setVisibility(View.VISIBLE);
                    onQueryChanged(cs.toString());
                } else {
                    ivSearchClear.setVisibility(View.GONE);
                    showHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Called on each non-empty text change; its body is empty, so typing alone never starts a
     * search.
     */
    private void onQueryChanged(String keyword) {
    }

    /**
     * The shared end point of every search path: query is overwritten with the input, and each of
     * the three fragment fields receives the same string.
     */
    private void performSearch(String input) {
        query = input;
        hideKeyboard(searchInput);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // The query is recorded before the fragments search, so even a search that returns nothing
        // still lands in history.
        saveSearchHistory(query);
        firstFragment.search(query);
        secondFragment.search(query);
        thirdFragment.search(query);
    }

    private void saveSearchHistory(String content) {
        SharedPreferences sharedPrefs = getSharedPreferences("forum_search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        String history = sharedPrefs.getString("forum_search", "");
        // The first entry ever is stored as content followed by ";".
        if (history.isEmpty()) {
            editor.putString("forum_search", content + searchSeparator);
        }
        else {
            // 已存在的记录先移除，再追加到末尾
            if (history.contains(content)) {
                // Trace with history "a;b;c;" and content "b": prefixing gives ";a;b;c;",
                // replacing ";b;" with ";" gives ";a;c;", and dropping the first ";" gives "a;c;".
                // The next line appends to make "a;c;b;". The contains test is a plain substring
                // check, so "a" against "ab;" passes it, but the replace finds no ";a;" and leaves
                // the string unchanged.
                history = (searchSeparator + history).replace(searchSeparator + content + searchSeparator, searchSeparator).substring(searchSeparator.length());
            }
            history = history + content + searchSeparator;
            editor.putString("forum_search", history);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load already sees the new string.
        editor.apply();
    }

    /**
     * Returns at most ten entries, newest first, by splitting the stored string and walking it
     * from the end while skipping empty pieces. For example, "a;c;b;" gives [b, c, a]; entries
     * older than the tenth newest stay in storage but are not returned.
     */
    private ArrayList<String> loadSearchHistory() {
        ArrayList<String> history = new ArrayList<>();
        SharedPreferences sharedPrefs = getSharedPreferences("forum_search_history", Context.MODE_PRIVATE);
        String stored = sharedPrefs.getString("forum_search", "");
        if (!stored.isEmpty()) {
            String[] items = stored.split(searchSeparator);
            for (int i = items.length - 1; i > -1; i--) {
                if (!items[i].isEmpty() && history.size() < 10) {
                    history.add(items[i]);
                }
            }
        }
        return history;
    }

    /**
     * Only switches panes; the history list keeps the rows it was given in initViews.
     */
    private void showHistory() {
        resultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Public with a single View parameter, the form of a layout click handler. clear() empties the
     * whole forum_search_history preferences file, not just the forum_search key, and the result
     * pane is then shown.
     */
    public void clearSearchHistory(View view) {

        ToastUtils2.log("clearSearchHistory ");
        SharedPreferences sharedPrefs = getSharedPreferences("forum_search_history", Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().apply();

        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard for the window holding the view; flag 0 sets no extra hide
     * conditions.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
