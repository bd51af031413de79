/*
 * Shows the game-service terms page in a web view and turns the page's brareno: "agree" link into
 * cached consent flags and an OK result for the activity that opened it. onCreate chooses how the
 * request is sent: a logged-in user's udid and access token go in a UTF-8 form body in postData,
 * while a guest gets the app id in the path and the parameters in the query string. Any other link
 * opens in an inner web view, and pressing back as a guest offers to exit.
 */
package com.brareno.eula.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.network.util.PPUriUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 약관동의 처리하기 위한 Fragment 입니다.
 * <p/>
 * 웹 페이지에서 brareno: 링크로 agree 가 전달되면 약관 동의를 처리합니다.
 */
public class PPPublishPolicyFragment extends PPWebFragment {

    /**
     * The cast requires the auth factory to return a PPAuthImpl.
     */
    private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base path, to which the guest branch below appends the app id and a query string.
        address = PPUriUtil.makeApiUrl("/eula/9/game");

        HashMap<String, Object> params = new HashMap<>();
        params.put("result_scheme_ver", 2);
        params.put("platform_cd", "ANDROID");
        // Passes the cached night-marketing flag to the page as Y or N.
        params.put("use_ad_night", PPEulaConfig.useMarketingNight() ? "Y": "N");

        try {
            if(auth.isLogin()) {
                PPDevice device = PPDevice.Factory.getInstance();
                params.put("udid", device.getUdid());
                params.put("access_token", auth.getAccessToken());

                // A logged-in user's credentials travel in the body, so the URL stays as the bare
                // base path.
                postData = PPUriUtil.appendUrlParam(params).getBytes("utf-8");
                logger.d("publisher policy (game service policy) : %s", address);
            }
            else {
                address += "/" + PPApp.getAppId();
                // The result is the base path, then "/", the app id, "?" and the encoded
                // parameters.
                address = address + "?" + PPUriUtil.appendUrlParam(params);
                logger.d("publisher policy (game service policy) : %s", address);
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed, and address keeps whatever was built before it.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Parsed before the scheme is checked so that ordinary links can also supply a title.
        Map<String, String> params = PPUriUtil.parseUrlParams(url);

        // brareno|agree 처리
        if (url.startsWith("brareno:")
                && "agree".equals(params.get("link"))) {
            PPEulaImpl eula = (PPEulaImpl)PPEula.Factory.getInstance();
            // Marks all three policies as agreed, then stores the ad choices with today's date as
            // the agreement time.
            eula.setAgreeAllPolicy(true);

            boolean adTermsAgree = "Y".equals(params.get("ad_terms_agree"));
            // The night choice is read from the "isNight" parameter, not from an ad_-prefixed key.
            boolean adNightAgree = "Y".equals(params.get("isNight"));
            eula.setAgreeAdvertise(adTermsAgree, adNightAgree, PPDateUtil.getTodayDay());

            // Closes the page with RESULT_OK and value=true in the result intent.
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", true));
            finish();
        }
        // 그외 일때 링크를 내부 웹뷰로 연다
        else {
            String title = params.get("title");
            if(TextUtils.isEmpty(title)) {
                PPWebUtil.openUrlInnerView(context, url);
            }
            else {
                PPWebUtil.openUrlInnerTitleView(context, title, url);
            }
        }

        // Every URL is handled here, so the terms web view itself never navigates away.
        return true;
    }

    /**
     * Always returns false. For a guest it also shows an exit dialog, and its positive button ends
     * the page through onFail(null).
     */
    @Override
    public boolean isBackPressed() {
        // 로그인 하지 않은 경우에만 종료 안내
        if (!auth.isLogin()) {
            // 어플리케이션 종료
            PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_app_exit_message), R.string.pp_btn_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        onFail(null);
                    }
                }
            });
        }

        return false;
    }
}
