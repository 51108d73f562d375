/*
 * Reads power supplies, their FRU controllers, battery backup modules and CPLDs on an I2C bus
 * behind a BMC, sending each request as an IPMI master write-read through one
 * IPMIMessagingCommand. Every read and write goes through sendPMBusCommand, which targets the
 * busID and slaveAddr fields, so a caller sets the bus (detectBusID or setBusID) and an address
 * (setSlaveAddr or a detect method) before reading. The detect methods probe fixed candidate
 * address lists and keep the ones that answer, leaving slaveAddr on the last candidate tried.
 * Readings come back as raw bytes or words in the PMBusHealth, FRUHealth and BBPHealth inner
 * objects, which decode them and format a two-column text table. main runs the whole sequence for
 * one supply.
 */
package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class IPMII2CPMBusCommand extends IPMICommand
{
	/**
	 * I2C bus number sent with every request; while it is 0, detectSlaveAddress and detect return
	 * at once without probing.
	 */
	byte busID;
	/**
	 * Target of every sendPMBusCommand call; the detect loops overwrite it once per candidate.
	 */
	byte slaveAddr;
	
	/**
	 * Probed in this order by detectSlaveAddress, which keeps the ones answering a getVOUT_MODE
	 * read.
	 */
	byte slaveAddrs[] = new byte[] {(byte)0xB0,0x78,0x7A,0x7C,0x7E};

	/**
	 * Addresses from slaveAddrs that answered, in probe order; null until a detection finds at
	 * least one.
	 */
	byte availableSlaveAddrs[];

	/**
	 * Candidate slave addresses of the power supplies' FRU controllers, probed in this order by
	 * detectSlaveAddressFRU. Registers (FRU_*): status (1 ok, 0 fault), temperature in degrees C,
	 * fan speed in RPM (two bytes, LSB first).
	 */
	byte slaveAddrsFRU[] = new byte[] {0x70,0x72,0x74,0x76};

	/**
	 * Set by detectSlaveAddressFRU from detect, so it is null when no FRU controller answers or no
	 * bus is set.
	 */
	byte availableSlaveAddrsFRU[];

	static final byte FRU_STATUS = 0x00, FRU_TEMPERATURE = 0x01, FRU_FAN = 0x02;

	/**
	 * Slave addresses of the battery backup modules 1 to 4. A module answers the words of the
	 * Smart Battery Data Specification (LSB first): Temperature 08h (0.1 K), Voltage 09h (mV),
	 * Current 0Ah (mA, signed), RelativeStateOfCharge 0Dh (%), BatteryStatus 16h; and two of its
	 * optional manufacturer functions: 3Ch the auto discharge interval in days (read, or set by one
	 * written byte), 3Dh starts a discharge when 01h is written.
	 */
	public byte slaveAddrsFRUBBP[] = new byte[] {(byte)0xC0,(byte)0xC2,(byte)0xC4,(byte)0xC6};

	/**
	 * Set by detectSlaveAddressFRUBBP the same way, null when no module answers.
	 */
	byte availableSlaveAddrsFRUBBP[];

	static final byte BBP_TEMPERATURE = 0x08, BBP_VOLTAGE = 0x09, BBP_CURRENT = 0x0A, BBP_CHARGE = 0x0D,
			BBP_STATUS = 0x16, BBP_AUTO_DISCHARGE = 0x3C, BBP_USER_DISCHARGE = 0x3D;

	/**
	 * Carries every bus transaction; setIPMIInterface keeps its interface equal to this object's.
	 */
	IPMIMessagingCommand ipmiMessageCommand;

	/**
	 * busID and slaveAddr stay 0 here, so a bus must be set or detected before the detect methods
	 * do anything.
	 */
	public IPMII2CPMBusCommand(IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
	}	
	
	/**
	 * The messaging command holds its own interface, so both must be switched together or requests
	 * would go through the old one.
	 */
	@Override
	public void setIPMIInterface(IPMIInterface ipmiInterface)
	{
		this.ipmiInterface = ipmiInterface;
		ipmiMessageCommand.setIPMIInterface(ipmiInterface);
	}
	
	public IPMII2CPMBusCommand(IPMIInterface ipmiInterface, byte busID, byte slaveAddr)
	{
		super(ipmiInterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
		this.busID = busID;
		this.slaveAddr = slaveAddr;
	}

	/**
	 * Returns the reply bytes only for completion code 0; any other code becomes an IPMIException
	 * carrying its text, and a null reply also throws, so callers never get null back.
	 */
	public byte[] sendPMBusCommand(byte readCount, byte dataToWrite[]) throws Exception
	{
		IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(busID, slaveAddr, readCount, dataToWrite);
		if (resMessage != null)
		{
			if(resMessage.completionCode == 0x00)
				return resMessage.data;
			else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}
		else
			throw new IPMIException("Call MasterWriteReadCommand failed");
	}
	
	private void API____________(){}
	
	/**
	 * Picks the bus from the system GUID: the first two GUID checks give bus 7, the other three
	 * give bus 5. When no check matches, busID keeps its current value and that value is returned.
	 */
	public byte detectBusID()
	{
		/*
		 * Get System GUID
		 * and set the corresponding BusID
		 */
		
		new IPMIMessagingCommand(ipmiInterface);
		byte guid[] = ipmiMessageCommand.getSystemGUID();

		if(ipmiMessageCommand.isAMIGUID(guid))
		{
			busID = 7;
		}
		else if (ipmiMessageCommand.isATENGUID(guid))
		{
			busID = 7;	
		}
		else if (ipmiMessageCommand.isPepperconGUID(guid))
		{
			busID = 5;
		}
		else if (ipmiMessageCommand.isPepperconNoneKVMGUID(guid))
		{
			busID = 5;
		}
		else if (ipmiMessageCommand.isSIMBL(guid))
		{
			busID = 5;
		}
		
		return busID;
	}
	
	/**
	 * Tries each candidate by setting slaveAddr and reading with getVOUT_MODE; any exception means
	 * no device there. The probes run one after another on the same field, so no other read should
	 * use this object during detection.
	 */
	public void detectSlaveAddress()
	{
		if(busID == 0x00)
			return;
		
		/*
		 * detect all slave address
		 */
		Vector temp = new Vector();
		
		for(int i=0; i<slaveAddrs.length; i++)
		{
			slaveAddr = slaveAddrs[i];
			
			try
			{
				this.getVOUT_MODE();
				// Added only after the read returned, so a failing address never reaches the
				// result.
				temp.add(new Byte(slaveAddrs[i]));
			}
			catch(Exception ex)
			{

			}
		}
		
		if(temp.size() != 0)
		{
			availableSlaveAddrs = new byte[temp.size()];
			for(int i=0; i<temp.size(); i++)
			{
				availableSlaveAddrs[i] = (Byte)temp.get(i);
			}
		}
		
		
	}

	/**
	 * One command byte written, one byte read back; detectSlaveAddress also uses this call as its
	 * presence probe.
	 */
	public byte getVOUT_MODE() throws Exception
	{
		byte readCount = 0x01;
		byte dataToWrite[] = new byte[] {(byte)0x21};
		
		byte result[] = sendPMBusCommand(readCount, dataToWrite);
		
		return result[0];
	}
	
	/**
	 * One byte whose low five bits PMBusHealth.getStatus turns into labels.
	 */
	public byte getStatusByte() throws Exception
	{
		byte readCount = 0x01;
		byte dataToWrite[] = new byte[] {(byte)0x78};
		
		byte result[] = sendPMBusCommand(readCount, dataToWrite);
		
		return result[0];
	}
	
	/**
	 * Two raw bytes, decoded later by PMBusHealth.getACInputVoltage; the reads below follow the
	 * same two-byte pattern, each with its own command byte.
	 */
	public byte[] readACInputVoltage() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x88};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
	
	public byte[] readACInputCurrent() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x89};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}

	public byte[] readDC12VOutputVoltage() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x8B};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
	
	public byte[] readDC12VOutputCurrent() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x8C};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}

	public byte[] readTemperature1() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x8D};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}

	public byte[] readTemperature2() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x8E};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
	
	public byte[] readFan1() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x90};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
	
	public byte[] readFan2() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x91};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
		
	public byte[] readDC12VOutputPower() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x96};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}
		
	public byte[] readACInputPower() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x97};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}

	public byte[] getPMBusRevision() throws Exception
	{
		byte readCount = 0x02;
		byte dataToWrite[] = new byte[] {(byte)0x98};
		
		return sendPMBusCommand(readCount, dataToWrite);
	}

	/**
	 * Fifteen separate one-byte reads, one per register; a failure on any of them throws and the
	 * bytes already read are dropped. PMBusHealth turns the 15 bytes into a string.
	 */
	public byte[] getPWSSerialNumber() throws Exception
	{
		/*
		 * PWS serial number is retrieved by 0xD0 - 0xDE
		 */
		byte dataToWrite[] = new byte[]{(byte)0xD0, (byte)0xD1, (byte)0xD2, (byte)0xD3, (byte)0xD4, 
										(byte)0xD5, (byte)0xD6, (byte)0xD7, (byte)0xD8, (byte)0xD9, 
										(byte)0xDA, (byte)0xDB, (byte)0xDC, (byte)0xDD, (byte)0xDE};
		
		byte readCount = 0x01;
		
		byte result[] = new byte[dataToWrite.length];
		
		for(int i=0; i<dataToWrite.length; i++)
		{
			byte dataToWrite2[] = new byte[]{dataToWrite[i]};
			
			byte r[] = sendPMBusCommand(readCount, dataToWrite2);
			
			result[i] = r[0];
		}
		
		return result;
	}	

	public byte[] getPWSModuleNumber() throws Exception
	{
		/*
		 * PWS module number is retrieved by 0xE0 - 0xEA
		 */
		byte dataToWrite[] = new byte[]{(byte)0xE0, (byte)0xE1, (byte)0xE2, (byte)0xE3, (byte)0xE4, 
										(byte)0xE5, (byte)0xE6, (byte)0xE7, (byte)0xE8, (byte)0xE9, 
										(byte)0xEA};
		
		byte readCount = 0x01;
		
		byte result[] = new byte[dataToWrite.length];
		
		for(int i=0; i<dataToWrite.length; i++)
		{
			byte dataToWrite2[] = new byte[]{dataToWrite[i]};
			
			byte r[] = sendPMBusCommand(readCount, dataToWrite2);
			
			result[i] = r[0];
		}
		
		return result;
	}	

	public byte[] getPWSRevision() throws Exception
	{
		/*
		 * PWS revision is retrieved by 0xF0 - 0xF5
		 */
		byte dataToWrite[] = new byte[]{(byte)0xF0, (byte)0xF1, (byte)0xF2, (byte)0xF3, (byte)0xF4, 
										(byte)0xF5};
		
		byte readCount = 0x01;
		
		byte result[] = new byte[dataToWrite.length];
		
		for(int i=0; i<dataToWrite.length; i++)
		{
			byte dataToWrite2[] = new byte[]{dataToWrite[i]};
			
			byte r[] = sendPMBusCommand(readCount, dataToWrite2);
			
			result[i] = r[0];
		}
		
		return result;
	}	
	
	/**
	 * Fills every PMBusHealth field in a fixed order at the current bus and address, with delay
	 * between reads; the first failing read throws and no partial object is returned. The
	 * formatting methods of PMBusHealth need all these fields set, which only this method does.
	 */
	public PMBusHealth getAll() throws Exception
	{
		PMBusHealth pmBusHealth = new PMBusHealth();
		
		pmBusHealth.VOUT_MODE = getVOUT_MODE();
		this.delay();
		pmBusHealth.statusByte = getStatusByte();
		this.delay();
		pmBusHealth.acInputVoltage = readACInputVoltage();
		this.delay();
		pmBusHealth.acInputCurrent = readACInputCurrent();
		this.delay();
		pmBusHealth.dc12VOutputVoltage = readDC12VOutputVoltage();
		this.delay();
		pmBusHealth.dc12VOutputCurrent = readDC12VOutputCurrent();
		this.delay();
		pmBusHealth.temperature1 = readTemperature1();
		this.delay();
		pmBusHealth.temperature2 = readTemperature2();
		this.delay();
		pmBusHealth.fan1 = readFan1();
		this.delay();
		pmBusHealth.fan2 = readFan2();
		this.delay();
		pmBusHealth.dc12VOutputPower = readDC12VOutputPower();
		this.delay();
		pmBusHealth.acInputPower = readACInputPower();
		this.delay();
		pmBusHealth.pmBusRevision = getPMBusRevision();
		this.delay();
		pmBusHealth.pwsSerialNumber = getPWSSerialNumber();
		this.delay();
		pmBusHealth.pwsModuleNumber = getPWSModuleNumber();
		this.delay();
		pmBusHealth.pwsRevision = getPWSRevision();
		this.delay();
		
		return pmBusHealth;
	}
	
	/**
	 * Sleeps 0 ms, so it adds no real pause; an interruption is caught and not passed on.
	 */
	public void delay()
	{
		try 
		{
			Thread.sleep(0);
		} 
		catch (InterruptedException ex) 
		{
		}
	}

	/**
	 * Probes with a one-byte read of the status register at each FRU candidate.
	 */
	public void detectSlaveAddressFRU()
	{
		availableSlaveAddrsFRU = detect(slaveAddrsFRU, FRU_STATUS);
	}

	public void detectSlaveAddressFRUBBP()
	{
		availableSlaveAddrsFRUBBP = detect(slaveAddrsFRUBBP, BBP_STATUS);
	}

	/**
	 * The candidates that answer a one-byte read of the register, in their order; null when none
	 * does or no bus is set. Like detectSlaveAddress, slaveAddr is left on the last candidate.
	 */
	byte[] detect(byte candidates[], byte register)
	{
		// With no bus set, detection is skipped and null is returned, which clears the stored
		// list.
		if(busID == 0x00)
			return null;

		// Collects the answering addresses as bytes in probe order, so toByteArray gives them
		// directly.
		ByteArrayOutputStream found = new ByteArrayOutputStream();
		for(int i=0; i<candidates.length; i++)
		{
			slaveAddr = candidates[i];
			try
			{
				sendPMBusCommand((byte)0x01, new byte[] {register});
				// Reached only when the read did not throw.
				found.write(candidates[i]);
			}
			catch(Exception ex)
			{
			}
		}
		return found.size() == 0 ? null : found.toByteArray();
	}

	/**
	 * Column names of the supplies found: "PWS 1", "PWS 2" ... in the order of the addresses.
	 */
	ArrayList names(byte addrs[])
	{
		ArrayList names = new ArrayList();
		// A null array gives an empty list. Labels follow position, not address: found {0x7A,
		// 0x7E} gives "PWS 1", "PWS 2".
		for(int i=0; addrs != null && i<addrs.length; i++)
			names.add("PWS " + (i + 1));
		return names;
	}

	/**
	 * The module (1 to 4) at the slave address, 0 for none.
	 */
	public int getModuleByFRUBBP(byte slaveAddr)
	{
		// For example 0xC4 is the third entry and gives 3; an address not in the list gives 0.
		for(int i=0; i<slaveAddrsFRUBBP.length; i++)
			if(slaveAddrsFRUBBP[i] == slaveAddr)
				return i + 1;
		return 0;
	}

	/**
	 * Reads two bytes and joins them with the first as the low byte, so {0x2C, 0x01} gives 300.
	 */
	int readWord(byte register) throws Exception
	{
		return ByteUtility.twoBytesToIntLSB(sendPMBusCommand((byte)0x02, new byte[] {register}));
	}

	/**
	 * Three transactions at slaveAddr: status and temperature as single bytes, fan as a word. Any
	 * failure throws before an object is returned.
	 */
	public FRUHealth getAllFRU() throws Exception
	{
		FRUHealth fruHealth = new FRUHealth();

		fruHealth.status = sendPMBusCommand((byte)0x01, new byte[] {FRU_STATUS})[0];
		fruHealth.temperature = sendPMBusCommand((byte)0x01, new byte[] {FRU_TEMPERATURE})[0];
		fruHealth.fan = readWord(FRU_FAN);

		return fruHealth;
	}

	/**
	 * Six word reads at slaveAddr; the raw words are kept and BBPHealth converts units only when
	 * formatting.
	 */
	public BBPHealth getAllBBP() throws Exception
	{
		BBPHealth bbpHealth = new BBPHealth();

		bbpHealth.batteryStatus = readWord(BBP_STATUS);
		bbpHealth.charge = readWord(BBP_CHARGE);
		bbpHealth.voltage = readWord(BBP_VOLTAGE);
		// Current is signed, so the 16-bit word is narrowed to short first: 0xFF38 reads as 65336
		// and becomes -200 mA.
		bbpHealth.current = (short)readWord(BBP_CURRENT);
		bbpHealth.temperature = readWord(BBP_TEMPERATURE);
		bbpHealth.autoDischargeDays = readWord(BBP_AUTO_DISCHARGE);

		return bbpHealth;
	}

	/**
	 * A write with read count 0: the register byte then the day count, with no reply data used.
	 */
	public void setAutoDischargeCommand(byte days) throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[] {BBP_AUTO_DISCHARGE, days});
	}

	public void setUserDischargeCommand() throws Exception
	{
		// Writing 01h to the discharge register starts a discharge at the current slaveAddr.
		sendPMBusCommand((byte)0x00, new byte[] {BBP_USER_DISCHARGE, 0x01});
	}

	/*
	 * The CPLD version (register 00h of the CPLD at slave address E0h: major, minor), on the bus
	 * where each kind of board has its CPLD. "N/A" when it does not answer.
	 */
	public String getCPLDversion()
	{
		return readCPLDVersion((byte)0x07);
	}

	public String getPLLDversion2500()
	{
		return readCPLDVersion((byte)0x03);
	}

	public String getTatlowCPLDVersion()
	{
		return readCPLDVersion((byte)0x05);
	}

	public String getHGICarrierBoardCPLDVersion()
	{
		return readCPLDVersion((byte)0x0D);
	}

	/**
	 * Uses its own bus and the fixed CPLD address rather than busID and slaveAddr, so it changes
	 * neither field. The public wrappers above differ only in the bus number they pass.
	 */
	String readCPLDVersion(byte bus)
	{
		IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(bus, (byte)0xE0, (byte)0x02, new byte[] {0x00});
		if(resMessage == null || resMessage.completionCode != 0x00 || resMessage.data.length != 2)
			return "N/A";
		// Major and minor are printed in hex, joined by a dot.
		return ByteUtility.byteToHex(resMessage.data[0]) + "." + ByteUtility.byteToHex(resMessage.data[1]);
	}

	private void CLASS__________() {}
	
	/**
	 * Holds the raw replies of getAll; each getter indexes into its array, so a field left null
	 * throws when decoded.
	 */
	public class PMBusHealth
	{
		public byte VOUT_MODE;
		public byte statusByte;
		public byte acInputVoltage[];
		public byte acInputCurrent[];
		public byte dc12VOutputVoltage[];
		public byte dc12VOutputCurrent[];
		public byte temperature1[];
		public byte temperature2[];
		public byte fan1[];
		public byte fan2[];
		public byte dc12VOutputPower[];
		public byte acInputPower[];
		public byte pmBusRevision[];
		public byte pwsSerialNumber[];
		byte pwsModuleNumber[];
		byte pwsRevision[];
				
		/**
		 * Keeps an 11-bit mantissa (low three bits of the high byte) with a fixed scale of 2^-1.
		 * Example {0xE6, 0xF8}: the high byte masks to 0, the reading is 230, and the result is
		 * 115.0 V.
		 */
		public double getACInputVoltage()
		{
			byte temp[] = new byte[2];
			temp[0] = acInputVoltage[0];
			temp[1] = acInputVoltage[1];
			
			temp[1] &= 0x07;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return reading*Math.pow(2, -1);
		}
	
		/**
		 * Same 11-bit mask with scale 2^-6: {0x80, 0x01} gives 0x180 = 384, and 384/64 = 6.0 A.
		 */
		public double getACInputCurrent()
		{
			byte temp[] = new byte[2];
			temp[0] = acInputCurrent[0];
			temp[1] = acInputCurrent[1];
			
			temp[1] &= 0x07;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return reading*Math.pow(2, -6);
		}
		
		/**
		 * Keeps 14 bits (mask 0x3F) with scale 2^-9: {0x00, 0x18} gives 6144, and 6144/512 = 12.0
		 * V.
		 */
		public double getDC12VOutputVoltage()
		{
			byte temp[] = new byte[2];
			temp[0] = dc12VOutputVoltage[0];
			temp[1] = dc12VOutputVoltage[1];
			
			temp[1] &=0x3F;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return reading*Math.pow(2, -9);
		}

		/**
		 * 11-bit mantissa with scale 2^-3: {0x50, 0x00} gives 80/8 = 10.0 A.
		 */
		public double getDC12VOutputCurrent()
		{
			byte temp[] = new byte[2];
			temp[0] = dc12VOutputCurrent[0];
			temp[1] = dc12VOutputCurrent[1];
			
			temp[1] &=0x07;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return reading*Math.pow(2, -3);
		}

		/**
		 * Returns the 14-bit masked reading unscaled, as whole degrees; 0 shows as "n/a" in
		 * showCandF.
		 */
		public int getTemperature1()
		{
			byte temp[] = new byte[2];
			temp[0] = temperature1[0];
			temp[1] = temperature1[1];
			
			temp[1] &= 0x3F;
			
			return ByteUtility.twoBytesToIntLSB(temp);
		}

		public int getTemperature2()
		{
			byte temp[] = new byte[2];
			temp[0] = temperature2[0];
			temp[1] = temperature2[1];
			
			temp[1] &= 0x3F;
			
			return ByteUtility.twoBytesToIntLSB(temp);
		}
				
		/**
		 * 14-bit masked reading times 30 divided by 0.262: a reading of 100 gives 3000/0.262,
		 * about 11450.4, which the table truncates to 11450 RPM.
		 */
		public double getFan1()
		{
			byte temp[] = new byte[2];
			temp[0] = fan1[0];
			temp[1] = fan1[1];
		
			temp[1] &=0x3F;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return (reading*30)/0.262;
		}

		public double getFan2()
		{
			byte temp[] = new byte[2];
			temp[0] = fan2[0];
			temp[1] = fan2[1];
		
			temp[1] &=0x3F;
			
			int reading = ByteUtility.twoBytesToIntLSB(temp);
			return (reading*30)/0.262;
		}
		
		
		/**
		 * The top five bits of the high byte are a signed exponent and the low three bits plus the
		 * low byte an unsigned mantissa. Example {0x2C, 0x09}: exponent 1, mantissa 0x12C = 300,
		 * giving 600 W. Example {0x40, 0xF2}: exponent -2, mantissa 0x240 = 576, giving 144 W.
		 */
		public int getDC12VOutputPower()
		{
			byte temp[] = new byte[2];
			temp[0] = dc12VOutputPower[0];
			temp[1] = dc12VOutputPower[1];
			
			double factor = 0.0;
			
			// With the top bit set, or-ing in 0xE0 and narrowing to byte keeps the exponent
			// negative; 0xF2 shifts to -2.
			if((temp[1] & 0x80) == 0x80)
				factor = Math.pow(2, (byte)(temp[1]>>3 | 0xE0));	//0xE0 : 1110 0000
			else
				factor = Math.pow(2, temp[1]>>3);
			
			// Cleared only after the exponent has been read from the same byte.
			temp[1] &= 0x07;
			
			return (int)(ByteUtility.twoBytesToIntLSB(temp)*factor);
		}			

		public int getACInputPower()
		{
			byte temp[] = new byte[2];
			temp[0] = acInputPower[0];
			temp[1] = acInputPower[1];
			
			double factor = 0.0;
			
			if((temp[1] & 0x80) == 0x80)
				factor = Math.pow(2, (byte)(temp[1]>>3 | 0xE0));	//0xE0 : 1110 0000
			else
				factor = Math.pow(2, temp[1]>>3);
			
			temp[1] &= 0x07;
			
			return (int)(ByteUtility.twoBytesToIntLSB(temp)*factor);
		}			
		
		/**
		 * The second byte is printed first, so the word reads high byte then low byte after "0x".
		 */
		public String getPMBusRevision()
		{
			return "0x" + ByteUtility.byteToHex(pmBusRevision[1]) + ByteUtility.byteToHex(pmBusRevision[0]);
		}
		
		/**
		 * Built from the raw bytes with the platform default charset.
		 */
		public String getPWSSerialNumber()
		{
			return new String(pwsSerialNumber);
		}		

		public String getPWSModuleNumber()
		{
			return new String(pwsModuleNumber);
		}		

		public String getPWSRevision()
		{
			return new String(pwsRevision);
		}		
		
		/**
		 * Appends one label per set bit among the low five, in bit order; a byte with none of them
		 * set gives an empty string.
		 */
		public String getStatus()
		{
			String str = "";
			
			if((statusByte & 0x01) == 0x01)
				str += "[Status OK]";
			if((statusByte & 0x02) == 0x02)
				str += "[Over Temperature Fault]";
			if((statusByte & 0x04) == 0x04)
				str += "[Under Voltage Fault]";
			if((statusByte & 0x08) == 0x08)
				str += "[Over Current Fault]";
			if((statusByte & 0x10) == 0x10)
				str += "[Over Voltage Fault]";
			
			return str;
		}
		
		/**
		 * True when the supply reports [Status OK] and no fault.
		 */
		public boolean getSimpleStatus()
		{
			// Bits above the low five are ignored: 0x21 gives true, 0x03 gives false.
			return (statusByte & 0x1F) == 0x01;
		}

		/*
		 * The values of toFormatedString's rows, for a table.
		 */
		public String uiGetACInputVoltage() { return doubleToString(this.getACInputVoltage()) + " V"; }
		public String uiGetACInputCurrent() { return doubleToString(this.getACInputCurrent()) + " A"; }
		public String uiGetDC12VOutputVoltage() { return doubleToString(this.getDC12VOutputVoltage()) + " V"; }
		public String uiGetDC12VOutputCurrent() { return doubleToString(this.getDC12VOutputCurrent()) + " A"; }
		public String uiGetTemperature1() { return showCandF(this.getTemperature1()); }
		public String uiGetTemperature2() { return showCandF(this.getTemperature2()); }
		public String uiGetFan1() { return "" + (int)this.getFan1() + " RPM"; }
		public String uiGetDC12VOutputPower() { return "" + this.getDC12VOutputPower() + " W"; }
		public String uiGetACInputPower() { return "" + this.getACInputPower() + " W"; }
		public String uiGetPMBusRevision() { return this.getPMBusRevision(); }
		public String uiGetPWSSerialNumber() { return this.getPWSSerialNumber(); }
		public String uiGetPWSModuleNumber() { return this.getPWSModuleNumber(); }
		public String uiGetPWSRevision() { return this.getPWSRevision(); }

		/**
		 * Raw hex of most fields first, then the decoded values; the decoding calls throw if
		 * getAll has not filled the arrays.
		 */
		@Override 
		public String toString() 
		{
			String str="";
			
			str += "VOUT_MODE = " + ByteUtility.byteToHex(VOUT_MODE) + "\n";
			str += "statusByte = " + ByteUtility.byteToHex(statusByte) + "\n";
			str += "acInputVoltage = " + ByteUtility.bytesToHex(acInputVoltage) + "\n";
			str += "acInputCurrent = " + ByteUtility.bytesToHex(acInputCurrent) + "\n";
			str += "dc12VOutputVoltage = " + ByteUtility.bytesToHex(dc12VOutputVoltage) + "\n";
			str += "dc12VOutputCurrent = " + ByteUtility.bytesToHex(dc12VOutputCurrent) + "\n";
			str += "temperature1 = " + ByteUtility.bytesToHex(temperature1) + "\n";
			str += "temperature2 = " + ByteUtility.bytesToHex(temperature2) + "\n";
			str += "fan1 = " + ByteUtility.bytesToHex(fan1) + "\n";
			str += "fan2 = " + ByteUtility.bytesToHex(fan2) + "\n";
			str += "dc12VOutputPower = " + ByteUtility.bytesToHex(dc12VOutputPower) + "\n";
			str += "acInputPower = " + ByteUtility.bytesToHex(acInputPower) + "\n";
			str += "pmBusRevision = " + ByteUtility.bytesToHex(pmBusRevision) + "\n";			
			str += "pwsSerialNumber = " + ByteUtility.bytesToHex(pwsSerialNumber) + "\n";
			str += "-------------------------------------------------------------\n";
			str += "acInputVoltage(F) = " + this.getACInputVoltage() + "\n";
			str += "acInputCurrent(F) = " + this.getACInputCurrent() + "\n";
			str += "dc12vOutputVoltage(F) = " + this.getDC12VOutputVoltage() + "\n";
			str += "dc12vOutputCurrent(F) = " + this.getDC12VOutputCurrent() + "\n";
			str += "temperature1(F) = " + this.getTemperature1() + "\n";
			str += "temperature2(F) = " + this.getTemperature2() + "\n";
			str += "fan1(F) = " + this.getFan1() + "\n";
			str += "fan2(F) = " + this.getFan2() + "\n";
			str += "dc12VOutputPower(F) = " + this.getDC12VOutputPower() + "\n";
			str += "acInputPower(F) = " + this.getACInputPower() + "\n";
			str += "pmBusRevision(F) = " + this.getPMBusRevision() + "\n";
			str += "PWS Serial Number(F) = " + this.getPWSSerialNumber() + "\n";
			str += "PWS Module Number(F) = " + this.getPWSModuleNumber() + "\n";
			str += "PWS Revision(F) = " + this.getPWSRevision() + "\n";	
			
			
			return str;
		}
		
		/**
		 * The same format string as toFormatedString, so header and rows line up.
		 */
		public String toFormatedHeader()
		{
			String formatTemplate = " %-30s | %20s \n";
			// Header
			StringBuffer header = new StringBuffer();
			header.append(String.format(formatTemplate, "Item", "Value"));
			header.append(String.format(formatTemplate, "----", "-----"));
		
			return header.toString();
		}
		
		/**
		 * Each row decodes its field on the spot, so this needs a fully filled object from getAll.
		 */
		public String toFormatedString()
		{
			String f = " %-30s | %20s \n";
			// Rows
			StringBuffer fStr = new StringBuffer();
			fStr.append(String.format(f, "Status", this.getStatus()));
			fStr.append(String.format(f, "AC Input Voltage", doubleToString(this.getACInputVoltage())  + " V"));
			fStr.append(String.format(f, "AC Input Current", doubleToString(this.getACInputCurrent())  + " A"));
			fStr.append(String.format(f, "DC 12V Output Voltage", doubleToString(this.getDC12VOutputVoltage())  + " V"));
			fStr.append(String.format(f, "DC 12V Output Current", doubleToString(this.getDC12VOutputCurrent())  + " A"));
			fStr.append(String.format(f, "Temperature 1", showCandF(this.getTemperature1())));
			fStr.append(String.format(f, "Temperature 2", showCandF(this.getTemperature2())));
			fStr.append(String.format(f, "Fan 1", "" + (int)this.getFan1() + " RPM"));
			
			// The test reads the module number bytes, so pwsModuleNumber must be set even to
			// decide on the Fan 2 row.
			if(this.getPWSModuleNumber().indexOf("721")==-1)	//PWS721 has no Fan2
				fStr.append(String.format(f, "Fan 2", "" + (int)this.getFan2() + " RPM"));
			
			fStr.append(String.format(f, "DC 12V Output Power", "" + this.getDC12VOutputPower() + " W"));
			fStr.append(String.format(f, "AC Input Power", "" + this.getACInputPower() + " W"));
			fStr.append(String.format(f, "PMBus Revision", this.getPMBusRevision()));
			fStr.append(String.format(f, "PWS Serial Number", this.getPWSSerialNumber()));
			fStr.append(String.format(f, "PWS Module Number", this.getPWSModuleNumber()));
			fStr.append(String.format(f, "PWS Revision", this.getPWSRevision()));
			
			return fStr.toString();		
		}
		
		/**
		 * 0 is taken as no reading. Otherwise Fahrenheit is rounded: 25 gives 25*1.8+32 = 77,
		 * shown as "25C/77F".
		 */
		protected String showCandF(int c)
		{
			if(c == 0)
				return "n/a";
			
			long f = Math.round(c*1.8 + 32.0);
			
			return c+"C/"+f+"F";
		}
		
		/**
		 * Truncates toward zero to two decimals: 115.678 becomes 11567, then 115.67; -1.239
		 * becomes -1.23.
		 */
		public String doubleToString(double value)
		{
			int temp = (int)(value*100);
			double d = temp/100.0;

			return "" + d;
		}
	}
	
	/**
	 * What a power supply's FRU controller reports.
	 */
	public class FRUHealth
	{
		/**
		 * Filled by getAllFRU; temperature is a signed byte, so readings above 127 show as
		 * negative.
		 */
		public byte status;
		public byte temperature;
		public int fan;

		/**
		 * 1 ok, 0 fault, as the controller reports it.
		 */
		public int getStatus()
		{
			return status;
		}

		/**
		 * Example: 40 gives 40*1.8+32 = 104, shown as "40C/104F".
		 */
		public String uiGetTemperature()
		{
			return temperature + "C/" + Math.round(temperature*1.8 + 32.0) + "F";
		}

		public String uiGetFan()
		{
			return fan + " RPM";
		}
	}

	/**
	 * What a battery backup module reports, in the units of the Smart Battery Data Specification.
	 */
	public class BBPHealth
	{
		/**
		 * Raw words from getAllBBP; current has already been sign-extended from 16 bits.
		 */
		public int batteryStatus;
		public int charge;
		public int voltage;
		public int current;
		public int temperature;
		public int autoDischargeDays;

		/**
		 * Discharging is checked first, so a status with both bits set (0x0060) reports
		 * "Discharging"; with neither bit set it reports "Charging".
		 */
		public String getState()
		{
			if((batteryStatus & 0x0040) == 0x0040)
				return "Discharging";
			if((batteryStatus & 0x0020) == 0x0020)
				return "Fully Charged";
			return "Charging";
		}

		/**
		 * Labels follow bit order from high to low; a status with none of the six bits gives
		 * "None".
		 */
		public String getAlarms()
		{
			String str = "";

			if((batteryStatus & 0x8000) == 0x8000)
				str += "[Over Charged]";
			if((batteryStatus & 0x4000) == 0x4000)
				str += "[Terminate Charge]";
			if((batteryStatus & 0x1000) == 0x1000)
				str += "[Over Temperature]";
			if((batteryStatus & 0x0800) == 0x0800)
				str += "[Terminate Discharge]";
			if((batteryStatus & 0x0200) == 0x0200)
				str += "[Remaining Capacity]";
			if((batteryStatus & 0x0100) == 0x0100)
				str += "[Remaining Time]";

			return str.length() == 0 ? "None" : str;
		}

		public String toFormatedHeader()
		{
			String formatTemplate = " %-30s | %20s \n";
			return String.format(formatTemplate, "Item", "Value") + String.format(formatTemplate, "----", "-----");
		}

		/**
		 * Temperature uses integer division, so 2981 gives 250/10 = 25 C (77 F) and 2700 gives
		 * -31/10 = -3 C, truncated toward zero.
		 */
		public String toFormatedString()
		{
			String f = " %-30s | %20s \n";
			// Temperature in 0.1 K: 2731 is 0 C.
			int c = (temperature - 2731) / 10;
			StringBuffer fStr = new StringBuffer();
			fStr.append(String.format(f, "Status", this.getState()));
			fStr.append(String.format(f, "Alarms", this.getAlarms()));
			fStr.append(String.format(f, "Charge", charge + " %"));
			// Millivolts and milliamps become volts and amps: 12600 gives 12.6 V, and a current of
			// -200 gives -0.2 A.
			fStr.append(String.format(f, "Voltage", voltage / 1000.0 + " V"));
			fStr.append(String.format(f, "Current", current / 1000.0 + " A"));
			fStr.append(String.format(f, "Temperature", c + "C/" + Math.round(c*1.8 + 32.0) + "F"));
			fStr.append(String.format(f, "Auto Discharge Interval", autoDischargeDays + " days"));
			return fStr.toString();
		}
	}

	private void MAIN____________(){}

	/**
	 * The BMC address comes from the bmc.ip system property; a null session controller ends the
	 * program before any bus access.
	 */
	public  static void main(String args[])
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setPrivilege((byte)4);
		// Built with a null interface. The session controller is given this command object; the
		// bus is detected from the BMC's GUID and the slave address is set explicitly below.
		IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
		
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiI2CPMBusCommand);
		if (sessionController == null) {
			return;
		}
	
		/*
		 * Read the power supply health on the BMC's bus and a fixed slave address
		 */
		try 
		{
			// The detected bus is stored in the object and used by the reads in getAll.
			ipmiI2CPMBusCommand.detectBusID();
			ipmiI2CPMBusCommand.setSlaveAddr((byte)0x78);
			PMBusHealth pmBusHeath = ipmiI2CPMBusCommand.getAll();
			System.out.println(pmBusHeath.toFormatedHeader() + pmBusHeath.toFormatedString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached after success and after a printed failure, so the session is closed either way.
		sessionController.closeSession();
	}	

	public byte getBusID() 
	{
		return busID;
	}

	public byte getSlaveAddr() 
	{
		return slaveAddr;
	}

	public byte[] getAvailableSlaveAddrs() 
	{
		return availableSlaveAddrs;
	}

	/**
	 * Labels for the addresses from detectSlaveAddress; an empty list before any detection finds
	 * one.
	 */
	public ArrayList getAvailableSlaveAddrsName()
	{
		return names(availableSlaveAddrs);
	}

	public byte[] getAvailableSlaveAddrsFRU()
	{
		return availableSlaveAddrsFRU;
	}

	/**
	 * Labels for the FRU controllers found; empty when detection found none.
	 */
	public ArrayList getAvailableSlaveAddrsFRUName()
	{
		return names(availableSlaveAddrsFRU);
	}

	public byte[] getAvailableSlaveAddrsFRUBBP()
	{
		return availableSlaveAddrsFRUBBP;
	}

	/**
	 * Setting a non-zero bus lets the detect methods run without detectBusID.
	 */
	public void setBusID(byte busID) {
		this.busID = busID;
	}

	public void setSlaveAddr(byte slaveAddr) {
		this.slaveAddr = slaveAddr;
	}

	/**
	 * FRU controllers and battery backup modules are reached like the supplies, at slaveAddr.
	 */
	public void setSlaveAddrFRU(byte slaveAddr) {
		setSlaveAddr(slaveAddr);
	}

	public void setSlaveAddrFRUBBP(byte slaveAddr) {
		setSlaveAddr(slaveAddr);
	}
	

}
