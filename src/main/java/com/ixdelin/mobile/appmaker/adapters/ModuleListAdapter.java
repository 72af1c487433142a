/*
 * Fills a list of module entries, each with an icon, a title and a red dot. The row type is chosen
 * by the module's icon resource. The IM, support and member rows take the dot's first state from a
 * stored flag and register an unread listener with CommonApplication. That listener shows or hides
 * the dot, also shows the application's current view when there is something unread, and then
 * calls notifyDataSetChanged. forceRedPoint keeps the member row's dot on whatever the listener
 * reports, and setForceRedPoint rebinds the list so a new value shows at once.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.g.MemberHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import java.util.ArrayList;

public class ModuleListAdapter extends BaseAdapter {

    private ArrayList<Module> modules;
    private Context context;
    /**
     * Written by setForceRedPoint and read in getView and in listener callbacks; volatile makes a
     * write visible to reads on other threads.
     */
    private volatile boolean forceRedPoint;

    public ModuleListAdapter(Context context, ArrayList<Module> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change when modules are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row starts from the layout's default dot
        // visibility.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_module, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(modules.get(position).getDrawableResID());
        title.setText(modules.get(position).getTitle());

        final View redView  = view.findViewById(R.id.more_red_point);
        // Row behaviour is chosen by comparing the icon resource id, so a module with any other
        // icon gets no listener and its dot is hidden.
        if (modules.get(position).getDrawableResID() == R.mipmap.btn_im_normal) {
            // The dot is only turned on here; when the flag is off, the layout's default
            // visibility stays.
            if (ActivityHelper.hasImRedPoint(context)) {
                redView.setVisibility(View.VISIBLE);
            }
            // Registered under the class's simple name each time this row is built; the callback
            // holds this row's redView.
            CommonApplication.getInstance().putListener(getClass().getSimpleName(), new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean hasUnread) {
                    ToastUtils2.logDebug("im " + hasUnread);
                    if (hasUnread) {
                        redView.setVisibility(View.VISIBLE);
                        if (CommonApplication.getInstance().getCurrentView() != null) {
                            CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        redView.setVisibility(View.GONE);
                    }
                    // Rebinding after the change rebuilds the rows, which registers the listeners
                    // again with the new views.
                    notifyDataSetChanged();
                    ToastUtils2.logDebug("im notifyDataSetChanged");
                }
            });
        } else if (modules.get(position).getDrawableResID() == R.mipmap.btn_support_normal) {
            if (ActivityHelper.hasSupportRedPoint(context)) {
                redView.setVisibility(View.VISIBLE);
            }
            // Unread changes for the support row come through CommonApplication's stranger
            // listener.
            CommonApplication.getInstance().setStrangerListener(new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean hasUnread) {
                    ToastUtils2.logDebug("support " + hasUnread);
                    if (hasUnread) {
                        redView.setVisibility(View.VISIBLE);
                        if (CommonApplication.getInstance().getCurrentView() != null) {
                            CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        redView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    ToastUtils2.logDebug("support notifyDataSetChanged");
                }
            });
        } else if (modules.get(position).getDrawableResID() == R.mipmap.btn_member_normal) {
            // The dot shows when the stored member flag is on and vouchers are enabled, or when
            // forced; for example, with the flag on but vouchers disabled and no force, it is
            // hidden.
            if ((ActivityHelper.hasMemberRedPoint(context)
                    && MemberHelper.isVoucherEnabled())
                    || forceRedPoint) {
                redView.setVisibility(View.VISIBLE);
            } else {
                redView.setVisibility(View.GONE);
            }

            // Unread changes for the member row come through CommonApplication's friend listener.
            CommonApplication.getInstance().setFriendListener(new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean hasUnread) {
                    ToastUtils2.logDebug("Voucher " + hasUnread);
                    if (hasUnread && MemberHelper.isVoucherEnabled()) {
                        redView.setVisibility(View.VISIBLE);
                        if (CommonApplication.getInstance().getCurrentView() != null) {
                            CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without force, a false flag or disabled vouchers hides the dot; with
                        // force on, it stays as it is.
                        if (!forceRedPoint) {
                            redView.setVisibility(View.GONE);
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtils2.logDebug("Voucher notifyDataSetChanged");
                }
            });
        } else {
            redView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Rebinding runs getView for every row, so the member row re-evaluates its dot at once.
     */
    public void setForceRedPoint(boolean forceRedPoint) {
        this.forceRedPoint = forceRedPoint;
        notifyDataSetChanged();
    }
}
