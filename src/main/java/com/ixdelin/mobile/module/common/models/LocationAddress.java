/*
 * A mutable place record that setters fill field by field. Serializable lets it travel in an
 * Intent or Bundle.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A place picked on the map or from search suggestions.
 */
public class LocationAddress implements Serializable {

    private String name;
    private String detail;
    /**
     * la and lo default to 0 until they are set. A place whose values were never set therefore
     * cannot be told from one whose values really are 0.
     */
    private double la;
    private double lo;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
