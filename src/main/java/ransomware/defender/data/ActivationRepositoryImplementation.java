/*
 * Works out which activation option applies (subscription, license code, trial or none) and hands
 * it to the caller on the UI thread. getActivationState posts its work to Utilities.uiLooperThread
 * and first checks subscription flags stored in the "state_shared_preferences" SharedPreferences.
 * Only when no subscription is active does currentActiveCode chain two Communicator requests,
 * verifyFirstTimeIn and then verifyIsRegistered, and copy the first-run value into the second
 * response. The result is then sorted into an option, saved through AVApplication and dispatched.
 * A failed request yields a null response, and the last saved option is reused.
 */
package ransomware.defender.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ransomware.defender.AVApplication;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.model.VerificationResponse;
import ransomware.defender.retrofit.Communicator;
import ransomware.defender.utilities.Utilities;

public class ActivationRepositoryImplementation implements ActivationRepository {
    private static final String TAG = ActivationRepositoryImplementation.class.getSimpleName();
    private final Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public ActivationRepositoryImplementation(Context context) {
        this.context = context;
    }

    /**
     * Reports through callback exactly once in each path: null when either server request fails,
     * otherwise the registration response with the first-run value merged into it.
     */
    private void currentActiveCode(CodeVerificationCallback callback) {

        SharedPreferences prefs =
                context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        String activeCode = prefs.getString("active_code", null);

        // The code stored in preferences wins; AVApplication.getKey() is consulted only when none
        // is stored.
        if (activeCode == null) {
            activeCode = AVApplication.getKey();
        }

        // Final fallback, so the registration request always gets a non-null code.
        final String finalCode =
                activeCode != null ? activeCode : "0000";

        final String androidID = AVApplication.getAndroidID();

        File androidIdFile =
                new File(AVApplication.getAndroidIDFile());

        // The Android ID is written only the first time, so an existing file is never overwritten.
        if (!androidIdFile.exists()) {
            AVApplication.saveAndroidID(androidID);
        }

        AVApplication.saveBrariliaKey();

        // The two requests are nested rather than parallel because the second response needs the
        // first-run value from the first one.
        Communicator communicator = new Communicator(context);

        // FIRST CALL — get FIRST RUN TIME FROM SERVER
        communicator.verifyFirstTimeIn("9009", androidID,
                new Communicator.FirstTimeVerificationCallback() {

                    @Override
                    public void onFirstTimeVerified(VerificationResponse responseFirsTimeIn) {

                        // 🔴 SERVER FAILED
                        if (responseFirsTimeIn == null) {
                            // A null first response skips the registration request entirely.
                            Log.e(TAG, "verifyFirstTimeIn failed; continuing with cached activation state");
                            callback.onCodeVerified(null);
                            return;
                        }

                        // SECOND CALL — GET REGISTRATION STATUS
                        communicator.verifyIsRegistered(finalCode, androidID,
                                new Communicator.VerificationCallback() {

                                    @Override
                                    public void returnError(Throwable error) {
                                        Log.e(TAG, "verifyIsRegistered failed", error);
                                        callback.onCodeVerified(null);
                                    }

                                    // The first response is captured from the enclosing callback,
                                    // so its first-run value is still available when the second
                                    // response arrives.
                                    @Override
                                    public void returnResponse(VerificationResponse response) {

                                        // PASS FIRST RUN TO RESPONSE
                                        response.setSecSinceFirstRun(
                                                responseFirsTimeIn.getSecSinceFirstRun()
                                        );

                                        Log.e(TAG, "timestamp: " + responseFirsTimeIn.getSecSinceFirstRun());

                                        // This block only reads the stored key and logs; it does
                                        // not change the response or the outcome.
                                        if (response.isApiRegistered()) {
                                            String key = context
                                                    .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                                                    .getString("active_code", null);

                                            if (key != null && !key.startsWith("sub_")) {
                                                Log.e(TAG, "REG KEY saved");
                                            }
                                        }

                                        callback.onCodeVerified(response);
                                    }
                                });
                    }
                });
    }

    /**
     * Callers may reach this from a network callback thread, so delivery is always marshalled
     * through Utilities.runOnUiThread.
     */
    private void dispatchActivationState(final ApplicationActivationCallback callback, final ActiveOption option) {
        Utilities.runOnUiThread(() -> callback.onStatusChecked(option));
    }

    /**
     * Checks local state only, with no network call. That is why getActivationState can call it
     * before contacting the server.
     */
    private boolean hasActiveSubscription() {

        SharedPreferences prefs =
                context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // 1️⃣ Explicit entitlement flag takes precedence
        if (prefs.contains("subscription_entitlement_active")) {
            // When the flag is present its value decides, even when it is false; the unique key
            // and auto-renew fallback is then not consulted.
            boolean active = prefs.getBoolean("subscription_entitlement_active", false);

            return active;
        }

        // 2️⃣ Fallback only when no explicit flag exists
        String uniqueKey = prefs.getString("subscription_unique_key", null);
        // Both conditions are needed: a stored key with auto-renew off counts as inactive.
        boolean autoRenew = prefs.getBoolean("subscription_auto_renew", false);

        return uniqueKey != null && autoRenew;
    }

