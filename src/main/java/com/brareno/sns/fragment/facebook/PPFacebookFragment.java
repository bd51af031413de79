/*
 * Facebook base fragment: initialize() strips a leading fb or FB prefix from the app id, then
 * passes the id to the Facebook SDK before initializing it.
 */
package com.brareno.sns.fragment.facebook;

import com.facebook.FacebookSdk;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

/**
 * Facebook을 사용하는 경우에 사용하는 Fragment<br>
 * Fragment used for using Facebook
 */
abstract class PPFacebookFragment extends PPSnsFragment {

	@Override
	public SnsProvider getSnsProvider() {
		return SnsProvider.FACEBOOK;
	}

	@Override
	protected void initialize() {
		// Example: "fb123" becomes "123".
		if (mSnsAppId.startsWith("fb") || mSnsAppId.startsWith("FB")) {
			mSnsAppId = mSnsAppId.substring(2);
		}
		FacebookSdk.setApplicationId(mSnsAppId);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
	}

	@Override
	protected String getResourceAppId() {
		return "pp_facebook_app_id";
	}
}
