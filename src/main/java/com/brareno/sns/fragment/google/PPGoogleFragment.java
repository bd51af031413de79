package com.brareno.sns.fragment.google;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

/**
 * Google을 사용하는 경우 SNS 관련 기능을 담당하는 Fragment
 */
abstract class PPGoogleFragment extends PPSnsFragment implements
        GoogleApiClient.OnConnectionFailedListener {
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleFragment.class);
    protected GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the sign-in activity; the login fragment's onActivityResult matches results
     * against it.
     */
    protected final int RC_SIGN_IN = 9003;

    @Override
    public SnsProvider getSnsProvider() {
        logger.d("getSnsProvider");
        return SnsProvider.GOOGLE;
    }

    /**
     * 각 SNS 제공자별 개발자센터에서 발급 받은 APP ID가 등록되어 있는 resource id를 반환합니다.<br>
     * Return resource id which is registered with APP ID issued from the SNS providers' developers center.<br>
     * 
     * @return SNS 제공자의 App Id가 저장되어 있는 resource id<br>
     * Resource ID where the APP ID from SNS provider is stored
     */
    @Override
    protected String getResourceAppId() {
        logger.d("getResourceAppId");
        return "pp_google_app_id";
    }

    @Override
    protected void initialize() {
        logger.d("initialize");

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
        logger.d("isAvailable" + (resultCode == ConnectionResult.SUCCESS));

        // The client is built only when Play services are available. Otherwise mGoogleSignInClient
        // stays null, and the login fragment's run() reports that.
        if (resultCode == ConnectionResult.SUCCESS) {
            // The same app ID serves as the server client ID for both the auth code and the ID
            // token. That is why the login fragment requires the ".apps.googleusercontent.com"
            // suffix.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(mSnsAppId)
                    .requestIdToken(mSnsAppId)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        } else {
            // Both branches only log here; no onFail is sent from initialize.
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                logger.w("check GooglePlayService resultCode : %d", resultCode);
            } else {
                logger.w("check GooglePlayService This device is not supported.");
            }
        }
    }

    /**
     * 로그아웃. 로그인되어 있으면 로그아웃한 뒤, 그렇지 않으면 바로 PPCallback의 onPrepare, onComplete, onSuccess를 호출합니다.<br>
     * Sign out if signed in, then call onPrepare, onComplete and onSuccess of PPCallback.
     * 
     * @param callback 콜백 객체<br>
     * callback object.
     */
    protected void signOut(final PPCallback<Void> callback) {
        // silentSignIn probes for an existing session. If it fails, nobody is signed in, so the
        // callback fires at once. Otherwise the user is signed out first. Either way the order is
        // onPrepare, onComplete, onSuccess(null).
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        logger.d("Auth.GoogleSignInApi.silentSignIn");
                        if (task.getException() != null) {
                            callback.onPrepare();
                            callback.onComplete();
                            callback.onSuccess(null);
                        } else {
                            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    logger.d("Auth.GoogleSignInApi.signOut");
                                    // The sign-out task's outcome is not checked, so the callback
                                    // gets onSuccess whether or not sign-out succeeded.
                                    callback.onPrepare();
                                    callback.onComplete();
                                    callback.onSuccess(null);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.d("onConnectionFailed");
        // The error code and message go to the activity result as a PPSnsException tagged GOOGLE.
        onFail(new PPSnsException(getSnsProvider(), String.format(
                Locale.getDefault(),
                "Google onConnectionFailed errorCode : %d, errorMessage %s",
                connectionResult.getErrorCode(), connectionResult.getErrorMessage())));
    }
}
