/*
 * Each row is inflated once and reused through convertView, then refilled from the reply at that
 * position. The delete button shows only for the user's own replies and passes the position to the
 * hosting ReplyActivity. The like button sends a like or unlike through CmsService and updates the
 * local reply only when the server answers with success. A null userId stands for no logged-in
 * user; setUserId updates it, for example after logging in.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.ReplyActivity;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The replies of an article. The user's own replies can be deleted (through the screen's
 * confirmation dialog); any reply can be liked or unliked. changed tells the screen that a like
 * changed, so the article reloads its counts.
 */
public class ReplyAdapter extends BaseAdapter {

    private final Context context;
    private final List<Reply> replies;
    /**
     * When null, no delete buttons show and a like tap opens the login screen instead.
     */
    private String userId;
    /**
     * Set on any successful like or unlike and never cleared here; the screen reads and resets it.
     */
    public boolean changed;

    public ReplyAdapter(Context context, List<Reply> replies, String userId) {
        this.context = context;
        this.replies = replies;
        this.userId = userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Reply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow position rather than the reply.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcms_item_reply, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.reply_item_icon);
        TextView nickView = (TextView) convertView.findViewById(R.id.reply_item_name);
        TextView contentView = (TextView) convertView.findViewById(R.id.reply_item_content);
        TextView timeView = (TextView) convertView.findViewById(R.id.reply_item_time);
        TextView delView = (TextView) convertView.findViewById(R.id.reply_item_del);
        final TextView zanView = (TextView) convertView.findViewById(R.id.reply_item_zan);

        final Reply reply = getItem(position);
        ImageLoader2.with(context).load(reply.getIco()).placeholder(R.mipmap.ic_timeline_head).circle(true).into(iconView);
        nickView.setText(TextUtils.isEmpty(reply.getNickname()) ? context.getString(R.string.common_no_nickname) : reply.getNickname());
        contentView.setText(reply.getContent());
        // createdAt is taken as milliseconds since the epoch and formatted in the device's default
        // time zone.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(reply.getCreatedAt())));
        // A reply built locally after posting has no user id, but it is the user's own.
        boolean own = userId != null && (reply.getUserId() == null || userId.equals(reply.getUserId()));
        delView.setVisibility(own ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; position is captured as final for
        // this bind.
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReplyActivity) context).showDeleteDialog(position);
            }
        });
        showZan(zanView, reply);
        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId == null) {
                    LoginNavigator.startLogin(context);
                    return;
                }
                // The target state is the opposite of the reply's current state, read at tap time.
                final boolean zan = !reply.isZan();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // The flag and count change only after success, so a failed request leaves
                        // the row as it was and only shows a toast naming the failed action.
                        reply.setIsZan(zan);
                        if (zan) {
                            reply.addZan();
                        } else {
                            reply.minusZan();
                        }
                        changed = true;
                        showZan(zanView, reply);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(context, zan ? R.string.cms_reply_item_zan_failed : R.string.cms_reply_item_unzan_failed);
                    }
                };
                if (zan) {
                    CmsService.getInstance().postReplyZan(reply.getId(), callback);
                } else {
                    CmsService.getInstance().postReplyUnzan(reply.getId(), callback);
                }
            }
        });
        return convertView;
    }

    /**
     * Colour and background follow the liked state. A count above zero is put before the label, so
     * a count of 3 reads as 3 followed by the label; zero shows the label alone.
     */
    private void showZan(TextView zanView, Reply reply) {
        if (reply.isZan()) {
            zanView.setTextColor(context.getResources().getColor(R.color.bg_btn));
            zanView.setBackgroundResource(R.drawable.bg_reply_item_zaned);
        } else {
            zanView.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
            zanView.setBackgroundResource(R.drawable.bg_reply_item_zan);
        }
        if (reply.getZanCount() > 0) {
            zanView.setText(reply.getZanCount() + context.getString(R.string.cms_reply_item_zan));
        } else {
            zanView.setText(context.getString(R.string.cms_reply_item_zan));
        }
    }
}
