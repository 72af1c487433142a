/*
 * Binds a list of Post objects to one card layout, one card per post. Each bind fills the author
 * name and round avatar, a title that falls back to the post text when empty, a cover image and a
 * formatted like count. It also sets click handlers that go through FeedNavigator to the author's
 * page or to the post. The list is held by reference, so a caller that changes it must notify the
 * adapter.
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
 * Posts of the members the user follows, one wide card each: author (a tap opens their page),
 * text, cover and like count. A tap on the card opens the post.
 */
public class CarePostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Post> posts;

    public CarePostAdapter(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass because RecyclerView.ViewHolder is abstract; views are looked up
        // again on every bind rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mfeed_item_care_post, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Post post = posts.get(position);
        final Context context = holder.itemView.getContext();
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.post_author_name)).setText(post.getAuthorName());
        ImageLoader2.with(context).load(post.getAuthorIcon()).placeholder(R.mipmap.ic_user).circle(true)
                .into((ImageView) view.findViewById(R.id.post_author_icon));
        view.findViewById(R.id.post_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.openUser(context, post.getAuthorId(), post.getAuthorName());
            }
        });
        TextView title = (TextView) view.findViewById(R.id.post_title);
        title.setText(TextUtils.isEmpty(post.getTitle()) ? post.getContent() : post.getTitle());
        String coverUrl = null;
        // Type 2 posts take the first video's cover. Any other post, or a type 2 post with no
        // videos, takes the first image's URL. With neither, coverUrl stays null and is passed to
        // the loader as is.
        if (post.getType() == 2 && post.getVideos() != null && !post.getVideos().isEmpty()) {
            coverUrl = post.getVideos().get(0).getCover();
        } else if (post.getImages() != null && !post.getImages().isEmpty()) {
            coverUrl = post.getImages().get(0).url;
        }
        ImageLoader2.with(context).load(coverUrl).placeholder(R.mipmap.def_item).into((ImageView) view.findViewById(R.id.post_cover));
        // The play badge uses only the type 2 test, so it also shows when a type 2 post fell back
        // to an image cover.
        view.findViewById(R.id.post_play).setVisibility(post.getType() == 2 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.post_like_count)).setText(CountFormatter.format(post.getLikeCount()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.openPost(context, post.getObjectId(), post.getType(), null, null);
            }
        });
    }
}
