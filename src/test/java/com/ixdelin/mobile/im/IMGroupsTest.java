/*
 * Robolectric tests for group chats, covering the group list, creating a group and its info
 * screen. They also cover renaming and deleting a group, removing a member, a member leaving, chat
 * info and joining a group found by search. bookClub seeds the SDK's server with a three-person
 * group, and screens are reached through helpers that chain from contacts to the group list, the
 * chat and then group info. Results are checked either through the requests recorded by Backend or
 * by reading the group back through the SDK with group(gid).
 */
package com.ixdelin.mobile.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.im.activities.AddGroupChatActivity;
import com.ixdelin.mobile.module.im.activities.ChatActivity;
import com.ixdelin.mobile.module.im.activities.ChatInfoActivity;
import com.ixdelin.mobile.module.im.activities.GroupChatListActivity;
import com.ixdelin.mobile.module.im.activities.GroupInfoActivity;
import com.ixdelin.mobile.module.im.activities.MinusGroupChatActivity;
import com.ixdelin.mobile.module.im.activities.SearchedGroupActivity;
import com.maxleap.im.DataHandler;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Group;
import com.maxleap.im.entity.MessageBuilder;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Group chats: the list, a new group, its info, members removed, finding and joining one. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupsTest extends AppTest {

    /**
     * Profiles for all three book-club members, m1 included, so member names can be shown for
     * everyone.
     */
    static final String MEMBERS = "{\"count\":3,\"results\":[{\"id\":\"m1\",\"nickName\":\"Lin\"},{\"id\":\"f1\",\"nickName\":\"Wei\"},{\"id\":\"f2\",\"nickName\":\"Mei\"}]}";

    /** The IM SDK's state lives as long as the JVM: each test starts and leaves a new one. */
    @Before
    @After
    public void newImProcess() {
        // Clearing before each test also removes groups created by earlier tests, so an id no
        // group was made under stays unknown.
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    /** A book club of m1 (owner or not), Wei and Mei, with one message from Wei. */
    static String bookClub(String owner) throws Exception {
        IMServer.getInstance().addFriends("m1", "f1");
        IMServer.getInstance().addFriends("m1", "f2");
        // The group id comes from the server, so tests use the returned value rather than a fixed
        // one.
        String gid = IMServer.getInstance().createGroup(owner, Arrays.asList("m1", "f1", "f2"), new JSONObject().put("name", "Book club")).getId();
        IMServer.getInstance().send("f1", MessageBuilder.newBuilder().toGroup(gid).text("Chapter 3 tonight"));
        Backend.put("GET", "mems/m1/queryForOther", MEMBERS);
        return gid;
    }

    static Activity groupList() {
        Activity list = IMFriendsTest.fromHeader(IMFriendsTest.contacts(), R.id.group_chat);
        assertTrue(String.valueOf(list), list instanceof GroupChatListActivity);
        return list;
    }

    static Activity groupChat() {
        Activity list = groupList();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity chat = Screens.next(list);
        Screens.settle(500);
        return chat;
    }

    static Activity groupInfo(Activity chat) {
        // The chat's group button opens group info; the assertion checks the screen type.
        chat.findViewById(R.id.group).performClick();
        Activity info = Screens.next(chat);
        Screens.settle(500);
        assertTrue(String.valueOf(info), info instanceof GroupInfoActivity);
        return info;
    }

    static Group group(String gid) {
        // A one-element array lets the anonymous callback store its result in a local.
        final Group[] found = new Group[1];
        MLParrot.getInstance().getGroupInfo(gid, new DataHandler<Group>() {
            @Override
            public void onSuccess(Group group) {
                found[0] = group;
            }

            @Override
            public void onError(ParrotException e) {
            }
        });
        // Settling lets the callback run before the result is read. The result stays null if the
        // lookup fails or the group is gone, and the delete test asserts on that.
        Screens.settle(0);
        return found[0];
    }

    @Test
    public void theGroupListOpensAGroupsChat() throws Exception {
        bookClub("m1");
        Activity chat = groupChat();
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertTrue(Screens.texts(chat.findViewById(R.id.toolbar)).contains("Book club"));
        assertTrue(Screens.describe(chat), Screens.texts(chat.findViewById(R.id.chat_recycle)).contains("Chapter 3 tonight"));
    }

    @Test
    public void aNewGroupIsCreatedWithTheChosenFriends() throws Exception {
        IMServer.getInstance().addFriends("m1", "f1");
        IMServer.getInstance().addFriends("m1", "f2");
        Backend.put("GET", "mems/m1/queryForOther", "{\"count\":2,\"results\":[{\"id\":\"f1\",\"nickName\":\"Wei\"},{\"id\":\"f2\",\"nickName\":\"Mei\"}]}");
        // The reply's groupNumber g77 is the id the new chat is expected to open with.
        Backend.put("POST", "IM/m1/addGroup", "{\"groupNumber\":\"g77\"}");
        Activity list = groupList();
        list.findViewById(R.id.new_group).performClick();
        Activity add = Screens.next(list);
        Screens.settle(500);
        assertTrue(String.valueOf(add), add instanceof AddGroupChatActivity);
        ListView friends = add.findViewById(R.id.list);
        // Row 1 is the friend whose id ends up in the request, f2 (Mei).
        friends.performItemClick(friends.getChildAt(1), 1, 0);
        Screens.settle(100);
        add.findViewById(R.id.confirm).performClick();
        Screens.settle(300);
        JSONObject group = new JSONObject(IMContactsTest.lastRequest("POST", "IM/m1/addGroup").getString("body")).getJSONObject("group");
        assertEquals("m1", group.getString("owner"));
        // The owner is sent apart from members, so members holds only the chosen friend.
        assertEquals("[\"f2\"]", group.getJSONArray("members").toString());
        // The default name begins with the chosen friend's nickname and a space.
        assertTrue(group.getString("name"), group.getString("name").startsWith("Mei "));
        // The new group's chat is opened with the id from the server's reply.
        Intent opened = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g77", opened.getStringExtra("group_id"));
    }

    @Test
    public void groupInfoShowsTheMembersAndRenamesTheGroup() throws Exception {
        String gid = bookClub("m1");
        Activity info = groupInfo(groupChat());
        assertTrue(Screens.describe(info), Screens.texts(info.findViewById(R.id.group_recycle)).containsAll(Arrays.asList("Lin", "Wei", "Mei")));
        // For the owner, this button reads as delete; aMemberLeavingAsksTheServer expects the exit
        // label when m1 is not the owner.
        assertTrue(Screens.texts(info.findViewById(R.id.group_delete)).contains(info.getString(R.string.group_info_delete)));
        // The group's name reads after its label.
        assertEquals(Arrays.asList(info.getString(R.string.group_info_rename_dialog_hint), "Book club"), Screens.texts(info.findViewById(R.id.group_name_layout)));
        info.findViewById(R.id.group_name_layout).performClick();
        IMFriendsTest.answer("Readers");
        // The rename reached the server: the SDK's copy of the group has the new name in its
        // attributes.
        assertEquals("Readers", group(gid).getAttributes().getString("name"));
        assertTrue(Screens.texts(info.findViewById(R.id.group_name)).contains("Readers"));
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        String gid = bookClub("m1");
        Activity info = groupInfo(groupChat());
        RecyclerView grid = info.findViewById(R.id.group_recycle);
        // The grid child at index 4 is the one that opens the removal screen, as the next
        // assertion checks.
        grid.getChildAt(4).performClick();
        Activity minus = Screens.next(info);
        Screens.settle(300);
        assertTrue(String.valueOf(minus), minus instanceof MinusGroupChatActivity);
        ListView members = minus.findViewById(R.id.list);
        // The user doing the removing is not offered as someone to remove.
        assertFalse(Screens.texts(members).contains("Lin"));
        // Tapping row 1 and confirming removes f1, as the member list read back below shows.
        members.performItemClick(members.getChildAt(1), 1, 0);
        minus.findViewById(R.id.confirm).performClick();
        Screens.settle(300);
        // The server's member list keeps its order after the removal.
        assertEquals(Arrays.asList("m1", "f2"), group(gid).getMembers());
        // After the removal, a screen is started for the same group.
        assertEquals(gid, Shadows.shadowOf(minus).getNextStartedActivity().getStringExtra("group_id"));
    }

    @Test
    public void theOwnerDeletingTheGroupClosesItsChat() throws Exception {
        String gid = bookClub("m1");
        Activity chat = groupChat();
        Activity info = groupInfo(chat);
        info.findViewById(R.id.group_delete).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        assertNull(group(gid));
        assertTrue(info.isFinishing());
        // The result code info finished with is handed to the chat by hand, as if returning from
        // group info; a delete result must close the chat too.
        Shadows.shadowOf(chat).receiveResult(new Intent(chat, GroupInfoActivity.class).putExtra("group_id", gid), Shadows.shadowOf(info).getResultCode(), null);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aMemberLeavingAsksTheServer() throws Exception {
        // f1 owns the group this time, so m1 can only leave it.
        String gid = bookClub("f1");
        Activity info = groupInfo(groupChat());
        assertTrue(Screens.texts(info.findViewById(R.id.group_delete)).contains(info.getString(R.string.group_info_exit)));
        info.findViewById(R.id.group_delete).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        String query = IMContactsTest.lastRequest("DELETE", "relation/exitGroup").getString("query");
        // Leaving is a DELETE whose query names both the user and the group.
        assertTrue(query, query.contains("userId=m1") && query.contains("groupId=" + gid));
        assertTrue(info.isFinishing());
    }

    @Test
    public void chatInfoShowsTheFriendAndStartsAGroupWithThem() throws Exception {
        Activity chat = IMChatTest.chatWithMei();
        chat.findViewById(R.id.group).performClick();
        Activity info = Screens.next(chat);
        Screens.settle(300);
        assertTrue(String.valueOf(info), info instanceof ChatInfoActivity);
        RecyclerView grid = info.findViewById(R.id.chat_recycle);
        assertTrue(Screens.texts(grid).contains("Mei"));
        // The second cell of the grid starts a new group prefilled with Mei's id, f2.
        grid.getChildAt(1).performClick();
        Intent add = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(AddGroupChatActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("f2", add.getStringExtra("member_id"));
    }

    @Test
    public void aGroupFoundByNameCanBeAskedToJoin() throws Exception {
        // A group m1 is not in, owned by o1; a join request must go to that owner.
        IMServer.getInstance().createGroup("o1", Arrays.asList("o1", "f3"), new JSONObject().put("name", "Hiking"));
        Backend.put("GET", "mems/m1/queryForOther", "{\"count\":2,\"results\":[{\"id\":\"o1\",\"nickName\":\"Guo\"},{\"id\":\"f3\",\"nickName\":\"Xiu\"}]}");
        Activity contacts = IMFriendsTest.contacts();
        contacts.findViewById(R.id.add_friend).performClick();
        Activity add = Screens.next(contacts);
        Screens.settle(300);
        ((ViewPager) add.findViewById(R.id.container)).setCurrentItem(1);
        // A partial name is enough to find the group.
        IMFriendsTest.search(add, "Hik");
        RecyclerView found = add.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(found).contains("Hiking"));
        found.getChildAt(0).performClick();
        Activity group = Screens.next(add);
        Screens.settle(300);
        assertTrue(String.valueOf(group), group instanceof SearchedGroupActivity);
        assertTrue(Screens.describe(group), Screens.texts(group.getWindow().getDecorView()).containsAll(Arrays.asList("Hiking", "Guo", "Xiu")));
        group.findViewById(R.id.group_apply).performClick();
        IMFriendsTest.answer("Count me in");
        JSONObject body = new JSONObject(IMContactsTest.lastRequest("POST", "relation/invitation").getString("body"));
        assertEquals("o1", body.getString("followerId"));
        // Type 3 marks a request to join a group, unlike 1 for a friend request.
        assertEquals(3, body.getInt("type"));
        // The message is prefixed with the group's name in brackets and a colon before what was
        // typed.
        assertTrue(body.getString("content"), body.getString("content").endsWith("[Hiking]:Count me in"));
        assertTrue(group.isFinishing());
    }

    @Test
    public void addingToAGroupWhoseInfoCannotBeLoadedClosesTheScreen() {
        // As GroupInfoActivity opens it, for a group the server does not answer for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGroupChatActivity.class).putExtra("group_id", "g404");
        Activity add = Robolectric.buildActivity(AddGroupChatActivity.class, intent).setup().get();
        Screens.settle(300);
        // When the group's info cannot be loaded, the screen closes itself.
        assertTrue(add.isFinishing());
    }
}
