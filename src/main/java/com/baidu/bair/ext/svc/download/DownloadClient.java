/*
 * Download contract. download starts a request and reports through a DownloadCallback. prepare
 * returns a DownloadResult that pairs a status with bytes.
 */
package com.baidu.bair.ext.svc.download;

public interface DownloadClient {
    
    String download(String url,byte[] buffer,int flags,DownloadCallback callback,long timeout);

    DownloadResult prepare(String url,byte[] data);

    final class DownloadResult {

        public byte[] data;

        public int status;

        public DownloadResult(final int status,final byte[] data){
            this.data = data;
            this.status = status;
        }
    }
}
