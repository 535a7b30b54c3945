/*
 * Routes task results through two looper threads and plays display statuses one at a time.
 * onResult starts the notify thread, spins until its handler exists, moves buffered listeners into
 * it and posts the result Bundle. On that thread NotifyHandler reads the task's rows, from the
 * Bundle or the database, and passes them to listeners and missions. When conditions allow, it
 * asks PriorityHandler.statusCheck to queue matching statuses. PriorityHandler blocks its own
 * looper while a status is shown, and other threads end or extend that display through shared
 * monitor objects. setBayTrigger must run first to start the priority thread, because onResult
 * only links a priority handler whose thread has already started.
 */
package com.evtaro.desktoppet.schedule;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;

import com.evtaro.desktoppet.business.Bay.BayRecord;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.database.StatsReader;
import com.evtaro.desktoppet.schedule.action.AlertAction;
import com.evtaro.desktoppet.schedule.action.ChargeAction;
import com.evtaro.desktoppet.schedule.action.ChargeCompleteAction;
import com.evtaro.desktoppet.schedule.action.CheckAction;
import com.evtaro.desktoppet.schedule.action.ClearAction;
import com.evtaro.desktoppet.schedule.action.DirtyAction;
import com.evtaro.desktoppet.schedule.action.RefreshAction;
import com.evtaro.desktoppet.schedule.action.ResetAction;
import com.evtaro.desktoppet.schedule.action.ResumeAction;
import com.evtaro.desktoppet.schedule.action.SleepAction;
import com.evtaro.desktoppet.schedule.action.TemperatureAction;
import com.evtaro.desktoppet.schedule.action.WeakAction;
import com.evtaro.desktoppet.schedule.action.WeatherAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * StatusManager passes task results to the NotifyHandler and lets the
 * PriorityHandler show display statuses in priority order.
 */
public final class StatusManager implements BundleCallback {
    // Singleton instance
    private static StatusManager instance = new StatusManager();

    /**
     * Null until the first onResult call; from then on every listener and result goes through it.
     */
    private NotifyHandler notifyHandler;

    /**
     * Taken from priorityThread.handler by setBayTrigger, or by onResult once the priority thread
     * has started; the public status methods do nothing while it is null.
     */
    private PriorityHandler priorityHandler;

    /**
     * Listeners added before the notify handler exists; onResult moves them into the handler and
     * empties this list.
     */
    private List pendingListeners = new ArrayList();

    private NotifyThread notifyThread = new NotifyThread();

    private PriorityThread priorityThread = new PriorityThread();

    private StatusManager() {
    }

    public static StatusManager getInstance() {
        return instance;
    }


    /**
     * Shared with NotifyHandler and playPendingStatus, which only add statuses when canAddStatus
     * is true.
     */
    static ViewState viewState = new ViewState();
    /**
     * Last record passed to setBayTrigger; every status and the default status are shown with it.
     */
    static BayRecord bay;

    /**
     * Add notification listener to receive notify.
     *
     * @param nl Notification listener.
     */
    public final void addListener(NotifyListener nl) {
        // Before the first onResult the listener is only buffered, so it gets no results until
        // that call.
        if (notifyHandler != null) {
            notifyHandler.addListener(nl);
        } else {
            pendingListeners.add(nl);
        }
    }

    /**
     * Remove notification listener.
     *
     * @param nl Notification listener.
     */
    public final void removeListener(NotifyListener nl) {
        if (notifyHandler != null) {
            notifyHandler.removeListener(nl);
        }
        // A listener may sit in either place, so it is removed from both.
        if (pendingListeners.size() > 0) {
            pendingListeners.remove(nl);
        }
    }

