/*
 * Keeps the user's chosen city and answers city name searches. The chosen city lives in
 * SavedLocation, which is read from default shared preferences when the controller is built and
 * written back on every save. Searches run over a region tree built on first use from
 * citylist.json. RootNode holds a province list whose ProvinceNode, CityNode and CountyNode
 * children turn prefix matches on their names into CityInfo results. loadCityData prefers a copy
 * in the app files directory; when there is none, it reads the bundled raw resource and writes it
 * there for next time. updateLocation asks for a device location only when no positive city source
 * is stored, and lets LocationResultHandler save the result.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.anquao.wedoyr.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location information access controller
 */
public final class CityControllerImp implements CityController, CityLocationUpdater {
    /**
     * city class for store user's select result
     */
    protected final class SavedLocation {
        /**
         * city information
         */
        CityInfo location = new CityInfo();
        /**
         * source of the city info
         */
        int citySource;
        /**
         * shared preference object
         */
        private SharedPreferences prefs;
        /**
         * shared preference editor
         */
        private SharedPreferences.Editor editor;

        /**
         * constructor
         *
         * @param context
         */
        public SavedLocation(Context context) {
            // Missing keys fall back to empty strings and a source of -1, and hasLocation reads
            // those defaults as no location.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            location.county = prefs.getString("county", "");
            location.countyCode = prefs.getString("county_code", "");
            location.city = prefs.getString("city", "");
            location.cityCode = prefs.getString("city_code", "");
            location.province = prefs.getString("province", "");
            location.provinceCode = prefs.getString("province_code", "");
            citySource = prefs.getInt("city_source", -1);
        }

        /**
         * save city information locally
         *
         * @param city city information
         * @param citySource1 city source
         */
        public final void save(CityInfo city, int citySource1) {
            // The caller's object itself becomes the current location, so getCity returns the very
            // instance that was saved.
            this.location = city;
            this.citySource = citySource1;
            editor = prefs.edit();
            editor.putString("county", location.county);
            editor.putString("county_code", location.countyCode);
            editor.putString("city", location.city);
            editor.putString("city_code", location.cityCode);
            editor.putString("province", location.province);
            editor.putString("province_code", location.provinceCode);
            editor.putInt("city_source", citySource);
            // apply writes in the background, but the fields above already hold the new city, so
            // getCity sees it at once.
            editor.apply();
        }
    }

    /**
     * city list tree data structure
     */
    protected abstract class RegionNode {
        /**
         * region code
         */
        protected String code = "";
        /**
         * region name
         */
        protected String name = "";
        /**
         * list of children
         */
        protected List children = new ArrayList();
        /**
         * reference of parent
         */
        protected RegionNode parent;

        /**
         * parse child nodes
         *
         * @param json
         * @return children
         * @throws JSONException
         */
        public abstract List parse(JSONObject json) throws JSONException;

        /**
         * search keyword in this branch
         *
         * @param keyword
         * @return next level search result
         */
        public abstract List search(String keyword);
    }

    /**
     * root node
     */
    protected final class RootNode extends RegionNode {
        /**
         * province list node
         */
        private RegionNode provinceList = new ProvinceListNode();
        /**
         * data loaded marker
         */
        boolean loaded = false;

        @Override
        public final List parse(JSONObject json) throws JSONException {
            try {
                // list of province nodes
                JSONObject provinces = json.getJSONObject("province");
                // The province list fills its own children while the root's children list stays
                // empty. Callers therefore rely on loaded and search rather than on this return
                // value.
                provinceList.parse(provinces);
            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrowing lets searchCities leave loaded false, so a later search parses again.
                throw e;
            }
            return children;
        }

        @Override
        public final List search(String keyword) {
            List results = new ArrayList();
            // A null or empty keyword returns an empty list without walking the tree. This also
            // keeps the indexOf prefix tests below from matching every name.
            if (keyword != null && keyword.length() > 0) {
                results = provinceList.search(keyword);
            }
            return results;
        }

    }

    /**
     * list of province nodes
     */
    protected final class ProvinceListNode extends RegionNode {
        @Override
        public final List parse(JSONObject json) throws JSONException {
            try {
                // Each top-level key holds one province object. The key only locates the object;
                // the code and name come from province_id and province_name.
                Iterator it = json.keys();
                JSONObject obj = null;
                ProvinceNode province = null;
                while (it.hasNext()) {
                    obj = json.getJSONObject((String) it.next());
                    // province node
                    province = new ProvinceNode(obj.getInt("province_id"), obj.getString("province_name"));
                    // city node
                    province.parse(obj.getJSONObject("city_list"));
                    children.add(province);
                }
            } catch (JSONException e) {
                // A failed parse clears the children built so far at this level before rethrowing,
                // so no partly filled level is kept.
                children.clear();
                e.printStackTrace();
                throw e;
            }
            return children;
        }

        @Override
        public final List search(String keyword) {
            List results = new ArrayList();
            List tempResults;
            // Results are joined in child order, which follows the key order of the parsed JSON.
            for (Object child : children) {
                tempResults = ((RegionNode) child).search(keyword);
                results.addAll(tempResults);
            }

            return results;
        }
    }

