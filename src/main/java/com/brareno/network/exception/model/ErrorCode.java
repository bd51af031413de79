package com.brareno.network.exception.model;

/**
 * Result codes of the platform API (the "result_code" of every JsonResult), kept as strings because
 * the server sends them as strings and callers compare them with String.equals.
 * API_ERR_CONDITION and API_ERR_UNKNOWN are also raised on the client side.
 */
public enum ErrorCode {

    API_OK("0"),                                    // 성공
    API_ERR_UNKNOWN("-1"),                          // 알 수 없는 오류
    API_ERR_CONDITION("1"),                         // 요청 조건 오류
    API_ERR_AUTH_ACCESS_TOKEN("100"),               // access token 이 유효하지 않음
    API_ERR_AUTH_MEMBER("101"),                     // 회원 인증 실패
    API_ERR_AUTH_REQ_OTHER_LOGIN_ID("102"),         // 다른 로그인 아이디 필요
    API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED("103"),   // 비밀번호 오류 횟수 초과
    API_ERR_RESTRICTED_ABUSE_ACCOUNT("104"),        // 이용 제한 계정
    API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE("105"),      // 계정 통합 필요
    API_ERR_SLEEP_ACCOUNT("106"),                   // 휴면 계정
    API_ERR_NEED_PERSON_CERT("108"),                // 본인 인증 필요
    API_ERR_PAY_LIMIT_EXCEED("20015");              // 구매 한도 초과 (PayErrorCode 와 같은 값)

    ErrorCode(String code) {
        this.code = code;
    }

    public final String code;
}
