/*
 * Decodes a raw FRU image into text fields. fromRaw reads the 6 header bytes, copies them into
 * fru.common, and, when the header version is 1, hands each nonzero board or product area offset
 * to that area's parser. Each parser walks its area's type/length-prefixed fields in order,
 * copying raw bytes into fru as it goes; it stores the decoded strings in this object only after
 * every field has been read, and input that runs short ends the walk early. toString and
 * toReadableString format the decoded fields.
 */
package com.velvera.ipmi;

public class FRUInfo {
	
  private byte boardLanguageCode; 
   
  private String boardMfgDataTime;
   
  private String boardManufacturerName;
  private String boardProductName;
  private String boardSerialNumber;
  private String boardPartNumber;

  private byte productLanguageCode;  

  private String productManufacturerName;
  private String productName;
  private String productPartModelNumber;
  private String productVersion;
  
  private String productSerialNumber;
  
  /**
   * Holds raw copies of the header and area bytes, filled by the parsers next to the decoded
   * strings.
   */
  public FRU fru=new FRU();
  
  /**
   * Returns null for null input, fewer than 6 bytes, or a header version other than 1; the header
   * is copied into fru.common before the version check, but on that path the object is not
   * returned.
   */
  public static FRUInfo fromRaw(byte[] raw){
	  if(raw==null||raw.length<6){
		  return null;
	  }
	  FRUInfo fruInfo=new FRUInfo();
	  byte commonHeaderVersion =raw[0];
	  byte internalUseAreaStringOffset=raw[1];
      byte chassisInfoAreaStringOffset=raw[2];
      byte boardInfoAreaStringOffset=raw[3];
      byte productInfoAreaStringOffset=raw[4];
      byte multiRecordAreaStringOffset=raw[5];
      
      fruInfo.fru.common.formatVersion=raw[0];
      fruInfo.fru.common.internalUserArea=raw[1];
      fruInfo.fru.common.chassisInfoArea=raw[2];
      fruInfo.fru.common.boardInfoArea=raw[3];
      fruInfo.fru.common.productInfoArea=raw[4];
      fruInfo.fru.common.multiRecordArea=raw[5];
      
      if(commonHeaderVersion!=1){
    	  return null;
      }
      // offsets are unsigned (0x80 and above: areas past 1 KB)
      if(boardInfoAreaStringOffset!=0)
      parseFRUBoardInfo(fruInfo,boardInfoAreaStringOffset&0xff,raw);
      // A zero offset marks the area as absent, so its parser is skipped and its strings stay
      // null.
      if(productInfoAreaStringOffset!=0)
      parseFRUProductInfo(fruInfo,productInfoAreaStringOffset&0xff,raw);
	  return fruInfo;
	  
  }

/**
 * True when bytes start to start+length-1 all lie in data; comparing with data.length-length
 * avoids overflow in start+length, so a 16-byte array passes start 9 with length 7 because 9 <=
 * 16-7.
 */
private static boolean fits(byte[] data,int start,int length){
	return start>=0&&length>=0&&start<=data.length-length;
}

/**
 * Board area layout: +0 format version, +1 length, +2 language code, +3 to +5 manufacture
 * date/time, +6 the first type/length byte, then manufacturer, product name, serial number and
 * part number, each led by its own type/length byte. No field after the part number is read.
 */
private static void parseFRUBoardInfo(FRUInfo fruInfo,int offset,byte[] data){
	  
	
	byte languageCode=0;
	String mfgDataTime="";
	String manufacturerName="";
	String productName="";
	String boardSerialNumber="";
	String boardPartNumber="";
	
	// area offsets are given in multiples of 8 bytes
    int index=offset*8;
	// The 7 fixed bytes up to the first type/length byte must be present, or nothing is stored.
	if(!fits(data,index,7))
		return;
	languageCode=data[index+2];
	
	// Joins the three bytes as signed decimals with no separator: 0x10, 0x20, 0x80 give
	// "1632-128".
	mfgDataTime=""+data[index+3]+""+data[index+4]+""+data[index+5];
	fruInfo.fru.board.formatVesion=data[index];
	fruInfo.fru.board.length=data[index+1];
	fruInfo.fru.board.languageCode=data[index+2];
	fruInfo.fru.board.mfgDateTime[0]=data[index+3];
	fruInfo.fru.board.mfgDateTime[1]=data[index+4];
	fruInfo.fru.board.mfgDateTime[2]=data[index+5];
	// each field is preceded by a type/length byte whose low 6 bits are the field length
	if(!fits(data,index+7,data[index+6]&0x3f))
		return;
	// Only the low 6 bits give the length (0-63); the upper type bits are ignored, and the bytes
	// are decoded with the platform default charset.
	byte[] tempBytes=new byte[data[index+6]&0x3f];
	System.arraycopy(data, index+7, tempBytes, 0, tempBytes.length);
	manufacturerName=new String(tempBytes);
	fruInfo.fru.board.boardManufacturer=tempBytes;
	// Points at the next type/length byte: a 5-byte manufacturer at index 8 occupies 15-19, so
	// accIndex is 20.
	int accIndex=index+6+tempBytes.length+1;
	// Checks the type/length byte, then the field it announces; returning here keeps the raw
	// copies made so far but leaves every board string null.
	if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		return;
	tempBytes=new byte[data[accIndex]&0x3f];
	System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	productName=new String(tempBytes);
	fruInfo.fru.board.boardProductName=tempBytes;
	accIndex+=tempBytes.length+1;
	if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		return;
	tempBytes=new byte[data[accIndex]&0x3f];
	System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	boardSerialNumber=new String(tempBytes);
	fruInfo.fru.board.boardSerialNumber=tempBytes;
	accIndex+=tempBytes.length+1;
	if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		return;
	tempBytes=new byte[data[accIndex]&0x3f];
	System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	boardPartNumber=new String(tempBytes);
	fruInfo.fru.board.boardPartNumber=tempBytes;
	// Decoded values are written only here, after all four fields were read.
	fruInfo.boardLanguageCode=languageCode;
	fruInfo.boardMfgDataTime=mfgDataTime;
	fruInfo.boardManufacturerName=manufacturerName;
	fruInfo.boardProductName=productName;
	fruInfo.boardSerialNumber=boardSerialNumber;
	fruInfo.boardPartNumber=boardPartNumber;
}


