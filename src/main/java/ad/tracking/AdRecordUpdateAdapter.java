/*
 * Gives Room the UPDATE for ad_record, which rewrites every column of the row matched by id.
 * Positions 1 to 6 carry the new values in column order and position 7 carries the id for the
 * WHERE clause. UPDATE OR ABORT turns a constraint conflict into an exception.
 */
package ad.tracking;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixrenix.manager.arch.sql.SdkDatabase;

public final class AdRecordUpdateAdapter extends EntityDeletionOrUpdateAdapter<AdRecord> {
    public AdRecordUpdateAdapter(SdkDatabase database) {
        super(database);
    }

    @Override  // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "UPDATE OR ABORT `ad_record` SET `id` = ?,`ad_format` = ?,`ad_network` = ?,`count` = ?,`record_type` = ?,`add_time` = ? WHERE `id` = ?";
    }

    @Override  // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AdRecord record) {
        String id = record.getId();
        if(id == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, id);
        }
        String adFormat = record.getAdFormat();
        if(adFormat == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, adFormat);
        }
        String adNetwork = record.getAdNetwork();
        if(adNetwork == null) {
            statement.bindNull(3);
        }
        else {
            statement.bindString(3, adNetwork);
        }
        statement.bindLong(4, record.getCount());
        statement.bindLong(5, record.getType());
        statement.bindLong(6, record.getAddTime());
        // The id is read again for the WHERE slot, so the row is matched by the same id that SET
        // writes; a null id binds NULL and matches no row.
        String whereId = record.getId();
        if(whereId == null) {
            statement.bindNull(7);
            return;
        }
        statement.bindString(7, whereId);
    }
}
