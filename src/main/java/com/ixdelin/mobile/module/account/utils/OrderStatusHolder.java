/*
 * A controller for the order-status row. It inflates the row, hides the comment and group entries
 * according to integer resources, and shows count badges for each order state. orderMode 0 selects
 * the "BC" resources and JSON counts, and any other value selects the "BBC" ones. refreshCounts
 * reads the member-info JSON and updates the badges, and it can be called again later. A click
 * opens an OrderActivity, found by class name, with an "index" extra for the chosen tab.
 */
package com.ixdelin.mobile.module.account.utils;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONObject;

public class OrderStatusHolder implements View.OnClickListener {

    private RelativeLayout allOrderLayout;
    private RelativeLayout waitPayLayout;
    private RelativeLayout waitDeliverLayout;
    private RelativeLayout waitReceiveLayout;
    private RelativeLayout waitCommentLayout;
    private RelativeLayout waitGroupLayout;
    private TextView waitPayCount;
    private TextView waitDeliverCount;
    private TextView waitReceiveCount;
    private TextView waitCommentCount;
    private TextView waitGroupCount;
    private Context context;
    private View rootView;
    private int orderMode;

    public OrderStatusHolder(Context context, int orderMode) {
        this.context = context;
        this.orderMode = orderMode;

        rootView = LayoutInflater.from(context).inflate(R.layout.maccount_fragment_account_order_status, null);
        allOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_all);
        waitPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_wait_pay);
        waitGroupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_wait_group);
        waitDeliverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_wait_deliver);
        waitReceiveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_wait_receive);
        waitCommentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_wait_comment);

        waitPayCount = (TextView) rootView.findViewById(R.id.tv_red_wait_pay);
        waitGroupCount = (TextView) rootView.findViewById(R.id.tv_red_wait_group);
        waitDeliverCount = (TextView) rootView.findViewById(R.id.tv_rad_wait_deliver);
        waitReceiveCount = (TextView) rootView.findViewById(R.id.tv_rad_wait_receive);
        waitCommentCount = (TextView) rootView.findViewById(R.id.tv_rad_wait_comment);

        allOrderLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitGroupLayout.setOnClickListener(this);
        waitDeliverLayout.setOnClickListener(this);
        waitCommentLayout.setOnClickListener(this);
        waitReceiveLayout.setOnClickListener(this);
        if (orderMode == 0) {
            if(context.getResources().getInteger(R.integer.order_is_comment_available) != 1){
                waitCommentLayout.setVisibility(View.GONE);
            }
            if (context.getResources().getInteger(R.integer.hidden_bc_wait_group_status) == 1) {
                waitGroupLayout.setVisibility(View.GONE);
            }
        } else {
            if(context.getResources().getInteger(R.integer.business_order_is_comment_available) != 1){
                waitCommentLayout.setVisibility(View.GONE);
            }
            if (context.getResources().getInteger(R.integer.hidden_bbc_wait_group_status) == 1) {
                waitGroupLayout.setVisibility(View.GONE);
            }
        }

        // Every badge starts hidden, so it stays hidden when refreshCounts skips the update for a
        // signed-out user.
        waitPayCount.setVisibility(View.GONE);
        waitGroupCount.setVisibility(View.GONE);
        waitDeliverCount.setVisibility(View.GONE);
        waitReceiveCount.setVisibility(View.GONE);
        waitCommentCount.setVisibility(View.GONE);

        refreshCounts();
    }

    public View getView(){
        return rootView;
    }

    public void refreshCounts(){
        // Badges are only touched when signed in. A later sign-out leaves whatever badges were
        // last shown.
        if (!UserManager.getInstance().isNotLoggedIn(context)) {
            JSONObject orderCount = UserManager.getInstance().getMemberInfo(context);
            int waitRecieveCostCount = 0, waitItemCount = 0, readyToCommentCount = 0, readyToPayCount = 0, readyToDeliver = 0;

            // Missing keys read as 0 through optInt. If anything throws, the badges still update,
            // using the counts read so far and 0 for the rest.
            try {
                if (orderMode == 0) {
                    if (orderCount.has("orderCountForBC")) {
                        JSONObject orderCountForBC = orderCount.getJSONObject("orderCountForBC");
                        waitRecieveCostCount = orderCountForBC.optInt("readyToReceive");
                        waitItemCount = orderCountForBC.optInt("readyToGroup");
                        readyToCommentCount = orderCountForBC.optInt("readyToComment");
                        readyToPayCount = orderCountForBC.optInt("readyToPay");
                        readyToDeliver = orderCountForBC.optInt("readyToDeliver");
                    }
                } else {
                    if (orderCount.has("orderCountForBBC")) {
                        JSONObject orderCountForBBC = orderCount.getJSONObject("orderCountForBBC");
                        waitRecieveCostCount = orderCountForBBC.optInt("readyToReceive");
                        waitItemCount = orderCountForBBC.optInt("readyToGroup");
                        readyToCommentCount = orderCountForBBC.optInt("readyToComment");
                        readyToPayCount = orderCountForBBC.optInt("readyToPay");
                        readyToDeliver = orderCountForBBC.optInt("readyToDeliver");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            showBadge(waitRecieveCostCount, waitReceiveCount);
            showBadge(waitItemCount, waitGroupCount);
            showBadge(readyToCommentCount, waitCommentCount);
            showBadge(readyToPayCount, waitPayCount);
            showBadge(readyToDeliver, waitDeliverCount);

        }
    }

    /**
     * Counts above 99 show as "99+". Zero or negative counts hide the badge.
     */
    private void showBadge(int count, TextView countView) {
        if (count > 0) {
            countView.setText(count > 99 ? "99+" : String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int PARAM_TYPE_ALL = -1;
        int PARAM_TYPE_WAIT_PAY = 1;
        int PARAM_TYPE_WAIT_GROUP = 2;
        int PARAM_TYPE_WAIT_DELIVER = 3;
        int PARAM_TYPE_WAIT_CONFIRM = 4;
        int PARAM_TYPE_WAIT_COMMENT = 5;
        // A click on an unknown view falls through to -1, the all-orders index.
        int param = PARAM_TYPE_ALL;
        if (id == R.id.rl_order_all) {
            param = PARAM_TYPE_ALL;
        } else if (id == R.id.rl_order_wait_pay) {
            param = PARAM_TYPE_WAIT_PAY;
        } else if (id == R.id.rl_order_wait_group) {
            param = PARAM_TYPE_WAIT_GROUP;
        } else if (id == R.id.rl_order_wait_deliver) {
            param = PARAM_TYPE_WAIT_DELIVER;
        } else if (id == R.id.rl_order_wait_comment) {
            param = PARAM_TYPE_WAIT_COMMENT;
        } else if (id == R.id.rl_order_wait_receive) {
            param = PARAM_TYPE_WAIT_CONFIRM;
        }

        // With the group entry hidden, every index except all-orders and wait-pay drops by one, so
        // deliver 3 becomes 2 and comment 5 becomes 4.
        if(waitGroupLayout.getVisibility() == View.GONE && param != PARAM_TYPE_WAIT_PAY && param != PARAM_TYPE_ALL) {
            param -= 1;
        }

        try {
            String classPath = "com.ixdelin.mobile.module.product.activities.OrderActivity";
            // For BBC in community mode the comment index is bumped again. Example: with the group
            // entry visible, comment goes from 5 to 6. With it hidden it is already 4, so the
            // check does not match and it is not bumped.
            if (orderMode != 0) {
                classPath = "com.ixdelin.mobile.module.business.activities.OrderActivity";
                boolean isCommunity = context.getResources().getBoolean(R.bool.bbc_community_purchase_model);
                if (isCommunity && param == PARAM_TYPE_WAIT_COMMENT) {
                    param += 1;
                }
            }
            // The activity is resolved by name at run time. If the class is absent or the start
            // fails, the exception is swallowed and the click does nothing.
            Intent intent = new Intent(context, Class.forName(classPath));
            intent.putExtra("index", param);
            context.startActivity(intent);
        } catch (Exception e) {
            //do nothing
        }
    }
}
