// Stands for the IM SDK's contact manager (com.hyphenate.chat.EMContactManager) in the in-process
// IM replacement: the current user's contacts and black list, stored under the app's files dir.
// Friend requests go through the app's back end; here they are mirrored. With no remote peer, the
// hooks contactAdded, contactDeleted, contactInvited, friendRequestAccepted and
// friendRequestDeclined stand for what another user does, and call the contact listener.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final EMClient client;
    private ArrayList<String> contacts = new ArrayList<>();
    private ArrayList<String> blackList = new ArrayList<>();
    private EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public void removeContactListener(EMContactListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        checkLogin();
        return new ArrayList<>(contacts);
    }

    public synchronized List<String> getBlackListFromServer() throws HyphenateException {
        checkLogin();
        return new ArrayList<>(blackList);
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }

    /** both: the user is blocked both ways; with no remote peer the list is the same either way. */
    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        checkLogin();
        if (!blackList.contains(username)) {
            blackList.add(username);
        }
        save();
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        checkLogin();
        blackList.remove(username);
        save();
    }

    public synchronized void deleteContact(String username) throws HyphenateException {
        checkLogin();
        contacts.remove(username);
        save();
    }

    public synchronized void acceptInvitation(String username) throws HyphenateException {
        checkLogin();
        add(username);
    }

    /** Hook: username made the current user a contact. */
    public void contactAdded(String username) {
        add(username);
        if (listener != null) {
            listener.onContactAdded(username);
        }
    }

    /** Hook: username removed the current user from its contacts. */
    public void contactDeleted(String username) {
        synchronized (this) {
            contacts.remove(username);
            save();
        }
        if (listener != null) {
            listener.onContactDeleted(username);
        }
    }

    /** Hook: username asks to become a contact. */
    public void contactInvited(String username, String reason) {
        if (listener != null) {
            listener.onContactInvited(username, reason);
        }
    }

    /** Hook: username accepted the current user's request. */
    public void friendRequestAccepted(String username) {
        add(username);
        if (listener != null) {
            listener.onFriendRequestAccepted(username);
        }
    }

    /** Hook: username declined the current user's request. */
    public void friendRequestDeclined(String username) {
        if (listener != null) {
            listener.onFriendRequestDeclined(username);
        }
    }

    /** Reads the current user's stored lists (empty when no user is logged in). */
    @SuppressWarnings("unchecked")
    synchronized void load() {
        Object storedContacts = client.currentUser == null ? null : client.read("em_contacts_" + client.currentUser);
        Object storedBlackList = client.currentUser == null ? null : client.read("em_black_" + client.currentUser);
        contacts = storedContacts == null ? new ArrayList<String>() : (ArrayList<String>) storedContacts;
        blackList = storedBlackList == null ? new ArrayList<String>() : (ArrayList<String>) storedBlackList;
    }

    private synchronized void add(String username) {
        if (!contacts.contains(username)) {
            contacts.add(username);
        }
        save();
    }

    private void save() {
        if (client.currentUser != null) {
            client.write("em_contacts_" + client.currentUser, contacts);
            client.write("em_black_" + client.currentUser, blackList);
        }
    }

    private void checkLogin() throws HyphenateException {
        if (client.currentUser == null) {
            throw new HyphenateException("no user is logged in");
        }
    }
}
