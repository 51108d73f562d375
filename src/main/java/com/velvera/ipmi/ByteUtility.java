/*
 * Static helpers for moving between bytes and text or numbers: hex and binary dumps, little-endian
 * packing of ints, reading 2- and 4-byte values in either byte order, random bytes, and turning a
 * 4-byte count of seconds or firmware date text into display strings. The two timestamp formatters
 * share one path through fourBytesToLongByLSBFirst and addTimeZoneOffset, while the other methods
 * stand alone; the hex digit table is the only shared state.
 */
package com.velvera.ipmi;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ByteUtility {

	/**
	 * Reads two hex digits per byte, so an odd trailing digit is ignored: "0AF" gives {0x0A}. "FF"
	 * parses to 255, which the cast stores as -1, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String s) {
		byte[] ret = new byte[s.length() / 2];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);

		return ret;
	}

	public static final char[] hex = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two uppercase digits and a space, so the result has 3 chars per byte and a
	 * trailing space: {0x9A, 0x00} gives "9A 00 ". Masking before the shift keeps a negative
	 * byte's index within 0-15.
	 */
	public static String bytesToHex(byte[] b) {
		char[] ret = new char[b.length*3];
		
		int j = 0;
		for (int i= 0; i < b.length; i++) {
			ret[j++] = hex[(b[i] & 0xF0) >> 4];
			ret[j++] = hex[b[i] & 0x0F];
			ret[j++] = ' ';
		}
		
		return new String(ret);
	}
	/**
	 * Dumps only the first length bytes; a length above b.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String bytesToHex(byte[] b,int length) {
		char[] ret = new char[length*3];
		
		int j = 0;
		for (int i= 0; i < length; i++) {
			ret[j++] = hex[(b[i] & 0xF0) >> 4];
			ret[j++] = hex[b[i] & 0x0F];
			ret[j++] = ' ';
		}
		
		return new String(ret);
	}
	
    public static String byteToHex(byte b){
        // Masking gives 0-255 instead of a sign-extended negative int, so toHexString returns one
        // or two digits: 0x0A comes back as "a" and is padded and raised to "0A".
        int i = b & 0xFF;
        String strByte = Integer.toHexString(i);

        if(strByte.length() == 1)
            strByte = "0" + strByte;

        if(strByte.length() > 2)
            strByte = strByte.substring(strByte.length()-1, strByte.length());

        strByte = strByte.toUpperCase();

        return strByte;
    }

	/**
	 * Each byte becomes its eight bits, high bit first, then its hex value and a space: 0x9A gives
	 * "10011010(9Ah) ".
	 */
	public static String bytesToBin(byte[] b) {
		String ret = "";
		
		int j = 0;
		for (int i= 0; i < b.length; i++) {
			for (int ii = 0; ii < 8; ii++) {
				ret =ret+ ((b[i] & (0x80 >> ii)) > 0 ? "1" : "0");
			}
			ret+="("+byteToHex(b[i])+"h)";
			ret+=" ";
		}
		
		return ret;
	}
	
	
	
	
	/**
	 * Low byte first, so 0x12345678 at offset 0 gives 78 56 34 12; offset+3 must lie inside the
	 * array.
	 */
	public static void intTo4Bytes(byte[] bytedest, int offset, int intsrc) {
		bytedest[offset + 0] = (byte)intsrc;
		bytedest[offset + 1] = (byte)(intsrc >> 8);
		bytedest[offset + 2] = (byte)(intsrc >> 16);
		bytedest[offset + 3] = (byte)(intsrc >> 24);
	}
	/**
	 * Keeps only the low 16 bits, low byte first.
	 */
	public static void intTo2Bytes(byte[] bytedest, int offset, int intsrc) {
		bytedest[offset + 0] = (byte)intsrc;
		bytedest[offset + 1] = (byte)(intsrc >> 8);
	}
	
	

	/**
	 * Little-endian, the same as twoBytesToIntLSB: {0x9A, 0x00} gives 0x009A = 154, and every
	 * result falls in 0-65535.
	 */
	public static int twoBytesToInt(byte[] b) {
		int b1 = b[1] & 0xff;
		int b0 = b[0] & 0xff;
		return (b1 << 8) + b0;

	}

	public static int twoBytesToIntLSB(byte[] b) {
		int b1 = (b[1] & 0xff);
		int b0 = (b[0] & 0xff);
		return (b1 << 8) + (b0 );
	}

	/**
	 * Big-endian: {0x01, 0x02} gives 0x0102 = 258.
	 */
	public static int twoBytesToIntMSB(byte[] b) {
		int b1 = (b[1] & 0xff);
		int b0 = (b[0] & 0xff);
		return (b0 << 8) + (b1 );
	}

	public static long fourBytesToLong(byte[] b) {
		// mask each byte so it is not sign-extended when widened to long
		long b3 = b[3] & 0xff;
		long b2 = b[2] & 0xff;
		long b1 = b[1] & 0xff;
		long b0 = b[0] & 0xff;
		// Big-endian, b[0] highest; the result runs from 0 to FFFFFFFFh and is never negative.
		return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
	}
	
	public static long fourBytesToLongByLSBFirst( byte[] b )
	{
		// mask each byte so it is not sign-extended when widened to long
		long b3 = b[3] & 0xff;
		long b2 = b[2] & 0xff;
		long b1 = b[1] & 0xff;
		long b0 = b[0] & 0xff;
		return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;

	}

	/**
	 * fourBytesToLongByLSBFirst as an int: values from 80000000h on come out negative.
	 */
	public static int fourBytesToIntByLSBFirst(byte[] b) {
		return (int) fourBytesToLongByLSBFirst(b);
	}
	

	public static byte[] random16Bytes() {
		SecureRandom random = null;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException ex) {

		}

		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return bytes;
	}

	
	public static String  fourByteToDate(byte[] date)
	{
		// The bytes are read LSB first as seconds since the epoch and multiplied by 1000 to get
		// Date's milliseconds; EEE is written in the default locale.
		long timeStamp=fourBytesToLongByLSBFirst(date);	
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss EEE");
		return f.format(new Date(addTimeZoneOffset(timeStamp*1000L)));
	}

	/**
	 * Like fourByteToDate, as "yyyy/MM/dd HH:mm:ss": 0 gives "1970/01/01 00:00:00".
	 */
	public static String fourByteToDateFormat2(byte[] date)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return f.format(new Date(addTimeZoneOffset(fourBytesToLongByLSBFirst(date) * 1000L)));
	}

	/**
	 * A BMC firmware's build time as its build stamps it ("Mar  1 2024 12:00:00", NULs or blanks
	 * after it) in the form of fourByteToDateFormat2: "2024/03/01 12:00:00". Text of another form
	 * is given back trimmed.
	 */
	public static String transferDateFormat(String date)
	{
		return transferDateFormat(date, "MMM d yyyy HH:mm:ss", "yyyy/MM/dd HH:mm:ss");
	}

	/**
	 * A BIOS release date as the BIOS gives it (SMBIOS: "03/01/2024", month first) as
	 * "2024/03/01". Text of another form is given back trimmed.
	 */
	public static String transferDateFormatFromBiosFormat(String date)
	{
		return transferDateFormat(date, "MM/dd/yyyy", "yyyy/MM/dd");
	}

	private static String transferDateFormat(String date, String from, String to)
	{
		// NULs become blanks and each run of whitespace becomes one blank, so "Mar  1 2024
		// 12:00:00" padded with NULs fits the single-spaced pattern; Locale.US lets English month
		// names parse under any default locale.
		String text = date.replace('\0', ' ').trim().replaceAll("\\s+", " ");
		try {
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from, Locale.US).parse(text));
		} catch (ParseException e) {
			return text;
		}
	}

	/**
	 * Subtracts the default zone's offset (standard plus daylight) at that instant, so formatting
	 * in the default zone shows the UTC clock time: at UTC+8, 0 becomes -28800000 ms, which prints
	 * as 1970/01/01 00:00:00.
	 */
	private static long addTimeZoneOffset(long time) {
		TimeZone tz = TimeZone.getDefault();
		GregorianCalendar c=new GregorianCalendar(tz);
		c.setTimeInMillis(time);
		long zoneOffset=0L; 
		zoneOffset=c.get(Calendar.ZONE_OFFSET)+c.get(Calendar.DST_OFFSET);
		return (time-zoneOffset);
	}

	
	/**
	 * Prints 154, then twenty "00 " groups.
	 */
	public static void main(String[] args){
		byte[] c= {(byte)0x9a,(byte)0x00};
		System.out.println(twoBytesToInt(c));
		byte[] a=new byte[20];
		System.out.println(bytesToHex(a));
	}
}
