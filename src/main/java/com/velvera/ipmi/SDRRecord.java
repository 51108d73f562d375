/*
 * Decodes a fixed-layout sensor data record byte array into typed fields, keeps static lookup maps
 * between sensor numbers and names, and turns raw 8-bit readings into engineering values. fromRaw
 * walks the array with one running offset, unpacks the 10-bit and 4-bit signed fields, and
 * registers each record's number and name in two static sorted maps that all records share.
 * calSensorReading applies the linear formula built from m, b, Bexp and Rexp, the signed-format
 * rule in sensorUnits1 and the linearization code. getReading, getHiLimit, getLowLimit,
 * getCurrentReading and toEileenString all convert through it. toString and toSensorString dump
 * fields as text, and doubleToString cuts a value to two decimals.
 */
package com.velvera.ipmi;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Instances come either from fromRaw or from the no-argument constructor followed by setters. The
 * setters only assign fields: they never recompute derived values and never touch the static maps.
 */
public class SDRRecord {

    /**
     * These codes are compared with the sensorType byte, which fromRaw reads at offset 12 of the
     * raw record.
     */
    public static final byte SENSOR_TYPE_TEMPERATURE          = 0x01; // Temperature Sensor
    public static final byte SENSOR_TYPE_VOLTAGE              = 0x02; // Voltage Sensor
    public static final byte SENSOR_TYPE_FAN                  = 0x04; // Fan Sensor
    public static final byte SENSOR_TYPE_INTRUSION            = 0x05; // Intrusion Sensor
    public static final byte SENSOR_TYPE_POWER_SUPPLY         = 0x08; // Power Supply Sensor
    public static final byte SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION = 0x79; // Power Supply Sensor and Intrusion Sensor 

    // from SDR
    private int recordID;
    private byte SDRVersion;
    private byte recordType;
    private byte recordLength;
    private byte sensorOwnerID;
    private byte sensorOwnerLUN;
    private byte sensorNumber;
    private byte entityID;
    private byte entityInstance;
    private byte sensorInitialization;
    private byte sensorCapabilities;
    private byte sensorType;
    private byte eventReadingTypeCode;
    private byte[] assertionEventMask_LowerThresholdReadingMask;
    private byte[] dassertionEventMask_UpperThresholdReadingMask;
    private byte[] discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
    private byte sensorUnits1;
    private byte sensorUnits2;
    private byte sensorUnits3;
    private byte linearization;
    /**
     * Signed 10-bit multiplier in the range -512..511, assembled by fromRaw from offset 24 and
     * bits 7:6 of offset 25.
     */
    private int m;
    private byte tolerance;
    /**
     * Signed 10-bit offset in the range -512..511, assembled the same way from offset 26 and bits
     * 7:6 of offset 27.
     */
    private int b;
    private byte accuracyExp;
    /**
     * Unsigned 10-bit value, 0..1023, built from the low six bits of offset 27 and the high nibble
     * of offset 28.
     */
    private int accuracy;
    /**
     * Signed 4-bit power of ten, -8..7, applied to the whole linear result in calSensorReading.
     */
    private byte Rexp;
    /**
     * Signed 4-bit power of ten, -8..7, applied to b alone in calSensorReading.
     */
    private byte Bexp;
    private byte analogCharacteristicFlags;
    /**
     * nominalReading, normalMaximum and normalMinimum are held as unsigned ints 0..255. The
     * maximum, minimum and threshold bytes below stay signed.
     */
    private int nominalReading;
    private int normalMaximum;
    private int normalMinimum;
    /**
     * A signed byte, so it must be masked with 0xFF before calSensorReading, as toEileenString
     * does for the thresholds.
     */
    private byte sensorMaximumReading;
    private byte sensorMinimumReading;
    private byte upperNonRecoverableThreshold;
    private byte upperCriticalThreshold;
    private byte upperNonCriticalThreshold;
    private byte lowerNonRecoverableThreshold;
    private byte lowerCriticalThreshold;
    private byte lowerNonCriticalThreshold;
    private byte positiveGoingThresholdHysteresisValue;
    private byte negativeGoingThresholdHysteresisValue;
    /**
     * Read from offsets 44 and 45 and only stored and printed.
     */
    private byte reserved45;
    private byte reserved46;
    private byte OEM;
    private byte idStringType; // 00b- unicode, 01b- BCD plus, 10b- 6-bit ASCII, packed, 11b- 8-bit ASCII + Latin 1
    /**
     * Holds every byte from offset 48 to the end of the raw array. getSensorName decodes it.
     */
    private byte[] idStringBytes;
    // lowest two bits of the accuracy-exponent byte
    private byte sensorDirection;
    /**
     * The keys are decimal strings of the unsigned sensor number. A TreeMap orders them as text,
     * so "10" sorts before "2". Both maps are static, so every fromRaw call in the process writes
     * into the same pair.
     */
    public static SortedMap sensorNumberToSensorName = new TreeMap();
    public static SortedMap sensorNameToSensorNumber = new TreeMap();
    /** Same keys; values are the records that IPMISDRCommand.getSDRsEx read. */
    public static SortedMap sensorNumberToSDRRecord = new TreeMap();

