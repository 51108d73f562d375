package com.velvera.ipmi.group;

/**
 * Option of CommandForCreateAccount: user slot, name, password and privilege level.
 */
public class IPMIUserAccount {
    public byte userId;
    public String username;
    public String password;
    public byte userPrivilege;
}
