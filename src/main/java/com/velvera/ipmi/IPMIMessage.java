/*
 * Models one IPMI message as public byte fields and converts it to and from its wire bytes, with
 * the layout chosen by direction. A request is filled by setCommand and then setData, which
 * compute checkSum1 and checkSum2 from the fields already set; raw() then lays out 7 + data.length
 * bytes. fromRaw parses received bytes as a response, which carries an extra completion-code byte.
 */
package com.velvera.ipmi;

public class IPMIMessage  implements IIPMIMessage{
	
	final static public byte REQUEST = 0;
	final static public byte RESPONSE = 1;
	
	/**
	 * Selects the layout for calcCheckSum1, calcCheckSum2, size and raw; any other value makes
	 * calcCheckSum1 return 0, size return 0 and raw return an empty array.
	 */
	public byte direction = REQUEST;//REQUEST=Request;RESPONSE=Response
	
	public byte rsSA=(byte)0x20;
	public byte netFnLun;
	public byte checkSum1;
	public byte rqSA=(byte)0x41;
	public byte rqSeqLun;
	public byte cmd;
	/**
	 * Null until setData or fromRaw assigns it, and calcCheckSum2, size and raw read data.length,
	 * so one of those must run first.
	 */
	public byte[] data;

	public byte completionCode = 0x00;
	public byte checkSum2;
	
	public IPMIMessage(){
	}

	/**
	 * 将其设定成Request
	 */
	public void setRequest(){
		direction = REQUEST;
	}
	
	/**
	 * 将其设定成Response
	 */
	public void setResponse(){
		direction = RESPONSE;
	}

	/**
	 * Order matters: setCommand stores netFnLun, rqSeqLun and cmd before setData computes
	 * checkSum2 from them, and direction must already be set because both checksums depend on it.
	 */
	public void setCommandAndData(byte networkFunc, byte inputCmd, byte[] inputData){
		setCommand(networkFunc, inputCmd);
		setData(inputData);
	}	

	public void setCommandAndData(byte networkFunc, byte inputCmd, byte inputRqSA, byte[] inputData){
		setCommand(networkFunc, inputCmd, inputRqSA);
		setData(inputData);
	}	
	
	/**
	 * checkSum1 is computed after rqSA is stored, so a response-direction checksum uses the new
	 * rqSA; rqSeqLun is always reset to 0.
	 */
	public void setCommand(byte networkFunc, byte inputCmd, byte inputRqSA){//Request才有的command
		netFnLun = networkFunc;
		rqSA = inputRqSA;//由最上层来决定
		checkSum1 = calcCheckSum1();
		rqSeqLun = 0x00;
		cmd = inputCmd;
	}
	
	public void setCommand(byte networkFunc, byte inputCmd){//Request才有的command
		netFnLun = networkFunc;
		checkSum1 = calcCheckSum1();
		rqSeqLun = 0x00;
		cmd = inputCmd;
	}
	
	public void setData(byte[] d){//This for Request
		// A null payload becomes an empty array so later data.length reads work; a non-null array
		// is kept by reference, so changing it afterwards leaves checkSum2 stale until setData
		// runs again.
		if(d==null){
			data = new byte[0];//全新的byte[]
		}else{
			data = d;
		}
		checkSum2 = calcCheckSum2();
	}

	//	checkSum2 makes the sum of rqSA (rsSA for a response), rqSeqLun, cmd,
	//	the completion code (response only), the data and itself equal to zero.
	
	public byte calcCheckSum1(){//handle the direction 
		// Two's-complement checksum, so the covered bytes plus the result sum to 0 mod 256. A
		// request covers the literal 0x20 and netFnLun: netFnLun 0x18 gives 256-(32+24)=200=0xC8.
		// A response covers rqSA and netFnLun: 0x41 and 0x1C give 256-93=163=0xA3.
		byte result = 0x00;
		if(direction == REQUEST){
			result = (byte)(256-(0x20+netFnLun));
		}else if(direction == RESPONSE){
			result = (byte)(256-(rqSA+netFnLun));
		}
		return result;
	}
	
	/**
	 * Sums in a wrapping byte and returns the negation; for the response in main() (rsSA 0x20,
	 * rqSeqLun 0, cmd 0x3B, completion 0, data 0x04) the sum is 95, and -95 as a byte is 0xA1.
	 */
	public byte calcCheckSum2(){
		byte csum = 0;
		if(direction==REQUEST){//request
			csum = (byte)(rqSA+rqSeqLun+cmd);
		}else if(direction==RESPONSE){//response
			csum = (byte)(rsSA+rqSeqLun+cmd+completionCode);
		}
		for(int i=0;i<data.length;i++){
			csum += data[i];
		}
		return (byte)-csum;
	}
	
	public int size(){
		// A request has 6 header bytes plus the trailing checkSum2 (7); a response adds the
		// completion code (8).
		int size = 0;
		if(direction==REQUEST){//request
			size = 7 + data.length;
		}else if(direction==RESPONSE){//response
			size = 8 + data.length;
		}
		return size;
	}
	
