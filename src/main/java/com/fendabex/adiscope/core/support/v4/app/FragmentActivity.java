package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own thin fragment layer over Android's built-in fragments (android.app.Fragment), with
 * the support library's names. The activity keeps the layer's fragments that are attached to it,
 * in the order they were attached.
 */
public class FragmentActivity extends Activity {

    final List<Fragment> attachedFragments = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(this);
    }
}
