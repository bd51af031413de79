package com.brareno.member.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.util.PPUriUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several API calls sent as one: the batch path runs each sub-request on the server and answers,
 * under the same keys, each sub-request's own response. Each answer is then read by its own
 * request, so the result map holds every sub-request's result under its key. A sub-request that
 * failed is left out of the map.
 */
public class PPRequestComposite extends PPRequest<Map<String, Object>> {

	private static PPLogger logger = PPLoggerFactory.getLogger(PPRequestComposite.class);

	private static final String PATH_COMPOSITE = "/composite";
	private static final String PARAM_NAME_REQUESTS = "requests";

	private final Map<String, PPRequest> requests;

	public PPRequestComposite(Map<String, PPRequest> requests) {
		super(HttpScheme.HTTPS, HttpMethod.POST, PATH_COMPOSITE, new TypeToken<JsonResult<Map<String, JsonElement>>>() {
		}, false);
		this.requests = requests;
	}

	/**
	 * The sub-requests' headers (app and access token headers) go with the batch call.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getHeaders() {
		for (PPRequest request : requests.values()) {
			Map<String, Object> headers = request.getHeaders();
			for (Map.Entry<String, Object> header : headers.entrySet()) {
				addHeader(header.getKey(), header.getValue());
			}
		}
		return super.getHeaders();
	}

	/**
	 * One parameter, "requests": a JSON object of key → {method, path, params}, each path with its
	 * placeholders filled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getParamMap() {
		Map<String, Object> described = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, PPRequest> entry : requests.entrySet()) {
			PPRequest request = entry.getValue();
			Map<String, Object> params = new HashMap<String, Object>(request.getParamMap());
			Map<String, Object> sub = new LinkedHashMap<String, Object>();
			sub.put("method", request.getMethod().name());
			sub.put("path", PPUriUtil.formatForPath(request.getUrl(), params, true));
			sub.put("params", params);
			described.put(entry.getKey(), sub);
		}
		addParam(PARAM_NAME_REQUESTS, new Gson().toJson(described));
		return super.getParamMap();
	}

	@Override
	public Map<String, Object> handleResponse(String respBody) throws Throwable {
		// The batch envelope itself is checked first; its value maps each key to a response body.
		Map<String, JsonElement> responses = (Map<String, JsonElement>) (Object) super.handleResponse(respBody);

		Map<String, Object> result = new HashMap<String, Object>();
		if (responses == null) {
			return result;
		}
		for (Map.Entry<String, PPRequest> entry : requests.entrySet()) {
			JsonElement response = responses.get(entry.getKey());
			if (response == null || !response.isJsonObject()) {
				continue;
			}
			try {
				result.put(entry.getKey(), entry.getValue().handleResponse(response.toString()));
			} catch (Throwable t) {
				logger.d("composite %s failed : %s", entry.getKey(), t);
			}
		}
		return result;
	}

	@Override
	public void clear() {
		super.clear();
		for (PPRequest request : requests.values()) {
			request.clear();
		}
	}
}
