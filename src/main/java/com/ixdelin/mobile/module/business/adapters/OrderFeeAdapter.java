/*
 * Builds the per-shop groups of an order confirmation and keeps their server pricing in step. The
 * constructor groups the products by mall id, builds one ReqOrderFee per group at the same index,
 * makes a CustomFieldsHelper per mall, starts loading each mall's scope and asks for a first
 * price. Setters change the requests; some call refresh at once, others leave that to the caller.
 * refresh sends every request and replaces orderFee with the answer, or with an empty result on
 * error, then rebinds and tells the listener. Each row reads its group, request and result at one
 * position and starts pickers that need an Activity context.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.DeliveryPointActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.GiftCardDialogFragment;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.utils.CustomFieldsHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order confirmation's products, one group per shop. Each group has the fee request that the
 * server prices (voucher, delivery point, times, gift cards, address); refresh asks the server
 * for the fees and tells the listener.
 */
public class OrderFeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Groups, requests and server results are all indexed by the same group position.
     */
    private final List<List<ProductData>> productGroups = new ArrayList<>();
    private final List<ReqOrderFee> reqOrderFees = new ArrayList<>();
    /**
     * One helper per mall id, keyed like the groups, including "" for products without a mall id.
     */
    private final HashMap<String, CustomFieldsHelper> customFieldsMap = new HashMap<>();
    /**
     * Gift card ids chosen per group position, also copied into that group's request.
     */
    private final Map<Integer, ArrayList<Long>> giftCardIdMap = new HashMap<>();
    /**
     * Filled in the background by loadScope; a mall whose load failed or has not answered yet has
     * no entry, so getScopeByMallId returns null for it.
     */
    private final Map<String, MallScope> scopes = new HashMap<>();
    private OrderFee orderFee = new OrderFee();
    private OrderFeeListener feeListener;
    /**
     * The address last passed to setAddress; while it is null, row clicks send an empty id and 0.0
     * coordinates.
     */
    private Address address;

    public interface OrderFeeListener {
        void onFeeChanged(OrderFee fee);
    }

    public OrderFeeAdapter(Context context, List<ProductData> products) {
        this.context = context;
        // The LinkedHashMap keeps the order in which malls first appear: products A (mall m1), B
        // (m2), C (m1) give the groups [A, C] then [B].
        LinkedHashMap<String, List<ProductData>> byMall = new LinkedHashMap<>();
        for (ProductData product : products) {
            String mallId = product.getMallId() == null ? "" : product.getMallId();
            if (!byMall.containsKey(mallId)) {
                byMall.put(mallId, new ArrayList<ProductData>());
            }
            byMall.get(mallId).add(product);
        }
        for (Map.Entry<String, List<ProductData>> entry : byMall.entrySet()) {
            productGroups.add(entry.getValue());
            ReqOrderFee fee = new ReqOrderFee();
            fee.setMallId(entry.getKey());
            ArrayList<ReqOrderFee.Item> items = new ArrayList<>();
            for (ProductData product : entry.getValue()) {
                ReqOrderFee.Item item = new ReqOrderFee.Item();
                // Product ids must be decimal integer strings; any other id makes Integer.parseInt
                // throw NumberFormatException, and the adapter is not built.
                item.setProductId(Integer.parseInt(product.getId()));
                item.setCount(product.getCount());
                item.setCustomAttrKey(product.getCustomAttrKey());
                item.setPanic(product.isPanic());
                item.setGroupId(product.getGroupId());
                item.setSpecialOfferId(product.getSpecialOfferId());
                item.setSpecialOfferType(product.getSpecialOfferType());
                items.add(item);
            }
            fee.setItems(items);
            // The integral shop flag comes from the group's first product, which exists because a
            // group is made only when a product is added to it.
            fee.setIntegralShopFlag(entry.getValue().get(0).isIntegralShopFlag());
            reqOrderFees.add(fee);
            customFieldsMap.put(entry.getKey(), new CustomFieldsHelper(context));
            // Scope loading runs in the background and nothing here waits for it.
            loadScope(entry.getKey());
        }
        // Unpriced until the server answers: no groups priced yet.
        orderFee.setItemsResult(new ArrayList<OrderFee.ItemsResult>());
        // This first price is asked for before any address, voucher or delivery point is set on
        // the requests; the setters below ask again.
        refresh();
    }

    private void loadScope(final String mallId) {
        BusinessApi.getInstance().getMallScope(mallId, new ResponseHandler.ResultCallback<MallScope>() {
            @Override
            public void onSuccess(MallScope result) {
                // Each callback writes its answer whenever it arrives.
                scopes.put(mallId, result);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public void setOnFeeChangedListener(OrderFeeListener feeListener) {
        this.feeListener = feeListener;
    }

    public OrderFee getOrderFee() {
        return orderFee;
    }

    /**
     * The getters return the live collections, so a caller's edits to a request go into the next
     * refresh.
     */
    public List<ReqOrderFee> getReqOrderFees() {
        return reqOrderFees;
    }

    public List<List<ProductData>> getProductGroups() {
        return productGroups;
    }

    public HashMap<String, CustomFieldsHelper> getCustomFieldsMap() {
        return customFieldsMap;
    }

    public Map<Integer, ArrayList<Long>> getGiftCardIdMap() {
        return giftCardIdMap;
    }

    public MallScope getScopeByMallId(String mallId) {
        return scopes.get(mallId);
    }

    public void setAddress(Address address) {
        this.address = address;
        // Every group is priced for the same address; the address must not be null when any group
        // exists, since its id is read here.
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setAddressId(address.getId());
            fee.setZoneCode(address.getZoneCode());
        }
        refresh();
    }

    /**
     * position is the group index, the value sent to OrderVoucherListActivity as
     * "product_position"; an index outside the groups throws IndexOutOfBoundsException.
     */
    public void applyVoucher(String voucherId, int position) {
        reqOrderFees.get(position).setVoucherId(voucherId);
        refresh();
    }

    /**
     * Stores the point's id and name for that group only and asks for a new price; the row shows
     * the name on the next bind.
     */
    public void applyDeliveryPoint(DeliveryPoint point, int position) {
        reqOrderFees.get(position).setDeliveryPointId(point.getObjectId());
        reqOrderFees.get(position).setDeliveryPointName(point.getName());
        refresh();
    }

    /**
     * Clears the point of every group but neither refreshes nor notifies, so the caller has to do
     * so for the change to be priced or shown.
     */
    public void resetDeliveryPoint() {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setDeliveryPointId(null);
            fee.setDeliveryPointName(null);
        }
    }

    /**
     * The ids are kept in giftCardIdMap for the group and sent with its request on the refresh
     * that follows.
     */
    public void setGiftCardIds(int position, ArrayList<Long> ids) {
        giftCardIdMap.put(position, ids);
        reqOrderFees.get(position).setGiftCardIds(ids);
        refresh();
    }

    /**
     * Both time setters put the same range on every group and, unlike the voucher and address
     * setters, do not call refresh.
     */
    public void setPickupTimeRange(long start, long end) {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setPickupStartTime(start);
            fee.setPickupEndTime(end);
        }
    }

    public void setDeliverTimeRange(long start, long end) {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setDeliveryStartTime(start);
            fee.setDeliveryEndTime(end);
        }
    }

    /**
     * Asks the server to price the fee requests; the answer replaces the order fee.
     */
    public void refresh() {
        String userId = UserManager.getInstance().getUserId(context);
        // Every call sends all requests; each answer replaces orderFee whole.
        BusinessApi.getInstance().calOrderFee(userId, reqOrderFees, new ResponseHandler.ResultCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee result) {
                orderFee = result;
                notifyDataSetChanged();
                if (feeListener != null) {
                    feeListener.onFeeChanged(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the fees fall back to an empty result list, so every row hides its
                // fee and gift card views and shows the no-voucher text.
                OrderFee unpriced = new OrderFee();
                unpriced.setItemsResult(new ArrayList<OrderFee.ItemsResult>());
                orderFee = unpriced;
                notifyDataSetChanged();
                if (feeListener != null) {
                    feeListener.onFeeChanged(unpriced);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return productGroups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_group, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final List<ProductData> group = productGroups.get(position);
        ((TextView) holder.itemView.findViewById(R.id.group_mall_title)).setText(group.get(0).getMallTitle());
        LinearLayout lines = (LinearLayout) holder.itemView.findViewById(R.id.group_products);
        // Product lines from the holder's earlier group are dropped first. Then each product gets
        // one TextView, for example the title, " x2", two spaces and the formatted price.
        lines.removeAllViews();
        for (ProductData product : group) {
            TextView line = new TextView(context);
            line.setText(product.getTitle() + " x" + product.getCount() + "  " + PriceFormatter.formatPrice(product.getPrice()));
            lines.addView(line);
        }
        TextView feeView = (TextView) holder.itemView.findViewById(R.id.group_fee);
        // The fee shows only when the server result has an entry at this group's index; before the
        // first answer that list is empty, so it stays hidden.
        if (orderFee != null && orderFee.getItemsResult() != null && position < orderFee.getItemsResult().size()) {
            feeView.setVisibility(View.VISIBLE);
            feeView.setText(context.getString(R.string.order_confirm_group_fee, PriceFormatter.formatPrice(orderFee.getItemsResult().get(position).getRealPrice())));
        } else {
            feeView.setVisibility(View.GONE);
        }
        // In community purchase mode (and for express 5) each group needs a pickup point, which
        // comes back from DeliveryPointActivity as request 30 with the group's position; post
        // type 2 orders choose it in the screen's own pickup row.
        TextView pointView = (TextView) holder.itemView.findViewById(R.id.group_delivery_point);
        final ReqOrderFee fee = reqOrderFees.get(position);
        // The pickup row shows when the group's express is 5 or the community purchase flag is on,
        // and the first product's post type is not 2; for example, express 5 with post type 2
        // hides it.
        pointView.setVisibility((fee.getExpress() == 5 || context.getResources().getBoolean(R.bool.bbc_community_purchase_model)) && group.get(0).getPostType() != 2 ? View.VISIBLE : View.GONE);
        pointView.setText(fee.getDeliveryPointName() == null ? "" : context.getString(R.string.activity_order_detail_delivery_point_name, fee.getDeliveryPointName()));
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity for the cast below, and that Activity
                // handles the picker's answer.
                Intent intent = new Intent(context, DeliveryPointActivity.class);
                intent.putExtra("address_id", address != null ? address.getId() : "");
                intent.putExtra("intent_key_latitude", address != null ? address.getLatitude() : 0.0);
                intent.putExtra("intent_key_longitude", address != null ? address.getLongitude() : 0.0);
                intent.putExtra("position", position);
                intent.putExtra("mall_id", group.get(0).getMallId());
                intent.putExtra("selected_id", fee.getDeliveryPointId());
                ((Activity) context).startActivityForResult(intent, 30);
            }
        });
        // The group's vouchers come back from OrderVoucherListActivity as request 20 with the
        // group's position; its gift cards are chosen in GiftCardDialogFragment.
        TextView voucherView = (TextView) holder.itemView.findViewById(R.id.group_voucher);
        TextView giftCardView = (TextView) holder.itemView.findViewById(R.id.group_gift_card);
        // The result is read only when the fee view was just made visible, which used the same
        // bounds check, so get(position) stays in range.
        OrderFee.ItemsResult result = feeView.getVisibility() == View.VISIBLE ? orderFee.getItemsResult().get(position) : null;
        if (result != null && result.getAvailableVoucherCount() > 0) {
            // With a result and at least one voucher, the count goes into the available voucher
            // text; otherwise the no-voucher text shows.
            voucherView.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_available_voucher_count), result.getAvailableVoucherCount()));
        } else {
            voucherView.setText(R.string.pro_activity_order_confirm_adapter_no_voucher);
        }
        voucherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderVoucherListActivity.class);
                intent.putExtra("product_position", position);
                intent.putExtra("voucher_id", reqOrderFees.get(position).getVoucherId());
                intent.putExtra("mall_id", group.get(0).getMallId());
                // The group's request items go to the voucher list as Parcelables, with the
                // group's current voucher id as the one selected.
                intent.putParcelableArrayListExtra("products", reqOrderFees.get(position).getItems());
                ((Activity) context).startActivityForResult(intent, 20);
            }
        });
        // The gift card entry shows only when the priced group has gift cards available.
        giftCardView.setVisibility(result != null && result.getAvailableGiftCardCount() > 0 ? View.VISIBLE : View.GONE);
        giftCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCardDialogFragment dialog = new GiftCardDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("orderPosition", position);
                bundle.putString("mallId", group.get(0).getMallId());
                dialog.setArguments(bundle);
                // The dialog gets this adapter, plus the group position and mall id in its
                // arguments; showing it needs the context to be a FragmentActivity.
                dialog.setAdapter(OrderFeeAdapter.this);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "gift_card");
            }
        });
    }
}
