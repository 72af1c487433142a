package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Alipay SDK (pay service: plain stand-in). Nothing is paid here: every payment answers "6001" (cancelled) unless a test sets the answer with PayTask.answerWith. */
public class PayTask {
    public static final String CANCELLED = "6001";

    private static volatile String answer = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For a test: the resultStatus the next payments answer with (e.g. "9000" paid, "6001" cancelled). */
    public static void answerWith(String resultStatus) {
        answer = resultStatus == null ? CANCELLED : resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = answer;
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memo(status));
        result.put("result", "");
        return result;
    }

    private static String memo(String status) {
        return CANCELLED.equals(status) ? "Alipay is not available on this machine" : "";
    }
}
