package com.ralvivia.common.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts fragments into the screens' containers.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Adds the fragment tagged with its class's simple name.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        addFragment(fragmentManager, fragment, containerId, fragment.getClass().getSimpleName());
    }

    /**
     * Adds the fragment to an empty container; a container that already holds one gets it replaced,
     * with a back-stack entry so Back returns to the one before.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentById(containerId) != null) {
            transaction.replace(containerId, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        transaction.commit();
    }
}
