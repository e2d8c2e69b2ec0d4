/*
 * Robolectric tests for MainActivity's navigation drawer, back key, avatar and location icons and
 * store-update dialog, plus RegisterActivity's privacy-policy link. Each test signs in first, then
 * starts MainActivity through startMain. startMain waits on the OkHttp dispatcher in idleServer
 * until every start-up call has been answered. The choreographer is paused, so frames and posted
 * work run only when idle moves the main looper's clock on, and every UI action is followed by
 * idle or idleServer. The static helpers startMain, idleServer, waitFor, idle and shown are also
 * imported by other test classes.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.NewHomeFragment;
import com.quabefen.wetravel.fragment.PlaceNearByMeFragment;
import com.quabefen.wetravel.fragment.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Expected target of the rate and update intents. The share text must only contain it.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.quabefen.wetravel";

    @Before
    public void setUp() throws Exception {
        // MainActivity's location icon pulses for ever: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // With the store reporting the build's own version code, startMain shows no update dialog
        // unless a test raises the code.
        TestSupport.server().setStoreVersionCode(BuildConfig.VERSION_CODE);
        // Signs in before any activity is built, so every MainActivity here starts with a
        // signed-in user.
        TestSupport.signIn("Mira Sen", "secret123");
    }

    @Test
    public void drawerShowsPolicySharesRatesAndReturnsHome() {
        MainActivity main = startMain();
        select(main, R.id.menu_privacy);
        WebView page = main.findViewById(R.id.ppwebview_id);
        View progress = main.findViewById(R.id.progressid_id);
        // Robolectric's WebView loads nothing. The test calls the client's onPageFinished itself
        // to check that the progress view is hidden once the page finishes.
        assertEquals("https://apps.example/privacy-policy/", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        select(main, R.id.menu_share);
        // getNextStartedActivity removes the intent it returns. The share is started as a chooser
        // whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));

        select(main, R.id.menu_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        // The drawer's home item leads to NewHomeFragment, not to HomeFragment, which the back key
        // returns to.
        select(main, R.id.menuHome);
        assertTrue(shown(main) instanceof NewHomeFragment);
    }

    @Test
    public void privacyTextOnRegisterShowsPolicyAndBackReturnsToForm() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.textprivacy_id).performClick();
        // Lets the click's posted work and the following layout frame run before the views are
        // read.
        idle();
        WebView page = register.findViewById(R.id.ppwebview_id);
        assertEquals("https://apps.example/privacy-policy/", shadowOf(page).getLastLoadedUrl());
        // While the policy is shown the form's scroll view is hidden. Back restores it and hides
        // the policy frame rather than finishing the activity.
        assertEquals(View.GONE, register.findViewById(R.id.scrollview_vppid).getVisibility());
        register.onBackPressed();
        assertEquals(View.VISIBLE, register.findViewById(R.id.scrollview_vppid).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.frameview_ppid).getVisibility());
        assertFalse(register.isFinishing());
    }

    @Test
    public void backGoesFromFollowListsToProfileFromOthersHomeAndTwiceOnHomeCloses() {
        MainActivity main = startMain();
        // Both follow lists are opened through MainActivity's own methods. Back from either
        // returns to ProfileFragment, and back from the profile returns to HomeFragment.
        main.openFollowings();
        back(main);
        assertTrue(shown(main) instanceof ProfileFragment);
        main.openFollowers();
        back(main);
        assertTrue(shown(main) instanceof ProfileFragment);
        back(main);
        assertTrue(shown(main) instanceof HomeFragment);
        // Home shows its add button 300 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A drawer screen other than home also returns to HomeFragment on back.
        select(main, R.id.menuPopularPlaces);
        back(main);
        assertTrue(shown(main) instanceof HomeFragment);

        // The first back on home only warns with a toast. After 2100 ms that warning has lapsed,
        // so the next press warns again, and only a second press right after it finishes the
        // activity.
        back(main);
        assertEquals(main.getString(R.string.back_key), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void avatarAgainOnProfileStaysUsableAndHomeIconOrBackLeaveNearMe() {
        // Granted before MainActivity is built, so its start-up already sees the location
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        View avatar = main.findViewById(R.id.cimgUserProfileImage);
        // A second tap while the profile is already open must leave the avatar enabled.
        avatar.performClick();
        avatar.performClick();
        idle();
        assertTrue(avatar.isEnabled());

        // the start screen's location icon, then the home icon or the back key
        select(main, R.id.menuHome);
        main.findViewById(R.id.location_icon).performClick();
        // Waits on the dispatcher rather than a single idle, because the near-me screen is checked
        // only after every server call has been answered.
        idleServer();
        assertTrue(shown(main) instanceof PlaceNearByMeFragment);
        // The home icon leads to NewHomeFragment, whereas back from the near-me screen leads to
        // HomeFragment.
        main.findViewById(R.id.home_icon).performClick();
        idle();
        assertTrue(shown(main) instanceof NewHomeFragment);
        main.findViewById(R.id.location_icon).performClick();
        idleServer();
        back(main);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void updateDialogOffersStorePageOnlyWhenStoreHasNewerVersion() {
        MainActivity main = startMain();
        // With equal version codes no AlertDialog is showing after start.
        assertNull(updateDialog());

        // A second MainActivity is started so that its start-up check sees a store version one
        // higher than the build.
        TestSupport.server().setStoreVersionCode(BuildConfig.VERSION_CODE + 1);
        main = startMain();
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // Puts the store version back to the build's own.
        TestSupport.server().setStoreVersionCode(BuildConfig.VERSION_CODE);
    }

    /** MainActivity started, its first server answers handled and the screens it opened at start cleared. */
    static MainActivity startMain() {
        // setup() drives the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleServer();
        // Cleared so a test's getNextStartedActivity returns only what its own actions start.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Waits until no call to the server is running and its answers have been handled. */
    static void idleServer() {
        // The Retrofit client's call factory is cast to OkHttpClient to reach its Dispatcher,
        // which counts running and queued calls.
        Dispatcher dispatcher = ((OkHttpClient) com.quabefen.wetravel.retrofitClass.ClientAPI.getRetrofit()
                .callFactory()).dispatcher();
        // An answer handled on the main looper can start another call, so the counts are checked
        // again after idling. The loop ends only when a full pass leaves nothing running or
        // queued.
        do {
            TestSupport.idleUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            idle();
            idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
    }

    /** Runs the main looper frame by frame until the condition holds, 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, and the 20 ms sleep gives background threads time to
        // finish. A condition still false after 10 s fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Runs the main looper over a few frames: a layout pending holds other messages until its frame. */
    static void idle() {
        // Moving the clock 100 ms lets the paused choreographer run the frames due in that span,
        // along with messages waiting behind them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Fragment shown(MainActivity main) {
        // framHomeContainer holds whichever screen fragment MainActivity currently shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.framHomeContainer);
    }

    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_home)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    private static AlertDialog updateDialog() {
        // getShownDialogs includes dialogs shown earlier in the test. isShowing keeps only one
        // still on screen, and null means none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