    /**
     * Enqueues the weather status when the view can show statuses.
     *
     * @return true if a status was enqueued.
     */
    public final boolean playPendingStatus() {
        // Loads the status table on first use, then queues the first status whose priority is 16;
        // enqueue also posts message 2, so the priority looper plays it.
        if (viewState.canAddStatus()) {
            if (priorityHandler != null) {
                PriorityHandler handler = priorityHandler;
                boolean enqueued = false;
                if (handler.statusList == null) {
                    handler.loadStatuses();
                }
                if (handler.statusList != null) {
                    for (Iterator i = handler.statusList.iterator(); i.hasNext();) {
                        DisplayStatus status = (DisplayStatus) i.next();
                        // status type 16 is shown by the weather action
                        if (status.priority == 16) {
                            handler.enqueue(status);
                            enqueued = true;
                            break;
                        }
                    }
                }
                if (enqueued) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On result interface.
     *
     * @param data Bundle data.
     */
    @Override
    public final void onResult(Bundle data) {

        // start() runs NotifyThread.run on a new thread, which sets its handler once its looper
        // is prepared; the handler is waited for, so the first call's data is sent too.
        if (notifyThread.getState() == Thread.State.NEW) {
            // the thread is not started yet
            notifyThread.start();
        }

        // Busy-waits on the volatile handler field until NotifyThread.run has prepared its looper
        // and built the handler; once notifyHandler is set the loop is skipped on later calls.
        while (notifyHandler == null) {
            notifyHandler = notifyThread.handler;
        }

        // Only a started priority thread is read; its handler may still be null here, in which
        // case the next call tries again.
        if (priorityHandler == null
         && priorityThread.getState() != Thread.State.NEW) {
            priorityHandler = priorityThread.handler;
        }

        if (notifyHandler != null) {
            // Listeners buffered by addListener are handed over now that the handler exists.
            for (Iterator i = pendingListeners.iterator(); i.hasNext();) {
                NotifyListener nl = (NotifyListener) i.next();
                notifyHandler.addListener(nl);
            }
            pendingListeners.clear();


            NotifyHandler nh = this.notifyHandler;
            PriorityHandler ph = priorityHandler;
            // Links the priority handler to the notify handler once; if ph is still null the link
            // is retried on the next call.
            if (nh != null && nh.priorityHandler == null) {
                nh.priorityHandler = ph;
            }

            // The message keeps what 0, since NotifyHandler reads only its Bundle.
            Message msg = Message.obtain();
            msg.setData(data);
            notifyHandler.sendMessage(msg);
        }
    }

    /**
     * Ends the status that is currently shown.
     */
    public final void finishCurrentStatus() {
        if (priorityHandler != null && priorityHandler.currentStatus != null) {
            PriorityHandler handler = priorityHandler;
            if (handler != null) {

                // An unrestricted status is peeked, not polled, when it is played, so it can still
                // be the queue head and is removed here by matching status text.
                if (handler.priorityQueue.size() > 0) {
                    DisplayStatus current = (DisplayStatus) handler.priorityQueue
                            .peek();
                    if (handler.currentStatus.status.equals(current.status)) {
                        handler.priorityQueue.poll();
                    }
                }

                // With enabled true playCurrent skips its maximum wait if it has not reached it
                // yet; the two notify calls wake it if it is already in either wait.
                handler.currentStatus.enabled = true;
                handler.currentStatus.setInQueue(false);
                synchronized (handler.minSignalLock) {
                    handler.minSignalLock.notify();
                }
                synchronized (handler.maxSignalLock) {
                    handler.maxSignalLock.notify();
                }
            }
        }
    }

    /**
     * Wakes the minimum display wait of the current status and lets it wait again.
     */
    public final synchronized void requestStop() {

        if (priorityHandler != null) {
            PriorityHandler handler = priorityHandler;
            if (handler != null) {
                // After the minimum wait wakes, loopContinue makes playCurrent wait the full
                // startTime again; pendingRefresh is left unchanged, so the status is not shown
                // again.
                handler.loopContinue = true;

                synchronized (handler.minSignalLock) {
                    handler.minSignalLock.notify();
                }
            }
        }
    }


    /**
     * Sets whether statuses may be played.
     */
    public final void setReady(Boolean ready) {
        if (priorityHandler != null) {
            PriorityHandler handler = priorityHandler;
            if (handler != null) {

                // While readyFlag is false, playCurrent blocks on readyLock before showing the
                // next status; setting it true wakes that wait.
                synchronized (handler.readyLock) {
                    handler.readyFlag = ready;
                    if (ready) {
                        handler.readyLock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Get StatusCount in Queue.
     *
     * @return the count.
     */
    public final int getStatusCountInQueue() {
        int count = 0;
        if (priorityHandler != null) {
            PriorityHandler handler = priorityHandler;
            if (handler != null) {
                if (handler.priorityQueue != null) {
                    // The current status adds one to the count only while it is still flagged as
                    // in the queue; for example, a queue of 2 plus such a current status gives 3.
                    if (handler.currentStatus != null
                     && handler.currentStatus.isInQueue()) {
                        new StringBuilder("PriorityHandler::getStatusCountInQueue: currentStatus is ")
                                .append(handler.currentStatus.status)
                                .append(", priorityQueue.size() = ")
                                .append(handler.priorityQueue.size()).toString();

                        count = handler.priorityQueue.size() + 1;
                    } else {
                        new StringBuilder("PriorityHandler::getStatusCountInQueue: currentStatus is null, priorityQueue.size() = ")
                                .append(handler.priorityQueue.size()).toString();
                        count = handler.priorityQueue.size();
                    }
                }
            }
        }
        return count;
    }

    public final synchronized void touch() {

    }

    /**
     * Record the time of the latest action.
     */
    public static void recordAction() {
        // Stored in a static field of PriorityHandler and read back by getActionDistance.
        PriorityHandler.lastActionMills = System.currentTimeMillis();
    }

    /**
     * Get the time passed since the last recorded action.
     *
     * @return the interval mills, 0 if the clock went back.
     */
    public static long getActionDistance() {
        long currentTimeMillis = System.currentTimeMillis();
        new StringBuilder("actionDistance: lastActionMills ").append(PriorityHandler.lastActionMills)
                .append(", current ").append(currentTimeMillis).toString();
        // Example: last action at 1000 and now 4500 gives 3500; now 900 gives 0.
        return currentTimeMillis >= PriorityHandler.lastActionMills
                ? currentTimeMillis - PriorityHandler.lastActionMills : 0L;
    }

    /**
     * seBayTrigger to start the priority thread.
     *
     * @param bayR BayRecord.
     */
    public final synchronized void setBayTrigger(BayRecord bayR) {
        // Synchronized, so only one caller can find the thread NEW and start it.
        bay = bayR;
        // The handler is assigned by the new thread's run, once its looper is prepared, and is
        // waited for here.
        if (priorityThread.getState() == Thread.State.NEW) {
            // the thread is not started yet
            priorityThread.start();

            // Spins on the volatile field until PriorityThread.run has created the handler on its
            // new looper.
            while (priorityHandler == null) {
                priorityHandler = priorityThread.handler;
            }
            new StringBuilder("setBayTrigger: priorityThread id: ").append(
                            priorityThread.getId()).toString();
        } else if (priorityHandler == null) {
            // The thread was already started, so its handler, if created by now, is taken up.
            priorityHandler = priorityThread.handler;
        } else {
            new StringBuilder(
                      "setBayTrigger: priorityThread state is running, PriorityThread state=")
                      .append(priorityHandler.state).toString();
            // Trigger change
            priorityHandler.triggerChanged();
        }
    }

    public static ViewState getViewState() {
        return viewState;
    }

    /**
     * Just pass data to listener in NotifyHandler.In handleMessage()
     * notifyListeners(), notify listeners.
     */
    private static final class NotifyHandler extends
        android.os.Handler {
        /**
         * Static, so it guards the listener lists of every NotifyHandler; add, remove and
         * notifyListeners all hold it.
         */
        static final Object lock = new Object();

        List listeners = new ArrayList();

        /**
         * Must be true, together with the other checks in handleMessage, for statusCheck to run.
         */
        public boolean enabled = true;

        /**
         * Set once by onResult from the calling thread; while null no status check is made.
         */
        PriorityHandler priorityHandler = null;

        public void addListener(NotifyListener nl) {
            synchronized (lock) {
                // Duplicate listeners, by equals, are not added twice.
                if (listeners != null && !listeners.contains(nl)) {
                    listeners.add(nl);
                } else {
                    new StringBuilder("addListener: listenerList already have listener ")
                            .append(nl).toString();
                }
            }
        }

        public void removeListener(NotifyListener nl) {
            synchronized (lock) {
                if (listeners != null && listeners.contains(nl)) {
                    listeners.remove(nl);
                } else {
                    new StringBuilder("removeListener: listenerList not have listener ")
                            .append(nl).toString();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // 把消息分发给各个监听者
        	Bundle bundle = msg.getData();
            // Key of the task id in the Bundle; the id picks both the table and the StatsReader
            // method below.
            int taskId = bundle.getInt("com.evtaro.bowerbird.taskid");
            ArrayList<ContentValues> contentValuesArrayList = bundle.<ContentValues> getParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable");
            // Without rows in the Bundle, the task's latest sample is read back from its table:
            // first its row count, then the last row's SampleTime, then every row with that
            // SampleTime.
            if (contentValuesArrayList == null || contentValuesArrayList.size() == 0) {
                // only content read back from the database is passed on
                contentValuesArrayList = null;
                Cursor c = ProviderHelper.getInstance().queryTableById(taskId, new String[]{"COUNT(*)"},null,null);
                int rowCount = 0;
                if (c != null) {
                    // COUNT(*) yields a single row; the loop keeps its value.
                    while (c.moveToNext()) {
                        rowCount = c.getInt(0);
                    }
                    c.close();
                }

                // An empty table gives offset 0 instead of -1.
                if (rowCount == 0) {
                    rowCount = 1;
                }

                // read the last row of the task table
                ProviderHelper helper = ProviderHelper.getInstance();
                // Offset and row count for the query; for example, 5 rows give "4,1", which
                // selects only the fifth row.
                String limit = rowCount - 1 + ",1";
                // taskId is 1-based here, so tables[taskId - 1] is its table. Ids outside
                // 1..tables.length query nothing, and the list stays null.
                if (taskId > 0 && taskId <= ProviderHelper.tables.length) {
                    c = helper.queryWithLimit(ProviderHelper.tables[taskId - 1].name, limit, null, null);
                } else {
                    c = null;
                }
                if (c != null) {
                    long sampleTime = 0;
                    new StringBuilder("readContent: ").append(c.getCount()).toString();
                    // If no row comes back, sampleTime stays 0 and the next query asks for
                    // SampleTime=0.
                    while (c.moveToNext()) {
                        final int colIndexSampleTime = c.getColumnIndex("SampleTime");
                        sampleTime = c.getLong(colIndexSampleTime);
                    }
                    c.close();
                    c = ProviderHelper.getInstance().queryTableById(taskId, null, "SampleTime=?", new String[]{String.valueOf(sampleTime)});
                    if (c != null) {
                        new StringBuilder("readContent: Same sample time have ").append(c.getCount()).toString();
                        // Task 1 is read as battery values, 2 as memory, 3 as SD card and 8 as app
                        // values; any other id leaves the list null.
                        switch (taskId) {
                            case 1:
                                contentValuesArrayList = StatsReader.readBatteryValues(c);
                                break;
                            case 2:
                                contentValuesArrayList = StatsReader.readMemoryValues(c);
                                break;
                            case 3:
                                contentValuesArrayList = StatsReader.readSdCardValues(c);
                                break;
                            case 8:
                                contentValuesArrayList = StatsReader.readAppValues(c);
                                break;
                            default:
                                contentValuesArrayList = null;
                                break;
                        }

                        c.close();

                    }
                }
            }
            new StringBuilder("NotifyHandler::handleMessage contentValuesArrayList: ").append(contentValuesArrayList).toString();

            // Listeners get the list even when it is null.
            notifyListeners(taskId,contentValuesArrayList);

            // 任务系统相关
            Mission.checkMissions(taskId, contentValuesArrayList);

            boolean showLostAni = false;
            final Calendar c = Calendar.getInstance();
            int h = c.get(Calendar.HOUR_OF_DAY);
            // Status checks run only from hour 9 of the day, by the default time zone; for
            // example, at 08:59 HOUR_OF_DAY is 8 and nothing is queued.
            if (priorityHandler != null && enabled && h >= 9
                    && StatusManager.viewState.canAddStatus()) {
                showLostAni = true;

            }

            // statusCheck runs on this notify thread and only queues statuses; playing them
            // happens on the priority looper.
            if (showLostAni && ScreenStateManager.getInstance().isUnlocked()) {
                priorityHandler.statusCheck(taskId,contentValuesArrayList);
            }
        }

        /**
         * Listeners are called while the static lock is held, so addListener and removeListener on
         * other threads wait until every listener has returned.
         */
        private void notifyListeners(int taskId,ArrayList<ContentValues> contentValuesArrayList) {
            synchronized (lock) {
                if (listeners != null) {
                    for (Iterator i = listeners.iterator(); i.hasNext();) {
                        NotifyListener notifyListener = (NotifyListener) i
                                .next();
                        notifyListener.onNotify(taskId, contentValuesArrayList);
                    }
                }
            }
        }

    }

    /**
     * Shows display statuses in priority order on its own looper thread.
     */
    static final class PriorityHandler extends
        android.os.Handler {
        /**
         * Static and shared by every caller of recordAction and getActionDistance; starts at class
         * load time.
         */
        public static long lastActionMills = System.currentTimeMillis();

        /**
         * Rows of the DisplayStatus table, loaded lazily by loadStatuses; statuses stay in this
         * list whether or not they are queued.
         */
        List statusList;

        /**
         * Status being played by playCurrent; other threads read it to end its display.
         */
        DisplayStatus currentStatus;

        /**
         * Moved by changeState: 1 during the minimum wait, 2 after it, and reset to 0 by message 1
         * when the default status is shown.
         */
        int state = 0;

        /**
         * Set by triggerChanged in state 1 so the next pass of the minimum-wait loop shows the
         * status again.
         */
        private boolean pendingRefresh = false;

        /**
         * When true after a minimum wait wakes, playCurrent waits the minimum time again.
         */
        boolean loopContinue = false;

        /**
         * Cleared by setReady(false) to hold playCurrent before it shows anything.
         */
        boolean readyFlag = true;

        /**
         * Monitor for the minimum display wait of the current status.
         */
        final Object minSignalLock = new Object();

        /**
         * Monitor for the maximum display wait; also notified when a status with a higher count
         * arrives.
         */
        final Object maxSignalLock = new Object();

        /**
         * Monitor that playCurrent waits on while readyFlag is false.
         */
        final Object readyLock = new Object();

        /**
         * Shown by message 1 whenever the queue has run empty.
         */
        private DisplayStatus defaultStatus = new DisplayStatus();

        /* package */PriorityBlockingQueue priorityQueue = new PriorityBlockingQueue(10, new PriorityComparator(this));

        public PriorityHandler() {
            // The default status always uses the alert action.
            defaultStatus.callback = new AlertAction();
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the default status; message 2, posted by each enqueue, takes the
            // next status from the queue and plays it.
            switch (msg.what) {
                case 1:
                    state = 0;
                    currentStatus = null;
                    defaultStatus.show(bay);
                    break;
                case 2:
                    // An unrestricted head is only peeked, so it stays queued and is played again
                    // on each message 2 until finishCurrentStatus or statusCheck removes it.
                    if (priorityQueue.size() > 0
                    && ((DisplayStatus) (priorityQueue.peek())).isUnrestricted()) {
                        currentStatus = (DisplayStatus) priorityQueue.peek();
                        new StringBuilder(
                        "PriorityHandler::currentAssign status ")
                        .append(currentStatus.status)
                        .append("is keep continued").toString();
                    } else if (priorityQueue.size() > 0) {
                        currentStatus = (DisplayStatus) priorityQueue.poll();
                        currentStatus.setInQueue(false);
                        new StringBuilder(
                        "PriorityHandler::currentAssign status ")
                        .append(currentStatus.status)
                        .append(" polled from queue").toString();
                    } else {
                        currentStatus = null;
                    }

                    if (currentStatus != null) {
                        // playCurrent blocks this looper for the whole display, so later messages
                        // wait until it returns; other threads end the waits through the signal
                        // locks.
                        playCurrent();
                    }
                    // queue is empty: fall back to the default status
                    if (priorityQueue.size() <= 0) {
                        // For an unrestricted head the queue is not empty, so no default status
                        // follows it.
                        Message message = Message.obtain();
                        message.what = 1;
                        sendMessage(message);
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Shows the current status and waits for its display time.
         */
        private void playCurrent() {
            new StringBuilder(
            "PriorityHandler::playCurrent calling currentStatus ").append(
            currentStatus.status).toString();

            // 当服务端未准备好直接等待
            synchronized (readyLock) {
                // Blocks until setReady(true) when the display side is not ready.
                try {
                    if (!readyFlag) {
                        readyLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Clears any earlier requestStop or trigger so that it cannot extend this status.
            loopContinue = false;

            // State becomes 1, so triggerChanged now refreshes the status instead of ending the
            // wait.
            changeState();

            // #3 status show
            currentStatus.show(bay);

            // startTime is in milliseconds; 0, as for KEEP tags, gives no minimum wait.
            waitForMinSignal(currentStatus.startTime);
            // Each requestStop or triggerChanged in state 1 restarts the full minimum wait, and a
            // pending refresh shows the status again first.
            while (loopContinue) {
                loopContinue = false;
                if (pendingRefresh) {
                    // render status again for refresh
                    currentStatus.show(bay);
                    pendingRefresh = false;
                }

                waitForMinSignal(currentStatus.startTime);
            }

            // State becomes 2, so triggerChanged now ends the maximum wait.
            changeState();

            // enabled is set by finishCurrentStatus, a higher-count enqueue or a statusCheck
            // removal, and skips the maximum wait. Example: a tag giving 5 and 30 seconds yields
            // startTime 5000 and endTime 30000, so at most 25000 ms more.
            if (!currentStatus.enabled) {
                if (currentStatus.isUnrestricted()) {
                    waitForMaxSignal(-1);
                } else {
                    waitForMaxSignal(currentStatus.endTime
                                     - currentStatus.startTime);
                }
            }
            // Reset so the next play of this status waits again.
            currentStatus.enabled = false;
        }

        /**
         * Look up the statuses in statusList that a task result starts or ends.
         *
         * @param taskId tableId
         */
        public final void statusCheck(int taskId,ArrayList<ContentValues> contentValuesArrayList) {
            // Loads the table when nothing is loaded yet.
            if (statusList == null || statusList.isEmpty()) {
                loadStatuses();
                if (statusList == null) {
                    return;
                }
            }
            if (!statusList.isEmpty()) {
                new StringBuilder("PriorityHandler::statusCheck: taskID=").append(taskId)
                        .append(" contentValuesArrayList=").append(contentValuesArrayList).toString();
                    for (Iterator i = statusList.iterator(); i.hasNext();) {
                        // This loop variable shadows the field; this.currentStatus below is the
                        // status being played.
                        DisplayStatus currentStatus = (DisplayStatus) i.next();
                        // Only statuses not already queued are offered; the date check allows one
                        // on a new day at once, and on the same day only after its duration gap.
                        if (!currentStatus.isInQueue() && currentStatus.canShow(taskId,contentValuesArrayList)) {
                            final Date date = new Date(currentStatus.lastShownTime);
                            final Date now = new Date();

                            // Days are compared as yyyy-MM-dd text in the default time zone.
                            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                            boolean matched = false;
                            if (formatter.format(date).equalsIgnoreCase(formatter.format(now))) {
                                // With no durations a status already shown today is not shown
                                // again.
                                if (currentStatus.durations != null && currentStatus.durations.size() > 0) {
                                    if (currentStatus.durations.size() == 1) {
                                        // One duration is the gap in seconds between every
                                        // display; for example, 60 needs more than 60000 ms since
                                        // lastShownTime.
                                        if (currentStatus.isWithinLimit() && currentStatus.durations.get(0).longValue() * 1000 < System.currentTimeMillis() - currentStatus.lastShownTime) {
                                            matched = true;
                                        }
                                    } else if (currentStatus.durations.size() > currentStatus.displayCount.get() && currentStatus.isWithinLimit() && currentStatus.durations.get(currentStatus.displayCount.get()).longValue() * 1000 < System.currentTimeMillis() - currentStatus.lastShownTime) {
                                        // With several durations, entry displayCount is the gap
                                        // before the next display, and no more displays follow
                                        // once displayCount reaches the list size. Example:
                                        // durations 60 and 300 with displayCount 1 and a last
                                        // display 200 s ago gives 300000 < 200000, so nothing is
                                        // queued.
                                        matched = true;
                                    }
                                }

                            } else {
                                // New Day, Reset DisplayCount
                                currentStatus.displayCount.set(0);
                                // A new day queues the status without checking durations or the
                                // limit.
                                matched = true;
                            }

                            if (matched) {
                                // match current time scale
                                // add to queue, priority enqueue
                                enqueue(currentStatus);
                            }
                        } else if (currentStatus.isInQueue()
                                && currentStatus.matchesLevel(taskId)
                                && !currentStatus.canShow(taskId,contentValuesArrayList)) {
                            new StringBuilder(
                            "PriorityHandler::dequeue: will removeStatus status:")
                                    .append(currentStatus.status)
                                    .append(", statusList size:")
                                    .append(statusList.size()).toString();
                            // A queued status whose level matches this task but whose condition no
                            // longer holds is dropped from the queue.
                            removeStatus(currentStatus);
                            if (this.currentStatus != null
                                    && this.currentStatus.status
                                            .equals(currentStatus.status)) {
                                // If it is the one being played, its display is ended the same way
                                // finishCurrentStatus ends it.
                                this.currentStatus.enabled = true;
                                this.currentStatus.setInQueue(false);
                                synchronized (this.minSignalLock) {
                                    this.minSignalLock.notify();
                                }
                                synchronized (this.maxSignalLock) {
                                    this.maxSignalLock.notify();
                                }
                            }
                        }
                    }
            }
        }

        private boolean removeStatus(DisplayStatus currentStatus) {
            if (currentStatus != null) {
                // Removal from the queue matches by equals; the status stays in statusList.
                priorityQueue.remove(currentStatus);
                currentStatus.setInQueue(false);
                return true;
            }
            return false;
        }

        /**
         * enqueue, priority enqueue.
         *
         * @param status status to add to the priority queue
         */
        /* package */final void
        enqueue(DisplayStatus status) {
            if (status != null) {
                // The queue does not reject duplicates; statusCheck avoids them by skipping
                // statuses flagged as in the queue.
                priorityQueue.offer(status);
                status.setInQueue(true);
            }
            new StringBuilder("PriorityHandler::enqueue status: ")
                    .append(status.status).append(" add to queue, statusList size:")
                    .append(statusList.size()).append(", priorityQueue size:")
                    .append(priorityQueue.size()).toString();

            // a higher status ends the wait of the current one
            if (currentStatus == null || status.count > currentStatus.count) {
                // A current status that has not reached its maximum wait skips it; one already in
                // that wait is woken by the notify.
                if (currentStatus != null) {
                    currentStatus.enabled = true;
                }
                synchronized (maxSignalLock) {
                    maxSignalLock.notify();
                }
            }

            // Each enqueue posts one message 2, so the looper takes the queue head once the
            // current display returns.
            Message m = Message.obtain();
            m.what = 2;
            sendMessage(m);

        }

        /**
         * Waits up to duration milliseconds or until notified; 0 or less returns at once, and an
         * interrupt ends the wait early.
         */
        private void waitForMinSignal(long duration) {
            synchronized (minSignalLock) {
                try {
                    if (duration > 0) {
                        minSignalLock.wait(duration);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new StringBuilder(
                            "PriorityQueue::waitForMinSignal InterruptedException ")
                            .append(e.getMessage()).toString();
                }
            }
        }

        /**
         * Negative waits until notified, 0 returns at once, and a positive value waits at most
         * that many milliseconds.
         */
        private void waitForMaxSignal(long duration) {
            synchronized (maxSignalLock) {
                try {
                    if (duration < 0) {
                        maxSignalLock.wait();
                    } else if (duration == 0) {
                    } else {
                        maxSignalLock.wait(duration);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new StringBuilder(
                            "PriorityQueue::waitForMaxSignal InterruptedException ")
                            .append(e.getMessage()).toString();
                }
            }
        }

        public synchronized void triggerChanged() {
            // In state 0 or 2 any maximum wait ends, so the next status or default is chosen with
            // the new bay record.
            if (state == 0 || state == 2) {
                synchronized (maxSignalLock) {
                    maxSignalLock.notify();
                }
            } else if (state == 1) {
                synchronized (minSignalLock) {
                    // Set under the lock before notify, so playCurrent sees both flags when it
                    // wakes and shows the status again.
                    loopContinue = true;
                    pendingRefresh = true;
                    minSignalLock.notify();
                }
            } else {
                new StringBuilder("PriorityHandler::triggerChanged: state = ")
                        .append(state).toString();
            }
        }

        private synchronized void changeState() {
            // Steps 0 to 1, 1 to 2 and 2 back to 1, so each playCurrent run moves 1 then 2
            // whatever status came before.
            if (state < 2) {
                state++;
            } else {
                state = 1;
            }
            new StringBuilder("PriorityHandler::changeState: state=")
                    .append(state).toString();
        }

        synchronized void loadStatuses() {
            // A list that already holds rows is not read again.
            if (statusList == null) {
                statusList = new ArrayList();
            } else if (statusList.size() > 0) {
                return;
            }

            final Cursor c = ProviderHelper.getInstance().queryAll("DisplayStatus");
            if (c != null) {
                while (c.moveToNext()) {
                    // Columns are read by position after _ID, in the order priority, status,
                    // bayName, count, durations, limit, tag, model, models, levels; for example,
                    // _ID at index 0 puts priority at 1.
                    final int start = c.getColumnIndex(BaseColumns._ID) + 1;

                    DisplayStatus displayStatus = new DisplayStatus();
                    displayStatus.priority = c.getInt(start);
                    displayStatus.status = c.getString(start + 1);
                    displayStatus.bayName = c.getString(start + 2);
                    displayStatus.count = c.getInt(start + 3);
                    displayStatus.setDurations(c.getString(start + 4));
                    displayStatus.limit = c.getInt(start + 5);
                    displayStatus.tag = c.getString(start + 6);
                    // A KEEP tag means no minimum wait and an endTime of Integer.MAX_VALUE.
                    if (displayStatus.tag.contains("KEEP")) {
                        displayStatus.endTime = Integer.MAX_VALUE;
                        displayStatus.startTime = 0;
                    } else {
                        final ArrayList<Long> durationList = DurationParser.parseDurations(displayStatus.tag);
                        if (durationList.size() > 0) {
                            if (durationList.size() == 1) {
                                // One parsed value in seconds sets the minimum wait; for example,
                                // 5 gives startTime 5000 and no set end.
                                displayStatus.startTime = durationList.get(0).intValue() * 1000;
                                displayStatus.endTime = Integer.MAX_VALUE;
                            } else {
                                displayStatus.startTime = durationList.get(0).intValue() * 1000;
                                // Two values set both bounds in milliseconds; with none, startTime
                                // and endTime keep their DisplayStatus defaults.
                                displayStatus.endTime = durationList.get(1).intValue() * 1000;
                            }
                        }
                    }
                    displayStatus.model = c.getString(start + 7);
                    displayStatus.models = c.getString(start + 8);
                    displayStatus.levels = c.getString(start + 9);
                    ShowCallback callback;
                    // pick the show callback by status type
                    switch (displayStatus.priority) {
                        case 0:
                            callback = new ChargeAction();
                            break;
                        case 1:
                        case 2:
                            callback = new ChargeCompleteAction();
                            break;
                        case 3:
                            callback = new AlertAction();
                            break;
                        case 4:
                            callback = new TemperatureAction();
                            break;
                        case 5:
                            callback = new ClearAction();
                            break;
                        case 6:
                            callback = new ResumeAction();
                            break;
                        case 7:
                            callback = new WeakAction();
                            break;
                        case 8:
                            callback = new ResetAction();
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                            callback = new DirtyAction();
                            break;
                        case 12:
                            callback = new CheckAction();
                            break;
                        case 14:
                            callback = new SleepAction();
                            break;
                        case 15:
                            callback = new RefreshAction();
                            break;
                        case 16:
                            callback = new WeatherAction();
                            break;
                        default:
                            callback = new AlertAction();
                    }
                    displayStatus.callback = callback;
                    statusList.add(displayStatus);
                }
                c.close();
            }
        }
    }

    /**
     * Looper thread that owns the NotifyHandler.
     */
    private final class NotifyThread extends Thread {
        /**
         * Volatile so the spin loops in onResult see the assignment made on this thread.
         */
        volatile NotifyHandler handler;

        @Override
        public final void run() {
            // The Handler is built after Looper.prepare, so it is bound to this thread's looper;
            // Looper.loop then runs until the looper quits.
            Looper.prepare();
            handler = new NotifyHandler();
            Looper.loop();
        }
    }

    private final class PriorityThread extends Thread {
        /**
         * Volatile so the spin loop in setBayTrigger sees the handler created on this thread.
         */
        volatile PriorityHandler handler;

        @Override
        public final void run() {
            Looper.prepare();
            handler = new PriorityHandler();
            Looper.loop();
        }
    }

    public static final class ViewState {
        public int uiState = 0;

        /**
         * Starts at 20, which by itself does not allow statuses.
         */
        public volatile AtomicInteger floatState = new AtomicInteger(20);

        /**
         * Example: uiState 0 and floatState 20 give false; uiState 3 gives true.
         */
        public final boolean canAddStatus() {
            new StringBuilder("ViewState::canAddStatus: uiState=")
                    .append(uiState).append(", floatState=")
                    .append(floatState.get()).toString();
            // ui states 3 and 4, or float state 21, allow statuses
            return (uiState > 2
             && uiState < 5)
             || floatState.get() == 21;
        }
    }
}
