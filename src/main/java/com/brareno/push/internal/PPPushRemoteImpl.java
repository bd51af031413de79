/*
 * Handles remote push settings and token registration. updatePushAllow sends the choice to the
 * server and stores it in the data cache only after the server accepts it; isPushAllow reads that
 * cache. getPushToken reads the token Firebase Cloud Messaging already holds and returns it only
 * after the platform server registers it. Topic subscribe calls go straight to Firebase, while the
 * subscribed list comes from the server.
 */
package com.brareno.push.internal;

import android.content.Context;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;

import java.util.List;

/**
 * Remote push settings. The allow flag is cached after the server accepts it; the token comes from
 * Firebase Cloud Messaging and is registered with the platform server.
 */
public class PPPushRemoteImpl implements PPPushRemote {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushRemote.class);
    private static final String KEY_PUSH_ALLOW = "pp_push_allow";

    @Override
    public void updatePushAllow(final boolean isAllow) {
        logger.i("updatePushAllow, allow : %b", isAllow);
        PPPushApi.updatePushAllow(isAllow, new PPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The value is stored only here, so a failed update leaves the earlier cached
                // value, and isPushAllow keeps answering with it.
                PPDataCacheManager.putBoolean(KEY_PUSH_ALLOW, isAllow);
            }

            @Override
            public void onFail(PPException e) {
                logger.w("updatePushAllow fail : %s", e);
            }
        });
    }

    /**
     * Pushes are allowed until updatePushAllow(false) succeeds.
     */
    @Override
    public boolean isPushAllow() {
        return PPDataCacheManager.getBoolean(KEY_PUSH_ALLOW, true);
    }

    /**
     * Gets the token from Firebase, registers it with the server and then returns it.
     */
    @Override
    public void getPushToken(Context context, final PPCallback<String> callback) {
        logger.i("getPushToken");
        // Firebase gives null while no token has been generated yet. A null or empty token fails
        // at once with code -1, and the server is not asked.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            callback.onFail(new PPException(-1, "no push token"));
            return;
        }
        PPPushApi.registerPushToken(token, new PPCallback<RegisterTokenResult>() {
            @Override
            public void onSuccess(RegisterTokenResult result) {
                // Passes on the Firebase token, not result.getDeviceToken(); the server's result
                // is not read.
                callback.onSuccess(token);
            }

            @Override
            public void onFail(PPException e) {
                callback.onFail(e);
            }
        });
    }

    @Override
    public void subscribeToTopic(String categoryId) {
        logger.i("subscribeToTopic : %s", categoryId);
        // Firebase subscribes in the background; this returns without waiting and reports nothing.
        FirebaseMessaging.getInstance().subscribeToTopic(categoryId);
    }

    @Override
    public void unsubscribeFromTopic(String categoryId) {
        logger.i("unsubscribeFromTopic : %s", categoryId);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(categoryId);
    }

    @Override
    public void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback) {
        logger.i("getSubscribedToTopicPush");
        // The list is requested from the server through PPPushApi; Firebase's own subscriptions
        // are not consulted.
        PPPushApi.requestSubscribedToTopic(callback);
    }
}
