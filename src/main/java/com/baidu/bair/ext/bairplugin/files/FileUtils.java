/*
 * Copies files and streams, pulls native libraries out of an unpacked package directory or a zip
 * archive, and deletes file trees. copyFile opens the source and hands it to copyStream, which
 * creates missing parent directories, writes the copy and closes both streams. extractNativeLibs
 * picks a library by device ABI and copies it through copyFile. extractLibs walks zip entries
 * under lib/ and checks each target with isInsideDir before writing it. Errors are printed and
 * become false, null or a partial result rather than being thrown.
 */
package com.baidu.bair.ext.bairplugin.files;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * 文件复制、解压与删除工具
 *
 */
public final class FileUtils {

	/**
	 * 复制文件，如果目标文件的父目录不存在会创建
	 * 
	 * @param inputFileName
	 *            ， 输入文件名
	 * @param outputFileName
	 *            ， 输出文件名
	 * @return 同 copyStream
	 */
	public static boolean copyFile(String inputFileName, String outputFileName) {

		// False is returned when the source cannot be opened; otherwise the result is
		// copyStream's, which also closes the input.
		boolean ret = false;
		try {
			ret = copyStream(new FileInputStream(new File(inputFileName)),
					outputFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 复制流，如果目标文件的父目录不存在会创建
	 * 
	 * @param is
	 *            ， 输入流
	 * @param outputFileName
	 *            ， 输出文件名
	 * @return 是否复制成功
	 */
	private static boolean copyStream(InputStream is, String outputFileName) {

		FileOutputStream os = null;
		boolean ret = false;
		try {

			File toFile = new File(outputFileName);
			// A path with no parent directory makes getParentFile null; the resulting exception is
			// caught below and the method returns false.
			toFile.getParentFile().mkdirs();
			toFile.createNewFile();
			os = new FileOutputStream(toFile);
			byte[] b = new byte[48 * 1024];
			int count;
			try {
				while ((count = is.read(b)) != -1) {
					os.write(b, 0, count);
				}
				os.flush();
				// True only after every byte is written and flushed; a later failure while closing
				// the streams does not change it.
				ret = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The input is closed here on every path, so callers hand over ownership of the
			// stream.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * apkFile is treated as a directory: the library is looked up as a file path beneath it, not
	 * inside an archive. For example, with SUPPORTED_ABIS {arm64-v8a, armeabi-v7a} and libx.so,
	 * lib/arm64-v8a/libx.so is tried first and the first existing match goes to
	 * fileDir/lib/libx.so. The copy result is not checked and the method returns true on every
	 * path.
	 */
	public static boolean extractNativeLibs(File apkFile, String fileName,
			String fileDir) {

		try {

			if (Build.VERSION.SDK_INT >= 21) {

				String supportedABIs[] = Build.SUPPORTED_ABIS;

				if (supportedABIs != null) {
					for (String supportedABI : supportedABIs) {
						String tmpPath = "lib" + File.separator + supportedABI
								+ File.separator + fileName;
						File file = new File(apkFile, tmpPath);

						if (file.exists()) {
							FileUtils.copyFile(file.getAbsolutePath(), fileDir
									+ File.separator + "lib" + File.separator
									+ fileName);
							break;
						}
					}
				}

			} else {

				// Older devices try CPU_ABI, then CPU_ABI2, then armeabi; the armeabi fallback is
				// reached only when CPU_ABI2 is non-null.
				String tmpPath = "lib" + File.separator + Build.CPU_ABI
						+ File.separator + fileName;

				File file = new File(apkFile, tmpPath);

				if (!file.exists()) {
					if (Build.CPU_ABI2 != null) {

						tmpPath = "lib" + File.separator + Build.CPU_ABI2
								+ File.separator + fileName;

						file = new File(apkFile, tmpPath);
						if (!file.exists()) {
							tmpPath = "lib" + File.separator + "armeabi"
									+ File.separator + fileName;

							file = new File(apkFile, tmpPath);
						}
					}
				}
				if (file.exists()) {
					FileUtils.copyFile(file.getAbsolutePath(), fileDir
							+ File.separator + "lib" + File.separator
							+ fileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Entries are written below destinationDir keeping their relative path, so lib/armeabi/libx.so
	 * becomes destinationDir/lib/armeabi/libx.so. The returned set holds bare names such as
	 * libx.so, so the same name under two ABIs counts once. It is null when no file entry was
	 * written or the zip could not be opened, and it holds only the names written so far if an
	 * IOException stops the walk.
	 */
	public static Set extractLibs(String sourceFile, File destinationDir) {

		if (!destinationDir.exists()) {
			destinationDir.mkdirs();
		}

		Set extracted = null;

		Enumeration<?> entries;
		ZipFile zipFile = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			zipFile = new ZipFile(sourceFile);
			entries = zipFile.entries();

			while (entries.hasMoreElements()) {

				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if (name.startsWith("lib" + File.separator)) {
					if (entry.isDirectory()) {

						File tmpDestinationDir = new File(destinationDir, name);
						// Entries whose canonical target falls outside destinationDir, such as
						// names containing ../, are skipped.
						if (!isInsideDir(destinationDir, tmpDestinationDir)) {
							continue;
						}
						if (!tmpDestinationDir.exists()) {
							tmpDestinationDir.mkdirs();
						}
					} else {

						File fileToUnzipTo = new File(destinationDir, name);
						if (!isInsideDir(destinationDir, fileToUnzipTo)) {
							continue;
						}

						if (extracted == null) {
							extracted = new HashSet(4);
						}

						if (!fileToUnzipTo.getParentFile().exists()) {
							fileToUnzipTo.getParentFile().mkdirs();
						}
						fileToUnzipTo.createNewFile();
						bos = new BufferedOutputStream(new FileOutputStream(
								fileToUnzipTo));

						bis = new BufferedInputStream(
								zipFile.getInputStream(entry));

						int len = 0;
						byte[] data = new byte[2048];

						while ((len = bis.read(data)) != -1) {
							bos.write(data, 0, len);
							bos.flush();
						}
						bos.close();
						bos = null;

						bis.close();
						bis = null;

						extracted.add(name.substring(name
								.lastIndexOf(File.separator) + 1));
					}
				}
			}
			zipFile.close();
			zipFile = null;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return extracted;
	}

	/**
	 * Appending a separator to the base means a sibling such as /data/app2/x is not counted as
	 * inside /data/app; the directory itself also returns false.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	/**
	 * 删除文件或目录，及目录及其所有下属文件
	 * 
	 * @param file
	 *            ，需要删除的文件
	 * @return 是否删除成功
	 */
	public static boolean deleteRecursively(File file) {

		// Children are deleted first so the directory is empty when its own delete runs. Their
		// individual results are ignored, and any child left behind makes the final delete return
		// false.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
		}

		return file.delete();
	}
}
