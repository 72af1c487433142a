/*
 * Holds one member's profile, account figures and relation flags, filled in a single pass by
 * jsonToUser from a server JSON object; nothing else in the class reads JSON. Getters expose every
 * field, and setters exist only for the id, the profile text fields, sex, zone, the follow flag
 * and the black switch, so those can be changed in memory after reading. Being Serializable, a
 * whole user can travel in an Intent or Bundle.
 */
package com.ixdelin.mobile.module.account.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The member as the server returns it (log-in reply, member info), also the author or profile of a feed or forum user. Built from the stored user JSON with jsonToUser.
 */
public class User implements Serializable {

    /**
     * Stays null when the JSON key is absent or holds JSON null, like every String field here.
     */
    private String id;
    private String sessionToken;
    private int type;
    private String phone;
    private String nickName;
    private String icon;
    private String background;
    private String signature;
    private String realname;
    /**
     * Keep the -1 default in mind when testing it: it must not be mistaken for a real value of 0.
     */
    private int sex;
    private int zoneCode;
    private String zoneAddress;
    private String identity;
    private String birthday;
    private String customAttr;
    private String memCustomAttr;
    /**
     * Null, not empty, when the JSON has no addressIds array, so callers must check before
     * iterating.
     */
    private java.util.List<String> addressIds;
    private int levelId;
    private String levelName;
    private int discount;
    /**
     * Read with optLong, so a missing or non-numeric value gives 0; the number is stored exactly
     * as the server sends it, with no conversion here.
     */
    private long balance;
    private long memberFreezeBalance;
    private long integral;
    private int voucherCount;
    private boolean communityLeaderFlag;
    private boolean regionAgentFlag;
    private int follows;
    private int fans;
    private int wins;
    private boolean followOrNot;
    private boolean friendsOrNot;
    private boolean blackSwitch;

    /**
     * Reads a user from its JSON; a missing String stays null, a missing sex is -1 (unset), other
     * missing numbers 0 and flags false. Returns null for a null object.
     */
    public static User jsonToUser(JSONObject json) {
        // A null object gives a null user, so every caller of jsonToUser must handle null too.
        if (json == null) {
            return null;
        }
        User user = new User();
        // isNull is true both for a missing key and for JSON null, so either ends as Java null
        // instead of the empty string optString returns for a missing key; the same pattern
        // repeats for each String field below.
        user.id = json.isNull("id") ? null : json.optString("id");
        user.sessionToken = json.isNull("sessionToken") ? null : json.optString("sessionToken");
        user.type = json.optInt("type", 0);
        user.phone = json.isNull("phone") ? null : json.optString("phone");
        user.nickName = json.isNull("nickName") ? null : json.optString("nickName");
        user.icon = json.isNull("icon") ? null : json.optString("icon");
        user.background = json.isNull("background") ? null : json.optString("background");
        user.signature = json.isNull("signature") ? null : json.optString("signature");
        user.realname = json.isNull("realname") ? null : json.optString("realname");
        // Default -1 differs from the 0 used for the other ints; e.g. an empty object {} gives sex
        // -1 but type, zoneCode and levelId 0.
        user.sex = json.optInt("sex", -1);
        user.zoneCode = json.optInt("zoneCode", 0);
        user.zoneAddress = json.isNull("zoneAddress") ? null : json.optString("zoneAddress");
        user.identity = json.isNull("identity") ? null : json.optString("identity");
        user.birthday = json.isNull("birthday") ? null : json.optString("birthday");
        user.customAttr = json.isNull("customAttr") ? null : json.optString("customAttr");
        user.memCustomAttr = json.isNull("memCustomAttr") ? null : json.optString("memCustomAttr");
        user.levelId = json.optInt("levelId", 0);
        user.levelName = json.isNull("levelName") ? null : json.optString("levelName");
        user.discount = json.optInt("discount", 0);
        // optLong without a default falls back to 0, and a numeric string such as "1500" is
        // coerced to 1500.
        user.balance = json.optLong("balance");
        user.memberFreezeBalance = json.optLong("memberFreezeBalance");
        user.integral = json.optLong("integral");
        user.voucherCount = json.optInt("voucherCount", 0);
        // optBoolean falls back to false, so any of these flags missing from the JSON reads as
        // false.
        user.communityLeaderFlag = json.optBoolean("communityLeaderFlag");
        user.regionAgentFlag = json.optBoolean("regionAgentFlag");
        user.follows = json.optInt("follows", 0);
        user.fans = json.optInt("fans", 0);
        user.wins = json.optInt("wins", 0);
        user.followOrNot = json.optBoolean("followOrNot");
        user.friendsOrNot = json.optBoolean("friendsOrNot");
        user.blackSwitch = json.optBoolean("blackSwitch");
        // The list is created only when addressIds is a JSON array; each entry is read with
        // optString, so a number entry such as 12 becomes "12".
        JSONArray ids = json.optJSONArray("addressIds");
        if (ids != null) {
            user.addressIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                user.addressIds.add(ids.optString(i));
            }
        }
        return user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Second getter over the same nickName field; both return the same value, and setNickname
     * writes that field.
     */
    public String getNickname() {
        return nickName;
    }

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneAddress() {
        return zoneAddress;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCustomAttr() {
        return customAttr;
    }

    public String getMemCustomAttr() {
        return memCustomAttr;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this user.
     */
    public java.util.List<String> getAddressIds() {
        return addressIds;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getDiscount() {
        return discount;
    }

    public long getBalance() {
        return balance;
    }

    public long getMemberFreezeBalance() {
        return memberFreezeBalance;
    }

    public long getIntegral() {
        return integral;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public boolean isCommunityLeaderFlag() {
        return communityLeaderFlag;
    }

    public boolean isRegionAgentFlag() {
        return regionAgentFlag;
    }

    public int getFollows() {
        return follows;
    }

    public int getFans() {
        return fans;
    }

    public int getWins() {
        return wins;
    }

    public boolean isFollowOrNot() {
        return followOrNot;
    }

    public void setFollowOrNot(boolean followOrNot) {
        this.followOrNot = followOrNot;
    }

    public boolean isFriendsOrNot() {
        return friendsOrNot;
    }

    public boolean isBlackSwitch() {
        return blackSwitch;
    }

    public void setBlackSwitch(boolean blackSwitch) {
        this.blackSwitch = blackSwitch;
    }
}
