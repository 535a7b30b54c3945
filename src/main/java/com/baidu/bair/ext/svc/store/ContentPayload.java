/*
 * Mutable payload holder. charset defaults to the platform default name, checksum to null and
 * compressed to false.
 */
package com.baidu.bair.ext.svc.store;

import java.nio.charset.Charset;

public final class ContentPayload {

    public byte[] data;

    public String name;

    public String charset = Charset.defaultCharset().name();

    public int type;

    public String checksum = null;

    public boolean compressed = false;
}
