/*
 * Binds each found member to a mforum_item_member row, showing the nickname, or an anonymous label
 * when it is empty, next to a round avatar. A tap builds a User from the member and hands it to
 * ProfileNavigator, which links this list into the profile pages.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Member;
import com.ixdelin.mobile.module.forum.models.User;
import com.ixdelin.mobile.module.forum.utils.ProfileNavigator;

import java.util.List;

/**
 * Members found by a search: avatar and name; a tap opens the member's home page.
 */
public class MemberSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Member> members;

    public MemberSearchAdapter(Context context, List<Member> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mforum_item_member, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null or empty nickname shows the anonymous-user label instead of a blank name.
        final Member member = members.get(position);
        ((TextView) holder.itemView.findViewById(R.id.member_name)).setText(
                TextUtils.isEmpty(member.getNickname()) ? context.getString(R.string.activity_post_detail_anonymous_user) : member.getNickname());
        // circle(true) crops the avatar round, and the placeholder fills the view until the icon
        // loads.
        ImageLoader2.with(context).load(member.getIcon()).placeholder(R.mipmap.def_item).circle(true)
                .into((ImageView) holder.itemView.findViewById(R.id.member_avatar));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id, nickname and icon are copied into the User; the nickname goes in as
                // stored, even when empty.
                User user = new User();
                user.setId(member.getId());
                user.setNickname(member.getNickname());
                user.setIcon(member.getIcon());
                ProfileNavigator.open(context, user);
            }
        });
    }
}
