package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within AdapterItemClickListener.MIN_INTERVAL_MS of
 * the previous one.
 */
public abstract class ViewClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < AdapterItemClickListener.MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
