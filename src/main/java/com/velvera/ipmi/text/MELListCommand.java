/*
 * Lists entries of the MEL read over IPMI, optionally limited by one or two positive indices.
 * preValidate accepts zero, one or two digit-only positive parameters with begin not above end.
 * runCommand refreshes the log with update(), picks entries through getEventArrayList by parameter
 * count, and outputList prints each entry as labelled fields. Status is 0 on success, 149 when
 * update fails, 147 for an index range with no entries and 153 for any other exception.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMELCommand;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MELListCommand extends SuperBladeCommand {

	/**
	 * Labels the first six fields of an entry; any further field is labelled "Data" plus its
	 * index.
	 */
	private static final String[] DATA_FIELD = {"Event:", "Time:", "Interface:", "User:", "Source:", "Desc:"};
	private static final String SPLIT_LINE = "--------------------------------------------------------------------\n";
	private static final String SPLIT_SPACE = " ";
	private static final String LINE_FEED = "\n";
	/**
	 * After field index 3, the "User:" field, a line feed is written instead of a space, so each
	 * entry prints on two lines.
	 */
	private static final int SPLIT_LINE_POS = 3;

	@Override
	public boolean preValidate() {
		if(parameters != null){
			if(parameters.length > 2) { 
				MOut.G(this).println("Parameters are too many.");
				return false;
			} else {
				for(String param : parameters) {
					if(!checkIfValidIndex(param)) {
						MOut.G(this).println("Parameter is invalid.");
						return false;
					}
				}
				// Example: "5 3" is rejected, "3 3" is allowed; both values already passed
				// checkIfValidIndex.
				if(parameters.length == 2 && Integer.parseInt(parameters[0]) > Integer.parseInt(parameters[1])) {
					MOut.G(this).println("Begin index should not exceed end index.");
					return false;
				}
			}
		} 
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMIMELCommand ipmimelCommand = new IPMIMELCommand(ipmiCMMOEMCommand.getIPMIInterface());
		MOut.G(this).println("Getting MEL records ...");
		try {
			if(!ipmimelCommand.update()) {
				MOut.G(this).println("MEL parser get errors");
				statusCode = 149;
				return;
			}
			outputList(getEventArrayList(ipmimelCommand));
			statusCode = 0;
		} catch (IllegalArgumentException e) {
			MOut.G(this).println("There are no event in the input index range. (Exist event " + 1 + " to " + ipmimelCommand.getEntrySize() + ")");
			statusCode = 147;
		} catch (Exception e) {
			statusCode = 153;	
			MOut.G(this).println("MEL is not supported on this device.");
		}
	}

	/**
	 * The digits-only pattern rejects "-1", "+2" and "1.5"; "0" passes the pattern but is rejected
	 * by the value check.
	 */
	private boolean checkIfValidIndex(String strNum) {  
		Pattern pattern = Pattern.compile("\\d+");
		if (strNum == null) {  
			return false;  
		}  
		if (!pattern.matcher(strNum).matches()) {  
			return false;  
		} 
		if(Integer.valueOf(strNum) <= 0) {
			return false;
		}
		return true;  
	}  

	private ArrayList<Object[]> getEventArrayList(IPMIMELCommand ipmimelCommand) {
		// One parameter selects from that index on, two select the inclusive-looking begin/end
		// pair, and none selects every entry.
		if(parameters != null && parameters.length == 1) {
			return ipmimelCommand.getEntryArrayList(Integer.valueOf(parameters[0]));
		} else if(parameters != null && parameters.length == 2) {
			return ipmimelCommand.getEntryArrayList(Integer.valueOf(parameters[0]), Integer.valueOf(parameters[1]));
		} else {
			// print all events
			return ipmimelCommand.getEntryArrayList();
		}
	}

	private void outputList(ArrayList<Object[]> entryArrayList) {
		StringBuilder strBuilder = new StringBuilder();
		if(entryArrayList.size() > 0) {
			for(int arrayIdx = 0; arrayIdx < entryArrayList.size(); arrayIdx++) {
				// The builder is cleared per entry so each println carries exactly one entry.
				strBuilder.setLength(0);
				strBuilder.append(SPLIT_LINE);
				for(int objIdx = 0; objIdx < entryArrayList.get(arrayIdx).length; objIdx++) {	
					// Example: a seven-element entry gets Event: through Desc: for fields 0 to 5
					// and "Data6:" for the last.
					strBuilder.append((objIdx < DATA_FIELD.length) ? DATA_FIELD[objIdx] : "Data" + objIdx + ":");
					strBuilder.append(entryArrayList.get(arrayIdx)[objIdx]);
					strBuilder.append((objIdx == SPLIT_LINE_POS ? LINE_FEED : SPLIT_SPACE));
				}
				MOut.G(this).println(strBuilder.toString());
			}
		} else {
			MOut.G(this).println("MEL empty");
		}
	}
}
