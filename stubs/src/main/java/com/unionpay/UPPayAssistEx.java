package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/* Stand-in for the UnionPay SDK (pay service: plain stand-in). Nothing is paid here: startPay answers the calling activity with pay_result "cancel" unless a test sets the answer with UPPayAssistEx.answerWith. */
public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    private static volatile String answer = "cancel";

    /** For a test: the pay_result the next payments answer with ("success", "fail" or "cancel"). */
    public static void answerWith(String payResult) {
        answer = payResult == null ? "cancel" : payResult;
    }

    /** Opens the (stand-in) pay screen, which at once returns pay_result to the caller. */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_ANSWER, answer);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
