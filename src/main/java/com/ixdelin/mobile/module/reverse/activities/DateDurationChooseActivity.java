/*
 * Shows a scrolling list of month grids for the span given by a ReserveDurationDay, lets the user
 * pick a start and end day, and returns the range, the day list and the summed price as the
 * activity result. loadData reads the intent extras, builds monthList and any preselected range
 * before the RecyclerView adapter is attached. Taps in MonthListAdapter change the shared fields
 * startDate, endDate, startIndex and endIndex, then ask for month rows to be redrawn.
 * DateGridAdapter reads the same fields to colour each day. The toolbar confirm button walks
 * months startIndex..endIndex to build the result.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.CalendarMonths;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveDurationDay;

import java.util.ArrayList;

public class DateDurationChooseActivity extends BaseActivity {

    /**
     * One list of Day objects per month. A month's index here is also its RecyclerView position,
     * and startIndex and endIndex point into this list.
     */
    private ArrayList<ArrayList<CalendarMonths.Day>> monthList;
    /**
     * startDate is a packed yyyyMMdd int, where 0 means no start is chosen. startIndex is the
     * month holding it and bounds both the price loop and the row refreshes.
     */
    private int startDate, startIndex;
    /**
     * endDate of 0 means the range is still open, with only a start picked.
     */
    private int endDate, endIndex;
    private ReserveDurationDay reserveDuration;
    private RecyclerView calendarView;

    /**
     * Reserve type 2 adds stay rules: a separate end day is required, every day in the range must
     * be available, and the last day is not charged. fromVirtual of 1 hides the prices.
     */
    private int reserveType, fromVirtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_date_duration_choose);
        initViews();
    }

    private void initViews() {
        setupToolbar();
        loadData();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView confirm = (TextView) toolbar.findViewById(R.id.txt);
        title.setText(R.string.activity_reserve_date_choose_title);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int price = 0;
                Intent i = new Intent();
                // With no start chosen, the caller still gets RESULT_OK but with no extras.
                if (startDate > 0) {
                    // For types other than 2, a lone start day becomes a one-day range.
                    if (endDate == 0) {
                        endDate = startDate;
                        endIndex = startIndex;
                        if (reserveType == 2) {
                            // a hotel stay needs a separate check-out date
                            endDate = 0;
                            ToastUtils2.showToast(DateDurationChooseActivity.this, R.string.activity_reserve_detail_hotel_notice);
                            return;
                        }
                    }
                    // dates are kept as yyyyMMdd integers and passed on as yyyy-MM-dd
                    String startRaw = String.valueOf(startDate);
                    String start = startRaw.substring(0, 4).concat("-").concat(startRaw.substring(4, 6)).concat("-").concat(startRaw.substring(6));
                    String endRaw = String.valueOf(endDate);
                    String end = endRaw.substring(0, 4).concat("-").concat(endRaw.substring(4, 6)).concat("-").concat(endRaw.substring(6));
                    i.putExtra("intent_key_current_start", start);
                    i.putExtra("intent_key_current_end", end);

                    // Sums the per-day prices of every day from startDate to endDate inclusive.
                    int defPrice = 0;
                    String dateStr = null;
                    // Only months startIndex..endIndex are scanned. The packed-date check then
                    // skips days outside the range in the first and last month.
                    for (int month = startIndex; month <= endIndex; month++) {
                        for (int day = 0; day < monthList.get(month).size(); day++) {
                            int realDate = monthList.get(month).get(day).getYear() * 10000 + monthList.get(month).get(day).getMonth() * 100 + monthList.get(month).get(day).getDay();
                            if (realDate >= startDate && realDate <= endDate) {
                                String rawDate = String.valueOf(realDate);
                                String date = rawDate.substring(0, 4).concat("-").concat(rawDate.substring(4, 6)).concat("-").concat(rawDate.substring(6));
                                // Days are joined in ascending order with underscores, so a
                                // three-day range yields "a_b_c".
                                if (dateStr == null) {
                                    dateStr = date;
                                } else {
                                    dateStr = dateStr + "_" + date;
                                }
                                // Each day starts at the default price. A disabled details entry
                                // makes it 0. An enabled entry with a nonzero price replaces the
                                // default, and an enabled entry priced 0 keeps it. Example: with a
                                // default of 1000, an entry of 1500 gives 1500 and a disabled
                                // entry gives 0.
                                price = reserveDuration.getDefaultPrice();
                                if (reserveDuration.getReserveDurationDetails().containsKey(date)) {
                                    if (reserveDuration.getReserveDurationDetails().get(date).isEnable()) {
                                        if (reserveDuration.getReserveDurationDetails().get(date).getPrice() != 0) {
                                            price = reserveDuration.getReserveDurationDetails().get(date).getPrice();
                                        }
                                    } else {
                                        price = 0;
                                    }
                                }
                                defPrice += price;
                            }
                        }
                    }
                    // for hotels the check-out day is not charged
                    i.putExtra("intent_key_price", reserveType == 2 ? defPrice - price : defPrice);
                    i.putExtra("intent_duration_date", dateStr);
                }
                setResult(RESULT_OK, i);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        // These extras are read before monthList is built, because the grid binding uses
        // reserveType, fromVirtual and reserveDuration.
        fromVirtual = getIntent().getIntExtra("is_from_virtual", 0);
        reserveType = getIntent().getIntExtra("intent_key_reserve_type", 0);
        reserveDuration = (ReserveDurationDay) getIntent().getSerializableExtra("intent_key_current_item");
        // The calendar's month range comes from the item's own start and end date strings.
        monthList = new CalendarMonths(reserveDuration.getStartDate(), reserveDuration.getEndDate(), true).getMonths();
        String startStr = getIntent().getStringExtra("intent_key_current_start");
        String endStr = getIntent().getStringExtra("intent_key_current_end");

        // A range is preselected only when both strings are present. Otherwise both dates stay 0
        // and nothing is highlighted.
        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
            // Removing the dashes turns yyyy-MM-dd into the packed int used everywhere else.
            startDate = Integer.valueOf(startStr.replaceAll("-", ""));
            endDate = Integer.valueOf(endStr.replaceAll("-", ""));
            // The month whose first day matches the year and month is found. If none matches, the
            // index stays at 0.
            for (int i = 0; i < monthList.size(); i++) {
                // yyyyMMdd % 10000 gives MMdd, and / 100 gives MM. yyyyMMdd / 10000 gives yyyy.
                // Both the year and the month are compared.
                if (monthList.get(i).get(0).getYear() == startDate / 10000 && monthList.get(i).get(0).getMonth() == (startDate % 10000) / 100) {
                    startIndex = i;
                }
                if (monthList.get(i).get(0).getYear() == endDate / 10000 && monthList.get(i).get(0).getMonth() == (endDate % 10000) / 100) {
                    endIndex = i;
                }
            }
        }

        // The adapter is attached last, since binding reads monthList and the selection fields set
        // above.
        calendarView = (RecyclerView) findViewById(R.id.calendar);
        calendarView.setLayoutManager(new LinearLayoutManager(DateDurationChooseActivity.this));
        calendarView.setAdapter(new MonthListAdapter());
    }

    class MonthListAdapter extends RecyclerView.Adapter<MonthListAdapter.MonthViewHolder> {

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthViewHolder(LayoutInflater.from(DateDurationChooseActivity.this).inflate(R.layout.mreserve_item_date_duration_choose, parent, false));
        }

        @Override
        public void onBindViewHolder(MonthViewHolder holder, final int position) {
            // The header uses the first day of the month, so every month list must hold at least
            // one day.
            holder.title.setText(monthList.get(position).get(0).getYear() + getString(R.string.year) + monthList.get(position).get(0).getMonth() + getString(R.string.month));
            // A fresh grid adapter is made on each bind. Because it reads the activity's fields,
            // notifyItemChanged is enough to recolour a month.
            holder.grid.setAdapter(new DateGridAdapter(monthList.get(position)));
            // Kept so the click listener can refresh other month rows, not only this one.
            final MonthListAdapter adapter = this;
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    View txt = view.findViewById(R.id.txt);
                    // Blank leading cells and unavailable days have their text view disabled in
                    // getView, so taps on them do nothing. This also keeps the index minus the
                    // offset from going negative.
                    if (!txt.isEnabled()) return;
                    // Grid positions include the blank cells before day one. Example: with an
                    // offset of 3, cell 5 maps to day list position 2.
                    final CalendarMonths.Day day = monthList.get(position).get(index - monthList.get(position).get(0).getWeekOffset());

                    // Tapping while a full range exists starts a new range at the tapped day and
                    // clears the end.
                    if (startDate != 0 && endDate != 0) {
                        int oldStartIndex = startIndex;
                        startDate = day.getYear() * 10000 + day.getMonth() * 100 + day.getDay();
                        endDate = 0;
                        startIndex = position;
                        adapter.notifyItemChanged(position);
                        // Redraws every month of the old range so its highlights disappear.
                        // endIndex still refers to the old range here.
                        for (int month = oldStartIndex; month <= endIndex; month++) {
                            adapter.notifyItemChanged(month);
                        }
                    } else {
                        // A start exists but no end, so this tap supplies the end.
                        if (startDate != 0) {
                            endDate = day.getYear() * 10000 + day.getMonth() * 100 + day.getDay();
                            // A day before the start becomes the new start and the range stays
                            // open. Both the old and the new start months are redrawn.
                            if (endDate < startDate) {
                                startDate = endDate;
                                endDate = 0;
                                adapter.notifyItemChanged(startIndex);
                                startIndex = position;
                                adapter.notifyItemChanged(position);
                            } else if (endDate == startDate) {
                                /** 点击同一天 **/
                                endDate = 0;
                            } else {
                                endIndex = position;

                                // For type 2, every day from start to end inclusive must be
                                // enabled in the details and not disabled in the calendar. At the
                                // first failing day a toast is shown and the end is dropped,
                                // leaving only the start selected.
                                if (reserveType == 2) {
                                    for (int month = startIndex; month <= endIndex; month++) {
                                        for (int date = 0; date < monthList.get(month).size(); date++) {
                                            int realDate = monthList.get(month).get(date).getYear() * 10000 + monthList.get(month).get(date).getMonth() * 100 + monthList.get(month).get(date).getDay();
                                            if (realDate >= startDate && realDate <= endDate) {
                                                String rawDate = String.valueOf(realDate);
                                                String dateStr = rawDate.substring(0, 4).concat("-").concat(rawDate.substring(4, 6)).concat("-").concat(rawDate.substring(6));
                                                if (reserveDuration.getReserveDurationDetails().containsKey(dateStr) && !reserveDuration.getReserveDurationDetails().get(dateStr).isEnable()
                                                        || monthList.get(month).get(date).isDisabled()) {
                                                    ToastUtils2.showToast(DateDurationChooseActivity.this, R.string.activity_reserve_detail_hotel_select_error);
                                                    endIndex = 0;
                                                    endDate = 0;
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Redraws all months the new range covers so the in-between days
                                // get tinted.
                                for (int month = startIndex; month <= endIndex; month++) {
                                    adapter.notifyItemChanged(month);
                                }
                            }
                        } else {
                            // No start yet, so the tapped day becomes the start.
                            startDate = day.getYear() * 10000 + day.getMonth() * 100 + day.getDay();
                            adapter.notifyItemChanged(position);
                            startIndex = position;

                            // Type 2 reminds the user that an end day must still be picked.
                            if (reserveType == 2) {
                                ToastUtils2.showToast(DateDurationChooseActivity.this, R.string.activity_reserve_detail_hotel_notice);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return monthList.size();
        }

        class MonthViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            NoScrollGridView grid;

            public MonthViewHolder(View itemView) {
                super(itemView);
                // The month title reuses the view id txt, and the grid item layout uses the same
                // id for its day number.
                title = (TextView) itemView.findViewById(R.id.txt);
                grid = (NoScrollGridView) itemView.findViewById(R.id.grid);
            }
        }
    }

    class DateGridAdapter extends BaseAdapter {

        private ArrayList<CalendarMonths.Day> days;

        // empty cells before the first day of the month
        private int offset;

        private DateGridAdapter(ArrayList<CalendarMonths.Day> days) {
            this.days = days;
            // The grid shows offset blank cells and then the days. Example: 30 days with an offset
            // of 2 give 32 cells.
            this.offset = days.get(0).getWeekOffset();
        }

        @Override
        public int getCount() {
            return days.size() + offset;
        }

        @Override
        public Object getItem(int position) {
            // Blank leading cells have no Day behind them.
            if (position < offset) return null;
            return days.get(position - offset);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder = null;
            // Recycled cells keep their views in a DayViewHolder stored as the tag, so
            // findViewById runs once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(DateDurationChooseActivity.this).inflate(R.layout.mreserve_item_date_duration_choose_grid_item, parent, false);
                holder = new DayViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.txt);
                holder.price = (TextView) convertView.findViewById(R.id.txt_price);
                holder.background = convertView.findViewById(R.id.txt_bg);
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }

            // Blank cells are disabled, which is what onItemClick checks before mapping the index
            // to a day.
            if (position < offset) {
                holder.text.setText("");
                holder.text.setEnabled(false);
                holder.price.setText("");
                holder.price.setEnabled(false);
            } else {
                CalendarMonths.Day day = days.get(position - offset);
                holder.text.setText(String.valueOf(day.getDay()));
                boolean isCurDisabled;
                int priceInt = 0;
                String priceStr = "";

                String rawDate = String.valueOf(day.getYear() * 10000 + day.getMonth() * 100 + day.getDay());
                String dateStr = rawDate.substring(0, 4).concat("-").concat(rawDate.substring(4, 6)).concat("-").concat(rawDate.substring(6));
                // The shown price is the entry's price, or the default when the entry's price is 0
                // or there is no entry. A disabled entry still shows its price here, while the
                // confirm sum counts it as 0.
                if (reserveDuration.getReserveDurationDetails().containsKey(dateStr)) {
                    priceInt = reserveDuration.getReserveDurationDetails().get(dateStr).getPrice();
                    isCurDisabled = !reserveDuration.getReserveDurationDetails().get(dateStr).isEnable();
                    if (priceInt == 0) {
                        priceInt = reserveDuration.getDefaultPrice();
                    }
                } else {
                    priceInt = reserveDuration.getDefaultPrice();
                    isCurDisabled = false;
                }

                int rdate = day.getYear() * 10000 + day.getMonth() * 100 + day.getDay();
                // Prices are stored in hundredths and divided by 100 for display. For example,
                // 1250 is formatted as 12.5 through the money string resource.
                priceStr = PriceFormatter.formatMoney(DateDurationChooseActivity.this, String.format(getString(R.string.activity_reserve_money), priceInt / 100f));
                holder.price.setText(PriceFormatter.toStyledText(priceStr));
                // Days disabled by the calendar are disabled here too. Their price text is blanked
                // only when the day falls outside the item's start..end.
                if (day.isDisabled()) {
                    holder.text.setEnabled(false);
                    holder.price.setEnabled(false);
                    if (Integer.valueOf(reserveDuration.getStartDate().replaceAll("-", "")) > rdate || Integer.valueOf(reserveDuration.getEndDate().replaceAll("-", "")) < rdate) {
                        holder.price.setText("");
                    }
                } else {
                    if (isCurDisabled) {
                        holder.text.setEnabled(false);
                        holder.price.setEnabled(false);
                    } else {
                        holder.text.setEnabled(true);
                        holder.price.setEnabled(true);
                    }
                }

                // Colour state lists follow the enabled state. They are set again on every bind
                // because a recycled cell may still carry white highlight colours.
                holder.text.setTextColor(getResources().getColorStateList(R.drawable.date_duration_text_color));
                holder.price.setTextColor(getResources().getColorStateList(R.drawable.date_duration_price_text_color));

                if (fromVirtual == 1) {
                    holder.price.setVisibility(View.INVISIBLE);
                } else {
                    holder.price.setVisibility(View.VISIBLE);
                }
                // While the range is open, only the start day is highlighted. An endDate of 0
                // never matches a real day. Calendar-disabled days always get a white background.
                if (startDate == 0 || endDate == 0 || day.isDisabled()) {
                    if (startDate != 0 && !day.isDisabled()) {
                        if (startDate == rdate || endDate == rdate) {
                            holder.background.setBackgroundColor(getResources().getColor(R.color.text_color_high_light));
                            holder.text.setTextColor(Color.parseColor("#FFFFFF"));
                            holder.price.setTextColor(Color.parseColor("#DDFFFFFF"));
                        } else {
                            holder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    } else {
                        holder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    // In a closed range both end days are solid highlighted with white text. Days
                    // strictly between them get the highlight colour at alpha 20 out of 255.
                    if (startDate == rdate || endDate == rdate) {
                        holder.background.setBackgroundColor(getResources().getColor(R.color.text_color_high_light));
                        holder.text.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.price.setTextColor(Color.parseColor("#DDFFFFFF"));
                    } else if (startDate < rdate && endDate > rdate) {
                        holder.background.setBackgroundColor(getResources().getColor(R.color.text_color_high_light));
                        // mutate() gives this cell's drawable its own state, so the alpha change
                        // does not spread to other drawables sharing that state.
                        holder.background.getBackground().mutate().setAlpha(20);
                    } else {
                        holder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
            return convertView;
        }

        class DayViewHolder {
            TextView text;
            View background;
            TextView price;
        }
    }

}
