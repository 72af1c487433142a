/*
 * Hosts the feed screen: a view pager of titled child fragments under a tab indicator, with search
 * and camera buttons in the header. setupViews builds the pager with two pages and binds the
 * indicator. It then asks the server setting whether to append a nearby page, and requests
 * location permission to store a one-shot position in the application object. The camera button
 * goes through a login check, runtime permissions, a server setting check and the user's level
 * before it shows a dialog of four capture or pick options. Each option starts an activity whose
 * result returns to onActivityResult and is forwarded to SendFeedActivity, with photoUri shared
 * between the photo option and that handler and kept across instance state saves.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.annotation.SuppressLint;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MediaUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.multi_image_selector.VideoSelector;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.IndicatorUtils;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.SearchActivity;
import com.ixdelin.mobile.module.feed.activities.SendFeedActivity;
import com.ixdelin.mobile.module.feed.activities.VideoRecordActivity;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Setting;

import java.io.File;
import java.util.ArrayList;

public class FeedFragment extends BaseFragment {
    /**
     * Set from getActivity in onCreateView and used by every later helper, so none of them may run
     * before onCreateView.
     */
    private Context context;
    private ViewPager viewPager;
    private MagicIndicator tabIndicator;
    private ImageView cameraButton;

    /**
     * Owns the page list; both the pager and navigatorAdapter read counts and titles from it, so
     * any page added later must be followed by notifyDataSetChanged on both.
     */
    private TitledPagerAdapter pagerAdapter;

    /**
     * Cached so later onCreateView calls return the same hierarchy instead of inflating again and
     * adding the pages a second time.
     */
    private View rootView;

    /**
     * The send-options dialog currently shown; each option's click handler dismisses it through
     * this field.
     */
    private AlertDialog dialog;
    /**
     * Target of the camera capture started with request code 1; onActivityResult reads the file
     * path from here, not from the result intent.
     */
    private Uri photoUri;
    /**
     * True while a setting load started by the camera button is pending, so repeated taps don't
     * start overlapping loads.
     */
    private boolean permissionRequesting;

    /**
     * Supplies tab titles and the underline for the MagicIndicator; its count mirrors pagerAdapter
     * so tabs and pages stay aligned, and it is 0 before that adapter exists.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return pagerAdapter == null ? 0 : pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            // Each tab is a colour-transition title; clicking it selects the pager page at the
            // same position, captured as final.
            SimplePagerTitleView simplePagerTitleView = new ColorTransitionTitleView(context);
            simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            simplePagerTitleView.setText(pagerAdapter.getPageTitle(position));
            simplePagerTitleView.setNormalColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_tab_fc));
            simplePagerTitleView.setSelectedColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_fc));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // MODE_EXACTLY draws a fixed line, here 30dp wide and 3dp high with rounded ends; the
            // two interpolators drive its start and end edges separately during a swipe.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(IndicatorUtils.dpToPx(context, 3));
            indicator.setLineWidth(IndicatorUtils.dpToPx(context, 30));
            indicator.setRoundRadius(IndicatorUtils.dpToPx(context, 3));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_fc));
            return indicator;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Restores only when the field is empty, so a value still held by a surviving instance
        // wins over the saved one.
        if (savedInstanceState != null && photoUri == null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        // Inflate and set up only on the first call; later calls reuse the view so pages and
        // listeners are not duplicated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mfeed_fragment_feed, container, false);
            setupViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that, if the activity is recreated while the camera app is in front, result
        // case 1 can still find the picture.
        outState.putParcelable("photo_uri", photoUri);
    }

    private void setupViews(View rootView) {
        bindViews(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_page);
        // Keeping three pages on each side covers all pages, including the optional third one, so
        // switching tabs never recreates them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TitledPagerAdapter(getChildFragmentManager());
        pagerAdapter.addPage(new FeedFindFragment(),
                context.getString(R.string.mfeed_main_page_tab_title_find));
        pagerAdapter.addPage(new FeedCareFragment(),
                context.getString(R.string.mfeed_main_page_tab_title_care));
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound while the adapter holds two pages; the nearby page arrives later
        // from an asynchronous callback.
        setupIndicator();
        addNearbyTabIfSupported();
        requestLocationPermission();
    }

    private void addNearbyTabIfSupported() {
        // Without a network the setting can't be loaded, so the pager keeps its two tabs.
        if (!GeoUtils.isNetworkAvailable(context)) {
            return;
        }
        FeedService.getInstance().loadSetting(new ResponseHandler.ResultCallback<Setting>() {
            @Override
            public void onSuccess(Setting setting) {
                if (setting != null && setting.isSupportFeedLocation()) {
                    // The third page is appended; the pager adapter must be notified for the pages
                    // and navigatorAdapter for the tab strip.
                    pagerAdapter.addPage(new FeedNearbyFragment(), context.getString(R.string.text_nearby));
                    pagerAdapter.notifyDataSetChanged();
                    navigatorAdapter.notifyDataSetChanged();
                }
            }

            // A failed load leaves the two default tabs.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void setupIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(navigatorAdapter);

        tabIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the tab highlight
        // follows swipes.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    private void bindViews(View view) {
        tabIndicator = (MagicIndicator) view.findViewById(R.id.tab_layout);
        cameraButton = (ImageView) view.findViewById(R.id.camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });
        View searchView = view.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });

        // The search view is a TextView; index 0 of its compound drawables is the left icon,
        // tinted with the hint colour and set back so it matches the hint text.
        TextView textView = (TextView) view.findViewById(R.id.search);
        Drawable drawable = textView.getCompoundDrawables()[0];
        drawable.setColorFilter(textView.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        // Posting needs a logged-in user; otherwise the login screen opens and nothing more
        // happens.
        if (UserManager.getInstance().needLogin(getActivity())) {
            LoginNavigator.navigateToLogin(getActivity());
            return;
        }
        RxPermissions requester = new RxPermissions(this);
        // RxPermissions emits a single Boolean that is true only when all four permissions are
        // granted.
        requester.request("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO").subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    checkPostPermission();
                } else {
                    // On any denial the app's system details page opens so the user can grant the
                    // permissions by hand.
                    Uri packageURI = Uri.fromParts("package", getActivity().getPackageName(), null);
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    private void startVideoRecord() {
        startActivity(new Intent(getActivity(), VideoRecordActivity.class));
    }

    private void showSendDialog() {
        View sendView = LayoutInflater.from(context).inflate(R.layout.mfeed_dialog_send_feed, null, false);
        sendView.findViewById(R.id.dialog_take_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoRecord();
                dialog.dismiss();
            }
        });
        sendView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned Uri is kept so the result for request code 1 can locate the
                // picture.
                photoUri = MediaUtils.takePhoto(FeedFragment.this, 1);
                dialog.dismiss();
            }
        });
        sendView.findViewById(R.id.dialog_choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to nine images, multi-select, no preselection and no camera entry; the result
                // returns with request code 2.
                ImageSelector.create(context).showCamera(false).multiMode().count(9).defaultSelected(null).start(FeedFragment
                        .this, 2);
                dialog.dismiss();
            }
        });
        sendView.findViewById(R.id.dialog_choose_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single video with no preselection; the result returns with request code 3.
                VideoSelector.create(context).showCamera(false).count(1).defaultSelected(null).start(FeedFragment.this, 3);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context).setView(sendView).create();
        dialog.show();
    }

    // Request codes: 1 = photo taken, 2 = images picked, 3 = video picked
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Only a Uri with a non-empty path is passed on, as the single "pic" extra.
                if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                    String path = photoUri.getPath();
                    Intent intent = new Intent(getActivity(), SendFeedActivity.class);
                    intent.putExtra("pic", path);
                    startActivity(intent);
                }
                break;
            case 2:
                // Both pickers return paths as a string list under "select_result"; images are
                // forwarded whole as "pics".
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                if (images != null && images.size() > 0) {
                    Intent intent = new Intent(getActivity(), SendFeedActivity.class);
                    intent.putExtra("pics", images);
                    startActivity(intent);
                }
                break;
            case 3:
                ArrayList<String> videos = data.getStringArrayListExtra("select_result");
                if (videos != null && videos.size() > 0) {
                    // Only the first path is used; the picker was limited to one.
                    String video = videos.get(0);
                    File videoFile = new File(video);
                    if (videoFile.exists()) {
                        // 100 * 1024 * 1024 = 104,857,600 bytes; a larger file shows a toast and
                        // the send screen is not opened, while a missing file is skipped without a
                        // message.
                        if (videoFile.length() > 100 * 1024 * 1024) {
                            ToastUtils2.showToast(context, getResources().getString(R.string
                                    .mfeed_activity_choose_video_too_large));
                            return;
                        }
                        Intent intent = new Intent(getActivity(), SendFeedActivity.class);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void checkPostPermission() {
        // A load from an earlier tap is still running, so this tap is dropped rather than showing
        // the dialog twice.
        if (permissionRequesting) {
            return;
        }
        permissionRequesting = true;
        // The setting is fetched on every attempt, so a changed level restriction applies without
        // restarting the screen.
        FeedService.getInstance().loadSetting(new ResponseHandler.ResultCallback<Setting>() {
            @Override
            public void onSuccess(Setting setting) {
                if (isPostRestricted(setting)) {
                    showLevelLimitDialog();
                } else {
                    showSendDialog();
                }
                // The flag is cleared on both success and error so the next tap can check again.
                permissionRequesting = false;
            }

            @Override
            public void onError(Throwable e) {
                permissionRequesting = false;
                ToastUtils2.showError(context, e);
            }
        });
    }

    /**
     * Returns true only when the setting enables the level switch, lists levels, and the user's
     * level id is in that list. Example: list "1,3" with level 3 matches "3" and returns true;
     * level 2 returns false.
     */
    private boolean isPostRestricted(Setting setting) {
        if (setting == null || !setting.isNotAllowedPostLevelSwitch()) {
            return false;
        }
        // A missing or non-Integer level leaves 0, which is then compared as "0" against the list.
        int userLevelId = 0;
        Object levelObj = UserManager.getInstance().getUserInfo(context, "level", "id");
        if (levelObj instanceof Integer) {
            userLevelId = (int) levelObj;
        }
        if (TextUtils.isEmpty(setting.getNotAllowedPostLevel())) {
            return false;
        }
        // Entries are compared as exact strings, so a list written "1, 3" yields " 3", which does
        // not match level 3.
        String[] levels = setting.getNotAllowedPostLevel().split(",");
        if (levels != null && levels.length > 0) {
            for (String level : levels) {
                if (TextUtils.equals(level, String.valueOf(userLevelId))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showLevelLimitDialog() {
        // A resource value of 1 adds a button that opens the level-purchase screen through an
        // implicit intent. Its scheme is the app_id string, and its action is
        // "ixdelin.action.goto". Any other value shows only the title with a confirm button.
        if (getResources().getInteger(R.integer.member_level_buy_available) == 1) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.mcommon_level_limit_dialog_title)
                    .setMessage(R.string.mfeed_dialog_content_buy_level_post)
                    .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.levelbuy")));
                                intent.setAction("ixdelin.action.goto");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.mcommon_level_limit_dialog_title)
                    .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                    .show();
        }
    }


    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // If device location services are off, no permission prompt appears and no position is
        // requested.
        if (!GeoUtils.isLocationServiceEnabled(context)) {
            return;
        }
        RxPermissions requester = new RxPermissions(this);
        requester.request("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION").subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // A denial does nothing; the stored application position stays as it was.
                if (granted) {
                    startLocation();
                }
            }
        });
    }

    private void startLocation() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // One-shot mode delivers a single fix, after which the listener stops and destroys the
        // client.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        final AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationOption(locationOption);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is stopped and destroyed inside its own callback, so each
                // startLocation call uses a fresh client and none is kept in a field.
                client.stopLocation();
                client.onDestroy();
                ToastUtils2.logDebug("onLocationChanged : " + aMapLocation);
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double lat = aMapLocation.getLatitude();
                        double lon = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(lat, lon);
                        // Only a successful fix is stored, in the application singleton, so it is
                        // shared beyond this fragment.
                        CommonApplication.getInstance().setLatLng(latLng);
                    }
                }
            }
        });
        client.startLocation();
    }

    /**
     * Keeps pages and titles in two parallel lists that addPage appends together, so the same
     * index gives a page and its title.
     */
    public class TitledPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();

        TitledPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
