package com.velvera.redfish;

/**
 * A client of the BMC's Redfish service that keeps its own authorization: BasicAuthClient or
 * SessionLoginClient.
 */
public interface AuthClient {

	int send_https_get(String url) throws Exception;

	int send_https_patch(String url, String json) throws Exception;

	String getResponseString();
}
