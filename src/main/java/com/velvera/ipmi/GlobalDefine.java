package com.velvera.ipmi;

/**
 * Texts of the IPMI specification's tables (completion codes, sensor types, event offsets) and
 * settings shared by the whole library.
 */
public class GlobalDefine {

	/** Set while a command wants its debug output held back. */
	public static boolean PAUSE_DEBUG = false;

	/** Boot devices in the order of the boot option list. */
	public enum BootDevice { NONE, PXE, HD_DEFAULT, CD_DVD, BIOS, USB_KEY, USB_HDD, USB_FLOPPY, USB_CD_DVD,
		UEFI_HD, UEFI_CD_DVD, UEFI_USB_KEY, UEFI_USB_HDD, UEFI_USB_CDDVD, UEFI_PXE }

	static final String[] COMPLETION_CODES_C0 = {"Node Busy", "Invalid Command",
		"Command invalid for given LUN", "Timeout while processing command", "Out of space",
		"Reservation Canceled or Invalid Reservation ID", "Request data truncated",
		"Request data length invalid", "Request data field length limit exceeded", "Parameter out of range",
		"Cannot return number of requested data bytes", "Requested Sensor, data, or record not present",
		"Invalid data field in Request", "Command illegal for specified sensor or record type",
		"Command response could not be provided", "Cannot execute duplicated request",
		"SDR Repository in update mode", "Device in firmware update mode", "BMC initialization in progress",
		"Destination unavailable", "Cannot execute command due to insufficient privilege level",
		"Command not supported in present state",
		"Cannot execute command. Command sub-function has been disabled or is unavailable"};

	static final String[] SENSOR_TYPES = {"Reserved", "Temperature", "Voltage", "Current", "Fan",
		"Physical Security", "Platform Security Violation Attempt", "Processor", "Power Supply", "Power Unit",
		"Cooling Device", "Other Units-based Sensor", "Memory", "Drive Slot (Bay)", "POST Memory Resize",
		"System Firmware Progress", "Event Logging Disabled", "Watchdog 1", "System Event", "Critical Interrupt",
		"Button / Switch", "Module / Board", "Microcontroller / Coprocessor", "Add-in Card", "Chassis",
		"Chip Set", "Other FRU", "Cable / Interconnect", "Terminator", "System Boot / Restart Initiated",
		"Boot Error", "Base OS Boot / Installation Status", "OS Stop / Shutdown", "Slot / Connector",
		"System ACPI Power State", "Watchdog 2", "Platform Alert", "Entity Presence", "Monitor ASIC / IC",
		"LAN", "Management Subsystem Health", "Battery", "Session Audit", "Version Change", "FRU State"};

	static final String[] THRESHOLD_EVENTS = {"Lower Non-critical - going low", "Lower Non-critical - going high",
		"Lower Critical - going low", "Lower Critical - going high", "Lower Non-recoverable - going low",
		"Lower Non-recoverable - going high", "Upper Non-critical - going low", "Upper Non-critical - going high",
		"Upper Critical - going low", "Upper Critical - going high", "Upper Non-recoverable - going low",
		"Upper Non-recoverable - going high"};
	static final String[] STATE_EVENTS = {"State Deasserted", "State Asserted"};
	static final String[] PRESENCE_EVENTS = {"Device Removed / Device Absent", "Device Inserted / Device Present"};
	static final String[] PHYSICAL_SECURITY_EVENTS = {"General Chassis Intrusion", "Drive Bay intrusion",
		"I/O Card area intrusion", "Processor area intrusion", "LAN Leash Lost", "Unauthorized dock/undock",
		"FAN area intrusion"};
	static final String[] POWER_SUPPLY_EVENTS = {"Presence detected", "Power Supply Failure detected",
		"Predictive Failure", "Power Supply input lost (AC/DC)", "Power Supply input lost or out-of-range",
		"Power Supply input out-of-range, but present", "Configuration error"};

	public static String getCompletionCodeString(byte completionCode) {
		int code = completionCode & 0xFF;
		if (code == 0x00) return "Command Completed Normally";
		if (code >= 0xC0 && code - 0xC0 < COMPLETION_CODES_C0.length) return COMPLETION_CODES_C0[code - 0xC0];
		if (code == 0xFF) return "Unspecified error";
		if (code >= 0x80 && code <= 0xBE) return "Command-specific completion code " + ByteUtility.byteToHex(completionCode) + "h";
		return "Completion code " + ByteUtility.byteToHex(completionCode) + "h";
	}

	public static String getSensorType(int sensorType) {
		sensorType &= 0xFF;
		if (sensorType < SENSOR_TYPES.length) return SENSOR_TYPES[sensorType];
		return sensorType >= 0xC0 ? "OEM reserved" : "Reserved";
	}

	/**
	 * Sensor type text of a SEL event. The specification names a type whatever event data 1 says;
	 * an OEM type (C0h-FFh) shows its number.
	 */
	public static String getSensorType(int sensorType, byte eventData1) {
		return (sensorType & 0xFF) >= 0xC0 ? "OEM type " + ByteUtility.byteToHex((byte) sensorType) + "h" : getSensorType(sensorType);
	}

	/**
	 * Text of an event offset: the generic tables by event/reading type (bit 7, the direction, is
	 * ignored) and, for sensor-specific events (6Fh), the tables of the sensor type.
	 */
	public static String getEventType(byte eventType, byte sensorType, byte offset) {
		String[] table = null;
		switch (eventType & 0x7F) {
			case 0x01: table = THRESHOLD_EVENTS; break;
			case 0x03: table = STATE_EVENTS; break;
			case 0x08: table = PRESENCE_EVENTS; break;
			case 0x6F:
				if (sensorType == SDRRecord.SENSOR_TYPE_INTRUSION) table = PHYSICAL_SECURITY_EVENTS;
				if (sensorType == SDRRecord.SENSOR_TYPE_POWER_SUPPLY) table = POWER_SUPPLY_EVENTS;
				break;
		}
		if (table != null && offset >= 0 && offset < table.length) return table[offset];
		return "Event type " + ByteUtility.byteToHex(eventType) + "h, offset " + offset;
	}

	/**
	 * Text of a SEL event: the text of its offset (event data 1, bits 3-0) and whether it was
	 * asserted or deasserted (bit 7 of dirType). The other arguments serve board-specific texts,
	 * which the specification's tables do not have.
	 */
	public static String getEventType(byte dirType, byte sensorType, byte ed1, byte ed2, byte ed3, byte[] productID,
			byte sensorNumber, boolean isMultipleCPU) {
		return getEventType(dirType, sensorType, (byte) (ed1 & 0x0F)) + ((dirType & 0x80) != 0 ? " - Deasserted" : " - Asserted");
	}
}
