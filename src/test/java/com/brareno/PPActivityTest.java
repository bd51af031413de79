/*
 * Drives PPActivity directly under Robolectric, with no server and no PPSdk.initialize. The first
 * test opens a titled web screen from a plain game activity through PPWebUtil. It then stacks a
 * second screen with addContent and checks that the title bar follows whichever fragment is on
 * top, that back pops the stack, and that the bar's close control finishes with RESULT_CANCELED.
 * The second test builds PPActivity from its "content" and "bundle" extras, recreates it as a
 * configuration change does, and checks that the restored screen can still finish the activity.
 */
package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPWebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** PPActivity hosts SDK screens by class name: title bar, stacked screens, back and close. */
@RunWith(RobolectricTestRunner.class)
public class PPActivityTest {

    @Test
    public void screensStackAndCloseWithTheBarOrBack() throws Exception {
        // Only static state and preferences left by earlier tests are cleared here; this test
        // never initializes the SDK.
        CoreTestSupport.resetSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PPWebUtil.openUrlInnerTitleView(game, "Notice", "about:blank");
        // Robolectric records the intent but does not launch it, so the next line builds
        // PPActivity from that intent by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        PPActivity screen = Robolectric.buildActivity(PPActivity.class, started).setup().get();

        assertTrue(current(screen) instanceof PPWebFragment);
        assertEquals(View.VISIBLE, screen.barTitle.getVisibility());
        assertEquals("Notice", ((TextView) screen.barTitle.findViewById(R.id.pp_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.barTitle.findViewById(R.id.pp_iv_close).getVisibility());

        // A stacked screen without a title hides the bar; back returns to the screen below.
        screen.addContent(PPWebCloseFragment.class.getName(), new PPArguBundle().putString("address", "about:blank").getBundle());
        // The fragment transaction from addContent is posted, so the main looper must run before
        // the top fragment and the bar are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(screen) instanceof PPWebCloseFragment);
        assertEquals(View.GONE, screen.barTitle.getVisibility());
        // With two screens stacked, back pops the top one instead of finishing the activity, as
        // the next two checks show.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(PPWebFragment.class, current(screen).getClass());

        // The bar's close control ends the screen (cancelled).
        screen.barTitle.findViewById(R.id.pp_iv_close).performClick();
        // Closing from the bar calls finish at once, so no looper run is needed before checking
        // isFinishing and the cancelled result code.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aScreenFinishesItsActivityAfterARotation() throws Exception {
        CoreTestSupport.resetSdk();
        // These extras are the same ones PPBannerTest sees on the intent that opens an in-app
        // link: "content" holds the fragment class name and "bundle" holds its arguments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPActivity.class)
                .putExtra("content", PPWebCloseFragment.class.getName())
                .putExtra("bundle", new PPArguBundle().putString("address", "about:blank").getBundle());
        ActivityController<PPActivity> controller = Robolectric.buildActivity(PPActivity.class, intent).setup();
        // recreate destroys the activity and builds a new one from the saved state; get() then
        // returns the new instance, so the click below reaches the restored fragment.
        controller.recreate();
        PPActivity screen = controller.get();

        // pp_web_close belongs to PPWebCloseFragment's own layout, not to PPActivity's title bar.
        screen.findViewById(R.id.pp_web_close).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * The fragment in the content container is the top of the stack, which is what back and
     * addContent change.
     */
    private static Object current(PPActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.pp_activity_content);
    }
}
