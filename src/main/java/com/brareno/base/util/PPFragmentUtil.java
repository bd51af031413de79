/*
 * Builds a Fragment from an Intent. The "content" extra names the Fragment class, and the "bundle"
 * extra becomes its arguments. The class is instantiated through the activity's FragmentFactory
 * and ClassLoader.
 */
package com.brareno.base.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brareno.base.model.PPArguBundle;

public class PPFragmentUtil {
    public static Fragment instantiate(FragmentActivity activity, Intent intent) {
        if (intent == null) {
            return null;
        }

        String content = intent.getStringExtra("content");
        // A missing or empty class name gives null rather than an attempt to instantiate.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // A missing "bundle" extra becomes an empty Bundle, so this path always sets arguments.
        Bundle bundle = new PPArguBundle(intent.getBundleExtra("bundle")).getBundle();

        return instantiate(activity, content, bundle);
    }

    public static Fragment instantiate(FragmentActivity activity, String contentClassName, Bundle bundle) {
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), contentClassName);
        // Arguments are only attached when a Bundle is given, so a direct call with null leaves
        // the fragment without arguments.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }


}
