/*
 * Builds a bill request for a pay channel named by a string, and sends a JSON body holding only
 * the channel, bill number, fee, subject and, when not empty, the extras.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.utils.JSONBuilder;

import java.util.Map;

import org.json.JSONObject;

public class ChannelPayRequest extends BillRequest {

    private String channel2;

    public ChannelPayRequest(String billNum, Map<String, String> extras, String subject, int totalFee, String channel, BillCallback listener) {
        // Pay source, activity, timeout and pay callback are passed as null or 0, so the channel
        // travels in its own field instead.
        super(null, null, billNum, 0, extras, null, subject, totalFee, listener);
        this.channel2 = channel;
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONBuilder()
                .putAlways("channel", channel2)
                .putAlways("billNum", billNum)
                .putAlways("totalFee", totalFee)
                .putAlways("subject", subject)
                .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                .build();
    }
}
