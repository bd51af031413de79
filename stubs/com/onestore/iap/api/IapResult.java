// Stand-in for ONE store in-app purchase (not the real library): only what PPPurchaseStoreOnestore calls.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK(0, "ok"),
    RESULT_USER_CANCELED(1, "user canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "service unavailable"),
    RESULT_BILLING_UNAVAILABLE(3, "billing unavailable"),
    RESULT_ITEM_UNAVAILABLE(4, "item unavailable"),
    RESULT_DEVELOPER_ERROR(5, "developer error"),
    RESULT_ERROR(6, "error"),
    RESULT_ITEM_ALREADY_OWNED(7, "item already owned"),
    RESULT_ITEM_NOT_OWNED(8, "item not owned");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
