/*
 * Abstract search screen that wires a toolbar search box, a panel of history and hot tags, and a
 * content area supplied by the subclass, leaving storage and querying to the abstract hooks.
 * onCreate inflates the shared layout, then initData sets the sort order, reads the starting
 * keyword and tag from the intent, and builds the bar and content views in that order. Submitting
 * from the keyboard or tapping a tag goes through doSearch, which resets paging state, hides the
 * panel and keyboard, then calls performSearch followed by onSearchStarted. Emptying the input
 * brings the panel back through onShowHistory, while historyHidden turns the panel off and selects
 * the other sort order.
 */
package com.ixdelin.mobile.module.common.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity {

    /**
     * Read from the launching intent with no default, so it may be null.
     */
    protected String tag;

    protected RelativeLayout contentLayout;                 //内容区域

    protected LinearLayout historyLayout;                   //容纳所有标签的大容器
    protected RelativeLayout historyTagContainer;           //历史搜索标签组的容器
    protected ImageView clearHistoryButton;                 //"清空"搜索历史记录按钮
    protected AutoNextLineLayout historyTagLayout;          //历史搜索标签组容器
    protected TextView hotTitle;                            //"热门搜索"标题
    protected AutoNextLineLayout hotTagLayout;              //热门搜索标签组容器

    protected EditText searchInput;                         //搜索输入栏
    protected ProgressBar searchProgress;                   //搜索时的进度条
    protected ImageView clearButton;                        //清空搜索输入按钮
    protected ImageView layoutTypeIcon;                     //(列/搜索结果)显示布局(切换)图标


    /**
     * Keyword of the last search; starts as the intent's search extra, or empty when that extra is
     * absent.
     */
    protected String searchKeyword;
    /**
     * Comma-separated sort fields, reset on every doSearch to one of two fixed lists chosen by
     * historyHidden.
     */
    protected String sortOrder;
    /**
     * This class only resets these, to zero and false, inside doSearch.
     */
    protected int pageIndex;
    protected int itemCount;
    protected boolean hasMore, sortChanged, searching;

    /**
     * A null list hides the hot section and calls onHotTagsUnavailable; an empty list leaves the
     * section as it was.
     */
    protected List<String> hotTags;
    /**
     * Must be set before onCreate to affect the initial sort order and panel; it is read again on
     * each search and each time history is re-shown.
     */
    protected boolean historyHidden = false;
    /**
     * Set to ";" in initData and stripped from keyboard queries, so a typed "a;b" is searched as
     * "ab".
     */
    protected String tagSeparator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initData, which looks up its views by id.
        setContentView(R.layout.mcommon_activity_base_search);

        initData();
    }

    private void initData() {
        tagSeparator = ";";
        // Same two sort lists that doSearch uses; keep both places in step.
        if (historyHidden) {
            sortOrder = "priorOrder,-onlineTime,+currentPrice,-totalSale";
        } else {
            sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
        }

        searchKeyword = getIntent().getStringExtra("search");
        if (searchKeyword == null) {
            searchKeyword = "";
        }
        tag = getIntent().getStringExtra("tag");

        // The search bar is built first because the tag click handlers created during content
        // setup write into searchInput.
        initSearchBar();
        initContentViews();
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation simply closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.search);
        // The search field must have a left compound drawable; it is tinted with the hint colour
        // and set back with its existing bounds.
        Drawable drawable = searchInput.getCompoundDrawables()[0];
        drawable.setColorFilter(searchInput.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setCompoundDrawables(drawable, null, null, null);
        layoutTypeIcon = (ImageView) findViewById(R.id.iv_layout_type);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; empty input is swallowed without
                // a search, and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchInput.getText().toString();
                    if (!content.isEmpty()) {
                        String searchStr = content.replaceAll(tagSeparator, "");//strip the tag separator
                        doSearch(searchStr);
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
                // Non-empty text shows the clear button and passes the whole text to
                // onSearchTextChanged; emptying the box, including via the clear button, hides it
                // and re-shows the history panel. Text set by a tag click also passes through here
                // before doSearch runs.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    onSearchTextChanged(s.toString());
                } else {
                    clearButton.setVisibility(View.GONE);
                    onShowHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initContentViews() {
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);

        historyTagContainer = (RelativeLayout) findViewById(R.id.rl_history_tag);
        clearHistoryButton = (ImageView) findViewById(R.id.search_history_clear);
        historyTagLayout = (AutoNextLineLayout) findViewById(R.id.anl_history_tag);
        hotTitle = (TextView) findViewById(R.id.search_hot_title);
        hotTagLayout = (AutoNextLineLayout) findViewById(R.id.anl_hot_tag);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        searchProgress = (ProgressBar) findViewById(R.id.search_progress);
        searchProgress.setVisibility(View.GONE);
        // A null view leaves the area empty; otherwise it fills the whole content layout.
        View view = createContentView();
        if (view != null) {
            contentLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // With history hidden the panel stays gone, since onShowHistory also skips it.
        if (!historyHidden) {
            loadHistoryTags();
            loadHotTags();
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Has the signature of an XML onClick handler; clears stored history through the subclass,
     * then hides and empties the history views.
     */
    public void clearSearchHistory(View view) {
        clearHistory();
        historyTagLayout.setVisibility(View.GONE);
        historyTagContainer.setVisibility(View.GONE);
        historyTagLayout.removeAllViews();
    }

    /**
     * Sort order, paging and flags are reset before performSearch so each query starts at page 0
     * with the default order; onSearchStarted runs only after performSearch returns.
     */
    protected void doSearch(String searchStr) {
        searching = false;
        sortChanged = false;
        if (historyHidden) {
            sortOrder = "priorOrder,-onlineTime,+currentPrice,-totalSale";
        } else {
            sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
        }
        pageIndex = 0;
        itemCount = 0;
        hasMore = false;
        searchKeyword = searchStr;
        historyLayout.setVisibility(View.GONE);

        //hide keyboard
        hideKeyboard(searchInput);
        performSearch(searchStr);
        onSearchStarted();
    }

    /**
     * Rebuilds the history tags from scratch on every call, and an empty list hides both the
     * container and the tag group instead of leaving stale tags.
     */
    protected void loadHistoryTags() {
        final ArrayList<String> tags = getHistoryTags();

        if (tags.isEmpty()) {
            historyTagContainer.setVisibility(View.GONE);
            historyTagLayout.setVisibility(View.GONE);
        } else {
            historyTagContainer.setVisibility(View.VISIBLE);
            historyTagLayout.setVisibility(View.VISIBLE);
            historyTagLayout.removeAllViews();
            for (final String tagName : tags) {
                // A tag click writes its text into the box, moves the cursor to the end and
                // searches that text.
                final TextView tag = new TextView(this);
                tag.setText(tagName);
                tag.setTextSize(14);
                tag.setBackgroundResource(R.drawable.bg_search_tag);
                tag.setTextColor(getResources().getColor(R.color.r_color_major));
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String searchStr = tag.getText().toString();
                        searchInput.setText(searchStr);
                        searchInput.setSelection(searchStr.length());
                        doSearch(searchStr);
                    }
                });
                historyTagLayout.addView(tag);
            }
        }
    }

    /**
     * At most 100 hot tags are added, since the layout was emptied first; a list of 150 stops
     * after the hundredth.
     */
    protected void loadHotTags() {
        if (hotTags != null) {
            if (!hotTags.isEmpty()) {
                hotTitle.setVisibility(View.VISIBLE);
                hotTagLayout.setVisibility(View.VISIBLE);
                hotTagLayout.removeAllViews();
                for (final String tagName : hotTags) {
                    final TextView tag = new TextView(this);
                    tag.setText(tagName);
                    tag.setTextSize(14);
                    tag.setBackgroundResource(R.drawable.bg_search_tag);
                    tag.setTextColor(getResources().getColor(R.color.r_color_major));
                    tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String searchStr = tag.getText().toString();
                            searchInput.setText(searchStr);
                            searchInput.setSelection(searchStr.length());
                            doSearch(searchStr);
                        }
                    });
                    hotTagLayout.addView(tag);
                    if (hotTagLayout.getChildCount() == 100) {
                        break;
                    }
                }
            }
        } else {
            hotTitle.setVisibility(View.GONE);
            hotTagLayout.setVisibility(View.GONE);
            onHotTagsUnavailable();
        }
    }

    /**
     * Uses the given view's window token, so the view must be attached to a window.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * onHistoryShown is called even when historyHidden keeps the panel hidden.
     */
    protected void onShowHistory() {
        if (!historyHidden) {
            historyLayout.setVisibility(View.VISIBLE);
            loadHistoryTags();
            loadHotTags();
        }
        onHistoryShown();
    }

    /**
     * Called once during onCreate; return null for no content.
     */
    protected abstract View createContentView();

    /**
     * Receives each non-empty edit, including text set by tag clicks.
     */
    protected abstract void onSearchTextChanged(String input);

    protected abstract void onSearchStarted();

    /**
     * Receives the keyword after separator stripping, with paging fields already at zero.
     */
    protected abstract void performSearch(String searchStr);

    /**
     * Must not return null, since loadHistoryTags calls isEmpty on the result.
     */
    protected abstract ArrayList<String> getHistoryTags();

    /**
     * Called each time loadHotTags finds hotTags null.
     */
    protected abstract void onHotTagsUnavailable();

    protected abstract void onHistoryShown();

    /**
     * Called by clearSearchHistory before the history views are emptied.
     */
    protected abstract void clearHistory();

}
