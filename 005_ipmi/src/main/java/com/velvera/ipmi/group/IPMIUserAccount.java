package com.velvera.ipmi.group;

/**
 * Option of CommandForCreateAccount: user slot, name, password and privilege level.
 */
public class IPMIUserAccount {
    byte userId;
    String username;
    String password;
    byte userPrivilege;
}
