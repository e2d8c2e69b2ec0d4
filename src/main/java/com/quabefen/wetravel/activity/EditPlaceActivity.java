/*
 * Lets the user edit an existing place that arrives in the launching Intent under "place". The
 * form is prefilled from that place, categories are fetched from the server into a spinner, and
 * the place's current image is downloaded into the attachment list. Saving runs UpdateClickManage,
 * which validates the form. It then either geocodes the typed address in findLatLong or uses
 * coordinates taken from the device in getCurrentLocation, and calls updatePlaceOnServer, which
 * uploads the fields and the first attachment as Base64 and closes the screen on success. The
 * listeners share state through placeFees, placeCategory, placeLat/placeLong and attechmentList.
 */
package com.quabefen.wetravel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.AttachmentRCVAdapter;
import com.quabefen.wetravel.adapter.CategoriesSpinnerAdapter;
import com.quabefen.wetravel.model.AttachmentListData;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPlaceActivity extends AppCompatActivity {
    /**
     * Retrofit service created in onCreate and used for both the category fetch and the edit call.
     */
    ServerCallInterface serverCallInterface;
    EditText etPlaceNameEdit, etPlaceAreaEdit, etPlaceCityEdit, etPlaceCountryEdit, etPlaceFessEdit, etPlaceDetailEdit;
    AutoCompleteTextView etBestTimeEdit;

    CheckBox chAddpCureentLocationEdit;
    RadioGroup rgFeesEdit;
    RadioButton rbtnYesFeesEdit, rbtnNoFeesEdit;
    TextInputLayout tilEntryFeesEdit;
    Spinner spAddPCategoryEdit;
    RecyclerView rvvAddPImglistEdit;


    Button btnAddPAddPICEdit, btnAddPICCameraEdit, btnEditPlace;

    String[] bestTimes;
    /**
     * Holds "No Fees" while the No radio button is checked, otherwise the typed amount. An empty
     * string means an amount is still needed, and it blocks saving.
     */
    String placeFees = "No Fees";
    /**
     * Stays null until the category request succeeds; fetchCategoryFromServer uses null to decide
     * whether to fetch.
     */
    List<PlaceCategory> categories;
    /**
     * Category name sent on save. It is first taken from the edited place in setAdapterONSpinner,
     * then replaced by each spinner selection; if it stays null or empty, saving is refused.
     */
    String placeCategory;
    CategoriesSpinnerAdapter categoriesSpinnerAdapter;

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    int PICK_FROM_GALLERYEDIT = 144;
    int CAPTUR_IMAGE_EDIT = 155;
    AttachmentRCVAdapter attachmentListAdapter;
    /**
     * Images shown in the list. Only element 0 is uploaded, and the picture buttons open a picker
     * only while the list is empty.
     */
    private List<AttachmentListData> attechmentList = new ArrayList<>();

    LocationManager locationManager;
    LocationListener locationListener;
    Geocoder geocoder;
    ProgressDialog progressDialog;

    /**
     * The place being edited; its post ID tells the server which record to change.
     */
    Place place;

    /**
     * area, city and coutry are set by findLatLong from the typed fields, or by getCurrentLocation
     * from the geocoded device location.
     */
    String area, city, coutry, placeDetail, bestTimeToVisit;
    /**
     * Both start at 0. With the current-location box checked, 0 and 0 together are read as "no fix
     * yet" and block saving.
     */
    double placeLat, placeLong;

    /**
     * Trimmed form values captured on each save click and sent by updatePlaceOnServer.
     */
    String upPName, upPArea, upPcity, upPCountry;
    /**
     * Existing place image after Picasso has downloaded it.
     */
    Bitmap oldPlaceImage;
    // Picasso holds a Target only weakly: kept here so the load is not dropped when it is collected.
    Target oldPlaceImageTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_place);

        // The service must exist before fetchCategoryFromServer below enqueues its request.
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

        etPlaceNameEdit = findViewById(R.id.etPlaceNameEdit);
        etPlaceAreaEdit = findViewById(R.id.etPlaceAreaEdit);
        etPlaceCityEdit = findViewById(R.id.etPlaceCityEdit);
        etPlaceCountryEdit = findViewById(R.id.etPlaceCountryEdit);
        chAddpCureentLocationEdit = findViewById(R.id.chAddpCureentLocationEdit);
        rbtnYesFeesEdit = findViewById(R.id.rbtnYesFeesEdit);
        rbtnNoFeesEdit = findViewById(R.id.rbtnNoFeesEdit);
        rgFeesEdit = findViewById(R.id.rgFeesEdit);
        tilEntryFeesEdit = findViewById(R.id.tilEntryFeesEdit);
        etPlaceFessEdit = findViewById(R.id.etPlaceFessEdit);
        etBestTimeEdit = findViewById(R.id.etBestTimeEdit);
        spAddPCategoryEdit = findViewById(R.id.spAddPCategoryEdit);
        etPlaceDetailEdit = findViewById(R.id.etPlaceDetailEdit);
        rvvAddPImglistEdit = findViewById(R.id.rvvAddPImglistEdit);
        btnAddPAddPICEdit = findViewById(R.id.btnAddPAddPICEdit);
        btnAddPICCameraEdit = findViewById(R.id.btnAddPICCameraEdit);
        btnEditPlace = findViewById(R.id.btnEditPlace);

        bestTimes = getResources().getStringArray(R.array.bestTimes);
        ArrayAdapter<String> bestTimesArray = new ArrayAdapter<String>(this,
                R.layout.best_time_hint_textview, bestTimes);
        // With threshold 1, suggestions from the bestTimes array appear after the first typed
        // character.
        etBestTimeEdit.setThreshold(1);
        etBestTimeEdit.setAdapter(bestTimesArray);


        // On a new instance categories is null, so this only starts the asynchronous fetch. The
        // spinner is filled later in the callback, by which time place has been read below;
        // setAdapterONSpinner reads place.
        fetchCategoryFromServer();

        spAddPCategoryEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Row n of CategoriesSpinnerAdapter is categories.get(n); it has no hint row. The
                // size check covers a row beyond the end of the list.
                if (categories != null && (categories.size() > position)) {
                    placeCategory = categories.get(position).getCatName();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Without this extra the form stays empty and none of the prefill below runs.
        place = (Place) getIntent().getSerializableExtra("place");

        if (place != null) {

            etPlaceNameEdit.setText(place.getPlaceName());


            if (place.getPlaceArea() != null) {
                etPlaceAreaEdit.setText(place.getPlaceArea());
            }

            if (place.getPlaceCity() != null) {
                etPlaceCityEdit.setText(place.getPlaceCity());
            }

            if (place.getPlaceCountry() != null) {
                etPlaceCountryEdit.setText(place.getPlaceCountry());
            }


            // Stored fees of "No Fees" or "" both show the no-fees state; any other text counts as
            // an amount. For example, "50" shows the fee field holding 50 and checks Yes. The
            // group listener is attached only further down, so these setChecked calls don't reach
            // its Yes branch, which would clear the fee text.
            if (place.getEntryFees() != null) {

                if (place.getEntryFees().equals("No Fees") || place.getEntryFees().equals("")) {
                    tilEntryFeesEdit.setVisibility(View.GONE);
                    placeFees = "No Fees";
                    rbtnNoFeesEdit.setChecked(true);

                } else {

                    tilEntryFeesEdit.setVisibility(View.VISIBLE);
                    placeFees = place.getEntryFees();
                    etPlaceFessEdit.setText(place.getEntryFees());
                    rbtnYesFeesEdit.setChecked(true);
                }

            }


            if (place.getBestTime() != null) {
                etBestTimeEdit.setText(place.getBestTime());

            }

            if (place.getDetail() != null) {

                etPlaceDetailEdit.setText(place.getDetail());

            }

            // The stored image value is a path appended to ClientAPI.BASEURL.
            if (place.getPlaceImage() != null) {

                oldPlaceImageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        if (bitmap != null) {
                            oldPlaceImage = bitmap;

                            AttachmentListData attachment = new AttachmentListData();
                            attachment.setImgBitmap(oldPlaceImage);
                            // Gets a time-based name and an empty ID, the same as a camera
                            // capture.
                            attachment.setImageName("loaded" + System.currentTimeMillis() + ".jpg");
                            attachment.setImageID("");
                            // Once this image is in the list, the picture buttons show the
                            // one-image message instead of opening a picker.
                            attechmentList.add(attachment);

                            generateNewAttachmentList(attechmentList);

                        }

                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Picasso calls the Target on the main thread, so the list and the RecyclerView
                // are updated there.
                Picasso.get().load(ClientAPI.BASEURL + place.getPlaceImage()).into(oldPlaceImageTarget);


            }
        }


        rgFeesEdit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    // Choosing Yes resets the fee to empty and clears the field, so an amount has
                    // to be typed before saving passes.
                    case R.id.rbtnYesFeesEdit:
                        tilEntryFeesEdit.setVisibility(View.VISIBLE);
                        placeFees = "";
                        etPlaceFessEdit.setText("");
                        break;
                    // Choosing No keeps whatever text the fee field holds; UpdateClickManage
                    // ignores it while No is checked.
                    case R.id.rbtnNoFeesEdit:

                        tilEntryFeesEdit.setVisibility(View.GONE);
                        placeFees = "No Fees";

                        break;
                }
            }
        });


        chAddpCureentLocationEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

                    // If either check fails, the permission screen is opened and the box stays
                    // checked with the fields untouched. Otherwise the fields are filled from the
                    // device location.
                    if (!WeTravelConfig.hasPermissions(EditPlaceActivity.this, locationPermissions)) {
                        gotoLocationPermission();
                    } else {

                        getCurrentLocation();
                    }

                } else {

                    // Unchecking unlocks and clears the address fields, so the next save geocodes
                    // whatever is typed.
                    etPlaceAreaEdit.setEnabled(true);
                    etPlaceCityEdit.setEnabled(true);
                    etPlaceCountryEdit.setEnabled(true);

                    etPlaceAreaEdit.setText("");
                    etPlaceCityEdit.setText("");
                    etPlaceCountryEdit.setText("");
                }
            }
        });


        btnAddPAddPICEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty list opens the picker; a null list is treated as empty.
                if (attechmentList == null || attechmentList.size() == 0) {

                    openFolder();

                } else {
                    showOnlyOneImageAllow(btnAddPAddPICEdit);
                }
            }
        });


        btnAddPICCameraEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attechmentList == null || attechmentList.size() == 0) {

                    captureImage();

                } else {
                    showOnlyOneImageAllow(btnAddPICCameraEdit);
                }
            }
        });


        btnEditPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UpdateClickManage();
            }
        });
    }

    // ready to update the place on server otherwise first fetch location using gecoder
    private void UpdateClickManage() {

        upPName = etPlaceNameEdit.getText().toString().trim();
        upPArea = etPlaceAreaEdit.getText().toString().trim();
        upPcity = etPlaceCityEdit.getText().toString().trim();
        upPCountry = etPlaceCountryEdit.getText().toString().trim();
        bestTimeToVisit = etBestTimeEdit.getText().toString().trim();
        placeDetail = etPlaceDetailEdit.getText().toString().trim();

        // The fee is read from the radio state at click time, not from the value the listeners
        // last left in placeFees.
        if (rbtnNoFeesEdit.isChecked()) {
            placeFees = "No Fees";
        } else {
            placeFees = etPlaceFessEdit.getText().toString().trim();
        }

        // Checks run in a fixed order: name, category, fees, best time, detail, then image. Only
        // the first failure is reported. For example, an empty name together with an empty detail
        // shows only the name error.
        if (upPName.equals("")) {

            etPlaceNameEdit.setError("Enter Place Name");
            etPlaceNameEdit.requestFocus();

        } else if (placeCategory == null || placeCategory.equals("")) {
            Toast.makeText(this, "Select Place Category", Toast.LENGTH_SHORT).show();
            spAddPCategoryEdit.requestFocus();

        } else if (placeFees.equals("")) {
            etPlaceFessEdit.setVisibility(View.VISIBLE);
            etPlaceFessEdit.setError("Enter Place Fees");
            etPlaceFessEdit.requestFocus();


        } else if (bestTimeToVisit.equals("")) {
            etBestTimeEdit.setError("Enter Time to visit");
            etBestTimeEdit.requestFocus();

        } else if (placeDetail.equals("")) {
            etPlaceDetailEdit.setError("Enter Place Detail");
            etPlaceDetailEdit.requestFocus();


        } else if (attechmentList != null && attechmentList.size() > 0) {

            // With the box unchecked, findLatLong geocodes the typed address and uploads only if a
            // location is found. With it checked, the coordinates already stored by
            // getCurrentLocation are used.
            if (!chAddpCureentLocationEdit.isChecked()) {
                findLatLong();

            } else {

                if (placeLat == 0 && placeLong == 0) {

                    Toast.makeText(this, "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();

                } else {
                    updatePlaceOnServer();
                }
            }

        } else {

            Toast.makeText(this, "Add atleast one Image for place to Update.", Toast.LENGTH_SHORT).show();
            btnAddPAddPICEdit.requestFocus();
        }
    }


    private void updatePlaceOnServer() {

        // The dialog stays up until the response arrives, the call fails, or the early return
        // below.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating...");
        progressDialog.show();

        String imgbase64 = "";

        if (attechmentList != null && attechmentList.size() > 0) {

            // Only the first attachment is uploaded, whatever the size of the list.
            AttachmentListData attachment = attechmentList.get(0);

            // An attachment without a bitmap (gallery picks that fail to decode are not added)
            // stops the update with no message, and only the dialog is closed.
            if (attachment.getImgBitmap() == null) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                return;
            }

            // The bitmap is converted to a Base64 string by WeTravelConfig.
            imgbase64 = WeTravelConfig.ImagetoBase64String(attachment.getImgBitmap());
        }

        // Coordinates go out as text through String.valueOf; for example 23.5 becomes "23.5". The
        // place's post ID selects the record to change.
        serverCallInterface.editPlaceOnServer(place.getPostID(), upPName, upPArea, upPcity, upPCountry, String.valueOf(placeLat), String.valueOf(placeLong), placeCategory,
                bestTimeToVisit, placeFees, placeDetail, imgbase64).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {

                // A non-2xx response or a null body only closes the dialog, with no message. A
                // body reporting failure shows the server's message after "Place not Edited. ".
                if (response.isSuccessful()) {

                    MessageResponse messageResponse = response.body();
                    if (messageResponse != null) {

                        if (messageResponse.isMessageSuccess()) {

                            Toast.makeText(EditPlaceActivity.this, "Place Edited.", Toast.LENGTH_SHORT).show();
                            // finish runs before the dismiss below, so the dialog is closed while
                            // the screen is finishing.
                            finish();

                        } else {

                            String errormsg = messageResponse.getMessage();

                            Toast.makeText(EditPlaceActivity.this, "Place not Edited. " + errormsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {

                // A network failure only closes the dialog; the form stays as it was, so saving
                // can be tried again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    private void findLatLong() {

        // These are read without trimming, unlike upPArea and the others, so a field holding only
        // spaces passes the empty check below.
        city = etPlaceCityEdit.getText().toString();
        area = etPlaceAreaEdit.getText().toString();
        coutry = etPlaceCountryEdit.getText().toString();

        if (area.equals("") || city.equals("") || coutry.equals("")) {

            Toast.makeText(this, "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();
            etPlaceAreaEdit.requestFocus();

        } else {

            // The parts are joined with commas; area "A", city "B" and country "C" give "A, B, C".
            // A null result means the address could not be resolved, and nothing is uploaded.
            LatLng latLong = WeTravelConfig.getLocationFromAddress(this, area + ", " + city + ", " + coutry);
            if (latLong != null) {

                // The coordinates are stored in the shared fields before the upload, which reads
                // them from there.
                placeLong = latLong.longitude;
                placeLat = latLong.latitude;

                updatePlaceOnServer();

            } else {

                Toast.makeText(this, "Enter Place address Detail Properly", Toast.LENGTH_SHORT).show();
                etPlaceAreaEdit.requestFocus();
            }

        }
    }


    //--------------------- Manage attachment Part here----------------------

    private void showOnlyOneImageAllow(Button clickbtn) {

        // The Snackbar is made with empty text because its content comes from the custom layout
        // added below.
        Snackbar snacknotification = Snackbar.make(clickbtn, "", Snackbar.LENGTH_LONG);
        View snackview = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);

        TextView tvRegiFailedMsg = snackview.findViewById(R.id.tvRegiFailedMsg);
        tvRegiFailedMsg.setText("You can Upload only one image for place");

        Snackbar.SnackbarLayout snacklayout = (Snackbar.SnackbarLayout) snacknotification.getView();
        // With the padding removed and the custom view inserted at index 0, the inflated message
        // fills the Snackbar.
        snacklayout.setPadding(0, 0, 0, 0);
        snacklayout.addView(snackview, 0);
        snacknotification.show();
    }


    /**
     * Builds a new layout manager and adapter on every call instead of notifying the old adapter;
     * it is called after each change to the list.
     */
    private void generateNewAttachmentList(List<AttachmentListData> attechmentList) {

        rvvAddPImglistEdit.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvvAddPImglistEdit.setLayoutManager(manager);


        // The remove callback is empty, so a tap on remove changes nothing here.
        attachmentListAdapter = new AttachmentRCVAdapter(this, attechmentList, new AttachmentRCVAdapter.OnAttechMentClickLinstner() {
            @Override
            public void onRemovePicClick() {

            }
        });

        rvvAddPImglistEdit.setAdapter(attachmentListAdapter);
    }

    /**
     * doInBackground only enqueues the request, so the task ends at once. Retrofit runs the call
     * on its own thread and, on Android, delivers the callback on the main thread, where the
     * spinner is set.
     */
    private class FetchCategoriesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            serverCallInterface.getCategories().enqueue(new Callback<List<PlaceCategory>>() {
                @Override
                public void onResponse(Call<List<PlaceCategory>> call, Response<List<PlaceCategory>> response) {

                    if (response.isSuccessful()) {

                        // This replaces the cached list. An empty or null body leaves the spinner
                        // without an adapter, so placeCategory is never set and saving stops at
                        // the category check.
                        categories = response.body();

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


    private void fetchCategoryFromServer() {

        // A cached list is reused without a new request.
        if (categories == null) {

            new FetchCategoriesFromServer().execute();

        } else {

            setAdapterONSpinner(categories);

        }


    }

    private void gotoLocationPermission() {
        // Started without a request code, so nothing here runs when that screen closes.
        Intent locationIntent = new Intent(EditPlaceActivity.this, LocationPermissionActivity.class);
        startActivity(locationIntent);
    }


    //-------------------Location part here-------------------------------

    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {

        // A new listener replaces the field on every call, so onDestroy removes only the latest
        // one.
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {

                // The listener unregisters itself after its first update. The fix is now its
                // provider's last-known one, so a second walk fills the fields from it.
                if (locationManager != null) {
                    locationManager.removeUpdates(this);

                }
                if (!isFinishing()) getCurrentLocation();
            }
        };


        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

        // The method returns only when both permissions are denied; either one granted is enough
        // to go on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        geocoder = new Geocoder(getApplicationContext());

        // Each provider is tried in turn. A provider with no last-known fix is asked for updates,
        // and the first fix that geocodes to an address fills the fields and ends the loop.
        List<String> locationProviders = locationManager.getAllProviders();

        for (String provider : locationProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                locationManager.requestLocationUpdates(provider, 0, 0f, locationListener);
            } else {
                try {
                    // Asks for at most one address for the coordinates.
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // The coordinates are stored before the address check. If no address is found,
                    // the last provider's fix remains in placeLat/placeLong and the fields stay
                    // editable.
                    placeLat = location.getLatitude();
                    placeLong = location.getLongitude();
                    if (addressList != null && addressList.size() > 0) {

                        String country = addressList.get(0).getCountryName();
                        String city = addressList.get(0).getLocality();
                        String state = addressList.get(0).getSubLocality();
                        // Area comes from the sub-locality, city from the locality and country
                        // from the country name; any of these may be null, which leaves that field
                        // empty.
                        String area = addressList.get(0).getSubLocality();
                        String knewLocation = addressList.get(0).getAdminArea();
                        String subadminaria = addressList.get(0).getSubAdminArea();

                        this.area = area;
                        this.city = city;
                        this.coutry = country;

                        etPlaceAreaEdit.setText(area);
                        etPlaceCityEdit.setText(city);
                        etPlaceCountryEdit.setText(country);
                        // The fields are locked so their text keeps matching the stored
                        // coordinates; unchecking the box unlocks them.
                        etPlaceAreaEdit.setEnabled(false);
                        etPlaceCityEdit.setEnabled(false);
                        etPlaceCountryEdit.setEnabled(false);

                        break;
                    }
                } catch (IOException e) {
                    // On a geocoder IOException the stack trace is printed and the loop goes on to
                    // the next provider.
                    e.printStackTrace();
                }
            }
        }
    }

    private void setAdapterONSpinner(List<PlaceCategory> categoriesList) {

        // Starts from the place's own category, so saving works even if no spinner selection event
        // has run yet.
        placeCategory = place.getCategory();

        int categoryCount = 0;

        if (categoriesList != null) {
            categoryCount = categoriesList.size();
        }

        categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(EditPlaceActivity.this, EditPlaceActivity.this, categoriesList);

        spAddPCategoryEdit.setAdapter(categoriesSpinnerAdapter);

        if (place != null && place.getCategory() != null) {

            int position = -1;


            // Linear search by exact, case-sensitive name, where the first match wins. For
            // example, a place category "Beach" found at index 3 selects row 3.
            for (int i = 0; i < categoriesList.size(); i++) {

                if (categoriesList.get(i).getCatName().equals(place.getCategory())) {

                    // List index i is spinner row i.
                    position = i;
                    break;
                }
            }


            // When the place's category is not in the list, a PlaceCategory with that name is
            // appended after the adapter was set, and no row is selected.
            if (position < 0) {

                if (categoriesList != null) {

                    PlaceCategory placeCategory = new PlaceCategory();
                    placeCategory.setCatName(place.getCategory());
                    categoriesList.add(placeCategory);
                    return;
                }

            } else {
                // Selecting the row runs the listener, which sets placeCategory to the same name.
                spAddPCategoryEdit.setSelection(position);
                return;
            }
        }


    }

    //-------------manage add image here--------

    void openFolder() {

        // The public Downloads path is passed as EXTRA_STREAM alongside an ACTION_GET_CONTENT
        // request for any image type, with multiple selection turned off.
        String myDownloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        Uri myDir = Uri.parse(myDownloadsDirectory);

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, myDir);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to onActivityResult under PICK_FROM_GALLERYEDIT.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_FROM_GALLERYEDIT);

    }

    private void captureImage() {

        // No output URI is given, so the camera returns only a small bitmap in the "data" extra.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captureIntent, CAPTUR_IMAGE_EDIT);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through both branches and change nothing.
        if (requestCode == PICK_FROM_GALLERYEDIT && resultCode == RESULT_OK) {

            manageImageFetchFromGallery(data);

        } else if (requestCode == CAPTUR_IMAGE_EDIT && resultCode == RESULT_OK) {

            manageFetchImageFromCamera(data);

        }
    }


    public void manageFetchImageFromCamera(Intent data) {

        // Reads the bitmap the camera put in the "data" extra.
        Bitmap image = (Bitmap) data.getExtras().get("data");

        AttachmentListData attachment = new AttachmentListData();
        attachment.setImageName("capture" + System.currentTimeMillis() + ".jpg");
        attachment.setImageID("");
        attachment.setImgBitmap(image);
        attechmentList.add(attachment);

        generateNewAttachmentList(attechmentList);
    }


    public void manageImageFetchFromGallery(Intent data) {

        // if multiple images are selected
        if (data.getClipData() != null) {
            // Picks that come back as ClipData are handled one item at a time, even though
            // multiple selection was turned off.
            int count = data.getClipData().getItemCount();

            for (int i = 0; i < count; i++) {
                Uri imgSelectedUri = data.getClipData().getItemAt(i).getUri();
                Cursor returnCursor =
                        getContentResolver().query(imgSelectedUri, null, null, null, null);

                // The display name from the content provider becomes the attachment name.
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                // The cursor is moved to its single row before the name is read.
                returnCursor.moveToFirst();

                AttachmentListData attachment = new AttachmentListData();
                attachment.setImageName(returnCursor.getString(nameIndex));
                returnCursor.close();
                // The content URI string is kept as the image ID.
                attachment.setImageID(imgSelectedUri.toString());
                try {
                    attachment.setImgBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), imgSelectedUri));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // An image that could not be read is left out, so another can be picked.
                if (attachment.getImgBitmap() != null) {
                    attechmentList.add(attachment);
                }
            }
        } else if (data.getData() != null) {
            // if single image is selected
            Uri imgSelectedUri = data.getData();

            Cursor returnCursor =
                    getContentResolver().query(imgSelectedUri, null, null, null, null);

            // Same name lookup as in the loop above, for a single picked URI.
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

            returnCursor.moveToFirst();


            AttachmentListData attachment = new AttachmentListData();
            attachment.setImageName(returnCursor.getString(nameIndex));
            returnCursor.close();
            attachment.setImageID(imgSelectedUri.toString());
            try {
                attachment.setImgBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), imgSelectedUri));
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (attachment.getImgBitmap() != null) {
                attechmentList.add(attachment);
            }
        }
        // The list is redrawn even when nothing was added.
        generateNewAttachmentList(attechmentList);
    }

    @Override
    protected void onDestroy() {
        // A provider that never reported a fix still holds the listener.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }


}
