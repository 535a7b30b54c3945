/*
 * Reports storage facts from two sources. getCardInfos reads the identification files of mmcblk0
 * and mmcblk1 under /sys/block through shell commands and derives a manufacture date from the cid
 * text. It then adds total and free bytes of the data directory to the first entry and of mounted
 * external storage to the second. getMediaCounts runs COUNT and SUM(size) queries against
 * MediaStore for each media kind and collects one MediaEntry per query into a shared static list.
 */
package com.evtaro.bowerbird.task.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.evtaro.bowerbird.shell.ShellUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class StorageInfo {

	/**
	 * Holds the list from the latest getCardInfos call.
	 */
	private static List cardList;
	private static MediaQuery mediaQuery = new MediaQuery();

	public static List getCardInfos() {
		List list = new ArrayList();

		// An entry is added for both indexes even when no cid file exists, so index 0 stays
		// mmcblk0 and index 1 stays mmcblk1.
		for (int i = 0; i < 2; i++) {
			String cidPath = "/sys/block/mmcblk" + i + "/device/cid";
			CardInfo cardInfo = new CardInfo();

			if (ShellUtils.fileExists(cidPath)) {
				cardInfo.cid = (String)ShellUtils.execCommand("cat " + cidPath).get(0);

				if (cardInfo.cid.length() > 0) {
					cardInfo.path = "/sys/block/mmcblk" + i + "/device/";
					cardInfo.type = (String)ShellUtils.execCommand("cat " + cardInfo.path + "type").get(0);
					cardInfo.name = (String)ShellUtils.execCommand("cat " + cardInfo.path + "name").get(0);
					cardInfo.serial = (String)ShellUtils.execCommand("cat " + cardInfo.path + "serial").get(0);

					// For mmc, the month is the hex digit four from the end and the year is the
					// digit three from the end. A cid ending "9c2f" gives month 9 and year 12,
					// which is over 11, so 2009. If parsing fails both stay 0, giving year 2013
					// and, after clamping, month 1.
					if (cardInfo.type.equalsIgnoreCase("mmc")) {
						String year = cardInfo.cid.substring(cardInfo.cid.length() - 3, cardInfo.cid.length() - 2);
						String month = cardInfo.cid.substring(cardInfo.cid.length() - 4, cardInfo.cid.length() - 3);

						try {
							cardInfo.manufactureDate.year = Integer.parseInt(year, 16);
							cardInfo.manufactureDate.month = Integer.parseInt(month, 16);
						} catch (NumberFormatException e) {
							e.getMessage();
						}

						if (cardInfo.manufactureDate.year > 11) {
							cardInfo.manufactureDate.year += 1997;
						} else {
							cardInfo.manufactureDate.year += 2013;
						}
					} else if (cardInfo.type.equalsIgnoreCase("sd")) {
						// For sd, the year is the two hex digits five and four from the end and
						// the month is the digit three from the end: a cid ending "0e4a1" gives
						// year 0x0e = 14, so 2014, and month 4.
						String year = cardInfo.cid.substring(cardInfo.cid.length() - 5, cardInfo.cid.length() - 3);						
						String month = cardInfo.cid.substring(cardInfo.cid.length() - 3, cardInfo.cid.length() - 2);

						cardInfo.manufactureDate.year = Integer.valueOf(year, 16);
						cardInfo.manufactureDate.month = Integer.valueOf(month, 16);

						cardInfo.manufactureDate.year += 2000;
					}

					// The month is clamped to the range 1 to 12.
					if (cardInfo.manufactureDate.month > 12) {
						cardInfo.manufactureDate.month = 12;
					} else if (cardInfo.manufactureDate.month <= 0) {
						cardInfo.manufactureDate.month = 1;
					}
				}
			}

			list.add(cardInfo);
		}

		if (!list.isEmpty()) {
			VolumeStats s = new VolumeStats(Environment.getDataDirectory().getPath());
			((CardInfo)list.get(0)).totalSize = s.getTotalSize();
			((CardInfo)list.get(0)).availableSize = s.getAvailableSize();

			// Entry 1 gets sizes only while external storage is mounted; otherwise they stay 0.
			if (list.size() > 1 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				s = new VolumeStats(Environment.getExternalStorageDirectory().getPath());
				((CardInfo)list.get(1)).totalSize = s.getTotalSize();
				((CardInfo)list.get(1)).availableSize = s.getAvailableSize();
			}
		}

		cardList = list;

		return list;
	}

	/**
	 * Returns the static MediaQuery.results list itself, which is cleared and refilled on each
	 * call, so a list returned earlier changes too. Music, Video and Picture count every row of
	 * their tables; the four Files queries filter by a where clause.
	 */
	public static List getMediaCounts(Context context) {
		MediaQuery mediaQuery = StorageInfo.mediaQuery;

		mediaQuery.context = context;
		mediaQuery.results.clear();

		mediaQuery.queryMedia("Music", MediaStore.Audio.Media.getContentUri("external"));
		mediaQuery.queryMedia("Video", MediaStore.Video.Media.getContentUri("external"));
		mediaQuery.queryMedia("Picture", MediaStore.Images.Media.getContentUri("external"));

		if (Build.VERSION.SDK_INT > 11) { // HONEYCOMB
			Uri filesUri = MediaStore.Files.getContentUri("external");

			mediaQuery.queryMedia("Theme", filesUri);
			mediaQuery.queryMedia("Doc", filesUri);
			mediaQuery.queryMedia("Zip", filesUri);
			mediaQuery.queryMedia("Apk", filesUri);
		}

		return MediaQuery.results;
	}

	/**
	 * Uses the long-returning StatFs getters on API 18 and up. Older releases give int values,
	 * which are cast to long before multiplying, so 4096-byte blocks times 1,000,000 blocks gives
	 * 4,096,000,000 instead of overflowing int.
	 */
	private final static class VolumeStats extends StatFs {

		public VolumeStats(String path) {
			super(path);
		}

		public final long getTotalSize() {
			if (Build.VERSION.SDK_INT >= 18) { // JELLY_BEAN_MR2
				return getBlockSizeLong() * getBlockCountLong();
			}
			
			return (long)getBlockSize() * getBlockCount();
		}

		public final long getAvailableSize() {
			if (Build.VERSION.SDK_INT >= 18) { // JELLY_BEAN_MR2
				return getAvailableBytes();
			}
			
			return (long)getBlockSize() * getAvailableBlocks();
		}
	}

	public final static class CardInfo {

		public long totalSize;
		public long availableSize;
		public String cid;
		public ManufactureDate manufactureDate = new ManufactureDate();
		public String type = "Unknown";
		public String name = "Unknown";
		public String path;
		public String serial;

		public final class ManufactureDate {

			public int year;
			public int month;
		}
	}

	public final static class MediaQuery {

		static List results = new ArrayList();
		/**
		 * MIME types that are joined into the Doc where clause.
		 */
		private static HashSet mimeTypes = new DocMimeTypes();
		/**
		 * Must be set before queryMedia runs, as getMediaCounts does.
		 */
		Context context = null;

		/**
		 * Adds one MediaEntry to results for each query that returns a row, and returns false only
		 * when the resolver gives no cursor.
		 */
		final boolean queryMedia(String whereName, Uri uri) {
				StringBuilder sb;

				// The aggregate projection yields a single row, with the count in column 0 and the
				// summed size in bytes in column 1.
				String[] summaryProjection = { "COUNT(*)", "SUM(" + MediaStore.MediaColumns.SIZE + ")" };
				String whereCause = null;
				Cursor cursor;

				uri.getPath();

				// Names other than these four cases leave whereCause null, so the whole table is
				// counted.
				switch (whereName) {
					case "Theme":
						whereCause = "_data LIKE '%.mtz'";
						break;

					case "Zip":
						whereCause = "(mime_type == 'application/zip')";
						break;

					case "Doc":
						sb = new StringBuilder();

						java.util.Iterator i = mimeTypes.iterator();
						while (i.hasNext()) {
							sb.append("(mime_type=='" + (String)i.next() + "') OR ");
						}

						// Cutting after the last ')' drops the trailing " OR ", leaving for
						// example "(mime_type=='a') OR (mime_type=='b')".
						int index = sb.lastIndexOf(")");
						whereCause = sb.substring(0, index + 1);
						break;

					case "Apk":
						whereCause = "_data LIKE '%.apk'";
						break;
				}

				cursor = context.getContentResolver().query(uri, 
							summaryProjection, 
							whereCause, 
							null, 
							null);

				if (cursor == null) {
					sb = new StringBuilder();
					sb.append("fail to query uri: ");
					sb.append(uri);
					return false;
				}

				if (cursor.moveToNext()) {
					MediaEntry mediaInfo = new MediaEntry();

					mediaInfo.count = cursor.getLong(0);
					mediaInfo.size = cursor.getLong(1);
					mediaInfo.type = whereName;
					
					results.add(mediaInfo);
					cursor.close();
				}

				return true;
		}

		/**
		 * type is the query name, count is the number of matching rows, and size is their total in
		 * bytes.
		 */
		public final class MediaEntry {

			public String type;
			public long count;
			public long size;
		}
	}
}
