/*
 * Shows, clears or sets the IPv6 DNS server through IPMI. runCommand first builds an
 * IPMILanCommand on the shared interface and stops when getIPProtocol returns 0, the IPv4-only
 * case. Otherwise it reads or clears through IPMIOEMIpv6Command, and sets through
 * IPMIOEMWebSettingCommand. preValidate screens the parameter before runCommand runs. Both methods
 * treat a null parameter array as "show". Only the clear and set paths check for system lockdown.
 */
package com.velvera.ipmi.text;

import EvriVex.NetworkSettingUtility;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMILanIPV6DNSCommand  extends SuperBladeCommand {

   

    public boolean preValidate() {
        // A null array means "show". Otherwise only "clear" or an address that
        // NetworkSettingUtility accepts as IPv6 (without prefix) passes. This assumes a non-null
        // array has at least one element.
        if ((this.parameters == null) || (this.parameters[0].equalsIgnoreCase("clear"))
                || NetworkSettingUtility.isValidIPv6(this.parameters[0], false)) {
            return true;
        }
        MOut.G(this).println("Invalid parameter");
        printUsage();
        return false;
    }

    public void runCommand()
            throws Exception {
        // The helper is created without an interface, so it must be given the same interface as
        // this command before getIPProtocol is called.
        IPMILanCommand lanCMD = new IPMILanCommand(null);
        lanCMD.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        if (lanCMD.getIPProtocol() == 0) {
            MOut.G(this).println("Current protocol is IPv4 only");
            statusCode = 156;
            return;
        }

        IPMIOEMIpv6Command ipv6CMD = new IPMIOEMIpv6Command(null);
        ipv6CMD.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        if (this.parameters == null) {
            byte[] dns = ipv6CMD.getIPV6DNS();
            String IP;
            if (dns == null) {
                IP = "empty";
            } else {
                // The returned bytes are decoded with the platform default charset and printed as
                // they are.
                IP = new String(dns);
            }
            MOut.G(this).println("Current DNS setting is: " + IP);
            printUsage();
            statusCode = 0;
        }
        else if (this.parameters[0].equalsIgnoreCase("clear")) {
            // When the system is locked down the method returns before anything is changed,
            // leaving statusCode to whatever checkIfSystemLockdown set.
            if (checkIfSystemLockdown()) {
                return;
            }
            boolean isSuccess = ipv6CMD.clearIPV6DNS();
            // A false result from clearIPV6DNS is read as "nothing to clear", so both outcomes end
            // with status 0.
            if (isSuccess) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("DNS is empty");
                statusCode = 0;
            }
        } else {
            if (checkIfSystemLockdown()) {
                return;
            }
            IPMIOEMWebSettingCommand web = new IPMIOEMWebSettingCommand(
                    this.ipmiCMMOEMCommand.getIPMIInterface());
            // The address is passed exactly as typed; preValidate has already required it to be a
            // valid IPv6 address without a prefix.
            boolean isSuccess = web.setDNS(this.getParameters()[0], (byte)1, (byte)1);
            if (isSuccess) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Set DNS failed");
                printUsage();
                statusCode = 149;
            }
        }
    }

    public void printUsage() {
        MOut.G(this).println("To set DNS  : ipmi lan ipv6 dns [ip]");
        MOut.G(this).println("To clear DNS: ipmi lan ipv6 dns clear");
    }
}
