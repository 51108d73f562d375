/*
 * Reads a host's sensors over one session, appends one text line per matching sensor to the Result
 * description and stores each value on its SDRRecord. The first call for a host fetches the SDR
 * repository info and all records and caches them in host.sdrInfo and host.sdrRecords; later calls
 * reuse that cache without refetching. A Byte option selects which sensor type to report, and
 * subclasses set it before delegating here. Intrusion and power supply sensors are decoded from a
 * status byte, and all other types are shown as scaled readings with low and high limits.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.lang.L;

import java.util.ArrayList;
import java.util.Iterator;

public class CommandForReadingSensors extends Command {
static public String SENSOR_RESULTS = "SENSOR_RESULTS"; 
	
	
	public Result execute(Host host){		
		
		ArrayList al = new ArrayList(); 
		// 0 means no filter: with no option or a non-Byte option, every full or compact sensor
		// record is reported.
		byte sensorCode=0; 
		if ( option  != null 
			&& option instanceof Byte ){
			sensorCode = ((Byte) option).byteValue(); 
		}
		
		
		IPMISDRCommand cmd ;
		IPMIGlobalCommand cmdGlobal;
		
		
		cmd = new IPMISDRCommand(null);		
		// Used only for isOSA, which decides how power supply status bytes are decoded.
		cmdGlobal = new IPMIGlobalCommand (null);
		Result result = new Result(this , host); 
		
		
		ISessionController sc = IPMIVersion.getSessionController(host.config);
		if ( sc == null ){
			
			result.booleanResult = false; 	
			result.description = L.t("group.Cannot_connect_to_the_host");  
			 
			return result; 
		}
		IPMIInterface rs = sc.startup(host.config);
		if ( rs == null ) {
			
			result.description = L.t("group.Cannot_login_to") + host.getIp() ; 
			
			return result; 
		}
		
		cmd.setIPMIInterface(rs);
		cmdGlobal.setIPMIInterface(rs); 
		
		
		// Once sdrInfo is set, later executes skip both SDR fetches and reuse host.sdrRecords as
		// first read.
		if ( host.sdrInfo == null ) {
			
			
			SDRInfo s = cmd.getSDRRepositoryInfoModal();
			
			if (  s ==  null ) {
				result.booleanResult =  false; 
				result.description = L.t("group.Cannot_execute_get_SDR_info_command");
				sc.closeSession(); 
				return result; 
			}
			host.sdrInfo = s; 
		
			// The record count from the repository info sizes this request.
			ArrayList  records = cmd.getSDRs(host.sdrInfo.getRecordCount() ) ;  
			
			if ( records == null ){
				result.booleanResult =  false; 
				result.description = L.t("group.Cannot_execute_get_SDR_Records_command"); 
				
				sc.closeSession(); 
				return result; 
				
			}
			else{
				host.sdrRecords = records;
			}	
		}
		
		
		result.description += "\n" ;
		

		Iterator iter = host.sdrRecords.iterator(); 
		
		
		while (  iter.hasNext() ){
			byte [] t;
			 
			byte temp=0;
			SDRRecord item=  (SDRRecord) iter.next() ;
			// Only full and compact sensor records (01h, 02h) describe sensors.
			if ( item.getRecordType() != 1 && item.getRecordType() != 2 ) continue;
			// Filter example: a null option or sensorCode 0 passes every record; the combined code
			// passes intrusion or power supply records; any other code passes only records whose
			// sensor type equals it.
			if ( option == null || sensorCode == 0  
					|| ( sensorCode != SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION  
					&& item.getSensorType() == sensorCode ) 
					||( sensorCode == SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION  
					&& (  item.getSensorType() ==  SDRRecord.SENSOR_TYPE_INTRUSION 
							|| item.getSensorType() ==  SDRRecord.SENSOR_TYPE_POWER_SUPPLY 
					) ) 		
			)				// both sensor type is same  
			{
				
				
			
				// default is listed first but still catches only types other than the two case
				// labels; those labels share one body that splits on the type again.
				switch ( item.getSensorType() ) {
				default: 
					// any other sensor type is read as a numeric value with limits
					String  reading="",hi="", low ="" ;
					
					boolean isValueAvailable = true; 
					
					
					
					
					// A returned byte of -1 (raw 0xFF) is taken as no reading, so the line shows
					// "?" and the record is marked unavailable.
					temp = cmd.getSensorReading( item.getSensorNumber() ); 
					
					if ( temp != -1 ){
						
						// Masking turns the signed byte into 0..255 before scaling; for example
						// byte -56 becomes 200.
						reading =  item.doubleToString(item.calSensorReading(temp & 0xff) ); 
					}	
					else {
						reading = "?" ; 
						isValueAvailable = false;
					}
					
					hi = item.doubleToString( item.getHiLimit() );
					
					low = item.doubleToString ( item.getLowLimit() );
					

					result.description += item.getSensorName() + " \t" + 
					"value = " + reading 
					+ "(" + item.getUnit() + ")" 
					+ " \t Low = " + low  
					+ " \t Hi = " + hi  
					+ "\n"; 
					
					// The raw byte is stored, not the scaled value, including -1 when the reading
					// is unavailable.
					item.setCurrentValue(temp );
					item.setIsValueAvailable(isValueAvailable); 
					
					
					break;
				
				
					
				case SDRRecord.SENSOR_TYPE_INTRUSION : 
											
				case SDRRecord.SENSOR_TYPE_POWER_SUPPLY: 
					
					// Both status sensors are decoded from index 2 of this response; null means
					// the read failed.
					t = cmd.getFullSensorValue( item.getSensorNumber() );
					if ( item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION ) {
						if ( t != null  ) {
							
							
						
							// Only bit 0x01 matters: 0x03 reports opened and 0x02 reports OK.
							if ( ( t[2] & 0x01 )  == 0x01 ) {	
								result.description += "Chassis Opened ! \n" ; 
								
							}
							else {
								
								result.description += "Chassis OK \n" ;
								
							}
							item.setCurrentValue(t[2] );
							item.setIsValueAvailable(true); 
							
						}
						else{
							
							result.description += "Chassis Intrusion state unknown ! \n" ;
							// -1 together with isValueAvailable false marks the state as unknown
							// for later users of the record.
							item.setCurrentValue( (byte) -1 );
							item.setIsValueAvailable(false); 
							
						}
						
					}
					else {								// Begin get power supply value 
	
						if ( t != null ) {
							// Chooses between two encodings of t[2]: a single status bit, or the
							// whole byte where zero means OK.
							boolean isOSA = cmdGlobal.isOSA(); 
							if ( isOSA )
							{	
								// if bit 0x02 is clear the power supply has failed. 
								if ( ( t[2] & 0x02 ) == 0 ) 
									result.description += "Power Supply Failed !\n" ; 
								else 
									result.description += "Power Supply OK\n" ; 
								
								item.setCurrentValue( t[2] ); 
							}
							else
							{
								// Example: t[2] of 0 reports OK and is stored as 0x02; t[2] of
								// 0x05 reports Failed and is stored as 0.
								if ( ( t[2]  == 0 ) )

									result.description += "Power Supply OK !\n" ; 
								else 
									result.description += "Power Supply Failed\n" ; 
								
								// stored as in the OSA branch: bit 0x02 set means OK
								item.setCurrentValue( t[2] == 0 ? (byte) 0x02 : (byte) 0 );
								
							}
							
							item.setIsValueAvailable(true); 
							
							
						}
						else {
							result.description +=	"Power Supply state unknown ! \n" ;
							item.setCurrentValue( (byte) -1 );
							item.setIsValueAvailable(false); 							
						}
						break; 
					}
					
				}	// End switch() 
				
				
			}

			
		}	// End While() 
		
		// Set true once the loop ends, even when some sensors were unreadable; those show only in
		// the text and the record flags.
		result.booleanResult = true;
		
		sc.closeSession();
		
		return result; 
	}
	
	
	
	/**
	 * 
	 * @return command name; 
	 */
	public String toString(){ 
		return "Get Sensors Reading"; 
	}
}
