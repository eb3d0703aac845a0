/*
 * Base class for HTTP clients that call the machine's local gateway and a relay server. A subclass
 * takes a fresh builder from one of the create*UriBuilder methods and appends its own path and
 * query. It passes the built URL to openCheetahConnection, which sets timeouts, headers and, for
 * the local TLS endpoint, the socket factory. It then hands that connection to reqGetRequest,
 * reqPutRequest or reqPostRequest. All three go through doRequest, which writes the body, logs,
 * copies the response text into the caller's StringBuilder and always disconnects, so each
 * connection serves exactly one request.
 */
package jp.co.velralio.advop.remotesupport.machine.smartsdk;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import jp.co.velralio.advop.remotesupport.common.Logger;

public abstract class WebClient {

    private static final String TAG = WebClient.class.getSimpleName();

    protected static final String CHARCODE_UTF8 = "UTF-8";

    protected static final String CONTENTTYPE_PLAINTEXT = "text/plain; charset=utf-8";
    protected static final String CONTENTTYPE_URLENCODED = "application/x-www-form-urlencoded; charset=utf-8";
    protected static final String CONTENTTYPE_OCTETSTREAM = "application/octet-stream";
    protected static final String CONTENTTYPE_APPLICATION_JSON = "application/json; charset=utf-8";
    protected static final String CONTENTTYPE_APPLICATION_XML = "application/xml; charset=utf-8";

    /**
     * In milliseconds, so with one second an unreachable gateway makes the request fail with an
     * IOException quickly.
     */
    private static final int CONNECTION_TIMEOUT = 1000;
    /**
     * In milliseconds: the request may wait up to twenty seconds for response data before an
     * IOException is thrown.
     */
    private static final int READ_TIMEOUT = 20000;

    private static final String DEFAULT_SCHEME = "http";
    private static final String DEFAULT_HOST_NAME = "gw.machine.address";
    private static final int DEFAULT_HTTP_PORT = 54080;

    private static final String SSL_SCHEME = "https";
    private static final String SSL_HOST_NAME = "gw.machine.address";
    private static final int SSL_HTTPS_PORT = 54443;

    private static final String CATS_SCHEME = "http";
    private static final String CATS_HOST_NAME = "gw.machine.address";
    private static final int CATS_HTTP_PORT = 18305;

    public static final String RELAY_SERVER_SCHEME = "https";
    public static final String RELAY_SERVER_HOST_NAME = "relay.gateway.example";

    private static final String KEY_HOST = "Host";
    private static final String KEY_X_SUBSCRIPTION_ID = "X-Subscription-Id";
    private static final String KEY_X_SS_AUTHORIZATION = "X-SS-Authorization";
    /**
     * Sent as-is as the X-SS-Authorization header only when openCheetahConnection is called with
     * isLocalSystemAuthNeeded set.
     */
    private static final String VAL_X_SS_AUTHORIZATION = "JExvY2FsU3lzdGVtATo=";
    private static final String KEY_X_APPLICATION_ID = "X-Application-Id";
    private static final String KEY_AUTHORIZATION = "Authorization";
    private static final String KEY_ACCEPT = "Accept";

    private static final String KEY_CONTENTTYPE = "Content-Type";
    private static final String KEY_USER_AGENT = "User-Agent";
    private static final String VAL_USER_AGENT = "using Android CookieManager";

    protected Gson mGson = new Gson();

    /**
     * Sent as the X-Application-Id header on every connection, unless it is null or empty.
     */
    final String mProductId;

    protected WebClient(String productId) {
        mProductId = productId;
    }

    /**
     * Createing UriBuilder
     * 
     * @return UriBuilder
     */
    protected Uri.Builder createUriBuilder() {
        // Each call returns a new builder, so a caller can append path segments and query
        // parameters without affecting any other request; the builders below work the same way.
        Uri.Builder builder = new Uri.Builder().scheme(DEFAULT_SCHEME).encodedAuthority(DEFAULT_HOST_NAME + ":" + DEFAULT_HTTP_PORT);
        return builder;
    }

