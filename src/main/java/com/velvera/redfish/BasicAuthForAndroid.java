package com.velvera.redfish;

import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * The basic-authorization client that RedfishHttpUtils uses on Android; on this platform it is
 * BasicAuthClient.
 */
public class BasicAuthForAndroid extends BasicAuthClient {

	public BasicAuthForAndroid(IPMIInterfaceConfig config) {
		super(config);
	}
}
