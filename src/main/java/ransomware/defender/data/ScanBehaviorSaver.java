/*
 * Writes the scan-behavior flag to the private "state_shared_preferences" store with apply(), then
 * hands a follow-up to Utilities.runOnUiThread that reports the same flag to the callback. The
 * enabled, callback and repository fields must all be set before run is called.
 */
package ransomware.defender.data;

import android.content.Context;
import android.content.SharedPreferences;

import ransomware.defender.utilities.Utilities;

class ScanBehaviorSaver implements Runnable{

    boolean enabled;
    ScanPreferencesRepository.SettingsOptionCallback callback;
    ScanPreferencesRepositoryImplementation repository;

    @Override
    public void run() {
        SharedPreferences stateSharedPreferences = repository.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stateSharedPreferences.edit();
        editor.putBoolean("scan_behavior", enabled);
        editor.apply();

        Utilities.runOnUiThread(new ScanBehaviorSaverCallbackRunnable(this));

    }


}
