/*
 * Tracking of one parcel, read from JSON as a list of stations. Each Trace keeps the server's text
 * as given, with none of it parsed.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The tracking of a parcel: its stations, oldest first.
 */
public class ExpressDetail {

    private List<Trace> traces;

    public List<Trace> getTraces() {
        return traces;
    }


    /**
     * Static, so a JSON parser can create it without an enclosing ExpressDetail.
     */
    public static class Trace {
        private String acceptStation;
        /**
         * Stored as text: sorting on it compares strings, not times.
         */
        private String acceptTime;
        private String remark;

        public String getAcceptStation() {
            return acceptStation;
        }

        public String getAcceptTime() {
            return acceptTime;
        }

        public String getRemark() {
            return remark;
        }
    }
}
