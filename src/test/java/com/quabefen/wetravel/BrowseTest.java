/*
 * Robolectric tests of the main screen's place lists, driven against the server obtained from
 * TestSupport. Each test registers users and posts places through the API, signs in, and starts
 * MainActivity. It then switches screens through the drawer, the icons and the back key, and reads
 * what the RecyclerViews show by laying out one row at a time. App state is also held in static
 * fields (MainActivity's lists, WeTravelConfig.HASTO_DISPLAY_ADDS), so prepare() clears it before
 * every test. The Geocoder shadow gives every position one address. Place names carry
 * System.nanoTime() tokens so rows left by earlier tests on the same server can be filtered out.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.NearByPlaceFragment;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.fragment.PlaceNearByMeFragment;
import com.quabefen.wetravel.fragment.PopularPlacesFragment;
import com.quabefen.wetravel.fragment.SearchPlacesFragment;
import com.quabefen.wetravel.homeSubFragment.FollowingPostPlacesFragment;
import com.quabefen.wetravel.homeSubFragment.HomeYourPlacesFragment;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import org.junit.After;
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
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering PanajiGeocoder as a shadow for the whole class means any Geocoder.getFromLocation
 * call made by the app during these tests gets the single fixed address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.PanajiGeocoder.class)
public class BrowseTest {
    /**
     * Looked up again in each setUp from the current application, so assertions on the following
     * count read the store the app under test writes to.
     */
    StoredPreferenceManager preferences;

    @Before
    public void setUp() {
        // prepare() runs before the preference lookup so the server and the cleared static lists
        // are in place before anything touches the app.
        prepare();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The stand-in, and the app's static lists these tests rely on emptied. */
    static void prepare() {
        // Called for its effect of having the server ready; the returned value is not needed here.
        TestSupport.server();
        // The pulsing icons restart each other's animation when one ends: under Robolectric's
        // simulated view animations that chain never lets the looper go idle.
        ShadowView.setUseRealViewAnimations(true);
        // These statics outlive a single test. Clearing them keeps the waits in startMain and the
        // tests from being satisfied by values a previous test fetched.
        MainActivity.LIKESPLACES = null;
        MainActivity.wishedPlacesOnHome = null;
        MainActivity.FOLLOWING_USERS = null;
        MainActivity.OPEN_STAGE = "";
    }

    @After
    public void tearDown() {
        // Puts back Robolectric's default so test classes that do not call prepare() keep
        // simulated view animations.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Posts a place without a photo on the stand-in and returns its postID. */
    static String addPlace(String email, String name, String category, double lat, double lon) throws Exception {
        // An empty string as the photo argument posts the place with no photo, unlike the first
        // test, which passes TestSupport.photo().
        return TestSupport.addPlace(email, name, category, lat, lon, "");
    }

    /** Lays the list out at the row of the given position and returns that row. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the target position part of the range the layout pass binds;
        // without it, positions beyond the first screen would have no holder.
        list.scrollToPosition(position);
        // The RecyclerView only creates and binds holders during measure and layout, and nothing
        // lays it out on its own in a test. It is therefore forced to a 1080 by 1920 pixel area on
        // every call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Null when the position is not bound even after layout, for example one past the last
        // item; callers decide how to treat that.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The row whose text view textId shows text. */
    static View rowWith(RecyclerView list, int textId, String text) {
        // Each position is laid out in turn, so the search costs one layout per row until the
        // match. Rows without the text view (ad rows) are passed over.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && row.findViewById(textId) != null && text.equals(text(row, textId))) return row;
        }
        // Failing with an assertion names the missing text, which keeps a test failure readable
        // instead of a null dereference later.
        throw new AssertionError("no row shows " + text);
    }

    static String text(View row, int id) {
        // Assumes the view exists and is a TextView; callers check for it first where ad rows may
        // lack it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of view textId down the list, rows without it (ad rows) skipped. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // A list whose adapter is still null yields an empty result, so callers polling for items
        // just see nothing yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows are read in adapter order, so the returned list reflects the on-screen order
            // the tests assert.
            if (row.findViewById(textId) != null) texts.add(text(row, textId));
        }
        return texts;
    }

    /** Grants location and gives every provider this last known position (and the Geocoder an address). */
    static void locateAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted on the shadow application, so any
        // permission check the app makes for location passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Every provider the LocationManager lists gets the same fix, so whichever provider the
        // app asks for returns this position.
        for (String provider : manager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            // Stamped with the current time so the fix has a timestamp rather than the default of
            // zero.
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** A Geocoder that finds one address (Panaji, India) for any position. */
    @Implements(Geocoder.class)
    public static class PanajiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same locality and country come back whatever latitude, longitude and maxResults
            // are passed; the list always holds exactly one address.
            Address address = new Address(Locale.US);
            address.setLocality("Panaji");
            address.setCountryName("India");
            return Collections.singletonList(address);
        }
    }

    /** Starts MainActivity for the stored user and waits for its first fetches. */
    static MainActivity startMain() {
        // setup() drives the activity through create, start and resume before the test continues.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on FOLLOWING_USERS only works because prepare() set it to null; both values
        // become non-null only once the app's own fetches have answered.
        TestSupport.idleUntil(() -> main.getPlaceCategories() != null && MainActivity.FOLLOWING_USERS != null);
        return main;
    }

    /** Pulls the home feed to refresh and waits for the new list. */
    static void refresh(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview_id);
        // The current adapter is kept so the wait below can tell that the refresh has installed a
        // new one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                main.findViewById(R.id.refreshrcview_id), "mListener")).onRefresh();
        // Finishes only when the feed list gets a different adapter object, so a refresh that
        // updates the old adapter in place would never satisfy it.
        TestSupport.idleUntil(() -> list.getAdapter() != before);
    }

    /** The fragment MainActivity shows once its transaction ran. */
    static Fragment shown(MainActivity main) {
        // Fragment transactions committed by clicks run on the main looper; idling first makes
        // findFragmentById see the screen just requested.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.framHomeContainer);
    }

    @Test
    public void homeFeedShowsPopularPlacesWithLikeFollowAndOpen() throws Exception {
        // Two fresh accounts: one authors the place, the other adds a like and a review so the row
        // starts with non-zero counters.
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String fan = TestSupport.newEmail("Mina");
        TestSupport.register("Mina Das", fan, "secret123");
        String name = "Feedplace" + System.nanoTime();
        String id = TestSupport.addPlace(author, name, "Beach", 15.5, 73.8, TestSupport.photo());
        TestSupport.api().setLike(fan, id).execute();
        TestSupport.api().addPlaceReview(fan, id, "4.0", "Lovely").execute();
        // The signed-in user is a third account, so the feed starts with this user neither liking
        // the place nor following its author.
        String me = TestSupport.signIn("Tara Sen", "secret123");

        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerview_id);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // The place name is matched in view red_fort_de_id. The asserts that follow expect
        // sikandar_lu to show the author's name, some_id and some_id_1 to read 1, and some_id_2 to
        // read 4, matching the single like and the 4.0 review added above.
        View row = rowWith(list, R.id.red_fort_de_id, name);
        assertEquals("Ravi Kumar", text(row, R.id.sikandar_lu));
        assertEquals("1", text(row, R.id.some_id));
        assertEquals("1", text(row, R.id.some_id_1));
        assertEquals("4", text(row, R.id.some_id_2));
        // The row is fetched again inside the condition because the list may rebind rows while the
        // photo is being loaded; only a loaded picture leaves a BitmapDrawable.
        TestSupport.idleUntil(() -> ((ImageView) rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.image_1))
                .getDrawable() instanceof BitmapDrawable);

        // like, then unlike: the count comes back from the stand-in
        row.findViewById(R.id.vector3).performClick();
        // A click on vector3 raises some_id from 1 to 2, and a second click brings it back to 1;
        // both values are waited for rather than set locally.
        TestSupport.idleUntil(() -> "2".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.some_id)));
        rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.vector3).performClick();
        TestSupport.idleUntil(() -> "1".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.some_id)));

        // follow, then unfollow the author
        rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.follow).performClick();
        TestSupport.idleUntil(() -> "Following".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.follow)));
        // Following is checked in two places: the count in preferences and the server's list of
        // followings for the signed-in user.
        assertEquals(1, preferences.getFOLLOWING());
        assertEquals(author, TestSupport.api().fetchFollowings(me).execute().body().get(0).getEmail());
        rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.follow).performClick();
        TestSupport.idleUntil(() -> "Follow".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.follow)));
        assertEquals(0, preferences.getFOLLOWING());
        assertTrue(TestSupport.api().fetchFollowings(me).execute().body().isEmpty());

        // pull to refresh brings a new place
        String newer = "Newplace" + System.nanoTime();
        // This place is added after the feed loaded, so it can only appear through the refresh.
        addPlace(author, newer, "Park", 12.9, 77.6);
        refresh(main);
        rowWith(list, R.id.red_fort_de_id, newer);

        // "read more" opens the place; the round button opens the wizard
        rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.readmoretxbtn).performClick();
        // The next started intent must target PlaceDetailActivity and carry the clicked place as a
        // Serializable "place" extra with the same postID.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((Place) open.getSerializableExtra("place")).getPostID());
        main.findViewById(R.id.addplace_id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The add button swaps the home container's fragment rather than starting an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framHomeContainer) instanceof PlaceAdditingFragment);
    }

    @Test
    public void likeAndFollowMadeOnThePlacePageShowOnTheFeedRowAfterReturning() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String name = "Backplace" + System.nanoTime();
        String id = addPlace(author, name, "Park", 15.5, 73.8);
        String me = TestSupport.signIn("Tara Sen", "secret123");
        // The controller is kept so MainActivity can be paused and resumed around the visit to the
        // place page, as it would be when another activity covers it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.idleUntil(() -> MainActivity.FOLLOWING_USERS != null);
        PlaceDetailActivity page = PlacePageTest.open(main, name);
        controller.pause();
        page.findViewById(R.id.layoutLike).performClick();
        TestSupport.idleUntil(() -> "1".equals(PlacePageTest.text(page, R.id.tvLike)));
        page.findViewById(R.id.btnManageFollow).performClick();
        TestSupport.idleUntil(() -> "Unfollow".equals(PlacePageTest.text(page, R.id.btnManageFollow)));
        // Cleared before resume so the following wait passes only when MainActivity fetches the
        // followings again on its return.
        MainActivity.FOLLOWING_USERS = null;
        controller.resume();
        TestSupport.idleUntil(() -> MainActivity.FOLLOWING_USERS != null);

        RecyclerView list = main.findViewById(R.id.recyclerview_id);
        refresh(main);
        View row = rowWith(list, R.id.red_fort_de_id, name);
        // The like made on the place page shows on the feed row as the files_heart drawable,
        // checked through the resource id the shadow recorded.
        assertEquals(R.drawable.files_heart, shadowOf(((ImageView) row.findViewById(R.id.vector3)).getDrawable()).getCreatedFromResId());
        assertEquals("Following", text(row, R.id.follow));

        // Undoing both from the feed is checked against the server: no followings and zero likes
        // for the place.
        row.findViewById(R.id.follow).performClick();
        TestSupport.idleUntil(() -> "Follow".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.follow)));
        assertTrue(TestSupport.api().fetchFollowings(me).execute().body().isEmpty());
        rowWith(list, R.id.red_fort_de_id, name).findViewById(R.id.vector3).performClick();
        TestSupport.idleUntil(() -> "0".equals(text(rowWith(list, R.id.red_fort_de_id, name), R.id.some_id)));
        assertEquals(0, TestSupport.api().getPerticulerPlaceLikeByPlaceID(id).execute().body().getLikes());
    }

    /** The texts of view textId down the list that contain token, once the list shows count of them. */
    static List<String> mine(RecyclerView list, int textId, String token, int count) {
        // The texts are read on every try, so rows that bind late are still picked up.
        List<String> mine = new ArrayList<>();
        TestSupport.idleUntil(() -> {
            // Cleared on each try so retries do not pile up duplicates.
            mine.clear();
            for (String text : texts(list, textId)) if (text.contains(token)) mine.add(text);
            // Requires exactly count matches; more or fewer keeps the wait going.
            return mine.size() == count;
        });
        return mine;
    }

    static void drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation_home);
        // Runs the menu item's action directly, as a tap on it would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void popularNearMeAndFollowedFeedsListPlaces() throws Exception {
        String followed = TestSupport.newEmail("Asha");
        TestSupport.register("Asha Rao", followed, "secret123");
        String other = TestSupport.newEmail("Dev");
        TestSupport.register("Dev Shah", other, "secret123");
        // The token makes these three places the only ones the later filters match, whatever else
        // the server already holds.
        String token = "Np" + System.nanoTime();
        // Distances from the fix at 15.5, 73.8 grow with latitude: near at 15.52 is about 2 km
        // away, mid at 15.6 about 11 km and far at 16.0 about 56 km.
        addPlace(followed, token + " near", "Park", 15.52, 73.8);
        addPlace(other, token + " far", "Park", 16.0, 73.8);
        addPlace(followed, token + " mid", "Park", 15.6, 73.8);
        String me = TestSupport.signIn("Tara Sen", "secret123");
        TestSupport.api().addAaFollowers(me, followed).execute();
        locateAt(15.5, 73.8);
        MainActivity main = startMain();
        // Waiting for the stored following count of 1 makes sure the follow made through the API
        // is known to the app before the followed feed is opened.
        TestSupport.idleUntil(() -> preferences.getFOLLOWING() == 1);

        drawer(main, R.id.menuPopularPlaces);
        assertTrue(shown(main) instanceof PopularPlacesFragment);
        // The popular list is expected in the order mid, far, near.
        assertEquals(Arrays.asList(token + " mid", token + " far", token + " near"),
                mine(main.findViewById(R.id.rcvPopularPlaces), R.id.tvnearbyResultarea, token, 3));

        main.findViewById(R.id.location_icon).performClick();
        assertTrue(shown(main) instanceof PlaceNearByMeFragment);
        // Near me lists nearest first, following the distances worked out above.
        assertEquals(Arrays.asList(token + " near", token + " mid", token + " far"),
                mine(main.findViewById(R.id.rcvNearVyResultByMe), R.id.tvnearbyResultarea, token, 3));

        drawer(main, R.id.menufollowingPlaces);
        assertTrue(shown(main) instanceof FollowingPostPlacesFragment);
        // Only places of the followed user appear, near before mid; far belongs to the other
        // author and is left out.
        assertEquals(Arrays.asList(token + " near", token + " mid"),
                mine(main.findViewById(R.id.rcvFollowingPost), R.id.tvnearbyResultarea, token, 2));
        main.findViewById(R.id.iconHomeOnFeed).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void screensLeftBeforeTheirAnswerArrivesKeepTheAppRunning() throws Exception {
        String followed = TestSupport.newEmail("Asha");
        TestSupport.register("Asha Rao", followed, "secret123");
        String token = "Lf" + System.nanoTime();
        addPlace(followed, token, "Park", 15.52, 73.8);
        String me = TestSupport.signIn("Tara Sen", "secret123");
        TestSupport.api().addAaFollowers(me, followed).execute();
        locateAt(15.5, 73.8);
        MainActivity main = startMain();
        TestSupport.idleUntil(() -> preferences.getFOLLOWING() == 1);

        // Each list is left for home at once, and home at once for the next list.
        drawer(main, R.id.menuPopularPlaces);
        // Each leaveAtOnce runs the pending transaction so the list screen is attached, then goes
        // back before the looper has run any response callbacks.
        leaveAtOnce(main);
        main.findViewById(R.id.location_icon).performClick();
        leaveAtOnce(main);
        drawer(main, R.id.menufollowingPlaces);
        leaveAtOnce(main);
        search(main, token);
        leaveAtOnce(main);
        // Home left while its add button's reveal runs; it takes its "Your Places" part along.
        main.findViewById(R.id.fabAddPlace).performClick();
        drawer(main, R.id.menuPopularPlaces);
        DrawerTest.idleServer();
        // 400 ms of looper time covers the 300 ms backHome allows for the add button, so delayed
        // work from the left home screen has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shown(main) instanceof PopularPlacesFragment);
        // The screen must not stay in the fragment manager after home is gone.
        for (Fragment screen : main.getSupportFragmentManager().getFragments()) {
            assertFalse(screen.toString(), screen instanceof HomeYourPlacesFragment);
        }

        // The feed, left as the connection drops.
        drawer(main, R.id.menuHome);
        main.getSupportFragmentManager().executePendingTransactions();
        drawer(main, R.id.menuPopularPlaces);
        main.getSupportFragmentManager().executePendingTransactions();
        ((OkHttpClient) ClientAPI.getRetrofit().callFactory()).dispatcher().cancelAll();
        DrawerTest.idleServer();
        assertTrue(shown(main) instanceof PopularPlacesFragment);
    }

    /** The screen just opened is shown, then left by the back key before any answer arrives. */
    private static void leaveAtOnce(MainActivity main) {
        // Running pending transactions between steps makes each screen really attach and then
        // detach, rather than the two transactions being merged.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void withoutLocationOrFollowsNearMeAsksPermissionAndFeedIsEmpty() throws Exception {
        // No locateAt here, so location permission is never granted and the user follows no one.
        TestSupport.signIn("Tara Sen", "secret123");
        MainActivity main = startMain();
        // Intents started while MainActivity came up are cleared so the next check sees only the
        // one from the location icon.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.location_icon).performClick();
        assertEquals(LocationPermissionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, R.id.menufollowingPlaces);
        assertTrue(shown(main) instanceof FollowingPostPlacesFragment);
        // With no follows the followed-places screen shows layoutNoFollow.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoFollow).getVisibility());
    }

    @Test
    public void placesByCategoryNearestFirstAndAnotherCategoryOnTap() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String token = "Ct" + System.nanoTime();
        addPlace(author, token + " near", "Mountain", 15.52, 73.8);
        addPlace(author, token + " far", "Mountain", 16.0, 73.8);
        addPlace(author, token + " shore", "Beach", 15.55, 73.8);
        TestSupport.signIn("Tara Sen", "secret123");
        locateAt(15.5, 73.8);
        MainActivity main = startMain();

        // Category index 1 is chosen directly; the strip is then expected to highlight row 1 with
        // the lightPurpal colour and titled Mountain.
        main.gotoNearBYFargment(1);
        assertTrue(shown(main) instanceof NearByPlaceFragment);
        RecyclerView strip = main.findViewById(R.id.rcvPlaceCategoryNearBY);
        assertEquals(main.getColor(R.color.lightPurpal),
                ((ColorDrawable) row(strip, 1).findViewById(R.id.layout_card).getBackground()).getColor());
        assertEquals("Mountain", text(main.getWindow().getDecorView(), R.id.tvNearByResultTitle));
        RecyclerView list = main.findViewById(R.id.rcvNearVyResult);
        // Only the two Mountain places are listed, nearest first: 15.52 before 16.0. The Beach
        // place is left out.
        assertEquals(Arrays.asList(token + " near", token + " far"), mine(list, R.id.tvnearbyResultarea, token, 2));

        // Tapping strip row 0 switches the same screen to Beach, and the list is reread for the
        // one Beach place.
        row(strip, 0).findViewById(R.id.layout_card).performClick();
        assertEquals("Beach", text(main.getWindow().getDecorView(), R.id.tvNearByResultTitle));
        assertEquals(Arrays.asList(token + " shore"), mine(list, R.id.tvnearbyResultarea, token, 1));
    }

    @Test
    public void listScreensWithoutAFixStopAskingForOneWhenLeft() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String token = "Fx" + System.nanoTime();
        addPlace(author, token + " hill", "Mountain", 15.52, 73.8);
        addPlace(author, token + " shore", "Beach", 15.55, 73.8);
        TestSupport.signIn("Tara Sen", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted but no last known position is set, so the screens have a
        // permission and yet no fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DrawerTest.idleServer();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The listeners MainActivity itself registers are counted first, so the later check
        // isolates listeners added by the list screens.
        int mainsOwn = shadowOf(manager).getLocationUpdateListeners().size();

        // Two categories, then places near me shown twice (the app left and resumed), then home.
        main.gotoNearBYFargment(1);
        DrawerTest.idleServer();
        row(main.findViewById(R.id.rcvPlaceCategoryNearBY), 0).findViewById(R.id.layout_card).performClick();
        DrawerTest.idleServer();
        main.findViewById(R.id.location_icon).performClick();
        DrawerTest.idleServer();
        // Pausing and resuming shows the near-me screen a second time, a second chance for it to
        // ask for updates.
        controller.pause().resume();
        DrawerTest.idleServer();
        main.onBackPressed();
        DrawerTest.idleServer();
        assertTrue(shown(main) instanceof HomeFragment);
        // Back on home, the listener count must equal the count taken before, so every request
        // made by the visited screens was removed.
        assertEquals(mainsOwn, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void backLeadsToHomeWithYourPlacesCategoriesSearchAndAddButton() throws Exception {
        String author = TestSupport.newEmail("Ravi");
        TestSupport.register("Ravi Kumar", author, "secret123");
        String token = "Sr" + System.nanoTime();
        addPlace(author, token + " far", "Heritage", 16.0, 73.8);
        addPlace(author, token + " near", "Temple", 15.52, 73.8);
        String me = TestSupport.signIn("Tara Sen", "secret123");
        // A place posted by the signed-in user, expected as the one item under Your Places on
        // home.
        String mine = addPlace(me, "Own" + System.nanoTime(), "Park", 15.5, 73.8);
        MainActivity main = startMain();
        drawer(main, R.id.menuPopularPlaces);
        // Waiting for the popular list's adapter lets that screen finish loading before back is
        // pressed.
        TestSupport.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.rcvPopularPlaces)).getAdapter() != null);
        backHome(main);
        assertEquals("Tara Sen", text(main.getWindow().getDecorView(), R.id.tv_user_name));

        RecyclerView yours = main.findViewById(R.id.rcvHomeYourPlaces);
        TestSupport.idleUntil(() -> yours.getAdapter() != null);
        assertEquals(1, yours.getAdapter().getItemCount());
        row(yours, 0).findViewById(R.id.cardPlaceOuter).performClick();
        assertEquals(mine, ((Place) shadowOf(main).getNextStartedActivity().getSerializableExtra("place")).getPostID());

        // A category: the permission screen first, then the places of that category.
        RecyclerView strip = main.findViewById(R.id.rcv_place_category);
        // Strip row 2 without permission starts LocationPermissionActivity instead of opening the
        // category.
        row(strip, 2).findViewById(R.id.layout_card).performClick();
        assertEquals(LocationPermissionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        locateAt(15.5, 73.8);
        row(strip, 2).findViewById(R.id.layout_card).performClick();
        assertTrue(shown(main) instanceof NearByPlaceFragment);
        // After locateAt, the same tap opens NearByPlaceFragment with argument "selectedCategory"
        // equal to the tapped position, 2.
        assertEquals(2, shown(main).getArguments().getInt("selectedCategory"));
        TestSupport.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.rcvNearVyResult)).getAdapter() != null);

        // The search box: matches nearest first, then a word that matches nothing.
        backHome(main);
        search(main, token);
        assertTrue(shown(main) instanceof SearchPlacesFragment);
        // Search results come nearest first: the Temple place at 15.52 before the Heritage place
        // at 16.0, though they differ in category.
        assertEquals(Arrays.asList(token + " near", token + " far"),
                mine(main.findViewById(R.id.rcvSearchResult), R.id.tvnearbyResultarea, token, 2));
        backHome(main);
        search(main, "Nomatch" + System.nanoTime());
        // A word with no match shows layoutSearchEmpty.
        TestSupport.idleUntil(() -> main.findViewById(R.id.layoutSearchEmpty).getVisibility() == View.VISIBLE);

        backHome(main);
        main.findViewById(R.id.fabAddPlace).performClick();
        TestSupport.idleUntil(() -> shown(main) instanceof PlaceAdditingFragment);
    }

    /** The back key, then home once it has shown its add button (300 ms), as a user sees it. */
    private static void backHome(MainActivity main) {
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        // 300 ms of looper time lets home finish showing its add button before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void search(MainActivity main, String text) {
        EditText box = main.findViewById(R.id.et_search);
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH acts like pressing search on the keyboard,
        // with no keyboard involved.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void adsOnGiveThePlacePageItsBannerAndListsTheirAdRows() throws Exception {
        // The server flag is shared by later tests, so the finally block turns it off again.
        TestSupport.server().setShowAds(true);
        try {
            String author = TestSupport.newEmail("Ravi");
            TestSupport.register("Ravi Kumar", author, "secret123");
            for (int i = 0; i < 5; i++) addPlace(author, "Ad" + System.nanoTime(), "Park", 15.5, 73.8);
            TestSupport.signIn("Tara Sen", "secret123");
            MainActivity main = startMain();
            // The app's static HASTO_DISPLAY_ADDS must turn true before the lists are opened, so
            // they are built with ad rows.
            TestSupport.idleUntil(() -> WeTravelConfig.HASTO_DISPLAY_ADDS);

            drawer(main, R.id.menuPopularPlaces);
            assertTrue(shown(main) instanceof PopularPlacesFragment);
            RecyclerView list = main.findViewById(R.id.rcvPopularPlaces);
            TestSupport.idleUntil(() -> list.getAdapter() != null);
            List<Place> popular = TestSupport.api().fetchPopularPlaces().execute().body();
            // Rows 2 and 5 hold ads, so the five places sit at rows 0, 1, 3, 4 and 6. For example,
            // popular.get(2) appears at row 3.
            int[] placeRows = {0, 1, 3, 4, 6};
            for (int i = 0; i < placeRows.length; i++) {
                // The expected names come from the server's own popular order, passed through
                // WeTravelConfig.capitalize as the row shows them.
                assertEquals(WeTravelConfig.capitalize(popular.get(i).getPlaceName()), text(row(list, placeRows[i]), R.id.tvnearbyResultarea));
            }
            assertTrue(row(list, 2).findViewById(R.id.framNativeads) != null);
            assertTrue(row(list, 5).findViewById(R.id.framNativeads) != null);

            row(list, 0).findViewById(R.id.cardNearbyPlaceputer).performClick();
            // The detail page is built from the intent the click started, since Robolectric
            // records started activities without creating them.
            PlaceDetailActivity page = Robolectric.buildActivity(PlaceDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ViewGroup banner = page.findViewById(R.id.layoutAdOnPlaceDetal);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        } finally {
            TestSupport.server().setShowAds(false);
            // Reset by hand because this static flag would otherwise carry ads into later tests.
            WeTravelConfig.HASTO_DISPLAY_ADDS = false;
        }
    }
}

