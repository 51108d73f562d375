package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOOBLicenseCommand;
import com.velvera.ipmi.activation.CSWProductKey;

import java.util.ArrayList;

/**
 * Software licences that the BMC keeps itself, over IPMI (IPMIOOBLicenseCommand): the OOB key
 * and the node product keys. LicenseManager uses it where the BMC has a software FRU.
 */
public class ActivationAPI {

	public enum License { NONE, SFT_OOB_LIC, SFT_DCMS_SINGLE }

	IPMIOOBLicenseCommand command;

	public ActivationAPI(IPMIInterface ipmiInterface) {
		command = new IPMIOOBLicenseCommand(ipmiInterface);
	}

	/**
	 * SFT_DCMS_SINGLE when a node product key of that name is activated, else SFT_OOB_LIC when
	 * the OOB key is, else NONE.
	 */
	public License getProductKeyLicense() throws IPMIException {
		for (CSWProductKey key : getNodeProductKeyList())
			if (key.getSwName().contains("SFT-DCMS-SINGLE"))
				return License.SFT_DCMS_SINGLE;
		return checkOOBKey() ? License.SFT_OOB_LIC : License.NONE;
	}

	public ArrayList<CSWProductKey> getNodeProductKeyList() throws IPMIException {
		ArrayList<CSWProductKey> list = new ArrayList<CSWProductKey>();
		for (int i = 0;; i++) {
			byte[] data = command.license(IPMIOOBLicenseCommand.GET_NODE_PRODUCT_KEY, new byte[] {(byte) i},
					"get node product key");
			if (i >= (data[0] & 0xff))
				return list;
			String[] fields = new String(data, 1, data.length - 1).split("\0", -1);
			CSWProductKey key = new CSWProductKey();
			key.setSwName(fields[0]);
			key.setCreateDate(fields[1]);
			key.setExpireDate(fields[2]);
			key.setSignature(fields[3]);
			list.add(key);
		}
	}

	/** True when the OOB key is activated. */
	public boolean checkOOBKey() throws IPMIException {
		return command.license(IPMIOOBLicenseCommand.GET_OOB_KEY, new byte[0], "get OOB key")[0] == 1;
	}

	public void clearOOBLicense() throws IPMIException {
		command.license(IPMIOOBLicenseCommand.CLEAR_OOB_KEY, new byte[0], "clear OOB key");
	}

	public void clearNodeProductKeyAll() throws IPMIException {
		command.license(IPMIOOBLicenseCommand.CLEAR_NODE_PRODUCT_KEYS, new byte[0], "clear node product keys");
	}

	/** False when the BMC refuses the key. */
	public boolean activateOOBKey(String key) {
		IPMIMessage resMessage = command.licenseCommand(IPMIOOBLicenseCommand.ACTIVATE_OOB_KEY, key.getBytes());
		return resMessage != null && resMessage.completionCode == 0;
	}
}
