/*
 * Builds a four-level address picker (province, city, county, street) from an inflated layout with
 * one tab per level over a single ListView. Each level is queried from the SQLite-backed
 * AddressDbHelper on the calling thread and posted to the handler, whose message code 0–3 names
 * the level; the handler installs the list and adapter, moves tabIndex and refreshes tabs,
 * progress bar and indicator. A click records the row at the current level, clears deeper lists
 * and selections, and starts the next load; when a next level comes back empty, notifyResult
 * reports the deepest chosen area. Regions that AddressIndexHelper flags for letter indexing get
 * sectioned adapters, a side bar and a sticky header, all keyed off currentCode.
 */
package com.ixdelin.mobile.module.common.widget.addresspick;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;
import com.ixdelin.mobile.module.common.widget.wheel.model.Street;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelDistrict;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item-click listener, so one onItemClick dispatches on tabIndex for every
 * level; callers embed the result of getView and attach listeners through the setters.
 */
public class AddressPickerView implements AdapterView.OnItemClickListener {
    public interface OnCloseListener {
        void onClose();
    }

    public interface OnAddressSelectedListener {
        /**
         * Receives row positions within each level's list, not area codes, taken from the public
         * index fields.
         */
        void onAddressSelected(int province, int city, int county, int street);
    }

    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    private ListView listView;
    private LinearLayout tabLayout;
    private TextView stickyHeadView;
    private TextView showIndexView;
    private SideBar sideBar;
    private View indicatorView;
    private TextView provinceTab;
    private TextView cityTab;
    private TextView countyTab;
    private TextView streetTab;
    private ImageView closeButton;
    private final LayoutInflater inflater;
    private AddressDbHelper database;
    private SQLiteDatabase sqliteDb;
    /**
     * Code of the chosen province, set by province clicks, loadCities and setSelectedAddress;
     * every letter-index check and every sort passes this value, so deeper levels inherit the
     * province's mode.
     */
    private String currentCode;
    /**
     * Which level the list shows, 0 for province through 3 for street; onItemClick,
     * animateIndicator and the tab enable state all read it.
     */
    private int tabIndex = 0;
    /**
     * Row positions of the current choice at each level, with -1 for none; notifyResult indexes
     * the matching list with them, and the adapters compare ids against the row they point to when
     * drawing check marks.
     */
    private int provinceSelected = -1;
    private int citySelected = -1;
    private int countySelected = -1;
    private int streetSelected = -1;
    /**
     * Set only while setSelectedAddress restores a preset county, and cleared by the handler's
     * county case whether or not counties arrive.
     */
    private boolean suppressCountyLoad;
    private List<WheelRegion> provinceList;
    private List<District> cityList;
    private List<WheelDistrict> countyList;
    private List<Street> streetList;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private CountyAdapter countyAdapter;
    private StreetAdapter streetAdapter;
    private CitySearchAdapter citySearchAdapter;
    private CountySearchAdapter countySearchAdapter;
    private StreetSearchAdapter streetSearchAdapter;
    private View footerView;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Positions last clicked at each level, handed to selectionListener; unlike the selected
     * fields they are not reset to -1 when a higher level changes.
     */
    public int provinceIndex;
    public int cityIndex;
    public int countyIndex;
    public int streetIndex;
    private OnCloseListener closeListener;
    private AddressSelectListener addressListener;
    private OnAddressSelectedListener selectionListener;
    /**
     * Handler(Callback) binds to the looper of the thread that builds this view, so each posted
     * list is handled after the current call returns, never inside loadCities or loadCounties.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Provinces arrive once from the constructor; the adapter is notified and
                    // installed, and tabIndex stays 0.
                    provinceList = (List<WheelRegion>) msg.obj;
                    provinceAdapter.notifyDataSetChanged();
                    listView.setAdapter(provinceAdapter);
                    break;
                case 1:
                    cityList = (List<District>) msg.obj;
                    // An empty city list means the province itself is the final choice, so it is
                    // reported at once.
                    if (ListUtils.isNotEmpty(cityList)) {
                        if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                            // Removing before adding keeps a single footer when the same level is
                            // shown again.
                            listView.removeFooterView(footerView);
                            listView.addFooterView(footerView);
                            listView.setAdapter(citySearchAdapter);
                            AddressPickerView.this.setScrollListener(listView, 1);
                        } else {
                            listView.removeFooterView(footerView);
                            listView.setAdapter(cityAdapter);
                        }
                        tabIndex = 1;
                        cityAdapter.notifyDataSetChanged();
                    } else {
                        notifyResult();
                    }
                    // After a plain province click this is -1; during setSelectedAddress the city
                    // position is set before this message is handled, so the list scrolls to the
                    // restored city.
                    listView.setSelection(citySelected);
                    break;
                case 2:
                    countyList = (List<WheelDistrict>) msg.obj;
                    if (ListUtils.isNotEmpty(countyList)) {
                        listView.setAdapter(countyAdapter);
                        if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                            listView.removeFooterView(footerView);
                            listView.addFooterView(footerView);
                            listView.setAdapter(countySearchAdapter);
                            AddressPickerView.this.setScrollListener(listView, 2);
                        } else {
                            listView.removeFooterView(footerView);
                            listView.setAdapter(countyAdapter);
                        }
                        tabIndex = 2;
                        // Non-empty counties end any restore, so the flag cannot linger into a
                        // later user click.
                        suppressCountyLoad = false;
                        countyAdapter.notifyDataSetChanged();
                    } else if (suppressCountyLoad)
                        // a preset address was being restored; do not report it as a selection
                        suppressCountyLoad = false;
                    else
                        notifyResult();
                    break;
                case 3:
                    streetList = (List<Street>) msg.obj;
                    if (ListUtils.isNotEmpty(streetList)) {
                        if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                            listView.addFooterView(footerView);
                            listView.setAdapter(streetSearchAdapter);
                            AddressPickerView.this.setScrollListener(listView, 3);
                        } else {
                            listView.removeFooterView(footerView);
                            listView.setAdapter(cityAdapter);
                        }
                        tabIndex = 3;
                        streetAdapter.notifyDataSetChanged();
                    } else {
                        notifyResult();
                    }
                    break;
            }
            // Runs for every message, including empty levels that leave tabIndex unchanged, so tab
            // visibility always follows which lists are non-empty.
            updateTabs();
            updateLoadingState();
            animateIndicator();
            return true;
        }
    });

    /**
     * Views must exist before loadProvinces, which shows the progress bar; the adapters must exist
     * before the handler processes the posted province list.
     */
    public AddressPickerView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        database = AddressDbHelper.getInstance(context);
        sqliteDb = database.getDatabase();
        initViews();
        initAdapters();
        loadProvinces();
    }

    private void initViews() {
        // Inflated without a parent, so the root's layout attributes are left to the container
        // that hosts getView.
        rootView = inflater.inflate(R.layout.address_selector, null);
        // A blank view with no content, used only as a list footer for letter-indexed levels.
        footerView = new View(context);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        closeButton = (ImageView) rootView.findViewById(R.id.iv_colse);
        listView = ((ListView) rootView.findViewById(R.id.listView));
        stickyHeadView = ((TextView) rootView.findViewById(R.id.tv_sticky_head));
        indicatorView = rootView.findViewById(R.id.indicator);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.layout_tab);
        provinceTab = ((TextView) rootView.findViewById(R.id.textViewProvince));
        cityTab = ((TextView) rootView.findViewById(R.id.textViewCity));
        countyTab = ((TextView) rootView.findViewById(R.id.textViewCounty));
        streetTab = ((TextView) rootView.findViewById(R.id.textViewStreet));
        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        showIndexView = (TextView) rootView.findViewById(R.id.show_index);
        provinceTab.setOnClickListener(new ProvinceTabClickListener());
        cityTab.setOnClickListener(new CityTabClickListener());
        countyTab.setOnClickListener(new CountyTabClickListener());
        streetTab.setOnClickListener(new StreetTabClickListener());
        listView.setOnItemClickListener(this);
        closeButton.setOnClickListener(new CloseClickListener());
        // Called before any list has loaded, with tabIndex 0, so the indicator starts under the
        // province tab.
        animateIndicator();
    }

    /**
     * Takes a color resource id, resolved later through getColor in updateTabColors; 0 means
     * unset.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
    }

    /**
     * Takes a color resource id and applies it immediately, unlike the two text-color setters.
     */
    public void setIndicatorColor(int color) {
        indicatorView.setBackgroundColor(context.getResources().getColor(color));
    }

    private void initAdapters() {
        provinceAdapter = new ProvinceAdapter();
        cityAdapter = new CityAdapter();
        countyAdapter = new CountyAdapter();
        streetAdapter = new StreetAdapter();
        citySearchAdapter = new CitySearchAdapter();
        countySearchAdapter = new CountySearchAdapter();
        streetSearchAdapter = new StreetSearchAdapter();
    }

    /**
     * Posted to the root view so it runs after layout, when tab positions and measured widths are
     * known; tabIndex is read when the runnable runs, not when it is queued.
     */
    private void animateIndicator() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                switch (AddressPickerView.this.tabIndex) {
                    case 0:
                        AddressPickerView.this.createIndicatorAnimator(AddressPickerView.this.provinceTab).start();
                        break;
                    case 1:
                        AddressPickerView.this.createIndicatorAnimator(AddressPickerView.this.cityTab).start();
                        break;
                    case 2:
                        AddressPickerView.this.createIndicatorAnimator(AddressPickerView.this.countyTab).start();
                        break;

                    case 3:
                        AddressPickerView.this.createIndicatorAnimator(AddressPickerView.this.streetTab).start();
                        break;
                }
            }
        });
    }

    /**
     * Slides and resizes the indicator together under one interpolator. Example: at x=0 with width
     * 120, moving to a city tab at x=130 measuring 96 animates X from 0 to 130 and width from 120
     * to 96.
     */
    private AnimatorSet createIndicatorAnimator(TextView tab) {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(indicatorView, "X", new float[]{this.indicatorView.getX(), tab.getX()});
        final ViewGroup.LayoutParams layoutParams = indicatorView.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[]{layoutParams.width, tab.getMeasuredWidth()});
        // Width is not an animatable view property, so each frame writes it into the shared layout
        // params and reapplies them to trigger a new layout.
        widthAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.width = (Integer) animation.getAnimatedValue();
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(xAnimator, widthAnimator);
        return animatorSet;
    }

    /**
     * A tab is visible only while its level's list is non-empty, and the tab for the shown level
     * is disabled so only other levels can be clicked.
     */
    private void updateTabs() {
        provinceTab.setVisibility(ListUtils.isNotEmpty(provinceList) ? View.VISIBLE : View.GONE);
        cityTab.setVisibility(ListUtils.isNotEmpty(cityList) ? View.VISIBLE : View.GONE);
        countyTab.setVisibility(ListUtils.isNotEmpty(countyList) ? View.VISIBLE : View.GONE);
        streetTab.setVisibility(ListUtils.isNotEmpty(streetList) ? View.VISIBLE : View.GONE);
        provinceTab.setEnabled(this.tabIndex != 0);
        cityTab.setEnabled(this.tabIndex != 1);
        countyTab.setEnabled(this.tabIndex != 2);
        streetTab.setEnabled(this.tabIndex != 3);
        // Colors are applied only when both have been set through the setters.
        if ((selectedColor != 0) && (unselectedColor != 0)) {
            updateTabColors();
        }
    }

    /**
     * Each tab other than the shown level receives selectedColor, and the shown level's tab
     * receives unselectedColor.
     */
    private void updateTabColors() {
        if (this.tabIndex != 0) {
            provinceTab.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            provinceTab.setTextColor(context.getResources().getColor(unselectedColor));
        }
        if (this.tabIndex != 1) {
            cityTab.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            cityTab.setTextColor(context.getResources().getColor(unselectedColor));
        }
        if (this.tabIndex != 2) {
            countyTab.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            countyTab.setTextColor(context.getResources().getColor(unselectedColor));
        }
        if (this.tabIndex != 3) {
            streetTab.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            streetTab.setTextColor(context.getResources().getColor(unselectedColor));
        }
    }

    /**
     * Positions index the level lists directly because the list has no header views; the footer,
     * when present, sits after the last row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (tabIndex) {
            case 0:
                WheelRegion province = provinceAdapter.getProvince(position);
                provinceIndex = position;
                currentCode = province.code;
                // Runs after currentCode takes the new province, so the side bar decision uses
                // that province.
                updateTabVisibility(true);
                provinceTab.setText(province.name);
                // Deeper tabs return to the placeholder text until their levels are chosen again.
                cityTab.setText("请选择");
                countyTab.setText("请选择");
                streetTab.setText("请选择");
                // The query runs now but its result is only posted, so the lists nulled just below
                // are cleared before the handler assigns the new city list.
                loadCities(province.code);
                cityList = null;
                countyList = null;
                streetList = null;
                // Only the adapters of the mode the new province uses are refreshed; they now
                // report zero rows.
                if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                    citySearchAdapter.notifyDataSetChanged();
                    countySearchAdapter.notifyDataSetChanged();
                    streetSearchAdapter.notifyDataSetChanged();
                } else {
                    cityAdapter.notifyDataSetChanged();
                    countyAdapter.notifyDataSetChanged();
                    streetAdapter.notifyDataSetChanged();
                }
                provinceSelected = position;
                // Example: clicking row 5 leaves provinceSelected=5 and the three deeper positions
                // at -1, which drops any earlier city or county from notifyResult.
                citySelected = (this.countySelected = this.streetSelected = -1);
                provinceAdapter.notifyDataSetChanged();
                break;
            case 1:
                // getCity reads cityList, the same list the search adapter shows, so the row
                // resolves correctly in either mode.
                District city = cityAdapter.getCity(position);
                cityIndex = position;
                cityTab.setText(city.name);
                countyList = null;
                streetList = null;
                if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                    countySearchAdapter.notifyDataSetChanged();
                    streetSearchAdapter.notifyDataSetChanged();
                } else {
                    countyAdapter.notifyDataSetChanged();
                    streetAdapter.notifyDataSetChanged();
                }

                this.citySelected = position;
                countySelected = (this.streetSelected = -1);
                if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                    citySearchAdapter.notifyDataSetChanged();
                } else {
                    cityAdapter.notifyDataSetChanged();
                }
                this.countyTab.setText("请选择");
                this.streetTab.setText("请选择");
                // loadCounties sorts with currentCode, the province code, not the city code passed
                // here.
                loadCounties(city.code);
                break;
            case 2:
                WheelDistrict county = this.countyAdapter.getCounty(position);
                this.countyIndex = position;
                this.countyTab.setText(county.name);
                this.streetList = null;
                this.streetAdapter.notifyDataSetChanged();
                this.countySelected = position;
                this.streetSelected = -1;
                if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                    countySearchAdapter.notifyDataSetChanged();
                } else {
                    countyAdapter.notifyDataSetChanged();
                }
                this.streetTab.setText("请选择");
                // loadStreets always posts an empty list, so choosing a county leads to
                // notifyResult through the handler.
                this.loadStreets(county.code);
                break;
            case 3:
                Street street = this.streetAdapter.getStreet(position);
                this.streetIndex = position;
                this.streetTab.setText(street.name);
                this.streetSelected = position;
                if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                    streetSearchAdapter.notifyDataSetChanged();
                } else {
                    streetAdapter.notifyDataSetChanged();
                }
                // The area result is sent before the position callback.
                this.notifyResult();
                if (this.selectionListener != null) {
                    this.selectionListener.onAddressSelected(this.provinceIndex, this.cityIndex, this.countyIndex, this.streetIndex);
                }
                break;
        }
    }

    /**
     * The side bar and sticky header appear only when currentCode is non-empty, the helper marks
     * it as letter-indexed and the flag is true; the province tab passes false to hide them.
     */
    private void updateTabVisibility(boolean isInLetterMode) {
        if (!TextUtils.isEmpty(currentCode) && AddressIndexHelper.getInstance().usesLetterIndex(currentCode) && isInLetterMode) {
            sideBar.setListView(listView);
            sideBar.setTextView(showIndexView);
            sideBar.setVisibility(View.VISIBLE);
            stickyHeadView.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
            stickyHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * The progress bar stays visible until updateLoadingState finds rows in the installed adapter.
     */
    private void loadProvinces() {
        progressBar.setVisibility(View.VISIBLE);
        List<WheelRegion> provincesList = database.queryProvinces(sqliteDb);
        handler.sendMessage(Message.obtain(handler, 0, provincesList));
    }

    private void loadCities(String code  ) {
        // Sets currentCode before sorting, so the helper sorts by this province's rules.
        currentCode = code;
        progressBar.setVisibility(View.VISIBLE);
        List<District> cities = database.queryCities(sqliteDb, code);
        handler.sendMessage(Message.obtain(handler, 1, AddressIndexHelper.getInstance().sortCities(currentCode, cities)));
    }

    private void loadCounties(String parentCode) {
        progressBar.setVisibility(View.VISIBLE);
        List<WheelDistrict> counties = database.queryCounties(sqliteDb, parentCode);
        // Sorting is keyed by currentCode, the province code, so cities and counties of one
        // province share one ordering rule.
        handler.sendMessage(Message.obtain(handler, 2, AddressIndexHelper.getInstance().sortCounties(currentCode, counties)));
    }

    // streets are not loaded; an empty list is posted, which ends the selection
    private void loadStreets(String countyCode) {
        progressBar.setVisibility(View.VISIBLE);
        List<Street> streets = new ArrayList<>();
        handler.sendMessage(Message.obtain(handler, 3, streets));
    }

    /**
     * Does nothing without an addressListener; the street level never contributes to name or code.
     */
    private void notifyResult() {

        if (addressListener != null) {
            WheelRegion province = null;
            // A level counts only when its list is loaded and its position is not -1, so levels
            // cleared by a later click drop out.
            if ((provinceList != null) && (provinceSelected != -1)) {
                province = provinceList.get(provinceSelected);
            }
            District city = null;
            if ((cityList != null) && (citySelected != -1)) {
                city = cityList.get(citySelected);
            }
            WheelDistrict county = null;
            if ((countyList != null) && (countySelected != -1)) {
                county = countyList.get(countySelected);
            }
            Street street = null;
            if ((streetList != null) && (streetSelected != -1)) {
                street = streetList.get(streetSelected);
            }
            // Names are joined with no separator. Example: province "A" with code "110000" and
            // city "B" with code "110100", no county, give areaName "AB" and areaId 110100.
            String areaName = "";
            if (province != null) {
                areaName = areaName + province.name;
            }
            if (city != null) {
                areaName = areaName + city.name;
            }
            if (county != null) {
                areaName = areaName + county.name;
            }
            // the most specific selected level supplies the area code
            String code = null;
            if (province != null) {
                code = province.code;
            }
            if (city != null) {
                code = city.code;
            }
            if (county != null) {
                code = county.code;
            }
            // Stays 0 when no level is chosen; Integer.valueOf throws NumberFormatException for a
            // non-numeric code or one beyond int range.
            int areaId = 0;
            if (code != null) {
                areaId = Integer.valueOf(code);
            }
            this.addressListener.onAddressSelected(areaId, areaName);
        }
    }

    /**
     * With a footer attached, ListView returns a wrapping adapter whose count includes the footer
     * row, so a footer alone also hides the progress bar.
     */
    private void updateLoadingState() {
        int rowCount = this.listView.getAdapter().getCount();
        this.progressBar.setVisibility(rowCount > 0 ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return this.rootView;
    }


    /**
     * Reads provinceList live on each call, so reassigning the field and notifying is enough to
     * refresh it.
     */
    class ProvinceAdapter extends BaseAdapter {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
        }

        public Object getItem(int position) {
            return getProvince(position);
        }

        public int getCount() {
            return provinceList == null ? 0 : provinceList.size();
        }

        public long getItemId(int position) {
            // Row ids come from the province's own id, not the position.
            return Long.valueOf(getProvince(position).id);
        }

        public WheelRegion getProvince(int position) {
            return provinceList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WheelRegion province = getProvince(position);
            holder.text.setText(province != null ? province.name : "");
            // A row is checked when its id equals the id at provinceSelected; its text is disabled
            // and the check mark shown.
            boolean selected = (provinceSelected != -1) && (provinceList.get(provinceSelected).id.equals(province.id));
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Same row layout and check rule as ProvinceAdapter, over cityList and citySelected; used for
     * regions without letter indexing.
     */
    class CityAdapter extends BaseAdapter {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
        }

        public Object getItem(int position) {
            return getCity(position);
        }

        public int getCount() {
            return cityList == null ? 0 : cityList.size();
        }

        public long getItemId(int position) {
            return Long.valueOf(getCity(position).id);
        }

        /**
         * Also used by onItemClick for letter-indexed city rows, since both city adapters read the
         * same list.
         */
        public District getCity(int position) {
            return cityList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            District city = getCity(position);
            holder.text.setText(city != null ? city.name : "");
            boolean selected = (citySelected != -1) && (cityList.get(citySelected).id.equals(city.id));
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Same pattern over countyList and countySelected; getCounty also resolves clicks in
     * letter-indexed mode.
     */
    class CountyAdapter extends BaseAdapter {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
        }

        public Object getItem(int position) {
            return getCounty(position);
        }

        public int getCount() {
            return countyList == null ? 0 : countyList.size();
        }

        public long getItemId(int position) {
            return Long.valueOf(getCounty(position).id);
        }

        public WheelDistrict getCounty(int position) {
            return countyList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WheelDistrict county = getCounty(position);
            holder.text.setText(county != null ? county.name : "");
            boolean selected = (countySelected != -1) && (countyList.get(countySelected).id.equals(county.id));
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Same pattern over streetList and streetSelected.
     */
    class StreetAdapter extends BaseAdapter {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
        }

        public Object getItem(int position) {
            return getStreet(position);
        }

        public int getCount() {
            return streetList == null ? 0 : streetList.size();
        }

        public long getItemId(int position) {
            return Long.valueOf(getStreet(position).id);
        }

        public Street getStreet(int position) {
            return streetList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Street street = getStreet(position);
            holder.text.setText(street != null ? street.name : "");
            boolean selected = (streetSelected != -1) && (streetList.get(streetSelected).id.equals(street.id));
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Shows cities with a letter section title above the first row of each letter; used when the
     * province is letter-indexed.
     */
    private class CitySearchAdapter extends BaseAdapter implements SectionIndexer {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
            TextView sectionTitle;
        }

        public Object getItem(int position) {
            return cityList.get(position);
        }

        public int getCount() {
            return cityList != null ? cityList.size() : 0;
        }

        /**
         * Ids are plain positions, unlike the non-indexed adapter, which uses item ids.
         */
        public long getItemId(int position) {
            return position;
        }

        public boolean isEmpty() {
            return (cityList == null) || (cityList.size() == 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row root's layout_* attributes are not
                // applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcommon_item_area_collect, null);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.sectionTitle = ((TextView) convertView.findViewById(R.id.item_country_select_title));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            District city = cityList.get(position);
            String letter = AddressIndexHelper.sectionLetter(city.name);
            // the section title is shown only where the initial letter changes
            if (position == 0) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
                // Example: names whose letters run A, A, B give titles on rows 0 and 2 only.
                holder.sectionTitle.setText(letter);
            } else {
                city = cityList.get(position - 1);
                String previousLetter = AddressIndexHelper.sectionLetter(city.name);
                if (letter.equals(previousLetter)) {
                    holder.sectionTitle.setVisibility(View.GONE);
                } else {
                    holder.sectionTitle.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(letter);
                }
            }
            // Reloaded because city was overwritten with the previous row during the letter
            // comparison.
            city = cityList.get(position);
            boolean selected = (citySelected != -1) && (cityList.get(citySelected).id.equals(city.id));
            holder.text.setEnabled(!selected);

            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.text.setText(city.name);
            return convertView;
        }

        /**
         * Only getPositionForSection returns real data; the section for a position is always 0 and
         * there is no section array.
         */
        public int getSectionForPosition(int position) {
            return 0;
        }

        public int getPositionForSection(int section) {
            // Maps a section value to the first matching row through AddressIndexHelper.
            return AddressIndexHelper.getInstance().getCityPositionForSection(cityList, section);
        }

        public Object[] getSections() {
            return null;
        }
    }


    /**
     * Same sectioned layout as the city version, over countyList and countySelected.
     */
    private class CountySearchAdapter extends BaseAdapter implements SectionIndexer {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
            TextView sectionTitle;
        }

        public Object getItem(int position) {
            return countyList.get(position);
        }

        public int getCount() {
            return countyList != null ? countyList.size() : 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEmpty() {
            return (countyList == null) || (countyList.size() == 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcommon_item_area_collect, null);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.sectionTitle = ((TextView) convertView.findViewById(R.id.item_country_select_title));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WheelDistrict item = countyList.get(position);
            String letter = AddressIndexHelper.sectionLetter(item.name);
            if (position == 0) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
                holder.sectionTitle.setText(letter);
            } else {
                item = countyList.get(position - 1);
                String previousLetter = AddressIndexHelper.sectionLetter(item.name);
                if (letter.equals(previousLetter)) {
                    holder.sectionTitle.setVisibility(View.GONE);
                } else {
                    holder.sectionTitle.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(letter);
                }
            }
            // Fetched again because item was overwritten with the previous row during the letter
            // comparison.
            WheelDistrict district = countyList.get(position);
            boolean selected = (countySelected != -1) && (countyList.get(countySelected).id.equals(district.id));
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.text.setText(district.name);
            return convertView;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        public int getPositionForSection(int section) {
            // Delegates the section-to-row lookup to AddressIndexHelper for counties.
            return AddressIndexHelper.getInstance().getCountyPositionForSection(countyList, section);
        }

        public Object[] getSections() {
            return null;
        }
    }


    /**
     * Sectioned street rows; the letter is worked out inline from pinyin rather than through
     * AddressIndexHelper.
     */
    private class StreetSearchAdapter extends BaseAdapter implements SectionIndexer {
        class ViewHolder {
            TextView text;
            ImageView checkMark;
            TextView sectionTitle;
        }

        public Object getItem(int position) {
            return streetList.get(position);
        }

        public int getCount() {
            return streetList != null ? streetList.size() : 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEmpty() {
            return (streetList == null) || (streetList.size() == 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Street item;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcommon_item_area_collect, null);
                holder = new ViewHolder();
                holder.text = ((TextView) convertView.findViewById(R.id.textView));
                holder.sectionTitle = ((TextView) convertView.findViewById(R.id.item_country_select_title));
                holder.checkMark = ((ImageView) convertView.findViewById(R.id.imageViewCheckMark));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The letter is the uppercased first pinyin character, or "#" when the name is empty
            // or that character is outside A–Z; a name whose pinyin starts with "z" gives "Z".
            String letter = "#";
            Street street = streetList.get(position);
            if (!TextUtils.isEmpty(street.name)) {
                letter = PinyinUtils.toPinyin(street.name).substring(0, 1).toUpperCase();
                char c = letter.charAt(0);
                if ((c < 'A') || (c > 'Z')) {
                    letter = "#";
                }
            }
            if (position == 0) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
                holder.sectionTitle.setText(letter);
            } else {
                District previous = cityList.get(position - 1);
                String previousLetter;
                if (!TextUtils.isEmpty(previous.name)) {
                    previousLetter = PinyinUtils.toPinyin(previous.name).substring(0, 1).toUpperCase();
                } else {
                    previousLetter = "#";
                }
                if (letter.equals(previousLetter)) {
                    holder.sectionTitle.setVisibility(View.GONE);
                } else {
                    holder.sectionTitle.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(letter);
                }
            }
            item = streetList.get(position);
            boolean selected = (streetSelected != -1) && (cityList.get(streetSelected)).id.equals(item.id);
            holder.text.setEnabled(!selected);
            holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.text.setText(item.name);
            return convertView;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Linear scan for the first street whose uppercased first pinyin character equals the
         * section value as a char code, so section 67 finds the first 'C' row; no match yields row
         * 0.
         */
        public int getPositionForSection(int section) {
            int count = streetList.size();
            for (int i = 0; i < count; i++) {
                Street street = streetList.get(i);
                String letter = "#";
                if (!TextUtils.isEmpty(street.name)) {
                    letter = PinyinUtils.toPinyin(street.name).substring(0, 1);
                }
                if (letter.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return 0;
        }

        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Only notifies the close listener; hiding or removing the view is left to the listener.
     */
    class CloseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * Shows the province list already in memory without reloading, scrolling back to the earlier
     * choice if any.
     */
    class ProvinceTabClickListener implements View.OnClickListener {
        public void onClick(View view) {
            tabIndex = 0;
            listView.setAdapter(provinceAdapter);
            if (provinceSelected != -1) {
                listView.setSelection(provinceSelected);
            }
            // Passing false hides the side bar even for letter-indexed provinces, because the
            // province list has no sections.
            updateTabVisibility(false);
            updateTabs();
            animateIndicator();
        }
    }

    /**
     * Reuses the loaded cityList and picks the adapter by the province's mode, installing the
     * scroll listener for the city level.
     */
    class CityTabClickListener implements View.OnClickListener {
        public void onClick(View view) {
            tabIndex = 1;
            if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);
                listView.setAdapter(citySearchAdapter);
                AddressPickerView.this.setScrollListener(listView, 1);
            } else {
                listView.removeFooterView(footerView);
                listView.setAdapter(cityAdapter);
            }
            if (citySelected != -1) {
                listView.setSelection(citySelected);
            }
            updateTabVisibility(true);
            updateTabs();
            animateIndicator();
        }
    }

    /**
     * Same as the city tab for counties, reusing countyList and countySelected.
     */
    class CountyTabClickListener implements View.OnClickListener {
        public void onClick(View view) {
            tabIndex = 2;
            if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);
                listView.setAdapter(countySearchAdapter);
                AddressPickerView.this.setScrollListener(listView, 2);
            } else {
                listView.removeFooterView(footerView);
                listView.setAdapter(countyAdapter);
            }
            if (countySelected != -1) {
                listView.setSelection(countySelected);
            }
            updateTabVisibility(true);
            updateTabs();
            animateIndicator();
        }
    }

    // keeps the sticky header showing the initial letter of the first visible item
    private void setScrollListener(ListView listView, final int tabType) {
        if (listView != null) {
            // Each call replaces the previous scroll listener, so only the level last installed
            // drives the sticky header.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Any exception from the lookup, such as a null list or a position past its
                    // end, is printed and ignored so scrolling carries on.
                    try {
                        switch (tabType) {
                            case 3:
                                // The header shows the letter of the topmost visible item.
                                stickyHeadView.setText(PinyinUtils.toPinyin(streetList.get(firstVisibleItem).name).substring(0, 1).toUpperCase());
                                break;
                            case 2:
                                // Unlike the adapters, this takes the first pinyin character as
                                // is, with no "#" fallback.
                                stickyHeadView.setText(PinyinUtils.toPinyin(countyList.get(firstVisibleItem).name).substring(0, 1).toUpperCase());
                                break;
                            case 1:
                                stickyHeadView.setText(PinyinUtils.toPinyin(cityList.get(firstVisibleItem).name).substring(0, 1).toUpperCase());
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Same as the city tab for streets, over streetList and streetSelected.
     */
    class StreetTabClickListener implements View.OnClickListener {
        public void onClick(View view) {
            tabIndex = 3;
            if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                listView.addFooterView(footerView);
                listView.setAdapter(streetSearchAdapter);
                AddressPickerView.this.setScrollListener(listView, 3);
            } else {
                listView.removeFooterView(footerView);
                listView.setAdapter(streetAdapter);
            }
            if (streetSelected != -1) {
                listView.setSelection(streetSelected);
            }
            updateTabVisibility(true);
            updateTabs();
            animateIndicator();
        }
    }

    /**
     * Receives the area id and joined name built by notifyResult.
     */
    public void setOnAddressSelectedListener(AddressSelectListener listener) {
        addressListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Restores a preset address by querying each level synchronously to find the matching
     * positions and tab names, while the lists themselves reach the adapters later through the
     * handler messages posted by loadCities and loadCounties.
     */
    public void setSelectedAddress(String provinceCode, String cityCode, String countyCode) {
        WheelRegion province = null;
        int countyPosition = 0;
        List<WheelRegion> provinces = null;
        int i;
        District city;
        if (!TextUtils.isEmpty(provinceCode)) {
            // Set before the search so the province code drives later lookups even when no
            // province matches.
            currentCode = provinceCode;
            provinces = database.queryProvinces(this.sqliteDb);
            if ((provinces != null) && (!provinces.isEmpty())) {
                for (i = 0; i < provinces.size(); i++) {
                    if (provinceCode.equals((provinces.get(i)).code)) {
                        province = provinces.get(i);
                        this.provinceTab.setText(province.name);
                        // Posts the city list; the nulling below runs before that message is
                        // handled, and citySelected is set by the city step below before it
                        // arrives.
                        loadCities(province.code);
                        cityList = null;
                        countyList = null;
                        streetList = null;
                        this.cityAdapter.notifyDataSetChanged();
                        this.countyAdapter.notifyDataSetChanged();
                        this.streetAdapter.notifyDataSetChanged();
                        this.provinceSelected = i;
                        this.currentCode = province.code;
                        updateTabVisibility(true);
                        this.citySelected = (this.countySelected = this.streetSelected = -1);
                        this.provinceAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(cityCode)) {
            city = null;
            // Queried and sorted with the same helper call as loadCities, so index i matches the
            // row the handler later shows.
            List<District> cities = database.queryCities(sqliteDb, currentCode);
            cities = AddressIndexHelper.getInstance().sortCities(currentCode, cities);
            // in letter-indexed regions the city is matched by the third code
            if (AddressIndexHelper.getInstance().usesLetterIndex(this.currentCode)) {
                cityCode = countyCode;
            }
            // With no match, citySelected stays -1 and no county load is posted.
            if ((cities != null) && (!cities.isEmpty()))
                for (i = 0; i < cities.size(); i++) {
                    if (cityCode.equals(cities.get(i).code)) {
                        city = cities.get(i);
                        this.cityTab.setText(city.name);
                        // Set before loadCounties posts, so the handler sees the flag when it
                        // processes the counties.
                        this.suppressCountyLoad = true;
                        loadCounties(city.code);
                        citySelected = i;
                        countySelected = (streetSelected = -1);
                        countyList = null;
                        streetList = null;
                        if (AddressIndexHelper.getInstance().usesLetterIndex(currentCode)) {
                            citySearchAdapter.notifyDataSetChanged();
                            countySearchAdapter.notifyDataSetChanged();
                            streetSearchAdapter.notifyDataSetChanged();
                        } else {
                            cityAdapter.notifyDataSetChanged();
                            countyAdapter.notifyDataSetChanged();
                            streetAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
        }

        if (!TextUtils.isEmpty(countyCode)) {
            // In letter-indexed regions cityCode now holds the third code, because it was
            // reassigned above, and that code is the parent used for this query.
            List<WheelDistrict> counties = database.queryCounties(sqliteDb, cityCode);
            // Sorted with currentCode as loadCounties does, so countyPosition matches the row the
            // handler will show.
            counties = AddressIndexHelper.getInstance().sortCounties(currentCode, counties);
            if ((counties != null) && (!counties.isEmpty()))
                for (countyPosition = 0; countyPosition < counties.size(); countyPosition++) {
                    if (countyCode.equals((counties.get(countyPosition)).code)) {
                        WheelDistrict county = counties.get(countyPosition);
                        this.countyTab.setText(county.name);
                        this.streetList = null;
                        this.streetAdapter.notifyDataSetChanged();
                        // countyList is still null here; the check mark appears once the handler
                        // assigns the counties posted during the city step.
                        countySelected = countyPosition;
                        streetSelected = -1;
                        countyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
        }

    }
}
