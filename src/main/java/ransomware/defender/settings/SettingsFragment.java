/*
 * Shows and edits the app's settings: an active-protection switch, an automatic-update dropdown, a
 * language dropdown and a button that resets the ignore list. onCreateView builds the binding and
 * a SettingsPresenter, then pre-selects the saved language. Each onResume asks the presenter for
 * the stored state, and the presenter returns it through setSavedSettingsState. That method
 * restores the controls first and only then posts setViews, which attaches the change listeners.
 * Switching protection on (Android 11+) runs a chain of permission checks, and any failure flips
 * the switch back off. Changing the language writes the locale to SharedPreferences and recreates
 * the activity.
 */
package ransomware.defender.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import ransomware.defender.AVApplication;
import ransomware.defender.BaseFragment;
import ransomware.defender.Constants;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.data.ScanPreferencesRepositoryImplementation;
import ransomware.defender.databinding.FragmentSettingsBinding;
import ransomware.defender.dialogs.AllFilesAccessDialog;
import ransomware.defender.dialogs.EnableOverlayDialog;
import ransomware.defender.model.SettingsState;

/**
 * Shows the settings options of the app.
 */
public class SettingsFragment extends BaseFragment implements SettingsContract.View {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Created anew in every onCreateView, and receives all writes from the switch, the update
     * dropdown and the reset dialog.
     */
    private SettingsPresenter mActionsListener;
    /**
     * Null between onDestroyView and the next onCreateView, so any code that touches the controls
     * must run only while the view exists.
     */
    private FragmentSettingsBinding binding;
    /**
     * This lets us know if we're updating settings state as this will trigger the listener events.
     */
    private boolean updatingState;
    /**
     * Opened in onCreateView on the "state_shared_preferences" file, which holds the chosen locale
     * under "saved_locale".
     */
    private SharedPreferences prefs;

    /**
     * Returns true when the system has put this package on its battery-optimization ignore list,
     * which is the state protection needs before it can be enabled.
     */
    private boolean isBatteryOptimizationDisabled() {
        // Check if battery optimization is disabled for your app in the Android system settings
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        String packageName = getActivity().getPackageName();
        Log.e(TAG,"baterry optimization is: "+ powerManager.isIgnoringBatteryOptimizations(packageName));
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    private void loadSelectedLanguage() {
        // Reads the locale written by the language listener in setViews, falling back to "en" when
        // nothing is stored.
        String locale = this.prefs.getString("saved_locale", "en"); // Default to English
        int index = 0;
        // The index must match both the order of the spinner's entries and the position-to-locale
        // table in setViews. For example, "fr" gives 5, and position 5 maps back to "fr". A stored
        // value outside this table leaves index at 0, which is English.
        switch(locale) {
            case "en":
                index = 0;
                break;
            case "ru":
                index = 1;
                break;
            case "da":
                // Danish?
                index = 2;
                break;
            case "de":
                index = 3;
                break;
            case "es":
                index = 4;
                break;
            case "fr":
                index = 5;
                break;
            case "ja":
                // Japanese?
                index = 6;
                break;
            case "nl":
                index = 7;
                break;
            case "pt":
                index = 8;
                break;
            default:
        }

        // Set the spinner selection to the saved language
        if(binding.languagesDropdown != null) {
            // Runs in onCreateView, before setViews has attached the language listener, so
            // restoring the saved choice does not save it again or recreate the activity.
            binding.languagesDropdown.setSelection(index);
        }
    }

    public SettingsFragment() {
    }


    private void showBatteryOptimizationDialog() {
        // Tells the user why battery optimization must be off. OK sends them to the system request
        // screen, and Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext(),R.style.AlertDialogCustom)
                .setTitle(getString(R.string.app_name))
                .setMessage("Realtime protection can impact battery consumption.\n" +
                        "If you wish to utilize protection, please disable battery optimization.")
                .setPositiveButton("OK", (d, which) -> {
                    // Take the user to the battery optimization settings for your app
                    openBatteryOptimizationSettings();
                })
                .setNegativeButton("Cancel", null)
                .show();

        // The recoloring has to follow show(), because the dialog's title, message and buttons are
        // looked up only once it is displayed. The title and message are null-checked, but the
        // buttons are expected to exist.
        int color = ContextCompat.getColor(requireContext(), R.color.colorGreenButton);

        TextView title = dialog.findViewById(android.R.id.title);
        TextView message = dialog.findViewById(android.R.id.message);

        if (title != null) {
            title.setTextColor(color);
        }
        if (message != null) {
            message.setTextColor(color);
        }

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(color);

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(color);
    }

    // Function to open battery optimization settings for your app
    private void openBatteryOptimizationSettings() {
        Intent intent = new Intent();
        String packageName = getContext().getPackageName();
        Uri packageUri = Uri.parse("package:" + packageName);
        // This action with a "package:<name>" URI asks the system to exempt this one app directly,
        // instead of opening the general battery settings list.
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(packageUri);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance survives configuration changes, but onCreateView still rebuilds
        // the binding, the presenter and the prefs each time the view is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        mActionsListener = new SettingsPresenter(
                ScanPreferencesRepositoryImplementation.getInstance(),
                this);

        // Must be assigned before setViews runs, because the language listener writes through this
        // field.
        prefs = getContext().getSharedPreferences("state_shared_preferences", android.content.Context.MODE_PRIVATE);

        // Only opens a confirmation dialog; nothing is reset until the user confirms.
        binding.resetIgnored.setOnClickListener(v -> {
            resetIgnored();
        });

        if(Constants.ADS.ADS_ENABLED) {
            if(getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity act = (MainActivity) getActivity();
            }
        } else {
            if(getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity act = (MainActivity) getActivity();
            }
        }

        loadSelectedLanguage();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(7);
        // Triggers the presenter to load the stored state, which arrives in setSavedSettingsState
        // and in turn attaches the listeners.
        mActionsListener.getSettingsState();
    }

