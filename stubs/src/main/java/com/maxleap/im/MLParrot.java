/*
 * In this stub each request is carried out at once on the calling thread against IMServer. Its
 * answer is then posted to the main looper, so a handler never runs inside the call itself. The
 * app, key and reconnection options are stored but never read, and no reconnect is ever tried.
 */
package com.maxleap.im;

import android.os.Handler;
import android.os.Looper;

import com.maxleap.im.entity.Ack;
import com.maxleap.im.entity.Friend;
import com.maxleap.im.entity.Group;
import com.maxleap.im.entity.Message;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Stranger;
import com.maxleap.im.entity.StrangerInfo;
import com.maxleap.im.entity.UserInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the MaxLeap IM client (MLParrot): this machine's client of the in-memory IMServer.
 * It logs in as the client id of its options, sends messages there, and calls its handlers on the
 * main thread with what the server delivers (messages, acks, presence) and with each request's
 * answer. Files "uploaded" are copied to a local folder and answered with their file: URL.
 */
public class MLParrot {
    private static MLParrot instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DataHandler<Message>> messageHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<Message>> selfMessageHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<Ack>> ackHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<String>> friendOnlineHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<String>> friendOfflineHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<String>> strangerOnlineHandlers = new CopyOnWriteArrayList<>();
    private final List<DataHandler<String>> strangerOfflineHandlers = new CopyOnWriteArrayList<>();
    private IMSocketService.Options options;
    private boolean loggedIn;

    public static synchronized MLParrot getInstance() {
        if (instance == null) {
            instance = new MLParrot();
        }
        return instance;
    }

    public IMSocketService.Options getBaseOptions() {
        return new IMSocketService.Options();
    }

    public void initWithCustomOptions(IMSocketService.Options options) {
        this.options = options;
    }

    public boolean isInited() {
        return options != null;
    }

    public String getClientId() {
        return options == null ? null : options.client;
    }

    public void login(final DataHandler<String> handler) {
        if (options == null || options.client == null) {
            fail(handler, new ParrotException(401, "Not initialized"));
            return;
        }
        IMServer.getInstance().connect(options.client, options.install, this);
        loggedIn = true;
        succeed(handler, options.client);
    }

    public void logOut(String installId, DataHandler<Void> handler) {
        IMServer.getInstance().disconnect(getClientId(), installId, this);
        loggedIn = false;
        succeed(handler, null);
    }

    public void destroy() {
        IMServer.getInstance().disconnect(getClientId(), null, this);
        loggedIn = false;
        options = null;
        messageHandlers.clear();
        selfMessageHandlers.clear();
        ackHandlers.clear();
        friendOnlineHandlers.clear();
        friendOfflineHandlers.clear();
        strangerOnlineHandlers.clear();
        strangerOfflineHandlers.clear();
    }

    public MLParrot onMessage(DataHandler<Message> handler) {
        add(messageHandlers, handler);
        return this;
    }

    public MLParrot offMessage(DataHandler<Message> handler) {
        messageHandlers.remove(handler);
        return this;
    }

    public MLParrot onSelfMessage(DataHandler<Message> handler) {
        add(selfMessageHandlers, handler);
        return this;
    }

    public MLParrot offSelfMessage(DataHandler<Message> handler) {
        selfMessageHandlers.remove(handler);
        return this;
    }

    public MLParrot onAck(DataHandler<Ack> handler) {
        add(ackHandlers, handler);
        return this;
    }

    public MLParrot offAck(DataHandler<Ack> handler) {
        ackHandlers.remove(handler);
        return this;
    }

    public MLParrot onFriendOnline(DataHandler<String> handler) {
        add(friendOnlineHandlers, handler);
        return this;
    }

    public MLParrot offFriendOnline(DataHandler<String> handler) {
        friendOnlineHandlers.remove(handler);
        return this;
    }

    public MLParrot onFriendOffline(DataHandler<String> handler) {
        add(friendOfflineHandlers, handler);
        return this;
    }

