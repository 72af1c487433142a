/*
 * Binds a list of PostDetail objects as picture-post cards. Each bind rebuilds the card from the
 * model: author header, one full-width image per picture, title and text, like and favourite
 * counters, and a flat list of comment and reply lines. Like and favourite taps call FeedService,
 * change the model only on success and then rebind the row through notifyItemChanged. Comment taps
 * go to the ReplyClickListener with the row's current adapter position.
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
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Picture posts one after another: author, pictures, text, like and favourite toggles and the
 * first comments. The comment button asks to comment on the post; a tap on a comment or a reply
 * asks to reply to it (post id, comment id, id of the member replied to, row).
 */
public class DetailPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<PostDetail> posts;
    /**
     * Receives both post-level comment taps, with null comment and user ids, and taps on single
     * comment or reply lines.
     */
    private final ReplyClickListener listener;

    public DetailPicAdapter(Context context, List<PostDetail> posts, ReplyClickListener listener) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are looked up on each bind, not cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mfeed_item_detail_pic, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PostDetail post = posts.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.detail_author_name)).setText(post.getAuthorName());
        ImageLoader2.with(context).load(post.getAuthorIcon()).placeholder(R.mipmap.ic_user).circle(true)
                .into((ImageView) view.findViewById(R.id.detail_author_icon));
        view.findViewById(R.id.detail_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.openUser(context, post.getAuthorId(), post.getAuthorName());
            }
        });
        LinearLayout images = (LinearLayout) view.findViewById(R.id.detail_images);
        // Cleared first because a recycled card still holds the previous post's pictures.
        images.removeAllViews();
        // Screen width in pixels, used as the display width for each picture's height.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        for (Image image : post.getImages()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A picture with a positive stored width gets the height calculatePictureSize returns
            // for the screen width; otherwise it is a square of screen width, such as 1080 by
            // 1080.
            int height = image.width > 0 ? Image.calculatePictureSize(width, image).scaleHeight : width;
            images.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ImageLoader2.with(context).load(image.url).placeholder(R.mipmap.def_item).into(imageView);
        }
        TextView title = (TextView) view.findViewById(R.id.detail_title);
        title.setVisibility(TextUtils.isEmpty(post.getTitle()) ? View.GONE : View.VISIBLE);
        title.setText(post.getTitle());
        ((TextView) view.findViewById(R.id.detail_content)).setText(post.getContent());

        final TextView like = (TextView) view.findViewById(R.id.detail_like);
        like.setText(CountFormatter.format(post.getLikeCount()));
        // The selected state marks whether the user already liked the post.
        like.setSelected(post.isLike());
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is chosen at tap time; the model changes only after the call
                // succeeds, and on error a toast shows it.
                final boolean liked = !post.isLike();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        post.setLike(liked);
                        // The count moves by one locally: 7 becomes 8 on a like and 6 on an
                        // unlike.
                        post.setLikeCount(post.getLikeCount() + (liked ? 1 : -1));
                        // Rebinds the whole row from the updated model, with the position read
                        // when the reply arrives rather than when the row was bound.
                        notifyItemChanged(holder.getAdapterPosition());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(context, e);
                    }
                };
                if (liked) {
                    FeedService.getInstance().likePost(post.getObjectId(), callback);
                } else {
                    FeedService.getInstance().unlikePost(post.getObjectId(), callback);
                }
            }
        });
        final TextView favor = (TextView) view.findViewById(R.id.detail_favor);
        favor.setText(CountFormatter.format(post.getFavoriteCount()));
        favor.setSelected(post.isFavorite());
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the like button, using the favourite calls and counters.
                final boolean favorite = !post.isFavorite();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        post.setFavorite(favorite);
                        post.setFavoriteCount(post.getFavoriteCount() + (favorite ? 1 : -1));
                        notifyItemChanged(holder.getAdapterPosition());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(context, e);
                    }
                };
                if (favorite) {
                    FeedService.getInstance().favoritePost(post.getObjectId(), callback);
                } else {
                    FeedService.getInstance().unfavoritePost(post.getObjectId(), callback);
                }
            }
        });
        TextView commentButton = (TextView) view.findViewById(R.id.detail_comment);
        // Shows the post's stored comment count, which can differ from the number of comment lines
        // listed below.
        commentButton.setText(CountFormatter.format(post.getCommentCount()));
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment on the post itself, so the comment id and user id are passed as null.
                listener.onReplyClick(post.getObjectId(), null, null, holder.getAdapterPosition());
            }
        });

        LinearLayout commentsLayout = (LinearLayout) view.findViewById(R.id.detail_comments);
        // Emptied for the same recycling reason as the picture strip.
        commentsLayout.removeAllViews();
        for (final Comment comment : post.getComments()) {
            // A top comment line has no reply-to name, and a tap on it targets the comment's
            // author.
            addCommentRow(commentsLayout, comment.getAuthorName(), null, comment.getContent(), post, comment, comment.getAuthorId(), holder);
            for (Comment reply : comment.getReplys()) {
                // Replies follow right under their comment; each carries its parent comment, so a
                // tap passes that comment's id with the reply's author as the member replied to.
                addCommentRow(commentsLayout, reply.getAuthorName(), reply.getReplyName(), reply.getContent(), post, comment, reply.getAuthorId(), holder);
            }
        }
        // Hidden when the post has no comments; reply lines can only come through comments, so
        // nothing is lost.
        commentsLayout.setVisibility(post.getComments().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one text line and appends it; the holder is passed so a tap reads the row's position
     * at tap time, not at bind time.
     */
    private void addCommentRow(LinearLayout layout, String name, String replyName, String content, final PostDetail post,
                               final Comment comment, final String replyToId, final RecyclerView.ViewHolder holder) {
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.mfeed_item_comment_reply, layout, false);
        String text = name;
        if (!TextUtils.isEmpty(replyName)) {
            // The label and target name are joined only when the line answers someone.
            text += " " + context.getString(R.string.mfeed_reply_to) + " " + replyName;
        }
        row.setText(text + ": " + content);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(post.getObjectId(), comment.getObjectId(), replyToId, holder.getAdapterPosition());
            }
        });
        layout.addView(row);
    }

    public interface ReplyClickListener {
        /**
         * position is the row's adapter position at tap time.
         */
        void onReplyClick(String postId, String commentId, String userId, int position);
    }
}
