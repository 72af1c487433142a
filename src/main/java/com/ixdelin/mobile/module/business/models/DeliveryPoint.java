/*
 * A serializable holder for a pick-up point: its id, its name and a nested time scope that pairs a
 * time type with a list of day times. It has only getters, with no setters.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.io.Serializable;
import java.util.List;

/**
 * A pick-up point of a shop, with its opening time scope.
 */
public class DeliveryPoint implements Serializable {
    private String objectId;
    private String name;
    private TimeScope timeScope;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public TimeScope getTimeScope() {
        return timeScope;
    }
    /**
     * Serializable as well, so a point can be serialized together with its time scope. timeType is
     * not interpreted here.
     */
    public static class TimeScope implements Serializable {
        private int timeType;
        private List<MallScopeBase.DayTime> timeConfig;

        public int getTimeType() {
            return timeType;
        }

        public List<MallScopeBase.DayTime> getTimeConfig() {
            return timeConfig;
        }
    }
}
