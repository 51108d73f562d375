/*
 * Decodes a fixed-layout byte block of 12-byte sensor records into named Sensor fields, then
 * renders them as a fixed-width text table with one row per displayed sensor. fromRaw first hands
 * the whole array to the superclass, then slices consecutive 12-byte records from offset 0 and
 * gives each slice to its own Sensor, so field position in the byte stream is set purely by call
 * order. toFormatedString reads those fields back, so fromRaw must run first: until then every
 * Sensor field is null and the first reading access throws NullPointerException. Temperature,
 * voltage, watchdog and power rows each use their own unit and formatting rules.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * Every sensor is a public mutable field, replaced with a fresh Sensor on each fromRaw call, so
 * callers reading fields see only the most recently parsed block.
 */
public class SB_B11DPT extends AbstractSBEntity {
	//temperature
	public Sensor cpu1Temp;
	public Sensor cpu2Temp;
	public Sensor pchTemp;
	public Sensor cpu1vrm1Temp;
	public Sensor cpu1vrm2Temp;
	public Sensor cpu2vrm1Temp;
	public Sensor cpu2vrm2Temp;
	public Sensor dimmABCvrmTemp;
	public Sensor dimmDEFvrmTemp;
	public Sensor dimmGHJvrmTemp;
	public Sensor dimmKLMvrmTemp;
	/**
	 * The table shows system1Temp as "System Temp" and system2Temp as "Peripheral Temp", so the
	 * field names do not match the printed labels.
	 */
	public Sensor system1Temp;
	public Sensor system2Temp;
	public Sensor inletTemp;
	public Sensor mezzanineTemp;
	/**
	 * The DIMM temperatures A1 through F1 print with a "P1-" prefix and G1 through M1 with a "P2-"
	 * prefix; the field names carry no such prefix.
	 */
	public Sensor dimmA1Temp;
	public Sensor dimmA2Temp;
	public Sensor dimmB1Temp;
	public Sensor dimmC1Temp;
	public Sensor dimmD1Temp;
	public Sensor dimmD2Temp;
	public Sensor dimmE1Temp;
	public Sensor dimmF1Temp;
	public Sensor dimmG1Temp;
	public Sensor dimmG2Temp;
	public Sensor dimmH1Temp;
	public Sensor dimmJ1Temp;
	public Sensor dimmK1Temp;
	public Sensor dimmK2Temp;
	public Sensor dimmL1Temp;
	public Sensor dimmM1Temp;
	//voltage
	public Sensor v12;
	public Sensor v5;
	public Sensor v3P3;
	public Sensor vBAT;
	public Sensor vCPU1;
	public Sensor vDIMMABC;
	public Sensor vCPU2;
	public Sensor vDIMMDEF;
	public Sensor v5SB;
	public Sensor v3P3SB;
	public Sensor vDIMMGHJ;
	public Sensor vDIMMKLM;
	public Sensor p1v8;
	public Sensor pvnn;
	public Sensor p1v05;
	/**
	 * Record 46, byte offset 552. It is parsed but never printed, yet it must stay in fromRaw so
	 * that watchdog, pwr and AOM_B_4MTemp keep their offsets.
	 */
	public Sensor reserved;
	/**
	 * Record 47, byte offset 564. Its reading is printed through getWatchDogStatus instead of as a
	 * number.
	 */
	public Sensor watchdog;
	/**
	 * Record 48, byte offset 576. It is printed in watts with no thresholds.
	 */
	public Sensor pwr;
	/**
	 * Record 49, byte offset 588, the last one read, ending at byte 600. The table nevertheless
	 * lists it among the board temperatures, right after Mezzanine Temp.
	 */
	public Sensor AOM_B_4MTemp;
	
	/**
	 * The returned 50 equals the number of 12-byte records fromRaw reads (31 temperature, 15
	 * voltage, reserved, watchdog, pwr and AOM_B_4MTemp). toFormatedString prints 49 rows, because
	 * reserved has no row.
	 */
	@Override
	public int getSensorDisplayNumber() {
		return 50;
	}
	
