/*
 * Wraps one HttpURLConnection for a single request. Calls go in order: create opens the
 * connection, and for HTTPS it adds a TLS context whose certificate and hostname checks defer to
 * the platform defaults. configure sets the method and timeouts, setHeader and one of the body
 * writers build the request, connect fetches the status code, readResponse returns the body text,
 * and disconnect releases the connection. The instance holds that connection and the last status
 * code.
 */
package com.brareno.network.internal;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.multipart.PPMultipartRequestEntity;
import com.brareno.network.multipart.PPPart;
import com.brareno.network.util.PPUriUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPHttpClient.class);

    /**
     * 플랫폼 기본 호스트명 검증 결과를 따른다.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * TrustManager delegating certificate checks to the platform's standard trust manager
     */
    private static final class PPX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager;

        /**
         * A null key store makes TrustManagerFactory use the platform's default trust store. If
         * setup fails, the field stays null and checkServerTrusted throws for every server, so
         * each HTTPS handshake fails.
         */
        private PPX509TrustManager(KeyStore keyStore) {
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keyStore);
                final TrustManager[] trustManagers = factory.getTrustManagers();
                if (trustManagers == null || trustManagers.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }

                // Only the first trust manager the factory returns is used; if it is not an
                // X509TrustManager, the ClassCastException is caught below and leaves the field
                // null.
                standardTrustManager = (X509TrustManager) trustManagers[0];

            } catch (final Exception exception) {
                logger.d("failed to initialize the standard trust manager: " + exception.getMessage());
                standardTrustManager = null;
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // assert
            if (certificates == null) {
                throw new IllegalArgumentException("there were no certificates.");
            }

            if (standardTrustManager == null) {
                throw new CertificateException("no trust manager found.");
            }
            standardTrustManager.checkServerTrusted(certificates, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // We never use client certificate.
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // No issuers are advertised to the server.
            return new X509Certificate[0];
        }
    }

    /**
     * One instance, built when the class loads, is shared by every HTTPS connection this class
     * opens.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = new TrustManager[] {
        new PPX509TrustManager(null)
    };

    private static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;

    private HttpURLConnection mUrlConnection = null;
    /**
     * -1 means no status code has been read since creation or the last disconnect, and
     * readResponse treats it as a failure.
     */
    private int mResponseCode = -1;

    /**
     * Create URL Connection
     * 
     * @param uri
     * @throws Throwable
     */
    public void create(Uri uri) throws Throwable {
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            mUrlConnection = (HttpsURLConnection)new URL(uri.toString()).openConnection();
            SSLContext sc = SSLContext.getInstance("TLS");
            // A new TLS context is made for each connection and uses the shared delegating trust
            // manager instead of the default ones.
            sc.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());
            ((HttpsURLConnection)mUrlConnection).setSSLSocketFactory(sc.getSocketFactory());
            ((HttpsURLConnection)mUrlConnection).setHostnameVerifier(HOSTNAME_VERIFIER);
        } else {
            mUrlConnection = (HttpURLConnection)new URL(uri.toString()).openConnection();
        }
    }

    /**
     * Configure HTTP URL Connection
     * 
     * @param method
     * @throws Throwable
     */
    public void configure(String method) throws Throwable {
        mUrlConnection.setRequestMethod(method);
        mUrlConnection.setDoInput(true);
        mUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        mUrlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
        // Redirects are not followed, so a 3xx status reaches connect and readResponse unchanged.
        mUrlConnection.setInstanceFollowRedirects(false);
        mUrlConnection.setRequestProperty("Connection", "keep-alive");
    }

    /**
     * Set HTTP Header
     * 
     * @param header
     */
    public void setHeader(Map<String, Object> header) {
        for (String key : header.keySet()) {
            // Entries with null values are skipped; other values are sent as their toString text.
            if (header.get(key) != null)
                mUrlConnection.setRequestProperty(key, header.get(key).toString());
        }

    }

    /**
     * Write HTTP Post data for POST method
     * 
     * @param paramMap
     * @throws Throwable
     */
    public void writePostParam(Map<String, Object> paramMap) throws Throwable {
        // Content-Length 0 and output mode are set before the empty-map check, so a POST with no
        // parameters still goes out with an empty body.
        mUrlConnection.setRequestProperty("Content-Length", "0");
        mUrlConnection.setDoOutput(true);

        if (paramMap.isEmpty()) {
            return;
        }
        String params = PPUriUtil.appendUrlParam(paramMap);
        int len = params.length();
        if (len > 0) {
            // Fixed-length streaming has to be set before getOutputStream is first called, and it
            // lets the body stream out without being buffered.
            mUrlConnection.setFixedLengthStreamingMode(len);
            mUrlConnection.setRequestProperty("Content-Length", String.valueOf(len));
        }

        if (!TextUtils.isEmpty(params)) {

            mUrlConnection.getOutputStream().write(params.getBytes("UTF-8"));
        }

    }

    /**
     * Write Multipart POST Data
     * 
     * @param partList
     * @throws Throwable
     */
    public void writeMultiPart(Set<PPPart> partList) throws Throwable {
        mUrlConnection.setRequestProperty("Content-Length", "0");
        mUrlConnection.setDoOutput(true);

        PPMultipartRequestEntity entity = new PPMultipartRequestEntity(partList);
        mUrlConnection.setRequestProperty("Content-Type", entity.getContentType());

        long length = entity.getContentLength();

        // With a zero or negative length nothing is written and Content-Length stays 0.
        if (length > 0) {
            // The long overload of setFixedLengthStreamingMode exists only from API 19 (KitKat);
            // older devices need the int overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mUrlConnection.setFixedLengthStreamingMode(length);
            else
                mUrlConnection.setFixedLengthStreamingMode((int)length);
            mUrlConnection.setRequestProperty("Content-Length", String.valueOf(length));
            entity.writeRequest(mUrlConnection.getOutputStream());
        }
    }

    /**
     * Connect HTTP URL Connection
     * 
     * @throws Throwable
     */
    public void connect() throws Throwable {
        try {
            // getResponseCode sends the request if that has not happened yet. If the first call
            // throws IOException it is called once more, and a second failure propagates with
            // mResponseCode unchanged.
            mResponseCode = mUrlConnection.getResponseCode();
        } catch (IOException e) {
            mResponseCode = mUrlConnection.getResponseCode();
        }
    }

    /**
     * Read HTTP Response
     * 
     * @throws Throwable
     */
    public String readResponse() throws Throwable {

        // A status of 400 or higher, or a connect that never stored a code, becomes a
        // PPNetworkException carrying the status and the error stream.
        if (mResponseCode == -1 || mUrlConnection.getResponseCode() >= 400) {
            throw new PPNetworkException(mUrlConnection.getResponseCode(), mUrlConnection.getErrorStream());
        }

        String contentEncoding = mUrlConnection.getContentEncoding();
        // Bodies marked gzip are decompressed here; a body with any other encoding is read as it
        // is.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            return PPStreamUtil.readStreamToString(new GZIPInputStream(mUrlConnection.getInputStream()));
        } else {
            return PPStreamUtil.readStreamToString(mUrlConnection.getInputStream());
        }

    }

    /**
     * Disconnect HTTP URL Connection
     */
    public void disconnect() {
        if (mUrlConnection != null)
            mUrlConnection.disconnect();
        // Resetting to -1 means a reused instance must connect again before readResponse can
        // succeed.
        mResponseCode = -1;
    }

    /**
     * Get HTTP response code
     * 
     * @return HTTP response code
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Get HTTP headers
     * 
     * @return Map<String, List<String>> headers
     */
    public Map<String, List<String>> getResponseHeaders() {
        // Needs create to have run first, because until then the connection field is null.
        return mUrlConnection.getHeaderFields();
    }

    /**
     * Get HTTP Response Message
     * 
     * @return HTTP Response message
     * @throws Throwable
     */
    public String getResponseMessage() throws Throwable {
        return mUrlConnection.getResponseMessage();
    }

}
