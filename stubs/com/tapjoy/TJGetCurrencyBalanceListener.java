// Stand-in for the Tapjoy SDK (not the real library): TJGetCurrencyBalanceListener.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
