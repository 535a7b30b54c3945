/*
 * Process-wide singleton that queues requests, dispatches them to handlers chosen by priority, and
 * routes results back to listeners registered by name. submit puts a RequestTask on a queue and
 * signals the worker thread; the worker drains the queue and, for each request, either completes
 * it as loaded if it has expired, hands it to the handler's keyOf, or fails it when there is no
 * handler or keyOf returns null. Completions run on a two-thread scheduler and go through
 * RequestCacheResponseHandler, which needs the task in inFlight before the response arrives. The
 * first register call wires up the handlers, creates the RequestSender and starts the worker, so
 * handlers must be registered before it. On the worker's first pass, stored requests are reloaded
 * and resubmitted unless a filter accepts their key.
 */
package com.baidu.bair.impl.svc.bpc;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.impl.common.sync.WakeSignal;
import com.baidu.bair.impl.svc.bpc.store.RequestSender;
import com.baidu.bair.impl.svc.bpc.timing.TimingStats;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestCacheManager {

	/**
	 * True only until the worker's first pass, which restores stored requests exactly once.
	 */
	private boolean initPending = true;

	/**
	 * Filled by submit and emptied by the worker in drainRequests, so dispatch happens on the
	 * worker thread and not on the caller's.
	 */
	private ConcurrentLinkedQueue requestQueue = new ConcurrentLinkedQueue();
	/**
	 * Maps requestId to its RequestTask until RequestCacheResponseHandler sees a final status; a
	 * later put for the same id replaces the earlier task.
	 */
	ConcurrentHashMap inFlight = new ConcurrentHashMap();

	/**
	 * Counts register calls; the call that sees 0 does the one-time setup.
	 */
	public AtomicInteger initCount = new AtomicInteger();

	private WorkerThread worker = new WorkerThread();

	/**
	 * submit signals it after queueing, and the worker waits on it between passes.
	 */
	public WakeSignal dispatcher = new WakeSignal();

	/**
	 * One shared listener, given to every handler in register and called by FailTask and
	 * SuccessTask.
	 */
	private IResponseListener responseHandler = new RequestCacheResponseHandler(this);

	/**
	 * Tries again to remove a stored copy that loadFromStore did not find. Trace: loadFromStore
	 * misses and schedules this in 1 s; a miss sets attempts to 1 and reschedules; a second miss
	 * sets it to 2 and records a drop, so there are three lookups in all.
	 */
	private final class RetryTask implements Runnable {
		private String key;
		private int attempts = 0;

		public RetryTask(String key) {
			this.key = key;
		}

		@Override
		public final void run() {
			if (sender.find(key) != null) {
				sender.remove(key);
			} else {
				attempts++;
				if (attempts < 2) {
					// The same instance is rescheduled, so attempts carries over between runs.
					scheduler.schedule(this, 1000,
							TimeUnit.MILLISECONDS);
				} else {
					// drop it
					TimingStats.getInstance().recordRequest(1200, 0);
				}
			}
		}
	}

	/**
	 * Marks the request failed (status 2) and routes it through responseHandler on a scheduler
	 * thread.
	 */
	private final class FailTask implements Runnable {
		BpcRequest request;

		public FailTask(BpcRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			request.status = 2; // failed
			responseHandler.onResponse(request);
		}
	}

	/**
	 * Marks the request loaded (status 3) and routes it through responseHandler on a scheduler
	 * thread.
	 */
	private final class SuccessTask implements Runnable {
		BpcRequest request;

		public SuccessTask(BpcRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			request.status = 3; // loaded
			responseHandler.onResponse(request);
		}
	}

	/**
	 * One dispatch of a request; also rescheduled by RequestCacheResponseHandler for failed
	 * persistent requests, so run() may execute many times on the scheduler threads.
	 */
	final class RequestTask implements Runnable {

		/**
		 * Incremented on every run, and the backoff in RequestCacheResponseHandler grows with it.
		 */
		int retryCount = 0;
		/**
		 * Starting backoff in milliseconds; RequestCacheResponseHandler raises it and caps it at one
		 * hour.
		 */
		long delay = 10000; // 10s
		/**
		 * The relationship given to submit; RequestCacheResponseHandler uses it to pick the
		 * listener from listeners.
		 */
		String key;

		/**
		 * The same object is dispatched on every run, so sendTime and status changes persist
		 * across retries.
		 */
		BpcRequest request;

		public RequestTask(String key, BpcRequest request) {
			this.key = key;
			this.request = request;
		}

		@Override
		public final void run() {
			// Counted before dispatch; a task first dispatched by drainRequests is not counted, so
			// the first RequestTask.run makes it 1.
			retryCount++;

			TimingStats.getInstance().recordRequest(600, 0);

			// A request past its lifetime is completed as loaded without reaching a handler. For
			// example, createTime 1000, cacheTtl 500 and a current time of 2000 give 1500 < 2000,
			// so a SuccessTask runs.
			if (request.createTime + request.cacheTtl <  System.currentTimeMillis()) {
				SuccessTask task = new SuccessTask(request);
				// The task must be in inFlight before the completion runs, or
				// RequestCacheResponseHandler finds no task and ignores the response.
				inFlight.put(request.requestId, this);
				scheduler.execute(task);
				TimingStats.getInstance().recordRequest(600, 4)/* dropped */;
			} else {
				// Handlers are keyed by the request's priority, as stored by registerCache.
				IRequestHandler handler = (IRequestHandler) caches.get(request.priority);
				if (handler != null) {

					// Registered before keyOf, so a response that the handler delivers during or
					// right after keyOf still finds the task.
					inFlight.put(request.requestId, this); 
					request.sendTime = System.currentTimeMillis();

					// A non-null key only means the handler accepted the request; the result comes
					// back later through the listener given to the handler in register.
					String result = handler.keyOf(request);

					TimingStats.getInstance().recordRequest(600, 3)/* reqd-out */;

					// A null key counts as immediate failure, and the failure is delivered
					// asynchronously through FailTask.
					if (result == null) {
						FailTask task = new FailTask(request);
						inFlight.put(request.requestId, this);
						scheduler.execute(task);
					}

				} else {

					// No handler for this priority, so the request fails instead of waiting
					// forever.
					FailTask task = new FailTask(request);
					inFlight.put(request.requestId, this);
					scheduler.execute(task);
					TimingStats.getInstance().recordRequest(600, 4)/* dropped */;

				}
			}
			TimingStats.getInstance().recordRequest(700, 0) /*
															 * tasks scheduled
															 */;
		}
	}

	/**
	 * The first call does the setup; later calls only add or replace the listener for from.
	 * Handlers added to caches after the first call never get setListener or attach.
	 */
	public final void register(Context context, String from,
			IResponseListener aidlCallback) {
		if (initCount.getAndIncrement() == 0) {

			Iterator itr = caches.keySet().iterator();
			while (itr.hasNext()) {
				IRequestHandler handler = (IRequestHandler) caches.get(itr.next());
				// also register who handles what
				if (handler != null) {
					// Sends handler responses through the shared response handler, which looks up
					// inFlight before notifying listeners.
					handler.setListener(responseHandler);
					handler.attach(context);
				}
			}

			// The worker uses the sender on its first pass, so it must exist before worker.start.
			sender = new RequestSender(context);
			worker.start();
		}
		// A listener is keyed by from; a second register with the same from replaces the first.
		listeners.put(from, aidlCallback);
	}

	/**
	 * Null until the first register; both the worker and loadFromStore depend on it.
	 */
	private RequestSender sender;

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile RequestCacheManager instance;

	/**
	 * Returns the request id at once; the outcome reaches the listener that was registered under
	 * the same name as relationship. Nothing is dispatched until register has started the worker.
	 */
	public final String submit(String relationship, BpcRequest request) {

		TimingStats.getInstance().recordRequest(500, 0) /* reqd-in */;
		TimingStats.getInstance().recordRequest(500, 3) /* total */;

		// Type 2 marks a persistent request, which RequestCacheResponseHandler retries on failure.
		if (request.type == 2) { // persistent request
			TimingStats.getInstance().recordRequest(500, 2) /* persist-in */;
		} else {
			TimingStats.getInstance().recordRequest(500, 1) /* volatile-in */;
		}

		String queryId = request.requestId;

		RequestTask task = new RequestTask(relationship, request);
		requestQueue.add(task);
		dispatcher.signal();
		return queryId;
	}

	/**
	 * Filters keyed by relationship; a later addFilter with the same relationship replaces the
	 * earlier one.
	 */
	private ConcurrentHashMap filters = new ConcurrentHashMap();

	private final class WorkerThread extends Thread {
		@Override
		public final void run() {

			while (!isInterrupted()) {
				// Cleared before the restore runs, so a failure during the restore does not cause
				// it to run again.
				if (initPending) {
					initPending = false;
					List sentOut = sender.loadAll();
					Iterator itr = filters.keySet().iterator();
					// A snapshot of the filters, read only on this pass, so filters added
					// afterwards have no effect on the restore.
					List iffy = new LinkedList();
					while (itr.hasNext()) {
						iffy.add(filters.get(itr.next()));
					}

					Iterator itr2 = sentOut.iterator();

					while (itr2.hasNext()) {
						RequestSender.OutgoingRequest outgoing = (RequestSender.OutgoingRequest) itr2
								.next();
						Iterator itr3 = iffy.iterator();
						boolean ignore = false;
						while (itr3.hasNext()) {
							IKeyFilter f = (IKeyFilter) itr3.next();
							// A filter that accepts the key means the stored request is skipped,
							// not resubmitted.
							if (f.accepts(outgoing.key)) {
								ignore = true;
								break;
							}

						}

						if (!ignore) {

							Parcel parcel = Parcel.obtain();
							parcel.unmarshall(outgoing.data, 0,
									outgoing.data.length);
							// Unmarshall leaves the read position at the end of the data;
							// resetting it to 0 lets createFromParcel read from the start.
							parcel.setDataPosition(0);
							BpcRequest r = BpcRequest.CREATOR
									.createFromParcel(parcel);
							// A restored request is not tied to the original listener object.
							r.listener = null; // set listener to null here
							// Restored requests are resubmitted under the name "cache", so their
							// results go to the listener registered with that name.
							submit("cache", r);
							TimingStats.getInstance().recordRequest(800, 0) /*
																			 * persist
																			 * reqs
																			 * back
																			 */;
						}
					}
				}
				// Runs after the restore, so restored requests are dispatched in the same pass.
				drainRequests();
				// Requests resubmitted here land on requestQueue and are dispatched on the next
				// pass, which their own submit signal triggers.
				while (!pendingKeys.isEmpty()) {
					String key = (String) pendingKeys.poll();
					List result = sender.loadByKey(key);
					Iterator itr = result.iterator();
					while (itr.hasNext()) {
						RequestSender.OutgoingRequest outgoingRequest = (RequestSender.OutgoingRequest) itr
								.next();
						Parcel parcel = Parcel.obtain();
						parcel.unmarshall(outgoingRequest.data, 0,
								outgoingRequest.data.length);
						parcel.setDataPosition(0);
						BpcRequest r = BpcRequest.CREATOR
								.createFromParcel(parcel);
						r.listener = null;
						submit("cache", r);
						TimingStats.getInstance().recordRequest(800, 0) /*
																		 * persist
																		 * reqs
																		 * back
																		 */;
					}
				}
				// Blocks until submit signals again; the interrupt check happens only when the
				// worker wakes.
				dispatcher.await();
			}
		}

		/**
		 * Dispatches every queued task the way RequestTask.run does, but without incrementing
		 * retryCount.
		 */
		private void drainRequests() {
			for (;;) {
				RequestTask task = (RequestTask) requestQueue.poll();
				if (task == null) {
					// no more
					break;
				} else {
					TimingStats.getInstance().recordRequest(600, 0) /* stg(reqd-out) */;
					// Expired requests complete as loaded without reaching a handler, as in
					// RequestTask.run.
					if (task.request.createTime + task.request.cacheTtl < System
							.currentTimeMillis()) {
						SuccessTask t2 = new SuccessTask(task.request);
						inFlight.put(task.request.requestId, task);
						scheduler.execute(t2);
						TimingStats.getInstance().recordRequest(600, 4)/*
																		 * dropped
																		 * reqs
																		 */;
					} else {
						IRequestHandler handler = (IRequestHandler) caches
								.get(task.request.priority);
						if (handler != null) {

							// Put into inFlight before keyOf, so an early response from the
							// handler still finds the task.
							inFlight.put(task.request.requestId, task);
							task.request.sendTime = System.currentTimeMillis();
							String result = handler.keyOf(task.request);
							TimingStats.getInstance().recordRequest(600, 3)/*
																			 * reqd-
																			 * out
																			 */;
							if (result == null) {
								FailTask t2 = new FailTask(task.request);
								inFlight.put(task.request.requestId, task);
								scheduler.execute(t2);
							}
						} else {
							FailTask t2 = new FailTask(task.request);
							inFlight.put(task.request.requestId, task);
							scheduler.execute(t2);
							TimingStats.getInstance().recordRequest(600, 4)/*
																			 * dropped
																			 * reqs
																			 */;

						}
					}
				}
			}
		}
	}

	/**
	 * Two threads run the completion tasks, the RetryTask checks and the backoff re-runs of
	 * RequestTask.
	 */
	ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
	/**
	 * Keys polled by the worker loop; the stored requests for each key are reloaded and
	 * resubmitted under "cache".
	 */
	public ConcurrentLinkedQueue pendingKeys = new ConcurrentLinkedQueue();

	private RequestCacheManager() {

	}

	/**
	 * Double-checked locking: the lock is taken only while instance is still null.
	 */
	public static RequestCacheManager getInstance() {
		if (instance == null) {
			synchronized (RequestCacheManager.class) {
				if (instance == null) {
					instance = new RequestCacheManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Synchronous lookup in the handler for the request's priority. It returns null when no
	 * handler exists or when fetch misses, and bypasses the queue and inFlight.
	 */
	public final BpcRequest queryCache(BpcRequest request) {

		TimingStats.getInstance().recordRequest(600, 0) /* query-in */;

		IRequestHandler cache = (IRequestHandler) caches.get(request.priority);
		if (cache != null) {
			BpcRequest result = cache.fetch(request);
			if (result != null) {

				TimingStats.getInstance().recordRequest(600, 3)/* queried */;

				return result;

			} else {

				TimingStats.getInstance().recordRequest(600, 4)/* dropped */;

			}
		}
		return null;
	}

	/**
	 * Filters are read only during the worker's first pass, so one must be added before that pass
	 * to take effect.
	 */
	public final void addFilter(String relationship, IKeyFilter filter) 
	{
		filters.put(relationship, filter);

	}

	/**
	 * Response listeners keyed by the from name passed to register.
	 */
	public ConcurrentHashMap listeners = new ConcurrentHashMap();

	/**
	 * Removes the stored copy of a finished persistent request. If the copy is not there yet, it
	 * hands off to RetryTask for up to two more checks at 1 s intervals.
	 */
	synchronized void loadFromStore(String id)
	{
		if (sender.find(id) != null) {
			sender.remove(id);
		} else {
			// not stored yet, try again later
			scheduler.schedule(new RetryTask(id), 1000,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Handlers keyed by priority; only one per priority is kept, and it is looked up on every
	 * dispatch and query.
	 */
	public ConcurrentHashMap caches = new ConcurrentHashMap();

	/**
	 * The first handler for a priority wins: this returns false and leaves the map unchanged when
	 * one already exists.
	 */
	public final boolean registerCache(int priority, IRequestHandler i) {
		IRequestHandler c = (IRequestHandler) caches.get(priority);
		if (c != null) {
			return false;
		}
		caches.put(priority, i);
		return true;
	}
}
