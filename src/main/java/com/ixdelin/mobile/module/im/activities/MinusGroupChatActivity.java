/*
 * Lets the user pick members of a group chat and remove them from the group through MLParrot. The
 * member list arrives in the launching intent's "member" extra and the group in "group_id". The
 * current user is dropped from that list, and MemberAdapter shows the rest in a ListView whose
 * header holds a search box. Each keystroke rebuilds the adapter over the matching subset, while
 * checked rows collect in selectedMembers, which outlives every adapter and decides whether
 * confirm is enabled. Confirming sends the selected ids, and on success reopens ChatActivity for
 * the group and closes this screen.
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maxleap.im.DataHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinusGroupChatActivity extends ImBaseActivity implements AdapterView.OnItemClickListener{

    private Toolbar toolbar;
    private TextView titleView;
    private TextView confirmView;
    private ListView listView;
    private android.view.View headerView;
    private MemberAdapter adapter;
    /**
     * Full member list from the intent, minus the current user; filtering only reads it, matches
     * go to searchResults.
     */
    private ArrayList<Member> members;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private TextView floatingHintView;
    private WindowManager windowManager;
    private MLParrot parrot;
    private String groupId;
    private Context appContext;
    /**
     * Members chosen for removal, shared by every MemberAdapter instance so choices survive a new
     * search; membership checks rely on Member's equals.
     */
    List<Member> selectedMembers = new ArrayList<>();
    /**
     * Reused buffer for the current search matches; cleared on each search and then handed to a
     * new adapter.
     */
    List<Member> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_minus_group_chat);
        appContext = getApplicationContext();
        groupId = getIntent().getStringExtra("group_id");
        parrot = MLParrot.getInstance();
        members = (ArrayList<Member>) getIntent().getSerializableExtra("member");
        //remove self first
        if (members != null) {
            // Removes the first entry whose id equals the current user's, so the user cannot
            // select themselves. The break right after remove is required: continuing a for-each
            // over a list that was just changed would throw ConcurrentModificationException.
            for (Member member : members) {
                if (member.getId().equals(UserManager.getInstance().getUserId(this))) {
                    members.remove(member);
                    break;
                }
            }
        }
        initViews();
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.mim_activity_searched_group_member_label);

        confirmView = (TextView) toolbar.findViewById(R.id.confirm);

        listView = (ListView) findViewById(R.id.list);
        // Hint view attached straight to the window rather than the layout; it starts invisible,
        // and the flags below make it neither focusable nor touchable so it does not take input
        // from the list.
        floatingHintView = (TextView) LayoutInflater.from(this).inflate(R.layout.mim_contract_list_position, null);
        floatingHintView.setVisibility(android.view.View.INVISIBLE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Added to the window manager here, so finish() has to remove it again or the view would
        // stay attached after the activity closes.
        windowManager.addView(floatingHintView, layoutParams);
        listView.setOnItemClickListener(this);

        headerView = getLayoutInflater().inflate(R.layout.mim_layout_minus_group_header, null);
        // The header scrolls with the list and takes position 0 in item clicks, so ListView
        // positions are one ahead of the adapter's.
        listView.addHeaderView(headerView);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        searchEditText = (EditText) headerView.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every keystroke and replaces the list adapter; focus is requested again
                // so typing continues in the search box.
                filterMembers(s.toString());
                searchEditText.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The spinner stays up until the server answers; onError hides it, onSuccess
                // leaves the screen instead.
                progressBar.setVisibility(android.view.View.VISIBLE);
                List <String> memberIds = new ArrayList<>();//移除群聊成员的ID
                // Only selected members are sent; for example picking two of five members sends a
                // list of two ids.
                for(Member member:selectedMembers){
                    memberIds.add(member.getId());
                }
                if(!TextUtils.isEmpty(groupId)){
                    parrot.removeGroupMembers(groupId, memberIds, new DataHandler<Void>() {
                        @Override
                        public void onSuccess(Void returnValue) {
                            ToastUtils2.show(appContext, R.string.mim_toast_update_group_success);
                            Intent intent = new Intent(MinusGroupChatActivity.this,ChatActivity.class);
                            intent.putExtra("group_id",groupId);
                            // CLEAR_TOP brings back an existing ChatActivity in the task and
                            // closes the screens above it, instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }

                        @Override
                        public void onError(ParrotException parrotError) {
                            parrotError.printStackTrace();
                            progressBar.setVisibility(android.view.View.GONE);
                            ToastUtils2.show(appContext, R.string.mim_toast_update_group_fail);
                        }
                    });
                }


            }
        });
        // Starts disabled because nothing is selected yet.
        updateConfirmButton();
        // The adapter holds this same members list object, not a copy.
        adapter = new MemberAdapter(this, members);
        listView.setAdapter(adapter);
    }

    private void filterMembers(String searchContent) {

        // With no members from the intent there is nothing to filter, and the list stays as it is.
        if (members == null || members.size() == 0) {
            return;
        }
        // Pattern.quote makes the typed text literal, so characters like '.' or '*' match
        // themselves; with find() this is a substring test, e.g. "an" matches "Dan" but not "Dn".
        // An empty query matches every nickname, which restores the full list.
        Pattern pattern = Pattern.compile("(.*)" + Pattern.quote(searchContent) + "(.*)");
        searchResults.clear();

        for (Member member : members) {
            Matcher matcher = pattern.matcher(member.getNickName());
            if (matcher.find()) {
                searchResults.add(member);
            }
        }
        // A fresh adapter also brings fresh checkedStates; rows that were checked are restored
        // from selectedMembers in getView.
        adapter = new MemberAdapter(appContext,searchResults);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // A click anywhere on the row toggles its checkbox, which fires the adapter's change
        // listener and updates selectedMembers.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.toggle();
        // Clearing the query triggers filterMembers with an empty string, so after each pick the
        // full member list is shown again.
        searchEditText.setText("");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 10 with RESULT_OK; the returned member is matched by id
        // against members and added to the selection.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // get the selected member
            final Member selectedMember = (Member) data.getSerializableExtra("member");
            for (final Member member : members) {
                if (member.getId().equals(selectedMember.getId())) {
                    addSelected(member);
                }
            }
        }
    }

    /**
     * Adds a member at most once.
     */
    private void addSelected(Member member) {
        if (selectedMembers.contains(member)) {
            return;
        }
        selectedMembers.add(member);
    }

    private void updateConfirmButton() {
        // Confirm is enabled only while at least one member is selected.
        if (selectedMembers == null || selectedMembers.size() <= 0) {
            confirmView.setTextColor(getResources().getColor(R.color.bg_btn_disable));
            confirmView.setEnabled(false);
        } else {
            confirmView.setTextColor(getResources().getColor(R.color.white));
            confirmView.setEnabled(true);
        }
    }

    @Override
    public void finish() {
        // Detaches the window-level hint view before the activity finishes.
        windowManager.removeView(floatingHintView);
        super.finish();
    }

    class MemberAdapter extends BaseAdapter{
        /**
         * Items shown by this adapter: either the activity's full list or the current search
         * results.
         */
        private List<Member>members = new ArrayList<>();
        private Context context;
        /**
         * Per-position checked flags, sized once from the list and owned by this adapter instance
         * only.
         */
        private boolean[] checkedStates;
        public MemberAdapter(Context context,List<Member>members){
            this.context = context;
            this.members = members;
            checkedStates = new boolean[this.members.size()];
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

        @Override
        public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
            final Member member = members.get(position);
            final ViewHolder checkHolder;
            // The ListView recycles rows; a row is inflated only when none is offered, and its
            // child views are cached in a ViewHolder tag.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.mim_item_contract,null);
                checkHolder = new ViewHolder();
                checkHolder.nickNameView = (TextView) convertView.findViewById(R.id.contactitem_nick);
                checkHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                checkHolder.avatarView = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                // The catalog label of the shared contact row layout is hidden on this screen.
                convertView.findViewById(R.id.contactitem_catalog).setVisibility(android.view.View.GONE);
                convertView.setTag(checkHolder);
            }else{
                checkHolder = (ViewHolder) convertView.getTag() ;
            }
            //初始状态下，选择框是显示的。
            checkHolder.checkBox.setVisibility(android.view.View.VISIBLE);


            ImageLoader2.with(context).load(ImageUrlUtils.getScaledUrl(context, member.getIcon(), 40, 40)).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).into(checkHolder.avatarView);

            checkHolder.nickNameView.setText(member.getNickName());
            // The listener is cleared before restoring the checked state; otherwise a recycled
            // row's old listener would fire for the member it showed before and change that
            // member's selection.
            checkHolder.checkBox.setOnCheckedChangeListener(null);
            if (selectedMembers != null && selectedMembers.contains(member)) {
                checkHolder.checkBox.setChecked(true);
            } else {
                checkHolder.checkBox.setChecked(false);
            }

            checkHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkHolder.checkBox.setChecked(true);
                        if (!selectedMembers.contains(member)) {
                            selectedMembers.add(member);
                        }
                    } else {
                        checkHolder.checkBox.setChecked(false);
                        if (selectedMembers.contains(member)) {
                            selectedMembers.remove(member);
                        }
                    }
                    checkedStates[position] = isChecked;
                    // Re-asserts the checked state for a member still selected; addSelected skips
                    // it because it is already present.
                    if (selectedMembers.contains(member)) {
                        checkHolder.checkBox.setChecked(true);
                        isChecked = true;
                    }
                    if (isChecked) {
                        addSelected(members.get(position));
                    }

                    updateConfirmButton();

                }
            });

            // Runs after the listener is attached. For a selected member the box is already on, so
            // nothing fires. Otherwise the box takes this adapter's stored flag for the position,
            // which fires the listener only if it differs from the false set above.
            if (selectedMembers.contains(member)) {
                checkHolder.checkBox.setChecked(true);
                addSelected(member);
                checkedStates[position] = true;

            } else {
                checkHolder.checkBox.setChecked(checkedStates[position]);

            }

            return convertView;
        }
        class ViewHolder {
            TextView nickNameView;
            CheckBox checkBox;
            ImageView avatarView;
        }

    }
}
