/*
 * Binds each Follow in the caller's list to a row and lets the viewer follow or unfollow that
 * member in place. onBindViewHolder fills the text and avatar and hides the button on the viewer's
 * own row. It then wires two clicks: the button sends followUser or unfollowUser through
 * FeedService, and the row opens the member's page through FeedNavigator. The Follow object is
 * changed only after the server call succeeds, and then the row is rebound so the label matches
 * the new state.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Follow;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Members in a follow or fan list or a member search: avatar, name, signature and a follow
 * toggle (for a logged-in user, not on their own row). A tap opens the member's page.
 */
public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held as passed, not copied; whoever changes it must notify the adapter.
     */
    private final List<Follow> follows;

    public FollowAdapter(List<Follow> follows) {
        this.follows = follows;
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A plain anonymous ViewHolder, so every view is looked up with findViewById at bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mfeed_item_follow, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Follow follow = follows.get(position);
        final Context context = holder.itemView.getContext();
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.follow_name)).setText(follow.getNickName());
        ((TextView) view.findViewById(R.id.follow_signature)).setText(follow.getSignature());
        ImageLoader2.with(context).load(follow.getIcon()).placeholder(R.mipmap.ic_user).circle(true)
                .into((ImageView) view.findViewById(R.id.follow_icon));
        final TextView button = (TextView) view.findViewById(R.id.follow_button);
        // The viewer's id is read on each bind, so a login or logout shows up on the next rebind.
        String myId = UserManager.getInstance().getUserId(context);
        // The member id is checked for null first so equals is never called on null; a member with
        // a null id keeps the button visible.
        button.setVisibility(follow.getId() != null && follow.getId().equals(myId) ? View.GONE : View.VISIBLE);
        button.setText(follow.isFollow() ? R.string.mfeed_followed : R.string.mfeed_follow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time. A logged-out tap opens the login page and
                // sends no request.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
                    LoginNavigator.toLogin(context);
                    return;
                }
                // The target state is fixed before the call and kept by the callback. For example,
                // isFollow false gives willFollow true, so followUser is sent, follow becomes true
                // on success and the label reads followed.
                final boolean willFollow = !follow.isFollow();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        follow.setFollow(willFollow);
                        // The position is read when the response arrives, since the row may have
                        // moved while the call was out.
                        notifyItemChanged(holder.getAdapterPosition());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the Follow is left unchanged, so the label keeps the old
                        // state.
                        ToastUtils2.showError(context, e);
                    }
                };
                if (willFollow) {
                    FeedService.getInstance().followUser(follow.getId(), callback);
                } else {
                    FeedService.getInstance().unfollowUser(follow.getId(), callback);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and nickname go to the member's page as the user_id and title extras.
                FeedNavigator.openUser(context, follow.getId(), follow.getNickName());
            }
        });
    }
}
