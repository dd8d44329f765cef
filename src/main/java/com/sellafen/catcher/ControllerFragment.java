/*
 * Wraps a FragmentManager to swap screens inside one container view, which is picked by the
 * container's id at construction. Callers replace or add a BaseFragment. needChangeFragment
 * compares it with tempMainFragment, the cached current screen, and skips the transaction when the
 * same screen class is already shown. Each transaction gets animations, and it is either recorded
 * under the POPBACKSTACK name or preceded by a pop of the top back-stack entry. tempMainFragment
 * is shared by every method and by the back-stack listener, which re-reads the MAIN_FRAGMENT
 * fragment after each stack change and lets it rebuild the toolbar.
 */
package com.sellafen.catcher;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import com.sellafen.catcher.fragment.BaseFragment;

public class ControllerFragment {
    /* имя записи в заднем стеке */
    public static final String POPBACKSTACK = "application";
    /**
     * Tag given to the current screen by addFragment and by the replaceFragment overloads without
     * a tag argument; getMainFragment and the back-stack listener look fragments up by it.
     */
    private static final String MAIN_FRAGMENT = "mainFragment";
    /* контейнер куда будет двигаться вьюха */
    private final int ID_CONTAINER;
    /* менеджер фрагментов */
    private FragmentManager fragmentManager;
    /**
     * Last known current screen. It is written by navigation calls, getMainFragment and the
     * back-stack listener, and read by needChangeFragment.
     */
    private Fragment tempMainFragment;
    private FragmentTransaction fragmentTransaction;

