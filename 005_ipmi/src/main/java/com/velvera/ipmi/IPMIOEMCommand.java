package com.velvera.ipmi;

/**
 * Board-specific commands. Every request in this class sends 0xC0 as the first argument, and only
 * the second byte picks the operation. Each command wrapper returns null when no response arrives.
 */
public class IPMIOEMCommand extends IPMICommand {
    
    /**
     * Maps a two-byte product ID to a board model. Columns 0 and 1 are matched against
     * ByteUtility.byteToHex of product ID bytes 0 and 1, and column 2 is the name returned. For
     * example, bytes 0x84, 0x80 give "84", "80" and so "X7DBR-8+". The first matching row wins, so
     * the first two columns should stay unique across rows.
     */
    public String[][] idToBoard = 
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
        
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return resMessage;
    }
    
    public IPMIMessage enableUIDLEDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x0D, data);
        
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return resMessage;
    }
    public IPMIMessage disableUIDLEDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x0E, data);
        
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return resMessage;
    }
    public IPMIMessage getProductIDCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x21, data);
        
        IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);
        return resMessage;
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
        byte[] productID = this.getProductID();
        if (productID != null)
        {
            for (int i=0; i<this.idToBoard.length; i++)
            {
                if (this.idToBoard[i][0].equals(ByteUtility.byteToHex(productID[0]))
                    && this.idToBoard[i][1].equals(ByteUtility.byteToHex(productID[1])))
                {
                    return this.idToBoard[i][2];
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
