/*
 * Mutable description of one payment, filled through setters and read by PayManager.pay. The
 * channel defaults to automatic selection. PayChannel pairs each channel with the SDK's pay-source
 * string.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.MLIapTransaction;

import java.util.Map;

public class PayRequest {

    /**
     * Without setChannel, PayManager takes the automatic branch, which tries only Alipay.
     */
    private PayChannel channel = PayChannel.AUTOMATIC;

    private String subject;

    private int totalFee;

    /**
     * PayManager requires this to be non-null before dispatching.
     */
    private String billNum;

    private Map<String, String> extras;

    public PayChannel getChannel() {
        return channel;
    }

    public void setChannel(PayChannel channel) {
        this.channel = channel;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public static enum PayChannel {

        /**
         * UNION_APP takes the SDK's UNIPAY_APP string.
         */
        ALIPAY_APP(MLIapTransaction.PaySource.ALIPAY_APP.get()), WECHAT_APP(MLIapTransaction.PaySource.WECHAT_APP.get()), UNION_APP(MLIapTransaction.PaySource.UNIPAY_APP.get()),
        /**
         * AUTOMATIC has no pay source, so its value is empty.
         */
        PAYPAL(MLIapTransaction.PaySource.PAYPAL.get()), AUTOMATIC("");

        private String value;

        PayChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
