/*
 * Immutable pair of a pattern string and a type code, built by PatternFilter.addPattern; toString
 * labels types 0, 1 and 2 as LITERAL, PREFIX and GLOB and any other as '? ', so new
 * PatternRule("abc", 1) prints PatternMatcher{PREFIX: abc}.
 */
package com.baidu.bair.impl.bairplugin.model;

import java.io.Serializable;

public final class PatternRule implements Serializable {

    private final String pattern;

    private final int type;

    public PatternRule(String p, int type2) {
        pattern = p;
        type = type2;
    }

    public final String toString() {
        String localType = "? ";
        switch (type) {
            case 0 :
                localType = "LITERAL: ";
                break;
            case 1 :
                localType = "PREFIX: ";
                break;
            case 2 :
                localType = "GLOB: ";
                break;
            default:
                break;
        }
        return "PatternMatcher{" 
                + localType + pattern + "}";
    }
}
