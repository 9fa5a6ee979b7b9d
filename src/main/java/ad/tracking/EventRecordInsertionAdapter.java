/*
 * Gives Room the INSERT for event_record and binds one EventRecord's four fields in column order;
 * EventRecordDaoImpl.insert runs it inside a transaction. INSERT OR ABORT raises an exception on a
 * constraint conflict rather than replacing the row.
 */
package ad.tracking;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixrenix.manager.arch.sql.SdkDatabase;

public final class EventRecordInsertionAdapter extends EntityInsertionAdapter<EventRecord> {
    public EventRecordInsertionAdapter(SdkDatabase database) {
        super(database);
    }

    @Override  // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "INSERT OR ABORT INTO `event_record` (`id`,`event_name`,`params`,`event_type`) VALUES (?,?,?,?)";
    }

    @Override  // androidx.room.EntityInsertionAdapter
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull EventRecord record) {
        String id = record.getId();
        // Text fields bind SQL NULL when absent, so bindString never receives null; params is
        // stored as whatever string the record holds.
        if(id == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, id);
        }
        String eventName = record.getEventName();
        if(eventName == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, eventName);
        }
        String params = record.getParams();
        if(params == null) {
            statement.bindNull(3);
        }
        else {
            statement.bindString(3, params);
        }
        statement.bindLong(4, record.getEventType());
    }
}
