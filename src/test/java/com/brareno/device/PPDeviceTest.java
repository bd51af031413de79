/*
 * Checks the identifiers from PPSdk.Device() after a fresh SDK init against a local
 * PlatformServer. One test walks through the udid in order. It checks the 40-hex form, the three
 * getters that agree on it, and its dependence on the Android ID. It then checks the UUID that
 * PPProvider serves to other apps, the change when sharing is turned off, and a manual udid taking
 * precedence. All steps use the same device object, so later assertions depend on the settings and
 * config changed earlier.
 */
package com.brareno.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.brareno.CoreTestSupport;
import com.brareno.PPConfig;
import com.brareno.PPProvider;
import com.brareno.PPSdk;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.device.internal.PPDeviceImpl;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device info through PPSdk.Device(), and the device UUID shared with other P+ apps by PPProvider. */
@RunWith(RobolectricTestRunner.class)
public class PPDeviceTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreTestSupport.resetSdk();
        CoreTestSupport.initSdk(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void udidIsAStableHashOfTheSharedUuid() {
        PPDevice device = PPSdk.Device();
        String udid = device.getUdid();
        assertTrue(udid, udid.matches("[0-9a-f]{40}"));
        // The item key is matched regardless of case, since both "UDID" here and "udid" below
        // return the udid.
        assertEquals(udid, device.getInfoFromDevice("UDID"));
        assertEquals(udid, device.getUdidWithDeviceId());
        // The device's Android ID is part of it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        assertNotEquals(udid, device.getUdidWithDeviceId());

        // Other P+ apps read the same UUID from this app's provider.
        Robolectric.setupContentProvider(PPProvider.class, "com.brareno.PPProvider");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.brareno.PPProvider/uuid"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Column 0 of the first row is the UUID stored in the data cache under KEY_DEVICE_UUID.
        assertEquals(PPDataCacheManager.getString(PPDeviceUtil.KEY_DEVICE_UUID, null), cursor.getString(0));
        cursor.close();

        // Not shared: an app-only UUID gives another udid; a manual udid (external platforms) wins.
        PPSdk.setConfig(new PPConfig.Builder().Device().setShareUdid(false).and().build());
        assertNotEquals(udid, device.getUdid());
        ((PPDeviceImpl) device).setManualUdid("manual-udid");
        assertEquals("manual-udid", device.getInfoFromDevice("udid"));

        // An unknown item key throws PPInitException instead of returning null or calling back.
        try {
            device.getInfoFromDevice("imei");
            fail();
        } catch (PPInitException e) {
            assertEquals("invalid itemKey.", e.getErrorMsg());
        }
    }
}
