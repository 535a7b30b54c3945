package com.evtaro.bowerbird;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.evtaro.bowerbird.cloudcontrol.ConfigManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /** Started and bound, the service answers a registering client (9), then an instant task request with its rows (4). */
    @Test
    public void instantTaskRequestReachesTheClient() {
        ServiceClient client = new ServiceClient();
        // not due on the periodic path: an instant request must run it all the same, and store nothing
        ConfigManager.updateTaskLastExecTime(4, System.currentTimeMillis());
        int stored = client.rows("DeviceBase", null);

        client.start(new Intent().putExtra(ServiceClient.MSG, 3).putExtra(ServiceClient.TASKID, 4)
                .putExtra(ServiceClient.SESSIONID, 42L));
        Bundle reply = client.await(4, 1).getData();

        assertEquals(4, reply.getInt(ServiceClient.TASKID));
        assertEquals(42L, reply.getLong(ServiceClient.SESSIONID));
        ContentValues row = (ContentValues) reply.getParcelableArrayList(ServiceClient.ROWS).get(0);
        assertEquals(Build.MODEL, row.getAsString("model"));
        assertEquals(stored, client.rows("DeviceBase", null));
    }
}
