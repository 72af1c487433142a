/*
 * Shows a product's reviews as five filter tabs, each with a count, above a container that holds a
 * ProductReviewFragment for the chosen filter. onCreateView starts an asynchronous count request
 * and then binds the tab views. When the counts arrive, showCounts labels the tabs and opens the
 * "all" list. After that, each tab click swaps in a new child fragment built with that tab's type
 * code. The tab TextViews and the host activity are shared between the click handler and the count
 * callback.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentFragment extends Fragment implements View.OnClickListener{
    private FragmentActivity activity;
    private View rootView;
    private String productId;
    private TextView allTab, picTab, goodTab, normalTab, badTab;

    /**
     * The product id is passed through the arguments under "productId", the key onCreate reads.
     */
    public static ProductCommentFragment newInstance(String productId) {
        ProductCommentFragment fragment = new ProductCommentFragment();
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            productId = arguments.getString("productId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mbusiness_fragment_product_comment, container, false);
        activity = getActivity();
        // The tabs that the callback fills are looked up in initViews just below, so the count
        // callback has to run after this method returns.
        fetchCommentCount();
        initViews();
        return rootView;
    }

    private void initViews() {
        allTab = (TextView) rootView.findViewById(R.id.all);
        picTab = (TextView) rootView.findViewById(R.id.pic);
        goodTab = (TextView) rootView.findViewById(R.id.good);
        normalTab = (TextView) rootView.findViewById(R.id.normal);
        badTab = (TextView) rootView.findViewById(R.id.bad);

        allTab.setOnClickListener(this);
        picTab.setOnClickListener(this);
        goodTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        badTab.setOnClickListener(this);
    }

    /**
     * Clearing every tab before one is selected keeps exactly one tab in the selected state.
     */
    private void resetTabs() {
        allTab.setSelected(false);
        picTab.setSelected(false);
        goodTab.setSelected(false);
        normalTab.setSelected(false);
        badTab.setSelected(false);
    }

    // Review type codes: 100 all, 3 with pictures, 2 good, 1 normal, 0 bad
    @Override
    public void onClick(View v) {
        resetTabs();
        if (v.getId() == R.id.all) {
            allTab.setSelected(true);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, where a plain commit would throw.
            getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 100)).commitAllowingStateLoss();
        } else if (v.getId() == R.id.pic) {
            picTab.setSelected(true);
            getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 3)).commitAllowingStateLoss();
        } else if (v.getId() == R.id.good) {
            goodTab.setSelected(true);
            getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 2)).commitAllowingStateLoss();
        } else if (v.getId() == R.id.normal) {
            normalTab.setSelected(true);
            getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 1)).commitAllowingStateLoss();
        } else if (v.getId() == R.id.bad) {
            badTab.setSelected(true);
            getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 0)).commitAllowingStateLoss();
        }
    }

    private void fetchCommentCount () {
        // The count request uses the "all" type code. The response is read as raw JSON because it
        // maps each type code to a count.
        BusinessApi.getInstance().getCommentNum(productId, 100, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // The counts may come back after the screen is left and the fragment detached.
                if (!isAdded()) return;
                try {
                    // The body is read once into a string. An IOException while reading, or a body
                    // that is not a JSON object, is only printed, and the tabs keep their layout
                    // text.
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    ToastUtils2.logDebug("fetchCommentNum jsonObject : " + jsonObject);
                    // optInt returns 0 for a missing key, so a type with no reviews shows 0
                    // instead of failing.
                    int picNum = jsonObject.optInt(String.valueOf(3));
                    int goodNum = jsonObject.optInt(String.valueOf(2));
                    int normalNum = jsonObject.optInt(String.valueOf(1));
                    int badNum = jsonObject.optInt(String.valueOf(0));
                    // The total adds only the good, normal and bad counts. For example,
                    // {"3":4,"2":5,"1":2,"0":1} gives all = 8 and pic = 4.
                    int totalNum = goodNum + normalNum + badNum;
                    showCounts(totalNum, picNum, goodNum, normalNum, badNum);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing is shown: the tabs keep their default text and the container
            // stays empty until a tab is tapped.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Each tab label is a format string from resources with the count filled in. The "all" tab is
     * then selected and its list is loaded, so the first list appears only after the counts
     * arrive.
     */
    private void showCounts (int all, int pic, int great, int normal, int bad) {
        allTab.setText(String.format(activity.getString(R.string.mproduct_activity_review_all), all));
        picTab.setText(String.format(activity.getString(R.string.mproduct_activity_review_pic), pic));
        goodTab.setText(String.format(activity.getString(R.string.activity_review_greate), great));
        normalTab.setText(String.format(activity.getString(R.string.activity_review_normal), normal));
        badTab.setText(String.format(activity.getString(R.string.activity_review_bad), bad));
        allTab.setSelected(true);
        getChildFragmentManager().beginTransaction().replace(R.id.container, ProductReviewFragment.newInstance(productId, 100)).commitAllowingStateLoss();
    }
}
