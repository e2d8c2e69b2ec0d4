/*
 * Checks that a launch with no stored user leads from the splash to LoginActivity.
 */
package com.quabefen.wetravel;

import android.content.Intent;
import android.os.Looper;

import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNoStoredUserLeadsToLogin() {
        // This test does not call TestSupport.server, so it registers Picasso's provider itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setUSER_EMAIL("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's queued main-looper work once, without waiting on any server.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