    public MLParrot offFriendOffline(DataHandler<String> handler) {
        friendOfflineHandlers.remove(handler);
        return this;
    }

    public MLParrot onStrangerOnline(DataHandler<String> handler) {
        add(strangerOnlineHandlers, handler);
        return this;
    }

    public MLParrot offStrangerOnline(DataHandler<String> handler) {
        strangerOnlineHandlers.remove(handler);
        return this;
    }

    public MLParrot onStrangerOffline(DataHandler<String> handler) {
        add(strangerOfflineHandlers, handler);
        return this;
    }

    public MLParrot offStrangerOffline(DataHandler<String> handler) {
        strangerOfflineHandlers.remove(handler);
        return this;
    }

    public void sendMessage(Message message, DataHandler<Void> handler) {
        if (!checkLogin(handler)) return;
        try {
            IMServer.getInstance().send(getClientId(), message);
            succeed(handler, null);
        } catch (ParrotException e) {
            fail(handler, e);
        }
    }

    public void sendSystemMessage(String to, Message message, DataHandler<Void> handler) {
        if (!checkLogin(handler)) return;
        IMServer.getInstance().sendSystem(getClientId(), to, message);
        succeed(handler, null);
    }

    public void listFriends(DataListHandler<Friend> handler) {
        if (!checkLogin(handler)) return;
        IMServer server = IMServer.getInstance();
        List<Friend> friends = new ArrayList<>();
        for (String id : server.friendsOf(getClientId())) {
            friends.add(new Friend(id, server.isOnline(id), server.lastMessage(getClientId(), id, false)));
        }
        succeed(handler, friends);
    }

    public void listStrangers(DataListHandler<Stranger> handler) {
        if (!checkLogin(handler)) return;
        IMServer server = IMServer.getInstance();
        List<Stranger> strangers = new ArrayList<>();
        for (String id : server.strangersOf(getClientId())) {
            strangers.add(new Stranger(id, server.isOnline(id), server.lastMessage(getClientId(), id, true)));
        }
        succeed(handler, strangers);
    }

    public void listGroups(DataListHandler<Group> handler) {
        if (!checkLogin(handler)) return;
        succeed(handler, IMServer.getInstance().groupsOf(getClientId()));
    }

    /**
     * The sort argument is ignored in this stub. Matching groups come back in the order they were
     * created, cut by skip and limit, and no login is checked.
     */
    public void searchGroups(Map<String, String> filter, String sort, int skip, int limit, DataListHandler<Group> handler) {
        succeed(handler, IMServer.getInstance().searchGroups(filter, skip, limit));
    }

    public void getUserInfo(String id, DataHandler<UserInfo> handler) {
        UserInfo user = IMServer.getInstance().getUser(id);
        if (user == null) {
            fail(handler, new ParrotException(404, "User not found"));
        } else {
            succeed(handler, user);
        }
    }

    public void getStrangerInfo(String id, DataHandler<StrangerInfo> handler) {
        succeed(handler, new StrangerInfo(id, IMServer.getInstance().isOnline(id)));
    }

    public void getGroupInfo(String gid, DataHandler<Group> handler) {
        Group group = IMServer.getInstance().getGroup(gid);
        if (group == null) {
            fail(handler, new ParrotException(404, "Group not found"));
        } else {
            succeed(handler, group);
        }
    }

    public void recentMessages(String friendId, long ts, int limit, DataListHandler<MessageHistory> handler) {
        if (!checkLogin(handler)) return;
        answerHistory(handler, IMServer.getInstance().recent(getClientId(), friendId, false, ts, limit));
    }

    public void recentStrangerMessages(String strangerId, long ts, int limit, DataListHandler<MessageHistory> handler) {
        if (!checkLogin(handler)) return;
        answerHistory(handler, IMServer.getInstance().recent(getClientId(), strangerId, true, ts, limit));
    }

