/*
 * Shows the signed-in user's phone number with its middle digits masked. Pressing the change
 * button opens ChangePhoneCodeReceiveActivity. The number is read again from UserManager in
 * onResume, so a number saved by the change flow appears when the user comes back to this screen.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class ChangePhoneActivity extends AccountBaseActivity {

    private TextView phoneText;
    private Button changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_change_phone);
        init();
    }

    private void init() {
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_phone_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {
        phoneText = (TextView) findViewById(R.id.phone_num);
        changeButton = (Button) findViewById(R.id.change_phone_btn);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneCodeReceiveActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reading the number here instead of in onCreate picks up any value saved while another
        // screen was in front.
        super.onResume();

        String phoneNum = (String) UserManager.getInstance().getUserInfo(this, "phone");
        if (!TextUtils.isEmpty(phoneNum)) {
            // Keeps the first three and last three characters, with five asterisks between them.
            // For example, "13812345678" becomes "138*****678".
            String phoneNumHidden = phoneNum.substring(0, 3).concat("*****").concat(phoneNum.substring(phoneNum.length()-3));
            phoneText.setText(phoneNumHidden);
        } else {
            // A null or empty number is set unchanged, leaving the field blank.
            phoneText.setText(phoneNum);
        }
    }
}
