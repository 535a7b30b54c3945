package com.baidu.bair.ext.svc.download;

public interface DownloadCallback {
    
    /**
     * Called with a chunk of data and its offset within the url content.
     */
    void onData(final String url, final int offset, final byte[] data);
}
