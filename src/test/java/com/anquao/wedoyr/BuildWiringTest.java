package com.anquao.wedoyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and the resource apk that aapt builds load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void manifestAndResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.anquao.wedoyr", app.getPackageName());

        PackageManager pm = app.getPackageManager();
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.toString(), launchers.contains("com.evtaro.desktoppet.main.WelcomeActivity"));
        ProviderInfo provider = pm.resolveContentProvider("com.evtaro.bowerbird.provider", 0);
        assertEquals("com.evtaro.bowerbird.DataColProvider", provider.name);

        // GuideFragment shows the literal id 0x7f020077 for its first page
        assertEquals("com.anquao.wedoyr:drawable/guide_baymin_1", app.getResources().getResourceName(0x7f020077));
        BitmapDrawable page1 = (BitmapDrawable) app.getResources().getDrawable(0x7f020077, null);
        assertNotNull(page1.getBitmap());
        assertEquals(0x7f02007a, R.drawable.guide_baymin_4);
    }
}
