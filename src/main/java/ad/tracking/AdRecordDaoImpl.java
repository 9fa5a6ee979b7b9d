/*
 * Stores and reads ad_record rows through Room. insert writes one AdRecord through the insertion
 * adapter inside its own transaction. The two queries bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor and rebuild each row as an AdRecord. Every call runs blocking
 * on the shared RoomDatabase.
 */
package ad.tracking;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ixrenix.manager.arch.sql.SdkDatabase;

import java.util.ArrayList;

public final class AdRecordDaoImpl implements AdRecordDao {
    public final RoomDatabase __db;
    public final AdRecordInsertionAdapter _insertionAdapterOfAdRecord;

    public AdRecordDaoImpl(SdkDatabase database) {
        this.__db = database;
        this._insertionAdapterOfAdRecord = new AdRecordInsertionAdapter(database);
        new AdRecordDeletionAdapter(database);
        new AdRecordUpdateAdapter(database);
    }

    @Override
    public final void insert(AdRecord record) {
        // This is Room's check that a blocking call is not made from inside a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        // If the adapter throws, for example on an INSERT OR ABORT constraint conflict,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the write back.
        this.__db.beginTransaction();
        try {
            this._insertionAdapterOfAdRecord.insert(record);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final ArrayList queryByType(int recordType) {
        // The second argument is the number of ? slots; the query comes from Room's pool and is
        // released in finally.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ad_record WHERE record_type = ?", 1);
        query.bindLong(1, recordType);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // SELECT * fixes no column order, so each index is looked up by name; a missing column
            // throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int adFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ad_format");
            int adNetworkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ad_network");
            int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "record_type");
            int addTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "add_time");
            // The list is presized to the row count; an empty result gives an empty list, never
            // null.
            ArrayList records = new ArrayList(cursor.getCount());
            while(cursor.moveToNext()) {
                // Text columns turn SQL NULL into null, while count, record_type and add_time are
                // read as primitives with no null check, in the constructor's argument order.
                records.add(new AdRecord((cursor.isNull(idIndex) ? null : cursor.getString(idIndex)), (cursor.isNull(adFormatIndex) ? null : cursor.getString(adFormatIndex)), (cursor.isNull(adNetworkIndex) ? null : cursor.getString(adNetworkIndex)), cursor.getInt(countIndex), cursor.getInt(typeIndex), cursor.getLong(addTimeIndex)));
            }
            return records;
        }
        finally {
            // The cursor is closed before the query goes back to the pool, on both the normal path
            // and the exception path.
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList queryByTimeRange(long startTime, long endTime) {
        // Both bounds are inclusive, so start 100 and end 200 match add_time 100, 150 and 200; if
        // start is greater than end, nothing matches.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ad_record WHERE add_time >= ? AND  add_time <= ?   AND record_type = ?", 3);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        // The record_type filter is fixed at 4, so only records of that type are returned,
        // whatever range is passed.
        query.bindLong(3, 4L);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int adFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ad_format");
            int adNetworkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ad_network");
            int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "record_type");
            int addTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "add_time");
            ArrayList records = new ArrayList(cursor.getCount());
            while(cursor.moveToNext()) {
                records.add(new AdRecord((cursor.isNull(idIndex) ? null : cursor.getString(idIndex)), (cursor.isNull(adFormatIndex) ? null : cursor.getString(adFormatIndex)), (cursor.isNull(adNetworkIndex) ? null : cursor.getString(adNetworkIndex)), cursor.getInt(countIndex), cursor.getInt(typeIndex), cursor.getLong(addTimeIndex)));
            }
            return records;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
}
