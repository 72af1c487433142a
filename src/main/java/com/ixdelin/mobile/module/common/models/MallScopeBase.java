/*
 * Holds delivery and pickup settings: an expected delivery time, a pickup type, shipping types,
 * display aliases for three delivery modes and weekly time slots. Three inner classes describe the
 * store pickup config and nested day and time ranges; being non-static, each of their instances
 * keeps a reference to an enclosing MallScopeBase, and Java serialization writes that enclosing
 * object too. The alias getters return the stored alias or, when it is null or empty, a string
 * resource, so they need a Context.
 */
package com.ixdelin.mobile.module.common.models;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MallScopeBase implements Serializable {

    private long expectedDeliveryTime;

    private int pickUpType;

    /**
     * Has getters only, so nothing in this class sets its fields; a newly constructed instance
     * holds nulls and zeros.
     */
    public class GetBySelfFromStoreConfigEntity implements Serializable {
        private String mallId;

        private String agreement;
        private String agreementAlias;

        private List<DayTime> timeConfigs;
        private int timeType;
        private int prepareTimeMin;

        public int getPrepareTimeMin() {
            return prepareTimeMin;
        }

        public int getTimeType() {
            return timeType;
        }

        public List<DayTime> getTimeConfigs() {
            return timeConfigs;
        }

        public String getMallId() {
            return mallId;
        }

        public String getAgreement() {
            return agreement;
        }

        public String getAgreementAlias() {
            return agreementAlias;
        }
    }

    private GetBySelfFromStoreConfigEntity getBySelfFromStoreConfigEntity;

    private String deliverGoodsAlias;   //配送到家别名
    private String pickUpAlias;         //上门自提别名
    private String selfGetAlias;        //到店自提别名

    public int getPickUpType() {
        return pickUpType;
    }

    public GetBySelfFromStoreConfigEntity getGetBySelfFromStoreConfigEntity() {
        return getBySelfFromStoreConfigEntity;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public List<DayTime> getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Subclasses can override this; MallScope turns it into a no-op, so callers cannot count on it
     * taking effect for every MallScopeBase.
     */
    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public void setDeliveryTime(List<DayTime> deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * Declared after its accessors and never defaulted, so getDeliveryTime can return null.
     */
    private List<DayTime> deliveryTime;

    public class DayTime implements Serializable {
        private List<Integer> weekday;
        private List<TimeDuration> time;

        public List<Integer> getWeekday() {
            return weekday;
        }

        public List<TimeDuration> getTime() {
            return time;
        }
    }

    /**
     * startTime and endTime are plain ints with no check that start comes before end.
     */
    public class TimeDuration implements Serializable {
        private int startTime;
        private int endTime;
        private String remark;

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    private ArrayList<Integer> shippingType;

    public ArrayList<Integer> getShippingType() {
        return shippingType;
    }

    /**
     * Context.getString never returns null, so this result is never null whichever branch runs.
     */
    public String getDeliverGoodsAlias(Context context) {
        if (TextUtils.isEmpty(deliverGoodsAlias)) {
            return context.getString(R.string.activity_order_confirm_deliver_home);
        }
        return deliverGoodsAlias;
    }

    public void setDeliverGoodsAlias(String deliverGoodsAlias) {
        this.deliverGoodsAlias = deliverGoodsAlias;
    }

    public String getPickUpAlias(Context context) {
        if (TextUtils.isEmpty(pickUpAlias)) {
            return context.getString(R.string.activity_order_confirm_self_fetch);
        }
        return pickUpAlias;
    }

    /**
     * Same fallback rule as the other alias getters, but selfGetAlias has no setter in this class.
     */
    public String getSelfGetAlias(Context context) {

        if (TextUtils.isEmpty(selfGetAlias)) {
            return context.getString(R.string.bbc_activity_order_detail_shop_get_type);
        }

        return selfGetAlias;
    }

    public void setPickUpAlias(String pickUpAlias) {
        this.pickUpAlias = pickUpAlias;
    }

    /**
     * Only stored and returned; getExpectedDeliveryTime does not consult it.
     */
    private boolean hideExpectedDeliveryTime;

    public boolean isHideExpectedDeliveryTime() {
        return hideExpectedDeliveryTime;
    }

    public void setHideExpectedDeliveryTime(boolean hideExpectedDeliveryTime) {
        this.hideExpectedDeliveryTime = hideExpectedDeliveryTime;
    }
}
