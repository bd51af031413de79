/*
 * Keeps the current theme name in static state shared by every caller and builds resource names
 * from it. Lookups read the theme at call time, so views styled before applyTheme() keep the old
 * colours until they are styled again.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.text.TextUtils;

import com.fendabex.adiscope.util.ResId;

import java.util.Locale;

/**
 * The offerwall's colour theme. The unit info names the theme; every themed resource is named
 * "nps_theme_<theme><suffix>" (e.g. nps_theme_blue_bg_round). A theme that has no such resource
 * falls back to the default theme's one.
 */
public class ButtonStyles {

    private static final String DEFAULT_THEME = "blue";
    private static String theme = DEFAULT_THEME;

    public static void applyTheme(String themeType) {
        // A null or empty name falls back to the default theme. Lower-casing with Locale.US means
        // a name like "Blue" still resolves to nps_theme_blue... on any device locale.
        theme = TextUtils.isEmpty(themeType) ? DEFAULT_THEME : themeType.toLowerCase(Locale.US);
    }

    public static int getThemeDrawableId(Context context, String suffix) {
        int id = ResId.getDrawableId(context, "nps_theme_" + theme + suffix);
        return id != 0 ? id : ResId.getDrawableId(context, "nps_theme_" + DEFAULT_THEME + suffix);
    }

    public static int getThemeColor(Context context, String suffix) {
        int id = ResId.getColorId(context, "nps_theme_" + theme + suffix);
        // A zero id means the theme has no such colour, so the default theme's colour is looked up
        // instead.
        if (id == 0) {
            id = ResId.getColorId(context, "nps_theme_" + DEFAULT_THEME + suffix);
        }
        return context.getResources().getColor(id);
    }

    public static int getDrawableId(Context context, String suffix) {
        return getThemeDrawableId(context, suffix);
    }

    public static int getColor(Context context, String suffix) {
        return getThemeColor(context, suffix);
    }

    public static int getPrimaryColor(Context context) {
        return getThemeColor(context, "_primary_color");
    }

    public static int getDefaultTextColor(Context context) {
        return getThemeColor(context, "_default_text_color");
    }
}
