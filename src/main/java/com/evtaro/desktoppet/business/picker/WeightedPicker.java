/*
 * Picks an index by weight, can lower the picked weight, and reweights indices.
 */
package com.evtaro.desktoppet.business.picker;

public interface WeightedPicker
{

    public abstract int pick();

    public abstract void setWeightPercent(int index, int percent);

    public abstract int pickAndConsume();
}
