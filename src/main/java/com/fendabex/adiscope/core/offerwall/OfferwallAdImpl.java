/*
 * Drives one offerwall display at a time. show() takes a lock flag, fetches the unit's settings
 * from the server, then runs a one-time usage guide and a permission step, and finally starts
 * AdvancedOfferwallActivity. The permission step hands off to PermissionMgmtActivity and resumes
 * when that activity broadcasts back to UnitResultReceiver. Closing is detected through
 * Application lifecycle callbacks when AdvancedOfferwallActivity is destroyed. The shown flag, the
 * stored activity and unitInfo are shared across these steps, and shown is cleared only by a
 * failure or close notification, so a second show() returns false until one of those has run.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.common.PermissionChecker;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.DialogListeners;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.GuideDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The offerwall ad.
 *
 */
public class OfferwallAdImpl implements OfferwallAd {

    /**
     * Set by each accepted show() call and used for receivers, dialogs, activity starts and
     * posting listener callbacks to the UI thread; while it is null every notify method drops its
     * event.
     */
    private Activity activity;
    private OfferwallAdListener listener;

    /**
     * Set true in showOfferwall and cleared on the UI thread by notifyFailedToShow or
     * notifyOfferwallClosed; both check it first, so of several failure or close events for one
     * show only the first reaches the listener.
     */
    private boolean shown = false;  // to prevent action duplication, it is controlled for lock

    /**
     * Permissions checked before the permission screen and again after it answers.
     */
    private String[] permissions = new String[0];
    /**
     * Server settings from the last accepted fetch, passed to AdvancedOfferwallActivity as an
     * extra.
     */
    private OfferwallUnitInfo unitInfo;

    /**
     * A single receiver instance, registered before each permission request and unregistered as
     * soon as it receives.
     */
    private UnitResultReceiver receiver = new UnitResultReceiver();

    public OfferwallAdImpl(Activity activity) {
        // Only the Application is taken from this argument, so close detection covers any
        // activity; the activity used for later calls comes from show().
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 오퍼월을 보여주는 Interface입니다.
     *
     * @param activity 사용자 activity 입니다.
     * @param unitId   유닛 아이디
     * @return 광고 show 유무
     */
    @Override
    public boolean show(Activity activity, String unitId) {
        Logger.info("input.offerwall.show : " + unitId);

        return showOfferwall(activity, unitId);
    }

    /**
     * Synchronized so two concurrent calls cannot both see shown as false. The flag is set before
     * the unit id check because notifyFailedToShow only reports while shown is true; this way the
     * INVALID_REQUEST failure reaches the listener and clears the flag. A true result means only
     * that the request started, and the outcome arrives through the listener.
     */
    private synchronized boolean showOfferwall(Activity activity, String unitId) {
        if (shown) {
            return false;
        }
        this.activity = activity;
        shown = true;

        // 유닛 아이디가 없는 경우 실패 처리합니다.
        if (TextUtils.isEmpty(unitId)) {
            notifyFailedToShow(unitId, AdiscopeError.INVALID_REQUEST);

            return false;
        }

        requestUnitInfo(unitId);
        return true;
    }

    /**
     * 오퍼월 이벤트를 처리할 리스너를 등록한다.
     *
     * @param listener 리스너
     */
    @Override
    public void setOfferwallAdListener(OfferwallAdListener listener) {
        Logger.info("input.setOfferwallAdListener");
        this.listener = listener;
    }

    private void registerUnitReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action is the class name, the same string PermissionMgmtActivity uses for its result
        // broadcast.
        filter.addAction(OfferwallAdImpl.class.getName());
        activity.registerReceiver(receiver, filter);
    }

    private void unregisterUnitReceiver() {
        activity.unregisterReceiver(receiver);
    }

