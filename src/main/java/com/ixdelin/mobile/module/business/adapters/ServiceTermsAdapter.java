/*
 * Lists TermsInfo entries as rows with a title and a subtitle taken from getTitle and getText.
 * Each holder tints the layout's icon once, when it is created, so binding only sets the two
 * texts.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.TermsInfo;

import java.util.List;

public class ServiceTermsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TermsInfo> terms;

    public ServiceTermsAdapter(Context context, List<TermsInfo> terms) {
        this.context = context;
        this.terms = terms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTermsHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTermsView((TermsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return terms.size();
    }

    public TermsViewHolder createTermsHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and no parent view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_service_bottom_sheet, null);
        return new TermsViewHolder(view);
    }

    public void bindTermsView(TermsViewHolder holder, int position) {
        TermsInfo termsInfo = terms.get(position);
        holder.titleText.setText(termsInfo.getTitle());
        holder.subtitleText.setText(termsInfo.getText());
    }

    public static class TermsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;

        public TermsViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.service_title);
            subtitleText = (TextView) view.findViewById(R.id.subtitle);

            // The layout's icon must already have a drawable, or the tint calls below fail.
            ImageView iconView = (ImageView) view.findViewById(R.id.service_icon);
            Drawable wrappedDrawable = iconView.getDrawable();
            // Mutating before adding the colour filter keeps the tint from spreading to other
            // views that use the same drawable resource.
            wrappedDrawable.mutate();
            wrappedDrawable.setColorFilter(view.getContext().getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            iconView.setImageDrawable(wrappedDrawable);
        }
    }
}
