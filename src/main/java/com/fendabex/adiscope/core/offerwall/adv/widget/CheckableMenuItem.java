/*
 * Builds its two child views in code, with no layout file, and keeps the checked flag alongside
 * them. setCheck() is the only place that changes the colours and the underline. The constructor
 * calls it, so a new tab starts unchecked and styled.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sub-menu tab: its title over an underline. Checked shows the title in the theme's primary
 * colour with the underline; unchecked shows it in the default text colour without.
 */
public class CheckableMenuItem extends LinearLayout {

    private final TextView titleView;
    private final View underline;
    private boolean checked;

    public CheckableMenuItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Height 0 with weight 1 lets the title take all the height left over after the 2dp
        // underline.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        underline = new View(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setCheck(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setCheck(boolean check) {
        checked = check;
        titleView.setTextColor(check ? ButtonStyles.getPrimaryColor(getContext()) : ButtonStyles.getDefaultTextColor(getContext()));
        underline.setBackgroundColor(ButtonStyles.getPrimaryColor(getContext()));
        // INVISIBLE keeps the underline's space, unlike GONE, so checking a tab doesn't shift its
        // title.
        underline.setVisibility(check ? VISIBLE : INVISIBLE);
    }

    public boolean getCheck() {
        return checked;
    }
}
