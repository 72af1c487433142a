package com.ixdelin.mobile.module.business.fragments.knowledge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Product;

/**
 * The description tab of a knowledge course: the course product's detail HTML. reload asks for the
 * product again, e.g. after the member bought it.
 */
public class ProductDetailFragment extends Fragment {
    private static final String KEY_PRODUCT_ID = "product_id";
    private WebView webView;

    public static ProductDetailFragment newInstance(String productId) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_knowledge_detail, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        reload();
        return view;
    }

    public void reload() {
        if (getArguments() == null) {
            return;
        }
        BusinessApi.getInstance().getProduct(getArguments().getString(KEY_PRODUCT_ID), new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product != null && webView != null && product.getDetail() != null) {
                    webView.loadDataWithBaseURL(null, product.getDetail(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
