/*
 * Base for Node Manager commands. It rejects devices whose GUID matches H11, H12 or H12 RoT, then
 * finds the Node Manager OEM SDR. It uses that record to choose the transport, either an IPMB
 * bridge to the SDR's slave address and channel or the CMM's own interface. It then hands control
 * to the subclass's runNM20Command with ipmiNM20Command and ipmiInterfaceForNM already set.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public abstract class NM20AbstractCommand extends SuperBladeCommand
{
    /**
     * Built in runCommand before runNM20Command is called, so subclasses can rely on it being
     * non-null there.
     */
    protected IPMINM20Command ipmiNM20Command = null;
    IPMISDRCommand            ipmiSDRCommand = null;
    /**
     * Holds either the IPMB bridge or the CMM interface, the same transport that ipmiNM20Command
     * uses.
     */
    protected IPMIInterface   ipmiInterfaceForNM = null;
    
    
    
    public NM20AbstractCommand()
    {
        super();
    }
    
    public void runCommand() throws Exception
    {
        IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte [] guid = ipmiMessagingCommand.getSystemGUID();
        
        if (IPMIMessagingCommand.isH11GUID(guid) || IPMIMessagingCommand.isH12GUID(guid) || IPMIMessagingCommand.isH12RoTGUID(guid))
        {
            MOut.G(this).println("This device is not supported");
            statusCode = 153;
            return;        
        }        
        
        // PAUSE_DEBUG stays true only for the SDR lookup; both the unsupported return and the
        // normal path reset it to false.
        GlobalDefine.PAUSE_DEBUG = true;    
        
        ipmiSDRCommand = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());        
        SDRRecordC0h_NMOEMSDR nmOEMSDR = ipmiSDRCommand.getNMSDR();
        
        if(nmOEMSDR == null || nmOEMSDR.isNMOEMSDR() == false)
        {
            MOut.G(this).println("This device does not support Node Manager");
            statusCode = 153;
            GlobalDefine.PAUSE_DEBUG = false;
            return;  
        }        
        
        // When the SDR says Node Manager sits behind IPMB, requests are bridged to the slave
        // address and channel given in that record.
        if(nmOEMSDR.isIPMB())
        {        
            IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());    
            ipmb.setAddress(nmOEMSDR.getSlaveAddress());
            ipmb.setChannel(nmOEMSDR.getChannel());
            ipmb.setIpmbType(0);            
            
            ipmiNM20Command = new IPMINM20Command(ipmb);   
            ipmiInterfaceForNM = ipmb;
        }
        else
        {
            ipmiNM20Command = new IPMINM20Command(ipmiCMMOEMCommand.getIPMIInterface());   
            ipmiInterfaceForNM = ipmiCMMOEMCommand.getIPMIInterface();
        }
        
        GlobalDefine.PAUSE_DEBUG = false;
                
        runNM20Command();
    }
    
    
    /**
     * Called last in runCommand; unsupported devices return earlier, so it never runs for them.
     */
    public abstract void runNM20Command() throws Exception;
}
