/*
 * Edits a free-text remark and hands it back to the caller. The starting text arrives in the
 * "remark" extra, and a counter beside the field shows the current length against 255 after every
 * change. The save button in the toolbar returns the edited text under the same key with
 * RESULT_OK, while the back arrow closes without setting a result.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

public class RemarkActivity extends BaseActivity {

    private AppCompatEditText editText;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_remark);
        final String remark = getIntent().getStringExtra("remark");
        initToolbar();

        editText = (AppCompatEditText) findViewById(R.id.edit_text);
        countView = (TextView) findViewById(R.id.tv_count);
        // The watcher is attached before the initial text is set, so setting a non-empty remark
        // below already refreshes the counter.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String message = s.toString();
                updateCount(message);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (!TextUtils.isEmpty(remark)) {
            editText.setText(remark);
            // Puts the cursor after the last character, for example at 3 for "abc".
            editText.setSelection(remark.length());
        }
        // Still needed when the remark is null or empty, because then setText is skipped and the
        // watcher never fires; the counter then reads 0/255.
        updateCount(remark);

    }

    /**
     * Writes the length as, for example, 3/255 for "abc"; null and empty both give 0/255. This
     * method only displays the count.
     */
    private void updateCount(String content) {
        if (!TextUtils.isEmpty(content)) {
            countView.setText(content.length() + "/255");
        } else {
            countView.setText("0/255");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView save = (TextView) toolbar.findViewById(R.id.right);
        title.setText(R.string.activity_common_remark);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("remark", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
