package com.velvera.ipmi.task;

import java.io.File;
import java.io.IOException;

/**
 * The tasks whose variables the tool's steps record. A task is known while its variables file,
 * <task ID>.properties, is in the task folder: the setting task.dir, else "tasks" in the current
 * folder. The tool creates no tasks.
 */
public class BTaskManager {

	private static final BTaskManager instance = new BTaskManager();

	public static BTaskManager getInstance() {
		return instance;
	}

	/** Null when the task is not known. */
	public BTaskVariable getBTaskVariable(String taskID) throws IOException {
		File file = new File(System.getProperty("task.dir", "tasks"), taskID + ".properties");
		return file.isFile() ? new BTaskVariable(file) : null;
	}
}
