package com.velvera.ipmi.activation;

/**
 * A software product key activated on a BMC: its name (e.g. "SFT-DCMS-SINGLE"), dates and
 * signature, as the BMC reports them.
 */
public class CSWProductKey {

	private String swName;
	private String createDate;
	private String expireDate;
	private String signature;

	public String getSwName() {
		return swName;
	}

	public void setSwName(String swName) {
		this.swName = swName;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
