/*
 * A light grey title bar that inflates its own layout into itself. Each setter finds a child view
 * by id, so the inflate in the constructor must come first. Passing a listener shows that control.
 * Passing null hides it with GONE, so it also gives up its space in the bar. setTitle picks a
 * smaller text size for longer titles, and setTitleSize forces an exact size.
 */
package com.brareno.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;

public class PPBarTitle extends LinearLayout {

    public PPBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Opaque background: alpha 255, RGB 245, 245, 246.
        setBackgroundColor(Color.argb(255, 245, 245, 246));

        //타이틀 바를 만들어주기 위한 뷰
        LayoutInflater inflater = LayoutInflater.from(context);
        // Using this view as the root attaches the inflated children to it, which is what lets
        // every findViewById below resolve.
        inflater.inflate(R.layout.pp_widget_bar_title, this);

        // On API 28 (P) and above, left and right padding become 55dp in pixels and top and bottom
        // are kept; at density 3.0 that is 165px, with the cast truncating any fraction.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View layout = findViewById(R.id.pp_fl_title_bar);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics());
            layout.setPadding(padding, layout.getPaddingTop(), padding, layout.getPaddingBottom());
        }
    }

    public void setPrevButtonListener(OnClickListener listener) {
        Button button = findViewById(R.id.pp_btn_prev);
        // A null listener hides the control and also clears its click handler.
        button.setVisibility(listener == null ? GONE : VISIBLE);
        button.setOnClickListener(listener);
    }

    public void setPrevImageListener(OnClickListener listener) {
        ImageView imageView = findViewById(R.id.pp_iv_prev);
        imageView.setVisibility(listener == null ? GONE : VISIBLE);
        imageView.setOnClickListener(listener);
    }

    public void setCloseButtonListener(OnClickListener listener) {
        Button button = findViewById(R.id.pp_btn_close);
        button.setVisibility(listener == null ? GONE : VISIBLE);
        button.setOnClickListener(listener);
    }

    public void setCloseImageListener(OnClickListener listener) {
        ImageView imageView = findViewById(R.id.pp_iv_close);
        imageView.setVisibility(listener == null ? GONE : VISIBLE);
        imageView.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        TextView textView = findViewById(R.id.pp_tv_title);

        // Titles over 10 characters get 18sp, otherwise 20sp: an 11-character title gets 18sp. The
        // title must not be null, since its length is read.
        if (title.length() > 10) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        textView.setText(title);
    }

    /**
     * Overrides the size chosen by setTitle, but a later setTitle call resets it to 18 or 20sp.
     */
    public void setTitleSize(int titleSize) {
        TextView textView = findViewById(R.id.pp_tv_title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
    }
}
