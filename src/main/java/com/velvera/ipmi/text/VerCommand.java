package com.velvera.ipmi.text;

/**
 * Word "ver": prints the tool's name, version and build.
 */
public class VerCommand extends Command {

	public void execute() {
		SuperBladeTool.ver();
	}
}
