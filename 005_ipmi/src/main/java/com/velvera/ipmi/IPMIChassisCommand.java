package com.velvera.ipmi;

/**
 * Chassis commands (NetFn 00h): Get Chassis Status and Chassis Control (power up, down, cycle,
 * hard reset, soft shutdown).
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
}
