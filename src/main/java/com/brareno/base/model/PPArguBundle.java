/*
 * Wraps an Android Bundle so arguments can be added in one chained expression, each put method
 * writing into the same Bundle and returning this wrapper. A null Bundle passed to the constructor
 * is replaced by an empty one, so getBundle never returns null. The Bundle returned is the live
 * instance, so puts made after getBundle still show up in it.
 */
package com.brareno.base.model;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class PPArguBundle {
    private Bundle bundle;

    public PPArguBundle() {
        this.bundle = new Bundle();
    }

    public PPArguBundle(Bundle bundle) {
        if (bundle != null) {
            // The caller's Bundle is kept as is rather than copied, so puts through this wrapper
            // change the caller's object too.
            this.bundle = bundle;
        } else {
            this.bundle = new Bundle();
        }
    }

    public PPArguBundle putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public PPArguBundle putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public PPArguBundle putChar(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    public PPArguBundle putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * As with every put here, writing an existing key again replaces the earlier value.
     */
    public PPArguBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public PPArguBundle putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public PPArguBundle putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public PPArguBundle putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public Bundle getBundle() {
        return this.bundle;
    }
}
