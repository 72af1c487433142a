package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. The user object the server answers at sign-in (with its sessionToken) is
 * kept as JSON in the app's preferences; every getter reads that copy.
 * <p>
 * Login state: a user is signed in while a session token is stored. A signed-in user of type 4 is
 * the anonymous (skip-login) user, who may upgrade by registering. clearUser and logout drop the
 * stored user, which ends the session.
 */
public class UserManager {

    private static final String PREFS = "user_manager";
    private static final String KEY_USER = "user";
    private static final String KEY_DEFAULT_ADDRESS = "default_address_id";
    private static final int TYPE_ANONYMOUS = 4;

    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Screens may read the user before their own context field is set: the app's context then.
        if (context == null) context = com.ixdelin.mobile.module.common.CommonApplication.getInstance();
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- the stored user

    /**
     * A copy of the stored user, or null when nobody is signed in.
     */
    public JSONObject getUserJson(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getMemberInfo(Context context) {
        return getUserJson(context);
    }

    public boolean saveUser(Context context, JSONObject user) {
        if (user == null) return false;
        return prefs(context).edit().putString(KEY_USER, user.toString()).commit();
    }

    public boolean saveUser(Context context, String userJson) {
        try {
            return saveUser(context, new JSONObject(userJson));
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean saveUserInfo(Context context, String userJson) {
        return saveUser(context, userJson);
    }

    public boolean saveUserInfo(Context context, JSONObject user) {
        return saveUser(context, user);
    }

    public boolean saveMemberInfo(Context context, JSONObject user) {
        return saveUser(context, user);
    }

    /**
     * Sets one field of the stored user. Nothing is stored while nobody is signed in.
     */
    public boolean saveUserInfo(Context context, String key, Object value) {
        JSONObject user = getUserJson(context);
        if (user == null) return false;
        try {
            user.put(key, value);
        } catch (JSONException e) {
            return false;
        }
        return saveUser(context, user);
    }

    public boolean saveValue(Context context, String key, Object value) {
        return saveUserInfo(context, key, value);
    }

    public boolean putValue(Context context, String key, Object value) {
        return saveUserInfo(context, key, value);
    }

    public boolean setValue(Context context, String key, Object value) {
        return saveUserInfo(context, key, value);
    }

    public boolean setPreference(Context context, String key, Object value) {
        return saveUserInfo(context, key, value);
    }

    public boolean setProperty(Context context, String key, Object value) {
        return saveUserInfo(context, key, value);
    }

    /**
     * A field of the stored user, following nested objects key by key (e.g. "level", "id"); null
     * when the user, a key or a nested object is missing.
     */
    public Object getUserInfo(Context context, String... keys) {
        Object value = getUserJson(context);
        for (String key : keys) {
            if (!(value instanceof JSONObject)) return null;
            JSONObject object = (JSONObject) value;
            value = object.isNull(key) ? null : object.opt(key);
        }
        return value;
    }

    public Object getUserValue(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getUserField(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getStoredValue(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getNestedField(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getValue(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getField(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getPreference(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getProperty(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getUserProperty(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getCache(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    public Object getCacheValue(Context context, String... keys) {
        return getUserInfo(context, keys);
    }

    private String getString(Context context, String key) {
        Object value = getUserInfo(context, key);
        return value == null ? null : String.valueOf(value);
    }

    // ---- who is signed in

    public String getUserId(Context context) {
        return getString(context, "id");
    }

    public String getMemberId(Context context) {
        return getUserId(context);
    }

    public String getSessionId(Context context) {
        return getUserId(context);
    }

    /**
     * The posting user of a forum post: the user id.
     */
    public String getAdmin(Context context) {
        return getUserId(context);
    }

    public String isAdmin(Context context) {
        return getAdmin(context);
    }

    /**
     * The session token the requests carry; "" while nobody is signed in.
     */
    public String getSessionToken(Context context) {
        String token = getString(context, "sessionToken");
        return token == null ? "" : token;
    }

    /**
     * The member id that the requests put in their {memberId} paths; null while nobody is signed
     * in.
     */
    public String getToken(Context context) {
        return getUserId(context);
    }

    /**
     * The member id that the account requests put in their {memberId} paths.
     */
    public String getUserToken(Context context) {
        return getUserId(context);
    }

    /**
     * The user id the article (cms) requests send: banners, search and recommendations.
     */
    public String getAppId(Context context) {
        return getUserId(context);
    }

    public String getAccessKey(Context context) {
        return getUserId(context);
    }

    public String getPreferredFilter(Context context) {
        return getUserId(context);
    }

    public String getNickname(Context context) {
        return getString(context, "nickName");
    }

    public String getNickName(Context context) {
        return getNickname(context);
    }

    public String getUserName(Context context) {
        return getNickname(context);
    }

    public String getMemberName(Context context) {
        return getNickname(context);
    }

    public String getAvatar(Context context) {
        return getString(context, "icon");
    }

    public String getIcon(Context context) {
        return getAvatar(context);
    }

    public String getUserIcon(Context context) {
        return getAvatar(context);
    }

    public String getAvatarUrl(Context context) {
        return getAvatar(context);
    }

    /**
     * The user's points as text, "0" when not known.
     */
    public String getIntegral(Context context) {
        Object value = getUserInfo(context, "integral");
        if (value instanceof Number) return String.valueOf(((Number) value).longValue());
        return value == null ? "0" : String.valueOf(value);
    }

    public int getSignDay(Context context) {
        Object value = getUserInfo(context, "signDay");
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean isIdentityVerified(Context context) {
        return !TextUtils.isEmpty(getString(context, "identity"));
    }

    // ---- login state

    public boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getSessionToken(context));
    }

    public boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    public boolean isSignedIn(Context context) {
        return isLoggedIn(context);
    }

    public boolean isNotLoggedIn(Context context) {
        return !isLoggedIn(context);
    }

    public boolean isLoggedOut(Context context) {
        return !isLoggedIn(context);
    }

    public boolean needLogin(Context context) {
        return !isLoggedIn(context);
    }

    public boolean needsLogin(Context context) {
        return !isLoggedIn(context);
    }

    public boolean isSignInRequired(Context context) {
        return !isLoggedIn(context);
    }

    /**
     * True for the anonymous user (type 4), who is signed in without an account.
     */
    public boolean isAnonymous(Context context) {
        Object type = getUserInfo(context, "type");
        return isLoggedIn(context) && type instanceof Number && ((Number) type).intValue() == TYPE_ANONYMOUS;
    }

    public boolean isGuest(Context context) {
        return isAnonymous(context);
    }

    public boolean isSkipLogin(Context context) {
        return isAnonymous(context);
    }

    /**
     * Drops the stored user and the default address, ending the session.
     */
    public void clearUser(Context context) {
        prefs(context).edit().remove(KEY_USER).remove(KEY_DEFAULT_ADDRESS).commit();
    }

    public void logout(Context context) {
        clearUser(context);
    }

    // ---- default address

    public String getDefaultAddressId(Context context) {
        return prefs(context).getString(KEY_DEFAULT_ADDRESS, "");
    }

    public String getAddressId(Context context) {
        return getDefaultAddressId(context);
    }

    public void setDefaultAddressId(Context context, String addressId) {
        prefs(context).edit().putString(KEY_DEFAULT_ADDRESS, addressId == null ? "" : addressId).commit();
    }

    /**
     * Adds the id to the user's addressIds, once.
     */
    public void saveAddressId(Context context, String addressId) {
        JSONObject user = getUserJson(context);
        if (user == null || TextUtils.isEmpty(addressId)) return;
        JSONArray ids = user.optJSONArray("addressIds");
        if (ids == null) ids = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            if (addressId.equals(ids.optString(i))) return;
        }
        ids.put(addressId);
        saveUserInfo(context, "addressIds", ids);
    }

    /**
     * Removes the id from the user's addressIds.
     */
    public void deleteLocalAddress(Context context, String addressId) {
        JSONObject user = getUserJson(context);
        if (user == null || addressId == null) return;
        JSONArray ids = user.optJSONArray("addressIds");
        if (ids == null) return;
        JSONArray kept = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            if (!addressId.equals(ids.optString(i))) kept.put(ids.opt(i));
        }
        saveUserInfo(context, "addressIds", kept);
    }
}
