package com.baidu.bair.impl.crash.net;

import com.baidu.bair.impl.util.FileHashUtil;

/**
 * Names a crash by what it is, not when it happened: the md5 of the exception classes and their
 * frames. The key goes into file names and the crash counter, so it holds hex digits only.
 */
public final class CrashKeyBuilder {

    public static String getExceptionKey(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = ex; t != null && sb.length() < 65536; t = t.getCause()) {
            sb.append(t.getClass().getName()).append('\n');
            appendFrames(sb, t.getStackTrace());
        }
        return FileHashUtil.stringMd5(sb.toString());
    }

    public static String getStackTraceKey(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        appendFrames(sb, stack);
        return FileHashUtil.stringMd5(sb.toString());
    }

    private static void appendFrames(StringBuilder sb, StackTraceElement[] stack) {
        if (stack != null) {
            for (StackTraceElement e : stack) {
                sb.append(e.toString()).append('\n');
            }
        }
    }
}
