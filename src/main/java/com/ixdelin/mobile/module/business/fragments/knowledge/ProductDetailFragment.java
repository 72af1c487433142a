/*
 * Fills the description tab of a knowledge course from two independent requests. One loads the
 * product's detail HTML into the web view; the other builds a clickable row for each chapter in a
 * linear layout. reload starts both requests and is called from onCreateView after the views are
 * found. The callbacks check for null views and a missing activity because an answer may arrive
 * after they are gone. The chapter answer also sets the host's bottom bar and decides whether a
 * tap opens a chapter or shows a buy prompt.
 */
package com.ixdelin.mobile.module.business.fragments.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeMusicActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeTextActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeVideoActivity;
import com.ixdelin.mobile.module.business.adapters.knowledge.ChapterAdapter;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * The description tab of a knowledge course: the course product's detail HTML and its chapters.
 * reload asks for both again, e.g. after the member bought it. A chapter opens on the page of its
 * content type (2 audio, 3 video, else text) once bought, or when it is a trial chapter.
 */
public class ProductDetailFragment extends Fragment {
    /**
     * Argument key for the product id that newInstance stores.
     */
    private static final String KEY_PRODUCT_ID = "product_id";
    private WebView webView;
    private LinearLayout chapterList;

    /**
     * The id travels in the fragment arguments, so it is still there when the system recreates the
     * fragment.
     */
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
        chapterList = (LinearLayout) view.findViewById(R.id.chapter_list);
        // Runs after both views are found, since the callbacks write into them.
        reload();
        return view;
    }

    public void reload() {
        // Without arguments there is no product id, so nothing is requested.
        if (getArguments() == null) {
            return;
        }
        BusinessApi.getInstance().getProduct(getArguments().getString(KEY_PRODUCT_ID), new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                // The HTML is loaded as given, in UTF-8, with no base URL and no history URL.
                if (product != null && webView != null && product.getDetail() != null) {
                    webView.loadDataWithBaseURL(null, product.getDetail(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        // Started right after the product request without waiting for it, so either answer may
        // come first.
        loadChapters(getArguments().getString(KEY_PRODUCT_ID));
    }

    private void loadChapters(final String productId) {
        BusinessApi.getInstance().findChapters(productId, 0, 100, new ResponseHandler.ResultCallback<ProductChapters>() {
            @Override
            public void onSuccess(final ProductChapters result) {
                // Drops the answer once the layout or the activity is gone, since building the
                // rows needs both.
                if (result == null || result.getResults() == null || chapterList == null || getActivity() == null) {
                    return;
                }
                // One row per chapter, drawn by the chapter adapter; the rows sit in the page's
                // scrolling column rather than in a list of their own.
                ChapterAdapter adapter = new ChapterAdapter(getActivity(), result.getResults(), result.isHaveBuy(), productId, null);
                ((KnowledgeProductDetailActivity) getActivity()).setBottomBarVisible(result.isHaveBuy());
                // Old rows are removed before the new ones are added, so a reload does not
                // duplicate chapters.
                chapterList.removeAllViews();
                // The loop runs to the adapter's count but reads chapters from the result list, so
                // the adapter must report one row for each result.
                for (int i = 0; i < adapter.getCount(); i++) {
                    final Chapter chapter = result.getResults().get(i);
                    // No view is passed in for reuse, so the adapter makes each row fresh.
                    View row = adapter.getView(i, null, chapterList);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the buy flag from the answer that built this row.
                            openChapter(chapter, result.isHaveBuy(), productId);
                        }
                    });
                    chapterList.addView(row);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void openChapter(Chapter chapter, boolean haveBuy, String productId) {
        // An unbought course opens only trial chapters; any other tap shows the buy toast and
        // stops here.
        if (!haveBuy && !chapter.isTryingToRead()) {
            ToastUtils2.showToast(getActivity(), R.string.knowledge_chapter_need_buy);
            return;
        }
        // The text page is the default, and type 2 is checked before 3, so a chapter listing both
        // opens the audio page. A null type list opens the text page.
        Class<?> page = KnowledgeTextActivity.class;
        if (chapter.getContentTypes() != null && chapter.getContentTypes().contains(2)) {
            page = KnowledgeMusicActivity.class;
        } else if (chapter.getContentTypes() != null && chapter.getContentTypes().contains(3)) {
            page = KnowledgeVideoActivity.class;
        }
        Intent intent = new Intent(getActivity(), page);
        // The chapter id is sent both as its own extra and inside the chapter object.
        intent.putExtra("intent_key_product_id", productId);
        intent.putExtra("intent_key_chapter_id", chapter.getId());
        intent.putExtra("chapter", chapter);
        intent.putExtra("have_buy", haveBuy);
        startActivity(intent);
    }
}
