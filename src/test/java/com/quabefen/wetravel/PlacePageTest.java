/*
 * Robolectric tests for PlaceDetailActivity opened from the home feed. They cover the fields
 * shown, distance from the user's fix, a reverse address look-up made off the main thread, like,
 * wish-list and follow toggles, reviews, and resending a review the server refused. open() finds
 * the feed row by the place's name, clicks "read more", builds the activity from the intent
 * MainActivity started, and waits until the like count is visible. Place names carry
 * System.nanoTime(), so the row found by name is the place this test added. Results are checked
 * both on screen and by reading the server back through TestSupport.api().
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.model.PlaceReview;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacePageTest.WatchedGeocoder.class)
public class PlacePageTest {
    /**
     * Read after following, to check the stored following count.
     */
    StoredPreferenceManager preferences;

    /** BrowseTest.PanajiGeocoder, which notes the thread that asks it. */
    @Implements(Geocoder.class)
    public static class WatchedGeocoder {
        static Thread caller;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            caller = Thread.currentThread();
            return new BrowseTest.PanajiGeocoder().getFromLocation(latitude, longitude, maxResults);
        }
    }

    @Before
    public void setUp() {
        BrowseTest.prepare();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A global Robolectric switch, reset so a change made during a test does not carry over to
        // the next test.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Opens the place from the home feed's "read more", as the user does. */
    static PlaceDetailActivity open(MainActivity main, String name) {
        RecyclerView feed = main.findViewById(R.id.recyclerview_id);
        // The feed's adapter is set only after its data arrives, so the row cannot be searched
        // before then.
        TestSupport.idleUntil(() -> feed.getAdapter() != null);
        BrowseTest.rowWith(feed, R.id.red_fort_de_id, name).findViewById(R.id.readmoretxbtn).performClick();
        // Robolectric records the intent but launches nothing, so the detail activity is built
        // from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlaceDetailActivity page = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
        // The test treats a visible like count as the page having loaded its place.
        TestSupport.idleUntil(() -> page.findViewById(R.id.tvLike).getVisibility() == View.VISIBLE);
        return page;
    }

    static String text(PlaceDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void placePageShowsThePlaceAndLikesWishesAndFollowsIt() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String name = "Fort" + System.nanoTime();
        String id = TestSupport.addPlace(author, name, "Heritage", 15.4909, 73.8278, TestSupport.photo());
        String me = TestSupport.signIn("Tara Sen", "secret123");
        // Sets the user's location. The expected distance is measured from it to the place at
        // 15.4909, 73.8278.
        BrowseTest.locateAt(15.2993, 74.1240);
        MainActivity main = BrowseTest.startMain();
        PlaceDetailActivity page = open(main, name);

        assertEquals(name, text(page, R.id.tvPlaceFullName));
        // The area and detail texts come from what TestSupport.addPlace stored for the name.
        assertEquals(name + " area", text(page, R.id.tvPlaceFullCity));
        assertEquals("Heritage", text(page, R.id.tvCategoryPlaceFull));
        assertEquals("Best time: Winter", text(page, R.id.tvBestTimePlaceFull));
        assertEquals("Entry Fees: No Fees", text(page, R.id.tventryFee));
        assertEquals(name + " detail", text(page, R.id.tvPlaceFullDetail));
        assertEquals("Ravi Kumar", text(page, R.id.tvPostedUserName));
        // The photo is set asynchronously. A BitmapDrawable shows that it has arrived.
        TestSupport.idleUntil(() -> ((ImageView) page.findViewById(R.id.imgPlaceFull)).getDrawable() instanceof BitmapDrawable);
        float[] metres = new float[1];
        Location.distanceBetween(15.2993, 74.1240, 15.4909, 73.8278, metres);
        // distanceBetween writes metres into index 0. They are converted to kilometres and
        // formatted to two decimals with Locale.US, to match the page's text exactly.
        assertEquals(String.format(Locale.US, "%.2f km", metres[0] / 1000), text(page, R.id.tvdistance));
        // The look-up blocks on the network: it is made off the main thread.
        TestSupport.idleUntil(() -> "India".equals(text(page, R.id.tvplacFullLocationCountry)));
        // The city text keeps its trailing ", ".
        assertEquals("Panaji, ", text(page, R.id.tvplacFullLocationCity));
        // Checks that the recorded look-up thread is not the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), WatchedGeocoder.caller);
        assertEquals(View.GONE, page.findViewById(R.id.layoutAdOnPlaceDetal).getVisibility());
        // Opening the page records the place's id among the viewed places.
        assertTrue(DBHelper.getInstance(page).getViewedPlaceIDs().contains(id));

        page.findViewById(R.id.layoutLike).performClick();
        // The like toggles: the first click makes the count 1 on screen and on the server, and the
        // second brings it back to 0.
        TestSupport.idleUntil(() -> "1".equals(text(page, R.id.tvLike)));
        assertEquals(1, TestSupport.api().getPerticulerPlaceLikeByPlaceID(id).execute().body().getLikes());
        page.findViewById(R.id.layoutLike).performClick();
        TestSupport.idleUntil(() -> "0".equals(text(page, R.id.tvLike)));

        page.findViewById(R.id.layoutAddToWishList).performClick();
        TestSupport.idleUntil(() -> "Added to wish list".equals(text(page, R.id.tvAddToWishList)));
        // Besides the server's wish list, the static MainActivity.wishedPlacesOnHome list is
        // updated both ways.
        assertEquals(id, MainActivity.wishedPlacesOnHome.get(0).getPostID());
        assertEquals(id, TestSupport.api().fetchWishList(me).execute().body().get(0).getPlaceID());
        page.findViewById(R.id.layoutAddToWishList).performClick();
        TestSupport.idleUntil(() -> "Add to wish list".equals(text(page, R.id.tvAddToWishList)));
        assertTrue(MainActivity.wishedPlacesOnHome.isEmpty());
        assertTrue(TestSupport.api().fetchWishList(me).execute().body().isEmpty());

        assertEquals(View.VISIBLE, page.findViewById(R.id.btnManageFollow).getVisibility());
        // Following another user's place's author raises the stored following count to 1. A second
        // click unfollows.
        page.findViewById(R.id.btnManageFollow).performClick();
        TestSupport.idleUntil(() -> "Unfollow".equals(text(page, R.id.btnManageFollow)));
        assertEquals(author, TestSupport.api().fetchFollowings(me).execute().body().get(0).getEmail());
        assertEquals(1, preferences.getFOLLOWING());
        page.findViewById(R.id.btnManageFollow).performClick();
        TestSupport.idleUntil(() -> "Follow".equals(text(page, R.id.btnManageFollow)));
        assertTrue(TestSupport.api().fetchFollowings(me).execute().body().isEmpty());
    }

    @Test
    public void ownPlaceOffersNoFollowAFollowedAuthorUnfollowAndNoLocationNoDistance() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String theirs = "Lake" + System.nanoTime();
        BrowseTest.addPlace(author, theirs, "Park", 15.4909, 73.8278);
        String me = TestSupport.signIn("Tara Sen", "secret123");
        String mine = "Hill" + System.nanoTime();
        BrowseTest.addPlace(me, mine, "Mountain", 15.6, 73.9);
        TestSupport.api().addAaFollowers(me, author).execute();
        MainActivity main = BrowseTest.startMain();

        PlaceDetailActivity own = open(main, mine);
        // On the user's own place the follow button is INVISIBLE, not GONE. With no location set,
        // the distance reads "--".
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btnManageFollow).getVisibility());
        assertEquals("--", text(own, R.id.tvdistance));

        PlaceDetailActivity other = open(main, theirs);
        // The button reads "Unfollow" only once the existing follow relation has been loaded.
        TestSupport.idleUntil(() -> "Unfollow".equals(text(other, R.id.btnManageFollow)));
        other.findViewById(R.id.btnManageFollow).performClick();
        TestSupport.idleUntil(() -> "Follow".equals(text(other, R.id.btnManageFollow)));
        assertTrue(TestSupport.api().fetchFollowings(me).execute().body().isEmpty());
    }

    @Test
    public void aFixArrivingAfterTheStartGivesThePlaceItsDistance() throws Exception {
        String name = "Fort" + System.nanoTime();
        BrowseTest.addPlace(TestSupport.signIn("Tara Sen", "secret123"), name, "Heritage", 15.4909, 73.8278);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No provider has a fix when MainActivity starts. The fix delivered afterwards is the one
        // the place page's distance must use.
        MainActivity main = BrowseTest.startMain(); // no provider has a fix yet
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(15.2993);
        fix.setLongitude(74.1240);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        float[] metres = new float[1];
        Location.distanceBetween(15.2993, 74.1240, 15.4909, 73.8278, metres);
        assertEquals(String.format(Locale.US, "%.2f km", metres[0] / 1000), text(open(main, name), R.id.tvdistance));
    }

    @Test
    public void reviewsListedAndOneAddedHidesTheFormForGood() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String name = "Falls" + System.nanoTime();
        String id = BrowseTest.addPlace(author, name, "Park", 15.4909, 73.8278);
        // Two reviews are added straight to the server. The first one added is expected in the
        // list's first row.
        for (String reviewer : new String[]{"Mina Das", "Dev Shah"}) {
            String email = TestSupport.newEmail(reviewer.split(" ")[0]);
            TestSupport.register(reviewer, email, "secret123");
            TestSupport.api().addPlaceReview(email, id, "4.0", "Nice, says " + reviewer).execute();
        }
        String me = TestSupport.signIn("Tara Sen", "secret123");
        MainActivity main = BrowseTest.startMain();
        PlaceDetailActivity page = open(main, name);
        TestSupport.idleUntil(() -> "2 Reviews".equals(text(page, R.id.tvReviewTotal)));
        RecyclerView reviews = page.findViewById(R.id.rcvPlaceReview);
        assertEquals("Nice, says Mina Das", BrowseTest.text(BrowseTest.row(reviews, 0), R.id.tvReviewtext));
        assertEquals(View.VISIBLE, page.findViewById(R.id.etAddReview).getVisibility());

        // A click with no text entered must leave the send button enabled.
        page.findViewById(R.id.tvaddSelfReview).performClick();
        assertTrue(page.findViewById(R.id.tvaddSelfReview).isEnabled());
        ((EditText) page.findViewById(R.id.etAddReview)).setText("Worth the walk");
        ((RatingBar) page.findViewById(R.id.ratingAddRating)).setRating(4.5f);
        page.findViewById(R.id.tvaddSelfReview).performClick();
        TestSupport.idleUntil(() -> "3 Reviews".equals(text(page, R.id.tvReviewTotal)));
        // After a successful send the review box is hidden, and a freshly opened page for the same
        // place hides it too.
        assertEquals(View.GONE, page.findViewById(R.id.etAddReview).getVisibility());
        List<PlaceReview> stored = TestSupport.api().fetchReviewOfPlace(id).execute().body();
        // The newest review is third in the server's list and carries the signed-in user's email.
        assertEquals("Worth the walk", stored.get(2).getComments());
        assertEquals(me, stored.get(2).getEmail());

        PlaceDetailActivity again = open(main, name);
        TestSupport.idleUntil(() -> "3 Reviews".equals(text(again, R.id.tvReviewTotal)));
        assertEquals(View.GONE, again.findViewById(R.id.etAddReview).getVisibility());
    }

    @Test
    public void reviewTheServerFailsToTakeCanBeSentAgain() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String name = "Beach" + System.nanoTime();
        BrowseTest.addPlace(author, name, "Park", 15.4909, 73.8278);
        TestSupport.signIn("Tara Sen", "secret123");
        PlaceDetailActivity page = open(BrowseTest.startMain(), name);
        View send = page.findViewById(R.id.tvaddSelfReview);
        TestSupport.idleUntil(() -> send.getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.etAddReview)).setText("Clean sand");
        TestSupport.server().setFailing("addPlaceReview", true);
        try {
            send.performClick();
            // The send button is re-enabled once the failed answer is handled. Failing is switched
            // off in finally whatever happens.
            TestSupport.idleUntil(send::isEnabled);
        } finally {
            TestSupport.server().setFailing("addPlaceReview", false);
        }
        assertEquals("Review not added.", ShadowToast.getTextOfLatestToast());
        // The same text is sent again after the failure, and the count rises to "1 Reviews".
        send.performClick();
        TestSupport.idleUntil(() -> "1 Reviews".equals(text(page, R.id.tvReviewTotal)));
    }
}
