/*
 * Builds LAN configuration requests, sends them through an IPMIInterface, and turns the replies
 * into text or numbers. Two low-level builders pack a channel, a parameter selector and either
 * payload bytes or set and block selectors into a message with function byte 48, then hand it to
 * the interface. The address, community and destination helpers all go through one of those
 * builders on channel 0x1. Most setters check the text, split it into raw bytes, and return true
 * only for a non-null reply with completion code 0. Getters read fixed offsets of the reply data,
 * and on a missing reply or a non-zero completion code every helper posts a message to
 * MessageCenter and returns null, false or 0.
 */
package com.velvera.ipmi;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ipmiInterface field and setIPMIInterface come from the superclass chain. Every request below
 * is sent through that field, so it must be set before any method other than the two static
 * validators is called.
 */
public class IPMILanCommand extends IPMICommand {

    /**
     * Passes the interface straight to the superclass. main builds an instance with null and
     * supplies a live interface later through setIPMIInterface, once per session.
     */
    public IPMILanCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    /**
     * Set LAN Configuration Parameters command
     *
     * @return The IPMI Message. Return null when error.
     */
    public IPMIMessage setLanConfigurationParameterCommand(byte channelNumber, byte selector, byte[] pData) {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[2 + pData.length];
        data[0] = channelNumber;
        data[1] = selector;
        System.arraycopy(pData, 0, data, 2, pData.length);
        // Command 1 under function byte 48 is the set form. The get builder uses the same 48 with
        // command 2, and the statistics request uses command 4.
        ipmiMessage.setCommandAndData((byte) 48, (byte) 1, data);
        // Callers take a null reply as a failed exchange. Otherwise they check completionCode
        // before reading data.
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get LAN Configuration Parameters command
     *
     * @return The IPMI Message. Return null when error.
     */
    public IPMIMessage getLanConfigurationParameterCommand(byte channelNumber, byte selector, byte setSelector, byte blockSelector) {
        IPMIMessage ipmiMessage = new IPMIMessage();
        // Exactly four bytes: channel, parameter selector, set selector and block selector. Most
        // getters pass 0 for the last two, while the destination getters put the destination index
        // in the set selector.
        byte[] data = new byte[4];
        data[0] = channelNumber;
        data[1] = selector;
        data[2] = setSelector;
        data[3] = blockSelector;
        ipmiMessage.setCommandAndData((byte) 48, (byte) 2, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get IP/UDP/RMCP Statistics command
     *
     * @return The IPMI Message. Return null when error.
     */
    public IPMIMessage getIP_UDP_RMCP_StatisticsCommand(boolean clear) {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[2];
        // Unlike the LAN parameter helpers, this request has a fixed channel of 0x01. Only the
        // clear flag varies, encoded as 1 or 0.
        data[0] = 0x01;//channel number
        data[1] = clear ? (byte) 0x01 : (byte) 0x00;//clear
        ipmiMessage.setCommandAndData((byte) 48, (byte) 4, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get IP address and return it (w.x.y.z form). Return null if error.
     *
     * @return Return IP address
     */
    public String getIP() {
        // Reply data[0] comes before the parameter bytes, so the four octets are read from data[1]
        // to data[4]. setIP writes the same octets at offsets 0 to 3 of its payload.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 3, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                // Each byte is masked with 0xff so octets above 127 print unsigned: a stored byte
                // -64 becomes 192.
                return new StringBuffer().append(resMessage.data[1] & 0xff).append(".").append(resMessage.data[2] & 0xff).append(".").append(resMessage.data[3] & 0xff).append(".").append(resMessage.data[4] & 0xff).toString();
            } else {
                // A reply with a non-zero completion code is reported through MessageCenter, using
                // the text GlobalDefine gives for that code.
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            // A null reply means the send produced nothing, and that is reported as a generic
            // failure.
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Set IP address (w.x.y.z form).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setIP(String ip) {
        byte[] data = new byte[4];
        // Validation runs first, so only four dotted groups of 0 to 255 reach the parse. The
        // tokenizer loop also returns false if it gets fewer than four tokens.
        if (!isIPAddress(ip)) {
            MessageCenter.getInstance().put(this, "IP format error!");
            return false;
        }
        StringTokenizer st = new StringTokenizer(ip, ".");
        for (int i = 0; i < 4; i++) {
            if (st.hasMoreTokens()) {
                // Integer.parseInt gives 0 to 255, and the cast keeps the low eight bits: "192"
                // becomes byte -64, which the masked read in getIP turns back into 192.
                data[i] = (byte) Integer.parseInt(st.nextToken());
            } else {
                MessageCenter.getInstance().put(this, "IP format error!");
                return false;
            }
        }
        // Selector 3 carries the four raw octets as the parameter data.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 3, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get the MAC address and return it (XX:XX:XX:XX:XX:XX format). Return null if
     * error.
     *
     * @return Return MAC address
     */
    public String getMAC() {
        // The six bytes data[1] to data[6] are each passed through ByteUtility.byteToHex and
        // joined with colons. This is the same order setMAC writes them in.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 5, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(ByteUtility.byteToHex(resMessage.data[1])).append(":").append(ByteUtility.byteToHex(resMessage.data[2])).append(":").append(ByteUtility.byteToHex(resMessage.data[3])).append(":").append(ByteUtility.byteToHex(resMessage.data[4])).append(":").append(ByteUtility.byteToHex(resMessage.data[5])).append(":").append(ByteUtility.byteToHex(resMessage.data[6])).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Like getMAC, with an IPMIException instead of null.
     */
    public String getMACEx() throws IPMIException {
        // Calls getMAC, so the failure has already been posted to MessageCenter before this
        // exception with its fixed message is thrown.
        String mac = getMAC();
        if (mac == null) {
            throw new IPMIException("Can't get MAC address");
        }
        return mac;
    }

    /**
     * Set MAC address (XX:XX:XX:XX:XX:XX format).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setMAC(String mac) {
        byte[] data = new byte[6];
        // isMacAddress demands exactly six colon-separated pairs of hex digits. Single-digit
        // groups such as "0:1:2:3:4:5" are rejected before any parsing.
        if (!isMacAddress(mac)) {
            MessageCenter.getInstance().put(this, "MAC format error!");
            return false;
        }
        StringTokenizer st = new StringTokenizer(mac, ":");
        for (int i = 0; i < 6; i++) {
            if (st.hasMoreTokens()) {
                // Each pair is parsed in base 16 and masked: "ff" gives 255, stored as byte -1
                // with the same bit pattern.
                data[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
            } else {
                MessageCenter.getInstance().put(this, "MAC format error!");
                return false;
            }
        }
        // Selector 5 carries the six raw MAC bytes.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 5, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get the subnet mask and return it (w.x.y.z format). Return null if error.
     *
     * @return Return subnet mask
     */
    public String getSubnetMask() {
        // Selector 6, with the same reply layout and unsigned masking as getIP.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 6, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(resMessage.data[1] & 0xff).append(".").append(resMessage.data[2] & 0xff).append(".").append(resMessage.data[3] & 0xff).append(".").append(resMessage.data[4] & 0xff).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Set subnet mask (w.x.y.z format).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setSubnetMask(String mask) {
        byte[] data = new byte[4];
        // The mask goes through the same dotted-quad check as an IP address. Nothing here looks at
        // its bit layout.
        if (!isIPAddress(mask)) {
            MessageCenter.getInstance().put(this, "Subnet Mask format error!");
            return false;
        }
        StringTokenizer st = new StringTokenizer(mask, ".");
        for (int i = 0; i < 4; i++) {
            if (st.hasMoreTokens()) {
                data[i] = (byte) Integer.parseInt(st.nextToken());
            } else {
                MessageCenter.getInstance().put(this, "MASK format error!");
                return false;
            }
        }
        // Selector 6. Otherwise the flow matches setIP, including the two levels of failure
        // reporting.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 6, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get the gateway IP and return it (w.x.y.z format). Return null if error.
     *
     * @return Return gateway ip address
     */
    public String getGatewayIP() {
        // Selector 12, read and formatted exactly like getIP.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 12, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(resMessage.data[1] & 0xff).append(".").append(resMessage.data[2] & 0xff).append(".").append(resMessage.data[3] & 0xff).append(".").append(resMessage.data[4] & 0xff).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Set gateway IP (w.x.y.z format).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setGatewayIP(String gatewayIP) {
        byte[] data = new byte[4];
        // Uses the IP address pattern, so the four-token loop below only runs on a string that
        // already has four valid groups.
        if (!isIPAddress(gatewayIP)) {
            MessageCenter.getInstance().put(this, "Gateway IP format error!");
            return false;
        }
        StringTokenizer st = new StringTokenizer(gatewayIP, ".");
        for (int i = 0; i < 4; i++) {
            if (st.hasMoreTokens()) {
                data[i] = (byte) Integer.parseInt(st.nextToken());
            } else {
                MessageCenter.getInstance().put(this, "gatewayIP format error!");
                return false;
            }
        }
        // Selector 12 carries the four gateway octets.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 12, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get the gateway MAC address and return it (XX:XX:XX:XX:XX:XX format).
     * Return null if error.
     *
     * @return Return gateway MAC address
     */
    public String getGatewayMAC() {
        // Selector 13, formatted like getMAC from data[1] to data[6].
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 13, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(ByteUtility.byteToHex(resMessage.data[1])).append(":").append(ByteUtility.byteToHex(resMessage.data[2])).append(":").append(ByteUtility.byteToHex(resMessage.data[3])).append(":").append(ByteUtility.byteToHex(resMessage.data[4])).append(":").append(ByteUtility.byteToHex(resMessage.data[5])).append(":").append(ByteUtility.byteToHex(resMessage.data[6])).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Set gateway MAC (XX:XX:XX:XX:XX:XX format).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setGatewayMAC(String gatewayMAC) {
        byte[] data = new byte[6];
        // Same six-pair hex check as setMAC before any byte is parsed.
        if (!isMacAddress(gatewayMAC)) {
            MessageCenter.getInstance().put(this, "setGateway MAC format error!");
            return false;
        }
        StringTokenizer st = new StringTokenizer(gatewayMAC, ":");
        for (int i = 0; i < 6; i++) {
            if (st.hasMoreTokens()) {
                data[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
            } else {
                MessageCenter.getInstance().put(this, "gateway MAC format error!");
                return false;
            }
        }
        // Selector 13 carries the six raw gateway MAC bytes.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 13, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get the community string. Return null if error.
     *
     * @return Return community string.
     */
    public String getCommunityString() {        //the community string field is 18 bytes
        // Selector 16. The parameter is read as 18 bytes at data[1] to data[18], matching the
        // fixed size setCommunityString always sends.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 16, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                byte[] data = new byte[18];
                System.arraycopy(resMessage.data, 1, data, 0, data.length);
                // The bytes are decoded with the platform default charset and trimmed. trim drops
                // characters up to U+0020 at both ends, which removes the zero padding
                // setCommunityString adds after short strings.
                return new String(data).trim();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Set community string.
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setCommunityString(String communityString) {
        //if communityString >18 just cut to 18
        byte[] data = new byte[18];
        // Copies the default-charset encoding into a zero-filled 18-byte array. "public" fills 6
        // bytes with 12 zeros after it, and a 20-byte string keeps its first 18. A null argument
        // throws NullPointerException here.
        System.arraycopy(communityString.getBytes(), 0, data, 0, Math.min(communityString.getBytes().length, data.length));
        // Unlike the address setters, there is no format check: any string is sent as selector 16.
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 16, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Get number of destination and return it as an integer
     *
     * @return Return number of destination
     */
    public int getNumberOfDestination() {
        // Selector 17. The count is the single byte at data[1].
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 17, (byte) 0, (byte) 0);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                // The byte is widened without masking, so it is read as -128 to 127. Errors return
                // 0, which makes main's destination loop run zero times.
                return (resMessage.data[1]);
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return 0;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return 0;
        }
    }

    /**
     * Get destination IP address and return it (w.x.y.z form). Return null if
     * error.
     *
     * @return Return IP address
     */
    public String getDestinationIP(byte index) {
        // data[4] to data[7] in the reply line up with payload offsets 3 to 6 written by
        // setDesitnationIPandMAC, shifted by the leading data[0].
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 19, index, (byte) 0);    //send 0x01 ,0x13,index,0 to get destination IP address
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(resMessage.data[4] & 0xff).append(".").append(resMessage.data[5] & 0xff).append(".").append(resMessage.data[6] & 0xff).append(".").append(resMessage.data[7] & 0xff).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Get the destination MAC address and return it (XX:XX:XX:XX:XX:XX format).
     * Return null if error.
     *
     * @return Return MAC address
     */
    public String getDestinationMAC(byte index) {
        // Sends its own request with the same selector and index as getDestinationIP, so reading
        // both values takes two round trips. The MAC at data[8] to data[13] corresponds to setter
        // payload offsets 7 to 12.
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 19, index, (byte) 0);    //byte 8,9,10,11,12,13 is dest MAC
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return new StringBuffer().append(ByteUtility.byteToHex(resMessage.data[8])).append(":").append(ByteUtility.byteToHex(resMessage.data[9])).append(":").append(ByteUtility.byteToHex(resMessage.data[10])).append(":").append(ByteUtility.byteToHex(resMessage.data[11])).append(":").append(ByteUtility.byteToHex(resMessage.data[12])).append(":").append(ByteUtility.byteToHex(resMessage.data[13])).toString();
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
            return null;
        }
    }

    /**
     * Get the IP protocols in use (parameter 51, IPv6/IPv4 Addressing Enables): 0 IPv4 only,
     * 1 IPv6 only, 2 both. A BMC without IPv6 support has no such parameter: 0 on any error.
     *
     * @return Return the protocols
     */
    public int getIPProtocol() {
        IPMIMessage resMessage = getLanConfigurationParameterCommand((byte) 0x1, (byte) 51, (byte) 0, (byte) 0);
        // The inherited succeeded check decides whether data may be read. On success the value is
        // data[1] widened as a signed byte.
        return succeeded(resMessage, "get LAN configuration") ? resMessage.data[1] : 0;
    }

    /**
     * matches() requires the whole string to fit, so "00:11:22:33:44:55" with a trailing space
     * fails. Upper and lower case hex both pass.
     */
    public static boolean isMacAddress(String macAddressCandidate) {
        Pattern macPattern = Pattern.compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");
        Matcher m = macPattern.matcher(macAddressCandidate);
        return m.matches();
    }

    public static boolean isIPAddress(String ipAddressCandidate) {
        // Four groups of one to three decimal digits joined by dots, each 0..255. matches()
        // requires the whole string to fit, so leading or trailing text fails.
        Pattern ipPattern = Pattern.compile("(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])");
        Matcher m = ipPattern.matcher(ipAddressCandidate);
        return m.matches();
    }

    /**
     * Set destination IP address (w.x.y.z form) and MAC address (XX:XX:XX:XX:XX:XX format).
     *
     * @return Return true if success. Otherwise return false.
     */
    public boolean setDesitnationIPandMAC(byte index, String ip, String mac) {
        // The payload is 13 bytes: index at 0, two zero bytes at 1 and 2, IP octets at 3 to 6, and
        // MAC bytes at 7 to 12. The set builder adds the channel and selector 19 in front, 15
        // bytes in all.
        byte[] data = new byte[13];
        int i;
        //prepare IP data
        byte[] ipBytes = new byte[4];
        // Unlike setIP, this text is not run through isIPAddress. Only a shortage of tokens is
        // reported as a format error, and a non-numeric token makes Integer.parseInt throw
        // NumberFormatException out of the method.
        StringTokenizer st = new StringTokenizer(ip, ".");
        for (i = 0; i < 4; i++) {
            if (st.hasMoreTokens()) {
                ipBytes[i] = (byte) Integer.parseInt(st.nextToken());
            } else {
                MessageCenter.getInstance().put(this, "IP format error!");
                return false;
            }
        }
        //prepare MAC data

        byte[] macBytes = new byte[6];
        // The MAC gets the same treatment: fewer than six tokens returns false, extra tokens are
        // ignored, and a token that is not hex throws NumberFormatException.
        st = new StringTokenizer(mac, ":");
        for (i = 0; i < 6; i++) {
            if (st.hasMoreTokens()) {
                macBytes[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
            } else {
                MessageCenter.getInstance().put(this, "MAC format error!");
                return false;
            }
        }
        //set data
        data[0] = index;
        data[1] = 0x00;
        data[2] = 0x00;
        // These offsets place the octets right after the two zero bytes. Moving either range would
        // shift what getDestinationIP and getDestinationMAC read back.
        System.arraycopy(ipBytes, 0, data, 3, 4);
        System.arraycopy(macBytes, 0, data, 7, 6);
        IPMIMessage resMessage = setLanConfigurationParameterCommand((byte) 0x1, (byte) 19, data);
        if (resMessage != null) {
            if (resMessage.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
            return false;
        }
    }

    /**
     * Runs up to 100000 rounds against the BMC address in the bmc.ip system property. Each round
     * logs in, reads every LAN setting this class offers, and closes the session.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 0x04);
        // One session controller serves all rounds. Its startup and closeSession pair up once per
        // iteration.
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
        for (int i = 0; i < 100000; i++) {
            // The pause comes before rounds 0, 10, 20 and so on, so the first session already
            // waits five seconds. An interrupt only cuts that pause short.
            if (i % 10 == 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                }
            }
            // A fresh interface is started every round. A null result ends main at once, without a
            // closeSession call.
            IPMIInterface rmcp = sessionController.startup(config);
            if (rmcp == null) {
                MessageCenter.getInstance().put("Network error");
                return;
            }
            MessageCenter.getInstance().put("RMCP Login successfully");
            // The same command object is reused and pointed at this round's interface before any
            // getter runs.
            ipmiLanCommand.setIPMIInterface(rmcp);

            String ip = ipmiLanCommand.getIP();
            if (ip != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("IP = ").append(ip).toString());
            }

            String mac = ipmiLanCommand.getMAC();
            if (mac != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("MAC = ").append(mac).toString());
            }

            String subnetMask = ipmiLanCommand.getSubnetMask();
            if (subnetMask != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("Subnet Mask = ").append(subnetMask).toString());
            }

            String getwayIP = ipmiLanCommand.getGatewayIP();
            if (getwayIP != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("Getway IP = ").append(getwayIP).toString());
            }

            String getwayMAC = ipmiLanCommand.getGatewayMAC();
            if (getwayMAC != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("Getway MAC = ").append(getwayMAC).toString());
            }

            String communityString = ipmiLanCommand.getCommunityString();
            if (communityString != null) {
                MessageCenter.getInstance().put(new StringBuffer().append("Community String = ").append(communityString).toString());
            }

            int numberOfDestination = ipmiLanCommand.getNumberOfDestination();
            MessageCenter.getInstance().put(new StringBuffer().append("Number of Destination = ").append(numberOfDestination).toString());
            // A count of 0, including the error value, skips this loop. Each index is cast to byte
            // for the set selector.
            for (int j = 0; j < numberOfDestination; j++) {

                String dIP = ipmiLanCommand.getDestinationIP((byte) j);
                // Each lookup sends its own request. The line is printed only when the IP came
                // back, and a null MAC then appears as the text "null".
                String dMAC = ipmiLanCommand.getDestinationMAC((byte) j);

                if (dIP != null) {
                    System.out.println(new StringBuffer().append("Destination IP address : ").append(dIP).append(", MAC : ").append(dMAC).toString());
                }
            }
            // Closing at the end of the round matches the startup at its top, so no session
            // carries over into the next iteration.
            sessionController.closeSession();
              // The counter is posted after the close, so a logged count means that round's
              // session was shut down.
              MessageCenter.getInstance().put(new StringBuffer().append("test count = ").append(i).toString());

        }

    }
}
