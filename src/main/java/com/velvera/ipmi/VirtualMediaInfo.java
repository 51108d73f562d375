/*
 * Holds one virtual media device's status, parsed from a raw reply by fromRaw and rendered as
 * text. fromRaw fills the fields in byte order and stops early on short data or an empty device,
 * so later fields keep their defaults. toString, getImageSizeString and getAccessModeString turn
 * the stored codes into labels using the constants below.
 */
package com.velvera.ipmi;

public class VirtualMediaInfo {

    /**
     * Bit flags in virtualMediaStatus, tested with & in toString, so both can be set at once.
     */
    public final static byte SMB_IMAGE_MOUNT_IN_PROGRESS = 0x2;
    public final static byte ACTIVE_RESERVATION_FOR_THIS_DEVICE = 0x1;

    /**
     * Codes for deviceStatus. EMPTY also ends parsing in fromRaw and output in toString.
     */
    public final static byte EMPTY = 0x00;
    public final static byte FLOPPY = 0x01;
    public final static byte ISO_IMAGE = 0x02;
    public final static byte DRIVE_REDIRECTION = 0x03;

    /**
     * Codes for imageSizeUnit, matched in toString and getImageSizeString.
     */
    public final static byte BYTE = 0;
    public final static byte KBYTE = 1;
    public final static byte MBYTE = 2;
    public final static byte GBYTE = 3;

    public final static byte READONLY = 0x00;
    public final static byte WRITABLE = 0x01;


    byte deviceID;
    byte numberOfDevices;

    byte virtualMediaStatus;
    byte deviceStatus;
    /**
     * Four bytes taken from raw offsets 3 to 6; null until fromRaw sees a non-empty device.
     */
    byte[] imageSize;
    byte imageSizeUnit;
    byte accessMode;
    String imageSource;

    /**
     *
     * Parse VirtualMediaInfo from raw data received from server
     *
     * @param deviceID Device ID
     * @param raw Raw data received from server
     *
     * @return A VirtualMediaInfo
     */
    public static VirtualMediaInfo fromRaw(byte deviceID,byte[] raw){
        VirtualMediaInfo info = new VirtualMediaInfo();

        info.deviceID = deviceID;
        // With null or empty raw, only deviceID is set and every other field keeps its default of
        // 0 or null.
        if(raw == null || raw.length == 0)
            return info;
        info.numberOfDevices = raw[0];
        // A reply of one or two bytes yields only the device count, because the two status bytes
        // sit at offsets 1 and 2.
        if(raw.length < 3)
            return info;

        info.virtualMediaStatus = raw[1];
        info.deviceStatus = raw[2];
        if(info.deviceStatus == EMPTY)
            return info;
        
        // Allocated before the length check, so a non-empty device with fewer than 9 bytes keeps
        // four zero size bytes and a null imageSource.
        info.imageSize = new byte[4];
        if(raw.length < 9)
            return info;
        System.arraycopy(raw,3,info.imageSize,0,4);
        info.imageSizeUnit = raw[7];
        info.accessMode = raw[8];
        // Every byte from offset 9 on forms the source, decoded with the platform default charset;
        // a 12-byte reply gives three bytes of source, and a 9-byte reply gives an empty string.
        byte tempImageSource[] = new byte[raw.length - 9];
        System.arraycopy(raw,9,tempImageSource,0,raw.length - 9);
        info.imageSource = new String(tempImageSource);

        return info;

     }

    public String toString(){

        // A deviceID of 0 prints only the device count.
        if(deviceID == 0)
            return "numberOfDevices =" + numberOfDevices;

        StringBuffer sb = new StringBuffer();
        sb.append("\n deviceID =" +deviceID);
        sb.append("\n numberOfDevices =" + numberOfDevices);
        sb.append("\n Virtual Medis status =" + "(" + virtualMediaStatus + ")");
        // Status 3 sets both bits, so both texts are appended one after the other.
        sb.append( ((virtualMediaStatus & SMB_IMAGE_MOUNT_IN_PROGRESS) > 0 ? "SMB image mount in progress " : "") );
        sb.append( ((virtualMediaStatus & ACTIVE_RESERVATION_FOR_THIS_DEVICE) > 0 ? "Active reservation for this device" : "" ));
       
        sb.append("\n Device Status = ");

        // An unknown code appends nothing after the label.
        switch(deviceStatus){
            case EMPTY:
                sb.append("empty");
                break;
            case FLOPPY:
                sb.append("Internal image set");
                break;
            case ISO_IMAGE:
                sb.append("CD-ROM image on Windows share set");
                break;
            case DRIVE_REDIRECTION:
                sb.append("Mass storage device redirection active");
                break;
        }

        // Size, unit, access mode and source are printed only for a non-empty device, the same
        // case in which fromRaw reads them.
        if(deviceStatus == EMPTY)
            return sb.toString();

        sb.append( "\n image Size = " + ByteUtility.fourBytesToLongByLSBFirst(imageSize));

        switch(imageSizeUnit){
            case BYTE:
                sb.append(" (byte)");
                break;
            case KBYTE:
                sb.append(" (K byte)");
                break;
            case MBYTE:
                sb.append(" (M byte)");
                break;
            case GBYTE:
                sb.append(" (G byte)");
                break;

        }

        sb.append("\n Access Mode = ");
        switch(accessMode){
            case READONLY:
                sb.append("Read-Only");
                break;
            case WRITABLE:
                sb.append("Writable");
                break;
        }

        sb.append( "\n Image source = " + imageSource );


        return sb.toString();
     }


    public String getAccessModeString(){
        switch(accessMode){
            case READONLY:
                    return "Read-Only";
            case WRITABLE:
                    return "Writable";
        }

        // Any code other than READONLY or WRITABLE gives null.
        return null;
    }

    public String getImageSizeString(){
        StringBuffer sb = new StringBuffer();
        sb.append( ByteUtility.fourBytesToLongByLSBFirst(imageSize));

        switch(imageSizeUnit){
            case BYTE:
                sb.append(" (byte)");
                break;
            case KBYTE:
                sb.append(" (K byte)");
                break;
            case MBYTE:
                sb.append(" (M byte)");
                break;
            case GBYTE:
                sb.append(" (G byte)");
                break;

        }
         return sb.toString();
    }

    //getter
    public byte getAccessMode(){
        return this.accessMode;
    }

    public byte getDeviceID(){
        return this.deviceID;
    }

    public byte getDeviceStatus(){
        return this.deviceStatus;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getImageSize(){
        return this.imageSize;
    }

    public byte getImageSizeUnit(){
        return this.imageSizeUnit;
    }

    public String getImageSource(){
        return this.imageSource;
    }

    public byte getNumberOfDevices(){
        return this.numberOfDevices;
    }
    public byte getVirtualMediaStatus(){
        return this.virtualMediaStatus;
    }
}
