/*
 * Describes a shipping fee template that holds several FreightMode entries, and answers zone
 * questions by going over them. getAllZones gathers every mode's zone codes, and contain checks a
 * region code against those codes at province or city level. getExpressList and getModeList ask
 * each mode's own contain to find the modes that serve a region. Zone codes are compared by
 * position, with the first two characters as the province and the first four as the city.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运费模板
 */

public class Freight implements java.io.Serializable {
    private String templateName;//模板名称
    private String address;//地址
    private long deliverTime;//配送时间
    private boolean free;//是否免运费
    private int calcFeeType;//计费方式
    private boolean regionSupport;//是否支持对应区域
    private List<FreightMode> freightModes;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(long deliverTime) {
        this.deliverTime = deliverTime;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getCalcFeeType() {
        return calcFeeType;
    }

    public void setCalcFeeType(int calcFeeType) {
        this.calcFeeType = calcFeeType;
    }

    public boolean isRegionSupport() {
        return regionSupport;
    }

    public void setRegionSupport(boolean regionSupport) {
        this.regionSupport = regionSupport;
    }

    public List<FreightMode> getFreightModes() {
        return freightModes;
    }

    public void setFreightModes(List<FreightMode> freightModes) {
        this.freightModes = freightModes;
    }

    @Override
    public String toString() {
        return "Freight{" +
                "templateName='" + templateName + '\'' +
                ", address='" + address + '\'' +
                ", deliverTime=" + deliverTime +
                ", free=" + free +
                ", calcFeeType=" + calcFeeType +
                ", regionSupport=" + regionSupport +
                ", freightModes=" + freightModes +
                '}';
    }

    /**
     * Concatenates the zones of all modes in order. Duplicates are kept, and a null or empty mode
     * list gives an empty list.
     */
    public ArrayList<String> getAllZones() {
        ArrayList<String> list = new ArrayList<>();
        List<FreightMode> freightModes = getFreightModes();
        if (freightModes != null && !freightModes.isEmpty()) {//一般快递
            for (FreightMode freightMode : freightModes) {
                list.addAll(freightMode.getAllZones());
            }
        }

        return list;
    }

    /**
     * location must be non-null and at least four characters long, because unlike
     * FreightMode.contain this version adds no padding before substring(0, 4).
     */
    public boolean contain(String location) {
        // "0" is widened to "000000" so the prefix cuts below do not run past its end.
        if (location.equals("0")) location = "000000";
        boolean contain = false;
        String province = location.substring(0, 2);
        String city = location.substring(0, 4);
        ArrayList<String> list = getAllZones();
        Set<String> provinceSet = new HashSet<>();
        Set<String> citySet = new HashSet<>();
        // Zones ending in "0000" go into the province set, and zones ending only in "00" go into
        // the city set. Any other zone, such as "440305", is ignored. Each zone must be at least
        // four characters long for substring(4). For example, zones "440000" and "350100" give
        // provinces {"44"} and cities {"3501"}.
        for (String string : list) {
            if (string.substring(2).equals("0000")) {
                //该zone是省
                provinceSet.add(string.substring(0, 2));
            } else if (string.substring(4).equals("00")) {
                citySet.add(string.substring(0, 4));
            }
        }
        // A match at either level is enough. Location "440305" has province "44" and is contained,
        // and "350102" has city "3501" and is contained too.
        if (citySet.contains(city) || provinceSet.contains(province)) {
            contain = true;
        }
        return contain;
    }

    /**
     * Collects the express code of each mode whose zones cover zon, in mode order. zon must not be
     * null, because FreightMode.contain calls equals on it.
     */
    public ArrayList<Integer> getExpressList(String zon){
        ArrayList<Integer> list = new ArrayList<>();
        List<FreightMode> freightModes = getFreightModes();
        if (freightModes != null && !freightModes.isEmpty()) {
            for (FreightMode freightMode : freightModes) {
                if (freightMode.contain(zon)) {
                    list.add(freightMode.getExpress());
                }
            }
        }

        return list;
    }

    /**
     * A null or empty zon returns an empty list before any mode is checked.
     */
    public ArrayList<FreightMode> getModeList(String zon){
        ArrayList<FreightMode> list = new ArrayList<>();
        if (TextUtils.isEmpty(zon)) return list;
        List<FreightMode> freightModes = getFreightModes();
        if (freightModes != null && !freightModes.isEmpty()) {
            for (FreightMode freightMode : freightModes) {
                // A mode is kept if its zones cover zon or if its express code is 5 or 4. Modes
                // with either code are included whatever their zones.
                if (freightMode.contain(zon)||freightMode.getExpress()==5
                        ||freightMode.getExpress()==4) {
                    list.add(freightMode);
                }
            }
        }

        return list;
    }
}
