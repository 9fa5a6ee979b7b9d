/*
 * Stores, reads and deletes event_record rows through Room. Single-record insert and delete go
 * through their adapters inside a transaction. queryByType maps cursor rows back to EventRecord
 * objects, and deleteByIds builds an IN statement sized to the list it receives. Every method runs
 * blocking on the shared RoomDatabase.
 */
package ad.tracking;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixrenix.manager.arch.sql.SdkDatabase;

import java.util.ArrayList;

public final class EventRecordDaoImpl implements EventRecordDao {
    public final RoomDatabase __db;
    public final EventRecordInsertionAdapter _insertionAdapterOfEventRecord;
    public final EventRecordDeletionAdapter __deletionAdapterOfEventRecord;

    public EventRecordDaoImpl(SdkDatabase database) {
        this.__db = database;
        this._insertionAdapterOfEventRecord = new EventRecordInsertionAdapter(database);
        this.__deletionAdapterOfEventRecord = new EventRecordDeletionAdapter(database);
    }

    @Override
    public final void delete(EventRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the record's id and runs the DELETE. The affected-row count it returns
            // is ignored here, so deleting an absent row is not an error.
            this.__deletionAdapterOfEventRecord.handle(record);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void insert(EventRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // A failing insert leaves setTransactionSuccessful uncalled, so endTransaction rolls
            // the write back.
            this._insertionAdapterOfEventRecord.insert(record);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final ArrayList queryByType(int eventType) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM event_record WHERE event_type = ?", 1);
        query.bindLong(1, eventType);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Columns are found by name because SELECT * fixes no order; event_type is read as an
            // int with no null check.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int eventNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_name");
            int paramsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
            int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
            ArrayList records = new ArrayList(cursor.getCount());
            while(cursor.moveToNext()) {
                records.add(new EventRecord((cursor.isNull(idIndex) ? null : cursor.getString(idIndex)), (cursor.isNull(eventNameIndex) ? null : cursor.getString(eventNameIndex)), (cursor.isNull(paramsIndex) ? null : cursor.getString(paramsIndex)), cursor.getInt(eventTypeIndex)));
            }
            return records;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    // Deletes the event records whose ids are in the given list.
    @Override
    public final void deleteByIds(ArrayList ids) {
        this.__db.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("delete from event_record WHERE id in(");
        // This adds one ? per id, separated by commas: three ids give in(?,?,?).
        StringUtil.appendPlaceholders(builder, ids.size());
        builder.append(")");
        SupportSQLiteStatement statement = this.__db.compileStatement(builder.toString());
        int index = 1;
        for(Object id: ids) {
            // Placeholder numbers start at 1. A null entry binds NULL, which never matches in an
            // IN test, and any entry that is not a String throws ClassCastException at the cast.
            if(id == null) {
                statement.bindNull(index);
            }
            else {
                statement.bindString(index, ((String)id));
            }
            ++index;
        }
        // Only execution is wrapped in the transaction; the statement is compiled and bound before
        // the transaction begins.
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
}
