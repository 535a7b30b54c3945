package com.evtaro.desktoppet.business.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.Jobs;
import android.preference.PreferenceManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.CityInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city screen locates through LocationHelper, or takes a hot city or a search hit. */
@RunWith(RobolectricTestRunner.class)
public class LocateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noAddress() {
        System.clearProperty("location.address");
    }

    @Test
    public void locatedCityIsChosenWithATap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.address", "北京,北京,海淀");
        LocateActivity screen = Robolectric.buildActivity(LocateActivity.class).setup().get();
        Host.idle();
        assertEquals("定位至：海淀", result(screen));

        screen.findViewById(R.id.linear_locate).performClick();
        CityInfo city = CityControllers.getCityController(app).getCity();
        assertEquals("海淀/101010200/北京", city.county + "/" + city.countyCode + "/" + city.city);
        assertTrue(located());
        assertTrue(screen.isFinishing());
        Jobs.reported(1202, "海淀");
    }

    @Test
    public void noFixOrNoPermissionSaysSoAndTapRetries() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocateActivity screen = Robolectric.buildActivity(LocateActivity.class).setup().get();
        Host.idle();
        assertEquals(app.getString(R.string.locate_failed), result(screen));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.address", "北京,北京,海淀");
        screen.findViewById(R.id.linear_locate).performClick();
        assertEquals(app.getString(R.string.locate_ongoing), result(screen));
        Host.idle();
        assertEquals(app.getString(R.string.no_locate_permission), result(screen));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void hotCityOrSearchHitIsSaved() {
        LocateActivity screen = Robolectric.buildActivity(LocateActivity.class).setup().get();
        GridView hot = screen.findViewById(R.id.grid_locate_hot_area);
        assertEquals(6, hot.getAdapter().getCount());
        hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
        assertEquals("上海", CityControllers.getCityController(app).getCity().county);
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(LocateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_location_search)).setText("番禺");
        ListView hits = screen.findViewById(R.id.list_locate_search_result);
        View hit = hits.getAdapter().getView(0, null, hits);
        TextView label = hit.findViewById(R.id.txt_item_location_search_result);
        assertEquals("番禺,广东,广州", label.getText().toString());
        hit.performClick();
        assertEquals("番禺", CityControllers.getCityController(app).getCity().county);
        assertTrue(located());
    }

    private boolean located() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("haslocated", false);
    }

    private static String result(LocateActivity screen) {
        return ((TextView) screen.findViewById(R.id.txt_locate_result)).getText().toString();
    }
}
