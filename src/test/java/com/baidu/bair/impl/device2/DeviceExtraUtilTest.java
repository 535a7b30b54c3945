package com.baidu.bair.impl.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import com.baidu.bair.ext.common.util.ChannelUtil;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.util.FileHashUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device id (CUID) stays the same across calls; it is kept in the system settings and in a file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExtraUtilTest {

    @Test
    public void sameIdAcrossCalls() {
        Context context = BairServiceHelper.getContext();
        String id = DeviceExtraUtil.getDeviceId(context);
        assertTrue(id, id.matches("[0-9A-F]{32}\\|.+"));
        assertEquals(id, DeviceExtraUtil.getDeviceId(context));

        // both copies in the system settings gone: the id comes back from the file <external>/baidu/.cuid
        ContentResolver settings = context.getContentResolver();
        String settingId = Settings.System.getString(settings, "bd_setting_i");
        Settings.System.putString(settings, "com.baidu.deviceid", "");
        Settings.System.putString(settings,
                FileHashUtil.bytesMd5Upper(("com.baidu" + settingId + ChannelUtil.getChannel(context)).getBytes()), "");
        assertEquals(id, DeviceExtraUtil.getDeviceId(context));
    }
}
