/*
 * Stores friend invitations and an unread counter in the signed-in user's database, as opened by
 * DemoDBManager. Every call fetches the database afresh, so after closeDB the next call works on
 * the database of whichever user is then signed in.
 */
package com.dalvivex.www.friendly.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved invitations and the count of unread ones.
 */
public class InviteMessageDao {
    static final String TABLE_NAME = "invite_message";
    static final String UNREAD_TABLE_NAME = "unread_msg_count";

    public InviteMessageDao(Context context) {
    }

    public void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("time", message.getTime());
        values.put("reason", message.getReason());
        // The status is stored as its enum position and read back by position, so reordering
        // InviteMessageStatus would remap saved rows. The group id is not stored.
        values.put("status", message.getStatus().ordinal());
        DemoDBManager.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * @return the saved invitations, the newest first
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> messages = new ArrayList<>();
        // Ordering by the autoincrement id gives reverse insertion order, not the order of the
        // time field.
        Cursor cursor = DemoDBManager.getInstance().getDatabase().query(TABLE_NAME,
                new String[]{"username", "time", "reason", "status"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            InviteMessage message = new InviteMessage();
            message.setFrom(cursor.getString(0));
            message.setTime(cursor.getLong(1));
            message.setReason(cursor.getString(2));
            message.setStatus(InviteMessage.InviteMessageStatus.values()[cursor.getInt(3)]);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    public void deleteMessage(String from) {
        // Removes every saved invitation from this sender, not just one row.
        DemoDBManager.getInstance().getDatabase().delete(TABLE_NAME, "username = ?", new String[]{from});
    }

    /**
     * Adds the given number of new invitations to the unread count.
     */
    public void saveUnreadMessageCount(int count) {
        // The table holds the single row inserted with 0 when the database is created, so this
        // adds to it. For example, 2 then 3 leaves 5, and a negative count lowers it.
        DemoDBManager.getInstance().getDatabase().execSQL("UPDATE " + UNREAD_TABLE_NAME + " SET count = count + ?",
                new Object[]{count});
    }
}