    /**
     * The clientId argument is ignored in this stub. Unlike the friend and stranger history calls,
     * this one does not check for a login first.
     */
    public void recentGroupMessages(String gid, long ts, int limit, String clientId, DataListHandler<MessageHistory> handler) {
        answerHistory(handler, IMServer.getInstance().recentGroup(gid, ts, limit));
    }

    public void updateGroup(Group group, DataHandler<Void> handler) {
        try {
            IMServer.getInstance().updateGroup(group);
            succeed(handler, null);
        } catch (ParrotException e) {
            fail(handler, e);
        }
    }

    public void removeGroupMembers(String gid, List<String> memberIds, DataHandler<Void> handler) {
        try {
            IMServer.getInstance().removeGroupMembers(gid, memberIds);
            succeed(handler, null);
        } catch (ParrotException e) {
            fail(handler, e);
        }
    }

    public void saveGroupExtras(String gid, JSONObject attributes, DataHandler<Void> handler) {
        try {
            IMServer.getInstance().saveGroupExtras(gid, attributes);
            succeed(handler, null);
        } catch (ParrotException e) {
            fail(handler, e);
        }
    }

    public void deleteGroup(String gid, DataHandler<Void> handler) {
        try {
            IMServer.getInstance().deleteGroup(gid);
            succeed(handler, null);
        } catch (ParrotException e) {
            fail(handler, e);
        }
    }

    /** Copies the file to this machine's upload folder and answers with its file: URL. */
    public void uploadFile(File file, String mimeType, DataHandler<String> handler) {
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"), "im-uploads");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, UUID.randomUUID() + "-" + file.getName());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            succeed(handler, target.toURI().toString());
        } catch (IOException e) {
            fail(handler, new ParrotException(500, "Upload failed: " + e.getMessage()));
        }
    }

    // ---- called by IMServer ----

    void deliverMessage(final Message message) {
        for (final DataHandler<Message> h : messageHandlers) {
            main.post(() -> h.onSuccess(message.copy()));
        }
    }

    void deliverAck(long ack, long ts) {
        final Ack a = new Ack(ack, ts);
        for (final DataHandler<Ack> h : ackHandlers) {
            main.post(() -> h.onSuccess(a));
        }
    }

    void presenceChanged(final String id, boolean online, boolean friend) {
        List<DataHandler<String>> handlers = friend
                ? (online ? friendOnlineHandlers : friendOfflineHandlers)
                : (online ? strangerOnlineHandlers : strangerOfflineHandlers);
        for (final DataHandler<String> h : handlers) {
            main.post(() -> h.onSuccess(id));
        }
    }

    // ---- helpers ----

    private static <T> void add(List<DataHandler<T>> list, DataHandler<T> handler) {
        if (handler != null && !list.contains(handler)) {
            list.add(handler);
        }
    }

    private void answerHistory(DataListHandler<MessageHistory> handler, List<MessageHistory> list) {
        if (list.isEmpty()) {
            fail(handler, new ParrotException(404, "Messages not found"));
        } else {
            succeed(handler, list);
        }
    }

    private boolean checkLogin(Object handler) {
        if (loggedIn && getClientId() != null) {
            return true;
        }
        ParrotException e = new ParrotException(401, "Not logged in");
        if (handler instanceof DataHandler) {
            fail((DataHandler<?>) handler, e);
        } else if (handler instanceof DataListHandler) {
            fail((DataListHandler<?>) handler, e);
        }
        return false;
    }

    private <T> void succeed(final DataHandler<T> handler, final T value) {
        if (handler != null) main.post(() -> handler.onSuccess(value));
    }

    private <T> void succeed(final DataListHandler<T> handler, final List<T> value) {
        if (handler != null) main.post(() -> handler.onSuccess(value));
    }

    private void fail(final DataHandler<?> handler, final ParrotException e) {
        if (handler != null) main.post(() -> handler.onError(e));
    }

    private void fail(final DataListHandler<?> handler, final ParrotException e) {
        if (handler != null) main.post(() -> handler.onError(e));
    }
}
