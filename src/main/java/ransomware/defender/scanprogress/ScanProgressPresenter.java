/*
 * Forwards scan start and stop requests from the progress screen directly to the repository,
 * passing the scan type through unchanged.
 */
package ransomware.defender.scanprogress;

import ransomware.defender.data.ScanRepository;

public class ScanProgressPresenter implements ScanProgressContract.UserActionsListener {

    private final ScanProgressContract.View view;

    private final ScanRepository repository;

    public ScanProgressPresenter(ScanRepository repository,
                                 ScanProgressContract.View view) {

        this.repository = repository;
        this.view = view;
    }

    /**
     * scanType comes from the fragment's scan_type argument.
     */
    public void startScan(int scanType) {
        repository.startScan(scanType);
    }

    public void stopScan() {
        repository.stopScan();
    }
}
