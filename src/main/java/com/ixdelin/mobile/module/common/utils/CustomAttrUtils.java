/*
 * Reads configured lists from app resources on each call. Custom field lists are parsed with Gson
 * from raw JSON through readList. After-sale reasons are copied from string arrays through
 * strings. The Mall and Bbc getters return the same lists as the plain reason getters. Read or
 * parse failures inside readList are logged and come back as empty lists.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The shop's configured extras: the custom fields of orders and products (JSON lists in
 * res/raw, empty when none are configured) and the reasons offered for after-sale requests
 * (string arrays; the multi-merchant mall uses the same ones).
 */
public class CustomAttrUtils {

    /** The custom fields an order asks for. */
    public static ArrayList<ProductOrderCustomAttr> getCustomAttrs(Context context) {
        // The anonymous TypeToken subclass keeps the element type, which Gson needs to build
        // ProductOrderCustomAttr items rather than maps.
        Type type = new TypeToken<ArrayList<ProductOrderCustomAttr>>() {
        }.getType();
        return readList(context, R.raw.order_custom_attrs, type);
    }

    public static ArrayList<ProductOrderCustomAttr> getOrderCustomAttrs(Context context) {
        return getCustomAttrs(context);
    }

    /** The labels of the custom fields products may carry. */
    public static ArrayList<ProductCustomField> getProductCustomFields(Context context) {
        Type type = new TypeToken<ArrayList<ProductCustomField>>() {
        }.getType();
        return readList(context, R.raw.product_custom_fields, type);
    }

    public static ArrayList<String> getReturnReasons(Context context) {
        return strings(context, R.array.after_sale_return_reasons);
    }

    public static ArrayList<String> getExchangeReasons(Context context) {
        return strings(context, R.array.after_sale_exchange_reasons);
    }

    public static ArrayList<String> getRepairReasons(Context context) {
        return strings(context, R.array.after_sale_repair_reasons);
    }

    public static ArrayList<String> getMallReturnReasons(Context context) {
        return getReturnReasons(context);
    }

    public static ArrayList<String> getBbcReturnReasons(Context context) {
        return getReturnReasons(context);
    }

    public static ArrayList<String> getBbcExchangeReasons(Context context) {
        return getExchangeReasons(context);
    }

    public static ArrayList<String> getBbcRepairReasons(Context context) {
        return getRepairReasons(context);
    }

    private static ArrayList<String> strings(Context context, int arrayId) {
        // Copied into an ArrayList because Arrays.asList is fixed-size; the caller may then add or
        // remove entries.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }

    private static <T> ArrayList<T> readList(Context context, int rawId, Type type) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            byte[] buffer = new byte[8192];
            StringBuilder json = new StringBuilder();
            int n;
            // All bytes are gathered before decoding, so a UTF-8 character split across two
            // 8192-byte reads stays whole.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            json.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            ArrayList<T> list = new Gson().fromJson(json.toString(), type);
            // Gson gives null for an empty resource, which becomes an empty list.
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            // A missing resource or malformed JSON is treated as no configured fields.
            AppInitializer.logError("custom attrs: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
