package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list item click listener that drops a click coming within MIN_INTERVAL_MS of the previous one,
 * so a double tap opens one screen.
 */
public abstract class AdapterItemClickListener implements AdapterView.OnItemClickListener {

    static final long MIN_INTERVAL_MS = 600;
    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onItemClicked(parent, view, position, id);
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
