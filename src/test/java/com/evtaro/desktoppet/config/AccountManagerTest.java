package com.evtaro.desktoppet.config;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import com.anquao.wedoyr.server.PetAccountCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.database.ProviderHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On entry the account's checksum is checked, then it is uploaded, created or fetched. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private final AccountManager account = AccountManager.getInstance();
    private PetAccountCalls server;

    @Before
    public void namedAccountTheServerKeeps() {
        server = ((Rpc100) StandInServer.start().handler("100")).part(PetAccountCalls.class);
        server.accounts.clear();
        account.setNickname("阿白"); // an account with a name is no longer new; the server creates it (104)
        Jobs.until(() -> server.accounts.size() == 1, 10);
    }

    @Test
    public void newerProfileOnTheServerIsTakenIn() throws Exception {
        JSONObject kept = server.accounts.values().iterator().next();
        kept.put("checksum", "newer").put("updatetime", System.currentTimeMillis() + 60_000)
                .put("nickname", "小黑").put("wealthy", 500).put("days", 9);
        Robolectric.buildActivity(SceneActivity.class).setup(); // 101 fails, 102 is refused: 103
        Jobs.until(() -> "小黑".equals(account.getNickname()), 10);
        assertEquals(500, account.getInt("wealthy", 0));
        assertEquals(9, account.getInt("days", 0));
        assertEquals("newer", account.getChecksum());
        Cursor row = ProviderHelper.getInstance().queryAll("DeviceUser");
        row.moveToFirst();
        assertEquals("小黑", row.getString(row.getColumnIndex("nickname")));
        row.close();
    }

    @Test
    public void accountTheServerLostIsCreatedAgain() {
        server.accounts.clear();
        Robolectric.buildActivity(SceneActivity.class).setup(); // 101 and 102 answer "no account": 104
        Jobs.until(() -> server.accounts.size() == 1, 10);
        assertEquals(account.getChecksum(), server.accounts.values().iterator().next().optString("checksum"));
    }
}
