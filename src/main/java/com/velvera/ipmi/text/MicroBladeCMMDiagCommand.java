/*
 * Diagnoses one or many CMMs by reading their sensor records and running a CMMDiagScenario on
 * each. runCommand treats a single parameter naming an existing file as a list of IPs, one per
 * line, and otherwise diagnoses the configured IP. For each target it opens a session through
 * getIPMIInterface. diagForOneCMM then fetches SDRs, cached per IP, and prints each one while
 * collecting record text and the system-status discrete, and passes both to the scenario. The
 * static passTest is reset at the start of a run and raised once per passing CMM; a pass/total
 * line ends the run.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICMMDiagCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommandForCMMDiag;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.cmmdiag.CMMDiagScenario;
import com.velvera.ipmi.microblade.cmmdiag.Discrete;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class MicroBladeCMMDiagCommand extends MicroBladeCommand {
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
    String formatTemplateThreshold ="  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
	/**
	 * SDR lists cached per IP: the first call for an IP fetches and caches its list, every call
	 * diagnoses from the cached list.
	 */
	HashMap ipToSDRs=new HashMap();
    /**
     * The CMMs of this run whose scenario passed, printed in the summary; diagForOneCMM counts
     * them here.
     */
    public static int passTest=0;

	/**
	 * True only for exactly one parameter naming an existing path; in every other case runCommand
	 * ignores the parameters and uses the configured IP.
	 */
	public boolean preValidateFile(String[] parameters){
		if((parameters != null) && (parameters.length == 1)) {
		  //read the file with IP address
		      File file = new File (parameters[0]);
		      if(file.exists()){
		    	  return true;
		    }
		      return false;
		}
		return false;
	}
  @Override
  public void runCommand()throws Exception{		  
		  boolean isFileMode=false;
		  // The post-increment runs before diagForOneCMM, so a CMM that throws still counts; three
		  // IPs with one throwing and two passing print "Diagnosing Pass: 2/3".
		  int totalTest=0;
		  boolean failed=false;
		  passTest=0;
		  isFileMode = preValidateFile(parameters);
		  if(isFileMode){
              List<String> ipList=new ArrayList<String>();
          	  String fileName = parameters[0];
        	  try (BufferedReader br = Files.newBufferedReader(Paths.get(fileName))) {
        		    //br returns as stream and convert it into a List
        		    ipList = br.lines().collect(Collectors.toList());
    		            for(String ip:ipList)
    		            {
    		            	// The try wraps one IP, so an exception for it is printed, fails the run and
    		            	// the remaining IPs are still diagnosed.
    		            	try{
    		            		// The shared config is changed to this IP, so diagForOneCMM's
    		            		// messages and its cache key refer to the current target.
    		            		config.setIp(ip);
    		            		IPMIInterface inteface = getIPMIInterface(config);
    		            		diagForOneCMM(inteface,passTest,totalTest++);
    		            	}catch(Exception e){
    		            		e.printStackTrace();
    		            		failed=true;
    		            	}
    		            }
        		} catch (IOException e) {
        		    e.printStackTrace();
        		}
		  }else{
          	  // In single-target mode an exception leaves runCommand, so neither the 149 status
          	  // nor the summary line is produced.
          	  IPMIInterface inteface = getIPMIInterface(config);
          	  diagForOneCMM(inteface,passTest,totalTest++);
		  }
		  // A later IP's success does not clear the failure of an earlier one.
		  if(failed)
			  statusCode = 149;
    	  MOut.G(this).println("Diagnosing Pass: "+passTest+"/"+totalTest);
    	 
     }
    void diagForOneCMM(IPMIInterface inteface,int passTest,int totalTest) throws IPMIException, IOException{
    	  IPMISDRCommandForCMMDiag ipmiSDRCommand = new IPMISDRCommandForCMMDiag(inteface);
    	  IPMISensorDisplayForCMMDiag ipmiDisplay=new IPMISensorDisplayForCMMDiag(inteface);  
    	  // GUID and power state are read first because both the SDR fetch and the per-record
    	  // display take them.
    	  byte[] guid = new IPMIMessagingCommand(ipmiSDRCommand.getIPMIInterface()).getSystemGUID();
    	  boolean ispowerOn=new IPMIChassisCommand(inteface).isPowerOn();
    	  ArrayList<String> sdrRecordList=new ArrayList<String>();
		  ArrayList sdrList=null;
		  Discrete discrete=null;
    	  MOut.G(this).print("Diagnosing "+config.getIp()+"...");
		  // Cache miss: the repository info gives the record count used to fetch this IP's SDRs.
		  if(ipToSDRs.get(config.getIp())==null){
			  SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
			  if (sdrInfo == null) {
				  MOut.G(this).println("Get SDR Repository error");
				  this.statusCode = 149;
				  return;
			  }
			  try {
				  // An IPMIException leaves sdrList null, which is cached, so the check below
				  // skips diagnosis for this IP; other exceptions set 149 and return.
				  sdrList = ipmiSDRCommand.getSDRbyLine(sdrInfo.getRecordCount(),false, ispowerOn, guid,config);
			  } catch (IPMIException e) {

			  } catch (Exception e) {

				  e.printStackTrace();
				  MOut.G(this).println("Get SDR failed:" + e.getMessage());
				  this.statusCode = 149;
				  return;
			  }
			  ipToSDRs.put(config.getIp(),sdrList);
		  }
		  if(ipToSDRs.get(config.getIp())!=null){
			  sdrList=(ArrayList)ipToSDRs.get(config.getIp());
			  Discrete systemStatusDiscrete=null;
			  Iterator iter = sdrList.iterator();
			  while (iter.hasNext()) {
				  SDRRecord item = (SDRRecord) iter.next();
				  try {
					  // The display appends each record's text to sdrRecordList; if several
					  // discretes report system status, the last one wins. An IPMIException on one
					  // record skips only that record.
					  discrete=ipmiDisplay.print(item, false,ispowerOn, guid,sdrRecordList);
					  if(discrete!=null && discrete.isSystemStatus()){
						  systemStatusDiscrete=discrete;
					  }
				  } catch (IPMIException e) {

				  }
			  }	
			  CMMDiagScenario cmmdiag= new CMMDiagScenario();

			  // The scenario gets the system-status reading plus all collected record lines; a
			  // pass raises the static counter directly.
			  if(cmmdiag.run(new IPMICMMDiagCommand(inteface),systemStatusDiscrete.getReading(),sdrRecordList,config))
				  MicroBladeCMMDiagCommand.passTest++;

		  }
		  // Each completed diagnosis sets 0, which can overwrite a 149 left by an earlier IP's SDR
		  // failure; runCommand's failed flag is applied afterwards.
		  statusCode = 0;  
      }
      /**
       * The session factory attaches a session to a global command built without an interface, and
       * that command's interface is returned, or null when none was set.
       */
      public IPMIInterface getIPMIInterface(IPMIInterfaceConfig config) throws Exception{
		  IPMIGlobalCommand ipmiGlobalCommand= new IPMIGlobalCommand(null);
		  SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config,ipmiGlobalCommand);
		  if(ipmiGlobalCommand.getIPMIInterface()!=null)
		  	return ipmiGlobalCommand.getIPMIInterface();
		  else
			return null;
      }
      
}
