package com.brarilia.mavapi.internal.db

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import installedapps.dao.AntivirusPackageDao
import installedapps.dao.UploadPackageDao

@Keep
@Database(version = 6)
internal abstract class MavapiDatabase : RoomDatabase() {
    abstract fun packageInfoDao(): AntivirusPackageDao
    abstract fun uploadInfoDao(): UploadPackageDao

    companion object {
        private const val DATABASE_NAME = "mavapi-database"

        @Volatile private var INSTANCE: MavapiDatabase? = null

        @JvmStatic
        fun database(context: Context): MavapiDatabase? = getOrCreateDatabase(context)

        @JvmStatic
        internal fun reset(clearTables: Boolean) = resetDatabase(clearTables)

        fun getOrCreateDatabase(context: Context): MavapiDatabase? {
            if (INSTANCE == null) {
                synchronized(MavapiDatabase::class) {
                    // fallbackToDestructiveMigration makes Room drop and recreate the tables on a
                    // schema version change that has no migration, so stored rows can be lost.
                    // Checked again under the lock, so a second caller does not build another.
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(context, MavapiDatabase::class.java, DATABASE_NAME)
                            .fallbackToDestructiveMigration().build()
                    }
                }
            }
            return INSTANCE
        }

        /**
         * Setting INSTANCE to null after close makes the next getOrCreateDatabase call build a
         * fresh database.
         */
        fun resetDatabase(clearTables: Boolean) {
            if (clearTables) {
                INSTANCE?.clearAllTables()
            }
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
