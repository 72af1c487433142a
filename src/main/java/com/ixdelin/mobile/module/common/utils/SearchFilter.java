/*
 * Lets the user narrow a product list by tag names in an AlertDialog. The names come either from
 * the server's tag groups through load or from the tags on already fetched products through
 * update, and each call replaces what the other filled. show builds the dialog from those names
 * and the last confirmed choice. OK stores the ticked names and hands on a copy, and Clear empties
 * the choice and hands on null. Each public constructor adapts one listener type to the private
 * Result and passes 0 for the two int arguments.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.business.models.ProductTag;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.TagGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list's tag filter: loads the shop's tag groups, shows their tags in a dialog to
 * tick (several, or one when multiSelect is false), and hands the names of the ticked tags to the
 * listener ("Clear" hands null). The filter offers tags only, so the category and sort it hands on
 * are 0 (none, default).
 */
public class SearchFilter {

    /** Told the chosen tags. */
    public interface FilterListener {
        void onTagsSelected(int groupId, ArrayList<String> tags, int last);
    }

    public interface OnFilterListener {
        void onFilter(int category, ArrayList<String> tags, int sort);
    }

    public interface OnSelectListener {
        void onSelected(int intentFrom, ArrayList<String> tags, int selectedNodeId);
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(int type, ArrayList<String> tags, int max);
    }

    /**
     * OK and Clear report through this one callback, so show never needs to know which listener
     * type was given.
     */
    private interface Result {
        void deliver(ArrayList<String> tags);
    }

    private final Context context;
    private final boolean multiSelect;
    private final Result result;
    /**
     * Names the next show offers, in first-seen order and without duplicates; load's success and
     * update both rewrite it.
     */
    private final List<String> tagNames = new ArrayList<>();
    /**
     * Names confirmed with OK, kept across shows so the dialog opens with them ticked; only OK and
     * Clear change it.
     */
    private final List<String> selected = new ArrayList<>();
    private String keyword;

    private SearchFilter(Context context, boolean multiSelect, Result result) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.result = result;
    }

    public SearchFilter(Context context, boolean multiSelect, final FilterListener listener) {
        this(context, multiSelect, new Result() {
            @Override
            public void deliver(ArrayList<String> tags) {
                listener.onTagsSelected(0, tags, 0);
            }
        });
    }

    public SearchFilter(Context context, boolean multiSelect, final OnFilterListener listener) {
        this(context, multiSelect, new Result() {
            @Override
            public void deliver(ArrayList<String> tags) {
                listener.onFilter(0, tags, 0);
            }
        });
    }

    public SearchFilter(Context context, boolean multiSelect, final OnSelectListener listener) {
        this(context, multiSelect, new Result() {
            @Override
            public void deliver(ArrayList<String> tags) {
                listener.onSelected(0, tags, 0);
            }
        });
    }

    public SearchFilter(Context context, boolean multiSelect, final OnFilterChangedListener listener) {
        this(context, multiSelect, new Result() {
            @Override
            public void deliver(ArrayList<String> tags) {
                listener.onFilterChanged(0, tags, 0);
            }
        });
    }

    /**
     * Loads the tag groups; their tags are offered from then on.
     */
    public void load() {
        CommonRequests.getInstance().getTagGroupList(new ResponseHandler.ResultCallback<MaxResponse<TagGroup>>() {
            @Override
            public void onSuccess(MaxResponse<TagGroup> response) {
                tagNames.clear();
                // The list is already cleared here, so an empty or missing response leaves nothing
                // to offer, not the old names.
                if (response == null || response.getResults() == null) return;
                for (TagGroup group : response.getResults()) {
                    if (group.getProductTagEntities() == null) continue;
                    for (ProductTag tag : group.getProductTagEntities()) {
                        if (tag.getName() != null && !tagNames.contains(tag.getName())) tagNames.add(tag.getName());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure tagNames keeps its previous names.
                ToastUtils2.log("tag groups failed: " + throwable.getMessage());
            }
        });
    }

    public void init() {
        load();
    }

    /**
     * The search the tags will narrow: its keyword titles the dialog, and the tags its found
     * products carry are offered.
     */
    public void update(String keyword, ArrayList<?> products) {
        // Every element must be a Product or the cast below throws; the keyword is kept for the
        // dialog title.
        this.keyword = keyword;
        tagNames.clear();
        for (Object product : products) {
            if (((Product) product).getTag() == null) continue;
            for (String tag : ((Product) product).getTag()) {
                if (tag != null && !tagNames.contains(tag)) tagNames.add(tag);
            }
        }
    }

    public void show() {
        // The listeners index items and checked, so this snapshot keeps later changes to tagNames
        // from shifting an open dialog.
        final String[] items = tagNames.toArray(new String[0]);
        final boolean[] checked = new boolean[items.length];
        // For example, with items red, blue, green and blue selected earlier, checked starts as
        // false, true, false.
        for (int i = 0; i < items.length; i++) checked[i] = selected.contains(items[i]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(keyword == null || keyword.isEmpty() ? context.getString(R.string.mcommon_filter_title) : keyword);
        if (multiSelect) {
            builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
        } else {
            // -1 opens the list with no row chosen; if several names were selected earlier, the
            // last one in item order is shown as chosen.
            int current = -1;
            for (int i = 0; i < items.length; i++) if (checked[i]) current = i;
            builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // At most one entry stays true, so OK delivers a single name in this mode.
                    for (int i = 0; i < checked.length; i++) checked[i] = i == which;
                }
            });
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selected is rebuilt only from the shown items, so a name confirmed earlier but
                // no longer offered is dropped; closing the dialog without a button leaves
                // selected as it was.
                selected.clear();
                for (int i = 0; i < items.length; i++) if (checked[i]) selected.add(items[i]);
                // The listener gets a copy, so it cannot change the kept selection; with nothing
                // ticked it gets an empty list, not null.
                result.deliver(new ArrayList<>(selected));
            }
        }).setNeutralButton(R.string.mcommon_filter_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected.clear();
                // Null marks Clear, unlike the empty list OK gives when nothing is ticked.
                result.deliver(null);
            }
        }).show();
    }
}
