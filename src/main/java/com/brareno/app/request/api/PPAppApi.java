/*
 * Static helpers for two app-level HTTPS GET calls, each answering through the caller's PPCallback
 * and returning the running task. The list fetch keeps its first successful result in a static
 * field and answers later calls from it, while the app info fetch goes to the network on every
 * call.
 */
package com.brareno.app.request.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.app.request.api.model.App;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.request.PPRequestBase;

import java.util.List;

public class PPAppApi {

	private static List<String> crackApps;

	public static AsyncTask<?, ?, ?> requestCrackApps(PPCallback<List<String>> callback) {
		List<String> cached = crackApps;
		if (cached != null) {
			callback.onSuccess(cached);
			// When the list is cached, the callback has already fired synchronously and no task
			// exists, so callers must accept a null return.
			return null;
		} else {
			TypeToken<JsonResult<List<String>>> typeToken = new TypeToken<JsonResult<List<String>>>() {
			};
			return PPNetwork.requestCallback(new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/resource/rooting_app.json", typeToken, true), new PPCallback<List<String>>(callback) {
				@Override
				public void onSuccess(List<String> result) {
					// Only a success is stored; after a failure the field stays null and the next
					// call fetches again.
					super.onSuccess(PPAppApi.crackApps = result);
				}
			});
		}
	}

	public static AsyncTask<?, ?, ?> requestAppInfo(PPCallback<App> callback) {
		TypeToken<JsonResult<App>> typeToken = new TypeToken<JsonResult<App>>() {
		};
		// A plain base request is used, so none of the PPRequestApp headers are added; the app_id
		// parameter has the same name as the {app_id} path segment.
		PPRequestBase<App> request = new PPRequestBase<App>(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}", typeToken);
		request.addParam("app_id", PPApp.getAppId());
		return PPNetwork.requestCallback(request, callback);
	}

}
