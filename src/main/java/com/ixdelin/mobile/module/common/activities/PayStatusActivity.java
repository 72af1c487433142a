/*
 * Shows a payment status page with buttons that close it and one that opens another screen. The
 * "support" integer resource chooses between two status blocks and their matching text. Back, the
 * toolbar arrow and either success button all end the same way: they finish with RESULT_OK and a
 * result intent whose "thridPay" flag is true.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

public class PayStatusActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView contentView;
    private TextView paySuccessButton;
    private TextView paySuccessButton2;
    private TextView payErrorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pay_status);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mcommon_order_pay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithThirdPayResult();
            }
        });
        LinearLayout     llPayStatus  = (LinearLayout) findViewById(R.id.ll_pay_status);
        LinearLayout     llPayStatus2 = (LinearLayout) findViewById(R.id.ll_pay_status2);
        ImageView        ivIcon       = (ImageView) findViewById(R.id.iv_icon);
        contentView = (TextView) findViewById(R.id.tv_content);
        paySuccessButton = (TextView) findViewById(R.id.tv_pay_success);
        paySuccessButton2 = (TextView) findViewById(R.id.tv_pay_success2);
        payErrorButton = (TextView) findViewById(R.id.tv_pay_error);
        paySuccessButton.setOnClickListener(this);
        paySuccessButton2.setOnClickListener(this);
        payErrorButton.setOnClickListener(this);
        // mutate gives this ImageView its own drawable state, so the colour filter does not tint
        // other views that share the same resource drawable.
        Drawable drawable = ivIcon.getDrawable().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        ivIcon.setImageDrawable(drawable);
        // Values under 1001 show the first status block and text; 1001 or more show the second.
        if (getResources().getInteger(R.integer.support) < 1001) {
            llPayStatus.setVisibility(View.VISIBLE);
            llPayStatus2.setVisibility(View.GONE);
            contentView.setText(R.string.mcommon_pay_thrid_content);
        } else {
            llPayStatus.setVisibility(View.GONE);
            llPayStatus2.setVisibility(View.VISIBLE);
            contentView.setText(R.string.mcommon_pay_thrid_content2);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pay_success || id == R.id.tv_pay_success2) {
            finishWithThirdPayResult();
        } else if (id == R.id.tv_pay_error) {
            // The class to open is named by a string resource and loaded by reflection; if it
            // cannot be found or started, the tap does nothing.
            try {
                Class cls = Class.forName(getString(R.string.module_support_full_activity_class_name));
                Intent it = new Intent(this, cls);
                startActivity(it);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Back returns the same OK result as the success buttons instead of a cancel.
     */
    @Override
    public void onBackPressed() {
        finishWithThirdPayResult();
    }

    private void finishWithThirdPayResult() {
        Intent intent = new Intent();
        intent.putExtra("thridPay", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
