/*
 * Keeps a single process-wide Room database for installed-package records. It is built lazily on
 * the first getDatabase call and reused after that. destroyInstance optionally empties the table,
 * closes the database and clears the static slot, so the next getDatabase builds a new one. Rows
 * are reached only through the abstract packageInfoDao, which MavapiDatabase_Impl implements.
 */
package com.brarilia.mavapi.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Local database holding the info on installed packages.
 */
public abstract class MavapiDatabase extends RoomDatabase {
    /**
     * Volatile so that the unlocked null check in getDatabase sees an instance that another thread
     * has published.
     */
    private static volatile MavapiDatabase instance;

    public static final Companion Companion = new Companion(null);
    private static final String DATABASE_NAME = "mavapi-database";
    public abstract PackageInfoDao packageInfoDao();


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final MavapiDatabase getDatabase(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The first check skips the lock once the database exists. The second check, inside
            // the lock, stops two threads that both saw null from building two databases.
            if (MavapiDatabase.getInstance() == null) {
                synchronized (Reflection.getOrCreateKotlinClass(MavapiDatabase.class)) {
                    if (MavapiDatabase.getInstance() == null) {
                        RoomDatabase.Builder builder = Room.databaseBuilder(context, MavapiDatabase.class, MavapiDatabase.Companion.getDatabaseName());
                        // When no migration path exists for a changed schema version, Room drops
                        // and recreates the tables, losing stored rows, instead of failing to
                        // open.
                        builder.fallbackToDestructiveMigration();
                        MavapiDatabase.setInstance((MavapiDatabase) builder.build());
                    }
                }
            }
            return MavapiDatabase.getInstance();
        }

        public final String getDatabaseName() {
            return MavapiDatabase.DATABASE_NAME;
        }

        /**
         * With clearTables true this reaches clearAllTables, which Room rejects on the main
         * thread. With no open instance, the only effect is that the field is set to null again.
         */
        public final void destroyInstance(boolean clearTables) {
            MavapiDatabase companion;
            if (clearTables && (companion = MavapiDatabase.getInstance()) != null) {
                companion.clearAllTables();
            }
            MavapiDatabase companion2 = MavapiDatabase.getInstance();
            if (companion2 != null) {
                companion2.close();
            }
            MavapiDatabase.setInstance((MavapiDatabase) null);
        }
    }

    /**
     *
     * @return The current database instance
     */
    public static final MavapiDatabase getInstance() {
        return instance;
    }

    /**
     * Public, so a caller can replace the instance without going through the lock in getDatabase.
     */
    public static final void setInstance(MavapiDatabase instance) {
        MavapiDatabase.instance = instance;
    }

}
