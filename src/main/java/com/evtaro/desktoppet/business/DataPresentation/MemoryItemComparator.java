/*
 * Orders AppUsage entries by usedBytes in descending order, so the heaviest memory user comes
 * first once sorted.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import java.util.Comparator;

final class MemoryItemComparator implements Comparator {
	final MemoryView.UpdateHandler owner;
	
	MemoryItemComparator(MemoryView.UpdateHandler owner) {
		this.owner = owner;
	}
	
    @Override
    public final int compare(Object paramT1, Object paramT2) {
    	// Both arguments must be AppUsage instances, otherwise the casts throw ClassCastException.
    	final MemoryView.AppUsage item1 = (MemoryView.AppUsage) paramT1;
    	final MemoryView.AppUsage item2 = (MemoryView.AppUsage) paramT2;
    	// Larger memory usage sorts first
    	return item1.usedBytes > item2.usedBytes ? -1: (item1.usedBytes == item2.usedBytes ? 0 : 1);
    }
}
