package com.brareno.sns.fragment.naver;

public class PPNaverLogoutFragment extends PPNaverFragment {

    @Override
    protected boolean run() {
        // The base check reports a missing secret or name; mOAuthLoginInstance is null then.
        if(!super.run()) {
            return false;
        }
        // Logs out and deletes the stored token, then reports success with a null value.
        mOAuthLoginInstance.logoutAndDeleteToken(getActivity());
        onSuccess(null);
        return true;
    }
}
