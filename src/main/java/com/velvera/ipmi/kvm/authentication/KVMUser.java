package com.velvera.ipmi.kvm.authentication;

/**
 * The user and password a KVM viewer logs in to the CMM with, as the CMM's web page gives them,
 * and whether the viewer is to encrypt with Blowfish.
 */
public class KVMUser {

	private String username;
	private String password;
	private boolean blowFish;

	public KVMUser(String username, String password, boolean blowFish) {
		this.username = username;
		this.password = password;
		this.blowFish = blowFish;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isBlowFish() {
		return blowFish;
	}
}
