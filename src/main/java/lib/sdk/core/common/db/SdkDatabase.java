/*
 * Opens the app-private SQLite file sdk.db at schema version 1. It creates message_record on first
 * open and hands out one MessageDao bound to this helper.
 */
package lib.sdk.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SdkDatabase extends SQLiteOpenHelper {
    /**
     * MessageDao only stores the reference, so no database opens here.
     */
    private final MessageDao messageDao = new MessageDao(this);

    public SdkDatabase(Context context) {
        super(context, "sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message_record (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " app_id TEXT, title TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 so far
    }

    public MessageDao messageDao() {
        return messageDao;
    }
}
