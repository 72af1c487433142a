/*
 * The state lives only as long as the process, or until reset is called. Each public and package
 * method runs under the instance lock. The listener calls made by setOnline and send happen after
 * that lock is released.
 */
package com.maxleap.im;

import com.maxleap.im.entity.Group;
import com.maxleap.im.entity.Message;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.MessageSource;
import com.maxleap.im.entity.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Part of the stand-in for the MaxLeap IM SDK: the in-memory IM "server" of this process. It keeps
 * users (with their friends, groups and install ids), groups (owner, members, attributes) and every
 * conversation's messages, and hands each message sent to the connected clients it is addressed
 * to. A run or a test fills it through the public methods (addUser, addFriends, createGroup) and
 * can send as another user with send(fromId, message).
 */
public final class IMServer {
    private static final IMServer INSTANCE = new IMServer();

    private final Map<String, UserInfo> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> systemMessages = new LinkedHashMap<>();
    private final Map<String, MLParrot> connections = new LinkedHashMap<>();
    private long lastTs;

    public static IMServer getInstance() {
        return INSTANCE;
    }

    public synchronized UserInfo addUser(String id) {
        UserInfo user = users.get(id);
        if (user == null) {
            user = new UserInfo(id);
            users.put(id, user);
        }
        return user;
    }

    /** Makes the two users each other's friends. */
    public synchronized void addFriends(String a, String b) {
        if (!addUser(a).getFriends().contains(b)) addUser(a).getFriends().add(b);
        if (!addUser(b).getFriends().contains(a)) addUser(b).getFriends().add(a);
    }

    public synchronized Group createGroup(String owner, List<String> members, JSONObject attributes) {
        Group group = new Group();
        group.setId(UUID.randomUUID().toString().replace("-", ""));
        group.setOwner(owner);
        List<String> all = new ArrayList<>();
        all.add(owner);
        for (String m : members) {
            if (!all.contains(m)) all.add(m);
        }
        group.setMembers(all);
        group.setAttributes(attributes);
        group.setTs(now());
        groups.put(group.getId(), group);
        for (String m : all) {
            addUser(m).getGroups().add(group.getId());
        }
        return group.copy();
    }

    /** Marks a user online or offline and tells the connected clients that know that user. */
    public void setOnline(String id, boolean online) {
        List<MLParrot> targets;
        synchronized (this) {
            addUser(id).setOnline(online);
            targets = new ArrayList<>(connections.values());
        }
        for (MLParrot parrot : targets) {
            if (!id.equals(parrot.getClientId())) {
                parrot.presenceChanged(id, online, isFriend(parrot.getClientId(), id));
            }
        }
    }

    /** Sends a message as the given user: stores it and hands it to the connected receivers. */
    public Message send(String fromId, Message message) throws ParrotException {
        Message stored;
        List<MLParrot> receivers = new ArrayList<>();
        MLParrot sender;
        synchronized (this) {
            MessageSource to = message.getTo();
            if (to == null || (to.getId() == null && to.getGid() == null)) {
                throw new ParrotException(400, "Message has no receiver");
            }
            stored = message.copy();
            stored.setTs(now());
            if (to.getGid() != null) {
                Group group = groups.get(to.getGid());
                if (group == null) {
                    throw new ParrotException(404, "Group not found");
                }
                if (!group.getMembers().contains(fromId)) {
                    throw new ParrotException(403, "Not a member of the group");
                }
                stored.setFrom(source(fromId, to.getGid(), MessageSource.GROUP));
                conversation("g:" + to.getGid()).add(stored);
                group.setMessageHistory(new MessageHistory(stored));
                for (String member : group.getMembers()) {
                    MLParrot c = connections.get(member);
                    if (c != null && !member.equals(fromId)) receivers.add(c);
                }
            } else {
                addUser(to.getId());
                addUser(fromId);
                stored.setFrom(source(fromId, null, stored.isStranger() ? MessageSource.STRANGER : MessageSource.FRIEND));
                conversation(pairKey(fromId, to.getId(), stored.isStranger())).add(stored);
                MLParrot c = connections.get(to.getId());
                if (c != null && !to.getId().equals(fromId)) receivers.add(c);
            }
            sender = connections.get(fromId);
        }
        for (MLParrot receiver : receivers) {
            receiver.deliverMessage(stored.copy());
        }
        if (sender != null) {
            sender.deliverAck(message.getAck(), stored.getTs());
        }
        return stored.copy();
    }

