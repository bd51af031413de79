/*
 * Sends a category/action tracking event to the tracking URL through PPAuth, keyed by the
 * advertising ID. The ID is fetched asynchronously first. When it is empty (ad tracking limited or
 * the lookup failed), the event is dropped without any request.
 */
package com.brareno.analytics.internal;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.analytics.PPTracking;
import com.brareno.analytics.api.PPAnalyticsApi;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class PPTrackingImpl implements PPTracking {
	
	private static PPLogger logger = PPLoggerFactory.getLogger(PPTracking.class);
	
	@Override
	public void logTrackingEvent(final Context context, final String category, final String action) {
		logger.i("logTrackingEvent, category : %s, action : %s", category, action);
		
		PPAnalytics.requestAdid(context, new PPCallback<String>() {
			
			@Override
			public void onSuccess(String adid) {
				// No request is made without an adid, since tracking_id is the event's identity.
				if(TextUtils.isEmpty(adid))
					return;
				
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("app_id", PPApp.getAppId());
				params.put("tracking_id", adid);
				params.put("category", category);
				params.put("action", action);
				
				PPAuth authImpl = PPAuth.Factory.getInstance();
				// The event is posted with PPAuth's request, and the logged-in state is passed
				// along as its fourth argument.
				authImpl.request(PPAnalyticsApi.URL_LOG_TRACKING_EVENT, "POST", params, authImpl.isLogin(), mCallback);
			}
		});
	}
	
}
