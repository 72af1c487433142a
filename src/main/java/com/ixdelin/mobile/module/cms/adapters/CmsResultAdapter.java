/*
 * Adapts a list of articles for a RecyclerView, optionally preceded by one head view. Positions
 * are shifted by headCount, the head gets its own view type and holder, and every other position
 * is bound from cmsList. Subclasses change only the row layout through itemLayout and whether
 * pinned marks show. Binding copes with row layouts that lack the description, date or pin views.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.utils.ArticleOpener;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/**
 * Article list: one row per article (picture, title, description, date), with an optional head
 * view (banners, categories) as the first item, of view type 1. A tap opens the article.
 */
public class CmsResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 0;

    protected final Context context;
    protected final List<Cms> cmsList;
    /**
     * Set through setHeadView; when it is null there is no head, and positions map straight onto
     * cmsList.
     */
    private View headView;
    private final boolean showTop;

    /**
     * The public form always shows the pin mark of pinned articles.
     */
    public CmsResultAdapter(Context context, List<Cms> cmsList) {
        this(context, cmsList, true);
    }

    protected CmsResultAdapter(Context context, List<Cms> cmsList, boolean showTop) {
        this.context = context;
        this.cmsList = cmsList;
        this.showTop = showTop;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        // Refreshes everything, since adding or removing the head shifts every position and
        // changes the type of position 0.
        notifyDataSetChanged();
    }

    private int headCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headCount() ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return cmsList.size() + headCount();
    }

    protected int itemLayout() {
        return R.layout.mcms_item_cms_result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // RecyclerView needs its own LayoutParams on each item view, so the head gets full
            // width here. Each holder created for the head wraps the same view instance.
            headView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(headView) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(itemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // Removes the head offset: with a head, position 1 binds cmsList item 0.
        final Cms cms = cmsList.get(position - headCount());
        ItemHolder item = (ItemHolder) holder;
        item.title.setText(cms.getTitle());
        // findViewById returns null when the row layout has no such view, so the description, date
        // and pin mark are each set only when present.
        if (item.describe != null) {
            item.describe.setText(cms.getDescribe());
        }
        if (item.time != null) {
            item.time.setText(DateFormatUtils.format(cms.getBegin(), "yyyy-MM-dd"));
        }
        if (item.top != null) {
            item.top.setVisibility(showTop && cms.isTop() ? View.VISIBLE : View.GONE);
        }
        String img = cms.getImg();
        // When there is no main picture, the first of the article's images is shown instead.
        if (TextUtils.isEmpty(img) && cms.getImages() != null && !cms.getImages().isEmpty()) {
            img = cms.getImages().get(0);
        }
        ImageLoader2.with(context).load(img).placeholder(R.drawable.mcms_img_placeholder).into(item.image);
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity, or this cast fails when a row is
                // tapped.
                new ArticleOpener((Activity) context).open(cms);
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView describe;
        final TextView time;
        final View top;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.mcms_item_image);
            title = (TextView) itemView.findViewById(R.id.mcms_item_title);
            describe = (TextView) itemView.findViewById(R.id.mcms_item_describe);
            time = (TextView) itemView.findViewById(R.id.mcms_item_time);
            top = itemView.findViewById(R.id.mcms_item_top);
        }
    }
}
