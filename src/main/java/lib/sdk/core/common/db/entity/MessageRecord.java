package lib.sdk.core.common.db.entity;

/** A row of the message_record table; time in ms. */
public class MessageRecord {
    public int id;
    public String app_id;
    public String title;
    public String content;
    public long time;
}
