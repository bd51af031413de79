/*
 * Turns a JSON object string into a map of its top-level keys and their org.json values, so nested
 * objects and arrays stay JSONObject and JSONArray instances.
 */
package com.brareno.base.util;

import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPJsonUtil {

	static private PPLogger logger = PPLoggerFactory.getLogger(PPJsonUtil.class);
	
	static public Map<String, Object> convertJSONString(String json) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Null, empty or unparsable input yields an empty map rather than null; a parse error is
		// only logged.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<?> keys = obj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					Object value = obj.get(key);
					result.put(key, value);
				}
			} catch (JSONException e) {
				logger.e(e);
			}
		}

		return result;
	}

}
