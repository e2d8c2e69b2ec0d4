/*
 * Shows a vertical list of popular places fetched from the server, with a shimmer placeholder
 * until the reply arrives. onCreateView binds the views, creates the Retrofit service, hides the
 * list, starts the shimmer and calls fetchPopularPlaces. Its callback swaps the shimmer for the
 * list and, when a non-empty list arrives, asks getCurrentLocation for the device position and
 * stamps each place with a distance from it. It then builds the adapter, whose click handler opens
 * PlaceDetailActivity with the chosen place. getCurrentLocation needs a context, so it runs only
 * after the callback's getContext check has passed.
 */
package com.quabefen.wetravel.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.PlacesListAdapter;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.WeTravelConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularPlacesFragment extends Fragment {

    ShimmerFrameLayout shimmerPopularPlaces;
    RecyclerView rcvPopularPlaces;
    PlacesListAdapter placesListAdapter;
    List<Place> popularPlaces;
    ServerCallInterface serverCallInterface;
    /**
     * Position last used for distances; set only when getCurrentLocation returns a location,
     * otherwise left at its previous value.
     */
    double currentLat, currentLong;
    Geocoder geocoder;
    LocationManager locationManager;

    @Override
    public void onPause() {
        super.onPause();
        // Clears MainActivity's shared static OPEN_STAGE each time this fragment leaves the
        // foreground.
        MainActivity.OPEN_STAGE = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_places, container, false);

        shimmerPopularPlaces = view.findViewById(R.id.shimmerPopularPlaces);
        rcvPopularPlaces = view.findViewById(R.id.rcvPopularPlaces);

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

        // INVISIBLE keeps the list's layout space while the shimmer stands in for it until the
        // server reply swaps them back.
        rcvPopularPlaces.setVisibility(View.INVISIBLE);
        shimmerPopularPlaces.setVisibility(View.VISIBLE);
        shimmerPopularPlaces.startShimmerAnimation();
        fetchPopularPlaces();

        return view;
    }

    private void fetchPopularPlaces() {
        serverCallInterface.fetchPopularPlaces().enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // The reply can arrive after the fragment has detached, when getContext is null;
                // the adapter, layout manager and location lookup below all need a context, so the
                // callback stops here.
                if (getContext() == null) return;
                shimmerPopularPlaces.stopShimmerAnimation();
                rcvPopularPlaces.setVisibility(View.VISIBLE);
                shimmerPopularPlaces.setVisibility(View.INVISIBLE);

                // An error status, a null body or an empty list leaves the list visible but with
                // no adapter, so it shows nothing.
                if (response.isSuccessful()) {
                    popularPlaces = response.body();
                    if (popularPlaces != null && popularPlaces.size() > 0) {
                        LatLng currentLocation = getCurrentLocation();
                        // Without a location, no place gets a distance here, but the adapter is
                        // still built.
                        if (currentLocation != null) {
                            currentLat = currentLocation.latitude;
                            currentLong = currentLocation.longitude;
                            for (Place place : popularPlaces) {
                                // Places whose longitude is exactly 0 are skipped and keep
                                // whatever distance value they already carried.
                                if (place.getLongitude() != 0) {
                                    place.setDistanceInMetter(WeTravelConfig.distance(currentLat, currentLong, place.getLatitude(), place.getLongitude()));
                                }
                            }
                        }
                        rcvPopularPlaces.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        // Clicking a row passes the selected Place to PlaceDetailActivity as an
                        // extra under the key "place".
                        placesListAdapter = new PlacesListAdapter(getContext(), popularPlaces, new PlacesListAdapter.PlacesClickListner() {
                            @Override
                            public void onPlaceClick(Place selectedPlace) {
                                Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                                intent.putExtra("place", selectedPlace);
                                startActivity(intent);
                            }
                        }, false);
                        rcvPopularPlaces.setAdapter(placesListAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                // On failure the shimmer is hidden but the list is left invisible, so the screen
                // stays blank.
                shimmerPopularPlaces.stopShimmerAnimation();
                shimmerPopularPlaces.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Returns the last known fix of the first provider as a LatLng, or null when neither location
     * permission is granted, there is no provider, that provider has no cached fix, the geocoder
     * finds no address, or it throws IOException.
     */
    private LatLng getCurrentLocation() {
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        String[] permissionsLocation = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        WeTravelConfig.hasPermissions(getContext(), permissionsLocation

        );
        // Null comes back only when both permissions are missing; holding either one is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        geocoder = new Geocoder(getContext().getApplicationContext());

        // getAllProviders lists every provider whether enabled or not, so the first one may be
        // disabled and have no last known fix.
        List<String> providers = locationManager.getAllProviders();

        // Only the first provider's last known location is used
        Iterator<String> iterator = providers.iterator();
        if (iterator.hasNext()) {
            String provider = iterator.next();
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                try {
                    // The address lookup acts only as a check: the returned LatLng comes straight
                    // from the Location, so a fix for which the geocoder finds no address gives
                    // null.
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation != null && fromLocation.size() > 0) {
                        return new LatLng(location.getLatitude(), location.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
