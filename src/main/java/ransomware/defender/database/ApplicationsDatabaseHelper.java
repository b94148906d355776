/*
 * Defines the SQLite schema for applications, their permissions and the links between them. All
 * three tables are created on first open and rebuilt from scratch when the schema version changes.
 */
package ransomware.defender.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationsDatabaseHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(
                "CREATE TABLE applications(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "app_name TEXT," +
                        "app_package TEXT," +
                        "path TEXT," +
                        "source TEXT," +
                        "points INT," +
                        "mark INT," +
                        "description TEXT," +
                        "deleted INT," +
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );

        sqLiteDatabase.execSQL(
                "CREATE TABLE permissions(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name TEXT," +
                        "description TEXT," +
                        "level TEXT," +
                        "deleted INT," +
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );

        // The composite primary key lets each app and permission pair appear only once, so
        // inserting the same pair again fails with a constraint error.
        sqLiteDatabase.execSQL(
                "CREATE TABLE apps_permissions(" +
                        "permission_id INT," +
                        "app_id INT, " +
                        "PRIMARY KEY(app_id,permission_id)" +
                        ")"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops all three tables, so stored rows are lost and onCreate rebuilds
        // them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS applications");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS permissions");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS apps_permissions");
        onCreate(sqLiteDatabase);
    }

    /**
     * A null database name makes SQLiteOpenHelper open an in-memory database, so these tables last
     * only while that connection stays open.
     */
    protected ApplicationsDatabaseHelper() {
        super(null, null, 1, null);
    }
}
