/*
 * Binds a list of modules to grid cells inflated from item_module, one cell per module showing its
 * drawable and title. A tap starts the activity found by the module's full class name and passes
 * the module itself under the "module" extra, so Module has to be a type that Intent extras
 * accept.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import java.util.ArrayList;

/**
 * The modules of the main screen's grid layouts (main_layout 2 to 6), one cell each. A tap opens
 * the module's own activity with the module under the "module" extra.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Module> modules;
    private final int layoutType;

    public ModuleAdapter(Context context, ArrayList<Module> modules, int layoutType) {
        this.context = context;
        this.modules = modules;
        this.layoutType = layoutType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself; the parent is
        // passed only so item_module's layout params take effect.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The module is captured as final so each cell's listener opens the module bound at that
        // moment; a recycled holder gets a new listener when it is bound again.
        final Module module = modules.get(position);
        holder.icon.setImageResource(module.getDrawableResID());
        holder.title.setText(module.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClassName resolves the activity by its string name at run time, so a module
                // whose class name is not declared in the manifest fails only when its cell is
                // tapped.
                context.startActivity(new Intent().setClassName(context, module.getActivityClassFullName())
                        .putExtra("module", module));
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
