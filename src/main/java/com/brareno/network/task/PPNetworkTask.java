/*
 * Runs one HTTP call against an API server and turns the reply into a typed result. It builds a
 * URI from the server and the request, sets the client's method and headers, writes a multipart or
 * form body for POST and PUT, connects, reads the body as a string and passes it to the request's
 * handleResponse. One param map is read once and shared between URI building and body writing.
 * Path variables are taken out of that map first, so only the leftover params go to the query
 * string or the body.
 */
package com.brareno.network.task;

import android.net.Uri;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.internal.PPHttpClient;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.model.PPApiServer;
import com.brareno.network.request.PPRequest;
import com.brareno.network.util.PPUriUtil;

import java.util.Locale;
import java.util.Map;

public class PPNetworkTask {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPNetworkTask.class);

    private final PPHttpClient httpClient = new PPHttpClient();

    /**
     * createUri must run before the body is written, because filling path variables removes those
     * keys from paramMap.
     */
    public <Result> Result request(PPApiServer apiServer, PPRequest<Result> request) throws Throwable {

        long startMilitime = System.currentTimeMillis();

        try {

            logger.d("[Http Request : %d]", startMilitime);
            Map<String, Object> paramMap = request.getParamMap();

            Uri uri = createUri(apiServer, request, paramMap);
            httpClient.create(uri);
            logger.i("Request url : %s", uri.toString());
            httpClient.configure(request.getMethod().name());
            logger.d("Request method : %s", request.getMethod());
            httpClient.setHeader(request.getHeaders());
            logger.d("Request header : %s", request.getHeaders().toString());

            // Only POST and PUT send a body. A non-empty part set wins, and the params are then
            // not written at all.
            if (HttpMethod.POST == request.getMethod() || HttpMethod.PUT == request.getMethod()) {
                if (!request.getPartSet().isEmpty()) {
                    httpClient.writeMultiPart(request.getPartSet());
                    logger.d("Request Post Multipart : %s", request.getPartSet().toString());
                } else if (!paramMap.isEmpty()) {
                    httpClient.writePostParam(paramMap);
                    logger.d("Request Post params : %s", paramMap.toString());
                }
            }

            httpClient.connect();
            logger.d("[Http Response : %d]", startMilitime);
            logger.d("Response Code : %d", httpClient.getResponseCode());
            logger.d("Response header : %s", httpClient.getResponseHeaders());
            logger.d("Response Message : %s", httpClient.getResponseMessage());

            String output = httpClient.readResponse();
            logger.d("Response Data : %s", output);

            Result result = request.handleResponse(output);

            long endMilitime = System.currentTimeMillis();
            logger.d("Request->Response time : %d", endMilitime - startMilitime);

            return result;
        } finally {
            request.clear();
            httpClient.disconnect();
        }
    }

    private Uri createUri(final PPApiServer apiServer, final PPRequest<?> request, final Map<String, Object> paramMap) throws Throwable {

        Uri.Builder uriBuilder = new Uri.Builder();

        String requestScheme = request.getScheme().name();
        // A LOCAL server always uses http, whatever the request asks for. Enum names are upper
        // case, so HTTPS becomes "https" here.
        uriBuilder.scheme(((apiServer == PPApiServer.LOCAL) ? HttpScheme.HTTP.name() : requestScheme).toLowerCase(Locale.getDefault()));
        // Requests flagged static go to the server's static address instead of its main one.
        uriBuilder.encodedAuthority(request.isStaticAt() ? apiServer.getStaticAddress() : apiServer.getAddress());
        // Passing true consumes the path variables, so they are not sent again as query or body
        // params.
        uriBuilder.encodedPath(PPUriUtil.formatForPath(request.getUrl(), paramMap, true));

        // For GET, the leftover params become the query string, with null values sent as empty.
        // For example, {q=null} gives "?q=".
        if (HttpMethod.GET == request.getMethod()) {
            for (Map.Entry<String, Object> e : paramMap.entrySet()) {
                uriBuilder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
            }
        }

        return uriBuilder.build();
    }
}
