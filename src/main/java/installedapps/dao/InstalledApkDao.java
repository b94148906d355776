/*
 * Stores and loads package records in the SQLite table installed_apk_info through Room, mapping
 * each AntivirusPackageInfo to one row of 32 columns that the delete and update statements match
 * by package_name. The constructor builds three statement adapters: insert-or-replace, delete by
 * package name and update by package name. Each adapter holds its SQL text and the binding from
 * entity fields to numbered parameters, and the public write methods hand it a connection inside
 * DBUtil.performBlocking. Writes run writable inside a transaction, while reads run read-only
 * without one and rebuild entities from result rows by looking up column positions by name. Each
 * method that touches the database blocks the calling thread until that work finishes.
 */
package installedapps.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.brarilia.mavapi.internal.db.AntivirusPackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * After construction the instance holds no mutable state: the database handle and the three
 * adapters are final and shared by every call.
 */
public final class InstalledApkDao implements AntivirusPackageDao {
    /**
     * Database every method runs against; each call gets a connection from it through
     * DBUtil.performBlocking instead of this class keeping one open between calls.
     */
    private final RoomDatabase __db;
    /**
     * Writes a full row with INSERT OR REPLACE; insert and insertAll both use it and differ only
     * in passing one entity or a list.
     */
    private final EntityInsertAdapter<AntivirusPackageInfo> __insertAdapter;
    /**
     * Removes rows matching an entity's package_name only; the entity's other 31 fields play no
     * part in deleting.
     */
    private final EntityDeleteOrUpdateAdapter<AntivirusPackageInfo> __deleteAdapter;
    /**
     * Rewrites every column of the row whose package_name equals the entity's package name; it
     * binds 33 parameters, the 32 column values followed by the key.
     */
    private final EntityDeleteOrUpdateAdapter<AntivirusPackageInfo> __updateAdapter;

