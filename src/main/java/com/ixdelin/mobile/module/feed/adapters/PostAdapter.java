/*
 * Binds the Post objects of a caller-kept list to feed cards. onBindViewHolder picks a cover URL,
 * uses the title or falls back to the content, shows the author block only after
 * setHeaderEnabled(true), and shows the distance only when the adapter type is 2. The header flag,
 * userId and subjectId are read at bind or click time, so a change to any of them takes effect on
 * the next bind or tap. A tap records the post in selectedPost and passes userId and subjectId to
 * FeedNavigator.openPost, which adds each one as an extra only when it is non-empty.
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

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;

import java.util.List;

/**
 * Post cards of the feed grids: cover (first picture or the video's cover, with a play mark),
 * title, like count; with the header on, the author too; type 2 (nearby) adds the distance. A tap
 * opens the post; set a userId (a member's page) or a subjectId (a topic) and the detail pages
 * go on through that member's or topic's posts.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Post> posts;
    /**
     * The two-argument constructor gives 0; only 2 changes the card, by showing the distance.
     */
    private final int type;
    private boolean headerEnabled;
    /**
     * Left null unless set; openPost then adds no author extra, since TextUtils.isEmpty is true
     * for null.
     */
    private String userId;
    private String subjectId;
    /**
     * Set on each tap and never cleared here, so it holds the last post tapped.
     */
    private Post selectedPost;

    public PostAdapter(Context context, List<Post> posts) {
        this(context, posts, 0);
    }

    public PostAdapter(Context context, List<Post> posts, int type) {
        this.context = context;
        this.posts = posts;
        this.type = type;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * The post last opened from this list (so the list can drop it when it is deleted there).
     */
    public Post getSelectedPost() {
        return selectedPost;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mfeed_item_post, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Post post = posts.get(position);
        View view = holder.itemView;
        ImageView cover = (ImageView) view.findViewById(R.id.post_cover);
        // Stays null when the post has no usable video cover source and no pictures.
        String coverUrl = null;
        // The video cover is used only for type 2 with at least one video. A type 2 post without
        // videos falls back to its first picture, and a type 1 post with three images uses
        // images.get(0).url.
        if (post.getType() == 2 && post.getVideos() != null && !post.getVideos().isEmpty()) {
            coverUrl = post.getVideos().get(0).getCover();
        } else if (post.getImages() != null && !post.getImages().isEmpty()) {
            coverUrl = post.getImages().get(0).url;
        }
        ImageLoader2.with(context).load(coverUrl).placeholder(R.mipmap.def_item).into(cover);
        // The play mark depends only on the type, even when the cover came from a picture.
        view.findViewById(R.id.post_play).setVisibility(post.getType() == 2 ? View.VISIBLE : View.GONE);
        TextView title = (TextView) view.findViewById(R.id.post_title);
        // An empty or null title falls back to the post's content text.
        title.setText(TextUtils.isEmpty(post.getTitle()) ? post.getContent() : post.getTitle());
        View author = view.findViewById(R.id.post_author);
        author.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.post_author_name)).setText(post.getAuthorName());
        ImageLoader2.with(context).load(post.getAuthorIcon()).placeholder(R.mipmap.ic_user).circle(true)
                .into((ImageView) view.findViewById(R.id.post_author_icon));
        ((TextView) view.findViewById(R.id.post_like_count)).setText(CountFormatter.format(post.getLikeCount()));
        TextView distance = (TextView) view.findViewById(R.id.post_distance);
        if (type == 2) {
            distance.setVisibility(View.VISIBLE);
            // The distance value goes into the kilometre string resource as it is, with no unit
            // conversion here.
            distance.setText(context.getString(R.string.mfeed_distance_km, post.getDistance()));
        } else {
            distance.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before navigating, so getSelectedPost returns this post when the caller
                // comes back.
                selectedPost = post;
                FeedNavigator.openPost(context, post.getObjectId(), post.getType(), userId, subjectId);
            }
        });
    }
}
