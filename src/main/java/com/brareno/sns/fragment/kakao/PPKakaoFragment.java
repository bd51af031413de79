package com.brareno.sns.fragment.kakao;

import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

/**
 * Kakao를 사용하는 경우 SNS 관련 기능을 담당하는 Fragment<br>
 * Fragment used for Kakao; the Kakao session itself is kept by the Kakao SDK.
 */
/* package-private */ abstract class PPKakaoFragment extends PPSnsFragment {

    @Override
    public SnsProvider getSnsProvider() {
        return SnsProvider.KAKAO;
    }

    @Override
    protected void initialize() {
        logger.d("initialize, Kakao App Id : %s", mSnsAppId);
    }

    @Override
    protected String getResourceAppId() {
        return "pp_kakao_app_id";
    }
}
