/*
 * Weighted random index selection over a fixed array of integer weights, each starting at 100,
 * with totalWeight kept as their running sum. pick draws a number in [0, total), and findIndex
 * walks the cumulative ranges to find its index. pickAndConsume also lowers the chosen weight by
 * one, so repeated picks favour other indices, and it rebalances when the total drifts far from
 * its start. setWeightPercent rescales all weights so that one index holds a given share.
 */
package com.evtaro.desktoppet.business.picker;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public final class WeightedRandomPicker
    implements WeightedPicker
{

    private AtomicIntegerArray weights;
    private AtomicInteger totalWeight;
    /**
     * Sum of the weights at construction (100 per index), the reference point for rebalancing.
     */
    private final int initialTotal;

    public WeightedRandomPicker()
    {
        weights = new AtomicIntegerArray(1);
        weights.set(0, 100);
        totalWeight = new AtomicInteger(100);
        initialTotal = totalWeight.get();
    }

    /**
     * Each of count indices starts at 100, so count 3 gives a total of 300; count 0 gives an empty
     * array and a total of 0.
     */
    public WeightedRandomPicker(int count)
    {
        weights = new AtomicIntegerArray(count);
        totalWeight = new AtomicInteger(0);
        for(int index = 0; index < count; index++)
        {
            weights.set(index, 100);
            totalWeight.addAndGet(100);
        }

        initialTotal = totalWeight.get();
    }

    @Override
    public final int pick()
    {
        return findIndex(randomIndex(totalWeight.get()));
    }

    @Override
    public final int pickAndConsume()
    {
        // With weights [100, 99, 100] and total 299, a draw of 150 falls in [100, 199) and picks
        // index 1.
        int random = randomIndex(totalWeight.get());
        int index = findIndex(random);
        // With an empty array, findIndex still returns 0, and this check returns it unchanged.
        if(index < 0 || index >= weights.length())
            return index;
        // If the weight went negative or the total is not positive, the weight is set to 0 and the
        // total left as is; otherwise the total drops by one along with it.
        if(weights.decrementAndGet(index) < 0 || totalWeight.get() <= 0)
            weights.set(index, 0);
        else
            totalWeight.decrementAndGet();
        boolean flag;
        if(totalWeight.get() - initialTotal >= weights.length())
            flag = true;
        else
            flag = false;
        // Shift every weight by one once the total has drifted a full round away from the initial total
        if(flag || initialTotal - totalWeight.get() >= weights.length())
        {
            int direction;
            if(flag)
                direction = 1;
            else
                direction = -1;
            // Every weight moves one step against the drift: with 3 indices starting at 300, once
            // the total reaches 297 each weight gains 1 and the total returns to 300.
            for(int position = 0; position < weights.length(); position++)
                if(direction > 0)
                    (new StringBuilder()).append("balance: index=").append(position).append(", weight=").append(weights.decrementAndGet(position));
                else
                    (new StringBuilder()).append("balance: index=").append(position).append(", weight=").append(weights.incrementAndGet(position));

            // The total is adjusted by one per index to match the loop, without re-reading the
            // weights.
            totalWeight.set(totalWeight.get() - direction * weights.length());
        }
        return index;
    }

    @Override
    public final void setWeightPercent(int index, int percent)
    {
        // percent must be 0 to 99 and index must be in range; otherwise nothing changes.
        if(percent >= 100 || percent < 0)
            return;
        int length = weights.length();
        if(index >= length || index < 0)
            return;
        int sum = 0;
        int others = totalWeight.get() - weights.get(index);
        for(int position = 0; position < length; position++)
        {
            int newWeight;
            if(position == index)
            {
                // With weights [100, 100, 100], total 300 and index 0 at 50 percent, index 0
                // becomes 150 and each other weight becomes 300*100*50/(100*200) = 75, for a new
                // total of 300.
                newWeight = (percent * totalWeight.get()) / 100;
            } else
            {
                int scaled;
                try
                {
                    int weight = weights.get(position);
                    // The others are scaled to share the remaining (100 - percent) share in
                    // proportion; when the chosen index holds the whole total this divides by zero
                    // and the weight keeps its value.
                    scaled = (totalWeight.get() * weight * (100 - percent)) / (100 * others);
                    // Any result of 0 becomes 1, so no other index drops out of the picks.
                    if(scaled == 0)
                        scaled = 1;
                }
                catch(Exception exception)
                {
                    (new StringBuilder()).append("setWeightPercent: exception: ").append(exception.getMessage());
                    scaled = weights.get(position);
                }
                newWeight = scaled;
            }
            weights.set(position, newWeight);
            sum += newWeight;
        }
        // The total becomes the sum of the new weights, which can differ from the old total
        // through integer rounding and the minimum of 1.
        totalWeight.set(sum);
    }

    /**
     * Returns a uniform int in [0, bound), or 0 when bound is not positive.
     */
    private static int randomIndex(int bound)
    {
        int result;
        if(bound < 0 || bound == 0)
            result = 0;
        else
            result = (int)((double)0 + Math.random() * (double)bound);
        return result;
    }

    /**
     * Maps value to the index whose cumulative range [offset, offset+weight) contains it; a zero
     * weight has an empty range and is never matched. A value past all ranges, or an empty array,
     * yields 0.
     */
    private int findIndex(int value)
    {
        int length = weights.length();
        int offset = 0;
        for(int index = 0; index < length; index++)
        {
            int weight = weights.get(index);
            if(value >= offset && value < weight + offset)
                return index;
            offset += weight;
        }

        return 0;
    }
}
