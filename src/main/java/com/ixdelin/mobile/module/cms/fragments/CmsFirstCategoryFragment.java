/*
 * Builds a CMS category screen: a banner header above a tabbed pager of subcategory pages, both
 * filled by CmsService calls keyed by the typeId argument. onCreateView inflates the layout, sets
 * up both pagers around empty lists and then starts the requests. The async callbacks refill those
 * same lists in place and notify the adapters. A Timer advances the banner through a main-thread
 * Handler until onDestroyView cancels it. A tap on a banner opens a category activity, an article
 * or a URL, depending on the banner's type.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.CmsTypeActivity;
import com.ixdelin.mobile.module.cms.adapters.CmsBannerAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsTypePagerAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.utils.ArticleOpener;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.cms.models.CmsBanner;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class CmsFirstCategoryFragment extends BaseFragment {
    private Context context;
    private Handler handler;

    private Timer bannerTimer;
    /**
     * bannerAdapter is built from this list, and fetchBanners clears and refills it and then
     * notifies that adapter.
     */
    private ArrayList<CmsBanner> banners;
    private CmsBannerAdapter bannerAdapter;
    private RelativeLayout bannerLayout;
    private TextView bannerTitle;
    private ViewPager bannerPager;
    /**
     * Handed to typeAdapter in initTabs; fetchCmsTypes updates this same list in place.
     */
    private ArrayList<CmsType> cmsTypes;
    private View headGap;

    private String typeId;
    private String appId;
    /**
     * Pager position of the banner. The timer raises it by one on each tick, so readers take it
     * modulo banners.size(); with 5 banners, index 7 shows banner 2.
     */
    private int bannerIndex;
    private CmsTypePagerAdapter typeAdapter;


    public CmsFirstCategoryFragment() {
    }

    /**
     * typeId goes into the arguments Bundle, which Android keeps when the fragment is recreated;
     * onCreate reads it back.
     */
    public static CmsFirstCategoryFragment newInstance(String typeId) {
        CmsFirstCategoryFragment fragment = new CmsFirstCategoryFragment();
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, typeId stays null and is passed that way to both service calls.
        if (arguments != null) {
            typeId = arguments.getString("typeId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToastUtils2.debug("CmsFragment onCreateView cmsModule : " + CmsConfig.getModule());
        // context and handler must be set before initTabs, because initBanner uses context for the
        // screen width and the adapter, and the timer posts through handler. This Handler is bound
        // to the main thread's looper.
        context = getActivity();
        handler = new Handler();
        View rootView = inflater.inflate(R.layout.mcms_fragment_first_category, container, false);
        // Must run before the fetches, since their callbacks touch the adapters, lists and views
        // that it creates.
        initTabs(rootView);
        fetchBanners();
        fetchCmsTypes();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later ticks from posting page changes to a destroyed view. Setting the
        // field to null leaves no stale timer for the next initBanner.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }

    private void initTabs(View rootView) {
        // Read before initBanner because fetchBanners sends appId with its request.
        appId = UserManager.getInstance().getAppId(context);
        initBanner(rootView);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        cmsTypes = new ArrayList<>();
        typeAdapter = new CmsTypePagerAdapter(getChildFragmentManager(), cmsTypes, true);
        viewPager.setAdapter(typeAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initBanner(View rootView) {
        headGap = rootView.findViewById(R.id.view_head_gap);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);
        // Height is half the screen width, a 2:1 box; a 1080 px wide screen gives 540 px.
        bannerLayout.getLayoutParams().height = PriceFormatter.getScreenWidth(context) / 2;
        // The banner area stays hidden until a fetch returns at least one banner.
        bannerLayout.setVisibility(View.GONE);
        if (banners == null) {
            banners = new ArrayList<>();
        }
        // If this fragment instance outlives its view, banners can still hold the earlier data, so
        // the area is shown at once with no fetch.
        if (banners.isEmpty()) {
            fetchBanners();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        bannerPager = (ViewPager) rootView.findViewById(R.id.head_view_pager);
        bannerAdapter = new CmsBannerAdapter(context, banners);
        bannerPager.setAdapter(bannerAdapter);
        final Indicator indicator = (Indicator) rootView.findViewById(R.id.head_indicator_layout);
        indicator.setCount(banners.size());
        indicator.setCurrentIndex(bannerIndex);
        bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);
        // Skips the title when there are no banners. The modulo maps the growing bannerIndex back
        // into the list.
        if (banners.size() > 0 && banners.size() > bannerIndex % banners.size()) {
            bannerTitle.setText(banners.get(bannerIndex % banners.size()).getBannerName());
        }
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the selected position means the timer carries on from a page the user
                // swiped to.
                bannerIndex = position;
                indicator.setCurrentIndex(position);
                // The position is reduced modulo the list size, the same way bannerIndex is read
                // elsewhere.
                if (banners.size() > 0)
                    bannerTitle.setText(banners.get(position % banners.size()).getBannerName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new BannerGestureListener());
        // Returning false lets the pager still handle the touch for swiping; the detector only
        // watches for taps.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Any earlier timer is cancelled so repeated calls don't leave several timers advancing
        // the same pager.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        // Auto-advance the banner every five seconds
        bannerTimer = new Timer();
        // TimerTask runs on the timer's background thread, so it only posts through handler, and
        // bannerIndex and the pager are touched on the UI thread. The first
        // advance comes after 5000 ms, then every 5000 ms.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerIndex++;
                        bannerPager.setCurrentItem(bannerIndex);
                    }
                });
            }
        }, 5000, 5000);
    }

    private void fetchCmsTypes() {
        CmsService.getInstance().getCmsTypeListById(typeId, 0, 1000, "sort", new ResponseHandler.ResultCallback<CmsTypeList>() {
            @Override
            public void onSuccess(CmsTypeList cmsTypeList) {
                ToastUtils2.debug("fetchCmsTypes cmsTypeList : " + cmsTypeList);
                ArrayList<CmsType> loadedTypes = new ArrayList<>();
                loadedTypes.addAll(cmsTypeList.getResults());
                if (loadedTypes.size() > 0) {
                    cmsTypes.clear();
                    cmsTypes.addAll(loadedTypes);
                    if (cmsTypes.size() > 0) {
                        typeAdapter.notifyDataSetChanged();
                    }
                } else {
                    cmsTypes.clear();
                }
            }

            // Errors are ignored, so the tabs keep whatever they showed before.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void fetchBanners() {
        CmsService.getInstance().getCmsBannerList(typeId, appId, new ResponseHandler.ResultCallback<ArrayList<CmsBanner>>() {
            @Override
            public void onSuccess(ArrayList<CmsBanner> cmsBanners) {
                ToastUtils2.debug("fetchCmsBannerData banners: " + cmsBanners);
                // A null or empty response hides the banner area.
                if (cmsBanners != null && cmsBanners.size() > 0) {
                    // Sorting comes before the cut to five, so the banners kept are those with the
                    // lowest sort values.
                    sortBanners(cmsBanners);
                    banners.clear();
                    // Show at most the first five banners
                    if (cmsBanners.size() >= 5) {
                        banners.addAll(cmsBanners.subList(0, 5));
                    } else {
                        banners.addAll(cmsBanners);
                    }
                    bannerAdapter.notifyDataSetChanged();
                    bannerLayout.setVisibility(View.VISIBLE);
                    // Looked up again because the Indicator from initBanner is a local variable
                    // there.
                    Indicator indicator = (Indicator) bannerLayout.findViewById(R.id.head_indicator_layout);
                    indicator.setCount(banners.size());
                    indicator.setCurrentIndex(bannerIndex);
                    // With a single banner the page dots are hidden.
                    if (banners.size() > 1) {
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        indicator.setVisibility(View.GONE);
                    }
                    if (banners.size() > 0) {
                        bannerTitle.setText(banners.get(bannerIndex % banners.size()).getBannerName());
                    } else {
                        bannerTitle.setText(banners.get(bannerIndex).getBannerName());
                    }
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }

                // Runs after both branches so the gap above the banner follows its new visibility.
                updateHeadGapVisibility();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * isShown is false if the banner area or any of its ancestors is not visible, and in that case
     * the gap is hidden too.
     */
    private void updateHeadGapVisibility() {
        if (headGap == null) {
            return;
        }
        if (bannerLayout == null || !bannerLayout.isShown()) {
            headGap.setVisibility(View.GONE);
        } else {
            headGap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts in place, ascending by getSort. For sort values 3 and 1 the difference is 2, which is
     * positive, so the banner with 3 goes after the one with 1.
     */
    private void sortBanners(ArrayList<CmsBanner> banners) {
        Collections.sort(banners, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CmsBanner lhs = (CmsBanner) o1;
                CmsBanner rhs = (CmsBanner) o2;
                return compareBanners(lhs, rhs);
            }

            public int compareBanners(final CmsBanner lhs, final CmsBanner rhs) {
                return lhs.getSort() - rhs.getSort();
            }
        });
    }

    /**
     * Inner class, so it reads the fragment's bannerPager, banners and context directly.
     */
    class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ToastUtils2.debug("banner onSingleTapConfirmed");
            // The pager item is mapped to a list index; item 6 with 5 banners gives banner 1.
            int currentItem = bannerPager.getCurrentItem();
            if (banners.size() > 0) {
                currentItem = currentItem % banners.size();
            }
            CmsBanner banner = banners.get(currentItem);
            int type = banner.getBannerTypes();
            // Type 1 opens CmsTypeActivity with the category's name and id. A jump of "1" sets
            // is_secondary to false, "2" sets it to true, and any other value adds no extra.
            if (type == 1) {
                String categoryJump = banner.getCategory().jump;
                Intent intent = new Intent(context, CmsTypeActivity.class);
                intent.putExtra("title", banner.getCategory().categoryName);
                intent.putExtra("id", banner.getCategory().id);
                if ("1".equals(categoryJump)) {
                    intent.putExtra("is_secondary", false);
                } else if ("2".equals(categoryJump)) {
                    intent.putExtra("is_secondary", true);
                }
                startActivity(intent);
            } else if (type == 2) {
                // Type 2 opens the banner's article by id, and type 3 opens its custom URL with
                // the banner name as the title. Other types do nothing.
                new ArticleOpener(getActivity()).open(banner.getArticle().id);
            } else if (type == 3) {
                UrlRouter.openUrl(context, banner.getCustom().urlStr, banner.getBannerName());
            }

            // True tells the detector the tap was handled; the touch listener still returns false
            // to the pager.
            return true;
        }
    }

}
