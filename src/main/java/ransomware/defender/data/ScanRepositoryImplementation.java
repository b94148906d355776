/*
 * Turns scan start and stop requests into startService commands for ScanningService. A single
 * lazily created instance holding AVApplication's context sends them, and the scan type travels as
 * the "scan_type" extra.
 */
package ransomware.defender.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ransomware.defender.AVApplication;
import ransomware.defender.scanner.ScanningService;

public class ScanRepositoryImplementation implements ScanRepository {

    private static ScanRepositoryImplementation REPO_INSTANCE = null;
    private static final String TAG = ScanRepositoryImplementation.class.getSimpleName();
    private final Context context;

    private ScanRepositoryImplementation(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static ScanRepositoryImplementation getInstance() {
        if (REPO_INSTANCE == null) {
            Log.i(TAG, "create REPO_INSTANCE");
            REPO_INSTANCE = new ScanRepositoryImplementation(AVApplication.getContext());
        }
        return REPO_INSTANCE;
    }

    @Override
    public void startScan(int scanType) {

        Intent intent = new Intent(context, ScanningService.class);
        intent.putExtra("scan_type", scanType);
        context.startService(intent);
    }

    /**
     * Stopping is sent as another start command to the same service, marked by a "service_action"
     * extra of 1, with scan_type also set to 1.
     */
    @Override
    public void stopScan() {
        Intent intent = new Intent(context, ScanningService.class);
        intent.putExtra("service_action", 1);
        intent.putExtra("scan_type", 1);
        context.startService(intent);
    }


}
