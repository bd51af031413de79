/*
 * A web screen for customer support. onCreate builds the support page address, with an optional
 * category path and a query string describing the app, device, store and user. Once the activity
 * exists, a JavaScript bridge and keyboard handling are added to the web view. Policy links open
 * in a separate URL view. On the payment inquiry page, the market user name field is filled in.
 * That value is the store's market id when there is one; otherwise it is an account the user
 * picks, which arrives in onActivityResult.
 */
package com.brareno.customercenter.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.AccountPicker;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.util.PPWebUtil;
import com.brareno.base.util.PPWebViewUtil;
import com.brareno.customercenter.internal.PPWebViewInterface;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.external.PPExternalConfig;
import com.brareno.external.model.Platform;
import com.brareno.member.api.model.Member;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.model.PPStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPCustomerCenterFragment extends PPWebFragment {

    private final PPAuth auth = PPAuth.Factory.getInstance();
    /**
     * Request code for the account picker; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int ACCOUNT_REQUEST_CODE = 24327;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base path; the category segment and query string are appended to it below.
        address = PPUriUtil.makeWebUrl("/mobile/help/nps");

        Map<String, Object> queryParam = new HashMap<String, Object>();

        // Reads the category put into the argument bundle by PPCustomerCenterImpl; getArguments()
        // must be non-null here. A missing or empty category leaves the base path unchanged.
        String category = getArguments().getString("category", null);
        // With a category, the user name is sent as Base64 of its bytes with NO_WRAP, so no line
        // breaks are added: "ab" becomes "YWI=". Without a category, it is sent as is.
        if (!TextUtils.isEmpty(category)) {
            address += "/" + category;
            // 카테고리가 있으면 유저명을 Base64로 전달
            queryParam.put("user_name", Base64.encodeToString(getUserName().getBytes(), Base64.NO_WRAP));
        } else {
            queryParam.put("user_name", getUserName());
        }
        queryParam.put("app_id", PPApp.getAppId()); // 앱 아이디
        queryParam.put("app_ver", PPApp.getAppVersionName()); // 앱 버전
        queryParam.put("os_ver", Build.VERSION.RELEASE); // OS 버전
        queryParam.put("locale", Locale.getDefault()); // 언어 / 국가
        queryParam.put("store_cd", PPPurchaseConfig.getStore().name()); // 스토어명
        queryParam.put("user_type", getUserType()); // 유저타입코드
        queryParam.put("jailbreak_yn", PPDeviceUtil.isRootedDevice() ? "Y" : "N"); // 루팅 여부
        queryParam.put("device_name", Build.MODEL); // 기기명
        queryParam.put("platform_cd", "ANDROID"); // 플랫폼 코드

        // member_id is always present in the query, set to an empty string when logged out.
        if (auth.isLogin()) {
            queryParam.put("login_yn", "Y"); // 로그인 여부
            queryParam.put("member_id", auth.getLoginMember().getMemberId()); // 회원번호
        } else {
            queryParam.put("login_yn", "N"); // 로그인 여부
            queryParam.put("member_id", "");
        }

        // Appended only after every parameter has been added.
        address += "?" + PPUriUtil.appendUrlParam(queryParam);
        logger.d("customerCenter : %s", address);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //웹뷰에서 js interface를 강제로 추가한다.
        PPWebViewInterface ppWebViewInterface = new PPWebViewInterface(getActivity(), webView);
        webView.addJavascriptInterface(ppWebViewInterface, "PPAndroidInterface");

        //키보드가 입력란을 가리지 않도록 설정한다.
        PPWebViewUtil.setKeyboardNotOverlay(getActivity());
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        //약관에 대한 페이지는 별도의 URL 뷰로 연다.
        if (url.contains("/mobile/policies/tosINT") || url.contains("/mobile/policies/privacyINT") || url.contains("/mobile/policies/tos") || url.contains("/mobile/policies/privacy") || url.contains("/mobile/policies/operation")) {
            PPWebUtil.openUrlView(context, url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        //결제 문의 페이지인 경우
        if (url.contains("/help/nps/inquiry/pay")) {
            // Only the TSTORE store can yield an id; every other store returns "" and leads to the
            // account picker.
            String id = getMarketId();
            if (!TextUtils.isEmpty(id)) {
                //마켓 아이디가 있으면 입력란에 채운다.
                webView.loadUrl("javascript:" + "$('#market_user_name').val(" + toJsString(id) + ")");
            } else {
                //마켓 아이디가 없으면 계정을 선택받는다.
                Intent intent = AccountPicker.newChooseAccountIntent(
                    new AccountPicker.AccountChooserOptions.Builder()
                        .setTitleOverrideText(context.getString(R.string.pp_select_email))
                        .build()
                );
                // The chosen account comes back to onActivityResult under ACCOUNT_REQUEST_CODE.
                startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or an empty account name leaves the field unchanged.
        if (requestCode == ACCOUNT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (!TextUtils.isEmpty(accountName)) {
                        webView.loadUrl("javascript:" + "$('#market_user_name').val(" + toJsString(accountName) + ")");
                    }
                }
            }
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private String getUserType() {
        // An external session takes priority and reports that platform's code. Next, a logged-in
        // member registered through "kakao" (matched ignoring case) gets the KAKAO code. Everyone
        // else is "BRARENO".
        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            return PPExternalConfig.getPlatform().code;
        }
        if(auth.isLogin() && "kakao".equalsIgnoreCase(auth.getLoginMember().getRegPath())){
            return Platform.KAKAO.code;
        }
        return "BRARENO";
    }

    /**
     * Order of preference: the external session id, then the member email, then the member id
     * joined to the registration path (member 123 with path "kakao" gives "123_kakao"), then the
     * bare member id. A user who is not logged in gets "".
     */
    private String getUserName() {
        String externalSessionId = PPExternalConfig.getSessionId();
        if (!TextUtils.isEmpty(externalSessionId)) {
            return externalSessionId;
        } else if (auth.isLogin()) {
            Member member = auth.getLoginMember();
            if (!TextUtils.isEmpty(member.getEmail())) {
                return member.getEmail();
            } else {
                String memberId = Long.toString(member.getMemberId());
                if (!TextUtils.isEmpty(member.getRegPath())) {
                    return memberId + "_" + member.getRegPath();
                } else {
                    return memberId;
                }
            }
        }
        return "";
    }

    private String getMarketId() {
        PPStore store = PPPurchaseConfig.getStore();
        if (PPStore.TSTORE == store) {
            // The TSTORE market id is the device's own phone number; if none is available, "" is
            // returned.
            String number = PPDeviceUtil.getMyNumber(context);
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        }
        return "";
    }

}
