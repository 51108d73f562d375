/*
 * Builds and sends vendor-specific IPMI requests for firmware upgrade, virtual media status,
 * floppy-image upload and SMB image mounting, and chains them into multi-step procedures. Each
 * command method packs its arguments into a byte payload, tags it with the fixed code 0xf0 plus a
 * per-command byte, and returns whatever the shared ipmiInterface send yields. flashFirmaware,
 * uploadFloppyImage and mountImage run a start step, repeated upload or parameter steps, and a
 * finalize step in that order. They carry the two-byte reservation ID from the start response into
 * each later request, and cancel or finalize it when a step fails. Static helpers read firmware
 * and floppy files to validate them or to pull out version text, and the main, main_ and main__
 * methods are small drivers.
 */
package com.velvera.ipmi;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Raritan OEM IPMI commands.
 */
public class IPMIRaritanOEMCommand extends com.velvera.ipmi.IPMICommand{


    /**
     * Hands the interface to the superclass; every command method sends through
     * this.ipmiInterface, so it must be set here or through setIPMIInterface before any request
     * goes out.
     */
    public IPMIRaritanOEMCommand(IPMIInterface ii) {
        super(ii);

    }

    /**
     * Sends an empty payload; getFirmwareVersionFromIPMI decodes the reply's data layout.
     */
    public IPMIMessage getFirmwareVersionCommand(){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[0];
        request.setCommandAndData((byte)0xf0, (byte)0x20, data);

        return this.ipmiInterface.send(request);
    }


