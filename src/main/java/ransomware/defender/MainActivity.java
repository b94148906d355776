/*
 * Hosts the app's one activity, which owns the navigation drawer, the fragment container and the
 * shared BackStack singleton that other screens push fragments onto. A fresh start runs iabSetup,
 * then the billing setup listener, then mGotInventoryListener, and every branch of those that
 * continues ends in prepareAndStart, which requests storage access or presents InitializeFragment.
 * Permission replies come back through onActivityResult (request codes 1, 150, 151) and
 * onRequestPermissionsResult (code 1), and they either start the definitions download with
 * InitializeFragment or show the schedule and permission dialogs. Static fields such as mHelper,
 * mSubscribed, mSubscriptionSku, inFocus and activeDeepLink are process-wide state that other
 * classes read. The preferences file "state_shared_preferences" holds the locale, the last top
 * fragment and the cached subscription entitlement.
 */
package ransomware.defender;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ransomware.defender.databinding.ActivityMainBinding;
import ransomware.defender.dialogs.BuyNowNewDialog;
import ransomware.defender.dialogs.PermissionsDialog;
import ransomware.defender.dialogs.ScheduleScanDialog;
import ransomware.defender.dialogs.SdCardDialog;
import ransomware.defender.drawermenu.MenuItemData;
import ransomware.defender.drawermenu.MenuProvider;
import ransomware.defender.drawermenu.NavigationDrawerListAdapter;
import ransomware.defender.drawermenu.UserMenuItem;
import ransomware.defender.inappbilling.newbilling.BillingImplementation;
import ransomware.defender.initialize.InitializeFragment;
import ransomware.defender.main.FileAndFolderScanFragment;
import ransomware.defender.main.MainFragment;
import ransomware.defender.model.ActiveOption;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.settings.SettingsFragment;
import ransomware.defender.utilities.OnSwipeTouchListener;
import ransomware.defender.utilities.Utilities;

/**
 * Implements PermissionHandler so fragments can ask it for SD card access, and
 * PurchaseFinishedListener so the billing helper reports the outcome of each purchase flow here.
 */
public class MainActivity extends BaseActivity implements PermissionHandler, BillingImplementation.PurchaseFinishedListener {
    // The tag for logs
    private final String TAG = getClass().getSimpleName();

    // Index of the selected navigation drawer item.
    private int selectedMenuItem = 0;
    /**
     * Built once in onCreate and shown only by showScheduleScanDialog, when exact alarms cannot be
     * scheduled.
     */
    private ScheduleScanDialog scheduleScanDialog;
    /**
     * Kept as a field so the callback stays the same instance; it is registered with this activity
     * as lifecycle owner in setupBackPressedHandler.
     */
    private BackPressedHandler backPressedHandler;
    /**
     * The listener for On Back press from the android.
     */
    private class BackPressedHandler extends OnBackPressedCallback {
        /**
         * Passing true enables the callback from creation, so every back press goes through
         * handleOnBackPressed until it disables itself.
         */
        BackPressedHandler() {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            // An open drawer takes the whole press: it is closed and the fragment stack is left as
            // it is.
            if (tryCloseDrawer()) {
                return;
            }

            BackStack stack = BackStack.getInstance();
            BaseFragment top = stack.getCurrentFragmentBackStack();
            // With an empty stack the callback switches itself off, re-dispatches so the press
            // reaches the next callback or the default behavior (finishing the activity), and
            // switches back on. Without the disable step the dispatcher would call this same
            // handler again and loop.
            if (top == null) {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            }

            // MainFragment gets the first chance; a true return means it used the press itself. On
            // false, the press leaves the app through the same disable, dispatch, enable sequence
            // as the empty stack case.
            if (top instanceof MainFragment) {
                if (((MainFragment) top).onBackPressed()) {
                    return;
                }
                Log.i(TAG, "BackPressedHandler: HOME tab -> izlaz");
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            }

            // Any fragment other than MainFragment returns to the main screen in one step instead
            // of popping a single entry.
            Log.i(TAG, "BackPressedHandler: " + top.getClass().getSimpleName() + " -> goBackToMain()");
            stack.goBackToMain();
        }
    }
    String deff = "";
    // Permissions Dialog
    private boolean mIsFirstTimePermissionDenied = false;
    // Permission necessary for the app in order to work on Android 13 or higher
    public static String[] PERMISSIONS_NOTIFICATION = {
            Manifest.permission.POST_NOTIFICATIONS
    };
    // Permissions necessary for the app in order to work
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // The stack of fragments the app has.
    private static WeakReference<BackStack> fragmentStack;
    /**
     * Reference to the current main fragment
     */
    private WeakReference<MainFragment> mainFragmentRef = new WeakReference<>(null);

    public static boolean shouldBeShowingAds = false;
    // If the app was started by the scan shortcut
    public static boolean shortcutScan = false;

    // Helper class managing in-app billing operations.
    public static BillingImplementation mHelper;

    /**
     * Reference from which we store the instance of the currently used drawer menu adapter
     */
    private NavigationDrawerListAdapter adapter;

    /**
     * True if the {@link MainActivity} is on focus, false otherwise.
     */
    public static boolean inFocus = false;

    /**  Global variables */
    public static String mSubscriptionSku = "no_subscription";
    /**
     * Entitlement flags shared app-wide, set by mGotInventoryListener and onPurchaseFinished;
     * mSubscriptionSku holds "no_subscription" when nothing is active and the matched product id
     * otherwise.
     */
    public static boolean mAutoRenewEnabled = false;
    public static boolean mSubscribed = false;