    // about current value
    private byte currentValue; // from sensor reading
    /**
     * Starts true. getCurrentReading converts currentValue whatever this flag holds.
     */
    private boolean isValueAvailable = true;

    /**
     * After fromRaw this is the caller's array itself, not a copy.
     */
    private byte[] raw;

    /**
     * Leaves every field at its Java default. idStringBytes stays null, so getSensorName throws
     * NullPointerException until setIdStringBytes is called. calSensorReading returns 0.0 here
     * because m, b and both exponents are zero.
     */
    public SDRRecord() {
    }

    /**
     * create a SDRRecord object with given raw data array.
     * @param raw a byte array that contains a sdr structure.
     * @return SDRRecord object.
     */
    public static SDRRecord fromRaw(byte[] raw) {
        SDRRecord sdrRecord = new SDRRecord();
        // A running offset that every read advances. The field order below must match the byte
        // layout exactly, or every later field shifts.
        int index = 0;

        // The reference is stored as given, so later writes to the caller's array show through
        // getRaw.
        sdrRecord.raw = raw;

        // The record ID is little-endian: bytes 0x34, 0x12 give 0x1234, which is 4660.
        sdrRecord.recordID = (raw[index++] & 0xFF) + ((raw[index++] & 0xFF) << 8);
        sdrRecord.SDRVersion = raw[index++];
        sdrRecord.recordType = raw[index++];
        sdrRecord.recordLength = raw[index++];
        sdrRecord.sensorOwnerID = raw[index++];
        sdrRecord.sensorOwnerLUN = raw[index++];
        sdrRecord.sensorNumber = raw[index++];
        sdrRecord.entityID = raw[index++];
        sdrRecord.entityInstance = raw[index++];
        sdrRecord.sensorInitialization = raw[index++];
        sdrRecord.sensorCapabilities = raw[index++];
        sdrRecord.sensorType = raw[index++];
        sdrRecord.eventReadingTypeCode = raw[index++];
        // Three 2-byte masks are copied into new arrays from offsets 14-15, 16-17 and 18-19.
        sdrRecord.assertionEventMask_LowerThresholdReadingMask = new byte[2];
        sdrRecord.dassertionEventMask_UpperThresholdReadingMask = new byte[2];
        sdrRecord.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask = new byte[2];
        System.arraycopy(raw, index, sdrRecord.assertionEventMask_LowerThresholdReadingMask, 0, 2);
        index += 2;
        System.arraycopy(raw, index, sdrRecord.dassertionEventMask_UpperThresholdReadingMask, 0, 2);
        index += 2;
        System.arraycopy(raw, index, sdrRecord.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask, 0, 2);
        index += 2;
        sdrRecord.sensorUnits1 = raw[index++];
        sdrRecord.sensorUnits2 = raw[index++];
        sdrRecord.sensorUnits3 = raw[index++];
        sdrRecord.linearization = raw[index++];
        // Bits 7:6 of offset 25 are multiplied by 4 to become bits 9:8: 0x40 * 4 = 0x100. They are
        // added to the full byte at offset 24.
        sdrRecord.m = (raw[index + 1] & 0xC0) * 4 + (raw[index] & 0xFF);
        // This is 10-bit two's complement. 0x3FF becomes -(0x200 - 0x1FF) = -1, and 0x205 becomes
        // -507.
        if (sdrRecord.m >= 0x200) {
            sdrRecord.m = -(0x200 - (sdrRecord.m & 0x1FF));
        }
        // The offset moves by one only, because offset 25 is shared: its top bits went into m and
        // its low six bits are the tolerance.
        ++index;
        sdrRecord.tolerance = (byte)(raw[index] & 0x3F);
        ++index;
        // b uses the same packing as m: the low byte is at offset 26 and bits 7:6 of offset 27
        // supply bits 9:8.
        sdrRecord.b = (raw[index + 1] & 0xC0) * 4 + (raw[index] & 0xFF);
        if (sdrRecord.b >= 0x200) {
            sdrRecord.b = -(0x200 - (sdrRecord.b & 0x1FF));
        }
        // Offset 27 is reused here: its low six bits are the low part of accuracy.
        ++index;
        // The high nibble of offset 28 times 4 lands on bits 9:6 (0xF0 * 4 = 0x3C0). For example,
        // 0x85 and 0x30 give 5 + 192 = 197. The value is never negative.
        sdrRecord.accuracy = (raw[index + 1] & 0xF0) * 4 + (byte)(raw[index] & 0x3F);
        ++index;
        // Offset 28 also carries the accuracy exponent in bits 3:2, range 0..3, and
        // sensorDirection in bits 1:0.
        sdrRecord.accuracyExp = (byte)((raw[index] & 0xC) >> 2);
        sdrRecord.sensorDirection = (byte)(raw[index] & 0x3);
        ++index;
        // The high nibble of offset 29 is sign-extended as 4-bit two's complement: 0xF becomes -1,
        // 0x8 becomes -8, and 0x7 stays 7.
        sdrRecord.Rexp = (byte)((raw[index] & 0xF0) >> 4);
        if (sdrRecord.Rexp >= 0x8) {
            sdrRecord.Rexp = (byte)(-(0x8 - (sdrRecord.Rexp & 0x7)));
        }
        // The low nibble follows the same rule, so a byte 0xE2 gives Rexp -2 and Bexp 2.
        sdrRecord.Bexp = (byte)(raw[index] & 0xF);
        if (sdrRecord.Bexp >= 0x8) {
            sdrRecord.Bexp = (byte)(-(0x8 - (sdrRecord.Bexp & 0x7)));
        }
        ++index;
        sdrRecord.analogCharacteristicFlags = raw[index++];
        // These three are masked into 0..255 ints. The bytes that follow are kept signed.
        sdrRecord.nominalReading = raw[index++] & 0xFF;
        sdrRecord.normalMaximum = raw[index++] & 0xFF;
        sdrRecord.normalMinimum = raw[index++] & 0xFF;
        sdrRecord.sensorMaximumReading = raw[index++];
        sdrRecord.sensorMinimumReading = raw[index++];
        sdrRecord.upperNonRecoverableThreshold = raw[index++];
        sdrRecord.upperCriticalThreshold = raw[index++];
        sdrRecord.upperNonCriticalThreshold = raw[index++];
        sdrRecord.lowerNonRecoverableThreshold = raw[index++];
        sdrRecord.lowerCriticalThreshold = raw[index++];
        sdrRecord.lowerNonCriticalThreshold = raw[index++];
        sdrRecord.positiveGoingThresholdHysteresisValue = raw[index++];
        sdrRecord.negativeGoingThresholdHysteresisValue = raw[index++];
        sdrRecord.reserved45 = raw[index++];
        sdrRecord.reserved46 = raw[index++];
        sdrRecord.OEM = raw[index++];
        sdrRecord.idStringType = raw[index++];
        // Reading offset 47 above already needs at least 48 bytes, or it throws
        // ArrayIndexOutOfBoundsException, so this length is never negative. A 48-byte array gives
        // an empty name.
        sdrRecord.idStringBytes = new byte[raw.length - index];
        System.arraycopy(raw, index, sdrRecord.idStringBytes, 0, raw.length - index);

        // Masking makes a sensor number byte of 0x81 the key "129" rather than "-127". A later
        // record with the same number or name overwrites the earlier entry. So if two sensors
        // share a name, only the last number stays in sensorNameToSensorNumber.
        SDRRecord.sensorNumberToSensorName.put("" + (sdrRecord.getSensorNumber() & 0xFF), sdrRecord.getSensorName());
        SDRRecord.sensorNameToSensorNumber.put(sdrRecord.getSensorName(),"" + (sdrRecord.getSensorNumber() & 0xFF));

        return sdrRecord;
    }

