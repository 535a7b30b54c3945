/*
 * Persists Dispatcher.Record objects in a memory-mapped file: a 23-byte header (16-byte tag,
 * 3-byte version, an end-of-data int at offset 19) followed by records packed back to back. put
 * finds a stored record by its start value and lets the new record merge with it. A new record is
 * appended, unchanged keys are overwritten in place, and changed keys make readAll pull every
 * record out for a full rewrite. When the new record would not fit, grow recreates the file with a
 * larger capacity first. MappedFile does bounds-checked reads and writes through one buffer whose
 * position each call moves.
 */
package com.baidu.bair.impl.svc.qualitycache;

import com.baidu.bair.ext.common.util.bytes.ByteConverter;
import com.baidu.bair.impl.report.ReportLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 封装更高层次的质量模块相关的缓存
 */
public final class FileCache {
    /** 页面大小 */
    private int pageSize = 0x1000;
    /** 用于线程同步的锁 */
    private Object lock = new Object();
    /** 内存文件的封装对象 */
    private MappedFile file;
    /** 数据结束位置字段在文件中的偏移 */
    private final int sizeOffset = 19;
    /** 文件路径 */
    private String path;
    /** 容量 */
    int capacity;

    /**
     * 构造函数
     * @param path 存放路径
     */
    public FileCache(String path) {
        this.path = path;
        // Capacity starts at one page of 4096 bytes; for an existing file MappedFile replaces it
        // with the file's length.
        capacity = pageSize;
        open();
    }

    /**
     * 执行打开操作
     */
    private void open() {
        try {
            file = new MappedFile(path, capacity);
            if (file.created) {
                try {
                    file.write("BAIRQUALITYCACHE".getBytes(), 0, 16);
                    file.write("1.0".getBytes(), 16, 3);
                } catch (IndexOutOfBoundsException e) {
                    ReportLogger.log("write bytes error!");
                }

                // An empty store has end-of-data 23, the first byte after the header, where
                // records begin.
                writeSize(sizeOffset + 4);
            } else if (!checkHeader()) {
                file.close();
                (new File(path)).delete();
                open();
            }
        } catch (IOException e) {
            // With file null, put returns without doing anything.
            file = null;
            ReportLogger.log("create memoryfile failed!");
        }
    }

    /**
     * 从文件中读取整形数据
     * @param pos 读取的位置
     * @return 读取的整形数据
     */
    private int readInt(int pos) {
        byte bytes[] = new byte[4];
        try {
            file.read(bytes, pos, 4);
        } catch (IndexOutOfBoundsException e) {
            ReportLogger.log("read bytes error!");
            // -1 comes back as if it were data; callers do not tell it apart from a stored -1.
            return -1;
        }

        return ByteConverter.toInt(bytes);
    }

    /**
     * 向文件中写入整形数据
     * @param pos 写入的位置
     * @param value 写入的数据
     */
    private void writeInt(int pos, int value) {
        byte bytes[] = new byte[4];
        // Little-endian: 0x01020304 is stored as bytes 04 03 02 01.
        bytes[3] = (byte)(value >> 24 & 0xff);
        bytes[2] = (byte)(value >> 16 & 0xff);
        bytes[1] = (byte)(value >> 8 & 0xff);
        bytes[0] = (byte)(value & 0xff);
        try {
            file.write(bytes, pos, 4);
        } catch (IndexOutOfBoundsException e) {
            ReportLogger.log("write bytes error!");
        }
    }

    /**
     * 从文件中读取已存储数据的结束位置
     * @return 已存储数据的结束位置
     */
    private int readSize() {
        return readInt(sizeOffset);
    }

    /**
     * 处理文件头部，按照约定的格式进行验证
     * @return 头部是否有效
     */
    private boolean checkHeader() {
        byte bytes[] = new byte[16];
        try {
            file.read(bytes, 0, 16);
        } catch (IndexOutOfBoundsException e) {
            ReportLogger.log( "read bytes error!");
            return false;
        }

        // Only the 16-byte tag is compared; the version bytes are not checked.
        return "BAIRQUALITYCACHE".equals(new String(bytes));
    }

