/*
 * Shows the media paths of a post being written, taken from a list the caller keeps, plus one
 * trailing add tile whose presence showAdd decides. In video mode each path gets the default
 * picture and the play mark; in picture mode the file is loaded from disk. A click passes the
 * current adapter position to the listener, which can tell the add tile apart because its position
 * equals paths.size().
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.feed.R;

import java.util.List;

/**
 * The pictures (up to 9) or the one video picked for a new post, then an add tile while more may
 * be added. A tap reports the position; the add tile's position is the path count.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MAX_IMAGES = 9;

    /**
     * Shared with the caller; after changing it the caller must notify the adapter, since the item
     * count depends on it.
     */
    private final List<String> paths;
    private boolean video;
    private ItemClickListener listener;

    public MediaAdapter(List<String> paths) {
        this.paths = paths;
    }

    public void setVideo(boolean video) {
        this.video = video;
        // A full refresh is needed because the mode changes both the row content and whether the
        // add tile exists.
        notifyDataSetChanged();
    }

    public boolean isVideo() {
        return video;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private boolean showAdd() {
        // In video mode the add tile appears only while no video is chosen. In picture mode it
        // appears below nine paths: four paths give five items, nine give nine.
        return video ? paths.isEmpty() : paths.size() < MAX_IMAGES;
    }

    @Override
    public int getItemCount() {
        return paths.size() + (showAdd() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mfeed_item_media, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.media_image);
        View play = holder.itemView.findViewById(R.id.media_play);
        // Any position past the paths is the add tile, because getItemCount adds at most one item.
        if (position < paths.size()) {
            if (video) {
                image.setImageResource(R.mipmap.def_item);
            } else {
                ImageLoader2.with(holder.itemView.getContext()).file(paths.get(position)).placeholder(R.mipmap.def_item).into(image);
            }
            play.setVisibility(video ? View.VISIBLE : View.GONE);
        } else {
            image.setImageResource(R.drawable.mforum_ic_add_image);
            play.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
