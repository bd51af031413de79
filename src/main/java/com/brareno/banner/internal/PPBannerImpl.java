/*
 * Implements the banner entry points by fetching data through PPBannerApi and then launching
 * PPActivity with a fragment class name and argument bundle. The callback is registered with
 * PPCallbackManager, and the id it returns serves as the request code, so the callback can receive
 * the screen's result. The maintenance check runs the game check first and reaches the platform
 * check only through the game callback's failure path. Promotion banners are filtered against a
 * hide map kept in PPDataCacheManager as JSON, keyed by banner id, whose values are PPDateUtil day
 * values. PPBannerFragment adds entries to it through addBannerTodayHide, and searchBanner drops
 * expired entries while it filters.
 */
package com.brareno.banner.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPActivity;
import com.brareno.app.PPApp;
import com.brareno.banner.PPBanner;
import com.brareno.banner.api.PPBannerApi;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.api.model.Inspection;
import com.brareno.banner.fragment.PPBannerFragment;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPBannerImpl implements PPBanner {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPBanner.class);
    /**
     * Cache key for the JSON map from banner id to the day on which the banner may show again.
     */
    private static final String KEY_BANNER_TODAY_HIDE = "KEY_BANNER_TODAY_HIDE";


    @Override
    public void checkMaintenanceBanner(final Activity activity, final PPCallback<Void> callback) {
        logger.i("checkMaintenance");

        checkGameMaintenance(activity, new PPCallback<Void>(callback) {
            @Override
            public void onFail(PPException e) {
                // A cancel here means the game maintenance banner was shown and closed, so the
                // caller gets a failure with code -1 instead of success.
                if (e instanceof PPCancelException) {
                    super.onFail(new PPException(-1, "Game Maintenance Banner"));
                } else {
                    // Any other game-check failure falls through to the platform inspection check,
                    // reusing the same underlying caller callback.
                    checkPmangMaintenance(activity, new PPCallback<Void>(mCallback) {
                        @Override
                        public void onFail(PPException e) {
                            // When the platform check fails, the caller gets a failure and then
                            // the whole process is killed.
                            super.onFail(new PPException(-1, "PP Maintenance Banner"));
                            logger.d("SampleApp was killed because of " + "PP Maintenance Banner");
                            Process.killProcess(Process.myPid());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void openPromotionBanner(final Activity activity, final String payload, final PPCallback<Void> callback) {
        logger.i("openPromotionBanner, payload : %s", payload);

        requestPromotionBanner(payload, new PPCallbackWrapped<Void, List<Banner>>(callback) {
            @Override
            public void onSuccess(List<Banner> banners) {
                // An empty filtered list is reported as success with no screen opened.
                if (banners == null || banners.isEmpty()) {
                    super.onOriginalSuccess(null);
                    return;
                }

                Intent intent = new Intent(activity, PPActivity.class);
                intent.putExtra("content", PPBannerFragment.class.getName());
                intent.putExtra("bundle",
                        new PPArguBundle()
                                .putString("banners", PPGsonManager.getInstance().toJson(banners))
                                .getBundle());
                activity.startActivityForResult(intent, PPCallbackManager.registerCallback(
                        new PPCallbackWrapped<>(mOriginal)));
            }

            @Override
            public void onFail(PPException e) {
                // A load error is only logged; the caller still receives success, so a missing
                // promotion never blocks it.
                logger.e("cannot load banners : ", e);
                super.onOriginalSuccess(null);
            }
        });
    }

    private void requestPromotionBanner(String payload, final PPCallback<List<Banner>> callback) {
        PPBannerApi.requestBanner(payload, new PPCallback<List<Banner>>(callback) {
            @Override
            public void onSuccess(List<Banner> banners) {
                // The raw server list is filtered by searchBanner before it reaches the caller, so
                // hidden or superseded banners never get to the fragment.
                mCallback.onSuccess(searchBanner(banners));
            }
        });
    }

    private void checkPmangMaintenance(final Activity activity, final PPCallback<Void> callback) {
        logger.i("checkPmangMaintenance");

        PPBannerApi.requestPmangMaintenance(new PPCallbackWrapped<Void, Inspection>(callback) {
            @Override
            public void onSuccess(Inspection inspection) {
                // No screen is shown when there is no inspection, when it is not open, or when
                // this app id is listed among the disabled apps; each case reports success.
                if (inspection == null || inspection.getOpenYn() != YN.Y
                        || inspection.isDisableApps(Long.toString(PPApp.getAppId()))) {
                    super.onOriginalSuccess(null);
                    return;
                }

                Intent intent = new Intent(activity, PPActivity.class);
                // The inspection notice is shown as a plain web page, with its notice URL passed
                // as the "address" argument.
                intent.putExtra("content", PPWebCloseFragment.class.getName());
                intent.putExtra("bundle",
                        new PPArguBundle().putString("address", inspection.getNotiUrl()).getBundle());
                activity.startActivityForResult(intent, PPCallbackManager
                        .registerCallback(new PPCallbackWrapped<>(mOriginal)));
            }

            @Override
            public void onFail(PPException e) {
                super.onOriginalSuccess(null);
            }
        });
    }

    private void checkGameMaintenance(final Activity activity, final PPCallback<Void> callback) {
        logger.i("checkGameMaintenance");
        PPBannerApi.requestGameMaintenance(new PPCallbackWrapped<Void, Banner>(callback) {
            @Override
            public void onSuccess(Banner banner) {
                // A banner id of 0 is treated the same as no banner: the game check passes with
                // success.
                if (banner == null || banner.getAppBannerId() == 0) {
                    super.onOriginalSuccess(null);
                    return;
                }
                List<Banner> bannerList = new ArrayList<>();
                // The single maintenance banner is wrapped in a list so the same queue-based
                // fragment can display it.
                bannerList.add(banner);

                String json = PPGsonManager.getInstance().toJson(bannerList);
                Intent intent = new Intent(activity, PPActivity.class);
                intent.putExtra("content", PPBannerFragment.class.getName());
                intent.putExtra("bundle",
                        new PPArguBundle().putString("banners", json).getBundle());
                activity.startActivityForResult(intent, PPCallbackManager
                        .registerCallback(new PPCallbackWrapped<Void, Object>(mOriginal) {
                            @Override
                            public void onSuccess(Object object) {
                                // A normal close of the maintenance screen is turned into
                                // PPCancelException, which checkMaintenanceBanner turns into its
                                // maintenance failure.
                                super.onFail(new PPCancelException());
                            }
                        }));
            }
        });
    }

    /**
     * Keeps the input order and drops hidden banners. The first visible banner flagged single
     * replaces everything collected so far and is returned alone. For example, with A, B(single)
     * and C all visible, the result is [B]. If B is hidden, the result is [A, C].
     */
    private List<Banner> searchBanner(List<Banner> banners) {
        List<Banner> bannerList = new ArrayList<>();
        if (banners == null || banners.isEmpty()) {
            return bannerList;
        }

        Map<Long, Long> todayHideList = getBannerTodayHideList();
        for (Banner banner : banners) {
            if (banner.getSingleYn() == YN.Y && canPopupBanner(todayHideList, banner.getAppBannerId())) {
                bannerList.clear();
                bannerList.add(banner);
                return bannerList;
            }

            // The second canPopupBanner call for the same banner gives the same answer, because an
            // expired entry was already removed by the first call.
            if (canPopupBanner(todayHideList, banner.getAppBannerId())) {
                bannerList.add(banner);
            }
        }
        return bannerList;
    }

    private Map<Long, Long> getBannerTodayHideList() {
        String json = PPDataCacheManager.getString(KEY_BANNER_TODAY_HIDE, null);
        if (!TextUtils.isEmpty(json)) {
            return PPGsonManager.getInstance().fromJson(json, new TypeToken<Map<Long, Long>>() {
            }.getType());
        }
        // With no stored JSON, an empty map is returned, so every banner counts as visible.
        return new HashMap<>();
    }

    private boolean canPopupBanner(Map<Long, Long> todayHideList, long bannerId) {
        Long nextDay = todayHideList.get(bannerId);
        if (nextDay == null) {
            return true;
        }

        // A banner hidden until day D shows again on day D. At that point its entry is removed and
        // the shrunken map is saved right away.
        if (nextDay <= PPDateUtil.getTodayDay()) {
            todayHideList.remove(bannerId);
            PPDataCacheManager.putString(KEY_BANNER_TODAY_HIDE, PPGsonManager.getInstance().toJson(todayHideList));
            return true;
        }

        return false;
    }

    /**
     * Reads, updates and rewrites the whole stored map. A repeated banner id overwrites its
     * earlier day.
     */
    public void addBannerTodayHide(long bannerId, long nextDay) {
        Map<Long, Long> todayHideMap = getBannerTodayHideList();
        todayHideMap.put(bannerId, nextDay);
        PPDataCacheManager.putString(KEY_BANNER_TODAY_HIDE, PPGsonManager.getInstance().toJson(todayHideMap));
    }

}
