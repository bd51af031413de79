/*
 * Keeps the badge count in PPDataCacheManager under one key and, when setting it, broadcasts it to
 * launchers together with the app's launcher component. getBadgeCount reads only the stored value,
 * so it returns 0 until a count has been set.
 */
package com.brareno.badge.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brareno.badge.PPBadge;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;

/**
 * The count is kept in PPDataCacheManager and broadcast to launchers that show badge counts.
 */
public class PPBadgeImpl implements PPBadge {
    /**
     * Logs under the PPBadge interface class, not this implementation class.
     */
    private static PPLogger logger = PPLoggerFactory.getLogger(PPBadge.class);
    private static final String KEY_BADGE_COUNT = "pp_badge_count";

    @Override
    public int getBadgeCount() {
        return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
    }

    @Override
    public void setBadgeCount(Context context, int count, int reserved) {
        logger.i("setBadgeCount, count : %d", count);
        // The count is stored before the launcher lookup, so getBadgeCount returns the new value
        // even when no broadcast is sent.
        PPDataCacheManager.putInt(KEY_BADGE_COUNT, count);

        // The launcher matches the badge to the app's launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // the broadcast is then skipped.
        ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
        if (component == null) {
            logger.w("no launcher activity, badge count not sent to the launcher");
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        // Sends the launcher activity's package and class names so a launcher can match the count
        // to that icon.
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
