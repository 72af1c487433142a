/*
 * Integral wraps a balance value read by Gson from the JSON key "result", keeping it as a string
 * with only a getter and a toString.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

public class Integral {

    /**
     * The balance stays a string, so callers must convert it themselves before doing arithmetic.
     */
    @SerializedName("result")
    private String integralBalance;

    public String getIntegralBalance() {
        return integralBalance;
    }

    /**
     * Quotes the balance, so a null value prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "Integral{" +
                "integralBalance='" + integralBalance + '\'' +
                '}';
    }
}
