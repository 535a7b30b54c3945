package com.baidu.bair.impl.crash.log;

/**
 * The crash subsystem's internal log.
 */
public interface LogWriter {
}
