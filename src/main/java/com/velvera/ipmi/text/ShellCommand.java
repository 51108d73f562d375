package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word "shell", the interactive mode: reads command lines from standard input and runs each
 * through the same parser and configuration until "exit", "quit" or the end of the input. Words in
 * double quotes may hold spaces. The status is that of the last line run (180: no such command).
 * A line with a tab is not run: the shell lists the words that may stand at the tab (tab
 * completion), the parser's words or, after a plug-in's word, its sub-commands, those that begin
 * as the word before the tab does.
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
			if (line.indexOf('\t') >= 0) {
				MOut.println(String.join(" ", complete(line.substring(0, line.indexOf('\t')))));
				continue;
			}
			ArrayList<String> words = words(line);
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

	static ArrayList<String> words(String line) {
		ArrayList<String> words = new ArrayList<String>();
		Matcher m = WORD.matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group());
		return words;
	}

	/** The words that may stand where the line ends. */
	@SuppressWarnings("unchecked")
	List<String> complete(String line) {
		ArrayList<String> words = words(line);
		String begun = line.isEmpty() || Character.isWhitespace(line.charAt(line.length() - 1)) ? ""
				: words.remove(words.size() - 1);
		Object node = originalParser.argumentRoot;
		for (String word : words)
			node = node instanceof Map ? ((Map<String, Object>) node).get(word) : null;
		Collection<String> next = new TreeSet<String>();
		if (node instanceof Map)
			next.addAll(((Map<String, Object>) node).keySet());
		else if (node != null && ((Supplier<Command>) node).get() instanceof CommandPlugIn)
			next = Arrays.asList(((CommandPlugIn) ((Supplier<Command>) node).get()).getSubCommandsForTabCompletion());
		ArrayList<String> found = new ArrayList<String>();
		for (String word : next)
			if (word.startsWith(begun))
				found.add(word);
		return found;
	}
}
