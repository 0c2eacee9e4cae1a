/*
 * Checks the values that the channel helpers read for the Robolectric test application, and that
 * the channel name stays empty when the app has no meta-data at all.
 */
package com.wellevia.global.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellevia.global.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Test
    public void readsPayTypeChannelAndGuestSwitchFromTheAppsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);

        assertEquals(1, ChannelUtil.getGatewayPayType(app));
        assertEquals("0", ChannelUtil.getPayTypeFlag(app));
        assertEquals(1, ChannelUtil.getChannelId(app));
        assertEquals(0, ChannelUtil.getCustomerType(app));
        assertEquals("", ChannelUtil.getChannelName(app));
        assertTrue(ChannelUtil.isGuestLoginSupported());

        // an app that declares no meta-data
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // Removing the whole meta-data bundle, not just one entry, checks that a null bundle still
        // yields an empty name.
        assertEquals("", ChannelUtil.getChannelName(app));
    }
}
