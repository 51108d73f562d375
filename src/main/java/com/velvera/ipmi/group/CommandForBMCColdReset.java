/*
 * execute returns null: no session is opened and no Result built.
 */
package com.velvera.ipmi.group;

public class CommandForBMCColdReset extends Command{

	@Override
	public Result execute(Host host) {
		return null;
	}

}
