/*
 * Lists the places of one category, sorted against the device's position where that can be found.
 * Categories come only from MainActivity's cache, and the index from the "selectedCategory"
 * argument picks the first category to load. Each category tap sends a Retrofit request whose
 * result fills the list. When the last known location resolves, distances are computed before
 * sorting. Shimmer placeholders and an empty-state layout are switched for each state. The
 * LocationManager and listener are kept in fields, so a pending update request can be removed on
 * the next lookup and in onDestroy.
 */
package com.quabefen.wetravel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.CategoryListAdapter;
import com.quabefen.wetravel.adapter.PlacesListAdapter;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NearByPlaceFragment extends Fragment {
    RecyclerView rcvPlaceCategoryNearBY, rcvNearVyResult;
    PlacesListAdapter placesListAdapter;
    CategoryListAdapter categoryListAdapter;
    StoredPreferenceManager storedPreferenceManager;
    TextView tvNearByResultTitle, tvNearby;
    ServerCallInterface serverCallInterface;
    /**
     * Taken from MainActivity's cache and never fetched here; null when nothing is cached.
     */
    List<PlaceCategory> categories;
    /**
     * Index into categories, defaulting to 0; it must be a valid position in a non-null list, or
     * categories.get throws.
     */
    int selectedCategory;
    RelativeLayout layoutEmptyPlaces;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Replaced by each successful response and sorted in place.
     */
    List<Place> resultPlaces;
    double currentLong, currentLat;
    ShimmerFrameLayout shimmerNEarByResult, shimmerCateNearBy;
    Geocoder geocoder;

    public NearByPlaceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_near_by_place, container, false);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());
        layoutEmptyPlaces = view.findViewById(R.id.layoutEmptyPlaces);
        layoutEmptyPlaces.setVisibility(View.GONE);
        rcvPlaceCategoryNearBY = view.findViewById(R.id.rcvPlaceCategoryNearBY);
        shimmerCateNearBy = view.findViewById(R.id.shimmerCateNearBy);
        rcvPlaceCategoryNearBY.setVisibility(View.INVISIBLE);
        shimmerCateNearBy.setVisibility(View.VISIBLE);
        shimmerCateNearBy.startShimmerAnimation();

        shimmerNEarByResult = view.findViewById(R.id.shimmerNEarByResult);
        tvNearByResultTitle = view.findViewById(R.id.tvNearByResultTitle);
        tvNearby = view.findViewById(R.id.tvNearby);
        rcvNearVyResult = view.findViewById(R.id.rcvNearVyResult);
        shimmerNEarByResult.setVisibility(View.VISIBLE);
        rcvNearVyResult.setVisibility(View.INVISIBLE);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        // As in HomeFragment, an arguments Bundle must be set or getArguments() returns null here.
        selectedCategory = getArguments().getInt("selectedCategory",0);
        fetchPreLoadedCategories();
        return view;

    }

    private void fetchPreLoadedCategories() {
        categories = ((MainActivity) getActivity()).getPlaceCategories();
        setAdapterForCategory();
    }

    private void setAdapterForCategory() {
        // A null list shows the empty layout and leaves the category shimmer running.
        if (categories != null) {
            shimmerCateNearBy.stopShimmerAnimation();
            shimmerCateNearBy.setVisibility(View.INVISIBLE);
            rcvPlaceCategoryNearBY.setVisibility(View.VISIBLE);
            layoutEmptyPlaces.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rcvPlaceCategoryNearBY.setLayoutManager(layoutManager);
            categoryListAdapter = new CategoryListAdapter(getActivity(), getContext(), categories, selectedCategory, new CategoryListAdapter.CategoryClickListner() {
                @Override
                public void onCategoryClick(PlaceCategory placeCategory, int selectedCategoryPosition) {
                    // A tap reloads the result list for the tapped category. The strip itself is
                    // not rebuilt.
                    getPlacesByItsCategory(placeCategory.getCatName());
                }
            }, false);
            rcvPlaceCategoryNearBY.setAdapter(categoryListAdapter);
            // The preselected chip is scrolled into view, and its places are requested straight
            // away.
            rcvPlaceCategoryNearBY.scrollToPosition(selectedCategory);
            getPlacesByItsCategory(categories.get(selectedCategory).getCatName());
        }else{
            layoutEmptyPlaces.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each request first resets the result area to its loading state. Rapid taps start several
     * calls, and whichever response arrives last fills the list, though the title shows the most
     * recently tapped category.
     */
    private void getPlacesByItsCategory(String categoryName) {
        tvNearby.setVisibility(View.GONE);
        tvNearByResultTitle.setText(categoryName);
        shimmerNEarByResult.setVisibility(View.VISIBLE);
        rcvNearVyResult.setVisibility(View.INVISIBLE);
        layoutEmptyPlaces.setVisibility(View.GONE);
        shimmerNEarByResult.startShimmerAnimation();


        Call<List<Place>> placeCall = serverCallInterface.getPlacesByCategory(categoryName);
        placeCall.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                shimmerNEarByResult.stopShimmerAnimation();
                shimmerNEarByResult.setVisibility(View.INVISIBLE);
                rcvNearVyResult.setVisibility(View.VISIBLE);
                // A successful call with a null body still reaches setAdapterOFResultPlaces, which
                // then shows the empty layout.
                if (response.isSuccessful()) {
                    resultPlaces = response.body();
                    if (getActivity() != null) {
                        layoutEmptyPlaces.setVisibility(View.GONE);
                        setAdapterOFResultPlaces();
                    } else {
                        layoutEmptyPlaces.setVisibility(View.VISIBLE);
                        rcvNearVyResult.setVisibility(View.INVISIBLE);
                    }
                } else {
                    layoutEmptyPlaces.setVisibility(View.VISIBLE);
                    rcvNearVyResult.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                shimmerNEarByResult.stopShimmerAnimation();
                shimmerNEarByResult.setVisibility(View.INVISIBLE);
                // The list was made invisible when the request started, so only the empty layout
                // shows after a failure.
                layoutEmptyPlaces.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Without a location, the places keep the server's order. With one, each place whose longitude
     * is non-zero gets a distance, and the list is sorted by Place's own compareTo.
     */
    private void setAdapterOFResultPlaces() {
        if (resultPlaces != null && resultPlaces.size() > 0) {
            LatLng currentLocation = getCurrentLocation();
            if (currentLocation != null) {
                currentLat = currentLocation.latitude;
                currentLong = currentLocation.longitude;
                for (Place place : resultPlaces) {
                    if (place.getLongitude() != 0) {
                        // Places with longitude 0 are skipped and keep whatever distance they
                        // already hold.
                        double distInMetter = WeTravelConfig.distance(currentLat, currentLong, place.getLatitude(), place.getLongitude());
                        place.setDistanceInMetter(distInMetter);
                    }
                }
                Collections.sort(resultPlaces);
            }

            rcvNearVyResult.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            placesListAdapter = new PlacesListAdapter(getContext(), resultPlaces, new PlacesListAdapter.PlacesClickListner() {
                @Override
                public void onPlaceClick(Place place) {
                    Intent detailActivity = new Intent(getContext(), PlaceDetailActivity.class);
                    // The whole Place is passed as an extra under "place", which needs Place to be
                    // Serializable or Parcelable.
                    detailActivity.putExtra("place", place);
                    startActivity(detailActivity);
                }
            }, false);
            rcvNearVyResult.setAdapter(placesListAdapter);
        } else {
            layoutEmptyPlaces.setVisibility(View.VISIBLE);
            rcvNearVyResult.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a LatLng only when the first provider has a last known location and the geocoder
     * finds at least one address for it. Otherwise it returns null. When no last known location
     * exists, it registers the listener and returns null, so this call sorts nothing. A later call
     * may then find the location the update left behind.
     */
    private LatLng getCurrentLocation() {

        // One-shot listener: the first update unregisters it. The received location is not used
        // here. A request left by an earlier call ends before its listener is replaced.
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
        locationListener = new LocationListener() {
            /**
             * Called when the location has changed.
             *
             * @param location the updated location.
             */
            @Override
            public void onLocationChanged(Location location) {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);

                }
            }

            /**
             * Called when the provider status changes.
             *
             * @param provider the name of the location provider associated with this update.
             * @param status   the new status of the provider.
             * @param extras   an optional Bundle with provider specific status variables.
             */
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            /**
             * Called when the provider is enabled by the user.
             *
             * @param provider the name of the location provider associated with this update.
             */
            @Override
            public void onProviderEnabled(String provider) {

            }

            /**
             * Called when the provider is disabled by the user.
             *
             * @param provider the name of the location provider associated with this update.
             */
            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // A missing permission opens the permission screen but does not stop this method. The next
        // check returns null only when neither permission is held; coarse alone is enough to go
        // on.
        if (!WeTravelConfig.hasPermissions(getContext(), REQUIRED_PERMISSIONS)) {
            gotoLocationPermission();
        }
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            // The application context keeps the Geocoder from holding on to the fragment's
            // activity context.
            geocoder = new Geocoder(getContext().getApplicationContext());
        }
        Iterator<String> providers = locationManager.getAllProviders().iterator();

        // Only the first provider is consulted
        if (providers.hasNext()) {
            String provider = providers.next();
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                try {
                    // The Geocoder call is synchronous and runs on the calling thread, here the
                    // Retrofit callback. The coordinates are stored only when it does not throw.
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    storedPreferenceManager.setCURRENT_LOC_LAT(String.valueOf(location.getLatitude()));
                    storedPreferenceManager.setCURRENT_LOC_LONGI(String.valueOf(location.getLongitude()));
                    if (addressList != null && addressList.size() > 0) {
                        return new LatLng(location.getLatitude(), location.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            } else {

                // A minimum time and distance of 0 ask for the earliest update; the listener then
                // unregisters itself after the first one.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        }


        return null;
    }

    private void gotoLocationPermission() {
        startActivity(new Intent(getContext(), LocationPermissionActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // This fragment only clears OPEN_STAGE and never sets it.
        MainActivity.OPEN_STAGE = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any update request still pending, so the listener does not outlive the fragment.
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
    }
}
