package com.quabefen.wetravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.activity.EditPlaceActivity;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.fragment.AddPlaceFragment;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.NearByPlaceFragment;
import com.quabefen.wetravel.fragment.NewHomeFragment;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.fragment.SearchPlacesFragment;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static com.quabefen.wetravel.DrawerTest.idle;
import static com.quabefen.wetravel.DrawerTest.idleServer;
import static com.quabefen.wetravel.DrawerTest.shown;
import static com.quabefen.wetravel.DrawerTest.startMain;
import static com.quabefen.wetravel.DrawerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostedScreensTest.ShadowAddressLookup.class)
public class HostedScreensTest {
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
    }

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        TestSupport.server();
        email = TestSupport.signIn("nora Field", "secret123");
    }

    @Test
    public void homeGreetsAndItsStripSearchAndAddButtonOpenTheirScreens() {
        MainActivity main = startMain();
        HomeFragment home = host(main, false);
        assertEquals("Nora Field", ((TextView) home.getView().findViewById(R.id.tv_user_name)).getText().toString());
        RecyclerView strip = home.getView().findViewById(R.id.rcv_place_category);
        assertEquals(5, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_card).performClick();
        assertEquals(LocationPermissionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        idle();
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_card).performClick();
        idleServer();
        assertTrue(shown(main) instanceof NearByPlaceFragment);
        assertEquals(2, shown(main).getArguments().getInt("selectedCategory"));

        EditText search = host(main, false).getView().findViewById(R.id.et_search);
        search.setText("Goa");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleServer();
        assertTrue(shown(main) instanceof SearchPlacesFragment);
        assertEquals("Goa", shown(main).getArguments().getString("searchText"));

        host(main, false).getView().findViewById(R.id.fabAddPlace).performClick();
        for (int i = 0; i < 5; i++) {
            idle(); // the 300 ms reveal, then the screen
        }
        assertTrue(shown(main) instanceof PlaceAdditingFragment);
    }

    @Test
    public void homePlacesStripShowsRecentlyOpenedOrOwnPlacesEachOpeningItsPage() throws IOException {
        addPlace(email, "Aguada Fort", "Beach");
        String other = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Das", other, "secret123");
        String opened = addPlace(other, "Dudhsagar Falls", "Park");
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).addNewPlace(opened);
        MainActivity main = startMain();

        host(main, false);
        assertEquals("Recently Viewed", openFirstPlace(main, "Dudhsagar Falls"));
        host(main, true);
        assertEquals("Your Places", openFirstPlace(main, "Aguada Fort"));
    }

    @Test
    public void addPlaceFormSendsPlaceWithPhotoAndChosenCategory() throws IOException {
        MainActivity main = startMain();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framHomeContainer, new AddPlaceFragment()).commit();
        idleServer();
        ((EditText) main.findViewById(R.id.etPlaceName)).setText("Chapora Fort");
        ((EditText) main.findViewById(R.id.etPlaceArea)).setText("Vagator");
        ((EditText) main.findViewById(R.id.etPlaceCity)).setText("Goa");
        ((EditText) main.findViewById(R.id.etPlaceCountry)).setText("India");
        ((Spinner) main.findViewById(R.id.spAddPCategory)).setSelection(2);
        ((EditText) main.findViewById(R.id.etBestTime)).setText("Winter");
        ((EditText) main.findViewById(R.id.etPlaceDetail)).setText("Hilltop fort over the sea");
        idle();
        main.findViewById(R.id.btnAddPICCamera).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        main.findViewById(R.id.btnAddpAddPlace).performClick();
        idleServer();

        Place sent = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        assertEquals("Chapora Fort", sent.getPlaceName());
        assertEquals("Heritage", sent.getCategory());
        assertEquals("No Fees", sent.getEntryFees());
        assertEquals(15.5, sent.getLatitude(), 0);
        assertTrue(sent.getPlaceImage().startsWith("uploads/"));
        assertTrue(shown(main) instanceof NewHomeFragment);
    }

    @Test
    public void editPlaceStartedWithPlaceSavesEditedFormToServer() throws Exception {
        addPlace(email, "Fort Tiracol", "Park");
        Place place = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        EditPlaceActivity edit = Robolectric.buildActivity(EditPlaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPlaceActivity.class).putExtra("place", place)).setup().get();
        RecyclerView photos = edit.findViewById(R.id.rvvAddPImglistEdit);
        Spinner category = edit.findViewById(R.id.spAddPCategoryEdit);
        waitFor(() -> photos.getAdapter() != null && category.getAdapter() != null);
        assertEquals("Park", ((PlaceCategory) category.getSelectedItem()).getCatName());
        ((EditText) edit.findViewById(R.id.etPlaceNameEdit)).setText("Tiracol Fort");
        category.setSelection(4);
        idle();
        edit.findViewById(R.id.btnEditPlace).performClick();
        idleServer();

        Place saved = TestSupport.api().getPlacesByPlaceID(place.getPostID()).execute().body().get(0);
        assertEquals("Tiracol Fort", saved.getPlaceName());
        assertEquals("Temple", saved.getCategory());
        assertTrue(edit.isFinishing());
    }

    private static HomeFragment host(MainActivity main, boolean openYourPlaces) {
        HomeFragment home = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(MainActivity.OPEN_YOUR_PLACES, openYourPlaces);
        home.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framHomeContainer, home).commit();
        idleServer();
        // The add button shows 300 ms after the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return home;
    }

    /** Checks the strip's only row, opens it and checks the page started; returns the strip's title. */
    private static String openFirstPlace(MainActivity main, String name) {
        Fragment strip = main.getSupportFragmentManager().findFragmentById(R.id.framHomeYourPlaces);
        RecyclerView places = strip.getView().findViewById(R.id.rcvHomeYourPlaces);
        assertEquals(1, places.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = places.findViewHolderForAdapterPosition(0);
        assertEquals(name + ", Goa", ((TextView) row.itemView.findViewById(R.id.tvPlaceTitleHome)).getText().toString());
        row.itemView.findViewById(R.id.cardPlaceOuter).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(name, ((Place) page.getSerializableExtra("place")).getPlaceName());
        return ((TextView) strip.getView().findViewById(R.id.tvHomeYourPlacesTitle)).getText().toString();
    }

    /** A place with a photo on the stand-in, posted by the given user; returns its postID. */
    private static String addPlace(String email, String name, String category) throws IOException {
        String photo = WeTravelConfig.ImagetoBase64String(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(TestSupport.api().addPlaceOnServer(name, "North", "Goa", "India", "15.5", "73.8", category,
                "Winter", "No Fees", "A place", email, photo).execute().body().isMessageSuccess());
        return TestSupport.api().fetchUserPlaces(email).execute().body().get(0).getPostID();
    }
}
