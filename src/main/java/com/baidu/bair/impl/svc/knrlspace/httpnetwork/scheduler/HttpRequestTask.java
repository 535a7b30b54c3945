/*
 * Carries one HTTP request through a single attempt as a Runnable. run checks the current network
 * type against the request and checks the request's deadline, then calls onStart. It configures
 * the connection and dispatches on requestType to a raw-body POST, a resumable download to a file,
 * or a multipart file upload. The transfer methods write an outcome code into result.type, and run
 * reads it to decide between rescheduling (state 4, 7 or 8, with no callback yet) and delivering
 * the final callback through notifyCallback, which fires at most once. Other threads can act on
 * the same task through cancelRequest, setState and the connection attach and detach methods. The
 * transfer loops stop once state is no longer 1.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import android.content.Context;

import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.StateListener;
import com.baidu.bair.impl.common.sync.WakeSignal;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.NetStatReporter;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.DownloadRecord;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.RecordManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class HttpRequestTask implements Runnable {
    /**
     * Driven by every transfer method, and each of them disconnects and resets it in its finally
     * block; assigned by attachConnection and cleared by detachConnection under connectionLock.
     */
    HttpConnection connection;
    public Context context;
    /**
     * Set by notifyCallback when the final callback is delivered; startTime below is set in the
     * constructor.
     */
    public long finishTime;
    /**
     * Set once, under this object's monitor, by notifyCallback; the progress updates in the
     * transfer loops check it under the same monitor so no progress is reported after the final
     * callback has begun.
     */
    private boolean callbackDone;
    /**
     * Limits onStart to a single call even if run executes more than once for this task.
     */
    private boolean callbackStarted;
    private Object connectionLock = new Object();
    RequestBuilder config;
    private Object stateLock = new Object();
    /**
     * Stays 0 until configureConnection sets it to 1 (raw body), 2 (download) or 3 (file upload);
     * run switches on it to choose the transfer.
     */
    public int requestType = 0;
    /**
     * Counts reschedules caused by result.type 8 and is compared with request.retries; it lives on
     * this object, so it persists across repeated runs.
     */
    private int retryCount = 0;
    /**
     * run waits on this during its network-change delays; cancelRequest calls signal on the same
     * object.
     */
    private WakeSignal waiter = new WakeSignal();
    private long requestTime;
    /**
     * Outcome passed to the listener; the codes used here are 1 success, 2 cancelled, 4 network
     * not permitted, 8 retry, 16 incomplete or interrupted, 32 HTTP failure, 64 local file
     * problem, 128 out of date, and 0 for other failures.
     */
    public ContentPayload result;
    public long startTime;
    // 0 created, 1 running, 2 finished, 3 cancelled by user, 4/7/8 rescheduled,
    // 5 unknown result, 6 out of date
    public int state;

    /**
     * Starts in state 0 with a failure-typed result whose checksum carries the request id, so a
     * result delivered before any transfer is still a failure.
     */
    public HttpRequestTask(RequestBuilder iRequest, Context context) {
        this.callbackDone = false;
        this.callbackStarted = false;

        this.context = context;
        this.config = iRequest;
        state = 0;
        result = new ContentPayload();
        result.type = 0;
        result.checksum = iRequest.requestId;
        startTime = System.currentTimeMillis();
    }

    /**
     * Leaves state unchanged; it only signals the waiter and drops a live connection, which makes
     * a blocked read or write in a transfer method fail with an IOException.
     */
    final void cancelRequest() {
        waiter.signal();
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
    }

    /**
     * Writes are serialized through stateLock; equal values are skipped.
     */
    public final void setState(int st) {
        synchronized (stateLock) {
            if(state != st) {
                state = st;
            }
        }
    }

    /**
     * A null connection is rejected with false and the current connection is kept.
     */
    public final boolean attachConnection(HttpConnection connection) {
        if (connection == null) {
            return false;
        }
        synchronized (connectionLock) {
            this.connection = connection;
        }
        return true;
    }

    /**
     * Clears the connection only when one is attached and the task is not running (state 1);
     * returns whether it was cleared.
     */
    public final boolean detachConnection() {
        if (connection != null && 1 != state) {
            synchronized (connectionLock) {
                connection = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        // True means the task is to be rescheduled, so the final callback is withheld.
        boolean continueConn = false;
        final RequestBuilder request = this.config;
        // Captured before the transfer so that later reads can detect a network change during it.
        int previousNetwork = NetworkUtil.getNetworkType(context);

        if (state == 0) {
            // Only a fresh task is checked: the network type is tested bitwise against
            // request.bufferSize. Example: type 2 with bufferSize 3 gives 2 & 3 = 2, so state
            // becomes 1; bufferSize 1 gives 0, so result.type is 4 and state stays 0, which skips
            // the transfer.
            if ((request.bufferSize & previousNetwork) != 0) {
                setState(1);
            }
            else {
                result.type = 4;
            }
        }

        // Runs for any state. Example: startTime 10000 and timeout 5000 give a deadline of 15000;
        // at 15001 the result becomes 128 and state 2, so the transfer block below is skipped.
        if(System.currentTimeMillis() > request.startTime + request.timeout) {
            result.type = 128;
            result.name = "The request is out of date";
            setState(2);
        }

        try {
            // Only a running task transfers; an exception thrown by onStart is logged and does not
            // stop the transfer.
            if (1 == state) {
                try {
                    StateListener callback = request.listener;
                    if (callback != null
                            && !callbackStarted) {
                        callbackStarted = true;
                        callback.onStart();
                    }
                } catch (Exception e) {
                    HttpLog.error("onStart exception" + e.toString());
                }
                // A false return leaves result.type at 0 and skips the switch; requestType 0 would
                // also do nothing.
                if (configureConnection(request)) {
                    switch (requestType) {
                        case 1:
                            uploadRawData(request);
                            break;
                        case 2:
                            downloadToFile(request);
                            break;
                        case 3:
                            uploadFile(request);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any unexpected exception from configuration or transfer is logged, and the
            // post-processing below still runs on whatever result.type holds.
            HttpLog.error("unhandle exception" + e.toString());
        }

        try {
            // An interrupted or incomplete transfer (16) that was not cancelled (3) or outdated
            // (6) waits, then rechecks the network. A configured wait outside 100..60000 ms is
            // replaced by 3000; for example, 50 becomes 3000.
            if (16 == result.type
                    && 3 != state && 6 != state) {
                HttpLog.info("net interrupt, wait to identify...");
                int network_change_wed_delay_time = (Integer) HttpConfig.getInstance().values.get("httpnetwork_net_change_wait_time");
                if (network_change_wed_delay_time < 100 || network_change_wed_delay_time > 60000) {
                    network_change_wed_delay_time = 3000;
                }
                waiter.await(network_change_wed_delay_time);

                // When the network differs from the one seen at the start, the task waits again
                // for the shake delay (1000..120000 ms, otherwise 5000). If the new network passes
                // the bufferSize test, it is rescheduled as state 4.
                if (NetworkUtil.getNetworkType(context) != previousNetwork
                        && 3 != state && 6 != state) {
                    HttpLog.info("net change, wait to identify... ");
                    int network_change_state_delay_time = (Integer) HttpConfig.getInstance().values.get("httpnetwork_net_shake_delay_time");
                    if (network_change_state_delay_time < 1000 || network_change_state_delay_time > 120000) {
                        network_change_state_delay_time = 5000;
                    }
                    waiter.await(network_change_state_delay_time);

                    if (3 != state && 6 != state) {
                        HttpLog.info("network chanage");
                        if ((NetworkUtil.getNetworkType(context) & request.bufferSize) != 0) {
                            setState(4);
                            continueConn = true;
                        }
                    }
                } else {
                    HttpLog.info("net interrupt but network isn't chanaged");
                }
            }

            // Re-reads the network type, so this can differ from the value read above; it applies
            // only when state 4 was not chosen and the network still differs from the start.
            boolean doRetryNetChange = (16 == result.type)
                    && !continueConn
                    && (NetworkUtil.getNetworkType(context) != previousNetwork)
                    && 3 != state
                    && 6 != state
                    && 4 != state;

            // Covers the case where the precheck at the start found the network not permitted.
            boolean netNotAvailable = (4 == result.type)
                    && 3 != state
                    && 6 != state
                    && 4 != state;

            // request.cancelled decides here: when true the task is rescheduled as state 7, and
            // when false it ends with a type 4 failure.
            if (netNotAvailable || doRetryNetChange) {
                if (request.cancelled) {
                    setState(7);
                    continueConn = true;
                } else {
                    result.type = 4;
                    result.name = "canceled because AccessPolicy don't permissed";
                    continueConn = false;
                }
            }

            // Retries a type 8 outcome up to request.retries times. Example: with retries 2, the
            // first two type 8 results give state 8 and a reschedule, and the third is delivered
            // as a failure.
            if (8 == result.type
                    && 3 != state && 6 != state
                    && 4 != state) {
                if (retryCount < request.retries) {
                    retryCount++;
                    setState(8);
                    continueConn = true;
                } else {
                    continueConn = false;
                }
            }
            if (!continueConn) {
                try {
                    // Exceptions thrown by the listener are logged here so that the finally block
                    // still runs.
                    notifyCallback();
                } catch (Exception e) {
                    HttpLog.error("callback exception " + e.toString());
                }
            }
        } finally {
            // Runs whether or not the task was rescheduled: it marks the connection status and
            // passes this task to NetStatReporter.
            connection.setStatus(2);
            NetStatReporter.getInstance().report(this);
        }
    }

    /**
     * On a secure connection to a request that names a subject, connects and checks the
     * certificate; returns false, with result.type 0, when it does not match.
     */
    private boolean verifySubject(RequestBuilder request) throws IOException {
        if (connection.secure && request.userAgent != null) {
            connection.connect();
            if (!connection.verifyCertificate(request.userAgent)) {
                HttpLog.info("verify subject error");
                result.type = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Opens request.url, applies optional TLS key and trust material, chooses requestType, then
     * sets timeouts, headers and the HTTP method. Any false return leaves result.type 0.
     * downloadToFile calls it again to rebuild a connection.
     */
    private boolean configureConnection(RequestBuilder request) {
        boolean success = true;
        connection.open(request.url);

        // A connection that did not come up fails the request before any configuration is applied.
        if (!connection.isConnected()) {
            result.type = 0;
            return false;
        }

        if (connection.secure) {
            KeyStore keyStore = request.keyStore;
            KeyStore trustStore = request.trustStore;

            KeyManagerFactory keyManagerFactory = null;
            if (keyStore != null) {
                try {
                    keyManagerFactory = KeyManagerFactory.getInstance("X509");
                    // keyAlias is used as the key store password, so it must be non-null whenever
                    // keyStore is set; a null here throws out of this method into run's catch.
                    keyManagerFactory.init(keyStore, request.keyAlias.toCharArray());
                } catch (NoSuchAlgorithmException e) {
                    HttpLog.error("No the algorithm " + e.toString());
                } catch (KeyStoreException | UnrecoverableKeyException e) {
                    HttpLog.error("keys error " + e.toString());
                }
            }

            TrustManagerFactory trustManagerFactory = null;
            if (trustStore != null) {
                try {
                    trustManagerFactory = TrustManagerFactory.getInstance("X509");
                    trustManagerFactory.init(trustStore);
                } catch (NoSuchAlgorithmException e) {
                    HttpLog.error("No the algorithm " + e.toString());
                } catch (KeyStoreException e) {
                    HttpLog.error("Certificate error " + e.toString());
                }
            }

            // A custom SSLContext is installed only when at least one factory exists; passing null
            // for one side makes SSLContext.init use the default managers for that side.
            if (keyManagerFactory != null || trustManagerFactory != null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(keyManagerFactory != null ? keyManagerFactory.getKeyManagers() : null,
                            trustManagerFactory != null ? trustManagerFactory.getTrustManagers() : null, null);
                    connection.secureConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (NoSuchAlgorithmException e) {
                    HttpLog.error("No the algorithm " + e.toString());
                } catch (KeyManagementException e) {
                    HttpLog.error("keymanager execption " + e.toString());
                }
            }
        }

        // Later checks override earlier ones, so host beats method and method beats body. Example:
        // with both body and method set, requestType ends up 2 and the body is not sent.
        if (request.body != null) {
            this.requestType = 1;
        }

        if (request.method != null) {
            this.requestType = 2;
        }

        if (request.host != null) {
            this.requestType = 3;
        }

        int connect_timeout = HttpConfig.getInstance().getConnectionTimeout();
        int read_timeout = HttpConfig.getInstance().getConnectionReadTimeout();
        connection.setConnectTimeout(connect_timeout);
        connection.setReadTimeout(read_timeout);
        // The params entries are applied after this fixed header.
        connection.setRequestProperty("User-agent", "bairsvc");

        if(request.params != null) {
            Set<Map.Entry<String, String>> entries = request.params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        String method = null;
        switch (this.requestType) {
            case 1:
                method = "POST";
                connection.enableOutput();
                connection.enableInput();
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "keep-Alive");
                // Safe to read here, because requestType 1 is only chosen when body is non-null.
                Integer contentLength = request.body.length;
                connection.setRequestProperty("Content-type", "application/octet-stream");
                connection.setRequestProperty("Content-Length",
                        contentLength.toString());
                break;
            case 2:
                method = "GET";
                connection.enableInput();
                connection.enableDefaultCache();
                // The GET path takes its chunk size from HttpConfig.
                connection.setChunkedStreamingMode(HttpConfig.getInstance().getChunkSize());
                break;
            case 3:
                method = "POST";
                connection.enableOutput();
                connection.enableInput();
                connection.setRequestProperty("Connection", "keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                break;
            default:
                // None of body, method or host was set, so no transfer type applies.
                HttpLog.info("please set request type");
                result.type = 0;
                result.name = "invalid params";
                return false;
        }

        try {
            if (connection.secure) {
                // The method must be set on the underlying connection matching the scheme; a
                // ProtocolException resets the connection and fails the request.
                connection.secureConnection.setRequestMethod(method);
            } else {
                connection.plainConnection.setRequestMethod(method);
            }
        } catch (ProtocolException err) {
            HttpLog.info("set method error" + err.toString());
            result.type = 0;
            connection.reset();
            success = false;
        }
        return success;
    }

    /**
     * Finds a resume record by URL and prepares a cache file. It sends a Range header when
     * resuming and restarts from zero if Last-Modified changed or the server did not answer 206.
     * It streams chunks to disk while updating the record, then moves the file to the path in
     * request.method or keeps small bodies in memory. It returns true when it reaches the end,
     * including when state left 1 mid-stream.
     */
    private boolean downloadToFile(RequestBuilder request) {
        boolean fileCacheMode = true;
        boolean completeOk = false;
        byte[] recv_buffer = new byte[HttpConfig.getInstance().getReadBufferSize()];
        int received_bytes = 0;

        long localBytesRead = 0L;
        OutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        String localfile = null;
        InputStream responseStream = null;
        DownloadRecord record = null;

        ProgressTracker progress = new ProgressTracker(request.progressCallback);
        try {
            RecordManager netConfig = RequestScheduler.getNetConfig();
            record = netConfig.findByUrl(request.url);
            if (null == record) {
                // Without a record the partial data goes to a new cache file named by a random
                // UUID.
                localfile = KernelServiceFramework.InstanceHolder
                        .getInstance().getCacheDirectory()
                        + "/"
                        + UUID.randomUUID().toString();
            } else {
                localfile = record.location;
            }

            File file = new File(localfile);
            if (record != null) {
                // Resume only if the partial file holds at least the recorded byte count. Example:
                // a 1500-byte file with downloaded 1024 is truncated to 1024 and appended from
                // there, which drops bytes never recorded.
                if (file.length() >= record.downloaded && file.exists()) {
                    localBytesRead = record.downloaded;
                    fileOutputStream = new FileOutputStream(file, true);
                    fileChannel = ((FileOutputStream) fileOutputStream)
                            .getChannel();
                    fileChannel.truncate(localBytesRead);
                    fileChannel.position(localBytesRead);
                } else {
                    // The record and file disagree, so the record is dropped and the file is
                    // overwritten from zero.
                    netConfig.deleteByUrl(request.url);
                    fileOutputStream = new FileOutputStream(file);
                    fileChannel = ((FileOutputStream) fileOutputStream)
                            .getChannel();
                    localBytesRead = 0L;
                    record = null;
                    HttpLog.info("localFile not match record, re-downlod");
                }
            } else {
                fileOutputStream = new FileOutputStream(file);
                fileChannel = ((FileOutputStream) fileOutputStream)
                        .getChannel();
                localBytesRead = 0L;
            }

            if (record != null) {
                // Example: downloaded 1024 gives "bytes=1024-", asking only for the remaining
                // bytes.
                String range = "bytes=" + record.downloaded + "-";
                connection.setRequestProperty("Range", range);
            }

            if (!verifySubject(request)) {
                return false;
            }
            requestTime = System.currentTimeMillis();
            // The first response code read sends the request; any code of 400 or above ends the
            // download as type 32.
            int respCode = connection.getResponseCode();
            if (respCode >= 400) {
                HttpLog.info("responseCode " + respCode);
                result.type = 32;
                return false;
            }

            long lastModified;
            if (connection.secure) {
                lastModified = connection.secureConnection.getLastModified();
            } else {
                lastModified = connection.plainConnection.getLastModified();
            }
            // The Last-Modified value is compared with the one stored when the record was inserted
            // below.
            if (record != null) {
                // the remote file changed since the partial download, start over
                if (lastModified != record.lastModified) {
                    connection.disconnect();
                    connection.reset();
                    // The rebuilt connection is configured again without the Range header, so the
                    // full body is requested, and the file is reopened without append to empty it.
                    if (!configureConnection(request) || !verifySubject(request)) {
                        return false;
                    }
                    localBytesRead = 0L;
                    fileChannel.close();
                    fileOutputStream.close();
                    fileOutputStream = new FileOutputStream(file);
                    fileChannel = ((FileOutputStream) fileOutputStream)
                            .getChannel();
                }
            }

            // Re-read because the connection may have been rebuilt above.
            respCode = connection.getResponseCode();
            long contentLength = connection.getContentLength();
            if (respCode >= 400) {
                HttpLog.info("responseCode" + respCode);
                result.type = 32;
                return false;
            }

            if (contentLength > -1L) {
                // A range response reports only the remaining bytes, so the bytes already on disk
                // are added. Example: 1024 on disk plus 976 sent gives 2000. -1 (unknown length)
                // is left as is.
                contentLength += localBytesRead;
            }

            String fileName = request.method;
            File targetFile = new File(fileName);
            // The destination must not name a directory and its parent must already exist; the
            // IOExceptions thrown here go to ErrorMapper in the catch.
            if (fileName.endsWith(File.separator)) {
                throw new IOException(fileName + " is a directory!");
            }

            File parentDir = targetFile.getParentFile();
            if(!parentDir.exists()) {
                throw new IOException("Directory " + parentDir.getAbsolutePath() + " is not exist!");
            }

            long expected_bytes = 0L;
            long realReceived = 0L;
            // Only a 206 keeps the appended bytes. Any other success code, such as a 200 from a
            // server that ignored Range, sends the full body, so the file is emptied and counting
            // restarts at zero.
            if (206 == respCode) {
                expected_bytes = contentLength;
                realReceived = localBytesRead;
            } else {
                expected_bytes = connection.getContentLength();
                realReceived = 0L;
                fileChannel.close();
                fileOutputStream.close();
                fileOutputStream = new FileOutputStream(file);
                fileChannel = ((FileOutputStream) fileOutputStream)
                        .getChannel();
                localBytesRead = 0L;
            }
            // Progress begins at the bytes already on disk, so a resumed download does not restart
            // its progress at zero.
            progress.start(realReceived, expected_bytes);
            responseStream = new BufferedInputStream(
                    connection.getInputStream());

            // small responses are kept in memory instead of a file
            if (request.cached && expected_bytes < request.timeoutMs) {
                int maxToMem = (Integer) HttpConfig.getInstance().values.get("httpnetwork_max_to_mem_size");
                if (request.timeoutMs < (maxToMem < 0 ? 5000 : maxToMem)) {
                    fileCacheMode = false;
                    result.data = this.readStream(responseStream);
                }
            }

            if (fileCacheMode) {
                if (record == null) {
                    // The record is inserted before any byte is written, so an interrupted
                    // download can be resumed later.
                    netConfig.insert(request.url, localBytesRead, localfile,
                            "null", lastModified);
                }

                while (true) {

                    // A cancel or other state change ends the loop without error; the bytes
                    // written so far stay recorded.
                    if (1 != this.state) {
                        break;
                    }

                    received_bytes = responseStream.read(recv_buffer, 0,
                            recv_buffer.length);
                    if (received_bytes < 0) {

                        break;
                    } else if (received_bytes > 0) {
                        realReceived += received_bytes;

                        ByteBuffer bb = ByteBuffer.allocate(received_bytes);
                        ((Buffer) bb).clear();
                        bb.put(recv_buffer, 0, received_bytes);
                        ((Buffer) bb).flip();
                        // FileChannel.write may write fewer bytes than remain, so it loops until
                        // the buffer is drained. force(true) runs before the record is updated, so
                        // the recorded count never exceeds the bytes forced to storage.
                        while (bb.hasRemaining()) {
                            fileChannel.write(bb);
                        }
                        fileChannel.force(true);
                        netConfig.updateDownloaded(request.url, realReceived);

                        // update progress
                        synchronized (this) {
                            // 避免在callback回调后，再去更新状态
                            if (!this.callbackDone) {
                                progress.updateTransferred(realReceived);
                            }
                        }
                    }
                }
                // Checked only while still running and when the length is known. Example: expected
                // 2000 with 1800 received gives type 16, which run treats as a possible network
                // interruption.
                if (1 == this.state
                        && -1L != expected_bytes
                        && realReceived != expected_bytes) {
                    HttpLog.info("recv length error: real: " + realReceived + " expected: " + expected_bytes);
                    result.type = 16;
                    result.name = "recv data not complete";
                    return false;
                }
            }

            if (1 == this.state) {
                if (fileCacheMode) {
                    // recv ok, move the temporary file to its destination
                    synchronized (RequestScheduler.class) {
                        String dst = null;
                        if (!request.followRedirects) {
                            // Without followRedirects the target path comes from
                            // FileMover.toUniquePath; with it, an existing file at the exact path
                            // is deleted first, and a failed delete ends with type 64 and a false
                            // return.
                            dst = FileMover.toUniquePath(request.method);
                        } else {
                            fileName = request.method;
                            File dstfile = new File(fileName);
                            if (dstfile.exists() && !dstfile.delete()) {
                                HttpLog.info("The file exists and can't be remove");
                                result.name = "Local file IO exception occured: { the file"
                                        + request.method + " is busy!}";
                                result.type = 64;
                                return completeOk;
                            }
                            dst = fileName;
                        }
                        // The file is closed before the move; nulling the stream makes the finally
                        // block skip it, and closing an already closed FileChannel has no effect.
                        fileChannel.close();
                        fileOutputStream.close();
                        fileOutputStream = null;
                        FileMover.move(file, dst);
                        // The record is removed after the move, so the next request for this URL
                        // starts fresh.
                        netConfig.deleteByUrl(request.url);
                        HttpLog.info("download file success " + dst);
                        result.type = 1;
                        result.name = "byte contents";
                    }
                } else {
                    // In memory mode the body is already in result.data, so the partial cache file
                    // is discarded.
                    file.delete();
                    HttpLog.info("download file success and data is put in mem ");
                    result.type = 1;
                    result.compressed = true;
                }
            }
            // Also reached when state left 1 mid-stream, in which case result.type keeps its
            // earlier value.
            completeOk = true;
        } catch (IOException err) {
            HttpLog.info(err.toString());
            // result.type and result.name are filled from the exception by ErrorMapper.
            ErrorMapper.mapError(err, result);
        } finally {
            HttpLog.info("close connection");
            // Runs on every exit, including the early returns, so the streams are closed and the
            // connection is disconnected and reset before run post-processes the result.
            progress.stop();
            try {
                if (responseStream != null) {
                    responseStream.close();
                    responseStream = null;
                }
                if (fileChannel != null) {
                    fileChannel.close();
                    fileChannel = null;
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
            } catch (IOException ioe) {
                HttpLog.info(ioe.toString());
            }
            connection.disconnect();
            connection.reset();
            HttpLog.info("request is handled success");
        }
        return completeOk;
    }

    /**
     * Posts request.body and reads the body only on 200. Returns true even after an I/O error,
     * whose cause has been mapped into result.
     */
    private boolean uploadRawData(RequestBuilder request) {
        boolean complete = false;
        InputStream responseStream = null;
        OutputStream postStream = null;
        try {
            // Same subject check as verifySubject: it connects before the body is written and
            // fails as type 0 on a mismatch.
            if(connection.secure && request.userAgent != null) {
                connection.connect();
                if(!connection.verifyCertificate(request.userAgent)) {
                    HttpLog.info("verify subject error");
                    result.type = 0;
                    return complete;
                }
            }

            postStream = new BufferedOutputStream(connection
                    .getOutputStream());
            postStream.write(request.body);
            postStream.flush();
            requestTime = System.currentTimeMillis();

            // Reading the response code after the flush completes the exchange.
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. Example: 201 or 204 is reported as type 32 and its body
            // is not read.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                responseStream = new BufferedInputStream(connection
                        .getInputStream());
                result.data = this.readStream(responseStream);
                HttpLog.info("Send data success");
                result.type = 1;
            } else {
                HttpLog.info("Send data failed ResponseCode: " + responseCode);
                result.type = 32;
                responseStream = null;
            }
            complete = true;
        } catch (IOException ex) {
            ErrorMapper.mapError(ex, result);
            complete = true;
        } finally {
            try {
                if (postStream != null) {
                    postStream.close();
                    postStream = null;
                }
                if (responseStream != null) {
                    responseStream.close();
                    responseStream = null;
                }
            } catch (IOException ex) {
                HttpLog.info(ex.toString());
            }
            connection.disconnect();
            connection.reset();
        }
        return complete;
    }

    /**
     * Sends the file at the path in request.host as a single multipart form part. The
     * Content-Length is computed up front, then the file is streamed in chunks with progress, and
     * the response is read only if the task is still running after the last chunk.
     */
    private boolean uploadFile(RequestBuilder request) {
        boolean completeOk = false;
        InputStream responseStream = null;
        OutputStream requestStream = null;
        FileInputStream fileInputStream = null;
        int bufSize = 8192;
        int bufSizeConf = (Integer)HttpConfig.getInstance().values.get("httpnetwork_write_buf_size");
        // The configured write buffer is accepted only between 2048 bytes and 1 MiB. Example: 1024
        // falls back to 8192.
        if(bufSizeConf >= 2048 && bufSizeConf <= 1024 *1024) {
            bufSize = bufSizeConf;
        }
        byte[] buffer = new byte[bufSize];
        ProgressTracker progress = new ProgressTracker(request.progressCallback);

        try {
            String endLine = "\r\n";
            File sendFile = new File(request.host);
            String BOUNDARY = "----WebKitFormBoundary5QQPSty5lkuBVTKc";
            int bytes = 0;
            // A missing file fails as type 64 before any header is set.
            if (!sendFile.exists()) {
                HttpLog.info("The file don't exist!");
                result.type = 64;
                result.name = " file don't exist";
                return completeOk;
            } else {
                fileInputStream = new FileInputStream(sendFile);
            }

            this.connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            StringBuilder filePart = new StringBuilder();
            StringBuilder terminalPart = new StringBuilder();
            filePart.append("--");
            filePart.append(BOUNDARY);
            filePart.append("\r\n");
            filePart.append("Content-Disposition: form-data; name=\"file\";");
            filePart.append("filename=\"");
            filePart.append(sendFile.getName());
            filePart.append("\"" + endLine);
            filePart.append("Content-Type: application/octet-stream" + endLine + endLine);
            terminalPart.append(endLine);
            terminalPart.append("--");
            terminalPart.append(BOUNDARY);
            terminalPart.append("--");
            terminalPart.append(endLine);
            // The length must equal exactly what is written. The header and trailer are counted
            // and written with the same getBytes() call, so the count matches the default charset
            // encoding used below.
            long length = filePart.toString().getBytes().length + sendFile.length()
                    + terminalPart.toString().getBytes().length;
            this.connection
                    .setRequestProperty("Content-Length", String.valueOf(length));

            // The certificate check comes after the headers are set but before the output stream
            // is opened.
            if(connection.secure && request.userAgent != null) {
                connection.connect();
                if(!connection.verifyCertificate(request.userAgent)) {
                    HttpLog.info("verify subject error");
                    result.type = 0;
                    return completeOk;
                }
            }

            requestStream = new BufferedOutputStream(
                    connection.getOutputStream());
            requestTime = System.currentTimeMillis();
            requestStream.write(filePart.toString().getBytes());
            requestStream.flush();
            // Progress counts file bytes only, from 0 to the file length, excluding the multipart
            // header and trailer.
            progress.start(0L, sendFile.length());

            while (true) {
                // Stops when the task leaves state 1 or the file is exhausted; bytes is the
                // running total passed to progress.
                if (1 != this.state)
                    break;

                int nread = fileInputStream.read(buffer, 0, buffer.length);
                if (nread <= 0)
                    break;

                requestStream.write(buffer, 0, nread);
                requestStream.flush();
                bytes += nread;

                // update progress
                synchronized (this) {
                    // 避免在callback回调后，再去更新状态
                    if (!this.callbackDone) {
                        progress.updateTransferred(bytes);
                    }
                }
            }

            // The trailer and response are handled only while still running. If the loop stopped
            // early, completeOk still becomes true with result.type unchanged.
            if (1 == this.state) {
                requestStream.write(terminalPart.toString().getBytes());
                requestStream.flush();
                requestStream.close();
                responseStream = new BufferedInputStream(this.connection
                        .getInputStream());
                // The response body is stored before the code is checked, so it is kept even on a
                // non-200 answer, which gives type 32.
                result.data = this.readStream(responseStream);
                int responseCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    HttpLog.info("Upload file success");
                    result.type = 1;
                } else {
                    HttpLog.info("Upload file failed");
                    result.type = 32;
                }
            }
            completeOk = true;
        } catch (IOException ex) {
            ErrorMapper.mapError(ex, result);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                    fileInputStream = null;
                }
                if (requestStream != null) {
                    requestStream.close();
                    requestStream = null;
                }
                if (responseStream != null) {
                    responseStream.close();
                    responseStream = null;
                }
            } catch (IOException ex) {
                HttpLog.info(ex.toString());
            }
            progress.stop();
            connection.disconnect();
            connection.reset();
        }
        return completeOk;
    }

    /**
     * Reads until end of stream, a read of zero bytes, or the task leaving state 1. Each chunk
     * allocates a buffer of the new total and copies the previous bytes into it. Example: chunks
     * of 4096 and 1000 give buffers of 4096, then 5096. It returns null when nothing was read.
     */
    private byte[] readStream(InputStream inputstream) throws IOException {
        byte[] byteArray = null;
        byte[] recv_buffer = new byte[HttpConfig.getInstance().getReadBufferSize()];
        int received_bytes = 0;
        ByteBuffer bb = null;
        ByteBuffer bbTemp = null;
        int realRead = 0;

        while (true) {
            if (1 != this.state) {
                break;
            }

            received_bytes = inputstream.read(recv_buffer, 0,
                    recv_buffer.length);
            if (received_bytes <= 0) {
                break;
            }
            realRead += received_bytes;
            bbTemp = ByteBuffer.allocate(realRead);
            if (bb != null) {
                bbTemp.put(bb.array());
            }
            bbTemp.put(recv_buffer, 0, received_bytes);
            bb = bbTemp;
        }

        if (bb != null) {
            byteArray = bb.array();
        }
        return byteArray;
    }

    /**
     * The check and set of callbackDone under the monitor make this run at most once per task,
     * even if called from several threads. A cancelled task (3) gets onCancel with type 2. An
     * outdated task (6) is reported as 128. Types outside the listed codes, for example 5, are
     * turned into a type 0 failure and leave state 5. With no listener only a log line is written
     * and state is left unchanged.
     */
    public final void notifyCallback() {
        synchronized (this) {
            if(callbackDone) {
                return;
            }

            callbackDone = true;
        }
        this.finishTime = System.currentTimeMillis();

        StateListener callback = this.config.listener;
        HttpLog.info("callback" + this.config.requestId);

        if (3 == state) {
            result.type = 2;
            result.name = "cancel by user";
            if (callback != null) {
                // The cancel path returns right after onCancel and state 2, so onFailure is never
                // also called for a cancelled task.
                callback.onCancel(result);
            }
            setState(2);
            return;
        }

        if(6 == state) {
            result.type = 128;
            result.name = "The request is out of date";
        }

        if (callback != null) {
            switch (result.type) {
            case 0:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
                callback.onFailure(result);
                setState(2);
                break;
            case 1:
                callback.onSuccess(result);
                setState(2);
                break;
            default:
                result.type = 0;
                result.name = "unkown exception";
                callback.onFailure(result);
                setState(5);
                break;
            }
        } else {
            HttpLog.info("callback is null");
        }
    }
}
