/*
 * Serializable holder of a shop's pickup-time settings that ShopGetTime reads: the mode, weekday
 * period configs, opening windows, prepare minutes, identifiers, agreement text and address. The
 * fields are protected with getters only, and ShopGetTime, in the same package, reads them
 * directly.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.io.Serializable;
import java.util.List;

public class ShopGetTimeBase implements Serializable {

    protected int timeType;// 1时间点   2时间段
    protected List<MallScopeBase.DayTime> timeConfigs;
    protected List<BusinessShop.OpenCloseTime> openCloseTimeConfigs;

    /**
     * Minutes added to the current time before the first offered slot.
     */
    protected int prepareTimeMin;

    protected String objectId;
    protected String mallId;

    protected String agreement;

    protected String agreementAlias;

    protected String address;

    public int getPrepareTimeMin() {
        return prepareTimeMin;
    }

    public int getTimeType() {
        return timeType;
    }

    public List<MallScopeBase.DayTime> getTimeConfigs() {
        return timeConfigs;
    }

    public String getObjectId() {
        return objectId;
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

    /**
     * Strips every "_0" and then each remaining "_", e.g. "A_0B_C" gives "ABC"; a null address
     * throws NullPointerException.
     */
    public String getAddress() {
        return address.replaceAll("_0", "").replaceAll("_", "");
    }
}
