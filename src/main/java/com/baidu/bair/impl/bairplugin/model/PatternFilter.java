/*
 * Serializable container of pattern lists. addPattern collects PatternRule objects into a private
 * list created on first use, and PatternEntry parses one pattern string together with an optional
 * numeric version.
 */
package com.baidu.bair.impl.bairplugin.model;

import android.util.AndroidException;

import java.io.Serializable;
import java.util.ArrayList;

public final class PatternFilter implements Serializable {

    public ArrayList prefixList;
    public ArrayList suffixList;
    public ArrayList globList;
    public ArrayList literalList;
    public boolean exclusive;
    private int counter = 0;
    private ArrayList patternList;
    public final ArrayList entries = new ArrayList();

    public final void addPattern(String pattern, int type) {
        // The pattern is interned so that equal strings share one instance; a null pattern throws
        // here before the list is created.
        PatternRule rule = new PatternRule(pattern.intern(), type);
        if (patternList == null) {
            patternList = new ArrayList();
        }
        patternList.add(rule);
    }

    public static final class PatternEntry implements Serializable {

        private final String pattern;

        private final String rawPattern;

        private final boolean glob;

        private final int version;

        public PatternEntry(String patternStr, String matter) {
            rawPattern = patternStr;
            // A leading '*' marks a glob and is stripped, e.g. *foo stores foo with glob true; an
            // empty string is not a glob.
            glob = patternStr.length() > 0 && patternStr.charAt(0) == '*';
            pattern = glob 
                    ? patternStr.substring(1).intern() : patternStr;
            // A missing version becomes -1, and a non-numeric one throws NumberFormatException.
            version = matter != null ? Integer.parseInt(matter) : -1;
        }

    }
    
    public static final class PatternException extends AndroidException {
        public PatternException() {
        }
        public PatternException(String name) {
            super(name);
        }
    }

}
