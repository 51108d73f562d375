package com.velvera.ipmi;

/**
 * Chassis commands (NetFn 00h): Get Chassis Status and Chassis Control (power up, down, cycle,
 * hard reset, soft shutdown), Get/Set System Boot Options (the boot device).
 */
public class IPMIChassisCommand extends IPMICommand {

    public IPMIChassisCommand(IPMIInterface ipmiInterface)
    {
        super(ipmiInterface);
    }

    public IPMIMessage getChassisStatusCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0x00, (byte) 0x01, new byte[0]);
        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * control: 0 power down, 1 power up, 2 power cycle, 3 hard reset, 5 soft shutdown (ACPI).
     */
    public IPMIMessage chassisControlCommand(byte control)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = control;
        ipmiMessage.setCommandAndData((byte) 0x00, (byte) 0x02, data);
        return this.ipmiInterface.send(ipmiMessage);
    }

    public boolean powerDown() { return succeeded(chassisControlCommand((byte) 0), "power down"); }

    public boolean powerUp() { return succeeded(chassisControlCommand((byte) 1), "power up"); }

    public boolean powerCycle() { return succeeded(chassisControlCommand((byte) 2), "power cycle"); }

    public boolean reset() { return succeeded(chassisControlCommand((byte) 3), "reset"); }

    public boolean softShutdown() { return succeeded(chassisControlCommand((byte) 5), "soft shutdown"); }

    /**
     * Bit 0 of the current power state byte of Get Chassis Status.
     */
    public boolean isPowerOn() throws IPMIException
    {
        IPMIMessage resMessage = this.getChassisStatusCommand();
        if (resMessage == null)
        {
            throw new IPMIException("Can't execute get chassis status");
        }
        if (resMessage.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        }
        return (resMessage.data[0] & 0x01) != 0;
    }

    /*
     * The boot device is in the boot flags (System Boot Options parameter 5; IPMI 2.0 section
     * 28.13): data 1 bit 7 valid, bit 5 the BIOS boot type (1 EFI), data 2 bits 5-2 the device
     * selector. Each GlobalDefine.BootDevice by its ordinal has the selector below; from UEFI_HD on
     * they are the EFI boot type of a device before it, which the older form leaves out.
     */
    static final byte[] BOOT_DEVICE_SELECTORS = {0x00, 0x01, 0x02, 0x05, 0x06, 0x0F, 0x0B, 0x07, 0x08,
        0x02, 0x05, 0x0F, 0x0B, 0x08, 0x01};
    static final int FIRST_UEFI = GlobalDefine.BootDevice.UEFI_HD.ordinal();

    /** command 08h Set or 09h Get System Boot Options. */
    public IPMIMessage systemBootOptionsCommand(byte command, byte[] data)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0x00, command, data);
        return this.ipmiInterface.send(ipmiMessage);
    }

    /** NONE while the boot flags are not valid; null for a selector not in the list. */
    public GlobalDefine.BootDevice getBootDeviceOption(boolean isOlderBootOrder) throws IPMIException
    {
        // data[0] the parameter version, [1] the parameter, [2..6] the boot flags
        byte[] data = request((byte) 0x00, (byte) 0x09, new byte[] {5, 0, 0}, "get boot options");
        if ((data[2] & 0x80) == 0)
            return GlobalDefine.BootDevice.NONE;
        boolean efi = !isOlderBootOrder && (data[2] & 0x20) != 0;
        for (GlobalDefine.BootDevice device : GlobalDefine.BootDevice.values())
        {
            if (BOOT_DEVICE_SELECTORS[device.ordinal()] == ((data[3] >> 2) & 0x0F) && (device.ordinal() >= FIRST_UEFI) == efi)
                return device;
        }
        return null;
    }

    /** The device for the next boot. */
    public boolean setBootDeviceOption(GlobalDefine.BootDevice device, boolean isOlderBootOrder)
    {
        int i = device.ordinal();
        byte flags = (byte) (0x80 | (!isOlderBootOrder && i >= FIRST_UEFI ? 0x20 : 0));
        byte[] data = {5, flags, (byte) (BOOT_DEVICE_SELECTORS[i] << 2), 0, 0, 0};
        return succeeded(systemBootOptionsCommand((byte) 0x08, data), "set boot device");
    }

    /** Boot flag valid bit clearing (parameter 3): no event clears the valid bit. */
    public boolean keepBootFlagValidBit()
    {
        return succeeded(systemBootOptionsCommand((byte) 0x08, new byte[] {3, 0x1F}), "keep boot flag valid");
    }
}