    private static MessageSource source(String id, String gid, String type) {
        MessageSource s = new MessageSource(id, gid);
        s.setType(type);
        return s;
    }

    /** A system message: kept for the receiver (see getSystemMessages), not put in any conversation. */
    public synchronized void sendSystem(String fromId, String toId, Message message) {
        Message stored = message.copy();
        stored.setFrom(new MessageSource(fromId, null));
        stored.setTs(now());
        stored.setSystem(true);
        List<Message> list = systemMessages.get(toId);
        if (list == null) {
            list = new ArrayList<>();
            systemMessages.put(toId, list);
        }
        list.add(stored);
    }

    public synchronized List<Message> getSystemMessages(String userId) {
        List<Message> list = systemMessages.get(userId);
        List<Message> copies = new ArrayList<>();
        if (list != null) {
            for (Message m : list) copies.add(m.copy());
        }
        return copies;
    }

    synchronized void connect(String clientId, String installId, MLParrot client) {
        UserInfo user = addUser(clientId);
        if (installId != null && !user.getInstallIds().contains(installId)) {
            user.getInstallIds().add(installId);
        }
        user.setOnline(true);
        connections.put(clientId, client);
    }

    synchronized void disconnect(String clientId, String installId, MLParrot client) {
        if (clientId == null) return;
        if (connections.get(clientId) == client) connections.remove(clientId);
        UserInfo user = users.get(clientId);
        if (user != null) {
            if (installId != null) user.getInstallIds().remove(installId);
            user.setOnline(false);
        }
    }

    synchronized UserInfo getUser(String id) {
        UserInfo user = users.get(id);
        return user == null ? null : user.copy();
    }

    synchronized boolean isOnline(String id) {
        UserInfo user = users.get(id);
        return user != null && user.isOnline();
    }

    synchronized boolean isFriend(String a, String b) {
        UserInfo user = users.get(a);
        return user != null && user.getFriends().contains(b);
    }

    synchronized List<String> friendsOf(String id) {
        UserInfo user = users.get(id);
        return user == null ? new ArrayList<String>() : new ArrayList<>(user.getFriends());
    }

    /** Ids of the users this one has a stranger conversation with. */
    synchronized List<String> strangersOf(String id) {
        List<String> ids = new ArrayList<>();
        String prefix = "s:";
        for (String key : conversations.keySet()) {
            if (!key.startsWith(prefix)) continue;
            String[] pair = key.substring(prefix.length()).split("\\|", 2);
            if (pair[0].equals(id) && !ids.contains(pair[1])) ids.add(pair[1]);
            else if (pair[1].equals(id) && !ids.contains(pair[0])) ids.add(pair[0]);
        }
        return ids;
    }

