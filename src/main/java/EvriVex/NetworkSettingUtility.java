package EvriVex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers for converting, validating and normalizing IPv4 and IPv6 address strings, VLAN IDs and
 * domain names.
 */
public class NetworkSettingUtility {

    public enum IpClassType {
        CLASS_A, // unicast
        CLASS_B, // unicast
        CLASS_C, // unicast
        CLASS_D, // multicast
        CLASS_E, // reserved
        LOOPBACK,
        ZERO_IP,
        EMPTY,
        INVALID
    }

    /**
     * Indexed by a nibble 0..15 to get its uppercase ASCII hex digit.
     */
    static final byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    /**
     * Reads the string as pairs of hex digits, e.g. "0A1F" gives {0x0A, 0x1F}. "FF" becomes (byte)
     * -1, a trailing odd character is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Returns one two-character uppercase string per byte, e.g. {0x0A, (byte) 0xFF} gives ["0A",
     * "FF"]. An empty array gives an empty list.
     */
    public static List<String> bytesToHexStringList(byte[] bytes) {
        byte[] hexChars = new byte[1];
        List<String> hexStrList = new ArrayList<>();
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps a negative byte to 0..255. Without it, v >>> 4 on a sign-extended int
            // would index far past the table.
            int v = bytes[j] & 0xFF;
            hexChars[0] = HEX_ARRAY[v >>> 4];
            String firstStr = new String(hexChars, StandardCharsets.UTF_8);
            hexChars[0] = HEX_ARRAY[v & 0x0F];
            String secondStr = new String(hexChars, StandardCharsets.UTF_8);
            hexStrList.add(firstStr + secondStr);
        }
        return hexStrList;
    }

    /**
     * Expects "address/prefix" with every group written as four hex digits or as a lone "0".
     * Returns 17 bytes: the 16 address bytes followed by the prefix length. Without "/" the second
     * split throws ArrayIndexOutOfBoundsException, and fewer than 32 hex digits make the arraycopy
     * throw.
     */
    public static byte[] ipv6IPStrToBytes(String address) {
        String ipAddr = address.split("/")[0];
        String netMaskStr = address.split("/")[1];
        int netMask = Integer.valueOf(netMaskStr);
        // Colons around the address let a lone "0" in the first or last group be widened too.
        String ipAddrFull = ":" + ipAddr + ":";
        // replaceAll skips overlapping matches, so in ":0:0:" only the first group is widened per
        // pass. The loop repeats until none remain.
        while (ipAddrFull.contains(":0:")) {
            ipAddrFull = ipAddrFull.replaceAll(":0:", ":0000:");
        }
        String ipAddrPure = ipAddrFull.replace(":", "");
        byte[] addrBytes = new byte[17];
        byte[] result = hexStringToBytes(ipAddrPure);
        System.arraycopy(result, 0, addrBytes, 0, 16);
        // A prefix of 128 is stored as (byte) -128; read it back with & 0xFF.
        addrBytes[16] = (byte) netMask; // netmask
        return addrBytes;
    }

    /**
     * For address with ::, will replace :: to a string that have 7 colons
     * @param addr A IPv6 address
     * @return Address with the missing colons filled
     */
    public static String fillColonToAddress(String addr){
        String result = addr;

        // If address contain only two colons, this means omitting blocks of zeros, show fill colons.
        if(null != result && result.contains("::")){
            // Counts colons by the length lost when removing them, e.g. "fe80::1" has 3.
            int colonCount = result.length() - result.replaceAll(":", "").length();

            if(colonCount != 7){
                // A full address has 7 colons. "fe80::1" lacks 4, so "::" becomes six colons and
                // yields "fe80::::::1", whose empty groups fillZeroToAddress turns into "0000".
                int lackColon = 7 - colonCount;
                String tmp = "::";

                for(int idx = 0 ; idx < lackColon ; idx ++){
                    tmp = tmp + ":";
                }

                result = result.replace("::", tmp);
            }
        }
        return result;
    }

    /**
     * Fill leading zeros for blocks shorter than 4 digits
     * @param addr Input address
     * @return Result "null" when the input is null
     */
    public static String fillZeroToAddress(String addr){
        // The split limit keeps trailing empty groups, so "1:::::::" still gives 8 entries. Fewer
        // than 8 entries make the loop throw ArrayIndexOutOfBoundsException.
        int subAddrLength = 8;

        // Return null when address is null
        if(null == addr) return addr;

        // Split to blocks
        String[] subAddr = addr.split(":", subAddrLength);
        String result = "";

        for(int index = 0; index < subAddrLength; index++){
            //Block length should then be 4 in a group. Fill zero if block less than 4.
            if(subAddr[index].length() != 4){
                String tmp = "";
                for(int subIdx = subAddr[index].length() ; subIdx < 4 ; subIdx ++){
                    tmp += "0";
                }
                subAddr[index] = tmp + subAddr[index];
            }

            result += subAddr[index];

            // Add when not the last block
            if(index != subAddrLength-1)
                result += ":";
        }

        return result;
    }

    /**
     * Expands, then shortens, so differently written forms of one address come out alike. For
     * example, "fe80:0:0::1" and "fe80::0001" both give "fe80::1". Letter case is kept.
     */
    public static String standardizeAddress(String address, boolean hasSubmask) {
        return NetworkSettingUtility.shortenAddress(NetworkSettingUtility.extendedAddress(address, hasSubmask), hasSubmask);
    }

    /**
     * Fill in missing colon and zero to the input address.
     * @param address IPv6 address
     * @param hasSubmask true when address with postfix like "/64"
     * @return null if address is null
     */
    public static String extendedAddress(String address, boolean hasSubmask){
        String result = null;

        // Separate IPv6 address and subnetmask
        String addr = hasSubmask ? address.split("/")[0] : address;
        String mask = hasSubmask ?
                (address.split("/").length > 1 ? address.split("/")[1] : null) : null;

        // Fill colon ::
        result = fillColonToAddress(addr);

        // Fill missing zeros
        result = fillZeroToAddress(result);

        return hasSubmask ? result + "/" + mask : result;
    }

    /**
     * Strips leading zeros and replaces the longest run of all-zero groups with "::". Expects
     * eight full groups, e.g. "fe80:0000:0000:0000:0000:0000:0000:0001" becomes "fe80::1".
     */
    public static String shortenAddress(String address, boolean hasSubmask){
        // Return null when address is null;
        if(null == address) return address;

        // Separate IPv6 address and subnetmask
        String addr = hasSubmask ? address.split("/")[0] : address;
        String mask = hasSubmask ? address.split("/")[1] : null;

        // Eliminate leading zero and multiple zeros in a block
        addr = addr.replaceAll("^0{1,3}", "");
        // Greedy removal of at most three zeros leaves one "0" in an all-zero group: ":0000"
        // becomes ":0" and ":0001" becomes ":1".
        addr = addr.replaceAll(":0{1,3}", ":");

        // If address already has :: then do not process
        if (addr.contains("::"))
            return hasSubmask ? addr + "/" + mask : addr;

        int subAddrLength = 8;
        String[] subAddr = addr.split(":");
        Boolean[] zeroArr = new Boolean[subAddrLength];
        // Anything other than eight groups after trimming yields an empty string, with no mask.
        if (subAddr.length != subAddrLength) return "";

        for(int index = 0; index < subAddr.length; index++){
            if (subAddr[index].equals("0") || subAddr[index].equals("00") ||
                    subAddr[index].equals("000") || subAddr[index].equals("0000")) {
                zeroArr[index] = true;
            } else {
                zeroArr[index] = false;
            }
        }

        // The backup values stay 0 when no zero run is found, and also when the longest run is
        // only the first group. Both cases return the trimmed groups without "::".
        int curLeft = 0, curRight = 0, curLen = 0;
        int backupLeft = 0, backupRight = 0, backupLen = 0;
        boolean counting = false;

        // Check address
        for (int index = 0; index < subAddr.length; index++) {

            // Check within address block
            if (index != subAddr.length - 1) {

                if (counting && !zeroArr[index]) { //Found long block and end counting

                    curRight = index - 1;
                    // The strict comparison below keeps the first of equally long runs.
                    curLen = curRight - curLeft + 1;

                    // Reset on longer block
                    if (curLen > backupLen) {
                        backupLeft = curLeft;
                        backupRight = curRight;
                        backupLen = curLen;
                    }

                    counting = false;
                } else if (!counting && zeroArr[index]) { //Begin counting from this point

                    counting = true;
                    curLeft = index;
                }

            } else{ // Check the last block of IPv6 address
                // The last group closes any run still open, so a zero run reaching the end is
                // measured too.
                if(counting){ // Currently counting
                    if(zeroArr[index]){ // The block is 0, then add count to the right
                        curRight = index;
                    } else{ // Check for the last block
                        curRight = index - 1;
                    }
                    curLen = curRight - curLeft + 1;

                    // Reset on longer block
                    if (curLen > backupLen) {
                        backupLeft = curLeft;
                        backupRight = curRight;
                        backupLen = curLen;
                    }
                }
            }

        }

        // Return here when backup is not updated. This means that the address does not contains zero block
        if(backupLeft == 0 && backupRight == 0) return hasSubmask ? addr + "/" + mask : addr;

        // Add colons to backupLeft and backupRight
        String result = "";
        for(int index = 0; index < subAddrLength; index++){
            if(backupLeft > index || index > backupRight){
                result += subAddr[index];
                if(index != subAddrLength-1)
                    result += ":";
            }
            // A run starting at group 0 has no preceding separator, so an extra colon is needed to
            // form the leading "::".
            if(index == backupLeft && 0 == backupLeft){
                result +=":";
            }
            // This colon, after the previous group's separator, forms "::". A run ending at group
            // 7 leaves a trailing "::".
            if(index == backupRight){
                result += ":";
            }
        }

        return hasSubmask ? result + "/" + mask : result;
    }

    public static boolean isValidIPv4(String ip){
        String chunkIPv4 = "([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])";
        Pattern IPV4_STD_REGEX =
                Pattern.compile("^(" + chunkIPv4 + "\\.){3}" + chunkIPv4 + "$"); // Like this ^((([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$
        if(ip != null && IPV4_STD_REGEX.matcher(ip).matches())
            return true;
        return false;
    }

    /**
     * A null ip throws NullPointerException. The prefix value itself is not checked here; see
     * isValidIPv6Prefix.
     */
    public static boolean isValidIPv6(String ip, boolean hasPrefix){

        // For hasPrefix, this address must contain / in the string. vice Verse
        if(hasPrefix != ip.contains("/")) return false;

        // Remove prefix
        if(hasPrefix) ip = ip.split("/")[0];

        // Check std format
        String chunkIPv6 = "[0-9a-fA-F]{1,4}";
        Pattern IPV6_STD_REGEX =
                Pattern.compile("^(?:" + chunkIPv6 + ":){7}" + chunkIPv6 + "$"); // ^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$

        // Check valid compression format
        Pattern IPV6_COMPRESS_REGEX = // ^((?:[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$
                Pattern.compile("^((?:" + chunkIPv6 + "(:" + chunkIPv6 + ")*)?)::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$");

        // Check compression on the border
        Pattern IPV6_COMPRESS_REGEX_BORDER = //^(::(?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5})|((?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5}::)$
                Pattern.compile("^(::(?:" + chunkIPv6 + ")(?::" + chunkIPv6 +"){5})|((?:" + chunkIPv6 + ")(?::" + chunkIPv6 +"){5}::)$");

        // matches() needs the whole input, so both alternatives of the border pattern span the
        // full string even though "^" and "$" each sit on one side of "|".
        if(IPV6_STD_REGEX.matcher(ip).matches())
            return true;
        else if(IPV6_COMPRESS_REGEX.matcher(ip).matches() && Pattern.compile(chunkIPv6).matcher(ip).results().count() < 8)
            return true; // "::" stands for at least one group, so at most 7 are written
        else if(IPV6_COMPRESS_REGEX_BORDER.matcher(ip).matches()) // :: at the start or the end
            return true;
        return false;
    }

    /**
     * Checks only the part after "/", which must parse to 1..128. An unparsable prefix keeps 0 and
     * fails. "x/" fails because split drops the trailing empty token.
     */
    public static boolean isValidIPv6Prefix(String address){

        if(address.contains("/")) {
            Integer prefix = 0;
            String[] token = address.split("/");

            // Invalid, address must be <address>/<prefix>
            if(token.length < 2) return false;

            try {
                prefix = Integer.valueOf(token[1]);
            } catch (NumberFormatException e) {
            }

            // prefix is between 1 and 128 inclusive.
            if(1 <= prefix && prefix <= 128) return true;

            return false;
        }

        return false;
    }

    /**
     * Accepts 0..4095 inclusive. Null or non-numeric input gives false.
     */
    public static boolean isValidVLANID(String vlanID) {
        try {
            int id = Integer.valueOf(vlanID);

            if(0 > id || id > 4095) return false;

        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static boolean isValidDomainName(String domainName) {
        // Checker for special character
        Pattern special = Pattern.compile("[,;&'\"<>\\\\=$|^?*~`()\\[\\]\\{\\}#%!]");

        if(special.matcher(domainName).matches()) return false;

        // Checker for valid domain name format
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,24}$");
        // Needs one or more labels of 1..63 letters, digits or hyphens, not starting or ending
        // with a hyphen, then a 2..24 letter final label. "localhost" fails for lacking a dot.
        if(!pattern.matcher(domainName).matches()) return false;

        return true;
    }

    static public IpClassType getIpClassType(String ip) {
        try {
            // Checked first because InetAddress.getByName("") returns the loopback address. A null
            // ip throws NullPointerException.
            if (ip.isEmpty()) {
                return IpClassType.EMPTY;
            } else {
                int ipInt = ipToInt(ip);
                if (ipInt == ipToInt("0.0.0.0")) {
                    return IpClassType.ZERO_IP;
                } else if (inRange(ipInt, "127.0.0.0", "127.255.255.255")) {
                    return IpClassType.LOOPBACK;
                } else if (inRange(ipInt, "1.0.0.1", "126.255.255.254")) {
                    return IpClassType.CLASS_A;
                } else if (inRange(ipInt, "128.0.0.1", "191.255.255.254")) {
                    return IpClassType.CLASS_B;
                } else if (inRange(ipInt, "192.0.0.1", "223.255.255.254")) {
                    return IpClassType.CLASS_C;
                } else if (inRange(ipInt, "224.0.0.0", "239.255.255.255")) {
                    return IpClassType.CLASS_D;
                } else if (inRange(ipInt, "240.0.0.0", "255.255.255.255")) {
                    return IpClassType.CLASS_E;
                } else {
                    return IpClassType.INVALID;
                }
            }
        } catch (UnknownHostException e) {
            return IpClassType.INVALID;
        }
    }

    static private boolean inRange(int ipInt , String startIp, String endIp) throws UnknownHostException {
        int start = ipToInt(startIp);
        int end = ipToInt(endIp);
        return ipInt >= start && ipInt <= end;
    }

    private static int ipToInt(String ip) throws UnknownHostException {
        byte[] bytes = InetAddress.getByName(ip).getAddress();
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
