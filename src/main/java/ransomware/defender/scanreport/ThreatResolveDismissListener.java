/*
 * When a ResolveThreatDialog is dismissed, stores the dialog's selection as the chosen threat's
 * action and has the fragment's presenter resolve that threat. Both fields must be set before the
 * dialog closes.
 */
package ransomware.defender.scanreport;

import android.content.DialogInterface;

import ransomware.defender.dialogs.ResolveThreatDialog;
import ransomware.defender.model.ThreatModel;

class ThreatResolveDismissListener implements DialogInterface.OnDismissListener {

    ScanReportFragment fragment;
    ThreatModel selectedThreat;

    @Override
    public void onDismiss(DialogInterface dialog) {

        ResolveThreatDialog rtd = (ResolveThreatDialog) dialog;
        selectedThreat.setAction(rtd.getSelection());
        ScanReportFragment.presenterOf(fragment).resolveItem(selectedThreat);
    }

}
