/*
 * Runs a one-shot device location through the location SDK and turns the reported district into a
 * city match. locate configures the static client for high accuracy with address lookup and GPS,
 * registers a fresh LocationListener for the given callback, and starts the client. When the SDK
 * reports, the listener searches the district through the shared city controller and passes the
 * first match, or an error, to the callback. It then unregisters itself and stops the client.
 * client and context are static and must be set before locate: a null client fails at once, and
 * the listener needs context for the city search.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Locate user location by baidu map api
 *
 */
public final class LocationHelper {
    /**
     * baidu map location listener
     */
    protected static final class LocationListener implements BDLocationListener {
        /**
         * request callback
         */
        private LocationCallback callback;

        /**
         * Initializer
         *
         * @param listener
         */
        public LocationListener(LocationCallback listener) {
            callback = listener;
        }

        @Override
        public final void onReceiveLocation(BDLocation location) {
            StringBuilder builder = new StringBuilder();
            builder.append("BaiduMapLocationListener::onReceiveLocation");
            builder.append(" locType=");
            builder.append(location.getLocType());
            // GPS, network and offline fixes count as success; every other location type is
            // reported as an error.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                Address logAddress = location.getAddress();
                builder = new StringBuilder();
                builder.append("BaiduMapLocationListener::onReceiveLocation");
                builder.append(" address: ");
                builder.append(logAddress.address);
                builder.append(", district:");
                builder.append(logAddress.district);
                builder.append(", city:");
                builder.append(logAddress.city);
                builder.append(", province:");
                builder.append(logAddress.province);
                if (callback != null) {
                    Address address = location.getAddress();
                    // address error
                    if (address.district == null
                            && address.province == null
                            && address.city == null) {
                        callback.onLocationError("baidu map location error");
                    } else {
                        // district may not be included in the match result, just search out matched district
                        String district = address.district;
                        new CityControllers();
                        List results = CityControllers.getCityController(context).searchCities(district);
                        // The callback receives exactly one CityInfo: the first search hit, or a
                        // new blank CityInfo when nothing matched.
                        CityInfo cityInfo = results.size() > 0 ? (CityInfo) results.get(0) : new CityInfo();
                        List matches = new ArrayList();
                        matches.add(cityInfo);
                        callback.onCitiesFound(matches);
                    }
                }
            } else {
                builder = new StringBuilder();
                builder.append("BaiduMapLocationListener::onReceiveLocation: error code: ");
                builder.append(location.getLocType());
                if (callback != null) {
                    // a refused request is the one LocateFailureTask tells apart
                    callback.onLocationError(location.getLocType() == BDLocation.TypeServerError
                            ? "GPS not open" : "baidu map location error");
                }
            }
            // The listener removes itself and stops the client after every report, success or
            // failure, so each locate call registers a new listener and gets one answer from it.
            client.unRegisterLocationListener(this);
            client.stop();
        }
    }

    /**
     * Baidu map location client
     */
    public static LocationClient client;
    /**
     * Context used to look up cities
     */
    public static Context context;

    /**
     * locate map by baidumap
     *
     * @param listener
     */
    public static void locate(LocationCallback listener) {
        // If client was never set, a non-null listener gets an error at once and no location
        // starts.
        if (client != null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true); // if need such as"在天安门广场附近" location description
            option.setIgnoreKillProcess(false); // if stop locate service in case of exit program
            option.SetIgnoreCacheException(false); // if need collect Cache location
            option.setEnableSimulateGps(false); // if need eliminating simulating GPS location
            client.setLocOption(option);
            // Each call wraps its callback in a new LocationListener, which unregisters itself
            // once a result arrives.
            client.registerLocationListener(new LocationListener(listener));
            client.start();
        } else {
            if (listener != null) {
                listener.onLocationError("baidu map location client is null");
            }
        }
    }
}
