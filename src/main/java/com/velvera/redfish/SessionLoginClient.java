package com.velvera.redfish;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.net.URI;
import java.net.http.HttpResponse;

/**
 * HTTPS requests to the BMC's Redfish service in a session: the first request logs in with the
 * configuration's user and password (SessionService), the others carry the session's token.
 */
public class SessionLoginClient implements AuthClient {

	static final String SESSIONS = "/redfish/v1/SessionService/Sessions";

	IPMIInterfaceConfig config;
	String token;
	String responseString;

	public SessionLoginClient(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public int send_https_get(String url) throws Exception {
		return send("GET", url, null);
	}

	public int send_https_patch(String url, String json) throws Exception {
		return send("PATCH", url, json);
	}

	/** The body of the last response. */
	public String getResponseString() {
		return responseString;
	}

	/** Logs in first while no session is open; a failed login's status is returned. */
	int send(String method, String url, String json) throws Exception {
		HttpResponse<String> response;
		if (token == null) {
			String login = new ObjectMapper().createObjectNode().put("UserName", config.getUserName())
					.put("Password", config.getPassword()).toString();
			response = BasicAuthClient.request("POST", URI.create(url).resolve(SESSIONS).toString(), login);
			responseString = response.body();
			token = response.headers().firstValue("X-Auth-Token").orElse(null);
			if (token == null)
				return response.statusCode();
		}
		response = BasicAuthClient.request(method, url, json, "X-Auth-Token", token);
		responseString = response.body();
		return response.statusCode();
	}
}
