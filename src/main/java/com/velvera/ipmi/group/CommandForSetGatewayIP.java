/*
 * Changes a host's gateway IP to the address given as the command option. execute checks that the
 * option is a String that isIPAddress accepts, then opens a session through the controller from
 * host.config, binds a LAN command to the interface, calls setGatewayIP and closes the session.
 * Each failed step returns booleanResult false with a message describing it.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetGatewayIP extends  Command {
 
	/**
	 *  Execute change gateway IP
	 *  @param host Host that you want to execute.
	 *  @return This command result. 
	 *  @see Command#execute(Host)
	 */
	
	public Result execute(Host host){		
		String s = null; 
		IPMILanCommand cmd; 
		boolean r;
		
		cmd = new IPMILanCommand(null);
		
		Result result = new Result(this , host); 
		
		
		// Both checks run before connecting, so malformed input never opens a session.
		if ( option instanceof String ){
			
			s = ( String ) option;
			if ( !IPMILanCommand.isIPAddress(s) ){			
				
				result.booleanResult = false; 
				result.description = "IP format error";
				return result; 
			}
		}
		else 
		{
			// Reached for a null option or any option that is not a String.
			result.booleanResult = false; 
			result.description = "Parameter error";
			return result; 
		}	
		
		ISessionController sc = IPMIVersion.getSessionController(host.config);
		if ( sc == null ){
			
			result.booleanResult = false; 	
			result.description = L.t("group.Cannot_connect_to_the_host"); 
			 
			return result; 
		}
		IPMIInterface rs = sc.startup(host.config);
		if ( rs == null ) {
			
			result.booleanResult = false; 	
			result.description = L.t("group.Cannot_login_to") + host.getIp() ; 
			
			return result; 
		}
		
		cmd.setIPMIInterface(rs);
		
		r = cmd.setGatewayIP(s);
		
		
		
		if ( r ) {					
			result.booleanResult = true; 
			result.description = "Set gateway IP OK"; 
		}		
		else {
			result.booleanResult = false; 
			result.description = L.t("group.Set_gateway_IP_failed");
		}
		
		// Reached after either outcome of setGatewayIP; earlier returns come before startup
		// produced an interface.
		sc.closeSession();
		return result; 
	}
	
	public String toString(){ 
		return "Set Gateway IP"; 
	}
	 
}
