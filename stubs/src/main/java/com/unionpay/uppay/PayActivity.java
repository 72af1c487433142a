package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* Stand-in for the UnionPay SDK (pay service: plain stand-in). Nothing is paid here: startPay answers the calling activity with pay_result "cancel" unless a test sets the answer with UPPayAssistEx.answerWith. */
public class PayActivity extends Activity {
    public static final String EXTRA_ANSWER = "com.unionpay.answer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = getIntent().getStringExtra(EXTRA_ANSWER);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answer == null ? "cancel" : answer));
        finish();
    }
}
