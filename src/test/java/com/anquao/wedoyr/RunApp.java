package com.anquao.wedoyr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.anquao.wedoyr.server.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host, Robolectric, the way Android's launcher does: the application
 * from the manifest, then the MAIN/LAUNCHER activity (the one without a label of its own, or the one
 * named by -Dlaunch=...), then runs the main looper for -Dseconds (default 3), starting the
 * activities and services the app asks for (Host), and prints what the screen shows; the screenshot goes to
 * target/screen.png. The SDK talks to the stand-in server (stubs/server), started before the application
 * (BeforeApp); what it received is printed at the end. Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // installed for API 25, the app holds the permissions it asks for (a test may deny one)
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String wanted = System.getProperty("launch");
        ActivityInfo launcher = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            System.out.println("launcher in the manifest: " + info.activityInfo.name);
            if (wanted == null ? info.activityInfo.labelRes == 0 : info.activityInfo.name.equals(wanted)) {
                launcher = info.activityInfo;
            }
        }
        Activity activity = start(launch.setClassName(app, launcher.name));
        if (activity == null) {
            return;
        }
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 3);
        while (System.currentTimeMillis() < end) {
            Host.run(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity started = start(next);
                activity = started != null ? started : activity;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);
        screenshot(root, new File("target/screen.png"));
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server " + server.url() + " held " + server.calls.size() + " RPC calls, "
                + server.reports.size() + " data reports, " + server.crashes.size() + " crash reports");
    }

    private static Activity start(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            System.out.println("starting " + name);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in the build");
            return null;
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, File file) {
        try {
            int width = Math.max(root.getWidth(), 1);
            int height = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
        } catch (Throwable e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
