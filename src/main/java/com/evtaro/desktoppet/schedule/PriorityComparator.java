/*
 * Orders DisplayStatus objects by their count field, ascending, for the status
 * PriorityBlockingQueue, so the status with the smallest count sits at the queue head.
 */
package com.evtaro.desktoppet.schedule;

import java.util.Comparator;

/**
 * Comparator for the status priority queue, ordering statuses by count.
 */
final class PriorityComparator implements Comparator {
    final StatusManager.PriorityHandler priorityHandler;

    PriorityComparator(StatusManager.PriorityHandler h) {
        priorityHandler = h;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final DisplayStatus status1 = (DisplayStatus) o1;
        final DisplayStatus status2 = (DisplayStatus) o2;
        return status1.count - status2.count;
    }
}
