/*
 * Robolectric tests of the place wizard and the place editor, run with a Geocoder shadow so the
 * address lookup gets a fixed answer. Tests sign a user in through TestSupport, start MainActivity
 * with startMain, and then move page by page with click and select. Both helpers idle the main
 * looper, so page changes settle before the next step. Results are checked on screen, with shows
 * and listShows searching views and list rows for text, and on the server through direct API
 * calls. postPlace seeds places with fixed fields, and the edit test expects those fields to come
 * back prefilled.
 */
package com.quabefen.wetravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.editPlace.PlaceEditingActivity;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.storage.WeTravelConfig;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a place through the seven-page wizard, and editing one's own from the profile, from
 * MainActivity as a signed-in user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddPlaceTest.KnownAddresses.class)
public class AddPlaceTest {

    /** Stands in for the device's geocoding service, which Robolectric lacks: every address is at Shimla. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Ignores both the name and maxResults and always returns one address, so the wizard test
         * can check the saved latitude against 31.1048.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(31.1048);
            address.setLongitude(77.1734);
            return Arrays.asList(address);
        }
    }

    @Before
    public void setUp() {
        // The toolbar's location icon pulses for ever. Robolectric's own view animations step its
        // clock frame by frame, so an idle of the main looper would never end; real ones run only
        // when drawn.
        ShadowView.setUseRealViewAnimations(true);
        // The server is reached before any activity asks it for categories or places.
        TestSupport.server();
    }

    /** MainActivity as a signed-in user reaches it, once the categories have arrived. */
    static ActivityController<MainActivity> startMain() {
        // setup() runs the activity through create, start and resume, and the categories then come
        // from the server asynchronously.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The category spinner is filled from these categories, so the wizard can't be driven
        // before they arrive.
        TestSupport.idleUntil(() -> controller.get().getPlaceCategories() != null);
        return controller;
    }

