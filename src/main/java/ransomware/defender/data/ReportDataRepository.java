/*
 * Declares the asynchronous operations on saved scan reports and their threats. Each method
 * returns nothing and delivers its outcome through a single-method callback interface nested here.
 * ReportDataRepositoryImplementation does the work on a background looper and calls back on the UI
 * thread. resetIgnored takes no callback, so callers get no signal when it finishes.
 */
package ransomware.defender.data;

import androidx.annotation.NonNull;

import java.util.List;

import ransomware.defender.model.ReportModel;
import ransomware.defender.model.ThreatModel;

public interface ReportDataRepository {

    interface LoadedReportsCallback {

        void onReportsLoaded(List<ReportModel> scanResultsList);
    }

    void loadReports(@NonNull LoadedReportsCallback callback);

    interface LoadedReportCallback {

        void onReportLoaded(ReportModel scanResult);
    }

    void loadReport(long reportId, @NonNull LoadedReportCallback callback);

    interface LoadedThreatsCallback {

        void onThreatsLoaded(List<ThreatModel> threats);
    }

    void loadThreats(long reportId, @NonNull LoadedThreatsCallback callback);

    void loadLastReport(@NonNull LoadedReportCallback callback);

    interface ItemsDeletedCallback {

        /**
         * In the implementation, number is the count of deleted reports as returned by the
         * database helper.
         */
        void onItemsDeleted(int number);
    }

    /**
     * deleteItemsBefore counts days back from the current day. deleteSelectedItems deletes only
     * the items whose isSelected is true.
     */
    void deleteItemsBefore(int days, ItemsDeletedCallback callback);
    void deleteSelectedItems(List<ReportModel> items, ItemsDeletedCallback callback);

    interface ResolvedThreatsCallback {

        /**
         * The meaning of number depends on the caller: resolveSelectedItem passes the threat's
         * action code, and resolveSelectedItems passes the count of threats that failed to
         * resolve.
         */
        void onThreatResolved(int number);
    }

    void resolveSelectedItems(List<ThreatModel> threats, ResolvedThreatsCallback callback);

    void resolveSelectedItem(ThreatModel threat, ResolvedThreatsCallback callback);

    void resetIgnored();
}
