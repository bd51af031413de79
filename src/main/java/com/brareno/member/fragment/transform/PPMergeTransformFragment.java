/*
 * Tells the user the account has reached its link limit, showing the number of linked ids against
 * authInfo's limit. Backs out when authInfo is missing.
 */
package com.brareno.member.fragment.transform;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;

public class PPMergeTransformFragment extends PPTransformAbstractFragment {

	@Override
	public String getTitle() {
		return getString(R.string.pp_login_transform);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (authInfo == null) {
			onBackPressed();
			return;
		}

		// set guide
		TextView guide = (TextView) view.findViewById(R.id.pp_tv_approve_exceeded_guide);
		// A null id list counts as 0. For example, 2 linked ids and a limit of 2 fill the guide
		// with (2, 2).
		guide.setText(getString(R.string.pp_login_approve_exceeded_count_guide, authInfo.getPmangids() != null ? authInfo.getPmangids().size() : 0, authInfo.getLimitCount()));

	}

}
