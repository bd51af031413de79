package com.brareno.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.Member;

import java.util.Map;

/**
 * Login session and person certification. Obtain the shared instance through Factory; callers cast
 * it to PPAuthImpl for the session setters.
 */
public interface PPAuth {

    void openPersonCert(Activity activity, String eventCode, PPCallback<Void> callback);

    /**
     * Calls any platform API path. The callback receives the result's value as a JSON string.
     */
    AsyncTask<?, ?, ?> request(String path, String method, Map<String, Object> paramMap, boolean accessTokenRequired, PPCallback<String> callback);

    boolean isLogin();

    LoginResult getLoginResult();

    String getAccessToken();

    Member getLoginMember();

    /**
     * @see PPAuthImpl
     */
    class Factory {

        /**
         * volatile is needed for the double-checked locking below.
         */
        private static volatile PPAuth instance;

        public static PPAuth getInstance() {

            if (instance == null) {
                synchronized (PPAuth.class) {
                    if (instance == null) {
                        instance = new PPAuthImpl();
                    }
                }
            }

            return instance;
        }
    }
}
