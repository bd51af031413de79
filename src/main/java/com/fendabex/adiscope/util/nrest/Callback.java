package com.fendabex.adiscope.util.nrest;

/**
 * Result of Executor.executeAsync, delivered on the main thread. Any HTTP reply goes to
 * onResponse (check isSuccessful); onFailure is for transport and reading errors.
 */
public interface Callback<T> {

    void onResponse(Executor<T> call, Response<T> response);

    void onFailure(Executor<T> call, Throwable t);
}
