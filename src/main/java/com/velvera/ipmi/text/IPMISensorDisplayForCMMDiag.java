package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.microblade.cmmdiag.Discrete;

import java.util.ArrayList;

/**
 * Prints the sensors of the CMM diagnosis, one line each: threshold sensors (event/reading type
 * 01h) in the threshold table, the other sensors in the discrete table, under the table's header
 * whenever the kind of sensor changes. A line starts with the sensor's status: OK, Warn (a
 * non-critical threshold crossed), Crit (a critical or non-recoverable one), N/A (no reading); a
 * discrete sensor is OK while none of its states is asserted, else Alert.
 */
public class IPMISensorDisplayForCMMDiag {
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	String formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";

	IPMISDRCommand ipmiSDRCommand;
	/** The kind of the last line printed: null before the first, then true for threshold. */
	Boolean lastThreshold;

	public IPMISensorDisplayForCMMDiag(IPMIInterface ipmiInterface) {
		ipmiSDRCommand = new IPMISDRCommand(ipmiInterface);
	}

	/**
	 * Reads and prints the sensor of a full sensor record (others are passed over, null), and adds
	 * its line to sdrRecordList. Returns the reading of a discrete sensor, null for a threshold
	 * one; throws when the sensor cannot be read. The flag, the power state and the GUID change
	 * nothing in how a CMM's sensors are shown.
	 */
	public Discrete print(SDRRecord item, boolean isVerbose, boolean isPowerOn, byte[] guid,
			ArrayList<String> sdrRecordList) throws IPMIException {
		if (item.getRecordType() != 1)
			return null;
		byte[] value = ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
		if (value == null)
			throw new IPMIException("Can't read sensor " + item.getSensorName());
		boolean isThreshold = item.getEventReadingTypeCode() == 0x01;
		boolean available = value.length > 1 && (value[1] & 0x20) == 0;
		int states = (value.length > 2 ? value[2] & 0xFF : 0) | (value.length > 3 ? (value[3] & 0x7F) << 8 : 0);
		String number = String.format("0x%02X", item.getSensorNumber());
		String entity = String.format("0x%02X", item.getEntityID());
		if (!Boolean.valueOf(isThreshold).equals(lastThreshold))
			MOut.G(this).print("\n" + (isThreshold
					? String.format(formatTemplateThreshold, "Status", "(#)", "Entity", "Sensor", "Reading", "Low Lim", "High Lim", "Low Crit", "High Crit")
					: String.format(formatTemplate, "Status", "Sensor", "State", "(#)", "Entity")));
		lastThreshold = isThreshold;
		String line;
		Discrete discrete = null;
		if (isThreshold) {
			// threshold comparison bits: 0 lower non-critical, 1 lower critical, 2 lower
			// non-recoverable, 3 upper non-critical, 4 upper critical, 5 upper non-recoverable
			String status = !available ? "N/A" : (states & 0x36) != 0 ? "Crit" : (states & 0x09) != 0 ? "Warn" : "OK";
			line = String.format(formatTemplateThreshold, status, number, entity, item.getSensorName(),
					available ? item.doubleToString(item.calSensorReading(value[0] & 0xFF)) + " " + item.getUnit() : "N/A",
					limit(item, item.getLowerNonCriticalThreshold()), limit(item, item.getUpperNonCriticalThreshold()),
					limit(item, item.getLowerCriticalThreshold()), limit(item, item.getUpperCriticalThreshold()));
		} else {
			discrete = new Discrete(item.getSensorType(), states);
			line = String.format(formatTemplate, !available ? "N/A" : states == 0 ? "OK" : "Alert",
					item.getSensorName(), String.format("0x%04X", states), number, entity);
		}
		MOut.G(this).print(line);
		sdrRecordList.add(line);
		return discrete;
	}

	String limit(SDRRecord item, byte threshold) {
		return item.doubleToString(item.calSensorReading(threshold & 0xFF));
	}
}
