/*
 * Keeps an activity's content above the soft keyboard by resizing the first child of
 * android.R.id.content whenever the visible window height changes. It also runs JavaScript in a
 * WebView using the call the API level supports. setKeyboardNotOverlay must be called after the
 * content view is set, since it reads child 0 of the content frame.
 */
package com.brareno.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPWebViewUtil {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPWebViewUtil.class);

    public static void setKeyboardNotOverlay(final Activity activity) {

        FrameLayout content = activity.findViewById(android.R.id.content);
        final View mChildOfContent = content.getChildAt(0);
        final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each activity's listener keeps its own last height.
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                int usableHeightNow = r.bottom - r.top;
                // Skipping unchanged heights also stops the requestLayout below, which triggers
                // another global layout, from looping.
                if (usableHeightNow != usableHeightPrevious) {
                    int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                    int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                    // A difference above a quarter of the screen means the soft keyboard is shown
                    if (heightDifference > (usableHeightSansKeyboard / 4)) {
                        // usableHeightSansKeyboard - heightDifference equals usableHeightNow: a
                        // root of 2000 and a visible height of 1200 give a difference of 800,
                        // which is over 500, so the child is set to 1200.
                        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    } else {
                        frameLayoutParams.height = usableHeightSansKeyboard;
                    }
                    mChildOfContent.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
    }

    public static void callJavascript(WebView webView, String script) {
        // evaluateJavascript exists from KITKAT on; older versions run the script as a javascript:
        // URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            logger.d("callJavascript(evaluateJavascript) : " + script);
            webView.evaluateJavascript(script, null);
        } else {
            logger.d("callJavascript(loadUrl) : " + script);
            webView.loadUrl("javascript:" + script);
        }
    }
}
