/*
 * Connects BpcRequest messages to a TaskService. Each payload starts with an Integer opcode read
 * through ParcelCodec, followed by that opcode's arguments in order. keyOf runs the commands 1 to
 * 4 (download, cancel, pause, resume) and reports their outcomes through sendResponse to the
 * registered IResponseListener. fetch answers queries 5 and 6 by returning a reply it builds
 * directly. attach starts the shared TaskManager and flush stops it.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IRequestHandler;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.bpc.ParcelCodec;

import java.util.List;

public final class TaskRequestHandler implements IRequestHandler {

    /**
     * Null until setListener runs; responses sent before then are dropped.
     */
    private IResponseListener callback;

    private StorageManager service = new TaskService();

    @Override
    public final String keyOf(BpcRequest request) {
        // Each read moves the parcel position forward, so the argument reads below must follow the
        // order in which they were written.
        switch ((Integer) ParcelCodec.readObject(request.payload)) {
            case 1:
                ResultCallback resultCallback1 = new ResultCallback(request);

                String url = (String) ParcelCodec.readObject(request.payload);
                String filePath = (String) ParcelCodec.readObject(request.payload);

                StorageConfig config = (StorageConfig) ParcelCodec.readObject(request.payload);
                // A null result means the download was rejected, and code 9 is sent. On success
                // nothing is sent here; start, progress and result arrive later through the
                // ResultCallback tied to this request.
                if (service.download(url, filePath, config, resultCallback1) == null) {
                    sendResponse(9, request, null, 1);
                }
                break;

            case 2:
                String taskId = (String) ParcelCodec.readObject(request.payload);
                if (service.cancelTask(taskId)) {
                    sendResponse(1, request, null, 1);
                } else {
                    sendResponse(2, request, null, 1);
                }
                break;

            case 3:
                String taskId1 = (String) ParcelCodec.readObject(request.payload);
                if (service.pauseTask(taskId1)) {
                    sendResponse(10, request, null, 1);
                } else {
                    sendResponse(11, request, null, 1);
                }
                break;

            case 4:
                ResultCallback resultCallback2 = new ResultCallback(request);
                String taskId2 = (String) ParcelCodec.readObject(request.payload);
                if (service.resumeTask(taskId2, resultCallback2)) {
                    // The only immediate reply in keyOf sent with status 0; events from the
                    // resumed task then follow through resultCallback2.
                    sendResponse(12, request, null, 0);
                } else {
                    sendResponse(13, request, null, 1);
                }
                break;
            default:
                break;
        }
        // The request id is returned whatever the opcode, including unknown ones.
        return request.requestId;
    }

    @Override
    public final BpcRequest fetch(BpcRequest request) {
        BpcRequest reply = null;
        switch ((Integer) ParcelCodec.readObject(request.payload)) {
            case 5:
                String taskId = (String) ParcelCodec.readObject(request.payload);
                // Null when the task is unknown; the null is still written into the reply.
                StorageEntry info = service.getTaskInfo(taskId);
                Parcel parcel = Parcel.obtain();
                ParcelCodec.writeObject(parcel, info);
                parcel.setDataPosition(0);
                reply = new BpcRequest(request);
                reply.payload = parcel;
                reply.status = 1;
                break;

            case 6:
                List infos = service.list();
                Parcel parcel2 = Parcel.obtain();
                // Entries are written one after another, with no count written before them.
                for (Object storageEntry : infos) {
                    ParcelCodec.writeObject(parcel2, storageEntry);
                }
                // Rewinds the parcel so the receiver reads from the start.
                parcel2.setDataPosition(0);
                reply = new BpcRequest(request);
                reply.payload = parcel2;
                reply.status = 1;
                break;
            default:
                break;
        }
        // Null for an opcode other than 5 or 6.
        return reply;
    }

    @Override
    public final void setListener(IResponseListener listener) {
        callback = listener;
    }

    @Override
    public final void attach(Context context) {
        TaskManager.getInstance(context).start();
    }

    @Override
    public final void flush() {
        // The null context is used only if no manager exists yet; after attach, the existing
        // instance is returned.
        TaskManager.getInstance(null).stop();
    }

    /**
     * Writes the reply as the code followed by the entry (which may be null), copies it onto a new
     * BpcRequest built from the original, and gives it to the listener. Always returns 0.
     */
    private int sendResponse(int what, BpcRequest request, StorageEntry entry, int status) {
        BpcRequest reply = new BpcRequest(request);
        Parcel parcel = Parcel.obtain();
        ParcelCodec.writeObject(parcel, what);
        ParcelCodec.writeObject(parcel, entry);
        parcel.setDataPosition(0);
        reply.payload = parcel;
        reply.status = status;
        if (callback != null) {
            callback.onResponse(reply);
        }
        return 0;
    }

    /**
     * Forwards each listener event to the original request as a response code. Start (3) and
     * progress (7) are sent with status 0; cancel (4), failure (5), success (6) and removed (8)
     * are sent with status 1.
     */
    private final class ResultCallback implements StorageListener {

        private BpcRequest request;

        public ResultCallback(BpcRequest req) {
            request = req;
        }

        @Override
        public final void onStart(StorageEntry info) {
            sendResponse(3, request, info, 0);
        }

        @Override
        public final void onSuccess(StorageEntry info) {
            sendResponse(6, request, info, 1);
        }

        @Override
        public final void onFailure(StorageEntry info) {
            sendResponse(5, request, info, 1);
        }

        @Override
        public final void onCancel(StorageEntry info) {
            sendResponse(4, request, info, 1);
        }

        @Override
        public final void onRemoved(StorageEntry info) {
            sendResponse(8, request, info, 1);
        }

        @Override
        public final void onProgress(StorageEntry info) {
            sendResponse(7, request, info, 0);
        }
    }

}
