/*
 * Binds hosts to search-result rows showing a circular thumbnail, a name, a hometown and a follow
 * toggle whose look depends on the host's isCare flag. Tapping the toggle sends updateAttention
 * through LiveApi, passing 1 when the host is not yet cared and 0 when it is. On success the row
 * is restyled to the opposite state if it still shows the same host, and the host's fan count and
 * care flag are updated. The Host objects in the list are changed in place, so the list's owner
 * sees the new state. A failure only shows a toast and leaves both the row and the host unchanged.
 */
package com.ixdelin.mobile.module.live.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ph.xph.R;
import com.ixdelin.mobile.module.live.api.LiveApi;
import com.ixdelin.mobile.module.live.models.Attention;
import com.ixdelin.mobile.module.live.models.Host;

import java.util.List;

public class HostAdapter extends BaseAdapter {
    private Context context;
    private List<Host> hosts;
    /**
     * Both icons are created once and shared by every row. The concern icon is tinted with the
     * highlight colour in the constructor.
     */
    private Drawable focusedIcon;
    private Drawable concernIcon;

    public HostAdapter(Context context, List<Host> hosts) {
        this.context = context;
        this.hosts = hosts;

        this.focusedIcon = context.getResources().getDrawable(R.mipmap.ic_live_focused_on);
        this.concernIcon = context.getResources().getDrawable(R.mipmap.ic_live_concern);
        this.concernIcon.setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public Object getItem(int i) {
        return hosts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return hosts.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HostViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mlive_item_search_result, viewGroup, false);
            holder = new HostViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.item_search_result_icon);
            holder.name = (TextView) view.findViewById(R.id.item_search_result_name);
            holder.location = (TextView) view.findViewById(R.id.item_search_result_location);
            holder.attentionArea = view.findViewById(R.id.item_search_result_attention_area);
            holder.attentionIcon = (ImageView) view.findViewById(R.id.item_search_result_attention_icon);
            holder.attentionText = (TextView) view.findViewById(R.id.item_search_result_attention);
            view.setTag(holder);
        } else {
            holder = (HostViewHolder) view.getTag();
        }

        Host host = hosts.get(i);

        // Requests a 45x45 thumbnail URL, shows a placeholder while loading and another image on
        // error, and crops the result to a circle.
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, host.getIcon(), 45, 45))
                .placeholder(R.mipmap.ic_user)
                .error(R.mipmap.user_bg)
                .circle()
                .into(holder.icon);
        holder.name.setText(host.getName());
        holder.location.setText(host.getHometown());

        // Cared hosts get the focused icon, the hint colour and the no-attention string; others
        // get the tinted concern icon, the highlight colour and the attention string. The click
        // callback reuses these same two styles.
        if (host.isCare()) {
            holder.attentionArea.setBackgroundResource(R.drawable.mlive_bg_search_result_no_attention);
            holder.attentionIcon.setImageDrawable(focusedIcon);
            holder.attentionText.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
            holder.attentionText.setText(R.string.mlive_room_search_no_attention);
        } else {
            holder.attentionArea.setBackgroundResource(R.drawable.mlive_bg_search_result_attention);
            holder.attentionIcon.setImageDrawable(concernIcon);
            holder.attentionText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            holder.attentionText.setText(R.string.mlive_room_search_attention);
        }
        HostViewHolder viewHolder = holder;

        // The tag records which host the row shows now. The success callback compares it by
        // identity to tell whether the recycled row has since been bound to another host.
        holder.attentionArea.setTag(host);
        // A new listener replaces the old one on every bind, so a tap acts on the host bound most
        // recently.
        holder.attentionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends 1 when the host is not cared and 0 otherwise, based on the flag at the
                // moment of the tap.
                LiveApi.getInstance().updateAttention(host.getObjectId(), !host.isCare() ? 1 : 0, new ResponseHandler.ResultCallback<Attention>() {
                    @Override
                    public void onSuccess(Attention attention) {
                        if (viewHolder.attentionArea.getTag() != host) {
                            // The row now shows another host, so only the model is updated.
                        } else if (host.isCare()) {
                            viewHolder.attentionArea.setBackgroundResource(R.drawable.mlive_bg_search_result_attention);
                            viewHolder.attentionIcon.setImageDrawable(concernIcon);
                            viewHolder.attentionText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                            viewHolder.attentionText.setText(R.string.mlive_room_search_attention);
                        } else {
                            viewHolder.attentionArea.setBackgroundResource(R.drawable.mlive_bg_search_result_no_attention);
                            viewHolder.attentionIcon.setImageDrawable(focusedIcon);
                            viewHolder.attentionText.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                            viewHolder.attentionText.setText(R.string.mlive_room_search_no_attention);
                        }

                        // The fan count comes from the response. The care flag is flipped only
                        // here, after success, so the next tap sends the opposite value.
                        host.setFanCount(attention.getNumber());
                        host.setCare(!host.isCare());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows only a toast; neither the row nor the host changes.
                        ToastUtils2.showToast(context, context.getString(R.string.mlive_room_attention_failed));
                    }
                });
            }
        });
        return view;
    }

    class HostViewHolder {
        ImageView icon;
        TextView name;
        TextView location;
        View attentionArea;
        ImageView attentionIcon;
        TextView attentionText;
    }
}
