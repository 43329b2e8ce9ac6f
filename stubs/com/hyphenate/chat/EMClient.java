// Stands for the IM SDK's client (com.hyphenate.chat.EMClient). The IM server can't be had, so this
// is an in-process replacement: it keeps the logged-in user and, per user, the conversations,
// contacts and black list, all stored under the app's files dir so they survive a restart until
// logout. The back end checks the password before the app logs in here, so login checks none.
// With no IM server, the hook disconnected stands for the server dropping the connection.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private static final String USER_FILE = "em_user";

    private Context context;
    volatile String currentUser;
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Called once by the Application before anything else here. Forgets every listener and reads
     * back the user who was logged in before the restart, with that user's data (auto-login).
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        connectionListeners.clear();
        chatManager.reset();
        contactManager.setContactListener(null);
        currentUser = (String) read(USER_FILE);
        loadUser();
    }

    /** Logs in on a thread of its own, as a network login would: the callback comes from that thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    callback.onError(1, "username or password is empty");
                    return;
                }
                synchronized (EMClient.this) {
                    currentUser = username;
                    write(USER_FILE, username);
                    loadUser();
                }
                callback.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    connected(listener);
                }
            }
        }).start();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        context.deleteFile(USER_FILE);
        loadUser();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** A listener added while a user is logged in hears onConnected at once. */
    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
        if (currentUser != null) {
            connected(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Hook: the IM server dropped the connection for this reason (an EMError code, e.g. the account was removed). */
    public void disconnected(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    private void connected(final EMConnectionListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    private void loadUser() {
        chatManager.loadAllConversations();
        contactManager.load();
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The stored object of this name under the app's files dir, or null. */
    Object read(String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    void write(String name, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
