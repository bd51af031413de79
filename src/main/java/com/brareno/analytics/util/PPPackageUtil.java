/*
 * Builds a sorted string of non-system launcher package names and hashes it. The hash is stored in
 * PPDataCacheManager, so a list identical to the last one returns null. The encryption helper
 * compresses, encrypts and Base64-encodes the list, and returns null on any exception.
 * removePackageListToHash clears the stored hash, so the next call returns the list again.
 */
package com.brareno.analytics.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.brareno.analytics.model.PackageInfo;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.base.util.PPStreamUtil;

import java.security.Key;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * PMang+ package list 수집 Util
 */
public class PPPackageUtil {
	
	private final static String KEY_PACKAGES_HASH = "packages_hash";

	private static PPLogger logger = PPLoggerFactory.getLogger(PPPackageUtil.class);

	public static String gzipAndEncryptPackageList(String packageList, Key key) {
	    try {
	        // Compression runs before encryption because ciphertext does not compress. NO_WRAP
	        // keeps the output on one line for the request parameter.
	        return Base64.encodeToString(PPSecureUtil.AES.encrypt(
					PPStreamUtil.compress(packageList.getBytes()), key), Base64.NO_WRAP);
	    } catch (Exception e) {
	        logger.e("getPackageListGZIP : " + e);
	    }
	    return null;
	}

	/**
	 * hash 값을 포함한 package list를 리턴한다.
	 *
	 * @param context Context
	 * @return hash값을 포함하는 {@link PackageInfo} 인스턴스를 리턴한다.
	 */
	public static PackageInfo getPackageListWithHash(Context context) {
		String packages = getPackageList(context);
		
		// With no non-system launcher apps the builder yields "", so nothing is reported and no
		// hash is stored.
		if (TextUtils.isEmpty(packages)) {
			return null;
		}
		
		final String hash = PPSecureUtil.getSha256(packages);
		// hash가 이전에 등록한 hash와 동일한지 검사한다.
		// 만약 동일하다면 리질을 수행하지 않는다.
		if (hash != null && hash.equals(PPDataCacheManager.getString(KEY_PACKAGES_HASH, null))) {
			return null;
		}
		
		PPDataCacheManager.putString(KEY_PACKAGES_HASH, hash);
		return new PackageInfo(packages, hash);
	}
	
	public static void removePackageListToHash(){
		PPDataCacheManager.remove(KEY_PACKAGES_HASH);
	}
	
	private static String getPackageList(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
		// Sorting by package name makes the string, and so the hash, independent of query order;
		// the same app set always hashes the same.
		Collections.sort(pkgAppsList, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				return lhs.activityInfo.packageName.compareTo(rhs.activityInfo.packageName);
			}
		});
		
		StringBuilder sb = new StringBuilder();
		
		for (ResolveInfo resolveInfo : pkgAppsList) {
            // System apps are skipped. Each launcher activity adds an entry, so an app with two
            // launcher activities appears twice, e.g. "com.a;com.a;com.b;".
            if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                sb.append(resolveInfo.activityInfo.packageName).append(";");
            }
        }

		return sb.toString();
	}

}