    /**
     * Createing UriBuilder
     *
     * @return UriBuilder
     */
    protected Uri.Builder createSslUriBuilder() {
        Uri.Builder builder = new Uri.Builder().scheme(SSL_SCHEME).encodedAuthority(SSL_HOST_NAME + ":" + SSL_HTTPS_PORT);
        return builder;
    }
    /**
     * Createing UriBuilder
     *
     * @return UriBuilder
     */
    @Deprecated
    protected Uri.Builder createCatsUriBuilder() {
        Uri.Builder builder = new Uri.Builder().scheme(CATS_SCHEME).encodedAuthority(CATS_HOST_NAME + ":" + CATS_HTTP_PORT);
        return builder;
    }

    /**
     * Createing UriBuilder
     *
     * @return UriBuilder
     */
    protected Uri.Builder createRelayServerUriBuilder() {
        // No port is set, so the resulting URL uses the https default port.
        Uri.Builder builder = new Uri.Builder().scheme(RELAY_SERVER_SCHEME).encodedAuthority(RELAY_SERVER_HOST_NAME);
        return builder;
    }

    /**
     * doing reqGetRequest
     *
     * @param eLog
     * @param con
     * @param respBuf
     *            respBuffer
     * @param contentType
     * @return response code
     * @throws IOException
     *             service error
     */
    protected int reqGetRequest(eHTTP_LOG eLog, HttpURLConnection con,
            StringBuilder respBuf, String contentType)
            throws IOException {

        // A null input means doRequest sends no body and never enables output on the connection.
        return doRequest(eLog, "GET", con, respBuf, contentType, null);
    }

    /**
     * doing reqPutRequest
     *
     * @param eLog
     * @param con
     * @param respBuf
     *            respBuffer
     * @param contentType
     * @param input
     * @return response code
     * @throws IOException
     *             service error
     */
    protected int reqPutRequest(eHTTP_LOG eLog, HttpURLConnection con,
            StringBuilder respBuf, String contentType, String input)
            throws IOException {
        return doRequest(eLog, "PUT", con, respBuf, contentType, input);
    }

    /**
     * doing reqPostlRequest
     *
     * @param eLog
     * @param con
     * @param respBuf
     *            respBuffer
     * @param contentType
     * @param input
     * @return response code
     * @throws IOException
     *             service error
     */
    protected int reqPostRequest(eHTTP_LOG eLog, HttpURLConnection con,
            StringBuilder respBuf, String contentType, String input)
            throws IOException {
        return doRequest(eLog, "POST", con, respBuf, contentType, input);
    }

    /**
     * @param eLog
     * @param method
     * @param con
     * @param respBuf
     *            respBuffer
     * @param contentType
     * @param input
     * @return response code
     * @throws IOException
     *             service error
     */
    private int doRequest(eHTTP_LOG eLog, String method,
            HttpURLConnection con,
            StringBuilder respBuf, String contentType, String input)
            throws IOException {

        // Stays at 500 if anything throws before the response code is read, so the closing log
        // line in the finally block still shows a code; in that case the exception propagates and
        // this value is never returned.
        int resp = HttpURLConnection.HTTP_INTERNAL_ERROR;
        try {

            con.setRequestMethod(method);
            con.setDoInput(true);

            if (contentType != null) {
                con.setRequestProperty(KEY_CONTENTTYPE, contentType);
            }
            // Fixed-length streaming mode has to be set before getOutputStream is called. Writing
            // the body opens the connection, so the later connect() call has no further effect.
            if (input != null) {
                con.setDoOutput(true);
                con.setFixedLengthStreamingMode(input.getBytes().length);
                writeStream(con.getOutputStream(), input);
            }
            // DETAIL also logs the request body here and the response body at the end; NORMAL logs
            // only the path, query and code; NO_LOG logs nothing.
            if (eLog == eHTTP_LOG.DETAIL) {
                Logger.w(TAG, "[S]" + method + ":" + con.getURL().getPath() + " query:"
                        + con.getURL().getQuery()
                        + " in :" + input);
            } else if (eLog == eHTTP_LOG.NORMAL) {
                Logger.w(TAG, "[S]" + method + ":" + con.getURL().getPath() + " query:"
                        + con.getURL().getQuery());
            }

            con.connect();

            resp = con.getResponseCode();
            // getInputStream throws for error statuses such as 404, so the body comes from the
            // error stream instead. If that stream is null, readStream catches the resulting
            // exception and appends an empty string.
            try {
                respBuf.append(readStream(con.getInputStream()));
            } catch (IOException ioe) {
                // error responses are delivered through the error stream
                respBuf.append(readStream(con.getErrorStream()));
            }
        } finally {
            // Runs whether the request succeeded or threw, so the end of every logged request is
            // also logged.
            if (eLog == eHTTP_LOG.DETAIL) {
                Logger.w(TAG, "[E]" + method + ":" + con.getURL().getPath() + " resp:"
                        + resp + " respBuf:" + new String(respBuf) + " header:");
            } else if (eLog == eHTTP_LOG.NORMAL) {
                Logger.w(TAG, "[E]" + method + ":" + con.getURL().getPath() + " resp:" + resp);

            }

            // The connection is always released here, so callers must open a new one for each
            // request.
            if (con != null) {
                con.disconnect();
            }
        }

        return resp;
    }

