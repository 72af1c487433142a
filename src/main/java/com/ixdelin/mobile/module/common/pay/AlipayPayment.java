/*
 * Starts an Alipay payment. It rejects a negative fee, then queues a bill request on the shared
 * single-thread executor. When the server has created the bill, the callback runs the Alipay SDK
 * on that same executor thread with the order string the server returned. It parses the SDK's
 * status and posts the outcome to the caller's PayCallback on the main thread.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLCancelException;
import com.maxleap.exception.MLException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayPayment {

    public static void pay(final Activity activity, String subject, int totalFee,
                           String billNum, Integer billTimeout, Map<String, String> extras,
                           final PayCallback callback) {

        // Zero passes this check. This error is delivered directly on the calling thread, not
        // posted to the main thread.
        if (totalFee < 0) {
            callback.deliver(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }

        // Passing true makes the bill body carry supportAliOpenApi, so the server can answer with
        // an openApi flag.
        PayConfig.executor.execute(new BillRequest(MLIapTransaction.PaySource.ALIPAY_APP, true, activity, billNum, billTimeout, extras, callback, subject, totalFee, new BillCallback() {
            @Override
            public void onBillCreated(BillRequest billRequest, String id, JSONObject jsonObj) throws JSONException, MLException {
                // A missing "ali_app" key throws JSONException, which BillRequest.run catches and
                // reports to the callback as an MLException.
                String raw = jsonObj.getString("ali_app");
                // The server's openApi flag picks the SDK call: payV2 returns a map, the older pay
                // returns a single string, and each has its own AlipayResult constructor.
                boolean supportAliOpenApi = jsonObj.optBoolean("openApi", false);
                final PayTask alipay = new PayTask(activity);
                AlipayResult result;
                if (!supportAliOpenApi) {
                    // The SDK call blocks until the user finishes; it runs on the executor thread,
                    // never on the main thread.
                    String response = alipay.pay(raw, true);
                    result = new AlipayResult(response);
                } else {
                    Map<String, String> response = alipay.payV2(raw, true);
                    result = new AlipayResult(response);
                }
                result.getResult();
                String resultStatus = result.getResultStatus();

                // Status 9000 delivers the bill id as the result, 6001 a cancel, and 8000 a
                // code-8000 "in process" error. Any other value, including a null status from an
                // empty response, becomes a code -1 error.
                if (TextUtils.equals(resultStatus, "9000")) {
                    postResult(callback, id, null);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    postResult(callback, null, new MLCancelException());
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    postResult(callback, null, new PayException(8000, "Order is still in process."));
                } else {
                    postResult(callback, null, new PayException(-1, "Unknown error."));
                }
            }
        }));
    }

    /**
     * Holds the three values of an Alipay response; each stays null when the response is empty or
     * lacks that field.
     */
    private static class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AlipayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            // Each ';'-separated part is checked against the three field names by prefix.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }
                // A "resultStatus={...}" part also starts with "result"; extractField then finds
                // no "result={" and returns the whole part, so result holds it until a later real
                // result part overwrites it.
                if (resultParam.startsWith("result")) {
                    result = extractField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }
        }

        /**
         * Only the three known keys are read; other keys are ignored, and a null map leaves every
         * field null.
         */
        public AlipayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

        // Returns the text between "field={" and the last "}", or the input unchanged.
        private String extractField(String rawResult, String field) {
            String out = field + "={";
            if (rawResult.indexOf(out) < 0) {
                return rawResult;
            }
            int start = rawResult.indexOf(out);
            start = start + out.length();
            int end = rawResult.lastIndexOf("}");
            // With "memo={}", start and end are both 6, so start >= end and the raw text "memo={}"
            // is returned rather than an empty string.
            if (start < 0 || start >= rawResult.length() || end <= 0 || end >= rawResult.length() || start >= end) {
                return rawResult;
            }
            // For "memo={abc}": start is 0 + 6 = 6 and end is the last '}' at 9, giving "abc".
            return rawResult.substring(start, end);
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }

}
