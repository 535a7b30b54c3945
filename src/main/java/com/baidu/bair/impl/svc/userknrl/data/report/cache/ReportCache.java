package com.baidu.bair.impl.svc.userknrl.data.report.cache;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.record.JsonRecord;
import com.baidu.bair.impl.device.ReportBuilder;
import com.baidu.bair.impl.svc.qualitycache.Dispatcher;
import com.baidu.bair.impl.svc.qualitycache.FileCache;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.data.report.ReportConstants;
import com.baidu.bair.impl.svc.userknrl.report.impl.net.HttpUploader;
import com.baidu.bair.impl.svc.userknrl.report.impl.protocol.PacketCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The kernel's cache of data reports. ReportService adds records; the "Bair_Report" thread
 * (ReportRunnable) moves them to record files under cachePath, packs one record file at a time
 * into a packet file (PacketCodec) and uploads one packet per call to the report endpoint, deleting
 * it once the server took it. Quality statistics from qualitycache.Dispatcher are kept in a
 * FileCache beside cachePath and turned into records.
 */
public final class ReportCache {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NO_MISSION = 2;
    public static final int RESULT_BODY_ERROR = 3;
    public static final int RESULT_HEADER_ERROR = 4;

    /** Records kept in memory before they must go to files. */
    private static final int MAX_BUFFERED = 50;
    private static final String RECORD_SUFFIX = ".rec";
    private static final String PACKET_SUFFIX = ".pkt";

    private static final ReportCache instance = new ReportCache();

    /** Guards the record buffer; the report thread waits on it and is woken by new records. */
    public final Object lock = new Object();
    public Context context;
    public String idHash;
    public String cachePath;

    private final List buffer = new LinkedList();
    private FileCache qualityCache;
    private long sequence;

    private ReportCache() {
    }

    public static ReportCache getInstance() {
        return instance;
    }

    /**
     * Buffers one report: its category, priority/version, the header json and the body.
     */
    public final void addRecord(int category, int priorityVersion, String header, String data) {
        JSONObject record = new JSONObject();
        try {
            record.put("c", category);
            record.put("p", priorityVersion);
            record.put("h", header);
            record.put("d", data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        synchronized (lock) {
            buffer.add(record.toString());
            lock.notifyAll();
        }
    }

    /**
     * Starts keeping the quality records in the FileCache on the first call; each call turns the
     * records kept so far into one report each.
     */
    public final void prepareQuality() {
        if (qualityCache == null) {
            qualityCache = new FileCache(cachePath + ".quality");
            Dispatcher.Holder.get().setListener(new Dispatcher.Listener() {
                @Override
                public void onRecord(Dispatcher.Record record) {
                    qualityCache.put(record);
                }
            });
        }
        HashMap records = qualityCache.readAll();
        if (records.isEmpty()) {
            return;
        }
        AppInfo hub = ServiceManager.SingletonHolder.getInstance().hub;
        String header = new ReportBuilder(ReportConstants.REPORT_TYPE)
                .collectForUseless(context, hub, "").toJsonString();
        for (Iterator it = records.values().iterator(); it.hasNext();) {
            Dispatcher.Record record = (Dispatcher.Record) it.next();
            JsonRecord json = new JsonRecord(record.start);
            for (Iterator keys = record.values.keySet().iterator(); keys.hasNext();) {
                Object key = keys.next();
                json.put(String.valueOf(key), String.valueOf(record.values.get(key)));
            }
            addRecord(0, 10, header, json.root.toString());
        }
    }

    /**
     * Whether the memory buffer may take more records before it is saved.
     */
    public final boolean isWritable() {
        synchronized (lock) {
            return buffer.size() < MAX_BUFFERED;
        }
    }

    /**
     * Writes every buffered record to its own record file.
     */
    public final void saveCaches() {
        List records;
        synchronized (lock) {
            records = new LinkedList(buffer);
            buffer.clear();
        }
        for (Iterator it = records.iterator(); it.hasNext();) {
            try {
                writeFile(newFile(RECORD_SUFFIX), ((String) it.next()).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the records that came in since the last pass to files.
     */
    public final void updateCache() {
        saveCaches();
    }

    /**
     * Uploads the oldest packet file and deletes it once the server took it.
     */
    public final int reportOne(Context context) {
        File packet = oldest(PACKET_SUFFIX);
        if (packet == null) {
            return RESULT_NO_MISSION;
        }
        byte[] content;
        try {
            content = PacketCodec.decode(readFile(packet));
        } catch (IOException e) {
            content = null;
        }
        if (content == null) {
            packet.delete();
            return RESULT_HEADER_ERROR;
        }
        String header;
        String data;
        try {
            JSONObject record = new JSONObject(new String(content, StandardCharsets.UTF_8));
            header = record.getString("h");
            data = record.getString("d");
        } catch (JSONException e) {
            packet.delete();
            return RESULT_BODY_ERROR;
        }
        byte[] body = ReportBuilder.packData(header.getBytes(StandardCharsets.UTF_8),
                data.getBytes(StandardCharsets.UTF_8));
        boolean sent;
        try {
            sent = HttpUploader.upload(
                    ServiceManager.SingletonHolder.getInstance().uploadConfig.getUrl(), body);
        } catch (IOException e) {
            sent = false;
        }
        if (!sent) {
            return RESULT_FAILED;
        }
        packet.delete();
        return RESULT_SUCCESS;
    }

    /**
     * Packs the oldest record file into a packet file; false when there is none.
     */
    public final boolean packCache() {
        File record = oldest(RECORD_SUFFIX);
        if (record == null) {
            return false;
        }
        try {
            ByteArrayOutputStream packet = PacketCodec.encode(readFile(record));
            if (packet == null) {
                return false;
            }
            writeFile(newFile(PACKET_SUFFIX), packet.toByteArray());
            record.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the buffered records on disk and stops taking quality records.
     */
    public final void uninit() {
        saveCaches();
        Dispatcher.Holder.get().setListener(null);
        qualityCache = null;
    }

    private synchronized File newFile(String suffix) {
        File dir = new File(cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sequence++;
        return new File(dir, String.format(Locale.US, "%013d_%08d%s",
                System.currentTimeMillis(), sequence, suffix));
    }

    private File oldest(String suffix) {
        String[] names = new File(cachePath).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(suffix)) {
                return new File(cachePath, name);
            }
        }
        return null;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