    /**
     * Taken from the "deeplink" extra of the launching intent in onCreate, 0 when the extra is
     * absent; onNewIntent reads its own extra and does not write this field.
     */
    public static int activeDeepLink;

    /**
     * Assigned in onCreate and set to null in onDestroy; every view access in this class goes
     * through it, so those methods rely on running between the two calls.
     */
    private ActivityMainBinding binding;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before any resources are loaded, so the saved language (default "en") decides which
        // strings and layouts the whole activity uses.
        SharedPreferences preferences = newBase.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        String language = preferences.getString("saved_locale", "en");
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not only this activity, so
        // formatting elsewhere follows the saved language as well.
        Locale.setDefault(locale);

        // The configuration is localized first and ViewPump wraps the resulting context, so views
        // inflated through the wrapper already see the localized resources.
        Configuration config = newBase.getResources().getConfiguration();
        config.setLocale(locale);

        // Wrap the localized context with ViewPump
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase.createConfigurationContext(config)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate:");

        // The BackStack singleton can outlive a previous activity instance, so its list is emptied
        // and rebound to this activity before any fragment is presented.
        BackStack back = BackStack.getInstance();
        back.fragmentList.clear();
        back.setActivity(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        // An empty title keeps the toolbar from showing the app label next to the drawer toggle.
        setTitle("");

        // Created up front so that showScheduleScanDialog can test isShowing on one shared
        // instance instead of stacking new dialogs.
        scheduleScanDialog = new ScheduleScanDialog(MainActivity.this);

        // Apply the status bar height as top padding of the trial view
        ViewCompat.setOnApplyWindowInsetsListener(binding.trialView, (v, insets) -> {
            // Only the top padding is replaced, with the status bar inset; for example a 24px
            // status bar gives 24px top padding while left, right and bottom keep their values.
            // Returning the insets unconsumed lets other views still receive them.
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(
                    v.getPaddingLeft(),
                    statusBarHeight, // status bar height
                    v.getPaddingRight(),
                    v.getPaddingBottom()
            );
            return insets;
        });
        // ============ Navigation drawer initialization ============

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                // Rebuilding the list rows on close makes a selection change made while the drawer
                // was open show the next time it opens.
                super.onDrawerClosed(view);
                Log.e(TAG, "onDrawerClosed: ");

                // The adapter can be null here only if the drawer closes before
                // initNavigationDrawerMenu has run later in onCreate.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            /**
             * Called when a drawer has settled in a completely opened state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.e(TAG, "onDrawerOpened: ");
            }
        };
        // Set the drawer toggle as the DrawerListener
        binding.drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar's drawer indicator match the current open or closed state of the
        // drawer.
        drawerToggle.syncState();

        // Restore the selected menu item so the selected menu appears even after rotation.
        if (savedInstanceState != null)
            selectedMenuItem = savedInstanceState.getInt("selectedMenuItem");

        // Stored in a static field so fragments created later can read which deep link opened the
        // app.
        activeDeepLink = getIntent().getIntExtra("deeplink", 0);
        // ============ END Navigation drawer initialization ============

        NavigationView nv = findViewById(R.id.nav_view);
        // The drawer header may already have had insets dispatched, so the listener alone would
        // not run; requestApplyInsets below forces a new pass.
        if (nv != null) {
            // Apply the status bar height as top padding of the drawer header
            ViewCompat.setOnApplyWindowInsetsListener(nv, (v, insets) -> {
                // Same rule as the trial view: only the header's top padding becomes the status
                // bar height, so its content starts below the status bar.
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

                // Apply padding to the header layout inside NavigationView
                View header = v.findViewById(R.id.nav_header_layout);
                if (header != null) {
                    header.setPadding(
                            header.getPaddingLeft(),
                            statusBarHeight,
                            header.getPaddingRight(),
                            header.getPaddingBottom()
                    );
                }

                return insets;
            });

            // Asks for a fresh inset dispatch so the listener above runs at least once, even when
            // the window already applied its insets.
            ViewCompat.requestApplyInsets(nv);
        }

        // Must run after selectedMenuItem has been restored from the saved state, because it
        // applies that index to the new adapter.
        initNavigationDrawerMenu();

        // Wraps the singleton in a weak reference; setActivity is called again, repeating the
        // binding already made at the start of onCreate.
        fragmentStack = new WeakReference<>(BackStack.getInstance());

        // Set the activity associated with the stack of Fragments
        fragmentStack.get().setActivity(MainActivity.this);
        Log.d(TAG, "Starting setup.");

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Start the first time app by checking if the savedInstance is null otherwise we have entered as part of rotation and we don't have to prepare again or
        // investigate the trial or premium state.

        if (savedInstanceState == null) {
            // Reset only on a fresh start; on a rotation savedInstanceState is non-null, so
            // billing setup and the start flow it triggers are not repeated.
            sharedPreferences.edit().putBoolean("issued_warning", false).apply();
            iabSetup();
        }

        // The value is written by onDestroy; the literal "null" means no fragment was on top when
        // the last instance was destroyed, so the stack is emptied. On first launch the default
        // "firstStart" leaves the stack as it is.
        String currentFragment = sharedPreferences.getString("saved_top_fragment", "firstStart");
        if (currentFragment.equalsIgnoreCase("null")) {
            fragmentStack.get().fragmentList.clear();
        }

        // Get the intent that started the app, check if called by shortcut or widget
        Intent intent = getIntent();
        // Only ACTION_VIEW sets shortcutScan to true; the "startScanning" and "deleteThreats"
        // actions only log and keep whatever value the static flag already had, and any other
        // action, or no intent, sets it to false.
        if (intent != null) {
            String action = intent.getAction();
            // check if app was launched by shortcut for scanning
            if (Intent.ACTION_VIEW.equals(action)) {
                Log.e(TAG, "Shortcut called scan");
                shortcutScan = true;
            } else if (action != null && action.equals("startScanning")) {
                Log.e(TAG, "widget called scan");
            } else if (action != null && action.equals("deleteThreats")) {
                Log.e(TAG, "widget called scan report");
            } else {
                Log.e(TAG, "Not shortcut");
                shortcutScan = false;
            }
        } else {
            Log.e(TAG, "Intent is null");
            shortcutScan = false;
        }

        // Both trial view buttons hide the banner; the upgrade button also opens the subscription
        // dialog first.
        binding.closeTrialDialog.setOnClickListener(v -> closeTrialDialog());

        binding.upgradeButton.setOnClickListener(v -> goToUpgrade());

        // Registered last so the handler exists only once the drawer and the stack are ready for
        // handleOnBackPressed to use.
        setupBackPressedHandler();
    }

    private void setupBackPressedHandler() {
        backPressedHandler = new BackPressedHandler();
        // Registering with the activity as lifecycle owner removes the callback automatically when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedHandler);
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy:");
        // getCurrentFragment reads binding.contentFrame, so all these calls have to run before
        // binding is set to null below.
        if (getCurrentFragment() != null) {
            Log.i(TAG, "onDestroy: current fragment : " + getCurrentFragment().getClass().getSimpleName());
        } else {
            Log.i(TAG, "onDestroy: current fragment : null");
        }

        SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (getCurrentFragment() != null) {
            // Only the simple class name is stored; onCreate checks just for the literal "null" to
            // decide whether to empty the stack.
            editor.putString("saved_top_fragment", getCurrentFragment().getClass().getSimpleName());
        } else {
            editor.putString("saved_top_fragment", "null");
        }
        editor.apply();

        // Detaches this instance from the singleton so it does not keep a reference to a destroyed
        // activity.
        fragmentStack.get().setActivity(null);
        binding = null;

        super.onDestroy();
    }

    /**
     * Static bridges that give package code access to private members of a given instance.
     */
    static String getTag(MainActivity mainActivity) {
        return mainActivity.TAG;
    }

    static NavigationDrawerListAdapter getAdapter(MainActivity mainActivity) {
        return mainActivity.adapter;
    }

    /**
     * If the {@link MenuItemData} set in {@link MenuProvider} has a target fragment, that fragment
     * is presented; otherwise its custom callback on item click is called.
     *
     * @param item     the {@link MenuItemData} clicked
     * @param position the position of the clicked item
     */
    static void activateMenuItem(MainActivity mainActivity, MenuItemData item, int position) {
        mainActivity.activateItem(item, position);
    }

    /**
     * Does nothing when the item has neither a target fragment nor a menu callback. When it has a
     * target, the fragment is shown first and closeDrawer runs afterwards, which calls
     * clearStackDownToHome and then closes the drawer.
     */
    private void activateItem(MenuItemData item, int position) {
        // The clicked item has a target fragment
        if (item.targetFragment != null) {
            Log.i(TAG, "activateItem: " + position);
            // Tags 0, 1 and 2 are tabs of the main fragment
            if (item.tag == 0 || item.tag == 1 || item.tag == 2) {
                BaseFragment fragmentOnTop = fragmentStack.get().getCurrentFragmentBackStack();
                MainFragment mainFragment;
                if (fragmentOnTop instanceof MainFragment) {
                    mainFragment = (MainFragment) fragmentOnTop;
                } else {
                    mainFragment = MainFragment.newInstance();
                    // Add the fragment to the stack
                    fragmentStack.get().presentFragmentAnimate(mainFragment);
                }
                // This is to set which BottomNavigationView item is selected.
                if (item.tag == 0) {
                    mainFragment.setSelection(1);
                    // Switch the ViewPager also in case it's not set.
                    mainFragment.setPage(1);
                } else if (item.tag == 1) {
                    mainFragment.setSelection(0);
                    // Switch the ViewPager also in case it's not set.
                    mainFragment.setPage(0);
                } else if (item.tag == 2) {
                    mainFragment.setSelection(2);
                    // Switch the ViewPager also in case it's not set.
                    mainFragment.setPage(2);
                }
            } else {
                // Every other item gets its tag passed in a "tag" argument so the fragment can
                // tell which menu entry opened it; if getTargetFragment yields null, only a log is
                // written and the drawer still closes.
                BaseFragment fragmentToPush = item.getTargetFragment();
                if (fragmentToPush != null) {
                    // Append a bundle with an fragment id.
                    Bundle args = new Bundle();
                    args.putInt("tag", item.tag);
                    fragmentToPush.setArguments(args);
                    fragmentStack.get().presentFragmentAnimate(fragmentToPush);
                } else {
                    Log.e(TAG, "Fragment je null za: " + item.getClass().getSimpleName());
                }
            }

            closeDrawer();
        }
        // the MenuItemData clicked has a custom callback
        else if (item.menuCallback != null) {
            // The callback's return value decides whether to close the drawer; returning false
            // leaves both the drawer and the stack untouched.
            if (item.menuCallback.onMenuItemClick(this))
                closeDrawer();
        }
    }


    /**
     * The adapter gets the application context while MenuProvider gets this activity, so the item
     * list can depend on the activity's state.
     */
    private void initNavigationDrawerMenu() {

        // Set the navigation drawer adapter
        adapter = new NavigationDrawerListAdapter(AVApplication.getContext(), new MenuProvider(this).getUserMenuItems());

        if (binding.lstMenuItems != null) {
            binding.lstMenuItems.setAdapter(adapter);
            binding.lstMenuItems.setOnItemClickListener(userMenuOnItemClickListener);

            Log.i(TAG, "initNavigationDrawerMenu: " + selectedMenuItem);
            // Applies the index restored in onCreate so the highlighted row survives a rotation;
            // the adapter must already exist, which the line above ensures.
            setNavigationSelectedItem(selectedMenuItem);

        }
    }

    /**
     * Header rows are ignored. Tapping the row that is already selected only closes the drawer
     * through tryCloseDrawer, which leaves the stack alone, while any other row is activated.
     */
    AdapterView.OnItemClickListener userMenuOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (adapter != null) {
                UserMenuItem item = adapter.getItem(position);
                MenuItemData data = item.getData();
                if (!data.is_header && !item.getSelected()) {
                    activateMenuItem(MainActivity.this, data, position);
                } else if (!data.is_header && item.getSelected()) {
                    tryCloseDrawer();
                }
            }
        }
    };

    /**
     * Returns the current fragment if any
     *
     * @return the Fragment in <code>R.id.contentFrame</code> view
     * <code>Container</code> or <code>null</code> if there isn't any.
     */
    public BaseFragment getCurrentFragment() {
        // Reads what the FragmentManager holds in contentFrame, not the BackStack list; a fragment
        // there that is not a BaseFragment also yields null.
        if (binding.contentFrame != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.contentFrame);
            if (fragment != null && fragment instanceof BaseFragment)
                return (BaseFragment) fragment;
        }
        return null;
    }

    public ViewGroup getFragmentContainer() {
        return binding.contentFrame;
    }

    /**
     * @return drawer {@link DrawerLayout}
     */
    public DrawerLayout getDrawer() {
        return binding.drawerLayout;
    }

    /**
     * INVISIBLE keeps the toolbar's space in the layout, so content does not shift when it is
     * shown again.
     */
    public void disableToolbar() {
        if (binding.toolbar != null)
            binding.toolbar.setVisibility(View.INVISIBLE);
    }

    public void enableToolbar() {
        if (binding.toolbar != null)
            binding.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the fragment stack down to home and closes the navigation drawer.
     */
    public void closeDrawer() {
        // Calls clearStackDownToHome on the stack before closing the drawer, so callers that only
        // want the drawer closed should use tryCloseDrawer instead.
        fragmentStack.get().clearStackDownToHome();
        binding.drawerLayout.closeDrawer(binding.navView);
    }

    /**
     * Checks whether or not the {@link MainActivity} has its navigation
     * drawer open. If open, close it and return <code>true</code>, otherwise <code>false</code>.
     */
    public boolean tryCloseDrawer() {
        // Used by the back handler and the drawer list; its return value tells the caller whether
        // the event was used up by closing the drawer.
        if (binding.drawerLayout != null && binding.drawerLayout.isDrawerOpen(binding.navView)) {
            binding.drawerLayout.closeDrawer(binding.navView);
            return true;
        }
        return false;
    }

    /**
     * Stores the index for onSaveInstanceState and passes it to the adapter; it needs adapter to
     * be non-null, so it works only after initNavigationDrawerMenu has run.
     */
    public void setNavigationSelectedItem(int selectedMenuItem) {
        Log.e(TAG, "setNavigationSelectedItem: " + selectedMenuItem);
        this.selectedMenuItem = selectedMenuItem;
        adapter.setSelected_item(selectedMenuItem);
    }

    public void setMainFragment(MainFragment mainFragment) {
        // Kept as a weak reference so this activity does not hold the fragment in memory after it
        // is gone.
        mainFragmentRef = new WeakReference<>(mainFragment);
    }

    // ==========================================================
    //                       IN-APP BILLING
    // ==========================================================

    /**
     * Returns true if every given permission is granted.
     */
    public static boolean hasPermissions(@Nullable Context context, @Nullable String... permissions) {
        Log.i("MainAcitiviy", "hasPermission()");
        // A null context, a null array or an empty array all give false rather than a vacuous
        // true. For example, with both storage permissions granted the loop finishes and returns
        // true; with one of them missing it returns false at that entry.
        if (context != null && permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void showScheduleScanDialog() {
        // The isShowing check stops a second call from showing the same dialog again while it is
        // already open.
        if (scheduleScanDialog != null && !scheduleScanDialog.isShowing()) {
            scheduleScanDialog.show();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingImplementation.QueryFinishedListener mGotInventoryListener = new BillingImplementation.QueryFinishedListener() {
        // Runs when the inventory query finishes. If the helper has been cleared meanwhile it
        // returns before prepareAndStart, and on a failed query it reports the error and starts
        // the app with the previous entitlement state left as it was.
        @Override
        public void onQueryFinished(BillingResult result, List<ProductDetails> inventory, List<Purchase> purchases) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.getResponseCode() != BillingResponseCode.OK) {
                complain("Failed to query inventory: " + result.getDebugMessage());
                prepareAndStart();
                return;
            }

            SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", 0);
            // Only a purchase in the PURCHASED state with one of the two known subscription
            // product ids counts as active.
            Purchase activeSubscription = findActiveSubscription(purchases);
            mSubscribed = activeSubscription != null;

            if (mSubscribed) {
                mSubscriptionSku = getSubscriptionProductId(activeSubscription);
                mAutoRenewEnabled = activeSubscription.isAutoRenewing();
                // The entitlement is written three ways: the static fields, the cached preference
                // keys and the saved activation option; the drawer menu is then rebuilt so it
                // reflects premium state.
                cacheActiveSubscription(activeSubscription);

                ActiveOption activeOption = new ActiveOption();
                activeOption.setOption(ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION);
                AVApplication.saveActivationOption(activeOption);
                refreshNavigationAdapter();

                Log.i(TAG, "Google Play subscription entitlement restored. sku=" + mSubscriptionSku + ", autoRenew=" + mAutoRenewEnabled);
            } else {
                mSubscriptionSku = "no_subscription";
                mAutoRenewEnabled = false;
                // The cache is cleared, but current_active_option is downgraded to NONE only when
                // the saved option was SUBSCRIPTION, so a code or trial activation stays in place.
                // The key is written directly rather than through
                // AVApplication.saveActivationOption.
                clearCachedSubscriptionEntitlement();

                if (AVApplication.getActivationOption().getOption() == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
                    sharedPreferences.edit()
                            .putInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE)
                            .apply();
                }

                refreshNavigationAdapter();
                Log.i(TAG, "No active Google Play subscription entitlement found.");
            }
            // Every branch of this listener that gets past the null helper check ends in
            // prepareAndStart, so the start flow runs whether or not a subscription was found.
            prepareAndStart();
            Log.d(TAG, "Query inventory was successful.");
        }
    };

    @Nullable
    private Purchase findActiveSubscription(@Nullable List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }

        for (Purchase purchase : purchases) {
            if (purchase != null
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && getSubscriptionProductId(purchase) != null) {
                return purchase;
            }
        }
        return null;
    }

    @Nullable
    private String getSubscriptionProductId(@NonNull Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            if ("monthly_subscription".equals(productId)
                    || "yearly_subscription_new".equals(productId)) {
                return productId;
            }
        }
        return null;
    }

    private void cacheActiveSubscription(@NonNull Purchase purchase) {
        String productId = getSubscriptionProductId(purchase);
        if (productId == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", 0);
        // The key combines product id and purchase time, for example "sub_monthly_subscription_42"
        // for a purchase time of 42, so a renewed or different purchase produces a different key.
        String subscriptionKey = "sub_" + productId + "_" + purchase.getPurchaseTime();

        sharedPreferences.edit()
                .putBoolean("subscription_entitlement_active", true)
                .putString("subscription_sku", productId)
                .putBoolean("subscription_auto_renew", purchase.isAutoRenewing())
                .putString("subscription_unique_key", subscriptionKey)
                .apply();
    }

    private void clearCachedSubscriptionEntitlement() {
        SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", 0);
        // The two flags are set to false instead of removed, while the sku and key strings are
        // removed entirely.
        sharedPreferences.edit()
                .putBoolean("subscription_entitlement_active", false)
                .putBoolean("subscription_auto_renew", false)
                .remove("subscription_sku")
                .remove("subscription_unique_key")
                .apply();
    }

    boolean verifyDeveloperPayload(Purchase p) {

        return true;
    }

    /**
     * Does nothing while the helper is null. A code activation blocks a new subscription with a
     * toast, and asking for the product already active returns silently without any message.
     */
    public void buySubscription(String type) {
        if (mHelper == null) return;

        SharedPreferences pref = getSharedPreferences("state_shared_preferences", 0);
        int currentOption = pref.getInt("current_active_option", ActiveOption.ACTIVATION_OPTION_NONE);

        // Prevent purchasing subscription if code is already activated
        if (currentOption == ActiveOption.ACTIVATION_OPTION_CODE) {
            Toast.makeText(this, R.string.code_already_Activated, Toast.LENGTH_SHORT).show();
            return;
        }

        // Prevent duplicate subscription purchases
        if (Objects.equals(mSubscriptionSku, type)) {
            return;
        }

        // When product details for the id are not cached yet, prices are queried first and the
        // purchase flow is launched from the query callback; otherwise it is launched at once.
        if (mHelper.getProductDetailsForID(type) == null) {
            // The billing library answers on its own thread; the dialog is built on the main one.
            mHelper.querySubscriptionPrices((billingResult, inventory, purchases) -> runOnUiThread(() -> {
                // Both a failed query and a false return from launchSubscriptionPurchaseFlow lead
                // to the same message, which complain shows only while the activity is in focus.
                if (billingResult.getResponseCode() != BillingResponseCode.OK || !mHelper
                        .launchSubscriptionPurchaseFlow(type)) {
                    complain(getString(R.string.no_subscriptions));
                }
            }));
        } else {
            if (!mHelper.launchSubscriptionPurchaseFlow(type)) {
                complain(getString(R.string.no_subscriptions));
            }
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult billingResult, @Nullable Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + billingResult + ", purchase: " + purchase);
        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;
        if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            return;
        }
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            complain("Error purchasing: " + billingResult);
            return;
        }
        if (purchase == null) {
            return;
        }
        if (!verifyDeveloperPayload(purchase)) {
            complain(getString(R.string.error_authentication));
            return;
        }

        Log.d(TAG, "Purchase successful.");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && getSubscriptionProductId(purchase) != null) {
            // Mirrors the entitlement-found branch of the inventory listener, and also hides the
            // trial banner and thanks the user.
            mSubscribed = true;
            mAutoRenewEnabled = purchase.isAutoRenewing();
            mSubscriptionSku = getSubscriptionProductId(purchase);
            cacheActiveSubscription(purchase);
            ActiveOption activeOption = new ActiveOption();
            activeOption.setOption(ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION);
            AVApplication.saveActivationOption(activeOption);
            refreshNavigationAdapter();
            closeTrialDialog();
            alert(getString(R.string.thank_you_for_subscription));
        }
    }

    // Sets up billing and then queries the owned subscriptions
    private void iabSetup() {
        // The helper is a singleton stored in a static field, so the purchase callbacks and the
        // inventory listener both reach it through mHelper.
        mHelper = BillingImplementation.getInstance();
        mHelper.initialize(this, new BillingImplementation.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished.");
                // A setup failure still calls prepareAndStart, so the app starts without the
                // billing state being refreshed.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    complain("Problem setting up in-app billing: " + result);
                    prepareAndStart();
                    return;
                }
                if (mHelper == null) {
                    prepareAndStart();
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Continues in mGotInventoryListener, which decides subscription state and then
                // calls prepareAndStart.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        AlertDialog alertDialog = bld.create();
        // The dialog's buttons exist only after show, so the neutral button's color and alpha are
        // set in the show listener.
        alertDialog.setOnShowListener(dialog -> {
            if (alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAlpha(1.0f);
            }
        });
        alertDialog.show();
    }

    void complain(String message) {
        // Outside focus the message is dropped entirely, not even logged, which keeps dialogs from
        // being built for an activity in the background.
        if (MainActivity.inFocus) {
            Log.e(TAG, "**** IAB Error: " + message);
            alert("Error: " + message);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Save the new intent as the activity's intent
        setIntent(intent);

        BackStack back = BackStack.getInstance();;
        String action = intent.getAction();
        int deepLink = intent.getIntExtra("deeplink", 0);

        // An intent with no action leaves the screen unchanged, even when it carries a "deeplink"
        // extra.
        if (action == null) {
            return;
        }

        // Handle the delete threats action
        if (action.equals("deleteThreats")) {
            Log.e(TAG, "onNewIntent: delete threats \u2192 open ScanReport");
            back.addDeepLink(ScanReportFragment.newInstance());
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // Handle the request all files access action
        else if (action.equals("requestAllFilesAccess")) {
            // Opens the system all-files access settings page; the result arrives in
            // onActivityResult with request code 150.
            askForAllFilesPemission();
        }
        // Otherwise open the scan report for a deep link, or the main screen
        else {
            if (deepLink != 0) {
                Log.e(TAG, "onNewIntent: deep link \u2192 ScanReport");
                back.addDeepLink(ScanReportFragment.newInstance());
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                MainFragment main = MainFragment.newInstance();
                back.fragmentList.clear();
                back.presentFragment(main);
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }


    @Override
    protected void onResume() {
        Log.i(TAG, "|MainActivity| onResume. back to app");
        super.onResume();
        AVApplication.currentActivity = this;
        // A launch intent with an action cancels the notification with id 0; any exception from
        // that call is printed and otherwise ignored.
        if(getIntent().getAction()!= null) {
            try {
                Utilities.cancelNotification(MainActivity.this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // inFocus becomes true only after super.onResume, so complain stays silent for errors
        // reported before this point.
        inFocus = true;
    }



    @Override
    protected void onPause() {
        // Cleared before super.onPause so that billing errors arriving from now on are not shown
        // as dialogs.
        inFocus = false;
        AVApplication.currentActivity = null;
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public void showBanner(){
        if(Constants.ADS.ADS_ENABLED) {

        }
    }

    public void hideBanner(){
    }

    /**
     * A new adapter is built each time so MenuProvider can produce items for the current
     * activation state. The ListView keeps its click listener, which reads the adapter field and
     * so reaches the new adapter.
     */
    public void refreshNavigationAdapter() {
        Log.e(TAG, "refreshNavigationAdapter: ");
        adapter = new NavigationDrawerListAdapter(AVApplication.getContext(), new MenuProvider(this).getUserMenuItems());
        adapter.setSelected_item(selectedMenuItem);
        binding.lstMenuItems.setAdapter(adapter);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value written here is read back as "selectedMenuItem" in onCreate on the next
        // instance.
        if (adapter != null)
            outState.putInt("selectedMenuItem", adapter.getSelected_item());
    }

    /**
     * Implementation of {@link PermissionHandler}: shows the dialog asking for access to the SD Card.
     */
    @Override
    public void askForDocumentPermission() {
        // The dialog is added without a container; commitAllowingStateLoss lets the commit go
        // through even after state has been saved, accepting that the dialog may not be restored.
        final FragmentManager fm = getSupportFragmentManager();
        SdCardDialog sdCardFragment = SdCardDialog.newInstance();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(sdCardFragment, "sdcard_dialog_fragment");
        ft.commitAllowingStateLoss();
    }

    public void selectSdCard() {
        // Request code 1 routes the chosen directory tree to onActivityResult, where its URI is
        // persisted.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 1);
    }

    public void askForAllFilesPemission(){
        // Below API 30, or when all-files access is already granted, this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(this, "Please allow permission in order to use scanner!", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse("package:" + AVApplication.getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);

                // Request code 150 makes onActivityResult check the grant and continue the
                // permission chain.
                startActivityForResult(intent, 150);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode: " + requestCode);
        // All-files (MANAGE_EXTERNAL_STORAGE)
        if (requestCode == 150) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                Log.i(TAG, "onActivityResult: MANAGE_EXTERNAL_STORAGE granted \u2192 trigger definitions download");
                triggerDefinitionsDownload();
            }
            BaseFragment fragment = getFragmentStack().getCurrentFragmentBackStack();
            // Because && binds tighter than ||, this reads as (MainFragment on top and
            // fileAndFolderCalled false) or SettingsFragment on top.
            if (fragment instanceof MainFragment && !FileAndFolderScanFragment.fileAndFolderCalled ||
                    fragment instanceof SettingsFragment) {
                checkNotificationPermission();
            }
        }
        // Schedule (SCHEDULE_EXACT_ALARM)
        else if (requestCode == 151) {
            // Whatever the result code, request 151 starts the definitions download and presents
            // InitializeFragment.
            Log.i(TAG, "onActivityResult: REQUEST_SCHEDULE_SCAN_PERMISSION \u2192 trigger definitions download");
            triggerDefinitionsDownload();
            fragmentStack.get().presentFragment(InitializeFragment.newInstance());
        }

        // Code 1 here comes only from selectSdCard's directory picker; permission requests that
        // also use code 1 arrive in onRequestPermissionsResult instead.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //get the Uri of directory selected by user
                Uri sdCardUri = data.getData();
                // Kept across restarts, so the saved tree can still be opened later.
                getContentResolver().takePersistableUriPermission(sdCardUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                //save it on preference.
                getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit().putString("selected_document_tree", sdCardUri.toString()).apply();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public BackStack getFragmentStack() {
        // Returns the referent of the weak reference set in onCreate.
        return fragmentStack.get();
    }

    public void goToUpgrade() {
        // The two dialog buttons pass the same literal product ids that getSubscriptionProductId
        // recognizes, so a completed purchase is detected as a subscription.
        BuyNowNewDialog buyNowNewDialog = new BuyNowNewDialog(
                MainActivity.this,
                new BuyNowNewDialog.BuyNowNewDialogListener() {
                    @Override
                    public void monthlySubscription() {
                        buySubscription("monthly_subscription");
                    }

                    @Override
                    public void yearlySubscription() {
                        buySubscription("yearly_subscription_new");
                    }
                });
        buyNowNewDialog.show();

        // The exit animation is attached and the view is set to GONE right away, the same sequence
        // closeTrialDialog uses.
        if (binding.trialView != null) {
            Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.dialog_out);
            binding.trialView.clearAnimation();
            binding.trialView.setAnimation(outAnim);
            binding.trialView.animate();

            binding.trialView.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the trial dialog view.
     */
    public void closeTrialDialog() {
        if (binding.trialView != null) {
            Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.dialog_out);
            binding.trialView.clearAnimation();
            binding.trialView.setAnimation(outAnim);
            binding.trialView.animate();

            binding.trialView.setVisibility(View.GONE);
        }
    }

    private void setupSwipeGesture(View view) {
        // Each call installs a new touch listener on the view; a swipe up fades the trial banner
        // out.
        view.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                dismissTrialView(MainActivity.this);
            }
        });
    }

    static void dismissTrialView(MainActivity activity) {
        activity.hideTrialView();
    }

    private void hideTrialView() {
        // Fades to alpha 0 over 300 ms and sets GONE only at the end; startTrialView sets alpha
        // back to 0 and then 1, so a later call shows the banner again.
        binding.trialView.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    binding.trialView.setVisibility(View.GONE);
                })
                .start();
    }

    /**
     * -1 means the trial has expired. For example, 5 gives the text "(5" followed by the
     * days-remaining string and ")", while -1 gives the expired string in brackets.
     */
    public void startTrialView(int daysRemaining) {
        setupSwipeGesture(binding.trialView);

        // With ads enabled the banner offers ad removal and hides the days line, whatever value
        // was passed.
        if (!Constants.ADS.ADS_ENABLED) {
            String message;
            if (daysRemaining != -1) {
                message = "(" + daysRemaining + getString(R.string.days_of_trial_remaining) + ")";
            } else {
                message = "(" + getString(R.string.your_free_trial_has_expired) + ")";
            }
            binding.trialViewMessage.setText(R.string.get_the_full_version_now);
            binding.daysRemainingView.setText(message);
            binding.daysRemainingView.setVisibility(View.VISIBLE);
        } else {
            binding.trialViewMessage.setText(R.string.remove_all_ads_with_the_premium_version);
            binding.daysRemainingView.setVisibility(View.GONE);
        }

        // Show the view
        binding.trialView.setVisibility(View.VISIBLE);

        // Fade-in animation
        binding.trialView.setAlpha(0f);
        binding.trialView.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    public void applyActivationUiState(ActiveOption savedActiveOption) {
        // The menu is rebuilt even when the option is null. NONE shows the expired banner, TRIAL
        // shows the days left, CODE and SUBSCRIPTION hide the banner, and any other value changes
        // nothing.
        refreshNavigationAdapter();
        if (savedActiveOption == null) {
            return;
        }

        int option = savedActiveOption.getOption();
        if (option == ActiveOption.ACTIVATION_OPTION_NONE) {
            startTrialView(-1);
        } else if (option == ActiveOption.ACTIVATION_OPTION_TRIAL) {
            startTrialView(savedActiveOption.getDaysLeft());
        } else if (option == ActiveOption.ACTIVATION_OPTION_CODE
                || option == ActiveOption.ACTIVATION_OPTION_SUBSCRIPTION) {
            closeTrialDialog();
        }
    }


    private void triggerDefinitionsDownload() {
        Log.i(TAG, "triggerDefinitionsDownload: starting definitions download");
        // Both callbacks only log, so the screen that is presented next never waits for the
        // download to finish.
        DefinitionsManager.downloadIfNeeded(this, new DefinitionsManager.DefinitionsCallback() {
            @Override
            public void onDefinitionsReady() {
                Log.i(TAG, "triggerDefinitionsDownload: definitions ready \u2713");
            }
            @Override
            public void onDefinitionsUnavailable(String reason) {
                Log.w(TAG, "triggerDefinitionsDownload: definitions unavailable \u2192 " + reason);
            }
        });
    }

    private void checkNotificationPermission() {

        // From API 31, disabled notifications lead to a POST_NOTIFICATIONS request with code 1,
        // whose reply arrives in onRequestPermissionsResult; otherwise the exact alarm check runs
        // next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(AVApplication.getContext());
            if (!manager.areNotificationsEnabled()) {
                ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS_NOTIFICATION, 1);
            } else {
                checkExactAlarmPermission();
            }
        } else {
            // SDK < 31: no notification or exact alarm checks, download definitions right away
            Log.i(TAG, "checkNotificationPermission: SDK < 31 \u2192 trigger definitions + InitializeFragment");
            // Below API 31 both checks are skipped and the download and InitializeFragment start
            // at once.
            triggerDefinitionsDownload();
            fragmentStack.get().presentFragment(InitializeFragment.newInstance());
        }
    }


    private void checkExactAlarmPermission() {

        AlarmManager alarmManager = (AlarmManager) AVApplication.getContext().getSystemService(Context.ALARM_SERVICE);

        // Below API 31 this method does nothing; from 31 on, a missing exact alarm grant opens the
        // schedule dialog instead of continuing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                showScheduleScanDialog();
            } else {
                // All permissions granted, now trigger the definitions download
                Log.i(TAG, "checkExactAlarmPermission: all permissions OK \u2192 trigger definitions");
                triggerDefinitionsDownload();
                fragmentStack.get().presentFragment(InitializeFragment.newInstance());
            }
        }
    }

    private void prepareAndStart() {
        Log.i(TAG, "prepareAndStart: ");
        // Below API 33 the storage permissions decide the next step: if granted,
        // InitializeFragment is presented; if not, they are requested with code 1 and the flow
        // continues in onRequestPermissionsResult. From API 33 on, InitializeFragment is presented
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            // Calls isAppInstalledOnXiaomiDevice with the app's own package name from resources;
            // its boolean return value is not kept.
            isAppInstalledOnXiaomiDevice(getApplicationContext(), getString(R.string.package_name));

            // Below API 33 only the storage permissions have to be requested at runtime
            if (hasPermissions(this, PERMISSIONS)) {
                // Permissions are granted, so we continue.
                fragmentStack.get().presentFragment(InitializeFragment.newInstance());

            } else {
                /*
                 * Ask at runtime for the permissions listed in the PERMISSIONS array.
                 */
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }

        } else {
            fragmentStack.get().presentFragment(InitializeFragment.newInstance());
        }
    }

    /*
     * Returns true if the device manufacturer is Xiaomi.
     */
    public boolean isXiaomiDevice(Context context) {
        // Case-insensitive comparison of Build.MANUFACTURER with a fixed literal.
        if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            Log.e(TAG, "Xiaomi device");
            return true;
        }
        return false;
    }
    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException when the package is not found, and that
        // exception is turned into false.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public boolean isAppInstalledOnXiaomiDevice(Context context, String packageName) {
        // True only when both the manufacturer matches and the package lookup succeeds; on any
        // other manufacturer the lookup is not made.
        PackageManager packageManager = context.getPackageManager();
        if (isXiaomiDevice(context)) {
            return isPackageInstalled(packageName, packageManager);
        } else {
            return false;
        }
    }

    /**
     * The callback for the permissions requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is shared by the storage request in prepareAndStart and the notification request
        // in checkNotificationPermission, so the checks below test which permissions are now held
        // rather than which request was answered.
        if (requestCode == 1) {
            if (hasPermissions(this, PERMISSIONS)) {
                Log.i(TAG, "onRequestPermissionsResult: PERMISSIONS granted \u2192 trigger definitions download");
                triggerDefinitionsDownload();
                fragmentStack.get().presentFragment(InitializeFragment.newInstance());

            } else if (hasPermissions(this, PERMISSIONS_NOTIFICATION)) {
                checkExactAlarmPermission();
            } else {
                // shouldShowRequestPermissionRationale returns false both after a permanent denial
                // and before a permission was ever requested, so false for both permissions leads
                // straight to the settings dialog.
                if (!shouldShowRequestPermissionRationale(PERMISSIONS[0]) && !shouldShowRequestPermissionRationale(PERMISSIONS_NOTIFICATION[0])) {
                    // All permissions are permanently denied - show Settings redirect
                    showPermissionDeniedDialog();
                } else {
                    // At least one permission can still be requested
                    if (!mIsFirstTimePermissionDenied) {
                        // First time denial - show normal permission dialog
                        showPermissionDialogAfterFirstDenied();
                        // The flag is per activity instance: the first denial that still allows
                        // asking gets the explanation dialog, and every later one gets the
                        // settings dialog.
                        mIsFirstTimePermissionDenied = true;
                    } else {
                        // Subsequent denial - show Settings redirect
                        showPermissionDeniedDialog();
                    }
                }
            }
        }
    }


    /**
     * Shows the dialog explaining why the app needs its permissions after they were denied the first time.
     */
    private void showPermissionDialogAfterFirstDenied() {
        // Both permission dialogs are non-cancelable, so the user has to choose one of the
        // dialog's own actions to leave it.
        PermissionsDialog permissionsDialog = new PermissionsDialog(this, false);
        permissionsDialog.setCancelable(false);
        permissionsDialog.show();
    }

    private void showPermissionDeniedDialog() {
        PermissionsDialog permissionsDeniedDialog = new PermissionsDialog(this, true);
        permissionsDeniedDialog.setCancelable(false);
        permissionsDeniedDialog.show();
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AVApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // True whenever the system reports an active network, which does not mean the network
            // reaches the internet; any exception on the way gives false.
            return connectivityManager.getActiveNetworkInfo() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
