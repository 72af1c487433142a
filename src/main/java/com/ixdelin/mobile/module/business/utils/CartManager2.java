/*
 * The cart lives in memory in products and is mirrored to SharedPreferences as one JSON array
 * under a single key. The single instance loads that array once when it is built, and every change
 * writes the whole list back through commit(), which then calls each listener. A line is matched
 * by product id together with custom attribute key: update replaces the match or appends, and
 * remove drops the first match. add appends without looking, so it can create a second line for
 * the same pair.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart: the products the member put in it, kept in the app's preferences as JSON so
 * that they survive a restart. A line is one product id with one custom attribute key; listeners
 * hear of every change.
 */
public class CartManager2 {
    private static final String PREFS = "business_cart";
    private static final String KEY = "products";
    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static CartManager2 instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final List<ProductData> products = new ArrayList<>();
    private final List<CartListener> listeners = new ArrayList<>();

    public interface CartListener {
        void onCartChanged();
    }

    private CartManager2(Context context) {
        // The application context is used so that the long-lived instance does not keep the
        // caller's Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY, null);
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken keeps the element type, which erasure would otherwise lose. Without
            // it, Gson would build maps instead of ProductData objects.
            List<ProductData> saved = gson.fromJson(json, new TypeToken<List<ProductData>>() {
            }.getType());
            // fromJson returns null when the stored text is the JSON literal null.
            if (saved != null) {
                products.addAll(saved);
            }
        }
    }

    /**
     * The method is synchronized so that two threads cannot each create an instance. Only the
     * first caller's context is used, and later contexts are ignored.
     */
    public static synchronized CartManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager2(context);
        }
        return instance;
    }

    public List<ProductData> getProducts() {
        // Returns a copy, so adding to or removing from the result does not touch the cart. The
        // ProductData objects inside are the same ones the cart holds.
        return new ArrayList<>(products);
    }

    public void add(ProductData product) {
        products.add(product);
        commit();
    }

    /**
     * Replaces the line of the same product and attribute key, or adds it when the cart has none.
     */
    public void update(ProductData product) {
        int index = indexOf(product);
        if (index >= 0) {
            products.set(index, product);
        } else {
            products.add(product);
        }
        commit();
    }

    public void remove(ProductData product) {
        int index = indexOf(product);
        if (index >= 0) {
            // Only the first matching line is removed. When nothing matches, nothing is saved and
            // no listener is called.
            products.remove(index);
            commit();
        }
    }

    public void addListener(CartListener listener) {
        // A listener registered twice is kept only once, so it is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CartListener listener) {
        listeners.remove(listener);
    }

    private int indexOf(ProductData product) {
        for (int i = 0; i < products.size(); i++) {
            ProductData pd = products.get(i);
            // TextUtils.equals treats two nulls as equal, so two lines with the same id and no
            // attribute key count as the same line.
            if (TextUtils.equals(pd.getId(), product.getId())
                    && TextUtils.equals(pd.getCustomAttrKey(), product.getCustomAttrKey())) {
                return i;
            }
        }
        return -1;
    }

    private void commit() {
        // The whole list is written on every change. apply() saves in the background and does not
        // report failure.
        prefs.edit().putString(KEY, gson.toJson(products)).apply();
        // The loop runs over a copy, so a listener can remove itself inside onCartChanged without
        // breaking the iteration.
        for (CartListener listener : new ArrayList<>(listeners)) {
            listener.onCartChanged();
        }
    }
}
