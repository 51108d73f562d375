/*
 * Command whose execute ignores the host and returns null, so it yields no Result object.
 */
package com.velvera.ipmi.group;

public class CommandForIPMIViewLogin extends Command {
	
	

	
	public Result execute(Host host){		
		return null; 
	}
}
