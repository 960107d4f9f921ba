package com.veldato.oxygen.oxygenlive.managers;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpManager runs every request of the app through one shared HttpClient whose connection
 * manager is thread safe, so image loads and feed updates may run at the same time. Callers read
 * the response and consume its entity, which hands the connection back to the pool.
 */
public class HttpManager {

	private static final int DEFAULT_TIMEOUT_MILLIS = 30000;
	private static final int MAX_TOTAL_CONNECTIONS = 20;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	private static HttpClient sHttpClient = null;

	private HttpManager() {
	}

	private static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT_MILLIS);
			HttpClientParams.setRedirecting(params, true);
			ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
			// Waiting for a free pooled connection must not block forever.
			ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT_MILLIS);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			sHttpClient = new DefaultHttpClient(connectionManager, params);
		}
		return sHttpClient;
	}

	/**
	 * GET of the url. A timeout of 0 keeps the default (see setTimeout).
	 */
	public static HttpResponse executeGet(String url, int timeout) throws IOException {
		HttpGet httpGet;
		try {
			httpGet = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid url: " + url, e);
		}
		setTimeout(httpGet, timeout);
		return execute(httpGet);
	}

	public static HttpResponse executePost(HttpPost httpPost, int timeout) throws IOException {
		setTimeout(httpPost, timeout);
		return execute(httpPost);
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		try {
			return getHttpClient().execute(request);
		} catch (IllegalStateException e) {
			// e.g. a request without host or with an unknown scheme
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * Sets the connect and read timeout of one request. Callers give the timeout in seconds
	 * (URLRequest(HttpPost) passes 10) or in milliseconds (SqlUpdateMgr passes 10000): values under
	 * 1000 are read as seconds. 0 or less keeps the client's default.
	 */
	private static void setTimeout(HttpUriRequest request, int timeout) {
		if (timeout > 0) {
			int millis = timeout < 1000 ? timeout * 1000 : timeout;
			HttpConnectionParams.setConnectionTimeout(request.getParams(), millis);
			HttpConnectionParams.setSoTimeout(request.getParams(), millis);
		}
	}
}
