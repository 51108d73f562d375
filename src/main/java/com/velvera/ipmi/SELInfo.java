/*
 * Decodes the same 14-byte layout: a version byte, a 16-bit little-endian entry count, 16-bit free
 * space, two 4-byte timestamps and an operation-support byte, with a private copy of the block
 * kept in raw. fromRaw builds instances from bytes, while the setters and getters store and return
 * values and array references as given. getSELVersionString formats the version byte as two nibble
 * digits. toString prints every field except raw.
 */
package com.velvera.ipmi;

public class SELInfo
{
   private byte SELVersion;
   private int logEntries;
   private int freeSpace;
   private byte[] mostRecentAdditionTimeStamp;
   private byte[] mostRecentEraseTimeStamp;
   private byte operationSupport;
   /**
    * Set only by fromRaw, which copies the input, or by setRaw, which keeps the caller's array;
    * toString never prints it.
    */
   private byte[] raw;

   public SELInfo()
   {
   }
   /**
    * Any length other than 14 yields null, and a null array throws NullPointerException at the
    * length check.
    */
   public static SELInfo fromRaw (byte[] raw)
   {
      SELInfo selInfo = new SELInfo();
      if (raw.length != 14)
      {
         return null;
      }
      selInfo.SELVersion = raw[0];
      // The low byte comes first: raw[1] = 0x10 and raw[2] = 0x01 give 16 + 256 = 272 entries, and
      // the & 0xff keeps 0xFF from turning negative.
      selInfo.logEntries = (((int)raw[1] & 0xff) + (((int)raw[2] & 0xff) << 8));
      selInfo.freeSpace = (((int)raw[3] & 0xff) + (((int)raw[4] & 0xff) << 8));
      selInfo.mostRecentAdditionTimeStamp = new byte[4];
      System.arraycopy (raw, 5, selInfo.mostRecentAdditionTimeStamp, 0, 4);
      selInfo.mostRecentEraseTimeStamp = new byte[4];
      System.arraycopy (raw, 9, selInfo.mostRecentEraseTimeStamp, 0, 4);
      selInfo.operationSupport = raw[13];

      selInfo.raw = new byte[14];
      System.arraycopy (raw, 0, selInfo.raw, 0, 14);

      return selInfo;
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append (new StringBuffer().append ("SEL Version        = ").append (ByteUtility.byteToHex (this.SELVersion)).append ("h \n").toString());
      sb.append (new StringBuffer().append ("Log Entries        = ").append (this.logEntries).append ("\n").toString());
      sb.append (new StringBuffer().append ("Free Space         = ").append (this.freeSpace).append ("\n").toString());
      sb.append (new StringBuffer().append ("most Add Time      = ").append (ByteUtility.fourByteToDate (this.mostRecentAdditionTimeStamp)).append ("\n").toString());
      sb.append (new StringBuffer().append ("most Era Time      = ").append (ByteUtility.fourByteToDate (this.mostRecentEraseTimeStamp)).append ("\n").toString());
      // Unlike the lines above it, this last line carries no trailing newline.
      sb.append (new StringBuffer().append ("Operation Support  = ").append (ByteUtility.byteToHex (this.operationSupport)).append ("h").toString());

      return sb.toString();
   }

   public void setSELVersion (byte SELVersion)
   {
      this.SELVersion = SELVersion;
   }

   public byte getSELVersion()
   {
      return this.SELVersion;
   }

   public String getSELVersionString()
   {
     // The low nibble is printed before the point and the high nibble after it, each masked to
     // 0–15 so sign extension of the byte cannot leak in. For example, 0x51 becomes "1.5" and 0xF2
     // becomes "2.15".
     return new StringBuffer().append(this.SELVersion & 0x0f).append(".").append((this.SELVersion & 0xf0) >> 4).toString();
   }

   public void setLogEntries (int logEntries)
   {
      this.logEntries = logEntries;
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
   public int getLogEntries()
   {
      return logEntries;
   }
   public int getFreeSpace()
   {
      return freeSpace;
   }
   public byte[] getMostRecentAdditionTimeStamp()
   {
      return mostRecentAdditionTimeStamp;
   }
   public byte[] getMostRecentEraseTimeStamp()
   {
      return mostRecentEraseTimeStamp;
   }
   public byte getOperationSupport()
   {
      return operationSupport;
   }
   public byte[] getRaw()
   {
      return raw;
   }
}
