/*
 * Address page of the place-editing flow, prefilled from PlaceEditingActivity.oldPlace. Area and
 * city come from text fields, and country comes from a searchable spinner backed by a country
 * string array. Each text change and each country selection starts a background geocode of "area,
 * city, country". When the lookup resolves, the parts and coordinates are copied into
 * PlaceEditingActivity.newPlace and this page's edit_swipeValide slot is set true; otherwise it is
 * set false. The Next button repeats the same check on the calling thread and either shows the
 * registered error or advances the pager.
 */
package com.quabefen.wetravel.editPlace;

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

public class EditPlaceAddress extends Fragment implements TextWatcher {
    EditText etPlaceArea,etPlaceCity;
    SearchableSpinner spPlaceCountry;
    Button btnAddAdressNext;
    /**
     * Slot of this page in PlaceEditingActivity's static edit_* arrays.
     */
    int fragPosition=1;
    String area;
    String city;
    /**
     * Empty until the spinner reports a selection, so any check run before then fails.
     */
    String country="";
    String countries[];
    double placeLong,placeLat;

    public EditPlaceAddress() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_place_address, container, false);
        etPlaceArea = view.findViewById(R.id.etPlaceArea);
        etPlaceCity = view.findViewById(R.id.etPlaceCity);
        spPlaceCountry = view.findViewById(R.id.spPlaceCountry);
        btnAddAdressNext = view.findViewById(R.id.btnAddAdressNext);
        // The text is set before the watchers are attached below, so prefilling starts no geocode
        // by itself.
        etPlaceArea.setText(PlaceEditingActivity.oldPlace.getPlaceArea());
        etPlaceCity.setText(PlaceEditingActivity.oldPlace.getPlaceCity());
        // Stays 0 when the old country is not in the list, so the first country is selected.
        int savedPosition=0;
        countries=getContext().getResources().getStringArray(R.array.countryList);
        spPlaceCountry.setTitle("Select Country");
        ArrayAdapter arrayAdapter=new ArrayAdapter(getContext(),R.layout.best_time_hint_textview,countries);
        spPlaceCountry.setAdapter(arrayAdapter);
        PlaceEditingActivity.edit_invalidMessage[fragPosition]="Place Address is not valid";
        PlaceEditingActivity.edit_validatedViews[fragPosition] = etPlaceArea;
        etPlaceArea.addTextChangedListener(this);
        etPlaceCity.addTextChangedListener(this);

        // Linear search for the old place's country; for example, a match at countries[5] makes
        // the spinner start on index 5.
        for(int i=0; i<countries.length; i++){
            if(PlaceEditingActivity.oldPlace.getPlaceCountry().equals(countries[i])){
                savedPosition=i;
                break;
            }
        }
        // The selection is set before the listener is attached. Android still reports it after
        // layout, which sets country and runs the first background check.
        spPlaceCountry.setSelection(savedPosition);
        spPlaceCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                country=countries[position];
                new CheckAdressEditInBackground().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnAddAdressNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkAddress runs the geocoder lookup on the main thread before deciding whether
                // to advance.
                if(!checkAddress()){
                    PlaceEditingActivity.edit_showFieldIsInValid(fragPosition);
                }
                else {
                    PlaceEditingActivity.edit_swipeTONextPositon(fragPosition);
                    WeTravelConfig.hideKeyboard(getActivity());
                }
            }
        });



        return view;
    }

    /**
     * Returns true only when area, city and country are all non-empty after trimming and the
     * geocoder resolves their joined string. For example, "Old Town", "Prague" and "Czech
     * Republic" are looked up as "Old Town, Prague, Czech Republic". On success the parts and
     * coordinates go into newPlace. Every branch writes this page's edit_swipeValide flag.
     */
    private boolean checkAddress() {
        area = etPlaceArea.getText().toString().trim();
        city = etPlaceCity.getText().toString().trim();
        // trim() never returns null, so for area and city only the empty test can fail.
        if (area == null || area.equals("") ||
                city == null || city.equals("") ||
                country == null || country.equals("")) {
            PlaceEditingActivity.edit_swipeValide[fragPosition]=false;
            return false;
        } else {
            String placeAddress = area + ", " + city + ", " + country;
            LatLng latLng=WeTravelConfig.getLocationFromAddress(getContext(),placeAddress);
            if(latLng!=null){
                placeLong=latLng.longitude;
                placeLat = latLng.latitude;
                PlaceEditingActivity.newPlace.setPlaceArea(area);
                PlaceEditingActivity.newPlace.setPlaceCity(city);
                PlaceEditingActivity.newPlace.setPlaceCountry(country);
                PlaceEditingActivity.newPlace.setLatitude(placeLat);
                PlaceEditingActivity.newPlace.setLongitude(placeLong);
                PlaceEditingActivity.edit_swipeValide[fragPosition]=true;
                return true;
            }
            else {
                PlaceEditingActivity.edit_swipeValide[fragPosition]=false;
                return false;
            }
        }
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit starts a new task; AsyncTask's default serial executor runs them one after
        // another, so the lookup queued last writes the flag and newPlace last.
        new CheckAdressEditInBackground().execute();
    }
    /**
     * Repeats the checks and writes of checkAddress off the main thread, so typing and country
     * changes keep the shared flag current without pressing Next.
     */
    class CheckAdressEditInBackground extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... voids) {
            area = etPlaceArea.getText().toString().trim();
            city = etPlaceCity.getText().toString().trim();
            if (area == null || area.equals("") ||
                    city == null || city.equals("") ||
                    country == null || country.equals("")) {
                PlaceEditingActivity.edit_swipeValide[fragPosition]=false;
                return false;
            } else {
                String placeAddress = area + ", " + city + ", " + country;
                LatLng latLng=WeTravelConfig.getLocationFromAddress(getContext(),placeAddress);
                if(latLng!=null){
                    placeLong=latLng.longitude;
                    placeLat = latLng.latitude;
                    PlaceEditingActivity.newPlace.setPlaceArea(area);
                    PlaceEditingActivity.newPlace.setPlaceCity(city);
                    PlaceEditingActivity.newPlace.setPlaceCountry(country);
                    PlaceEditingActivity.newPlace.setLatitude(placeLat);
                    PlaceEditingActivity.newPlace.setLongitude(placeLong);
                    PlaceEditingActivity.edit_swipeValide[fragPosition]=true;

                    return true;
                }
                else {
                    PlaceEditingActivity.edit_swipeValide[fragPosition]=false;
                    return false;
                }
            }
        }
    }
}
