/*
 * Runs PPPermissionManager.grantPermissions three times against one host PPActivity: a denial, a
 * grant, and a permission the application already holds. Each round that needs a screen goes in
 * the same order. The host starts a PPActivity for result carrying PPPermissionFragment, and the
 * test builds that activity from the started intent. It then answers the activity's runtime
 * permission request and idles the main looper. Last, it hands the screen's result code and intent
 * back to the host, and only that step reaches the callback. The rounds share the host and the
 * application's granted permissions, so the third round skips the screen only because the second
 * granted READ_CONTACTS.
 */
package com.brareno.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brareno.CoreTestSupport;
import com.brareno.PPActivity;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.fragment.PPPermissionFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.model.PPArguBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A screen run in PPActivity returns its result through PPCallbackManager: permission requests
 * (PPPermissionFragment), started from another PPActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PPPermissionManagerTest {

    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};

    @Test
    public void permissionScreenResultReachesTheCallback() throws Exception {
        // Clears SDK state left by other tests, since every call below goes through static entry
        // points.
        CoreTestSupport.resetSdk();
        // The host is itself a PPActivity, with a blank web page as its content, and the
        // permission screen is started for result from it.
        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), PPActivity.class)
                .putExtra("content", PPWebFragment.class.getName())
                .putExtra("bundle", new PPArguBundle().putString("address", "about:blank").getBundle());
        PPActivity host = Robolectric.buildActivity(PPActivity.class, hostIntent).setup().get();

        // Denied: the screen asks once, then fails with the denied permissions.
        CoreTestSupport.Result<Void> denied = new CoreTestSupport.Result<>();
        PPPermissionManager.grantPermissions(host, CONTACTS, false, "", denied);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PPPermissionFragment.class.getName(), started.intent.getStringExtra("content"));
        PPActivity screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(CONTACTS, request.requestedPermissions);
        // Robolectric only records permission requests and never answers them, so the user's
        // denial is simulated by calling the screen's callback with the request code the screen
        // used.
        screen.onRequestPermissionsResult(request.requestCode, CONTACTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs any work the screen queued in answer, before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Robolectric does not carry a finished activity's result back to its caller, so the
        // screen's result code and intent are delivered to the host by hand; the callback runs
        // only after this.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(denied.done);
        // The failure carries exactly the denied permissions, here the single READ_CONTACTS.
        assertArrayEquals(CONTACTS, ((PPPermissionException) denied.error).getDeniedPermissions());

        // Granted on the system prompt: success.
        CoreTestSupport.Result<Void> granted = new CoreTestSupport.Result<>();
        PPPermissionManager.grantPermissions(host, CONTACTS, true, "", granted);
        started = shadowOf(host).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        request = shadowOf(screen).getLastRequestedPermission();
        // Passing GRANTED in the result array alone would not change what permission checks
        // report, so the application shadow is granted too; the third round depends on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        screen.onRequestPermissionsResult(request.requestCode, CONTACTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(granted.done);
        assertEquals(null, granted.error);

        // Already granted: answered at once, without a screen.
        CoreTestSupport.Result<Void> again = new CoreTestSupport.Result<>();
        // No screen is started this time, and the callback is already done when the call returns.
        PPPermissionManager.grantPermissions(host, CONTACTS, false, "", again);
        assertTrue(again.done);
    }
}
