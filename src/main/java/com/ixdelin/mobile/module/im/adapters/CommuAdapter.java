/*
 * Binds each conversation entry from the caller's list into a row with display name, last message,
 * time, unread dot and icon. On a tap it clears the entry's unread flag and starts the chat
 * screen. The click handler builds a fresh Group or Member from the entry's own fields, so the
 * chat screen receives only what the entry carries. The adapter keeps the caller's list reference,
 * so later changes to that list show after a notify call.
 */
package com.ixdelin.mobile.module.im.adapters;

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
import com.ixdelin.mobile.module.im.activities.ChatActivity;
import com.ixdelin.mobile.module.im.models.Commu;
import com.ixdelin.mobile.module.im.models.Group;
import com.ixdelin.mobile.module.im.models.Member;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The conversation list: friends and groups with their last message; a tap opens the chat.
 */
public class CommuAdapter extends RecyclerView.Adapter<CommuAdapter.Holder> {
    private Context context;
    private List<Commu> commus;
    /**
     * Shared by every row of this adapter: two-digit month and day, then hour (0-23) and minute,
     * in the device locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public CommuAdapter(Context context, List<Commu> commus) {
        this.context = context;
        this.commus = commus;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mim_item_commu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Commu commu = commus.get(position);
        // A set remark name wins; a null or empty remark falls back to the plain name.
        holder.nameView.setText(!TextUtils.isEmpty(commu.getRemarkName()) ? commu.getRemarkName() : commu.getName());
        holder.messageView.setText(commu.getMessage());
        // A date of zero or less is treated as no message time, so the field is blanked rather
        // than showing the epoch start.
        holder.dateView.setText(commu.getDate() > 0 ? format.format(new Date(commu.getDate())) : "");
        // GONE rather than INVISIBLE, so rows without unread messages give up the dot's space.
        holder.unreadView.setVisibility(commu.isHasUnreadMessage() ? View.VISIBLE : View.GONE);
        // The placeholder tells group rows from one-to-one rows while the icon loads or when there
        // is none.
        ImageLoader2.with(context).load(commu.getIcon()).placeholder(commu.isGroup() ? R.drawable.ic_group : R.drawable.ic_user).circle().into(holder.iconView);
        // The listener captures this entry object, not the position, so it acts on whatever entry
        // was bound here; each rebind replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on the shared entry and the whole list is refreshed, so the
                // unread dot is gone before the chat opens.
                commu.setHasUnreadMessage(false);
                notifyDataSetChanged();
                Intent intent = new Intent(context, ChatActivity.class);
                // Exactly one of the extras "group" or "member" is set, chosen by isGroup.
                if (commu.isGroup()) {
                    Group group = new Group();
                    group.setId(commu.getId());
                    group.setTitle(commu.getName());
                    group.setAvatar(commu.getIcon());
                    group.setMembers(commu.getMembers());
                    intent.putExtra("group", group);
                } else {
                    Member member = new Member();
                    member.setId(commu.getId());
                    member.setNickName(commu.getName());
                    member.setRemarkName(commu.getRemarkName());
                    member.setIcon(commu.getIcon());
                    member.setSignature(commu.getSignature());
                    intent.putExtra("member", member);
                }
                // NEW_TASK lets startActivity succeed when context is not an Activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows instead of failing.
        return commus == null ? 0 : commus.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView messageView;
        TextView dateView;
        View unreadView;

        Holder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            dateView = (TextView) itemView.findViewById(R.id.tv_time);
            unreadView = itemView.findViewById(R.id.iv_unread);
        }
    }
}
