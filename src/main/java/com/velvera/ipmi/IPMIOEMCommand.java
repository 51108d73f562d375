package com.velvera.ipmi;

/**
 * Board-specific commands. Every OEM request in this class sends 0xC0 as the first argument, and only
 * the second byte picks the operation. Each command wrapper returns null when no response arrives.
 */
public class IPMIOEMCommand extends IPMICommand {
    
    /**
     * Maps a two-byte product ID to a board model. Columns 0 and 1 are matched against
     * ByteUtility.byteToHex of product ID bytes 0 and 1, and column 2 is the name returned. For
     * example, bytes 0x84, 0x80 give "84", "80" and so "X7DBR-8+". The first matching row wins, so
     * the first two columns should stay unique across rows.
     */
    public static String[][] idToBoard = 
    {
        {"80", "80", "X7DB8"}, 
        {"81", "80", "X7DA8"},
        {"83", "80", "X7DBP-X"},
        {"84", "80", "X7DBR-8+"},
        {"11", "11", "H8DCR-3"},
        {"85", "80", "PDSML"},
        {"12", "11", "H8DC8"},
        {"86", "80", "X7DVL"},
        {"87", "80", "PDSBA"},
        {"88", "80", "X7DBX"},
        {"89", "80", "X7DBP-8"},
        {"90", "80", "X7DB8-X"},
        {"91", "80", "PDSME+"},
        {"92", "80", "X7DBR-3"},
        {"93", "80", "PDSLM"},
        {"94", "80", "X7DAL-E"},
        {"13", "11", "H8QM8-2"}
    };
    
    public IPMIOEMCommand(IPMIInterface ipmiInterface)
    {
        super(ipmiInterface);
    }
    
