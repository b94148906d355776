/*
 * Lets the user browse a folder tree, tick files and folders, and start a custom scan of the
 * selection. Navigation and selection live in mModel, a stack of opened directories whose top is
 * the folder being shown, plus the selected entries. Every selection change copies the adapter's
 * selection into mModel and hands it to the pager controller through saveState. Folder contents
 * are requested with getPagerController().getFiles and arrive in showFiles, while clickEnabled
 * blocks navigation and scanning between showProgress and hideProgress or showFiles. Starting a
 * scan runs a chain of permission checks before ScanProgressFragment is presented.
 */
package ransomware.defender.main;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ransomware.defender.AVApplication;
import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.adapters.FileAdapter;
import ransomware.defender.databinding.FragmentFileAndFolderScanBinding;
import ransomware.defender.dialogs.AllFilesAccessDialog;
import ransomware.defender.dialogs.ScheduleScanDialog;
import ransomware.defender.model.FileModel;
import ransomware.defender.model.FileTreeDataModel;
import ransomware.defender.scanner.ScanningService;
import ransomware.defender.scanprogress.ScanProgressFragment;
import ransomware.defender.views.CustomDivider;

public class FileAndFolderScanFragment extends MainPagerFragment {

    /**
     * Log tag used by the window insets listener.
     */
    private static final String TAG = "FileAndFolderScanFragment";
    public static boolean fileAndFolderCalled = false;
    private FileAdapter                   adapter;
    private FragmentFileAndFolderScanBinding binding;
    private AllFilesAccessDialog          dialog;
    private ScheduleScanDialog            scheduleScanDialog;
    private Handler                       handler;
    /**
     * Mirrors whether every listed entry is ticked; reset to false whenever the shown folder
     * changes.
     */
    private boolean                       selectedAll = false;
    /**
     * Starts with an empty stack and no selection until loadedFileTreeCallback replaces the whole
     * model; the stack top is the folder whose listing is expected.
     */
    private volatile FileTreeDataModel mModel      = new FileTreeDataModel(new Stack<>(), new ArrayList<>());
    /**
     * False while a folder listing is loading, so folder clicks, moving up and the scan button are
     * ignored.
     */
    private       boolean clickEnabled = true;

    private final int DELAY = 500;

    //Listener for clicks on files and folders in the RecyclerView
    private final FileItemListener mItemListener = new FileItemListener() {


        @Override
        public void onDeselectFileClick(FileModel clickedFile) {
            // A single unticked entry is enough to clear the select-all box, and the loop stops at
            // the first one.
            for (FileModel fileModel : adapter.getFiles()) {
                if (!fileModel.isSelected()) {
                    binding.checkBoxSelectAll.setChecked(false);
                    break;
                }
            }
            selectedAll = false;

            saveState();
        }

        //Single click on file
        @Override
        public void onFileClick(FileModel clickedFile) {
            // Only directories navigate, and only when no listing is loading. The folder is pushed
            // before the request so the stack top matches the listing that showFiles receives. The
            // old folder's selection is cleared so showFiles does not apply it to the new folder.
            if (clickedFile.isDirectory() && clickEnabled) {
                mModel.getModelStack().push(clickedFile);
                mModel.getSelectedModels().clear();

                selectedAll = false;
                binding.checkBoxSelectAll.setChecked(false);
                deselectItems();

                getPagerController().getFiles(clickedFile);
            }
        }

        @Override
        public void onSelectFileClick(FileModel clickedFile) {
            // Counts ticked entries so the select-all box is checked only when all are ticked,
            // e.g. 3 of 3 but not 2 of 3.
            int counter = 0;
            for (FileModel fileModel : adapter.getFiles()) {
                if (fileModel.isSelected())
                    counter++;
            }
            if (counter == adapter.getFiles().size())
                binding.checkBoxSelectAll.setChecked(true);

            saveState();

        }
    };


