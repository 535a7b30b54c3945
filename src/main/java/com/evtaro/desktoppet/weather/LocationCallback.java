package com.evtaro.desktoppet.weather;

import java.util.List;

/**
 * search result listener
 *
 */
public interface LocationCallback {
    /**
     * after searching cities
     *
     * @param cities
     */
    void onCitiesFound(List cities);

    /**
     * called when locating fails
     *
     * @param errorContent
     */
    void onLocationError(String errorContent);
}
