/*
 * Shows customer service staff as RecyclerView rows, with an optional leading hotline row whose
 * presence headCount() decides from the phone number. Every staff position is shifted by that
 * count, so with a number set, position 1 binds services.get(0). A tap on the hotline row opens
 * the dialer. A tap on a staff row clears its unread flag and copies the staff entry into a
 * Member, which is passed to ChatActivity with the current mall id. The click listeners read
 * phoneNumber and mallId when tapped, not when bound.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.models.CustomerService;

import java.util.List;

/**
 * The customer service staff list. A hotline row comes first when a phone number is set; a tap
 * on a member opens the chat with them (scoped to the mall when a mall id is set).
 */
public class CustomerServiceAdapter extends RecyclerView.Adapter<CustomerServiceAdapter.Holder> {
    private Context context;
    private String phoneNumber;
    /**
     * May be null: getItemCount then counts no staff rows, so onBindViewHolder never reaches
     * services.get.
     */
    private List<CustomerService> services;
    private String mallId;

    public CustomerServiceAdapter(Context context, String phoneNumber, List<CustomerService> services, String mallId) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.services = services;
        this.mallId = mallId;
    }

    /**
     * No refresh is needed: bound rows' listeners read this field at tap time, so the next tap
     * already carries the new id.
     */
    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    /**
     * The whole list is rebound because setting or clearing the number adds or removes the head
     * row and shifts every staff row by one position.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        notifyDataSetChanged();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no number, so either hides the hotline row.
     */
    private int headCount() {
        return TextUtils.isEmpty(phoneNumber) ? 0 : 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row root's layout params are resolved.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.msupport_item_customer_service, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // With a number and three staff, position 0 is the hotline and positions 1 to 3 map to
        // services 0 to 2; without a number, position 0 is services 0.
        if (position < headCount()) {
            holder.nameView.setText(R.string.text_tel_call);
            holder.descView.setText(phoneNumber);
            // Holders are recycled between both row kinds, so the state text and the unread dot
            // are reset here, and the icon is set here, so a staff row's values are not left
            // showing on the hotline row.
            holder.stateView.setText("");
            holder.unreadView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_phone);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills the number into the dialer and places no call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    context.startActivity(callIntent);
                }
            });
            return;
        }
        // Subtracting headCount() turns the adapter position into the list index, e.g. position 2
        // with a hotline row reads services.get(1).
        final CustomerService service = services.get(position - headCount());
        holder.nameView.setText(service.getName());
        holder.descView.setText(service.getDescription());
        holder.stateView.setText(service.isOnline() ? R.string.msupport_online : R.string.msupport_activity_chat_offline);
        holder.unreadView.setVisibility(service.isHasUnreadMessage() ? View.VISIBLE : View.GONE);
        ImageLoader2.with(context).load(service.getIcon()).placeholder(R.drawable.ic_default_avatar).circle().into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is cleared before leaving; every row is rebound because the tapped row's
                // position is not kept here.
                service.setHasUnreadMessage(false);
                notifyDataSetChanged();
                Member member = new Member();
                member.setId(service.getObjectId());
                member.setIcon(service.getIcon());
                member.setNickName(service.getName());
                member.setOnline(service.isOnline());
                // The offline auto-reply reaches the chat only when it is enabled and non-empty;
                // otherwise the Member gets null. The welcome text on the next line follows the
                // same rule.
                member.setOffLineAutoReplyMsg(service.isOffLineAutoReplyMsgEnable() && !TextUtils.isEmpty(service.getOffLineAutoReplyMsg()) ? service.getOffLineAutoReplyMsg() : null);
                member.setWelcomeMsg(service.isWelcomeMsgEnable() && !TextUtils.isEmpty(service.getWelcomeMsg()) ? service.getWelcomeMsg() : null);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("member", member);
                // Read at tap time, so this is the latest setMallId value; it is null when none
                // was ever given.
                intent.putExtra("mall_id", mallId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The head row plus the staff, e.g. a number and three staff give 4; a null list adds
        // nothing.
        return headCount() + (services == null ? 0 : services.size());
    }

    /**
     * The row's child views are looked up once per inflated row, so each rebind sets them without
     * searching the view tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView stateView;
        View unreadView;

        Holder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            unreadView = itemView.findViewById(R.id.iv_unread);
        }
    }
}
