/*
 * Tests the session flow across SplashActivity, MainActivity, LoginActivity and the permission
 * screens. The splash goes to Main or Login depending on the stored e-mail and shows a no-internet
 * dialog while offline. Logging out clears what is stored on the device. Losing the connection in
 * Main brings the splash back, and each permission screen asks for its permissions and closes once
 * they are granted. The tests use AccountsTest's helpers: nextStarted finds the intent an activity
 * started for a given class, and await waits like TestSupport.idleUntil.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.dialogs.NoInternetDialog;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.tour.LocationPermissionActivity;
import com.quabefen.wetravel.tour.StoragePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.quabefen.wetravel.AccountsTest.await;
import static com.quabefen.wetravel.AccountsTest.nextStarted;
import static com.quabefen.wetravel.AccountsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    StoredPreferenceManager preferences;

    @Before
    public void setUp() {
        // Starts the server before any activity reaches ClientAPI.
        TestSupport.server();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherWithStoredUserOpensMain() throws Exception {
        // Storing a signed-in e-mail makes the splash pick MainActivity.
        TestSupport.signIn("Nina Roy", "secret123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleUntil(splash::isFinishing);
        assertNotNull(nextStarted(splash, MainActivity.class));
    }

    @Test
    public void offlineLauncherShowsNoInternetDialogThatOnlyItsOkCloses() throws Exception {
        // An empty e-mail means no stored user, so once online the splash goes to LoginActivity.
        preferences.setUSER_EMAIL("");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored before OK is pressed.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        // The back key must not close the dialog; only its OK button does.
        assertTrue(dialog.isShowing());
        // The connection comes back first so that pressing OK lets the splash go on.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.tvNontentOK).performClick();
        TestSupport.idleUntil(splash::isFinishing);
        assertFalse(dialog.isShowing());
        assertNotNull(nextStarted(splash, LoginActivity.class));
    }

    @Test
    public void logOutClearsUserCountsPhotoAndViewedPlacesThenOpensLogin() throws Exception {
        String friend = TestSupport.newEmail("Pia");
        TestSupport.register("Pia Sen", friend, "secret123");
        String email = TestSupport.signIn("Omar Ali", "secret123");
        TestSupport.api().addAaFollowers(friend, email).execute();
        TestSupport.api().addAaFollowers(email, friend).execute();
        // A photo path set only so the test can check that logging out clears it.
        preferences.setUSER_PROFILE_PIC("uploads/users/omar.jpg");
        // A viewed place in the local database, which logging out must empty.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).addNewPlace("7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // no fix yet
        ShadowChoreographer.setPaused(true); // as startMain
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The two follow links give one follower and one following, which MainActivity stores on
        // start.
        await(() -> preferences.getFOLLOWING() == 1 && preferences.getFOLLOWERS() == 1);
        NavigationView drawer = main.findViewById(R.id.navigation_home);
        drawer.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        await(main::isFinishing);
        // Drives the activity through destroy so the check below sees whether the location
        // listener was removed.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        assertNotNull(nextStarted(main, LoginActivity.class));
        assertEquals("", preferences.getUSER_EMAIL());
        assertEquals("", preferences.getUserName());
        assertEquals("", preferences.getUSER_PROFILE_PIC());
        assertEquals(0, preferences.getFOLLOWING());
        assertEquals(0, preferences.getFOLLOWERS());
        assertTrue(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getViewedPlaceIDs().isEmpty());
    }

    @Test
    public void connectionLostWhileMainShowsBringsSplashBack() throws Exception {
        TestSupport.signIn("Ravi Menon", "secret123");
        // A fresh Intent carries no extras.
        MainActivity main = startMain(new Intent());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, this broadcast must make Main finish and start the splash.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(main::isFinishing);
        assertNotNull(nextStarted(main, SplashActivity.class));
    }

    @Test
    public void permissionScreensAskForTheirPermissionsAndReturn() throws Exception {
        // RegisterActivity starts the storage permission screen as soon as it is created.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        askAndReturn(nextStarted(register, StoragePermissionActivity.class), R.id.btnAllowStorage,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.signIn("Sara Das", "secret123");
        MainActivity main = startMain(new Intent());
        askAndReturn(nextStarted(main, LocationPermissionActivity.class), R.id.btnAllowLocation,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the permission screen, taps its button, checks what it asks, answers and sees it finish. */
    private static void askAndReturn(Intent intent, int button, String... permissions) throws Exception {
        assertNotNull(intent);
        // Built with the caught intent, so the screen sees the extras its caller gave it.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        screen.findViewById(button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The permissions must be requested in exactly this order.
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        // Granted in the shadow before the callback runs, so any permission check inside it sees
        // them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand.
        screen.onRequestPermissionsResult(request.requestCode, permissions, granted);
        assertTrue(screen.isFinishing());
    }
}
