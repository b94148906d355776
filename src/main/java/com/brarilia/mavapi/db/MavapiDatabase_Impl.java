/*
 * Implements the database around one table, installed_apk_info, keyed by package_name. The open
 * helper creates that table and Room's identity row when the file is new. On each open it checks
 * that the table on disk matches the 26 expected columns, and it forwards create, open and
 * destructive-migration events to the registered callbacks. The invalidation tracker watches the
 * same table, and the package DAO is created once per database and then cached. clearAllTables
 * deletes every row inside a transaction, then checkpoints the WAL and compacts the file.
 */
package com.brarilia.mavapi.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MavapiDatabase_Impl extends MavapiDatabase {
    /**
     * Volatile because packageInfoDao reads it without holding the lock.
     */
    private volatile PackageInfoDao _packageInfoDao;

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws here when the call is on the main thread, because the delete and VACUUM
        // below can block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE is committed only when setTransactionSuccessful is reached. If it throws,
            // endTransaction rolls it back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `installed_apk_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the DELETE failed. A full checkpoint copies WAL pages back into the
            // main file. VACUUM, which SQLite refuses inside a transaction, runs only when the
            // caller has no outer transaction still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so changes to installed_apk_info are the only
        // ones that notify observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "installed_apk_info");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 3. The first hash string after the delegate is the same value
        // createAllTables writes into room_master_table, and Room compares the stored value with
        // it on open to detect a schema change.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Because package_name is the primary key, the table holds at most one row per
                // package. Every insert must supply all NOT NULL columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `installed_apk_info` (`package_name` TEXT NOT NULL, `version_name` TEXT, `version_code` INTEGER NOT NULL, `package_installer` TEXT, `install_date` INTEGER NOT NULL, `last_update_date` INTEGER NOT NULL, `home_activity` TEXT, `launcher_activity` TEXT, `launcher_icon_present` INTEGER, `device_admin` INTEGER, `system_app` INTEGER, `sdk_min_version` INTEGER NOT NULL, `sdk_target_version` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `dex_size` INTEGER NOT NULL, `size` INTEGER NOT NULL, `parent_apk_sha256` TEXT, `apc_detection` TEXT, `apc_category` INTEGER NOT NULL, `apc_ttl` INTEGER NOT NULL, `signatures` TEXT, `valid_zip_aligned` INTEGER NOT NULL, `valid_signatures` INTEGER NOT NULL, `result` TEXT NOT NULL, `avkccert_version` TEXT NOT NULL, `packagePath` TEXT, PRIMARY KEY(`package_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed id with INSERT OR REPLACE keeps exactly one identity row, however many
                // times this runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a74903187c65efa706a6265c3b1a431f')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Reached when Room falls back to a destructive migration. Once the table is
                // dropped, each callback is told so that it can react before the table is rebuilt.
                db.execSQL("DROP TABLE IF EXISTS `installed_apk_info`");
                if (MavapiDatabase_Impl.this.mCallbacks != null) {
                    int size = MavapiDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MavapiDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase db) {
                if (MavapiDatabase_Impl.this.mCallbacks != null) {
                    int size = MavapiDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MavapiDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // The database reference and the invalidation tracker are set up before the user
                // callbacks run, so a callback that queries or observes already finds them ready.
                MavapiDatabase_Impl.this.mDatabase = db;
                MavapiDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (MavapiDatabase_Impl.this.mCallbacks != null) {
                    int size = MavapiDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MavapiDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's FTS trigger cleanup runs before any migration step.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives the name, SQL type, NOT NULL flag, primary-key position (1
                // only for package_name, 0 otherwise), no default value and origin 1, meaning the
                // column comes from the entity. These must match the CREATE statement above column
                // for column.
                HashMap hashMap = new HashMap(26);
                hashMap.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                hashMap.put("version_name", new TableInfo.Column("version_name", "TEXT", false, 0, null, 1));
                hashMap.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                hashMap.put("package_installer", new TableInfo.Column("package_installer", "TEXT", false, 0, null, 1));
                hashMap.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0, null, 1));
                hashMap.put("last_update_date", new TableInfo.Column("last_update_date", "INTEGER", true, 0, null, 1));
                hashMap.put("home_activity", new TableInfo.Column("home_activity", "TEXT", false, 0, null, 1));
                hashMap.put("launcher_activity", new TableInfo.Column("launcher_activity", "TEXT", false, 0, null, 1));
                hashMap.put("launcher_icon_present", new TableInfo.Column("launcher_icon_present", "INTEGER", false, 0, null, 1));
                hashMap.put("device_admin", new TableInfo.Column("device_admin", "INTEGER", false, 0, null, 1));
                hashMap.put("system_app", new TableInfo.Column("system_app", "INTEGER", false, 0, null, 1));
                hashMap.put("sdk_min_version", new TableInfo.Column("sdk_min_version", "INTEGER", true, 0, null, 1));
                hashMap.put("sdk_target_version", new TableInfo.Column("sdk_target_version", "INTEGER", true, 0, null, 1));
                hashMap.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 0, null, 1));
                hashMap.put("dex_size", new TableInfo.Column("dex_size", "INTEGER", true, 0, null, 1));
                hashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap.put("parent_apk_sha256", new TableInfo.Column("parent_apk_sha256", "TEXT", false, 0, null, 1));
                hashMap.put("apc_detection", new TableInfo.Column("apc_detection", "TEXT", false, 0, null, 1));
                hashMap.put("apc_category", new TableInfo.Column("apc_category", "INTEGER", true, 0, null, 1));
                hashMap.put("apc_ttl", new TableInfo.Column("apc_ttl", "INTEGER", true, 0, null, 1));
                hashMap.put("signatures", new TableInfo.Column("signatures", "TEXT", false, 0, null, 1));
                hashMap.put("valid_zip_aligned", new TableInfo.Column("valid_zip_aligned", "INTEGER", true, 0, null, 1));
                hashMap.put("valid_signatures", new TableInfo.Column("valid_signatures", "INTEGER", true, 0, null, 1));
                hashMap.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, 1));
                hashMap.put("avkccert_version", new TableInfo.Column("avkccert_version", "TEXT", true, 0, null, 1));
                hashMap.put("packagePath", new TableInfo.Column("packagePath", "TEXT", false, 0, null, 1));
                TableInfo expected = new TableInfo("installed_apk_info", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "installed_apk_info");
                // Room turns a false result into an exception during open. The message lists the
                // expected and found table layouts and names the entity class.
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "installed_apk_info(com.brarilia.mavapi.db.AntivirusPackageInfo).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "a74903187c65efa706a6265c3b1a431f", "ee80d25bf6380ee19da8a54ff1324aed");
        // The file name comes from the configuration and the RoomOpenHelper is the callback, so
        // creation, upgrade and open of the file all pass through the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(roomOpenHelper);
        return config.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // com.brarilia.mavapi.db.MavapiDatabase
    public PackageInfoDao packageInfoDao() {
        PackageInfoDao packageInfoDao;
        // Double-checked lazy creation. The unlocked read serves the common case, and locking on
        // this guarantees one PackageInfoDaoImpl per database.
        if (this._packageInfoDao != null) {
            return this._packageInfoDao;
        }
        synchronized (this) {
            if (this._packageInfoDao == null) {
                this._packageInfoDao = new PackageInfoDaoImpl(this);
            }
            packageInfoDao = this._packageInfoDao;
        }
        return packageInfoDao;
    }

    @Override // androidx.room.RoomDatabase
    public List<androidx.room.migration.Migration> getAutoMigrations(Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> map) {
        // There are no auto-migrations, and the builder in MavapiDatabase adds no manual ones. A
        // version change therefore takes the destructive path.
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO to the converter classes its implementation reports needing, so Room can
        // check at build time that they are supplied.
        hashMap.put(PackageInfoDao.class, PackageInfoDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
