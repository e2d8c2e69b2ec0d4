/*
 * Second step (index 1) of the place-adding flow. It collects an area, a city and a country from a
 * searchable list, resolves the combined address to coordinates, and publishes the results into
 * the shared static fields of PlaceAdditingFragment. Each edit of either text field and each
 * country selection starts a CheckAddressInBackground task, which keeps swipeValide[1] and the
 * PLACE address fields current as the user types. The Next button repeats the same check on the
 * main thread, then either calls swipeTONextPositon or shows the registered invalid message.
 * onCreateView must run first, since it registers this step's message and error view in the shared
 * arrays.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import static com.quabefen.wetravel.fragment.PlaceAdditingFragment.*;

public class PlaceAddressFragment extends Fragment implements TextWatcher {
    SearchableSpinner spPlaceCountry;
    EditText etPlaceArea,etPlaceCity;
    Button btnAddAdressNext;
    String area,city;
    /**
     * Starts empty, so address checks fail until a country has been selected.
     */
    String country="";
    double placeLat,placeLong;
    /**
     * Index of this step in the shared swipeValide, invalidMessage and validatedViews arrays.
     */
    int fragPosition=1;
    String[] countries;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_place_address, container, false);
        etPlaceArea=view.findViewById(R.id.etPlaceArea);
        etPlaceCity=view.findViewById(R.id.etPlaceCity);
        spPlaceCountry=view.findViewById(R.id.spPlaceCountry);
        btnAddAdressNext=view.findViewById(R.id.btnAddAdressNext);

        // Registers the text and the view that showFieldIsInValid uses for this step; the area
        // field is the view tied to the error for the whole address.
        invalidMessage[fragPosition]="Place Address is not valid";
        validatedViews[fragPosition]=etPlaceArea;

        etPlaceArea.addTextChangedListener(this);
        etPlaceCity.addTextChangedListener(this);


        countries=getContext().getResources().getStringArray(R.array.countryList);
        spPlaceCountry.setTitle("Select Country");

        ArrayAdapter adapter=new ArrayAdapter(getContext(), R.layout.best_time_hint_textview,countries );
        spPlaceCountry.setAdapter(adapter);

        spPlaceCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the name by position in the same array the adapter shows, then re-runs
                // the address check with the new country.
                country=countries[position];
                new CheckAddressInBackground().execute();

                WeTravelConfig.hideKeyboard(getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnAddAdressNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the check synchronously instead of relying on the last background result,
                // so the coordinates and shared fields match the text at the moment of the click.
                if(!checkAddress()){
                    showFieldIsInValid(fragPosition);
                }
                else
                {
                    swipeTONextPositon(fragPosition);
                    WeTravelConfig.hideKeyboard(getActivity());
                }
            }
        });
        return view;
    }
    /**
     * Opens Street View through the Google Maps app at the last resolved coordinates; it does
     * nothing until swipeValide[1] is true, which is only set after placeLat and placeLong are
     * assigned.
     */
    void showLocationOnMap()
    {
        if(!swipeValide[fragPosition])
            return;
        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + placeLat + "," + placeLong);

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        startActivity(mapIntent);
    }

    /**
     * Area, city and country must each be non-empty after trimming. The method then passes "area,
     * city, country", for example "Lake Road, Springfield, Canada", to
     * WeTravelConfig.getLocationFromAddress, and a null LatLng marks the step invalid. On success
     * it keeps latitude and longitude both as doubles and as strings in PLACELATITUTE and
     * PLACELONGITUTE, next to the three address parts. Shared fields are written only on success,
     * so a failed check leaves the previous values in place while swipeValide[1] goes false.
     */
    private boolean checkAddress() {
        area = etPlaceArea.getText().toString().trim();
        city = etPlaceCity.getText().toString().trim();

        if (area == null || area.equals("")) {
               swipeValide[fragPosition] = false;
                 return false;
            }
            if (city == null || city.equals("")) {
                swipeValide[fragPosition] = false;
                return false;
            }
            if (country == null || country.equals("")) {
                swipeValide[fragPosition] = false;
                return false;
            }

            String fullAddress=area+", "+city+", "+country;
            LatLng latLng=WeTravelConfig.getLocationFromAddress(getContext(),fullAddress );
            if (latLng == null) {
               swipeValide[fragPosition] = false;
                return false;
            }
            else
            {
                placeLong=latLng.longitude;
                placeLat=latLng.latitude;
                PLACEAREA=area;
                PLACECITY=city;
                PLACECOUNTRY=country;
                PLACELATITUTE=String.valueOf(placeLat);
                PLACELONGITUTE=String.valueOf(placeLong);
                swipeValide[fragPosition]=true;
                return true;
            }


        }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Both fields share this watcher, so editing either one clears the error shown on the area
        // field.
        etPlaceArea.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Starts a new check after every change, so typing a word launches one task per keystroke.
        new CheckAddressInBackground().execute();

    }
    /**
     * Same validation and publishing as checkAddress, run off the main thread. It has no
     * onPostExecute, so its Boolean result is dropped and its only effect is on the shared fields
     * and swipeValide[1].
     */
    class CheckAddressInBackground extends AsyncTask<Void,Void,Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... voids) {
                area = etPlaceArea.getText().toString().trim();
                city = etPlaceCity.getText().toString().trim();

                if (area == null || area.equals("")) {
                    swipeValide[fragPosition] = false;
                    return false;
                }
                if (city == null || city.equals("")) {
                    swipeValide[fragPosition] = false;
                    return false;
                }
                if (country == null || country.equals("")) {
                    swipeValide[fragPosition] = false;
                    return false;
                }

                String fullAddress=area+", "+city+", "+country;
                LatLng latLng=WeTravelConfig.getLocationFromAddress(getContext(),fullAddress );
                if (latLng == null) {
                    swipeValide[fragPosition] = false;
                    return false;
                }
                else
                {
                    placeLong=latLng.longitude;
                    placeLat=latLng.latitude;
                    PLACEAREA=area;
                    PLACECITY=city;
                    PLACECOUNTRY=country;
                    PLACELATITUTE=String.valueOf(placeLat);
                    PLACELONGITUTE=String.valueOf(placeLong);
                    swipeValide[fragPosition]=true;
                    return true;
                }

        }
    }
    }
