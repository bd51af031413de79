package com.brareno.sns.fragment.naver;

public class PPNaverLogoutFragment extends PPNaverFragment {

    @Override
    protected boolean run() {
        // Logs out and deletes the stored token, then reports success with a null value.
        mOAuthLoginInstance.logoutAndDeleteToken(getActivity());
        onSuccess(null);
        return true;
    }
}
