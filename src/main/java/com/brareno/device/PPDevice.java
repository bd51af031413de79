package com.brareno.device;

import android.content.Context;

import com.brareno.device.internal.PPDeviceImpl;

/**
 * It provides apis that can get device informations<br>
 * such as udid and phone number.
 * <p>
 * you can get the instance like below:<br>
 * <code>
 * <pre>
 * PPDevice device = PPDevice.Factory.getInstance();
 * </pre>
 * </code>
 */
public interface PPDevice {
    /**
     * Get UDID converted by <code>SHA1</code>.
     */
    String getUdid();

    /**
     * Get UDID converted by <code>SHA1</code>.<br>
     * This generate UDID with unique id that is uuid and device id.
     */
    String getUdidWithDeviceId();

    /**
     * Get UDID with unique id is only uuid.<br>
     * This method should use with caution.
     */
    String getUdidWithNone();

    /**
     * Returns the device information with the item key.
     * <p>
     * If you want to get a UDID, you should set "udid" for item key.<br>
     * If you want to get a phone number, you should set "phone" for item key.
     * <p>
     * this api support below information<br>
     * <table border="1">
     * <tr>
     * <th>item key</th>
     * <th>description</th>
     * </tr>
     * <tr>
     * <td>udid</td>
     * <td>return string with SHA1 hash value.</td>
     * </tr>
     * <tr>
     * <td>phone</td>
     * <td>return string of the phone number.</td>
     * </tr>
     * </table>
     */
    String getInfoFromDevice(String itemKey);

    /**
     * Returns true if the device is capable of SMS.
     */
    boolean checkSmsEnable(Context context);

    /**
     * a factory class of the {@link PPDevice}.<br>
     */
    class Factory {

        /**
         * volatile is required for the double-checked locking below: a thread that reads a
         * non-null instance also sees a fully constructed object.
         */
        private static volatile PPDevice instance;

        public static PPDevice getInstance() {
            // The first null check skips the lock once the instance exists. The second check,
            // inside the lock, stops two threads that both saw null from creating two instances.
            if (instance == null) {
                synchronized (PPDevice.class) {
                    if (instance == null) {
                        // Every caller gets this same PPDeviceImpl, which PPDeviceConfig.apply()
                        // relies on when it casts.
                        instance = new PPDeviceImpl();
                    }
                }
            }
            return instance;
        }

    }
}
