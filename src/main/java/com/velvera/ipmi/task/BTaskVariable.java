package com.velvera.ipmi.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The variables of one task, kept in its properties file: each put is saved at once. */
public class BTaskVariable {

	File file;
	Properties variables = new Properties();

	BTaskVariable(File file) throws IOException {
		this.file = file;
		try (InputStream in = new FileInputStream(file)) {
			variables.load(in);
		}
	}

	public void put(String name, String value) throws IOException {
		variables.setProperty(name, value);
		try (OutputStream out = new FileOutputStream(file)) {
			variables.store(out, null);
		}
	}
}
