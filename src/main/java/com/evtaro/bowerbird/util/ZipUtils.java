package com.evtaro.bowerbird.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
	/**
	 * Extracts every entry of zipFile under saveDir. It throws IOException, before writing, for
	 * any entry whose path resolves outside saveDir.
	 */
	public static void unzip(final String zipFile, final String saveDir) throws Exception {
		final ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
			final String entryName = entry.getName();
			if (entry.isDirectory()) {
				// Directory entry names end with a separator. Dropping that last character gives
				// the directory path to create.
				final String name = entryName.substring(0, entryName.length() - 1);
				resolveEntry(saveDir, name).mkdirs();
			} else {
				final File file = resolveEntry(saveDir, entryName);
				// Parent directories are created here, since an archive may hold a file in a
				// folder that has no directory entry of its own.
				file.getParentFile().mkdirs();
				file.createNewFile();
				final FileOutputStream fos = new FileOutputStream(file);
				final byte[] buf = new byte[1024];
				// Reads only the current entry's data. read returns -1 at the end of that entry,
				// not the end of the archive.
				for (int read; (read = zin.read(buf)) != -1;) {
					fos.write(buf, 0, read);
					fos.flush();
				} //end for
				fos.close();
			} //end if
		} //end for
		zin.close();
	} //end unzip

	/**
	 * Returns the target File for name, after checking that its canonical path stays inside
	 * saveDir.
	 */
	private static File resolveEntry(final String saveDir, final String name) throws IOException {
		final String basePath = new File(saveDir + File.separator).getCanonicalPath();
		final File file = new File(saveDir + File.separator + name);
		final String path = file.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/outX from passing as inside
		// /data/out.
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// A path equal to the base itself is allowed, which covers an empty or "." entry name.
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + name);
		}
		return file;
	}
} //end class ZipUtils
