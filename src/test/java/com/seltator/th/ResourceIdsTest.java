/*
 * Checks that, for each nested class of the game's R that also exists in the app's R, every field
 * present in both holds the same int, so ids compiled into game code resolve to the app's
 * resources. It then reads one string and one layout name through Robolectric's resources.
 */
package com.seltator.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written game R and aapt's R name the same resources, and Robolectric finds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void shippedResourcesKeepTheGameIds() throws Exception {
        int shared = 0;
        for (Class<?> gameType : com.dorrolin.fantasy.game.R.class.getDeclaredClasses()) {
            Class<?> appType;
            try {
                appType = Class.forName(R.class.getName() + "$" + gameType.getSimpleName());
            } catch (ClassNotFoundException e) {
                // Resource kinds that the app's R lacks are skipped instead of failing the test.
                continue;
            }
            for (Field field : gameType.getFields()) {
                try {
                    assertEquals(field.getName(), field.getInt(null), appType.getField(field.getName()).getInt(null));
                    shared++;
                } catch (NoSuchFieldException notShipped) {
                }
            }
        }
        // At least 21 shared ids must have been compared, so the test cannot pass by matching
        // nothing.
        assertTrue(shared > 20);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ydse", app.getString(com.dorrolin.fantasy.game.R.string.platform_suffix));
        assertEquals("updateengine", app.getResources().getResourceEntryName(com.dorrolin.fantasy.game.R.layout.updateengine));
    }
}
