package com.velvera.ipmi;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the BMC's web interface: NTP and DNS servers (OEM command A3h, NetFn 30h; data[0]
 * the function, then its data).
 *
 * NTP settings come in blocks: 0 the settings, 1 the primary and 2 the secondary server (text).
 * Block 0 of older firmware has 7 bytes: [0] NTP state (0 disabled), [1..5] the UTC offset as
 * text ("+0800"), [6] daylight saving (1 on). Firmware with automatic daylight saving answers 4
 * bytes: [0] time updated with NTP (1), [1] time zone index (1 .. size of the time zone map),
 * [2] reserved, [3] automatic daylight saving (1 on); it is written with setNewNTPSettings.
 */
public class IPMIOEMWebSettingCommand extends IPMICommand {

	static final byte WEB_SETTING = (byte) 0xA3;
	static final byte GET_NTP = 0x01;
	static final byte SET_NTP = 0x02;
	static final byte SET_NEW_NTP = 0x03;
	static final byte SET_DNS = 0x04;
	static final int NEW_NTP_LENGTH = 4;

	/** Time zones by index, as firmware with automatic daylight saving numbers them. */
	static final String[] TIME_ZONES = {"Etc/GMT+12", "Pacific/Pago_Pago", "Pacific/Honolulu",
			"America/Anchorage", "America/Los_Angeles", "America/Denver", "America/Phoenix",
			"America/Chicago", "America/Mexico_City", "America/New_York", "America/Bogota",
			"America/Halifax", "America/Caracas", "America/St_Johns", "America/Sao_Paulo",
			"America/Argentina/Buenos_Aires", "Atlantic/South_Georgia", "Atlantic/Azores", "Europe/London",
			"Africa/Casablanca", "Europe/Berlin", "Europe/Paris", "Africa/Lagos", "Europe/Athens",
			"Africa/Cairo", "Africa/Johannesburg", "Europe/Moscow", "Asia/Riyadh", "Asia/Tehran",
			"Asia/Dubai", "Asia/Kabul", "Asia/Karachi", "Asia/Kolkata", "Asia/Kathmandu", "Asia/Dhaka",
			"Asia/Yangon", "Asia/Bangkok", "Asia/Shanghai", "Asia/Taipei", "Asia/Singapore",
			"Australia/Perth", "Asia/Tokyo", "Asia/Seoul", "Australia/Darwin", "Australia/Adelaide",
			"Australia/Brisbane", "Australia/Sydney", "Pacific/Guam", "Pacific/Noumea", "Pacific/Auckland",
			"Pacific/Fiji", "Pacific/Tongatapu", "Pacific/Kiritimati"};

	static final Map<Integer, String> timeZoneMap = new LinkedHashMap<Integer, String>();

	static {
		for (int i = 0; i < TIME_ZONES.length; i++)
			timeZoneMap.put(i + 1, TIME_ZONES[i]);
	}

	public IPMIOEMWebSettingCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public IPMIMessage webSettingCommand(byte function, byte[] pData) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 0xC0, WEB_SETTING, join(function, pData));
		return ipmiInterface.send(ipmiMessage);
	}

	/** The reply's data; IPMIException when there is none or its completion code is not 0. */
	byte[] webSetting(byte function, byte[] pData, String name) throws IPMIException {
		IPMIMessage resMessage = webSettingCommand(function, pData);
		if (!succeeded(resMessage, name))
			throw new IPMIException("Can't execute " + name);
		return resMessage.data;
	}

	static byte[] join(byte first, byte[] rest) {
		byte[] data = new byte[1 + rest.length];
		data[0] = first;
		System.arraycopy(rest, 0, data, 1, rest.length);
		return data;
	}

	public byte[] getNTPDateTime(byte block) throws IPMIException {
		return webSetting(GET_NTP, new byte[] {block}, "get NTP settings");
	}

	public void setNTPDateTime(byte block, byte[] ntp) throws IPMIException {
		webSetting(SET_NTP, join(block, ntp), "set NTP settings");
	}

	public boolean isAutoDSTSupport(byte[] ntp) {
		return ntp.length == NEW_NTP_LENGTH;
	}

	/** Block 0 in the layout with automatic daylight saving, else IPMIException. */
	byte[] newNTP(byte[] ntp) throws IPMIException {
		if (!isAutoDSTSupport(ntp))
			throw new IPMIException("No automatic daylight saving on this device");
		return ntp;
	}

	public boolean isNewNTPAutoDSTEnable(byte[] ntp) throws IPMIException {
		return newNTP(ntp)[3] == 0x01;
	}

	public boolean isNewNTPTimeUpdateWithNTP(byte[] ntp) throws IPMIException {
		return newNTP(ntp)[0] == 0x01;
	}

	/** The time zone of block 0, e.g. "(UTC+08:00) Asia/Taipei". */
	public String getNewNTPTimeZone(byte[] ntp) throws IPMIException {
		String zone = timeZoneMap.get(newNTP(ntp)[1] & 0xff);
		if (zone == null)
			throw new IPMIException("Unknown time zone index " + (ntp[1] & 0xff));
		return utcOffset(zone) + " " + zone;
	}

	/** Writes block 0 of firmware with automatic daylight saving. */
	public void setNewNTPSettings(byte[] ntp) throws IPMIException {
		setNewNTPSettings(ntp, false);
	}

	/** timeZoneChanged: the zone index is new, and the BMC applies that zone's rules. */
	public void setNewNTPSettings(byte[] ntp, boolean timeZoneChanged) throws IPMIException {
		webSetting(SET_NEW_NTP, join((byte) (timeZoneChanged ? 1 : 0), newNTP(ntp)), "set NTP settings");
	}

	public static Map<Integer, String> getNewNTPTimeZoneMap() {
		return timeZoneMap;
	}

	/** One row per time zone: index, UTC offset, name, formatted with rowFormat. */
	public static String getNewNTPTimeZoneList(String rowFormat) {
		StringBuilder sb = new StringBuilder();
		timeZoneMap.forEach((index, zone) -> sb.append(String.format(rowFormat, index, utcOffset(zone), zone)));
		return sb.toString();
	}

	/** "(UTC+08:00)": the zone's standard offset. */
	static String utcOffset(String zone) {
		ZoneOffset offset = ZoneId.of(zone).getRules().getStandardOffset(Instant.now());
		return "(UTC" + (offset.getTotalSeconds() == 0 ? "+00:00" : offset.getId()) + ")";
	}

	/**
	 * Sets a DNS server: protocol 0 IPv4, 1 IPv6; server 1 the first, 2 the second. ip is sent as
	 * text.
	 */
	public boolean setDNS(String ip, byte protocol, byte server) {
		return succeeded(webSettingCommand(SET_DNS, join(protocol, join(server, ip.getBytes()))), "set DNS");
	}
}
