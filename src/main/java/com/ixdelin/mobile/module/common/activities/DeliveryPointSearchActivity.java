/*
 * Search screen for delivery points that keeps a private search history in SharedPreferences and
 * returns the typed text to its caller. Each search is stored as a preference whose key is the
 * search text and whose value is the save time in milliseconds, so repeating a search only
 * refreshes its timestamp. loadSearchHistory reads these back newest first, returns at most 10 and
 * deletes the older ones from storage, and getHistoryTags supplies that list to the base screen.
 * When a search starts, the current input is returned with RESULT_OK under intent_key_result_txt
 * and the activity finishes.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ixdelin.mobile.module.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class DeliveryPointSearchActivity extends BaseSearchActivity {
    /**
     * Pairs a stored search key with its save time so the entries can be sorted by recency.
     */
    static class HistoryEntry {
        public String key;
        public Long timestamp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.setHint(getString(R.string.delivery_point_input_hint));
        // The right-side area of the base layout is hidden on this screen.
        View rightLayout = findViewById(R.id.right_layout);
        rightLayout.setVisibility(View.GONE);
    }

    @Override
    protected void clearHistory() {
        clearSearchHistory(this);
    }

    @Override
    protected void onSearchTextChanged(String text) {

    }

    @Override
    protected void onHotTagsUnavailable() {

    }

    @Override
    protected void onHistoryShown() {

    }

    @Override
    protected void performSearch(String text) {
        saveSearch(this, text);
    }

    @Override
    protected void onSearchStarted() {
        Intent intent = new Intent();
        String txt = searchInput.getText().toString();
        intent.putExtra("intent_key_result_txt", txt);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected ArrayList<String> getHistoryTags() {
        return loadSearchHistory(this);
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        return context.getSharedPreferences("deliveryPointSearchHistory", Context.MODE_PRIVATE);
    }

    public static void saveSearch(Context context, String key) {
        SharedPreferences prefs = getHistoryPrefs(context);
        // commit writes the change synchronously before returning.
        prefs.edit().putLong(key, System.currentTimeMillis()).commit();
    }

    public static ArrayList<String> loadSearchHistory(Context context) {
        ArrayList<String> result = new ArrayList<>();
        SharedPreferences prefs = getHistoryPrefs(context);
        Map<String, ?> map = prefs.getAll();
        if (map == null || map.isEmpty())
            return result;
        Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
        if (entrySet.isEmpty())
            return result;
        ArrayList<HistoryEntry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entrySet) {
            HistoryEntry historyEntry = new HistoryEntry();
            historyEntry.key = entry.getKey();
            // Values are read as Long, matching the putLong in saveSearch.
            historyEntry.timestamp = (Long) entry.getValue();
            entries.add(historyEntry);
        }
        Collections.sort(entries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry lhs, HistoryEntry rhs) {
                // Larger timestamps sort first: entries saved at 500 and 900 come out as 900 then
                // 500.
                if (lhs.timestamp > rhs.timestamp)
                    return -1;
                else if (lhs.timestamp < rhs.timestamp)
                    return 1;
                return 0;
            }
        });
        // keep the 10 newest entries, drop the rest from storage
        SharedPreferences.Editor editor = prefs.edit();
        // With 12 stored entries, the first 10 in sorted order are returned and the 2 oldest are
        // queued for removal by the editor committed below.
        for (HistoryEntry entry : entries) {
            if (result.size() < 10)
                result.add(entry.key);
            else
                editor.remove(entry.key);
        }
        editor.commit();
        return result;
    }

    public static void clearSearchHistory(Context context) {
        SharedPreferences prefs = getHistoryPrefs(context);
        // clear drops every stored search in this preference file.
        prefs.edit().clear().commit();
    }
}