  /**
   * Product area layout: +0 format version, +1 length, +2 language code, then manufacturer,
   * product name, part/model number, version and serial number, each led by a type/length byte.
   * The area has no date, so the first type/length byte sits at +3.
   */
  private static void parseFRUProductInfo(FRUInfo fruInfo,int offset,byte[] data){
	  byte languageCode=0;
	  String manufacturerName="";
	  String productName="";
	  String productPartModelNumber="";
	  String productVersion="";
	  String productSerialNumber="";
	  
	  int index=offset*8;
	  // Only the 4 bytes up to the first type/length byte must be present.
	  if(!fits(data,index,4))
		  return;
	  languageCode=data[index+2];
	  
	  fruInfo.fru.product.formatVesion=data[index];
	  fruInfo.fru.product.length=data[index+1];
	  fruInfo.fru.product.languageCode=data[index+2];
	  if(!fits(data,index+4,data[index+3]&0x3f))
		  return;
	  byte[] tempBytes=new byte[data[index+3]&0x3f];
	  System.arraycopy(data, index+4, tempBytes, 0, tempBytes.length);
	  manufacturerName=new String(tempBytes);
	  fruInfo.fru.product.productManufacturerName=tempBytes;
	  // A 6-byte manufacturer at index 16 occupies 20-25, so accIndex is 26.
	  int accIndex=index+3+tempBytes.length+1;
	  if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		  return;
	  tempBytes=new byte[data[accIndex]&0x3f];
	  System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	  productName=new String(tempBytes);
	  fruInfo.fru.product.productName=tempBytes;
	  accIndex+=tempBytes.length+1;
	  if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		  return;
	  tempBytes=new byte[data[accIndex]&0x3f];
	  System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	  productPartModelNumber=new String(tempBytes);
	  fruInfo.fru.product.productPartModelNumber=tempBytes;
	  accIndex+=tempBytes.length+1;
	  if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		  return;
	  tempBytes=new byte[data[accIndex]&0x3f];
	  System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	  productVersion=new String(tempBytes);
	  fruInfo.fru.product.productVersion=tempBytes;
	  accIndex+=tempBytes.length+1;
	  if(!fits(data,accIndex,1)||!fits(data,accIndex+1,data[accIndex]&0x3f))
		  return;
	  tempBytes=new byte[data[accIndex]&0x3f];
	  System.arraycopy(data, accIndex+1, tempBytes, 0, tempBytes.length);
	  productSerialNumber=new String(tempBytes);
	  fruInfo.fru.product.productSerialNumber=tempBytes;
	  
	  // As in the board area, decoded strings are written only after all five fields were read.
	  fruInfo.productLanguageCode=languageCode;
	  fruInfo.productManufacturerName=manufacturerName;
	  fruInfo.productName=productName;
	  fruInfo.productPartModelNumber=productPartModelNumber;
	  fruInfo.productVersion=productVersion;
	  fruInfo.productSerialNumber=productSerialNumber;
	  
  }
  /**
   * Lists all twelve decoded fields, one per line; an area that was absent or cut short shows null
   * strings and a language code of 0.
   */
  public String toString()
  {
	  StringBuffer sb=new StringBuffer();
	  sb.append("board Language Code       = "+boardLanguageCode+"\n");
	  sb.append("board MfgData Time        = "+boardMfgDataTime+"\n");
	  sb.append("board Manufacturer Name   = "+boardManufacturerName+"\n");
	  sb.append("board Product Name        = "+boardProductName+"\n");
	  sb.append("board Serial Number       = "+boardSerialNumber+"\n");
	  sb.append("board Part Number         = "+boardPartNumber+"\n");
	  sb.append("product Language Code     = "+productLanguageCode+"\n");
	  sb.append("product Manufacturer Name = "+productManufacturerName+"\n");
	  sb.append("product Name              = "+productName+"\n");
	  sb.append("product PartModel Number  = "+productPartModelNumber+"\n");
	  sb.append("product Version           = "+productVersion+"\n");
	  sb.append("product Serial Number     = "+productSerialNumber+"\n");
	
	  return sb.toString();
		  
  }
  /**
   * Leaves out both language codes and the manufacture date/time.
   */
  public String toReadableString()
  {
	  StringBuffer sb=new StringBuffer();
	 
	  sb.append("board Manufacturer Name   = "+boardManufacturerName+"\n");
	  sb.append("board Product Name        = "+boardProductName+"\n");
	  sb.append("board Serial Number       = "+boardSerialNumber+"\n");
	  sb.append("board Part Number         = "+boardPartNumber+"\n");
	  sb.append("product Manufacturer Name = "+productManufacturerName+"\n");
	  sb.append("product Name              = "+productName+"\n");
	  sb.append("product PartModel Number  = "+productPartModelNumber+"\n");
	  sb.append("product Version           = "+productVersion+"\n");
	  sb.append("product Serial Number     = "+productSerialNumber+"\n");
	  
	
	  return sb.toString();
		  
  }
public byte getBoardLanguageCode() {
	return boardLanguageCode;
}
public String getBoardManufacturerName() {
	return boardManufacturerName;
}
public String getBoardMfgDataTime() {
	return boardMfgDataTime;
}
public String getBoardPartNumber() {
	return boardPartNumber;
}
public String getBoardProductName() {
	return boardProductName;
}
public String getBoardSerialNumber() {
	return boardSerialNumber;
}
public byte getProductLanguageCode() {
	return productLanguageCode;
}
public String getProductManufacturerName() {
	return productManufacturerName;
}
public String getProductName() {
	return productName;
}
public String getProductPartModelNumber() {
	return productPartModelNumber;
}
public String getProductVersion() {
	return productVersion;
}
public String getProductSerialNumber() {
	return productSerialNumber;
}
  
/**
 * The setters change only these decoded fields and leave the raw bytes in fru as they are.
 */
public void setBoardLanguageCode(byte boardLanguageCode) {
	this.boardLanguageCode = boardLanguageCode;
}

public void setBoardManufacturerName(String boardManufacturerName) {
	this.boardManufacturerName = boardManufacturerName;
}
public void setBoardMfgDataTime(String boardMfgDataTime) {
	this.boardMfgDataTime = boardMfgDataTime;
}
public void setBoardPartNumber(String boardPartNumber) {
	this.boardPartNumber = boardPartNumber;
}
public void setBoardProductName(String boardProductName) {
	this.boardProductName = boardProductName;
}public void setProductLanguageCode(byte productLanguageCode) {
	this.productLanguageCode = productLanguageCode;
}
public void setBoardSerialNumber(String boardSerialNumber) {
	this.boardSerialNumber = boardSerialNumber;
}
public void setProductManufacturerName(String productManufacturerName) {
	this.productManufacturerName = productManufacturerName;
}
public void setProductName(String productName) {
	this.productName = productName;
}
public void setProductPartModelNumber(String productPartModelNumber) {
	this.productPartModelNumber = productPartModelNumber;
}
public void setProductSerialNumber(String productSerialNumber) {
	this.productSerialNumber = productSerialNumber;
}
public void setProductVersion(String productVersion) {
	this.productVersion = productVersion;
}
}
