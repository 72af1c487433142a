/*
 * Provides a keyword search screen over the content entries of one module. Submitting the search
 * field, tapping a history entry or switching the type tab calls search(). search() resets the
 * paging state, saves the keyword to a per-module history in SharedPreferences and calls
 * requestResults(). requestResults() sends a JSON query to CmsService for a page of ten entries
 * starting at offset. Its callbacks merge each page into the shared results list that the adapter
 * reads, and showResults() builds the list and its load-more hook the first time results arrive.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.adapters.CmsGridAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsResultAdapter;
import com.ixdelin.mobile.module.cms.adapters.SearchHistoryAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.CmsList;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.StringUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ModuleUtil;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends CmsBaseActivity {

    private LinearLayout historyLayout;
    private LinearLayout resultLayout;
    private ProgressBar progressBar;
    private RecyclerView.Adapter resultAdapter;
    private ArrayList<Cms> results;
    private SmartRefreshLayout refreshLayout;
    private EditText searchInput;
    /**
     * Index of the next entry to request; set to the number of loaded results after each
     * successful page and reset to 0 by search().
     */
    private int offset;
    /**
     * Total matches reported by the server; 0 means not yet known for the current search, so the
     * first response of a search fills it in.
     */
    private int totalCount;
    /**
     * True while a load-more request is in flight, so its results are appended to the list instead
     * of replacing it.
     */
    private boolean loadingMore;
    private String accessKey;
    private String keyword;
    /**
     * Delimits keywords in the stored history string, so keywords are stripped of it before they
     * are searched or saved.
     */
    private String separator = ";";
    //search type 0 --- all types 1 --- normal 2 --- pic 3 --- video
    private int searchType = 0;
    //search type
    private TextView searchTypeAll;
    private TextView searchTypeNormal;
    private TextView searchTypePic;
    private TextView searchTypeVideo;
    private View searchTypeAllView;
    private View searchTypeNormalView;
    private View searchTypePicView;
    private View searchTypeVideoView;
    private View searchTypeArea;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_search);
        // The module settings must be pushed into CmsConfig before init(), because the history
        // preferences name, the query's model field and the list layout are all read from
        // CmsConfig later on.
        String moduleKey = getIntent().getStringExtra("intent_key_module_key");
        if (!TextUtils.isEmpty(moduleKey)) {
            CmsModule module = ModuleUtil.getCmsModule(this, moduleKey);
            CmsConfig.setModule(moduleKey);
            CmsConfig.setShowCategory(module.isShowCategory());
            CmsConfig.setLayout(module.getLayout());
            CmsConfig.setShowAlias(module.getShowAlias());
            CmsConfig.setTopLevelCategoryDisplay(module.isTopLevelCategoryDisplay());
            CmsConfig.setListLayout(module.getListLayout());
        }
        keyword = getIntent().getStringExtra("intent_key_search_key");
        init();
    }

    private void init() {
        accessKey = UserManager.getInstance().getAccessKey(this);
        setupSearchBar();
        initViews();
        // Runs after initViews(), so a keyword that was given in the intent has already been
        // searched; the null check only keeps later calls, such as a type tab click, from passing
        // null into requestResults().
        if (keyword == null) {
            keyword = "";
        }
    }

    private void setupSearchBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView clearButton = findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = findViewById(R.id.search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; an empty field returns true without
                // searching, and other actions return false so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    if (!keyword.isEmpty()) {
                        // Removing the separator keeps the keyword from splitting into two entries
                        // when the history string is saved and read back.
                        keyword = keyword.replaceAll(separator, "");
                        search(keyword);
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
                // Setting the text programmatically, as the history click and initViews do, also
                // fires this callback; an emptied field hides the clear button and brings back the
                // history list.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    onKeywordChanged(s.toString());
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

    private void onKeywordChanged(String keyword) {

    }

    private void initViews() {
        emptyView = findViewById(R.id.search_empty);
        searchTypeArea = findViewById(R.id.search_type_area);
        searchTypeAll = findViewById(R.id.search_type_all);
        searchTypeAllView = findViewById(R.id.search_type_all_view);
        searchTypeNormal = findViewById(R.id.search_type_normal);
        searchTypeNormalView = findViewById(R.id.search_type_normal_view);
        searchTypePic = findViewById(R.id.search_type_pic);
        searchTypePicView = findViewById(R.id.search_type_pic_view);
        searchTypeVideo = findViewById(R.id.search_type_video);
        searchTypeVideoView = findViewById(R.id.search_type_video_view);

        // Shared handler for the four type tabs: it resets every underline and text colour, then
        // highlights the tapped tab and searches again only if the type actually changed. Tapping
        // the current tab just redraws its highlight.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTypeAllView.setVisibility(View.GONE);
                searchTypeNormalView.setVisibility(View.GONE);
                searchTypePicView.setVisibility(View.GONE);
                searchTypeVideoView.setVisibility(View.GONE);
                searchTypeAll.setTextColor(getResources().getColor(R.color.r_color_major));
                searchTypeNormal.setTextColor(getResources().getColor(R.color.r_color_major));
                searchTypePic.setTextColor(getResources().getColor(R.color.r_color_major));
                searchTypeVideo.setTextColor(getResources().getColor(R.color.r_color_major));
                if (v.getId() == R.id.search_type_all) {
                    if (searchType != 0) {
                        searchType = 0;
                        search(keyword);
                    }
                    searchTypeAllView.setVisibility(View.VISIBLE);
                    searchTypeAll.setTextColor(getResources().getColor(R.color.text_color_high_light));
                } else if (v.getId() == R.id.search_type_normal) {
                    if (searchType != 1) {
                        searchType = 1;
                        search(keyword);
                    }
                    searchTypeNormalView.setVisibility(View.VISIBLE);
                    searchTypeNormal.setTextColor(getResources().getColor(R.color.text_color_high_light));
                } else if (v.getId() == R.id.search_type_pic) {
                    if (searchType != 2) {
                        searchType = 2;
                        search(keyword);
                    }
                    searchTypePicView.setVisibility(View.VISIBLE);
                    searchTypePic.setTextColor(getResources().getColor(R.color.text_color_high_light));
                } else if (v.getId() == R.id.search_type_video) {
                    if (searchType != 3) {
                        searchType = 3;
                        search(keyword);
                    }
                    searchTypeVideoView.setVisibility(View.VISIBLE);
                    searchTypeVideo.setTextColor(getResources().getColor(R.color.text_color_high_light));
                }
            }
        };
        searchTypeAll.setOnClickListener(onClickListener);
        searchTypeNormal.setOnClickListener(onClickListener);
        searchTypePic.setOnClickListener(onClickListener);
        searchTypeVideo.setOnClickListener(onClickListener);
        historyLayout = findViewById(R.id.search_history_layout);
        resultLayout = findViewById(R.id.search_result_layout);
        progressBar = findViewById(R.id.search_progress);

        // Results and progress stay hidden until a search is started, so the history list is what
        // shows first.
        resultLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        results = new ArrayList<>();

        // The list is loaded once here, newest first; later saves or clears do not refresh this
        // adapter.
        final ArrayList<String> history = loadSearchHistory();
        ListView list = findViewById(R.id.search_history_list);
        list.setAdapter(new SearchHistoryAdapter(this, history));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the displayed list's position, which matches the history order because the
                // same ArrayList backs the adapter.
                String keyword = history.get(position);
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
                search(keyword);
            }
        });

        // With no saved keywords, the title switches to the no-data text and the clear action is
        // hidden.
        if (history.isEmpty()) {
            TextView title = findViewById(R.id.search_history_title);
            TextView clear = findViewById(R.id.search_history_clear);
            title.setText(R.string.activity_search_history_no_data);
            clear.setVisibility(View.GONE);
        }

        // A keyword passed in the intent is shown in the field, with the cursor at its end, and
        // then searched at once. Setting the text fires the watcher above before the search
        // starts.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            keyword = keyword.replaceAll(separator, "");
            search(keyword);
        }
    }

    /**
     * Starts a fresh search: totalCount, offset and loadingMore are cleared so the callbacks treat
     * the next response as page one, replacing the old results.
     */
    private void search(String keyword) {
        totalCount = 0;
        offset = 0;
        loadingMore = false;
        this.keyword = keyword;
        hideKeyboard(searchInput);
        progressBar.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        // Every search is saved, including one started from a history tap or a tab switch, which
        // moves that keyword to the newest position.
        saveSearchHistory(keyword);
        requestResults();
    }

    private void requestResults() {
        JSONObject values = new JSONObject();
        JSONArray where = new JSONArray();
        try {
            String newKeyWord = keyword.replaceAll(" ", " ");
            newKeyWord = newKeyWord.replaceAll(" ", " ");
            // Each space-separated word adds two clauses, one on title and one on describe, all
            // under one "$or". For example, "red car" gives four clauses, so an entry matches if
            // either field contains either word, ignoring case.
            String[] keyWords = newKeyWord.split(" ");
            for (int i = 0; i < keyWords.length; i++) {
                JSONObject pattern = new JSONObject();
                JSONObject titleMatch = new JSONObject();
                JSONObject describeMatch = new JSONObject();
                // Words are regex-escaped, so characters such as "." or "*" in the input are
                // matched literally.
                pattern.put("$regex", StringUtils.escapeRegex(keyWords[i]));
                pattern.put("$options", "i");//不区分大小写模糊查询
                titleMatch.put("title", pattern);
                describeMatch.put("describe", pattern);
                where.put(titleMatch);
                where.put(describeMatch);
            }
            values.put("$or", where);
            // These conditions sit beside "$or" and so apply to every match: only valid entries of
            // the current module, plus the type when a specific tab is chosen.
            values.put("valid", true);
            values.put("model", CmsConfig.getModule());
            if (searchType != 0) {
                values.put("type", searchType);
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with whatever was built
            // so far.
            e.printStackTrace();
        }
        // Requests ten entries starting at offset; the callbacks run the UI updates directly on
        // results and the views.
        CmsService.getInstance().searchCmsList(values.toString(), offset, 10, "priorOrder,-top,-createdAt", accessKey, new ResponseHandler.ResultCallback<CmsList>() {
            @Override
            public void onSuccess(CmsList response) {
                // Only the first response after search() sets the total, and later pages keep that
                // value.
                if (totalCount == 0) {
                    totalCount = response.getCount();
                }
                if (response.getResults().size() > 0) {
                    // A first page replaces the previous search's results, while a load-more page
                    // is appended and clears the flag.
                    if (!loadingMore) {
                        results.clear();
                    } else {
                        loadingMore = false;
                    }

                    results.addAll(response.getResults());
                    // For example, after two pages of ten, offset becomes 20, so the next
                    // load-more asks for entries starting at 20.
                    offset = results.size();
                    emptyView.setVisibility(View.GONE);
                } else {
                    // An empty page clears the list and shows the empty view.
                    results.clear();
                    emptyView.setVisibility(View.VISIBLE);
                }
                showResults();
            }

            @Override
            public void onError(Throwable e) {
                // A failed first page empties the list, while a failed load-more keeps the entries
                // already shown; the empty view then follows whether anything is left.
                if (!loadingMore) {
                    results.clear();
                }
                loadingMore = false;
                emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                showResults();
            }
        });
    }


    /**
     * Also reveals the type tabs, which stay hidden until the first response arrives.
     */
    private void showResults() {
        progressBar.setVisibility(View.GONE);
        searchTypeArea.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        // The adapter and RecyclerView are set up only once, on the first response, and later
        // calls just notify the adapter because it wraps the same results list.
        if (resultAdapter == null) {
            RecyclerView list = findViewById(R.id.search_result_list);
            // A list layout value of 0 gives a single column with spacing decoration between rows,
            // and 1 gives a two-column grid.
            if (CmsConfig.getListLayout() == 0) {
                resultAdapter = new CmsResultAdapter(SearchActivity.this, results);
                list.setLayoutManager(new LinearLayoutManager(this));
                list.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));
            } else if (CmsConfig.getListLayout() == 1) {
                resultAdapter = new CmsGridAdapter(SearchActivity.this, results);
                list.setLayoutManager(new GridLayoutManager(this, 2));
            }
            list.setAdapter(resultAdapter);
            // Load more is attached together with the adapter, so it exists only after the first
            // results are shown.
            setupRefresh();
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                // More pages are requested only while fewer entries are loaded than the server
                // total; once all are loaded, the footer is switched to its no-more-data state.
                if (results.size() < totalCount) {
                    loadingMore = true;
                    requestResults();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
    }


    private void saveSearchHistory(String keyword) {
        // History is kept per module, in a preferences file whose name ends with the module key,
        // as one string of keywords each followed by the separator, oldest first.
        SharedPreferences sharedPreferences = getSharedPreferences("search_cms_history" + CmsConfig.getModule(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String oldHistoryString = sharedPreferences.getString("search", "");
        if (oldHistoryString.isEmpty()) {
            editor.putString("search", keyword + separator);
        } else {
            // move an existing keyword to the end, the newest entry is listed first
            if (oldHistoryString.contains(keyword)) {
                // Wrapping the history in a leading separator lets the whole entry be matched even
                // when it comes first. For example, "a;b;" with keyword "a" becomes ";a;b;", then
                // ";b;", then "b;" after the substring; appending gives "b;a;". If the contains
                // check hits only part of a longer entry, the replace finds nothing and the string
                // stays as it was.
                oldHistoryString = (separator + oldHistoryString).replace(separator + keyword + separator, separator).substring(separator.length());
            }
            editor.putString("search", oldHistoryString + keyword + separator);
        }
        editor.apply();
    }

    private ArrayList<String> loadSearchHistory() {
        final ArrayList<String> history = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("search_cms_history" + CmsConfig.getModule(), MODE_PRIVATE);
        String historyString = sharedPreferences.getString("search", "");
        if (!historyString.isEmpty()) {
            String[] strings = historyString.split(separator);
            // Walks the stored string backwards so the newest keyword comes first, skips empty
            // pieces, and keeps at most ten entries even if more are stored.
            for (int i = strings.length - 1; i > -1; i--) {
                if (!strings[i].isEmpty()) {
                    if (history.size() < 10) {
                        history.add(strings[i]);
                    }
                }
            }
        }
        return history;
    }

    public void clearSearchHistory(View view) {
        ToastUtils2.debug("clearSearchHistory ");
        SharedPreferences sharedPreferences = getSharedPreferences("search_cms_history" + CmsConfig.getModule(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in this module's history preferences file, then hides both the history
        // and the result areas.
        editor.clear().apply();
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the given view's window token to dismiss the soft keyboard once a search starts.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Swaps the result area for the history list; this is called when the search field is emptied.
     */
    private void showHistory() {
        resultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
    }
}
