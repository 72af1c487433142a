/*
 * Lets the user pick a city from a list that a caller supplies through the static setCities before
 * starting this screen. The first entry of that list is taken as the current area and shown in a
 * list header. The list is then sorted by first letter and shown below, with a side bar and a
 * floating letter view added to the window. A tap returns the chosen GeoArea under the "area"
 * extra with RESULT_OK.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CityAdapter;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.common.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市定位界面
 */
public class ChooseCityActivity extends BusinessBaseActivity {

    private Context context;
    private ListView districtListView;
    private SideBar sideBar;
    private TextView positionView;
    private WindowManager windowManager;
    private View headerView;
    private CityAdapter cityAdapter;
    /**
     * Static so callers can hand over the list through setCities before starting this screen. It
     * is cleared in onDestroy when the screen finishes, so a recreated screen still has it.
     */
    private static List<GeoArea> cityList = new ArrayList<>();
    private GeoArea currentArea;

    /**
     * Replaces the contents of the shared list rather than appending, so calling it twice keeps
     * only the second list.
     */
    public static void setCities(List<GeoArea> cities) {
        cityList.clear();
        cityList.addAll(cities);
    }

    @Override
    protected void onDestroy() {
        //释放数据
        if (isFinishing()) cityList.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_choose_city);
        if (savedInstanceState != null) {
            // The shared list was sorted by the first screen, so its first entry is no longer the
            // current area.
            currentArea = (GeoArea) savedInstanceState.getSerializable("area");
        }
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current area across recreation, because after sorting it can no longer be
        // recovered from cityList.
        outState.putSerializable("area", currentArea);
    }

    private void setupViews() {
        context = this;
        initToolbar();

        // This must run before the sort further down, because only the unsorted list has the
        // current area first. It needs a non-empty list, since get(0) throws on an empty one.
        if (currentArea == null) currentArea = cityList.get(0);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        districtListView = (ListView) findViewById(R.id.district_list_view);
        positionView = (TextView) LayoutInflater.from(context).inflate(R.layout.mcommon_district_list_position, null);
        positionView.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        headerView = getLayoutInflater().inflate(R.layout.mbusiness_view_city_list_head, null);

        TextView locateAddress = (TextView) headerView.findViewById(R.id.locate_address);
        locateAddress.setText(currentArea.getName());

        // The header takes list position 0, which shifts every city by one position in the click
        // handler.
        districtListView.addHeaderView(headerView);

        sideBar.setListView(districtListView);
        // These flags keep the floating letter view from taking focus or touches, so input still
        // reaches the screen beneath it.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                flags,
                PixelFormat.TRANSLUCENT
        );
        // The view is added to the window here and removed in onStop, so the two calls must stay
        // paired.
        windowManager.addView(positionView, layoutParams);
        sideBar.setTextView(positionView);
        // Sorts the shared list in place, which the adapter and the click handler then both index.
        Collections.sort(cityList, new AreaFirstLetterComparator());
        cityAdapter = new CityAdapter(context, cityList);
        districtListView.setAdapter(cityAdapter);

        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeoArea area;
                // Position 0 is the header and returns the current area. A position p above 0 maps
                // to cityList index p - 1; for example, a tap on position 3 returns the third
                // sorted city. Any other position returns a null area.
                if (position > 0) {
                    area = cityList.get(position - 1);
                } else if (position == 0) {
                    area = currentArea;
                } else {
                    area = null;
                }
                Intent intent = new Intent();
                intent.putExtra("area", area);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bbc_activity_choose_city_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        try {
            // removeViewImmediate throws if the view is not attached, and that exception is caught
            // and printed so that super.onStop still runs.
            windowManager.removeViewImmediate(positionView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * 按照区域名称首字母排序的比较器
     */
    public class AreaFirstLetterComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAreas((GeoArea) lhs, (GeoArea) rhs);
        }

        /**
         * Entries without a usable first letter sort before all others. Letters A–Z compare
         * alphabetically: "b" and "a" become "B" and "A", so A comes first. A first character
         * outside A–Z sorts before any letter, so "1" comes before "A". Two non-letters compare as
         * equal, and the stable Collections.sort keeps their original order.
         */
        public int compareAreas(GeoArea lhs, GeoArea rhs) {
            String lhsLetter = null, rhsLetter = null;
            if (lhs != null && lhs.getName() != null && lhs.getName().length() >= 1) {
                // The check above looks at the name, but the value compared is getFirstLetter,
                // upper-cased so that lower- and upper-case letters sort together.
                lhsLetter = lhs.getFirstLetter().toUpperCase();
            }
            if (rhs != null && rhs.getName() != null && rhs.getName().length() >= 1) {
                rhsLetter = rhs.getFirstLetter().toUpperCase();
            }
            if (TextUtils.isEmpty(lhsLetter) && TextUtils.isEmpty(rhsLetter)) {
                return 0;
            } else if (TextUtils.isEmpty(lhsLetter)) {
                return -1;
            } else if (TextUtils.isEmpty(rhsLetter)) {
                return 1;
            } else {
                char lhsChar = lhsLetter.charAt(0);
                char rhsChar = rhsLetter.charAt(0);
                if (lhsChar >= 'A' && lhsChar <= 'Z') {
                    if (rhsChar >= 'A' && rhsChar <= 'Z') {
                        return lhsLetter.compareTo(rhsLetter);
                    } else {
                        return 1;
                    }
                } else {
                    if (rhsChar >= 'A' && rhsChar <= 'Z') {
                        return -1;
                    }
                    return 0;
                }
            }
        }

    }
}
