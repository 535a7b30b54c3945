package com.baidu.bair.impl.crash.log;

/**
 * The default crash log, which writes nothing.
 */
public final class DefaultLogger implements LogWriter {
}
