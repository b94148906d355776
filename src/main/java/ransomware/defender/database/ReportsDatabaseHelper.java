/*
 * Stores scan reports and the threats each scan found in a local SQLite database, and answers
 * queries about them. getInstance hands out one lazily created helper, and each method opens the
 * database itself through getWritableDatabase or getReadableDatabase. Deletion is a soft delete
 * that sets deleted to 1: getAllReports skips those rows, while the other reads still return them.
 * Timestamps are UTC strings from getDateTime, whose fixed-width layout lets SQL compare and sort
 * them as text. A threat's action column records what the user did, and isIgnored reads it to
 * recognise threats dismissed in earlier scans.
 */
package ransomware.defender.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ransomware.defender.AVApplication;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;

/**
 * <p>
 * Name of the database : reportsDb
 * Name of the first table : reports
 * name of the second table : threats
 */

public class ReportsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = ReportsDatabaseHelper.class.getSimpleName();

    /**
     * Cached by getInstance; the public constructor can still create separate helpers that bypass
     * it.
     */
    private static ReportsDatabaseHelper INSTANCE = null;

    public ReportsDatabaseHelper(Context context) {
        // Raising this version number triggers onUpgrade, which drops both tables along with every
        // stored report and threat.
        super(context, "reportsDb", null, 8);
    }

    /**
     * A fresh formatter is built per call because SimpleDateFormat keeps mutable state and is not
     * thread-safe. Zero-padded fields in UTC make string order match time order, which the
     * created_at comparisons and sorts rely on.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and each build a
     * helper.
     */
    public static synchronized ReportsDatabaseHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportsDatabaseHelper(AVApplication.getContext());
        }
        return INSTANCE;
    }

    /**
     * Maps the cursor's current row to a ReportModel. getColumnIndexOrThrow makes a missing column
     * fail at once instead of reading index -1, and deleted becomes true only for the stored value
     * 1.
     */
    private ReportModel getReportFromCursor(Cursor cursor) {
        ReportModel report = new ReportModel();
        report.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        report.setThreatsFound(cursor.getInt(cursor.getColumnIndexOrThrow("threats_found")));
        report.setThreatsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("threats_deleted")));
        report.setThreatsIgnored(cursor.getInt(cursor.getColumnIndexOrThrow("threats_ignored")));
        report.setScanType(cursor.getInt(cursor.getColumnIndexOrThrow("scan_type")));
        report.setScanPath(cursor.getString(cursor.getColumnIndexOrThrow("scan_path")));
        report.setScanDuration(cursor.getInt(cursor.getColumnIndexOrThrow("scan_duration")));
        report.setFileCount(cursor.getInt(cursor.getColumnIndexOrThrow("file_count")));
        report.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1);
        report.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        report.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
        return report;
    }

    /**
     * Same mapping for threat rows: installed_app_package feeds setInstalledApkPackageName, and
     * deleted is true only for the stored value 1.
     */
    private ThreatModel getThreatFromCursor(Cursor cursor) {

        ThreatModel threatModel = new ThreatModel();
        threatModel.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        threatModel.setReportId(cursor.getInt(cursor.getColumnIndexOrThrow("report_id")));
        threatModel.setCause(cursor.getString(cursor.getColumnIndexOrThrow("cause")));
        threatModel.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        threatModel.setArchivePath(cursor.getString(cursor.getColumnIndexOrThrow("archive_path")));
        threatModel.setInstalledApkPackageName(cursor.getString(cursor.getColumnIndexOrThrow("installed_app_package")));
        threatModel.setMaliciousScore(cursor.getInt(cursor.getColumnIndexOrThrow("malicious_score")));
        threatModel.setAction(cursor.getInt(cursor.getColumnIndexOrThrow("action")));
        threatModel.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1);
        threatModel.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        threatModel.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
        return threatModel;
    }

    /**
     * Soft-deletes one report and returns the number of rows changed, which is 0 when the id is
     * absent. Its threats keep deleted at 0 unless deleteThreatsForReport is also called.
     */
    public int deleteReport(long reportId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return db.update("reports", values, "id = ?", new String[]{Long.toString(reportId)});
    }

    // Eliminar todos los reportes creados antes de la fecha spuesta
    public int deleteReportsBefore(String limitDateString) {
        // limitDateString must use the getDateTime layout, because created_at is compared as text;
        // any other layout compares character by character and selects the wrong rows.
        SQLiteDatabase db = getWritableDatabase();
        // Reports already flagged deleted also match, so their threats are flagged again, which
        // leaves them unchanged.
        Cursor cursor = db.rawQuery("SELECT id FROM reports WHERE created_at < ?", new String[]{limitDateString});

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each matching report's threats are soft-deleted in a separate update, one
                    // report at a time.
                    deleteThreatsForReport(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        // The return counts matching reports only, including ones already flagged, and not the
        // threats changed above.
        return db.update("reports", values, "created_at < ?", new String[]{limitDateString});
    }

    // Eliminar todos los threats de un reporte
    public int deleteThreatsForReport(long reportId) {
        // Flags every threat of the report, already-flagged ones included, and returns how many
        // rows matched.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return db.update("threats", values, "report_id = ?", new String[]{Long.toString(reportId)});
    }

    // Obtener todos los reportes
    public List<ReportModel> getAllReports() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ReportModel> reports = new ArrayList<>();

        // Only rows with deleted 0 are listed, newest first, because created_at sorts
        // chronologically as text. Rows with equal timestamps come back in no set order, and with
        // no rows left the result is an empty list, never null.
        Cursor cursor = db.rawQuery("SELECT * FROM reports WHERE deleted = 0 ORDER BY created_at DESC", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    reports.add(getReportFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return reports;
    }

    // Obtener el ultimo reporte
    public ReportModel getLastReport() {
        // The inner aggregate always yields one row holding the largest id in the table,
        // soft-deleted reports counted, and the join fetches that row's columns. With
        // AUTOINCREMENT this is the most recently inserted report; an empty table gives a NULL
        // max, no join match and a null return.
        SQLiteDatabase db = this.getReadableDatabase();
        ReportModel report = null;

        // Seleccionar el reporte con el ID mas grande entre los mas recientes
        Cursor cursor = db.rawQuery(
                "SELECT r.* FROM reports r " +
                        "JOIN (" +
                        "   SELECT MAX(id) as max_id FROM reports " +
                        "   ORDER BY created_at DESC LIMIT 1" +
                        ") grouped ON r.id = grouped.max_id",
                null
        );

        try {
            if (cursor.moveToFirst()) {
                report = getReportFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return report;
    }

    // Obtener un reporte por id
    public ReportModel getReport(long reportId) {
        // id is the primary key, so at most one row matches. Soft-deleted reports are still
        // returned, and an unknown id yields null.
        SQLiteDatabase db = this.getReadableDatabase();
        ReportModel report = null;

        Cursor cursor = db.rawQuery(
                "SELECT * FROM reports " +
                        "WHERE id = ? " +
                        "ORDER BY created_at DESC, id DESC " +
                        "LIMIT 1",
                new String[]{String.valueOf(reportId)}
        );

        try {
            if (cursor.moveToFirst()) {
                report = getReportFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return report;
    }

    // Obtener todos los threats de un reporte
    public List<ThreatModel> getThreatsForReport(long reportId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ThreatModel> threats = new ArrayList<>();

        // Threats flagged deleted are included and no ORDER BY is given, so row order is not
        // fixed. A report without threats gives an empty list.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM threats WHERE report_id = ?",
                new String[]{String.valueOf(reportId)}
        );

        try {
            if (cursor.moveToFirst()) {
                do {
                    threats.add(getThreatFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return threats;
    }

    // Insertar un reporte
    public long insertReport(ReportModel reportModel) {
        // New reports start with zero deleted and ignored counts whatever the model holds;
        // updateReport changes those counts later.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("threats_found", reportModel.getThreatsFound());
        values.put("threats_deleted", 0);
        values.put("threats_ignored", 0);
        values.put("scan_type", reportModel.getScanType());
        values.put("scan_path", reportModel.getScanPath());
        values.put("scan_duration", reportModel.getScanDuration());
        values.put("file_count", reportModel.getFileCount());
        values.put("deleted", 0);
        // getDateTime runs once per column, so created_at and updated_at can differ by a second if
        // the clock ticks between the two calls.
        values.put("created_at", getDateTime());
        values.put("updated_at", getDateTime());

        // Returns the new row id, or -1 if SQLite rejects the insert; that id is the reportId that
        // insertThreats and updateReport expect.
        return db.insert("reports", null, values);
    }

    // Insertar una lista de threats
    public long insertThreats(List<ThreatModel> threats, long reportId) {

        // Null or empty input returns 0 without opening the database.
        if (threats == null || threats.isEmpty()) {
            return 0;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        // The transaction commits all rows together. An exception inside the loop skips
        // setTransactionSuccessful, so endTransaction rolls back every row inserted so far.
        db.beginTransaction();
        try {
            for (ThreatModel threatModel : threats) {
                ContentValues values = new ContentValues();
                values.put("report_id", reportId);
                values.put("cause", threatModel.getCause());
                values.put("path", threatModel.getPath());
                values.put("archive_path", threatModel.getArchivePath());
                values.put("installed_app_package", threatModel.getInstalledApkPackageName());
                values.put("malicious_score", threatModel.getMaliciousScore());
                // Every stored threat starts unresolved regardless of the model's own action;
                // updateThreat records the user's choice later.
                values.put("action", ThreatModel.USER_ACTION.NO_ACTION);
                values.put("deleted", 0);
                values.put("created_at", getDateTime());
                values.put("updated_at", getDateTime());

                db.insert("threats", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The count is the size of the input list, not a tally of the insert results.
        return threats.size();
    }

    // Verificar si un threat fue ignorado anteriormente
    public boolean isIgnored(ThreatModel threat) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectClause;
        String[] whereArgs;

        // Each threat type is matched on its own key: 1 by path, 2 and 5 by archive path, and 3, 4
        // and 6 by installed package. Action 0 marks an ignored threat.
        switch (threat.getType()) {
            case 1:
                selectClause = "path = ? AND action = ?";
                whereArgs = new String[]{threat.getPath(), String.valueOf(ThreatModel.USER_ACTION.IGNORED)};
                break;
            case 3:
            case 4:
            case 6:
                selectClause = "installed_app_package = ? AND action = ?";
                whereArgs = new String[]{threat.getInstalledApkPackageName(), String.valueOf(ThreatModel.USER_ACTION.IGNORED)};
                break;
            case 2:
            case 5:
                selectClause = "archive_path = ? AND action = ?";
                whereArgs = new String[]{threat.getArchivePath(), String.valueOf(ThreatModel.USER_ACTION.IGNORED)};
                break;
            default:
                // Unrecognised types log a warning and count as not ignored.
                Log.w(TAG, "isIgnored: unknown threat type " + threat.getType());
                return false;
        }

        // Only the id column is fetched, with a limit of 1, because the answer is just whether any
        // matching row exists. The search spans every report, soft-deleted threats included, so an
        // ignore from any earlier scan still matches. For example, a type 3 threat whose package
        // was ignored in an older report returns true.
        Cursor cursor = db.query(
                "threats",
                new String[]{"id"},
                selectClause,
                whereArgs,
                null,
                null,
                null,
                "1" // Limit to one result for efficiency
        );

        try {
            // moveToFirst is true exactly when at least one row matched.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // deleted holds 0 or 1, and the two timestamp columns hold getDateTime strings.
        // threats_deleted and threats_ignored are counts written by insertReport, updateReport and
        // resetIgnoredThreats.
        sqLiteDatabase.execSQL(
                "CREATE TABLE reports(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "threats_found INT," +
                        "threats_deleted INT," +
                        "threats_ignored INT," +
                        "scan_type INT," +
                        "scan_path TEXT," +
                        "scan_duration INT," +
                        "file_count INT," +
                        "deleted INT," +
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );

        // report_id links a threat to its report by value only. With no foreign key, flagging a
        // report leaves its threats untouched unless deleteThreatsForReport runs.
        sqLiteDatabase.execSQL(
                "CREATE TABLE threats(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "report_id INTEGER," +     // Referencia al id de reporte
                        "path TEXT," +
                        "cause TEXT," +
                        "archive_path TEXT," +
                        "installed_app_package TEXT," +
                        "malicious_score INT," +
                        "action INT," +
                        "deleted INT," +
                        "created_at DATETIME," +
                        "updated_at DATETIME" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every report and threat is lost and onCreate
        // rebuilds them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS reports");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS threats");
        onCreate(sqLiteDatabase);
    }

    // Volver todos los threats ignorados a no resueltos
    public int resetIgnoredThreats() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues threatValues = new ContentValues();
        threatValues.put("action", ThreatModel.USER_ACTION.NO_ACTION);
        threatValues.put("updated_at", getDateTime());

        // Only threats whose action equals IGNORED change; threats marked deleted or uninstalled
        // keep their action.
        int threatsUpdated = db.update(
                "threats",
                threatValues,
                "action = ?",
                new String[]{Long.toString(ThreatModel.USER_ACTION.IGNORED)}
        );

        ContentValues reportValues = new ContentValues();
        reportValues.put("threats_ignored", 0);
        reportValues.put("updated_at", getDateTime());

        // A null where clause updates every report, soft-deleted ones included, so all ignored
        // counts return to 0 in one statement.
        db.update(
                "reports",
                reportValues,
                null,
                null
        );

        // The return counts threats only; the number of reports changed is discarded.
        return threatsUpdated;
    }

    // Actualizar el reporte con la cantidad de threats que fueron solucionados (eliminados o ignorados)
    public int updateReport(long reportId, int affectedThreats, int action) {
        // affectedThreats must be the new total, not an increment. For example, a report with 2
        // deleted threats that gets 1 more deleted needs 3 passed here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Actions 1 and 2 (uninstalled) write threats_deleted, and any other value writes
        // threats_ignored. The value replaces the stored count rather than adding to it.
        switch (action) {
            case ThreatModel.USER_ACTION.DELETED:
            case ThreatModel.USER_ACTION.UNINSTALLED:
                values.put("threats_deleted", affectedThreats);
                break;

            default:
                values.put("threats_ignored", affectedThreats);
                break;
        }

        values.put("updated_at", getDateTime());

        // Returns the number of rows changed, which is 0 when the report id does not exist.
        return db.update("reports", values, "id = ?", new String[]{Long.toString(reportId)});
    }

    // Actualizar un threat con la acción tomada sobre ese
    public int updateThreat(long threatId, int action) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // action is stored as given; isIgnored and resetIgnoredThreats later match threats on this
        // value.
        values.put("action", action);
        values.put("updated_at", getDateTime());
        return db.update("threats", values, "id = ?", new String[]{Long.toString(threatId)});
    }

}
