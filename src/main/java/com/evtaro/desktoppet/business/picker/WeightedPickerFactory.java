/*
 * Builds a WeightedRandomPicker with weight equally weighted indices, one by default.
 */
package com.evtaro.desktoppet.business.picker;

public final class WeightedPickerFactory
{

    public int weight;

    public WeightedPickerFactory()
    {
        weight = 1;
    }

    public final WeightedPicker createPicker()
    {
        return new WeightedRandomPicker(weight);
    }
}
