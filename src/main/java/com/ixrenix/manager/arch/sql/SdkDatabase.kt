/*
 * Declares an abstract Room database that exposes one DAO for event records and one for ad
 * records.
 */
package com.ixrenix.manager.arch.sql

import androidx.room.RoomDatabase
import ad.tracking.AdRecordDao
import ad.tracking.EventRecordDao

abstract class SdkDatabase : RoomDatabase() {
    abstract fun getEventDao(): EventRecordDao
    abstract fun getRecordDao(): AdRecordDao
}
