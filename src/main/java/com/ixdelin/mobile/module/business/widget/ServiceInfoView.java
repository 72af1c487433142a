/*
 * Inflates an icon-and-title row, tints the icon with the highlight color, and then lets callers
 * change only the title text.
 */
package com.ixdelin.mobile.module.business.widget;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class ServiceInfoView extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;

    public ServiceInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mbusiness_layout_service_info, this);
        iconView = findViewById(R.id.service_icon);
        titleView = findViewById(R.id.title);
        final Drawable drawable = iconView.getDrawable();
        // Mutating first gives this view its own drawable state, so the color filter does not tint
        // other views that load the same icon resource.
        drawable.mutate();
        // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps its
        // shape.
        drawable.setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
