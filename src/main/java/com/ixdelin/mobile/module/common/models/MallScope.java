/*
 * Describes a mall's delivery settings and location on top of the pickup configuration, aliases
 * and time slots inherited from MallScopeBase. Its own accessors pass fields through unchanged;
 * getAgreementAlias reads the inherited pickup config entity and falls back to a string resource
 * when the entity or its alias is absent. setExpectedDeliveryTime is overridden with an empty
 * body, so calls on a MallScope leave the inherited expectedDeliveryTime at the value it already
 * held.
 */
package com.ixdelin.mobile.module.common.models;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MallScope extends MallScopeBase implements Serializable {

    private String objectId;
    private int beginMoney;
    private int distMoney;
    private int distScopeType;
    private List<DistScope> distScope;
    private boolean enableDist;
    private double latitude;
    private double longitude;
    /**
     * scope, name, logo and type have getters only; nothing in this class writes them, so they
     * keep their defaults (0 or null) unless deserialization fills them.
     */
    private float scope;
    private String name;
    private String logo;
    private int type;
    private ArrayList<String> tags; //标签
    private int openUp;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getOpenUp() {
        return openUp;
    }

    public void setOpenUp(int openUp) {
        this.openUp = openUp;
    }

    public int getBeginMoney() {
        return beginMoney;
    }

    public void setBeginMoney(int beginMoney) {
        this.beginMoney = beginMoney;
    }

    public int getDistMoney() {
        return distMoney;
    }

    public void setDistMoney(int distMoney) {
        this.distMoney = distMoney;
    }

    public List<DistScope> getDistScope() {
        return distScope;
    }

    public void setDistScope(List<DistScope> distScope) {
        this.distScope = distScope;
    }

    public int getDistScopeType() {
        return distScopeType;
    }

    public void setDistScopeType(int distScopeType) {
        this.distScopeType = distScopeType;
    }

    public boolean isEnableDist() {
        return enableDist;
    }

    public void setEnableDist(boolean enableDist) {
        this.enableDist = enableDist;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    public float getScope() {
        return scope;
    }

    public String getName(){
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getType() {
        return type;
    }

    // The store pickup agreement's alias in 《》, or the default agreement name when it has none.
    public String getAgreementAlias(Context context) {
        // Calls the inherited getter twice, once for the null check and once to read the alias;
        // the check keeps a mall with no pickup config from throwing NullPointerException.
        String alias = getGetBySelfFromStoreConfigEntity() == null
                ? null : getGetBySelfFromStoreConfigEntity().getAgreementAlias();
        // TextUtils.isEmpty is true for both null and "", so a missing alias and an empty one both
        // get the resource text.
        if (TextUtils.isEmpty(alias)) {
            return context.getString(R.string.text_agreement_shop_get);
        }
        // An alias of Terms comes back as 《Terms》.
        return "《".concat(alias).concat("》");
    }

    @Override
    public String toString() {
        // Omits name, logo, tags, scope, type, openUp and every inherited field, so two scopes
        // differing only in those print alike.
        return "MallScope{" +
                "beginMoney=" + beginMoney +
                ", distMoney=" + distMoney +
                ", distScopeType=" + distScopeType +
                ", distScope=" + distScope +
                ", enableDist=" + enableDist +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", objectId='" + objectId + '\'' +
                '}';
    }

    // A mall scope ignores the expected delivery time.
    @Override
    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
    }
}