    /**
     * Returns a configured but unconnected connection, so callers can still add headers before
     * passing it to one of the req*Request methods.
     */
    protected HttpURLConnection openCheetahConnection(Uri.Builder builder, boolean isLocalSystemAuthNeeded) throws IOException {
        Uri uri = builder.build();
        URL url = new URL(uri.toString());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(CONNECTION_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);
        if (!TextUtils.isEmpty(mProductId)) {
            con.setRequestProperty(KEY_X_APPLICATION_ID, mProductId);
        }
        // The Host header is always the gateway host name, whichever builder produced the URL.
        con.setRequestProperty(KEY_HOST, DEFAULT_HOST_NAME);
        if (isLocalSystemAuthNeeded) {
            con.setRequestProperty(KEY_X_SS_AUTHORIZATION, VAL_X_SS_AUTHORIZATION);
        }
        con.setRequestProperty(KEY_USER_AGENT, VAL_USER_AGENT);
        // Only the local gateway's https URL gets this setup; the relay server URL also uses https
        // but has a different host, so it keeps the platform's default socket factory. The cast
        // cannot fail here because the scheme is https.
        if (SSL_SCHEME.equals(uri.getScheme()) && SSL_HOST_NAME.equals(uri.getHost())) {
            ((HttpsURLConnection) con).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            // Left null, so no client certificate is presented during the handshake.
            KeyManager[] keyManagers = null;
            try {
                // the server's certificate is checked against the platform's trusted certificates
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                SSLContext sslcontext;
                sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(keyManagers, trustManagers, new SecureRandom());
                ((HttpsURLConnection) con).setSSLSocketFactory(sslcontext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                // Each of the three checked exceptions is printed and turned into an unchecked
                // RuntimeException with no cause attached, so it escapes the IOException
                // signature.
                e.printStackTrace();
                throw new RuntimeException();
            } catch (KeyManagementException e) {
                e.printStackTrace();
                throw new RuntimeException();
            } catch (KeyStoreException e) {
                e.printStackTrace();
                throw new RuntimeException();
            }

        }

        return con;
    }

    /**
     * Reads the whole stream as UTF-8. Any exception is printed and not rethrown, and the text
     * read up to that point is returned; that is an empty string for a null stream.
     */
    private String readStream(InputStream in)
            throws IOException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in,
                    CHARCODE_UTF8));
            String readLine;
            // readLine strips line breaks and they are not added back, so a body of "a", newline,
            // "b" becomes "ab".
            while (((readLine = br.readLine()) != null)) {
                sb.append(readLine);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Encodes the body as UTF-8. Exceptions are printed and not rethrown, so a failed write does
     * not stop doRequest from going on to read a response.
     */
    private void writeStream(OutputStream out, String input)
            throws IOException,
            UnsupportedEncodingException {
        try {
            BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(out, CHARCODE_UTF8));
            bw.write(input);
            // Closing the writer flushes the text and closes the connection's output stream, which
            // ends the request body.
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses how much doRequest logs for a single request.
     */
    protected enum eHTTP_LOG {
        NO_LOG, NORMAL, DETAIL;
    }
}
