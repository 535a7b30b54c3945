package com.evtaro.bowerbird.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Rpc2;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.center.Center;
import com.evtaro.bowerbird.database.BowerDatabase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudControlLocalTest {

    private static String value(String table, String column, String where, String... args) {
        try (Cursor c = BowerDatabase.getDatabase(null, false).query(table, null, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** The first round asks the cloud for commands 1-4: the global and task config, a new pet action (its zip) and its wording. */
    @Test
    public void firstRoundAppliesTheCloudsConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        Rpc2 cloud = server.handler("2");
        cloud.put(1, "global", new JSONObject().put("softversion", "1.1.0.800").put("globalid", 3).put("switch_", 1)
                .put("cleanstrategy", "days:7").put("cloudVersion", 2).put("backStep", 0).put("frequencyGlobal", 600)
                .put("frequencySpecial", 60).toString(), 1);
        cloud.put(2, "task2", new JSONObject().put("taskid", 2).put("tasktype", 0).put("taskattribute", 1).put("switch_", 0)
                .put("frequency", 6).put("lastExectime", 0).put("lastReporttime", 0).put("params", "").put("version_", "1.0.0.1")
                .put("md5", "").put("path", "").put("cleanStrategy", "days:3").toString(), 1);
        JSONArray actions = new JSONArray();
        for (String name : new String[] {"dance", "wave"}) { // two actions in one config: each download unzips its own file
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                if (name.equals("dance")) { // wave's zip, as many do, has no entry for its folder
                    out.putNextEntry(new ZipEntry(name + "/"));
                }
                out.putNextEntry(new ZipEntry(name + "/1.png"));
                out.write(new byte[] {1, 2, 3});
            }
            server.files.put(name + ".zip", zip.toByteArray());
            actions.put(new JSONObject().put("actionid", name.equals("dance") ? "1001" : "1201").put("skillid", "2")
                    .put("framecount", "1").put("repeatcount", "3").put("name", name).put("url", server.url() + "/files/" + name + ".zip"));
        }
        cloud.put(3, "actions", actions.toString(), 1);
        cloud.put(4, "wordings", new JSONObject().put("1", new JSONObject().put("ser", 900).put("content", "Shall we dance?")
                .put("action_id", 1001).put("wording_type", 0).toString()).toString(), 1);

        BowerDatabase.getDatabase(app, true);
        ContentValues ran = new ContentValues();
        ran.put("lastExectime", System.currentTimeMillis()); // no task due: this round only asks the cloud
        BowerDatabase.update("TaskConfig", ran, null, null);
        Center.getInstance(app).dispatchIntent(new Intent().putExtra("com.evtaro.bowerbird.center.msg", 12), null);
        assertTrue(Host.runUntil(() -> value("Action", "animname", "id=?", "1001") != null
                && value("Action", "animname", "id=?", "1201") != null
                && value("ActionWording", "block", "id=?", "900") != null, Duration.ofSeconds(30)));

        assertEquals("600", value("GlobalConfig", "frequencyGlobal", null));
        assertEquals("0", value("TaskConfig", "switch_", "taskid=?", "2"));
        assertEquals("6", value("TaskConfig", "frequency", "taskid=?", "2"));
        assertEquals(String.valueOf(ran.getAsLong("lastExectime")), value("TaskConfig", "lastExectime", "taskid=?", "2"));
        File dance = new File(app.getFilesDir(), "actions/dance");
        assertEquals(dance.getAbsolutePath(), value("Action", "animname", "id=?", "1001"));
        assertTrue(new File(dance, "1.png").isFile());
        File wave = new File(app.getFilesDir(), "actions/wave");
        assertEquals(wave.getAbsolutePath(), value("Action", "animname", "id=?", "1201"));
        assertTrue(new File(wave, "1.png").isFile());
        assertTrue(Host.runUntil(() -> !new File(app.getCacheDir(), "dance.zip").exists()
                && !new File(app.getCacheDir(), "wave.zip").exists(), Duration.ofSeconds(5)));
        assertEquals("Shall we dance?", value("ActionWording", "block", "id=?", "900"));
        assertEquals("1001", value("ActionWording", "actionid", "id=?", "900"));
        for (int cmd = 1; cmd <= 4; cmd++) {
            assertEquals("1", value("CloudControlCongfig", "version", "cmdid=?", String.valueOf(cmd)));
        }
    }
}
