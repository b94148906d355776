/*
 * Keeps the app's own record of open screens as a list of fragments, with index 0 at the bottom
 * and the last index on top, and drives the activity's fragment container from that list. Most
 * navigation calls first get the weakly held activity, its FragmentManager and its container id,
 * and return early if any is missing. They then edit fragmentList and commit one replace
 * transaction that shows the new top, so the list and the container move together. Scan report
 * screens are handled specially: showing or leaving one removes the scan screens from the list and
 * falls back to a main screen. All of this state sits in one shared instance, and the list has no
 * locking of its own.
 */
package ransomware.defender;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import ransomware.defender.initialize.InitializeFragment;
import ransomware.defender.main.MainFragment;
import ransomware.defender.privacylist.PrivacyListFragment;
import ransomware.defender.scanprogress.ScanProgressFragment;
import ransomware.defender.scanreport.ScanReportFragment;
import ransomware.defender.utilities.Utilities;

public class BackStack
{
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static BackStack INSTANCE = null;
    private static final String TAG = BackStack.class.getSimpleName();
    /**
     * Held weakly so that the long-lived singleton does not keep a destroyed activity in memory;
     * every caller must therefore handle a null activity.
     */
    private WeakReference<MainActivity> activityRef;
    private final AtomicInteger numActiveAnimations = new AtomicInteger(0);

    // Excluded ekrani (root fragmenti)
    public static final HashSet<String> excludedFragments =
            new HashSet<>(Arrays.asList(
                    InitializeFragment.class.getSimpleName(),
                    MainFragment.class.getSimpleName()
            ));

    /**
     * Ordered from bottom (index 0) to top (last index). It is public and also changed directly by
     * clearStackDownToHome, which commits no transaction.
     */
    public final ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    private BackStack()
    {
    }

