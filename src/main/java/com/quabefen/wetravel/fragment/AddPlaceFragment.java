/*
 * Collects a new place (name, category, entry fee, best time to visit, detail, one image and an
 * address) and posts it to the server. onCreateView binds the views, loads categories from
 * MainActivity's cache or the server, and registers with MainActivity, which forwards gallery and
 * camera results back to this fragment. Listeners keep the shared fields placeCategory, placeFees,
 * placeLat and placeLong current as the user edits. On submit, startValidation checks the fields
 * in a fixed order and reaches addPlaceOnServer either directly, using the device location, or
 * through findLatLong, which geocodes the typed address. A successful post resets the form and
 * asks MainActivity to show the home screen's place tab.
 */
package com.quabefen.wetravel.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.AttachmentRCVAdapter;
import com.quabefen.wetravel.adapter.CategoriesSpinnerAdapter;
import com.quabefen.wetravel.model.AttachmentListData;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPlaceFragment extends Fragment implements MainActivity.UserPhotoSelectionListner {

    EditText etPlaceDetail;
    Button btnAddpAddPlace;
    EditText etPlaceName;
    Spinner spAddPCategory;
    TextInputLayout tilEntryFees;
    RadioGroup rgFees;
    RadioButton rbtnYesFees, rbtnNoFees;
    EditText etPlaceFess;
    Button btnAddPICCamera, btnAddPAddPIC;
    RecyclerView rvvAddPImglist;
    /**
     * Holds the picked or captured images. The buttons and validation keep it at one entry, and
     * addPlaceOnServer sends only element 0.
     */
    private List<AttachmentListData> attechmentList = new ArrayList<>();
    /**
     * Request codes used with the activity's startActivityForResult, so MainActivity receives the
     * results and passes them on through the photo selection listener.
     */
    public static int PICK_FROM_GALLERY = 134;
    public static int CAPTUR_IMAGE = 135;
    AttachmentRCVAdapter attachmentListAdapter;

    CheckBox chAddpCureentLocation;
    LinearLayout layoutAddress;
    EditText etPlaceArea, etPlaceCity, etPlaceCountry;

    CategoriesSpinnerAdapter categoriesSpinnerAdapter;
    List<PlaceCategory> categories;
    /**
     * placeFees starts as the value sent when no fee is charged. The fee radio group and the fee
     * text watcher overwrite it, and startValidation reads it instead of the fee field.
     */
    String placeCategory, placeName, bestTimeToVisit, placeDetail, placeFees = "No Fees", area, coutry, city;
    AutoCompleteTextView etBestTime;
    String[] bestTimes;
    StoredPreferenceManager storedPreferenceManager;
    /**
     * Set either by getCurrentLocation or by findLatLong. Both at 0 is treated as "no location
     * found" when the current-location box is checked.
     */
    double placeLat, placeLong;
    String placeAddingProgressText = "Place Adding...";
    /**
     * Shown only on the typed-address path (findLatLong), so the response callbacks check for null
     * before dismissing it.
     */
    ProgressDialog progressDialog;

    ServerCallInterface serverCallInterface;
    LocationManager locationManager;
    LocationListener locationListener;
    Geocoder geocoder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_place, container, false);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        etPlaceDetail = view.findViewById(R.id.etPlaceDetail);
        btnAddpAddPlace = view.findViewById(R.id.btnAddpAddPlace);
        etPlaceName = view.findViewById(R.id.etPlaceName);
        spAddPCategory = view.findViewById(R.id.spAddPCategory);
        tilEntryFees = view.findViewById(R.id.tilEntryFees);
        rgFees = view.findViewById(R.id.rgFees);
        rbtnYesFees = view.findViewById(R.id.rbtnYesFees);
        rbtnNoFees = view.findViewById(R.id.rbtnNoFees);
        etPlaceFess = view.findViewById(R.id.etPlaceFess);
        btnAddPICCamera = view.findViewById(R.id.btnAddPICCamera);
        btnAddPAddPIC = view.findViewById(R.id.btnAddPAddPIC);
        rvvAddPImglist = view.findViewById(R.id.rvvAddPImglist);
        chAddpCureentLocation = view.findViewById(R.id.chAddpCureentLocation);
        etPlaceArea = view.findViewById(R.id.etPlaceArea);
        etPlaceCity = view.findViewById(R.id.etPlaceCity);
        etPlaceCountry = view.findViewById(R.id.etPlaceCountry);
        layoutAddress = view.findViewById(R.id.layoutAddress);
        etBestTime = view.findViewById(R.id.etBestTime);
        bestTimes = getResources().getStringArray(R.array.bestTimes);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.best_time_hint_textview, bestTimes);
        // A threshold of 1 shows best-time suggestions as soon as one character is typed.
        etBestTime.setThreshold(1);
        etBestTime.setAdapter(adapter);
        // Filling the spinner here also presets placeCategory to the first category, so a user who
        // never touches the spinner still passes validation.
        fetchCategoryFromServer();
        // The gallery and camera answers reach MainActivity, which hands them on to this listener.
        ((MainActivity) getActivity()).setUserPhotoSelectionListner(this);
        spAddPCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i of CategoriesSpinnerAdapter is categories.get(i); it has no hint row. The
                // bound check keeps a position beyond the list from throwing. In that case the
                // previous placeCategory is kept.
                if (categories != null && categories.size() > i) {
                    placeCategory = categories.get(i).getCatName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etPlaceFess.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence ch, int i, int i1, int i2) {
                // Updated on every keystroke, so placeFees always matches the field. Clearing the
                // field in the Yes branch below also sets it to "".
                placeFees = ch.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnAddpAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startValidation();
            }
        });

        chAddpCureentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box fills the address from the device location. Without the
                // location permissions, the user is sent to the permission screen and no address
                // is filled on this check.
                if (b) {
                    String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    if (!WeTravelConfig.hasPermissions(getContext(), permission)) {
                        gotoLocationPermission();
                    } else
                        getCurrentLocation();
                } else {
                    // Unchecking undoes what getCurrentLocation did: it re-enables the fields and
                    // clears the auto-filled text, so the user must type an address that
                    // findLatLong will geocode.
                    etPlaceArea.setEnabled(true);
                    etPlaceCity.setEnabled(true);
                    etPlaceCountry.setEnabled(true);

                    etPlaceArea.setText("");
                    etPlaceCity.setText("");
                    etPlaceCountry.setText("");
                }
            }
        });

        rgFees.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked radio button.
                switch (i) {
                    case R.id.rbtnYesFees:
                        tilEntryFees.setVisibility(View.VISIBLE);
                        // Choosing Yes empties the fee so validation rejects the form until an
                        // amount is typed. For example, choosing Yes and submitting with nothing
                        // typed puts "Enter Fees" on the fee field.
                        placeFees = "";
                        etPlaceFess.setText("");
                        break;
                    case R.id.rbtnNoFees:
                        tilEntryFees.setVisibility(View.GONE);
                        // Restores the default value because the hidden fee field may still hold
                        // an earlier amount.
                        placeFees = "No Fees";
                        break;
                }
            }
        });

        btnAddPAddPIC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enforces the one-image rule. A second pick is refused until resetForm empties
                // the list.
                if (attechmentList == null || attechmentList.size() == 0) {
                    // open file manager
                    openFolder();
                } else {
                    // notify user, place can have only 1 img
                    showOnlyOneImageAllow(btnAddPICCamera);
                }
            }
        });

        btnAddPICCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attechmentList == null || attechmentList.size() == 0) {
                    // open camera
                    captureImage();
                } else {
                    // notify user, place can have only 1 img
                    showOnlyOneImageAllow(btnAddPICCamera);
                }
            }
        });

        return view;
    }


    /**
     * Builds a Snackbar with an empty text and puts the inflated message layout at index 0 of its
     * view. Zero padding lets the custom layout fill the bar.
     */
    private void showOnlyOneImageAllow(Button clickbtn) {
        Snackbar customSnackbar = Snackbar.make(clickbtn, "", Snackbar.LENGTH_LONG);
        View customView = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);
        TextView tvRegiFailedMsg = customView.findViewById(R.id.tvRegiFailedMsg);
        tvRegiFailedMsg.setText("You can Upload only one image for place");
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) customSnackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.addView(customView, 0);
        customSnackbar.show();
    }

    /**
     * Called after a successful post, so the next place starts from the same defaults as a fresh
     * form.
     */
    private void resetForm() {
        etPlaceName.setText("");
        etPlaceCity.setText("");
        etPlaceArea.setText("");
        etPlaceCountry.setText("");
        if (categories != null && categories.size() > 0) {
            // Selecting position 0 fires the listener, which picks the first category.
            spAddPCategory.setSelection(0);
        }
        // Checking No fires the radio group listener, which hides the fee field. placeFees is also
        // set directly on the next line.
        rbtnNoFees.setChecked(true);
        placeFees = "No Fees";
        etBestTime.setText("");
        etPlaceDetail.setText("");

        // new list
        attechmentList.clear();
        // Creating a fresh list and a fresh adapter empties the image list on screen and lets the
        // one-image rule accept a new pick.
        attechmentList = new ArrayList<>();
        generateNewAttachmentList(attechmentList);

        etPlaceName.requestFocus();
    }

    /**
     * MainActivity's list is used when present, which avoids a network call. Otherwise the server
     * is queried and the spinner is filled when the answer arrives.
     */
    private void fetchCategoryFromServer() {
        MainActivity mainActivity = (MainActivity) getActivity();
        categories = mainActivity.getPlaceCategories();
        if (categories == null) {
            new FetchCategoriesFromServer().execute();
        } else {
            setAdapterONSpinner(categories);
        }
    }

    private void setAdapterONSpinner(List<PlaceCategory> categories) {
        if (categories != null && categories.size() > 0) {
            // The spinner opens on row 0, so placeCategory is preset to that row's name before any
            // selection event.
            placeCategory = categories.get(0).getCatName();
        }
        categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(getActivity(), getContext(), categories);
        spAddPCategory.setAdapter(categoriesSpinnerAdapter);
    }

    /**
     * Checks run in this order and stop at the first failure: name, category, fee, best time,
     * detail, image, then location. Only the last two branches lead to a server call.
     */
    private void startValidation() {
        placeName = etPlaceName.getText().toString().trim();
        bestTimeToVisit = etBestTime.getText().toString().trim();
        placeDetail = etPlaceDetail.getText().toString().trim();

        if (placeName.equals("")) {
            etPlaceName.setError("Enter Place Name");
            etPlaceName.requestFocus();
            // A name made only of spaces trims to "", so it is rejected and the spaces are cleared
            // from the field.
            etPlaceName.setText("");
        } else if (placeCategory == null || placeCategory.equals("")) {
            Toast.makeText(getContext(), "Select Place Category", Toast.LENGTH_SHORT).show();
            spAddPCategory.requestFocus();
        } else if (placeFees.equals("")) {
            // An empty fee with Yes checked and the field visible marks the field itself. Any
            // other empty-fee state gets a general message.
            if (rbtnYesFees.isChecked() && etPlaceFess.getVisibility() == View.VISIBLE) {
                etPlaceFess.setError("Enter Fees");
                etPlaceFess.requestFocus();
            } else {
                Toast.makeText(getContext(), "Please mention Place entry fees.", Toast.LENGTH_SHORT).show();
            }
        } else if (bestTimeToVisit.equals("")) {
            etBestTime.setError("Enter best time to visit");
            etBestTime.requestFocus();
        } else if (placeDetail.equals("")) {
            etPlaceDetail.setError("Enter Place Detail");
            etPlaceDetail.requestFocus();
        } else if (attechmentList == null || attechmentList.size() <= 0) {
            Toast.makeText(getContext(), "Add atleast one Image for place to add.", Toast.LENGTH_SHORT).show();
            btnAddPAddPIC.requestFocus();
        } else if (!chAddpCureentLocation.isChecked()) {
            // resolve lat, long from the typed address
            findLatLong();

        } else if (placeLat == 0 && placeLong == 0) {
            Toast.makeText(getContext(), "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();
        } else {
            //place adding on server
            addPlaceOnServer();
        }
    }

    /**
     * Reads all three address fields, so all of them must be non-empty. They are joined as "area,
     * city, country"; for example "Old Town", "Prague" and "Czechia" give "Old Town, Prague,
     * Czechia". WeTravelConfig.getLocationFromAddress turns this string into coordinates. A null
     * result keeps the user on the form, and a hit stores the coordinates, shows the progress
     * dialog and posts the place.
     */
    private void findLatLong() {
        city = etPlaceCity.getText().toString();
        area = etPlaceArea.getText().toString();
        coutry = etPlaceCountry.getText().toString();

        // The typed text is not trimmed here, so a field holding only spaces passes this check and
        // reaches the geocoder.
        if (area.equals("") || city.equals("") || coutry.equals("")) {
            Toast.makeText(getContext(), "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();
            etPlaceArea.requestFocus();
        } else {
            String address = area + ", " + city + ", " + coutry;
            LatLng latLng = WeTravelConfig.getLocationFromAddress(getContext(), address);
            if (latLng != null) {
                placeLat = latLng.latitude;
                placeLong = latLng.longitude;
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(placeAddingProgressText);
                progressDialog.show();
                addPlaceOnServer();
            } else {
                Toast.makeText(getContext(), "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();
                etPlaceArea.requestFocus();
            }
        }
    }

    private void addPlaceOnServer() {
        // Stays "" when there is no image. Validation refuses to get here with an empty list.
        String attachemt = "";
        if (attechmentList != null && attechmentList.size() > 0) {
            AttachmentListData listData = attechmentList.get(0);
            Bitmap bitmap = listData.getImgBitmap();
            // If the first image has no bitmap (for example, decoding failed in
            // manageImageFetchFromGallery), the place is not sent: a progress dialog opened by
            // findLatLong is dismissed and a message is shown.
            if (bitmap == null) {
                // no bitmap in attachelist index
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), "Place not added. The image could not be read.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first image is encoded as a Base64 string by WeTravelConfig and sent with the
            // text fields in one call.
            attachemt = WeTravelConfig.ImagetoBase64String(listData.getImgBitmap());
        }

        // Every value goes as a string. The coordinates are formatted with String.valueOf, so 51.5
        // becomes "51.5". The user's email comes from stored preferences.
        serverCallInterface.addPlaceOnServer(placeName, area, city, coutry, String.valueOf(placeLat),
                String.valueOf(placeLong), placeCategory, bestTimeToVisit, placeFees, placeDetail,
                storedPreferenceManager.getUSER_EMAIL(), attachemt).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // The fragment may have been detached while the request ran. Without a context,
                // Toast and resetForm cannot run, so the callback stops.
                if (getContext() == null) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed HTTP status or an empty body only dismisses the dialog, leaving the
                // form as it was so the user can submit again.
                if (response.isSuccessful()) {
                    MessageResponse body = response.body();
                    if (body != null) {
                        if (body.isMessageSuccess()) {
                            Toast.makeText(getContext(), "Place Added.", Toast.LENGTH_SHORT).show();
                            // Reset comes before navigation so the form is empty if the user
                            // returns to it.
                            resetForm();
                            ((MainActivity) getActivity()).openHomeWithYourPlaceTab();
                        } else {
                            Toast.makeText(getContext(), "Place not added. " + body.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Started from the activity, so the result goes to MainActivity, which passes the intent to
     * OnUserCapturePhoto. Without an output file, the camera app returns a small bitmap in the
     * extras under "data", which manageFetchImageFromCamera reads.
     */
    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getActivity().startActivityForResult(cameraIntent, CAPTUR_IMAGE);
    }

    /**
     * doInBackground only enqueues the call and returns at once. Retrofit runs the request itself
     * and delivers the callback later, where the spinner is filled.
     */
    private class FetchCategoriesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            serverCallInterface.getCategories().enqueue(new Callback<List<PlaceCategory>>() {
                @Override
                public void onResponse(Call<List<PlaceCategory>> call, Response<List<PlaceCategory>> response) {
                    if (getContext() == null) return;
                    if (response.isSuccessful()) {
                        categories = response.body();
                        // An empty or missing list leaves the spinner as it was and placeCategory
                        // unset, so validation asks the user to select a category.
                        if (categories != null && categories.size() > 0) {
                            setAdapterONSpinner(categories);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PlaceCategory>> call, Throwable t) {

                }
            });

            return null;
        }
    }

    // method to open folder
    public void openFolder() {
        // Points the chooser at the public Downloads folder through EXTRA_STREAM. The picker may
        // or may not use this hint.
        Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Multiple selection is turned off, so a single Uri normally comes back through getData.
        // manageImageFetchFromGallery still handles a ClipData result.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_FROM_GALLERY);
    }


    // method to generate attachment list
    private void generateNewAttachmentList(final List<AttachmentListData> attechmentList) {
        rvvAddPImglist.setHasFixedSize(true);
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getContext());
        MyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvvAddPImglist.setLayoutManager(MyLayoutManager);

        attachmentListAdapter = new AttachmentRCVAdapter(getContext(), attechmentList, new AttachmentRCVAdapter.OnAttechMentClickLinstner() {
            @Override
            public void onRemovePicClick() {
            }
        });
        rvvAddPImglist.setAdapter(attachmentListAdapter);
    }


    /**
     * Walks every provider. The first one with a last-known fix whose reverse geocode returns an
     * address fills the form and ends the loop. Providers with no fix get update requests instead;
     * the first fix that arrives starts the walk again.
     */
    private void getCurrentLocation() {
        // Stops further updates once a location arrives
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Updates were requested with no minimum time or distance, so the listener removes
                // itself on its first fix to stop the stream.
                if (locationManager != null)
                    locationManager.removeUpdates(this);
                // The fix is now its provider's last-known one, so a second walk fills the form
                // from it.
                if (getContext() != null) getCurrentLocation();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // The application context is used, so the location manager is not tied to the fragment's
        // activity.
        locationManager = (LocationManager) getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either permission, nothing is filled and placeLat and placeLong keep their
            // previous values.
            return;
        }

        geocoder = new Geocoder(getContext().getApplicationContext());

        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last == null) {
                // A provider with no cached fix gets a request for updates. Its first fix calls
                // this method again through the listener above.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            } else {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                    // The fix is stored in preferences and in placeLat and placeLong before the
                    // address lookup is checked. A provider whose address lookup comes back empty
                    // still leaves its coordinates, and a later provider can overwrite them.
                    storedPreferenceManager.setCURRENT_LOC_LAT(String.valueOf(last.getLatitude()));
                    storedPreferenceManager.setCURRENT_LOC_LONGI(String.valueOf(last.getLongitude()));

                    placeLat = last.getLatitude();
                    placeLong = last.getLongitude();


                    if (addresses != null && addresses.size() > 0) {
                        String country = addresses.get(0).getCountryName();
                        // These locals shadow the fields of the same names, so the fields are set
                        // through this. below.
                        String city = addresses.get(0).getLocality();
                        addresses.get(0).getSubLocality();
                        String area = addresses.get(0).getSubLocality();
                        addresses.get(0).getAdminArea();
                        addresses.get(0).getSubAdminArea();

                        this.area = area;
                        this.city = city;
                        this.coutry = country;

                        etPlaceArea.setText(area);
                        etPlaceCity.setText(city);
                        etPlaceCountry.setText(country);

                        // The auto-filled address is locked so it matches the coordinates being
                        // sent. Unchecking the box unlocks it.
                        etPlaceArea.setEnabled(false);
                        etPlaceCity.setEnabled(false);
                        etPlaceCountry.setEnabled(false);

                        // The first provider that yields an address ends the walk, so the
                        // remaining providers are not asked for updates.
                        break;
                    }
                } catch (IOException e) {
                    // A Geocoder IOException, for example with no network, skips this provider and
                    // the walk goes on to the next one.
                    e.printStackTrace();
                }
            }
        }
    }

    private void gotoLocationPermission() {
        Intent intent = new Intent(getContext(), LocationPermissionActivity.class);
        startActivity(intent);
    }

    /**
     * Each picked Uri becomes one attachment. Its display name comes from the first row of a
     * content resolver query, and the Uri string serves as the image id. The bitmap is decoded
     * through MediaStore. If decoding throws, the bitmap stays unset, and addPlaceOnServer later
     * refuses to send the place.
     */
    public void manageImageFetchFromGallery(Intent data) {
        // A ClipData result is handled as a list of Uris, even though openFolder asks for one
        // image. getData covers the usual single pick.
        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                Cursor cursor = getContext().getContentResolver().query(imageUri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();

                AttachmentListData attachmentListData = new AttachmentListData();
                attachmentListData.setImageName(cursor.getString(nameIndex));
                cursor.close();
                attachmentListData.setImageID(imageUri.toString());
                try {
                    attachmentListData.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                attechmentList.add(attachmentListData);
            }

        } else if (data.getData() != null) {
            Uri imageUri = data.getData();

            Cursor cursor = getContext().getContentResolver().query(imageUri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();

            AttachmentListData attachmentListData = new AttachmentListData();
            attachmentListData.setImageName(cursor.getString(nameIndex));
            cursor.close();
            attachmentListData.setImageID(imageUri.toString());
            try {
                attachmentListData.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
            attechmentList.add(attachmentListData);
        }

        generateNewAttachmentList(attechmentList);
    }

    public void manageFetchImageFromCamera(Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        AttachmentListData attachmentListData = new AttachmentListData();
        // A camera image has no Uri, so it gets a generated name from the current time in
        // milliseconds and an empty id.
        attachmentListData.setImageName("capture" + System.currentTimeMillis() + ".jpg");
        attachmentListData.setImageID("");
        attachmentListData.setImgBitmap(photo);
        attechmentList.add(attachmentListData);
        generateNewAttachmentList(attechmentList);
    }

    @Override
    public void OnUserSelectedPhoto(Intent data) {
        manageImageFetchFromGallery(data);
    }

    @Override
    public void OnUserCapturePhoto(Intent data) {
        manageFetchImageFromCamera(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.OPEN_STAGE = "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix that never came is no longer asked for once the form is gone.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }
}
