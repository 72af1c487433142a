/*
 * Lets the user pick a day, starting from the moment the screen opened, and one time slot on that
 * day, then hands the slot back to the calling screen. The screen starts on today and moves by day
 * with arrow buttons or by a date picker. Every day change ends in loadDurations, which clears the
 * grid and fetches slot states for that day from ReserveApi2, using the limit-based call when
 * timeType is 3. Confirming turns the selected slot's second offsets into an "HH:mm-HH:mm" label
 * plus a remaining-capacity range, then finishes with RESULT_OK.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.util.ToastUtil;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.DurationAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateChooseActivity extends ReserveBaseActivity {

    private View progressBar;
    private View beforeButton;
    private View nextButton;
    private GridView durationGrid;
    private TextView dateText;
    private DurationAdapter durationAdapter;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat displayFormat;

    /**
     * Replaced with a new list on each load rather than cleared, so the adapter's selected
     * position always indexes the list last passed to it.
     */
    private ArrayList<DurationReserveState> durationStates;
    /**
     * Set once in initData; the shown day is always baseDate plus dayOffset times 24 hours.
     */
    private Date baseDate;
    /**
     * Whole days after baseDate; the buttons and the picker's minimum date keep it at zero or
     * above.
     */
    private int dayOffset;

    private int timeType;
    private int reserveType;
    private String reserveId;
    private int currentRange;

    private int fromVirtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_date_choose);
        // Order matters: initData uses dateText and durationGrid assigned in bindViews, and
        // loadDurations needs the adapter and formats that initData creates.
        initViews();
        initData();
        loadDurations();
    }

    private void initViews() {
        setupToolbar();
        bindViews();
    }

    private void initData() {
        baseDate = new Date();
        dayOffset = 0;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Renders the date on one line and the full weekday name on the next.
        displayFormat = new SimpleDateFormat("yyyy-MM-dd\nEEEE");
        dateText.setText(displayFormat.format(baseDate));

        reserveId = getIntent().getStringExtra("intent_key_reserve_id");
        fromVirtual = getIntent().getIntExtra("is_from_virtual", 0);
        // 99999 is the default cap when the caller sends none; the same cap limits the range
        // returned on confirm.
        currentRange = getIntent().getIntExtra("intent_key_current_range", 99999);
        reserveType = getIntent().getIntExtra("intent_key_reserve_type", 0);
        timeType = getIntent().getIntExtra("intent_key_reserve_time_type", 0);

        durationStates = new ArrayList<>();
        durationAdapter = new DurationAdapter(this, currentRange, reserveType, timeType);

        durationAdapter.setFromVirtual(fromVirtual);

        durationGrid.setAdapter(durationAdapter);
        durationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on disabled cell views are ignored, so they can never become the
                // selection.
                if (!view.isEnabled()) {
                    return;
                }
                durationAdapter.setSelectedPosition(position);
                durationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets up the toolbar with a back navigation that closes this screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_date_choose_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews() {

        progressBar = findViewById(R.id.progress_bar);
        beforeButton = findViewById(R.id.date_choose_before);
        // Starts disabled because dayOffset starts at 0, which blocks moving before today.
        beforeButton.setEnabled(false);
        beforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayOffset--;
                // Re-disables once the user steps back to the first day.
                if (dayOffset == 0) {
                    beforeButton.setEnabled(false);
                }
                loadDurations();
            }
        });
        nextButton = findViewById(R.id.date_choose_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beforeButton.setEnabled(true);
                dayOffset++;
                loadDurations();
            }
        });

        durationGrid = (GridView) findViewById(R.id.date_choose_duration);
        dateText = (TextView) findViewById(R.id.date_choose_date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Opens the picker on the day currently shown, not on baseDate.
                calendar.setTimeInMillis(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000);
                DatePickerDialog datePickerDialog = new DatePickerDialog(DateChooseActivity.this, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so March arrives as 2 and becomes 3
                        // before parsing.
                        monthOfYear++;
                        try {
                            String pickedText = year + "-" + monthOfYear + "-" + dayOfMonth;
                            Date pickedDate = dateFormat.parse(pickedText);
                            // The format/parse round trip cuts baseDate to midnight so the
                            // difference counts whole days; rounding absorbs a daylight-saving
                            // shift, for example 23 hours gives 0.958, which rounds to 1.
                            Date base = dateFormat.parse(dateFormat.format(baseDate));
                            dayOffset = (int) Math.round((pickedDate.getTime() - base.getTime()) / (double) (1000 * 60 * 60 * 24));
                            beforeButton.setEnabled(dayOffset != 0);
                            loadDurations();
                        } catch (Exception e) {
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Days before baseDate cannot be picked, matching the disabled back button.
                datePickerDialog.getDatePicker().setMinDate(baseDate.getTime());
                datePickerDialog.show();
            }
        });
        findViewById(R.id.date_choose_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative position means no slot is selected, so a toast is shown and the
                // screen stays open.
                if (durationAdapter.getSelectedPosition() < 0) {
                    ToastUtil.show(DateChooseActivity.this, R.string.activity_date_choose_toast);
                    return;
                }
                DurationReserveState state = durationStates.get(durationAdapter.getSelectedPosition());
                Intent data = new Intent();
                data.putExtra("intent_duration_date", dateFormat.format(new Date(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000)));
                data.putExtra("intent_duration_key", state.getDurationKey());
                // Offsets are seconds from the start of the day; 30600 gives hour 8, minute 30,
                // shown as "08:30".
                long startOffset = state.getStartOffset();
                long hour = startOffset / 3600;
                long minute = startOffset % 3600 / 60;
                // An end at or past 86400 crosses midnight; 93600 gets the next-day label and
                // wraps to 7200, shown as "02:00".
                boolean hasNextDay = state.getEndOffset() >= 86400;
                long endOffset = state.getEndOffset() % 86400;
                long nextHour = endOffset / 3600;
                long nextMinute = endOffset % 3600 / 60;
                // Pads single-digit hours and minutes with a leading zero before joining start and
                // end with "-".
                data.putExtra("intent_duration_time", String.valueOf((hour < 10 ? "0" + hour : hour)).concat(":").concat(String.valueOf(minute < 10 ? "0" + minute : minute)).concat("-").concat(hasNextDay ? getString(R.string.activity_reserve_next_day) : "").concat(String.valueOf((nextHour < 10 ? "0" + nextHour : nextHour)).concat(":").concat(String.valueOf(nextMinute < 10 ? "0" + nextMinute : nextMinute))));

                data.putExtra("duration_money", state.getPrice());
                // For limit-based slots the range is limit minus currentLimit, for example 5 and 3
                // give 2. A null limit counts as unlimited and is capped to 99999. Zero or
                // negative remaining capacity gives 0.
                if (timeType == 3) {
                    int range = 0;
                    if (state.getLimit() == null || (state.getLimit() - state.getCurrentLimit()) > 0) {
                        range = state.getLimit() == null ? Integer.MAX_VALUE : (state.getLimit() - state.getCurrentLimit());
                    }
                    data.putExtra("intent_duration_range", Math.min(99999, range));
                } else {
                    // Other time types return the slot's person count, capped the same way.
                    data.putExtra("intent_duration_range", Math.min(99999, state.getPerson()));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Fetches slot states for the shown day and refreshes the grid and date label; it is called on
     * create and on every day change.
     */
    private void loadDurations() {
        progressBar.setVisibility(View.VISIBLE);
        // An empty list goes to the adapter at once, so the previous day's slots never appear
        // under the new date while the request is in flight.
        durationStates = new ArrayList<>();
        durationAdapter.setDurations(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000, durationStates, dayOffset);
        // Remembers which day this request was for, so a reply that arrives late can be recognized
        // as stale.
        final int requestedOffset = dayOffset;
        dateText.setText(displayFormat.format(new Date(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000)));
        // timeType 3 reads slots through the limit-based call, whose states carry limit and
        // currentLimit for the range computed on confirm.
        if (timeType == 3) {
            ReserveApi2.getInstance().getLimitDurationStates(reserveId, dateFormat.format(new Date(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000)), new ResponseHandler.ResultCallback<ArrayList<DurationReserveState>>() {
                @Override
                public void onSuccess(ArrayList<DurationReserveState> result) {
                    // If the user changed day before this reply arrived, it is dropped; the newer
                    // request's callback fills the grid and hides the spinner.
                    if (requestedOffset != dayOffset) return;
                    durationStates = result;
                    durationAdapter.setDurations(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000, durationStates, dayOffset);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the grid stays empty, and only the spinner is hidden.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // All other time types use the plain call, whose person count becomes the returned
            // range.
            ReserveApi2.getInstance().getDurationStates(reserveId, dateFormat.format(new Date(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000)), new ResponseHandler.ResultCallback<ArrayList<DurationReserveState>>() {
                @Override
                public void onSuccess(ArrayList<DurationReserveState> result) {
                    // Same stale-reply check as the limit-based branch, so only the day still
                    // shown updates the grid.
                    if (requestedOffset != dayOffset) return;
                    durationStates = result;
                    durationAdapter.setDurations(baseDate.getTime() + (long) dayOffset * 3600 * 24 * 1000, durationStates, dayOffset);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    // As in the limit-based branch, the grid keeps the empty list set before the
                    // request.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
