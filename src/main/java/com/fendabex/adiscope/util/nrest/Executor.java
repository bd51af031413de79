package com.fendabex.adiscope.util.nrest;

import java.io.IOException;

/**
 * One prepared call of a REST interface made by NRest.create. Nothing is sent until execute or
 * executeAsync.
 */
public interface Executor<T> {

    // Sends the request on the calling thread
    Response<T> execute() throws IOException;

    // Sends the request on a background thread; the callback runs on the main thread
    void executeAsync(Callback<T> callback);
}
