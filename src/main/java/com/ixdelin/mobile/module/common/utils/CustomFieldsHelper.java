package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.widget.CustomAttrView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The custom fields of an order in a container: one {@link CustomAttrView} per field, editable
 * (mode 0) or read-only (other modes); checking the required ones; and the values for the
 * order, by field key (one value as it is, several as a JSON array).
 */
public class CustomFieldsHelper {

    private final Context context;
    private final List<CustomAttrView> views = new ArrayList<>();

    public CustomFieldsHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the fields into the container, replacing what it showed. buyerMode is the buyer
     * editing a placed order (only fields the buyer may edit stay editable); fields only the shop
     * fills in are left out unless showConsoleFields.
     */
    public void render(LinearLayout container, List<ProductOrderCustomAttr> attrs, int mode, boolean buyerMode, boolean showConsoleFields) {
        container.removeAllViews();
        views.clear();
        if (attrs == null) return;
        for (ProductOrderCustomAttr attr : attrs) {
            if (attr == null || (attr.isOnlyConsoleFillInSwitch() && !showConsoleFields)) continue;
            CustomAttrView view = new CustomAttrView(context, attr.getType(), mode, buyerMode);
            View root = view.bindAttr(attr);
            if (root == null) continue;
            container.addView(root);
            views.add(view);
        }
    }

    public void bindFields(LinearLayout container, List<ProductOrderCustomAttr> attrs, int mode, boolean buyerMode, boolean showConsoleFields) {
        render(container, attrs, mode, buyerMode, showConsoleFields);
    }

    /** Takes in what was entered; the first missing required field is named in a toast. */
    public boolean validate(Context context) {
        for (CustomAttrView view : views) {
            if (!view.collectValue()) {
                if (!TextUtils.isEmpty(view.description)) {
                    Toast.makeText(context, view.description, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    /** The values taken in by the last validate, by field key; fields without a value are left out. */
    public LinkedHashMap<String, String> getValues() {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (CustomAttrView view : views) {
            ProductOrderCustomAttr attr = view.customAttr;
            List<String> value = attr == null ? null : attr.getValue();
            if (value == null || value.isEmpty()) continue;
            values.put(attr.getKey(), value.size() == 1 ? value.get(0) : new Gson().toJson(value));
        }
        return values;
    }

    public LinkedHashMap<String, String> getCustomFields() {
        return getValues();
    }

    /** Hands results of pickers the fields started (pictures, files) to the fields. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (CustomAttrView view : views) {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