    /**
     * Opens an upgrade by sending the total image size as a four-byte field written by
     * ByteUtility.intTo4Bytes. flashFirmaware reads the reservation ID from reply bytes 0-1 and a
     * four-byte value from bytes 2-5.
     */
    public IPMIMessage startFirmwareUpgradeCommand(int firmwareSize){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[4];

        ByteUtility.intTo4Bytes(data, 0, firmwareSize);


        request.setCommandAndData((byte)0xf0, (byte)0x21, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Payload layout is bytes 0-1 reservation ID, bytes 2-5 the file offset, then the chunk from
     * byte 6, so a 900-byte chunk gives a 906-byte payload. Only the first two bytes of
     * reservationID and the first four of currentChunk are read; shorter arrays throw
     * ArrayIndexOutOfBoundsException.
     */
    public IPMIMessage uploadFirmwareCommand(byte[] reservationID ,byte[] currentChunk, byte[] chunk){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[6+chunk.length];

        data[0] = reservationID[0];
        data[1] = reservationID[1];


        data[2] = currentChunk[0];
        data[3] = currentChunk[1];
        data[4] = currentChunk[2];
        data[5] = currentChunk[3];

        System.arraycopy(chunk, 0, data, 6, chunk.length);



        request.setCommandAndData((byte)0xf0, (byte)0x22, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Three-byte payload of reservation ID and flag; flashFirmaware passes flag 0x00 once every
     * chunk has been accepted.
     */
    public IPMIMessage flashFirmwareCommand(byte[] reservationID ,byte flag){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[3];

        data[0] = reservationID[0];
        data[1] = reservationID[1];
        data[2] = flag;


        request.setCommandAndData((byte)0xf0, (byte)0x23, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Releases the reservation; flashFirmaware calls it on each failure path before throwing.
     */
    public IPMIMessage cancelFirmwareUpgradeCommand(byte[] reservationID ){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[2];

        data[0] = reservationID[0];
        data[1] = reservationID[1];


        request.setCommandAndData((byte)0xf0, (byte)0x24, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Sent after the post-flash wait; its completion code decides what flashFirmaware returns.
     */
    public IPMIMessage finalizeFirmwareUpgradeCommand(byte[] reservationID ){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[2];

        data[0] = reservationID[0];
        data[1] = reservationID[1];


        request.setCommandAndData((byte)0xf0, (byte)0x25, data);

        return this.ipmiInterface.send(request);
    }

    public IPMIMessage resetToFactoryDefaultsCommand(){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[0];


        request.setCommandAndData((byte)0xf0, (byte)0x40, data);

        return this.ipmiInterface.send(request);
    }

    public IPMIMessage getSerialNumberCommand(){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[0];


        request.setCommandAndData((byte)0xf0, (byte)0x41, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * The caller's array is handed over as the payload itself, so its length is the payload
     * length.
     */
    public IPMIMessage setSerialNumberCommand(byte[] serialNumber ){

        IPMIMessage request = new IPMIMessage();

        byte[] data = serialNumber;


        request.setCommandAndData((byte)0xf0, (byte)0x42, data);

        return this.ipmiInterface.send(request);
    }


    /**
     * One-byte payload; on success the reply data is parsed by VirtualMediaInfo.fromRaw in
     * getVirtualMediaStatus.
     */
    public IPMIMessage getVirtualMediaStatusCommand(byte deviceID ){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[1];
        data[0] = deviceID;


        request.setCommandAndData((byte)0xf0, (byte)0x50, data);

        return this.ipmiInterface.send(request);
    }

    public IPMIMessage closeVirtualMediaSession(byte deviceID ){

        IPMIMessage request = new IPMIMessage();

        byte[] data = new byte[1];
        data[0] = deviceID;


        request.setCommandAndData((byte)0xf0, (byte)0x51, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Payload is byte 0 device ID, bytes 1-4 image length, then the name bytes from byte 5 with no
     * terminator; a five-byte name such as "a.img" gives a ten-byte payload.
     */
    public IPMIMessage startFloppyImageUploadCommand(byte deviceID, int imageLength, byte[] imagaName){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[5+imagaName.length];

        data[0] = deviceID;


        // The length is encoded into a scratch array and then copied into bytes 1-4 of the
        // payload.
        byte[] length  = new byte[4];


        ByteUtility.intTo4Bytes(length, 0, imageLength);

        data[1] = length[0];
        data[2] = length[1];
        data[3] = length[2];
        data[4] = length[3];





        System.arraycopy(imagaName, 0, data, 5, imagaName.length);


        request.setCommandAndData((byte)0xf0, (byte)0x52, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Same layout as uploadFirmwareCommand shifted by one leading device byte, so the header is
     * seven bytes and the chunk starts at byte 7.
     */
    public IPMIMessage uploadFloppyImageCommand(byte deviceID ,byte[] reservationID ,byte[] currentChunk, byte[] chunk){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[7+chunk.length];

        data[0] = deviceID;

        data[1] = reservationID[0];
        data[2] = reservationID[1];


        data[3] = currentChunk[0];
        data[4] = currentChunk[1];
        data[5] = currentChunk[2];
        data[6] = currentChunk[3];

        System.arraycopy(chunk, 0, data, 7, chunk.length);



        request.setCommandAndData((byte)0xf0, (byte)0x53, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Four-byte payload; uploadFloppyImage passes operation 0x01 after the last chunk and 0x00 on
     * its error paths.
     */
    public IPMIMessage finalizeFloppyImageUploadCommand(byte deviceID ,byte[] reservationID ,byte operation){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[4];

        data[0] = deviceID;

        data[1] = reservationID[0];
        data[2] = reservationID[1];


        data[3] = operation;



        request.setCommandAndData((byte)0xf0, (byte)0x54, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * mountImage takes the reservation ID from bytes 1 and 2 of this reply.
     */
    public IPMIMessage startSMBImageMountCommand(byte deviceID){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[1];

        data[0] = deviceID;

        request.setCommandAndData((byte)0xf0, (byte)0x55, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Header is device ID, reservation ID and parameter code, with the value appended from byte 4.
     * mountImage uses codes 0x00 to 0x04 for host, share, path, username and password in that
     * order.
     */
    public IPMIMessage setSMBImageParameterCommand(byte deviceID ,byte[] reservationID ,byte parameter, byte[] value){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[4+value.length];

        data[0] = deviceID;

        data[1] = reservationID[0];
        data[2] = reservationID[1];

        data[3] = parameter;

        System.arraycopy(value, 0, data, 4, value.length);

        request.setCommandAndData((byte)0xf0, (byte)0x56, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Same four-byte layout as the floppy finalize; mountImage sends 0x01 to complete a mount and
     * 0x00 on failure paths.
     */
    public IPMIMessage finalizeSMBImageMountCommand(byte deviceID ,byte[] reservationID ,byte operation){

        IPMIMessage request = new IPMIMessage();


        byte[] data = new byte[4];

        data[0] = deviceID;

        data[1] = reservationID[0];
        data[2] = reservationID[1];


        data[3] = operation;

        request.setCommandAndData((byte)0xf0, (byte)0x57, data);

        return this.ipmiInterface.send(request);
    }

    /**
     * Returns true only when the file's fixed header marker matches; it sends nothing to the
     * device, so flashFirmaware runs it first.
     */
    public static boolean checkFirmwareFile(String firmwareFilename) throws Exception{


        File firmware = new File(firmwareFilename);

        RandomAccessFile raf = new RandomAccessFile(firmware, "r");

        byte[] chunk = new byte[1000];

        boolean result = false;

        // A single read must return exactly 1000 bytes. A file shorter than that, or an empty one
        // where read returns -1, throws "File read error".
        int count = raf.read(chunk, 0, chunk.length);

        if(!(count == 1000)){
          throw new Exception("File read error");
        }


        byte[] peppercon = new byte[9];

        // Bytes 111 to 119 of the header are compared with a fixed nine-character marker; new
        // String decodes them with the platform default charset.
        System.arraycopy(chunk, 111, peppercon, 0, 9);

        if((new String(peppercon)).equals("peppercon")){
                result = true;
        }

        raf.close();

        return result;

    }

    /**
     * Sends the version query and formats the reply as four labelled lines, or returns null when
     * there is no reply or the completion code is nonzero.
     */
    public String getFirmwareVersionFromIPMI(){


        IPMIMessage response =  this.getFirmwareVersionCommand();

        if((response != null) && (response.completionCode  == 0)){

           byte[] majorVersion = new byte[4];
           byte[] minorVersion = new byte[4];
           byte[] subMinorVersion = new byte[4];
           byte[] buildNumber = new byte[4];
           // Reply layout is four four-byte fields (major, minor, sub-minor, build) in bytes 0-15,
           // a hardware ID at byte 16, and tag plus OEM text from byte 17 to the end. A 40-byte
           // reply gives a 23-byte tag-and-OEM area; a reply shorter than 17 bytes makes this size
           // negative and throws.
           byte[] tagAndOem = new byte[response.data.length - 17];




           int index = 0;




           System.arraycopy(response.data, index, majorVersion, 0, 4);
           index = index+4;
           System.arraycopy(response.data, index,minorVersion,  0, 4);
           index = index + 4;
           System.arraycopy(response.data, index, subMinorVersion, 0, 4);
           index = index + 4;
           System.arraycopy(response.data, index, buildNumber, 0, 4);
           index = index + 4;

           byte hardwareID = response.data[index];

           index++;

           System.arraycopy(response.data, index, tagAndOem, 0, tagAndOem.length);


           String versionString = (new StringBuffer()).append(ByteUtility.fourBytesToLongByLSBFirst(majorVersion)).append(".").
                                           append(ByteUtility.fourBytesToLongByLSBFirst(minorVersion)).append(".").
                                           append(ByteUtility.fourBytesToLongByLSBFirst(subMinorVersion)).append("  build ").
                                           append(ByteUtility.fourBytesToLongByLSBFirst(buildNumber)).toString();

           String hardwareIDString = (new StringBuffer()).append("0x").append(ByteUtility.byteToHex(hardwareID)).toString();


           // Splits the text area on zero bytes; StringTokenizer treats consecutive zeros as one
           // separator, and nextToken throws NoSuchElementException when no further token exists.
           StringTokenizer st = new StringTokenizer(new String(tagAndOem), new String(new byte[]{0}));

           String tagString = st.nextToken();

           String oemString = st.nextToken();

           if(tagString != null){
              tagString = tagString.trim();
           }

           if(oemString != null){
              oemString = oemString.trim();
           }


           // Four labelled lines joined by newlines; the last line has no trailing newline.
           return (new StringBuffer()).append("Firmware Version: ").append(versionString).append("\n").
                                                       append("Firmware Tag: ").append(tagString).append("\n").
                                                       append("hardware ID: ").append(hardwareIDString).append("\n").
                                                       append("OEM: ").append(oemString).toString();

        }else{
           return null;
        }

    }

    /**
     * Reads version and tag fields from the first 1000 bytes of the file, with no device involved,
     * and adds the file's size and absolute path.
     */
    public static String getFirmwareVersionFromFile(String firmwareFilename) throws Exception{

        File firmware = new File(firmwareFilename);

        RandomAccessFile raf = new RandomAccessFile(firmware, "r");

        byte[] chunk = new byte[1000];

        boolean result = false;

        int count = raf.read(chunk, 0, chunk.length);

        if(!(count == 1000)){
          throw new Exception("File read error");
        }

        // Fixed header offsets: major at 31-32, minor at 33-34, sub-minor at 35-36, build at
        // 45-46, and a 50-byte tag at 47-96.
        byte[] majorVersion = new byte[2];
        byte[] minorVersion = new byte[2];
        byte[] subMinorVersion = new byte[2];
        byte[] buildNumber = new byte[2];
        byte[] tag = new byte[50];

        majorVersion[0] = chunk[31];
        majorVersion[1] = chunk[32];

        minorVersion[0] = chunk[33];
        minorVersion[1] = chunk[34];

        subMinorVersion[0] = chunk[35];
        subMinorVersion[1] = chunk[36];

        buildNumber[0] = chunk[45];
        buildNumber[1] = chunk[46];


        System.arraycopy(chunk, 47, tag, 0, tag.length);

        // Major, minor and sub-minor are two ASCII digits parsed as decimal, so bytes '1','2' give
        // 12, and any non-digit byte makes parseInt throw NumberFormatException. The build number
        // is instead read as a two-byte binary value.
        String versionString = (new StringBuffer()).append(Integer.parseInt(new String(majorVersion))).append(".").
                                           append(Integer.parseInt(new String(minorVersion))).append(".").
                                           append(Integer.parseInt(new String(subMinorVersion))).append("  build ").
                                           append(ByteUtility.twoBytesToIntMSB(buildNumber)).toString();

        // trim strips leading and trailing characters up to U+0020, which includes the zero bytes
        // that pad a short tag.
        String  tagString = (new String(tag)).trim();

        String  frimwareInfo = (new StringBuffer()).append("Firmware Version: ").append(versionString).append("\n").
                                                    append("Firmware Tag: ").append(tagString).append("\n").
                                                    append("Firmware Size: ").append(firmware.length()).append(" bytes").append("\n").
                                                    append("Firmware Path: ").append(firmware.getAbsolutePath()).toString();

        raf.close();

        return frimwareInfo;

    }

    /**
     * Validates the file, prints device and file versions, then runs start, chunked upload, flash,
     * a 60-second wait and finalize. Failures in start, upload or flash throw; finalize only
     * decides the return value.
     */
    public boolean flashFirmaware(String firmwareFilename) throws Exception{

        File firmware = new File(firmwareFilename);
        int chunkSize = 0;
        byte[] reservationID = new byte[2];
        int totalRead = 0;
        int readCount = 0;


        boolean checkFile = checkFirmwareFile(firmwareFilename);

        if(checkFile == false){


            throw new Exception("File error");

        }else{
            // getFirmwareVersionFromIPMI can return null, which println prints as "null" without
            // stopping the upgrade.
            System.out.println("BMC fimrware version:");
            System.out.println(this.getFirmwareVersionFromIPMI());
            System.out.println("File fimrware version:");
            System.out.println(this.getFirmwareVersionFromFile(firmwareFilename));


        }

        long fileSize = firmware.length();


        // The long file size is narrowed to int for the four-byte size field.
        IPMIMessage response =  this.startFirmwareUpgradeCommand((int)fileSize);

        if(response.completionCode == 0){

            // The reservation ID from reply bytes 0-1 must accompany every later upload, flash,
            // cancel and finalize request.
            reservationID[0] = response.data[0];
            reservationID[1] = response.data[1];


            byte[] bytes = new byte[4];

            System.arraycopy(response.data, 2, bytes, 0, 4);

            chunkSize = (int)ByteUtility.fourBytesToLongByLSBFirst(bytes);

            // Each upload request carries at most 900 bytes of file data, whatever value the reply
            // reported.
            chunkSize = 900;

            byte[] chunk = new byte[chunkSize];

            RandomAccessFile raf = new RandomAccessFile(firmware, "r");

            System.out.print("Uploading firmware ...");

            while(true){


                if((readCount = raf.read(chunk, 0, chunk.length)) != -1){

                   byte[] currentChunk = new byte[4];

                   // The offset sent is the byte count accepted before this chunk. A 2000-byte
                   // file goes out at offsets 0, 900 and 1800 with chunks of 900, 900 and 200
                   // bytes.
                   ByteUtility.intTo4Bytes(currentChunk, 0, totalRead);

                   // A short read is copied to an exact-size array so the payload holds only real
                   // file bytes. chunk now refers to that smaller array, so any later read fills
                   // at most that many bytes.
                   if(readCount != chunkSize){
                      byte[] lastChunk = new byte[readCount];
                      System.arraycopy(chunk, 0, lastChunk, 0, readCount);
                      chunk = lastChunk;
                   }

                   // On a nonzero code it prints the code, cancels the reservation and closes the
                   // file, then throws with the offset of the failed chunk.
                   if((response = uploadFirmwareCommand(reservationID,currentChunk, chunk)).completionCode != 0){

                          System.out.println(ByteUtility.byteToHex(response.completionCode));
                          this.cancelFirmwareUpgradeCommand(reservationID);
                          raf.close();
                          throw new Exception((new StringBuffer()).append("Upload firmware error. location = ").append(totalRead).toString());
                   }

                   // totalRead advances only after the device accepts the chunk, so the offset in
                   // the error message points at the rejected chunk.
                   totalRead = totalRead + readCount;


                }else{
                  break;
                }

            }

            raf.close();
            System.out.println("OK");

            byte flashFlag = 0x00;

            // Flag 0x00 starts the flash. The 60-second sleep gives the device time before
            // finalize is sent, and an interrupt only shortens the wait.
            if((response = this.flashFirmwareCommand(reservationID, flashFlag)).completionCode == 0){
                  System.out.println("Flash Firmware complete");;
                  System.out.println("Flashing firmware... ");
                   try{
                      Thread.sleep(60 * 1000);
                   }catch(InterruptedException e){

                   }

                  System.out.println("Checking FW update status and reboot device...");

                  response = this.finalizeFirmwareUpgradeCommand(reservationID);

                  // Only codes 0x00 and 0x80 print a message, and the method returns true only when
                  // finalize reports 0x00. Only start, upload and flash failures throw.
                  switch(response.completionCode){
                     case 0x00:{
                         System.out.println("Done.");
                     };break;
                     case (byte)0x80:{
                         System.out.println("FW flash failed.");
                     };break;
                  }

            }else{

                 String errorMessage = "";

                 // Maps flash completion codes to messages; any other code leaves the message
                 // empty. The 0x83 case is last, so it needs no break.
                 switch(response.completionCode){
                      case (byte)0x80:{
                          errorMessage =  "upload incomplete";
                      };break;
                      case (byte)0x81:{
                          errorMessage =  "bad CRC";
                      };break;
                      case (byte)0x82:{
                          errorMessage =  "firmware invalid";
                      };break;
                      case (byte)0x83:{
                          errorMessage =  "upgrade failed";
                      }
                 }

                 // The reservation is cancelled before the exception leaves the method.
                 this.cancelFirmwareUpgradeCommand(reservationID);

                 throw new Exception(errorMessage);

            }

        }else{
           // Prints the failing start code and sends a cancel before throwing.
           System.out.println(ByteUtility.byteToHex(response.completionCode));
           this.cancelFirmwareUpgradeCommand(reservationID);
           throw new Exception("Calling start firmware upgrade error");

        }

        // Reached only after finalize, so this is true when finalize returned 0x00 and false for
        // 0x80 or any other code.
        return response.completionCode == 0;
    }

    /**
     * Starts a mount, sets host, share, path and optionally username and password, then commits
     * with finalize 0x01. Returns true on success; each failing step finalizes with 0x00 and
     * throws a message naming that step.
     */
    public boolean mountImage(byte deviceID, String host, String share, String path,String username, String password) throws Exception{


          byte[] reserveationID = new byte[2];

          IPMIMessage response =  this.startSMBImageMountCommand(deviceID);

          if(response.completionCode == 0){

              // The reservation ID sits in reply bytes 1 and 2 here, unlike the firmware start
              // reply where it occupies bytes 0-1.
              reserveationID[0] = response.data[1];
              reserveationID[1] = response.data[2];


              // String.getBytes uses the platform default charset and appends no terminator, so
              // the device gets exactly the encoded characters.
              response =  this.setSMBImageParameterCommand(deviceID, reserveationID, (byte)0x00, host.getBytes());

              if(response.completionCode != 0){

                  // The cleanup finalize's own reply is stored but not checked; the thrown message
                  // reports the step that failed.
                  response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);
                  throw new Exception("Set host error");
              }

              response =  this.setSMBImageParameterCommand(deviceID, reserveationID, (byte)0x01, share.getBytes());

              if(response.completionCode != 0){
                  response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);
                  throw new Exception("Set share error");

              }

              response =  this.setSMBImageParameterCommand(deviceID, reserveationID, (byte)0x02, path.getBytes());

              if(response.completionCode != 0){
                  response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);
                  throw new Exception("Set path error");
              }


              // Username and password are optional: a null value sends no parameter request at
              // all.
              if(username != null){
                 response =  this.setSMBImageParameterCommand(deviceID, reserveationID, (byte)0x03, username.getBytes());

                 if(response.completionCode != 0){
                        response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);
                        throw new Exception("Set username error");
                 }

              }

              if(password != null){

                 response =  this.setSMBImageParameterCommand(deviceID, reserveationID, (byte)0x04, password.getBytes());

                 if(response.completionCode != 0){
                        response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);
                        throw new Exception("Set password error");
                 }
              }


              response =  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x01);

              if(response.completionCode != 0){

                  // The 0x00 cleanup reply is not kept, so the switch below still sees the
                  // commit's completion code, for example 0x84 gives "Image access failed".
                  this.finalizeSMBImageMountCommand(deviceID, reserveationID, (byte)0x00);

                  switch(response.completionCode){
                      case (byte)0x82:{
                            throw new Exception("SMB image mount in progress");
                      }
                      case (byte)0x84:{
                            throw new Exception("Image access failed");
                      }
                      default:{
                            throw new Exception("Finalize SMB image error");
                      }
                  }
              }
              return true;

          }else{

              // Code 0x80 from the start step is reported as no free device; every other nonzero
              // code gives a generic message.
              if(response.completionCode == (byte)0x80){
                  throw new  Exception("No empty device");
              }else{
                  throw new Exception("Start SMB image error");
              }

          }


    }


    /**
     * Runs flashFirmaware on a fixed local path and prints the stack trace of any exception
     * thrown.
     */
    public static void main_(String[] args){

             IPMIRaritanOEMCommand ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);

             try{
                boolean result = ipmiRaritanOEMCommand.flashFirmaware("c:\\test.bin");

             }catch(Exception ex){
                 ex.printStackTrace();
             }

    }

    /**
     * Returns the parsed status only for a non-null reply with completion code 0, and null in
     * every other case.
     */
    public VirtualMediaInfo getVirtualMediaStatus(byte deviceID){

         IPMIMessage ipmiMessage = this.getVirtualMediaStatusCommand(deviceID);

         if(ipmiMessage != null){

             if(ipmiMessage.completionCode == 0){

                 return VirtualMediaInfo.fromRaw(deviceID, ipmiMessage.data);

             }else{
               return null;
             }

         }else{
           return null;
         }

    }

    /**
     * Checks size only, without reading the contents. A zero-length file passes, 1474560 bytes
     * (2880 sectors of 512) passes, and 1474561 bytes fails the multiple-of-512 test first.
     */
    public static boolean checkFloppyImage(String floppyImageFilename) throws Exception{


        File floppyImage = new File(floppyImageFilename);

        if((floppyImage.length() % 512) > 0){

             throw new Exception("The image file size must be a multiple of 512 bytes");
        }

        // 1024 * 1440 is 1474560, the largest size accepted.
        if(floppyImage.length() > (1024 * 1440)){

            throw new Exception("File Size > 1.44 M (1474560 bytes)");
        }

        return true;

     }




    /**
     * Validates the image, starts an upload with its size and name, sends 900-byte chunks with
     * their offsets, then finalizes with 0x01. Returns true on success; every failure throws after
     * a cleanup finalize with 0x00 where a reservation exists.
     */
    public boolean uploadFloppyImage(byte deviceID, String floppyImageFilename) throws Exception{

        File floppy = new File(floppyImageFilename);
        int chunkSize = 0;
        byte[] reservationID = new byte[2];
        int totalRead = 0;
        int readCount = 0;

        boolean checkFile = checkFloppyImage(floppyImageFilename);

        if(checkFile == false){


            throw new Exception("File error");

        }


        // Only the file's name, not its directory path, is sent as the image name.
        IPMIMessage response =  this.startFloppyImageUploadCommand(deviceID, (int)floppy.length(), floppy.getName().getBytes());

        // The raw reply is printed in hex before the completion code is checked.
        System.out.println(ByteUtility.bytesToHex(response.data));

        if(response.completionCode == 0){

            byte virtualDeviceID = response.data[0];    // virtual device ID

            // Reply layout is byte 0 a virtual device ID, bytes 1-2 the reservation ID, and bytes
            // 3-6 a four-byte value read below.
            reservationID[0] = response.data[1];        // reservation ID
            reservationID[1] = response.data[2];

            byte[] bytes = new byte[4];

            System.arraycopy(response.data, 3, bytes, 0, 4);

            chunkSize = (int)ByteUtility.fourBytesToLongByLSBFirst(bytes);
            // As in the firmware upload, the data per request is capped at 900 bytes.
            chunkSize = 900;

            byte[] chunk = new byte[chunkSize];

            RandomAccessFile raf = new RandomAccessFile(floppy, "r");

            while(true){

                if((readCount = raf.read(chunk, 0, chunk.length)) != -1){


                    byte[] currentChunk = new byte[4];

                    // Offsets advance by the bytes already accepted, so a 1474560-byte image is
                    // sent in 1639 requests, with the last carrying 360 bytes.
                    ByteUtility.intTo4Bytes(currentChunk, 0, totalRead);

                   if(readCount != chunkSize){

                      byte[] lastChunk = new byte[readCount];
                      System.arraycopy(chunk, 0, lastChunk, 0, readCount);
                      chunk = lastChunk;

                   }

                   response = uploadFloppyImageCommand(deviceID,reservationID,currentChunk, chunk);

                   if(response.completionCode != 0){

                       System.out.println((new StringBuffer()).append("uploadFloppyImageCommand error :").append(ByteUtility.byteToHex(response.completionCode)).toString());
                       // A failed chunk releases the reservation with operation 0x00 before the
                       // file is closed and the error thrown.
                       finalizeFloppyImageUploadCommand(deviceID,reservationID,(byte)0x00);
                       raf.close();
                       throw new Exception((new StringBuffer()).append("Upload floppy error. location = ").append(totalRead).toString());

                   }

                   totalRead = totalRead + readCount;
                   // Integer percentage in long arithmetic, so 1800 of 1474560 bytes prints 0%. A
                   // zero-length image never reaches this line, because its first read returns -1.
                   System.out.println((new StringBuffer()).append("Upload size =").append(totalRead).append("( ").append((totalRead * 100)/floppy.length()).append("%)").toString());

                 }else{

                      break;
                }

            }

            raf.close();
            byte operation = 0x01;

            // Operation 0x01 completes the upload once every chunk has been accepted.
            response = finalizeFloppyImageUploadCommand(deviceID,reservationID,operation);

            if(response.completionCode != 0){

               System.out.println((new StringBuffer()).append("finalizeFloppyImageUploadCommand error :").append(ByteUtility.byteToHex(response.completionCode)).toString());

               // The 0x00 cleanup reply is not kept, so the switch maps the original finalize
               // code: 0x82 and 0x83 have their own messages.
               finalizeFloppyImageUploadCommand(deviceID,reservationID,(byte)0x00);

               switch(response.completionCode ){
                     case (byte)0x82:{
                          throw new Exception("SMB image mount in progress");
                     }
                     case (byte)0x83:{
                          throw new Exception("incomplete upload");
                     }
                     default:{
                         throw new Exception("finalize Floppy Image Upload error");
                     }
               }
            }

        }else{


               System.out.println((new StringBuffer()).append("startFloppyImageUploadCommand error :").append(ByteUtility.byteToHex(response.completionCode)).toString());

               // Maps start-step codes 0x80 to 0x82 to specific messages; any other nonzero code
               // throws a generic one.
               switch(response.completionCode ){
                      case (byte)0x80:{
                          throw new Exception("No empty device");
                      }
                      case (byte)0x81:{
                          throw new Exception("Invalid file size");
                      }
                      case (byte)0x82:{
                          throw new Exception("SMB mount in progress");
                      }
                      default:{
                         throw new Exception("Start floppy image upload failed");
                      }
                 }
        }

        // Reached only when start, every chunk and finalize all returned 0, since every failure
        // throws.
        return true;
    }

    /**
     * Logs in to the host named by the bmc.ip system property, prints the virtual media status of
     * devices 1 and 2, then closes the session and prints whether the close succeeded.
     */
    public static void main(String[] args){

       IPMIInterfaceConfig config = new IPMIInterfaceConfig();
       config.setIp(System.getProperty("bmc.ip"));
       config.setUserName("ADMIN");
       config.setPassword("ADMIN");
       config.setPrivilege((byte)0x04);

       // The controller comes from the config; startup returns the live interface, or null when
       // login fails.
       ISessionController  sessionController = IPMIVersion.getSessionController(config);

       IPMIRaritanOEMCommand ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);

       IPMIInterface rmcp = sessionController.startup(config);

       if(rmcp != null){
         MessageCenter.getInstance().put("RMCP Login successfully");
       }else{
         MessageCenter.getInstance().put("Network error");
         return;
       }

       // The command object is built without an interface, so it must be attached here before any
       // status query.
       ipmiRaritanOEMCommand.setIPMIInterface(rmcp);

      VirtualMediaInfo virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x01);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }


      virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x02);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }

     boolean result  = sessionController.closeSession();

     System.out.println((new StringBuffer()).append("close session :").append(result).toString());

    }


    /**
     * Same login as main, but after printing both statuses it closes the virtual media sessions of
     * devices 1 and 2 and queries again so the state after closing can be compared.
     */
    public static void main__(String[] args){

       IPMIInterfaceConfig config = new IPMIInterfaceConfig();
       config.setIp(System.getProperty("bmc.ip"));
       config.setUserName("ADMIN");
       config.setPassword("ADMIN");
       config.setPrivilege((byte)0x04);

       ISessionController  sessionController = IPMIVersion.getSessionController(config);

       IPMIRaritanOEMCommand ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);

       IPMIInterface rmcp = sessionController.startup(config);

       if(rmcp != null){
         MessageCenter.getInstance().put("RMCP Login successfully");
       }else{
         MessageCenter.getInstance().put("Network error");
         return;
       }

       ipmiRaritanOEMCommand.setIPMIInterface(rmcp);

      VirtualMediaInfo virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x01);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }


      virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x02);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }

      System.out.println("close virutal media of device 1 and 2");

      // The replies to both close requests are ignored; the status queries that follow show the
      // outcome.
      ipmiRaritanOEMCommand.closeVirtualMediaSession((byte)0x01);

      ipmiRaritanOEMCommand.closeVirtualMediaSession((byte)0x02);

      virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x01);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }


      virtualMediaInfo = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)0x02);

      if(virtualMediaInfo != null){
         System.out.println(virtualMediaInfo.toString());
      }

     sessionController.closeSession();

   }

}
