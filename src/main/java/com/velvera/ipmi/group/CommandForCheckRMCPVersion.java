/*
 * Asks IPMIVersion which RMCP protocol the host's config supports and turns the returned code into
 * a Result, with a label naming the version and a true flag for each recognised version.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIVersion;

public class CommandForCheckRMCPVersion extends Command{


	@Override
	public Result execute(Host host) {
		int version = IPMIVersion.checkIPMIVersion(host.config);
		Result result = new Result(this, host);
		switch (version) {
		case IPMIVersion.RMCP_15:
			result.booleanResult = true;
			result.description = "1.5 RMCP";
			break;
		case IPMIVersion.RMCP_20:
			result.booleanResult = true;
			result.description = "2.0 RMCP";
			break;
		case IPMIVersion.RMCP_PLUS:
			result.booleanResult = true;
			result.description = "2.0 RMCP+";
			break;
		// UNKNOWN is the only case that sets the flag false, and its label is a plain string
		// rather than one looked up through L.t.
		case IPMIVersion.UNKNOWN: //unknown protocol
			result.booleanResult = false;
			result.description = "unknown";
			break;
		// Any other code leaves booleanResult and description as the Result constructor set them.
		default:
			break;
				
		}
		return result;
	}

	public String toString(){
		return "Check IPMI Version";
	}
	

}
