/*
 * Builds a tabbed pager of subject feeds with an "all" tab, an optional recommend tab and one tab
 * per subject. initViews creates the fragment and title lists, attaches them to the pager adapter,
 * and on first creation calls loadSetting, which goes on to loadSubjects whether the setting loads
 * or fails. loadSubjects rebuilds both lists in the same order, chooses fixed or scrollable tabs
 * and notifies the adapter. When the setting enables recommend, the pager opens on that tab, and
 * the selected tab gets a bold title.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;

import java.util.ArrayList;

public class FeedFindFragment extends BaseFragment {

    private Context context;

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Kept index-aligned with titles; the pager adapter reads both lists, so they are cleared and
     * appended together.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    /**
     * Stays null until loadSetting succeeds; a null setting means there is no recommend tab.
     */
    private Setting setting;

    public FeedFindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // Inflated once and reused, so the setting and subject requests are made only on first
        // creation.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_feed_find, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {

        tabLayout = (TabLayout) rootView.findViewById(R.id.find_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.find_view_pager);

        if (fragments == null) {
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
        }
        // Only an empty tab list triggers loading; the adapter below is bound to these same list
        // objects, so later changes show after notifyDataSetChanged.
        if (fragments.isEmpty()) {
            loadSetting();
        }

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assumes that the tab strip is the TabLayout's first child and that each tab view
                // holds its title TextView at index 1.
                LinearLayout tabs = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) tabs.getChildAt(1);
                tabTextView.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tabs = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) tabs.getChildAt(1);
                tabTextView.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //ignore
            }
        });
    }

    private void loadSetting() {
        FeedService.getInstance().loadSetting(new ResponseHandler.ResultCallback<Setting>() {
            @Override
            public void onSuccess(Setting result) {
                setting = result;
                loadSubjects();
            }

            @Override
            public void onError(Throwable e) {
                // A failed setting request still builds the tabs, just without the recommend tab.
                loadSubjects();
            }
        });
    }

    private void loadSubjects() {
        // Requests up to 1000 subjects in one page, newest first; no further pages are fetched.
        FeedService.getInstance().loadSubjects(0, 1000, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Subject>>() {
            @Override
            public void onSuccess(MaxResponse<Subject> result) {
                fragments.clear();
                titles.clear();

                // An empty subject id makes the first tab show posts from all subjects.
                fragments.add(FeedSubjectFragment.newInstance(""));
                titles.add(context.getString(R.string.mfeed_main_page_subject_all));

                boolean showRecommend = false;
                if (setting != null && setting.getFeedShowRecommend() == 1) {
                    fragments.add(FeedSubjectFragment.newInstance("recommend"));
                    titles.add(context.getString(R.string.product_subscript_recommend));
                    showRecommend = true;
                }
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    tabLayout.setVisibility(View.VISIBLE);
                    for (Subject subject : result.getResults()) {
                        fragments.add(FeedSubjectFragment.newInstance(subject.getObjectId()));
                        titles.add(subject.getName());
                    }
                }

                // Set tabs layout mode
                if (fragments.size() > 2) {
                    // With the all tab, recommend and one subject (3 pages) the tabs scroll; with
                    // two or fewer pages they fill the width.
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }

                // Only the all tab exists, so the tab bar is hidden.
                if (fragments.size()==1){
                    tabLayout.setVisibility(View.GONE);
                }

                pagerAdapter.notifyDataSetChanged();

                if (showRecommend) { //Show recommend as default
                    // Recommend is added right after the all tab, so index 1 selects it.
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Without subjects, still build the "all" tab (and recommend, if enabled).
                onSuccess(null);
            }
        });
    }
}
