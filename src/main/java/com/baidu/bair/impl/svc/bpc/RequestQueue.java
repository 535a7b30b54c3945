/*
 * Queues BpcRequests and hands them to a transport from one background dispatch thread. start
 * picks an in-process router or a service binder. send queues a request and wakes the thread, and
 * sendDirect skips the queue with a blocking lookup. Dispatched requests stay in sentRequests by
 * id until ResponseHandler sees a final status. A type-2 request is also written to a
 * RequestSender after a delay unless that status came first.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;

import com.baidu.bair.impl.common.sync.WakeSignal;
import com.baidu.bair.impl.svc.bpc.store.RequestSender;
import com.baidu.bair.impl.svc.bpc.timing.TimingStats;
import com.baidu.bair.impl.svc.bpc.binding.LocalRouter;
import com.baidu.bair.impl.svc.bpc.binding.ServiceBinder;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestQueue {
    private int startCount = 0;
    /**
     * Delay before a type-2 request's PendingRequest runs on the scheduler.
     */
    private long retryDelayMs = 200L;

    ConcurrentLinkedQueue pendingQueue;

    /**
     * Maps requestId to PendingRequest for requests handed to the transport and not yet finished.
     */
    ConcurrentHashMap sentRequests;

    private DispatchThread dispatchThread;
    private ScheduledThreadPoolExecutor scheduler;

    ICacheLayer transport;
    RequestSender sender;

    Object queueLock;

    /**
     * While true, the dispatch thread skips draining; DispatchCallback sets it during a queue
     * rebuild.
     */
    boolean paused;

    WakeSignal waitNotifier;

    public RequestQueue() {
        this.pendingQueue = new ConcurrentLinkedQueue();
        this.sentRequests = new ConcurrentHashMap();

        this.dispatchThread = new DispatchThread();
        this.scheduler = new ScheduledThreadPoolExecutor(2);

        this.waitNotifier = new WakeSignal();
        this.queueLock = new Object();
        this.paused = false;
    }

    /**
     * Only the first call builds the transport, the sender and the thread, and later calls just
     * count, ignoring mode. This also keeps Thread.start from being called twice.
     */
    public final synchronized void start(int mode) {
        if (this.startCount == 0) {
            ResponseHandler inner = new ResponseHandler(this);

            switch (mode) {
                // Mode 1 gets no lifecycle callback, so its requests are not requeued when a
                // transport starts.
                case 1:
                    this.transport = new LocalRouter();
                    this.transport.setListener(inner);
                    this.transport.start();
                    break;
                default:
                    this.transport = new ServiceBinder();
                    DispatchCallback callback = new DispatchCallback(this);
                    this.transport.setLifecycle(callback);
                    this.transport.setListener(inner);
                    this.transport.start();
                    break;
            }

            // ServiceManager's runtime context must be set before start.
            this.sender = new RequestSender(ServiceManager.SingletonHolder.getInstance().runtime.context);

            this.dispatchThread.start();
        }

        this.startCount++;
    }

    /**
     * Returns the request's id at once; replies arrive later at the request's listener through
     * ResponseHandler.
     */
    public final String send(BpcRequest request) {
        TimingStats.getInstance().recordConnect(100, 0);
        TimingStats.getInstance().recordConnect(100, 3);

        request.state = 1;
        PendingRequest pending = new PendingRequest(request);

        // A type-2 request is queued for the transport and also scheduled for a sender write after
        // 200 ms. The delayed write is skipped only if a final reply has already set its state to
        // 2.
        if (request.type == 2) {
            this.scheduler.schedule(pending, this.retryDelayMs, TimeUnit.MILLISECONDS);
            TimingStats.getInstance().recordConnect(100, 2);
        } else {
            TimingStats.getInstance().recordConnect(100, 1);
        }

        synchronized (this.queueLock) {
            this.pendingQueue.add(pending);
        }

        this.waitNotifier.signal();

        return request.requestId;
    }

    /**
     * Blocks on the transport's lookup and skips the queue, sentRequests and the dispatch thread;
     * it returns whatever lookup gives, possibly null.
     */
    public final BpcRequest sendDirect(BpcRequest request) {
        TimingStats.getInstance().recordConnect(100, 0);

        request.state = 1;

        TimingStats.getInstance().recordConnect(100, 1);

        BpcRequest response = this.transport.lookup(request);

        if (response != null)
            TimingStats.getInstance().recordConnect(100, 3);
        else {
            TimingStats.getInstance().recordConnect(100, 4);
        }

        return response;
    }

    private final class DispatchThread extends Thread {
        public final void run() {
            while (!isInterrupted()) {
                try {
                    if (!RequestQueue.this.paused) {
                        while (!RequestQueue.this.pendingQueue.isEmpty()) {
                            // Peeks instead of polling, so a request the transport refuses stays
                            // at the head and is retried before later ones.
                            RequestQueue.PendingRequest pending = (RequestQueue.PendingRequest) RequestQueue.this.pendingQueue.peek();
                            BpcRequest request = pending.request;
                            if (request == null) {
                                RequestQueue.this.pendingQueue.poll();
                            } else {
                                // Stamped with the transport name and the send time on every
                                // attempt, retries included.
                                request.token = RequestQueue.this.transport.getName();
                                request.sendTime = System.currentTimeMillis();

                                // Registered before the transport takes it: its first reply can come
                                // back before keyFor returns.
                                RequestQueue.this.sentRequests.put(request.requestId, pending);
                                String key;
                                // PendingRequest writes the request out under this lock too.
                                synchronized (pending.lock) {
                                    key = RequestQueue.this.transport.keyFor(request);
                                }

                                TimingStats.getInstance().recordConnect(200, 0);
                                if (key != null) {
                                    // Leaves the queue only once the transport has accepted it.
                                    RequestQueue.this.pendingQueue.poll();

                                    TimingStats.getInstance().recordConnect(200, 3);
                                } else {
                                    RequestQueue.this.sentRequests.remove(request.requestId);
                                    TimingStats.getInstance().recordConnect(200, 4);
                                }

                                // Waits up to 2000 ms, or until send or onStop signals, then
                                // retries the same head request.
                                if (key == null)
                                    RequestQueue.this.waitNotifier.await(2000L);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Keep the dispatch loop alive if a single send fails.
                }
                // Sleep until a new request or a transport event wakes the thread.
                RequestQueue.this.waitNotifier.await();
            }
        }

        private DispatchThread() {
        }
    }

    /**
     * Pairs a request with a lock and a state. The state is 1 until the request is written to the
     * sender or finished by a reply, then 2. The lock orders the sender write, the transport
     * handoff and ResponseHandler's state change.
     */
    final class PendingRequest implements Runnable {
        BpcRequest request;
        Object lock;
        int state;

        public PendingRequest(BpcRequest request) {
            this.lock = new Object();
            this.request = request;
            this.state = 1;
        }

        @Override
        public final void run() {
            // Runs on the scheduler thread; only state 1 writes, so a request a final reply has
            // finished is not sent again.
            synchronized (this.lock) {
                switch (this.state) {
                    case 1:
                        RequestSender.OutgoingRequest outgoing = new RequestSender.OutgoingRequest();
                        Parcel dest = Parcel.obtain();

                        outgoing.requestId = this.request.requestId;
                        outgoing.key = RequestQueue.this.transport.getName();
                        this.request.writeToParcel(dest, 0);
                        outgoing.data = dest.marshall();

                        RequestQueue.this.sender.send(outgoing);
                        this.state = 2;

                        TimingStats.getInstance().recordConnect(300, 0);
                        break;
                }
            }
        }
    }

    public static final class RequestComparator implements Comparator {
        @Override
        public final int compare(Object lhs, Object rhs) {
            RequestQueue.PendingRequest a = (RequestQueue.PendingRequest) lhs;
            RequestQueue.PendingRequest b = (RequestQueue.PendingRequest) rhs;

            long aTime = a.request.createTime;
            long bTime = b.request.createTime;

            return aTime < bTime ? -1 : aTime > bTime ? 1 : 0;
        }
    }
}
