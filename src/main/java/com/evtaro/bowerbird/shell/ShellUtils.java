package com.evtaro.bowerbird.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A class with generic shell-related utility functions
 * 
 */
public final class ShellUtils {

	/**
	 * Check if a file exists at a given path
	 * 
	 * @param filename
	 *            path to the file
	 * @return true if the file exists
	 */
	public static boolean fileExists(String filename) {
		// Any exception, such as a null filename, is swallowed and reported as false.
		try {
			return (new File(filename)).exists();
		} catch (Exception e) {
			new StringBuilder("fileExist ").append(e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the command's standard output lines; on an IOException from exec it returns an empty
	 * list, never null.
	 */
	public static List execCommand(String command) {
		Process p = null;
		List lst = new ArrayList();
		try {
			// exec splits the command on whitespace, so shell syntax like pipes or quotes is not
			// interpreted.
			p = Runtime.getRuntime().exec(command);
			lst = readLines(p);
		} catch (IOException e) {
			e.printStackTrace();
			e.getMessage();
		}
		new StringBuilder("execute_cmd_runtime leave ").append(lst.size());
		return lst;
	}

	/**
	 * Reads only standard output until EOF; standard error is drained and dropped on its own
	 * thread, so a full error pipe cannot block the command. Lines read before an IOException are
	 * still returned.
	 */
	private static List readLines(Process p) {
		List lst = new ArrayList();
		try {
			final InputStream errorStream = p.getErrorStream();
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[1024];
					try {
						while (errorStream.read(buffer) != -1) {
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			InputStream inputStream = p.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				lst.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			e.getMessage();
		}
		return lst;
	}
}
