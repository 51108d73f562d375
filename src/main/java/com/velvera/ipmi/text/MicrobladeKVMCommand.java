/*
 * Launches the external iKVMMicroBlade.jar viewer for a MicroBlade chassis management module,
 * after checking the device's system GUID. It builds the viewer's command line from the configured
 * IP, the port read through the OEM port service, and credentials. Those credentials come either
 * from a KVM session login or from the configuration. Unsupported devices end with status 153, a
 * failed login with 149, and a successful launch with 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.kvm.authentication.KVMUser;

import java.io.File;
import java.io.IOException;

public class MicrobladeKVMCommand extends SuperBladeCommand
{
    public MicrobladeKVMCommand()
    {
        super();
    }
    
    
    
    public void runCommand() throws Exception
    {
        // The GUID is read by IP address alone, before any use of the CMM interface, so a
        // non-MicroBlade target returns with status 153 before any further IPMI traffic.
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if(!IPMIMessagingCommand.isMicroBladeCMMGUID(guid) )
        {
            MOut.G(this).println("Not supported device.");
            statusCode = 153;
            return;        
        }
        IPMIOEMPortServiceCommand ipmiOEMPortServiceCommand = new IPMIOEMPortServiceCommand(null);
        ipmiOEMPortServiceCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        // 5900 stays as the port whenever getPort throws IPMIException, so the viewer still gets a
        // port argument.
        String port = "5900";
        try
        {
            port  = String.valueOf(ipmiOEMPortServiceCommand.getPort((byte) 2));
        }catch(IPMIException e)
        {

        }
        
        
        String id = config.getUserName();
        String pw = config.getPassword();
        int blowFish = 0; // if KVMUser.isBlowFish, blowFish = 1 else 0
        int stunnelVer = 0; // if KVMUser.isBlowFish, stunnelVer = 11 else 0
        
        String jnlpPath = "/cgi/url_redirect.cgi?url_name=sess_null&url_type=jwsk&blade_id=0&node_id=0";
        KVMSessionConnection connection = new KVMSessionConnection(config.getIp(), id, pw, true);
        
        try {
            // If the login throws, the trace is printed and the viewer still starts with the
            // configured user name, password and blowFish and stunnelVer 0. A null user ends the
            // command with status 149.
            KVMUser user = connection.getLoginUser(jnlpPath);
            if (user == null) {
                MOut.G(this).println("Could not establish KVM connection");
                statusCode = 149;
                return;
            }
            id = user.getUsername();
            pw = user.getPassword();
            if (user.isBlowFish()) {
                blowFish = 1;
                stunnelVer = 11;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 623 is passed as the viewer's virtual-media port argument.
        int vmPort = 623;
        String javaCmd;
        // The "jre" directory is resolved against the working directory, so a bundled runtime is
        // used only when the command runs from the folder that holds it; otherwise "java" is
        // looked up on the PATH.
        File jre = new File("jre");
        if(jre.isDirectory()){
            if(System.getProperty("os.name").indexOf("Windows")>=0){
                javaCmd = ".\\jre\\bin\\java";
            } else {
                javaCmd = "./jre/bin/java";
            }
        } else {
            javaCmd = "java";
        } 
        // The viewer reads these arguments by position, so their order matters: IP, user,
        // password, the literal "null", KVM port, virtual-media port, then fixed values and the
        // blowFish and stunnelVer flags.
        String[] execArgs = {
            javaCmd, "-Djava.library.path=.", "-jar", "iKVMMicroBlade.jar",
            config.getIp(), id, pw, "null", port, String.valueOf(vmPort),
            "0", "0", "ENG", "0", String.valueOf(blowFish), String.valueOf(stunnelVer)
        };
        
        try
        {
            // Runtime.exec starts the process and returns without waiting for it to finish, so
            // "Done" only means the viewer was started. On IOException the method returns without
            // setting statusCode.
            Runtime.getRuntime().exec(execArgs);
        }  
        catch (IOException ex)
        {
            MOut.G(this).println(" Failed " + ex);
            return;
        }
        MOut.G(this).println("Done");
        MOut.G(this).println("Please wait for iKVM window");
        statusCode = 0;
    }
    
    
}