    synchronized List<Group> groupsOf(String id) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.getMembers().contains(id)) list.add(group.copy());
        }
        return list;
    }

    synchronized List<Group> searchGroups(Map<String, String> filter, int skip, int limit) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (matches(group, filter)) list.add(group.copy());
        }
        int from = Math.min(Math.max(skip, 0), list.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    private static boolean matches(Group group, Map<String, String> filter) {
        if (filter == null) return true;
        for (Map.Entry<String, String> e : filter.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            JSONObject attributes = group.getAttributes();
            String value = attributes == null ? "" : attributes.optString(e.getKey());
            if (!value.contains(e.getValue())) return false;
        }
        return true;
    }

    synchronized Group getGroup(String gid) {
        Group group = groups.get(gid);
        return group == null ? null : group.copy();
    }

    synchronized void updateGroup(Group update) throws ParrotException {
        Group group = requireGroup(update.getId());
        if (update.getMembers() != null) {
            for (String old : group.getMembers()) {
                UserInfo user = users.get(old);
                if (user != null) user.getGroups().remove(group.getId());
            }
            group.setMembers(new ArrayList<>(update.getMembers()));
            for (String m : group.getMembers()) {
                if (!addUser(m).getGroups().contains(group.getId())) addUser(m).getGroups().add(group.getId());
            }
        }
        if (update.getOwner() != null) group.setOwner(update.getOwner());
        if (update.getAttributes() != null) group.setAttributes(update.getAttributes());
    }

    synchronized void removeGroupMembers(String gid, List<String> ids) throws ParrotException {
        Group group = requireGroup(gid);
        group.getMembers().removeAll(ids);
        for (String id : ids) {
            UserInfo user = users.get(id);
            if (user != null) user.getGroups().remove(gid);
        }
    }

    synchronized void saveGroupExtras(String gid, JSONObject attributes) throws ParrotException {
        requireGroup(gid).setAttributes(attributes);
    }

    synchronized void deleteGroup(String gid) throws ParrotException {
        Group group = requireGroup(gid);
        groups.remove(gid);
        conversations.remove("g:" + gid);
        for (String m : group.getMembers()) {
            UserInfo user = users.get(m);
            if (user != null) user.getGroups().remove(gid);
        }
    }

    private Group requireGroup(String gid) throws ParrotException {
        Group group = gid == null ? null : groups.get(gid);
        if (group == null) throw new ParrotException(404, "Group not found");
        return group;
    }

    /** The last message between the two users (friend or stranger chat), or null. */
    synchronized MessageHistory lastMessage(String a, String b, boolean stranger) {
        List<Message> list = conversations.get(pairKey(a, b, stranger));
        return list == null || list.isEmpty() ? null : new MessageHistory(list.get(list.size() - 1).copy());
    }

    /** Up to limit messages older than ts (all when ts <= 0), oldest first. */
    synchronized List<MessageHistory> recent(String a, String b, boolean stranger, long ts, int limit) {
        return page(conversations.get(pairKey(a, b, stranger)), ts, limit);
    }

    synchronized List<MessageHistory> recentGroup(String gid, long ts, int limit) {
        return page(conversations.get("g:" + gid), ts, limit);
    }

    private static List<MessageHistory> page(List<Message> list, long ts, int limit) {
        List<MessageHistory> older = new ArrayList<>();
        if (list != null) {
            for (Message m : list) {
                if (ts <= 0 || m.getTs() < ts) older.add(new MessageHistory(m.copy()));
            }
        }
        int from = Math.max(0, older.size() - Math.max(limit, 0));
        return new ArrayList<>(older.subList(from, older.size()));
    }

    private List<Message> conversation(String key) {
        List<Message> list = conversations.get(key);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(key, list);
        }
        return list;
    }

    private static String pairKey(String a, String b, boolean stranger) {
        String first = a.compareTo(b) <= 0 ? a : b;
        String second = first.equals(a) ? b : a;
        return (stranger ? "s:" : "f:") + first + "|" + second;
    }

    /** Strictly increasing server time in milliseconds. */
    private synchronized long now() {
        long t = System.currentTimeMillis();
        lastTs = t > lastTs ? t : lastTs + 1;
        return lastTs;
    }

    /** Forgets every user, group, message and connection (for a fresh start). */
    public synchronized void reset() {
        users.clear();
        groups.clear();
        conversations.clear();
        systemMessages.clear();
        for (Iterator<MLParrot> it = connections.values().iterator(); it.hasNext(); ) {
            it.next();
            it.remove();
        }
    }
}
