/*
 * Backs a review form with one editable row per product and keeps per-row state in two lists
 * parallel to products. comments holds each row's Comment, seeded with the bill number, the
 * product id and a score of 5. images holds each row's picked picture paths. The static bindEditor
 * wires a row's rating bar and text box to write straight into its Comment, and lays out the row's
 * pictures from the image cache. The activity picks pictures and hands them back through
 * setImages, and getComments merges the paths into the comments.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The review form of an order: one row per product with a rating, a text and pictures. The rows
 * fill one Comment each, in the products' order; picking pictures goes through the activity.
 */
public class CommentEditAdapter extends BaseAdapter {
    private final CommentActivity activity;
    private final List<ProductData> products;
    private final LruCache<String, Bitmap> imageCache;
    private final List<Comment> comments = new ArrayList<>();
    /**
     * Same size and order as products and comments, so index i holds the picture paths of row i.
     */
    private final List<ArrayList<String>> images = new ArrayList<>();
    /**
     * The text box that last gained focus, across all rows. It keeps pointing to that view after
     * rows are rebuilt.
     */
    private EditText focusedEdit;

    public CommentEditAdapter(CommentActivity activity, List<ProductData> products, String billNum,
                              LruCache<String, Bitmap> imageCache) {
        this.activity = activity;
        // A null product list is replaced by an empty one, giving a form with no rows.
        this.products = products == null ? new ArrayList<ProductData>() : products;
        this.imageCache = imageCache;
        for (ProductData product : this.products) {
            Comment comment = new Comment();
            comment.setBillNum(billNum);
            // Integer.parseInt throws NumberFormatException if a product id is not a decimal
            // integer, which fails the constructor.
            comment.setProductId(Integer.parseInt(product.getId()));
            comment.setScore(5);
            comments.add(comment);
            images.add(new ArrayList<String>());
        }
    }

    public List<Comment> getComments() {
        for (int i = 0; i < comments.size(); i++) {
            // Passes row i's current paths to comment i through addPics, then returns the
            // adapter's own comments list.
            comments.get(i).addPics(images.get(i));
        }
        return comments;
    }

    public EditText getFocusedEdit() {
        return focusedEdit;
    }

    /**
     * position must be a valid row index. The row's old paths are replaced, not added to.
     */
    public void setImages(int position, ArrayList<String> paths) {
        images.get(position).clear();
        images.get(position).addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is made on every call. addTextChangedListener adds watchers rather than
        // replacing them, so a recycled view would also keep writing into the comment it was first
        // bound to.
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_comment_edit, parent, false);
        ProductData product = products.get(position);
        final Comment comment = comments.get(position);
        ((TextView) view.findViewById(R.id.comment_product_title)).setText(product.getTitle());
        ImageLoader2.with(activity).load(product.getImageUrl()).placeholder(R.mipmap.def_item)
                .into((ImageView) view.findViewById(R.id.comment_product_icon));
        final EditText edit = (EditText) view.findViewById(R.id.comment_edit);
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Losing focus does not clear it, so it keeps the last focused box.
                    focusedEdit = edit;
                }
            }
        });
        bindEditor(view, comment, images.get(position), imageCache, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads images at click time, so the activity gets the row's current paths.
                activity.pickImages(position, images.get(position));
            }
        });
        return view;
    }

    /**
     * Binds a review row's rating, text and pictures to its comment; the add-picture button calls
     * pick. The reservation review form shares it.
     */
    public static void bindEditor(View view, final Comment comment, List<String> paths,
                                  LruCache<String, Bitmap> imageCache, View.OnClickListener pick) {
        RatingBar rate = (RatingBar) view.findViewById(R.id.comment_rate);
        rate.setRating(comment.getScore());
        rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stores the bar's float rating as given.
                comment.setScore(rating);
            }
        });
        EditText edit = (EditText) view.findViewById(R.id.comment_edit);
        // The text is set before the watcher is added, so restoring the saved content does not
        // trigger a write back.
        edit.setText(comment.getContent());
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comment.setContent(s.toString());
            }
        });
        LinearLayout pics = (LinearLayout) view.findViewById(R.id.comment_pics);
        for (String path : paths) {
            ImageView image = new ImageView(view.getContext());
            // Shows whatever bitmap the cache holds for the path. A path missing from the cache
            // gives an image view with no bitmap.
            image.setImageBitmap(imageCache.get(path));
            pics.addView(image);
        }
        view.findViewById(R.id.comment_add_pic).setOnClickListener(pick);
    }
}
