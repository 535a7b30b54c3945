/*
 * Lifecycle hooks a RequestQueue gives its service-binder transport. When the transport starts,
 * the hook pauses dispatch and gathers the in-flight and waiting requests. It sorts them oldest
 * first and installs them as the new pending queue so they go out again. When the transport stops,
 * the hook wakes the dispatch thread.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.timing.TimingStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

final class DispatchCallback implements ILifecycleListener {
    final RequestQueue owner;

    DispatchCallback(RequestQueue requestQueue) {
        this.owner = requestQueue;
    }

    @Override
    public final void onStart() {
        this.owner.paused = true;

        ConcurrentLinkedQueue current;

        // Swapped under queueLock so that send() adds to the new, empty queue while the old one is
        // drained here.
        synchronized (this.owner.queueLock) {
            current = this.owner.pendingQueue;
            this.owner.pendingQueue = new ConcurrentLinkedQueue();
        }

        ConcurrentLinkedQueue temp = new ConcurrentLinkedQueue();
        List ordered = new ArrayList();

        // Requeue already sent and still pending requests, oldest first.
        Iterator it = this.owner.sentRequests.keySet().iterator();
        while (it.hasNext()) {
            // Entries stay in sentRequests; the dispatch thread puts them again under the same id
            // when it resends them.
            ordered.add(this.owner.sentRequests.get(it.next()));
        }
        while (!current.isEmpty()) {
            ordered.add((RequestQueue.PendingRequest) current.poll());
        }

        Collections.sort(ordered, new RequestQueue.RequestComparator());
        for (Iterator i = ordered.iterator(); i.hasNext(); ) {
            temp.add((RequestQueue.PendingRequest) i.next());
        }

        synchronized (this.owner.queueLock) {
            // Requests that arrived during the rebuild go after the sorted ones, in arrival order
            // rather than by creation time.
            while (!this.owner.pendingQueue.isEmpty())
                temp.add((RequestQueue.PendingRequest) this.owner.pendingQueue.poll());
            this.owner.pendingQueue = temp;
        }

        this.owner.paused = false;

        TimingStats.getInstance().recordConnect(400, 0);
    }

    @Override
    public final void onStop() {
        this.owner.waitNotifier.signal();
    }
}
