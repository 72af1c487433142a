/*
 * Lets the user pick friends to start a new group chat, or to add to an existing group when the
 * intent carries a group_id. On start it gathers the original member ids (the group's members, or
 * just the passed member_id), then loads the friend list, resolves it into Member records and
 * shows them sorted by name with letter headers, a side bar and a floating letter overlay.
 * Checking a row puts an avatar in the header strip and records the member in selectedIds and
 * selectedMembers; unchecking undoes both, and updateConfirmButton enables confirm only when a
 * selected member is outside the original ids. Confirm then updates the existing group or creates
 * a new one, and opens ChatActivity.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.maxleap.im.DataHandler;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Friend;
import com.maxleap.im.entity.Group;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;
import com.ixdelin.mobile.module.common.helpers.ViewHolderUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.MemberNameComparator;
import com.ixdelin.mobile.module.im.models.GroupBody;
import com.ixdelin.mobile.module.im.models.Member;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起群聊
 */
public class AddGroupChatActivity extends ImBaseActivity implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private MemberAdapter adapter;
    private SideBar sideBar;
    /**
     * floatingLetter is an overlay added straight to the window manager and handed to the side bar
     * to show the current letter.
     */
    private TextView floatingLetter, titleView, confirmButton;
    private WindowManager windowManager;
    private Toolbar toolbar;
    private EditText searchEdit;
    private ProgressBar progressBar;
    private View headerView;
    private ImageView searchIcon;
    private LinearLayout selectedContainer;
    /**
     * Number of avatars in the header strip; the search icon is hidden while it is above 0 and
     * shown again once it drops below 1.
     */
    private int selectedCount;
    //单选
    private boolean singleChoice;
    private String groupId;
    private MLParrot parrot;

    /**
     * Ids already in the group: the group's members when editing, or only the passed member_id
     * when creating. Rows with these ids are shown checked and cannot be unchecked.
     */
    private List<String> originalMemberIds = new ArrayList<>();
    /**
     * selectedIds and selectedMembers are kept in step by addSelectedMember and
     * removeSelectedMember.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * allMembers holds every resolved friend, while searchResults holds the subset matching the
     * search box; whichever list is shown is sorted in place by the adapter.
     */
    List<Member> allMembers = new ArrayList<>();
    List<Member> selectedMembers = new ArrayList<>();
    List<Member> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_add_group_chat);
        context = getApplicationContext();
        groupId = getIntent().getStringExtra("group_id");
        parrot = MLParrot.getInstance();
        // A group_id switches the screen into edit mode, where confirm updates that group; without
        // one, a new group is created.
        if (!TextUtils.isEmpty(groupId)) {
            loadGroupInfo();
        } else {
            String owner = getIntent().getStringExtra("member_id");
            originalMemberIds.add(owner);
        }
        initViews();
        loadFriends();
    }


    private void loadGroupInfo() {
        parrot.getGroupInfo(groupId, new DataHandler<Group>() {
            @Override
            public void onSuccess(Group group) {
                // The server's member list replaces the whole list, including the starting empty
                // one.
                originalMemberIds = group.getMembers();
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.showToast(context, R.string.mim_toast_update_group_fail);
                finish();
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.activity_new_group_chat_title);
        confirmButton = (TextView) toolbar.findViewById(R.id.confirm);
        listView = (ListView) findViewById(R.id.list);

        floatingLetter = (TextView) LayoutInflater.from(this).inflate(R.layout.mim_contract_list_position, null);
        floatingLetter.setVisibility(View.INVISIBLE);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setListView(listView);
        // The overlay is not touchable or focusable, so it floats above the list without taking
        // taps or focus.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay lives in the window manager rather than the activity layout, which is why
        // finish() removes it.
        windowManager.addView(floatingLetter, lp);
        sideBar.setTextView(floatingLetter);
        listView.setOnItemClickListener(this);


        // The header holds the search box and the strip of selected avatars; it is added before
        // any adapter is set, and the adapter itself is only set once friends have loaded.
        headerView = getLayoutInflater().inflate(R.layout.mim_layout_add_group_header, null);
        listView.addHeaderView(headerView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        searchEdit = (EditText) headerView.findViewById(R.id.et_search);
        searchIcon = (ImageView) headerView.findViewById(R.id.iv_search);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters and swaps in a new adapter; focus is requested again
                // so typing stays in the box after the list is rebuilt.
                filterMembers(s.toString());
                searchEdit.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        selectedContainer = (LinearLayout) headerView.findViewById(R.id.linearLayoutMenu);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                if (selectedIds.size() > 0) {
                    // Merges the selection with the original members, dropping duplicates and
                    // keeping first-seen order: selected [b, c] and original [a, b] give [b, c,
                    // a].
                    final List<String> memberNumbers = new ArrayList<>();
                    for (String member : selectedIds) {
                        if (!memberNumbers.contains(member)) {
                            memberNumbers.add(member);
                        }
                    }
                    //添加原组成员
                    for (String originalMember : originalMemberIds) {
                        if (!memberNumbers.contains(originalMember)) {
                            memberNumbers.add(originalMember);
                        }
                    }
                    //群聊名称
                    StringBuilder groupName = new StringBuilder();
                    for (Member member : selectedMembers) {
                        groupName.append(member.getNickName() + " ");
                    }

                    groupName.append(UserManager.getInstance().getNickName(context));

                    // Edit mode sends the merged list as the group's full member set.
                    if (!TextUtils.isEmpty(groupId)) {
                        Group group = new Group();
                        group.setId(groupId);
                        group.setMembers(memberNumbers);
                        parrot.updateGroup(group, new DataHandler<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                ToastUtils2.showToast(context, R.string.mim_toast_update_group_success);
                                Intent intent = new Intent(AddGroupChatActivity.this, ChatActivity.class);
                                intent.putExtra("group_id", groupId);
                                // CLEAR_TOP brings an existing ChatActivity forward and clears any
                                // activities stacked above it, instead of piling a new chat on
                                // top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(ParrotException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                ToastUtils2.showToast(context, R.string.mim_toast_update_group_fail);
                            }
                        });
                    } else {
                        // Create mode sets the current user id as owner and passes selectedIds as
                        // the members; the merged memberNumbers list is used only by the update
                        // branch.
                        final String ownerNumber = UserManager.getInstance().getUserId(context);

                        GroupBody body = new GroupBody();
                        GroupBody.GroupData data = new GroupBody.GroupData();
                        data.setName(groupName.toString());
                        data.setOwner(ownerNumber);
                        data.setDescription("");
                        data.setMembers(selectedIds);
                        body.setGroup(data);

                        ImRequester.getInstance().createGroup(ownerNumber, body, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody response) {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils2.showToast(context, R.string.mim_toast_create_group_success);
                                try {
                                    // The body is read in full and parsed as JSON; its groupNumber
                                    // field holds the new group's id, and when that field is
                                    // missing no chat opens, but the screen still finishes.
                                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                                    ToastUtils2.log("createGroup jsonObject : " + jsonObject);
                                    String groupNumber = jsonObject.optString("groupNumber");
                                    if(!TextUtils.isEmpty(groupNumber)){
                                        Intent intent = new Intent(AddGroupChatActivity.this, ChatActivity.class);
                                        intent.putExtra("group_id", groupNumber);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                                // -1 is the value of Activity.RESULT_OK.
                                setResult(-1);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils2.showToast(context, R.string.mim_toast_create_group_fail);
                            }
                        });
                    }
                }
            }
        });
        updateConfirmButton();
    }

    private void loadFriends() {
        progressBar.setVisibility(View.VISIBLE);
        // Loading takes two steps: friend ids come from MLParrot, then one ImRequester query
        // resolves all of them into Member records.
        parrot.listFriends(new DataListHandler<Friend>() {
            @Override
            public void onSuccess(List<Friend> friends) {

                List<String> ids = new ArrayList<>();
                for (Friend friend : friends) {
                    ids.add(friend.getId());
                }

                String[] userIds = ids.toArray(new String[ids.size()]);
                String token = UserManager.getInstance().getUserId(context);
                ImRequester.getInstance().queryMembersByIds(token, userIds, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
                    @Override
                    public void onSuccess(MaxResponse<Member> response) {
                        progressBar.setVisibility(View.GONE);
                        // Only a non-zero count replaces allMembers; an empty result leaves the
                        // list as it was.
                        if (response.getCount() > 0) {
                            allMembers.clear();
                            for (Member member : response.getResults()) {
                                allMembers.add(member);
                                adapter = new MemberAdapter(AddGroupChatActivity.this, allMembers);
                                listView.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(context, R.string.mim_toast_search_group_member_fail);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(ParrotException e) {
                // An error with code 0 shows no toast, though the progress bar hides in every
                // case.
                if (e.getCode() != 0)
                    ToastUtils2.showToast(context, R.string.mim_toast_list_friend_fail);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void filterMembers(String keyWord) {
        if (allMembers == null || allMembers.size() == 0) return;
        // Pattern.quote makes the keyword match literally, so "a.b" matches only the text "a.b".
        // With find() this is a case-sensitive substring test, and an empty keyword matches every
        // member.
        Pattern pattern = Pattern.compile("(.*)" + Pattern.quote(keyWord) + "(.*)");
        searchResults.clear();
        for (Member member : allMembers) {
            String nickName = member.getNickName();
            Matcher matcher = pattern.matcher(nickName);
            if (matcher.find()) searchResults.add(member);
        }
        // A new adapter on each filter rebuilds the check states from selectedIds and
        // originalMemberIds, so selections survive filtering.
        adapter = new MemberAdapter(context, searchResults);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Toggling the checkbox fires its listener, which updates the selection.
        checkBox.toggle();
        // Clearing the search box fires the text watcher, which filters with an empty key and
        // brings back the full list.
        searchEdit.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under request code 10, the returned member is matched by id against allMembers and added
        // to the selection.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Member member = (Member) data.getSerializableExtra("member");
            for (Member groupMember : allMembers) {
                if (groupMember.getId().equals(member.getId()))
                    addSelectedMember(groupMember);
            }
        }
    }

    private void addSelectedMember(Member member) {
        // Besides the original members in edit mode, a member already chosen by id or by object is
        // skipped, so repeated calls from getView add nothing twice.
        if (originalMemberIds.contains(member.getId()) && groupId != null)
            return; //修改已有群组时不重复添加原成员
        if (selectedIds.contains(member.getId()))
            return;
        if(selectedMembers.contains(member))
            return;
        selectedCount++;
        ImageView imageview = new ImageView(this);
        // Each avatar is 48dp square with a 4dp gap to its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PriceFormatter.dpToPx(this, 48),
                PriceFormatter.dpToPx(this, 48));
        params.gravity = Gravity.CENTER;

        params.setMargins(0, 0, PriceFormatter.dpToPx(this, 4), 0);
        imageview.setLayoutParams(params);
        // The member is the view's tag so removeSelectedMember can find this avatar again with
        // findViewWithTag.
        imageview.setTag(member);

        ImageLoader2.with(context).load(ImageUrlUtils.buildUrl(context, member.getIcon(), 48, 48))
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .into(imageview);

        selectedContainer.addView(imageview);
        if (selectedCount > 0 && searchIcon.getVisibility() == View.VISIBLE) {
            searchIcon.setVisibility(View.GONE);
        }
        //添加到选择的成员id列表中
        selectedIds.add(member.getId());
        selectedMembers.add(member);
    }


    private void removeSelectedMember(Member member) {
        // findViewWithTag compares tags with equals, so it finds the avatar tagged with this
        // member.
        final View views = selectedContainer.findViewWithTag(member);
        selectedCount--;
        selectedContainer.removeView(views);
        selectedIds.remove(member.getId());
        selectedMembers.remove(member);
        if (selectedCount < 1 && searchIcon.getVisibility() == View.GONE) {
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // The overlay is removed before finishing; otherwise it would stay attached to the window
        // manager after the activity goes.
        windowManager.removeView(floatingLetter);
        super.finish();
    }

    /**
     * Enables confirm only when at least one selected member is not an original member. Editing a
     * group of [a, b] with only a selected keeps it disabled, while also selecting c enables it.
     */
    private void updateConfirmButton() {
        final boolean shouldAddNewMembers;

        boolean addNewMember = false;
        for (Member member : selectedMembers) {
            if (!originalMemberIds.contains(member.getId())) {
                addNewMember = true;
                break;
            }
        }
        shouldAddNewMembers = addNewMember;

        if (originalMemberIds == null || selectedMembers.size() == 0 || !shouldAddNewMembers) {
            confirmButton.setTextColor(getResources().getColor(R.color.bg_btn_disable));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.white));
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Sorts the list it is given in place, so the caller's list changes order too; checkedStates
     * holds one flag for each position in that sorted order.
     */
    class MemberAdapter extends BaseAdapter implements SectionIndexer {
        private List<Member> members = new ArrayList<>();
        private Context context;
        private boolean[] checkedStates;

        public MemberAdapter(Context context, List<Member> members) {
            this.context = context;
            this.members = members;
            // The array is sized before sorting, which is fine because sorting does not change the
            // count.
            checkedStates = new boolean[this.members.size()];
            Collections.sort(this.members, new MemberNameComparator());
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Takes the first letter of the nickname's pinyin in upper case; codes 65 to 90 are ASCII
         * 'A' to 'Z', and anything else, or an empty nickname, gives "#". A nickname starting with
         * "7" falls under "#".
         */
        private String catalogOf(String nickName) {
            String catalogStr = "#";
            if (!TextUtils.isEmpty(nickName)) {
                catalogStr = PinyinUtils.getPinyin(nickName).substring(0, 1).toUpperCase();
                int c = catalogStr.charAt(0);
                if (c < 65 || c > 90) {
                    catalogStr = "#";
                }
            }
            return catalogStr;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Member member = members.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mim_item_contract, null);
            }
            ImageView avatar = (ImageView) ViewHolderUtils.get(convertView, R.id.contactitem_avatar_iv);
            TextView catalog = (TextView) ViewHolderUtils.get(convertView, R.id.contactitem_catalog);
            TextView name = (TextView) ViewHolderUtils.get(convertView, R.id.contactitem_nick);
            final CheckBox checkBox = (CheckBox) ViewHolderUtils.get(convertView, R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);

            String catalogStr = catalogOf(member.getNickName());
            // A letter header is shown on the first row and wherever the letter differs from the
            // row above, which works because the list is sorted by name.
            if (position == 0) {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText(catalogStr);
            } else {
                String preCatalog = catalogOf(members.get(position - 1).getNickName());
                if (catalogStr.equals(preCatalog)) {
                    catalog.setVisibility(View.GONE);
                } else {
                    catalog.setVisibility(View.VISIBLE);
                    catalog.setText(catalogStr);
                }
            }

            ImageLoader2.with(context).load(ImageUrlUtils.buildUrl(context, member.getIcon(), 40, 40))
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .into(avatar);
            name.setText(member.getNickName());

            // The recycled view's old listener is detached first, so setting the check state for
            // this row cannot trigger the previous member's handler.
            checkBox.setOnCheckedChangeListener(null);
            if (originalMemberIds != null && originalMemberIds.contains(member.getId())) {
                checkBox.setChecked(true); //原组成员选中
            } else {
                checkBox.setChecked(false);
            }

            // A member that is already selected is shown checked and marked in checkedStates even
            // if it is not an original member.
            if (selectedIds != null && selectedIds.contains(member.getId())) {
                checkBox.setChecked(true);
                checkedStates[position] = true;
            }

            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //原组成员不能修改状态
                        if (originalMemberIds.contains(member.getId())) {
                            // Re-checking the box fires this listener again with true, which then
                            // runs the normal add path.
                            isChecked = true;
                            checkBox.setChecked(isChecked);
                        }
                        checkedStates[position] = isChecked;
                        // In single-choice mode every other position is cleared and the list
                        // redrawn, so only one row stays checked.
                        if (singleChoice && isChecked) {
                            for (int i = 0; i < checkedStates.length; i++) {
                                if (i != position) {
                                    checkedStates[i] = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        if (isChecked) {
                            addSelectedMember(members.get(position));
                        } else {
                            removeSelectedMember(members.get(position));
                        }
                        // The confirm button is re-evaluated after every change to the selection.
                        updateConfirmButton();
                    }
                });
                // Original members are forced checked each time the row is drawn;
                // addSelectedMember returns early for them in edit mode, so only in create mode
                // does this add them to the selection.
                if (originalMemberIds.contains(member.getId())) {
                    checkBox.setChecked(true);
                    addSelectedMember(member);
                    checkedStates[position] = true;
                } else {
                    // Other rows take their state from checkedStates, which only lasts as long as
                    // this adapter instance.
                    checkBox.setChecked(checkedStates[position]);
                }
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Scans for the first member whose pinyin initial, taken as a character code, equals
         * section; when none matches, it returns 0 (the top).
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < members.size(); i++) {
                String letter = PinyinUtils.getPinyin(members.get(i).getNickName())
                        .substring(0, 1).toUpperCase();
                char firstChar = letter.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
}
