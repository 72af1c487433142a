package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A signed-in member, as the login leaves it in UserManager, and small screen helpers. */
class Member {

    static void signIn() {
        try {
            UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(AccountLoginTest.MEMBER));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(300);
        return a;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void click(View root, String text) {
        Screens.click(root, text);
    }

    static View find(View v, String text) {
        return Screens.find(v, text);
    }

    /** Row i of a recycler view, made and bound by its adapter. */
    @SuppressWarnings("unchecked")
    static View row(android.support.v7.widget.RecyclerView list, int i) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Row i as the shown list lays it out (its clicks then know their position). */
    static View shownRow(android.support.v7.widget.RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types into an emptied field as a keyboard does: the field's input type and length limit apply. */
    static void keys(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.setText("");
        field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(text, 1);
    }

    /** The body of the app's last request of that method and API path. */
    static JSONObject body(String method, String path) throws Exception {
        return new JSONObject(AccountLoginTest.lastRequest(method, path).getString("body"));
    }

    /** The decoded queries of the app's requests of that method and API path, in order. */
    static List<String> queries(String method, String path) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray(com.ixdelin.mobile.Backend.requests());
        List<String> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("method").equals(method) && r.getString("path").equals("/2.0/" + path)) {
                found.add(java.net.URLDecoder.decode(r.optString("query"), "UTF-8"));
            }
        }
        return found;
    }

    /** Clicks the row of a recycler view that shows the given text. */
    static void clickRow(android.support.v7.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (Screens.texts(row).contains(text)) {
                row.performClick();
                Screens.settle(300);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** The texts of every row a list's adapter makes. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) texts.addAll(Screens.texts(row));
        }
        return texts;
    }
}
