/*
 * Fills each ListView row with one step of an order trace: the step's status number indexes a
 * string array picked by the pay type, and its time is shown as a date.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.OrderTrace;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The status changes of an order with their times; the status names depend on whether the order
 * is paid on delivery (pay type 2).
 */
public class OrderTraceAdapter extends BaseAdapter {
    private final Context context;
    private final OrderTrace trace;
    private final int payType;

    public OrderTraceAdapter(Context context, OrderTrace trace, int payType) {
        this.context = context;
        this.trace = trace;
        this.payType = payType;
    }

    @Override
    public int getCount() {
        // A trace without a list counts as empty, so the list shows no rows instead of failing.
        return trace.getTraces() == null ? 0 : trace.getTraces().size();
    }

    @Override
    public Object getItem(int position) {
        return trace.getTraces().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView reuses rows, so only a missing row is inflated. Both texts are set on every
        // call, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_trace, parent, false);
        }
        // The item's time is read as milliseconds since the epoch and printed in the device's
        // default time zone.
        OrderTrace.Trace item = trace.getTraces().get(position);
        String[] names = context.getResources().getStringArray(payType == 2
                ? R.array.order_trace_status_cod : R.array.order_trace_status);
        // A status outside the array shows as its raw number. For example, status 7 with five
        // names shows "7", while status 2 shows the third name.
        int status = item.getStatus();
        ((TextView) convertView.findViewById(R.id.trace_status)).setText(
                status >= 0 && status < names.length ? names[status] : String.valueOf(status));
        ((TextView) convertView.findViewById(R.id.trace_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.getTime())));
        return convertView;
    }
}
