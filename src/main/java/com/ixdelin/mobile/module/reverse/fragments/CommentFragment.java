/*
 * Shows a tabbed pager of review lists for one reverseId. When the view is first created, it
 * requests per-category comment counts. It then builds five ReviewListFragment pages whose tab
 * titles embed those counts. The inflated view is kept in rootView, so later onCreateView calls
 * reuse it and do not repeat the count request. When addHead is set, the tab strip is pushed down
 * by the status bar height plus the theme's action bar height.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.ReviewPagerAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment {

    private String reverseId;
    /**
     * Inflated once and kept for the fragment's life; its existence is what marks that the count
     * request has already been sent.
     */
    private View rootView;
    private FragmentActivity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ReviewPagerAdapter pagerAdapter;
    private boolean addHead;

    /**
     * Arguments go into a Bundle so they survive fragment recreation and are read back in
     * onCreate.
     */
    public static CommentFragment newInstance(String reverseId, boolean addHead) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("reverseId", reverseId);
        args.putBoolean("addHead", addHead);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            reverseId = args.getString("reverseId");
            // Falls back to false when the key is absent, so no header offset is applied.
            addHead = args.getBoolean("addHead", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // Only the first call inflates and loads; a view torn down by the pager and rebuilt
        // returns the same tree without a second network call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mreserve_fragment_comment_container, container, false);
            loadCommentCount();
        }

        return rootView;
    }

    private void loadCommentCount() {
        //Get all comment count;
        ReserveApi2.getInstance().getCommentCount(reverseId, 100, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The whole body is read as one string, and its keys "3", "2", "1" and "0"
                    // carry per-category counts. These are the same category values that showTabs
                    // passes to the pages; optInt yields 0 for a missing or non-numeric key.
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    ToastUtils2.log("fetchCommentNum jsonObject : " + jsonObject);
                    int pictures = jsonObject.optInt(String.valueOf(3));
                    int excellent = jsonObject.optInt(String.valueOf(2));
                    int medium = jsonObject.optInt(String.valueOf(1));
                    int poor = jsonObject.optInt(String.valueOf(0));
                    // The all-tab count is the sum of the three rating buckets, with pictures left
                    // out. For example, {"3":4,"2":10,"1":3,"0":1} gives 14 for all and 4 for
                    // pictures.
                    showTabs(excellent + medium + poor, pictures, excellent, medium, poor);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An error callback does nothing, which also leaves the tabs unbuilt.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Runs only after counts arrive, so it depends on rootView and activity already being set by
     * onCreateView.
     */
    private void showTabs(int all, int pictures, int excellent, int medium, int poor) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        pagerAdapter = new ReviewPagerAdapter(getChildFragmentManager());
        // 100 is the category sent both here and in the count request for the all-reviews tab;
        // each title string is formatted with its count.
        pagerAdapter.addFragment(ReviewListFragment.newInstance(reverseId, 100), String.format(activity.getString(R.string.activity_review_all), all));
        pagerAdapter.addFragment(ReviewListFragment.newInstance(reverseId, 3), String.format(activity.getString(R.string.activity_review_pic), pictures));
        pagerAdapter.addFragment(ReviewListFragment.newInstance(reverseId, 2), String.format(activity.getString(R.string.activity_review_greate), excellent));
        pagerAdapter.addFragment(ReviewListFragment.newInstance(reverseId, 1), String.format(activity.getString(R.string.activity_review_normal), medium));
        pagerAdapter.addFragment(ReviewListFragment.newInstance(reverseId, 0), String.format(activity.getString(R.string.activity_review_bad), poor));
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so with five pages most of them stay loaded
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        // The tab labels are taken from the page titles given to the adapter above.
        tabLayout.setupWithViewPager(viewPager);

        if (addHead) {
            // Stays -1 if the theme does not define actionBarSize.
            int actionBarSize = -1;
            final int[] attrs = new int[]{android.R.attr.actionBarSize};
            TypedArray values = activity.obtainStyledAttributes(attrs);
            actionBarSize = values.getDimensionPixelSize(0, actionBarSize);
            values.recycle();

            // The cast requires the tab strip's parent to be a LinearLayout; the margin is changed
            // on the existing params object.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + StatusBarUtils.getStatusBarHeight(activity) + actionBarSize, params.rightMargin, params.bottomMargin);
        }
    }
}
