/*
 * Fills a LinearLayout with one ReserveCustomAttrView per non-null attribute and keeps those views
 * so it can later pass activity results to them and check their input. Until bindAttrs runs with a
 * non-empty list, onActivityResult does nothing and validate returns true.
 */
package com.ixdelin.mobile.module.reverse.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;
import com.ixdelin.mobile.module.reverse.view.ReserveCustomAttrView;

import java.util.ArrayList;
import java.util.List;

public class ReserveCustomAttrHelper {

    private Context context;
    /**
     * This stays null until the first bindAttrs call with attributes; the other methods treat null
     * as having no views.
     */
    private List<ReserveCustomAttrView> attrViews;

    public ReserveCustomAttrHelper(Context context) {
        this.context = context;
    }

    public void bindAttrs(LinearLayout parent, List<ReserveCustomAttr> attrs, int type, boolean editable, boolean showDivider) {
        // The parent is cleared first so that a rebind replaces the old rows rather than adding to
        // them.
        parent.removeAllViews();

        if (attrs == null || attrs.isEmpty()) {
            // Forgetting the old views here makes a later validate pass trivially when there are
            // no attributes.
            if (attrViews != null) {
                attrViews.clear();
            }
            parent.setVisibility(View.GONE);
            return;
        }

        if (attrViews == null) {
            attrViews = new ArrayList<>();
        } else {
            attrViews.clear();
        }
        parent.setVisibility(View.VISIBLE);
        // The optional divider is a full-width strip 10dp tall in the common bg_main color, placed
        // above the attributes.
        if (showDivider) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 10.0f));
            view.setLayoutParams(params);
            view.setBackgroundColor(context.getResources().getColor(com.ixdelin.mobile.module.common.R.color.bg_main));
            parent.addView(view);
        }
        
        for (int i = 0; i < attrs.size(); i++) {
            ReserveCustomAttr attr = attrs.get(i);
            if (attr != null) {
                // The index passed is the position in attrs, null entries included, so indexes can
                // have gaps. For example, [a, null, b] creates views with indexes 0 and 2.
                ReserveCustomAttrView attrView = new ReserveCustomAttrView(context, i, type, editable);
                parent.addView(attrView.bind(attr));
                attrViews.add(attrView);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (attrViews != null && attrViews.size() > 0) {
            // Every kept view receives every result.
            for (ReserveCustomAttrView attrView : attrViews) {
                attrView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean validate() {
        if (attrViews != null && attrViews.size() > 0) {
            for (ReserveCustomAttrView attrView : attrViews) {
                // Checking stops at the first view whose saveValue returns false. That view's
                // description is toasted, and views after it are not saved.
                boolean saved = attrView.saveValue();
                if (!saved) {
                    ToastUtils.show(context, attrView.description);
                    return false;
                }
            }
        }
        return true;
    }
}
