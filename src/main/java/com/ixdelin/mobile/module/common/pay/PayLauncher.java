package com.ixdelin.mobile.module.common.pay;

import java.util.Map;

public class PayLauncher {

    /**
     * Pay
     *
     * @param billNum   bill no
     * @param extras    extras for the third party payment
     * @param subject   description of bill
     * @param totalFee  bill amount
     * @param channel   the pay channel
     * @param payResult pay result callback
     */
    public static void launch(String billNum, Map<String, String> extras, String subject, int totalFee, String channel, BillCallback payResult) {
        // Returns right after submitting; the request runs on PayConfig.executor and its outcome
        // reaches payResult through the BillCallback.
        PayConfig.executor.execute(new ChannelPayRequest(billNum, extras, subject, totalFee, channel, payResult));
    }

}
