/*
 * Fee summary for an order: order-wide totals plus one ItemsResult per entry. Each ItemsResult
 * holds freight, discount and fee amounts, max and available values for balance, integral,
 * vouchers and gift cards, and lists of gift card ids. All values are stored as given, and nothing
 * here computes one field from another or checks that the totals match the item values. Both
 * classes provide toString output for logging.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.ArrayList;
import java.util.List;

public class OrderFee {

    /**
     * Stored as a float, unlike every other amount in this class, which is an int or a long.
     */
    private float integralForOneYuan;

    private List<ItemsResult> itemsResult;
    /**
     * Totals are int, whose maximum is 2,147,483,647, while several per-item amounts in
     * ItemsResult are long. Adding those longs into these totals needs an explicit narrowing cast.
     */
    private int totalPrice;
    /**
     * Held separately from totalPrice; nothing here derives it from the items.
     */
    private int totalRealPrice;
    private int totalIntegral;

    public List<ItemsResult> getItemsResult() {
        return itemsResult;
    }

    public void setItemsResult(List<ItemsResult> itemsResult) {
        this.itemsResult = itemsResult;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getTotalRealPrice() {
        return totalRealPrice;
    }

    public void setTotalRealPrice(int totalRealPrice) {
        this.totalRealPrice = totalRealPrice;
    }

    public int getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(int totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public float getIntegralForOneYuan() {
        return integralForOneYuan;
    }

    public void setIntegralForOneYuan(float integralForOneYuan) {
        this.integralForOneYuan = integralForOneYuan;
    }

    /**
     * Prints the item list through its own toString, which for a standard Java list calls
     * ItemsResult.toString on each element; a null list prints as "null".
     */
    @Override
    public String toString() {
        return "OrderFee{" +
                "itemsResult=" + itemsResult +
                ", totalPrice=" + totalPrice +
                ", totalRealPrice=" + totalRealPrice +
                ", totalIntegral=" + totalIntegral +
                ", integralForOneYuan=" + integralForOneYuan +
                '}';
    }

    /**
     * One entry of the fee breakdown. Counts and most limits are int, while the gift-card, offer,
     * additional and level-discount amounts are long.
     */
    public static class ItemsResult {
        private int freightFee;
        private int maxBalance;
        private int maxIntegral;
        /**
         * The counts are separate fields, not derived from the id lists below, so
         * availableGiftCardCount need not equal availableGiftCardIds.size(); nothing here keeps
         * them in step.
         */
        private int availableVoucherCount;
        private int availableGiftCardCount;
        private int realPrice;
        private int availableIntegral;
        private int maxVoucherFee;
        private long maxGiftCardFee;
        private long giftCardPrice;
        private long integralShopAmount;
        /**
         * The ArrayList references are stored and returned as they are, so a caller changing the
         * list changes this object too.
         */
        private ArrayList<Long> availableGiftCardIds;
        private int notAvailableGiftCardCount;
        private ArrayList<Long> notAvailableGiftCardIds;
        /**
         * 优惠费用
         */
        private long specialOfferFee;
        /**
         * 附加费用
         */
        private long additionalFee;
        /**
         * Label text that goes with additionalFee; the class does not check that one is set
         * whenever the other is.
         */
        private String additionalFeeAlias;

        /**
         * Held as a long like the other discount amounts; it reads zero when never set.
         */
        private long levelDiscountFee;

        public long getMaxGiftCardFee() {
            return maxGiftCardFee;
        }

        public void setMaxGiftCardFee(long maxGiftCardFee) {
            this.maxGiftCardFee = maxGiftCardFee;
        }

        public ArrayList<Long> getAvailableGiftCardIds() {
            return availableGiftCardIds;
        }

        public void setAvailableGiftCardIds(ArrayList<Long> availableGiftCardIds) {
            this.availableGiftCardIds = availableGiftCardIds;
        }

        public int getNotAvailableGiftCardCount() {
            return notAvailableGiftCardCount;
        }

        public void setNotAvailableGiftCardCount(int notAvailableGiftCardCount) {
            this.notAvailableGiftCardCount = notAvailableGiftCardCount;
        }

        public ArrayList<Long> getNotAvailableGiftCardIds() {
            return notAvailableGiftCardIds;
        }

        public void setNotAvailableGiftCardIds(ArrayList<Long> notAvailableGiftCardIds) {
            this.notAvailableGiftCardIds = notAvailableGiftCardIds;
        }

        public int getAvailableGiftCardCount() {
            return availableGiftCardCount;
        }

        public void setAvailableGiftCardCount(int availableGiftCardCount) {
            this.availableGiftCardCount = availableGiftCardCount;
        }

        public long getGiftCardPrice() {
            return giftCardPrice;
        }

        public void setGiftCardPrice(long giftCardPrice) {
            this.giftCardPrice = giftCardPrice;
        }

        public long getIntegralShopAmount() {
            return integralShopAmount;
        }

        public void setIntegralShopAmount(long integralShopAmount) {
            this.integralShopAmount = integralShopAmount;
        }

        public long getSpecialOfferFee() {
            return specialOfferFee;
        }

        public void setSpecialOfferFee(long specialOfferFee) {
            this.specialOfferFee = specialOfferFee;
        }

        public String getAdditionalFeeAlias() {
            return additionalFeeAlias;
        }

        public void setAdditionalFeeAlias(String additionalFeeAlias) {
            this.additionalFeeAlias = additionalFeeAlias;
        }

        public long getAdditionalFee() {
            return additionalFee;
        }

        public void setAdditionalFee(long additionalFee) {
            this.additionalFee = additionalFee;
        }

        public long getLevelDiscountFee() {
            return levelDiscountFee;
        }

        public void setLevelDiscountFee(long levelDiscountFee) {
            this.levelDiscountFee = levelDiscountFee;
        }

        public int getFreightFee() {
            return freightFee;
        }

        public void setFreightFee(int freightFee) {
            this.freightFee = freightFee;
        }

        public int getMaxBalance() {
            return maxBalance;
        }

        public void setMaxBalance(int maxBalance) {
            this.maxBalance = maxBalance;
        }

        public int getMaxIntegral() {
            return maxIntegral;
        }

        public void setMaxIntegral(int maxIntegral) {
            this.maxIntegral = maxIntegral;
        }

        public int getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(int realPrice) {
            this.realPrice = realPrice;
        }

        public int getAvailableVoucherCount() {
            return availableVoucherCount;
        }

        public void setAvailableVoucherCount(int availableVoucherCount) {
            this.availableVoucherCount = availableVoucherCount;
        }

        public int getAvailableIntegral() {
            return availableIntegral;
        }

        public void setAvailableIntegral(int availableIntegral) {
            this.availableIntegral = availableIntegral;
        }

        public int getMaxVoucherFee() {
            return maxVoucherFee;
        }

        public void setMaxVoucherFee(int maxVoucherFee) {
            this.maxVoucherFee = maxVoucherFee;
        }

        /**
         * Prints seven of the int fields. The two gift card counts, every long amount, both id
         * lists and the alias are left out, so log output shows none of them.
         */
        @Override
        public String toString() {
            return "ItemsResult{" +
                    "freightFee=" + freightFee +
                    ", maxBalance=" + maxBalance +
                    ", maxIntegral=" + maxIntegral +
                    ", realPrice=" + realPrice +
                    ", availableVoucherCount=" + availableVoucherCount +
                    ", availableIntegral=" + availableIntegral +
                    ", maxVoucherFee=" + maxVoucherFee +
                    '}';
        }
    }
}
