/*
 * Serves contact rows to a list view and answers the fast-scroll side bar using one letter rule.
 * letterOf turns a member's display name into the first letter of its upper-cased pinyin. The
 * section headers in getView and the lookups in getPositionForSection and getSectionForPosition
 * all call it, so they always agree. A header appears only where the letter differs from the row
 * above, so the list must already be sorted for each letter to get a single header.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts in name order, each first-letter group under its letter; the side bar jumps through
 * getPositionForSection. Names not starting with A-Z go under "#".
 */
public class ContractAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<Member> members;

    public ContractAdapter(Context context, List<Member> members) {
        this.context = context;
        // A null list becomes an empty one, so the adapter starts usable with no data.
        this.members = members == null ? new ArrayList<Member>() : members;
    }

    public List<Member> getData() {
        return members;
    }

    /**
     * Stores the given reference itself and redraws at once.
     */
    public void setData(List<Member> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which is the caller's own list if one was passed in; rows
     * refresh only after notifyDataChanged or setData.
     */
    public void clear() {
        members.clear();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private String displayName(Member member) {
        return !TextUtils.isEmpty(member.getRemarkName()) ? member.getRemarkName() : member.getNickName();
    }

    /**
     * Any name whose pinyin starts outside A-Z after upper-casing, and any empty name, falls under
     * '#'.
     */
    private char letterOf(int position) {
        String name = displayName(members.get(position));
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        // Upper-casing lets lower-case pinyin pass the A-Z range check below.
        String pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        char c = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return c >= 'A' && c <= 'Z' ? c : '#';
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mim_item_contract, parent, false);
        }
        Member member = members.get(position);
        TextView letterView = (TextView) convertView.findViewById(R.id.tv_letter);
        char letter = letterOf(position);
        // Rows lettered A, A, B show headers on rows 0 and 2 only.
        boolean first = position == 0 || letterOf(position - 1) != letter;
        letterView.setVisibility(first ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden, so a reused view keeps no stale letter.
        letterView.setText(String.valueOf(letter));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(displayName(member));
        ImageLoader2.with(context).load(member.getIcon()).placeholder(R.drawable.ic_user).circle().into((ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * section is the letter's char code; -1 when no contact starts with it.
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan returning the first match: with 'B' (66) and rows lettered A, A, B, it
        // returns 2.
        for (int i = 0; i < members.size(); i++) {
            if (letterOf(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the letter's char code, the same form getPositionForSection compares
        // against.
        return letterOf(position);
    }
}
