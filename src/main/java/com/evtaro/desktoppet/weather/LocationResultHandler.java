/*
 * Receives the outcome of a device location started by CityControllerImp.updateLocation and
 * decides whether to store it. A found city replaces the saved one only when it has both county
 * and city codes and its county code differs from the stored one. It is then saved with the source
 * captured when the request began, and the location is marked in FloatSettings. Every path, errors
 * included, sends one report whose text is the county now stored, or a fixed placeholder when that
 * county is empty.
 */
package com.evtaro.desktoppet.weather;

import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.util.ReportManager;

import java.util.List;

final class LocationResultHandler implements LocationCallback {
    final CityControllerImp controller;
    final int source;

    LocationResultHandler(CityControllerImp service, int source) {
        this.controller = service;
        this.source = source;
    }

    @Override
    public final void onCitiesFound(List finds) {
        if (finds.size() > 0) {
            CityInfo city = (CityInfo) finds.get(0);
            // A result with the same county code as the saved city is not saved again, so the
            // stored source stays as it was.
            if (city.countyCode.length() > 0 && city.cityCode.length() > 0
                    && !city.countyCode.equals(controller.locationStore.location.countyCode)) {
                controller.locationStore.save(city, source);
                FloatSettings.instance.markLocated();
                String city_result;
                if (city.county.length() > 0) {
                    city_result = city.county;
                } else {
                    city_result = "未定位";
                }

                ReportManager.getInstance().report(1002, 1, "1", city_result);
            } else {
                CityInfo location = controller.locationStore.location;
                String result;
                if (location.county.length() > 0) {
                    result = location.county;
                } else {
                    result = "未定位";
                }
                ReportManager.getInstance().report(1002, 1, "1", result);
            }
        } else {
            CityInfo location = controller.locationStore.location;
            String result;
            if (location.county.length() > 0) {
                result = location.county;
            } else {
                result = "未定位";
            }
            ReportManager.getInstance().report(1002, 1, "1", result);
        }
    }

    @Override
    public final void onLocationError(String s) {
        CityInfo location = controller.locationStore.location;
        String result;
        if (location.county.length() > 0) {
            result = location.county;
        } else {
            result = "未定位";
        }
        ReportManager.getInstance().report(1002, 1, "1", result);
    }
}
