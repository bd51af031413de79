/*
 * Gathers device attributes, the advertising ID and the installed launcher app list into one
 * parameter map and sends it with PPAnalyticsApi.requestAnalytics. The advertising ID is fetched
 * first on a background PPTask, and the map is built in its success callback. If ad tracking is
 * limited or the lookup fails, the export still goes ahead without option1. The package list is
 * sent only when its hash differs from the one stored last time. It is gzipped and AES-encrypted
 * with a fresh key, and that key is RSA-encrypted and sent beside it.
 */
package com.brareno.analytics.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brareno.analytics.api.PPAnalyticsApi;
import com.brareno.analytics.model.PackageInfo;
import com.brareno.analytics.util.PPPackageUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.push.PPPush;
import com.brareno.push.internal.PPPushImpl;

import java.security.Key;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPAnalytics {

	private static PPLogger logger = PPLoggerFactory.getLogger(PPAnalytics.class);

	public static void exportMemberAnalytics(final Context context, PPCallback<Boolean> callback) {
		// The wrapper lets this method receive the adid while the caller's callback, reached as
		// mOriginal, gets the final analytics result.
		requestAdid(context, new PPCallbackWrapped<Boolean, String>(callback) {
			
			@Override
			public void onSuccess(String adid) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				PPPushImpl impl = (PPPushImpl) PPPush.Factory.getInstance();
				// Reading the click id also removes it, and 0 means there is none, so push_id is
				// left out.
				long pushId = impl.getAndRemovePushClickId();

				if (pushId != 0) {
					map.put("push_id", pushId);
				}
				if (!TextUtils.isEmpty(adid)) {
					map.put("option1", adid);
				}
				// ANDROID_ID is always put, even when it is null.
				map.put("option2", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				// On a detected VM the model gets a "VM |" prefix, and option5 adds the kernel
				// version, brand and product joined by "|".
				if (PPDeviceUtil.isVM()) {
					map.put("option4", "VM |" + Build.MODEL);
					map.put("option5", String.format(Locale.getDefault(), "%s|%s|%s",
							System.getProperty("os.version"),Build.BRAND, Build.PRODUCT));
				} else {
					map.put("option4", Build.MODEL);
				}

				try {
					PackageInfo packageInfo = PPPackageUtil.getPackageListWithHash(context);
					// A null result means the list is empty or unchanged since the last report, so
					// the option6 fields are skipped.
					if (packageInfo != null) {
						// package list is encrypted with a random AES key, which is itself RSA-encrypted
						Key aesKey = PPSecureUtil.AES.generateRandomKey();
						byte[] encryptedKey = PPSecureUtil.RSA.encryptRsa(aesKey.getEncoded());

						String encryptedData = PPPackageUtil.gzipAndEncryptPackageList(packageInfo.getPackages(), aesKey);

						// A null result from the encryption step leaves out all three
						// option6/option7 fields together, so the server never gets a key without
						// data.
						if (!TextUtils.isEmpty(encryptedData)) {
							map.put("option6a", "AES/GCM/NoPadding");
							map.put("option6", Base64.encodeToString(encryptedKey, Base64.NO_WRAP));
							// The hash goes after a ';' so the server can match it against the
							// list it decrypts.
							map.put("option7", encryptedData + ";" + packageInfo.getHash());
						}
					}
				} catch (Exception e) {
					// Any failure in the package step is swallowed, and the remaining fields are
					// still sent.
					e.printStackTrace();
				}
				map.put("option8", PPDeviceUtil.getTelephonyDeviceId(""));

				logger.d("member analytics: %s", map);
				PPAnalyticsApi.requestAnalytics(map, mOriginal);
			}
		});
	}
	
	/**
	 * request ADID
	 * @param context The Context for accessing system resources
	 * @param callback To return the result to the caller
	 * @return asyncTask it can be cancelable
	 */
	public static AsyncTask<?, ?, ?> requestAdid(Context context, PPCallback<String> callback) {
		return new PPAdidTask(callback).executeDefaultTaskPool(context);
	}

	/**
	 * Runs the advertising ID lookup off the main thread, because the Play services call blocks
	 * and may not run on the main thread.
	 */
	private static class PPAdidTask extends PPTask<Context, String> {

		PPAdidTask(PPCallback<String> callback) {
			super(callback);
		}

		@Override
		protected String doWork(Context context) throws PPException {
			String result = null;
			try {
				AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (advertisingIdInfo != null) {
					// limit ad tracking이 설정되어있지 않다면 id를 노출한다
					if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
						result = advertisingIdInfo.getId();
					}
				}
			} catch (Exception e) {
				logger.e("Adid import failed", e);
			}
			// Returns null when ad tracking is limited, when the info is null, or on any
			// exception, so the callback sees success with a null adid.
			return result;
		}
	}
}
