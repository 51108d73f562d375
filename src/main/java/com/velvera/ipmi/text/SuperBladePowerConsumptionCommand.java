/*
 * Prints two tables for a blade chassis, one with each present blade's power draw in watts and one
 * with each power supply's draw plus a total. A master-CMM check and a login check come first;
 * each failure prints a message, sets statusCode and returns without either table. A single
 * BladeSystemEntity query fetches blades, motherboard sensors and power supplies, and both loops
 * read its arrays. All rows go into one buffer that is printed at the end.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.MB_B10DRG_SensorEntity;
import com.velvera.ipmi.blade.MB_B10DRI_SensorEntity;
import com.velvera.ipmi.blade.MB_B10DRT_SensorEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

public class SuperBladePowerConsumptionCommand extends SuperBladeCommand {

	
	public void runCommand()throws Exception {
		StringBuffer sb = new StringBuffer();
		String formatTemplate = "  %-15s | %22s |\n";

		// Only the master CMM can answer this query, so a slave stops here with status 150 before
		// any query runs.
		if(isMaster == false)
		{
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;//Slave CMM doesn't support.
			
		}
		
		
		
		BladeSystemEntity bladeSystem = new BladeSystemEntity(config);
		// Turning off the catch-all query and enabling only these three keeps getData limited to
		// what the two tables read.
		bladeSystem.setEnableAllQuery(false);
		bladeSystem.setIsQueryBladeEntity(true);
		bladeSystem.setIsQueryMBSensorEntity(true);
		bladeSystem.setIsQueryPowerSupplyEntity(true);
		bladeSystem.getData();
		

		if(!bladeSystem.isLoginSuccessful)
		{		

				MOut.G(SuperBladePowerConsumptionCommand.this).println("Login error!");
				statusCode = 146;
				return;
		}
		
		
		sb.append(String.format(formatTemplate, "Module" , "Power Consumption (W)"));
		sb.append(String.format(formatTemplate, "------" , "---------------------"));
		
		/* Blades Info */
		for(int i=0;i < bladeSystem.getBlades().length; i++)
		{
			BladeEntity b = bladeSystem.getBlades()[i];
			if(b.getPresent()>0){
				// The motherboard model code picks which sensor class the same-index entry of
				// getMbSensors is cast to. This relies on that array lining up with getBlades.
				// Codes outside the three groups print "No support".
				if(b.getMBModel()==29||b.getMBModel()==34||b.getMBModel()==27||b.getMBModel()==33){
					MB_B10DRI_SensorEntity sensor = (MB_B10DRI_SensorEntity)bladeSystem.getMbSensors()[i];
					int powerWatt = sensor.getPwr();
					sb.append(String.format(formatTemplate, "Blade " + b.getModuleIndex() , powerWatt));
				}else if(b.getMBModel()==30||b.getMBModel()==31||b.getMBModel()==32){
					MB_B10DRT_SensorEntity sensor = (MB_B10DRT_SensorEntity)bladeSystem.getMbSensors()[i];
					int powerWatt = sensor.getPwr();
					sb.append(String.format(formatTemplate, "Blade " + b.getModuleIndex() , powerWatt));
				}else if(b.getMBModel()==35||b.getMBModel()==36||b.getMBModel()==37){
					MB_B10DRG_SensorEntity sensor = (MB_B10DRG_SensorEntity)bladeSystem.getMbSensors()[i];
					int powerWatt = sensor.getPwr();
					sb.append(String.format(formatTemplate, "Blade " + b.getModuleIndex() , powerWatt));
				}else{
					sb.append(String.format(formatTemplate, "Blade " + b.getModuleIndex() , "No support"));
				}
			}
		}
		
		sb.append("\n");
		sb.append(String.format(formatTemplate, "Module" , "Power Consumption (W)"));
		sb.append(String.format(formatTemplate, "------" , "---------------------"));
		/* PS Info */
		int sum = 0;
		for(int i=0;i < bladeSystem.getPowerSupplies().length;i++)
		{
			PowerSupplyEntity p = bladeSystem.getPowerSupplies()[i];
			// Volts times RMS current, truncated to whole watts; for example 230.0 V × 1.5 A gives
			// 345. It is computed before the presence check, so the total adds this product for
			// every supply entry, including ones with no row.
			int pc = (int)(p.getAcInputVolt() * p.getAcRMSCurrentFormula());
			if(p.getPresent()>0){
				sb.append(String.format(formatTemplate, "PS " + p.getModuleIndex() , pc));
			}
			
			sum+=pc;
		}
		// A blank row separates the per-supply rows from the total.
		sb.append(String.format(formatTemplate, "" , ""));
		sb.append(String.format(formatTemplate, "Total" , sum));
		
		MOut.G(SuperBladePowerConsumptionCommand.this).print(sb.toString());
		statusCode = 0;
		return ;
	}

	
	
}