    /**
     * return a string representation of this object. all fields will be included.
     * @return a string that representation of this object.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();

        // recordID is printed in decimal. Single bytes go through ByteUtility.byteToHex and the
        // 2-byte masks through bytesToHex.
        sb.append("Record ID          = " + this.recordID + " \n");
        sb.append("SDRVersion         = " + ByteUtility.byteToHex(this.SDRVersion) + "h \n");
        sb.append("recordType         = " + ByteUtility.byteToHex(this.recordType) + "h \n");
        sb.append("recordLength       = " + ByteUtility.byteToHex(this.recordLength) + "h \n");
        sb.append("sensorOwnerID      = " + ByteUtility.byteToHex(this.sensorOwnerID) + "h \n");
        sb.append("sensorOwnerLUN     = " + ByteUtility.byteToHex(this.sensorOwnerLUN) + "h \n");
        sb.append("sensorNumber       = " + ByteUtility.byteToHex(this.sensorNumber) + "h \n");
        sb.append("entityID           = " + ByteUtility.byteToHex(this.entityID) + "h \n");
        sb.append("entityInstance     = " + ByteUtility.byteToHex(this.entityInstance) + "h \n");
        sb.append("sensorInitialization = " + ByteUtility.byteToHex(this.sensorInitialization) + "h \n");
        sb.append("sensorCapabilities   = " + ByteUtility.byteToHex(this.sensorCapabilities) + "h \n");
        sb.append("sensorType           = " + ByteUtility.byteToHex(this.sensorType) + "h \n");
        sb.append("eventReadingTypeCode = " + ByteUtility.byteToHex(this.eventReadingTypeCode) + "h \n");
        sb.append("assertionEventMask_LowerThresholdReadingMask  = " + ByteUtility.bytesToHex(this.assertionEventMask_LowerThresholdReadingMask) + "\n");
        sb.append("dassertionEventMask_UpperThresholdReadingMask = " + ByteUtility.bytesToHex(this.dassertionEventMask_UpperThresholdReadingMask) + "\n");
        sb.append("discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask = " + ByteUtility.bytesToHex(this.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask) + "\n");
        sb.append("sensorUnits1   = " + ByteUtility.byteToHex(this.sensorUnits1) + "h \n");
        sb.append("sensorUnits2   = " + ByteUtility.byteToHex(this.sensorUnits2) + "h \n");
        sb.append("sensorUnits3   = " + ByteUtility.byteToHex(this.sensorUnits3) + "h \n");
        sb.append("linearization  = " + ByteUtility.byteToHex(this.linearization) + "h \n");
        // m, b and accuracy are int fields, so they are concatenated in decimal instead of passing
        // through byteToHex.
        sb.append("m              = " + this.m + "h \n");
        sb.append("tolerance    = " + ByteUtility.byteToHex(this.tolerance) + "h \n");
        sb.append("b              = " + this.b + "h \n");
        sb.append("accuracy       = " + this.accuracy + "h \n");
        sb.append("accuracy exp   = " + ByteUtility.byteToHex(this.accuracyExp) + "h \n");
        sb.append("sensorDirection= " + ByteUtility.byteToHex(this.sensorDirection) + "h \n");
        sb.append("Rexp           = " + ByteUtility.byteToHex(this.Rexp) + "h \n");
        sb.append("Bexp           = " + ByteUtility.byteToHex(this.Bexp) + "h \n");
        sb.append("analogCharacteristicFlags  = " + ByteUtility.byteToHex(this.analogCharacteristicFlags) + "h \n");
        // These three are unsigned ints and print in decimal, 0..255.
        sb.append("nominalReading             = " + this.nominalReading + "\n");
        sb.append("normalMaximum              = " + this.normalMaximum + "\n");
        sb.append("normalMinimum              = " + this.normalMinimum + "\n");
        sb.append("sensorMaximumReading       = " + ByteUtility.byteToHex(this.sensorMaximumReading) + "h \n");
        sb.append("sensorMinimumReading       = " + ByteUtility.byteToHex(this.sensorMinimumReading) + "h \n");
        sb.append("upperNonRecoverableThreshold  = " + ByteUtility.byteToHex(this.upperNonRecoverableThreshold) + "h \n");
        sb.append("upperCriticalThreshold        = " + ByteUtility.byteToHex(this.upperCriticalThreshold) + "h \n");
        sb.append("upperNonCriticalThreshold     = " + ByteUtility.byteToHex(this.upperNonCriticalThreshold) + "h \n");
        sb.append("lowerNonRecoverableThreshold  = " + ByteUtility.byteToHex(this.lowerNonRecoverableThreshold) + "h \n");
        sb.append("lowerCriticalThreshold        = " + ByteUtility.byteToHex(this.lowerCriticalThreshold) + "h \n");
        sb.append("lowerNonCriticalThreshold     = " + ByteUtility.byteToHex(this.lowerNonCriticalThreshold) + "h \n");
        sb.append("positiveGoingThresholdHysteresisValue  = " + ByteUtility.byteToHex(this.positiveGoingThresholdHysteresisValue) + "h \n");
        sb.append("negativeGoingThresholdHysteresisValue  = " + ByteUtility.byteToHex(this.negativeGoingThresholdHysteresisValue) + "h \n");
        sb.append("reserved45  = " + ByteUtility.byteToHex(this.reserved45) + "h \n");
        sb.append("reserved46  = " + ByteUtility.byteToHex(this.reserved46) + "h \n");
        sb.append("OEM         = " + ByteUtility.byteToHex(this.OEM) + "h \n");
        sb.append("idStringType  = " + ByteUtility.byteToHex(this.idStringType) + "h \n");
        sb.append("idStringBytes = " + ByteUtility.bytesToHex(this.idStringBytes) + "\n");


        return sb.toString();
    }

    /**
     * return a String with the main conversion info about a sensor
     */
    public String toSensorString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Sensor         = " + this.getSensorName() + " \n");
        sb.append("linearization  = " + ByteUtility.byteToHex(this.linearization) + "h \n");
        sb.append("m              = " + this.m + " \n");
        sb.append("b              = " + this.b + " \n");
        // Rexp and Bexp print here as signed decimals, for example -2, unlike toString.
        sb.append("Rexp           = " + this.Rexp + " \n");
        sb.append("Bexp           = " + this.Bexp + " \n");
        sb.append("sensorUnits1   = " + ByteUtility.byteToHex(this.sensorUnits1) + "h \n");
        sb.append("nominalReading             = " + this.nominalReading + " \n");
        sb.append("normalMaximum              = " + this.normalMaximum + " \n");
        sb.append("normalMinimum              = " + this.normalMinimum + " \n");
        sb.append("eventReadingTypeCode = " + ByteUtility.byteToHex(this.eventReadingTypeCode) + "h \n");

