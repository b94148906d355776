/*
 * Runs the start screen's pager page, which starts scans, toggles real-time protection, opens the
 * last report and triggers engine updates. Scan starts and real-time toggles go through a chain of
 * permission checks (all-files access, notifications, exact alarms or battery optimization), and
 * each check either shows its prompt and stops or hands on to the next. Views are reached through
 * a binding that is valid only between onCreateView and onDestroyView. Scan type, protection state
 * and update progress are refreshed by the pager controller through refresh, showUpdateProgress
 * and hideUpdateProgress. Flags in the "state_shared_preferences" file make the trial warning run
 * once.
 */
package ransomware.defender.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ransomware.defender.AVApplication;
import ransomware.defender.Constants;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.databinding.FragmentStartBinding;
import ransomware.defender.dialogs.ActivationCodeDialog;
import ransomware.defender.dialogs.AllFilesAccessDialog;
import ransomware.defender.dialogs.ScheduleScanDialog;
import ransomware.defender.dialogs.SelectScanTypeDialog;
import ransomware.defender.dialogs.TrialStartedDialog;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.model.MainPagerModel;
import ransomware.defender.retrofit.Communicator;
import ransomware.defender.scanprogress.ScanProgressFragment;
import ransomware.defender.scanreport.ScanReportFragment;

public class StartFragment extends MainPagerFragment
{
    private static final String TAG = StartFragment.class.getSimpleName();
    /**
     * View binding set in onCreateView and cleared in onDestroyView; any view access outside that
     * window would dereference null.
     */
    private FragmentStartBinding binding;
    /**
     * All-files-access prompt built in onCreateView; only the launcher-shortcut scan path in
     * onCreateView shows it.
     */
    private AllFilesAccessDialog dialog;
    /**
     * Prompt shown when exact alarms cannot be scheduled; built in onCreateView, and checked for
     * null before use.
     */
    private ScheduleScanDialog scheduleScanDialog;

