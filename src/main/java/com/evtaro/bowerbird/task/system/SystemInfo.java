package com.evtaro.bowerbird.task.system;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Memory and CPU figures of the device, read from /proc, /sys and ActivityManager. Sizes are in
 * bytes.
 */
public final class SystemInfo {

	private static final Pattern cpuDirPattern = Pattern.compile("cpu[0-9]+");

	/**
	 * MemTotal of /proc/meminfo (given in kB) in bytes, or 0 when it cannot be read.
	 */
	public static long getTotalMemory() {
		long total = 0L;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					String[] parts = line.split("\\s+");
					total = Long.parseLong(parts[1]) * 1024L;
					break;
				}
			}
		} catch (IOException e) {
			new StringBuilder("getTotalMemory exception: ").append(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return total;
	}

	/**
	 * Memory the system reports as available, in bytes.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * One Boolean per CPU core (cpu0, cpu1, ... under /sys/devices/system/cpu): true when the core
	 * is online. A core without an "online" file (usually cpu0) cannot be taken offline and counts
	 * as online.
	 */
	public static List getCpuOnlineStates() {
		List states = new ArrayList();
		for (File dir : new File("/sys/devices/system/cpu/").listFiles()) {
			if (!dir.isDirectory() || !cpuDirPattern.matcher(dir.getName()).matches()) {
				continue;
			}
			File online = new File(dir, "online");
			boolean isOnline = true;
			if (online.exists()) {
				isOnline = "1".equals(readFirstLine(online));
			}
			states.add(Boolean.valueOf(isOnline));
		}
		return states;
	}

	/**
	 * Number of cores that getCpuOnlineStates reports online.
	 */
	public static int getOnlineCpuCount() {
		int count = 0;
		for (Object state : getCpuOnlineStates()) {
			if (((Boolean) state).booleanValue()) {
				count++;
			}
		}
		return count;
	}

	private static String readFirstLine(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			return line == null ? "" : line.trim();
		} catch (IOException e) {
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
