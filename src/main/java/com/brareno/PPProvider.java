package com.brareno;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.device.util.PPDeviceUtil;

/**
 * Shares this app's device UUID with the other P+ apps on the device: content://AUTHORITY/uuid
 * answers one row whose first column is the UUID (none while this app has none yet). Read-only;
 * must be declared exported in the app's AndroidManifest.xml (PPSdk.initialize checks it).
 */
public class PPProvider extends ContentProvider {

    private static final String PATH_UUID = "uuid";
    private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!PATH_UUID.equals(uri.getLastPathSegment())) {
            return null;
        }
        // The provider can run before the app started the SDK.
        if (PPBase.Factory.getInstance().getAppContext() == null) {
            PPBase.Factory.getInstance().initialize(getContext());
        }
        String uuid = PPDataCacheManager.getString(PPDeviceUtil.KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = PPFileUtil.getFileStringFromAppContext(getContext(), FILE_NAME_DEVICE_UUID);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{PATH_UUID});
        if (uuid != null) {
            cursor.addRow(new Object[]{uuid});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