	/**
	 * Parses the block in one pass, 50 records * 12 bytes = 600 bytes from offset 0. Each field is
	 * reassigned, so calling it again on a new block fully replaces the previous values.
	 */
	@Override
	public void fromRaw(byte[] raw) {
		// The superclass gets the same unsliced array first. The local index below still starts at
		// 0, so whatever the superclass reads does not shift the offsets used here.
		super.fromRaw(raw);
		
		// each sensor record is 12 bytes, read in fixed order
		int index = 0;
		cpu1Temp = new Sensor();
		// Each step copies bytes [index, index+12) into a new Sensor and then advances index by
		// 12. For cpu1Temp that is bytes 0 to 11, for cpu2Temp bytes 12 to 23.
		cpu1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		cpu2Temp = new Sensor();
		cpu2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		pchTemp = new Sensor();
		pchTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		cpu1vrm1Temp = new Sensor();
		cpu1vrm1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		cpu1vrm2Temp = new Sensor();
		cpu1vrm2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		cpu2vrm1Temp = new Sensor();
		cpu2vrm1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		cpu2vrm2Temp = new Sensor();
		cpu2vrm2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmABCvrmTemp = new Sensor();
		dimmABCvrmTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmDEFvrmTemp = new Sensor();
		dimmDEFvrmTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmGHJvrmTemp = new Sensor();
		dimmGHJvrmTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmKLMvrmTemp = new Sensor();
		dimmKLMvrmTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		system1Temp = new Sensor();
		system1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		system2Temp = new Sensor();
		system2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		inletTemp = new Sensor();
		inletTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		mezzanineTemp = new Sensor();
		mezzanineTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmA1Temp = new Sensor();
		dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmA2Temp = new Sensor();
		dimmA2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmB1Temp = new Sensor();
		dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmC1Temp = new Sensor();
		dimmC1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmD1Temp = new Sensor();
		dimmD1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmD2Temp = new Sensor();
		dimmD2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmE1Temp = new Sensor();
		dimmE1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmF1Temp = new Sensor();
		dimmF1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmG1Temp = new Sensor();
		dimmG1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmG2Temp = new Sensor();
		dimmG2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmH1Temp = new Sensor();
		dimmH1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmJ1Temp = new Sensor();
		dimmJ1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmK1Temp = new Sensor();
		dimmK1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmK2Temp = new Sensor();
		dimmK2Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmL1Temp = new Sensor();
		dimmL1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		dimmM1Temp = new Sensor();
		// dimmM1Temp is record 30, bytes 360 to 371. It closes the temperature group, so index is
		// 372 when the voltages start.
		dimmM1Temp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		
		// v12 reads bytes 372 to 383, the first voltage record.
		v12 = new Sensor();
		v12.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		v5 = new Sensor();
		v5.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		v3P3 = new Sensor();
		v3P3.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vBAT = new Sensor();
		vBAT.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vCPU1 = new Sensor();
		vCPU1.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vDIMMABC = new Sensor();
		vDIMMABC.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vCPU2 = new Sensor();
		vCPU2.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vDIMMDEF = new Sensor();
		vDIMMDEF.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		v5SB = new Sensor();
		v5SB.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		v3P3SB = new Sensor();
		v3P3SB.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vDIMMGHJ = new Sensor();
		vDIMMGHJ.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		vDIMMKLM = new Sensor();
		vDIMMKLM.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		p1v8 = new Sensor();
		p1v8.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		pvnn = new Sensor();
		pvnn.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		p1v05 = new Sensor();
		// p1v05 reads bytes 540 to 551, the last voltage record, leaving index at 552.
		p1v05.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		
		// This record is read only to advance index past bytes 552 to 563. Removing it would move
		// watchdog, pwr and AOM_B_4MTemp one record earlier.
		reserved = new Sensor();
		reserved.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		
		watchdog = new Sensor();
		// Bytes 564 to 575.
		watchdog.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		
		pwr = new Sensor();
		// Bytes 576 to 587.
		pwr.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
		
		AOM_B_4MTemp = new Sensor();
		// Bytes 588 to 599. After this step index is 600, the total length this parser consumes.
		AOM_B_4MTemp.fromRaw(ByteUtility.getBytes(raw, index, 12)); index += 12;
	}
	
