/*
 * Shows comments in a RecyclerView, optionally after two header rows built from a PostDetail.
 * getItemViewType maps positions to three row types, each with its own layout, and
 * onBindViewHolder subtracts the header count before indexing the comment list. Each comment row
 * rebuilds its image strip and reply lines on every bind. It toggles its like through FeedService
 * and changes the count only after the call succeeds, and it routes taps to the OnReplyListener.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The comments of a post with their replies. With the header on, two rows come first: the post
 * (author, title, text, place) and the comment count. A comment can be liked; a tap on a comment
 * or on one of its replies asks to reply, with the comment's id and the id of the member replied
 * to.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_POST = 1;
    private static final int TYPE_TITLE = 2;
    /**
     * Zero is the row type for comment rows, including every row when there is no header.
     */
    private static final int TYPE_COMMENT = 0;

    protected final Context context;
    private final PostDetail postDetail;
    /**
     * Read from the PostDetail once in the public constructor; the adapter keeps that reference.
     */
    private final List<Comment> comments;
    private final boolean withHeader;
    private final OnReplyListener listener;

    public CommentAdapter(Context context, PostDetail postDetail, boolean withHeader, OnReplyListener listener) {
        this.context = context;
        this.postDetail = postDetail;
        this.comments = postDetail.getComments();
        this.withHeader = withHeader;
        this.listener = listener;
    }

    /**
     * Headerless form for subclasses: postDetail stays null, and that holds up because withHeader
     * is false, so the header branches that read postDetail are never reached.
     */
    protected CommentAdapter(Context context, List<Comment> comments, OnReplyListener listener) {
        this.context = context;
        this.postDetail = null;
        this.comments = comments;
        this.withHeader = false;
        this.listener = listener;
    }

    private int headerCount() {
        // The post row and the count row appear together or not at all.
        return withHeader ? 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (withHeader && position == 0) {
            return TYPE_POST;
        }
        if (withHeader && position == 1) {
            return TYPE_TITLE;
        }
        return TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        // With the header and 3 comments there are 5 rows, and positions 2 to 4 hold comments 0 to
        // 2.
        return headerCount() + comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A separate layout per type means RecyclerView recycles a holder only into rows of the
        // same type.
        int layout = viewType == TYPE_POST ? R.layout.mfeed_item_detail_head
                : viewType == TYPE_TITLE ? R.layout.mfeed_item_comment_title : R.layout.mfeed_item_comment;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        int type = getItemViewType(position);
        if (type == TYPE_POST) {
            ((TextView) view.findViewById(R.id.detail_author_name)).setText(postDetail.getAuthorName());
            ImageLoader2.with(context).load(postDetail.getAuthorIcon()).placeholder(R.mipmap.ic_user).circle(true)
                    .into((ImageView) view.findViewById(R.id.detail_author_icon));
            TextView title = (TextView) view.findViewById(R.id.detail_title);
            // A null or empty title hides the view instead of leaving a blank line; the address
            // below works the same way.
            title.setVisibility(TextUtils.isEmpty(postDetail.getTitle()) ? View.GONE : View.VISIBLE);
            title.setText(postDetail.getTitle());
            ((TextView) view.findViewById(R.id.detail_content)).setText(postDetail.getContent());
            TextView address = (TextView) view.findViewById(R.id.detail_address);
            address.setVisibility(TextUtils.isEmpty(postDetail.getAddress()) ? View.GONE : View.VISIBLE);
            address.setText(postDetail.getAddress());
            ((TextView) view.findViewById(R.id.detail_time)).setText(TimeUtils.formatTime(context, postDetail.getCreatedAt()));
            return;
        }
        // The count comes from the PostDetail, not from comments.size(), so it can differ from the
        // number of rows shown.
        if (type == TYPE_TITLE) {
            ((TextView) view.findViewById(R.id.comment_title)).setText(
                    context.getString(R.string.mfeed_comment_count, postDetail.getCommentCount()));
            return;
        }
        // Shifts past the header rows: with the header on, position 2 reads comment 0.
        bindComment(view, comments.get(position - headerCount()));
    }

    private void bindComment(View view, final Comment comment) {
        ((TextView) view.findViewById(R.id.comment_author_name)).setText(comment.getAuthorName());
        ImageLoader2.with(context).load(comment.getAuthorIcon()).placeholder(R.mipmap.ic_user).circle(true)
                .into((ImageView) view.findViewById(R.id.comment_author_icon));
        ((TextView) view.findViewById(R.id.comment_time)).setText(TimeUtils.formatTime(context, comment.getCreatedAt()));
        ((TextView) view.findViewById(R.id.comment_content)).setText(comment.getContent());
        LinearLayout images = (LinearLayout) view.findViewById(R.id.comment_images);
        // A recycled row still holds the previous comment's images and replies, so both containers
        // are emptied before refilling.
        images.removeAllViews();
        // 72dp in pixels: on a density 3.0 screen that is 216 px squares with an 18 px right
        // margin (216 / 12).
        int size = (int) (context.getResources().getDisplayMetrics().density * 72);
        // getImages() is iterated directly, so it must not return null.
        for (String url : comment.getImages()) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 12;
            images.addView(image, params);
            ImageLoader2.with(context).load(url).placeholder(R.mipmap.def_item).into(image);
        }
        final TextView like = (TextView) view.findViewById(R.id.comment_like);
        like.setText(CountFormatter.format(comment.getLikeCount()));
        // The selected state marks whether the user already liked this comment.
        like.setSelected(comment.isLike());
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is fixed at tap time and applied only in onSuccess; on error the
                // model and view stay unchanged and the error is shown as a toast.
                final boolean liked = !comment.isLike();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        comment.setLike(liked);
                        // The count moves by one locally instead of being fetched again: 12
                        // becomes 13 on a like and 11 on an unlike, and the captured TextView is
                        // updated directly rather than the row rebound.
                        comment.setLikeCount(comment.getLikeCount() + (liked ? 1 : -1));
                        like.setText(CountFormatter.format(comment.getLikeCount()));
                        like.setSelected(liked);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(context, e);
                    }
                };
                if (liked) {
                    FeedService.getInstance().likeComment(comment.getObjectId(), callback);
                } else {
                    FeedService.getInstance().unlikeComment(comment.getObjectId(), callback);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the comment itself targets the comment's author.
                listener.onReply(comment.getObjectId(), comment.getAuthorId());
            }
        });
        LinearLayout replies = (LinearLayout) view.findViewById(R.id.comment_replies);
        replies.removeAllViews();
        // getReplys() must not return null; each reply becomes one inflated text line.
        for (final Comment reply : comment.getReplys()) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.mfeed_item_comment_reply, replies, false);
            String text = reply.getAuthorName();
            if (!TextUtils.isEmpty(reply.getReplyName())) {
                // The reply-to label and target name are added only when the reply answers
                // someone, giving author, label, target, then ": " and the content; otherwise just
                // author, ": " and content.
                text += " " + context.getString(R.string.mfeed_reply_to) + " " + reply.getReplyName();
            }
            row.setText(text + ": " + reply.getContent());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply line passes the top comment's id together with the reply author's
                    // id.
                    listener.onReply(comment.getObjectId(), reply.getAuthorId());
                }
            });
            replies.addView(row);
        }
        // The reply box is hidden for comments with no replies, so no empty gap shows.
        replies.setVisibility(comment.getReplys().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Asked to reply to a comment: the comment's id and the id of the member replied to.
     */
    public interface OnReplyListener {
        void onReply(String commentId, String replyToId);
    }
}
