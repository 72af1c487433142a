/*
 * Builds the pickup days and time slots a shop offers from a ShopGetTimeBase, and turns the user's
 * choice into pickup start and end times on a ReqOrderFee. initTime must run first: it creates the
 * date format and, depending on timeType, fills two parallel lists. The day labels go in
 * shopGetDayDataSource and each day's slots in shopGetTimeDataSource, either as 15-minute points
 * for today or tomorrow (timePoint) or as configured periods over the next seven days (duration).
 * getString, showShopGetTimeSelectDialog and setTime then read those lists using a day index and a
 * slot index held in ReqOrderFee. The bottom-sheet dialog is built once and reused; its listeners
 * write the chosen indices back and report a "day time" label to the SelectShopGetTimeListener.
 */
package com.ixdelin.mobile.module.business.models;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.TimeAdapter;
import com.ixdelin.mobile.module.business.adapters.TimeSelectDayAdapter;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShopGetTime {

    /**
     * Created by initTime from a string resource pattern; duration labels days with it and setTime
     * parses those labels back in period mode, so both need initTime to have run.
     */
    private SimpleDateFormat simpleDateFormat;
    private List<MallScopeBase.DayTime> timeConfigs;
    /**
     * Starts as the base's own list; timePoint sorts that same list object in place, or replaces
     * the field with one all-day window when it is empty.
     */
    private List<BusinessShop.OpenCloseTime> openCloseTimeConfigs;
    private int prepareTimeMin;

    // 预计可送达的时间段
    private ArrayList<String> shopGetDayDataSource;
    /**
     * Parallel to shopGetDayDataSource: entry k holds the slots offered on the day labelled by
     * entry k, so a (day, time) index pair selects one slot.
     */
    private ArrayList<List<MallScopeBase.TimeDuration>> shopGetTimeDataSource;
    // The day that timePoint's slots fall on; its label only says today or tomorrow.
    private Date timePointDay;

    /**
     * Built on the first showShopGetTimeSelectDialog call and reused afterwards, together with the
     * two adapters below.
     */
    private Dialog shopGetTimeSelectDialog;
    private TimeSelectDayAdapter shopGetDeliverDaySelectAdapter;
    private TimeAdapter shopGetDeliverTimeSelectAdapter;

    private SelectShopGetTimeListener mSelectShopGetTimeListener;
    /**
     * The request whose day and time indices pick the slot and whose pickup times setTime writes;
     * replaced on each dialog call.
     */
    private ReqOrderFee mReqOrderFee;
    private ShopGetTimeBase shopGetTimeBase;

    /**
     * Copies the configs and prepare time into fields that timePoint and duration work on, while
     * the getters below still read the base itself.
     */
    public ShopGetTime(ShopGetTimeBase shopGetTimeBase) {
        this.shopGetTimeBase = shopGetTimeBase;
        this.openCloseTimeConfigs = shopGetTimeBase.openCloseTimeConfigs;
        this.prepareTimeMin = shopGetTimeBase.prepareTimeMin;
        this.timeConfigs = shopGetTimeBase.timeConfigs;
    }

    public int getPrepareTimeMin() {
        return shopGetTimeBase.prepareTimeMin;
    }

    public int getTimeType() {
        return shopGetTimeBase.timeType;
    }

    public List<MallScopeBase.DayTime> getTimeConfigs() {
        return shopGetTimeBase.timeConfigs;
    }

    public String getObjectId() {
        return shopGetTimeBase.objectId;
    }

    public String getMallId() {
        return shopGetTimeBase.mallId;
    }

    public String getAgreement() {
        return shopGetTimeBase.agreement;
    }

    /**
     * Wraps a non-empty alias in 《》 brackets, e.g. "Terms" gives "《Terms》"; a null or empty alias
     * falls back to a string resource.
     */
    public String getAgreementAlias(Context context) {
        if (TextUtils.isEmpty(shopGetTimeBase.agreementAlias)) {
            return context.getString(R.string.text_agreement_shop_get);
        }
        return "《".concat(shopGetTimeBase.agreementAlias).concat("》");
    }

    public String getAgreementAliasNoMark(Context context) {
        if (TextUtils.isEmpty(shopGetTimeBase.agreementAlias)) {
            return context.getString(R.string.text_agreement_shop_get_title);
        }
        return shopGetTimeBase.agreementAlias;
    }

    /**
     * Removes every "_0" first and then any remaining "_", e.g. "A_0B_C" becomes "AB_C" and then
     * "ABC".
     */
    public String getAddress() {
        return shopGetTimeBase.address.replaceAll("_0", "").replaceAll("_", "");
    }

    public ArrayList<String> getShopGetDayDataSource() {
        return shopGetDayDataSource;
    }

    public ArrayList<List<MallScopeBase.TimeDuration>> getShopGetTimeDataSource() {
        return shopGetTimeDataSource;
    }

    /**
     * A timeType other than 1 or 2 builds nothing, leaving both lists null, so getString returns
     * "" and the dialog does not open.
     */
    public void initTime(Context context) {
        simpleDateFormat = new SimpleDateFormat(context.getString(R.string.format_date_show_type));

        if (shopGetTimeBase.timeType == 1) {
            timePoint(context);
        } else if (shopGetTimeBase.timeType == 2) {
            duration(context);
        }
    }

    private void timePoint(Context context) {
        long now = System.currentTimeMillis();
        // With no opening windows, one 00:00–23:59 window is used, so slots can cover the whole
        // day.
        if (openCloseTimeConfigs == null || openCloseTimeConfigs.size() == 0) {
            ArrayList<BusinessShop.OpenCloseTime> openCloseTimes = new ArrayList<>();
            BusinessShop.OpenCloseTime openCloseTime = new BusinessShop().new OpenCloseTime();
            openCloseTime.setStartTime("00:00");
            openCloseTime.setEndTime("23:59");
            openCloseTimes.add(openCloseTime);
            openCloseTimeConfigs = openCloseTimes;
        } else {
            // Time order lets the last entry supply the latest closing time, and lets the slot
            // loop carry nowSecond forward from one window to the next.
            Collections.sort(openCloseTimeConfigs);
        }
        int index = openCloseTimeConfigs.size() - 1;
        // The lists are built only once per instance; a later initTime call keeps the slots
        // computed the first time.
        if (shopGetDayDataSource == null) {
            shopGetDayDataSource = new ArrayList<>();
            shopGetTimeDataSource = new ArrayList<>();
            Date date = new Date(now);
            // 现在时间折算成秒
            int nowSecond = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + prepareTimeMin * 60;
            // 向上取整到5分钟
            nowSecond = (nowSecond + 60 * 5 - 1) / (60 * 5) * (60 * 5);

            // nowSecond counts from today's midnight, so whole days in it give the day offset.
            // Example: 10:02:30 plus 30 prepare minutes is 37950 s, rounded up to 38100 s (10:35),
            // giving day 0.
            long distributeDay = nowSecond / (24 * 60 * 60);
            int maxTime = openCloseTimeConfigs.get(index).getEndTime();
            // The end time is read as HHMM, e.g. 2359 gives 23*3600 + 59*60 = 86340 seconds.
            int maxSecond = maxTime / 100 * 3600 + maxTime % 100 * 60;
            if (distributeDay == 0 && nowSecond > maxSecond) {
                // 今天超出提送货时间了，看明天
                distributeDay += 1;
            }
            // For tomorrow, a start that came from today's overflow resets to midnight, while one
            // that already spilled past midnight keeps only its time of day, e.g. 88200 s becomes
            // 1800 s (00:30).
            if (distributeDay == 1) {
                if (nowSecond / (24 * 60 * 60) == 0) {
                    // 之前是今天，算成明天的，从0点开始
                    nowSecond = 0;
                } else {
                    nowSecond = nowSecond % (24 * 60 * 60);
                }
            }
            // getDay gives 0 for Sunday and 0 is mapped to 7, so weekNames[(week + 6) % 7] reads the
            // week array Monday first, with Sunday at index 6.
            int week = date.getDay() + (int) distributeDay;
            timePointDay = date;
            // timePointDay keeps the current clock time shifted by whole days; setTime reads only
            // its year, month and date.
            if (distributeDay > 0) {
                long nextDayTime = now + distributeDay * 3600 * 24 * 1000;
                timePointDay = new Date(nextDayTime);
            }
            if (week == 0) {
                week = 7;
            }

            String[] weekNames = context.getResources().getStringArray(R.array.week);
            ArrayList<MallScopeBase.TimeDuration> distributeTime = new ArrayList<>();

            // Each window that ends at or after nowSecond yields slots from the later of nowSecond
            // and its start, every 15 minutes while before its end. Example: a 0900–1200 window
            // with nowSecond at 10:35 gives 10:35, 10:50 … 11:50, but not 12:00.
            for (int i = 0; i < openCloseTimeConfigs.size(); i++) {
                int startTime = openCloseTimeConfigs.get(i).getStartTime();
                int startSecond = startTime / 100 * 3600 + startTime % 100 * 60;
                int endTime = openCloseTimeConfigs.get(i).getEndTime();
                int endSecond = endTime / 100 * 3600 + endTime % 100 * 60;
                if (nowSecond <= endSecond) {
                    if (nowSecond <= startSecond) {
                        nowSecond = startSecond;
                    }
                    while (nowSecond < endSecond) {
                        MallScopeBase.TimeDuration timeDuration = new MallScope().new TimeDuration();
                        int hour = nowSecond / 3600;
                        int minute = (nowSecond % 3600) / 60;
                        // The remark is a zero-padded "HH:mm", the form setTime splits back into
                        // hour and minute.
                        timeDuration.setRemark(String.valueOf(hour < 10 ? "0" + hour : hour).concat(":")
                                .concat(String.valueOf(minute < 10 ? "0" + minute : minute)));
                        distributeTime.add(timeDuration);
                        nowSecond += 60 * 15;// 后续的间隔时间是15分钟
                    }
                }
            }
            // At most one day is added here, and only when some slot remains; a label is added
            // only for offset 0 (today) or 1 (tomorrow).
            if (distributeTime.size() != 0) {
                if (distributeDay == 0) {
                    shopGetDayDataSource.add(context.getString(R.string.activity_distribute_time_today).concat("(").concat(weekNames[(week + 7 - 1) % 7]).concat(")"));
                } else if (distributeDay == 1) {
                    shopGetDayDataSource.add(context.getString(R.string.activity_distribute_time_tomorrow).concat("(").concat(weekNames[(week + 7 - 1) % 7]).concat(")"));
                }
                shopGetTimeDataSource.add(distributeTime);
            }
        }
    }

    /**
     * Rebuilds both lists on every call. Starting from the first day the prepare time reaches, it
     * walks seven consecutive days and, for each, takes the periods of the first DayTime whose
     * weekdays include that day.
     */
    private void duration(Context context) {
        long nowMillis = System.currentTimeMillis();
        shopGetDayDataSource = new ArrayList<>();
        shopGetTimeDataSource = new ArrayList<>();
        Date date = new Date(nowMillis);
        // 现在时间折算成秒
        long nowSecond = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + prepareTimeMin * 60;
        long distributeDay = nowSecond / (24 * 60 * 60);
        // Adding whole days keeps the current clock time on the first candidate day.
        long nextDayTime = nowMillis + distributeDay * 3600 * 24 * 1000;
        // week uses 1 for Monday through 7 for Sunday, the values tested against each config's
        // getWeekday().
        int week = date.getDay() + (int) distributeDay;
        if (week == 0) {
            week = 7;
        }
        Date nextDayDate = new Date(nextDayTime);

        String[] weekNames = context.getResources().getStringArray(R.array.week);
        List<MallScopeBase.DayTime> weekConfigs = timeConfigs;
        for (int i = 0; i < 7; i++) { // 这里的变量i表示推后的天数
            for (int configIndex = 0; configIndex < weekConfigs.size(); ++configIndex) {
                if (weekConfigs.get(configIndex).getWeekday().contains(week)) {
                    ArrayList<MallScopeBase.TimeDuration> distributeTime = new ArrayList<>();
                    // On the first day only the first period ending after now plus prepare time,
                    // and all periods listed after it, are kept. Example: 23:00 with 120 prepare
                    // minutes gives 90000 s, day offset 1 and a cutoff of 90000 % 86400 = 3600 s,
                    // so periods ending after 01:00 remain.
                    if (i == 0) {
                        for (int j = 0; j < weekConfigs.get(configIndex).getTime().size(); j++) {
                            if ((nextDayDate.getHours() * 3600 + nextDayDate.getMinutes() * 60 + nextDayDate.getSeconds() + prepareTimeMin * 60)
                                    % (24 * 60 * 60) < weekConfigs.get(configIndex).getTime().get(j).getEndTime()) {
                                distributeTime.addAll(weekConfigs.get(configIndex).getTime().subList(j, weekConfigs.get(configIndex).getTime().size()));
                                break;
                            }
                        }
                    } else {
                        distributeTime.addAll(weekConfigs.get(configIndex).getTime());
                    }
                    // A day with no remaining periods gets no label, which keeps the two lists
                    // aligned; the break stops at the first matching config.
                    if (distributeTime.size() != 0) {
                        shopGetDayDataSource.add(simpleDateFormat.format(nextDayDate).concat("(").concat(weekNames[(week + 7 - 1) % 7]).concat(")"));
                        shopGetTimeDataSource.add(distributeTime);
                    }
                    break;
                }
            }
            // Advances the weekday with wraparound: 7 goes to 1, and 6 goes to 0 and then to 7.
            week++;
            week %= 7;
            if (week == 0) {
                week = 7;
            }
            nextDayTime = nextDayTime + 3600 * 1000 * 24;
            nextDayDate = new Date(nextDayTime);
        }
    }

    /**
     * Builds the display text from the part of the day label before "(" plus the slot: its remark
     * for time points, or "HH:mm - HH:mm" from its start and end seconds, e.g. 36000 and 43200
     * give "10:00 - 12:00". Returns "" when no days exist or timeType is neither 1 nor 2; indices
     * are not range-checked.
     */
    public String getString(int selectedDay, int selectedTime) {
        if (shopGetDayDataSource != null && shopGetDayDataSource.size() > 0) {
            if (shopGetTimeBase.timeType == 1) {
                return shopGetDayDataSource.get(selectedDay).substring(0, shopGetDayDataSource.get(selectedDay).indexOf("("))
                        .concat(" ").concat(shopGetTimeDataSource.get(selectedDay).get(selectedTime).getRemark());
            } else if (shopGetTimeBase.timeType == 2) {
                String time = shopGetDayDataSource.get(selectedDay).substring(0, shopGetDayDataSource.get(selectedDay).indexOf("("));
                long startLong = shopGetTimeDataSource.get(selectedDay).get(selectedTime).getStartTime();
                long startHourLong = startLong / 3600;
                long startMinuteLong = (startLong % 3600) / 60;
                long endLong = shopGetTimeDataSource.get(selectedDay).get(selectedTime).getEndTime();
                long endHourLong = endLong / 3600;
                long endMinuteLong = (endLong % 3600) / 60;
                String startTime = String.valueOf(startHourLong < 10 ? "0" + startHourLong : startHourLong).concat(":")
                        .concat(String.valueOf(startMinuteLong < 10 ? "0" + startMinuteLong : startMinuteLong));
                String endTime = String.valueOf(endHourLong < 10 ? "0" + endHourLong : endHourLong).concat(":")
                        .concat(String.valueOf(endMinuteLong < 10 ? "0" + endMinuteLong : endMinuteLong));
                return time.concat(" ").concat(startTime).concat(" - ").concat(endTime);
            }
        }
        return "";
    }

    public void showShopGetTimeSelectDialog(Context context, ReqOrderFee reqOrderFee, SelectShopGetTimeListener selectShopGetTimeListener) {
        // Nothing is shown when no slots were built.
        if (shopGetDayDataSource == null || shopGetTimeDataSource == null || shopGetTimeDataSource.isEmpty()) {
            return;
        }

        mSelectShopGetTimeListener = selectShopGetTimeListener;
        this.mReqOrderFee = reqOrderFee;

        // A zero pickup start or end means no times have been written yet, so the current day and
        // time indices are converted first.
        if (mReqOrderFee.getPickupStartTime() == 0 || mReqOrderFee.getPickupEndTime() == 0) {
            setTime(mReqOrderFee);
        }

        // Later calls only move both adapters' selection to the request's current indices and
        // redraw.
        if (shopGetTimeSelectDialog == null) {
            shopGetTimeSelectDialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_dialog_time_select, null);

            shopGetDeliverDaySelectAdapter = new TimeSelectDayAdapter(context, shopGetDayDataSource, mReqOrderFee.getDay());
            shopGetDeliverTimeSelectAdapter = new TimeAdapter(context, shopGetTimeDataSource, mReqOrderFee.getDay(), mReqOrderFee.getTime());

            final ListView dayList = (ListView) view.findViewById(R.id.day_list);
            // Claiming the touch keeps the bottom sheet from intercepting the gesture so the list
            // can scroll; returning false leaves normal list handling in place.
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // Picking a day only moves the highlight. The time list shows that day's slots with
            // the committed time marked only if it is the committed day, otherwise none (-1);
            // nothing is written to the request until a time is tapped.
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    shopGetDeliverDaySelectAdapter.setSelectedIndex(position);
                    if (position == mReqOrderFee.getDay()) {
                        shopGetDeliverTimeSelectAdapter.select(position, mReqOrderFee.getTime());
                    } else {
                        shopGetDeliverTimeSelectAdapter.select(position, -1);
                    }
                }
            });
            dayList.setAdapter(shopGetDeliverDaySelectAdapter);

            final ListView timeList = (ListView) view.findViewById(R.id.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // Tapping a time commits the day shown by the time adapter and the tapped position,
            // recomputes the pickup times, and reports the day label prefix with the tapped row's
            // time text before closing.
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mReqOrderFee is read through the field, so after a later dialog call these
                    // handlers update the newest request.
                    mReqOrderFee.setDay(shopGetDeliverTimeSelectAdapter.getSelectedDay());
                    mReqOrderFee.setTime(position);
                    setTime(mReqOrderFee);
                    shopGetDeliverTimeSelectAdapter.select(mReqOrderFee.getDay(), position);
                    String day = shopGetDayDataSource.get(mReqOrderFee.getDay()).substring(0, shopGetDayDataSource.get(mReqOrderFee.getDay()).indexOf("("));
                    String time = ((TextView) view.findViewById(R.id.time)).getText().toString();
                    mSelectShopGetTimeListener.select(day.concat(" ").concat(time));
                    shopGetTimeSelectDialog.dismiss();
                }
            });
            timeList.setAdapter(shopGetDeliverTimeSelectAdapter);

            shopGetTimeSelectDialog.setContentView(view);
        } else {
            shopGetDeliverDaySelectAdapter.setSelectedIndexQuietly(mReqOrderFee.getDay());
            shopGetDeliverDaySelectAdapter.notifyDataSetChanged();
            shopGetDeliverTimeSelectAdapter.setSelectedTime(mReqOrderFee.getTime());
            shopGetDeliverTimeSelectAdapter.notifyDataSetChanged();
        }
        shopGetTimeSelectDialog.show();
    }

    /**
     * Converts the request's day and time indices into pickup start and end milliseconds. Any
     * exception (bad index, parse failure, null) is printed and occurs before the setters, leaving
     * the request's pickup times unchanged.
     */
    public void setTime(ReqOrderFee reqOrderFee) {
        try {
            if (shopGetTimeBase.timeType == 1) {
                // A time-point slot carries only its "HH:mm" remark, so the pickup starts and ends
                // at that time on timePointDay.
                String[] clock = shopGetTimeDataSource.get(reqOrderFee.getDay()).get(reqOrderFee.getTime()).getRemark().split(":");
                long pickupTime = new Date(timePointDay.getYear(), timePointDay.getMonth(), timePointDay.getDate(), Integer.parseInt(clock[0]), Integer.parseInt(clock[1])).getTime();
                reqOrderFee.setPickupStartTime(pickupTime);
                reqOrderFee.setPickupEndTime(pickupTime);
                return;
            }
            // The day label, minus its weekday suffix, is parsed with the same format that
            // produced it and then given the current year.
            String day = shopGetDayDataSource.get(reqOrderFee.getDay()).substring(0, shopGetDayDataSource.get(reqOrderFee.getDay()).indexOf("("));
            Date now = new Date();
            Date date = simpleDateFormat.parse(day);
            date.setYear(now.getYear());

            MallScopeBase.TimeDuration timeDuration = shopGetTimeDataSource.get(reqOrderFee.getDay()).get(reqOrderFee.getTime());
            // A slot with no remark whose end on that current-year date is already past counts as
            // next year, e.g. a label for early January seen in late December.
            if (TextUtils.isEmpty(timeDuration.getRemark()) && date.getTime() + timeDuration.getEndTime() * 1000L < now.getTime()) {
                date.setYear(now.getYear() + 1);
            }

            // The period's start and end seconds are added as milliseconds to the parsed date.
            long startTime = date.getTime() + timeDuration.getStartTime() * 1000L;
            long endTime = date.getTime() + timeDuration.getEndTime() * 1000L;

            reqOrderFee.setPickupStartTime(startTime);
            reqOrderFee.setPickupEndTime(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the "day time" text after a slot is tapped in the dialog.
     */
    public interface SelectShopGetTimeListener {
        void select(String time);
    }
}