    /**
     * Sends the single parameter byte unchanged. The callers below pass 1 for shutdown, 2 for
     * reset and 3 for cycle.
     */
    public IPMIMessage gracefulPowerControlCommand(byte param)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = param;
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x04, data);
        
        return this.ipmiInterface.send(ipmiMessage);
    }
    
    public IPMIMessage enableUIDLEDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x0D, data);
        
        return this.ipmiInterface.send(ipmiMessage);
    }
    public IPMIMessage disableUIDLEDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x0E, data);
        
        return this.ipmiInterface.send(ipmiMessage);
    }
    public IPMIMessage getProductIDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x21, data);
        
        return this.ipmiInterface.send(ipmiMessage);
    }
    
    /**
     * Returns true only when a response arrives with completion code 0. A nonzero code is posted
     * as its text and a missing response as a fixed message; the other boolean methods below
     * follow the same pattern.
     */
    public boolean gracefulPowerCycle()
    {
        IPMIMessage resMessage = null;
        byte command = 3;
        resMessage = this.gracefulPowerControlCommand(command);
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute gracefulPowerCycle");
            return false;
        }
    }
    
    public boolean gracefulPowerReset()
    {
        IPMIMessage resMessage = null;
        byte command = 2;
        resMessage = this.gracefulPowerControlCommand(command);
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute gracefulPowerReset");
            return false;
        }
    }
    
    public boolean gracefulPowerShutDown()
    {
        IPMIMessage resMessage = null;
        byte command = 1;

        resMessage = this.gracefulPowerControlCommand(command);
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute gracefulPowerShutDown");
            return false;
        }
    }
    
    public boolean enableUIDLED()
    {
        IPMIMessage resMessage = null;

        resMessage = this.enableUIDLEDCommand();
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute enable UID LED");
            return false;
        }
    }
    
    public boolean disableUIDLED()
    {
        IPMIMessage resMessage = null;

        resMessage = this.disableUIDLEDCommand();
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute disable UID LED");
            return false;
        }
    }
    
    /**
     * Returns the first two response data bytes in a new array, or null after posting a message. A
     * successful response must carry at least two data bytes.
     */
    public byte[] getProductID()
    {
        IPMIMessage resMessage = null;

        resMessage = this.getProductIDCommand();
        
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                byte[] bytes = new byte[2];
                bytes[0] = resMessage.data[0];
                bytes[1] = resMessage.data[1];
                return bytes;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute get Product ID");
            return null;
        }
    }
    
    /**
     * Returns null either when the product ID cannot be read or when no table row matches it.
     */
    public String getBoardModel()
    {
        return getBoardModel(this.getProductID());
    }
    
    /**
     * The board model of a product ID (its first two bytes, as getProductID or Get Device ID give
     * them); null for a null ID or one that no table row matches.
     */
    public static String getBoardModel(byte[] productID)
    {
        if (productID != null)
        {
            for (int i=0; i<idToBoard.length; i++)
            {
                if (idToBoard[i][0].equals(ByteUtility.byteToHex(productID[0]))
                    && idToBoard[i][1].equals(ByteUtility.byteToHex(productID[1])))
                {
                    return idToBoard[i][2];
                }
            }
        }
        return null;
    }
    
    /**
     * The system's first MAC address, six bytes (OEM command 1Fh, no request data), or null when
     * the device does not answer it.
     */
    public byte[] getSystemMACAddress()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x1F, new byte[0]);

        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return succeeded(resMessage, "get System MAC Address") ? java.util.Arrays.copyOf(resMessage.data, 6) : null;
    }
    
    /**
     * True while the BMC is in system lockdown, in which it takes no configuration changes (OEM
     * command A1h, no request data; reply data[0] 1 locked, 0 not). False when the device does
     * not answer it.
     */
    public boolean isSystemLockdown()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0xA1, new byte[0]);

        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return succeeded(resMessage, "get system lockdown state") && resMessage.data[0] == 1;
    }
    
    /*
     * The desktop console's OEM commands (NetFn 30h, netFnLun byte C0h like those above):
     *   FIRMWARE_BUILD 40h, no data: the firmware's build time as ASCII, the way its build stamps
     *       it ("Mar  1 2024 12:00:00"; NULs may follow).
     *   ROT_CPLD 41h, no data: the version of the CPLD behind the root of trust (major, minor).
     *   FAN_MODE 45h, data[0] the function: 0 get (reply: the mode), 1 set (data[1] the mode), 2
     *       capability (reply: bit n set when the board offers mode n).
     *   BOOT_OPTION_DEVICE 48h, no data: 1 when the BMC takes the boot device in the older form,
     *       without the BIOS boot type (see IPMIChassisCommand.setBootDeviceOption), else 0.
     * The BIOS version and date come through IPMIX9BIOSOEMCommand's request (selectors 01000000h
     * and 02000000h), the UID LED's state is the chassis identify state of Get Chassis Status.
     */
    static final byte FIRMWARE_BUILD = 0x40;
    static final byte ROT_CPLD = 0x41;
    static final byte FAN_MODE = 0x45;
    static final byte BOOT_OPTION_DEVICE = 0x48;

    public byte[] getFirmwareBuild() throws IPMIException
    {
        return request((byte) 0xC0, FIRMWARE_BUILD, new byte[0], "get firmware build");
    }

    /** The BIOS version, ASCII padded with blanks. */
    public byte[] getBiosVer() throws IPMIException
    {
        return new IPMIX9BIOSOEMCommand(ipmiInterface).getBIOSInfo(0x01000000).raw;
    }

    /** The BIOS release date, ASCII "MM/dd/yyyy" padded with blanks. */
    public byte[] getBiosDate() throws IPMIException
    {
        return new IPMIX9BIOSOEMCommand(ipmiInterface).getBIOSInfo(0x02000000).raw;
    }

    public int getFANSpeedMode() throws IPMIException
    {
        return request((byte) 0xC0, FAN_MODE, new byte[] {0}, "get fan mode")[0] & 0xFF;
    }

    public int getFANSpeedModeCapability() throws IPMIException
    {
        return request((byte) 0xC0, FAN_MODE, new byte[] {2}, "get fan mode capability")[0] & 0xFF;
    }

    public void setFanSpeedModeCommand(byte mode) throws IPMIException
    {
        request((byte) 0xC0, FAN_MODE, new byte[] {1, mode}, "set fan mode");
    }

    /**
     * True while the UID LED is lit: the chassis identify state (Get Chassis Status, bits 5-4 of
     * the third byte) is not off.
     */
    public boolean isUIDLit() throws IPMIException
    {
        return (request((byte) 0x00, (byte) 0x01, new byte[0], "get chassis status")[2] & 0x30) != 0;
    }

    /** False also when the BMC does not answer the request. */
    public boolean isOlderBootOptionDevice()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0xC0, BOOT_OPTION_DEVICE, new byte[0]);
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return succeeded(resMessage, "get boot option device") && resMessage.data[0] == 1;
    }

    /** "major.minor" in hex, "N/A" when the BMC does not answer. */
    public String getRotCPLDversion()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0xC0, ROT_CPLD, new byte[0]);
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        if (!succeeded(resMessage, "get RoT CPLD version") || resMessage.data.length != 2)
            return "N/A";
        return ByteUtility.byteToHex(resMessage.data[0]) + "." + ByteUtility.byteToHex(resMessage.data[1]);
    }
    
    public static void main(String args[])
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);

        // Built without an interface. setIPMIInterface must run before any command, since every
        // command sends through that interface.
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);

        IPMIInterface rmcp = sessionController.startup(config);

        if (rmcp != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
            return;
        }

        ipmiOEMCommand.setIPMIInterface(rmcp);
        
        System.out.println("board model is " + ipmiOEMCommand.getBoardModel());
    }
}
