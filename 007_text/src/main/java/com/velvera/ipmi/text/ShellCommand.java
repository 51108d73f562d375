package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word "shell", the interactive mode: reads command lines from standard input and runs each
 * through the same parser and configuration until "exit", "quit" or the end of the input. Words in
 * double quotes may hold spaces. The status is that of the last line run (180: no such command).
 */
public class ShellCommand extends Command {

	static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|\\S+");

	public void execute() throws Exception {
		originalParser.shellMode = true;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			MOut.print(config.getIp() + "> ");
			String line = in.readLine();
			if (line == null || line.trim().equals("exit") || line.trim().equals("quit"))
				break;
			ArrayList<String> words = new ArrayList<String>();
			Matcher m = WORD.matcher(line);
			while (m.find())
				words.add(m.group(1) != null ? m.group(1) : m.group());
			if (words.isEmpty())
				continue;
			Command command = originalParser.parse(originalParser.argumentRoot, words.toArray(new String[0]));
			if (command == null) {
				MOut.println("Unknown command: " + line.trim());
				statusCode = 180;
				continue;
			}
			command.setConfig(config);
			command.setOriginalParser(originalParser);
			try {
				command.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			statusCode = command.getStatusCode();
		}
	}
}
