package com.evtaro.bowerbird.task.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc (the way to see other apps' processes from API 21 on,
 * where ActivityManager only returns the caller's own).
 */
public final class ProcessManager {

	/**
	 * What an app process's command line looks like: a Java package name, optionally followed by
	 * ":name" for a secondary process, e.g. "com.example.app:remote".
	 */
	public static String processNamePattern = "^([A-Za-z][A-Za-z0-9_]*\\.)+[A-Za-z][A-Za-z0-9_]*(:[A-Za-z0-9_.]+)?$";

	/**
	 * One Process per numeric /proc entry that could be read; processes that end while they are
	 * read are skipped.
	 */
	public static List getProcesses() {
		List list = new ArrayList();
		for (File entry : new File("/proc").listFiles()) {
			int pid;
			try {
				pid = Integer.parseInt(entry.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			try {
				list.add(new Process(pid));
			} catch (IOException e) {
				new StringBuilder().append("getProcesses: skip pid ").append(pid).append(": ").append(e.getMessage());
			}
		}
		return list;
	}

	public static class Process implements Parcelable {

		public static final Parcelable.Creator CREATOR = new ProcessCreator();

		/** argv[0] of the process, or its kernel name (from stat) when it has no command line. */
		public String processName;
		/** The whole command line, its arguments separated by blanks. */
		public String cmdline;
		public int uid;
		public int pid;

		Process(int pid) throws IOException {
			this.pid = pid;
			String raw = readFile("/proc/" + pid + "/cmdline");
			String[] args = raw.split("\0");
			cmdline = raw.replace('\0', ' ').trim();
			if (args.length > 0 && args[0].trim().length() > 0) {
				processName = args[0].trim();
			} else {
				// kernel threads: the name stands in brackets in stat, e.g. "12 (kworker/0:1) S ..."
				String stat = readFile("/proc/" + pid + "/stat");
				int open = stat.indexOf('(');
				int close = stat.lastIndexOf(')');
				processName = (open >= 0 && close > open) ? stat.substring(open + 1, close) : "";
			}
			uid = readUid(pid);
		}

		Process(Parcel in, byte unused) {
			processName = in.readString();
			cmdline = in.readString();
			uid = in.readInt();
			pid = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(processName);
			dest.writeString(cmdline);
			dest.writeInt(uid);
			dest.writeInt(pid);
		}

		/** The real uid: first number of the "Uid:" line of /proc/<pid>/status. */
		private static int readUid(int pid) throws IOException {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Uid:")) {
						return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
					}
				}
			} finally {
				reader.close();
			}
			throw new IOException("no Uid line in /proc/" + pid + "/status");
		}

		private static String readFile(String path) throws IOException {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toString("UTF-8").trim();
			} finally {
				in.close();
			}
		}
	}
}
