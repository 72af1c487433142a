/*
 * Builds the review form. The constructor makes one Comment per order, filled in advance with the
 * bill number, the order's reserve id and a score of 5, plus one empty picture list per order.
 * Each row binds its Comment and picture list to the shared editor from CommentEditAdapter, and
 * its picture button hands the row to the activity. addPictures stores picked paths per row.
 * getComments copies each row's pictures into its Comment and returns the list.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CommentEditAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The review form of a reservation order: one row per order with a rating, a text and pictures.
 * The rows fill one Comment each, in the orders' order; picking pictures goes through the activity.
 */
public class CommentAdapter extends BaseAdapter {
    private final CommentActivity activity;
    private final List<ReserveOrder> orders;
    private final LruCache<String, Bitmap> imageCache;
    /**
     * comments and images run parallel to orders: index i of each list belongs to orders.get(i),
     * and the constructor fills them in the same loop to keep that so.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final List<ArrayList<String>> images = new ArrayList<>();

    public CommentAdapter(CommentActivity activity, List<ReserveOrder> orders, String billNum,
                          LruCache<String, Bitmap> imageCache) {
        this.activity = activity;
        this.orders = orders;
        this.imageCache = imageCache;
        for (ReserveOrder order : orders) {
            Comment comment = new Comment();
            comment.setBillNum(billNum);
            // The cast to int keeps the id unchanged only while it lies within int range.
            comment.setReserveId((int) order.getReserveId());
            // Every row starts at a score of 5 until the user changes it in the editor.
            comment.setScore(5);
            comments.add(comment);
            images.add(new ArrayList<String>());
        }
    }

    public List<Comment> getComments() {
        for (int i = 0; i < comments.size(); i++) {
            // Pictures stay in images until this call copies each row's list into the Comment at
            // the same index.
            comments.get(i).addPics(images.get(i));
        }
        return comments;
    }

    public void addPictures(int position, ArrayList<String> paths) {
        // Clearing first makes the picked set replace the row's list rather than add to it, so
        // picking 2 images and then 3 leaves 3. clear and addAll keep the same list object, the
        // one handed to bindEditor and pickImages.
        images.get(position).clear();
        images.get(position).addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.mreserve_item_comment_edit, parent, false);
        ReserveOrder order = orders.get(position);
        final Comment comment = comments.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(order.getReserveName());
        ImageLoader2.with(activity).load(order.getReservePic()).placeholder(R.mipmap.def_item)
                .into((ImageView) view.findViewById(R.id.iv_icon));
        CommentEditAdapter.bindEditor(view, comment, images.get(position), imageCache, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row index, captured as final, and that row's current list, so the
                // activity can tell which row the picked images belong to.
                activity.pickImages(position, images.get(position));
            }
        });
        return view;
    }
}