    /**
     * Only stores the database and builds the adapters; no SQL runs here, so creating the DAO does
     * not touch the database.
     */
    public InstalledApkDao(RoomDatabase __db) {
        this.__db = __db;
        // The column order in createQuery and the parameter indexes in bind must stay in step,
        // because parameter n fills the n-th listed column. A new field has to be added at the
        // same position in both, in the update adapter and in the read mappings below.
        this.__insertAdapter = new EntityInsertAdapter<AntivirusPackageInfo>() {
            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE means a new row that clashes with an existing one on a unique or
                // primary-key constraint removes the old row first. Saving a package already
                // stored therefore overwrites it instead of failing with a constraint error.
                return "INSERT OR REPLACE INTO `installed_apk_info` (`package_name`,`version_name`,`version_code`,`package_installer`,`install_date`,`last_update_date`,`home_activity`,`launcher_activity`,`launcher_icon_present`,`device_admin`,`system_app`,`sdk_min_version`,`sdk_target_version`,`sha256`,`dex_size`,`size`,`parent_apk_sha256`,`apc_detection`,`apc_category`,`apc_ttl`,`signatures`,`random_activity_name`,`random_application_name`,`random_action_name`,`random_service_name`,`masked_device_admin`,`status`,`valid_zip_aligned`,`valid_signatures`,`result`,`avkccert_version`,`isInstalled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement _stmt, @NonNull AntivirusPackageInfo _entity) {
                // Nullable String fields bind SQL NULL when absent, since bindText takes a value;
                // each such column reads back as null through the matching isNull check in the
                // queries.
                if (_entity.getPackageName() == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, _entity.getPackageName());
                }
                if (_entity.getVersionName() == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, _entity.getVersionName());
                }
                // Primitive numeric fields bind directly with bindLong and never produce NULL; an
                // int value such as the version code widens to long here and reads back unchanged
                // after the (int) cast in the queries.
                _stmt.bindLong(3, _entity.getVersionCode());
                if (_entity.getPackageInstaller() == null) {
                    _stmt.bindNull(4);
                } else {
                    _stmt.bindText(4, _entity.getPackageInstaller());
                }
                _stmt.bindLong(5, _entity.getInstallDate());
                _stmt.bindLong(6, _entity.getLastUpdateDate());
                if (_entity.getHomeActivity() == null) {
                    _stmt.bindNull(7);
                } else {
                    _stmt.bindText(7, _entity.getHomeActivity());
                }
                if (_entity.getLauncherActivity() == null) {
                    _stmt.bindNull(8);
                } else {
                    _stmt.bindText(8, _entity.getLauncherActivity());
                }
                // These three are boxed Integer fields, so unlike the primitive ones they can be
                // stored as NULL, and the read mappings keep that apart from 0 by returning null.
                if (_entity.getLauncherIconPresent() == null) {
                    _stmt.bindNull(9);
                } else {
                    _stmt.bindLong(9, _entity.getLauncherIconPresent());
                }
                if (_entity.getDeviceAdmin() == null) {
                    _stmt.bindNull(10);
                } else {
                    _stmt.bindLong(10, _entity.getDeviceAdmin());
                }
                if (_entity.getSystemApp() == null) {
                    _stmt.bindNull(11);
                } else {
                    _stmt.bindLong(11, _entity.getSystemApp());
                }
                _stmt.bindLong(12, _entity.getSdkMinVersion());
                _stmt.bindLong(13, _entity.getSdkTargetVersion());
                if (_entity.getSha256() == null) {
                    _stmt.bindNull(14);
                } else {
                    _stmt.bindText(14, _entity.getSha256());
                }
                _stmt.bindLong(15, _entity.getDexSize());
                _stmt.bindLong(16, _entity.getSize());
                if (_entity.getParent_apk_sha256() == null) {
                    _stmt.bindNull(17);
                } else {
                    _stmt.bindText(17, _entity.getParent_apk_sha256());
                }
                if (_entity.getApcDetection() == null) {
                    _stmt.bindNull(18);
                } else {
                    _stmt.bindText(18, _entity.getApcDetection());
                }
                // apc_category and apc_ttl bind as plain numbers and so are never NULL, unlike
                // apc_detection just above, which is a nullable string.
                _stmt.bindLong(19, _entity.getApcCategory());
                _stmt.bindLong(20, _entity.getApcTTL());
                if (_entity.getSignatures() == null) {
                    _stmt.bindNull(21);
                } else {
                    _stmt.bindText(21, _entity.getSignatures());
                }
                // Booleans are stored as 1 or 0; the read side turns any nonzero value back into
                // true, so a row edited by hand to hold 2 still reads as true.
                _stmt.bindLong(22, _entity.getRandomActivityName() ? 1L : 0L);
                _stmt.bindLong(23, _entity.getRandomApplicationName() ? 1L : 0L);
                _stmt.bindLong(24, _entity.getRandomActionName() ? 1L : 0L);
                _stmt.bindLong(25, _entity.getRandomServiceName() ? 1L : 0L);
                _stmt.bindLong(26, _entity.getMaskedDeviceAdmin() ? 1L : 0L);
                if (_entity.getStatus() == null) {
                    _stmt.bindNull(27);
                } else {
                    _stmt.bindText(27, _entity.getStatus());
                }
                _stmt.bindLong(28, _entity.getValidZipAligned() ? 1L : 0L);
                _stmt.bindLong(29, _entity.getValidSignatures() ? 1L : 0L);
                if (_entity.getResult() == null) {
                    _stmt.bindNull(30);
                } else {
                    _stmt.bindText(30, _entity.getResult());
                }
                if (_entity.getAvkccert_version() == null) {
                    _stmt.bindNull(31);
                } else {
                    _stmt.bindText(31, _entity.getAvkccert_version());
                }
                // isInstalled is the 32nd and last column; it is not a constructor argument of the
                // entity, so the read mappings restore it with setInstalled after building the
                // object.
                _stmt.bindLong(32, _entity.isInstalled() ? 1L : 0L);
            }
        };
        this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<AntivirusPackageInfo>() {
            @Override
            @NonNull
            protected String createQuery() {
                // A null package name binds NULL, and since package_name = NULL is never true in
                // SQL, deleting an entity without a package name removes nothing and raises no
                // error.
                return "DELETE FROM `installed_apk_info` WHERE `package_name` = ?";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement _stmt, @NonNull AntivirusPackageInfo _entity) {
                if (_entity.getPackageName() == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, _entity.getPackageName());
                }
            }
        };
        this.__updateAdapter = new EntityDeleteOrUpdateAdapter<AntivirusPackageInfo>() {
            @Override
            @NonNull
            protected String createQuery() {
                // UPDATE OR ABORT stops this statement on a constraint violation and undoes that
                // statement's changes, leaving earlier statements in the same transaction as they
                // were. An entity whose package name matches no row updates nothing and raises no
                // error.
                return "UPDATE OR ABORT `installed_apk_info` SET `package_name` = ?,`version_name` = ?,`version_code` = ?,`package_installer` = ?,`install_date` = ?,`last_update_date` = ?,`home_activity` = ?,`launcher_activity` = ?,`launcher_icon_present` = ?,`device_admin` = ?,`system_app` = ?,`sdk_min_version` = ?,`sdk_target_version` = ?,`sha256` = ?,`dex_size` = ?,`size` = ?,`parent_apk_sha256` = ?,`apc_detection` = ?,`apc_category` = ?,`apc_ttl` = ?,`signatures` = ?,`random_activity_name` = ?,`random_application_name` = ?,`random_action_name` = ?,`random_service_name` = ?,`masked_device_admin` = ?,`status` = ?,`valid_zip_aligned` = ?,`valid_signatures` = ?,`result` = ?,`avkccert_version` = ?,`isInstalled` = ? WHERE `package_name` = ?";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement _stmt, @NonNull AntivirusPackageInfo _entity) {
                // Parameters 1 to 32 repeat the insert binding in the same order, so the SET list
                // must name the columns exactly as the insert column list does.
                if (_entity.getPackageName() == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, _entity.getPackageName());
                }
                if (_entity.getVersionName() == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, _entity.getVersionName());
                }
                _stmt.bindLong(3, _entity.getVersionCode());
                if (_entity.getPackageInstaller() == null) {
                    _stmt.bindNull(4);
                } else {
                    _stmt.bindText(4, _entity.getPackageInstaller());
                }
                _stmt.bindLong(5, _entity.getInstallDate());
                _stmt.bindLong(6, _entity.getLastUpdateDate());
                if (_entity.getHomeActivity() == null) {
                    _stmt.bindNull(7);
                } else {
                    _stmt.bindText(7, _entity.getHomeActivity());
                }
                if (_entity.getLauncherActivity() == null) {
                    _stmt.bindNull(8);
                } else {
                    _stmt.bindText(8, _entity.getLauncherActivity());
                }
                if (_entity.getLauncherIconPresent() == null) {
                    _stmt.bindNull(9);
                } else {
                    _stmt.bindLong(9, _entity.getLauncherIconPresent());
                }
                if (_entity.getDeviceAdmin() == null) {
                    _stmt.bindNull(10);
                } else {
                    _stmt.bindLong(10, _entity.getDeviceAdmin());
                }
                if (_entity.getSystemApp() == null) {
                    _stmt.bindNull(11);
                } else {
                    _stmt.bindLong(11, _entity.getSystemApp());
                }
                _stmt.bindLong(12, _entity.getSdkMinVersion());
                _stmt.bindLong(13, _entity.getSdkTargetVersion());
                if (_entity.getSha256() == null) {
                    _stmt.bindNull(14);
                } else {
                    _stmt.bindText(14, _entity.getSha256());
                }
                _stmt.bindLong(15, _entity.getDexSize());
                _stmt.bindLong(16, _entity.getSize());
                if (_entity.getParent_apk_sha256() == null) {
                    _stmt.bindNull(17);
                } else {
                    _stmt.bindText(17, _entity.getParent_apk_sha256());
                }
                if (_entity.getApcDetection() == null) {
                    _stmt.bindNull(18);
                } else {
                    _stmt.bindText(18, _entity.getApcDetection());
                }
                _stmt.bindLong(19, _entity.getApcCategory());
                _stmt.bindLong(20, _entity.getApcTTL());
                if (_entity.getSignatures() == null) {
                    _stmt.bindNull(21);
                } else {
                    _stmt.bindText(21, _entity.getSignatures());
                }
                _stmt.bindLong(22, _entity.getRandomActivityName() ? 1L : 0L);
                _stmt.bindLong(23, _entity.getRandomApplicationName() ? 1L : 0L);
                _stmt.bindLong(24, _entity.getRandomActionName() ? 1L : 0L);
                _stmt.bindLong(25, _entity.getRandomServiceName() ? 1L : 0L);
                _stmt.bindLong(26, _entity.getMaskedDeviceAdmin() ? 1L : 0L);
                if (_entity.getStatus() == null) {
                    _stmt.bindNull(27);
                } else {
                    _stmt.bindText(27, _entity.getStatus());
                }
                _stmt.bindLong(28, _entity.getValidZipAligned() ? 1L : 0L);
                _stmt.bindLong(29, _entity.getValidSignatures() ? 1L : 0L);
                if (_entity.getResult() == null) {
                    _stmt.bindNull(30);
                } else {
                    _stmt.bindText(30, _entity.getResult());
                }
                if (_entity.getAvkccert_version() == null) {
                    _stmt.bindNull(31);
                } else {
                    _stmt.bindText(31, _entity.getAvkccert_version());
                }
                _stmt.bindLong(32, _entity.isInstalled() ? 1L : 0L);
                // Parameter 33 is the WHERE key, taken from the same package name bound to
                // parameter 1. The matched row has package_name set to the value it already holds,
                // so this adapter cannot move a row to a different key.
                if (_entity.getPackageName() == null) {
                    _stmt.bindNull(33);
                } else {
                    _stmt.bindText(33, _entity.getPackageName());
                }
            }
        };
    }

    @Override
    public void insert(@NonNull final AntivirusPackageInfo antivirusPackageInfo) {
        // The flags are read-only false and in-transaction true: the insert gets a writable
        // connection and runs inside a transaction that is committed when the block returns
        // normally.
        DBUtil.performBlocking(this.__db, false, true, __connection -> {
            InstalledApkDao.this.__insertAdapter.insert(__connection, antivirusPackageInfo);
            // performBlocking returns the block's result, so write methods return null here and
            // discard it.
            return null;
        });
    }

    @Override
    public void deleteAll(@NonNull final List<AntivirusPackageInfo> antivirusPackageInfo) {
        DBUtil.performBlocking(this.__db, false, true, __connection -> {
            // handleMultiple binds and runs the delete statement once per list entry, all inside
            // the one transaction opened by performBlocking. An empty list runs no statements, and
            // entries whose package name matches no row change nothing.
            InstalledApkDao.this.__deleteAdapter.handleMultiple(__connection, antivirusPackageInfo);
            return null;
        });
    }

    @Override
    public void insertAll(@NonNull final List<AntivirusPackageInfo> antivirusPackageInfo) {
        // The whole list is written inside a single transaction, so an exception from any one row
        // ends the block without a commit and none of this call's rows are kept.
        DBUtil.performBlocking(this.__db, false, true, __connection -> {
            // The list overload of insert reuses one prepared statement for each entity in list
            // order; if two entries clash on a unique constraint, OR REPLACE leaves the later one
            // in the list as the stored row.
            InstalledApkDao.this.__insertAdapter.insert(__connection, antivirusPackageInfo);
            return null;
        });
    }

    @Override
    public AntivirusPackageInfo getPackageInfo(final String packageName) {
        // Read-only true and transaction false: the lookup is a single SELECT on a read
        // connection, so no transaction is opened.
        return DBUtil.performBlocking(this.__db, true, false, __connection -> {
            // SELECT * returns columns in table order, which is why the indexes below are looked
            // up by name instead of assumed to follow the insert's column list.
            String _sql = "SELECT * FROM installed_apk_info WHERE package_name=?";
            SQLiteStatement _stmt = __connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null argument binds NULL and matches no row, so getPackageInfo(null) returns
                // null instead of throwing.
                if (packageName == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, packageName);
                }
                // Each getColumnIndexOrThrow call resolves a column name to its position in the
                // result once, before stepping. A renamed or dropped column makes the call throw
                // here instead of returning a half-filled entity.
                final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
                final int _columnIndexOfVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version_name");
                final int _columnIndexOfVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version_code");
                final int _columnIndexOfPackageInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_installer");
                final int _columnIndexOfInstallDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "install_date");
                final int _columnIndexOfLastUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_update_date");
                final int _columnIndexOfHomeActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "home_activity");
                final int _columnIndexOfLauncherActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_activity");
                final int _columnIndexOfLauncherIconPresent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_icon_present");
                final int _columnIndexOfDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "device_admin");
                final int _columnIndexOfSystemApp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "system_app");
                final int _columnIndexOfSdkMinVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdk_min_version");
                final int _columnIndexOfSdkTargetVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdk_target_version");
                final int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
                final int _columnIndexOfDexSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dex_size");
                final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
                final int _columnIndexOfParentApkSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parent_apk_sha256");
                final int _columnIndexOfApcDetection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_detection");
                final int _columnIndexOfApcCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_category");
                final int _columnIndexOfApcTTL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_ttl");
                final int _columnIndexOfSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signatures");
                final int _columnIndexOfRandomActivityName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_activity_name");
                final int _columnIndexOfRandomApplicationName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_application_name");
                final int _columnIndexOfRandomActionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_action_name");
                final int _columnIndexOfRandomServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_service_name");
                final int _columnIndexOfMaskedDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "masked_device_admin");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfValidZipAligned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "valid_zip_aligned");
                final int _columnIndexOfValidSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "valid_signatures");
                final int _columnIndexOfResult = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "result");
                final int _columnIndexOfAvkccertVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avkccert_version");
                final int _columnIndexOfIsInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInstalled");
                final AntivirusPackageInfo _result;
                // Only the first row is read: no match yields null, and if several rows matched,
                // the rest are ignored.
                if (_stmt.step()) {
                    final String _tmpPackageName;
                    if (_stmt.isNull(_columnIndexOfPackageName)) {
                        _tmpPackageName = null;
                    } else {
                        _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
                    }
                    final String _tmpVersionName;
                    if (_stmt.isNull(_columnIndexOfVersionName)) {
                        _tmpVersionName = null;
                    } else {
                        _tmpVersionName = _stmt.getText(_columnIndexOfVersionName);
                    }
                    final int _tmpVersionCode;
                    // version_code is read as a long and narrowed with (int); a stored value
                    // outside int range would wrap, for example 4294967297 becomes 1, but a value
                    // that started as an int comes back unchanged.
                    _tmpVersionCode = (int) (_stmt.getLong(_columnIndexOfVersionCode));
                    final String _tmpPackageInstaller;
                    if (_stmt.isNull(_columnIndexOfPackageInstaller)) {
                        _tmpPackageInstaller = null;
                    } else {
                        _tmpPackageInstaller = _stmt.getText(_columnIndexOfPackageInstaller);
                    }
                    final long _tmpInstallDate;
                    _tmpInstallDate = _stmt.getLong(_columnIndexOfInstallDate);
                    final long _tmpLastUpdateDate;
                    _tmpLastUpdateDate = _stmt.getLong(_columnIndexOfLastUpdateDate);
                    final String _tmpHomeActivity;
                    if (_stmt.isNull(_columnIndexOfHomeActivity)) {
                        _tmpHomeActivity = null;
                    } else {
                        _tmpHomeActivity = _stmt.getText(_columnIndexOfHomeActivity);
                    }
                    final String _tmpLauncherActivity;
                    if (_stmt.isNull(_columnIndexOfLauncherActivity)) {
                        _tmpLauncherActivity = null;
                    } else {
                        _tmpLauncherActivity = _stmt.getText(_columnIndexOfLauncherActivity);
                    }
                    // The three Integer columns check isNull first, so a stored NULL becomes a
                    // null Integer and stays distinct from a stored 0.
                    final Integer _tmpLauncherIconPresent;
                    if (_stmt.isNull(_columnIndexOfLauncherIconPresent)) {
                        _tmpLauncherIconPresent = null;
                    } else {
                        _tmpLauncherIconPresent = (int) (_stmt.getLong(_columnIndexOfLauncherIconPresent));
                    }
                    final Integer _tmpDeviceAdmin;
                    if (_stmt.isNull(_columnIndexOfDeviceAdmin)) {
                        _tmpDeviceAdmin = null;
                    } else {
                        _tmpDeviceAdmin = (int) (_stmt.getLong(_columnIndexOfDeviceAdmin));
                    }
                    final Integer _tmpSystemApp;
                    if (_stmt.isNull(_columnIndexOfSystemApp)) {
                        _tmpSystemApp = null;
                    } else {
                        _tmpSystemApp = (int) (_stmt.getLong(_columnIndexOfSystemApp));
                    }
                    final int _tmpSdkMinVersion;
                    _tmpSdkMinVersion = (int) (_stmt.getLong(_columnIndexOfSdkMinVersion));
                    final int _tmpSdkTargetVersion;
                    _tmpSdkTargetVersion = (int) (_stmt.getLong(_columnIndexOfSdkTargetVersion));
                    final String _tmpSha256;
                    if (_stmt.isNull(_columnIndexOfSha256)) {
                        _tmpSha256 = null;
                    } else {
                        _tmpSha256 = _stmt.getText(_columnIndexOfSha256);
                    }
                    final long _tmpDexSize;
                    _tmpDexSize = _stmt.getLong(_columnIndexOfDexSize);
                    final long _tmpSize;
                    _tmpSize = _stmt.getLong(_columnIndexOfSize);
                    final String _tmpParent_apk_sha256;
                    if (_stmt.isNull(_columnIndexOfParentApkSha256)) {
                        _tmpParent_apk_sha256 = null;
                    } else {
                        _tmpParent_apk_sha256 = _stmt.getText(_columnIndexOfParentApkSha256);
                    }
                    final String _tmpApcDetection;
                    if (_stmt.isNull(_columnIndexOfApcDetection)) {
                        _tmpApcDetection = null;
                    } else {
                        _tmpApcDetection = _stmt.getText(_columnIndexOfApcDetection);
                    }
                    final int _tmpApcCategory;
                    _tmpApcCategory = (int) (_stmt.getLong(_columnIndexOfApcCategory));
                    final long _tmpApcTTL;
                    _tmpApcTTL = _stmt.getLong(_columnIndexOfApcTTL);
                    final String _tmpSignatures;
                    if (_stmt.isNull(_columnIndexOfSignatures)) {
                        _tmpSignatures = null;
                    } else {
                        _tmpSignatures = _stmt.getText(_columnIndexOfSignatures);
                    }
                    final boolean _tmpRandomActivityName;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfRandomActivityName));
                    // Each boolean column compares the stored number with 0: 1 gives true and 0
                    // gives false, matching the 1L/0L the binders write.
                    _tmpRandomActivityName = _tmp != 0;
                    final boolean _tmpRandomApplicationName;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfRandomApplicationName));
                    _tmpRandomApplicationName = _tmp_1 != 0;
                    final boolean _tmpRandomActionName;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfRandomActionName));
                    _tmpRandomActionName = _tmp_2 != 0;
                    final boolean _tmpRandomServiceName;
                    final int _tmp_3;
                    _tmp_3 = (int) (_stmt.getLong(_columnIndexOfRandomServiceName));
                    _tmpRandomServiceName = _tmp_3 != 0;
                    final boolean _tmpMaskedDeviceAdmin;
                    final int _tmp_4;
                    _tmp_4 = (int) (_stmt.getLong(_columnIndexOfMaskedDeviceAdmin));
                    _tmpMaskedDeviceAdmin = _tmp_4 != 0;
                    final String _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus);
                    }
                    final boolean _tmpValidZipAligned;
                    final int _tmp_5;
                    _tmp_5 = (int) (_stmt.getLong(_columnIndexOfValidZipAligned));
                    _tmpValidZipAligned = _tmp_5 != 0;
                    final boolean _tmpValidSignatures;
                    final int _tmp_6;
                    _tmp_6 = (int) (_stmt.getLong(_columnIndexOfValidSignatures));
                    _tmpValidSignatures = _tmp_6 != 0;
                    final String _tmpResult;
                    if (_stmt.isNull(_columnIndexOfResult)) {
                        _tmpResult = null;
                    } else {
                        _tmpResult = _stmt.getText(_columnIndexOfResult);
                    }
                    final String _tmpAvkccert_version;
                    if (_stmt.isNull(_columnIndexOfAvkccertVersion)) {
                        _tmpAvkccert_version = null;
                    } else {
                        _tmpAvkccert_version = _stmt.getText(_columnIndexOfAvkccertVersion);
                    }
                    final boolean _tmpIsInstalled;
                    final int _tmp_7;
                    _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsInstalled));
                    _tmpIsInstalled = _tmp_7 != 0;
                    // The constructor takes 31 values, every column except isInstalled, in table
                    // column order. Swapping two arguments of the same type, such as the two long
                    // dates or two nullable strings, would still compile but mix up fields, so
                    // this order must follow the entity's constructor exactly.
                    _result = new AntivirusPackageInfo(_tmpPackageName, _tmpVersionName, _tmpVersionCode, _tmpPackageInstaller, _tmpInstallDate, _tmpLastUpdateDate, _tmpHomeActivity, _tmpLauncherActivity, _tmpLauncherIconPresent, _tmpDeviceAdmin, _tmpSystemApp, _tmpSdkMinVersion, _tmpSdkTargetVersion, _tmpSha256, _tmpDexSize, _tmpSize, _tmpParent_apk_sha256, _tmpApcDetection, _tmpApcCategory, _tmpApcTTL, _tmpSignatures, _tmpRandomActivityName, _tmpRandomApplicationName, _tmpRandomActionName, _tmpRandomServiceName, _tmpMaskedDeviceAdmin, _tmpStatus, _tmpValidZipAligned, _tmpValidSignatures, _tmpResult, _tmpAvkccert_version);
                    // isInstalled is applied after construction because the constructor does not
                    // take it; without this call the returned entity would keep whatever the
                    // constructor leaves in that field instead of the stored value.
                    _result.setInstalled(_tmpIsInstalled);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                // The statement is closed in finally, so it is released both after a normal return
                // and when binding, column lookup or reading throws.
                _stmt.close();
            }
        });
    }

    @Override
    public List<AntivirusPackageInfo> getAllPackages() {
        // Same read-only, no-transaction flags as getPackageInfo; the whole table is read in one
        // statement on one connection.
        return DBUtil.performBlocking(this.__db, true, false, __connection -> {
            // No ORDER BY is given, so callers cannot rely on the order of the returned list.
            String _sql = "SELECT * FROM installed_apk_info";
            SQLiteStatement _stmt = __connection.prepare(_sql);
            try {
                // Column positions are resolved once here and reused for every row in the loop,
                // instead of being looked up again per row.
                final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
                final int _columnIndexOfVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version_name");
                final int _columnIndexOfVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version_code");
                final int _columnIndexOfPackageInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_installer");
                final int _columnIndexOfInstallDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "install_date");
                final int _columnIndexOfLastUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_update_date");
                final int _columnIndexOfHomeActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "home_activity");
                final int _columnIndexOfLauncherActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_activity");
                final int _columnIndexOfLauncherIconPresent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "launcher_icon_present");
                final int _columnIndexOfDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "device_admin");
                final int _columnIndexOfSystemApp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "system_app");
                final int _columnIndexOfSdkMinVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdk_min_version");
                final int _columnIndexOfSdkTargetVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdk_target_version");
                final int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
                final int _columnIndexOfDexSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dex_size");
                final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
                final int _columnIndexOfParentApkSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parent_apk_sha256");
                final int _columnIndexOfApcDetection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_detection");
                final int _columnIndexOfApcCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_category");
                final int _columnIndexOfApcTTL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "apc_ttl");
                final int _columnIndexOfSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signatures");
                final int _columnIndexOfRandomActivityName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_activity_name");
                final int _columnIndexOfRandomApplicationName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_application_name");
                final int _columnIndexOfRandomActionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_action_name");
                final int _columnIndexOfRandomServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "random_service_name");
                final int _columnIndexOfMaskedDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "masked_device_admin");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfValidZipAligned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "valid_zip_aligned");
                final int _columnIndexOfValidSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "valid_signatures");
                final int _columnIndexOfResult = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "result");
                final int _columnIndexOfAvkccertVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avkccert_version");
                final int _columnIndexOfIsInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInstalled");
                // An empty table leaves this list empty instead of null; a new ArrayList is built
                // on each call and returned as is.
                final List<AntivirusPackageInfo> _result = new ArrayList<AntivirusPackageInfo>();
                // step() advances one row per pass and returns false after the last row, which
                // ends the loop.
                while (_stmt.step()) {
                    final AntivirusPackageInfo _item;
                    final String _tmpPackageName;
                    if (_stmt.isNull(_columnIndexOfPackageName)) {
                        _tmpPackageName = null;
                    } else {
                        _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
                    }
                    final String _tmpVersionName;
                    if (_stmt.isNull(_columnIndexOfVersionName)) {
                        _tmpVersionName = null;
                    } else {
                        _tmpVersionName = _stmt.getText(_columnIndexOfVersionName);
                    }
                    final int _tmpVersionCode;
                    _tmpVersionCode = (int) (_stmt.getLong(_columnIndexOfVersionCode));
                    final String _tmpPackageInstaller;
                    if (_stmt.isNull(_columnIndexOfPackageInstaller)) {
                        _tmpPackageInstaller = null;
                    } else {
                        _tmpPackageInstaller = _stmt.getText(_columnIndexOfPackageInstaller);
                    }
                    final long _tmpInstallDate;
                    _tmpInstallDate = _stmt.getLong(_columnIndexOfInstallDate);
                    final long _tmpLastUpdateDate;
                    _tmpLastUpdateDate = _stmt.getLong(_columnIndexOfLastUpdateDate);
                    final String _tmpHomeActivity;
                    if (_stmt.isNull(_columnIndexOfHomeActivity)) {
                        _tmpHomeActivity = null;
                    } else {
                        _tmpHomeActivity = _stmt.getText(_columnIndexOfHomeActivity);
                    }
                    final String _tmpLauncherActivity;
                    if (_stmt.isNull(_columnIndexOfLauncherActivity)) {
                        _tmpLauncherActivity = null;
                    } else {
                        _tmpLauncherActivity = _stmt.getText(_columnIndexOfLauncherActivity);
                    }
                    final Integer _tmpLauncherIconPresent;
                    if (_stmt.isNull(_columnIndexOfLauncherIconPresent)) {
                        _tmpLauncherIconPresent = null;
                    } else {
                        _tmpLauncherIconPresent = (int) (_stmt.getLong(_columnIndexOfLauncherIconPresent));
                    }
                    final Integer _tmpDeviceAdmin;
                    if (_stmt.isNull(_columnIndexOfDeviceAdmin)) {
                        _tmpDeviceAdmin = null;
                    } else {
                        _tmpDeviceAdmin = (int) (_stmt.getLong(_columnIndexOfDeviceAdmin));
                    }
                    final Integer _tmpSystemApp;
                    if (_stmt.isNull(_columnIndexOfSystemApp)) {
                        _tmpSystemApp = null;
                    } else {
                        _tmpSystemApp = (int) (_stmt.getLong(_columnIndexOfSystemApp));
                    }
                    final int _tmpSdkMinVersion;
                    _tmpSdkMinVersion = (int) (_stmt.getLong(_columnIndexOfSdkMinVersion));
                    final int _tmpSdkTargetVersion;
                    _tmpSdkTargetVersion = (int) (_stmt.getLong(_columnIndexOfSdkTargetVersion));
                    final String _tmpSha256;
                    if (_stmt.isNull(_columnIndexOfSha256)) {
                        _tmpSha256 = null;
                    } else {
                        _tmpSha256 = _stmt.getText(_columnIndexOfSha256);
                    }
                    final long _tmpDexSize;
                    _tmpDexSize = _stmt.getLong(_columnIndexOfDexSize);
                    final long _tmpSize;
                    _tmpSize = _stmt.getLong(_columnIndexOfSize);
                    final String _tmpParent_apk_sha256;
                    if (_stmt.isNull(_columnIndexOfParentApkSha256)) {
                        _tmpParent_apk_sha256 = null;
                    } else {
                        _tmpParent_apk_sha256 = _stmt.getText(_columnIndexOfParentApkSha256);
                    }
                    final String _tmpApcDetection;
                    if (_stmt.isNull(_columnIndexOfApcDetection)) {
                        _tmpApcDetection = null;
                    } else {
                        _tmpApcDetection = _stmt.getText(_columnIndexOfApcDetection);
                    }
                    final int _tmpApcCategory;
                    _tmpApcCategory = (int) (_stmt.getLong(_columnIndexOfApcCategory));
                    final long _tmpApcTTL;
                    _tmpApcTTL = _stmt.getLong(_columnIndexOfApcTTL);
                    final String _tmpSignatures;
                    if (_stmt.isNull(_columnIndexOfSignatures)) {
                        _tmpSignatures = null;
                    } else {
                        _tmpSignatures = _stmt.getText(_columnIndexOfSignatures);
                    }
                    final boolean _tmpRandomActivityName;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfRandomActivityName));
                    _tmpRandomActivityName = _tmp != 0;
                    final boolean _tmpRandomApplicationName;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfRandomApplicationName));
                    _tmpRandomApplicationName = _tmp_1 != 0;
                    final boolean _tmpRandomActionName;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfRandomActionName));
                    _tmpRandomActionName = _tmp_2 != 0;
                    final boolean _tmpRandomServiceName;
                    final int _tmp_3;
                    _tmp_3 = (int) (_stmt.getLong(_columnIndexOfRandomServiceName));
                    _tmpRandomServiceName = _tmp_3 != 0;
                    final boolean _tmpMaskedDeviceAdmin;
                    final int _tmp_4;
                    _tmp_4 = (int) (_stmt.getLong(_columnIndexOfMaskedDeviceAdmin));
                    _tmpMaskedDeviceAdmin = _tmp_4 != 0;
                    final String _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus);
                    }
                    final boolean _tmpValidZipAligned;
                    final int _tmp_5;
                    _tmp_5 = (int) (_stmt.getLong(_columnIndexOfValidZipAligned));
                    _tmpValidZipAligned = _tmp_5 != 0;
                    final boolean _tmpValidSignatures;
                    final int _tmp_6;
                    _tmp_6 = (int) (_stmt.getLong(_columnIndexOfValidSignatures));
                    _tmpValidSignatures = _tmp_6 != 0;
                    final String _tmpResult;
                    if (_stmt.isNull(_columnIndexOfResult)) {
                        _tmpResult = null;
                    } else {
                        _tmpResult = _stmt.getText(_columnIndexOfResult);
                    }
                    final String _tmpAvkccert_version;
                    if (_stmt.isNull(_columnIndexOfAvkccertVersion)) {
                        _tmpAvkccert_version = null;
                    } else {
                        _tmpAvkccert_version = _stmt.getText(_columnIndexOfAvkccertVersion);
                    }
                    final boolean _tmpIsInstalled;
                    final int _tmp_7;
                    _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsInstalled));
                    _tmpIsInstalled = _tmp_7 != 0;
                    // Each row becomes its own new entity, built from the 31 constructor values
                    // read above in the same order as getPackageInfo uses.
                    _item = new AntivirusPackageInfo(_tmpPackageName, _tmpVersionName, _tmpVersionCode, _tmpPackageInstaller, _tmpInstallDate, _tmpLastUpdateDate, _tmpHomeActivity, _tmpLauncherActivity, _tmpLauncherIconPresent, _tmpDeviceAdmin, _tmpSystemApp, _tmpSdkMinVersion, _tmpSdkTargetVersion, _tmpSha256, _tmpDexSize, _tmpSize, _tmpParent_apk_sha256, _tmpApcDetection, _tmpApcCategory, _tmpApcTTL, _tmpSignatures, _tmpRandomActivityName, _tmpRandomApplicationName, _tmpRandomActionName, _tmpRandomServiceName, _tmpMaskedDeviceAdmin, _tmpStatus, _tmpValidZipAligned, _tmpValidSignatures, _tmpResult, _tmpAvkccert_version);
                    // The entity is completed with its stored isInstalled flag before it is added,
                    // so the list never holds an object missing that value.
                    _item.setInstalled(_tmpIsInstalled);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteByPackageName(final String packageName) {
        // Runs writable and in a transaction like the adapter-based writes, but prepares its own
        // SQL instead of going through __deleteAdapter, so it needs only a name and not a full
        // entity.
        DBUtil.performBlocking(this.__db, false, true, __connection -> {
            String _sql = "DELETE FROM installed_apk_info WHERE package_name=?";
            SQLiteStatement _stmt = __connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (packageName == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, packageName);
                }
                // A single step() executes the DELETE; the number of removed rows is not read, so
                // the caller cannot tell whether the package was present. A null name matches no
                // row.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Runs caller-supplied SQL and returns the first column of the first row as an int; for
     * example, SELECT COUNT(*) FROM installed_apk_info on a table holding 5 rows returns 5.
     */
    @Override
    public int runRawQuery(@NonNull final SupportSQLiteQuery query) {
        // The SQL text and its argument bindings are taken out of the SupportSQLiteQuery before
        // the connection is opened; the binding function is applied to the statement prepared
        // below.
        final RoomRawQuery roomSQLiteQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        final String _sql = roomSQLiteQuery.getSql();
        // The connection is requested read-only and outside a transaction, so the passed query is
        // run as a read.
        return DBUtil.performBlocking(this.__db, true, false, __connection -> {
            SQLiteStatement _stmt = __connection.prepare(_sql);
            try {
                // Applies the caller's argument values to the prepared statement before stepping;
                // without it any ? placeholders would stay unbound, and SQLite treats unbound
                // parameters as NULL.
                roomSQLiteQuery.getBindingFunction().invoke(_stmt);
                final Integer _result;
                // Column 0 is read as a long and narrowed to int, so a result beyond int range
                // wraps; any further columns and rows are ignored.
                if (_stmt.step()) {
                    _result = (int) (_stmt.getLong(0));
                } else {
                    // An empty result gives 0, so a query that finds nothing and one whose first
                    // value is 0 look the same to the caller.
                    _result = 0;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns an empty list because every entity field here binds directly as text or a long, so
     * this DAO needs no type converter classes.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
