/*
 * Starts the Naver OAuth login activity; on success a RequestApiTask fetches the user profile in
 * the background and hands onSuccess a Gson-serialized SnsLoginInfo holding the profile id and
 * access token. Failed logins go to onCancel for the two user-cancel cases, to no callback at all
 * for activity_is_single_task, and to onFail with the code and description otherwise.
 */
package com.brareno.sns.fragment.naver;

import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

import org.json.JSONObject;

public class PPNaverLoginFragment extends PPNaverFragment{

    @Override
    protected boolean run() {
        // A false result means onFail was already called and mOAuthLoginInstance may be null, so
        // nothing else may run.
        if(!super.run()) {
            return false;
        }
        mOAuthLoginInstance.startOauthLoginActivity(getActivity(), new OAuthLoginHandler() {

            @Override
            public void run(boolean success) {
                if (success) {
                    new RequestApiTask().execute();
                } else {
                    String errorCode = mOAuthLoginInstance.getLastErrorCode(getContext()).getCode();
                    // This error code ends the handler without calling onCancel or onFail.
                    if(errorCode.equals("activity_is_single_task")){
                        return;
                    }

                    String errorDesc = mOAuthLoginInstance.getLastErrorDesc(getContext());
                    // Cancellation is either code user_cancel or access_denied with exactly that
                    // description; access_denied with any other description goes to onFail.
                    if (errorCode.equals("user_cancel") || (errorCode.equals("access_denied") && errorDesc.equals("Canceled By User"))) {
                        onCancel();
                    } else {
                        onFail(new PPSnsException(getSnsProvider(), String.format("errorCode: %s, errorDesc : %s", errorCode, errorDesc)));
                    }
                }
            }
        });

        // True only means the login screen was requested; the outcome arrives later through the
        // handler.
        return true;
    }

    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        private String mAccessToken;

        /**
         * The token is read when the task is built in the handler's success branch, and that same
         * value is sent with the profile request and stored in SnsLoginInfo.
         */
        RequestApiTask() {
            mAccessToken = mOAuthLoginInstance.getAccessToken(getActivity());
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = "https://openapi.naver.com/v1/nid/getUserProfile.json";
            return mOAuthLoginInstance.requestApi(getActivity(), mAccessToken, url);
        }

        @Override
        protected void onPostExecute(String body) {
            try {
                // A null body makes JSONObject throw, which ends in onFail below.
                JSONObject json = new JSONObject(body);

                String resultCode = json.optString("resultcode", null);
                String message = json.optString("message", null);

                SnsLoginInfo snsLoginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);

                // Only resultcode, message and the id in "response" are read; all other fields
                // are left alone.
                JSONObject response = json.optJSONObject("response");
                if(response != null) {
                    snsLoginInfo.setId(response.optString("id", null));
                }

                // Success needs both resultcode "00" and message "success"; a missing field leaves
                // null and fails. A missing id still succeeds, with the id unset.
                if(!"00".equals(resultCode) || !"success".equals(message)) {
                    onFail(new PPSnsException(getSnsProvider(), String.format("request user profile fail, resultCode : %s, message : %s", resultCode, message)));
                    return;
                }

                snsLoginInfo.setAccessToken(mAccessToken);
                onSuccess(PPGsonManager.getInstance().toJson(snsLoginInfo));
            } catch (Exception e) {
                e.printStackTrace();
                // The failure text is the exception message, a newline, then the raw response
                // body.
                onFail(new PPSnsException(getSnsProvider(), e.getMessage() + "\n" + body, e));
            }
        }
    }
}
