/*
 * execute sets the combined power-supply-and-intrusion code as the option; the base read treats
 * that code as matching both intrusion and power supply records.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.SDRRecord;

public class CommandForReadingPowerSupplyAndIntrusion extends CommandForReadingSensors  {
	

	public Result execute( Host h ){
		setOption ( new Byte ( SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION )   ); 
		return  super.execute(h); 
		 
	}
	
	/**
	 * 
	 * @return command name; 
	 */
	
	
	public String toString(){ 
		return "Get Power Supply and Intrusion"; 
	}

}