    public ControllerFragment(ViewGroup frameLayoutConteiner,
                              FragmentManager fragmentManager) {
        this.ID_CONTAINER = frameLayoutConteiner.getId();
        this.fragmentManager = fragmentManager;
        // After any push or pop, the fragment now holding MAIN_FRAGMENT restores its own toolbar;
        // the isAdded check skips a tagged fragment that is no longer added.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                tempMainFragment = ControllerFragment.this.fragmentManager
                        .findFragmentByTag(MAIN_FRAGMENT);
                if (tempMainFragment instanceof BaseFragment
                        && tempMainFragment.isAdded()) {
                    ((BaseFragment) tempMainFragment).initializeToolBar();
                }

            }
        });
    }

    /**
     * Refreshes the cache from the manager and reinitializes the toolbar of the found screen;
     * MainActivity calls this when it is recreated from saved state.
     */
    public void setMainFragment() {
        tempMainFragment = getMainFragment();
        callIntializeToolBarFragment(tempMainFragment);

    }

    public void callIntializeToolBarFragment(Fragment tempMainFragment) {
        if (tempMainFragment != null && tempMainFragment instanceof BaseFragment) {
            ((BaseFragment) tempMainFragment).initializeToolBar();
        }
    }

    /**
     * Looks up the MAIN_FRAGMENT fragment and caches it; when nothing carries that tag,
     * findFragmentByTag returns null and the cache becomes null.
     */
    public Fragment getMainFragment() {
        if (fragmentManager != null) {
            tempMainFragment = fragmentManager
                    .findFragmentByTag(MAIN_FRAGMENT);

        }
        return tempMainFragment;
    }

    /**
     * A null fragment gives false, and no cached screen or a different class gives true. For the
     * same class it gives true only when the back stack is empty and the cached instance is not
     * added. Example: FragmentChat is shown, a new FragmentChat is requested and the stack holds
     * two entries, so the result is false and no transaction happens.
     */
    private boolean needChangeFragment(BaseFragment fragment) {
        if (fragment != null) {
            if (tempMainFragment != null) {
                if (fragment.getClass().getName()
                        .equals(tempMainFragment.getClass().getName())) {
                    int count = fragmentManager.getBackStackEntryCount();
                    if (count == 0
                            && fragment.getClass().getName()
                            .equals(tempMainFragment.getClass().getName())
                            && !tempMainFragment.isAdded()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the container content under the caller's tag; getMainFragment later finds this
     * fragment only when TAG_FRAGMENT equals MAIN_FRAGMENT.
     */
    public synchronized void replaceFragment(BaseFragment fragment, boolean addToBackStack,
                                String TAG_FRAGMENT) {
        if (needChangeFragment(fragment)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            applyBackStack(addToBackStack);
            // The cache is updated before commit, so an immediately following call compares
            // against the new screen.
            tempMainFragment = fragment;
            fragmentTransaction.replace(ID_CONTAINER, fragment,
                    TAG_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    /**
     * добавление нового фрагмента
     *
     * @param fragment - тот фрагмент на который переходим
     * @return true - если фрагмент был добавлен
     */
    public synchronized boolean addFragment(BaseFragment fragment) {

        // Adds on top of the current content instead of replacing it, and always records the
        // transaction so that Back removes the added screen.
        if (needChangeFragment(fragment)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            applyBackStack(true);
            tempMainFragment = fragment;
            fragmentTransaction.add(ID_CONTAINER, fragment,
                    MAIN_FRAGMENT);
            fragmentTransaction.commit();
            return true;
        } else {
            return false;
        }

    }

    // анимация перехода; true - добавить в стек, false - извлечь из стека
    private void applyBackStack(boolean addToBackStack) {
        // The same fade is used for enter, exit and both pop directions.
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out, android.R.animator.fade_in,
                android.R.animator.fade_out);

        if (addToBackStack) {

            fragmentTransaction.addToBackStack(POPBACKSTACK);
        } else {

            // With false, the top entry is popped through the manager rather than through this
            // transaction, which itself is not recorded on the back stack.
            fragmentManager.popBackStack();
        }

    }

    /**
     * замена фрагмента
     *
     * @param fragment - тот фрагмент на который переходим
     * @param addToBackStack - true - поместить транзакцию в back stack
     *                     false - извлечь последнюю запись из back stack
     */
    public synchronized boolean replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        // Same as the tagged overload, but it always tags with MAIN_FRAGMENT and reports whether a
        // transaction was committed.
        if (needChangeFragment(fragment)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            applyBackStack(addToBackStack);
            tempMainFragment = fragment;
            fragmentTransaction.replace(ID_CONTAINER, fragment,
                    MAIN_FRAGMENT);
            fragmentTransaction.commit();
            return true;
        } else {

            return false;
        }
    }

    /**
     * Queues one asynchronous pop per entry counted here, which empties those entries once the
     * manager executes the pops.
     */
    public synchronized void clearAllStack() {
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Извлекает наиболее недавнее изменение состояния из стека
     *
     * @return true - если стек не был пуст
     */
    public synchronized boolean popBackStack() {
        // Returns false when there is nothing to pop, so MainActivity falls back to the default
        // Back handling.
        if (fragmentManager != null) {
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                fragmentManager.popBackStack();
                return true;
            } else {
                return false;

            }
        } else {
            return false;

        }
    }

    /**
     * Like the two-argument overload, but with caller-supplied enter and exit animations.
     */
    public synchronized boolean replaceFragment(BaseFragment fragment, boolean addToBackStack,
                                   int enter, int exit) {
        if (needChangeFragment(fragment)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            applyBackStack(addToBackStack, enter, exit);
            tempMainFragment = fragment;
            fragmentTransaction.replace(ID_CONTAINER, fragment,
                    MAIN_FRAGMENT);
            fragmentTransaction.commit();
            return true;
        } else {
            return false;
        }
    }

    private void applyBackStack(boolean addToBackStack, int enter, int exit) {
        // Custom animations apply only to the forward step; popping back still uses the fades.
        fragmentTransaction.setCustomAnimations(enter, exit,
                android.R.animator.fade_in, android.R.animator.fade_out);

        if (addToBackStack) {

            fragmentTransaction.addToBackStack(POPBACKSTACK);
        } else {

            fragmentManager.popBackStack();
        }

    }
}
