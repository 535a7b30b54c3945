/*
 * Orders entries of the adapter's position list, each an index into Mission.getMissions(), so that
 * unfinished missions come before finished ones and, within each group, higher task ids come
 * first; MissionAdapter uses it once when it builds that list.
 */
package com.evtaro.desktoppet.business.mission;

import java.util.Comparator;

final class AdapterOrderComparator implements Comparator {
    final MissionAdapter adapter;

    AdapterOrderComparator(MissionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Integer i1 = (Integer)o1;
        Integer i2 = (Integer)o2;
        Mission[] missions = Mission.getMissions();

        int ret = 1;
        // Worked case: an unfinished task 1001 against a finished task 1000 gives -1, so 1001
        // comes first; two unfinished tasks 1000 and 1003 give 1 for (1000, 1003), so 1003 comes
        // first.
        if (!missions[i1].isDone() && missions[i2].isDone()) {
            ret = -1;
        } else if (missions[i1].isDone() && !missions[i2].isDone()) {
            ret = 1;
        } else if (missions[i1].getTaskId() < missions[i2].getTaskId()) {
            ret = 1;
        } else {
            ret = -1;
        }

        // A ret of 1 sorts o1 after o2.
        return ret;
    }
}