    /**
     * 设置已存储数据的结束位置
     * @param size 已存储数据的结束位置
     */
    private void writeSize(int size) {
        writeInt(sizeOffset, size);
    }

    /**
     * 读取某条记录
     * @param pos 当前存储位置
     * @return 对应的记录，若读取出现异常，则返回null
     */
    private Dispatcher.Record readRecord(int pos) {
        CachedRecord record;
        synchronized (lock) {
            // Record layout: int size (12 plus 12 per value), int start, int end, then per value a
            // 4-byte key and an 8-byte little-endian long. Two values give size 36.
            int size = readInt(pos);
            int start = readInt(pos + 4);
            int end = readInt(pos + 8);

            byte[] bytes = new byte[size - 12];
            try {
                // Reading the whole body first makes a record that runs past the mapped size fail
                // with null before any entry is parsed.
                file.read(bytes, pos + 12, size -12);
            } catch (IndexOutOfBoundsException e) {
                ReportLogger.log("read bytes error!");
                return null;
            }

            record = new CachedRecord(this, start, end);
            int count = (size - 12) / 12;
            byte[] key = new byte[4];
            byte[] value = new byte[8];
            for (int i = 0;; i++) {
                if (i >= count) {
                    break;
                }

                try {
                    file.read(key, pos + 12 + i * 12, 4);
                    file.read(value, pos + 12 + i * 12 + 4, 8);
                } catch (IndexOutOfBoundsException e) {
                    ReportLogger.log("read bytes error!");
                    return null;
                }

                // Each value is assembled low byte first and kept as a decimal string, the same
                // form StatAggregator and SumMerger use.
                record.values.put(
                        Integer.valueOf(ByteConverter.toInt(key)),
                        String.valueOf((((long)value[0] & 0xffL))
                                | ((long)value[1] & 0xffL) << 8
                                | ((long)value[2] & 0xffL) << 16
                                | ((long)value[3] & 0xffL) << 24
                                | ((long)value[4] & 0xffL) << 32
                                | ((long)value[5] & 0xffL) << 40
                                | ((long)value[6] & 0xffL) << 48
                                | ((long)value[7] & 0xffL) << 56));
            }
        }

        return record;
    }

    /**
     * 设置单条记录
     * @param pos 记录的存储位置
     * @param record 记录内容
     * @param changesize 是否写入记录头和key，并更新已存储数据的结束位置
     * @return 若执行成功，则返回true
     */
    private boolean writeRecords(int pos, Dispatcher.Record record, boolean changesize) {
        boolean result;
        synchronized (lock) {
            result = false;
            if (record != null) {
                int size = (record.values.size() * 12) + 12;

                // With changesize false only the 8-byte values are overwritten, which relies on
                // the stored record holding the same keys; put checks that with keysDiffer.
                if (changesize) {
                    writeInt(pos, size);
                    writeInt(pos + 4, record.start);
                    writeInt(pos + 8, record.end);
                }

                Iterator keys = record.values.keySet().iterator();
                List list = new LinkedList();
                while (keys.hasNext()) {
                    list.add((Integer)keys.next());
                }
                // Keys are written in ascending order, so an in-place overwrite with the same key
                // set puts each value back in its own slot.
                Collections.sort(list);

                int i = 0;
                for (Iterator iter = list.iterator(); iter.hasNext(); i++)
                {
                    int k = ((Integer)iter.next()).intValue();
                    String value = (String)record.values.get(k);
                    if (changesize) {
                        writeInt(pos + 12 + (i * 12), k);
                    }

                    // write long value
                    int writePos = pos + 12 + (i * 12) + 4;
                    // Each value must be a decimal long string, or Long.valueOf throws
                    // NumberFormatException.
                    long v = Long.valueOf(value).longValue();

                    byte[] bytes = new byte[8];
                    bytes[7] = (byte) (v >> 56 & 0xffL);
                    bytes[6] = (byte) (v >> 48 & 0xffL);
                    bytes[5] = (byte) (v >> 40 & 0xffL);
                    bytes[4] = (byte) (v >> 32 & 0xffL);
                    bytes[3] = (byte) (v >> 24 & 0xffL);
                    bytes[2] = (byte) (v >> 16 & 0xffL);
                    bytes[1] = (byte) (v >> 8 & 0xffL);
                    bytes[0] = (byte) (v & 0xffL);

                    try {
                        file.write(bytes, writePos, 8);
                    } catch (IndexOutOfBoundsException e) {
                        ReportLogger.log("write bytes error!");
                        // A failed write leaves earlier slots written and end-of-data unchanged.
                        return false;
                    }
                }

                if (changesize) {
                    // Advancing end-of-data by size makes records pack back to back; callers pass
                    // the current end as pos when appending.
                    writeSize(readSize() + size);
                }
                return true;
            }
        }
        return result;
    }

