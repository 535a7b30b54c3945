package com.baidu.bair.impl.crash;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the report files (".baircrash") of a crash directory.
 */
final class CrashFileFilter implements FilenameFilter {

    CrashFileFilter(CrashFileLocator locator) {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".baircrash");
    }
}
