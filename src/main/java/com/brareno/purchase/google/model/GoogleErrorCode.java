/*
 * Pairs each Google billing failure case with a five-digit string code; the codes are not in
 * declaration order, so look them up by constant.
 */
package com.brareno.purchase.google.model;

public enum GoogleErrorCode {

    API_ERR_PAY_GOOGLE_NOT_SUPPORTED("20010"),
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE("20001"),
    API_ERR_PAY_GOOGLE_DEVELOPER("20011"),
    API_ERR_PAY_GOOGLE_ERROR("20017"),
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED("20012"),
    API_ERR_PAY_GOOGLE_UNKNOWN("20021"),
    API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS("20025"),
    ;

    public String code;

    GoogleErrorCode(String code) {
        this.code = code;
    }
}