    private void startPermissionRequest(String unitId, ArrayList<String> permissionList) {
        registerUnitReceiver();

        // The unit id is sent along so it comes back in the broadcast and UnitResultReceiver knows
        // which unit to open.
        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissionList);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * AdvancedOfferwallActivity 종료를 감지하는 listener.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // AdvancedOfferwallActivity가 종료되는 타이밍이면, (a re-creation for a configuration
            // change closes nothing)
            if (activity.getClass() == AdvancedOfferwallActivity.class && !activity.isChangingConfigurations()) {
                if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                    String unitId = activity.getIntent().getStringExtra("BUNDLE_UNIT_ID");
                    if (!TextUtils.isEmpty(unitId)) {
                        notifyOfferwallClosed(unitId);
                    }
                }
            }
        }
    };

    /**
     * Not guarded by shown, so it reports whenever an activity is present.
     */
    public void notifyOfferwallOpened(final String unitId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.info("output.onOfferwallAdOpened : " + unitId);
                        listener.onOfferwallAdOpened(unitId);
                    }
                }
            });
        }
    }

    /**
     * Logs at once on the calling thread, but the listener call and the flag reset are posted to
     * the UI thread, so network callbacks may call it from any thread.
     */
    public void notifyFailedToShow(final String unitId, final AdiscopeError error) {
        Logger.error("fireOfferwallAdFailedToShow. error:" + error);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        if (listener != null) {
                            Logger.info("output.onOfferwallAdFailedToShow : " + unitId + ", " + error);
                            listener.onOfferwallAdFailedToShow(unitId, error);
                        }
                        shown = false;
                    }
                }
            });
        }
    }

    /**
     * Clears shown, so the next show() is accepted after the offerwall closes.
     */
    public void notifyOfferwallClosed(final String unitId) {
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        if (listener != null) {
                            Logger.info("output.onOfferwallAdClosed : " + unitId);
                            listener.onOfferwallAdClosed(unitId);
                        }
                        shown = false;
                    }
                }
            });
        }
    }

    /**
     * 오퍼월 이용방법 가이드 표시하고, 사용자 클릭에 따라 오픈 처리한다.<br>
     * {@link #openAdvancedOfferwall(String)}
     *
     * @param unitId 유닛 아이디
     */
    private void showGuideThenOpen(final String unitId) {
        // 이미 실행했던 적이 있는가?
        String guide = Utils.loadString(activity, "SHARED_OFFERWALL_GUIDE");
        // The stored value is only tested for emptiness; once the user confirms, a non-empty value
        // is saved and later shows skip the guide.
        if (TextUtils.isEmpty(guide)) {
            // 가이드 다이얼로그 표시
            GuideDialogFragment dlg = GuideDialogFragment.create();
            // Not cancelable, so back presses and outside touches do not dismiss it.
            dlg.setCancelable(false);
            dlg.setListener(new DialogListeners.Listener() {
                @Override
                public void onConfirm(DialogFragment dlg) {
                    // 가이드 표시 결과 저장
                    Utils.saveString(activity, "SHARED_OFFERWALL_GUIDE", "ok");

                    // 계속 진행[확인] > permission 체크하고 오픈
                    checkPermissionsThenOpen(unitId);
                }

                // Declining the guide ends this show as a NO_FILL failure, which also clears
                // shown.
                @Override
                public void onCancel(DialogFragment dlg) {
                    // 취소 : 보여주지 않는다. 종료.
                    notifyFailedToShow(unitId, AdiscopeError.NO_FILL);
                }
            });
            dlg.show(activity.getFragmentManager(), "");
            return;
        }

        // 가이드 표시하지 않고, permission 체크하고 오픈
        checkPermissionsThenOpen(unitId);
    }

    /**
     * permission 여부 확인 후 오픈.<br>
     * <p>
     * permissions 값이 없으면 permission 처리없이 계속 진행한다.
     *
     * @param unitId 유닛 아이디
     */
    private void checkPermissionsThenOpen(String unitId) {
        // When every permission is already granted the permission screen is skipped; otherwise the
        // full list is passed and PermissionMgmtActivity filters out those already granted.
        if (PermissionChecker.hasAllPermissions(activity, permissions)) {
            openAdvancedOfferwall(unitId);
        } else {
            // Advanced Offerwall 에서 요구하는 permission들 중, 아직 permission 설정이 필요한 목록을 확인하여
            // permission 설정을 한다.
            startPermissionRequest(unitId, new ArrayList<>(Arrays.asList(permissions)));
        }
    }

    /**
     * permission이 모두 있으면 Advanced Offerwall 표시.<br>
     * {@link com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity}를 오픈한다.
     *
     * @param unitId 유닛 아이디
     */
    private void openAdvancedOfferwall(String unitId) {
        // Checked again because this is also reached from UnitResultReceiver after the permission
        // screen, whose broadcast is sent whether or not the user granted; any permission still
        // missing fails the show with NO_FILL.
        if (PermissionChecker.hasAllPermissions(activity, permissions)) {
            // 기 설정된 offerwall 유닛 정보를 전달한다.
            Intent intent = new Intent(activity, AdvancedOfferwallActivity.class);
            intent.putExtra("BUNDLE_OFFERWALL_UNIT_INFO", unitInfo);
            intent.putExtra("BUNDLE_UNIT_ID", unitId);

            // offerwall 오픈
            activity.startActivity(intent);

            // listener에 open event전달
            notifyOfferwallOpened(unitId);
            Bundle eventParams = new Bundle();
            eventParams.putString("userId", CoreManager.getInstance().getEncodedUserId());
            eventParams.putString("unitId", unitId);
            EventTracker.getInstance().trackEvent("offerwallView", eventParams);
        } else {
            notifyFailedToShow(unitId, AdiscopeError.NO_FILL);
        }
    }

    public class UnitResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first, so each permission request gets one answer and the receiver can
            // be registered again on the next show.
            unregisterUnitReceiver();

            if (activity == null) {
                return;
            }

            String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");
            openAdvancedOfferwall(unitId);
        }
    }

    /**
     * 유닛 정보 가져오기
     *
     * @param unitId 유닛상세정보 조회를 위한 pid
     */
    private void requestUnitInfo(final String unitId) {
        final String encodedId = CoreManager.getInstance().getEncodedFullUserId(unitId);
        // The request carries the child flag and a user id encoded with the unit id, and is run
        // through the session manager's executeWhenReady.
        Executor<OfferwallUnitInfo> getUnitInfo = SessionManager.getApi().fetchOfferwallUnitInfo(
                unitId, CoreManager.getInstance().getChildYN(), encodedId);
        SessionManager.getInstance().executeWhenReady(getUnitInfo, new Callback<OfferwallUnitInfo>() {
            @Override
            public void onResponse(Executor<OfferwallUnitInfo> executor, Response<OfferwallUnitInfo> response) {
                // A successful response with a body is checked in order: an inactive unit fails
                // with SERVER_SETTING_ERROR, a disallowed family policy with GOOGLE_FAMILY_ERROR.
                // Only then is the body stored, its guid set as session token and its theme
                // applied before the guide step. Any other response ends in INTERNAL_ERROR.
                if (response.isSuccessful() && response.body() != null) {
                    if (!response.body().isUnitActive()) {
                        notifyFailedToShow(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                        return;
                    }

                    // google Families 정책
                    if (!response.body().isAllowedFamilyPolicy()) {
                        notifyFailedToShow(unitId, AdiscopeError.GOOGLE_FAMILY_ERROR);
                        return;
                    }

                    unitInfo = response.body();
                    CoreManager.getInstance().setSessionToken(unitInfo.getGuid());

                    // 서버 정보로 테마 초기화
                    ButtonStyles.applyTheme(response.body().getApiOfferwallThemeType());
                    showGuideThenOpen(unitId);
                    return;
                }

                notifyFailedToShow(unitId, AdiscopeError.INTERNAL_ERROR);
            }

            @Override
            public void onFailure(Executor<OfferwallUnitInfo> executor, Throwable t) {
                // Transport failures map to NETWORK_ERROR.
                notifyFailedToShow(unitId, AdiscopeError.NETWORK_ERROR);
            }
        });
    }
}
