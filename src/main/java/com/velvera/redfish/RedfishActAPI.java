package com.velvera.redfish;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.activation.CSWProductKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Software licences that the BMC keeps in its Redfish service (LicenseService): LicenseManager
 * uses it where the BMC has no software FRU.
 */
public class RedfishActAPI {

	static final String LICENSE_SERVICE = "/redfish/v1/LicenseService/";
	static final String LICENSES = LICENSE_SERVICE + "Licenses/";

	IPMIInterfaceConfig config;

	public RedfishActAPI(IPMIInterfaceConfig config) {
		this.config = config;
	}

	String url(String path) {
		return "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + path;
	}

	/** True when the BMC's licence service answers and is enabled; false on any failure. */
	public boolean checkIfLicenseSupported() {
		RedfishHttpUtils utils = new RedfishHttpUtils();
		try {
			int result = utils.sendRedfishGet(config, url(LICENSE_SERVICE));
			return 200 <= result && result <= 210 && "true".equals(utils.getEntry().get("ServiceEnabled"));
		} catch (Exception e) {
			return false;
		}
	}

	/** The installed licences by URL, each as RedfishHttpUtils.getEntry reads it. */
	Map<String, HashMap<String, String>> getLicenses() throws Exception {
		Map<String, HashMap<String, String>> licenses = new LinkedHashMap<String, HashMap<String, String>>();
		RedfishHttpUtils utils = new RedfishHttpUtils();
		int result = utils.sendRedfishGet(config, url(LICENSES));
		if (result < 200 || 210 < result)
			throw new Exception("Licenses: HTTP status " + result);
		for (HashMap<String, String> member : utils.getEntryList()) {
			RedfishHttpUtils license = new RedfishHttpUtils();
			String url = url(member.get("@odata.id"));
			result = license.sendRedfishGet(config, url);
			if (result < 200 || 210 < result)
				throw new Exception(url + ": HTTP status " + result);
			licenses.put(url, new HashMap<String, String>(license.getEntry()));
		}
		return licenses;
	}

	public ArrayList<CSWProductKey> getProductKeyList() throws Exception {
		ArrayList<CSWProductKey> list = new ArrayList<CSWProductKey>();
		for (HashMap<String, String> license : getLicenses().values()) {
			CSWProductKey key = new CSWProductKey();
			key.setSwName(license.get("Name"));
			key.setCreateDate(license.get("InstallDate"));
			key.setExpireDate(license.get("ExpirationDate"));
			key.setSignature(license.get("LicenseString"));
			list.add(key);
		}
		return list;
	}

	/** Deletes the licences whose name holds "SFT-OOB-LIC". */
	public void clearOOBLicense() throws Exception {
		for (Map.Entry<String, HashMap<String, String>> license : getLicenses().entrySet()) {
			String name = license.getValue().get("Name");
			if (name != null && name.contains("SFT-OOB-LIC"))
				new BasicAuthClient(config).send_https_delete(license.getKey());
		}
	}

	/** Installs a licence key; the HTTP status (200..210: installed). */
	public int ActivateLicense(String key) throws Exception {
		String body = new ObjectMapper().createObjectNode().put("LicenseString", key).toString();
		return new BasicAuthClient(config).send_https_post(url(LICENSES), body);
	}
}
