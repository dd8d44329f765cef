/*
 * Navigation contract for swapping BaseFragment screens: replace with or without custom
 * animations, add on top, or clear the back stack, each reporting a boolean.
 */
package com.sellafen.catcher;

import com.sellafen.catcher.fragment.BaseFragment;

// переключение Фрагментов
public interface SwitcherFragment {
    public boolean replaceFragment(BaseFragment fragment, boolean needAddToBackStack);

    public boolean addFragment(BaseFragment fragment);

    public boolean replaceFragment(BaseFragment fragment, boolean needAddToBackStack, int enter,
                                   int exit);

    public boolean clearAllStack();

}
