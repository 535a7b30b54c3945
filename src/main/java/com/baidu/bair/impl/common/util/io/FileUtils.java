/*
 * Two static file helpers: copyFile copies a whole file through NIO channels, and uniqueFilePath
 * finds the first name in a directory that is not yet taken by adding a bracketed counter before
 * the extension.
 */
package com.baidu.bair.impl.common.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 简单的文件操作工具类。
 *
 */
public final class FileUtils {
    /**
     * 拷贝文件。
     *
     * @param src  源文件
     * @param dest 目标文件
     *
     * @throws java.io.IOException 异常
     */
    public static void copyFile(final File src, final File dest) throws IOException {
        try {
            FileInputStream inFile = new FileInputStream(src);
            FileOutputStream outFile = new FileOutputStream(dest);
            FileChannel inChannel = inFile.getChannel();
            FileChannel outChannel = outFile.getChannel();
            long size = inChannel.size();
            // The full source size is passed to a single transferTo call starting at offset 0.
            inChannel.transferTo(0, size, outChannel);
            inFile.close();
            inChannel.close();
            outFile.close();
            outChannel.close();
        } catch (IOException iex) {
            // Any IOException from opening, transferring or closing comes out as a new IOException
            // that names both paths.
            throw new IOException("Fail to Copy file "
                                  + src.getAbsolutePath() + " to "
                                  + dest.getAbsolutePath());
        }
    }

    /**
     * 检索文件是否已存在，若已存在，生成唯一的文件路径（数字后附）
     *
     * @param fileDirectory 文件目录
     * @param fileName      文件名
     * @param num           唯一后缀
     *
     * @return 文件路径
     */
    public static String uniqueFilePath(final String fileDirectory,
                                        final String fileName,
                                        final int num) throws IOException {
        String fileNameLocal = fileName;
        int numLocal = num;
        // Loops until it finds a path that does not exist; num is the first counter tried, and it
        // goes up by one per collision.
        while (true) {
            File file = new File(fileDirectory + File.separator + fileNameLocal);
            if (!file.exists()) {
                return file.getAbsolutePath();
            }
            String fileNameNew = "";
            String suffix = "";
            int nameLength = fileNameLocal.lastIndexOf(".");
            if (nameLength >= 0) {
                suffix = fileNameLocal.substring(nameLength);
                fileNameNew = fileNameLocal.substring(0, nameLength);
            } else {
                suffix = "";
                fileNameNew = fileNameLocal;
            }
            // The split is at the last dot of the current candidate, so with a.txt and a(1).txt
            // taken and num 1 the result is a(1)(2).txt, and a name with no dot, such as readme,
            // becomes readme(1).
            fileNameLocal = fileNameNew + "(" + numLocal + ")" + suffix;
            numLocal++;
        }
    }
}
