/*
 * Decodes a fixed 14-byte block into a version byte, two 16-bit little-endian counters, two 4-byte
 * timestamps and an operation-support byte, and keeps a copy of the whole block alongside them.
 * fromRaw is the only place that interprets bytes. The setters and getters just store and hand
 * back values and array references. toString renders every field, plus the raw block, as labelled
 * lines through ByteUtility.
 */
package com.velvera.ipmi;

public class SDRInfo
{

   private byte SDRVersion;
   private int recordCount;
   private int freeSpace;
   private byte[] mostRecentAdditionTimeStamp;
   private byte[] mostRecentEraseTimeStamp;
   private byte operationSupport;
   /**
    * Holds the copy of the 14 input bytes made by fromRaw; setRaw instead keeps the caller's array
    * itself.
    */
   private byte[] raw;


   public SDRInfo()
   {
   }

   /**
    * Returns null rather than throwing when the array is not exactly 14 bytes long; a null array
    * throws NullPointerException at the length check.
    */
   public static SDRInfo fromRaw (byte[] raw)
   {
      SDRInfo sdrInfo = new SDRInfo();
      if (raw.length != 14)
      {
         return null;
      }
      sdrInfo.SDRVersion = raw[0];
      // Byte 1 is the low half and byte 2 the high half. The & 0xff stops sign extension, so 0x34,
      // 0x12 gives 0x1234 = 4660, and 0xFF, 0xFF gives 65535 instead of -1.
      sdrInfo.recordCount = (((int)raw[1] & 0xff) + (((int)raw[2] & 0xff) << 8));
      sdrInfo.freeSpace = (((int)raw[3] & 0xff) + (((int)raw[4] & 0xff) << 8));
      // Bytes 5 to 8 and 9 to 12 are copied into fresh arrays, so later changes to the input array
      // do not reach this object.
      sdrInfo.mostRecentAdditionTimeStamp = new byte[4];
      System.arraycopy (raw, 5, sdrInfo.mostRecentAdditionTimeStamp, 0, 4);
      sdrInfo.mostRecentEraseTimeStamp = new byte[4];
      System.arraycopy (raw, 9, sdrInfo.mostRecentEraseTimeStamp, 0, 4);
      sdrInfo.operationSupport = raw[13];

      sdrInfo.raw = new byte[14];
      System.arraycopy (raw, 0, sdrInfo.raw, 0, 14);

      return sdrInfo;
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append (new StringBuffer().append ("SDR Version        = ").append (ByteUtility.byteToHex (this.SDRVersion)).append ("h \n").toString());
      sb.append (new StringBuffer().append ("Record count       = ").append (this.recordCount).append ("\n").toString());
      sb.append (new StringBuffer().append ("Free Space         = ").append (this.freeSpace).append ("\n").toString());
      sb.append (new StringBuffer().append ("most Add Time      = ").append (ByteUtility.fourByteToDate (this.mostRecentAdditionTimeStamp)).append ("\n").toString());
      sb.append (new StringBuffer().append ("most Era Time      = ").append (ByteUtility.fourByteToDate (this.mostRecentEraseTimeStamp)).append ("\n").toString());
      sb.append (new StringBuffer().append ("Operation Support  = ").append (ByteUtility.byteToHex (this.operationSupport)).append ("h \n").toString());
      sb.append (new StringBuffer().append ("Raw data           = ").append (ByteUtility.bytesToHex (this.raw)).append ("\n").toString());

      return sb.toString();
   }
   public void setSDRVersion (byte SDRVersion)
   {
      this.SDRVersion = SDRVersion;
   }
   public byte getSDRVersion ()
   {
      return SDRVersion;
   }
   public void setRecordCount (int recordCount)
   {
      this.recordCount = recordCount;
   }
   public void setFreeSpace (int freeSpace)
   {
      this.freeSpace = freeSpace;
   }
   public void setMostRecentAdditionTimeStamp (byte[] mostRecentAdditionTimeStamp)
   {
      this.mostRecentAdditionTimeStamp = mostRecentAdditionTimeStamp;
   }
   public void setMostRecentEraseTimeStamp (byte[] mostRecentEraseTimeStamp)
   {
      this.mostRecentEraseTimeStamp = mostRecentEraseTimeStamp;
   }
   public void setOperationSupport (byte operationSupport)
   {
      this.operationSupport = operationSupport;
   }
   public void setRaw (byte[] raw)
   {
      this.raw = raw;
   }
   public int getRecordCount ()
   {
      return recordCount;
   }
   public int getFreeSpace ()
   {
      return freeSpace;
   }
   public byte[] getMostRecentAdditionTimeStamp ()
   {
      return mostRecentAdditionTimeStamp;
   }
   public byte[] getMostRecentEraseTimeStamp ()
   {
      return mostRecentEraseTimeStamp;
   }
   public byte getOperationSupport ()
   {
      return operationSupport;
   }
   public byte[] getRaw ()
   {
      return raw;
   }

}
