/*
 * Robolectric tests for screens placed in MainActivity's container and for EditPlaceActivity. They
 * cover adding a place with a camera photo, filling the address from a location fix that arrives
 * late, recently viewed cards whose places were deleted, editing a place, a failed category load,
 * and removing location listeners when the edit screen is destroyed. ShadowAddressLookup replaces
 * the platform Geocoder, so typed addresses and fixes resolve to fixed values. Outcomes are
 * checked by reading the server back through TestSupport.api(), using the signed-in user's email
 * stored in setUp. Looper and server waiting come from DrawerTest's static helpers.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.activity.EditPlaceActivity;
import com.quabefen.wetravel.fragment.AddPlaceFragment;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.ProfileFragment;
import com.quabefen.wetravel.homeSubFragment.HomeYourPlacesFragment;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.storage.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.quabefen.wetravel.DrawerTest.idle;
import static com.quabefen.wetravel.DrawerTest.idleServer;
import static com.quabefen.wetravel.DrawerTest.shown;
import static com.quabefen.wetravel.DrawerTest.startMain;
import static com.quabefen.wetravel.DrawerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostedScreensTest.ShadowAddressLookup.class)
public class HostedScreensTest {
    /**
     * The signed-in user's email from setUp, used to fetch back the places that user sent.
     */
    String email;

    /** The platform's address look-up, which answers nothing under Robolectric: every address is at 15.5, 73.8. */
    @Implements(Geocoder.class)
    public static class ShadowAddressLookup {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(Locale.US);
            address.setLatitude(15.5);
            address.setLongitude(73.8);
            return List.of(address);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Starts from the fixed 15.5, 73.8 address and adds sub-locality, locality and
            // country, which is what lets the fix test expect the city "Goa".
            Address address = getFromLocationName("", max).get(0);
            address.setSubLocality("Vagator");
            address.setLocality("Goa");
            address.setCountryName("India");
            return List.of(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Paused for the same reason as in DrawerTest: frames come only as idle moves the clock
        // on.
        ShadowChoreographer.setPaused(true);
        TestSupport.server();
        email = TestSupport.signIn("nora Field", "secret123");
    }

    @Test
    public void addPlaceFormSendsPlaceWithPhotoAndChosenCategory() throws Exception {
        MainActivity main = startMain();
        // AddPlaceFragment is put into the container directly. idleServer lets any calls it makes
        // on start be answered before the form is filled.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framHomeContainer, new AddPlaceFragment()).commit();
        idleServer();
        ((EditText) main.findViewById(R.id.etPlaceName)).setText("Chapora Fort");
        ((EditText) main.findViewById(R.id.etPlaceArea)).setText("Vagator");
        ((EditText) main.findViewById(R.id.etPlaceCity)).setText("Goa");
        ((EditText) main.findViewById(R.id.etPlaceCountry)).setText("India");
        ((Spinner) main.findViewById(R.id.spAddPCategory)).setSelection(2);
        ((EditText) main.findViewById(R.id.etBestTime)).setText("Winter");
        ((EditText) main.findViewById(R.id.etPlaceDetail)).setText("Hilltop fort over the sea");
        // Lets the spinner's selection callback run before the form is sent.
        idle();
        main.findViewById(R.id.btnAddPICCamera).performClick();
        // Answers the activity that the camera button started for a result with an 8x8 bitmap
        // under the "data" extra.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        main.findViewById(R.id.btnAddpAddPlace).performClick();
        idleServer();

        // The form set no entry fee, yet the stored place reads "No Fees". Its latitude of 15.5 is
        // the one ShadowAddressLookup gives for the typed address. Spinner position 2 is expected
        // to be stored as "Heritage".
        Place sent = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        assertEquals("Chapora Fort", sent.getPlaceName());
        assertEquals("Heritage", sent.getCategory());
        assertEquals("No Fees", sent.getEntryFees());
        assertEquals(15.5, sent.getLatitude(), 0);
        assertTrue(sent.getPlaceImage().startsWith("uploads/"));
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void currentLocationFixArrivingLaterFillsAddressAndPlaceIsSentAfterUserLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framHomeContainer, new AddPlaceFragment()).commit();
        idleServer();
        // No provider has a fix when the box is checked; the address comes from the first one that arrives.
        main.findViewById(R.id.chAddpCureentLocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(15.6);
        fix.setLongitude(73.7);
        // simulateLocation hands the fix to the listeners registered once the box was checked. The
        // address is then reverse-looked-up through ShadowAddressLookup, giving the city "Goa".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertEquals("Goa", ((EditText) main.findViewById(R.id.etPlaceCity)).getText().toString());
        ((EditText) main.findViewById(R.id.etPlaceName)).setText("Vagator Beach");
        ((EditText) main.findViewById(R.id.etBestTime)).setText("Winter");
        ((EditText) main.findViewById(R.id.etPlaceDetail)).setText("Red cliffs over the sand");
        idle();
        main.findViewById(R.id.btnAddPICCamera).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        main.findViewById(R.id.btnAddpAddPlace).performClick();
        // The user goes to the profile before the server answers.
        main.findViewById(R.id.cimgUserProfileImage).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        idleServer();

        Place sent = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        assertEquals("Vagator Beach, Goa", sent.getPlaceName() + ", " + sent.getPlaceCity());
        // The stored latitude of 15.6 comes from the fix, not from the looked-up address's 15.5.
        assertEquals(15.6, sent.getLatitude(), 0);
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void recentlyViewedCardsOfPlacesDeletedSinceShowNoOtherPlace() throws Exception {
        List<String> ids = new ArrayList<>();
        // Sixteen places with an empty image string. Their ids are kept in creation order Seen0 to
        // Seen15.
        for (int i = 0; i < 16; i++) ids.add(TestSupport.addPlace(email, "Seen" + i, "Park", 15.5, 73.8, ""));
        DBHelper viewed = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Clears the viewed-places table so only this test's sixteen entries are listed.
        viewed.deleteAllRaws();
        for (int i = 15; i >= 0; i--) viewed.addNewPlace(ids.get(i)); // Seen0 first
        // Deletes Seen8 to Seen15 from the server, so positions 8 to 15 of the list have no place
        // to show.
        for (String id : ids.subList(8, 16)) TestSupport.api().deletePlaceFromServer(id).execute(); // their cards stay empty
        MainActivity main = startMain();
        // Scrolled to the end before the first cards' places arrive, then again once they have.
        for (boolean loadedFirst : new boolean[]{false, true}) {
            HomeYourPlacesFragment recent = new HomeYourPlacesFragment();
            recent.setArguments(new Bundle()); // no "openYourPlaces": the recently viewed places
            // commitNow attaches the fragment synchronously, so its RecyclerView can be found on
            // the next line.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.framHomeContainer, recent).commitNow();
            RecyclerView list = main.findViewById(R.id.rcvHomeYourPlaces);
            BrowseTest.row(list, 0);
            if (loadedFirst) {
                idleServer();
                BrowseTest.row(list, 0);
            }
            // A scroll far past the content brings the list to its last cards.
            list.scrollBy(100000, 0);
            idleServer();
            // Every card left on screen must be at position 8 or later and show an empty title. A
            // card for a deleted place must not display another place's name.
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(list.getChildAdapterPosition(list.getChildAt(i)) >= 8);
                assertEquals("", BrowseTest.text(list.getChildAt(i), R.id.tvPlaceTitleHome));
            }
        }
    }

    @Test
    public void editPlaceStartedWithPlaceSavesEditedFormToServer() throws Exception {
        TestSupport.addPlace(email, "Fort Tiracol", "Park", 15.5, 73.8, TestSupport.photo());
        Place place = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        // The Place goes to EditPlaceActivity under the "place" extra, as the app's own caller
        // would pass it.
        EditPlaceActivity edit = Robolectric.buildActivity(EditPlaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPlaceActivity.class).putExtra("place", place)).setup().get();
        RecyclerView photos = edit.findViewById(R.id.rvvAddPImglistEdit);
        Spinner category = edit.findViewById(R.id.spAddPCategoryEdit);
        // The photo and category adapters are set only after their data has loaded, so this waits
        // with the wall-clock waitFor.
        waitFor(() -> photos.getAdapter() != null && category.getAdapter() != null);
        // The category spinner starts on the place's stored category, "Park".
        assertEquals("Park", ((PlaceCategory) category.getSelectedItem()).getCatName());
        ((EditText) edit.findViewById(R.id.etPlaceNameEdit)).setText("Tiracol Fort");
        // Spinner position 4 is expected to be saved as "Temple".
        category.setSelection(4);
        idle();
        edit.findViewById(R.id.btnEditPlace).performClick();
        idleServer();

        Place saved = TestSupport.api().getPlacesByPlaceID(place.getPostID()).execute().body().get(0);
        assertEquals("Tiracol Fort", saved.getPlaceName());
        assertEquals("Temple", saved.getCategory());
        // The screen finishes itself once the server has saved the edit.
        assertTrue(edit.isFinishing());
    }

    /**
     * Adds a place, starts EditPlaceActivity for it, and returns the controller so a test can
     * drive the lifecycle further.
     */
    ActivityController<EditPlaceActivity> editing(String name) throws Exception {
        TestSupport.addPlace(email, name, "Park", 15.5, 73.8, TestSupport.photo());
        Place place = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        return Robolectric.buildActivity(EditPlaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPlaceActivity.class).putExtra("place", place)).setup();
    }

    @Test
    public void editPlaceWhoseCategoriesFailedToComeAsksForOne() throws Exception {
        // getCategories answers with failure until reset in the finally block, so later tests
        // still get categories.
        TestSupport.server().setFailing("getCategories", true);
        try {
            EditPlaceActivity edit = editing("Fort Aguada").get();
            idleServer();
            edit.findViewById(R.id.btnEditPlace).performClick();
            // With no categories loaded, pressing save only shows this toast.
            assertEquals("Select Place Category", ShadowToast.getTextOfLatestToast());
        } finally {
            TestSupport.server().setFailing("getCategories", false);
        }
    }

    @Test
    public void editPlaceAwaitingAFixLeavesNoLocationListenerBehind() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<EditPlaceActivity> controller = editing("Cabo Fort");
        ((CheckBox) controller.get().findViewById(R.id.chAddpCureentLocationEdit)).setChecked(true);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