    // Validate key responses with local expiry enforcement
    private boolean isValidLicenseResponse(VerificationResponse response) {

        // Checks run in order and the first failure returns false: missing response, unregistered,
        // a status or code of -3, then expiry.
        if (response == null) return false;

        // Server must confirm registration
        if (!response.isApiRegistered()) return false;

        // Server should not return negative status
        int status = response.getStatus();
        int code = response.getCode();
        if (status == -3 || code == -3) return false;

        // Local expiry enforcement; values below 1e11 are treated as seconds
        long expiration = response.getExpiration();
        // A zero or negative expiration means the license does not expire.
        if (expiration <= 0) return true;
        // Example: 2,000,000,000 is below the threshold, so it is treated as seconds and becomes
        // 2,000,000,000,000 ms. 150,000,000,000 is already above it and is compared as
        // milliseconds.
        long normalizedExpiration = expiration < 100_000_000_000L ? expiration * 1000L : expiration;
        return normalizedExpiration > System.currentTimeMillis();
    }

    /**
     * Builds a full 30-day trial with a first-run value of 0.
     */
    private void sendFirstRun(ApplicationActivationCallback callback) {

        ActiveOption option = new ActiveOption();

        Log.e(TAG, "sendFirstRun ActiveOption " + option);

        option.setOption(ActiveOption.ACTIVATION_OPTION_TRIAL);
        option.setDaysLeft(30);
        option.setSecondsSinceFirstRun(0L);
        
        // Dispatches without calling saveActivationOption, so a trial forced here is not
        // persisted. The next check recomputes it.
        dispatchActivationState(callback, option);
    }

    @Override
    public void getActivationState(final ApplicationActivationCallback callback) {

        // All decision logic runs on this posted runnable, and results return to the caller only
        // through dispatchActivationState.
        Utilities.uiLooperThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                // A locally active subscription short-circuits both server requests and is saved
                // immediately.
                if (hasActiveSubscription()) {
                    ActiveOption option = new ActiveOption();
                    option.setOption(ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION);

                    AVApplication.saveActivationOption(option);
                    dispatchActivationState(callback, option);
                    return;
                }
                // Reached only when no subscription is active; the server response drives every
                // later branch.
                currentActiveCode(new CodeVerificationCallback() {
                    @Override
                    public void onCodeVerified(VerificationResponse response) {

                        ActiveOption option = new ActiveOption();

                        // A null response leaves the fresh option unassigned, which sends it to
                        // the fallback below.
                        if (response != null) {

                            final long firstRun = response.getSecSinceFirstRun();
                            final long now = System.currentTimeMillis() / 1000L;

                            // A first-run value of 0, or one later than the current epoch second,
                            // forces the default trial instead of a day count.
                            if (firstRun == 0) {

                                Log.e(TAG, "FIRST RUN → firstRun == 0 → forcing trial");
                                sendFirstRun(callback);
                                return;

                            }

                            if (firstRun > now) {

                                Log.e(TAG, "FIRST RUN → server returned future timestamp! firstRun=" + firstRun + " now=" + now);
                                sendFirstRun(callback);
                                return;
                            }

                            long currentTimestapm = (System.currentTimeMillis()) / 1000L;

                            long firstInTimestapm = response.getSecSinceFirstRun();
                            long elapsedSeconds = currentTimestapm - firstInTimestapm;
                            long elapsedDays = elapsedSeconds / 86400L;
                            // Whole days via integer division. Example: 864,000 elapsed seconds is
                            // 10 days, so 20 days are left. 3,888,000 seconds is 45 days, giving
                            // -15, which falls to NONE. 29.9 days truncates to 29, leaving 1.
                            int daysLeft = 30 - (int) elapsedDays;

                            Log.e(TAG, "firstInTimestapm: " + firstInTimestapm);
                            Log.e(TAG, "currentTimestapm: " + currentTimestapm);
                            Log.e(TAG, "current daysLeft: " + daysLeft);

                            // Priority order: valid license code, then subscription, then
                            // remaining trial days, then none. A valid code wins even after the
                            // trial has run out.
                            if (isValidLicenseResponse(response)) {

                                Log.e(TAG, "VALID KEY → ACTIVATION_OPTION_CODE");
                                option.setOption(ActiveOption.ACTIVATION_OPTION_CODE);
                                option.setSecondsSinceFirstRun(response.getSecSinceFirstRun());

                            } else if (hasActiveSubscription()) {

                                Log.e(TAG, "ACTIVE SUBSCRIPTION → ACTIVATION_OPTION_SUBSCRIPTION");
                                option.setOption(ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION);

                            } else if (daysLeft > 0) {

                                Log.e(TAG, "ACTIVATION_OPTION_TRIAL: " + daysLeft);
                                option.setOption(ActiveOption.ACTIVATION_OPTION_TRIAL);
                                option.setSecondsSinceFirstRun(response.getSecSinceFirstRun());
                                option.setDaysLeft(daysLeft);

                            } else {

                                Log.e(TAG, "ACTIVATION_OPTION_NONE: " + daysLeft);
                                option.setOption(ActiveOption.ACTIVATION_OPTION_NONE);
                                option.setDaysLeft(daysLeft);
                            }
                        }

                        // A non-zero option is saved for later runs. A value of 0 instead reuses
                        // the option last saved through AVApplication, and that is what gets
                        // dispatched.
                        if (option.getOption() != 0) {
                            AVApplication.saveActivationOption(option);
                        } else {
                            option = AVApplication.getActivationOption();
                        }

                        dispatchActivationState(callback, option);
                    }
                });
            }
        });
    }

    /**
     * Internal bridge between currentActiveCode and getActivationState; a null argument signals
     * that a server request failed.
     */
    public interface CodeVerificationCallback{
        void onCodeVerified(VerificationResponse response);
    }
}
