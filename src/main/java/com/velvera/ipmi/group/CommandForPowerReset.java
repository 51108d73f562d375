/*
 * Sends a chassis reset to one host and reports the outcome in a Result. execute gets a session
 * controller for host.config, starts a session for an interface, binds a chassis command to it,
 * calls reset and closes the session. A null controller or interface returns early with
 * booleanResult false and a message for the step that failed.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForPowerReset extends Command {
	
	
	/**
	 * Execute power reset command . 
	 * @param host Which host will be execute this command
	 * @return This command result. 
	 */
	
	public Result execute(Host host){		
		IPMIChassisCommand cmd ;
		boolean r;
		// Built with no interface; reset can run only after setIPMIInterface below.
		cmd = new IPMIChassisCommand(null);		
		Result result = new Result(this , host); 
		ISessionController sc = IPMIVersion.getSessionController(host.config);
		if ( sc == null ){
			
			result.booleanResult = false; 	
			result.description = L.t("group.Cannot_connect_to_the_host"); 
			 
			return result; 
		}
		IPMIInterface rs = sc.startup(host.config );
		if ( rs == null ) {
			
			result.booleanResult = false; 	
			result.description = L.t("group.Cannot_login_to") + host.getIp() ; 
			
			return result; 
		}
		
		cmd.setIPMIInterface(rs);		
		r = cmd.reset();
		
		if ( r ) {				
			
			result.booleanResult = true; 
			result.description = "Power reset successful"; 
		}
		else {
			result.booleanResult = false; 
			result.description = L.t("group.Power_reset_failed");
		}
		
		// Runs after either outcome of reset; the early returns above come before startup produced
		// an interface.
		sc.closeSession();
		
		return result; 
	}
	
	/**
	 * 
	 * @return command name; 
	 */
	public String toString(){ 
		return L.t("group.Power_Reset");
	}
}
