package com.baidu.bair.impl.svc.localchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.baidu.bair.ext.svc.BairServiceHelper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's local key/value store: values persist, and a put reaches the listener of its key's prefix. */
@RunWith(RobolectricTestRunner.class)
public class LocalChangeManagerTest {

    @Test
    public void putGetDeleteAndChangeListeners() {
        Host.idle();
        LocalChangeManager store = LocalChangeManager.getInstance();
        List<String> heard = new CopyOnWriteArrayList<>();
        List<String> other = new CopyOnWriteArrayList<>();
        LocalChangeListener listener = (key, value) -> heard.add(key + "=" + value);
        assertTrue(store.registerListener("lcmtest", listener));
        assertTrue(store.registerListener("lcmtest", listener));
        assertFalse(store.registerListener("lcmtest", (key, value) -> other.add(key)));
        store.registerListener("lcmother", (key, value) -> other.add(key));

        store.putInt("lcmtest_count", 5);
        store.putLong("lcmtest_tid", 1234567890123L);
        store.putString("lcmtest_name", "pet");
        store.putInt("lcmplain", 1); // a key with no prefix reaches no prefix listener
        Host.idle();

        assertEquals(5, store.getInt("lcmtest_count", 0));
        assertEquals(1, store.getInt("lcmplain", 0));
        assertEquals(1234567890123L, store.getLong("lcmtest_tid", 0));
        assertEquals("pet", new LocalCache(BairServiceHelper.getContext()).get("lcmtest_name", null));
        assertEquals("[lcmtest_count=5, lcmtest_tid=1234567890123, lcmtest_name=pet]", heard.toString());
        assertTrue(other.isEmpty());

        assertTrue(store.delete("lcmtest_tid"));
        assertEquals(-1L, store.getLong("lcmtest_tid", -1L));
    }
}