    /**
     * province node of tree
     */
    protected final class ProvinceNode extends RegionNode {
        /**
         * constructor
         *
         * @param code
         * @param name
         */
        public ProvinceNode(int code, String name) {
            this.code = Integer.toString(code);
            this.name = name;
        }

        @Override
        public final List parse(JSONObject json) throws JSONException {
            try {
                Iterator it = json.keys();
                JSONObject obj = null;
                CityNode city = null;
                while (it.hasNext()) {
                    obj = json.getJSONObject((String) it.next());

                    // city node
                    city = new CityNode(obj.getInt("city_id"), obj.getString("city_name"), this);
                    // county node
                    city.parse(obj.getJSONObject("county_list"));
                    children.add(city);
                }
            } catch (JSONException e) {
                children.clear();
                e.printStackTrace();
                throw e;
            }
            return children;
        }

        @Override
        public final List search(String keyword) {
            List results = new ArrayList();
            List tempResults;
            for (Object child : children) {
                tempResults = ((RegionNode) child).search(keyword);
                results.addAll(tempResults);
            }
            return results;
        }
    }

    /**
     * city node of tree
     */
    protected final class CityNode extends RegionNode {
        /**
         * constructor
         *
         * @param code
         * @param name
         * @param parent
         */
        public CityNode(int code, String name, RegionNode parent) {
            this.code = Integer.toString(code);
            this.name = name;
            this.parent = parent;
        }

        @Override
        public final List parse(JSONObject json) throws JSONException {
            try {
                Iterator it = json.keys();
                JSONObject obj = null;
                CountyNode county = null;
                while (it.hasNext()) {
                    obj = json.getJSONObject((String) it.next());
                    // county node
                    county = new CountyNode(obj.getInt("county_id"), obj.getString("county_name"), this);
                    children.add(county);
                }
            } catch (JSONException e) {
                children.clear();
                e.printStackTrace();
                throw e;
            }
            return children;
        }

        @Override
        public final List search(String keyword) {
            List results = new ArrayList();
            List tempResults;
            // search in children
            for (Object child : children) {
                tempResults = ((RegionNode) child).search(keyword);
                results.addAll(tempResults);
            }

            // search self
            if (name.indexOf(keyword) == 0) {
                // no county matched
                if (results.size() == 0
                        // or the first match is not a county named like this city
                        || results.size() > 0
                        && !((CityInfo) results.get(0)).county.equals(name)) {
                    // add self as matched
                    CityInfo city = new CityInfo();
                    // A matching city adds itself as a county-level entry, with its own name and
                    // code in both the county and city fields. It is skipped when the first county
                    // match already carries the city's name, so the pair is not listed twice.
                    // Otherwise it goes to index 0, ahead of its counties, so selectCity picks the
                    // city. For example, keyword "Ab" with city "Abc" and county "Abd" gives Abc
                    // first, then Abd.
                    city.county = name;
                    city.countyCode = code;
                    city.city = name;
                    city.cityCode = code;
                    // parent is the ProvinceNode given to the constructor.
                    city.province = parent.name;
                    city.provinceCode = parent.code;
                    // has to be first result
                    results.add(0, city);
                }
            }

            return results;
        }

    }

    /**
     * county node of tree
     */
    protected final class CountyNode extends RegionNode {
        /**
         * constructor
         *
         * @param code
         * @param name
         * @param parent
         */
        public CountyNode(int code, String name, RegionNode parent) {
            this.code = Integer.toString(code);
            this.name = name;
            this.parent = parent;
        }

        /**
         * Counties are leaves, and CityNode.parse never calls this.
         */
        @Override
        public final List parse(JSONObject json) {
            // end node has no children
            return children;
        }

        @Override
        public final List search(String keyword) {
            List results = new ArrayList();
            // indexOf(keyword) == 0 is a prefix test: keyword "Bei" matches a county named
            // "Beilin" but not one named "Xibei".
            if (name.indexOf(keyword) == 0) {
                // create city info object
                CityInfo city = new CityInfo();
                city.county = name;
                city.countyCode = code;
                city.city = parent.name;
                city.cityCode = parent.code;
                // A county's parent is a CityNode whose parent is a ProvinceNode, so parent.parent
                // supplies the province fields.
                city.province = parent.parent.name;
                city.provinceCode = parent.parent.code;
                results.add(city);
            }
            return results;
        }

    }

    /**
     * city list tree root node
     */
    private RootNode rootNode = new RootNode();
    /**
     * city information
     */
    SavedLocation locationStore;
    /**
     * reference of current context
     */
    private WeakReference contextRef;
    /**
     * a string array of hot cities
     */
    private String[] hotCityNames;
    /**
     * data loaded from cache
     */
    private boolean fromCache = true;
    /**
     * directory to store city list data file
     */
    protected String dataDir = "";

