package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SELInfo;

import java.util.ArrayList;

/**
 * One BMC of the group: its connection settings (administrator privilege), whether runs include
 * it, and the SDR/SEL data that commands keep for it.
 */
public class Host {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    boolean allowTest = true;
    SDRInfo sdrInfo;
    ArrayList sdrRecords;
    SELInfo selInfo;
    ArrayList selRecords;

    public Host(String ip, String userName, String password) {
        config.setIp(ip);
        config.setUserName(userName);
        config.setPassword(password);
    }

    public String getIp() {
        return config.getIp();
    }

    public String getUserName() {
        return config.getUserName();
    }

    public String getPassword() {
        return config.getPassword();
    }

    public boolean isAllowTest() {
        return allowTest;
    }

    public void setAllowTest(boolean allowTest) {
        this.allowTest = allowTest;
    }
}
