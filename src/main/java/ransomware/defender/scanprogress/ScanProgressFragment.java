/*
 * Shows a running file scan and moves to the report screen when it ends. Scan events arrive on the
 * main thread over the event bus and update the progress, issue count, current file and file count
 * fields. While the scan runs, a 100 ms main-thread poll redraws these fields and rebroadcasts
 * them as UI update events. The scanning service's shared running and finished flags, plus a
 * buffer of the latest progress, let the screen restore itself after a pause. On resume it then
 * shows the report, resumes polling, or stays idle. Creating the view with shouldStartScan set
 * clears old state and starts exactly one scan through the presenter.
 */
package ransomware.defender.scanprogress;

import static ransomware.defender.scanner.ScanningService.scanFinished;
import static ransomware.defender.scanner.ScanningService.scanRunning;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ransomware.defender.BackStack;
import ransomware.defender.BaseFragment;
import ransomware.defender.BusProvider;
import ransomware.defender.R;
import ransomware.defender.data.ScanRepositoryImplementation;
import ransomware.defender.databinding.FragmentScanProgressBinding;
import ransomware.defender.events.ScanEventBuffer;
import ransomware.defender.events.ScanFinishedEvent;
import ransomware.defender.events.ScanInitFinishedEvent;
import ransomware.defender.events.ScanInitProgressEvent;
import ransomware.defender.events.ScanInterruptedEvent;
import ransomware.defender.events.ScanProgressEvent;
import ransomware.defender.events.ScanStartedEvent;
import ransomware.defender.events.ScanUiUpdateEvent;
import ransomware.defender.scanreport.ScanReportFragment;

public class ScanProgressFragment extends BaseFragment implements ScanProgressContract.View {

    private final String TAG = getClass().getSimpleName();
    /**
     * When true, the next onCreateView starts a scan and then clears the flag, so a later
     * recreation of the view does not start another.
     */
    public static boolean shouldStartScan;
    private ScanProgressPresenter mActionsListener;
    private int numberOfIssues;
    /**
     * Percentage from scan events; 100 or more marks the end of file scanning, and rendering
     * clamps it to 0–100.
     */
    private float progress;
    private String currentFile;
    private int fileCount;
    private int filesCountForScan;
    /**
     * Main-looper handler that owns the polling callbacks; while it is null, scheduling and
     * removal of polls do nothing.
     */
    private Handler publishHandler;
    private FragmentScanProgressBinding binding;

    /**
     * Set by a scan start event or by onResume finding a running scan; false ends the poll at its
     * next run.
     */
    private boolean scanStarted = false;

    /**
     * Publishes progress every 100 ms until the scan stops or finishes.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override public void run() {
            try {
                publishProgress();
                // Each run either ends the loop or schedules exactly one successor, so only one
                // callback stays pending as long as startRepeatingTask removes the old one first.
                if (progress >= 100 || (!scanStarted) || scanFinished.get()) {
                    stopRepeatingTask();
                } else {
                    if (publishHandler != null) publishHandler.postDelayed(mStatusChecker, 100);
                }
            } catch (Exception e) {
                Log.e(TAG, "mStatusChecker error", e);
                // An error still reschedules, so one failed publish does not end polling.
                if (publishHandler != null) publishHandler.postDelayed(mStatusChecker, 100);
            }
        }
    };

    /**
     * The scan type is read back from the arguments only when onCreateView starts a scan.
     */
    public static ScanProgressFragment newInstance(int scanType) {
        ScanProgressFragment scanProgressFragment = new ScanProgressFragment();
        Bundle args = new Bundle();
        args.putInt("scan_type", scanType);
        scanProgressFragment.setArguments(args);
        return scanProgressFragment;
    }

    @Nullable @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        binding = FragmentScanProgressBinding.inflate(inflater, container, false);
        android.view.View view = binding.getRoot();
        mActionsListener = new ScanProgressPresenter(ScanRepositoryImplementation.getInstance(), this);
        publishHandler = new Handler(Looper.getMainLooper());

        EventBus bus = BusProvider.bus;
        // A new scan must not be answered by the previous scan's sticky completion.
        if (shouldStartScan) bus.removeStickyEvent(ScanFinishedEvent.class);
        // Registration delivers any remaining sticky finished event at once, which is why it is
        // removed first; registering before startScan lets events from the start of the scan reach
        // this fragment.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

        setupScanProgressViews();

