/*
 * Stores and reads rows of the `upload_package_info` table on top of a Room database. Writes go
 * through two adapters built once in the constructor, one that inserts with replace-on-conflict
 * and one that deletes by digest. Deleting by path and both queries prepare their own SQL. Every
 * public method passes a lambda to DBUtil.performBlocking, which blocks the calling thread and
 * supplies a connection; writes run inside a transaction, and reads run read-only without one.
 * Each statement prepared here is closed in a finally block, so it is released even when binding
 * or stepping throws.
 */
package installedapps.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.brarilia.mavapi.internal.db.UploadPackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UploadPackageDaoImpl implements UploadPackageDao {
    /**
     * Database whose connections every operation borrows through performBlocking.
     */
    private final RoomDatabase __db;
    private final EntityDeleteOrUpdateAdapter<UploadPackageInfo> __deleteAdapterOfUploadPackageInfo;
    private final EntityInsertAdapter<UploadPackageInfo> __insertAdapterOfUploadPackageInfo;

    public UploadPackageDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // Reused for every insertAll call; the five placeholders are bound by 1-based position, in
        // the same order as the column list.
        this.__insertAdapterOfUploadPackageInfo = new EntityInsertAdapter<UploadPackageInfo>() {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that clashes with an existing one on a unique or primary
                // key replace it instead of failing the insert.
                return "INSERT OR REPLACE INTO `upload_package_info` (`digest`,`package_name`,`package_path`,`ttl`,`modified_at`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement sQLiteStatement, UploadPackageInfo uploadPackageInfo) {
                // The three text fields bind SQL NULL when absent; ttl and modified_at are bound
                // directly as longs.
                if (uploadPackageInfo.getDigest() == null) {
                    sQLiteStatement.bindNull(1);
                } else {
                    sQLiteStatement.bindText(1, uploadPackageInfo.getDigest());
                }
                if (uploadPackageInfo.getPackageName() == null) {
                    sQLiteStatement.bindNull(2);
                } else {
                    sQLiteStatement.bindText(2, uploadPackageInfo.getPackageName());
                }
                if (uploadPackageInfo.getPackagePath() == null) {
                    sQLiteStatement.bindNull(3);
                } else {
                    sQLiteStatement.bindText(3, uploadPackageInfo.getPackagePath());
                }
                sQLiteStatement.bindLong(4, uploadPackageInfo.getTtl());
                sQLiteStatement.bindLong(5, uploadPackageInfo.getModifiedAt());
            }
        };
        // Matches rows by digest alone, so the other fields of the passed object play no part in
        // which rows are removed.
        this.__deleteAdapterOfUploadPackageInfo = new EntityDeleteOrUpdateAdapter<UploadPackageInfo>() {
            @Override
            protected String createQuery() {
                return "DELETE FROM `upload_package_info` WHERE `digest` = ?";
            }

            @Override
            protected void bind(SQLiteStatement sQLiteStatement, UploadPackageInfo uploadPackageInfo) {
                // A null digest binds NULL, and `digest = NULL` is never true in SQL, so nothing
                // is deleted.
                if (uploadPackageInfo.getDigest() == null) {
                    sQLiteStatement.bindNull(1);
                } else {
                    sQLiteStatement.bindText(1, uploadPackageInfo.getDigest());
                }
            }
        };
    }

    @Override
    public void delete(UploadPackageInfo uploadPackageInfo) {
        // Calling getClass throws NullPointerException on a null argument before any database work
        // starts.
        uploadPackageInfo.getClass();
        // The flags mean not read-only and inside a transaction.
        DBUtil.performBlocking(this.__db, false, true, connection -> deleteWithConnection(uploadPackageInfo, connection));
    }

    /**
     * Returns null only because the block handed to performBlocking must produce a value.
     */
    private Object deleteWithConnection(UploadPackageInfo uploadPackageInfo, SQLiteConnection sQLiteConnection) {
        this.__deleteAdapterOfUploadPackageInfo.handle(sQLiteConnection, uploadPackageInfo);
        return null;
    }

    @Override
    public void insertAll(List<UploadPackageInfo> list) {
        list.getClass();
        // The whole list is written in one transaction, so an exception partway through rolls back
        // the rows already inserted by this call.
        DBUtil.performBlocking(this.__db, false, true, connection -> insertAllWithConnection(list, connection));
    }

    private Object insertAllWithConnection(List list, SQLiteConnection sQLiteConnection) {
        // Inserts the elements in list order; an empty list writes nothing.
        this.__insertAdapterOfUploadPackageInfo.insert(sQLiteConnection, list);
        return null;
    }

    @Override
    public void deleteByPath(final String packagePath) {
        DBUtil.performBlocking(this.__db, false, true, connection -> deleteByPathWithConnection(packagePath, connection));
    }

    private static Object deleteByPathWithConnection(String packagePath, SQLiteConnection sQLiteConnection) {
        // Removes every row with this path, not just the first.
        SQLiteStatement prepare = sQLiteConnection.prepare("DELETE FROM upload_package_info WHERE package_path=?");
        try {
            // Binding NULL makes `package_path = NULL` match no row, so a null path deletes
            // nothing.
            if (packagePath == null) {
                prepare.bindNull(1);
            } else {
                prepare.bindText(1, packagePath);
            }
            // A single step runs the DELETE; its result is not needed.
            prepare.step();
            return null;
        } finally {
            prepare.close();
        }
    }

    @Override
    public List<UploadPackageInfo> getUploadPackages() {
        final String sql = "SELECT * FROM upload_package_info";
        // The flags mean read-only and no transaction.
        return DBUtil.performBlocking(this.__db, true, false, connection -> queryUploadPackages(sql, connection));
    }

    private static List<UploadPackageInfo> queryUploadPackages(String sql, SQLiteConnection sQLiteConnection) {
        SQLiteStatement prepare = sQLiteConnection.prepare(sql);
        try {
            // Columns are found by name because SELECT * fixes no order in code; a missing column
            // throws here, before any row is read.
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "digest");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "package_name");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "package_path");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "ttl");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "modified_at");
            ArrayList<UploadPackageInfo> arrayList = new ArrayList<>();
            // step returns false after the last row, so an empty table gives an empty list, never
            // null.
            while (prepare.step()) {
                // Text columns keep NULL as null; ttl and modified_at are read with getLong, which
                // SQLite answers with 0 for a NULL value.
                arrayList.add(new UploadPackageInfo(prepare.isNull(columnIndexOrThrow) ? null : prepare.getText(columnIndexOrThrow), prepare.isNull(columnIndexOrThrow2) ? null : prepare.getText(columnIndexOrThrow2), prepare.isNull(columnIndexOrThrow3) ? null : prepare.getText(columnIndexOrThrow3), prepare.getLong(columnIndexOrThrow4), prepare.getLong(columnIndexOrThrow5)));
            }
            return arrayList;
        } finally {
            prepare.close();
        }
    }

    @Override
    public UploadPackageInfo getByPath(final String packagePath) {
        return DBUtil.performBlocking(this.__db, true, false, connection -> queryByPath(packagePath, connection));
    }

    private static UploadPackageInfo queryByPath(String packagePath, SQLiteConnection sQLiteConnection) {
        SQLiteStatement prepare = sQLiteConnection.prepare("SELECT * FROM upload_package_info WHERE package_path=?");
        try {
            // A null path binds NULL, which matches no row, so the method then returns null.
            if (packagePath == null) {
                prepare.bindNull(1);
            } else {
                prepare.bindText(1, packagePath);
            }
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "digest");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "package_name");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "package_path");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "ttl");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "modified_at");
            UploadPackageInfo uploadPackageInfo = null;
            // Only the first result row is read; if several rows share the path, the rest are
            // ignored, and with no ORDER BY which one comes first is not fixed.
            if (prepare.step()) {
                uploadPackageInfo = new UploadPackageInfo(prepare.isNull(columnIndexOrThrow) ? null : prepare.getText(columnIndexOrThrow), prepare.isNull(columnIndexOrThrow2) ? null : prepare.getText(columnIndexOrThrow2), prepare.isNull(columnIndexOrThrow3) ? null : prepare.getText(columnIndexOrThrow3), prepare.getLong(columnIndexOrThrow4), prepare.getLong(columnIndexOrThrow5));
            }
            // Null when no row has this path.
            return uploadPackageInfo;
        } finally {
            prepare.close();
        }
    }

    /**
     * Reports no type converters, since every column is bound and read directly as text or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
