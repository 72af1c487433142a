/*
 * A generic screen for editing or choosing one string value. The caller passes a title and either
 * a selector list or text-field options (initial content, hint, max length, clear-icon flag). With
 * a list, a RecyclerView shows the choices with a check mark on the "INTENT_KEY_SELECTED" value,
 * and tapping a row returns that row. Otherwise, the toolbar save button returns the field's text.
 * Both paths return the value under "INTENT_KEY_CONTENT" with RESULT_OK. The back arrow finishes
 * with the default cancelled result.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;

import java.util.ArrayList;

public class InputCommonActivity extends AccountBaseActivity {

    private ArrayList<String> selectorList;
    private String selectedValue;
    private EditText inputEdit;
    private ImageView clearIcon;
    private SelectorAdapter adapter;
    /**
     * Kept as a field because initContent hides the toolbar's save button in list mode.
     */
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_input_common);

        init();
    }

    private void init() {
        // initToolbar must run before initContent, because initContent reads toolbar.
        initToolbar();
        initContent();
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("INTENT_KEY_TITLE"));

        View save = toolbar.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned as typed: not trimmed, and possibly empty.
                setResult(RESULT_OK, new Intent().putExtra("INTENT_KEY_CONTENT", inputEdit.getText().toString()));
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

    private void initContent() {
        selectorList = getIntent().getStringArrayListExtra("INTENT_KEY_SELECTOR_LIST");
        selectedValue = getIntent().getStringExtra("INTENT_KEY_SELECTED");
        // with a selector list the screen shows a list instead of a text field
        if (selectorList != null && selectorList.size() > 0) {
            findViewById(R.id.rl_input).setVisibility(View.GONE);
            toolbar.findViewById(R.id.save).setVisibility(View.GONE);
            RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new SelectorAdapter();
            mRecyclerView.setAdapter(adapter);
        } else {
            inputEdit = (EditText) findViewById(R.id.et_input);
            clearIcon = (ImageView) findViewById(R.id.iv_clear);
            // The clear-icon flag defaults to true. When false, the icon stays hidden and no
            // watcher is added.
            if (getIntent().getBooleanExtra("INTENT_KEY_CONTENT_CLEAR", true)) {
                clearIcon.setVisibility(View.VISIBLE);
                inputEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The icon hides when the field becomes empty and reappears once it has
                        // text.
                        if (s.length() == 0) {
                            clearIcon.setVisibility(View.GONE);
                        } else {
                            clearIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            } else {
                clearIcon.setVisibility(View.GONE);
            }

            String content = getIntent().getStringExtra("INTENT_KEY_CONTENT");
            if (!TextUtils.isEmpty(content)) {
                inputEdit.setText(content);
                // This puts the cursor after the existing content.
                inputEdit.setSelection(content.length());
            } else {
                inputEdit.setText("");
            }
            String hint = getIntent().getStringExtra("INTENT_KEY_CONTENT_HINT");
            if (!TextUtils.isEmpty(hint)) {
                inputEdit.setHint(hint);
            }

            // -1 means no limit. A value such as 20 makes LengthFilter reject input beyond 20
            // characters. setFilters replaces any filters from the layout, and content set above
            // was applied before the filter, so it is not cut.
            int maxLength = getIntent().getIntExtra("INTENT_KEY_CONTENT_MAX_LENGTH", -1);
            if (maxLength != -1) {
                InputFilter[] inputFilters = new InputFilter[1];
                inputFilters[0] = new InputFilter.LengthFilter(maxLength);
                inputEdit.setFilters(inputFilters);
            }
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputEdit.setText("");
                }
            });
        }
    }

    class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.SelectorViewHolder> {

        @Override
        public SelectorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectorViewHolder(getLayoutInflater().inflate(R.layout.mcommon_view_item_select, null));
        }

        @Override
        public void onBindViewHolder(SelectorViewHolder selectorViewHolder, int i) {
            String value = selectorList.get(i);
            selectorViewHolder.textView.setText(value);
            // The check mark goes on every row whose text equals selectedValue, so duplicate
            // entries are each marked.
            if (!TextUtils.isEmpty(selectedValue) && selectedValue.equals(value)) {
                selectorViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                selectorViewHolder.checkIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count is 0 when no list was passed.
            return selectorList == null ? 0 : selectorList.size();
        }

        class SelectorViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ImageView checkIcon;

            public SelectorViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.name);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition reads the row's current position at tap time, and that
                        // entry of selectorList is returned with RESULT_OK.
                        int position = getLayoutPosition();
                        setResult(RESULT_OK, new Intent().putExtra("INTENT_KEY_CONTENT", selectorList.get(position)));
                        finish();
                    }
                });
            }
        }
    }

}
