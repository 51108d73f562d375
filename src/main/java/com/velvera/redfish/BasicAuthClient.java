/*
 * Sends HTTPS requests to the Redfish service, with a basic Authorization header built from the
 * configuration's user and password on every call. Each public send method goes through send,
 * which builds that header, hands it to the static request builder, keeps the response body in
 * responseString and returns the status code. SessionLoginClient also calls request, with its own
 * headers. All instances share one HttpClient, which https() builds on first use.
 */
package com.velvera.redfish;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * HTTPS requests to the BMC's Redfish service with basic authorization: the configuration's user
 * and password. A BMC's certificate is self-signed, so any certificate is taken.
 */
public class BasicAuthClient implements AuthClient {

	/**
	 * Shared by every instance and thread; null until the first request builds it.
	 */
	private static HttpClient https;

	IPMIInterfaceConfig config;
	/**
	 * Replaced by each completed send, so it holds only the last response's body; null before the
	 * first.
	 */
	String responseString;

	public BasicAuthClient(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public int send_https_get(String url) throws Exception {
		return send("GET", url, null);
	}

	/** Tries up to n times while the service does not answer. */
	public int send_https_get(String url, int n) throws Exception {
		// With n = 3, attempts 1 and 2 swallow an IOException and attempt 3 rethrows it; with n of
		// 1 or less the first failure is rethrown. Any status code, even an error one, returns at
		// once without another try.
		for (int i = 1;; i++) {
			try {
				return send_https_get(url);
			} catch (IOException e) {
				if (i >= n)
					throw e;
			}
		}
	}

	public int send_https_patch(String url, String json) throws Exception {
		return send("PATCH", url, json);
	}

	public int send_https_post(String url, String json) throws Exception {
		return send("POST", url, json);
	}

	public int send_https_delete(String url) throws Exception {
		return send("DELETE", url, null);
	}

	/** The body of the last response. */
	public String getResponseString() {
		return responseString;
	}

	int send(String method, String url, String json) throws Exception {
		// User "u" and password "p" give "u:p", sent as "Basic dTpw".
		String user = config.getUserName() + ":" + config.getPassword();
		HttpResponse<String> response = request(method, url, json, "Authorization",
				"Basic " + Base64.getEncoder().encodeToString(user.getBytes("UTF-8")));
		responseString = response.body();
		return response.statusCode();
	}

	/** One request (json: its body, or null) with the given header names and values. */
	static HttpResponse<String> request(String method, String url, String json, String... headers) throws Exception {
		// The 20 seconds bound the wait for the response; a null json sends no body and no
		// Content-Type header.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20))
				.method(method, json == null ? BodyPublishers.noBody() : BodyPublishers.ofString(json))
				.header("Accept", "application/json");
		// Headers come in name/value pairs; an odd count makes headers[i + 1] throw.
		for (int i = 0; i < headers.length; i += 2)
			request.header(headers[i], headers[i + 1]);
		if (json != null)
			request.header("Content-Type", "application/json");
		return https().send(request.build(), BodyHandlers.ofString());
	}

	/**
	 * Synchronized, so two threads making their first requests at the same time still build only
	 * one client.
	 */
	static synchronized HttpClient https() throws Exception {
		if (https == null) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {new X509ExtendedTrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
				}

				public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
			// The 10-second connect timeout holds for every request, apart from each request's own
			// 20-second limit.
			https = HttpClient.newBuilder().sslContext(context).version(HttpClient.Version.HTTP_1_1)
					.connectTimeout(Duration.ofSeconds(10)).build();
		}
		return https;
	}
}
