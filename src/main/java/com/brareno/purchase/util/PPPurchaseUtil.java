/*
 * Appends a random 0–999 integer to System.nanoTime(); for example, 123456789 and 42 give
 * "12345678942".
 */
package com.brareno.purchase.util;

public class PPPurchaseUtil {
    public static String generateTransactionId() {
        return System.nanoTime() + "" + (int) (Math.random() * 1000);
    }
}
