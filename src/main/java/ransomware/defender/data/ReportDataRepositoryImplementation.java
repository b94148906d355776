/*
 * Implements ReportDataRepository on top of ReportsDatabaseHelper and opens a new helper for each
 * request. Every method posts its database work to Utilities.uiLooperThread, and all but
 * resetIgnored post their callback back through Utilities.runOnUiThread, so results arrive on the
 * UI thread after the method has returned. Resolving a threat delegates the action itself to
 * ThreatModel.resolve. On success it records the action on the threat row and raises the matching
 * counter of its report through updateReport.
 */
package ransomware.defender.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import ransomware.defender.AVApplication;
import ransomware.defender.R;
import ransomware.defender.database.ReportsDatabaseHelper;
import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;
import ransomware.defender.utilities.Utilities;

public class ReportDataRepositoryImplementation implements ReportDataRepository {
    private static final String TAG = ReportDataRepositoryImplementation.class.getSimpleName();
    /**
     * Used for ThreatModel.resolve and for toasts. The database helpers are built from
     * AVApplication.getContext() instead.
     */
    private final Context context;

    public ReportDataRepositoryImplementation(Context context) {
        this.context = context;
    }

    @Override
    public void deleteItemsBefore(int days, ItemsDeletedCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // Subtracting from the day of year rolls back across month and year boundaries, so
                // days = 40 early in a year lands in the previous year.
                calendar.add(Calendar.DAY_OF_YEAR, -days);
                // Formatted as yyyy-MM-dd with Locale.US so the digits stay ASCII whatever the
                // device locale. This string is the cutoff handed to deleteReportsBefore.
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                int result = db.deleteReportsBefore(date);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemsDeleted(result);
                    }
                });
            }
        });
    }

    @Override
    public void deleteSelectedItems(List<ReportModel> items, ItemsDeletedCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                for (ReportModel item : items) {
                    // Unselected reports are left alone. Only the deleteReport return is counted,
                    // and the report's threats are removed right after it, so no threat rows are
                    // left behind for a deleted report.
                    if (item.isSelected()) {
                        result += db.deleteReport(item.getId());
                        db.deleteThreatsForReport(item.getId());
                    }
                }
                // Copied into a final local so the inner Runnable can capture it.
                final int finalResult = result;
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemsDeleted(finalResult);
                    }
                });
            }
        });
    }

    @Override
    public void resetIgnored() {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                db.resetIgnoredThreats();
            }
        });
    }

    @Override
    public void resolveSelectedItem(ThreatModel model, ResolvedThreatsCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                // A threat with NO_ACTION has nothing to apply, so nothing is resolved or written,
                // but the callback below still fires with its action.
                if (model.getAction() != ThreatModel.USER_ACTION.NO_ACTION) {
                    ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                    model.resolve(context, new ThreatModel.ResolvedThreatCallback() {
                        @Override
                        public void onThreatResolved(boolean resolved) {
                            Log.e(TAG, "onThreatResolved: item " + resolved);
                            if (resolved) {
                                // The threat row is updated before the report counter, and only
                                // when resolve reports success. A failure shows a toast and writes
                                // nothing.
                                db.updateThreat(model.getId(), model.getAction());
                                updateReport(db, model);
                            }
                            else {
                                Toast.makeText(context, R.string.unable_to_resolve_some_items, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Posted right after resolve is called, without waiting for its callback. It
                // passes the threat's action code, not a count.
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThreatResolved(model.getAction());
                    }
                });
            }
        });
    }

    @Override
    public void resolveSelectedItems(List<ThreatModel> items, ResolvedThreatsCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                // An AtomicInteger gives the anonymous callbacks a counter they can change,
                // because captured locals must be effectively final. It counts failed resolutions,
                // not successes.
                AtomicInteger result = new AtomicInteger();
                // Items with NO_ACTION are skipped. Every other item is resolved on its own, and a
                // failure does not stop the loop.
                for (ThreatModel item : items) {
                    if (item.getAction() != ThreatModel.USER_ACTION.NO_ACTION) {
                        ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                        item.resolve(context, new ThreatModel.ResolvedThreatCallback() {
                            @Override
                            public void onThreatResolved(boolean resolved) {
                                Log.e(TAG, "onThreatResolved: items " + resolved);
                                if (resolved) {
                                    db.updateThreat(item.getId(), item.getAction());
                                    updateReport(db, item);
                                }
                                else {
                                    result.incrementAndGet();
                                }
                            }
                        });
                    }
                }
                // Shows one toast for all the failures counted at this point, not one toast per
                // item.
                if (result.get() > 0) {
                    Toast.makeText(context, R.string.unable_to_resolve, Toast.LENGTH_SHORT).show();
                }
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThreatResolved(result.get());
                    }
                });
            }
        });
    }

    /**
     * Passes the new total, not an increment. For example, a report with 2 deleted threats and a
     * threat whose action is 1 is written as 3. Actions other than 0, 1 and 2 leave the report
     * unchanged.
     */
    private void updateReport(ReportsDatabaseHelper db, ThreatModel model) {
        // The report is read again for each resolved threat, so consecutive resolutions in the
        // same report build on the counts already stored.
        ReportModel report = db.getReport(model.getReportId());
        int threats = 0;

        // actions 1 and 2 (uninstalled) count as deleted, action 0 as ignored
        if (model.getAction() == ThreatModel.USER_ACTION.DELETED || model.getAction() == ThreatModel.USER_ACTION.UNINSTALLED) {
            threats = report.getThreatsDeleted() + 1;
        }
        else if (model.getAction() == ThreatModel.USER_ACTION.IGNORED) {
            threats = report.getThreatsIgnored() + 1;
        }
        if (threats > 0) {
            db.updateReport(model.getReportId(), threats, model.getAction());
        }
    }

    @Override
    public void loadReports(@NonNull LoadedReportsCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                // Whatever getAllReports returns is passed unchanged to the callback.
                List<ReportModel> result = db.getAllReports();
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReportsLoaded(result);
                    }
                });
            }
        });
    }

    @Override
    public void loadReport(long reportId, @NonNull LoadedReportCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                ReportModel result = db.getReport(reportId);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReportLoaded(result);
                    }
                });
            }
        });
    }

    @Override
    public void loadThreats(long reportId, @NonNull LoadedThreatsCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                List<ThreatModel> result = db.getThreatsForReport(reportId);
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThreatsLoaded(result);
                    }
                });
            }
        });
    }

    @Override
    public void loadLastReport(@NonNull LoadedReportCallback callback) {
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReportsDatabaseHelper db = new ReportsDatabaseHelper(AVApplication.getContext());
                // getLastReport decides which report counts as the last one, and its result is
                // forwarded unchanged.
                ReportModel result = db.getLastReport();
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReportLoaded(result);
                    }
                });
            }
        });
    }
}
