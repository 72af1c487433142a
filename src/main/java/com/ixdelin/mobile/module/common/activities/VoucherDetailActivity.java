/*
 * Shows the details of a voucher passed as a serialized "voucher" extra, and the boolean
 * "voucher_type" extra picks which of two rule sets builds the usage-scope text. init reads both
 * extras, sets up the toolbar, then populateViews finds every view and fills it from the voucher
 * in a fixed order. That order is the status label and value-area colour, the face value or
 * discount, the scope description, the valid-date lines, the usage description and, for status 3,
 * the rescind remark. The voucher extra is dereferenced directly, so the screen expects it to be
 * present.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.VoucherEffectiveTime;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

public class VoucherDetailActivity extends BaseActivity {

    /**
     * Read once in init; every label on the screen is derived from it.
     */
    private MemberVoucher voucher;
    private RelativeLayout valueLayout;
    private AutofitTextView valueText;
    private AutofitTextView statusText;
    private TextView titleText;
    private TextView descText;
    private TextView validDateText;
    private TextView useDescText;
    private View rescindLayout;
    private TextView rescindText;
    private LinearLayout validDateContainer;
    /**
     * Defaults to false when the extra is absent, which selects the simpler scope rules in the
     * else branch.
     */
    private boolean isGiveType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_voucher_detail);
        init();
    }

    private void init() {
        voucher = (MemberVoucher) getIntent().getSerializableExtra("voucher");
        // Both extras must be read before populateViews, which uses voucher and isGiveType.
        isGiveType = getIntent().getBooleanExtra("voucher_type", false);
        setupToolbar();
        populateViews();
    }

    private void populateViews() {
        valueLayout = (RelativeLayout) findViewById(R.id.voucher_value_layout);
        valueText = (AutofitTextView) findViewById(R.id.voucher_value);
        statusText = (AutofitTextView) findViewById(R.id.voucher_status);
        titleText = (TextView) findViewById(R.id.voucher_title);
        descText = (TextView) findViewById(R.id.voucher_desc);
        validDateText = (TextView) findViewById(R.id.voucher_valid_date);
        useDescText = (TextView) findViewById(R.id.voucher_use_desc);
        rescindLayout = findViewById(R.id.rescind_layout);
        rescindText = (TextView) findViewById(R.id.voucher_rescind);
        validDateContainer = (LinearLayout) findViewById(R.id.voucher_valid_date_container);

        // Status mapping: 1 and 4 show the used text on gray, 30 and 3 show gray with the expired
        // text, 2 and 5 are coloured by use type, and 6 shows the fetched text on gray; any other
        // status leaves the layout's defaults.
        if (voucher.getStatus() == 1) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.acc_activity_my_voucher_used);
            valueLayout.setBackgroundResource(R.color.voucher_color_gray);
        } else if (voucher.getStatus() == 30 || voucher.getStatus() == 3) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.acc_activity_my_voucher_expired);
            if (voucher.getStatus() == 3) {
                // Status 3 first gets the expired text, which is then replaced by the rescind
                // text.
                statusText.setText(R.string.acc_activity_my_voucher_rescind);
            }
            valueLayout.setBackgroundResource(R.color.voucher_color_gray);
        } else if (voucher.getStatus() == 2) {
            if (voucher.isManJian()) {
                statusText.setVisibility(View.VISIBLE);
                // The stored amount is divided by 100, e.g. 5000 becomes 50.0; if the format
                // prints it as "50.00", the replace below shortens it to "50".
                String moneyStr = String.format(getString(R.string.acc_voucher_item_reach_money), voucher.getManJianMoney() / 100f);
                moneyStr = moneyStr.replace(".00", "");
                statusText.setText(moneyStr);
            } else {
                statusText.setVisibility(View.GONE);
            }
            // Use type 1 gives the yellow background, and every other use type gives red.
            if (voucher.getVoucherUseType() == 1) {
                valueLayout.setBackgroundResource(R.color.voucher_color_yellow);
            } else {
                valueLayout.setBackgroundResource(R.color.voucher_color_red);
            }
        } else if (voucher.getStatus() == 4) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.acc_activity_my_voucher_used);
            valueLayout.setBackgroundResource(R.color.voucher_color_gray);
        } else if (voucher.getStatus() == 5) {
            if (voucher.getVoucherUseType() == 1) {
                valueLayout.setBackgroundResource(R.color.voucher_color_yellow);
            } else {
                valueLayout.setBackgroundResource(R.color.voucher_color_red);
            }
            statusText.setVisibility(View.GONE);
        } else if (voucher.getStatus() == 6) {
            valueLayout.setBackgroundResource(R.color.voucher_color_gray);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.com_activity_detail_voucher_item_fetched);
        }

        // Type 0 shows a formatted face value with ".00" stripped and price styling; every other
        // type shows the discount string instead.
        if (voucher.getVoucherType() == 0) {
            String valRes = String.format(getResources().getString(R.string.acc_activity_my_voucher_value), PriceFormatter.formatPrice(voucher.getVoucherFaceValue()));
            valRes = valRes.replace(".00", "");
            valueText.setText(valRes);
            PriceFormatter.stylePriceText(valueText);
        } else {
            String valRes = StringFormatUtil.formatString(this, R.string.text_voucher_discount, voucher.getDiscountStr());
            valueText.setText(valRes);
        }
        titleText.setText(voucher.getVoucherName());

        if (isGiveType) {
            // Give item type 2 uses the reserve-oriented strings; any other item type uses the
            // product or shop strings of the else branch.
            if (voucher.getGiveItemType() == 2) {
                // When the give source is 2, the scope follows the mall type; otherwise it follows
                // whether a mall name is set, and a non-empty name is inserted into the text.
                if (voucher.getGiveSource() == 2) {
                    if (voucher.getMallType() == 1 && voucher.getVoucherUseType() == 1) {
                        descText.setText(R.string.text_voucher_all_shop_reserve_use);
                    } else if (voucher.getMallType() == 2) {
                        descText.setText(R.string.text_voucher_part_shop_use);
                    } else {
                        descText.setText(R.string.text_voucher_part_reserve_use);
                    }
                } else {
                    String mallName = voucher.getMallName();
                    if (TextUtils.isEmpty(mallName)) {
                        if (voucher.getVoucherUseType() == 1) {
                            descText.setText(R.string.activity_reserve_voucher_item_use_range_all);
                        } else {
                            descText.setText(R.string.text_voucher_part_reserve_use);
                        }
                    } else {
                        if (voucher.getVoucherUseType() == 1) {
                            descText.setText(String.format(getString(R.string.text_voucher_limit_shop_all_reserve_use), mallName));
                        } else {
                            descText.setText(String.format(getString(R.string.text_voucher_limit_shop_part_reserve_use), mallName));
                        }
                    }
                }
            } else {
                if (voucher.getGiveSource() == 2) {
                    if (voucher.getMallType() == 1 && voucher.getVoucherUseType() == 1) {
                        descText.setText(R.string.text_voucher_all_shop_product_use);
                    } else if (voucher.getMallType() == 2) {
                        descText.setText(R.string.text_voucher_part_shop_use);
                    } else {
                        descText.setText(R.string.pro_activity_voucher_item_use_range_some);
                    }
                } else {
                    String mallName = voucher.getMallName();
                    if (TextUtils.isEmpty(mallName)) {
                        if (voucher.getVoucherUseType() == 1) {
                            descText.setText(R.string.pro_activity_voucher_item_use_range_all);
                        } else {
                            descText.setText(R.string.pro_activity_voucher_item_use_range_some);
                        }
                    } else {
                        if (voucher.getVoucherUseType() == 1) {
                            descText.setText(String.format(getString(R.string.text_voucher_limit_shop_all_use), mallName));
                        } else {
                            descText.setText(String.format(getString(R.string.text_voucher_limit_shop_part_use), mallName));
                        }
                    }
                }
            }
        } else {
            // Without the give flag, the text depends only on item type 2 versus any other type,
            // and on use type 1 versus any other.
            if (voucher.getGiveItemType() == 2) {
                if (voucher.getVoucherUseType() == 1) {
                    descText.setText(R.string.activity_reserve_voucher_item_use_range_all);
                } else {
                    descText.setText(R.string.activity_reserve_voucher_item_use_range_some);
                }
            } else {
                if (voucher.getVoucherUseType() == 1) {
                    descText.setText(R.string.acc_activity_voucher_item_use_range_all);
                } else {
                    descText.setText(R.string.acc_activity_voucher_item_use_range_some);
                }
            }
        }
        // Status 5 with effective-date type 1 shows a day count instead of date ranges, and the
        // same text is put in the summary line and in one container row.
        if (voucher.getStatus() == 5 && voucher.getVoucherEffectiveDateType() == 1) {
            String date = String.format(getString(R.string.text_voucher_get_by_day_range), voucher.getEffectiveDays());
            // The red span starts at the first place the day count's digits appear in the
            // formatted text and covers exactly as many characters as those digits.
            int begin = date.indexOf(String.valueOf(voucher.getEffectiveDays()));
            SpannableString ss = new SpannableString(date);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.voucher_color_red)), begin, begin + String.valueOf(voucher.getEffectiveDays()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            validDateText.setText(ss);
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.maccount_view_voucher_valid_date, null);
            item.setText(ss);
            validDateContainer.addView(item);
        } else {
            // Builds a summary such as "  26/01/01 - 26/02/01,26/03/01 - 26/04/01" by adding a
            // comma after each range and then dropping the last character; with a null or empty
            // list, the two leading spaces become a single space.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
            String validDate = "  ";
            if (voucher.getVoucherEffectiveTimes() != null) {
                for (VoucherEffectiveTime effectiveTime : voucher.getVoucherEffectiveTimes()) {
                    // getBegin() and getEnd() are passed to Date(long), so they are epoch
                    // milliseconds, formatted in the device's default time zone.
                    validDate = validDate + dateFormat.format(new Date(effectiveTime.getBegin())) + " - " + dateFormat.format(new Date(effectiveTime.getEnd())) + ",";
                }
            }
            validDate = validDate.substring(0, validDate.length() - 1);
            validDateText.setText(String.format(getResources().getString(R.string.pro_activity_order_voucher_valid_time), validDate));

            // The detail rows then show each range to the second, one inflated row per range, in
            // list order.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (voucher.getVoucherEffectiveTimes() != null) {
                for (VoucherEffectiveTime effectiveTime : voucher.getVoucherEffectiveTimes()) {
                    String date = dateFormat.format(new Date(effectiveTime.getBegin())) + " - " + dateFormat.format(new Date(effectiveTime.getEnd()));
                    TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.maccount_view_voucher_valid_date, null);
                    item.setText(date);
                    validDateContainer.addView(item);
                }
            }
        }
        // An empty or null description falls back to a fixed placeholder string.
        if (TextUtils.isEmpty(voucher.getVoucherDescribe())) {
            useDescText.setText(R.string.acc_activity_voucher_detail_empty);
        } else {
            useDescText.setText(voucher.getVoucherDescribe());
        }

        // The rescind block is made visible only for status 3; for every other status its
        // visibility stays as the layout sets it.
        if (voucher.getStatus() == 3) {
            rescindLayout.setVisibility(View.VISIBLE);
            rescindText.setText(voucher.getRescindRemark());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.acc_activity_voucher_detail_title);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is available here,
        // and the navigation click simply closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
