/*
 * Fan-only sensor read: execute sets the fan sensor type as the option, then runs the base sensor
 * read, which filters on it.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

public class CommandForReadingFan extends CommandForReadingSensors  {
	

	public Result execute( Host h ){
		setOption ( new Byte ( SDRRecord.SENSOR_TYPE_FAN )   ); 
		return  super.execute(h); 
		 
	}
	
	/**
	 * 
	 * @return command name; 
	 */
	
	
	public String toString(){ 
		return "Get Fan Reading"; 
	}

}
