/*
 * Tests MainActivity's profile screen under Robolectric. Each test seeds accounts, places, reviews
 * and follow links through the server API that TestSupport provides, stores the signed-in user in
 * StoredPreferenceManager, starts MainActivity through AddPlaceTest.startMain and opens the
 * profile. It then checks the views, the server's data and the stored counts. Server answers
 * arrive on the main looper, so every check on them first waits with TestSupport.idleUntil or
 * idles the looper. setUp clears MainActivity's static follower and following lists, so the follow
 * test's wait for them to load starts from nothing.
 */
package com.quabefen.wetravel;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static com.quabefen.wetravel.AddPlaceTest.click;
import static com.quabefen.wetravel.AddPlaceTest.listShows;
import static com.quabefen.wetravel.AddPlaceTest.ownPlaces;
import static com.quabefen.wetravel.AddPlaceTest.postPlace;
import static com.quabefen.wetravel.AddPlaceTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, deleting one's own place from it, and its followers and followings lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The same singleton the app reads and writes, so the tests can both seed the signed-in user
     * and check the counts the app stores.
     */
    StoredPreferenceManager preferences;

    @Before
    public void setUp() {
        ShadowView.setUseRealViewAnimations(true); // see AddPlaceTest.setUp
        // Starts the local server once and points ClientAPI at it; this has to run before any API
        // call or activity start in the test.
        TestSupport.server();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Static fields, so they are reset by hand; the follow test waits for both to become
        // non-null again.
        MainActivity.FOLLOWER_USERS = null;
        MainActivity.FOLLOWING_USERS = null;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * in the current layout.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * A blocking call to the server; body() is null on an unsuccessful response, which would make
     * this throw.
     */
    static List<String> followings(String email) throws Exception {
        return TestSupport.api().fetchFollowings(email).execute().body().stream().map(WetravelUser::getEmail)
                .collect(Collectors.toList());
    }

    @Test
    public void profileFromDrawerShowsUserPhotoCountsAndOwnPlaces() throws Exception {
        // Meera follows Ravi and owns a place that must not appear among Ravi's posts.
        String meera = TestSupport.newEmail("Meera");
        TestSupport.register("Meera Shah", meera, "secret123");
        // An account with a photo, stored on the device as after registering.
        String email = TestSupport.newEmail("Ravi");
        // Registers through the API directly because signIn sends no photo; the server answers
        // with the stored photo path, which goes into the preferences.
        String photo = TestSupport.api().rgisterUser("ravi Kumar", email, WeTravelConfig.MD5("secret123"),
                AddPlaceTest.jpeg(), "manualRegi", "0", "0").execute().body().getUserpic();
        // Stored with a lower-case first letter; the check below expects the profile to show "Ravi
        // Kumar".
        preferences.setUserName("ravi Kumar");
        preferences.setUSER_EMAIL(email);
        preferences.setUSER_PROFILE_PIC(photo);
        postPlace(email, "Old Fort", "Heritage");
        postPlace(email, "Naini Lake", "Park");
        postPlace(meera, "Tiger Hill", "Mountain");
        // The first argument follows the second, so Ravi gains one follower here.
        TestSupport.api().addAaFollowers(meera, email).execute();
        MainActivity main = startMain().get();
        // MainActivity fetches the counts from the server on start and stores them; the profile
        // reads them from there.
        TestSupport.idleUntil(() -> preferences.getFOLLOWERS() == 1);

        ((NavigationView) main.findViewById(R.id.navigation_home)).getMenu().performIdentifierAction(R.id.menuProfile, 0);
        RecyclerView own = ownPlaces(main, 3); // two places and the ad row between
        assertEquals("Ravi Kumar", text(main, R.id.tvUserNameProfilePage));
        assertEquals(email, text(main, R.id.tvEmailprofilePage));
        // Two, not three: Meera's Tiger Hill is not counted.
        assertEquals("Your Post\n2", text(main, R.id.tvSelfPost));
        assertEquals("Followers\n1", text(main, R.id.tvFollowers));
        assertEquals("Following\n0", text(main, R.id.tvFollowing));
        // The photo counts as loaded once the image holds a BitmapDrawable.
        TestSupport.idleUntil(() -> ((ImageView) main.findViewById(R.id.imgProfileINBack)).getDrawable() instanceof BitmapDrawable);
        assertTrue(listShows(own, "Old Fort") && listShows(own, "Naini Lake"));
        assertFalse(listShows(own, "Tiger Hill"));
        // The first row's holder is null until it is laid out, so the list scrolls to the top and
        // idles before being read.
        own.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, own.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutEditable).getVisibility());
    }

    @Test
    public void deleteFromProfileAsksFirstThenRemovesPlaceAndCount() throws Exception {
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        postPlace(email, "Old Fort", "Heritage");
        postPlace(email, "Naini Lake", "Park");
        MainActivity main = startMain().get();
        click(main, R.id.cimgUserProfileImage);
        // Position 0 is Naini Lake, the place posted last, as the dialog text below shows.
        View row = ownPlaces(main, 3).findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.imgDeletePlace).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete Naini Lake?", ((TextView) dialog.findViewById(R.id.tvdeletePlaceDesc)).getText().toString());
        // Cancelling must close the dialog and leave both places on the server.
        dialog.findViewById(R.id.tvCancleDelete).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, TestSupport.api().fetchUserPlaces(email).execute().body().size());

        // The same row view is pressed again; this time the dialog is confirmed.
        row.findViewById(R.id.imgDeletePlace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancleOK).performClick();
        // The delete answers asynchronously, so the test waits on the post count rather than
        // checking the server at once.
        TestSupport.idleUntil(() -> text(main, R.id.tvSelfPost).equals("Your Post\n1"));
        List<Place> left = TestSupport.api().fetchUserPlaces(email).execute().body();
        assertEquals("Old Fort", left.get(0).getPlaceName());
        assertEquals(1, left.size());
        // One item: with a single place the list holds no ad row, unlike the three rows for two
        // places.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcvSelfPosts)).getAdapter().getItemCount());
        assertEquals(1, preferences.getMYTOTALPOST());
    }

    @Test
    public void profileLeftForFollowingsTakesItsPostsListAlong() throws Exception {
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        postPlace(email, "Old Fort", "Heritage");
        MainActivity main = startMain().get();
        click(main, R.id.cimgUserProfileImage);
        // One row: a single place and no ad row.
        ownPlaces(main, 1);
        click(main, R.id.cardFollowing);
        // After switching to the followings list only one fragment may be left.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void afterADeleteTheNextPlaceShowsNoPhotoOrStarsOfTheDeletedOne() throws Exception {
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        TestSupport.addPlace(email, "Old Fort", "Heritage", 29.38, 79.45, ""); // no photo, no reviews
        String lake = TestSupport.addPlace(email, "Naini Lake", "Park", 29.38, 79.45, TestSupport.photo());
        // The only review, so Naini Lake's row should show four stars.
        TestSupport.api().addPlaceReview(email, lake, "4.0", "Calm").execute();
        // The server sends a null average for places without reviews, so Old Fort's row must cope
        // with a missing rating; the finally block restores "0" for other tests.
        TestSupport.server().setAverageWithoutReviews(null);
        // Picasso outlives a test but the clock starts again: the photo here needs a fresh one, whose
        // dispatcher hands loaded photos on after a 200 ms wait on the clock.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        try {
            MainActivity main = startMain().get();
            click(main, R.id.cimgUserProfileImage);
            // Position 0 is Naini Lake, the place added last.
            View row = ownPlaces(main, 3).findViewHolderForAdapterPosition(0).itemView;
            TestSupport.idleUntil(() -> {
                // Each round moves the clock 200 ms so Picasso's dispatcher can hand the photo on;
                // the loop ends once the row no longer shows the ic_place placeholder.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return photoRes(row) != R.drawable.ic_place;
            });
            assertEquals(4, ((RatingBar) row.findViewById(R.id.ratingPlaceNEarBYResult)).getRating(), 0);
            row.findViewById(R.id.imgDeletePlace).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvCancleOK).performClick();
            TestSupport.idleUntil(() -> text(main, R.id.tvSelfPost).equals("Your Post\n1"));
            // Idles so the list rebinds after the removal before its row is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Old Fort's row must show the placeholder and no stars rather than what Naini Lake's
            // binding set.
            View fort = ((RecyclerView) main.findViewById(R.id.rcvSelfPosts)).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Old Fort", ((TextView) fort.findViewById(R.id.tvnearbyResultarea)).getText().toString());
            assertEquals(R.drawable.ic_place, photoRes(fort));
            assertEquals(0, ((RatingBar) fort.findViewById(R.id.ratingPlaceNEarBYResult)).getRating(), 0);
        } finally {
            TestSupport.server().setAverageWithoutReviews("0");
        }
    }

    /**
     * Reads, through Robolectric's shadow, which resource the row's image drawable was made from,
     * to tell the placeholder from a loaded photo.
     */
    static int photoRes(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgnearByResult)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followBackAndUnfollowFromProfileCardsChangeServerAndCount() throws Exception {
        String meera = TestSupport.newEmail("Meera");
        TestSupport.register("Meera Shah", meera, "secret123");
        String arjun = TestSupport.newEmail("Arjun");
        TestSupport.register("Arjun Das", arjun, "secret123");
        String email = TestSupport.signIn("Ravi Kumar", "secret123");
        TestSupport.api().addAaFollowers(meera, email).execute();
        TestSupport.api().addAaFollowers(email, arjun).execute();
        MainActivity main = startMain().get();
        // The follower and following cards read these static lists, so both must be loaded before
        // the profile opens.
        TestSupport.idleUntil(() -> MainActivity.FOLLOWER_USERS != null && MainActivity.FOLLOWING_USERS != null);
        click(main, R.id.cimgUserProfileImage);
        assertEquals("Followers\n1", text(main, R.id.tvFollowers));

        // A follower: follow back, then unfollow with the same row's button.
        click(main, R.id.cardFollowers);
        View row = ((RecyclerView) main.findViewById(R.id.rcvFollowersUsers)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Meera Shah", ((TextView) row.findViewById(R.id.tvUserNameFollowers)).getText().toString());
        // Following Meera back adds her after Arjun, whom Ravi already followed.
        assertEquals(List.of(arjun, meera), pressFollowButton(main, R.id.rcvFollowersUsers, "Follow", email));
        // The same row's button now reads Unfollow; pressing it removes Meera again.
        assertEquals(List.of(arjun), pressFollowButton(main, R.id.rcvFollowersUsers, "Unfollow", email));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the profile the count shows only Arjun.
        assertEquals("Following\n1", text(main, R.id.tvFollowing));

        // A following: unfollow.
        click(main, R.id.cardFollowing);
        // Unfollowing Arjun leaves Ravi following nobody.
        assertEquals(List.of(), pressFollowButton(main, R.id.rcvFollowingUsers, "Unfollow", email));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back from the followings list returns to the profile stage.
        assertEquals("profile", MainActivity.OPEN_STAGE);
        assertEquals("Following\n0", text(main, R.id.tvFollowing));
    }

    /** Presses the first row's button, which reads label, and returns whom the user follows on the stand-in after it. */
    static List<String> pressFollowButton(MainActivity main, int listId, String label, String email) throws Exception {
        TextView button = ((RecyclerView) main.findViewById(listId)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btnFollowBackManage);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Waits for the label to change before asking the server; if it never changes, idleUntil
        // fails after 10 s.
        TestSupport.idleUntil(() -> !button.getText().toString().equals(label));
        return followings(email);
    }
}
