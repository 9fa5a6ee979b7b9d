/*
 * Builds and checks the SQLite schema behind SdkDatabase, and hands out its two DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate: Room calls createAllTables when the file is
 * new, onValidateSchema to check the tables against the expected columns, and onOpen once the file
 * is usable. The identity hash is passed as both the current and the legacy hash. The invalidation
 * tracker watches both tables, so observers of either one hear of writes. Each DAO getter builds
 * its implementation once per database object, and that DAO is shared across threads.
 */
package com.ixrenix.manager.arch.sql;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import ad.tracking.AdRecordDao;
import ad.tracking.AdRecordDaoImpl;
import ad.tracking.EventRecordDao;
import ad.tracking.EventRecordDaoImpl;

/**
 * The Room implementation of SdkDatabase, which Room.databaseBuilder finds by name. Version 1 has
 * the tables ad_record and event_record, with the columns the DAO implementations read and bind.
 */
public final class SdkDatabase_Impl extends SdkDatabase {
    // Stored in room_master_table; Room refuses to open a file created with another schema.
    private static final String IDENTITY_HASH = "d7740360d9e8d8ffc5152c1112b16503";

    /**
     * Volatile so that the double-checked locking in getEventDao hands other threads a fully built
     * DAO; it is null until first asked for.
     */
    private volatile EventRecordDao _eventRecordDao;
    private volatile AdRecordDao _adRecordDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Delegate version 1 is compared with the version stored in the file. On a mismatch with
        // no migration, Room either drops and recreates the tables when destructive migration is
        // allowed or throws.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Each column's type and nullness must match the TableInfo built in
                // onValidateSchema exactly; count, record_type and add_time are NOT NULL, so a row
                // without them is refused.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ad_record` (`id` TEXT NOT NULL, `ad_format` TEXT, `ad_network` TEXT, `count` INTEGER NOT NULL, `record_type` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_record` (`id` TEXT NOT NULL, `event_name` TEXT, `params` TEXT, `event_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Room's own table; its single row with id 42 holds the identity hash that Room
                // checks on each later open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Every stored ad and event record is lost here; registered callbacks are told
                // only after both drops, through onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `ad_record`");
                db.execSQL("DROP TABLE IF EXISTS `event_record`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The open handle is kept before the invalidation tracker is set up on it, so the
                // tracker and later queries use this same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Each Column gives the name, SQL type, not-null flag, primary-key position (1 for
                // id, 0 for the rest) and no default; equals against TableInfo.read fails on any
                // differing column, foreign key or index.
                HashMap<String, TableInfo.Column> adColumns = new HashMap<>(6);
                adColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                adColumns.put("ad_format", new TableInfo.Column("ad_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                adColumns.put("ad_network", new TableInfo.Column("ad_network", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                adColumns.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                adColumns.put("record_type", new TableInfo.Column("record_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                adColumns.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo adInfo = new TableInfo("ad_record", adColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo adFound = TableInfo.read(db, "ad_record");
                // A mismatch returns an invalid result carrying both shapes in its message, so
                // Room refuses to open the file instead of running DAOs on the wrong columns.
                if (!adInfo.equals(adFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ad_record.\n Expected:\n" + adInfo + "\n Found:\n" + adFound);
                }
                HashMap<String, TableInfo.Column> eventColumns = new HashMap<>(4);
                eventColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                eventColumns.put("event_name", new TableInfo.Column("event_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                eventColumns.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                eventColumns.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo eventInfo = new TableInfo("event_record", eventColumns, new HashSet<>(0), new HashSet<>(0));
                TableInfo eventFound = TableInfo.read(db, "event_record");
                if (!eventInfo.equals(eventFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_record.\n Expected:\n" + eventInfo + "\n Found:\n" + eventFound);
                }
                // Reached only when both tables match their expected shape.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder's configuration; a null name gives an in-memory
        // database.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables in createAllTables; a write to either marks that table
        // changed for its observers.
        return new InvalidationTracker(this, "ad_record", "event_record");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes below block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes share one transaction: if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls both back.
        beginTransaction();
        try {
            // Only rows are removed; the tables and the identity row in room_master_table stay.
            db.execSQL("DELETE FROM `ad_record`");
            db.execSQL("DELETE FROM `event_record`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public EventRecordDao getEventDao() {
        // The unlocked read skips the lock once the DAO is set; the second read under the lock
        // stops two threads from each building one.
        if (_eventRecordDao == null) {
            synchronized (this) {
                if (_eventRecordDao == null) {
                    _eventRecordDao = new EventRecordDaoImpl(this);
                }
            }
        }
        return _eventRecordDao;
    }

    @Override
    public AdRecordDao getRecordDao() {
        // Same pattern as getEventDao, locking on the same database object.
        if (_adRecordDao == null) {
            synchronized (this) {
                if (_adRecordDao == null) {
                    _adRecordDao = new AdRecordDaoImpl(this);
                }
            }
        }
        return _adRecordDao;
    }
}
