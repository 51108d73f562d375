package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The management event log (MEL) of a blade chassis' CMM, read with the CMM's "get MEL info" and
 * "read MEL data" requests (IPMICMMOEMCommand). The log is its entries one after another, each
 * the time (4 bytes, seconds since 1970, LSB first) and five texts ended by a zero byte: event,
 * interface, user, source, description. An entry is {event, time, interface, user, source,
 * description}; entries are numbered from 1.
 */
public class IPMIMELCommand extends IPMICommand {

	/** Bytes per read MEL data request. */
	static final int PIECE = 32;

	ArrayList<Object[]> entries = new ArrayList<Object[]>();

	public IPMIMELCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Reads the whole log. IPMIException when the device has no MEL or a request fails; false when
	 * the log does not hold the entries the CMM counts.
	 */
	public boolean update() throws IPMIException {
		IPMICMMOEMCommand cmm = new IPMICMMOEMCommand(ipmiInterface);
		byte[] info = cmm.cmmData((byte) 0x07);
		int count = ByteUtility.twoBytesToIntLSB(info);
		int size = ByteUtility.twoBytesToIntLSB(Arrays.copyOfRange(info, 2, 4));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		while (log.size() < size) {
			int offset = log.size();
			byte[] piece = cmm.cmmData((byte) 0x08, (byte) offset, (byte) (offset >> 8), (byte) Math.min(PIECE, size - offset));
			if (piece[0] == 0)
				return false;
			log.write(piece, 1, piece[0] & 0xff);
		}
		byte[] raw = log.toByteArray();
		entries.clear();
		int at = 0;
		for (int i = 0; i < count; i++) {
			if (at + 4 > raw.length)
				return false;
			String time = ByteUtility.fourByteToDateFormat2(Arrays.copyOfRange(raw, at, at + 4));
			at += 4;
			String[] texts = new String[5];
			for (int t = 0; t < texts.length; t++) {
				int end = at;
				while (end < raw.length && raw[end] != 0)
					end++;
				if (end == raw.length)
					return false;
				texts[t] = new String(raw, at, end - at, StandardCharsets.US_ASCII);
				at = end + 1;
			}
			entries.add(new Object[] {texts[0], time, texts[1], texts[2], texts[3], texts[4]});
		}
		return at == raw.length;
	}

	public int getEntrySize() {
		return entries.size();
	}

	public ArrayList<Object[]> getEntryArrayList() {
		return entries;
	}

	/** Entries begin to the last; IllegalArgumentException when there is no entry begin. */
	public ArrayList<Object[]> getEntryArrayList(int begin) {
		return getEntryArrayList(begin, entries.size());
	}

	/** Entries begin to end, as far as there are; IllegalArgumentException when none. */
	public ArrayList<Object[]> getEntryArrayList(int begin, int end) {
		if (begin < 1 || begin > Math.min(end, entries.size()))
			throw new IllegalArgumentException("No MEL entry from " + begin + " to " + end);
		return new ArrayList<Object[]>(entries.subList(begin - 1, Math.min(end, entries.size())));
	}
}
