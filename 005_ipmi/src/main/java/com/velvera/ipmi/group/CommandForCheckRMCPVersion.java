package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIVersion;

public class CommandForCheckRMCPVersion extends Command{


	@Override
	public Result execute(Host host) {
		int version = IPMIVersion.checkIPMIVersion(host.config);
		Result result = new Result(this, host);
		switch (version) {
		case 0:
			result.booleanResult = true;
			result.description = "1.5 RMCP";
			break;
		case 1:
			result.booleanResult = true;
			result.description = "2.0 RMCP";
			break;
		case 2:
			result.booleanResult = true;
			result.description = "2.0 RMCP+";
			break;
		case 0x79: //unknown protocol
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
