// Part of the IM SDK stand-in (no counterpart in the SDK's API): the device store of one connected
// user, an SQLite database of conversations, messages, followed public services and settings.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class MessageStore extends SQLiteOpenHelper {
    private static final String MESSAGE_COLUMNS = "id, type, target_id, sender_id, direction, received_flag, sent_status, sent_time, received_time, object_name, content, receipt_request";

    MessageStore(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conversation (type INTEGER NOT NULL, target_id TEXT NOT NULL, is_top INTEGER NOT NULL DEFAULT 0, notify INTEGER NOT NULL DEFAULT 1, PRIMARY KEY (type, target_id))");
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, target_id TEXT NOT NULL, sender_id TEXT, direction INTEGER NOT NULL, received_flag INTEGER NOT NULL DEFAULT 0, sent_status INTEGER NOT NULL, sent_time INTEGER NOT NULL, received_time INTEGER NOT NULL, object_name TEXT, content BLOB, counted INTEGER NOT NULL DEFAULT 0, receipt_request INTEGER NOT NULL DEFAULT 0, search_text TEXT)");
        db.execSQL("CREATE TABLE public_service (type INTEGER NOT NULL, target_id TEXT NOT NULL, PRIMARY KEY (type, target_id))");
        db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] key(Conversation.ConversationType type, String targetId) {
        return new String[]{String.valueOf(type.getValue()), targetId};
    }

    synchronized void ensureConversation(Conversation.ConversationType type, String targetId) {
        ContentValues values = new ContentValues();
        values.put("type", type.getValue());
        values.put("target_id", targetId);
        getWritableDatabase().insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores the message (and its conversation) when its type's flag says it is persisted, and
     * sets its id; a status message keeps the id -1 and is not stored.
     */
    synchronized void insert(Message message) {
        MessageContent content = message.getContent();
        int flag = ContentCodec.flag(content);
        if ((flag & MessageTag.ISPERSISTED) == 0) {
            message.setMessageId(-1);
            return;
        }
        ensureConversation(message.getConversationType(), message.getTargetId());
        ContentValues values = new ContentValues();
        values.put("type", message.getConversationType().getValue());
        values.put("target_id", message.getTargetId());
        values.put("sender_id", message.getSenderUserId());
        values.put("direction", message.getMessageDirection().getValue());
        values.put("received_flag", message.getReceivedStatus().getFlag());
        values.put("sent_status", message.getSentStatus().getValue());
        values.put("sent_time", message.getSentTime());
        values.put("received_time", message.getReceivedTime());
        values.put("object_name", ContentCodec.objectName(content));
        values.put("content", content.encode());
        values.put("counted", flag == MessageTag.ISCOUNTED ? 1 : 0);
        values.put("search_text", searchText(content));
        long id = getWritableDatabase().insert("message", null, values);
        message.setMessageId((int) id);
    }

    private static String searchText(MessageContent content) {
        List<String> words = content.getSearchableWord();
        if (words == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word != null) {
                sb.append(word.toLowerCase(Locale.ROOT)).append('\n');
            }
        }
        return sb.toString();
    }

    private static Message readMessage(Cursor c) {
        Message message = new Message();
        message.setMessageId(c.getInt(0));
        message.setConversationType(Conversation.ConversationType.setValue(c.getInt(1)));
        message.setTargetId(c.getString(2));
        message.setSenderUserId(c.getString(3));
        message.setMessageDirection(Message.MessageDirection.setValue(c.getInt(4)));
        message.setReceivedStatus(new Message.ReceivedStatus(c.getInt(5)));
        message.setSentStatus(Message.SentStatus.setValue(c.getInt(6)));
        message.setSentTime(c.getLong(7));
        message.setReceivedTime(c.getLong(8));
        message.setObjectName(c.getString(9));
        message.setContent(ContentCodec.decode(c.getString(9), c.getBlob(10)));
        if (c.getInt(11) == 1) {
            ReadReceiptInfo info = new ReadReceiptInfo();
            info.setIsReadReceiptMessage(true);
            message.setReadReceiptInfo(info);
        }
        return message;
    }

    private List<Message> queryMessages(String where, String[] args, String limit) {
        List<Message> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM message WHERE " + where
                + " ORDER BY id DESC" + (limit == null ? "" : " LIMIT " + limit), args);
        try {
            while (c.moveToNext()) {
                list.add(readMessage(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The conversation with its latest message and unread count; null when it is not kept. */
    synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT is_top, notify FROM conversation WHERE type = ? AND target_id = ?", key(type, targetId));
        Conversation conversation;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            conversation = new Conversation();
            conversation.setConversationType(type);
            conversation.setTargetId(targetId);
            conversation.setTop(c.getInt(0) == 1);
            conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(c.getInt(1)));
        } finally {
            c.close();
        }
        List<Message> latest = queryMessages("type = ? AND target_id = ?", key(type, targetId), "1");
        if (!latest.isEmpty()) {
            Message message = latest.get(0);
            conversation.setLatestMessage(message.getContent());
            conversation.setLatestMessageId(message.getMessageId());
            conversation.setSentTime(message.getSentTime());
        }
        conversation.setUnreadMessageCount(getUnreadCount(type, targetId));
        return conversation;
    }

    /** Every kept conversation, the ones set to top first, then the latest first. */
    synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT type, target_id FROM conversation", null);
        List<String[]> keys = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                keys.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        for (String[] k : keys) {
            Conversation conversation = getConversation(Conversation.ConversationType.setValue(Integer.parseInt(k[0])), k[1]);
            if (conversation != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return getWritableDatabase().delete("conversation", "type = ? AND target_id = ?", key(type, targetId)) > 0;
    }

    synchronized void setTop(Conversation.ConversationType type, String targetId, boolean top) {
        ensureConversation(type, targetId);
        ContentValues values = new ContentValues();
        values.put("is_top", top ? 1 : 0);
        getWritableDatabase().update("conversation", values, "type = ? AND target_id = ?", key(type, targetId));
    }

    synchronized void setNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status) {
        ensureConversation(type, targetId);
        ContentValues values = new ContentValues();
        values.put("notify", status.getValue());
        getWritableDatabase().update("conversation", values, "type = ? AND target_id = ?", key(type, targetId));
    }

    synchronized Conversation.ConversationNotificationStatus getNotificationStatus(Conversation.ConversationType type, String targetId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT notify FROM conversation WHERE type = ? AND target_id = ?", key(type, targetId));
        try {
            return c.moveToFirst() ? Conversation.ConversationNotificationStatus.setValue(c.getInt(0)) : Conversation.ConversationNotificationStatus.NOTIFY;
        } finally {
            c.close();
        }
    }

    synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE type = ? AND target_id = ? AND direction = ? AND counted = 1 AND (received_flag & 1) = 0",
                new String[]{String.valueOf(type.getValue()), targetId, String.valueOf(Message.MessageDirection.RECEIVE.getValue())});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Conversation conversation : getConversationList()) {
            total += conversation.getUnreadMessageCount();
        }
        return total;
    }

    synchronized void clearUnread(Conversation.ConversationType type, String targetId) {
        getWritableDatabase().execSQL("UPDATE message SET received_flag = received_flag | 1 WHERE type = ? AND target_id = ? AND direction = ?",
                new Object[]{type.getValue(), targetId, Message.MessageDirection.RECEIVE.getValue()});
    }

    /** Up to count messages older than oldestMessageId (all when it is -1), newest first. */
    synchronized List<Message> getHistory(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        if (oldestMessageId < 0) {
            return queryMessages("type = ? AND target_id = ?", key(type, targetId), String.valueOf(count));
        }
        return queryMessages("type = ? AND target_id = ? AND id < ?",
                new String[]{String.valueOf(type.getValue()), targetId, String.valueOf(oldestMessageId)}, String.valueOf(count));
    }

    synchronized boolean deleteMessages(int[] ids) {
        int n = 0;
        for (int id : ids) {
            n += getWritableDatabase().delete("message", "id = ?", new String[]{String.valueOf(id)});
        }
        return n > 0;
    }

    synchronized void clearMessages(Conversation.ConversationType type, String targetId) {
        getWritableDatabase().delete("message", "type = ? AND target_id = ?", key(type, targetId));
    }

    synchronized void clearMessagesBefore(Conversation.ConversationType type, String targetId, long time) {
        getWritableDatabase().delete("message", "type = ? AND target_id = ? AND sent_time <= ?",
                new String[]{String.valueOf(type.getValue()), targetId, String.valueOf(time)});
    }

    synchronized void setReceiptRequested(int messageId) {
        ContentValues values = new ContentValues();
        values.put("receipt_request", 1);
        getWritableDatabase().update("message", values, "id = ?", new String[]{String.valueOf(messageId)});
    }

    /** The messages of one conversation whose searchable words contain the keyword, newest first. */
    synchronized List<Message> searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime) {
        String like = "%" + keyword.toLowerCase(Locale.ROOT) + "%";
        String where = "type = ? AND target_id = ? AND search_text LIKE ?";
        if (beginTime > 0) {
            return queryMessages(where + " AND sent_time < ?",
                    new String[]{String.valueOf(type.getValue()), targetId, like, String.valueOf(beginTime)}, count > 0 ? String.valueOf(count) : null);
        }
        return queryMessages(where, new String[]{String.valueOf(type.getValue()), targetId, like}, count > 0 ? String.valueOf(count) : null);
    }

    synchronized void subscribe(Conversation.PublicServiceType type, String targetId, boolean follow) {
        String[] args = {String.valueOf(type.getValue()), targetId};
        if (follow) {
            ContentValues values = new ContentValues();
            values.put("type", type.getValue());
            values.put("target_id", targetId);
            getWritableDatabase().insertWithOnConflict("public_service", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("public_service", "type = ? AND target_id = ?", args);
        }
    }

    synchronized boolean isSubscribed(Conversation.PublicServiceType type, String targetId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM public_service WHERE type = ? AND target_id = ?", new String[]{String.valueOf(type.getValue()), targetId});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Followed services as {type, targetId}. */
    synchronized List<String[]> getSubscriptions() {
        List<String[]> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT type, target_id FROM public_service ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        return list;
    }

    synchronized String getSetting(String name) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{name});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    synchronized void putSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
