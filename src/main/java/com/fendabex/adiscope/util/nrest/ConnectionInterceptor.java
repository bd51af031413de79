package com.fendabex.adiscope.util.nrest;

import java.net.HttpURLConnection;

/**
 * Called for every connection, after the default headers are set and before it connects.
 */
public interface ConnectionInterceptor {

    void intercept(HttpURLConnection conn);
}
