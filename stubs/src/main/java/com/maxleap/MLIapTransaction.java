package com.maxleap;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLIapTransaction {

    /** Payment channels, each with the name the pay server knows it by. */
    public enum PaySource {
        ALIPAY("ali"), ALIPAY_APP("ali_app"), ALIPAY_WEB("ali_web"),
        WECHAT("wx"), WECHAT_APP("wx_app"), WECHAT_WEB("wx_web"),
        UNIPAY("un"), UNIPAY_APP("un_app"), UNIPAY_WEB("un_web"),
        PAYPAL("paypal"), PAYPAL_EXPRESS("paypal_express");

        private final String value;

        PaySource(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
