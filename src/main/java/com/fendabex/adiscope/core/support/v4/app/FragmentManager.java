package com.fendabex.adiscope.core.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the activity's built-in fragment manager. Lookups return only this layer's fragments;
 * dialogs shown on the same manager are left out.
 */
public class FragmentManager {

    private final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(activity.getFragmentManager().beginTransaction());
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(activity.attachedFragments);
    }
}