	public byte[] raw(){
		// Stored checksums are copied as they are, not recomputed, and the two addresses swap
		// places between the request and response layouts.
		byte[] bytes = new byte[size()];

		if(direction==REQUEST){//Request
			bytes[0] = this.rsSA;
			bytes[1] = this.netFnLun;
			bytes[2] = this.checkSum1;
			
			bytes[3] = this.rqSA;
			bytes[4] = this.rqSeqLun;
			bytes[5] = this.cmd;
			System.arraycopy(this.data, 0, bytes, 6, this.data.length);
			bytes[size()-1] = this.checkSum2;
		}else if(direction==RESPONSE){//Response
			bytes[0] = this.rqSA;
			bytes[1] = this.netFnLun;
			bytes[2] = this.checkSum1;
			
			bytes[3] = this.rsSA;
			bytes[4] = this.rqSeqLun;
			bytes[5] = this.cmd;
			bytes[6] = this.completionCode;
			System.arraycopy(this.data, 0, bytes, 7, this.data.length);  
			bytes[size()-1] = this.checkSum2;
		}

		return bytes;
	}

	/**
	 * Needs raw.length >= 8: data takes everything between index 7 and the last byte, so 8 bytes
	 * give an empty payload, and 7 bytes make the array size negative. Checksums are copied, not
	 * verified.
	 */
	public static IPMIMessage fromRaw(byte[] raw){//把一段byte变成一个message物件,此为Response才对
		IPMIMessage msg = new IPMIMessage();
		msg.direction = RESPONSE;
		msg.rqSA = raw[0];
		msg.netFnLun = raw[1];
		msg.checkSum1 = raw[2];
		msg.rsSA = raw[3];
		msg.rqSeqLun = raw[4];
		msg.cmd = raw[5];
		msg.completionCode = raw[6];
		//data
		msg.data = new byte[raw.length-8];
		System.arraycopy(raw, 7, msg.data, 0, msg.data.length);
		msg.checkSum2 = raw[raw.length-1];
        
		return msg;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		if(direction==REQUEST){//request
			sb.append("direction = Request\n");

			sb.append("rsSA      = " + ByteUtility.byteToHex(rsSA) + "\n");
			sb.append("netFnLun  = " + ByteUtility.byteToHex(netFnLun) + "\n");
			sb.append("checkSum1 = " + ByteUtility.byteToHex(checkSum1) + "\n");
			
			sb.append("rqSA      = " + ByteUtility.byteToHex(rqSA) + "\n");
			sb.append("rqSeqLun  = " + ByteUtility.byteToHex(rqSeqLun) + "\n");
			sb.append("cmd       = " + ByteUtility.byteToHex(cmd) + "\n");
			sb.append("data      = " + ByteUtility.bytesToHex(data) + "\n");
			
			sb.append("checkSum2 = " + ByteUtility.byteToHex(checkSum2) + "\n");
			sb.append("Msg Size  = " + size() + "(int)\n");
			
			sb.append("To Array  = " + ByteUtility.bytesToHex(raw()) + "\n");
			
		}else if(direction==RESPONSE){//response
			sb.append("direction = Response\n");

			sb.append("rqSA           = " + ByteUtility.byteToHex(rqSA) + "\n");
			sb.append("netFnLun       = " + ByteUtility.byteToHex(netFnLun) + "\n");
			sb.append("checkSum1      = " + ByteUtility.byteToHex(checkSum1) + "\n");
			
			sb.append("rsSA           = " + ByteUtility.byteToHex(rsSA) + "\n");
			sb.append("rqSeqLun       = " + ByteUtility.byteToHex(rqSeqLun) + "\n");
			sb.append("cmd            = " + ByteUtility.byteToHex(cmd) + "\n");
			sb.append("completionCode = " + ByteUtility.byteToHex(completionCode) + "\n");
			sb.append("data           = " + ByteUtility.bytesToHex(data) + "\n");
			
			sb.append("checkSum2      = " + ByteUtility.byteToHex(checkSum2) + "\n");
			sb.append("Msg Size       = " + size() + "(int)\n");

			sb.append("To Array       = " + ByteUtility.bytesToHex(raw()) + "\n");
		}else{
			sb.append("direction = none define\n");
		}

		return sb.toString();
	}
	
	/**
	 * Demo whose parsed response carries checksums 0xA3 and 0xA1, printed beside the values
	 * recomputed at the end.
	 */
	public static void main(String[] arg){
		IPMIMessage msg = new IPMIMessage();
		msg.setRequest();
		byte[] d = new byte[]{0x04};
		msg.setCommandAndData((byte)0x18, (byte)0x3B, (byte)0x41, d);
		
 		System.out.println(msg.toString());
 		
 		byte[] raw= new byte[]{(byte)0x41, (byte)0x1C, (byte)0xA3, (byte)0x20, (byte)0x00, (byte)0x3B, (byte)0x00, (byte)0x04, (byte)0xA1};
 		msg = fromRaw(raw);
 		System.out.println("Raw Data =" + ByteUtility.bytesToHex(raw));
 		System.out.println(msg.toString());
 		
 		System.out.println("calculate checksum1 and checksum2");
 		System.out.println("msg.checkSum1 =" + ByteUtility.byteToHex(msg.calcCheckSum1()) );
 		System.out.println("msg.checkSum2 =" + ByteUtility.byteToHex(msg.calcCheckSum2()) );
 		
	}
}
