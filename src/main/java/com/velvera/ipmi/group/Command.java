package com.velvera.ipmi.group;

/**
 * One job that HostManager.run carries out on each allowed host. The option is the job's input
 * (an IPMIUserAccount, String, SnmpDestination, FRU or Byte, as the subclass expects).
 */
public abstract class Command {
    protected Object option;

    public void setOption(Object option) {
        this.option = option;
    }

    public abstract Result execute(Host host);
}
