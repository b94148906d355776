/*
 * Shows one threat from a stored report in an ActiveProtectionDialog and records the user's choice
 * on it. onCreate reads report_id from the intent (-1 if absent) and asks the presenter for that
 * report's threats. setThreats keeps the first threat and opens the dialog, which reports the
 * choice through executeSelectedAction. On any dismissal the presenter resolves the threat and the
 * activity finishes, so the activity lasts only as long as one dialog.
 */
package ransomware.defender.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import ransomware.defender.MainActivity;
import ransomware.defender.PermissionHandler;
import ransomware.defender.data.ReportDataRepositoryImplementation;
import ransomware.defender.dialogs.ActiveProtectionDialog;
import ransomware.defender.model.ThreatModel;

public class AlertDialogActivity extends Activity implements ActiveProtectionDialog.ActiveProtectionDialogListener, ApDialogContract.View, PermissionHandler {

    private long report_id;
    private ThreatModel threat;
    private ApDialogPresenter presenter;
    private boolean goToApp = false;

    @Override
    public void executeSelectedAction(int result) {
        // A result of 2 sets action 1 (delete) for the file types 1, 2 and 5, and action 2
        // (uninstall) for the app types. Every other result sets action 0.
        if (result == 2) {
            if (threat.getType() == 1 || threat.getType() == 2 || threat.getType() == 5) {
                threat.setAction(ThreatModel.USER_ACTION.DELETED);
            } else {
                threat.setAction(ThreatModel.USER_ACTION.UNINSTALLED);
            }
        } else {
            threat.setAction(ThreatModel.USER_ACTION.IGNORED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ApDialogPresenter(this, new ReportDataRepositoryImplementation(this));

        report_id = this.getIntent().getLongExtra("report_id", -1);
        presenter.getThreats(report_id);
    }

    public void openSelectDialog() {

        // The dialog receives the threat_data string extra from the launching intent along with
        // the selected threat.
        Dialog dialog = new ActiveProtectionDialog(this, this, this.getIntent().getStringExtra("threat_data"), threat);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The threat is resolved with whatever action it carries at dismissal; if none was
                // set before dismissal, none is applied.
                presenter.resolveItem(threat);
                dialogInterface.cancel();
                // Finishing here ties the activity's life to the dialog's.
                AlertDialogActivity.this.finish();
            }
        });

        dialog.show();
    }

    @Override
    public void setThreats(List<ThreatModel> threats) {
        // Only the first threat is shown; an empty list throws here.
        this.threat = threats.get(0);
        openSelectDialog();
    }

    /**
     * Deleting a file outside primary storage needs the SD card's document tree, which
     * MainActivity asks for: the report opens there, to delete the threat once access is granted.
     */
    @Override
    public void askForDocumentPermission() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("deleteThreats");
        intent.putExtra("deeplink", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Left empty: the dialog is this activity's only visible content, so no progress is drawn.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }
}
