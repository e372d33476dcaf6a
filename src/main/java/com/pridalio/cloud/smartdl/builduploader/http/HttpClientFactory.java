/*
 * One pooled connection manager and one request config are built in a static block, and two
 * clients that share them are created from them. The getters return those clients or throw if
 * startup failed. Every caller reuses the same instances.
 */
package com.pridalio.cloud.smartdl.builduploader.http;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientFactory {
	private static CloseableHttpClient httpClient = null;
	private static CloseableHttpClient httpsClient = null;

	// seconds
	private static final int TIME_OUT = 60;

	/**
	 * The pool allows 50 connections in total and 20 per route.
	 */
	private static final int MAX_HTTP_CONNECTION_COUNT = 50;
	private static final int DEFAULT_MAX_HTTP_CONNECTION_COUNT = 20;
	private static PoolingHttpClientConnectionManager connectionManager = null;
	private static RequestConfig requestConfig = null;

	static {
		try {
			connectionManager = new PoolingHttpClientConnectionManager();
			connectionManager.setMaxTotal(MAX_HTTP_CONNECTION_COUNT);
			connectionManager.setDefaultMaxPerRoute(DEFAULT_MAX_HTTP_CONNECTION_COUNT);

			// TIME_OUT * 1000 gives 60000 ms. This applies to connecting, to leasing a connection
			// from the pool and to waiting for data on the socket.
			requestConfig = RequestConfig.custom().setConnectTimeout(TIME_OUT * 1000).setConnectionRequestTimeout(TIME_OUT * 1000)
					.setSocketTimeout(TIME_OUT * 1000).build();

			// If any earlier step throws, these fields stay null and the matching getter throws a
			// RuntimeException.
			httpClient = createHttpClient();
			httpsClient = createHttpsClient();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static CloseableHttpClient getCloseableHttpClient(boolean useHttps) {
		// Selects which of the two shared clients to return.
		return (true == useHttps) ? getHttpsClient() : getHttpClient();
	}

	public static CloseableHttpClient getHttpClient() {
		if (httpClient != null) {
			return httpClient;
		} else {
			throw new RuntimeException("HttpClient was not properly initialized.");
		}
	}

	public static CloseableHttpClient getHttpsClient() {
		if (httpsClient != null) {
			return httpsClient;
		} else {
			throw new RuntimeException("HttpsClient was not properly initialized.");
		}
	}

	private static CloseableHttpClient createHttpClient() {
		// The manager is marked as shared, so closing one client leaves the pool open for the
		// other.
		return HttpClients.custom().setConnectionManager(connectionManager).setConnectionManagerShared(true)
				.setDefaultRequestConfig(requestConfig).build();
	}

	/**
	 * Built the same way as the plain client. The pooling manager's default registry handles both
	 * http and https schemes, using its default socket factories.
	 */
	private static CloseableHttpClient createHttpsClient() {
		CloseableHttpClient httpsClient = null;
		try {
			// Default certificate and hostname verification from the shared connection manager.
			httpsClient = HttpClients.custom()
					.setConnectionManager(connectionManager).setConnectionManagerShared(true)
					.setDefaultRequestConfig(requestConfig).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpsClient;
	}
}
