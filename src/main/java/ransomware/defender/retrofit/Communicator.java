package ransomware.defender.retrofit;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.model.InstallationResponse;
import ransomware.defender.model.KeyDetailsResponse;
import ransomware.defender.model.RegistrationResponse;
import ransomware.defender.model.VerificationResponse;
import ransomware.defender.utilities.RegistrationResponseCodesMapper;
import ransomware.defender.utilities.Utilities;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Talks to the licence server: first run time, activation state, code registration, install
 * statistics and the engine key.
 */
public class Communicator {
    private static final String TAG = Communicator.class.getSimpleName();

    /**
     * The system property holding the licence server's base URL.
     */
    public static final String SERVER_SETTING = "ransomware.defender.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8087/";
    private static final String LABEL_ID = "9009";
    private static final int DEVICE_TYPE_ANDROID = 1;

    interface LicenceApi {
        @POST("api/first-time-in")
        Call<VerificationResponse> firstTimeIn(@Body VerificationResponse request);

        @POST("api/verify")
        Call<VerificationResponse> verify(@Body VerificationResponse request);

        @POST("api/register")
        Call<RegistrationResponse> register(@Body RegistrationResponse request);

        @POST("api/install")
        Call<InstallationResponse> install(@Body InstallationResponse request);

        @POST("api/key")
        Call<KeyDetailsResponse> key(@Body VerificationResponse request);
    }

    public interface FirstTimeVerificationCallback {
        /**
         * response is null when the server could not be asked or did not answer.
         */
        void onFirstTimeVerified(VerificationResponse response);
    }

    public interface VerificationCallback {
        void returnError(Throwable error);

        void returnResponse(VerificationResponse response);
    }

    private final Context context;
    private final LicenceApi api;

    public Communicator(Context context) {
        this.context = context.getApplicationContext();
        String server = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        api = new Retrofit.Builder()
                .baseUrl(server)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LicenceApi.class);
    }

    /**
     * Asks when the server first saw this device.
     */
    public void verifyFirstTimeIn(String labelId, String androidId, final FirstTimeVerificationCallback callback) {
        api.firstTimeIn(new VerificationResponse(labelId, null, androidId, DEVICE_TYPE_ANDROID))
                .enqueue(new Callback<VerificationResponse>() {
                    @Override
                    public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                        callback.onFirstTimeVerified(response.isSuccessful() ? response.body() : null);
                    }

                    @Override
                    public void onFailure(Call<VerificationResponse> call, Throwable t) {
                        Log.e(TAG, "verifyFirstTimeIn: " + t.getMessage());
                        callback.onFirstTimeVerified(null);
                    }
                });
    }

    /**
     * Asks whether the code is registered for this device.
     */
    public void verifyIsRegistered(String code, String androidId, final VerificationCallback callback) {
        api.verify(new VerificationResponse(LABEL_ID, code, androidId, DEVICE_TYPE_ANDROID))
                .enqueue(new Callback<VerificationResponse>() {
                    @Override
                    public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            callback.returnResponse(response.body());
                        } else {
                            callback.returnError(new IOException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<VerificationResponse> call, Throwable t) {
                        callback.returnError(t);
                    }
                });
    }

    /**
     * Registers an activation code. On success the code and the CODE option are saved; the user
     * is told the outcome either way.
     */
    public void registerCode(final String code, String androidId) {
        api.register(new RegistrationResponse(LABEL_ID, code, androidId, DEVICE_TYPE_ANDROID))
                .enqueue(new Callback<RegistrationResponse>() {
                    @Override
                    public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                        RegistrationResponse body = response.body();
                        if (response.isSuccessful() && body != null && body.isSuccess() && body.getCode() == 0) {
                            context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                                    .edit().putString("active_code", code).apply();
                            ActiveOption option = new ActiveOption(ActiveOption.ACTIVATION_OPTION_CODE, 0);
                            AVApplication.saveActivationOption(option);
                            Utilities.runOnUiThread(() -> {
                                Toast.makeText(context, R.string.code_activated, Toast.LENGTH_LONG).show();
                                if (AVApplication.currentActivity instanceof MainActivity) {
                                    ((MainActivity) AVApplication.currentActivity).applyActivationUiState(option);
                                }
                            });
                        } else {
                            tellRefused(body != null ? body.getCode() : -100);
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                        Log.e(TAG, "registerCode: " + t.getMessage());
                        tellRefused(-100);
                    }
                });
    }

    private void tellRefused(int code) {
        String reason = RegistrationResponseCodesMapper.map.get(code);
        String message = context.getString(R.string.unable_to_register_code) + (reason != null ? " " + reason : "");
        Utilities.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Sends the install statistics; once acknowledged, "is_app_registered" is set.
     */
    public void registerInstallation(String deviceName, String androidVersion, String appVersion, int applicationId,
                                     String language, String displayLanguage, String androidId, boolean isInstall) {
        InstallationResponse request = new InstallationResponse(applicationId, androidId, language, isInstall,
                displayLanguage, appVersion, deviceName + ", Android " + androidVersion, null, null, 0);
        api.install(request).enqueue(new Callback<InstallationResponse>() {
            @Override
            public void onResponse(Call<InstallationResponse> call, Response<InstallationResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getError() == null) {
                    context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                            .edit().putBoolean("is_app_registered", true).apply();
                } else {
                    Log.e(TAG, "registerInstallation: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<InstallationResponse> call, Throwable t) {
                Log.e(TAG, "registerInstallation: " + t.getMessage());
            }
        });
    }

    /**
     * Asks for this device's engine licence key and waits for the answer. Returns the key
     * (Base64), or null when refused or unreachable. Not for the main thread.
     */
    public String requestKey(String androidId) {
        try {
            Response<KeyDetailsResponse> response =
                    api.key(new VerificationResponse(LABEL_ID, null, androidId, DEVICE_TYPE_ANDROID)).execute();
            KeyDetailsResponse body = response.body();
            if (response.isSuccessful() && body != null && body.getKey() != null && !body.getKey().isEmpty()) {
                return body.getKey();
            }
            Log.e(TAG, "requestKey: refused, HTTP " + response.code());
        } catch (Exception e) {
            Log.e(TAG, "requestKey: " + e.getMessage());
        }
        return null;
    }
}
