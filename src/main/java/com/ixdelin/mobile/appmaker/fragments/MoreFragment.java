/*
 * The fragment has to be created with arguments that hold an ArrayList of modules under "key";
 * onCreateView reads them each time the view is built. It titles the toolbar with the more tab's
 * string and fills a ListView through ModuleListAdapter, and the click listener reads the same
 * list the adapter shows.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdelin.mobile.appmaker.adapters.ModuleListAdapter;
import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import java.util.ArrayList;

/**
 * The "more" tab of the main screen: the modules past the fourth tab (argument "key"), as a
 * list. A tap opens the module's own activity with the module under the "module" extra.
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_main_tab_more);
        // With no arguments set, getArguments() is null and this line throws; the unchecked cast
        // turns the Serializable back into the module list.
        final ArrayList<Module> modules = (ArrayList<Module>) getArguments().getSerializable("key");
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new ModuleListAdapter(getActivity(), modules));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes modules directly, which matches the adapter's rows because this
                // list has no header views added.
                Module module = modules.get(position);
                startActivity(new Intent().setClassName(getActivity(), module.getActivityClassFullName())
                        .putExtra("module", module));
            }
        });
        return view;
    }
}
