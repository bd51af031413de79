package com.brareno.sns.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.model.SnsProvider;

/**
 * Fragment를 사용하는 경우 SNS 관련 기능을 담당하는 class입니다. Superclass는 {@link Fragment}입니다. 
 */
public abstract class PPSnsFragment extends Fragment {

	protected static PPLogger logger = PPLoggerFactory.getLogger(PPSnsFragment.class);

	protected String mSnsAppId;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the "snsAppId" key, which onActivityCreated reads back after the activity is
		// re-created.
		outState.putString("snsAppId", mSnsAppId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance and the SNS client objects it holds are kept across activity
		// re-creation.
		setRetainInstance(true);

		mSnsAppId = getSnsAppId();

		// A missing resource leaves the ID null. In that case initialize() is skipped and
		// onActivityCreated reports the failure instead.
		if (mSnsAppId == null) {
			return;
		}

		initialize();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state means re-creation. Only the ID is restored, and run() is not started again,
		// so a flow already in progress is not restarted.
		if (savedInstanceState != null) {
			mSnsAppId = savedInstanceState.getString("snsAppId");
			return;
		}

		// Reached only on first creation. The missing ID is reported through the activity result,
		// which also finishes the activity.
		if (mSnsAppId == null) {
			onFail(new PPInitException(String.format("Invalid %s App Id in strings.xml.xml, insert string %s",
					getSnsProvider().name(), getResourceAppId())));
			return;
		}

		run();
	}

	/**
	 * 이 Fragment가 담당하는 SNS 제공자를 반환합니다.<br>
	 * Returns the SNS provider handled by this fragment.
	 * 
	 * @return SNS 제공자<br>
	 * SNS Provider
	 */
	abstract public SnsProvider getSnsProvider();

	/**
	 * 액티비티가 생성될 때 Fragment 객체와 SNS제공자와 연결되어야 하는 객체를 초기화 합니다.<br>
	 * App ID가 없는 경우에는 호출되지 않습니다.<br>
	 * Initialize Fragment object and SNS provider objects when the fragment is created.<br>
	 * Not called when no APP ID is available.
	 */
	abstract protected void initialize();

	/**
	 * SNS 제공자로부터 로그인 / 로그아웃 / 액세스 토큰 발급 등의 과정을 실행합니다.<br>
	 * 실행해야하는 설정이 올바르지 않거나 예외가 발생하는 경우 {@link PPException}을 {@link #onFail} 함수로 전달합니다.<br>
	 * SNS 제공자로부터 어떤 결과를 성공적으로 얻은 경우 {@link #onSuccess} 함수를 호출합니다.<br>
	 * 로그인, 로그아웃 과정이 사용자 입력에 의해 취소된 경우 {@link #onCancel} 함수를 호출합니다.<br>
	 * Execute process such as login / logout / access token issue from the SNS Provider<br>
	 * Pass the {@link PPException} to the {@link #onFail} function if configuration is incorrect or an error occurs not in expected scenario.<br>
	 * Call {@link #onSuccess} function on success.<br>
	 * Call the {@link #onCancel} function if it has been cancelled through user input for login, logout process<br>
	 * 
	 * @return 
	 * 실행한 경우 true. 그렇지 않은 경우 false<br>
	 * true for execution. otherwise false.
	 */
	abstract protected boolean run();

	/**
	 * 각 SNS 제공자별 개발자센터에서 발급 받은 APP ID가 등록되어 있는 resource id를 반환합니다.<br>
	 * 구현할 때는 아래 예제와 같이 해당 SNS제공자의 APP ID resource가 정의되어 있는 부분을 보고 알맞게 작성합니다.<br>
	 * return resource ID which is registered APP ID issued from SNS Provider<br>
	 * while implementing, create APP ID resource of each SNS provider as indicated in the example below.<br>
	 * 
	 * <pre>
	 * {
	 * 	&#064;code
	 * 	protected String getResourceAppId() {
	 * 		// 각각의 SNS 제공자의 App Id가 저장되어 있는 resource id
	 * 		// Resource ID where APP ID for each SNS provider is stored
	 * 		return &quot;pp_facebook_app_id&quot;;
	 * 	}
	 * }
	 * </pre>
	 * 
	 * @return
	 * SNS 제공자의 App Id가 저장되어 있는 resource id<br>
	 * Resource ID which the APP ID from SNS provider is registered
	 */
	abstract protected String getResourceAppId();

	/**
	 * {@link #getResourceAppId()}로 지정된 string resource에서 SNS 앱 ID를 읽어 반환합니다.<br>
	 * Return the SNS APP ID read from the string resource named by {@link #getResourceAppId()}.
	 * @return SNS APP ID
	 */
	protected String getSnsAppId() {
		// The resource named by getResourceAppId() may be absent, and onCreate treats a null
		// result as not configured.
		return PPAppUtil.getString(getActivity(), getResourceAppId());
	}

	/**
	 * 로그인 / 로그아웃 / 액세스 토큰 발급이 성공했을 경우에 호출해야 하는 함수입니다.<br>
	 * 성공으로 나온 파라미터는 액티비티의 결과로 전달되고 액티비티가 종료됩니다.<br>
	 * A function called when login / logout / access token issuance succeeded<br>
	 * The result is delivered as the activity result and the activity is finished.
	 * @param result 성공으로 나온 파라미터<br>Parameters for the succeeded
	 */
	protected void onSuccess(String result) {
		logger.d("onSuccess : " + result);
		Intent intent = new Intent();
		// Success uses the "value" extra with RESULT_OK. Failure and cancel both use the
		// "exception" extra with RESULT_CANCELED.
		intent.putExtra("value", result);

		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * 로그인 / 로그아웃 / 액세스 토큰 발급 과정이 실패한 경우 실행할 함수입니다.<br>
	 * 예외 객체는 액티비티의 결과로 전달되고 액티비티가 종료됩니다.<br>
	 * A function called when login / logout / access token issuance process failed<br>
	 * The exception is delivered as the activity result and the activity is finished.
	 * @param exception 로그인 / 로그아웃 / 액세스 토큰 발급이 실패한 경우 전달 할 예외 객체<br>
	 * An exception object that passes when login / logout / access token issue failed
	 */
	protected void onFail(PPException exception) {
		logger.d("onFail : " + exception.getErrorMsg());
		Intent intent = new Intent();
		// The exception travels as a Serializable extra. PPSnsException implements Serializable
		// for this.
		intent.putExtra("exception", exception);
		getActivity().setResult(Activity.RESULT_CANCELED, intent);
		getActivity().finish();
	}

	/**
	 * 로그인 / 로그아웃 / 액세스 토큰 발급이 사용자의 입력에 의해 취소된 경우 실행할 함수입니다.<br>
	 * 취소되었음이 액티비티의 결과로 전달됩니다.<br>
	 * A function called on cancellation due to user input of login / logout / access token issuance<br>
	 * The cancellation is delivered as the activity result.
	 */
	protected void onCancel() {
		logger.d("onCancel");
		Intent intent = new Intent();
		// A cancel uses the same key and result code as a failure, so receivers can only tell it
		// apart by the PPCancelException type.
		intent.putExtra("exception", new PPCancelException());
		getActivity().setResult(Activity.RESULT_CANCELED, intent);
		getActivity().finish();
	}
}
