package com.evtaro.desktoppet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.PetAccountCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.common_ui.AgreementDialog;
import com.evtaro.desktoppet.config.AccountManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash: the agreement for a new account; for a known one the profile and tasks 1-3, then the scene. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** The next activity of the given class the app starts within the time, or null. */
    static Intent started(Class<?> type, Duration time) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Host.runUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        }, time);
        return found[0];
    }

    /** Names the pet, as breeding does: the account is known here and on the server (104). */
    static PetAccountCalls knownAccount() {
        PetAccountCalls server = ((Rpc100) StandInServer.start().handler("100")).part(PetAccountCalls.class);
        server.accounts.clear();
        AccountManager.getInstance().setNickname("阿白");
        assertTrue(Host.runUntil(() -> !server.accounts.isEmpty(), Duration.ofSeconds(10)));
        return server;
    }

    @Test
    public void aNewAccountAgreesThenStarts() {
        // a fresh install's account has never been saved
        AccountManager.getInstance().values.put("updatetime", 0L);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View start = welcome.findViewById(R.id.btn_welcome_start);
        View check = welcome.findViewById(R.id.img_welcome_agreement_check);
        check.performClick();
        assertFalse(welcome.agreementChecked);
        assertFalse(start.isEnabled());
        check.performClick();
        assertTrue(start.isEnabled());
        welcome.findViewById(R.id.txt_guide_agreement).performClick();
        AgreementDialog agreement = (AgreementDialog) ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btn_agreement_know).performClick();
        assertFalse(agreement.isShowing());

        start.performClick();
        assertFalse(start.isEnabled());
        Intent scene = started(SceneActivity.class, Duration.ofSeconds(10));
        assertTrue(scene.getBooleanExtra("isFirst", false));
        assertTrue("tasks 1-3 ran", welcome.taskFinished);
    }

    @Test
    public void aKnownAccountLoadsItsProfileThenOpensTheScene() throws Exception {
        PetAccountCalls server = knownAccount();
        AccountManager account = AccountManager.getInstance();
        // the server holds this account with 300 gold
        server.accounts.put(account.getCid(), new JSONObject().put("checksum", "c1").put("personality", 0)
                .put("createdate", 1L).put("days", 3).put("skills", "0#0").put("wealthy", 300)
                .put("nickname", "阿白").put("updatetime", System.currentTimeMillis()));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.view_welcome_normal).getVisibility());
        Intent scene = started(SceneActivity.class, Duration.ofSeconds(10));
        assertFalse(scene.getBooleanExtra("isFirst", true));
        assertEquals(300, account.getInt("wealthy", 0));
        assertTrue("tasks 1-3 ran", welcome.taskFinished);
    }

    @Test
    public void aFailedServerCallOpensTheBreeding() {
        // the server does not know the account
        knownAccount().accounts.remove(AccountManager.getInstance().getCid());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(started(BayminActivity.class, Duration.ofSeconds(5)));
        assertTrue("breeding stays in front", welcome.isFinishing());
    }
}
