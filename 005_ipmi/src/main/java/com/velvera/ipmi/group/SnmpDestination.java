package com.velvera.ipmi.group;

/**
 * Option of CommandForSetSNMPDestination: alert destination index (1 to 3), IP and MAC.
 */
public class SnmpDestination {
    String ip;
    String mac;
    byte index;
}