	/**
	 * Builds one text row per displayed sensor in a display order set here, which differs from
	 * byte order: AOM_B_4MTemp appears among the temperatures, pvnn appears before p1v8, and
	 * reserved is skipped. Every Sensor field must already be populated by fromRaw.
	 */
	@Override
	public String toFormatedString() {
		// Five columns, each padded to a minimum width: status 15, label 15, reading 12, minimum
		// 7, maximum 7. Every row ends with "\n". Longer values are not cut, they push later
		// columns right.
		String formatTemplate=" %-15s | %-15s | %-12s | %-7s | %-7s \n";
		// StringBuffer collects the rows. Every row is appended in sequence, so the output order
		// is exactly the order of the blocks below.
		StringBuffer formatedString = new StringBuffer();

		// A raw reading of exactly 0 is treated as no data. The row keeps its label but shows
		// "N/A" in the other four columns, and min, max and status are not consulted. Any nonzero
		// reading, however small, goes to the else branch.
		if(cpu1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu1Temp.getStatusString(true),"CPU1 Temp",
					cpu1Temp.getHumanReading(cpu1Temp.reading) + "\u00B0C",
					cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "\u00B0C",
					cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "\u00B0C"
				));
		}
		
		if(cpu2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu2Temp.getStatusString(true),"CPU2 Temp",
					cpu2Temp.getHumanReading(cpu2Temp.reading) + "\u00B0C",
					cpu2Temp.getHumanReadingWithSign(cpu2Temp.min) + "\u00B0C",
					cpu2Temp.getHumanReadingWithSign(cpu2Temp.max) + "\u00B0C"
				));
		}
		
		if(pchTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","PCH Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					pchTemp.getStatusString(true),"PCH Temp",
					pchTemp.getHumanReading(pchTemp.reading) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.min) + "\u00B0C",
					pchTemp.getHumanReadingWithSign(pchTemp.max) + "\u00B0C"
				));
		}
		
		if(cpu1vrm1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU1 VRM1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu1vrm1Temp.getStatusString(true),"CPU1 VRM1 Temp",
					cpu1vrm1Temp.getHumanReading(cpu1vrm1Temp.reading) + "\u00B0C",
					cpu1vrm1Temp.getHumanReadingWithSign(cpu1vrm1Temp.min) + "\u00B0C",
					cpu1vrm1Temp.getHumanReadingWithSign(cpu1vrm1Temp.max) + "\u00B0C"
				));
		}
		
		if(cpu1vrm2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU1 VRM2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu1vrm2Temp.getStatusString(true),"CPU1 VRM2 Temp",
					cpu1vrm2Temp.getHumanReading(cpu1vrm2Temp.reading) + "\u00B0C",
					cpu1vrm2Temp.getHumanReadingWithSign(cpu1vrm2Temp.min) + "\u00B0C",
					cpu1vrm2Temp.getHumanReadingWithSign(cpu1vrm2Temp.max) + "\u00B0C"
				));
		}
		
		if(cpu2vrm1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU2 VRM1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu2vrm1Temp.getStatusString(true),"CPU2 VRM1 Temp",
					cpu2vrm1Temp.getHumanReading(cpu2vrm1Temp.reading) + "\u00B0C",
					cpu2vrm1Temp.getHumanReadingWithSign(cpu2vrm1Temp.min) + "\u00B0C",
					cpu2vrm1Temp.getHumanReadingWithSign(cpu2vrm1Temp.max) + "\u00B0C"
				));
		}
		
		if(cpu2vrm2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","CPU2 VRM2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					cpu2vrm2Temp.getStatusString(true),"CPU2 VRM2 Temp",
					cpu2vrm2Temp.getHumanReading(cpu2vrm2Temp.reading) + "\u00B0C",
					cpu2vrm2Temp.getHumanReadingWithSign(cpu2vrm2Temp.min) + "\u00B0C",
					cpu2vrm2Temp.getHumanReadingWithSign(cpu2vrm2Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmABCvrmTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","DIMMABC VRM Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmABCvrmTemp.getStatusString(true),"DIMMABC VRM Temp",
					dimmABCvrmTemp.getHumanReading(dimmABCvrmTemp.reading) + "\u00B0C",
					dimmABCvrmTemp.getHumanReadingWithSign(dimmABCvrmTemp.min) + "\u00B0C",
					dimmABCvrmTemp.getHumanReadingWithSign(dimmABCvrmTemp.max) + "\u00B0C"
				));
		}
		
		if(dimmDEFvrmTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","DIMMDEF VRM Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmDEFvrmTemp.getStatusString(true),"DIMMDEF VRM Temp",
					dimmDEFvrmTemp.getHumanReading(dimmDEFvrmTemp.reading) + "\u00B0C",
					dimmDEFvrmTemp.getHumanReadingWithSign(dimmDEFvrmTemp.min) + "\u00B0C",
					dimmDEFvrmTemp.getHumanReadingWithSign(dimmDEFvrmTemp.max) + "\u00B0C"
				));
		}

		if(dimmGHJvrmTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","DIMMGHJ VRM Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmGHJvrmTemp.getStatusString(true),"DIMMGHJ VRM Temp",
					dimmGHJvrmTemp.getHumanReading(dimmGHJvrmTemp.reading) + "\u00B0C",
					dimmGHJvrmTemp.getHumanReadingWithSign(dimmGHJvrmTemp.min) + "\u00B0C",
					dimmGHJvrmTemp.getHumanReadingWithSign(dimmGHJvrmTemp.max) + "\u00B0C"
				));
		}

		if(dimmKLMvrmTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","DIMMKLM VRM Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmKLMvrmTemp.getStatusString(true),"DIMMKLM VRM Temp",
					dimmKLMvrmTemp.getHumanReading(dimmKLMvrmTemp.reading) + "\u00B0C",
					dimmKLMvrmTemp.getHumanReadingWithSign(dimmKLMvrmTemp.min) + "\u00B0C",
					dimmKLMvrmTemp.getHumanReadingWithSign(dimmKLMvrmTemp.max) + "\u00B0C"
				));
		}
		
		// system1Temp prints as "System Temp".
		if(system1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","System Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					system1Temp.getStatusString(true),"System Temp",
					system1Temp.getHumanReading(system1Temp.reading) + "\u00B0C",
					system1Temp.getHumanReadingWithSign(system1Temp.min) + "\u00B0C",
					system1Temp.getHumanReadingWithSign(system1Temp.max) + "\u00B0C"
				));
		}
		
		// system2Temp prints as "Peripheral Temp".
		if(system2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Peripheral Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					system2Temp.getStatusString(true),"Peripheral Temp",
					system2Temp.getHumanReading(system2Temp.reading) + "\u00B0C",
					system2Temp.getHumanReadingWithSign(system2Temp.min) + "\u00B0C",
					system2Temp.getHumanReadingWithSign(system2Temp.max) + "\u00B0C"
				));
		}
		
		if(inletTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Inlet Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					inletTemp.getStatusString(true),"Inlet Temp",
					inletTemp.getHumanReading(inletTemp.reading) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.min) + "\u00B0C",
					inletTemp.getHumanReadingWithSign(inletTemp.max) + "\u00B0C"
				));
		}
		
		if(mezzanineTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Mezzanine Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					mezzanineTemp.getStatusString(true),"Mezzanine Temp",
					mezzanineTemp.getHumanReading(mezzanineTemp.reading) + "\u00B0C",
					mezzanineTemp.getHumanReadingWithSign(mezzanineTemp.min) + "\u00B0C",
					mezzanineTemp.getHumanReadingWithSign(mezzanineTemp.max) + "\u00B0C"
				));
		}
		
		// AOM_B_4MTemp is the last record in the byte stream but is shown here, between Mezzanine
		// Temp and the DIMM temperatures. Moving this block changes only the display order, not
		// the parsing.
		if(AOM_B_4MTemp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","AOM-B-4M Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					AOM_B_4MTemp.getStatusString(true),"AOM-B-4M Temp",
					AOM_B_4MTemp.getHumanReading(AOM_B_4MTemp.reading) + "\u00B0C",
					AOM_B_4MTemp.getHumanReadingWithSign(AOM_B_4MTemp.min) + "\u00B0C",
					AOM_B_4MTemp.getHumanReadingWithSign(AOM_B_4MTemp.max) + "\u00B0C"
				));
		}
		
		// The DIMM rows run from P1-DIMMA1 through P2-DIMMM1 in field order. A1/A2, D1/D2, G1/G2
		// and K1/K2 have two rows, and every other letter has one.
		if(dimmA1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMA1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmA1Temp.getStatusString(true),"P1-DIMMA1 Temp",
					dimmA1Temp.getHumanReading(dimmA1Temp.reading) + "\u00B0C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min) + "\u00B0C",
					dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmA2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMA2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmA2Temp.getStatusString(true),"P1-DIMMA2 Temp",
					dimmA2Temp.getHumanReading(dimmA2Temp.reading) + "\u00B0C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min) + "\u00B0C",
					dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmB1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMB1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmB1Temp.getStatusString(true),"P1-DIMMB1 Temp",
					dimmB1Temp.getHumanReading(dimmB1Temp.reading) + "\u00B0C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min) + "\u00B0C",
					dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmC1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMC1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmC1Temp.getStatusString(true),"P1-DIMMC1 Temp",
					dimmC1Temp.getHumanReading(dimmC1Temp.reading) + "\u00B0C",
					dimmC1Temp.getHumanReadingWithSign(dimmC1Temp.min) + "\u00B0C",
					dimmC1Temp.getHumanReadingWithSign(dimmC1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmD1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMD1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmD1Temp.getStatusString(true),"P1-DIMMD1 Temp",
					dimmD1Temp.getHumanReading(dimmD1Temp.reading) + "\u00B0C",
					dimmD1Temp.getHumanReadingWithSign(dimmD1Temp.min) + "\u00B0C",
					dimmD1Temp.getHumanReadingWithSign(dimmD1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmD2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMD2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmD2Temp.getStatusString(true),"P1-DIMMD2 Temp",
					dimmD2Temp.getHumanReading(dimmD2Temp.reading) + "\u00B0C",
					dimmD2Temp.getHumanReadingWithSign(dimmD2Temp.min) + "\u00B0C",
					dimmD2Temp.getHumanReadingWithSign(dimmD2Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmE1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMME1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmE1Temp.getStatusString(true),"P1-DIMME1 Temp",
					dimmE1Temp.getHumanReading(dimmE1Temp.reading) + "\u00B0C",
					dimmE1Temp.getHumanReadingWithSign(dimmE1Temp.min) + "\u00B0C",
					dimmE1Temp.getHumanReadingWithSign(dimmE1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmF1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P1-DIMMF1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmF1Temp.getStatusString(true),"P1-DIMMF1 Temp",
					dimmF1Temp.getHumanReading(dimmF1Temp.reading) + "\u00B0C",
					dimmF1Temp.getHumanReadingWithSign(dimmF1Temp.min) + "\u00B0C",
					dimmF1Temp.getHumanReadingWithSign(dimmF1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmG1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMG1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmG1Temp.getStatusString(true),"P2-DIMMG1 Temp",
					dimmG1Temp.getHumanReading(dimmG1Temp.reading) + "\u00B0C",
					dimmG1Temp.getHumanReadingWithSign(dimmG1Temp.min) + "\u00B0C",
					dimmG1Temp.getHumanReadingWithSign(dimmG1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmG2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMG2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmG2Temp.getStatusString(true),"P2-DIMMG2 Temp",
					dimmG2Temp.getHumanReading(dimmG2Temp.reading) + "\u00B0C",
					dimmG2Temp.getHumanReadingWithSign(dimmG2Temp.min) + "\u00B0C",
					dimmG2Temp.getHumanReadingWithSign(dimmG2Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmH1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMH1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmH1Temp.getStatusString(true),"P2-DIMMH1 Temp",
					dimmH1Temp.getHumanReading(dimmH1Temp.reading) + "\u00B0C",
					dimmH1Temp.getHumanReadingWithSign(dimmH1Temp.min) + "\u00B0C",
					dimmH1Temp.getHumanReadingWithSign(dimmH1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmJ1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMJ1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmJ1Temp.getStatusString(true),"P2-DIMMJ1 Temp",
					dimmJ1Temp.getHumanReading(dimmJ1Temp.reading) + "\u00B0C",
					dimmJ1Temp.getHumanReadingWithSign(dimmJ1Temp.min) + "\u00B0C",
					dimmJ1Temp.getHumanReadingWithSign(dimmJ1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmK1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMK1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmK1Temp.getStatusString(true),"P2-DIMMK1 Temp",
					dimmK1Temp.getHumanReading(dimmK1Temp.reading) + "\u00B0C",
					dimmK1Temp.getHumanReadingWithSign(dimmK1Temp.min) + "\u00B0C",
					dimmK1Temp.getHumanReadingWithSign(dimmK1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmK2Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMK2 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmK2Temp.getStatusString(true),"P2-DIMMK2 Temp",
					dimmK2Temp.getHumanReading(dimmK2Temp.reading) + "\u00B0C",
					dimmK2Temp.getHumanReadingWithSign(dimmK2Temp.min) + "\u00B0C",
					dimmK2Temp.getHumanReadingWithSign(dimmK2Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmL1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMML1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmL1Temp.getStatusString(true),"P2-DIMML1 Temp",
					dimmL1Temp.getHumanReading(dimmL1Temp.reading) + "\u00B0C",
					dimmL1Temp.getHumanReadingWithSign(dimmL1Temp.min) + "\u00B0C",
					dimmL1Temp.getHumanReadingWithSign(dimmL1Temp.max) + "\u00B0C"
				));
		}
		
		if(dimmM1Temp.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","P2-DIMMM1 Temp","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					dimmM1Temp.getStatusString(true),"P2-DIMMM1 Temp",
					dimmM1Temp.getHumanReading(dimmM1Temp.reading) + "\u00B0C",
					dimmM1Temp.getHumanReadingWithSign(dimmM1Temp.min) + "\u00B0C",
					dimmM1Temp.getHumanReadingWithSign(dimmM1Temp.max) + "\u00B0C"
				));
		}
		
		// Voltage rows pass false to getStatusString. Reading, min and max all go through the
		// unsigned getHumanReading and get a " V" suffix.
		if(v12.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","12V","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					v12.getStatusString(false),"12V",
					v12.getHumanReading(v12.reading) + " V",
					v12.getHumanReading(v12.min) + " V",
					v12.getHumanReading(v12.max) + " V"
				));
		}
		
		if(v5.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","5V","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					v5.getStatusString(false),"5V",
					v5.getHumanReading(v5.reading) + " V",
					v5.getHumanReading(v5.min) + " V",
					v5.getHumanReading(v5.max) + " V"
				));
		}
		
		// v3P3 is labelled "3.3VCC", to tell it apart from v3P3SB, which is labelled "3.3VSB"
		// further down.
		if(v3P3.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","3.3VCC","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					v3P3.getStatusString(false),"3.3VCC",
					v3P3.getHumanReading(v3P3.reading) + " V",
					v3P3.getHumanReading(v3P3.min) + " V",
					v3P3.getHumanReading(v3P3.max) + " V"
				));
		}
		
		// For VBAT, only statuses containing the substring "Lower" are shown. Any other status
		// text, including one about an upper threshold, is replaced by "Normal".
		if(vBAT.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VBAT","N/A","N/A","N/A"));
		}else{
			// only a lower threshold is reported for the battery
			formatedString.append(String.format(
					formatTemplate,
					vBAT.getStatusString(false).contains("Lower")?vBAT.getStatusString(false):"Normal","VBAT",
					vBAT.getHumanReading(vBAT.reading) + " V",
					vBAT.getHumanReading(vBAT.min) + " V",
					"N/A"
				));
		}
		
		// The voltage display order is Vcpu1, Vcpu2, then the four VDIMM rails. This differs from
		// byte order, where vCPU2 sits between vDIMMABC and vDIMMDEF.
		if(vCPU1.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Vcpu1","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vCPU1.getStatusString(false),"Vcpu1",
					vCPU1.getHumanReading(vCPU1.reading) + " V",
					vCPU1.getHumanReading(vCPU1.min) + " V",
					vCPU1.getHumanReading(vCPU1.max) + " V"
				));
		}
		
		if(vCPU2.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Vcpu2","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vCPU2.getStatusString(false),"Vcpu2",
					vCPU2.getHumanReading(vCPU2.reading) + " V",
					vCPU2.getHumanReading(vCPU2.min) + " V",
					vCPU2.getHumanReading(vCPU2.max) + " V"
				));
		}
		
		if(vDIMMABC.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VDIMMABC","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vDIMMABC.getStatusString(false),"VDIMMABC",
					vDIMMABC.getHumanReading(vDIMMABC.reading) + " V",
					vDIMMABC.getHumanReading(vDIMMABC.min) + " V",
					vDIMMABC.getHumanReading(vDIMMABC.max) + " V"
				));
		}
		
		if(vDIMMDEF.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VDIMMDEF","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vDIMMDEF.getStatusString(false),"VDIMMDEF",
					vDIMMDEF.getHumanReading(vDIMMDEF.reading) + " V",
					vDIMMDEF.getHumanReading(vDIMMDEF.min) + " V",
					vDIMMDEF.getHumanReading(vDIMMDEF.max) + " V"
				));
		}
		
		if(vDIMMGHJ.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VDIMMGHJ","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vDIMMGHJ.getStatusString(false),"VDIMMGHJ",
					vDIMMGHJ.getHumanReading(vDIMMGHJ.reading) + " V",
					vDIMMGHJ.getHumanReading(vDIMMGHJ.min) + " V",
					vDIMMGHJ.getHumanReading(vDIMMGHJ.max) + " V"
				));
		}
		
		if(vDIMMKLM.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VDIMMKLM","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					vDIMMKLM.getStatusString(false),"VDIMMKLM",
					vDIMMKLM.getHumanReading(vDIMMKLM.reading) + " V",
					vDIMMKLM.getHumanReading(vDIMMKLM.min) + " V",
					vDIMMKLM.getHumanReading(vDIMMKLM.max) + " V"
				));
		}
		
		// The standby rails 5VSB and 3.3VSB come after the DIMM rails here, although in the byte
		// stream they sit between vDIMMDEF and vDIMMGHJ.
		if(v5SB.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","5VSB","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					v5SB.getStatusString(false),"5VSB",
					v5SB.getHumanReading(v5SB.reading) + " V",
					v5SB.getHumanReading(v5SB.min) + " V",
					v5SB.getHumanReading(v5SB.max) + " V"
				));
		}
		
		if(v3P3SB.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","3.3VSB","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					v3P3SB.getStatusString(false),"3.3VSB",
					v3P3SB.getHumanReading(v3P3SB.reading) + " V",
					v3P3SB.getHumanReading(v3P3SB.min) + " V",
					v3P3SB.getHumanReading(v3P3SB.max) + " V"
				));
		}
		
		// pvnn is printed before p1v8 even though it is parsed after it. The three PCH rail labels
		// are "VNN PCH", "1.8V PCH" and "1.05V PCH".
		if(pvnn.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","VNN PCH","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					pvnn.getStatusString(false),"VNN PCH",
					pvnn.getHumanReading(pvnn.reading) + " V",
					pvnn.getHumanReading(pvnn.min) + " V",
					pvnn.getHumanReading(pvnn.max) + " V"
				));
		}
		
		if(p1v8.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","1.8V PCH","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					p1v8.getStatusString(false),"1.8V PCH",
					p1v8.getHumanReading(p1v8.reading) + " V",
					p1v8.getHumanReading(p1v8.min) + " V",
					p1v8.getHumanReading(p1v8.max) + " V"
				));
		}
		
		if(p1v05.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","1.05V PCH","N/A","N/A","N/A"));
		}else{
			formatedString.append(String.format(
					formatTemplate,
					p1v05.getStatusString(false),"1.05V PCH",
					p1v05.getHumanReading(p1v05.reading) + " V",
					p1v05.getHumanReading(p1v05.min) + " V",
					p1v05.getHumanReading(p1v05.max) + " V"
				));
		}
		
		// Watchdog still uses the reading == 0 rule, so a zero raw value gives an all-"N/A" row
		// rather than going through getWatchDogStatus.
		if(watchdog.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","Watchdog","N/A","N/A","N/A"));
		}else{
			// The status column is fixed to "Normal", and the reading column holds the text from
			// getWatchDogStatus. That method is called unqualified and is not declared here, so it
			// comes from the superclass chain. Min and max are "N/A".
			formatedString.append(String.format(
					formatTemplate,
					"Normal","Watchdog",
					getWatchDogStatus(watchdog.reading),
					"N/A", "N/A"
				));
		}
		
		// Power consumption follows the same zero-means-"N/A" rule as every other row.
		if(pwr.reading==0){
			formatedString.append(String.format(formatTemplate,"N/A","PW Consumption","N/A","N/A","N/A"));
		}else{
			// Status is fixed to "Normal", the reading is printed in watts with the " W" suffix,
			// and no thresholds are shown.
			formatedString.append(String.format(
					formatTemplate,
					"Normal","PW Consumption",
					pwr.getHumanReading(pwr.reading) + " W",
					"N/A","N/A"
				));
		}

		// Returns the whole table as one string with a trailing newline after the last row. No
		// header line is added here.
		return formatedString.toString();
	}
}
