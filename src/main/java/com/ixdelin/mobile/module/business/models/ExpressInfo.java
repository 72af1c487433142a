/*
 * A serializable holder for an express tracking answer: a company code, a numeric state and a list
 * of trace lines, each with a time and a text.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * Express tracking answer: company code, state and the trace lines.
 */
public class ExpressInfo implements Serializable {
    private String com;
    private int state;
    private List<Data> data;

    public String getCom() {
        return com;
    }

    public int getState() {
        return state;
    }

    public List<Data> getData() {
        return data;
    }
    public static class Data implements Serializable {
        /**
         * The time is kept as the string received and is not parsed.
         */
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
