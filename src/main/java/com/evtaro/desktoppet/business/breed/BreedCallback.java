package com.evtaro.desktoppet.business.breed;

/**
 * Receives breed progress labels and the final born event from BreedStepListener.
 */
public interface BreedCallback {
    void onBorn();

    void onProgress(String str);
}
