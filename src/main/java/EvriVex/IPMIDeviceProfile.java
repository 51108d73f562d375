/*
 * Mutable holder for one managed device's firmware versions, board and BMC identity strings, power
 * and UID states, and boot and fan settings, filled and read through plain setters and getters.
 * clearInfo resets the strings and the two booleans but leaves the boot option and both fan values
 * unchanged, so a reused instance keeps those values until they are set again.
 */
package EvriVex;

public class IPMIDeviceProfile {

    private String bmcFwVersion;
    private String bmcFwBuildTime;
    private String biosFwVersion;
    private String biosFwBuildTime;
    private String cpldVersion;
    private String redfishVersion;
    private String ipmiVersion;
    private String boardModelName;
    private String bmcModelName;
    private String bmcGUID;
    private String bmcMacAddress;
    /**
     * Written by both setChassisPowerState and setPowerState; either one changes what isPowerState
     * returns.
     */
    private boolean powerState;
    private boolean uidState;
    /**
     * This field and the two fan fields below start at 0 and survive clearInfo, unlike every other
     * field.
     */
    private int bootoption;
    private int fanSpeedMode;
    /**
     * Stored as a byte, so getFanSpeedCapability returns a signed value from -128 to 127.
     */
    private byte fanSpeedCapability;

    /**
     * Sets the eleven strings to null and the two booleans to false, as in a new instance; it can
     * run at any time and leaves the three numeric fields untouched.
     */
    public void clearInfo() {
        bmcFwVersion = null;
        bmcFwBuildTime = null;
        biosFwVersion = null;
        biosFwBuildTime = null;
        cpldVersion = null;
        redfishVersion = null;
        ipmiVersion = null;
        boardModelName = null;
        bmcModelName = null;
        bmcGUID = null;
        bmcMacAddress = null;
        powerState = false;
        uidState = false;

    }

    /**
     * Same effect as setPowerState: both write powerState and change nothing else.
     */
    public void setChassisPowerState(boolean isPowerOn) {
        this.powerState = isPowerOn;
    }

    /**
     * Getters return the stored values as they are; before any setter runs, the strings are null,
     * the booleans false and the numbers 0.
     */
    public String getBmcFwVersion() {
        return this.bmcFwVersion;
    }

    public String getBmcFwBuildTime() {
        return this.bmcFwBuildTime;
    }

    public String getBiosFwVersion() {
        return this.biosFwVersion;
    }

    public String getBiosFwBuildTime() {
        return this.biosFwBuildTime;
    }

    public String getCpldVersion() {
        return this.cpldVersion;
    }

    public String getRedfishVersion() {
        return this.redfishVersion;
    }

    public String getIpmiVersion() {
        return this.ipmiVersion;
    }

    public String getBoardModelName() {
        return this.boardModelName;
    }

    public String getBmcModelName() {
        return this.bmcModelName;
    }

    public String getBmcGUID() {
        return this.bmcGUID;
    }

    public String getBmcMacAddress() {
        return this.bmcMacAddress;
    }

    public boolean isPowerState() {
        return this.powerState;
    }

    public boolean isUidState() {
        return this.uidState;
    }

    public int getBootoption() {
        return this.bootoption;
    }

    public int getFanSpeedMode() {
        return this.fanSpeedMode;
    }

    public byte getFanSpeedCapability() {
        return this.fanSpeedCapability;
    }

    public void setBmcFwVersion(String bmcFwVersion) {
        this.bmcFwVersion = bmcFwVersion;
    }

    public void setBmcFwBuildTime(String bmcFwBuildTime) {
        this.bmcFwBuildTime = bmcFwBuildTime;
    }

    public void setBiosFwVersion(String biosFwVersion) {
        this.biosFwVersion = biosFwVersion;
    }

    public void setBiosFwBuildTime(String biosFwBuildTime) {
        this.biosFwBuildTime = biosFwBuildTime;
    }

    public void setCpldVersion(String cpldVersion) {
        this.cpldVersion = cpldVersion;
    }

    public void setRedfishVersion(String redfishVersion) {
        this.redfishVersion = redfishVersion;
    }

    public void setIpmiVersion(String ipmiVersion) {
        this.ipmiVersion = ipmiVersion;
    }

    public void setBoardModelName(String modelName) {
        this.boardModelName = modelName;
    }

    public void setBmcModelName(String modelName) {
        this.bmcModelName = modelName;
    }

    public void setBmcGUID(String guid) {
        this.bmcGUID = guid;
    }

    public void setBmcMacAddress(String bmcMacAddress) {
        this.bmcMacAddress = bmcMacAddress;
    }

    public void setPowerState(boolean powerState) {
        this.powerState = powerState;
    }

    public void setUidState(boolean uidState) {
        this.uidState = uidState;
    }

    public void setBootoption(int bootoption) {
        this.bootoption = bootoption;
    }

    public void setFanSpeedMode(int fanSpeedMode) {
        this.fanSpeedMode = fanSpeedMode;
    }

    public void setFanSpeedCapability(byte fanSpeedCapability) {
        this.fanSpeedCapability = fanSpeedCapability;
    }

}
