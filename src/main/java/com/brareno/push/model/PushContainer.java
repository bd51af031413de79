/*
 * Reads one push message JSON into immutable fields, once, in the constructor, applying defaults
 * and checks so the notification code reads plain values. An empty type becomes "default" and an
 * empty title becomes the app name. Priority is clamped, lights shorter than three entries are
 * dropped, colors fall back on unreadable input, and empty image urls become null. Title and
 * content stay raw strings; fromHtml turns them into styled text each time their getters are
 * called.
 */
package com.brareno.push.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.brareno.app.util.PPAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields of one push message (the "message" JSON of a remote push, or a local push's message).
 * Missing keys take the defaults below; e.g. {"title":"Hi","content":"<b>Gift</b>"} is a complete
 * message.
 */
public class PushContainer {

    /**
     * Used when "type" is missing or empty.
     */
    private static final String DEFAULT_TYPE = "default";

    private final long id;
    private final String type;
    private final String title;
    private final String content;
    private final String url;
    private final String extraInfo;

    private final int badge;
    private final boolean incr;

    private final int defaults;
    private final long[] vibrates;
    private final int[] lights;
    private final boolean onGoing;
    private final boolean autoCancel;
    private final boolean onlyAlertOnce;
    private final int priority;

    private final String largeIcon;
    private final boolean customView;
    private final int titleColor;
    private final int contentColor;
    private final int notifyBgColor;
    private final String notifyTopBgImageUrl;
    private final String notifyBgImageUrl;

    public PushContainer(Context context, JSONObject json) {
        id = json.optLong("id", 0);
        String pushType = json.optString("type", null);
        // isEmpty covers both a missing key (null) and "", so {"type":""} also gives "default".
        type = TextUtils.isEmpty(pushType) ? DEFAULT_TYPE : pushType;
        content = json.optString("content", null);
        // Without a title the app name is shown, as the system does for plain notifications.
        String pushTitle = json.optString("title", null);
        // Because an empty title is replaced here, isAvailable is false only when both content and
        // the app name are empty.
        title = TextUtils.isEmpty(pushTitle) ? PPAppUtil.getAppName(context) : pushTitle;
        url = json.optString("url", null);
        extraInfo = json.optString("extra_info", null);

        badge = json.optInt("badge", 0);
        incr = json.optBoolean("incr", false);

        // DEFAULT_ALL turns on the system's default sound, vibration and lights unless the message
        // gives its own flags.
        defaults = json.optInt("defaults", NotificationCompat.DEFAULT_ALL);
        // Each entry goes through optLong, so a non-numeric entry becomes 0. A missing "vibrates"
        // key gives null, and an empty array gives an empty pattern.
        vibrates = toLongArray(json.optJSONArray("vibrates"));
        int[] pushLights = toIntArray(json.optJSONArray("lights"));
        // Lights need color, on ms and off ms: [color, 500] is dropped to null, while [color, 500,
        // 1000, 7] is kept whole.
        lights = pushLights != null && pushLights.length >= 3 ? pushLights : null;
        onGoing = json.optBoolean("ongoing", false);
        autoCancel = json.optBoolean("auto_cancel", true);
        onlyAlertOnce = json.optBoolean("only_alert_once", false);
        // Clamped to -2..2: a priority of 5 gives min(2, 5) = 2, and -7 gives max(-2, -7) = -2.
        priority = Math.max(NotificationCompat.PRIORITY_MIN,
                Math.min(NotificationCompat.PRIORITY_MAX, json.optInt("priority", NotificationCompat.PRIORITY_DEFAULT)));

        largeIcon = json.optString("large_icon", null);
        customView = json.optBoolean("custom_view", false);
        titleColor = toColor(json.optString("title_color", null), Color.BLACK);
        contentColor = toColor(json.optString("content_color", null), Color.DKGRAY);
        // The default 0 is fully transparent and stands for no background color.
        notifyBgColor = toColor(json.optString("bg_color", null), 0);
        // Empty strings become null, so readers of these urls test only for null.
        notifyTopBgImageUrl = emptyToNull(json.optString("top_bg_image_url", null));
        notifyBgImageUrl = emptyToNull(json.optString("bg_image_url", null));
    }

    /**
     * A message without any text shows nothing.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(content) || !TextUtils.isEmpty(title);
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Parsed again on each call; null content gives null.
     */
    public CharSequence getTitleForHtml() {
        return fromHtml(title);
    }

    public CharSequence getContentForHtml() {
        return fromHtml(content);
    }

    public String getUrl() {
        return url;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 0 leaves the badge as it is.
     */
    public int getBadge() {
        return badge;
    }

    public boolean isIncr() {
        return incr;
    }

    public int getDefaults() {
        return defaults;
    }

    public long[] getVibrates() {
        return vibrates;
    }

    /**
     * Color, on ms and off ms, or null.
     */
    public int[] getLights() {
        return lights;
    }

    public boolean isOnGoing() {
        return onGoing;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    /**
     * From NotificationCompat.PRIORITY_MIN (-2) to PRIORITY_MAX (2).
     */
    public int getPriority() {
        return priority;
    }

    public String getGcmNotificationLargeIcon() {
        return largeIcon;
    }

    public boolean isCustomView() {
        return customView;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getContentColor() {
        return contentColor;
    }

    /**
     * 0 means no background color.
     */
    public int getNotifyBgColor() {
        return notifyBgColor;
    }

    public String getNotifyTopBgImageUrl() {
        return notifyTopBgImageUrl;
    }

    public String getNotifyBgImageUrl() {
        return notifyBgImageUrl;
    }

    private static CharSequence fromHtml(String text) {
        if (text == null) {
            return null;
        }
        // Android N deprecated the one-argument fromHtml. FROM_HTML_MODE_LEGACY keeps its old
        // block spacing, so both branches style text alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * "#RRGGBB" or "#AARRGGBB"; a missing or unreadable value gives defaultColor.
     */
    private static int toColor(String value, int defaultColor) {
        if (TextUtils.isEmpty(value)) {
            return defaultColor;
        }
        try {
            // Color.parseColor also takes color names it knows, such as "red". A short form such
            // as "#FFF" throws IllegalArgumentException and gives defaultColor.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private static long[] toLongArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
    }

    private static int[] toIntArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        // Works the same as toLongArray, but with optInt: a slot such as "abc" or a JSON null
        // becomes 0.
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
