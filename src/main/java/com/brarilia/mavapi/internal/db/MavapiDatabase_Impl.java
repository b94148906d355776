/*
 * Room database for two tables: installed_apk_info, keyed by package_name, and
 * upload_package_info, keyed by digest. When Room opens the database it uses the delegate from
 * createOpenDelegate. That delegate creates both tables, stores the schema identity hash in
 * room_master_table, drops the tables for destructive migration, and checks the live schema
 * against hard-coded column definitions. The invalidation tracker and clearAllTables use the same
 * two table names. Each DAO is created lazily, at most once, behind double-checked locking on a
 * volatile field.
 */
package com.brarilia.mavapi.internal.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import installedapps.dao.AntivirusPackageDao;
import installedapps.dao.InstalledApkDao;
import installedapps.dao.UploadPackageDao;
import installedapps.dao.UploadPackageDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MavapiDatabase_Impl extends MavapiDatabase {
    /**
     * Set only inside packageInfoDao(); volatile so that a DAO assigned under the lock is visible
     * to threads that read it without locking.
     */
    private volatile AntivirusPackageDao packageInfoDao;
    private volatile UploadPackageDao uploadInfoDao;

    /**
     * No automatic migrations are declared: map is ignored and a new empty list is returned on
     * every call.
     */
    @Override
    public List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    /**
     * Returns a new empty set because there are no auto-migrations that could need specs.
     */
    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * The two empty maps mean no shadow tables and no views, so the tracker watches only the two
     * named tables and reports writes to them.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "installed_apk_info", "upload_package_info");
    }

    /**
     * False says the tables have no foreign keys, which matches the empty foreign-key sets in
     * onValidateSchema; the names must match those in createAllTables.
     */
    @Override
    public void clearAllTables() {
        super.performClear(false, "installed_apk_info", "upload_package_info");
    }

    /**
     * Keys are the DAO interface types and values come from each implementation's static
     * getRequiredConverters.
     */
    @Override
    protected Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(AntivirusPackageDao.class, InstalledApkDao.getRequiredConverters());
        hashMap.put(UploadPackageDao.class, UploadPackageDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // Schema version is 6; the first hash must equal the one written to room_master_table in
        // createAllTables, because Room compares the two on open to detect a schema mismatch.
        RoomOpenDelegate roomOpenDelegate = new RoomOpenDelegate(6, "a1b671495c817b1334e0b2c07532acbc", "6e651a9b7dca1dda128f318c1539f33a") {
            // Nothing to do here: createAllTables already builds every table.
            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                // Drops FTS sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            @Override
            public void createAllTables(SQLiteConnection connection) {
                // package_name is the primary key, so there is at most one row per package name.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `installed_apk_info` (`package_name` TEXT NOT NULL, `version_name` TEXT, `version_code` INTEGER NOT NULL, `package_installer` TEXT, `install_date` INTEGER NOT NULL, `last_update_date` INTEGER NOT NULL, `home_activity` TEXT, `launcher_activity` TEXT, `launcher_icon_present` INTEGER, `device_admin` INTEGER, `system_app` INTEGER, `sdk_min_version` INTEGER NOT NULL, `sdk_target_version` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `dex_size` INTEGER NOT NULL, `size` INTEGER NOT NULL, `parent_apk_sha256` TEXT, `apc_detection` TEXT, `apc_category` INTEGER NOT NULL, `apc_ttl` INTEGER NOT NULL, `signatures` TEXT, `random_activity_name` INTEGER NOT NULL, `random_application_name` INTEGER NOT NULL, `random_action_name` INTEGER NOT NULL, `random_service_name` INTEGER NOT NULL, `masked_device_admin` INTEGER NOT NULL, `status` TEXT NOT NULL, `valid_zip_aligned` INTEGER NOT NULL, `valid_signatures` INTEGER NOT NULL, `result` TEXT NOT NULL, `avkccert_version` TEXT NOT NULL, `isInstalled` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                // digest is the primary key, so two uploads with the same digest share one row.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `upload_package_info` (`digest` TEXT NOT NULL, `package_name` TEXT NOT NULL, `package_path` TEXT NOT NULL, `ttl` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, PRIMARY KEY(`digest`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one identity row, even if this
                // runs more than once.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1b671495c817b1334e0b2c07532acbc')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `installed_apk_info`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `upload_package_info`");
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Starts change tracking on each opened connection so that observers of the two
                // tables are notified.
                MavapiDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Capacity 32 matches the 32 columns added below.
                HashMap hashMap = new HashMap(32);
                // Arguments are name, type, notNull, primary-key position (1 only for the key
                // column) and default value (none here).
                hashMap.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                // notNull false matches the TEXT column without NOT NULL in createAllTables;
                // flipping either side makes equals fail.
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
                hashMap.put("random_activity_name", new TableInfo.Column("random_activity_name", "INTEGER", true, 0, null, 1));
                hashMap.put("random_application_name", new TableInfo.Column("random_application_name", "INTEGER", true, 0, null, 1));
                hashMap.put("random_action_name", new TableInfo.Column("random_action_name", "INTEGER", true, 0, null, 1));
                hashMap.put("random_service_name", new TableInfo.Column("random_service_name", "INTEGER", true, 0, null, 1));
                hashMap.put("masked_device_admin", new TableInfo.Column("masked_device_admin", "INTEGER", true, 0, null, 1));
                hashMap.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                hashMap.put("valid_zip_aligned", new TableInfo.Column("valid_zip_aligned", "INTEGER", true, 0, null, 1));
                hashMap.put("valid_signatures", new TableInfo.Column("valid_signatures", "INTEGER", true, 0, null, 1));
                hashMap.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, 1));
                hashMap.put("avkccert_version", new TableInfo.Column("avkccert_version", "TEXT", true, 0, null, 1));
                hashMap.put("isInstalled", new TableInfo.Column("isInstalled", "INTEGER", true, 0, null, 1));
                // Empty foreign-key and index sets, so a table on disk with any foreign key or
                // index would not be equal.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("installed_apk_info", hashMap, hashSet, hashSet2);
                TableInfo read = TableInfo.read(connection, "installed_apk_info");
                // Returns early, so upload_package_info is not checked once installed_apk_info
                // differs.
                if (!tableInfo.equals(read)) {
                    return new ValidationResult(false, "installed_apk_info(com.brarilia.mavapi.internal.db.AntivirusPackageInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // Capacity 5 matches the five columns of upload_package_info.
                HashMap hashMap2 = new HashMap(5);
                hashMap2.put("digest", new TableInfo.Column("digest", "TEXT", true, 1, null, 1));
                hashMap2.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                hashMap2.put("package_path", new TableInfo.Column("package_path", "TEXT", true, 0, null, 1));
                hashMap2.put("ttl", new TableInfo.Column("ttl", "INTEGER", true, 0, null, 1));
                hashMap2.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("upload_package_info", hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(connection, "upload_package_info");
                if (tableInfo2.equals(read2)) {
                    return new ValidationResult(true, null);
                }
                return new ValidationResult(false, "upload_package_info(com.brarilia.mavapi.internal.db.UploadPackageInfo).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
            }
        };
        return roomOpenDelegate;
    }

    @Override
    public AntivirusPackageDao packageInfoDao() {
        if (this.packageInfoDao != null) {
            return this.packageInfoDao;
        }
        synchronized (this) {
            // Another thread may have assigned the field while this one waited for the lock.
            if (this.packageInfoDao == null) {
                this.packageInfoDao = new InstalledApkDao(this);
            }
        }
        return this.packageInfoDao;
    }

    @Override
    public UploadPackageDao uploadInfoDao() {
        if (this.uploadInfoDao != null) {
            return this.uploadInfoDao;
        }
        synchronized (this) {
            if (this.uploadInfoDao == null) {
                this.uploadInfoDao = new UploadPackageDaoImpl(this);
            }
        }
        return this.uploadInfoDao;
    }
}
