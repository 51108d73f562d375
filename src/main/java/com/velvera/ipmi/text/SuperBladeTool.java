/*
 * Entry point for the command-line tool. main takes the IP, user name and password from the first
 * three arguments and stores them in an IPMIInterfaceConfig. It parses the remaining words into a
 * Command through Parser, then executes it. Each stage that fails ends the process with its own
 * exit code. Otherwise the exit code is the command's status code.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.MessageCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperBladeTool {
	static public String version = "1.7.1";
	static public String buildNo = "100917";
	/**
	 * Built once at class initialisation from version and buildNo, and shared by usage and ver.
	 */
	static public String softwareName = "SMC IPMI Tool" + " V" + version
			+ "(Build " + buildNo + ") - Super Micro Computer, Inc.";
	public final static boolean DEBUG = false;

	public static void main(String[] args) {

		// This check comes first so that args[0] to args[2] exist below.
		if (args.length < 3) {
			usage();
			System.exit(182);
		}
		Parser parser = new Parser();

		String ip = args[0];
		String username = args[1];
		String password = args[2];

		if (validateIP(ip) == false) {
			MOut.println("IP format error !");
			System.exit(181);
		}

		MessageCenter msgCenter = MessageCenter.getInstance();
		// Observers left on the MessageCenter singleton are removed before a new session
		// configuration is built.
		msgCenter.deleteObservers();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);

		// The length is args.length - 3, which can be zero; the parser then receives an empty word
		// list.
		String[] subArgs = new String[args.length - 3];
		System.arraycopy(args, 3, subArgs, 0, subArgs.length);
		Command command = parser.parse(parser.argumentRoot, subArgs);
		if (command == null)
			System.exit(180);
		command.setConfig(config);
		command.setOriginalParser(parser);

		try {
			command.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.exit(command.getStatusCode());
	}

	public static void usage() {
		MOut.println("");
		MOut.println(softwareName);
		MOut.println("Usage:");
		MOut.println("      SMCIPMITool <IP> <username> <password> [commands ... ]");
	}

	public static void ver() {
		MOut.println(softwareName);
	}

	public static boolean validateIP(String ip) {
		Pattern ipPattern = Pattern
				.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

		Matcher m = ipPattern.matcher(ip);
		return m.matches();
	}
}
