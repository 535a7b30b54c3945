package com.evtaro.desktoppet.business.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.common_ui.SVGDispView;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data2.DeviceInfoCategories;
import com.evtaro.desktoppet.main.BayminActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Breeding: steps 1-8 through the data service with their labels, the newborn, its checked name, adoption. */
@RunWith(RobolectricTestRunner.class)
public class BreedTest {

    @Test
    public void theStepsRunThenTheNamedPetIsAdopted() {
        BayminActivity host = Robolectric.buildActivity(BayminActivity.class).setup().get();
        TextView progress = host.findViewById(R.id.breed_progress);
        List<String> labels = new ArrayList<>();
        if (progress.length() > 0) { // a bridge already ready starts the first step within setup()
            labels.add(progress.getText().toString());
        }
        progress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        assertTrue(Host.runUntil(() -> host.findViewById(R.id.newborn).getVisibility() == View.VISIBLE,
                Duration.ofSeconds(60)));
        // each step showed its label, the first one's first and the eighth one's last
        List<?> steps = new DeviceInfoCategories().categories;
        assertEquals(((DeviceInfoCategories.Category) steps.get(0)).name, labels.get(0));
        assertEquals(((DeviceInfoCategories.Category) steps.get(7)).name, progress.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.breed_init).getVisibility());
        assertNotNull(((SVGDispView) host.findViewById(R.id.newborn_ico)).svg);

        TextView name = host.findViewById(R.id.name_edit);
        View adopt = host.findViewById(R.id.adopt);
        name.setText("小 白");
        assertFalse(adopt.isEnabled());
        assertEquals(View.VISIBLE, host.findViewById(R.id.txt_breed_name_warn).getVisibility());
        name.setText("团子");
        assertTrue(adopt.isEnabled());
        adopt.performClick();
        assertEquals("团子", AccountManager.getInstance().getNickname());
        assertTrue(Host.runUntil(() -> StandInServer.start().calls("100").stream()
                .anyMatch(call -> call.text().contains("\"nickname\":\"团子\"")), Duration.ofSeconds(5)));
        assertTrue(host.isFinishing());
        assertEquals(SceneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