    /**
     * Reached from startScan on Android 11 and later. Without all-files access it shows the dialog
     * and stops; otherwise the chain continues with the notification check.
     */
    private void checkAllAccessPermission() {

        // check if we have all files access, show dialog if we don't
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                showAllAccessPermissionDialog();

            } else {
                checkNotificationPermission();
            }

        } else {
            checkNotificationPermission();
        }
    }

    /**
     * Last step of the permission chain on Android 12 and later: without exact alarm permission it
     * shows the schedule dialog instead of scanning.
     */
    private void checkExactAlarmPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {  // S => Android 12
            AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            if (!am.canScheduleExactAlarms()) {
                // No permission, let user enable it
                showScheduleScanDialog();
            } else {
                // Have permission, run as usual
                startCustomScan();
            }
        }
    }

    /**
     * Ticks or unticks every listed entry, redraws the list and persists the new selection.
     */
    private void checkItems(boolean checkAll) {
        if (adapter != null) {
            adapter.getFiles().forEach(f -> f.setSelected(checkAll));
            selectedAll = checkAll;
            adapter.notifyDataSetChanged();
            saveState();
        }
    }

    /**
     * Below Android 12 it goes straight to the scan. On 12 and later with notifications disabled
     * it requests the permission with request code 1 and returns without scanning.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {  // S => Android 12
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                ActivityCompat.requestPermissions(getActivity(),
                        MainActivity.PERMISSIONS_NOTIFICATION  // Android needs to ask user for this permission
                        , 1);
            } else {
                checkExactAlarmPermission();
            }

        } else {
            startCustomScan();
        }
    }

    private void deselectItems() {
        if (adapter != null) {
            adapter.getFiles().forEach(f -> f.setSelected(false));
            adapter.notifyDataSetChanged();
        }
    }

    public static FileAndFolderScanFragment newInstance() {
        return new FileAndFolderScanFragment();
    }

    /**
     * Any exception, for example when the adapter is still null, is printed and swallowed, so a
     * failed save leaves the UI running.
     */
    private void saveFileTreeState() {

        try {
            mModel.setSelectedModels(adapter.getSelectedFiles());
            getPagerController().setSelectedFileTree(mModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveState() {

        saveFileTreeState();

    }

    private void setupUI() {

        binding.fileList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        CustomDivider customDivider = new CustomDivider(dividerDrawable);
        binding.fileList.addItemDecoration(customDivider);

        // Starts empty; showFiles fills it once a folder listing arrives.
        adapter = new FileAdapter(new ArrayList<>(0), mItemListener, getActivity());
        binding.fileList.setAdapter(adapter);

        binding.checkBoxSelectAll.setOnCheckedChangeListener((compoundButton, b) -> {
            // isPressed limits this to real taps, so the setChecked calls in showFiles and the
            // item listener change the box without selecting or clearing every entry.
            if (compoundButton.isPressed()) {
                checkItems(b);
            }

        });

        binding.scanButton.setOnClickListener(view -> startScan());
    }

    /**
     * The dialogs are created in onCreateView, so before that nothing is shown; the isShowing
     * check keeps a second copy from opening.
     */
    private void showAllAccessPermissionDialog() {
        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
        }

    }

    private void showScheduleScanDialog() {
        if (scheduleScanDialog != null) {
            if (!scheduleScanDialog.isShowing())
                scheduleScanDialog.show();
        }
    }

    // start scanning the files and moving to the scan progress screen
    private void startCustomScan() {
        // check if the item list is empty, to make sure there is at least on file/folder
        // selected to be scanned.
        if (adapter.getSelectedFiles().isEmpty()) {
            Toast.makeText(getActivity(), "Please select file or folder", Toast.LENGTH_SHORT).show();
            return;
        }

        // Raises the static shouldStartScan flag on ScanProgressFragment before a new instance is
        // presented through the activity's fragment stack.
        ScanProgressFragment.shouldStartScan = true;
        ((MainActivity)getActivity()).getFragmentStack().presentFragmentAnimate(ScanProgressFragment.newInstance(3));
    }

    // check the state of the files & folders selected and start scan if selection is valid
    private void startScan() {
        if (clickEnabled) {
            if (!AVApplication.isAppActive()) {
                Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
                return;
            }

            // A new scan is allowed when none is running or the last one has finished; otherwise
            // the user is told a scan is in progress.
            if (!ScanningService.scanRunning.get() || ScanningService.scanFinished.get()) {
                if (adapter == null || adapter.getSelectedFiles().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.please_select_file_or_folder, Toast.LENGTH_SHORT).show();
                } else {
                    // check if have all files access permission on devices that have Android 11+
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On Android 11 and later the full permission chain runs; older versions
                        // start the scan without those checks.
                        checkAllAccessPermission();
                    }else {
                        startCustomScan();
                    }

                }
            } else {
                Toast.makeText(getActivity(), R.string.scan_in_progress, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void hideProgress() {
        clickEnabled = true;
        if (binding != null && binding.progressBar != null)
            binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void loadedFileTreeCallback(FileTreeDataModel fileTreeStack) {

        // Replaces the whole model and reloads its top folder; Stack.peek throws if the restored
        // stack is empty.
        mModel = fileTreeStack;
        getPagerController().getFiles(mModel.getModelStack().peek());
    }

    @Override
    public boolean moveUp() {

        // A size above 1 keeps the root on the stack. E.g. [root, A, B] pops to [root, A] and
        // reloads A, while [root] returns false to report the move was not handled.
        if (clickEnabled && mModel.getModelStack().size() > 1) {

            mModel.getModelStack().pop();
            getPagerController().getFiles(mModel.getModelStack().peek());

            selectedAll = false;
            binding.checkBoxSelectAll.setChecked(false);
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        binding = FragmentFileAndFolderScanBinding.inflate(layoutInflater, viewGroup, false);
        View root = binding.getRoot();

        dialog = new AllFilesAccessDialog(getContext());
        scheduleScanDialog = new ScheduleScanDialog(getContext());

        handler = new Handler();
        setupUI();


        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the binding is released. binding is nulled after super,
        // which is why later callbacks check it for null.
        if (binding.fileList != null) {
            binding.fileList.setAdapter(null);
        }

        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Asks the pager controller for the saved selection tree on every resume; the return
            // value is ignored and exceptions are only printed.
            getPagerController().getSelectedFileTree();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pads the bottom scan button container by the navigation bar height and keeps its other
        // padding. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (binding != null && binding.bottomScanButtonContainer != null) {
                // Get navigation bar insets
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // Set padding for the bottom scan button container based on bottom navigation bar height
                binding.bottomScanButtonContainer.setPadding(
                        binding.bottomScanButtonContainer.getPaddingLeft(),
                        binding.bottomScanButtonContainer.getPaddingTop(),
                        binding.bottomScanButtonContainer.getPaddingRight(),
                        systemBars.bottom);

                Log.d(TAG, "Applied bottom padding to bottom_scan_button_container: " + systemBars.bottom + "px");
            }
            return insets;
        });
    }

    @Override
    public void showFiles(List<FileModel> fileModelList) {

        // Order matters: the stored selection is applied to the new list first, then saveState
        // writes the adapter's resulting selection back into mModel.
        adapter.setFiles(fileModelList);
        adapter.setSelected(mModel.getSelectedModels());

        saveState();

        clickEnabled = true;
        if (binding != null) {
            // An empty folder disables select-all.
            binding.checkBoxSelectAll.setEnabled(!fileModelList.isEmpty());
            // The size check stops an empty list from counting as all selected, since 0 == 0 would
            // otherwise be true.
            boolean allSelected = fileModelList.size() > 0 && adapter.getSelectedFiles().size() == fileModelList.size();
            binding.checkBoxSelectAll.setChecked(allSelected);
            selectedAll = allSelected;
        }
    }

    @Override
    public void showProgress() {
        // Blocks clicks until hideProgress or showFiles sets the flag again.
        clickEnabled = false;
        if (binding != null && binding.progressBar != null) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.progressBar.getContext().getColor(R.color.colorGreen);
        }
    }

    /**
     * Callbacks for taps on list entries, implemented by mItemListener and passed to FileAdapter.
     */
    public interface FileItemListener {
        void onDeselectFileClick(FileModel clickedFile);


        void onFileClick(FileModel clickedFile);

        void onSelectFileClick(FileModel clickedFile);
    }

}
