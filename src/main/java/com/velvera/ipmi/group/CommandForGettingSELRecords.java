/*
 * Downloads all System Event Log entries from the host and stores them on the Host. It first makes
 * sure the host's SDR records are loaded. It then reads the SEL summary to learn how many entries
 * to request and fetches that many.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;
import com.velvera.ipmi.lang.L;

import java.util.ArrayList;
import java.util.Iterator;

public class CommandForGettingSELRecords extends Command {

	@Override
	public Result execute(Host host) {
		IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
		Result result = new Result(this, host);
		ISessionController sessionController = IPMIVersion.getSessionController(host.config);
		if (sessionController == null) {
    		result.booleanResult = false;
    		result.description = L.t("group.Cannot_connect_to_the_host");
            return result;
        }
		IPMIInterface rmcp = sessionController.startup(host.config);
		if (rmcp == null) {
			result.booleanResult = false;
			result.description = L.t("group.Cannot_login_to") + host.getIp();
			return result;
		}
		ipmiSELCommand.setIPMIInterface(rmcp);
		ipmiSDRCommand.setIPMIInterface(rmcp);
		
		
		// SDRs are read only once per host; if sdrInfo cannot be read, sdrRecords stays null and
		// the next run tries again.
		if(host.sdrRecords==null){
			host.sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
			if(host.sdrInfo!=null)
				host.sdrRecords = ipmiSDRCommand.getSDRs(host.sdrInfo.getRecordCount());
		}
		
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		// A failed SEL info gives no list, which is reported as a failure below.
		ArrayList list = selInfo == null ? null : ipmiSELCommand.getSELEntries(selInfo.getLogEntries());

		// An empty list posts the same failure message to the MessageCenter as a missing one, yet
		// below it still counts as success.
		if (list != null && list.size() != 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				// Each element is cast to SELRecord, so a list holding any other type would throw
				// here.
				SELRecord record = (SELRecord)iter.next();
			}
			
		} else {
			MessageCenter.getInstance().put(L.t("group.Get_SEL_Entry_failed"));
		}
		
		if (list != null) {
			result.booleanResult = true;
			result.description += "ok";
			// host.selRecords is replaced only when the list is non-null; on failure the old
			// records stay.
			host.selRecords = list;
			
		} else {
			result.booleanResult = false;
			result.description = L.t("group.Get_SEL_Info_failed");
		}
		sessionController.closeSession();
		return result;
	}
	
	public String toString(){
		return "Get SEL Records";
	}

}