        return sb.toString();
    }

    public String toEileenString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Sensor    = " + this.getSensorName() + " \n");
        sb.append("Unit      = " + this.getUnit() + "\n");
        // Each value appears twice: first converted through calSensorReading, then as the unsigned
        // raw count.
        sb.append("nominalReading       = " + this.calSensorReading(nominalReading & 0xFF) + "\n");
        sb.append("normalMaximum        = " + this.calSensorReading(normalMaximum & 0xFF) + " \n");
        sb.append("normalMinimum        = " + this.calSensorReading(normalMinimum & 0xFF) + " \n");
        sb.append("nominalReading(H       = " + (nominalReading & 0xFF) + "\n");
        sb.append("normalMaximum(H        = " + (normalMaximum & 0xFF) + " \n");
        sb.append("normalMinimum(H        = " + (normalMinimum & 0xFF) + " \n");
        // Masking turns a stored threshold byte of -6 into 250. calSensorReading then makes it
        // negative only when sensorUnits1 marks the format as signed.
        sb.append("upperNonRecoverableThreshold  = " + this.calSensorReading(upperNonRecoverableThreshold & 0xFF) + "\n");
        sb.append("upperCriticalThreshold        = " + this.calSensorReading(upperCriticalThreshold & 0xFF) + " \n");
        sb.append("upperNonCriticalThreshold     = " + this.calSensorReading(upperNonCriticalThreshold & 0xFF) + " \n");
        sb.append("lowerNonRecoverableThreshold  = " + this.calSensorReading(lowerNonRecoverableThreshold & 0xFF) + " \n");
        sb.append("lowerCriticalThreshold        = " + this.calSensorReading(lowerCriticalThreshold & 0xFF) + " \n");
        sb.append("lowerNonCriticalThreshold     = " + this.calSensorReading(lowerNonCriticalThreshold & 0xFF) + " \n");
        sb.append("upperNonRecoverableThreshold(H  = " + (upperNonRecoverableThreshold & 0xFF) + "\n");
        sb.append("upperCriticalThreshold(H        = " + (upperCriticalThreshold & 0xFF) + " \n");
        sb.append("upperNonCriticalThreshold(H     = " + (upperNonCriticalThreshold & 0xFF) + " \n");
        sb.append("lowerNonRecoverableThreshold(H  = " + (lowerNonRecoverableThreshold & 0xFF) + " \n");
        sb.append("lowerCriticalThreshold(H        = " + (lowerCriticalThreshold & 0xFF) + " \n");
        sb.append("lowerNonCriticalThreshold(H     = " + (lowerNonCriticalThreshold & 0xFF) + " \n");


        return sb.toString();
    }

    public String getSensorTypeName() {
        return GlobalDefine.getSensorType(this.sensorType);
    }

    public String getSensorName() {
        // The bytes are decoded with the platform default charset whatever idStringType says. trim
        // strips leading and trailing characters up to U+0020, which includes NUL padding.
        return new String(this.idStringBytes).trim();
    }

    public double getReading() {
        // Converts the nominal value from the record, not a live value. The value stored by
        // setCurrentValue goes through getCurrentReading.
        return calSensorReading(nominalReading);
    }

    public double getHiLimit() {
        // Converts normalMaximum, which fromRaw stored as 0..255.
        return calSensorReading(normalMaximum);
    }

    public double getLowLimit() {
        return calSensorReading(normalMinimum);
    }

    public double getCurrentReading() {
        // Masked so a stored byte of -1 converts as 255 unless the analog data format is signed.
        return calSensorReading(currentValue & 0xFF);
    }

    /**
     * converts a raw reading with (M * x + B * 10^Bexp) * 10^Rexp, then applies the linearization.
     * The reading is passed as 0 to 255 and taken as signed where the analog data format (bits 7:6
     * of sensorUnits1) is 01b (1's complement) or 10b (2's complement): 0xF6 then gives -9 or -10.
     */
    public double calSensorReading(int reading) {
        // Bits 7:6 of sensorUnits1 select the format. 00b and 11b leave the reading unsigned, so
        // 0xF6 stays 246.
        if ((sensorUnits1 & 0xC0) == 0x40 && reading > 0x7F) {
            reading -= 0xFF;
        } else if ((sensorUnits1 & 0xC0) == 0x80 && reading > 0x7F) {
            reading -= 0x100;
        }
        // Worked example: m = 2, b = 5, Bexp = 1, Rexp = -1 and reading 100 give (200 + 5 * 10) *
        // 0.1 = 25.0. A reading of 0 leaves only the b term.
        double raw = (m * reading + (b * Math.pow(10, Bexp))) * Math.pow(10, Rexp);
        // Codes 0, 112 and any unlisted code return the linear result unchanged.
        switch (linearization) {
            // linearization is a signed byte, so codes 0x80..0xFF arrive as negative values and
            // fall to default.
            case 0:

                break;
            case 1: // ln

                // Follows Math.log: a result of 0 gives -Infinity and a negative one gives NaN.
                // The log10 and log2 cases behave the same way.
                raw = Math.log(raw);
                break;
            case 2: // log10

                raw = Math.log10(raw);
                break;
            case 3: // log2

                // Computed by change of base as ln x / ln 2, so it carries the rounding of both
                // Math.log calls.
                raw = Math.log(raw) / Math.log(2);
                break;
            case 4: // e

                // A linear result above about 709.78 overflows Math.exp to Infinity.
                raw = Math.exp(raw);
                break;
            case 5: // exp10

                // A linear result of 2 gives 100.0, and -1 gives 0.1.
                raw = Math.pow(10, raw);
                break;
            case 6: // exp2

                raw = Math.pow(2, raw);
                break;
            case 7:

                // A linear result of 4 gives 0.25. A result of 0 gives Infinity, and -0.0 gives
                // -Infinity.
                raw = 1 / raw;
                break;
            case 8: // sqr

                // Squaring drops the sign: -3 and 3 both give 9.
                raw = raw * raw;
                break;
            case 9: // cube

                // Cubing keeps the sign: -2 gives -8.
                raw = raw * raw * raw;
                break;
            case 10: // sqrt(x)

                // A negative linear result gives NaN.
                raw = Math.sqrt(raw);
                break;
            case 11: // cube-root(x)

                // Unlike sqrt, Math.cbrt accepts negatives: -8 gives -2.
                raw = Math.cbrt(raw);
                break;
            case 112:

                break;
            default:
        }
        return raw;
    }

    public String getUnit() {
        String unit = "";

        // Only the six listed sensorUnits2 codes get a name. Any other code returns an empty
        // string, and sensorUnits1 and sensorUnits3 are not consulted.
        switch (this.sensorUnits2) {
            case 0x00:
                unit = "unspecified";
                break;
            case 0x01:
                unit = "degree C";
                break;
            case 0x02:
                unit = "degree F";
                break;
            case 0x03:
                unit = "degree K";
                break;
            case 0x04:
                unit = "Volts";
                break;
            case 0x12:
                unit = "RPM";
                break;
        }

        return unit;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public void setRecordType(byte recordType) {
        this.recordType = recordType;
    }

    public void setRecordLength(byte recordLength) {
        this.recordLength = recordLength;
    }

    public void setSensorOwnerID(byte sensorOwnerID) {
        this.sensorOwnerID = sensorOwnerID;
    }

    public void setSensorOwnerLUN(byte sensorOwnerLUN) {
        this.sensorOwnerLUN = sensorOwnerLUN;
    }

    /**
     * The static maps are keyed by the number fromRaw read, and this setter leaves them unchanged.
     */
    public void setSensorNumber(byte sensorNumber) {
        this.sensorNumber = sensorNumber;
    }

    public void setEntityID(byte entityID) {
        this.entityID = entityID;
    }

    public void setEntityInstance(byte entityInstance) {
        this.entityInstance = entityInstance;
    }

    public void setSensorInitialization(byte sensorInitialization) {
        this.sensorInitialization = sensorInitialization;
    }

    public void setSensorCapabilities(byte sensorCapabilities) {
        this.sensorCapabilities = sensorCapabilities;
    }

    public void setSensorType(byte sensorType) {
        this.sensorType = sensorType;
    }

    public void setEventReadingTypeCode(byte eventReadingTypeCode) {
        this.eventReadingTypeCode = eventReadingTypeCode;
    }

    public void setAssertionEventMask_LowerThresholdReadingMask(byte[] assertionEventMask_LowerThresholdReadingMask) {
        this.assertionEventMask_LowerThresholdReadingMask = assertionEventMask_LowerThresholdReadingMask;
    }

    public void setDassertionEventMask_UpperThresholdReadingMask(byte[] dassertionEventMask_UpperThresholdReadingMask) {
        this.dassertionEventMask_UpperThresholdReadingMask = dassertionEventMask_UpperThresholdReadingMask;
    }

    public void setDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask(byte[] discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask) {
        this.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask = discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
    }

    /**
     * Bits 7:6 of this byte decide whether calSensorReading treats readings above 0x7F as
     * negative.
     */
    public void setSensorUnits1(byte sensorUnits1) {
        this.sensorUnits1 = sensorUnits1;
    }

    public void setSensorUnits2(byte sensorUnits2) {
        this.sensorUnits2 = sensorUnits2;
    }

    public void setSensorUnits3(byte sensorUnits3) {
        this.sensorUnits3 = sensorUnits3;
    }

    /**
     * Takes the already decoded signed multiplier, not the packed raw bits. No range check is
     * made, so any int is used as given.
     */
    public void setM(int m) {
        this.m = m;
    }

    public void setTolerance(byte tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Like setM, this takes the decoded signed value used directly in the linear formula.
     */
    public void setB(int b) {
        this.b = b;
    }

    public void setAccuracyExp(byte accuracyExp) {
        this.accuracyExp = accuracyExp;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setAnalogCharacteristicFlags(byte analogCharacteristicFlags) {
        this.analogCharacteristicFlags = analogCharacteristicFlags;
    }

    /**
     * getReading passes this value to calSensorReading unmasked. A negative value set here skips
     * the sign adjustment and is used as is.
     */
    public void setNominalReading(int nominalReading) {
        this.nominalReading = nominalReading;
    }

    public void setNormalMaximum(int normalMaximum) {
        this.normalMaximum = normalMaximum;
    }

    public void setNormalMinimum(int normalMinimum) {
        this.normalMinimum = normalMinimum;
    }

    public void setSensorMaximumReading(byte sensorMaximumReading) {
        this.sensorMaximumReading = sensorMaximumReading;
    }

    public void setSensorMinimumReading(byte sensorMinimumReading) {
        this.sensorMinimumReading = sensorMinimumReading;
    }

    public void setUpperNonRecoverableThreshold(byte upperNonRecoverableThreshold) {
        this.upperNonRecoverableThreshold = upperNonRecoverableThreshold;
    }

    public void setUpperCriticalThreshold(byte upperCriticalThreshold) {
        this.upperCriticalThreshold = upperCriticalThreshold;
    }

    public void setUpperNonCriticalThreshold(byte upperNonCriticalThreshold) {
        this.upperNonCriticalThreshold = upperNonCriticalThreshold;
    }

    public void setLowerCriticalThreshold(byte lowerCriticalThreshold) {
        this.lowerCriticalThreshold = lowerCriticalThreshold;
    }

    public void setLowerNonCriticalThreshold(byte lowerNonCriticalThreshold) {
        this.lowerNonCriticalThreshold = lowerNonCriticalThreshold;
    }

    public void setLowerNonRecoverableThreshold(byte lowerNonRecoverableThreshold) {
        this.lowerNonRecoverableThreshold = lowerNonRecoverableThreshold;
    }

    public void setPositiveGoingThresholdHysteresisValue(byte positiveGoingThresholdHysteresisValue) {
        this.positiveGoingThresholdHysteresisValue = positiveGoingThresholdHysteresisValue;
    }

    public void setNegativeGoingThresholdHysteresisValue(byte negativeGoingThresholdHysteresisValue) {
        this.negativeGoingThresholdHysteresisValue = negativeGoingThresholdHysteresisValue;
    }

    public void setReserved45(byte reserved45) {
        this.reserved45 = reserved45;
    }

    public void setReserved46(byte reserved46) {
        this.reserved46 = reserved46;
    }

    public void setIdStringType(byte idStringType) {
        this.idStringType = idStringType;
    }

    /**
     * This changes what getSensorName returns, but the static maps keep the name fromRaw
     * registered.
     */
    public void setIdStringBytes(byte[] idStringBytes) {
        this.idStringBytes = idStringBytes;
    }

    /**
     * Selects the branch of the switch in calSensorReading. Any unlisted code leaves the linear
     * result unchanged.
     */
    public void setLinearization(byte linearization) {
        this.linearization = linearization;
    }

    public void setSensorDirection(byte sensorDirection) {
        this.sensorDirection = sensorDirection;
    }

    /**
     * The byte is stored signed. getCurrentReading masks it to 0..255 before conversion.
     */
    public void setCurrentValue(byte currentValue) {
        this.currentValue = currentValue;
    }

    public void setIsValueAvailable(boolean isValueAvailable) {
        this.isValueAvailable = isValueAvailable;
    }

    /**
     * Only replaces the stored array. Every parsed field keeps the value decoded earlier.
     */
    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    /**
     * Used as a power of ten on b, so a value of -2 scales b by 0.01.
     */
    public void setBexp(byte Bexp) {
        this.Bexp = Bexp;
    }

    public void setRexp(byte Rexp) {
        this.Rexp = Rexp;
    }

    public void setOEM(byte OEM) {
        this.OEM = OEM;
    }

    public void setSDRVersion(byte SDRVersion) {
        this.SDRVersion = SDRVersion;
    }

    public int getRecordID() {
        return recordID;
    }

    public byte getRecordType() {
        return recordType;
    }

    public byte getRecordLength() {
        return recordLength;
    }

    public byte getSensorOwnerID() {
        return sensorOwnerID;
    }

    public byte getSensorOwnerLUN() {
        return sensorOwnerLUN;
    }

    public byte getSensorNumber() {
        return sensorNumber;
    }

    public byte getEntityID() {
        return entityID;
    }

    public byte getEntityInstance() {
        return entityInstance;
    }

    public byte getSensorInitialization() {
        return sensorInitialization;
    }

    public byte getSensorCapabilities() {
        return sensorCapabilities;
    }

    public byte getSensorType() {
        return sensorType;
    }

    public byte getEventReadingTypeCode() {
        return eventReadingTypeCode;
    }

    /**
     * Returns the field's own array, so writes by the caller change this record.
     */
    public byte[] getAssertionEventMask_LowerThresholdReadingMask() {
        return assertionEventMask_LowerThresholdReadingMask;
    }

    public byte[] getDassertionEventMask_UpperThresholdReadingMask() {
        return dassertionEventMask_UpperThresholdReadingMask;
    }

    public byte[] getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask() {
        return discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
    }

    public byte getSensorUnits1() {
        return sensorUnits1;
    }

    public byte getSensorUnits2() {
        return sensorUnits2;
    }

    public byte getSensorUnits3() {
        return sensorUnits3;
    }

    /**
     * After fromRaw this lies in -512..511.
     */
    public int getM() {
        return m;
    }

    public byte getTolerance() {
        return tolerance;
    }

    public int getB() {
        return b;
    }

    public byte getAccuracyExp() {
        return accuracyExp;
    }

    /**
     * After fromRaw this lies in 0..1023.
     */
    public int getAccuracy() {
        return accuracy;
    }

    public byte getAnalogCharacteristicFlags() {
        return analogCharacteristicFlags;
    }

    /**
     * After fromRaw this lies in 0..255.
     */
    public int getNominalReading() {
        return nominalReading;
    }

    public int getNormalMaximum() {
        return normalMaximum;
    }

    public int getNormalMinimum() {
        return normalMinimum;
    }

    /**
     * Signed byte: mask with 0xFF before passing it to calSensorReading, as toEileenString does
     * with the thresholds.
     */
    public byte getSensorMaximumReading() {
        return sensorMaximumReading;
    }

    public byte getSensorMinimumReading() {
        return sensorMinimumReading;
    }

    /**
     * Like the other threshold getters, this returns the signed raw byte, not a converted value.
     */
    public byte getUpperNonRecoverableThreshold() {
        return upperNonRecoverableThreshold;
    }

    public byte getUpperCriticalThreshold() {
        return upperCriticalThreshold;
    }

    public byte getUpperNonCriticalThreshold() {
        return upperNonCriticalThreshold;
    }

    public byte getLowerCriticalThreshold() {
        return lowerCriticalThreshold;
    }

    public byte getLowerNonCriticalThreshold() {
        return lowerNonCriticalThreshold;
    }

    public byte getLowerNonRecoverableThreshold() {
        return lowerNonRecoverableThreshold;
    }

    public byte getPositiveGoingThresholdHysteresisValue() {
        return positiveGoingThresholdHysteresisValue;
    }

    public byte getNegativeGoingThresholdHysteresisValue() {
        return negativeGoingThresholdHysteresisValue;
    }

    public byte getReserved45() {
        return reserved45;
    }

    public byte getReserved46() {
        return reserved46;
    }

    public byte getIdStringType() {
        return idStringType;
    }

    /**
     * After fromRaw this array is a separate copy of the bytes from offset 48 on, independent of
     * the array getRaw returns.
     */
    public byte[] getIdStringBytes() {
        return idStringBytes;
    }

    public byte getLinearization() {
        return linearization;
    }

    public byte getSensorDirection() {
        return sensorDirection;
    }

    public byte getCurrentValue() {
        return currentValue;
    }

    public boolean isIsValueAvailable() {
        return isValueAvailable;
    }

    /**
     * Returns the same reference given to fromRaw or setRaw.
     */
    public byte[] getRaw() {
        return raw;
    }

    public byte getBexp() {
        return Bexp;
    }

    /**
     * After fromRaw this lies in -8..7.
     */
    public byte getRexp() {
        return Rexp;
    }

    public byte getOEM() {
        return OEM;
    }

    public byte getSDRVersion() {
        return SDRVersion;
    }

    /**
     * Truncates toward zero at two decimals: 3.14159 becomes 314 and prints "3.14", and -2.567
     * becomes -256 and prints "-2.56". The int cast saturates, so values of 2.147483647E7 and
     * above, including Infinity, print as "2.147483647E7", and NaN casts to 0 and prints "0.0".
     */
    public String doubleToString(double value) {
        int temp = (int)(value * 100);
        double d = (double)temp / 100;
        return "" + d;
    }
}
