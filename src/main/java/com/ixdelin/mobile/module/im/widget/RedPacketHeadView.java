/*
 * Builds a header in code from three children of a RelativeLayout: a full-width coloured bar, a
 * full-width shaped background overlapping it, and a horizontally centred avatar image with a
 * framed background. Every size is a fixed dp value converted to pixels while the views are built.
 * The margins are derived from those values in dp before conversion, so the pieces line up.
 * Callers reach the avatar through getUserImageView to replace its default image.
 */
package com.ixdelin.mobile.module.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.im.R;

public class RedPacketHeadView extends RelativeLayout {
    /**
     * Sizes in dp. initViews converts each one through DensityUtils.
     */
    private int barHeight = 20;
    private int overlapHeight = 40;
    private int avatarWidth = 80;
    private int avatarHeight = 80;

    private ImageView userImageView;

    public RedPacketHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Clears any existing children first, so after this call the layout holds only the three
        // children added below.
        removeAllViews();

        View barView = new View(getContext());

        RelativeLayout.LayoutParams barLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), barHeight));

        barView.setLayoutParams(barLayoutParams);
        barView.setBackgroundColor(getResources().getColor(R.color.im_red_packet_red));

        View overlapView = new View(getContext());

        RelativeLayout.LayoutParams overlapLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(getContext(), overlapHeight));
        // Puts the overlap's vertical middle on the bar's bottom edge: 20 - 40 / 2 = 0 dp, so with
        // the current sizes it starts at the top.
        int marginTop = barHeight - overlapHeight / 2;
        overlapLayoutParams.setMargins(0, DensityUtils.dpToPx(getContext(), marginTop), 0, 0);
        overlapView.setLayoutParams(overlapLayoutParams);
        overlapView.setBackgroundResource(R.mipmap.shape_red_packet);

        int padding = (int) DensityUtils.dpFloatToPx(getContext(), 2.0F);

        userImageView = new ImageView(getContext());
        userImageView.setPadding(padding, padding, padding, padding);
        LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPx(getContext(), avatarWidth),
                DensityUtils.dpToPx(getContext(), avatarHeight));

        // Puts the avatar's vertical centre on the overlap's bottom edge: 0 + 40 - 80 / 2 = 0 dp.
        // It uses avatarWidth, which equals avatarHeight here.
        int marginTop1 = marginTop + overlapHeight - avatarWidth / 2;

        layoutParams.setMargins(0, DensityUtils.dpToPx(getContext(), marginTop1), 0, 0);
        userImageView.setImageResource(R.drawable.ic_user_red_packet);
        layoutParams.addRule(CENTER_HORIZONTAL);
        userImageView.setLayoutParams(layoutParams);

        userImageView.setBackgroundResource(R.mipmap.bg_red_packet_dialog_user_icon);

        // Add order sets drawing order: the bar is drawn over the overlap, and the avatar over
        // both.
        addView(overlapView);
        addView(barView);
        addView(userImageView);
    }

    public ImageView getUserImageView() {
        return userImageView;
    }
}
