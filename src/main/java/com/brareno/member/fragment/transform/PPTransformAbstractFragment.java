/*
 * Shared base for the exceed and merge screens. It reads the authInfo argument in onCreate and
 * uses the approve-exceeded layout. It links the reset-password text to the reset screen and turns
 * the id field into a dropdown of the account's linked PMANG ids.
 */
package com.brareno.member.fragment.transform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.brareno.R;
import com.brareno.base.model.PPArguBundle;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.fragment.PPPasswordResetFragment;
import com.brareno.member.fragment.login.PPLoginFragment;

public abstract class PPTransformAbstractFragment extends PPLoginFragment {

	protected AuthInfo							authInfo;

	private View	tvResetPw;

	@Override
	protected int getContentLayout() {
		return R.layout.pp_frag_login_approve_exceeded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views exist, so subclasses can test it in onViewCreated; it is null when
		// the argument is absent.
		authInfo = (AuthInfo) getArguments().getSerializable("authInfo");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvResetPw = view.findViewById(R.id.pp_tv_reset_pw);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tvResetPw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen receives every original argument plus the id currently in the
				// field, under the key email.
				addContent(PPPasswordResetFragment.class.getName(), new PPArguBundle(getArguments()).putString("email", editId.getEditValue()).getBundle());
			}
		});
	}

	@Override
	protected void setLastLoginId() {
		// With no auth info or no linked ids, the field is left as it is, with no arrow and no dropdown.
		if (authInfo == null || authInfo.getPmangids() == null || authInfo.getPmangids().isEmpty()) {
			return;
		}

		editId.getIconArrow().setVisibility(View.VISIBLE);

		ArrayAdapter<String> editIdAdapter = new ArrayAdapter<String>(context, R.layout.pp_row_dropdown);
		editId.getAutoCompleteTextView().setAdapter(editIdAdapter);

		// Only ids with the PMANG code go into the dropdown; ids from other providers are left
		// out.
		for (AuthId authId : authInfo.getPmangids()) {
			if ("PMANG".equals(authId.getSnsCd())) {
				editIdAdapter.add(authId.getPmangId());
			}
		}

		// 100개 이상 이전에 넣으면 자동으로 아이디하나 들어가지 않도록
		editId.getAutoCompleteTextView().setThreshold(100);

		if (!editIdAdapter.isEmpty()) {
			// auto show dropdown
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					editId.getAutoCompleteTextView().showDropDown();
				}
			});
		}
	}

}
