package com.ixdelin.mobile.module.common.widget.addresspick;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelin.mobile.module.common.R;

/**
 * The region picker ({@link AddressPickerView}) in a dialog at the bottom of the screen. The
 * caller dismisses it from its {@link AddressSelectListener}; the close button dismisses it too.
 */
public class AddressPickerDialog extends Dialog {
    private final AddressPickerView pickerView;

    public AddressPickerDialog(Context context) {
        super(context, R.style.mcommon_bottom_dialog);
        pickerView = new AddressPickerView(context);
        pickerView.setSelectedColor(R.color.mcommon_address_tab_selected);
        pickerView.setUnselectedColor(R.color.mcommon_address_tab_unselected);
        pickerView.setIndicatorColor(R.color.mcommon_address_tab_selected);
        pickerView.setOnCloseListener(new AddressPickerView.OnCloseListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(pickerView.getView());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    public void setOnAddressSelectListener(AddressSelectListener listener) {
        pickerView.setOnAddressSelectedListener(listener);
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        setOnAddressSelectListener(listener);
    }

    public void setSelectListener(AddressSelectListener listener) {
        setOnAddressSelectListener(listener);
    }

    /**
     * Opens at the area of a zone code: its first two digits name the province, the first four
     * the city, six or more the county.
     */
    public void setZoneCode(String zoneCode) {
        if (TextUtils.isEmpty(zoneCode) || zoneCode.length() < 2) return;
        String province = zoneCode.substring(0, 2);
        String city = zoneCode.length() >= 4 ? zoneCode.substring(0, 4) : null;
        String county = zoneCode.length() >= 6 ? zoneCode : null;
        pickerView.setSelectedAddress(province, city, county);
    }

    public void setDefaultCode(String zoneCode) {
        setZoneCode(zoneCode);
    }

    public void setSelectedZone(String zoneCode) {
        setZoneCode(zoneCode);
    }
}
