/*
 * Runs API requests in the background and tracks which ones are still in flight. requestCallback
 * wraps each request in a PPTask that calls the currently selected API server, records that task
 * in the shared map under the request URL, and starts it on the PPTask pool. The selected server
 * is persisted through PPDataCacheManager, so setApiServer affects every request started after it.
 */
package com.brareno.network;

import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.task.PPTask;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.PPApiServer;
import com.brareno.network.request.PPRequest;
import com.brareno.network.task.PPNetworkTask;

import java.util.concurrent.ConcurrentHashMap;

public final class PPNetwork {    
    private static final String RUNTIME_API_SERVER = "api_server";

    /**
     * Tasks in flight, keyed by request URL. An entry lives from scheduling until its own task's
     * onComplete removes it.
     */
    private static ConcurrentHashMap<String, AsyncTask> taskMap = new ConcurrentHashMap<String, AsyncTask>();

    public static AsyncTask requestCallback(final PPRequest request, PPCallback callback) {
        return requestCallback(request, false, callback);
    }

    public static <Result> AsyncTask requestCallback(final PPRequest request, boolean checkRunning, final PPCallback<Result> callback) {
        // With checkRunning set, a request whose URL is still mapped is not started: the callback
        // gets a PPCancelException and the caller gets back the task that is already running.
        if (checkRunning) {
            AsyncTask asyncTask = taskMap.get(request.getUrl());
            if (asyncTask != null) {
                callback.onFail(new PPCancelException("Already Running"));
                return asyncTask;
            }
        }

        PPTask<PPRequest<Result>, Result> task = new PPTask<PPRequest<Result>, Result>(PPNetworkConfig.getRequestTimeout(),callback){
            @Override
            protected Result doWork(PPRequest<Result> params) throws PPException {
                // API errors pass through unchanged; any other failure, runtime errors included,
                // is wrapped as PPNetworkException so callers deal with one network error type.
                try{
                    return new PPNetworkTask().request(PPNetwork.getApiServer(), params);
                }catch (PPApiException e){
                    throw e;
                }catch (Throwable e){
                    throw new PPNetworkException(e);
                }
            }

            @Override
            protected void onComplete() {
                super.onComplete();

                // The entry is removed only if it still maps to this task, so a newer request for
                // the same URL that replaced it keeps its entry.
                taskMap.remove(request.getUrl(), this);
            }
        };

        taskMap.put(request.getUrl(), task);
        return task.executePPTaskPool(request);
    }

    public static PPApiServer getApiServer() {
        // QA is used when nothing is stored; a stored string that is not an enum constant name
        // makes valueOf throw IllegalArgumentException.
        return PPApiServer.valueOf(PPDataCacheManager.getString(RUNTIME_API_SERVER, PPApiServer.QA.name()));
    }

    public static void setApiServer(PPApiServer apiServer) {
        PPDataCacheManager.putString(RUNTIME_API_SERVER, apiServer.name());
    }
}
