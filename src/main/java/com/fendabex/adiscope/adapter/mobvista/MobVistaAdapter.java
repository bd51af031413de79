/*
 * Connects the Mintegral rewarded-video SDK to the Adiscope mediation interface. initialize reads
 * app_id and app_key from the server bundle, starts clearing the SDK's video cache folders,
 * initializes the SDK and creates the MobVistaMediationEventForwarder that receives all SDK
 * callbacks. loadAd and showVideo depend on the forwarder and activity set there. loadAd creates
 * one MTGRewardVideoHandler per unit_id and reuses it on later loads, and showVideo and isLoaded
 * look that handler up by the unit_id in their own bundle. The user id passed to show is whatever
 * setGuidForUserId last stored.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MobVistaAdapter implements MediationRewardedVideoAdAdapter {
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	private final static String REWARD_ID = "reward_id";
	private final static String UNIT_ID = "unit_id";
	private final static String UNIT_IDS = "unit_ids";
	private final static String PLACEMENT_ID = "placement_id";
	private final static String APP_ID = "app_id";
	private final static String APP_KEY = "app_key";
	private final static String DELIMITER = ";";

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Variables
	//
	private final Map<String, MTGRewardVideoHandler> mMTGRewardVideoHandlerMap = new HashMap<>();
	private boolean initialized;
	private final String[] dangerousPermissions = {
	};
	private Activity activity;
	private MobVistaMediationEventForwarder forwarder;
	private String guidForUserId;
	@Override
	public String getName() {
		return "mobvista";
	}
	@Override
	public String getVersionName() {
		return "15.4.31.0";
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Override Basic method
	//
	@Override
	public void initialize(Activity activity, String adapterName, MediationRewardedVideoAdListener listener, Bundle serverParameters) {
		this.activity = activity;
		// The forwarder is created before the parameter checks so that a missing key can still be
		// reported through it.
		forwarder = new MobVistaMediationEventForwarder(activity, listener, this);

		//= server parameter check
		String app_id = serverParameters.getString(APP_ID);
		if (TextUtils.isEmpty(app_id)) {
			forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
			return;
		}
		String app_key = serverParameters.getString(APP_KEY);
		if (TextUtils.isEmpty(app_key)) {
			forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
			return;
		}

		// Each cleanup renames its folder on this thread and deletes the renamed copy on a new
		// thread, so the SDK initializes with the folder already moved aside.
		removeMobvistaOldVersionCacheAsync(activity);
		checkCacheSizeAndClearAsync(activity);

		MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
		Map<String, String> configMap = sdk.getMTGConfigurationMap(app_id, app_key);
		sdk.setUserPrivateInfoType(activity, "authority_all_info", 1);
		sdk.init(configMap, activity);
		// Set only after the SDK init call returns; an early return on a missing key leaves it
		// false.
		initialized = true;
		forwarder.onInitializationSucceeded(this);
	}
	@Override
	public void onPause() {

	}
	@Override
	public void onDestroy() {

	}
	@Override
	public void onResume() {

	}
	@Override
	public boolean isInitialized() {
		return initialized;
	}
	@Override
	public String[] getRequiredPermissions() {
		return dangerousPermissions;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Override Rewarded Video Ad Methods
	//
	@Override
	public void loadAd(Bundle serverParameters) {
		String unit_id = serverParameters.getString(UNIT_ID);
		String placement_id = serverParameters.getString(PLACEMENT_ID);
		if (TextUtils.isEmpty(unit_id)) {
			forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR, "Mobvista serverParameters placementId List Empty");
			return;
		}
		// A unit seen for the first time gets a handler bound to the given placement_id, which is
		// not checked and may be null, with the forwarder as its listener.
		if (!mMTGRewardVideoHandlerMap.containsKey(unit_id)) {
			MTGRewardVideoHandler mMTGRewardVideoHandler = new MTGRewardVideoHandler(activity, placement_id, unit_id);
			mMTGRewardVideoHandler.setRewardVideoListener(forwarder);
			mMTGRewardVideoHandlerMap.put(unit_id, mMTGRewardVideoHandler);
		}
		mMTGRewardVideoHandlerMap.get(unit_id).load();
		// Reports the number of distinct units that have handlers, not the loads in flight; e.g.
		// two loads of unit A and one of unit B give 2.
		forwarder.setLoadingCnt(mMTGRewardVideoHandlerMap.size());
		forwarder.setLoadCalled(true);
	}
	@Override
	public void showVideo(String unitId, Bundle serverParameters) {
		// Arms the forwarder so the next open event is reported once; unitId is the mediation id
		// that the listener callbacks report, separate from the Mintegral UNIT_ID in the bundle.
		forwarder.showCalled();
		forwarder.setUnitId(unitId);
		String rewardId = serverParameters.getString(REWARD_ID);
		String mobvistaUnitId = serverParameters.getString(UNIT_ID);
		// A show is attempted only for a unit loaded through loadAd whose handler reports ready;
		// any other case goes straight to show failure.
		if (mMTGRewardVideoHandlerMap.containsKey(mobvistaUnitId) && mMTGRewardVideoHandlerMap.get(mobvistaUnitId).isReady()) {
			mMTGRewardVideoHandlerMap.get(mobvistaUnitId).show(rewardId, guidForUserId);
		} else {
			OpenLogger.logw("Mobvista.showVideo error");
			forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "mobvistaUnitId invalid");
		}
	}
	@Override
	public boolean isLoaded(String unitId, Bundle serverParameters) {
		// Units never passed to loadAd give false without creating a handler.
		String mobvistaUnitId = serverParameters.getString(UNIT_ID);
		if(mMTGRewardVideoHandlerMap.containsKey(mobvistaUnitId)) {
			return mMTGRewardVideoHandlerMap.get(mobvistaUnitId).isReady();
		}
		return false;
	}
	@Override
	public void setGuidForUserId(String userId) {
		this.guidForUserId = userId;
	}

	/**
	 * 30 MiB, i.e. 31,457,280 bytes; the current cache folder is cleared only when its total size
	 * is strictly greater.
	 */
	long CACHE_MAX_SIZE = 30 * 1024 * 1024;

	/**
	 * The folder at the older path is moved aside and deleted whenever it exists as a directory,
	 * regardless of size; any error is only logged and initialize continues.
	 */
	private void removeMobvistaOldVersionCacheAsync(Activity activity) {
		try {
			String mDataPathOld = getMobvistaOldCachePath(activity);
			if (!TextUtils.isEmpty(mDataPathOld)) {
				File mobvistaFileOld = new File(mDataPathOld);
				if (mobvistaFileOld.exists()) {
					if (mobvistaFileOld.isDirectory()) {
						OpenLogger.logw("MobvistaOldVersion.clearCache");
						String mDataPath380 = renamePath(mDataPathOld);
						clearVideoCacheAsync(mDataPath380);
					}
				}
			}
		} catch (Throwable e) {
			OpenLogger.loge("MobvistaOldVersion.removeMobvistaOldVersionCacheAsync error : " + e);
		}
	}
	private void checkCacheSizeAndClearAsync(Activity activity) {
		try {
			String mDataPath = getMobvistaCachePath(activity);
			if (!TextUtils.isEmpty(mDataPath)) {
				File mobvistaFile = new File(mDataPath);
				if (mobvistaFile.exists()) {
					if (mobvistaFile.isDirectory()) {
						// The whole tree is measured on the calling thread; e.g. a 40 MiB folder
						// exceeds the limit and is renamed and deleted, while one of exactly 30
						// MiB is kept.
						long folderSizeMobvista = folderSize(mobvistaFile);
						if (CACHE_MAX_SIZE < folderSizeMobvista) {
							OpenLogger.logw("Mobvista.clearCache : " + folderSizeMobvista);
							String mDataPath380 = renamePath(mDataPath);
							clearVideoCacheAsync(mDataPath380);
						}
					}
				}
			}
		} catch (Throwable e) {
			OpenLogger.loge("Mobvista.checkCacheSizeAndClear error : " + e);
		}
	}

	/**
	 * On any exception the empty string is returned, which both callers treat as no folder to
	 * clear.
	 */
	private String getMobvistaCachePath(Activity activity) {
		String mDataPath = "";
		try {
			mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/files/res/Movies/res/.Mintegral_VC";
		} catch (Throwable e) {
		}
		return mDataPath;
	}
	private String getMobvistaOldCachePath(Activity activity) {
		String mDataPath = "";
		try {
			mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/files/Movies/.Mintegral_VC";
		} catch (Throwable e) {
		}
		return mDataPath;
	}

	/**
	 * Sums file lengths recursively; a subdirectory adds the size of its contents, not of its own
	 * entry.
	 */
	private long folderSize(File directory) {
		long length = 0;
		for (File file : directory.listFiles()) {
			if (file.isFile()) {
				length += file.length();
			} else {
				length += folderSize(file);
			}
		}

		return length;
	}

	// Moves the folder aside so it can be deleted in the background
	private String renamePath(String mDataPath) {
		// The suffix keeps the moved folder beside the original; the renameTo result is not
		// checked and the new path is returned either way.
		String mDataPath380 = mDataPath + "_temp380";
		File fileFrom = new File(mDataPath);
		File fileTo = new File(mDataPath380);
		fileFrom.renameTo(fileTo);
		return mDataPath380;
	}


	/**
	 * Each call starts its own unnamed thread; exceptions from clearData end that thread without
	 * being reported.
	 */
	private static void clearVideoCacheAsync(final String dataPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					clearData(dataPath);
				} catch (Exception ex) {
				}
			}
		}).start();
	}
	/**
	 * Removes the files inside the folder, its subfolders the same way, then the folder itself.
	 */
	private static void clearData(String dataPath) {
		try {

			File folder = new File(dataPath);
			// A path that does not exist or is not a directory is skipped, so nothing is deleted
			// then.
			if (folder.exists() && folder.isDirectory()) {

				File[] files = getFileListOfTheFolder(dataPath);
				for (File file : files) {
					if (file.exists() && file.isFile()) {
						file.delete();
					} else {
						clearData(file.getPath());
					}
				}
				// The folder is removed last, after its contents, because File.delete removes a
				// directory only when it is empty.
				folder.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the folder does not exist or listing throws.
	 */
	private static File[] getFileListOfTheFolder(String folderPath) {
		File[] files = null;
		try {
			File folder = new File(folderPath);
			if (folder.exists()) {
				files = folder.listFiles();
			}
		} catch (Exception ex) {
		}

		return files;
	}
}
