/*
 * Static device helpers used by PPDeviceImpl and others. The uuid helpers resolve an identifier
 * through a chain of sources (cache, another app's content provider, app files) and store whatever
 * they settle on, while buildUdid hashes a uuid together with the Android ID, a device id and a
 * salt into a hex SHA-1 string. The other methods read telephony, locale and build information:
 * they normalise the line number for Korea, report SMS capability, and apply emulator and root
 * heuristics. Every method is static and reads its cached values from PPDataCacheManager.
 */
package com.brareno.device.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brareno.base.PPBase;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.device.model.LocalCd;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PPDeviceUtil {
    /**
     * File name used both for this app's own uuid file and for the one looked up in another app's
     * files.
     */
    private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";
    /**
     * Format for the provider query URI; the provider authority fills the %s.
     */
    private static final String PP_CONTENT_UUID_URI = "content://%s/uuid";
    public static final String KEY_DEVICE_UUID = "pp_uuid";
    /**
     * Kept separate from KEY_DEVICE_UUID, so the shared and the app-only uuid never overwrite each
     * other.
     */
    private static final String KEY_DEVICE_ALONE_UUID = "pp_alone_uuid";
    public static final String KEY_DEVICE_ID = "pp_device_id";
    private static final String KEY_DEVICE_PHONE_NUMBER = "pp_phone_number";
    /**
     * Appended last to the udid source string, so changing it changes every udid that is built
     * afterwards.
     */
    private static final String DEVICE_ID_SALT = "BrareNo!";

    private static PPLogger logger = PPLoggerFactory.getLogger(PPDeviceUtil.class);

    /**
     * Returns the cached device id if one exists, otherwise the caller's default; no other source
     * is read in any branch.
     */
    public static String getTelephonyDeviceId(final String defaultDeviceId) {
        String deviceId = PPDataCacheManager.getString(KEY_DEVICE_ID, null);
        if (deviceId != null) {
            return deviceId;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return defaultDeviceId;
        }

        return defaultDeviceId;
    }

    /**
     * Tries sources in order: cache, another app's provider, this app's file, another app's file,
     * and finally a new random UUID.
     */
    public static String getShareUuid(Context context) {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            // use first from other context
            uuid = getUuidFromOtherApp(context);
            if (uuid == null) {
                // and then from app context.
                uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID);
                if (uuid == null) {
                    // and then from other app context.
                    uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID);
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString();
                        logger.d("generate new uuid");
                    }
                    // Reached only when neither a provider nor this app's own file had a uuid, so
                    // the value from the other app's file, or a new one, is saved to this app's
                    // file.
                    PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID, uuid);
                }
            }
            // The cache is filled whichever source won, so later calls return at the first lookup.
            PPDataCacheManager.putString(KEY_DEVICE_UUID, uuid);
        }

        return uuid;
    }

    public static String getUuidFromOtherApp(Context context) {
        String uriString = null;
        String cPackageName = null;
        Cursor cursor = null;
        String ret = null;

        // find other package..
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        ProviderInfo[] providers;

        for (PackageInfo packageInfo : packages) {

            // validate provider
            providers = packageInfo.providers;
            if (providers == null)
                continue;

            // oneself!
            if (packageName.equals(packageInfo.packageName)) {
                continue;
            }

            // system app!
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            // find package..
            for (ProviderInfo pInfo : providers) {
                if ("com.brareno.PPProvider".equals(pInfo.name) && pInfo.exported) {
                    cPackageName = pInfo.authority;
                    uriString = String.format(PP_CONTENT_UUID_URI, cPackageName);
                    Uri uri = Uri.parse(uriString);
                    try {
                        cursor = context.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String value = cursor.getString(0);
                                if (!TextUtils.isEmpty(value)) {
                                    ret = value;
                                    break;
                                }
                            }
                            // The cursor is closed before any return, so a found value does not
                            // leave it open.
                            cursor.close();

                            if (ret != null) {
                                logger.d("getUuidFromOtherApp, %s", packageInfo.packageName);
                                return ret;
                            }
                        }
                    } catch (Exception e) {
                        // A failing provider is logged and skipped, and the scan moves on to the
                        // next provider or package.
                        logger.w(e);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Created once and cached; it is never shared with or read from other apps.
     */
    public static String getAloneUuid() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
        }

        return uuid;
    }

    /**
     * Java string concatenation turns a null uuid, Android ID or device id into the text "null",
     * so getUdidWithNone hashes uuid + androidId + "null" + salt. getBytes uses the platform
     * default charset. Any exception is logged and the method returns null.
     */
    public static String buildUdid(String uuid, String telephonyDeviceId) {
        try {
            String source = uuid + Settings.Secure.getString(PPBase.Factory.getInstance().getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID) + telephonyDeviceId + DEVICE_ID_SALT;
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            byte[] digestValue = msgDigest.digest(source.getBytes());

            // SHA-1 gives 20 bytes, and two hex digits per byte make a 40-character result, so the
            // capacity is length << 1 = 40.
            StringBuilder result = new StringBuilder(digestValue.length << 1);
            for (byte b : digestValue) {
                // The high nibble comes first, then the low one; for example, byte 0xA3 becomes
                // "a3". Masking with 0xf0 keeps negative bytes from sign-extending.
                result.append(Character.forDigit((b & 0xf0) >> 4, 16));
                result.append(Character.forDigit((b & 0x0f), 16));
            }
            return result.toString();
        } catch (Exception e) {
            logger.e(e);
            return null;
        }
    }

    /**
     * Uses the SIM country, then the network country, upper-cased with the default locale; it
     * falls back to "KR" when both are empty or when reading fails.
     */
    public static String getCountryISO(Context context) {
        String countryIso = "KR";
        try {
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            countryIso = tManager.getSimCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                countryIso = countryIso.toUpperCase(Locale.getDefault());
            } else {
                countryIso = tManager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(countryIso)) {
                    countryIso = countryIso.toUpperCase(Locale.getDefault());
                } else {
                    logger.i("countryIso is null in initContacts");
                    countryIso = "KR";
                }
            }
        } catch (Exception e) {
            logger.w(e);
            countryIso = "KR";
        }
        return countryIso;
    }

    public static String getMyNumber(Context context) {

        try {
            // A cached number skips the permission check and the TelephonyManager read entirely.
            String phoneNumber = PPDataCacheManager.getString(KEY_DEVICE_PHONE_NUMBER, null);
            if (phoneNumber == null) {

                // From API level R on, READ_PHONE_NUMBERS is checked; earlier levels check
                // READ_PHONE_STATE. Without the permission the method returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS)) {
                        return null;
                    }
                } else {
                    if (!PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        return null;
                    }
                }

                TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = tManager.getLine1Number();
            }
            // Numbers that are empty or shorter than 3 characters fall through to the final null.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 3) {
                String countryISO = getCountryISO(context);
                // Only the "kr" or "kor" country codes are rewritten into a local form; numbers
                // for other countries come back unchanged.
                if ("kr".equalsIgnoreCase(countryISO) || "kor".equalsIgnoreCase(countryISO)) {
                    if (phoneNumber.startsWith("01")) {
                        return phoneNumber;
                    } else if (phoneNumber.startsWith("+")) {
                        // Drops the first three characters and prefixes "0"; for example,
                        // "+821012345678" becomes "01012345678".
                        phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
                        return phoneNumber;
                    } else {
                        // Drops the first two characters and prefixes "0"; for example,
                        // "821012345678" becomes "01012345678".
                        phoneNumber = "0" + phoneNumber.substring(2, phoneNumber.length());
                        return phoneNumber;
                    }
                } else {
                    return phoneNumber;
                }
            }
        } catch (Exception e) {
            logger.w(e);
        }
        return null;
    }

    public static String getDeviceLanguage() {
        // Replaces only the first underscore, so "en_US" becomes "en-US".
        return Locale.getDefault().toString().replaceFirst("_", "-");
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Empty parts fall back separately, so a locale with language "fr" and no country gives
        // "fr_US".
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        if (TextUtils.isEmpty(country)) {
            country = "US";
        }
        return language + "_" + country;
    }

    public static LocalCd getLocaleCode() {
        LocalCd localCd;
        Locale locale = Locale.getDefault();
        if (locale.getLanguage() != null) {
            localCd = LocalCd.getLocalCdByLangCd(locale.getLanguage());
        } else {
            localCd = LocalCd.ENG;
        }
        return localCd;
    }

    /**
     * 휴대폰 SMS 연결 사용 시 사용되며 Permission : READ_PHONE_STATE
     */
    public static boolean isAvailableSMS(Context context) {

        logger.i("isAvailableSMS");
        try {
            // Without READ_PHONE_STATE the method returns false before TelephonyManager is
            // touched.
            if (!PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return false;
            }
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = tm.getSimState();
            if (state == TelephonyManager.SIM_STATE_ABSENT) {
                logger.d("check phone fail, Sim state is SIM_STATE_ABSENT");
                return false;
            }

            // A device with a SIM but no phone radio type still counts as unable to use SMS; any
            // exception also gives false.
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                logger.d("check phone fail, Sim state is PHONE_TYPE_NONE");
                return false;
            }
        } catch (Exception e) {
            logger.w("[isAvailableSMS]", e);
            return false;
        }
        return true;
    }

    /**
     *
     * Device 의 BRAND, PRODUCT 등을 검사해 VM 구동 여부를 판단한다.
     */
    public static boolean isVM() {
        // Any single heuristic is enough, and || stops at the first one that returns true.
        return isVmBrand() || isVmProduct() || isVmKernel();
    }

    private static boolean isVmBrand() {
        return "generic".equals(Build.BRAND.toLowerCase(Locale.getDefault()));
    }

    private static boolean isVmProduct() {
        // Exact matches for the two product names, plus a case-insensitive substring match for
        // bluestacks.
        return "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("bluestacks");
    }

    private static boolean isVmKernel() {
        String kernelVersion = System.getProperty("os.version");
        if (kernelVersion != null) {
            logger.d("isVM kernelVersion:" + kernelVersion);
        }

        // Only kernels whose version string contains "android-x86" count; a missing property gives
        // false.
        return kernelVersion != null
                && kernelVersion.contains("android-x86");
    }

    // 루팅 여부 확인

    public static boolean isRootedDevice() {
        // || short-circuits, so the file probes and the su execution run only when the earlier
        // checks return false.
        boolean isRooted = checkRootTag()
                || checkRootFiles()
                || checkRootRuntime();

        logger.d("RootedDevice : %s" , Boolean.toString(isRooted));

        return isRooted;
    }

    private static boolean checkRootTag() {
        String buildTags = android.os.Build.TAGS;
        // A null TAGS value counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootFiles() {
        String filePath[] = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/data/data/com.noshufou.android.su"
        };

        // Returns true at the first path that exists.
        for (String path : filePath) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootRuntime() {
        try {
            // Only whether starting "su" succeeds matters. Its exit code and output are never
            // read, so the process is ended at once.
            Runtime.getRuntime().exec("su").destroy();
            // Any exception while starting su, including a missing binary, makes this check return
            // false.
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

}
