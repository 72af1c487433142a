/*
 * Shows a swipeable guide built from whichever of the mipmap images guide_image_0 to guide_image_4
 * exist, with a page indicator and a jump button, then opens MainActivity. Reaching the last page
 * arms a five second auto jump through a shared Handler. Leaving that page, pressing jump or
 * destroying the screen cancels the jump. On creation the installed version code is stored, which
 * makes the static isVersionCurrent check true, so LaunchActivity and LoadResActivity skip the
 * guide until the version code changes.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.appmaker.adapters.ImageResourcePagerAdapter;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ph.xph.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private Handler handler;
    /**
     * Opens MainActivity and closes the guide. The isFinishing check keeps a run that arrives
     * after the guide is already finishing from starting MainActivity a second time.
     */
    private Runnable autoJumpTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);


        handler = new Handler();

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final Indicator indicator = (Indicator) findViewById(R.id.indicator);
        View jump = findViewById(R.id.jump);
        final ArrayList<Integer> resIds = new ArrayList<>();
        // Indices with no matching image are skipped, so with guide_image_0, 1 and 3 present the
        // pager has three pages and the indicator three dots.
        for (int i = 0; i < 5; i++) {
            int resId = getResources().getIdentifier("guide_image_" + i, "mipmap", getPackageName());
            if (resId != 0) {
                resIds.add(resId);
            }
        }
        ImageResourcePagerAdapter adapter = new ImageResourcePagerAdapter(this, resIds);
        viewPager.setAdapter(adapter);

        indicator.setCount(resIds.size());
        indicator.setCurrentIndex(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
                // Only the last page keeps a pending jump. Swiping back from it removes the
                // callback, so the five seconds start again on each return.
                if (position == resIds.size() - 1) {
                    handler.postDelayed(autoJumpTask, 5000);
                } else {
                    handler.removeCallbacks(autoJumpTask);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With a single image the first page is already the last one, so no page change arms the
        // auto jump.
        if (resIds.size() == 1) {
            handler.postDelayed(autoJumpTask, 5000);
        }
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(autoJumpTask);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
        // Stored each time the guide is shown, so a later isVersionCurrent call for the same
        // installed version returns true.
        saveVersionCode();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending auto jump so it cannot start MainActivity after the guide is gone.
        handler.removeCallbacks(autoJumpTask);
        super.onDestroy();
    }

    private void saveVersionCode() {
        // If the package info lookup fails nothing is stored, so the guide will show again on the
        // next launch.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("guide_view_file", Context.MODE_PRIVATE)
                    .edit().putInt("versionCode", packageInfo.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * 已保存的版本号与当前版本一致时返回 true, 取不到包信息时也返回 true
     */
    public static boolean isVersionCurrent(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guide_view_file", Context.MODE_PRIVATE);
        // A missing value reads as 0, so on a first run with, say, version code 5 the result is
        // false and the guide is shown.
        int storageVersion = sp.getInt("versionCode", 0);
        int packageVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return storageVersion == packageVersion;
    }
}
