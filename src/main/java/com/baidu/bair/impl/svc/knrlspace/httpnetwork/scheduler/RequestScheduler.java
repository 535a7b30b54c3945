/*
 * Schedules HTTP request tasks per host. addRequest files each request under a bucket keyed by
 * protocol, host and port, optionally after a delay, and arms a timeout. One dispatch thread moves
 * waiting tasks onto connections within a per-host limit and hands them to a thread pool. When the
 * pool finishes a task, it queues the task on finishedQueue and wakes the dispatcher, which by the
 * task's state frees it, requeues it, or parks it until a matching network change. The maps are
 * shared by caller, timer, pool and dispatch threads, and most changes spanning several maps are
 * made under lock.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.impl.common.sync.WakeSignal;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetStatusMonitor;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.record.RecordManager;
import com.baidu.bair.impl.svc.knrlspace.task.TimerScheduler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class RequestScheduler {

	/**
	 * Latest type reported by the network listener, shared by every instance; lastNetworkType
	 * keeps the one before it.
	 */
	private static int networkType;
	private static int lastNetworkType;

	/**
	 * Replaced by each constructor call, so getNetConfig returns the one from the most recent
	 * construction.
	 */
	private static RecordManager netConfig;
	private static RequestScheduler instance;
	private Context context;

	/** Number of HttpEngines using this scheduler; the first starts it, the last stops it. */
	AtomicLong refCount = new AtomicLong(0);
	AtomicLong taskIdCounter;
	/**
	 * Host key from buildHostKey to its HostBucket; addRequest adds buckets and nothing here
	 * removes them.
	 */
	ConcurrentHashMap hostBuckets;
	/**
	 * Request id to the bucket holding it. An entry marks a live request, which is how addRequest
	 * rejects duplicates and how cancel and timeout find the task.
	 */
	ConcurrentHashMap taskHosts;
	ConcurrentLinkedQueue finishedQueue = null;
	DispatchThread dispatchThread = null;
	/**
	 * Tasks that finished in state 7, parked until a network type sharing a bit with their
	 * config.bufferSize is reported.
	 */
	private ConcurrentHashMap autoTasks;
	/**
	 * Pending DelayedTask per request id, so cancel and timeout can stop it before it fires.
	 */
	private ConcurrentHashMap delayedTasks;
	/**
	 * Armed TimeoutTask per request id, cancelled when the dispatcher finishes the task.
	 */
	private ConcurrentHashMap timeoutTasks;

	TaskExecutor executor = null;
	BlockingQueue pendingQueue = null;
	WakeSignal dispatchSignal = new WakeSignal();

	/**
	 * Guards changes that span several of the maps above and the buckets' wait and running maps.
	 */
	private Object lock = new Object();

	/**
	 * Fires timeout ms after addRequest and marks the task state 6; what else happens depends on
	 * where the task sits at that moment.
	 */
	private final class TimeoutTask implements Runnable {
		private HttpRequestTask task = null;
		public ScheduledFuture timeoutFuture;

		public TimeoutTask(HttpRequestTask task) {
			this.task = task;
		}

		@Override
		public final void run() {
			if (this.task == null) {
				return;
			}

			String taskTag = this.task.config.requestId;
			HostBucket hostBucket = null;
			HttpRequestTask theTask = null;

			HttpLog.info("taskTag " + taskTag);

			synchronized (lock) {
				// A missing bucket means the request already ended or was cancelled, so only the
				// timeout entry is dropped.
				hostBucket = (HostBucket) taskHosts.get(taskTag);
				if (hostBucket != null) {
					theTask = hostBucket.removeWaiting(taskTag);
					if (theTask != null) {
						// The id is dropped first so the request counts as gone; the task then
						// runs on the timer in state 6, not on the pool.
						taskHosts.remove(taskTag);
						// run now
						HttpLog.info("request is wait, run now");
						theTask.setState(6);
						TimerScheduler.getInstance().schedule(theTask, 0,
								TimeUnit.MILLISECONDS);
					} else {
						theTask = (HttpRequestTask) hostBucket.runningMap
								.get(taskTag);
						if (theTask != null) {
							HttpLog.info("request is runing, notify it");
							// After cancelRequest stops the connection, afterExecute queues the
							// task and the dispatcher's default case cleans it up.
							theTask = this.task;
							theTask.setState(6);
							theTask.cancelRequest();
						} else {
							// Neither waiting nor running, so the task is parked or still delayed;
							// a pending delay is marked 2 so its run does nothing.
							HttpLog.info("request is a auto task, remove it");
							autoTasks.remove(taskTag);
							taskHosts.remove(taskTag);
							DelayedTask delayedTask = (DelayedTask) delayedTasks.get(taskTag);
							if (delayedTask != null && delayedTask.state == 1) {
								delayedTask.state = 2;
								TimerScheduler.getInstance().cancelScheduled(delayedTask.future);
								delayedTasks.remove(taskTag);
							}
						}

						// Reached for running and parked tasks; callback exceptions are swallowed
						// so the timeout entry is still removed.
						try {
							this.task.notifyCallback();
						} catch (Exception e) {
						}
					}
				}
			}

			timeoutTasks.remove(taskTag);
		}
	}

	/**
	 * Holds a request back for request.endTime ms; state 1 is pending, 2 cancelled before firing,
	 * 3 fired.
	 */
	private final class DelayedTask implements Runnable {
		ScheduledFuture future;
		HttpRequestTask task;
		int state;

		public DelayedTask(HttpRequestTask task) {
			this.task = task;
			this.state = 1;
		}

		@Override
		public final void run() {
			synchronized (lock) {
				switch (this.state) {
				case 1:
					HttpLog.info("run delay task: " + this.task.config.requestId);
					// Only a pending task is moved back to its bucket's wait map; cancel and
					// timeout remove its taskHosts entry only after setting state 2, so
					// requeueTask still finds the bucket here.
					dispatchThread.requeueTask(this.task);
					dispatchSignal.signal();
					this.state = 3;
					break;

				default:
					break;
				}

				delayedTasks.remove(this.task.config.requestId);
			}
		}
	}

	/**
	 * Runs on the timer to stop a task outside lock; the callback is notified only when the flag
	 * is set, which cancelRequest does for tasks not in the running map.
	 */
	private final class CancelTask implements Runnable {
		private HttpRequestTask task = null;
		private boolean cancelled = false;

		public CancelTask(HttpRequestTask task, boolean cancelled) {
			this.task = task;
			this.cancelled = cancelled;
		}

		@Override
		public final void run() {
			this.task.setState(3);
			this.task.cancelRequest();

			if (this.cancelled) {
				this.task.notifyCallback();
			}
		}
	}

	private final class NetworkChangeListener implements LevelListener {
		@Override
		public final void onChanged(int networkType) {

			RequestScheduler.lastNetworkType = RequestScheduler.networkType;
			RequestScheduler.networkType = networkType;

			synchronized (lock) {
				for (Iterator<String> it = autoTasks.keySet().iterator(); it.hasNext();) {
					String taskTag = it.next();
					HttpRequestTask task = (HttpRequestTask) autoTasks.get(taskTag);
					if (task == null) {
						continue;
					}

					// Bitwise test: with network type 2, a mask of 3 gives 2 and the task is
					// requeued, while a mask of 1 gives 0 and it stays parked.
					if ((networkType & task.config.bufferSize) == 0) {
						continue;
					}

					// Removing during the key-set walk is allowed by ConcurrentHashMap's weakly
					// consistent iterator.
					autoTasks.remove(taskTag);

					dispatchThread.requeueTask(task);
					dispatchSignal.signal();
				}
			}
		}
	}

	final class DispatchThread extends Thread {
		Iterator iter;

		/**
		 * Final cleanup for a finished task: drops its id from taskHosts, takes it out of the
		 * running map and cancels its pending timeout so TimeoutTask never fires for it.
		 */
		private void removeWaitingTask(HttpRequestTask task) {

			String taskTag = task.config.requestId;

			HostBucket hostBucket = (HostBucket) taskHosts.get(taskTag);
			if (hostBucket != null) {
				taskHosts.remove(taskTag);
				HttpRequestTask theTask = hostBucket.removeRunning(taskTag);
				if (theTask == null) {
					HttpLog.info("Bug!!! Task is not exited in waitMap");
				}

				TimeoutTask timeoutTask = (TimeoutTask) timeoutTasks.get(taskTag);
				if (timeoutTask != null) {
					TimerScheduler.getInstance().cancelScheduled(timeoutTask.timeoutFuture);
					timeoutTasks.remove(taskTag);
				}
			}
		}

		/**
		 * Returns a task to waiting; resetting result.type and state to 0 lets the wait-map scan
		 * dispatch it again. The id must still be in taskHosts.
		 */
		public final void requeueTask(HttpRequestTask task) {
			String taskTag = task.config.requestId;
			HostBucket hostBucket = (HostBucket) taskHosts.get(taskTag);
			hostBucket.removeRunning(taskTag);
			task.result.type = 0;
			task.setState(0);
			hostBucket.addWaiting(taskTag, task);
		}

		@Override
		public final void run() {
			while (!isInterrupted()) {
				// remove finished task
				HttpRequestTask polled;
				// Every finished task is drained before the bucket scan, so connections freed here
				// are usable in this pass.
				do {
					HttpRequestTask task = (HttpRequestTask) finishedQueue
							.poll();
					polled = task;
					if (task != null) {
						HttpConnection connection = task.connection;
						if (connection != null) {
							switch (connection.status) {
							// Status 2 is reset to 0, the only status the reuse scan below
							// accepts.
							case 2:
								connection.setStatus(0);
								break;
							}
						}

						task.detachConnection();

						synchronized (lock) {
						// States 2 and any unlisted state end the request; 5 leaves the maps
						// untouched; 7 leaves the running map but keeps its taskHosts entry so
						// cancel can still find it in autoTasks; 4 and 8 are retried.
						switch (task.state) {
						case 2:
							removeWaitingTask(task);

							break;
						case 5:
							break;
						case 7:
							String taskTag = task.config.requestId;

							HostBucket hostBucket = (HostBucket) taskHosts.get(taskTag);
							if (hostBucket != null) {
								if (hostBucket.removeRunning(taskTag) == null) {
									HttpLog.info("Bug!!! Task is not exited in waitMap");
								}

								autoTasks.put(taskTag, task);
							}
							break;
							
						case 4:
						case 8:
							requeueTask(task);
							break;
						default:
							removeWaitingTask(task);
							break;
						}
						}
					}
				} while (polled != null);

				// 遍历所有主机的请求队列

				iter = hostBuckets.keySet().iterator();
				while (iter.hasNext()) {
					HostBucket hostBucket = (HostBucket) hostBuckets.get(iter.next());

					// 如果存在等待的请求
					ConcurrentHashMap waitMap = hostBucket.waitMap;

					synchronized (lock) {
						for (Iterator<String> killer = waitMap.keySet().iterator(); killer.hasNext();) {
							String taskTag = killer.next();
							HttpRequestTask task = (HttpRequestTask) waitMap.get(taskTag);
							// Only state-0 tasks are dispatched; other entries in the wait map are
							// skipped.
							if (task.state == 0) {
								int runtimeCount = hostBucket.connectionCount;
								int requestMaxCount;
								Integer configuredMax = (Integer) HttpConfig.getInstance().values.get("httpnetwork_connection_max_request_per_host");
								// A setting outside 1..100 falls back to 5: 0 or 150 gives 5, 8
								// gives 8.
								if (configuredMax <= 0 || configuredMax > 100) {
									requestMaxCount = 5;
								} else {
									requestMaxCount = configuredMax;
								}
						
								HttpConnection connection = null;
								// 连接数未达上限时，新建连接
								if (runtimeCount < requestMaxCount) {
									connection = new HttpConnection();

									hostBucket.connectionCount++;
									hostBucket.connections.add(connection);

								} else {
									// 否则检查本地连接池是否有空闲连接
									for (ListIterator item = hostBucket.connections
											.listIterator(); item.hasNext();) {
										HttpConnection t = (HttpConnection) item.next();
										if (t.status == 0) {
											connection = t;
											break;
										}
									}
								}

								// No free connection: this host's scan stops and its remaining
								// tasks wait for a later signal.
								if (connection == null) {
									break;
								} else {
									// 移入运行队列并执行
									HttpLog.info("add new task: " + taskTag);

									// Status 1 keeps the reuse scan from handing this connection
									// to another task.
									connection.setStatus(1);
									task.attachConnection(connection);
									HostBucket.putTask(hostBucket.runningMap, taskTag, task);

									task = hostBucket.removeWaiting(taskTag);
									executor.execute(task);
								}
							}
						}
					}
				}

				// 等待

				HttpLog.info("dispatch thread wait");
				// Blocks until addRequest, a timer, the network listener or a finished pool run
				// signals.
				dispatchSignal.await();
				HttpLog.info("dispatch thread run");
			}

		}
	}

	/**
	 * Pool that holds tasks back while paused and reports every finished run to the dispatcher.
	 */
	final class TaskExecutor extends ThreadPoolExecutor {
		private boolean paused;
		private ReentrantLock pauseLock = new ReentrantLock();
		private Condition resumeCondition = pauseLock.newCondition();

		public TaskExecutor(int corePoolSize, int maximumPoolSize,
				long keepAliveTime, TimeUnit unit, BlockingQueue queue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
		}

		@Override
		protected final void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			pauseLock.lock();

			try {
				// The loop guards against spurious wakeups; on interrupt the flag is restored on
				// the worker and the task proceeds.
				while (paused) {
					resumeCondition.await();
				}
			} catch (InterruptedException ie) {
				t.interrupt();
			} finally {
				pauseLock.unlock();
			}
		}

		@Override
		protected final void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// Every runnable given to this pool must be an HttpRequestTask.
			HttpRequestTask task = (HttpRequestTask) r;
			finishedQueue.add(task);
			dispatchSignal.signal();
		}
	}

	public static RecordManager getNetConfig() {
		return netConfig;
	}

	/**
	 * The one scheduler of the process, made with the first context passed.
	 */
	static synchronized RequestScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new RequestScheduler(context);
		}
		return instance;
	}

	/**
	 * Builds the shared maps and a pool sized from HttpConfig with keep-alive in seconds, then
	 * registers NetStatusMonitor for connectivity broadcasts on the given context.
	 */
	public RequestScheduler(Context context) {
		this.context = context;
		netConfig = new RecordManager(this.context);
		taskIdCounter = new AtomicLong(0);

		networkType = lastNetworkType = NetworkUtil.getNetworkType(context);
		finishedQueue = new ConcurrentLinkedQueue();

		this.dispatchThread = new DispatchThread();

		hostBuckets = new ConcurrentHashMap();
		taskHosts = new ConcurrentHashMap();
		finishedQueue = new ConcurrentLinkedQueue();
		autoTasks = new ConcurrentHashMap();
		delayedTasks = new ConcurrentHashMap();
		timeoutTasks = new ConcurrentHashMap();

		pendingQueue = new LinkedBlockingQueue();
		executor = new TaskExecutor(HttpConfig.getInstance().getThreadCorePoolSize(),
				HttpConfig.getInstance().getThreadMaxPoolSize(), HttpConfig.getInstance().getThreadKeepAliveTime(), TimeUnit.SECONDS,
				pendingQueue);
		// allowCoreThreadTimeOut exists from API level 9; with it, idle core threads also exit
		// after the keep-alive.
		if (Build.VERSION.SDK_INT >= 9) {
			executor.allowCoreThreadTimeOut(true);
		}

		NetStatusMonitor.getInstance().listener = new NetworkChangeListener();
		context.registerReceiver(NetStatusMonitor.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static String buildHostKey(String url) {
		String key = "";
		URL u;

		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			HttpLog.info("url error " + e.toString());
			return key;
		}

		int port = u.getPort();
		if (-1 == port) {
			if (u.getProtocol().equals("http")) {
				port = 80;
			} else if (u.getProtocol().equals("https")) {
				port = 443;
			} else {
				port = 0;
			}
		}

		return u.getProtocol() + "://" + u.getHost() + ":" + port;
	}

	/**
	 * Returns the request id, or null for a null request, a malformed URL or an id that is still
	 * live.
	 */
	public final String addRequest(RequestBuilder request) {
		if (request == null) {
			HttpLog.info("request is null!!! ");
			return null;
		}

		String taskTag = null;
		String hostKey = buildHostKey(request.url);
		if (hostKey.equals("")) {
			HttpLog.info("add request failed, error url " + request.url);
			return null;
		}

		synchronized (lock) {
			HostBucket hostBucket = null;
			hostBucket = (HostBucket) taskHosts.get(request.requestId);
			if (hostBucket != null) {
				HttpLog.info("please don't add the same request!");
				return null;
			}

			// 检查是否存在该主机的连接信息
			hostBucket = (HostBucket) hostBuckets.get(hostKey);
			if (hostBucket == null) {
				hostBucket = new HostBucket(hostKey);
			}
			// 创建HttpRequest
			HttpRequestTask task = new HttpRequestTask(request, this.context);
			taskTag = request.requestId;
			// 添加到link, host桶中
			hostBuckets.put(hostKey, hostBucket);
			taskHosts.put(taskTag, hostBucket);

			long executeDelay = 0;
			// endTime is the delay in ms, used only while startTime plus timeout is still ahead;
			// with endTime 2000 and that moment passed, the task goes straight to the wait map.
			if (request.endTime > 0 && (request.timeout + request.startTime - System.currentTimeMillis()) > 0) {
				executeDelay = request.endTime;
			}

			if (executeDelay > 0) {
				DelayedTask delayTask = new DelayedTask(task);
				delayedTasks.put(taskTag, delayTask);
				delayTask.future = TimerScheduler.getInstance().schedule(delayTask, executeDelay, TimeUnit.MILLISECONDS);
			} else {
				hostBucket.addWaiting(taskTag, task);
			}

			// The timeout is counted from now, not from startTime.
			if (request.timeout > 0) {
				TimeoutTask timeoutTask = new TimeoutTask(task);
				timeoutTasks.put(taskTag, timeoutTask);
				timeoutTask.timeoutFuture = TimerScheduler.getInstance().schedule(timeoutTask, request.timeout, TimeUnit.MILLISECONDS);
			}

			dispatchSignal.signal();

			HttpLog.info("add request success, taskTag " + taskTag);
		}

		return taskTag;
	}

	/**
	 * Returns false for a null or unknown id. A running task keeps its taskHosts entry until the
	 * dispatcher cleans it up; any other task is looked for in the wait map, then autoTasks, then
	 * delayedTasks.
	 */
	public final boolean cancelRequest(String taskTag) {
		HostBucket hostBucket = null;
		HttpRequestTask task = null;
		boolean notify = false;

		if (taskTag == null) {
			return false;
		}

		synchronized (lock) {
			hostBucket = (HostBucket) taskHosts.get(taskTag);
			if (hostBucket == null) {
				HttpLog.info("request don't exists");
				return false;
			}

			task = (HttpRequestTask) hostBucket.runningMap.get(taskTag);
			if (task != null) {
				notify = false;
			} else {
				notify = true;
				taskHosts.remove(taskTag);
				task = hostBucket.removeWaiting(taskTag);
				if (task == null) {
					task = (HttpRequestTask) autoTasks.get(taskTag);
					if (task == null) {
						DelayedTask delayedTask = (DelayedTask) delayedTasks
								.get(taskTag);
						// Reached only when the id is in no other map, so a delayedTasks entry is
						// expected; state 2 stops it from firing.
						task = delayedTask.task;
						switch (delayedTask.state) {
						case 1:
							delayedTask.state = 2;
							TimerScheduler.getInstance()
									.cancelScheduled(delayedTask.future);
							delayedTasks.remove(delayedTask.task.config.requestId);
							break;
						}
					} else {
						autoTasks.remove(taskTag);
					}
				}
			}
		}

		if (task == null) {
			HttpLog.info("request don't exists");
			return false;
		}

		CancelTask cancelTask = new CancelTask(task, notify);
		// Stopping runs on the timer, outside lock, with no delay.
		TimerScheduler.getInstance().schedule(cancelTask, 0,
				TimeUnit.MICROSECONDS);
		HttpLog.info("cancel request success!");
		return true;
	}
}