    /**
     * First scan-chain step on Android R and above: without all-files access it shows the prompt
     * and stops, otherwise it moves on to the notification check. Below R it does nothing, which
     * is why startScanning calls startScan directly there.
     */
    private void checkAllAccessPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) showAllAccessPermissionDialog();
            else {
                checkNotificationPermission();
            }
        }
    }

    /**
     * Last check before a scan on Android S and above: if the app may not schedule exact alarms,
     * the schedule dialog is shown instead of scanning. It is only reached from
     * checkNotificationPermission on S and above, so on older versions the scan is started
     * elsewhere.
     */
    private void checkExactAlarmPermission()
    {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                showScheduleScanDialog();
            } else {
                startScan();
            }
        }
    }

    /**
     * Below S the scan starts at once. On S and above, disabled notifications trigger a permission
     * request with request code 1 and the chain ends here, so this method does not start the scan
     * in that case.
     */
    private void checkNotificationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled())
                ActivityCompat.requestPermissions(getActivity(), MainActivity.PERMISSIONS_NOTIFICATION, 1);
            else checkExactAlarmPermission();
        }else startScan();
    }

    /**
     * True when the system already exempts this package from battery optimization; the
     * PowerManager is queried once for the log and again for the result.
     */
    private boolean isBatteryOptimizationDisabled()
    {
        PowerManager powerManager=(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        String packageName=getActivity().getPackageName();
        Log.e(TAG,"baterry optimization is: "+powerManager.isIgnoringBatteryOptimizations(packageName));
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * Defaults to true when the "first_time_in" key has never been written, so a fresh install
     * counts as a first visit.
     */
    private boolean isFirstTimeIn()
    {
        SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("first_time_in", true);
    }

    public static StartFragment newInstance()
    {
        return new StartFragment();
    }

    /**
     * Sends the request-ignore-optimizations intent with a "package:" URI, which asks the system
     * to exempt this app directly rather than opening the general list.
     */
    private void openBatteryOptimizationSettings()
    {
        Uri uri = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * Maps a scan-type code to its label: 1 gives on-demand, 0 automatic periodic, and any other
     * value (for example 2) the file-and-folder label.
     */
    private void setCurrentSelectionText(int code)
    {
        if (code == 1) {
            binding.currentScanTypeView.setText(getString(R.string.scan_on_demand));
        } else if (code == 0) {
            binding.currentScanTypeView.setText(getString(R.string.automatic_period_scan));
        } else {
            binding.currentScanTypeView.setText(getString(R.string.file_and_folder_scan));
        }
    }

    /**
     * Sets the protection button and its icon and text from the controller's cached state. With
     * ads enabled, or an active app, the button is enabled and mirrors whether the real-time
     * service runs. An inactive app without ads shows disabled and locks the button.
     */
    private void setOptions()
    {
        Log.e(TAG,"setOptions: called");
        if(Constants.ADS.ADS_ENABLED){
            binding.appEnabledButton.setEnabled(true);
            // If the controller or its state is still null, the icon and text keep their layout
            // defaults.
            if ((getPagerController() != null) && (getPagerController().getState() != null)) {
                if (getPagerController().getState().isRtServiceRunning() == false) {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_disabled));
                    binding.appEnabledStateText.setText(R.string.ap_disabled);
                } else {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_apenabled));
                    binding.appEnabledStateText.setText(R.string.ap_enabled_button);
                }
            }
        }else if(!AVApplication.isAppActive()){
            binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_disabled));
            binding.appEnabledStateText.setText(R.string.ap_disabled);
            binding.appEnabledButton.setEnabled(false);
        }else{
            binding.appEnabledButton.setEnabled(true);
            if ((getPagerController() != null) && (getPagerController().getState() != null)) {
                if (getPagerController().getState().isRtServiceRunning() == false) {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_disabled));
                    binding.appEnabledStateText.setText(R.string.ap_disabled);
                } else {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_apenabled));
                    binding.appEnabledStateText.setText(R.string.ap_enabled_button);
                }
            }
        }
    }

    /**
     * Chooses the trial prompt from the activation option; it is called only from onCreateView,
     * which runs it once per stored "issued_warning" flag.
     */
    private void setTrialPeriodWarning()
    {
        ActiveOption option = AVApplication.getActivationOption();
        // A first visit on a trial with exactly 30 days left marks the trial as just started. It
        // records "trial_start" as the current time and clears "first_time_in", so later visits
        // fall through to the plain trial branch.
        if (isFirstTimeIn() && option.getOption() == ActiveOption.ACTIVATION_OPTION_TRIAL && option.getDaysLeft() == 30) {
            Context context = AVApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.apply();
            // The trial-started dialog is skipped in the ad-supported build, but the expired alarm
            // is still cleared.
            if(!Constants.ADS.ADS_ENABLED)startTrialDialog();
            AVApplication.setTrialExpiredAlarm(false);
        } else if (option.getOption() == ActiveOption.ACTIVATION_OPTION_TRIAL) {
            AVApplication.setTrialExpiredAlarm(false);
            startTrialView(option.getDaysLeft());
        } else if (option.getOption() == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
            AVApplication.setTrialExpiredAlarm(false);
        } else if (option.getOption() == ActiveOption.ACTIVATION_OPTION_CODE) {
            AVApplication.setTrialExpiredAlarm(false);
        } else if (option.getOption() == ActiveOption.ACTIVATION_OPTION_NONE) {
            startTrialView(-1);
            if(Constants.ADS.ADS_ENABLED)
                AVApplication.setTrialExpiredAlarm(false);
            else AVApplication.setTrialExpiredAlarm(true);
        }
    }

    /**
     * Builds a new dialog on each call, separate from the field of the same name.
     */
    private void showAllAccessPermissionDialog()
    {
        AllFilesAccessDialog dialog = new AllFilesAccessDialog(getContext());
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Explains the battery cost of real-time protection. OK opens the exemption request, and
     * Cancel just closes the dialog.
     */
    private void showBatteryOptimizationDialog()
    {
        int color = ContextCompat.getColor(requireContext(), R.color.colorGreenButton);

        // Create custom title view
        TextView title = new TextView(requireContext());
        title.setText(getString(R.string.app_name));
        title.setTextColor(color);
        title.setTextSize(20);
        title.setPadding(48, 32, 48, 8);

        // Create alert dialog with custom styling
        AlertDialog dialog = new AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
                .setCustomTitle(title)
                .setMessage("Realtime protection can impact battery consumption.\nIf you wish to utilize protection, please disable battery optimization.")
                .setPositiveButton("OK", (d, which) -> openBatteryOptimizationSettings())
                .setNegativeButton("Cancel", null)
                .show();

        // Apply green color to message
        TextView messageView = dialog.findViewById(android.R.id.message);
        // The message view and the buttons exist only after show(), so the colour is applied after
        // the dialog is displayed.
        if (messageView != null) {
            messageView.setTextColor(color);
        }

        // Apply green to buttons
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }


    /**
     * Does nothing if onCreateView has not built the dialog yet or it is already on screen.
     */
    private void showScheduleScanDialog()
    {
        if ((scheduleScanDialog != null) && (!scheduleScanDialog.isShowing())) scheduleScanDialog.show();
    }

    /**
     * Raises the static shouldStartScan flag before presenting the progress page, which is opened
     * with argument 1.
     */
    private void startScan()
    {
        // Set first, so the flag is already raised when the new fragment is presented.
        ScanProgressFragment.shouldStartScan = true;
        ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanProgressFragment.newInstance(1));
    }

    /**
     * Shows the trial-started dialog; its insert-code action opens the activation-code dialog.
     */
    private void startTrialDialog()
    {
        try {
            TrialStartedDialog dialog = new TrialStartedDialog(requireActivity(), new TrialStartedDialog.TrialStartedDialogListener() {
                @Override
                public void insertCode()
                {
                    // The code dialog's sendCode posts the code with the device's Android ID
                    // through Communicator; the outcome is not handled here.
                    ActivationCodeDialog activationCodeDialog = new ActivationCodeDialog(requireActivity(), new ActivationCodeDialog.ActivationCodeDialogListener() {
                        @Override
                        public void sendCode(String code)
                        {
                            String androidID = AVApplication.getAndroidID();
                            Communicator communicator = new Communicator(requireContext());
                            communicator.registerCode(code, androidID);
                        }
                    });
                    activationCodeDialog.show();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // requireActivity throws IllegalStateException when the fragment is detached; it is
            // caught so that no dialog is shown and nothing crashes.
            e.printStackTrace();
        }
    }

    /**
     * Catches a detached fragment or a host that is not MainActivity, so the trial view is skipped
     * quietly.
     */
    private void startTrialView(int daysLeft)
    {
        try {
            ((MainActivity) requireActivity()).startTrialView(daysLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores taps while an update runs, since showUpdateProgress hides the update image until
     * hideUpdateProgress restores it.
     */
    private void updateAvEngine()
    {
        if (binding.updateImage.getVisibility() == View.VISIBLE) {
            getPagerController().updateEngine();
        }
    }

    public void goToLastReport()
    {
        ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanReportFragment.newInstance());
    }

    @Override
    public void hideUpdateProgress()
    {
        // Restores the update icon, hides the spinner and shows a short toast once the engine
        // update ends.
        if ((binding.updateImage != null) && (binding.updateProgressbar != null)) {
            binding.updateImage.setVisibility(View.VISIBLE);
            binding.updateProgressbar.setVisibility(View.INVISIBLE);
            Toast.makeText(getContext(), R.string.update_definitions, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the page, builds the two permission dialogs, runs the one-time trial warning, draws
     * the protection state, handles a pending launcher-shortcut scan, then wires the buttons.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentStartBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();
        // Code 1 shows the on-demand label by default.
        setCurrentSelectionText(1);
        dialog = new AllFilesAccessDialog(getContext());
        scheduleScanDialog = new ScheduleScanDialog(getContext());
        SharedPreferences preferences = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // "issued_warning" is written right after the warning, so the trial prompt runs only on
        // the first view creation after install.
        if (!preferences.getBoolean("issued_warning", false)) {
            setTrialPeriodWarning();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("issued_warning", true);
            editor.apply();
        }

        setOptions();
        // A static flag set when the app is opened from the scan shortcut.
        if (MainActivity.shortcutScan) {
            Log.e(TAG,"scan called from shortcuts");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Without all-files access the flag stays set, so the shortcut scan is tried again
                // the next time this view is created.
                if (!Environment.isExternalStorageManager()) {
                    if ((dialog != null) && (!dialog.isShowing())) {
                        Log.i("MOJ_DEBUG: ", "|StartFragment| startScanning. dialog Shown:");
                        dialog.show();
                    }
                } else {
                    // The flag is cleared before presenting, so re-creating this view later does
                    // not start a second scan.
                    MainActivity.shortcutScan = false;
                    ScanProgressFragment.shouldStartScan = true;
                    ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanProgressFragment.newInstance(1));
                }
            } else {
                // Below R no storage check is needed, and the shortcut scan starts at once.
                MainActivity.shortcutScan = false;
                ScanProgressFragment.shouldStartScan = true;
                ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanProgressFragment.newInstance(1));
            }
        }

        // The scan button uses startScanning, whose chain includes an exact-alarm check that the
        // shortcut path above skips.
        binding.selectScanType.setOnClickListener((v) -> openSelectDialog());
        binding.startScanButton.setOnClickListener((v) -> startScanning());
        binding.scanReportButton.setOnClickListener((v) -> goToLastReport());
        binding.updateButton.setOnClickListener((v) -> updateAvEngine());
        binding.appEnabledButton.setOnClickListener((v) -> toggleRealTimeService());
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the view tree; refresh catches the exception when it is called after this
        // point.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Apply navigation bar insets as bottom padding
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Insets can arrive after onDestroyView, so the binding is checked first.
            if (binding != null && binding.bottomButtonContainer != null) {
                // Only the navigation-bar inset is used; with a 48 px bar the container's bottom
                // padding becomes 48 px and replaces its previous bottom padding.
                Insets navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int bottomInset = navigationInsets.bottom;

                // Apply bottom padding to account for navigation bar
                binding.bottomButtonContainer.setPadding(
                    binding.bottomButtonContainer.getPaddingLeft(),
                    binding.bottomButtonContainer.getPaddingTop(),
                    binding.bottomButtonContainer.getPaddingRight(),
                    bottomInset
                );

                Log.d(TAG, "Applied bottom padding: " + bottomInset + "px");
            }
            // The insets are returned unchanged so child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Opens the scan-type picker just below the current label, using the label's vertical window
     * position plus 3 px.
     */
    public void openSelectDialog()
    {
        int[] location = new int[2];
        binding.currentScanTypeView.getLocationInWindow(location);
        int y = location[1];

        Dialog selectScanTypeDialog = new SelectScanTypeDialog(getActivity(), y + 3);
        selectScanTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                SelectScanTypeDialog dialog = (SelectScanTypeDialog) dialogInterface;
                int option = dialog.getSelection();
                // -1 means the picker closed without a choice.
                if (option != -1) {
                    try {
                        setCurrentSelectionText(option);
                        getPagerController().setPage(option);
                        // After switching pages, the label is reset to the code-1 text, so this
                        // page keeps the on-demand label.
                        setCurrentSelectionText(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        selectScanTypeDialog.show();
    }

    /**
     * Same three-way logic as setOptions but it reads the given model. It uses the application
     * context instead of requireContext, so it does not need an attached fragment.
     */
    @Override
    public void refresh(MainPagerModel model)
    {
        try {
            Log.e(TAG, "refresh: ads : " + Constants.ADS.ADS_ENABLED + " realTimeServiceRunning : " + model.isRtServiceRunning());
            if(Constants.ADS.ADS_ENABLED){
                binding.appEnabledButton.setEnabled(true);
                if (model.isRtServiceRunning()) {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(AVApplication.getContext(), R.drawable.icon_apenabled));
                    binding.appEnabledStateText.setText(R.string.ap_enabled_button);
                } else {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(AVApplication.getContext(), R.drawable.icon_disabled));
                    binding.appEnabledStateText.setText(R.string.ap_disabled);
                }
            }else if(!AVApplication.isAppActive()){
                binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(AVApplication.getContext(), R.drawable.icon_disabled));
                binding.appEnabledStateText.setText(R.string.ap_disabled);
                binding.appEnabledButton.setEnabled(false);
            }else{
                binding.appEnabledButton.setEnabled(true);
                if (model.isRtServiceRunning()) {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(AVApplication.getContext(), R.drawable.icon_apenabled));
                    binding.appEnabledStateText.setText(R.string.ap_enabled_button);
                } else {
                    binding.appEnabledStateIcon.setImageDrawable(ContextCompat.getDrawable(AVApplication.getContext(), R.drawable.icon_disabled));
                    binding.appEnabledStateText.setText(R.string.ap_disabled);
                }
            }
        }
        catch (Exception e)
        {
            // A null binding after onDestroyView lands here and is only logged as a warning.
            Log.w(TAG, "refresh: " + e.toString());
        };
    }

    /**
     * Swaps the update icon for the spinner; the hidden icon also blocks new update taps.
     */
    @Override
    public void showUpdateProgress()
    {
        if ((binding.updateImage != null) && (binding.updateProgressbar != null)) {
            binding.updateImage.setVisibility(View.INVISIBLE);
            binding.updateProgressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With ads enabled the scan starts without activation or permission checks. An inactive app
     * only gets a toast, and otherwise the permission chain runs on R and above.
     */
    public void startScanning()
    {
        if(Constants.ADS.ADS_ENABLED){
            ScanProgressFragment.shouldStartScan = true;
            ((MainActivity) getActivity()).getFragmentStack().presentFragmentAnimate(ScanProgressFragment.newInstance(1));
        }else if(!AVApplication.isAppActive()){
            Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                checkAllAccessPermission();
            } else {
                startScan();
            }
        }
    }

    /**
     * Real-time protection toggles only after all-files access, notifications (S and above) and
     * the battery exemption are in place. Each missing one shows its prompt and returns, and below
     * R the service toggles straight away.
     */
    public void toggleRealTimeService()
    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    showAllAccessPermissionDialog();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                    ActivityCompat.requestPermissions(getActivity(), MainActivity.PERMISSIONS_NOTIFICATION, 1);
                    return;
                }
                // The battery check applies only on R and above, since it sits inside the version
                // branch.
                if (!isBatteryOptimizationDisabled()) {
                    showBatteryOptimizationDialog(); // for disable battery optimization
                    return;
                }
            }
            getPagerController().toggleService();
    }
}
