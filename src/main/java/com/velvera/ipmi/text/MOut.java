package com.velvera.ipmi.text;

import java.io.PrintStream;

/**
 * Output of the command-line tool's commands. Everything goes to the standard output of the
 * moment, so a caller that replaces System.out receives it.
 */
public class MOut {

	/** The stream the given command writes to. */
	public static PrintStream G(Object owner) {
		return System.out;
	}

	public static void println(String s) {
		System.out.println(s);
	}

	public static void print(String s) {
		System.out.print(s);
	}

	public static void printf(String format, Object... args) {
		System.out.printf(format, args);
	}
}