    /**
     * 起始点匹配是否找到目标记录
     * @param start 待匹配的起始点
     * @return 返回记录的pos，未找到则返回-1
     */
    private int findRecord(int start) {
        synchronized (lock) {
            // begin
            int pos = sizeOffset + 4;
            // end of stored data
            int size = readSize();
            // Each record's size field is the step to the next one. Example: records of 36 and 24
            // bytes sit at 23 and 59, with end 83.
            while (pos < size) {
                int step = readInt(pos);
                // Only the start field is compared, and the first match wins.
                if (start == readInt(pos + 4)) {
                    return pos;
                }
                pos += step;
            }
            return -1;
        }
    }

    /**
     * key值的比较
     * @param oldrecord 旧的记录
     * @param newrecord 新的记录
     * @return 两条记录的key值集合是否不同
     */
    private static boolean keysDiffer(Dispatcher.Record oldrecord, Dispatcher.Record newrecord) {
        // Example: keys {1,2} against {1,2} give false; {1,2} against {1,3} give true, as do maps
        // of different sizes.
        if (oldrecord.values.size() == newrecord.values.size()) {
            Iterator iter1 = oldrecord.values.keySet().iterator();
            Iterator iter2 = newrecord.values.keySet().iterator();
            while (iter1.hasNext()) {
                if (newrecord.values.get(iter1.next()) == null) {
                    return true;
                }
            }

            while (iter2.hasNext()) {
                if (oldrecord.values.get(iter2.next()) == null) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Deletes the file and opens it again with room for a record of recordSize more; the caller
     * has read the records out first.
     */
    private void grow(int recordSize) {
        // Everything stored is lost here; open then creates a fresh file with a header and
        // end-of-data 23 at the new capacity.
        synchronized (lock) {
            file.close();
            (new File(path)).delete();

            if (recordSize < pageSize) {
                capacity += pageSize;
            } else {
                // Example: recordSize 5000 adds 4096 + (4+1)*1024 = 9216 bytes.
                capacity += pageSize + ((recordSize / 1024 + 1) * 1024);
            }

            open();
        }
    }

    /**
     * 放置一条记录到文件中
     * @param record 待写入的记录
     */
    public final synchronized void put(Dispatcher.Record record) {
        boolean capacityExceeded;

        if (file == null || record == null) {
            return;
        }
        int recordSize = (record.values.size() * 12) + 12;

        // Example: end 4090, record 24, capacity 4096 gives 4114 > 4096, so the file must grow.
        capacityExceeded = readSize() + recordSize <= capacity ? false : true;

        int pos = findRecord(record.start);
        if (pos == -1) { // not exist
            if (capacityExceeded) {
                // readAll resets end-of-data to 23, so every record it returns must be written
                // back.
                HashMap records = readAll();

                grow(recordSize);

                Iterator iter = records.keySet().iterator();
                while (iter.hasNext()) {
                    // Records are appended again in HashMap iteration order, not their old file
                    // order.
                    writeRecords(readSize(), (Dispatcher.Record)records.get(iter.next()), true);
                }
            }
            writeRecords(readSize(), record, true);
        } else { // exists
            Dispatcher.Record oldrecord = readRecord(pos);
            // For a MergeRecord with the same start, its merger folds the stored values into
            // record. With SumMerger shared keys become sums and keys found only in the stored
            // record are dropped, which then counts as a key change.
            record.matches(oldrecord);

            boolean keysChanged = keysDiffer(oldrecord, record);

            if (keysChanged) {
                // the record layout changes, so all records are rewritten
                HashMap records = readAll();
                // The merged record replaces the stored version under its start value before the
                // rewrite.
                records.put(Integer.valueOf(record.start), record);

                if (capacityExceeded) {
                    grow(recordSize);
                }

                Iterator iter = records.keySet().iterator();
                while (iter.hasNext()) {
                    writeRecords(readSize(), (Dispatcher.Record)records.get(iter.next()), true);
                }
            } else {
                // Same keys, so the values are overwritten in place and end-of-data is left alone.
                writeRecords(pos, record, false);
            }
        }
    }

    /**
     * 读取所有记录，并将已存储数据的结束位置重置为起始位置
     * @return 返回所有记录集合
     */
    public final synchronized HashMap readAll() {
        HashMap records = new HashMap();

        synchronized (lock) {
            // begin
            int pos = sizeOffset + 4;
            // end of stored data
            int size = readSize();
            while (pos < size) {
                int step = readInt(pos);
                // Records are keyed by their start value; if two share a start, the one read later
                // replaces the earlier.
                records.put(
                        Integer.valueOf(readInt(pos + 4)),
                        readRecord(pos));
                pos += step;
            }
            // After this the file counts as empty even though the bytes remain; the caller must
            // write the records back to keep them.
            writeSize(sizeOffset + 4);
        }

        return records;
    }

    /**
     * 内部类，文件的封装类，提供MappedByteBuffer的读写控制。
     */
    private final class MappedFile {
        /** 文件大小 */
        private int size;
        /** channel */
        private FileChannel channel;
        /** MappedByteBuffer */
        private MappedByteBuffer buffer;
        /** 是否是新建的文件 */
        public boolean created = false;

        public MappedFile(String fileName, int filesize) throws IOException {
            size = filesize;
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
                created = true;
            } else {
                // For an existing file the filesize argument is ignored: the mapping uses the
                // file's length and the outer capacity follows it.
                size = (int)file.length();
                capacity = size;
            }
            channel = new RandomAccessFile(fileName, "rw").getChannel();
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, size);
            // load asks for the mapped pages to be brought into memory before use.
            buffer.load();
        }

        /**
         * 执行关闭操作
         */
        public final void close() {
            if (channel != null) {
                try {
                    buffer = null;
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 读取文件中某一位置的字节数组，并存放到bytes对象中
         * @param bytes 将读取的数据存放该对象
         * @param startPos 读取开始的位置
         * @param length 读取的长度
         * @return 实际读取的长度
         */
        public final int read(byte bytes[], int startPos, int length)
                throws IndexOutOfBoundsException {
            // Example: size 4096, startPos 4090, length 8 fails because 8 > 4096 - 4090.
            if (bytes.length < 0 || length < 0
                    || length > bytes.length + 0 || startPos < 0
                    || startPos > size || length > size - startPos) {
                throw new IndexOutOfBoundsException();
            }

            ((Buffer) buffer).position(startPos);
            // The shared buffer position moves on every call, so calls must not overlap; put and
            // readAll are synchronized and the record helpers also hold lock.
            buffer.get(bytes, 0, length);
            return length;
        }

        /**
         * 将某一字节数组写入到文件的某一位置处
         * @param bytes 要写入文件的字节数组
         * @param startPos 要写入文件的开始位置
         * @param length 要写入的长度
         */
        public final void write(byte bytes[], int startPos, int length)
                throws IndexOutOfBoundsException {
            if (bytes.length < 0 || length < 0
                    || length > bytes.length + 0 || startPos < 0
                    || startPos > size || length > size - startPos) {
                throw new IndexOutOfBoundsException();
            }

            ((Buffer) buffer).position(startPos);
            buffer.put(bytes, 0, length);
        }
    }
}
