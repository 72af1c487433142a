package com.ixdelin.mobile.module.account.models;

/**
 * App config entry listing the withdrawal ways the shop allows.
 */
public class BalanceOutWay {

    private OutputWay outputWay;

    public OutputWay getOutputWay() {
        return outputWay;
    }

    /**
     * Each way defaults to false, so it stays off unless the config turns it on.
     */
    public static class OutputWay {
        private boolean alipay;
        private boolean card;
        private boolean wechat;

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isCard() {
            return card;
        }

        public boolean isWechat() {
            return wechat;
        }
    }
}
