/*
 * Builds the HTTP headers for bill requests: the app id and API key from PayConfig, a fixed user
 * agent and the current user's session token.
 */
package com.ixdelin.mobile.module.common.pay;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestHeaders {

    static Map<String, String> defaultHeaders() {
        return buildHeaders(true);
    }

    /**
     * The returned map is new on each call.
     */
    static Map<String, String> buildHeaders(boolean jsonContent) {
        Map<String, String> headers = new HashMap<String, String>();
        fillHeaders(headers, PayConfig.appId, PayConfig.apiKey);
        return headers;
    }

    static void fillHeaders(Map<String, String> headers, String appId, String apiKey) {
        headers.put("X-ML-AppId", appId);
        headers.put("X-ML-APIKey", apiKey);

        headers.put("User-Agent", "appmaker-v1.0");
        // The session token is read on every call, so each request carries whoever is logged in at
        // that moment.
        String sessionToken = UserManager.getInstance().getSessionToken(CommonApplication.getInstance().getApplicationContext());
        headers.put("X-ML-Session-Token", sessionToken);
    }
}
