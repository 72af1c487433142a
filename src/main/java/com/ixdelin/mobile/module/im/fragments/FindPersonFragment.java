/*
 * Finds people either by keyword search or by importing the device's phone contacts once
 * READ_CONTACTS is granted. The import path loads every contact phone number through a
 * CursorLoader, then fires two independent server lookups: members whose phone is in that list,
 * and the user's friends fetched in batches of up to 100 and filtered to the same numbers. Each
 * handler that publishes results, search included, replaces the shared members list and installs a
 * new ContractAdapter, so whichever response arrives last decides what is shown. A side-bar index
 * drives a floating letter view that sits directly on the window and is removed in onDestroyView,
 * and a privacy statement is fetched at creation for the privacy link.
 */
package com.ixdelin.mobile.module.im.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Friend;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.ContractAdapter;
import com.ixdelin.mobile.module.im.activities.UserInfoActivity;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.models.Member;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPersonFragment extends Fragment {
    private Context context;
    private Button importContactButton;
    private ProgressBar progressBar;
    private ListView friendListView;
    private SideBar sideBar;
    private ContractAdapter adapter;
    private String privacyText;
    private View importContactView;
    private TextView dialogText;

    /**
     * Cleared and refilled by every result handler. Each refill also builds a new ContractAdapter
     * over it.
     */
    private List<Member> members = new ArrayList<>();

    /**
     * The loader is started on the activity's LoaderManager from requestContactPermission, so
     * these callbacks can run again for an existing loader and its cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> contactLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    loadContacts(loader, data);
                }

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Phone.CONTENT_URI yields one row per phone number rather than per contact,
                    // ordered here by display name; only the name and number columns are read.
                    String[] projection = {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    };

                    return new CursorLoader(context,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection,
                            null,
                            null,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                }

                // Turns the cursor into a list of space-free phone numbers and starts two lookups
                // against it without waiting for either. Both paths clear and refill members and
                // set a fresh ContractAdapter when they finish, so the later one to complete wins.
                public void loadContacts(Loader<Cursor> loader, Cursor cursor) {
                    members.clear();
                    int mobileIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    final ArrayList<String> phones = new ArrayList<>();
                    // Rewinds first so the loop starts at the first row even when the same cursor
                    // is delivered again after an earlier pass left it at the end.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        // Spaces are stripped because matching below uses exact string equality,
                        // e.g. a stored "555 0100" becomes "5550100" and only then equals a member
                        // phone of "5550100".
                        phones.add(cursor.getString(mobileIndex).replaceAll(" ", ""));
                    }

                    // Hidden again by the finishing handler of either path; if the friend list is
                    // empty no batch is sent, and the phone lookup is what hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    final String myId = UserManager.getInstance().getUserId(context);
                    MLParrot.getInstance().listFriends(new DataListHandler<Friend>() {
                        @Override
                        public void onSuccess(List<Friend> list) {
                            // query the friends' member data in batches of at most 100 ids
                            final List<Member> matched = new ArrayList<>();
                            // Consumes the friend list passed in, taking ids from the front until
                            // it is empty. For 250 friends this sends three requests with 100, 100
                            // and 50 ids, and only the third has last set to true.
                            while (list.size() > 0) {
                                final List<String> ids = new ArrayList<String>();
                                while (list.size() > 0 && ids.size() < 100) {
                                    ids.add(list.get(0).getId());
                                    list.remove(0);
                                }
                                // Computed after the inner loop drained this batch, so it is true
                                // only for the final batch sent; that batch's callback does the
                                // display step, using whatever matches have been collected by
                                // then.
                                final boolean last = list.size() == 0;
                                ImRequester.getInstance().queryMembersByIds(myId, ids.toArray(new String[ids.size()]), 0, ids.size(), new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
                                    @Override
                                    public void onSuccess(MaxResponse<Member> memberMaxResponse) {
                                        for (Member member : memberMaxResponse.getResults()) {
                                            // Keeps only friends whose phone appears among the
                                            // device's contact numbers; matched is shared by all
                                            // batch callbacks and accumulates across them.
                                            if (phones.contains(member.getPhone())) {
                                                matched.add(member);
                                            }
                                        }
                                        if (last) {
                                            importContactButton.setVisibility(View.GONE);
                                            if (matched.size() == 0) {
                                                sideBar.setVisibility(View.GONE);
                                            } else {
                                                sideBar.setVisibility(View.VISIBLE);
                                            }
                                            members.clear();
                                            members.addAll(matched);
                                            adapter = new ContractAdapter(context, members);
                                            friendListView.setAdapter(adapter);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        // The import prompt is hidden after every batch response,
                                        // not only the last.
                                        importContactView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // A failed last batch clears the spinner and index but
                                        // leaves members and the adapter untouched.
                                        if (last) {
                                            progressBar.setVisibility(View.GONE);
                                            sideBar.setVisibility(View.GONE);
                                        }
                                        importContactView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(ParrotException e) {
                            ToastUtils2.showToast(context, e.getMessage());
                            progressBar.setVisibility(View.GONE);
                            sideBar.setVisibility(View.GONE);
                            importContactView.setVisibility(View.GONE);
                        }
                    });
                    // Runs alongside listFriends: looks up members by the whole phone list at once
                    // with no friend filter, and its result overwrites members just as the friend
                    // path does.
                    ImRequester.getInstance().queryMembersByPhones(myId, phones, 0, Integer.MAX_VALUE, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
                        @Override
                        public void onSuccess(MaxResponse<Member> memberMaxResponse) {
                            importContactButton.setVisibility(View.GONE);
                            // The side bar is shown only when there is at least one row to index.
                            if (memberMaxResponse.getResults().size() == 0) {
                                sideBar.setVisibility(View.GONE);
                            } else {
                                sideBar.setVisibility(View.VISIBLE);
                            }
                            members.clear();
                            members.addAll(memberMaxResponse.getResults());
                            adapter = new ContractAdapter(context, members);
                            friendListView.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);
                            importContactView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            sideBar.setVisibility(View.GONE);
                            importContactView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    public static FindPersonFragment newInstance() {
        Bundle args = new Bundle();
        FindPersonFragment fragment = new FindPersonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mim_fragment_find_person, container, false);
        context = getContext();
        initViews(view);
        loadPrivacyText();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The letter view was added straight to the window in initViews, outside this fragment's
        // view tree, so it is not removed with that tree and has to be taken off the WindowManager
        // here; nulling it stops a second call from removing it twice.
        if (dialogText != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(dialogText);
            dialogText = null;
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        importContactButton = (Button) view.findViewById(R.id.import_contract_btn);
        importContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
            }
        });
        importContactView = view.findViewById(R.id.import_contract);
        view.findViewById(R.id.privacy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // privacyText stays null until loadPrivacyText succeeds, so a tap before then, or
                // after a failed load, passes null as the content extra.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("intent_key_content", privacyText);
                intent.putExtra("intent_key_title", getString(R.string.activity_about_privacy));
                startActivity(intent);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        friendListView = (ListView) view.findViewById(R.id.friend_list_view);
        sideBar = (SideBar) view.findViewById(R.id.sideBar);
        sideBar.setListView(friendListView);

        // floating letter indicator shown while dragging along the side bar
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final TextView letterView = (TextView) LayoutInflater.from(context).inflate(R.layout.mim_contract_list_position, null);
        letterView.setVisibility(View.INVISIBLE);
        // The flags keep this overlay from taking touches or focus from the screen beneath it; it
        // starts invisible and is handed to the side bar below.
        windowManager.addView(letterView, lp);
        dialogText = letterView;
        sideBar.setTextView(letterView);
        sideBar.setVisibility(View.GONE);

        View head = LayoutInflater.from(context).inflate(R.layout.mim_listview_head_empty, null);
        friendListView.addHeaderView(head);

        View emptyView = LayoutInflater.from(context).inflate(R.layout.mim_layout_empty_view, null);
        friendListView.setEmptyView(emptyView);

        sideBar.setVisibility(View.GONE);

        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // The empty header added above occupies position 0, so list row n maps to members
                // index n - 1.
                intent.putExtra("member", members.get(position - 1));
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the statement for this app's id and keeps its "privacy" field for the privacy link.
     * Read or parse failures are only logged and request errors are ignored, so privacyText can
     * remain null.
     */
    private void loadPrivacyText() {
        CommonRequests.getInstance().getStatement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    privacyText = new JSONObject(new String(responseBody.bytes())).getString("privacy");
                } catch (Exception e) {
                    ToastUtils2.log("getAgreementText json error");
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestContactPermission() {
        new RxPermissions(this)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Runs only when READ_CONTACTS is granted. The first grant creates the
                            // loader; on later grants initLoader reuses the existing loader with
                            // this id, which is why loadContacts rewinds the cursor.
                            getActivity().getSupportLoaderManager().initLoader(78, new Bundle(), contactLoaderCallbacks);
                        } else {
                            ToastUtils2.showToast(context, getString(R.string.activity_contract_list_permission_error));
                        }
                    }
                });
    }

    /**
     * Searches members other than the current user, matching the keyword as a substring of phone
     * when it is all digits and of nickName otherwise, e.g. "0100" queries phone like "%0100%"
     * while "abc" queries nickName like "%abc%".
     */
    public void searchMembers(String keyword) {

        String myId = UserManager.getInstance().getUserId(context);
        JSONObject where = new JSONObject();
        try {
            where.put("id", new JSONObject().put("$ne", myId));
            if (TextUtils.isDigitsOnly(keyword)) {
                where.put("phone", new JSONObject().put("$like", "%" + keyword+ "%"));
            } else {
                where.put("nickName", new JSONObject().put("$like", "%" + keyword + "%"));
            }
        } catch (JSONException e) {
            // If building the filter fails partway, the request still goes out with whatever keys
            // were added before the failure.
            e.printStackTrace();
        }
        ImRequester.getInstance().queryMembersWhere(myId, where.toString(), 0, Integer.MAX_VALUE, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> memberMaxResponse) {
                // An empty result keeps the import button and shows the list view with a toast; a
                // non-empty one hides the import button and shows the index.
                if (memberMaxResponse.getResults().size() == 0) {
                    sideBar.setVisibility(View.GONE);
                    friendListView.setVisibility(View.VISIBLE);
                    ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                } else {
                    importContactButton.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);

                // Results replace members in both branches, so an empty search also clears earlier
                // rows.
                members.clear();
                members.addAll(memberMaxResponse.getResults());
                adapter = new ContractAdapter(context, members);
                friendListView.setAdapter(adapter);
                importContactView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure members and the adapter are left as they were; only the spinner,
                // index and import prompt are hidden.
                progressBar.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                importContactView.setVisibility(View.GONE);
            }
        });
    }
}