    static void click(Activity activity, int id) {
        // The idle after the click lets page changes and other posted work finish before the test
        // reads the next page.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object row = spinner.getItemAtPosition(i);
            // Rows are either plain strings or PlaceCategory objects, compared by category name.
            if (item.equals(row instanceof String ? row : ((PlaceCategory) row).getCatName())) {
                // The loop does not stop at a match, so the last matching row wins; with no match
                // the selection is left as it was.
                spinner.setSelection(i);
            }
        }
        // Idling lets the selection's listener run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(View view, String text) {
        // contains, not equals, so a label such as "Entry Fees: 80" matches "80".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Searches the children depth-first and returns on the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a row of the list shows the text, scrolling to each row in turn. */
    static boolean listShows(RecyclerView list, String text) {
        // A missing list or adapter counts as not showing, so the helper can poll before the list
        // is built.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView only binds rows near the screen, so each row is scrolled to and the
            // layout idled before its holder is looked up.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A row whose holder is still null after the scroll is skipped, not failed.
            if (row != null && shows(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    static String jpeg() {
        // A 40 by 30 blank bitmap encoded to a Base64 string, the form the place API takes as its
        // image.
        return WeTravelConfig.ImagetoBase64String(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    /** A place posted by the user through the app's own interface. */
    static void postPlace(String email, String name, String category) throws Exception {
        // Fixed area, city, country, coordinates, visit time, fees and detail, which the edit test
        // expects to see filled in on its pages.
        assertTrue(TestSupport.api().addPlaceOnServer(name, "Lake Road", "Nainital", "India", "29.38", "79.45",
                category, "All year round", "No Fees", "A lake in the hills", email, jpeg())
                .execute().body().isMessageSuccess());
    }

    @Test
    public void wizardPostsPlaceWithGalleryPhotoAndItShowsInYourPlaces() throws Exception {
        // Another user's place is posted first, so the test can show that "Your Places" lists only
        // the signed-in user's own.
        String other = TestSupport.signIn("Meera Shah", "secret123");
        postPlace(other, "Naini Lake", "Park");
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        MainActivity main = startMain().get();
        click(main, R.id.addplace_id);
        // OPEN_STAGE is static and records which screen MainActivity shows.
        assertEquals("addPlace", MainActivity.OPEN_STAGE);

        // An empty page stops both the Next button and the swipe, and shows its message.
        EditText name = main.findViewById(R.id.etPlaceName);
        // The swipe is simulated by setting the page directly from page 0 with the name still
        // empty.
        PlaceAdditingFragment.custViewPagerAddPlace.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are 0 name, 1 address, 2 category, 3 fees, 4 visit time, 5 detail and 6 photo, as
        // the page checks below confirm.
        assertEquals(0, PlaceAdditingFragment.custViewPagerAddPlace.getCurrentItem());
        assertEquals("Enter Place Name", name.getError().toString());

        name.setText("The Ridge");
        click(main, R.id.btnAddNameNext);
        ((EditText) main.findViewById(R.id.etPlaceArea)).setText("Mall Road");
        ((EditText) main.findViewById(R.id.etPlaceCity)).setText("Shimla");
        select(main, R.id.spPlaceCountry, "India");
        click(main, R.id.btnAddAdressNext);
        select(main, R.id.spPlaceCategory, "Mountain");
        click(main, R.id.btnCategoryNext);
        // The fees dialog: "yes", then the amount.
        click(main, R.id.etPlaceHasFees);
        // Choosing "yes" in the dialog makes the fee amount field usable.
        ShadowDialog.getLatestDialog().findViewById(R.id.rbtnYesFees).performClick();
        // A fee too large for an int is refused like "0", and Next stays on the page.
        ((EditText) main.findViewById(R.id.etPlaceEntryFees)).setText("12345678901");
        click(main, R.id.btnAddEntryFeesNext);
        assertEquals("Fees is greater then 0", ShadowToast.getTextOfLatestToast());
        assertEquals(3, PlaceAdditingFragment.custViewPagerAddPlace.getCurrentItem());
        ((EditText) main.findViewById(R.id.etPlaceEntryFees)).setText("50");
        click(main, R.id.btnAddEntryFeesNext);
        // The visit time spinner holds plain strings, unlike the category spinner.
        select(main, R.id.spPlaceVisitTime, "April - June");
        click(main, R.id.btnbestTimeNext);
        ((EditText) main.findViewById(R.id.etPlaceDetail)).setText("A ridge above the town");
        click(main, R.id.btnAddDetalNext);
        assertEquals(6, PlaceAdditingFragment.custViewPagerAddPlace.getCurrentItem());

        // The photo comes back from the gallery to MainActivity, which hands it to the photo page.
        click(main, R.id.btnSelectPhoto);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The content URI is only registered with the shadow resolver, so the image bytes and its
        // name come from the two registrations below.
        Uri photo = Uri.parse("content://photos.test/ridge.jpg");
        // The bytes are the Base64 image decoded back with the default flags.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Base64.decode(jpeg(), 0)));
        // The cursor maps any column to index 0 and always returns "ridge.jpg", so the
        // display-name lookup gets that file name.
        shadowOf(main.getContentResolver()).setCursor(photo, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "ridge.jpg";
            }

            // Left empty so closing the cursor does nothing.
            @Override
            public void close() {
            }
        });
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();
        // The photo list shows the name from the cursor, which proves the photo page received the
        // pick.
        assertTrue(shows(main.findViewById(R.id.rcvAddPlacePhoto), "ridge.jpg"));

        // A failure of the server is reported as such, and the wizard stays on its photo page.
        TestSupport.server().setFailing("addPlaceOnServer", true);
        click(main, R.id.btnAddPlaceOnPhoto);
        TestSupport.idleUntil(() -> "Place not added. Failed response".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server().setFailing("addPlaceOnServer", false);
        assertEquals(6, PlaceAdditingFragment.custViewPagerAddPlace.getCurrentItem());
        // The failed attempt stored nothing for this user.
        assertTrue(TestSupport.api().fetchUserPlaces(email).execute().body().isEmpty());

        click(main, R.id.btnAddPlaceOnPhoto);
        // Home with "Your Places": the new place, not the other user's.
        TestSupport.idleUntil(() -> listShows(main.findViewById(R.id.rcvHomeYourPlaces), "The Ridge"));
        assertEquals("Place Added.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framHomeContainer) instanceof HomeFragment);
        assertFalse(listShows(main.findViewById(R.id.rcvHomeYourPlaces), "Naini Lake"));
        List<Place> own = TestSupport.api().fetchUserPlaces(email).execute().body();
        assertEquals(1, own.size());
        Place place = own.get(0);
        // Every field typed or selected in the wizard reaches the server unchanged, with the fee
        // as the string "50".
        assertEquals(Arrays.asList("The Ridge", "Mall Road", "Shimla", "India", "Mountain", "50", "April - June",
                "A ridge above the town"), Arrays.asList(place.getPlaceName(), place.getPlaceArea(), place.getPlaceCity(),
                place.getPlaceCountry(), place.getCategory(), place.getEntryFees(), place.getBestTime(), place.getDetail()));
        // The latitude comes from the Geocoder shadow, not from anything typed.
        assertEquals(31.1048, place.getLatitude(), 1e-6);
        assertFalse(place.getPlaceImage().isEmpty());
    }

    /** The profile's list of one's own places, once the stand-in's answer has filled it. */
    static RecyclerView ownPlaces(MainActivity main, int count) {
        // Waits for the list view, its adapter and the expected row count, because the list is
        // built only after the server's answer.
        TestSupport.idleUntil(() -> main.findViewById(R.id.rcvSelfPosts) != null
                && ((RecyclerView) main.findViewById(R.id.rcvSelfPosts)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.rcvSelfPosts)).getAdapter().getItemCount() == count);
        return main.findViewById(R.id.rcvSelfPosts);
    }

    @Test
    public void editFromProfileChangesNameFeeAndPhotoOnServer() throws Exception {
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        postPlace(email, "Old Fort", "Heritage");
        String oldImage = TestSupport.api().fetchUserPlaces(email).execute().body().get(0).getPlaceImage();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Tapping the profile image opens the profile, which lists the user's own places.
        click(main, R.id.cimgUserProfileImage);
        ownPlaces(main, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgEditPlace).performClick();
        // The edit screen is built from the intent that the row's edit button started.
        PlaceEditingActivity edit = Robolectric.buildActivity(PlaceEditingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // categoriesforEdit is static and stays null until the edit screen has loaded the
        // categories.
        TestSupport.idleUntil(() -> PlaceEditingActivity.categoriesforEdit != null);

        // The pages start filled from the place.
        EditText name = edit.findViewById(R.id.etPlaceName);
        assertEquals("Old Fort", name.getText().toString());
        name.setText("Old Fort Walls");
        click(edit, R.id.btnAddNameNext);
        assertEquals("Lake Road", ((EditText) edit.findViewById(R.id.etPlaceArea)).getText().toString());
        click(edit, R.id.btnAddAdressNext);
        assertEquals("Heritage", ((PlaceCategory) ((Spinner) edit.findViewById(R.id.spPlaceCategory)).getSelectedItem()).getCatName());
        click(edit, R.id.btnCategoryNext);
        assertEquals("No Fees", ((EditText) edit.findViewById(R.id.etPlaceHasFees)).getText().toString());
        click(edit, R.id.etPlaceHasFees);
        ShadowDialog.getLatestDialog().findViewById(R.id.rbtnYesFees).performClick();
        // A fee with more digits than a whole number holds is refused as 0 is.
        ((EditText) edit.findViewById(R.id.etPlaceEntryFees)).setText("80000000000");
        assertEquals("Fees is greater then 0", ShadowToast.getTextOfLatestToast());
        // Index 3 is the fees page, which can't be swiped away while marked invalid.
        assertFalse(PlaceEditingActivity.edit_swipeValide[3]);
        ((EditText) edit.findViewById(R.id.etPlaceEntryFees)).setText("80");
        click(edit, R.id.btnAddEntryFeesNext);
        // The spinner value comes from the "All year round" that postPlace sent.
        assertEquals("All year round", ((Spinner) edit.findViewById(R.id.spPlaceVisitTime)).getSelectedItem());
        click(edit, R.id.btnbestTimeNext);
        assertEquals("A lake in the hills", ((EditText) edit.findViewById(R.id.etPlaceDetail)).getText().toString());
        click(edit, R.id.btnAddDetalNext);

        // The old photo arrives from the stand-in; it is removed and a new one taken with the camera.
        TestSupport.idleUntil(() -> edit.findViewById(R.id.imgAttechRemove) != null);
        click(edit, R.id.imgAttechRemove);
        click(edit, R.id.btnCameraPhoto);
        // A camera result carries its bitmap in the "data" extra; 60 by 40 differs from the 40 by
        // 30 original.
        Intent taken = new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, taken);
        click(edit, R.id.btnAddPlaceOnPhoto);
        // A successful save finishes the edit screen.
        TestSupport.idleUntil(edit::isFinishing);

        Place onServer = TestSupport.api().fetchUserPlaces(email).execute().body().get(0);
        assertEquals(Arrays.asList("Old Fort Walls", "80", "Heritage"),
                Arrays.asList(onServer.getPlaceName(), onServer.getEntryFees(), onServer.getCategory()));
        // A changed image value shows the camera photo replaced the old one on the server.
        assertNotEquals(oldImage, onServer.getPlaceImage());

        // Back on the profile, the place opened again shows the change.
        controller.pause().resume();
        TestSupport.idleUntil(() -> shows(ownPlaces(main, 1), "Old Fort Walls"));
        // Tapping the row's card opens the detail screen for the place.
        ownPlaces(main, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardNearbyPlaceputer).performClick();
        PlaceDetailActivity detail = Robolectric.buildActivity(PlaceDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Old Fort Walls", ((TextView) detail.findViewById(R.id.tvPlaceFullName)).getText().toString());
        // The detail screen formats the fee as "Entry Fees: " followed by the amount.
        assertEquals("Entry Fees: 80", ((TextView) detail.findViewById(R.id.tventryFee)).getText().toString());
    }

    /** Picasso holds its targets weakly: the photo page's must outlive a collection while the photo loads. */
    @Test
    public void editPhotoPageGetsThePlacePhotoThoughMemoryIsReclaimedMeanwhile() throws Exception {
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        postPlace(email, "Lake Fort", "Heritage");
        // The edit screen is opened straight from an intent holding the place as the "place"
        // extra, without MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceEditingActivity.class)
                .putExtra("place", TestSupport.api().fetchUserPlaces(email).execute().body().get(0));
        PlaceEditingActivity edit = Robolectric.buildActivity(PlaceEditingActivity.class, intent).setup().get();
        ((ViewPager) edit.findViewById(R.id.viewPagerEditPlace)).setCurrentItem(6);
        DrawerTest.waitFor(() -> {
            // Collecting garbage on each round of the wait means a target held only weakly would
            // be lost before the photo arrives, so the test passes only if the remove button still
            // appears.
            System.gc();
            return edit.findViewById(R.id.imgAttechRemove) != null;
        });
    }
}