    private void resetIgnored() {
        // Not cancelable, so the user must choose yes or no. Only yes calls the presenter's
        // resetIgnored.
        AlertDialog dlg = new AlertDialog.Builder(requireActivity(),R.style.AlertDialogCustom)
                .setTitle(getString(R.string.reset_ignore_list))
                .setMessage(R.string.are_you_sure)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    mActionsListener.resetIgnored();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).show();
        int green = ContextCompat.getColor(requireContext(), R.color.colorGreenButton);
        int gray = ContextCompat.getColor(requireContext(), R.color.colorLightGray);

        // Grab the title/message TextViews and recolor them
        TextView title = dlg.findViewById(
                getResources().getIdentifier("alertTitle", "id", "android"));
        TextView message = dlg.findViewById(android.R.id.message);
        if (title != null) title.setTextColor(green);
        if (message != null) message.setTextColor(green);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(green);
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(green);

        if (dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(gray));
        }
    }

    /**
     * Called through a posted Runnable after the saved state has been applied, so restoring the
     * controls is not sent back to the presenter as a user change.
     */
    private void setViews() {
        // Below Android 11 the switch writes straight through. From Android 11 on, only turning it
        // on is gated by permission checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.e(TAG,"setViews Check version code first");
            if (binding.apSwitch != null) {
                binding.apSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning protection off is always passed straight to the presenter. This
                        // matters because every failed check below calls setChecked(false), which
                        // re-enters this listener with isChecked false and stores protection as
                        // disabled. For example, with notifications off: the switch is turned on,
                        // then set back off, and setActiveProtection(false) is called.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !isChecked) {
                            mActionsListener.setActiveProtection(isChecked);
                        } else {
                            // Notification permission check for Android 13 and above
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                                    Log.e(TAG,"!areNotificationsEnabled");
                                    // Request code 1 is used for this notification permission
                                    // request.
                                    ActivityCompat.requestPermissions(getActivity(), MainActivity.PERMISSIONS_NOTIFICATION, 1);
                                    binding.apSwitch.setChecked(false);
                                    return;
                                } else {
                                    boolean isBatteryOptimizationDisabled = isBatteryOptimizationDisabled();
                                    if (!isBatteryOptimizationDisabled) {
                                        showBatteryOptimizationDialog();
                                        binding.apSwitch.setChecked(false);
                                    } else if (!Settings.canDrawOverlays(getActivity())) {
                                        showEnableOverlayHowTo();
                                        binding.apSwitch.setChecked(false);
                                    } else {
                                        // All files access check
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            // Without all-files access, the switch reverts and a
                                            // dialog explains how to grant it. Protection is
                                            // requested only when every check passes.
                                            if (!Environment.isExternalStorageManager()) {
                                                Log.e(TAG, "!Environment.isExternalStorageManager");
                                                binding.apSwitch.setChecked(false);
                                                AllFilesAccessDialog allFilesAccessDialog = new AllFilesAccessDialog(getContext());
                                                allFilesAccessDialog.show();
                                                return;
                                            }
                                        }
                                        mActionsListener.setActiveProtection(isChecked);
                                    }
                                }
                            } else {
                                // Android 11 and 12
                                boolean isBatteryOptimizationDisabled = isBatteryOptimizationDisabled();
                                if (!isBatteryOptimizationDisabled) {
                                    showBatteryOptimizationDialog();
                                    binding.apSwitch.setChecked(false);
                                } else if (!Settings.canDrawOverlays(getActivity())) {
                                    showEnableOverlayHowTo();
                                    binding.apSwitch.setChecked(false);
                                } else {
                                    // All files access check
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (!Environment.isExternalStorageManager()) {
                                            Log.e(TAG, "!Environment.isExternalStorageManager");
                                            binding.apSwitch.setChecked(false);
                                            AllFilesAccessDialog allFilesAccessDialog = new AllFilesAccessDialog(getContext());
                                            allFilesAccessDialog.show();
                                            return;
                                        }
                                    }
                                    mActionsListener.setActiveProtection(isChecked);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            if (binding.apSwitch != null) {
                binding.apSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mActionsListener.setActiveProtection(isChecked);
                    }
                });
            }
        }
        if (binding.auDropdown != null) {
            binding.auDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position itself is what gets stored. setSavedSettingsState later
                    // uses the stored period directly as the selection index.
                    mActionsListener.setAutomaticUpdate(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        if(binding.languagesDropdown != null) {
            binding.languagesDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String locale = "en";
                    // The inverse of the table in loadSelectedLanguage. A position outside 0–8
                    // leaves the locale at "en".
                    switch(position) {
                        case 0:
                            locale = "en";
                            break;
                        case 1:
                            locale = "ru";
                            break;
                        case 2:
                            // Danish?
                            locale = "da";
                            break;
                        case 3:
                            locale = "de";
                            break;
                        case 4:
                            locale = "es";
                            break;
                        case 5:
                            locale = "fr";
                            break;
                        case 6:
                            // Japanese?
                            locale = "ja";
                            break;
                        case 7:
                            locale = "nl";
                            break;
                        case 8:
                            locale = "pt";
                            break;
                    }
                    Log.e(SettingsFragment.TAG, "onItemSelected: locale selected : " + locale);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("saved_locale", locale);
                    // apply() updates the in-memory preferences immediately, so the recreated
                    // activity already reads the new locale.
                    editor.apply();

                    // Recreate activity
                    getActivity().recreate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void setSavedSettingsState(SettingsState settings) {
        // Set only for the duration of the restore below and cleared right after it.
        updatingState = true;

        // With ads enabled, the stored protection flag is shown as is. Otherwise it is shown only
        // while the application reports itself active.
        if(Constants.ADS.ADS_ENABLED) {
            binding.apSwitch.setChecked(settings.isApEnabled());

        } else {
            if (!AVApplication.isAppActive()) {
                // The switch is forced off and disabled so that it cannot be turned on. Nothing in
                // this method enables it again.
                binding.apSwitch.setChecked(false);
                binding.apSwitch.setEnabled(false);

            } else {

                // Restore the saved active protection state.
                binding.apSwitch.setChecked(settings.isApEnabled());
            }
        }
        // getAuPeriod is used directly as the dropdown index, matching what setAutomaticUpdate
        // stores.
        binding.auDropdown.setSelection(settings.getAuPeriod());
        updatingState = false;

        // Posting defers attaching the listeners until after this call returns. On the first load
        // after the view is created, the switch and dropdown changes made above therefore have no
        // listener yet. Later resumes run setViews again and replace the earlier listeners.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setViews();
            }
        });
    }

    /**
     * Empty here, so the presenter's progress calls have no visible effect in this view.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }


    /**
     * Reached from the switch listener when overlay permission is missing.
     */
    public void showEnableOverlayHowTo() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        final EnableOverlayDialog enableOverlayDialog = EnableOverlayDialog.newInstance();
        // Showing the dialog is posted, so it happens after the switch listener that asked for it
        // has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                enableOverlayDialog.show(fm, "usage_stats_dialog_fragment");
            }
        });
    }
}
