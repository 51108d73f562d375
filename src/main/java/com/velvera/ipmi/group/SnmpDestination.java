package com.velvera.ipmi.group;

/**
 * Option of CommandForSetSNMPDestination: alert destination index (1 to 3), IP and MAC.
 */
public class SnmpDestination {
    public String ip;
    public String mac;
    public byte index;
}
