package com.fendabex.adiscope.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package, so the SDK's code needs no R
 * class. Each lookup returns 0 when there is no resource of that name and type.
 */
public class ResId {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    private static int get(Context context, String name, String type) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
