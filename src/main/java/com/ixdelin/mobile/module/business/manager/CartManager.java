package com.ixdelin.mobile.module.business.manager;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.fragments.CartDeliverFragment;
import com.ixdelin.mobile.module.business.fragments.CartExpressFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Joins the cart screen's two pages (delivered by the shop, sent by express): hands each page its
 * cart lines and tells the cart screen how many lines each page holds. Lines of post type 2 are
 * delivered, the rest go by express.
 */
public class CartManager {
    private static CartManager instance;

    private final Context context;
    private final List<Fragment> pages = new ArrayList<>();
    private final Map<Fragment, Observer<LifecycleOwner>> pendingObservers = new HashMap<>();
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
            for (Map.Entry<Fragment, Observer<LifecycleOwner>> entry : instance.pendingObservers.entrySet()) {
                entry.getKey().getViewLifecycleOwnerLiveData().removeObserver(entry.getValue());
            }
            instance.pendingObservers.clear();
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
        final ArrayList<ProductData> expressProducts = new ArrayList<>();
        final ArrayList<ProductData> deliverProducts = new ArrayList<>();
        final HashSet<String> mallIds = new HashSet<>();
        for (ProductData product : CartManager2.getInstance(context).getProducts()) {
            if (product.getPostType() == 2) {
                deliverProducts.add(product);
                mallIds.add(product.getMallId());
            } else {
                expressProducts.add(product);
            }
        }
        notifyCounts(expressProducts.size(), deliverProducts.size());
        for (final Fragment page : pages) {
            // A page's views come with the cart's first layout. Once they exist, the page gets its
            // lines after that layout, and the counts are told again: a page shows its own Edit
            // when its lines change, and the cart screen then keeps the Edit of the page shown.
            Observer<LifecycleOwner> stale = pendingObservers.remove(page);
            if (stale != null) {
                page.getViewLifecycleOwnerLiveData().removeObserver(stale);
            }
            Observer<LifecycleOwner> observer = new Observer<LifecycleOwner>() {
                @Override
                public void onChanged(LifecycleOwner owner) {
                    if (owner == null) {
                        return;
                    }
                    page.getViewLifecycleOwnerLiveData().removeObserver(this);
                    pendingObservers.remove(page);
                    page.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (page instanceof CartExpressFragment) {
                                ((CartExpressFragment) page).setProducts(expressProducts);
                            } else if (page instanceof CartDeliverFragment) {
                                ((CartDeliverFragment) page).refresh(deliverProducts, mallIds);
                            }
                            notifyCounts(expressProducts.size(), deliverProducts.size());
                        }
                    });
                }
            };
            pendingObservers.put(page, observer);
            page.getViewLifecycleOwnerLiveData().observeForever(observer);
        }
    }

    private void notifyCounts(int expressCount, int deliverCount) {
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(expressCount, deliverCount);
        }
    }
}
