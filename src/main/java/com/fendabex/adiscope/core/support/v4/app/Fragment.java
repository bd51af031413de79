package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;

/**
 * A built-in fragment that registers itself with its FragmentActivity while attached, so that
 * FragmentManager.getFragments() lists it on every API level.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onAttach(Activity activity) {
        // onAttach(Activity) is called on every API level; onAttach(Context) only from API 23.
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).attachedFragments.add(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getActivity()).attachedFragments.remove(this);
        }
        super.onDetach();
    }
}
