/*
 * Backs a ListView of posts and holds the static row helpers that NewBoardAdapter,
 * PostListAdapter2 and PostSearchAdapter also call. When a non-empty pinned list is set, position
 * 0 is a single block rebuilt on each call, stacking one pinnedRow per pinned post, and ordinary
 * posts shift down by one. Otherwise positions map straight onto posts. Ordinary rows reuse
 * mforum_item_post through bindPost, and taps on pinned rows go through openPost, which starts
 * PostDetailActivity with the post id.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;
import com.maxleap.utils.MLUtils;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;

/**
 * Post list of a board, the home page or the user's own posts. When pinned posts (top,
 * recommended, essence) are set they all stand in row 0, each opening its post; the other posts
 * follow, one row each. showBoard adds the board's title to each row.
 */
public class PostListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Post> posts;
    private final boolean showBoard;
    private List<Post> pinnedPosts;

    public PostListAdapter(Context context, List<Post> posts, Board board) {
        this.context = context;
        this.posts = posts;
        this.showBoard = false;
    }

    public PostListAdapter(Context context, List<Post> posts, boolean showBoard) {
        this.context = context;
        this.posts = posts;
        this.showBoard = showBoard;
    }

    public void setPinnedPosts(List<Post> pinnedPosts, HashSet<String> pinnedIds) {
        this.pinnedPosts = pinnedPosts;
        notifyDataSetChanged();
    }

    /**
     * Counts rows, not posts: all pinned posts share one row, so this is 1 or 0.
     */
    private int pinnedRows() {
        return pinnedPosts != null && pinnedPosts.size() > 0 ? 1 : 0;
    }

    @Override
    public int getCount() {
        return (posts == null ? 0 : posts.size()) + pinnedRows();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the whole pinned list rather than a Post, so callers must check the
        // type. Example: with pinned posts and 3 ordinary ones, getCount is 4 and position 2 is
        // posts.get(1).
        return position < pinnedRows() ? pinnedPosts : posts.get(position - pinnedRows());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the pinned block and type 0 a post row. Keeping the two types apart stops the
        // block's LinearLayout from being recycled as convertView for a post row, where bindPost
        // would not find its views.
        return position < pinnedRows() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // Built anew on each call and ignoring convertView, so the block matches the current
            // pinned list.
            LinearLayout pinnedLayout = new LinearLayout(context);
            pinnedLayout.setOrientation(LinearLayout.VERTICAL);
            for (Post post : pinnedPosts) {
                pinnedLayout.addView(pinnedRow(context, pinnedLayout, post));
            }
            return pinnedLayout;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_post, parent, false);
        }
        bindPost(context, convertView, posts.get(position - pinnedRows()), showBoard);
        return convertView;
    }

    /**
     * One compact row of a pinned post: its mark and title; a tap opens the post.
     */
    static View pinnedRow(final Context context, ViewGroup parent, final Post post) {
        View row = LayoutInflater.from(context).inflate(R.layout.mforum_item_post_pinned, parent, false);
        bindPinned(row, post);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(context, post);
            }
        });
        return row;
    }

    /**
     * Fills a row of mforum_item_post_pinned: the post's mark and its title.
     */
    static void bindPinned(View row, Post post) {
        TextView tag = (TextView) row.findViewById(R.id.post_pinned_tag);
        if (post.isTop()) {
            tag.setText(R.string.mforum_post_top);
        } else if (post.isEssence()) {
            tag.setText(R.string.mforum_post_essence);
        } else {
            tag.setText(R.string.mforum_post_recommended);
        }
        ((TextView) row.findViewById(R.id.post_pinned_title)).setText(post.getTitle());
    }

    /**
     * Only the post id travels in the intent, under the key postId.
     */
    static void openPost(Context context, Post post) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postId", post.getId());
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fills a row of mforum_item_post with the post: author, time, title, text, up to three
     * pictures, counts and its marks.
     */
    static void bindPost(Context context, View view, Post post, boolean showBoard) {
        ImageView avatar = (ImageView) view.findViewById(R.id.post_item_avatar);
        TextView name = (TextView) view.findViewById(R.id.post_item_name);
        TextView time = (TextView) view.findViewById(R.id.post_item_time);
        TextView title = (TextView) view.findViewById(R.id.post_item_title);
        TextView content = (TextView) view.findViewById(R.id.post_item_content);
        LinearLayout images = (LinearLayout) view.findViewById(R.id.post_item_images);
        TextView boardView = (TextView) view.findViewById(R.id.post_item_board);
        TextView replyCount = (TextView) view.findViewById(R.id.post_item_reply_count);
        TextView visitCount = (TextView) view.findViewById(R.id.post_item_visit_count);
        TextView tag = (TextView) view.findViewById(R.id.post_item_tag);

        // A post with no admin user, or with an empty nickname, shows the anonymous label.
        String nickname = post.getAdminUser() == null ? null : post.getAdminUser().getNickname();
        name.setText(TextUtils.isEmpty(nickname) ? context.getString(R.string.activity_post_detail_anonymous_user) : nickname);
        ImageLoader2.with(context).load(post.getAdminUser() == null ? null : post.getAdminUser().getIcon())
                .placeholder(R.mipmap.def_item).circle(true).into(avatar);
        // An empty createdAt shows nothing. Otherwise the string is parsed by MLUtils.stringToDate
        // and formatted as yyyy-MM-dd HH:mm.
        time.setText(TextUtils.isEmpty(post.getCreatedAt()) ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(MLUtils.stringToDate(post.getCreatedAt())));
        title.setText(post.getTitle());
        content.setText(post.getContent());
        content.setVisibility(TextUtils.isEmpty(post.getContent()) ? View.GONE : View.VISIBLE);
        // Rows are recycled, so earlier thumbnails are removed before the new ones are added.
        images.removeAllViews();
        if (post.getImgs() != null && !post.getImgs().isEmpty()) {
            images.setVisibility(View.VISIBLE);
            // Thumbnails are 96 dp squares converted to pixels by screen density, with a right
            // margin of a sixteenth. Example: at density 3 that is 288 px and 18 px. Only the
            // first three images are shown.
            int size = (int) (context.getResources().getDisplayMetrics().density * 96);
            for (int i = 0; i < post.getImgs().size() && i < 3; i++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 16;
                images.addView(image, params);
                ImageLoader2.with(context).load(post.getImgs().get(i)).placeholder(R.mipmap.def_item).into(image);
            }
        } else {
            images.setVisibility(View.GONE);
        }
        // The board title shows only when the caller asks for it and the post has a board id.
        if (showBoard && post.getBoardId() != null) {
            boardView.setVisibility(View.VISIBLE);
            boardView.setText(post.getBoardtitle());
        } else {
            boardView.setVisibility(View.GONE);
        }
        replyCount.setText(String.valueOf(post.getReplyCount()));
        visitCount.setText(String.valueOf(post.getVisitCount()));
        // Only one mark shows, and vote takes precedence over essence. Top and recommended posts
        // get no mark here.
        if (post.isVote()) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(R.string.mforum_post_vote);
        } else if (post.isEssence()) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(R.string.mforum_post_essence);
        } else {
            tag.setVisibility(View.GONE);
        }
    }
}