    /**
     * package-private, instances come from CityControllers
     */
    CityControllerImp(Context context) {
        // The context is held weakly for later data loads, which check it before use. The
        // preferences and the files path are taken once here.
        contextRef = new WeakReference(context);
        locationStore = new SavedLocation((Context) contextRef.get());
        dataDir = context.getFilesDir().getAbsolutePath();
    }

    @Override
    public final void setCity(CityInfo city, int citySource) {
        locationStore.save(city, citySource);
    }

    @Override
    public final boolean selectCity(String keyword) {
        // The first hit is saved with source 2. When a city name matches, that hit is the city
        // itself, because CityNode.search puts it first.
        boolean result = false;
        List cities = searchCities(keyword);
        if (cities.size() != 0) {
            setCity((CityInfo) cities.get(0), 2);
            result = true;
        }
        return result;
    }

    @Override
    public final CityInfo getCity() {
        return locationStore.location;
    }

    @Override
    public final boolean hasLocation() {
        // Either a positive source or a non-empty saved county code counts as a location. The
        // SavedLocation defaults give false.
        return locationStore.citySource > 0
                || locationStore.location.countyCode.length() > 0;
    }

    @Override
    public final List searchCities(String keyword) {
        List results;
        // The tree is loaded at most once successfully. After a failed parse, loaded stays false
        // and every later search reloads and reparses. Once the context has been collected, no
        // load is attempted and the search runs over whatever tree exists, which may be empty.
        if (!rootNode.loaded && contextRef.get() != null) {
            String cities = loadCityData((Context) contextRef.get(), "citylist.json");
            // parse json
            RootNode node = rootNode;
            try {
                node.parse(new JSONObject(cities));
                node.loaded = true;
            } catch (JSONException e) {
                node.loaded = false;
                e.printStackTrace();
            }

            results = rootNode.search(keyword);
        } else {
            results = rootNode.search(keyword);
        }

        return results;
    }

    @Override
    public final String[] hotCities() {
        if (hotCityNames == null) {
            if (contextRef.get() != null) {
                String names = loadCityData((Context) contextRef.get(), "hotcity");
                // The hot city data is one string split on a separator character. The array is
                // cached, so the data is read once per controller. Without a context, four
                // built-in names are used and cached instead.
                hotCityNames = names.split("\u3001");
            } else {
                hotCityNames = new String[]{"北京", "上海", "广州", "深圳"};
            }
        }
        return hotCityNames;
    }

    /**
     * read content from file, if file does not exist, use default
     *
     * @param context
     * @param filename
     * @return file content string
     */
    private String loadCityData(Context context, String filename) {
        String result = "";

        InputStream is;
        try {
            // Starts as the citylist resource. Only the name hotcity switches to the other raw
            // resource; any other name falls through to citylist.
            int fileResId = R.raw.citylist;
            // filename
            String path = dataDir + "/" + filename;
            File file = new File(path);
            // fromCache decides both where the data comes from and whether it is copied into the
            // files directory afterwards.
            fromCache = file.exists();

            if (fromCache) {
                is = new FileInputStream(file);
            } else {
                Resources res = context.getResources();
                switch (filename) {
                    case "hotcity":
                        fileResId = R.raw.hotcity;
                        break;
                    case "citylist.json":
                    default:
                        break;
                }
                is = res.openRawResource(fileResId);
            }

            result = readStream(is);
            is.close();
            // The first load copies the resource text into the files directory, so later loads of
            // the same name read that copy. The copy holds the text as readStream joined it,
            // without line breaks.
            if (!fromCache) {
                path = dataDir + "/" + filename;
                FileOutputStream fos = new FileOutputStream(path);
                fos.write(result.getBytes());
                fos.close();
            }
        } catch (IOException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("loadFileSrc: IOException file:");
            builder.append(filename);
            builder.append(", ");
            builder.append(e.getMessage());
            // Any read or write error is printed, and the method returns an empty string instead
            // of throwing.
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    /**
     * read data from input stream
     *
     * @param is
     * @return data byte array
     * @throws IOException
     */
    private static String readStream(InputStream is) throws IOException {
        String line;
        StringBuilder sb = new StringBuilder();
        // create a temporary buffer
        InputStreamReader isr = new InputStreamReader(is);
        // Lines are appended without their terminators, so multi-line text comes back as a single
        // line. The reader uses the platform default charset.
        BufferedReader br = new BufferedReader(isr);
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    @Override
    public final void updateLocation() {
        int citySource = locationStore.citySource;

        // locate again only when no positive city source is stored
        boolean needUpdate = citySource == 0 || citySource < 0;
        // A source of 0 or below, including the -1 default, starts a new location request. The
        // same source goes to LocationResultHandler, so a located city is saved with it.
        // hasLocation then holds only through the county code, and a later updateLocation locates
        // again.
        if (!needUpdate) {
            StringBuilder builder = new StringBuilder();
            builder.append("CityControllerImp::updateLocation");
            builder.append(" no need update, CitySource: ");
            builder.append(locationStore.citySource);
        } else {
            contextRef.get();
            // Location
            LocationHelper.locate(new LocationResultHandler(this, citySource));
        }
    }
}
