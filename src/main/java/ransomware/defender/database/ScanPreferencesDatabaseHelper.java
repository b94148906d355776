/*
 * Saves and reloads two lists in SQLite: a set of selected files or folders, and a stack of paths
 * whose order is kept through order_num. insertSelectedFile and insertStack append rows,
 * getSelectedFiles and getStack rebuild FileModel objects from them, and deleteAll empties both
 * tables. Every data method is synchronized on the helper, so concurrent calls on it run one at a
 * time.
 */
package ransomware.defender.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import ransomware.defender.model.FileModel;

public class ScanPreferencesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call using that call's context; contexts passed in later
     * calls are ignored.
     */
    private static ScanPreferencesDatabaseHelper INSTANCE = null;

    private ScanPreferencesDatabaseHelper(Context context) {
        super(context, "scanPrefsDb", null, 3);
    }

    public static ScanPreferencesDatabaseHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ScanPreferencesDatabaseHelper(context);
        }
        return INSTANCE;
    }

    /**
     * Same UTC fixed-width layout as the report timestamps, with a new formatter built on each
     * call.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * ROOT_DIR and APPS_DIR are marker paths, turned into directory models without touching the
     * file system. Other paths are resolved through File, so isDirectory reflects the disk at read
     * time, and a folder removed since saving comes back as a non-directory. Stack rows have no
     * installed_app column, so getColumnIndex returns -1 and the model keeps its default flag.
     */
    private FileModel getFileModelFromCursor(Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex("path")).equals("ROOT_DIR")) {
            FileModel fileModel = new FileModel();
            fileModel.setName("ROOT_DIR");
            fileModel.setPath("ROOT_DIR");
            fileModel.setDirectory(true);

            return fileModel;
        }

        if (cursor.getString(cursor.getColumnIndex("path")).equals("APPS_DIR")) {
            FileModel fileModel = new FileModel();
            fileModel.setName("APPS_DIR");
            fileModel.setPath("APPS_DIR");
            fileModel.setDirectory(true);

            return fileModel;
        }

        FileModel fileModel = new FileModel();
        File file = new File(cursor.getString(cursor.getColumnIndex("path")));
        fileModel.setName(file.getName());
        fileModel.setPath(file.getAbsolutePath());
        if (cursor.getColumnIndex("installed_app") != -1) {
            fileModel.setInstalledApk(cursor.getInt(cursor.getColumnIndex("installed_app")) == 1);
        }
        fileModel.setDirectory(file.isDirectory());

        return fileModel;
    }

    public synchronized int deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Clears both tables and returns the total number of rows removed. Because the insert
        // methods append, call this before saving a new stack or selection.
        int deletedStack = db.delete("stack", null, null);
        int deletedSelectedFiles = db.delete("selected_files", null, null);

        return deletedStack + deletedSelectedFiles;
    }

    public synchronized List<FileModel> getSelectedFiles() {
        SQLiteDatabase db = this.getReadableDatabase();
        // An empty table yields an empty list.
        Cursor selectedFilesCursor = db.rawQuery("SELECT * FROM selected_files", null);

        List<FileModel> selectedFiles = new ArrayList<>();

        if (selectedFilesCursor.moveToFirst()) {
            do {
                selectedFiles.add(getFileModelFromCursor(selectedFilesCursor));
            } while (selectedFilesCursor.moveToNext());
        }

        selectedFilesCursor.close();

        return selectedFiles;
    }

    public synchronized Stack<FileModel> getStack() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Ascending order_num pushes the bottom element first, so the row with the highest
        // order_num ends on top, restoring the order insertStack saved.
        Cursor stackCursor = db.rawQuery("SELECT * FROM stack ORDER BY order_num ASC", null);

        Stack<FileModel> stack = new Stack<>();

        if (stackCursor.moveToFirst()) {

            do {
                stack.push(getFileModelFromCursor(stackCursor));
            } while (stackCursor.moveToNext());

        }

        stackCursor.close();

        return stack;
    }

    public synchronized long insertSelectedFile(List<FileModel> selectedFiles) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Each file becomes its own row, with installed_app stored as 1 or 0. Duplicates are not
        // detected, and the method returns 0 whatever was inserted.
        for (FileModel fileModel : selectedFiles) {

            // ----- Insert selected file -----

            ContentValues values = new ContentValues();
            values.put("path", fileModel.getPath());
            values.put("installed_app", fileModel.isInstalledApk() ? 1 : 0);
            values.put("created_at", getDateTime());
            values.put("updated_at", getDateTime());

            db.insert("selected_files", null, values);
        }

        return 0;
    }

    public synchronized long insertStack(Stack<FileModel> scanStack) {
        SQLiteDatabase db = this.getWritableDatabase();

        int i = 0;
        // copyInto copies in Vector index order, bottom of the stack first, so order_num 0 marks
        // the bottom. For example, with A, B and C pushed in that order, the rows get A 0, B 1, C
        // 2, and getStack pushes them back the same way, leaving C on top.
        FileModel[] scanList = new FileModel[scanStack.size()];
        scanStack.copyInto(scanList);
        for (FileModel fileModel : scanList) {
            ContentValues values = new ContentValues();
            values.put("path", fileModel.getPath());
            values.put("order_num", i);
            values.put("created_at", getDateTime());
            values.put("updated_at", getDateTime());

            db.insert("stack", null, values);
            i++;
        }

        // Returns 0 whatever was inserted; the new rows are appended to any already stored.
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(
                "CREATE TABLE stack(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "path TEXT," +
                        "order_num INT," +
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );

        // installed_app exists only in this table; stack rows carry just the path and its order.
        sqLiteDatabase.execSQL(
                "CREATE TABLE selected_files(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "path TEXT," +
                        "installed_app INTEGER," +  // 1 or 0
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version change drops both tables, discarding any saved stack and selection.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS stack");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS selected_files");
        onCreate(sqLiteDatabase);
    }
}