        if (shouldStartScan) {
            Log.i(TAG, "startScan: shouldStartScan=true");
            // Resets the shared flags and the buffered progress so values from an earlier scan
            // cannot trigger the report checks in onProgressUpdate or onResume.
            scanFinished.set(false);
            scanRunning.set(false);
            ScanEventBuffer.getInstance().clear();

            mActionsListener.startScan(getArguments().getInt("scan_type"));
            shouldStartScan = false;
        }

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        stopRepeatingTask();
        // binding stays null until the next onCreateView, so renderProgressOnScreen and the event
        // handlers skip view updates in between.
        binding = null;
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onInitFinished(ScanInitFinishedEvent event) {
        filesCountForScan = event.getFilesCountForScan();
        if (binding != null) {
            binding.filesToScanText.setText(String.valueOf(filesCountForScan));
            binding.preparingForScanLayout.setVisibility(android.view.View.GONE);
            binding.scanProgressBar.setVisibility(android.view.View.GONE);
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onInitProgressUpdate(ScanInitProgressEvent event) {
        filesCountForScan = event.getFilesCountForScan();
        if (binding != null) {
            binding.preparingForScanLayout.setVisibility(android.view.View.VISIBLE);
            binding.scanProgressBar.setVisibility(android.view.View.VISIBLE);
            binding.filesToScanText.setText(String.valueOf(filesCountForScan));
            // This text is replaced by the scanned-file count on the next renderProgressOnScreen.
            binding.filesScanned.setText(R.string.initializing_scanner);
        }
    }

    @Override public void onPause() {
        EventBus bus = BusProvider.bus;
        // Events posted while paused are missed; onResume rebuilds the screen from ScanEventBuffer
        // and the shared flags instead.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        stopRepeatingTask();
        super.onPause();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onProgressUpdate(ScanProgressEvent event) {
        // Buffered so onResume can replay the latest progress when no live state exists.
        ScanEventBuffer.getInstance().saveProgress(event);
        numberOfIssues = event.getIssues();
        progress = event.getProgress();
        currentFile = event.getPath();
        fileCount = event.getFileCount();

        renderProgressOnScreen(null);

        // All three conditions must hold before leaving; progress 100 with scanFinished false
        // means the report is still being created, so the screen stays. The value -1 makes
        // openScanReport use the report screen without an id.
        if (progress >= 100 && !scanRunning.get() && scanFinished.get()) {
            stopRepeatingTask();
            ScanEventBuffer.getInstance().clear();
            openScanReport(-1);
        }
    }

    @Override public void onResume() {
        super.onResume();

        EventBus bus = BusProvider.bus;
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

        ScanEventBuffer.LiveScanState live = ScanEventBuffer.getInstance().getLiveState();
        // Live state is copied into the fields without any report check, whereas replaying the
        // last buffered event runs onProgressUpdate, which may open the report.
        if (live != null) {
            progress = live.progress;
            numberOfIssues = live.issues;
            currentFile = live.currentFile;
            fileCount = live.fileCount;
            Log.d(TAG, "onResume: live state restored — progress=" + progress
                    + " issues=" + numberOfIssues
                    + " age=" + (System.currentTimeMillis() - live.timestampMs) + "ms");
        } else {
            ScanProgressEvent lastEvent = ScanEventBuffer.getInstance().getLastProgress();
            if (lastEvent != null) {
                onProgressUpdate(lastEvent);
            }
        }

        // Posting defers the decision until after onResume has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (scanFinished.get()) {
                Log.i(TAG, "onResume: scan finished while away → go to report immediately");
                stopRepeatingTask();
                publishProgress();
                openScanReport(-1);
            } else if (scanRunning.get()) {
                Log.i(TAG, "onResume: scan running → restore UI and resume polling");
                // Marks the scan started so mStatusChecker keeps rescheduling instead of stopping
                // on its first run.
                scanStarted = true;
                publishProgress();
                startRepeatingTask();
            } else {
                // Both flags false, for example after an interruption reset them; polling stays
                // off and the screen keeps the restored values.
                Log.w(TAG, "onResume: scan neither running nor finished");
                stopRepeatingTask();
            }
        });
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onScanStart(ScanStartedEvent event) {
        Log.i(TAG, "onScanStart");
        scanStarted = true;
        startRepeatingTask();
        publishProgress();
    }

    /**
     * Sticky, so a finished event posted while this fragment was unregistered is delivered on its
     * next register call.
     */
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void onScanningCompleted(ScanFinishedEvent event) {
        Log.e(TAG, "onScanningCompleted → reportId=" + event.getReportId());
        // State is reset before navigating so the poll and onResume both see a finished scan; a
        // reportId of 0 or less opens the report screen without an id.
        scanStarted = false;
        stopRepeatingTask();
        scanRunning.set(false);
        scanFinished.set(true);
        ScanEventBuffer.getInstance().clear();
        openScanReport(event.getReportId());
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onScanningInterrupted(ScanInterruptedEvent event) {
        Log.i(TAG, "onScanningInterrupted → reportId=" + event.getReportId());
        scanStarted = false;
        numberOfIssues = event.getIssues();
        progress = event.getProgress();
        currentFile = event.getPath();
        fileCount = event.getFileCount();
        stopRepeatingTask();
        scanRunning.set(false);
        // The flags end as neither running nor finished, which onResume treats as its idle case.
        scanFinished.set(false);
        ScanEventBuffer.getInstance().clear();
        openScanReport(event.getReportId());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // UI BINDING
    // ─────────────────────────────────────────────────────────────────────────

    public void publishProgress() {
        try {
            if (getContext() == null) return;

            // Report-creation phase: with progress 100.0 and scanFinished false, the status shows
            // the creating message, and the bus event carries that message in place of a file
            // path, with progress fixed at 100.
            if (progress >= 100 && !scanFinished.get()) {
                Log.d(TAG, "publishProgress → creating report...");
                renderProgressOnScreen(getString(R.string.creating_report));
                BusProvider.bus.post(
                        new ScanUiUpdateEvent(getString(R.string.creating_report),
                                fileCount, numberOfIssues, 100));
                return;
            }

            // Finished at 100: render once more and stop polling without posting, so no UI update
            // events follow completion.
            if (progress >= 100 && scanFinished.get()) {

                renderProgressOnScreen(null);
                stopRepeatingTask();
                return;
            }

            renderProgressOnScreen(null);
            // Any other state posts the current values, about every 100 ms while polling runs.
            BusProvider.bus.post(
                    new ScanUiUpdateEvent(currentFile, fileCount, numberOfIssues, progress));

        } catch (Exception e) {
            Log.e(TAG, "publishProgress error", e);
        }
    }

    /**
     * A non-empty overrideStatus takes precedence over the status chosen from progress and the
     * finished flag.
     */
    private void renderProgressOnScreen(String overrideStatus) {
        if (binding == null) return;

        // Clamped for display only, while the field keeps its raw value; for example, 104.5
        // renders as 100 and -2 as 0.
        float safeProgress = Math.max(0f, Math.min(100f, progress));
        final String file = currentFile == null ? "" : currentFile;

        if (!TextUtils.isEmpty(overrideStatus)) {
            binding.scanStatus.setText(overrideStatus);
        } else if (safeProgress >= 100 && !scanFinished.get()) {
            binding.scanStatus.setText(R.string.creating_report);
        } else {
            binding.scanStatus.setText(R.string.scan_in_progress);
        }

        binding.customProgressBar.setProgress(safeProgress);
        binding.numberOfIssuesFound.setText(String.valueOf(numberOfIssues));
        binding.currentFile.setText(file);
        binding.filesScanned.setText(fileCount + getString(R.string.files_scanned));

        android.view.View scanProgressBar = binding.scanProgressBar;
        if (scanProgressBar != null) {
            // The bar shows at exactly 0 or 100, covering start-up and report creation, and is
            // hidden in between; for example, 37.5 hides it.
            scanProgressBar.setVisibility(
                    (safeProgress > 0f && safeProgress < 100f)
                            ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    /**
     * Draws whatever the fields already hold, so a recreated view starts from the previous values.
     */
    private void setupScanProgressViews() {

        if (binding == null) return;

        binding.stopScan.setOnClickListener(v -> stopScanning());
        binding.currentFile.setSingleLine(true);
        // A middle ellipsis keeps both the start of a long path and its file name visible on one
        // line.
        binding.currentFile.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        binding.numberOfIssuesFound.setText(String.valueOf(numberOfIssues));
        binding.customProgressBar.setProgress(progress);

        binding.currentFile.setText(currentFile == null ? "" : currentFile);
        binding.filesScanned.setText(fileCount + getString(R.string.files_scanned));

        android.view.View preparingForScanLayout = binding.preparingForScanLayout;
        if (preparingForScanLayout != null) preparingForScanLayout.setVisibility(android.view.View.GONE);

        android.view.View scanProgressBar = binding.scanProgressBar;
        if (scanProgressBar != null) scanProgressBar.setVisibility(android.view.View.GONE);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private void openScanReport(long reportId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a positive reportId selects the id-specific report screen.
            ScanReportFragment scanReportFragment = reportId > 0
                    ? ScanReportFragment.newInstance(reportId)
                    : ScanReportFragment.newInstance();

            BackStack.getInstance().presentFragment(
                    scanReportFragment, null, false, 0, 0, false);
        });
    }

    void startRepeatingTask() {
        // Removing pending callbacks first keeps a single polling chain; the first run happens
        // immediately on the caller's thread.
        stopRepeatingTask();
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        if (publishHandler != null) publishHandler.removeCallbacks(mStatusChecker);
    }

    public void stopScanning() {
        // Only shows the interrupting status and asks the presenter to stop; the screen leaves
        // when an interrupted or finished event arrives.
        Log.e(TAG, "stopScanning");
        if (binding != null) {
            binding.scanStatus.setText(R.string.interrupting);
        }
        if (mActionsListener != null) mActionsListener.stopScan();
    }
}
