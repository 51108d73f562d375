package com.velvera.ipmi.text;

/**
 * A command brought in from outside this package. It runs by itself in execute (no session is
 * opened for it) and says under which word it runs and in which modes: on the command line (CLI)
 * or in the shell.
 */
public abstract class CommandPlugIn extends Command {

	public abstract String getName();

	/** The word that runs it. */
	public abstract String getValue();

	/** One line of help. */
	public abstract String getComment();

	/** Another word for it, or null. */
	public abstract String getAlternateValue();

	public abstract boolean isSupportCLIMode();

	public abstract boolean isSupportShellMode();

	/** The words that may follow getValue(); none by default. */
	public String[] getSubCommandsForTabCompletion() {
		return new String[0];
	}
}
