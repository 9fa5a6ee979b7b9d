/*
 * Gives Room the INSERT for ad_record and copies one AdRecord's fields into its six placeholders,
 * in the same order as the column list. INSERT OR ABORT makes a constraint conflict fail with an
 * exception instead of replacing or skipping the row.
 */
package ad.tracking;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixrenix.manager.arch.sql.SdkDatabase;

public final class AdRecordInsertionAdapter extends EntityInsertionAdapter<AdRecord> {
    public AdRecordInsertionAdapter(SdkDatabase database) {
        super(database);
    }

    @Override  // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        return "INSERT OR ABORT INTO `ad_record` (`id`,`ad_format`,`ad_network`,`count`,`record_type`,`add_time`) VALUES (?,?,?,?,?,?)";
    }

    @Override  // androidx.room.EntityInsertionAdapter
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AdRecord record) {
        String id = record.getId();
        // Placeholders are one-based, and each text field binds SQL NULL when absent, so
        // bindString never receives null.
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
        // count, type and add_time are primitives and always bind as integers; getType fills the
        // record_type column.
        statement.bindLong(4, record.getCount());
        statement.bindLong(5, record.getType());
        statement.bindLong(6, record.getAddTime());
    }
}
