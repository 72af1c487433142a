/*
 * Lets the user edit a signature that is prefilled from the "INTENT_KEY_SIGNATURE" extra and
 * returned to the caller. Tapping the toolbar's send view returns RESULT_OK with the current text
 * under that same key and closes. The navigation button closes without setting a result.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


public class SignatureActivity extends AccountBaseActivity {
    private EditText signatureInput;
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_signature);
        init();
    }

    private void init() {
        setupToolbar();
        initInput();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.activity_signature_title);

        final View saveView = toolbar.findViewById(R.id.send);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned even when empty, so the caller receives an empty string
                // rather than no extra.
                setResult(RESULT_OK, new Intent().putExtra("INTENT_KEY_SIGNATURE", signatureInput.getText().toString()));
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initInput() {
        signature = getIntent().getStringExtra("INTENT_KEY_SIGNATURE");
        signatureInput = (EditText) findViewById(R.id.signature);
        if (!TextUtils.isEmpty(signature)) {
            signatureInput.setText(signature);
            // Places the cursor after the prefilled text so typing continues at its end. This is
            // skipped for a null or empty extra, which leaves the field blank.
            signatureInput.setSelection(signature.length());
        }
    }
}
