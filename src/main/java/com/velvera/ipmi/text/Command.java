package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * One command of the command-line tool. Parser makes it from the words and fills parameters with
 * the words left over (null when none); the caller gives it the BMC's configuration and runs
 * execute. statusCode becomes the tool's exit code.
 */
public abstract class Command {

	protected int statusCode;
	protected String[] parameters;
	protected IPMIInterfaceConfig config;
	/** The parser that made this command; the shell parses its lines with it. */
	protected Parser originalParser;

	public void setConfig(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public void setOriginalParser(Parser parser) {
		originalParser = parser;
	}

	public abstract void execute() throws Exception;

	public int getStatusCode() {
		return statusCode;
	}

	public String[] getParameters() {
		return parameters;
	}
}
