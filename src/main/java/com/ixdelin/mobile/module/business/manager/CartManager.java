package com.ixdelin.mobile.module.business.manager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the cart screen's two pages (delivered by the shop, sent by express) and tells the cart
 * screen how many cart lines each page holds. Lines of post type 2 are delivered, the rest go by
 * express.
 */
public class CartManager {
    private static CartManager instance;

    private final Context context;
    private final List<Fragment> pages = new ArrayList<>();
    private CountChangeListener countChangeListener;

    public interface CountChangeListener {
        void onCountChanged(int expressCount, int deliverCount);
    }

    private CartManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context);
        }
        return instance;
    }

    public static synchronized void release(Context context) {
        if (instance != null) {
            instance.pages.clear();
            instance.countChangeListener = null;
            instance = null;
        }
    }

    public void register(Fragment page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
    }

    public void setCountChangeListener(CountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public void refresh(Context context) {
        int expressCount = 0;
        int deliverCount = 0;
        for (ProductData product : CartManager2.getInstance(context).getProducts()) {
            if (product.getPostType() == 2) {
                deliverCount++;
            } else {
                expressCount++;
            }
        }
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(expressCount, deliverCount);
        }
    }
}
