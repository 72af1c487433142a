/*
 * Adapts a list of comments to single-TextView rows and colours part of each line according to the
 * comment's user type. getView reuses rows through a holder and resets row height and text colour
 * on every bind. It then builds a spannable either from the content alone or from
 * "nickname:content" with the nickname and colon highlighted. Comments of type 3 whose content
 * starts with "giftmessage" become a fixed-height gift line, whose gift part is passed to
 * LiveHelper.insertGift. The list is stored as given, so getCount and getView read whatever the
 * owner has put in it.
 */
package com.ixdelin.mobile.module.live.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.FontUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.SpannableUtils;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ph.xph.R;
import com.ixdelin.mobile.module.live.util.LiveHelper;
import com.ixdelin.mobile.module.feed.models.Comment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private List<Comment> comments;
    /**
     * A resolved colour value, not a resource id. It is applied to every row on bind and replaced
     * through setTextColor.
     */
    private int textColor;

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
        textColor = context.getResources().getColor(R.color.normal_font_color);
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mlive_item_room_comment, viewGroup, false);
            holder = new CommentViewHolder();
            // The inflated layout's root is cast straight to a TextView, so that layout must
            // consist of a bare TextView.
            holder.textView = (TextView) view;
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // Height is reset to wrap-content on each bind because gift rows set a fixed height that a
        // recycled view would otherwise keep. The params object is changed in place.
        ViewGroup.LayoutParams lp = holder.textView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.textView.setTextColor(textColor);

        Comment comment = comments.get(i);
        // The highlight span runs from 0 to nickname length + 1; for example, "Ann:hi" colours the
        // four characters "Ann:".
        String summaryText = comment.getNickname() + ":" + comment.getContent();
        if (comment.getUserType() == 0) {
            // Type 0 shows only the content, highlighted over its whole length.
            holder.textView.setText(SpannableUtils.createSpannable(context
                    , comment.getContent(), R.color.mlive_room_notice, 0, comment.getContent().length()));
        } else if (comment.getUserType() == 1) { // 自己
            StatusBarHelper.adjust(context);
            StatusBarHelper.setText(holder.textView, SpannableUtils.createSpannable(context, summaryText
                    , R.color.mlive_room_own, 0, comment.getNickname().length() + 1));
        } else if (comment.getUserType() == 2) { // 公告
            StatusBarHelper.adjust(context);
            StatusBarHelper.setText(holder.textView, SpannableUtils.createSpannable(context, summaryText
                    , R.color.mlive_room_notice, 0, comment.getNickname().length() + 1));
        } else if (comment.getUserType() == 3) { // 观众
            if (comment.getContent().startsWith("giftmessage")) {

                // Gift rows get a fixed 23 dp height instead of wrapping.
                lp.height = PriceFormatter.dpToPx(context, 23);
                // The code reads temps[1], so the content needs a colon. For example,
                // "giftmessage:rose" yields "rose", which is shown after the nickname, a colon,
                // the send-gift string and a space.
                String[] temps = comment.getContent().split(":");
                String giftText = comment.getNickname()
                        .concat(":")
                        .concat(context.getString(R.string.mlive_send_gift_message))
                        .concat(" ")
                        .concat(temps[1]);

                // Only the nickname and its colon are coloured, with the member colour.
                SpannableString builder = SpannableUtils.createSpannable(context, giftText, R.color.mlive_room_member, 0, comment.getNickname().length() + 1);

                // The highlighted text and the gift part are passed to LiveHelper, and its result
                // becomes the row text.
                holder.textView.setText(LiveHelper.init(context).insertGift(builder, temps[1]));

            } else {
                StatusBarHelper.adjust(context);
                StatusBarHelper.setText(holder.textView, SpannableUtils.createSpannable(context, summaryText
                        , R.color.mlive_room_member, 0, comment.getNickname().length() + 1));
            }
        }

        // The font is applied on every bind, recycled rows included.
        FontUtils.applyFont(context, holder.textView);

        return view;
    }

    public void setTextColor(int textColorRes) {
        // Takes a colour resource id and stores its resolved value. Existing rows pick it up on
        // their next bind, not immediately.
        this.textColor = context.getResources().getColor(textColorRes);
    }

    static class CommentViewHolder {
        TextView textView;
    }
}
