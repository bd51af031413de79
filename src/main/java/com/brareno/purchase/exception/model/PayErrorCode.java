package com.brareno.purchase.exception.model;

/**
 * Server error codes are kept as strings, the same form as PPPurchaseException's result code.
 */
public enum PayErrorCode {

    API_ERR_PAY_NOT_FIRST ("20023"),    //최초구매 상품을 2회이상 구매한 경우
    API_ERR_PAY_LIMIT_EXCEED ("20015"),    // 구매 한도 초과
    API_ERR_PAY_INVALID_ACCOUNT ("20009"), // 등록되지 않은 계정입니다.
    API_ERR_PAY_ITEM_NOT_CONSUME ("20018"), // 소모처리 되지 않은 아이템 존재
    API_ERR_PAY_ITEM_NOT_EFFECT ("20019"), // 지급 처리 되지 않은 아이템 존재
    API_ERR_PAY_ITEM_ALREADY_OWNED ("20020"), // 이미 소유한 아이템
    API_ERR_PAY_VERIFY_TIMEOUT ("20050"), // 결제 확인 시간 초과
    API_ERR_PAY_VERIFY ("20013"), // 결제 정보 확인 실패
    API_ERR_PAY_WRONG_MEMBER ("20016"), // 구매정보를 소유한 회원이 현재 접속한 회원과 불일치 합니다.
    API_ERR_PAY_INVALID_PAY_ID ("20002");   // 유효하지 않은 결제 ID

    PayErrorCode(String code) {
        this.code = code;
    }

    /**
     * Public field holding the server code string; each constant has a distinct value.
     */
    public String code;
}
