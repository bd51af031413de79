/*
 * Implements the device-identity interface on top of PPDeviceUtil and PPDataCacheManager. getUdid
 * first returns any manually stored id, otherwise it builds one through getUdidWithDeviceId and
 * keeps it in memory for later calls. Both udid builders pick their uuid source from the
 * "share_udid" cache flag, which defaults to true and is read again on every call. setShareUdid
 * writes that flag and clears the in-memory udid only when the value actually changes, so the next
 * getUdid rebuilds the udid from the newly selected uuid.
 */
package com.brareno.device.internal;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.PPBase;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.device.PPDevice;
import com.brareno.device.util.PPDeviceUtil;

public class PPDeviceImpl implements PPDevice {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPDevice.class);
    private static final PPBase base = PPBase.Factory.getInstance();
    /**
     * Cache key for an id set through setManualUdid, which overrides every computed udid.
     */
    private static final String MANUAL_UDID = "manual_udid";
    /**
     * In-memory copy of the computed udid; null until the first getUdid call and again after the
     * share flag changes.
     */
    private String mUdid;

    @Override
    public String getUdid() {
        // This lookup runs on every call, before the in-memory value is checked, so a manual id
        // set later takes effect immediately.
        String manualUdid = getManualUdid();
        if (!TextUtils.isEmpty(manualUdid)) {
            return manualUdid;
        }

        // create udid
        if (mUdid == null) {
            mUdid = getUdidWithDeviceId();
            logger.d("[getUdid] isShareUdid : %b, udid : %s", isShareUdid(), mUdid);
        }

        return mUdid;
    }

    @Override
    public String getUdidWithDeviceId() {
        String uuid = null;
        if (isShareUdid()) {
            uuid = PPDeviceUtil.getShareUuid(base.getAppContext());
        } else {
            uuid = PPDeviceUtil.getAloneUuid();
        }
        // A null argument means null comes back unless a device id is already cached under
        // PPDeviceUtil.KEY_DEVICE_ID.
        String deviceId = PPDeviceUtil.getTelephonyDeviceId(null);
        String udid = PPDeviceUtil.buildUdid(uuid, deviceId);
        logger.d("[getUdidWithDeviceId] isShareUdid : %b, uuid : %s, device id: %s, udid : %s", isShareUdid(), uuid,
                deviceId, udid);
        return udid;
    }

    @Override
    public String getUdidWithNone() {
        String uuid = null;
        if (isShareUdid()) {
            uuid = PPDeviceUtil.getShareUuid(base.getAppContext());
        } else {
            uuid = PPDeviceUtil.getAloneUuid();
        }
        // Passing no device id makes the result depend only on the uuid and the Android ID.
        String udid = PPDeviceUtil.buildUdid(uuid, null);
        logger.d("[getUdidWithNone] isShareUdid : %b, uuid : %s, udid : %s", isShareUdid(), uuid, udid);
        return udid;
    }

    @Override
    public String getInfoFromDevice(String itemKey) {

        // Null or empty keys fail here, and any key other than "udid" or "phone" fails further
        // down; the key match ignores case.
        if (TextUtils.isEmpty(itemKey)) {
            throw new PPInitException("itemKey must required.");
        }

        if (itemKey.equalsIgnoreCase("udid")) {
            return getUdid();
        } else if (itemKey.equalsIgnoreCase("phone")) {
            Context context = PPBase.Factory.getInstance().getAppContext();
            return PPDeviceUtil.getMyNumber(context);
        } else {
            throw new PPInitException("invalid itemKey.");
        }

    }

    @Override
    public boolean checkSmsEnable(Context context) {
        return PPDeviceUtil.isAvailableSMS(context);

    }

    private String getManualUdid() {
        return PPDataCacheManager.getString(MANUAL_UDID, null);
    }

    public void setManualUdid(String manualUdid) {
        PPDataCacheManager.putString(MANUAL_UDID, manualUdid);
    }

    private boolean isShareUdid() {
        // Defaults to true when nothing is stored, which matches the documented default of
        // PPDeviceConfig.SHARE_UDID.
        return PPDataCacheManager.getBoolean("share_udid", true);
    }

    public void setShareUdid(boolean shareUdid) {
        boolean isShareUdid = isShareUdid();
        // Writing the same value again would leave mUdid in place, so an existing udid survives a
        // repeated config apply.
        if(isShareUdid != shareUdid) {
            PPDataCacheManager.putBoolean("share_udid", shareUdid);
            mUdid = null; // 초기화 후 다시 사용 시 읽도록 함.
        }
    }
}
