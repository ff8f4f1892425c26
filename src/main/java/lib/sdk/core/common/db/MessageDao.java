/*
 * Reads and writes rows of the message_record table through the SQLiteOpenHelper it is given.
 * insert adds one row with bound parameters. getMessages returns one app's rows as MessageRecord
 * objects, newest first.
 */
package lib.sdk.core.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.core.common.db.entity.MessageRecord;

public class MessageDao {
    private final SQLiteOpenHelper helper;

    /**
     * Package-private: SdkDatabase creates the single instance and passes itself in.
     */
    MessageDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The app's messages, newest first. */
    public List<MessageRecord> getMessages(String appId) {
        List<MessageRecord> list = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws, and appId is bound rather
        // than spliced into the SQL.
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT id, app_id, title, content, time FROM message_record"
                        + " WHERE app_id = ? ORDER BY time DESC", new String[]{appId})) {
            while (c.moveToNext()) {
                MessageRecord record = new MessageRecord();
                // Indexes follow the SELECT order: 0 id, 1 app_id, 2 title, 3 content, 4 time.
                record.id = c.getInt(0);
                record.app_id = c.getString(1);
                record.title = c.getString(2);
                record.content = c.getString(3);
                record.time = c.getLong(4);
                list.add(record);
            }
        }
        return list;
    }

    public void insert(String appId, String title, String content, long time) {
        // id is omitted, so AUTOINCREMENT assigns it.
        helper.getWritableDatabase().execSQL("INSERT INTO message_record (app_id, title, content, time)"
                + " VALUES (?, ?, ?, ?)", new Object[]{appId, title, content, time});
    }
}
