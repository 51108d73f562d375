package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICMMOEMCommand;

/**
 * Base of the commands for a MicroBlade CMM. It runs like SuperBladeCommand; its subclasses reach
 * the session's interface through ipmiMicroBladeOEMCommand.
 */
public abstract class MicroBladeCommand extends SuperBladeCommand {

	protected IPMICMMOEMCommand ipmiMicroBladeOEMCommand = ipmiCMMOEMCommand;
}
