/*
 * Wraps one full-width, single-line EditText in a horizontal LinearLayout built in code, taking
 * its hint from the layout's android:hint resource; enabling and focusing the row act on the
 * EditText.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One input row of the login screens: an EditText whose hint comes from the layout's android:hint.
 */
public class PPEditItem extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText edit;

    public PPEditItem(Context context) {
        this(context, null);
    }

    public PPEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        edit = new EditText(context);
        edit.setSingleLine(true);
        if (attrs != null) {
            // Only a resource reference is used; a literal hint gives 0 and is skipped.
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hint != 0) {
                edit.setHint(hint);
            }
        }
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEdit() {
        return edit;
    }

    public String getEditValue() {
        return edit.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Unlike PPEditDropItem, the EditText itself is disabled here, so it cannot be typed into.
        edit.setEnabled(enabled);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus on the row goes to the EditText.
        return edit.requestFocus(direction, previouslyFocusedRect);
    }
}
