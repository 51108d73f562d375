/*
 * Voltage-only sensor read: execute sets that sensor type as the option, then runs the base read,
 * which filters on it.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

public class CommandForReadingVoltage extends CommandForReadingSensors  {
	

	public Result execute( Host h ){
		setOption ( new Byte ( SDRRecord.SENSOR_TYPE_VOLTAGE )   ); 
		return  super.execute(h); 
		 
	}
	
	/**
	 * 
	 * @return command name; 
	 */
	
	
	public String toString(){ 
		return "Get Voltage Reading"; 
	}

}
