/*
 * Lets the user edit one line of text and returns it to the caller on send. The title, starting
 * text and maximum length come from intent extras, with 100 characters used when no length is
 * given, and a counter below the field shows the current length against that limit.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

public class InputCustomFieldActivity extends BaseActivity {

    private EditText inputField;
    private TextView counterText;
    private String initialText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_input_custom_field);

        initViews();
    }

    private void initViews() {
        setUpToolbar();
        setUpInput();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getIntent().getStringExtra("intent_key_title"));
        toolbar.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the edited text under the same extra key it was received with; closing
                // by the navigation button instead finishes without setting a result.
                setResult(RESULT_OK, new Intent().putExtra("intent_key_txt", inputField.getText().toString()));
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

    private void setUpInput() {
        initialText = getIntent().getStringExtra("intent_key_txt");
        // 100 is used when the caller gives no limit; the filter below blocks typing past it.
        final int maxLength = getIntent().getIntExtra("intent_key_txt_length", 100);
        inputField = (EditText) findViewById(R.id.signature);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        inputField.setFilters(FilterArray);
        if (!TextUtils.isEmpty(initialText)) {
            inputField.setText(initialText);
            // Puts the cursor after the prefilled text, for example at 5 for "hello".
            inputField.setSelection(initialText.length());
        }

        counterText = (TextView) findViewById(R.id.txt_no);
        // Filled once here because the watcher runs only on later edits, so prefilled text shows
        // its length at once, such as "5/100".
        counterText.setText(inputField.getText().toString().length() + "/" + maxLength);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the count always matches the field's current content.
                counterText.setText(s.toString().length() + "/" + maxLength);
            }
        });
    }
}
