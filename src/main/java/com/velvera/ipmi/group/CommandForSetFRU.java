/*
 * Writes a FRU object, passed in as the command option, to one host. execute first checks that the
 * option is a FRU, then opens a session through the controller from host.config, binds an FRU
 * command to the interface, calls writeFRU and closes the session. Each failed step returns
 * booleanResult false with a message.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.FRU;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetFRU extends Command {

	
	/**
	 *  Execute set FRU Command 
	 *  @param host Host that you want to execute.
	 *  @return This command result. 
	 *  @see Command#execute(Host)
	 */
	
	public Result execute(Host host){
		
		FRU fru = null; 
		IPMIFRUCommand cmd; 
		boolean r;
		
		cmd = new IPMIFRUCommand(null);
		
		Result result = new Result(this , host); 
		
		// instanceof is false for null, so a missing option also fails here, before any connection
		// is attempted.
		if ( option instanceof FRU )
			fru = ( FRU ) option; 
		else 
		{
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
	
		r = cmd.writeFRU(fru);
		
		
		
		if ( r ) {					
			result.booleanResult = true; 
			result.description = "Write FRU OK"; 
		}
		else {
			result.booleanResult = false; 
			result.description = L.t("group.Write_FRU_failed");
		}
		
		// Reached after either outcome of writeFRU; earlier returns come before startup produced
		// an interface.
		sc.closeSession();
		return result; 
	}

	public String toString() { 
			return "Write FRU"; 
		
	}

}
