/*
 * Searches groups by name through the MLParrot client, lists the matches, and opens
 * SearchedGroupActivity for a tapped row. onCreateView must run before searchGroups, because it
 * builds the adapter and fetches the parrot instance that searchGroups uses. Each result is
 * converted from the library's group entity into the app's Group model and replaces the contents
 * of groups, the list the adapter was built over, before the adapter is notified.
 */
package com.ixdelin.mobile.module.im.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.SearchGroupAdapter;
import com.ixdelin.mobile.module.im.activities.SearchedGroupActivity;
import com.ixdelin.mobile.module.im.models.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindGroupFragment extends Fragment implements ItemClickListener {

    private Context context;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SearchGroupAdapter adapter;
    private MLParrot parrot;

    /**
     * Handed to the adapter in initViews and afterwards only cleared and refilled in place, never
     * reassigned, so positions passed to onItemClick refer to the same list the adapter was given.
     */
    private List<Group> groups = new ArrayList<>();


    public static FindGroupFragment newInstance() {
        Bundle args = new Bundle();
        FindGroupFragment fragment = new FindGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mim_fragment_find_group, container, false);

        context = getContext();
        initViews(view);
        parrot = MLParrot.getInstance();

        return view;
    }

    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new SearchGroupAdapter(context, groups, this);
        recyclerView.setAdapter(adapter);
    }

    public void searchGroups(String keyword) {

        HashMap<String, String> filter = new HashMap<>();
        filter.put("name", keyword);
        // Only the name key is set in the filter, and the keyword goes in unchanged.
        parrot.searchGroups(filter, "", 0, Integer.MAX_VALUE, new DataListHandler<com.maxleap.im.entity.Group>() {
            @Override
            public void onSuccess(List<com.maxleap.im.entity.Group> list) {
                ToastUtils2.log("searchGroups onSuccess list : " + list);
                // An empty or null result still falls through after the toast, so groups is
                // cleared below and the previous search's rows disappear.
                if (list == null || list.isEmpty()) {
                    ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                }

                groups.clear();

                if (list != null) {
                    for (com.maxleap.im.entity.Group group : list) {
                        Group temp = new Group();
                        temp.setOwner(group.getOwner());
                        temp.setId(group.getId());
                        temp.setMembers((ArrayList<String>) group.getMembers());
                        // Groups without attributes keep the model's default avatar and title;
                        // otherwise the avatar comes from the "url" key and the title from "name",
                        // with optString giving an empty string when a key is absent.
                        if (group.getAttributes() != null) {
                            temp.setAvatar(group.getAttributes().optString("url"));
                            temp.setTitle(group.getAttributes().optString("name"));
                        }
                        groups.add(temp);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.log("searchGroups fail : " + e.getLocalizedMessage());
                ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                // Failures empty the list too, so rows from an earlier search are not left on
                // screen.
                groups.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The receiving activity gets the tapped group's id, owner, title and avatar only through
        // these extras, all read from the row at this position.
        Intent intent = new Intent(getActivity(), SearchedGroupActivity.class);
        intent.putExtra("group_id", groups.get(position).getId());
        intent.putExtra("owner_id", groups.get(position).getOwner());
        intent.putExtra("group_name", groups.get(position).getTitle());
        intent.putExtra("group_pic", groups.get(position).getAvatar());
        getActivity().startActivity(intent);
    }
}
