/*
 * Describes one shipping mode inside a Freight template: an express code, a default ExpressTable,
 * further ExpressTables, free-shipping rules and an optional display alias. Each ExpressTable
 * lists zone code strings. getAllZones joins them, and contain decides whether a region code falls
 * under one of those zones at province or city level. Freight calls contain on each mode to pick
 * the modes for a region, so any change to the matching rules here changes which modes Freight
 * offers. FreePrinciple keeps its own integer zone list, which neither getAllZones nor contain
 * reads.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ExpressUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运费模式
 */

public class FreightMode implements java.io.Serializable {
    /**
     * express is the code passed to ExpressUtils for the fallback display name, and
     * Freight.getModeList compares it against fixed values.
     */
    private int express;
    private ExpressTable defExpress;
    private List<ExpressTable> expressTables;
    /**
     * The freePrinciple flag and the freePrinciples list are set separately, and nothing here
     * keeps them in step.
     */
    private boolean freePrinciple;//是否包邮
    private List<FreePrinciple> freePrinciples;
    private String alias;//自定义物流名称

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public ExpressTable getDefExpress() {
        return defExpress;
    }

    public void setDefExpress(ExpressTable defExpress) {
        this.defExpress = defExpress;
    }

    public List<ExpressTable> getExpressTables() {
        return expressTables;
    }

    public void setExpressTables(List<ExpressTable> expressTables) {
        this.expressTables = expressTables;
    }

    public boolean isFreePrinciple() {
        return freePrinciple;
    }

    public void setFreePrinciple(boolean freePrinciple) {
        this.freePrinciple = freePrinciple;
    }

    public List<FreePrinciple> getFreePrinciples() {
        return freePrinciples;
    }

    public void setFreePrinciples(List<FreePrinciple> freePrinciples) {
        this.freePrinciples = freePrinciples;
    }

    public String getAlias() {
        // A non-empty alias wins. Otherwise the name comes from ExpressUtils for the express code,
        // which needs the CommonApplication instance to exist.
        if(!TextUtils.isEmpty(this.alias)) return this.alias;
        return ExpressUtils.getExpressName(CommonApplication.getInstance(), this.express);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // alias is not printed, so a custom name does not show in logs built from this.
        return "FreightMode{" +
                "express=" + express +
                ", defExpress=" + defExpress +
                ", expressTables=" + expressTables +
                ", freePrinciple=" + freePrinciple +
                ", freePrinciples=" + freePrinciples +
                '}';
    }

    /**
     * One fee table: the four fee and count numbers are only stored here, and zones holds the
     * region code strings that getAllZones reads.
     */
    public static class ExpressTable implements java.io.Serializable {
        private int defaultFee;
        private int defaultCount;
        private int incCount;
        private int incFee;
        private List<String> zones;

        public int getDefaultFee() {
            return defaultFee;
        }

        public void setDefaultFee(int defaultFee) {
            this.defaultFee = defaultFee;
        }

        public int getDefaultCount() {
            return defaultCount;
        }

        public void setDefaultCount(int defaultCount) {
            this.defaultCount = defaultCount;
        }

        public int getIncCount() {
            return incCount;
        }

        public void setIncCount(int incCount) {
            this.incCount = incCount;
        }

        public int getIncFee() {
            return incFee;
        }

        public void setIncFee(int incFee) {
            this.incFee = incFee;
        }

        public List<String> getZones() {
            return zones;
        }

        public void setZones(List<String> zones) {
            this.zones = zones;
        }

        @Override
        public String toString() {
            return "ExpressTable{" +
                    "defaultFee=" + defaultFee +
                    ", defaultCount=" + defaultCount +
                    ", incCount=" + incCount +
                    ", incFee=" + incFee +
                    ", zones=" + zones +
                    '}';
        }
    }

    /**
     * One free-shipping rule with its own express code, principle and unit numbers, kept only for
     * callers. Its zones are Integers, unlike ExpressTable's Strings.
     */
    public static class FreePrinciple implements java.io.Serializable {
        private int express;
        private int principle;
        private int unit;
        private List<Integer> zones;

        public int getExpress() {
            return express;
        }

        public void setExpress(int express) {
            this.express = express;
        }

        public int getPrinciple() {
            return principle;
        }

        public void setPrinciple(int principle) {
            this.principle = principle;
        }

        public int getUnit() {
            return unit;
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        public List<Integer> getZones() {
            return zones;
        }

        public void setZones(List<Integer> zones) {
            this.zones = zones;
        }

        @Override
        public String toString() {
            return "FreePrinciple{" +
                    "express=" + express +
                    ", principle=" + principle +
                    ", unit=" + unit +
                    ", zones=" + zones +
                    '}';
        }
    }


    /**
     * The default table's zones come first, then each extra table's zones in list order. Null or
     * empty zone lists are skipped, and duplicates are kept.
     */
    public ArrayList<String> getAllZones() {
        ArrayList<String> list = new ArrayList<>();
        ExpressTable defExpressTable = getDefExpress();
        if (defExpressTable != null) {
            if (defExpressTable.getZones() != null && !defExpressTable.getZones().isEmpty()) {
                list.addAll(defExpressTable.getZones());
            }
        }
        List<ExpressTable> expressTables = getExpressTables();
        if (expressTables != null && !expressTables.isEmpty()) {
            for (ExpressTable expressTable : expressTables) {
                if (expressTable.getZones() != null && !expressTable.getZones().isEmpty()) {
                    list.addAll(expressTable.getZones());
                }
            }
        }

        return list;
    }

    /**
     * location must not be null, because equals is called on it first. "0" becomes "000000".
     */
    public boolean contain(String location) {
        if (location.equals("0")) location = "000000";
        boolean contain = false;
        // Codes shorter than four characters are padded with '0' on the right so both prefix cuts
        // are safe. For example, "44" becomes "4400", and "5" becomes "5000" with province "50".
        if (location.length() < 4) {
            StringBuilder stringBuilder = new StringBuilder(location);
            for (int i = 0, padding = 4 - stringBuilder.length(); i < padding; i++) {
                stringBuilder.append("0");
            }
            location = stringBuilder.toString();
        }
        // Only the province and city prefixes of location are compared, so district digits after
        // the fourth character never affect the result.
        String province = location.substring(0, 2);
        String city = location.substring(0, 4);
        ArrayList<String> list = getAllZones();
        Set<String> provinceSet = new HashSet<>();
        Set<String> citySet = new HashSet<>();
        // A zone ending in "0000" counts as a province and one ending in "00" as a city. Other
        // zones are not matched. Each zone needs at least four characters for substring(4) to
        // succeed.
        for (String string : list) {
            if (string.substring(2).equals("0000")) {
                //该zone是省
                provinceSet.add(string.substring(0, 2));
            } else if (string.substring(4).equals("00")) {
                citySet.add(string.substring(0, 4));
            }
        }
        // Either level is enough. Zones ["440000"] contain "440305" by province, and zones
        // ["350100"] contain "350102" by city "3501", but not "350200".
        if (citySet.contains(city) || provinceSet.contains(province)) {
            contain = true;
        }
        return contain;
    }
}
