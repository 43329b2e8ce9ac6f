/*
 * Keeps two tables in the signed-in user's database. Friends are stored under their id and name,
 * with the whole object as JSON in info; IM contacts are stored by username alone. Every friend
 * read goes through queryFriends, which parses the JSON back and sorts by name. Both list savers
 * wipe and refill their table inside one transaction.
 */
package com.dalvivex.www.friendly.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends (from the server's "/friend" list, kept whole as JSON and searched by name) and the IM
 * contacts of the signed-in user.
 */
public class UserDao {
    static final String FRIEND_TABLE_NAME = "friends";
    static final String CONTACT_TABLE_NAME = "contacts";

    public UserDao(Context context) {
    }

    public void saveFriend(BookFriendInfo friend) {
        // replace inserts the row or, when a row with the same id already exists, overwrites it.
        DemoDBManager.getInstance().getDatabase().replace(FRIEND_TABLE_NAME, null, friendValues(friend));
    }

    /**
     * Replaces all saved friends with the given list.
     */
    public void saveFriendList(Collection<BookFriendInfo> friends) {
        SQLiteDatabase db = DemoDBManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // On any exception setTransactionSuccessful is skipped and endTransaction rolls back
            // the delete. The old list then stays as it was instead of being left empty.
            db.delete(FRIEND_TABLE_NAME, null, null);
            for (BookFriendInfo friend : friends) {
                db.replace(FRIEND_TABLE_NAME, null, friendValues(friend));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteFriend(String id) {
        DemoDBManager.getInstance().getDatabase().delete(FRIEND_TABLE_NAME, "id = ?", new String[]{id});
    }

    /**
     * @return the saved friend with this id, or null
     */
    public BookFriendInfo queryFriend(String id) {
        List<BookFriendInfo> friends = queryFriends("id = ?", id);
        return friends.isEmpty() ? null : friends.get(0);
    }

    /**
     * @return the saved friends whose name contains the keyword; all of them for ""
     */
    public List<BookFriendInfo> queryFriendByName(String keyword) {
        // SQLite's LIKE ignores ASCII case, and % or _ inside the keyword act as wildcards. ifnull
        // turns a null name into "", which still matches "%%". For example, "an" finds both "Anna"
        // and "Dan".
        return queryFriends("ifnull(name, '') LIKE ?", "%" + keyword + "%");
    }

    public Map<String, BookFriendInfo> getFriendList() {
        Map<String, BookFriendInfo> friends = new HashMap<>();
        for (BookFriendInfo friend : queryFriends(null)) {
            // Keyed by id, so the name order from queryFriends is lost in the HashMap.
            friends.put(friend.getId(), friend);
        }
        return friends;
    }

    private List<BookFriendInfo> queryFriends(String selection, String... args) {
        List<BookFriendInfo> friends = new ArrayList<>();
        // Only the info column is read; id and name serve to key and sort the rows, while the
        // object itself is rebuilt from its JSON.
        Cursor cursor = DemoDBManager.getInstance().getDatabase().query(FRIEND_TABLE_NAME, new String[]{"info"},
                selection, args, null, null, "name");
        while (cursor.moveToNext()) {
            friends.add(JSON.parseObject(cursor.getString(0), BookFriendInfo.class));
        }
        cursor.close();
        return friends;
    }

    private ContentValues friendValues(BookFriendInfo friend) {
        ContentValues values = new ContentValues();
        values.put("id", friend.getId());
        values.put("name", friend.getName());
        // The JSON copy keeps every serialized field of the friend, so fields beyond id and name
        // come back through queryFriends.
        values.put("info", JSON.toJSONString(friend));
        return values;
    }

    public void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        DemoDBManager.getInstance().getDatabase().replace(CONTACT_TABLE_NAME, null, values);
    }

    /**
     * Replaces all saved contacts with the given ones.
     */
    public void saveContactList(Collection<EaseUser> users) {
        SQLiteDatabase db = DemoDBManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            db.delete(CONTACT_TABLE_NAME, null, null);
            for (EaseUser user : users) {
                // saveContact asks for the database again, and SQLiteOpenHelper hands back the
                // same open instance. These writes therefore join the transaction begun above.
                saveContact(user);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteContact(String username) {
        DemoDBManager.getInstance().getDatabase().delete(CONTACT_TABLE_NAME, "username = ?", new String[]{username});
    }

    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<>();
        Cursor cursor = DemoDBManager.getInstance().getDatabase().query(CONTACT_TABLE_NAME, new String[]{"username"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Each contact is rebuilt from its username only, since nothing else about it is
            // stored.
            users.put(cursor.getString(0), new EaseUser(cursor.getString(0)));
        }
        cursor.close();
        return users;
    }
}
