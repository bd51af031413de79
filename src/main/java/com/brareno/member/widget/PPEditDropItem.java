/*
 * Builds a horizontal row in code: an AutoCompleteTextView that takes the remaining width, then a
 * text arrow that opens the field's dropdown. The hint is read from the layout's android:hint
 * resource. Focus requests on the row go to the text field. selectedNextFocus makes a pick from
 * the list move focus to another view. Screens reach both children through the getters, to set an
 * adapter on the field or to show the arrow.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The id row of the login screens: an AutoCompleteTextView whose dropdown lists saved ids, opened
 * with the arrow (hidden until a screen gives it a list). Disabled, the id can't be typed but can
 * still be picked from the list.
 */
public class PPEditDropItem extends LinearLayout {

    /**
     * Namespace under which the android:hint attribute is looked up; getAttributeResourceValue
     * needs it to find the framework attribute.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final AutoCompleteTextView autoCompleteTextView;
    private final TextView iconArrow;

    public PPEditDropItem(Context context) {
        this(context, null);
    }

    public PPEditDropItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        autoCompleteTextView = new AutoCompleteTextView(context);
        autoCompleteTextView.setSingleLine(true);
        if (attrs != null) {
            // Only a resource reference is used: a literal hint string returns the default 0 and
            // the field gets no hint.
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hint != 0) {
                autoCompleteTextView.setHint(hint);
            }
        }
        // Width 0 with weight 1 lets the text field take all the space the arrow leaves.
        addView(autoCompleteTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        iconArrow = new TextView(context);
        iconArrow.setText("\u25BC");
        iconArrow.setPadding(16, 16, 16, 16);
        // Hidden by default; callers make it visible through getIconArrow once the field has a
        // list of ids.
        iconArrow.setVisibility(View.GONE);
        iconArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until an adapter is set there is nothing to list, so the tap is ignored.
                if (autoCompleteTextView.getAdapter() != null) {
                    autoCompleteTextView.showDropDown();
                }
            }
        });
        addView(iconArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public View getIconArrow() {
        return iconArrow;
    }

    public String getEditValue() {
        return autoCompleteTextView.getText().toString();
    }

    /**
     * Picking an id from the list moves the focus to next.
     */
    public void selectedNextFocus(final View next) {
        // Replaces any earlier item click listener on the field; next must not be null by the time
        // a row is picked.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                next.requestFocus();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only focusability and the cursor change, not the field's own enabled state, so the arrow
        // can still open the list while typing is blocked.
        autoCompleteTextView.setFocusable(enabled);
        autoCompleteTextView.setFocusableInTouchMode(enabled);
        autoCompleteTextView.setCursorVisible(enabled);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus goes straight to the text field, so callers can treat the whole row as one focus
        // target.
        return autoCompleteTextView.requestFocus(direction, previouslyFocusedRect);
    }
}
