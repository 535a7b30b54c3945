package com.evtaro.desktoppet.business.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.PetAccountCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.business.location.LocateActivity;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.config.AccountManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The skill shop: the skills with the gold; buying stores, uploads and unlocks; too little gold; a failed purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SkinTest {

    private SkinActivity openShop(int gold) {
        Host.runUntil(() -> SkillCenter.getInstance().isLoadFinished(), Duration.ofSeconds(5));
        AccountManager.getInstance().values.put("wealthy", gold);
        SkinActivity shop = Robolectric.buildActivity(SkinActivity.class).setup().get();
        Host.idle();
        return shop;
    }

    /** Taps the skill's item and confirms the purchase in the dialog that asks. */
    private static void buy(SkinActivity shop, int skillId) {
        for (int i = 0; i < shop.recyclerView.getAdapter().getItemCount(); i++) {
            View item = shop.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            if (((RoleProvider.RoleItem) item.getTag()).id == skillId) {
                item.performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_button_positive).performClick();
        Host.idle();
    }

    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_detail)).getText().toString();
    }

    @Test
    public void buyingTheWeatherSkill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PetAccountCalls server = ((Rpc100) StandInServer.start().handler("100")).part(PetAccountCalls.class);
        server.accounts.clear();
        AccountManager.getInstance().setNickname("阿白");
        assertTrue(Host.runUntil(() -> server.accounts.size() == 1, Duration.ofSeconds(5)));
        SkinActivity shop = openShop(1000);
        assertEquals("1000", ((TextView) shop.findViewById(R.id.txt_gold_sum)).getText().toString());
        assertNull(SkillCenter.getInstance().getAction(22).name);

        buy(shop, 3);
        assertEquals("500", ((TextView) shop.findViewById(R.id.txt_gold_sum)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已学得\"天气先知\"技能"));
        assertTrue(AccountManager.getInstance().hasSkill(3));
        // the account goes to the server, and the weather actions join the pet's pool
        assertTrue(Host.runUntil(() -> server.accounts.values().iterator().next().optInt("wealthy") == 500,
                Duration.ofSeconds(5)));
        assertEquals("0#0_3", server.accounts.values().iterator().next().getString("skills"));
        assertTrue(Host.runUntil(() -> "temperature_normal".equals(SkillCenter.getInstance().getAction(22).name),
                Duration.ofSeconds(5)));
        // no city yet: the offer opens the city screen
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_button_positive).performClick();
        Host.idle();
        assertEquals(LocateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // 500 gold does not buy a 5000 skill
        buy(shop, 2);
        assertEquals(app.getString(R.string.skill_short_of_money), latestDialogText());
        assertEquals("500", ((TextView) shop.findViewById(R.id.txt_gold_sum)).getText().toString());
    }

    @Test
    public void aPurchaseThatIsNotStoredIsNotShownAsLearned() {
        SkinActivity shop = openShop(2000);
        // an account whose role (1) has no skill entry, as MainApp builds it from such a stored row
        AccountManager.getInstance().roleSkill = new AccountManager.RoleSkill(1, "0#0");
        ShadowToast.reset();
        buy(shop, 1);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("2000", ((TextView) shop.findViewById(R.id.txt_gold_sum)).getText().toString());
        for (int i = 0; i < shop.recyclerView.getAdapter().getItemCount(); i++) {
            RoleProvider.RoleItem item = (RoleProvider.RoleItem) shop.recyclerView.findViewHolderForAdapterPosition(i).itemView.getTag();
            if (item.id == 1) {
                assertEquals(1, item.status);
            }
        }
    }
}
