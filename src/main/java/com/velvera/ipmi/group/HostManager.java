/*
 * Holds a group of hosts and runs one Command across them, publishing progress through Observable.
 * Hosts are kept both in a name-keyed Hashtable for lookup and in an ArrayList that fixes the run
 * order; addHost and removeHost update both. run walks the list in insertion order, skips hosts
 * whose test flag is off, and notifies observers before and after each execute, so a listener sees
 * a Host and then its Result. The two main methods build managers by hand for trial runs.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.MessageCenter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;

public class HostManager extends Observable{
    /**
     * Maps name to Host; used by getHost, setAllowTest and removeHost.
     */
    Hashtable nameToHost = new Hashtable();
    /**
     * Hosts in the order added; this order is the run order.
     */
    ArrayList hosts = new ArrayList();

    /**
     * Adding a name again replaces the map entry but appends another list entry, so the list keeps
     * the old host and the new one. Hashtable rejects a null name or host with
     * NullPointerException.
     */
    public void addHost(String name, Host host) {
        nameToHost.put(name, host);
        hosts.add(host);
    }

    public void removeHost(String name) {
        Object obj = nameToHost.get(name);
        // ArrayList.remove drops only the first matching element; an unknown name gives null,
        // which matches no host.
        hosts.remove(obj);
        nameToHost.remove(name);
    }

    public Object[] getHosts() {
        // Returns a new array, so later adds and removes do not change it.
        return hosts.toArray();
    }

    public Host getHost(String name) {
        return (Host) nameToHost.get(name);
    }

    public void setAllowTestForAll(boolean isAllow) {
        for (Iterator iter = hosts.iterator(); iter.hasNext();) {
            Host item = (Host) iter.next();
            item.setAllowTest(isAllow);
        }
    }

    /**
     * The name must be registered: an unknown name yields null, and the call then throws
     * NullPointerException.
     */
    public void setAllowTest(String name, boolean isAllow) {
        Host host = (Host) nameToHost.get(name);
        host.setAllowTest(isAllow);
    }

    /**
     * Runs synchronously on the caller's thread, one host after another.
     */
    public void run(Command command) {
    	for (int i=0;i<hosts.size();i++) {
    		Host aHost = (Host) hosts.get(i);
            // Hosts with the test flag off get no notifications and no execute.
            if (aHost.isAllowTest()) {
                // observers are told the host first, then its result
                setChanged();
                notifyObservers(aHost);
                Result result = command.execute(aHost);
                // Set again because the previous notifyObservers cleared the changed flag; without
                // this, the Result would not be delivered.
                setChanged();
                notifyObservers(result);
            }
        }
    }

    public static void main_org(String[] args) {
        Command command = null;

        Host h240 = new Host("192.168.10.240", "ADMIN", "ADMIN");
        Host h241 = new Host("192.168.10.241", "ADMIN", "ADMIN");

        HostManager hostManager = new HostManager();
        hostManager.addHost("1", h240);
        hostManager.addHost("2", h241);

        // Each assignment replaces the previous one, so run receives the last one, a
        // CommandForStartSOL, for both hosts.
        command = new CommandForPowerUp();
        command = new CommandForPowerDown();
        command = new CommandForPowerCycle();
        command = new CommandForPowerReset();
        command = new CommandForReadingFan();
        command = new CommandForReadingIntrusion();
        command = new CommandForReadingPowerSupply();
        command = new CommandForReadingTemperature();
        command = new CommandForReadingVoltage();
        command = new CommandForReadingPowerSupplyAndIntrusion();
        command = new CommandForReadingSensors();
        command = new CommandForGettingACPIState();
        command = new CommandForGettingFRU();
        command = new CommandForGettingDeviceInfo();
        command = new CommandForGettingLANConfiguration();
        command = new CommandForGettingSELInfo();
        command = new CommandForGettingSELRecords();
        command = new CommandForGettingSNMPConfiguration();
        command = new CommandForEnableUIDLED();
        command = new CommandForDisableUIDLED();
        command = new CommandForGracefulPowerCycle();
        command = new CommandForGracefulReboot();
        command = new CommandForGracefulShutdown();
        command = new CommandForStartSOL();

        hostManager.run(command);

        // The commands from here show the option each one expects: an IPMIUserAccount, dotted IP
        // strings, a colon-separated MAC, a community string, and a SnmpDestination with index 1
        // to 3.
        IPMIUserAccount account = new IPMIUserAccount();
        account.userId = 3;
        account.username = "user";
        account.password = "user";
        account.userPrivilege = 2;
        command = new CommandForCreateAccount();
        command.setOption(account);

        command = new CommandForSetGatewayIP();
        command.setOption("192.168.10.254");

        command = new CommandForSetGatewayMAC();
        command.setOption("00:0d:48:09:01:a7");

        command = new CommandForSetSubnetMask();
        command.setOption("255.255.255.0");

        command = new CommandForSetSNMPCommunity();
        command.setOption("Public_SNMP");

        SnmpDestination dest = new SnmpDestination();
        dest.ip = "192.168.10.117";
        dest.mac = "00:06:1B:D9:91:60";
        dest.index = 1;
        command = new CommandForSetSNMPDestination();
        command.setOption(dest);

        command = new CommandForCheckRMCPVersion();
        
    }
    
    /**
     * Builds a new manager with the hosts of the setting on each of 10000 passes, and prints
     * progress every 100 passes.
     */
    public static void main(String[] args) {
        // 10000 passes, each with a fresh manager and a fresh SEL records command.
        for (int i=0; i< 10000;i++) {
            // Only the println belongs to the if; it fires at 0, 100, and so on up to 9900, which
            // is 100 lines in all.
            if ((i%100)==0)
                System.out.println("i= " + i);
                
                Command command = null;

                // hosts from the setting -Dhosts=ip1,ip2,... (user ADMIN, password ADMIN)
                String[] ips = System.getProperty("hosts", "").split(",");

                HostManager hostManager = new HostManager();
                // Hosts are named by position starting at 1, so "a,b" gives the names "1" and "2".
                for (int j = 0; j < ips.length; j++)
                    hostManager.addHost(String.valueOf(j + 1), new Host(ips[j], "ADMIN", "ADMIN"));

                // Observers registered with the MessageCenter instance are cleared on every pass,
                // before the run.
                MessageCenter.getInstance().deleteObservers();
                command = new CommandForGettingSELRecords();
                hostManager.run(command);
        }
        
    }
    

}
