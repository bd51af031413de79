/*
 * Tests app info and the crack-tool check against a fresh PlatformServer that knows app 7001.
 * setUp resets the SDK and clears PPAppApi's cached crack list, then applies a config without
 * calling PPSdk.initialize. The first test fetches the app's title and icon URL, then switches to
 * app 7002, which the server does not know, and checks the API error it gets. The second test puts
 * a package on the server's crack list and fakes it as an installed launcher app. It expects
 * checkCrackApp to show a confirm dialog naming that package, and then no dialog once the package
 * is gone.
 */
package com.brareno.app;

import static com.brareno.CoreTestSupport.APP_ID;
import static com.brareno.CoreTestSupport.APP_KEY;
import static com.brareno.CoreTestSupport.APP_SECRET;
import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.brareno.CoreTestSupport;
import com.brareno.app.request.api.PPAppApi;
import com.brareno.app.request.api.model.App;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** App info and the crack-tool check against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PPAppTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreRoutes.addApp(server, APP_ID, APP_KEY, APP_SECRET, "Sudda");
        CoreTestSupport.resetSdk();
        // crackApps is a static in PPAppApi that resetSdk does not touch, so it is cleared here;
        // this way each test starts without a list fetched by an earlier one.
        CoreTestSupport.setStatic(PPAppApi.class, "crackApps", null);
        // The config is applied without PPSdk.initialize; the API calls below use its server
        // address and credentials.
        CoreTestSupport.config(server, APP_ID, APP_KEY, APP_SECRET).build().apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appInfoComesFromTheServerAndAnUnknownAppFails() throws Exception {
        final CoreTestSupport.Result<App> found = new CoreTestSupport.Result<>();
        PPAppApi.requestAppInfo(found);
        await(() -> found.done);
        assertNull(found.error);
        assertEquals("Sudda", found.value.getAppTitle());
        // For app 7001 at size 96 the icon URL ends in /resource/apps/7001/icon_96.png.
        assertTrue(found.value.getImageUrl(96).endsWith("/resource/apps/7001/icon_96.png"));

        // App 7002 was never added with addApp, so the server answers this request with an
        // API_ERR_CONDITION error and the message "App not found : 7002".
        CoreTestSupport.config(server, 7002, APP_KEY, APP_SECRET).build().apply();
        final CoreTestSupport.Result<App> missing = new CoreTestSupport.Result<>();
        PPAppApi.requestAppInfo(missing);
        await(() -> missing.done);
        PPApiException e = (PPApiException) missing.error;
        assertEquals(ErrorCode.API_ERR_CONDITION.code, e.getResultCode());
        assertEquals("App not found : 7002", e.getErrorMessageDetail());
    }

    @Test
    public void crackToolOnTheServerListIsReportedOnlyWhenInstalled() throws Exception {
        // CRACK_APPS is the server's list of package names that the check fetches.
        CoreRoutes.<String>list(server, CoreRoutes.CRACK_APPS).add("com.example.cracktool");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Only a launcher ResolveInfo is registered, which is enough for the check to treat the
        // tool as installed.
        installLauncherApp("com.example.cracktool");
        PPApp.checkCrackApp(activity);
        // The check fetches the list from the server asynchronously, so the test waits for the
        // dialog rather than checking at once.
        await(() -> ShadowDialog.getLatestDialog() != null);
        PPConfirmDialog dialog = (PPConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.tvMessage.getText().toString().contains("com.example.cracktool"));
        dialog.dismiss();

        // The list is kept for the process; a device without the tool gets no dialog.
        ShadowDialog.reset();
        shadowOf(activity.getPackageManager()).removePackage("com.example.cracktool");
        // Both the package and its launcher ResolveInfo are removed, so neither lookup finds the
        // tool.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(launcherIntent("com.example.cracktool"), "com.example.cracktool");
        PPApp.checkCrackApp(activity);
        // One looper run is enough here, because the list is already kept and no dialog is
        // expected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The same intent is used to add and to remove the ResolveInfo, so the two match.
     */
    private static Intent launcherIntent(String packageName) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
    }

    private static void installLauncherApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // For "com.example.cracktool" the activity name becomes "com.example.cracktool.Main".
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcherIntent(packageName), info);
    }
}
