/*
 * Lays out members followed by optional action cells; getItemCount and getItemViewType together
 * decide which extra cells exist. Positions below members.size() are members, the position equal
 * to the size is the add cell and the one after is the remove cell. Action cells start their
 * screens through start, so a hosting Activity receives request code 21 for add and 22 for remove
 * in its result callback.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.activities.AddGroupChatActivity;
import com.ixdelin.mobile.module.im.activities.MinusGroupChatActivity;
import com.ixdelin.mobile.module.im.activities.UserInfoActivity;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatar grid of a chat's members. When editable it ends with an add cell (a new group from a
 * one-to-one chat, or more members for groupId), and for the group owner also a remove cell
 * (request code 22). A member cell opens that member's page.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {
    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MINUS = 2;

    private Context context;
    private List<Member> members;
    private String groupId;
    private boolean editable;
    /**
     * False until setOwner is called; it decides whether the remove cell is counted.
     */
    private boolean owner;

    public MemberAdapter(Context context, List<Member> members, String groupId, boolean editable) {
        this.context = context;
        this.members = members;
        this.groupId = groupId;
        this.editable = editable;
    }

    /**
     * The whole grid is refreshed because the item count changes by one.
     */
    public void setOwner(boolean owner) {
        this.owner = owner;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < members.size()) {
            return TYPE_MEMBER;
        }
        // With 3 members, position 3 is the add cell and position 4 the remove cell; position 4
        // exists only when getItemCount counts it.
        return position == members.size() ? TYPE_ADD : TYPE_MINUS;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three cell types share one layout; binding swaps the image and the click action.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mim_item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MEMBER) {
            final Member member = members.get(position);
            // The remark name wins when set, otherwise the nickname.
            holder.nameView.setText(!TextUtils.isEmpty(member.getRemarkName()) ? member.getRemarkName() : member.getNickName());
            ImageLoader2.with(context).load(member.getIcon()).placeholder(R.drawable.ic_user).circle().into(holder.avatarView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // The clicked Member object itself goes to the member page as the "member"
                    // extra.
                    intent.putExtra("member", member);
                    context.startActivity(intent);
                }
            });
        } else if (type == TYPE_ADD) {
            // The name is cleared because a reused holder may have shown a member before.
            holder.nameView.setText("");
            holder.avatarView.setImageResource(R.drawable.ic_member_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddGroupChatActivity.class);
                    // groupId picks the mode: non-null adds to that group; null passes the first
                    // member's id to start a new group from a one-to-one chat; null with no
                    // members sends neither extra.
                    if (groupId != null) {
                        intent.putExtra("group_id", groupId);
                    } else if (!members.isEmpty()) {
                        intent.putExtra("member_id", members.get(0).getId());
                    }
                    start(intent, 21);
                }
            });
        } else {
            holder.nameView.setText("");
            holder.avatarView.setImageResource(R.drawable.ic_member_minus);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MinusGroupChatActivity.class);
                    intent.putExtra("group_id", groupId);
                    // The members are copied into a new ArrayList, which putExtra accepts as a
                    // Serializable list.
                    intent.putExtra("member", new ArrayList<>(members));
                    start(intent, 22);
                }
            });
        }
    }

    /**
     * Only an Activity can get a result back; from any other context the screen still opens but
     * the request code is dropped.
     */
    private void start(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // A grid that is not editable shows members only, with no action cells.
        if (!editable) {
            return members.size();
        }
        // Editable adds one cell, or two for the owner: 4 members give 5 or 6 items.
        return members.size() + (owner ? 2 : 1);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;

        Holder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
