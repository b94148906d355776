/*
 * Runs through Utilities.runOnUiThread once a ScanBehaviorSaver has stored its flag, and passes
 * that saver's enabled value to the saver's callback.
 */
package ransomware.defender.data;

class ScanBehaviorSaverCallbackRunnable implements Runnable {

    final ScanBehaviorSaver saver;

    ScanBehaviorSaverCallbackRunnable(ScanBehaviorSaver scanBehaviorSaver) {
        this.saver = scanBehaviorSaver;
    }

    @Override
    public void run() {
        saver.callback.onSettingsOptionSet(saver.enabled);

    }
}
