/*
 * Gives Room the statement and binding to delete one event_record row by id;
 * EventRecordDaoImpl.delete runs it through handle inside a transaction.
 */
package ad.tracking;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixrenix.manager.arch.sql.SdkDatabase;

public final class EventRecordDeletionAdapter extends EntityDeletionOrUpdateAdapter<EventRecord> {
    public EventRecordDeletionAdapter(SdkDatabase database) {
        super(database);
    }

    @Override  // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "DELETE FROM `event_record` WHERE `id` = ?";
    }

    @Override  // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull EventRecord record) {
        String id = record.getId();
        // A null id binds SQL NULL, and id = NULL is never true, so no row is removed.
        if(id == null) {
            statement.bindNull(1);
            return;
        }
        statement.bindString(1, id);
    }
}