    /**
     * Synchronized so that two threads calling this first at the same time cannot each create an
     * instance.
     */
    public static synchronized BackStack getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BackStack();
        }
        return INSTANCE;
    }

    /**
     * Until this is called, every navigation method returns at its null-activity check without
     * changing anything.
     */
    public void setActivity(MainActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Nullable
    public MainActivity getActivity()
    {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * A null result makes callers stop before they touch fragmentList.
     */
    private FragmentManager getFragmentManager()
    {
        final MainActivity activity = getActivity();
        if (activity == null)
        {
            return null;
        }
        return activity.getSupportFragmentManager();
    }

    /**
     * 0 means there is no activity; callers treat 0 as having no place to put a fragment and stop.
     */
    private int getContainerId()
    {
        MainActivity activity = getActivity();
        if (activity == null)
        {
            return 0;
        }
        return activity.getFragmentContainer().getId();
    }

    /**
     * Returns the last entry of the app's own list, or null when the list is empty; the
     * FragmentManager is not queried.
     */
    public BaseFragment getCurrentFragmentBackStack()
    {
        if (fragmentList.isEmpty())
        {
            return null;
        }
        return fragmentList.get(fragmentList.size() - 1);
    }

    // --- SCAN helpers ---

    private void cleanupScanFragmentsKeepMain()
    {
        // Ukloni sve ScanReportFragment i ScanProgressFragment sa back stack-a
        for (int i = fragmentList.size() - 1; i >= 0; i--)
        {
            // Walks from the top down so that removing index i never shifts an index that is still
            // to be visited; for example, [Main, Progress, Report] checks 2 and then 1 and ends as
            // [Main].
            BaseFragment f = fragmentList.get(i);
            if (f instanceof ScanReportFragment || f instanceof ScanProgressFragment)
            {
                fragmentList.remove(i);
            }
        }

        // Ako u stack-u više nema MainFragment,
        // resetuj stack i ubaci novi MainFragment
        boolean hasMain = false;
        for (BaseFragment f : fragmentList)
        {
            if (f instanceof MainFragment)
            {
                hasMain = true;
                break;
            }
        }

        // With no main screen left, the whole list is thrown away, so [PrivacyList] becomes [new
        // Main]; only the list changes here, and callers commit the transaction.
        if (!hasMain)
        {
            fragmentList.clear();
            MainFragment mainFragment = MainFragment.newInstance();
            fragmentList.add(mainFragment);
            Log.i(TAG, "cleanupScanFragmentsKeepMain: resetovan stack sa MainFragment");
        }
    }

    /**
     * Returns the lowest MainFragment in the list; if there is none, it rebuilds the list with a
     * new one as its only entry, without showing it.
     */
    private BaseFragment findMainFragmentOrCreate()
    {
        for (BaseFragment f : fragmentList)
        {
            if (f instanceof MainFragment)
            {
                return f;
            }
        }

        // Ako iz nekog razloga nema MainFragment-a, napravi novi i root ga
        MainFragment main = MainFragment.newInstance();
        fragmentList.clear();
        fragmentList.add(main);
        Log.i(TAG, "findMainFragmentOrCreate: napravljen novi MainFragment kao root.");
        return main;
    }

    // --- CORE PRESENTERS ---

    // overloadovani API
    public void presentFragment(BaseFragment fragment)
    {
        // Uses 0 for both animations, and because animations are applied only when both are
        // nonzero, the swap is not animated.
        presentFragmentInternal(
                fragment,
                null,   // tag
                false,  // popCurrent
                0,
                0,
                false
        );
    }

    /**
     * Full form that passes every option straight through.
     */
    public void presentFragment(BaseFragment fragment, @Nullable String tag, boolean popCurrent, @AnimRes int enterAnimation, @AnimRes int exitAnimation, boolean forceAdd)
    {
        presentFragmentInternal(fragment, tag, popCurrent, enterAnimation, exitAnimation, forceAdd);
    }

    /**
     * Uses the slide-in and half-translate-out animations and keeps the current top in the list.
     */
    public void presentFragmentAnimate(BaseFragment fragment)
    {
        presentFragmentInternal(
                fragment,
                null,
                false,
                R.anim.fragment_in,
                R.anim.fragment_out_half_translate,
                false
        );
    }

    /**
     * With popCurrent true, the current top is removed from the list before the new fragment is
     * added, so pressing back skips it.
     */
    public void presentFragmentAnimate(BaseFragment fragment, boolean popCurrent)
    {
        presentFragmentInternal(
                fragment,
                null,
                popCurrent,
                R.anim.fragment_in,
                R.anim.fragment_out_half_translate,
                false
        );
    }

    /**
     * Applies, in order: a repeat check for the privacy list, scan cleanup, a same-type check that
     * can stop or swap in place, and then a normal push. Each step can return early, so the order
     * decides which rule wins.
     */
    private void presentFragmentInternal(
            BaseFragment fragment,
            @Nullable String tag,
            boolean popCurrent,
            @AnimRes int enterAnimation,
            @AnimRes int exitAnimation,
            boolean forceAdd
    )
    {
        Activity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        // Nothing is changed when there is no activity, so the list never moves ahead of the
        // container.
        if (activity == null || fm == null)
        {
            Log.w(TAG, "presentFragmentInternal: activity == null, prekidam.");
            return;
        }

        int containerId = getContainerId();
        if (containerId == 0)
        {
            Log.e(TAG, "presentFragmentInternal: containerId == 0, nema gde da se ubaci fragment.");
            return;
        }

        // Hides the soft keyboard of the focused view before the screen changes.
        if (activity.getCurrentFocus() != null)
        {
            Utilities.hideKeyboard(activity.getCurrentFocus());
        }

        // By default the tag is the class's simple name; back navigation later passes getTag()
        // when it shows the fragment again.
        if (tag == null)
        {
            tag = fragment.getClass().getSimpleName();
        }

        Fragment currentFragmentBackStack = getCurrentFragmentBackStack();

        // 1) Ako je current već PrivacyListFragment sa istom kategorijom – ne otvaraj opet
        if (currentFragmentBackStack instanceof PrivacyListFragment && fragment instanceof PrivacyListFragment)
        {
            Bundle currentArguments = currentFragmentBackStack.getArguments();
            // A missing argument or missing key reads as -999, so two privacy lists without a
            // category count as equal. For example, a current list with category 3 and a new one
            // with 3 returns here, while a new one with 5 goes on and is pushed on top.
            int currentCategoryId = (currentArguments != null) ? currentFragmentBackStack.getArguments().getInt("app_category", -999) : -999;
            int newCategoryId = (fragment.getArguments() != null) ? fragment.getArguments().getInt("app_category", -999) : -999;
            if (currentCategoryId == newCategoryId)
            {
                Log.i(TAG, "presentFragment: PrivacyListFragment sa category=" + newCategoryId + " je ve\u0107 na vrhu, preska\u010dem dodavanje.");
                return;
            }
        }

        // 2) Scan fragmenti
        if (fragment instanceof ScanReportFragment)
        {
            // Old scan screens leave the list before the new report is added in the last step, so
            // [Main, Progress] becomes [Main] and then [Main, Report].
            cleanupScanFragmentsKeepMain();
            Log.i(TAG, "presentFragment: dodajem novi ScanReportFragment na vrh stack-a");
        }

        // 3) Ako je current isti tip i već vidljiv fragment, preskoči (ali ne za Scan/PrivacyList)
        if (!forceAdd && currentFragmentBackStack != null && currentFragmentBackStack.getClass().equals(fragment.getClass()) && !(fragment instanceof ScanReportFragment) && !(fragment instanceof PrivacyListFragment))
        {
            // Applies only when the new fragment has the same class as the top and forceAdd is
            // false. If the top is visible, nothing is done; otherwise the new instance replaces
            // the top entry, so the list size stays the same.
            if (currentFragmentBackStack.isVisible())
            {
                Log.i(TAG, "presentFragment: " + fragment.getClass().getSimpleName() + " je ve\u0107 na vrhu i vidljiv, preska\u010dem dodavanje.");
                return;
            }
            else
            {
                // Current fragment postoji, ali nije vidljiv
                // -> radi čist replace bez pravljenja novog stack-a
                Log.i(TAG, "presentFragment: " + fragment.getClass().getSimpleName()
                        + " postoji ali nije vidljiv \u2192 radim \u010dist replace bez \u0161irenja stack-a.");

                FragmentTransaction replaceTransaction = fm.beginTransaction();

                // Both animation ids must be nonzero, so passing only one gives no animation.
                if (enterAnimation != 0 && exitAnimation != 0)
                {
                    replaceTransaction.setCustomAnimations(enterAnimation, exitAnimation);
                }

                // veličina stack-a ostaje ista,
                // samo zamenimo vrh novim fragmentom
                fragmentList.set(fragmentList.size() - 1, fragment);

                // Replaces the fragment in the container and reuses the same tag rule as a normal
                // push.
                replaceTransaction.replace(containerId, fragment, tag);
                replaceTransaction.commitAllowingStateLoss();
                return;
            }
        }

        // 4) Normalno otvaranje novog ekrana (sa po potrebi pop trenutnog)
        if (popCurrent && !fragmentList.isEmpty())
        {
            // Only the list entry is removed; the replace below takes the old fragment out of the
            // container anyway.
            fragmentList.remove(fragmentList.size() - 1);
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (enterAnimation != 0 && exitAnimation != 0)
        {
            ft.setCustomAnimations(enterAnimation, exitAnimation);
        }

        // The fragment is added to the list before the commit. commitAllowingStateLoss lets this
        // run even after the activity has saved its state, but the change can then be lost if the
        // activity is later recreated.
        fragmentList.add(fragment);
        ft.replace(containerId, fragment, tag);
        ft.commitAllowingStateLoss();

        Log.i(TAG, "presentFragment: fragmentList size = " + fragmentList.size());
    }

    // Deep link: resetuj stack na [MainFragment, currentFragment]
    public void addDeepLink(BaseFragment currentFragment)
    {
        MainActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        if (activity == null || fm == null)
        {
            return;
        }

        int containerId = getContainerId();
        if (containerId == 0)
        {
            return;
        }

        // Rebuilds the list as [new Main, currentFragment]. Only currentFragment is put into the
        // container, and the new main screen is first shown when back reaches it.
        fragmentList.clear();
        MainFragment main = MainFragment.newInstance();
        fragmentList.add(main);
        fragmentList.add(currentFragment);

        FragmentTransaction ft = fm.beginTransaction();
        // No animation is set, so the deep-linked screen appears at once.
        ft.replace(containerId, currentFragment, currentFragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();

        Log.i(TAG, "addDeepLink: root=MainFragment, on top=" + currentFragment.getClass().getSimpleName());
    }

    /**
     * Očisti back stack zadržavajući samo prvi i poslednji fragment.
     */
    public void clearStackDownToHome()
    {
        // Removes index 1 again and again until two entries remain, keeping the first and last;
        // [A, B, C, D] becomes [A, D]. Lists of size 0, 1 or 2 skip the loop.
        int i = fragmentList.size();
        while (i > 2)
        {
            fragmentList.remove(1);
            i--;
        }

        // If the two remaining entries have the same class, the bottom one goes, leaving a single
        // entry; the container is not changed.
        if (fragmentList.size() == 2 && fragmentList.get(0).getClass().equals(fragmentList.get(1).getClass()))
        {
            fragmentList.remove(0);
        }

        Log.i(TAG, "clearStackDownToHome: fragmentList size = " + fragmentList.size());
    }

    public void goBackToMain()
    {
        MainActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        if (activity == null || fm == null)
        {
            return;
        }

        int containerId = getContainerId();
        if (containerId == 0)
        {
            return;
        }

        // An existing MainFragment instance is reused, and a new one is made only when the list
        // holds none.
        BaseFragment mainFragment = null;
        for (BaseFragment f : fragmentList)
        {
            if (f instanceof MainFragment)
            {
                mainFragment = f;
                break;
            }
        }
        if (mainFragment == null)
        {
            mainFragment = MainFragment.newInstance();
        }

        fragmentList.clear();
        fragmentList.add(mainFragment);

        FragmentTransaction ft = fm.beginTransaction();
        // Uses the pop animations, so the change looks like going back.
        ft.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        ft.replace(containerId, mainFragment, MainFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();

        // Selects navigation item 0 so the navigation bar matches the main screen.
        activity.setNavigationSelectedItem(0);
        Log.i(TAG, "goBackToMain: prikazujem MainFragment, stack size=1");
    }

    public void popTo(Class<? extends BaseFragment> fragmentName, boolean included)
    {
        MainActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        if (activity == null || fm == null)
        {
            return;
        }
        if (fragmentList.isEmpty())
        {
            return;
        }

        int containerId = getContainerId();
        if (containerId == 0)
        {
            return;
        }

        int targetIndex = -1;
        // Searches from the top, so the topmost instance of the class becomes the target; only an
        // exact class match counts, not a subclass.
        for (int i = fragmentList.size() - 1; i >= 0; i--)
        {
            if (fragmentList.get(i).getClass().equals(fragmentName))
            {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex == -1)
        {
            Log.w(TAG, "popTo: nema fragmenta klase " + fragmentName.getSimpleName() + " u stack-u.");
            return;
        }

        // With included set, the matching screen goes too and the target becomes the entry below
        // it.
        if (included)
        {
            targetIndex = targetIndex - 1;
        }

        // This happens only when the match is at index 0 and included is set. The list then
        // shrinks to the root alone, and the root is kept and shown, not removed.
        if (targetIndex < 0)
        {
            if (!fragmentList.isEmpty())
            {
                BaseFragment root = fragmentList.get(0);
                fragmentList.clear();
                fragmentList.add(root);

                FragmentTransaction ft = fm.beginTransaction();
                // This branch sets no animation, unlike the normal pop below.
                ft.replace(containerId, root, root.getTag());
                ft.commitAllowingStateLoss();

                Log.i(TAG, "popTo: svedeno na root fragment " + root.getClass().getSimpleName());
            }
            return;
        }

        BaseFragment targetFragment = fragmentList.get(targetIndex);

        // Removes every entry above the target; for example, target 1 in a list of 4 removes
        // indices 3 and 2.
        while (fragmentList.size() > targetIndex + 1)
        {
            fragmentList.remove(fragmentList.size() - 1);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        ft.replace(containerId, targetFragment, targetFragment.getTag());
        ft.commitAllowingStateLoss();

        Log.i(TAG, "popTo: vra\u0107en na " + targetFragment.getClass().getSimpleName());
    }

    // API finish/back

    public void finishFragment()
    {
        // Pops a single screen.
        finishFragment(1);
    }

    /**
     * count is how many entries to drop from the top; the result is clamped so that the root is
     * never removed.
     */
    public void finishFragment(int count)
    {
        Activity activity = getActivity();
        FragmentManager fm = getFragmentManager();

        if (activity == null || fm == null)
        {
            Log.w(TAG, "finishFragment: activity ili fragmentManager null.");
            return;
        }

        if (activity.getCurrentFocus() != null)
        {
            Utilities.hideKeyboard(activity.getCurrentFocus());
        }

        // An empty list means there is nothing to go back to, so the activity is closed.
        if (fragmentList.isEmpty())
        {
            Log.w(TAG, "finishFragment: fragmentList empty \u2192 finish activity.");
            activity.finish();
            return;
        }

        BaseFragment currentFragment = fragmentList.get(fragmentList.size() - 1);

        // The transaction is started before the container check; if the id is 0, it is left
        // uncommitted.
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);

        int containerId = getContainerId();
        if (containerId == 0)
        {
            Log.e(TAG, "finishFragment: containerId == 0, nema gde da se replace-uje.");
            return;
        }

        // Posebno ponašanje za Scan izveštaj pri back-u → idi tačno na MainFragment
        if (currentFragment instanceof ScanReportFragment)
        {
            // Back from a report first removes every scan screen from the list, then finds or
            // creates the main screen.
            cleanupScanFragmentsKeepMain();
            BaseFragment mainFragment = findMainFragmentOrCreate();
            // Screens left above Main, such as a privacy list, go too, so that Main is the top.
            fragmentList.subList(fragmentList.indexOf(mainFragment) + 1, fragmentList.size()).clear();
            // Shows the main screen under its stored tag with the pop animations, whatever count
            // was passed.
            ft.replace(containerId, mainFragment, mainFragment.getTag());
            ft.commitAllowingStateLoss();

            Log.i(TAG, "finishFragment: vra\u0107en na MainFragment");
            Log.i(TAG, "finishFragment: fragmentList size = " + fragmentList.size());
            return;
        }

        // With only one entry left, the activity is closed instead of leaving the container empty.
        if (fragmentList.size() <= 1)
        {
            Log.e(TAG, "finishFragment: stack <= 1 \u2192 EXIT APP");
            activity.finish();
            return;
        }

        // For example, with size 4 and count 1 the target is 2. With count 5 it is -2, clamped to
        // 0, the root. With count 0 the top itself is shown again and nothing is removed.
        int targetIndex = fragmentList.size() - 1 - count;
        if (targetIndex < 0)
        {
            targetIndex = 0;
        }

        BaseFragment targetFragment = fragmentList.get(targetIndex);

        // Removes entries from the top down to just above the target.
        for (int i = fragmentList.size() - 1; i > targetIndex; i--)
        {
            fragmentList.remove(i);
        }

        ft.replace(containerId, targetFragment, targetFragment.getTag());
        ft.commitAllowingStateLoss();

        Log.i(TAG, "finishFragment: vra\u0107en na " + targetFragment.getClass().getSimpleName());
        Log.i(TAG, "finishFragment: fragmentList size = " + fragmentList.size());
    }

}
